/*
 * Edits one button of the current command menu, Comando.comandomeo.get(Comando.idcomando).
 * onCreate fills the form from an existing Botaocom or from a blank default. The colours from
 * ConfigMenuCom's picker are held in corfundo and corletra and previewed on tvexemplo. A picked
 * image is held in imagemescolhida and copied into the profile's image folder only when OK is
 * pressed. OK checks the channel code and the image copy before it creates or changes any button,
 * so a failed check leaves the menu as it was. It then copies every field and calls
 * Comando.escrevermenu.
 */
package com.PriveTix.comando;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.configuracoes.DirectoryPicker;
import com.Magickey.PriveTix.R;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ConfigBotaoCom extends Activity implements View.OnClickListener {
    EditText etvisivel,etsaida,etcodigo,etrepetir;
    AutoCompleteTextView aclink;
    TextView tvexemplo,tvimagem,tvpercentagem;
    RadioGroup rgsintese;
    SeekBar seekpercentagem;
    CheckBox cbcanal,cbespaco,cbfechar;
    Button btok,btcancelar,btcorfundo,btcorletra,btimagem,btsemimagem;
    /**
     * Kept from onCreate so that OK knows whether to append a new Botaocom or overwrite the one at
     * this index.
     */
    int idbotao;
    /**
     * These are the colours being edited. They reach the button only on OK, so cancelling drops
     * any change made with the picker.
     */
    int corfundo,corletra;
    // caminho gravado no botao ("" sem imagem); imagemescolhida so existe depois de escolher outra
    String imagem;
    File imagemescolhida;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zonas_activity_config_botao_com);

        // "-1" adiciona um botao ao menu apresentado, senao e o indice do botao a editar
        idbotao = Integer.parseInt(getIntent().getStringExtra("botao"));
        Botaocom botao;
        // Callers must send "botao" as a decimal string, since parseInt throws on null or on other
        // text.
        if(idbotao<0){
            // This object only fills the form and is never added to the menu; OK builds its own
            // Botaocom.
            botao = new Botaocom("", "", Color.WHITE, Color.BLACK, 0, 50, "", Uri.parse(""), false, "", false, false, 1);
        }
        else{
            botao = Comando.comandomeo.get(Comando.idcomando).botoes.get(idbotao);
        }

        etvisivel = (EditText)findViewById(R.id.etvisivel);
        etvisivel.setText(botao.Textovisivel);
        etsaida = (EditText)findViewById(R.id.etsaida);
        etsaida.setText(botao.Textosaida);

        //cria o textivo para demonstrar o exemplo
        corfundo = botao.Corfundo;
        corletra = botao.Corletra;
        tvexemplo = (TextView)findViewById(R.id.tvexemplo);
        tvexemplo.setBackgroundColor(corfundo);
        tvexemplo.setTextColor(corletra);

        // Tiposintese is the index of a radio button among rgsintese's children, and OK reads it
        // back with indexOfChild, so the children must be those radio buttons in that order.
        rgsintese = (RadioGroup)findViewById(R.id.rgsintese);
        ((RadioButton)rgsintese.getChildAt(botao.Tiposintese)).setChecked(true);

        //sugere os nomes dos menus deste comando
        aclink = (AutoCompleteTextView)findViewById(R.id.aclink);
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < Comando.comandomeo.size(); i++) {
            items.add(Comando.comandomeo.get(i).Nome);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice,items);
        // A threshold of 1 shows the menu names after a single typed character.
        aclink.setThreshold(1);
        aclink.setAdapter(adapter);
        aclink.setText(botao.Link);

        // The image path is kept as text until OK turns it back into a Uri.
        imagem = botao.Imagem.getPath();
        tvimagem = (TextView)findViewById(R.id.tvimagem);
        tvimagem.setText(imagem);

        tvpercentagem = (TextView)findViewById(R.id.tvpercentagem);
        tvpercentagem.setText(botao.percentagem+" %");
        seekpercentagem = (SeekBar)findViewById(R.id.seekpercentagem);
        seekpercentagem.setMax(100);
        seekpercentagem.setProgress(botao.percentagem);
        // The listener only updates the label; OK reads the value from the bar itself.
        seekpercentagem.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvpercentagem.setText(progress+" %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }});

        cbcanal = (CheckBox)findViewById(R.id.cbcanal);
        cbcanal.setChecked(botao.canal);
        etcodigo = (EditText)findViewById(R.id.etcodigo);
        etcodigo.setText(botao.codigo);
        cbespaco = (CheckBox)findViewById(R.id.cbespaco);
        cbespaco.setChecked(botao.espaco);
        cbfechar = (CheckBox)findViewById(R.id.cbfechar);
        cbfechar.setChecked(botao.fechar);
        etrepetir = (EditText)findViewById(R.id.etrepetir);
        etrepetir.setText(""+botao.repetir);

        btok = (Button)findViewById(R.id.btok);
        btok.setOnClickListener(this);
        btcancelar = (Button)findViewById(R.id.btcancelar);
        btcancelar.setOnClickListener(this);
        btcorfundo = (Button)findViewById(R.id.btcorfundoutil);
        btcorfundo.setOnClickListener(this);
        btcorletra = (Button)findViewById(R.id.btcorletrautil);
        btcorletra.setOnClickListener(this);
        btimagem = (Button)findViewById(R.id.btimagem);
        btimagem.setOnClickListener(this);
        btsemimagem = (Button)findViewById(R.id.btsemimagem);
        btsemimagem.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if(view.equals(btcorfundo)){
            escolhercor(true);
        }
        else if(view.equals(btcorletra)){
            escolhercor(false);
        }
        else if(view.equals(btimagem)){
            // The chosen file comes back in onActivityResult under PICK_DIRECTORY.
            Intent intent = new Intent(this, DirectoryPicker.class);
            intent.putExtra("terminacao", "png");
            startActivityForResult(intent, DirectoryPicker.PICK_DIRECTORY);
        }
        else if(view.equals(btsemimagem)){
            // Clearing both makes OK save an empty path and skip the copy.
            imagem = "";
            imagemescolhida = null;
            tvimagem.setText(imagem);
        }
        else if(view.equals(btok)){

            // o Comando converte cada digito do canal com o convert_canal
            if(cbcanal.isChecked() && !etcodigo.getText().toString().matches("[0-9]*")){
                // With canal ticked, "105" passes and "10a" stops here with nothing saved; an
                // empty code also passes, because [0-9]* matches it.
                Toast.makeText(getApplicationContext(), getString(R.string.codigo_canal_inv), Toast.LENGTH_LONG).show();
                return;
            }
            // Copying only now means an image picked and then cancelled is never copied. A failed
            // copy returns before any button is created or changed.
            if(imagemescolhida != null){
                imagem = guardarimagem(imagemescolhida);
                if(imagem.equals("")){
                    Toast.makeText(getApplicationContext(), getString(R.string.ficheiro_inv), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            Botaocom botao;
            if(idbotao<0){
                // The new button is appended to the current menu first and then filled below, the
                // same object.
                botao = new Botaocom();
                Comando.comandomeo.get(Comando.idcomando).AdicionarBotao(botao);
            }
            else{
                botao = Comando.comandomeo.get(Comando.idcomando).botoes.get(idbotao);
            }
            botao.Textovisivel = etvisivel.getText().toString();
            botao.Textosaida = etsaida.getText().toString();
            botao.Corfundo = corfundo;
            botao.Corletra = corletra;
            // The position of the checked radio among rgsintese's children, the same index
            // onCreate checks.
            botao.Tiposintese = rgsintese.indexOfChild(findViewById(rgsintese.getCheckedRadioButtonId()));
            botao.Link = aclink.getText().toString();
            botao.Imagem = Uri.parse(imagem);
            botao.percentagem = seekpercentagem.getProgress();
            botao.canal = cbcanal.isChecked();
            botao.codigo = etcodigo.getText().toString();
            botao.espaco = cbespaco.isChecked();
            botao.fechar = cbfechar.isChecked();
            // Falls back to 1 when the text is not an integer, and Math.max raises 0 or a negative
            // to 1. For example, "0" gives 1 and "3" gives 3.
            botao.repetir = 1;
            try{
                botao.repetir = Math.max(1, Integer.parseInt(etrepetir.getText().toString()));
            }
            catch (NumberFormatException e){}

            // Called after every field is set, so it sees the finished button.
            Comando.escrevermenu();
            finish();
        }
        else{
            // Cancelar closes without touching the menu.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current image as it was.
        if(requestCode == DirectoryPicker.PICK_DIRECTORY && resultCode == RESULT_OK) {
            File escolhida = new File((String) data.getExtras().get(DirectoryPicker.CHOSEN_DIRECTORY));
            // o caminho gravado tem de caber nos 100 caracteres do ficheiro do comando
            if(("/sdcard/MagicContact/Comando/imagens/"+Comando.Nomeperfil+"/"+escolhida.getName()).length()>100){
                // The check uses the path guardarimagem will return. For example, profile "casa"
                // and file "a.png" give "/sdcard/MagicContact/Comando/imagens/casa/a.png", which
                // is 47 chars.
                Toast.makeText(getApplicationContext(), getString(R.string.ficheiro_inv), Toast.LENGTH_LONG).show();
                return;
            }
            imagemescolhida = escolhida;
            // Only the label changes here; nothing is copied until OK.
            tvimagem.setText(escolhida.getPath());
        }
    }

    /**
     * Copia a imagem para MagicContact/Comando/imagens/perfil/, onde a exportacao e o apagar do
     * perfil a encontram, e devolve o caminho a gravar no botao ("" se a copia falhar).
     */
    String guardarimagem(File origem){
        File pasta = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/Comando/imagens/"+Comando.Nomeperfil);
        File destino = new File(pasta, origem.getName());
        InputStream in = null;
        OutputStream out = null;
        try{
            // When the chosen file already is the destination, for example one picked from the
            // profile folder, nothing is copied and the same path is returned.
            if(!destino.getCanonicalPath().equals(origem.getCanonicalPath())){
                // If the folder cannot be made, opening the output throws and the method returns
                // "".
                pasta.mkdirs();
                in = new FileInputStream(origem);
                out = new FileOutputStream(destino);
                IOUtils.copy(in, out);
                // Closing here lets a failure while closing return ""; closeQuietly in finally
                // covers streams left open when the copy throws.
                in.close();
                out.close();
            }
        }
        catch (Exception e){
            return "";
        }
        finally{
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        // The same string whose length onActivityResult checked against 100.
        return "/sdcard/MagicContact/Comando/imagens/"+Comando.Nomeperfil+"/"+origem.getName();
    }

    /**
     * A mesma paleta do ConfigMenuCom (cores dos botoes do menu, ou o AmbilWarnaDialog em
     * "mais cores") para a cor de fundo ou para a cor da letra.
     */
    void escolhercor(final boolean fundo){
        // The current colour is passed as the starting choice, and the chosen one goes through
        // mudarcor.
        ConfigMenuCom.escolhercor(this, fundo ? getString(R.string.cor_fundo) : getString(R.string.cor_letra), new ColorPickerAdapterCom(getBaseContext()), fundo ? corfundo : corletra, new ConfigMenuCom.Escolha() {
            public void escolhida(int cor) {
                mudarcor(fundo, cor);
            }
        });
    }

    /**
     * Changes only the held colour and the preview; the button gets it on OK.
     */
    void mudarcor(boolean fundo, int cor){
        if(fundo){
            corfundo = cor;
            tvexemplo.setBackgroundColor(corfundo);
        }
        else{
            corletra = cor;
            tvexemplo.setTextColor(corletra);
        }
    }

}
