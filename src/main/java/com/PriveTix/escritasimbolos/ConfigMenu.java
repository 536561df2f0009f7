package com.PriveTix.escritasimbolos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magickey.PriveTix.R;
import com.PriveTix.comando.ConfigMenuCom;
import com.PriveTix.configuracoes.DirectoryPicker;

/**
 * Edits the table at index "menu" of the board: name, columns, background colour, random order,
 * the phrase spoken and the sound played when it opens.
 */
public class ConfigMenu extends Activity implements View.OnClickListener {
    EditText ettextonome, etfrase, etsom;
    TextView tvnummax;
    TextView tvexemplo;
    CheckBox cbaleatorio;
    int nummax;
    int idmenu;
    LinearLayout llcolunas;
    Button btok, btcancelar, btcorutil, btsom;
    int corfundo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zonas_activity_config_menu);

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

            ConfigMenuCom.escolhercor(this, getString(R.string.cor_fundo), new ColorPickerAdapter(getBaseContext()), corfundo, new ConfigMenuCom.Escolha() {
                public void escolhida(int cor) {
                    corfundo = cor;
                    tvexemplo.setBackgroundColor(corfundo);
                }
            });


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
            ConfigMenuCom.escolhercolunas(this, nummax, new ConfigMenuCom.Escolha() {
                public void escolhida(int colunas) {
                    nummax = colunas;
                    tvnummax.setText(nummax + " colunas");
                }
            });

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
