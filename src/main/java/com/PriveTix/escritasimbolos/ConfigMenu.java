package com.PriveTix.escritasimbolos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Magickey.PriveTix.R;
import com.PriveTix.configuracoes.DirectoryPicker;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Edits the table at index "menu" of the board: name, columns, background colour, random order,
 * the phrase spoken and the sound played when it opens.
 */
public class ConfigMenu extends Activity implements View.OnClickListener {
    EditText ettextonome, etfrase, etsom;
    TextView tvnummax;
    TextView textoseek;
    TextView tvexemplo;
    CheckBox cbaleatorio;
    int nummax;
    int idmenu;
    LinearLayout llcolunas;
    Button btok, btcancelar, btcorutil, btsom;
    int corfundo;
    AlertDialog.Builder alert;
    GridView grid;
    int margem;
    int tamanho;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zonas_activity_config_menu);

        margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
        tamanho = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());

        // the remote's profile field (its label and actexto) gives way to the board's own table fields
        AutoCompleteTextView actexto = (AutoCompleteTextView) findViewById(R.id.actexto);
        LinearLayout llcampos = (LinearLayout) actexto.getParent();
        int pos = llcampos.indexOfChild(actexto);
        llcampos.removeViews(pos - 1, 2);
        llcampos.addView(getLayoutInflater().inflate(R.layout.config_menu_tabela, llcampos, false), pos - 1);

        ettextonome = (EditText) findViewById(R.id.etnome);
        // a table name takes at most 50 characters in the profile file
        ettextonome.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        tvnummax = (TextView) findViewById(R.id.etnummax);

        llcolunas = (LinearLayout) findViewById(R.id.llcolunas);
        llcolunas.setOnClickListener(this);

        idmenu = Integer.parseInt(getIntent().getStringExtra("menu"));

        //seta o nome inicial
        ettextonome.setText(TabelasComu.menuprincipal.get(idmenu).Nome);

        //seta o numero de colunas
        nummax = TabelasComu.menuprincipal.get(idmenu).Colunas;
        tvnummax.setText(nummax + " colunas");

        //cria o textivo para demonstrar o exemplo
        tvexemplo = (TextView) findViewById(R.id.tvexemplo);
        tvexemplo.setBackgroundColor(TabelasComu.menuprincipal.get(idmenu).Corfundo);

        //recebe a cor inicial
        corfundo = TabelasComu.menuprincipal.get(idmenu).Corfundo;

        cbaleatorio = (CheckBox) findViewById(R.id.cbaleatorio);
        cbaleatorio.setChecked(TabelasComu.menuprincipal.get(idmenu).aleatorio);
        etfrase = (EditText) findViewById(R.id.etfrase);
        etfrase.setText(TabelasComu.menuprincipal.get(idmenu).frase);
        etsom = (EditText) findViewById(R.id.etsom);
        etsom.setText(TabelasComu.menuprincipal.get(idmenu).som.getPath());

        btok = (Button) findViewById(R.id.btok);
        btok.setOnClickListener(this);
        btcancelar = (Button) findViewById(R.id.btcancelar);
        btcancelar.setOnClickListener(this);
        btcorutil = (Button) findViewById(R.id.btcorfundoutil);
        btcorutil.setOnClickListener(this);
        btsom = (Button) findViewById(R.id.btsom);
        btsom.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btcorutil)) {

            alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.cor_fundo));
            grid = new GridView(this);
            grid.setId(1000);
            grid.setLayoutParams(new AbsListView.LayoutParams((tamanho + margem * 2) * 6, AbsListView.LayoutParams.MATCH_PARENT));

            grid.setBackgroundColor(Color.parseColor("#F2F2F2"));
            grid.setNumColumns(6);
            grid.setPadding(margem * 2, margem * 2, 0, margem * 2);

            grid.setVerticalSpacing(margem * 4);
            grid.setHorizontalSpacing(tamanho + margem * 2);
            grid.setStretchMode(GridView.NO_STRETCH);

            grid.setAdapter(new ColorPickerAdapter(getBaseContext()));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    corfundo = Integer.parseInt((grid.getItemAtPosition(position)) + "");
                    tvexemplo.setBackgroundColor(corfundo);
                    alertDialog.dismiss();

                }
            });
            LinearLayout llvertical = new LinearLayout(this);
            llvertical.setOrientation(LinearLayout.VERTICAL);
            llvertical.addView(grid);
            alert.setView(llvertical);

            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.setNeutralButton(getString(R.string.mais_cores), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    AmbilWarnaDialog mDialog = new AmbilWarnaDialog(ConfigMenu.this, corfundo, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            corfundo = color;
                            tvexemplo.setBackgroundColor(corfundo);
                        }

                        public void onCancel(AmbilWarnaDialog dialog) {

                        }
                    });
                    mDialog.show();
                }
            });
            alert.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alertDialog = alert.create();
            alertDialog.show();


        }
        else if (view.equals(btsom)) {
            Intent intent = new Intent(this, DirectoryPicker.class);
            intent.putExtra("terminacao", "");
            startActivityForResult(intent, DirectoryPicker.PICK_DIRECTORY);
        }
        else if (view.equals(btok)) {

            // A rename only applies if the name changed, is not empty and is not used by
            // another table (getid returns -1). Otherwise the old name is kept.
            if (!ettextonome.getText().toString().equals(TabelasComu.menuprincipal.get(idmenu).Nome) && !ettextonome.getText().toString().equals("") && TabelasComu.getid(ettextonome.getText().toString()) == -1) {
                //se o nome for diferente do menu apresentado

                actualizalinks();

                TabelasComu.menuprincipal.get(idmenu).Nome = ettextonome.getText().toString();

            }
            TabelasComu.menuprincipal.get(idmenu).Colunas = nummax;
            TabelasComu.menuprincipal.get(idmenu).Corfundo = corfundo;
            TabelasComu.menuprincipal.get(idmenu).aleatorio = cbaleatorio.isChecked();
            TabelasComu.menuprincipal.get(idmenu).frase = etfrase.getText().toString();
            TabelasComu.menuprincipal.get(idmenu).som = Uri.parse(etsom.getText().toString());

            TabelasComu.escrevermenu();

            finish();
        }
        else if (view.equals(llcolunas)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.num_colunas));

            final LinearLayout llvertical = new LinearLayout(this);
            llvertical.setOrientation(LinearLayout.VERTICAL);

            textoseek = new TextView(this);
            textoseek.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textoseek.setText(nummax + " colunas");

            final SeekBar seek = new SeekBar(this);
            seek.setMax(9);
            seek.setProgress(nummax - 1);

            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    textoseek.setText((progress + 1) + " colunas");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            llvertical.addView(seek);
            llvertical.addView(textoseek);
            builder.setView(llvertical);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    nummax = (seek.getProgress()) + 1;
                    tvnummax.setText(nummax + " colunas");
                }
            });
            builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();

        }
        else {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DirectoryPicker.PICK_DIRECTORY && resultCode == RESULT_OK) {
            etsom.setText(data.getStringExtra(DirectoryPicker.CHOSEN_DIRECTORY));
        }
    }

    /**
     * Repoints every key, in every table, whose Link or linktabelas entry names this table to the
     * new name from the text field. Names are matched ignoring case, as the board does.
     */
    private void actualizalinks() {
        //actualiza na matriz os nomes com os saltos antigos

        String antigo = TabelasComu.menuprincipal.get(idmenu).Nome;
        for (int i = 0; i < TabelasComu.menuprincipal.size(); i++) {
            for (int i2 = 0; i2 < TabelasComu.menuprincipal.get(i).botoes.size(); i2++) {
                Botoes botao = TabelasComu.menuprincipal.get(i).botoes.get(i2);
                if (botao.Link.equalsIgnoreCase(antigo)) {
                    botao.Link = ettextonome.getText().toString();
                }
                for (int i3 = 0; i3 < botao.linktabelas.size(); i3++) {
                    if (botao.linktabelas.get(i3).equalsIgnoreCase(antigo)) {
                        botao.linktabelas.set(i3, ettextonome.getText().toString());
                    }
                }
            }
        }
    }

}
