/*
 * Edits one key of the table selected by TabelasComu.idmenu, or prepares a new one. onCreate
 * copies the key's values into the widgets. Colour picks are held in corfundo and corletra and
 * previewed on tvexemplo. Image and sound files come back from DirectoryPicker through
 * onActivityResult, and an image is first copied as a PNG into the profile's folder. Only OK
 * writes the widgets back into the key, appends a new key to the table and saves the profile with
 * TabelasComu.escrevermenu. Every other button just finishes.
 */
package com.PriveTix.escritasimbolos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Magickey.PriveTix.R;
import com.PriveTix.comando.ConfigMenuCom;
import com.PriveTix.configuracoes.DirectoryPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Edits the key at index "botao" of the current table, or adds a new one when "botao" is "-1".
 */
public class ConfigBotao extends Activity implements View.OnClickListener {
    EditText ettextovisivel, ettextosaida, etimagem, etaudio, etlinktabelas, etlinkurl;
    AutoCompleteTextView aclink;
    TextView tvexemplo;
    Spinner sptiposintese, sptipoescrita;
    SeekBar sbpercentagem, sbpercredondo, sbtamanho;
    CheckBox cbfechar, cbactivo;
    Button btok, btcancelar, btcorfundo, btcorletra, btimagem, btaudio;
    /**
     * -1 marks a key that does not yet exist in the table.
     */
    int idbotao;
    /**
     * Chosen colours wait here and reach the key only when OK is pressed.
     */
    int corfundo, corletra;
    /**
     * For an existing key this is the table's own object, so OK changes it in place; a new key is
     * added to the table only on OK.
     */
    Botoes botao;
    /**
     * Request codes that tell onActivityResult whether the picked file is an image or a sound.
     */
    static final int IMAGEM = 1, AUDIO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_botao);

        ettextovisivel = (EditText) findViewById(R.id.ettextovisivel);
        ettextosaida = (EditText) findViewById(R.id.ettextosaida);
        tvexemplo = (TextView) findViewById(R.id.tvexemplo);
        sptiposintese = (Spinner) findViewById(R.id.sptiposintese);
        etimagem = (EditText) findViewById(R.id.etimagem);
        sbpercentagem = (SeekBar) findViewById(R.id.sbpercentagem);
        etaudio = (EditText) findViewById(R.id.etaudio);
        aclink = (AutoCompleteTextView) findViewById(R.id.aclink);
        etlinktabelas = (EditText) findViewById(R.id.etlinktabelas);
        etlinkurl = (EditText) findViewById(R.id.etlinkurl);
        cbfechar = (CheckBox) findViewById(R.id.cbfechar);
        sptipoescrita = (Spinner) findViewById(R.id.sptipoescrita);
        cbactivo = (CheckBox) findViewById(R.id.cbactivo);
        sbpercredondo = (SeekBar) findViewById(R.id.sbpercredondo);
        sbtamanho = (SeekBar) findViewById(R.id.sbtamanho);

        // "-1" is a new key, which is only added to the table on OK.
        idbotao = Integer.parseInt(getIntent().getStringExtra("botao"));
        if (idbotao == -1) {
            botao = new Botoes("", "", Color.WHITE, Color.BLACK, 1, 50, "", Uri.parse(""), Uri.parse(""), false, "", 0, true, 10, 0, 1);
        } else {
            botao = TabelasComu.menuprincipal.get(TabelasComu.idmenu).botoes.get(idbotao);
        }

        ettextovisivel.setText(botao.Textovisivel);
        ettextosaida.setText(botao.Textosaida);
        corfundo = botao.Corfundo;
        corletra = botao.Corletra;
        tvexemplo.setBackgroundColor(corfundo);
        tvexemplo.setTextColor(corletra);
        sptiposintese.setSelection(botao.Tiposintese);
        etimagem.setText(botao.Imagem.getPath());
        mostrarvalor(sbpercentagem, (TextView) findViewById(R.id.tvpercentagem), 0, botao.percentagem);
        etaudio.setText(botao.audio.getPath());

        // the names of the profile's tables are offered for the link
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < TabelasComu.menuprincipal.size(); i++) {
            items.add(TabelasComu.menuprincipal.get(i).Nome);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, items);
        aclink.setThreshold(1);
        aclink.setAdapter(adapter);
        aclink.setText(botao.Link);
        etlinktabelas.setText(TextUtils.join("\n", botao.linktabelas));
        etlinkurl.setText(botao.Linkurl);
        cbfechar.setChecked(botao.fechar);
        sptipoescrita.setSelection(botao.tipoescrita);
        cbactivo.setChecked(botao.activo);
        mostrarvalor(sbpercredondo, (TextView) findViewById(R.id.tvpercredondo), 0, botao.percredondo);
        // Bar progress runs from 0 to Colunas-1 and is shown with a minimum of 1, so a key spans 1
        // to Colunas columns; with 4 columns, progress 0..3 reads 1..4.
        sbtamanho.setMax(TabelasComu.menuprincipal.get(TabelasComu.idmenu).Colunas - 1);
        mostrarvalor(sbtamanho, (TextView) findViewById(R.id.tvtamanho), 1, botao.tamanho);

        btcorfundo = (Button) findViewById(R.id.btcorfundo);
        btcorfundo.setOnClickListener(this);
        btcorletra = (Button) findViewById(R.id.btcorletra);
        btcorletra.setOnClickListener(this);
        btimagem = (Button) findViewById(R.id.btimagem);
        btimagem.setOnClickListener(this);
        btaudio = (Button) findViewById(R.id.btaudio);
        btaudio.setOnClickListener(this);
        btok = (Button) findViewById(R.id.btok);
        btok.setOnClickListener(this);
        btcancelar = (Button) findViewById(R.id.btcancelar);
        btcancelar.setOnClickListener(this);
    }

    /**
     * Shows value on the bar, which starts at minimo, and keeps the number beside it up to date.
     */
    static void mostrarvalor(SeekBar seek, final TextView tvvalor, final int minimo, int valor) {
        // Progress is stored offset by minimo: a tamanho of 3 with minimo 1 becomes progress 2 and
        // is labelled "3". The label reads getProgress, so it shows the value after the bar has
        // limited it to its range.
        seek.setProgress(valor - minimo);
        tvvalor.setText((seek.getProgress() + minimo) + "");
        // Keeps the label in step while the user drags the bar.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvvalor.setText((progress + minimo) + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btcorfundo) || view.equals(btcorletra)) {
            // One handler serves both colour buttons; fundo selects which stored colour is offered
            // and which preview property changes.
            final boolean fundo = view.equals(btcorfundo);

            ConfigMenuCom.escolhercor(this, fundo ? getString(R.string.cor_fundo) : getString(R.string.cor_letra), new ColorPickerAdapter(getBaseContext()), fundo ? corfundo : corletra, new ConfigMenuCom.Escolha() {
                public void escolhida(int cor) {
                    mudarcor(fundo, cor);
                }
            });
        }
        else if (view.equals(btimagem) || view.equals(btaudio)) {
            // every file is listed: any picture can be chosen, and sounds may be of any type
            Intent intent = new Intent(this, DirectoryPicker.class);
            intent.putExtra("terminacao", "");
            // The request code records which button asked, so the result fills the matching field.
            startActivityForResult(intent, view.equals(btimagem) ? IMAGEM : AUDIO);
        }
        else if (view.equals(btok)) {
            botao.Textovisivel = ettextovisivel.getText().toString();
            botao.Textosaida = ettextosaida.getText().toString();
            botao.Corfundo = corfundo;
            botao.Corletra = corletra;
            botao.Tiposintese = sptiposintese.getSelectedItemPosition();
            botao.Imagem = Uri.parse(etimagem.getText().toString());
            // Both percentage bars start at 0, so their progress is stored unchanged.
            botao.percentagem = sbpercentagem.getProgress();
            botao.audio = Uri.parse(etaudio.getText().toString());
            botao.Link = aclink.getText().toString();
            // one table name a line; a name takes at most 50 characters in the profile file
            botao.linktabelas.clear();
            // Blank lines are dropped, while other names are kept untrimmed. For example, "Casa",
            // an empty line, then "Rua" gives two links. A 60-character name keeps its first 50.
            for (String nome : etlinktabelas.getText().toString().split("\n")) {
                if (!nome.trim().equals("")) {
                    botao.linktabelas.add(nome.length() > 50 ? nome.substring(0, 50) : nome);
                }
            }
            botao.Linkurl = etlinkurl.getText().toString();
            botao.fechar = cbfechar.isChecked();
            botao.tipoescrita = sptipoescrita.getSelectedItemPosition();
            botao.activo = cbactivo.isChecked();
            botao.percredondo = sbpercredondo.getProgress();
            // Adds back the minimum of 1 that mostrarvalor subtracted.
            botao.tamanho = sbtamanho.getProgress() + 1;
            // Adding the key only here means cancelling leaves a new key out of the table.
            if (idbotao == -1) {
                TabelasComu.menuprincipal.get(TabelasComu.idmenu).AdicionarBotao(botao);
            }
            // Saves the whole profile, including this table's updated keys.
            TabelasComu.escrevermenu();
            finish();
        }
        else {
            // Cancel finishes without copying any widget into botao, so an existing key keeps its
            // old values.
            finish();
        }
    }

    private void mudarcor(boolean fundo, int cor) {
        if (fundo) {
            corfundo = cor;
            tvexemplo.setBackgroundColor(corfundo);
        }
        else {
            corletra = cor;
            tvexemplo.setTextColor(corletra);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves both fields as they were.
        if (resultCode == RESULT_OK) {
            String caminho = data.getStringExtra(DirectoryPicker.CHOSEN_DIRECTORY);
            if (requestCode == IMAGEM) {
                copiarimagem(caminho);
            }
            else {
                // A sound keeps the chosen path as is; only pictures are copied.
                etaudio.setText(caminho);
            }
        }
    }

    /**
     * Keeps the chosen picture as a PNG in the profile's own folder, magickeyimagens/<profile>/,
     * where TabelasComu looks for the keys' images.
     */
    private void copiarimagem(String caminho) {
        // mkdirs creates any missing parent folders, and its result is not checked.
        File pasta = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/magickeyimagens/" + TabelasComu.Nomeperfil);
        pasta.mkdirs();
        // The name keeps everything before the last dot and ends in .png. "foto.jpg" and
        // "foto.gif" both become "foto.png", and the second one saved replaces the first.
        String nome = new File(caminho).getName();
        if (nome.contains(".")) {
            nome = nome.substring(0, nome.lastIndexOf("."));
        }
        nome = nome + ".png";
        // a file that is not a picture is ignored
        Bitmap imagem = BitmapFactory.decodeFile(caminho);
        if (imagem != null) {
            try {
                FileOutputStream fos = new FileOutputStream(new File(pasta, nome));
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                boolean gravada = imagem.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                if (gravada) {
                    // stored paths begin with /sdcard/, which the board replaces with the storage's path
                    etimagem.setText("/sdcard/MagicContact/magickeyimagens/" + TabelasComu.Nomeperfil + "/" + nome);
                    return;
                }
            } catch (Exception e) {
            }
            // This is reached when writing fails or compress returns false; a file that does not
            // decode as a picture shows no message.
            Toast.makeText(this, getString(R.string.ficheiro_inv), Toast.LENGTH_LONG).show();
        }
    }
}
