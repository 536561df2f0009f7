/*
 * Edits the symbol-writing settings of the table that TabelasComu.idmenu selects in
 * TabelasComu.menuprincipal. onCreate loads that table's values into a check box and three seek
 * bars. onClick, on OK, copies them back into that same Menu object and calls
 * TabelasComu.escrevermenu; on cancel it drops them. Either button then closes the screen.
 */
package com.PriveTix.escritasimbolos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

/**
 * Sets up the symbol-writing strip of the current table: on or off, its share of the screen's
 * height, its lines and the size of the symbols' text.
 */
public class Configsimbolos extends Activity implements View.OnClickListener {
    CheckBox cbescritasimbolos;
    SeekBar sbpercarea, sblinhas, sbpercimagem;
    Button btok, btcancelar;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_simbolos);

        // The Menu comes from the shared list by reference, so the field assignments in onClick
        // change the table object itself, even before escrevermenu runs.
        menu = TabelasComu.menuprincipal.get(TabelasComu.idmenu);

        cbescritasimbolos = (CheckBox) findViewById(R.id.cbescritasimbolos);
        cbescritasimbolos.setChecked(menu.escritasimbolos);
        sbpercarea = (SeekBar) findViewById(R.id.sbpercarea);
        ConfigBotao.mostrarvalor(sbpercarea, (TextView) findViewById(R.id.tvpercarea), 0, menu.percarea);
        sblinhas = (SeekBar) findViewById(R.id.sblinhas);
        // The offset passed here is 1 for linhas and percimagem and 0 for percarea, matching what
        // onClick adds back to each bar's progress when saving; for example, progress 2 saves
        // linhas as 3.
        ConfigBotao.mostrarvalor(sblinhas, (TextView) findViewById(R.id.tvlinhas), 1, menu.linhas);
        sbpercimagem = (SeekBar) findViewById(R.id.sbpercimagem);
        ConfigBotao.mostrarvalor(sbpercimagem, (TextView) findViewById(R.id.tvpercimagem), 1, menu.percimagem);

        btok = (Button) findViewById(R.id.btok);
        btok.setOnClickListener(this);
        btcancelar = (Button) findViewById(R.id.btcancelar);
        btcancelar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btok)) {
            menu.escritasimbolos = cbescritasimbolos.isChecked();
            menu.percarea = sbpercarea.getProgress();
            // linhas divides the strip's height, so it is at least 1
            menu.linhas = sblinhas.getProgress() + 1;
            menu.percimagem = sbpercimagem.getProgress() + 1;
            TabelasComu.escrevermenu();
        }
        // Both buttons reach this line, so cancel leaves the Menu untouched and only closes the
        // screen.
        finish();
    }
}
