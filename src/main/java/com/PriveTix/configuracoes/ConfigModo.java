/*
 * Holds the per-user settings screen for the game mode. The user picks one of three modes from a
 * radio group, and each mode shows its own panel. Each panel has one-row lists that open dialogs
 * (a grid choice or a seek bar), plus two checkboxes. Every edit writes straight into the current
 * entry of Configuracoes.utilizadores and calls gravar() to save it. onWindowFocusChanged rebuilds
 * the summary rows so they show the values the dialogs stored. onPause saves, sets the shared
 * closing flags and finishes, unless the back key started the exit.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.PriveTix.PriveTix.configuracoes;
import static com.PriveTix.configuracoes.Configuracoes.fechar;
import static com.PriveTix.configuracoes.Configuracoes.gravar;
import static com.PriveTix.configuracoes.Configuracoes.idutilizador;
import static com.PriveTix.configuracoes.Configuracoes.utilizadores;
import static java.lang.Math.sqrt;

/**
 * Activity whose state is split between the user record utilizadores.get(idutilizador), which is
 * the source of truth, and view fields that are rebuilt from it; nothing is read back from the
 * views except inside the dialogs.
 */
public class ConfigModo extends Activity {

    ListView lvzonas, lvvar, lvarea, lvareatempo;
    /**
     * Keys of each row map and the two text views of simple_list_item_2 they are bound to; from[i]
     * fills to[i], so "Menu" is the title line and "Opcao" the value line.
     */
    static String[] from = {"Menu", "Opcao"};
    static int[] to = {android.R.id.text1, android.R.id.text2};
    /**
     * These backing lists are static, so every instance shares them; each fill clears its list
     * first, which keeps exactly one row in each.
     */
    static List<HashMap<String, String>> fillzonas = new ArrayList<HashMap<String, String>>();
    static List<HashMap<String, String>> fillvar = new ArrayList<HashMap<String, String>>();
    static List<HashMap<String, String>> fillarea = new ArrayList<HashMap<String, String>>();
    static List<HashMap<String, String>> fillareatempo = new ArrayList<HashMap<String, String>>();
    /**
     * Raw HashMap reused as the row currently being built; each fill assigns a fresh map before
     * adding it.
     */
    HashMap map;
    /**
     * Label of whichever seek-bar dialog was opened last; every dialog assigns it anew, and its
     * seek listener writes to this field.
     */
    TextView textoseek;
    SimpleAdapter adapterzonas, adaptervar, adapterarea, adapterareatempo;
    LinearLayout.LayoutParams lp;
    /**
     * Extra height in pixels, set to 60dp in onCreate, added to the measured row height when
     * sizing each list.
     */
    int margem;
    LinearLayout LLzonas, LLvar, LLarea;
    RadioGroup zonas;
    /**
     * Index into items of the current grid, preselected when the grid dialog opens; see
     * idzonas(int, int).
     */
    int idzonas = 0;
    /**
     * Kept as a field so the single-choice handler, which only receives the DialogInterface, can
     * dismiss the dialog as soon as an item is picked.
     */
    AlertDialog levelDialog = null;
    /**
     * Grid choices as rows x columns; positions 0 to 3 must match the switch in the grid dialog
     * and the values returned by idzonas.
     */
    final CharSequence[] items = {"1x2",
            "2x2",
            "2x4",
            "4x4"};
    CheckBox cbfeedvar, cbesperaclique;
    /**
     * Set when the back key is pressed; it tells onPause that the exit is a normal back
     * navigation, so the save-and-close branch is skipped.
     */
    boolean saiu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_modo);

        // Converts 60dp to pixels for the current display density, e.g. 60 x 2.0 = 120 px on a
        // density-2.0 screen.
        margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        saiu = false;

        lvzonas = (ListView) findViewById(R.id.listzonas);
        lvvar = (ListView) findViewById(R.id.listvar);
        lvarea = (ListView) findViewById(R.id.listarea);
        lvareatempo = (ListView) findViewById(R.id.listareatempo);
        LLzonas = (LinearLayout) findViewById(R.id.LLzonas);
        LLvar = (LinearLayout) findViewById(R.id.LLvar);
        LLarea = (LinearLayout) findViewById(R.id.LLarea);

        zonas = (RadioGroup) findViewById(R.id.radioGroup1);

        // The listener is registered before the initial selection below, so restoring the
        // selection also runs it. That writes zonas and numarea for the restored mode and calls
        // gravar() once during onCreate.
        zonas.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // zonas is true only for the first mode, and numarea doubles as the mode marker
                // for the third: 0 means not in that mode, 1 to 4 is its setting.
                utilizadores.get(idutilizador).zonas = checkedId == R.id.radio0;
                if (checkedId == R.id.radio0) {
                    LLzonas.setVisibility(View.VISIBLE);
                    LLvar.setVisibility(View.GONE);
                    LLarea.setVisibility(View.GONE);
                    utilizadores.get(idutilizador).numarea = 0;
                } else if (checkedId == R.id.radio1) {
                    LLzonas.setVisibility(View.GONE);
                    LLarea.setVisibility(View.GONE);
                    LLvar.setVisibility(View.VISIBLE);
                    utilizadores.get(idutilizador).numarea = 0;
                } else if (checkedId == R.id.radio2) {
                    LLzonas.setVisibility(View.GONE);
                    LLvar.setVisibility(View.GONE);
                    LLarea.setVisibility(View.VISIBLE);
                    // Entering the third mode keeps an existing count, but a count of 0 becomes 1,
                    // so numarea > 0 holds while that mode is selected.
                    if (utilizadores.get(idutilizador).numarea == 0) {
                        utilizadores.get(idutilizador).numarea = 1;
                    }
                }
                gravar();
            }
        });

        // Restores the saved mode, and a positive numarea wins over the zonas flag. For example,
        // zonas true with numarea 3 still opens the third panel.
        if (utilizadores.get(idutilizador).numarea > 0) {
            ((RadioButton) zonas.getChildAt(2)).setChecked(true);
            LLzonas.setVisibility(View.GONE);
            LLvar.setVisibility(View.GONE);
            LLarea.setVisibility(View.VISIBLE);
        } else if (utilizadores.get(idutilizador).zonas) {
            ((RadioButton) zonas.getChildAt(0)).setChecked(true);
            LLzonas.setVisibility(View.VISIBLE);
            LLvar.setVisibility(View.GONE);
            LLarea.setVisibility(View.GONE);
        } else {
            ((RadioButton) zonas.getChildAt(1)).setChecked(true);
            LLzonas.setVisibility(View.GONE);
            LLvar.setVisibility(View.VISIBLE);
            LLarea.setVisibility(View.GONE);
        }

        // Finds which of the four grid choices matches the saved rows and columns so the dialog
        // can preselect it.
        idzonas = idzonas(utilizadores.get(idutilizador).linhas, utilizadores.get(idutilizador).colunas);

        fillzonas.clear();
        map = new HashMap<String, String>();
        map.put("Menu", getString(R.string.tipo_grelha));
        // Shows the grid as rows x columns, e.g. linhas 2 and colunas 4 display as "2x4".
        map.put("Opcao", utilizadores.get(idutilizador).linhas + "x" + utilizadores.get(idutilizador).colunas);
        fillzonas.add(map);
        adapterzonas = new SimpleAdapter(getBaseContext(), fillzonas, android.R.layout.simple_list_item_2, from, to);
        lvzonas.setAdapter(adapterzonas);
        // The adapter must be set before this call, because getItemHeightofListView asks the
        // list's adapter for its row; the list becomes one row tall plus margem.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margem
                + getItemHeightofListView(lvzonas, 1));
        lvzonas.setLayoutParams(lp);
        lvzonas.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, final int position,
                                    final long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ConfigModo.this);
                builder.setTitle(getString(R.string.tipo_grelha));
                // Picking an item saves and closes at once; no OK button is needed. The list row
                // is redrawn by onWindowFocusChanged when the window regains focus.
                builder.setSingleChoiceItems(items, idzonas,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int item) {

                                // Maps the chosen position back to rows and columns, the inverse
                                // of idzonas(int, int). For example, item 2 gives 2 rows by 4
                                // columns.
                                switch (item) {

                                    case 0:
                                        utilizadores.get(idutilizador).linhas = 1;
                                        utilizadores.get(idutilizador).colunas = 2;
                                        break;
                                    case 1:
                                        utilizadores.get(idutilizador).linhas = 2;
                                        utilizadores.get(idutilizador).colunas = 2;
                                        break;
                                    case 2:

                                        utilizadores.get(idutilizador).linhas = 2;
                                        utilizadores.get(idutilizador).colunas = 4;
                                        break;
                                    case 3:

                                        utilizadores.get(idutilizador).linhas = 4;
                                        utilizadores.get(idutilizador).colunas = 4;
                                        break;
                                    default:
                                        break;
                                }

                                gravar();
                                levelDialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancelar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();

                            }
                        });
                levelDialog = builder.create();
                levelDialog.show();

            }
        });


        fillvar.clear();
        map = new HashMap<String, String>();
        map.put("Menu", getString(R.string.tempo_var));
        // tempvarr is stored in milliseconds and shown in seconds, e.g. 300 becomes "0.3" followed
        // by the seconds label.
        map.put("Opcao", (((float) utilizadores.get(idutilizador).tempvarr / 1000.0f + " " + getString(R.string.segundos))));
        fillvar.add(map);
        adaptervar = new SimpleAdapter(getBaseContext(), fillvar, android.R.layout.simple_list_item_2, from, to);
        lvvar.setAdapter(adaptervar);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margem
                + getItemHeightofListView(lvvar, 1));
        lvvar.setLayoutParams(lp);
        lvvar.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, final int position,
                                    final long id) {

                if (position >= 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfigModo.this);
                    builder.setTitle(getString(R.string.tempo_var));
                    LinearLayout layout = new LinearLayout(ConfigModo.this);
                    layout.setOrientation(LinearLayout.VERTICAL);


                    textoseek = new TextView(ConfigModo.this);
                    textoseek.setGravity(Gravity.CENTER);
                    textoseek.setText(((float) utilizadores.get(idutilizador).tempvarr / 1000.0f + " " + getString(R.string.segundos)));

                    final SeekBar seek = new SeekBar(ConfigModo.this);
                    // The bar position is not linear in time; valor() converts the stored
                    // milliseconds back to a position. For example, 300 ms gives position 10.
                    seek.setProgress((int) valor(utilizadores.get(idutilizador).tempvarr));

                    seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {

                            // Shows the time for the current position in seconds, through the
                            // quadratic mapping in devolvevalor.
                            textoseek.setText((devolvevalor(progress) + " " + getString(R.string.segundos)));
                        }
                    });


                    layout.addView(seek);
                    layout.addView(textoseek);
                    builder.setView(layout);

                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    // Converts the chosen position to seconds and then to whole
                                    // milliseconds. For example, position 20 gives (100 + 200 +
                                    // 400) / 1000 = 0.7 s, stored as 700.
                                    utilizadores.get(idutilizador).tempvarr = (int) (devolvevalor(seek.getProgress()) * 1000);
                                    gravar();

                                }
                            });

                    builder.setNegativeButton(getString(R.string.cancelar),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

                    builder.show();

                }
            }
        });

        fillarea.clear();
        map = new HashMap<String, String>();
        map.put("Menu", getString(R.string.linhacol));
        // Shows 1 when no count is stored, which matches the value the radio listener assigns on
        // entering this mode.
        if (utilizadores.get(idutilizador).numarea == 0) {
            map.put("Opcao", (1));
        } else {
            map.put("Opcao", (utilizadores.get(idutilizador).numarea));
        }

        fillarea.add(map);
        adapterarea = new SimpleAdapter(getBaseContext(), fillarea, android.R.layout.simple_list_item_2, from, to);
        lvarea.setAdapter(adapterarea);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margem
                + getItemHeightofListView(lvarea, 1));
        lvarea.setLayoutParams(lp);
        lvarea.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, final int position,
                                    final long id) {

                if (position >= 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfigModo.this);
                    builder.setTitle(getString(R.string.linhacol));
                    LinearLayout layout = new LinearLayout(ConfigModo.this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    textoseek = new TextView(ConfigModo.this);
                    textoseek.setGravity(Gravity.CENTER);
                    textoseek.setText(utilizadores.get(idutilizador).numarea + "");

                    final SeekBar seek = new SeekBar(ConfigModo.this);
                    // Position is the count minus one, so counts 1 to 4 map to positions 0 to 3
                    // once the maximum of 3 is set.
                    seek.setProgress(utilizadores.get(idutilizador).numarea - 1);
                    seek.setMax(3);
                    seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {

                            textoseek.setText((progress + 1) + "");
                        }
                    });


                    layout.addView(seek);
                    layout.addView(textoseek);
                    builder.setView(layout);

                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    // Stores position plus one, so the saved count is always
                                    // between 1 and 4.
                                    utilizadores.get(idutilizador).numarea = seek.getProgress() + 1;
                                    gravar();
                                }
                            });

                    builder.setNegativeButton(getString(R.string.cancelar),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();

                }
            }
        });

        fillareatempo.clear();
        map = new HashMap<String, String>();
        map.put("Menu", getString(R.string.tempo));
        map.put("Opcao", utilizadores.get(idutilizador).tempolinhascolunas);

        fillareatempo.add(map);
        adapterareatempo = new SimpleAdapter(getBaseContext(), fillareatempo, android.R.layout.simple_list_item_2, from, to);
        lvareatempo.setAdapter(adapterareatempo);
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margem
                + getItemHeightofListView(lvareatempo, 1));
        lvareatempo.setLayoutParams(lp);
        lvareatempo.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, final int position,
                                    final long id) {

                if (position >= 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfigModo.this);
                    builder.setTitle(getString(R.string.tempo));
                    LinearLayout layout = new LinearLayout(ConfigModo.this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    textoseek = new TextView(ConfigModo.this);
                    textoseek.setGravity(Gravity.CENTER);
                    textoseek.setText(utilizadores.get(idutilizador).tempolinhascolunas + "");

                    final SeekBar seek = new SeekBar(ConfigModo.this);
                    // Positions 0 to 450 cover values 50 to 500, with a fixed offset of 50. For
                    // example, a stored 200 starts the bar at 150.
                    seek.setMax(450);
                    seek.setProgress(utilizadores.get(idutilizador).tempolinhascolunas - 50);
                    seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {

                            textoseek.setText((progress + 50) + "");
                        }
                    });


                    layout.addView(seek);
                    layout.addView(textoseek);
                    builder.setView(layout);

                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    // Stores position plus 50, so the saved value stays in the 50
                                    // to 500 range.
                                    utilizadores.get(idutilizador).tempolinhascolunas = seek.getProgress() + 50;
                                    gravar();
                                }
                            });

                    builder.setNegativeButton(getString(R.string.cancelar),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();

                }
            }
        });


        cbfeedvar = (CheckBox) findViewById(R.id.cbfeedvar);
        // Each checkbox starts from the saved flag and writes it back and saves on every change.
        cbfeedvar.setChecked(utilizadores.get(idutilizador).feedbackvar);
        cbfeedvar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                utilizadores.get(idutilizador).feedbackvar = isChecked;
                gravar();
            }
        });

        cbesperaclique = (CheckBox) findViewById(R.id.cbesperaclique);
        cbesperaclique.setChecked(utilizadores.get(idutilizador).cliqueParaComecarVar);
        cbesperaclique.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                utilizadores.get(idutilizador).cliqueParaComecarVar = isChecked;
                gravar();
            }
        });


    }

    /**
     * Maps a seek position v to seconds as (100 + 10v + v²) / 1000, giving finer steps at short
     * times. Position 0 gives 0.1 s, 10 gives 0.3 s, and 100, the bar's default maximum, gives
     * 11.1 s.
     */
    double devolvevalor(int valor) {

        return (100 + 10 * valor + valor * valor) / 1000.0;

    }

    /**
     * Inverse of devolvevalor with the time in milliseconds: it solves v² + 10v + 100 − t = 0 for
     * the positive root. For example, t = 700 gives (sqrt(100 + 2400) − 10) / 2 = 20. For t below
     * 75 the square root gets a negative argument and returns NaN, which the int cast in the
     * caller turns into 0.
     */
    double valor(double tempo) {

        return (sqrt(100 - (100 - tempo) * 4) - 10) / 2;

    }


    /**
     * Unless the exit came from the back key, leaving the screen saves the settings, sets
     * PriveTix.fechar and clears Configuracoes.fechar and configuracoes, then finishes the
     * activity. Any exception in that branch is ignored so super.onPause() still runs.
     */
    @Override
    protected void onPause() {

        try {
            if (!saiu) {
                gravar();
                PriveTix.fechar = true;
                fechar = false;
                configuracoes = false;
                finish();

            }

        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {

        event.getAction();

        // Only the back key marks the exit as normal; other keys go to the default handling
        // unchanged.
        if (code == KeyEvent.KEYCODE_BACK) {
            saiu = true;
        }
        return super.onKeyDown(code, event);

    }


    // recarregar
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Runs each time the window regains focus, such as when a dialog closes. It rebuilds all
        // four one-row lists from the saved user record so the values a dialog just stored are
        // shown.
        if (hasFocus) {

            // Recomputed so the next grid dialog preselects the grid that was just chosen.
            idzonas = idzonas(utilizadores.get(idutilizador).linhas, utilizadores.get(idutilizador).colunas);

            fillzonas.clear();
            map = new HashMap<String, String>();
            map.put("Menu", getString(R.string.tipo_grelha));
            map.put("Opcao", utilizadores.get(idutilizador).linhas + "x" + utilizadores.get(idutilizador).colunas);
            fillzonas.add(map);

            // The list gets a new adapter over the refilled static list, is resized to its new row
            // height and is asked to redraw.
            lvzonas.invalidateViews();
            adapterzonas = new SimpleAdapter(getBaseContext(), fillzonas, android.R.layout.simple_list_item_2, from, to);
            lvzonas.setAdapter(adapterzonas);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margem
                    + getItemHeightofListView(lvzonas, 1));
            lvzonas.setLayoutParams(lp);
            lvzonas.invalidateViews();
            lvzonas.refreshDrawableState();
            lvzonas.requestLayout();
            fillvar.clear();
            map = new HashMap<String, String>();
            map.put("Menu", getString(R.string.tempo_var));
            map.put("Opcao", (((float) utilizadores.get(idutilizador).tempvarr / 1000.0f + " " + getString(R.string.segundos))));
            fillvar.add(map);

            lvvar.invalidateViews();
            adaptervar = new SimpleAdapter(getBaseContext(), fillvar, android.R.layout.simple_list_item_2, from, to);
            lvvar.setAdapter(adaptervar);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margem
                    + getItemHeightofListView(lvvar, 1));
            lvvar.setLayoutParams(lp);
            lvvar.invalidateViews();
            lvvar.refreshDrawableState();
            lvvar.requestLayout();
            fillarea.clear();
            map = new HashMap<String, String>();
            map.put("Menu", getString(R.string.linhacol));
            // Same fallback as in onCreate: a count of 0 is shown as 1.
            if (utilizadores.get(idutilizador).numarea == 0) {
                map.put("Opcao", (1));
            } else {
                map.put("Opcao", (utilizadores.get(idutilizador).numarea));
            }

            fillarea.add(map);

            lvarea.invalidateViews();
            adapterarea = new SimpleAdapter(getBaseContext(), fillarea, android.R.layout.simple_list_item_2, from, to);
            lvarea.setAdapter(adapterarea);
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margem
                    + getItemHeightofListView(lvarea, 1));
            lvarea.setLayoutParams(lp);

            lvarea.invalidateViews();
            lvarea.refreshDrawableState();
            lvarea.requestLayout();

            fillareatempo.clear();
            map = new HashMap<String, String>();
            map.put("Menu", getString(R.string.tempo));
            map.put("Opcao", utilizadores.get(idutilizador).tempolinhascolunas);

            fillareatempo.add(map);

            lvareatempo.invalidateViews();
            adapterareatempo = new SimpleAdapter(getBaseContext(), fillareatempo, android.R.layout.simple_list_item_2, from, to);

            lvareatempo.setAdapter(adapterareatempo);

            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, margem
                    + getItemHeightofListView(lvareatempo, 1));
            lvareatempo.setLayoutParams(lp);

            lvareatempo.invalidateViews();
            lvareatempo.refreshDrawableState();
            lvareatempo.requestLayout();
        }
    }

    /**
     * Método que permite medir a altura ocupada pelos primeiros itens de uma ListView
     *
     * @param listView ListView a ser avaliada
     * @param items    número de itens a medir
     * @return int representando a soma das alturas dos itens medidos
     */
    public static int getItemHeightofListView(ListView listView, int items) {

        // Builds each of the first items rows with a null convertView and measures it with no size
        // limit, so the result is the rows' natural height. The adapter must already be set and
        // hold at least items rows; every caller here passes 1 for a one-row list.
        ListAdapter mAdapter = listView.getAdapter();
        int totalItemsHeight = 0;

        for (int itemPos = 0; itemPos < items; itemPos++) {
            View listItem = mAdapter.getView(itemPos, null, listView);
            listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalItemsHeight += listItem.getMeasuredHeight();

        }

        return totalItemsHeight;

    }

    /**
     * Returns the position in items for a saved grid: 1x2 → 0, 2x2 → 1, 2x4 → 2, 4x4 → 3. Only the
     * row count is checked for 1 and 4, and two rows with any column count other than 2 give 2.
     * Any other row count falls back to 2.
     */
    int idzonas(int linhas, int colunas) {

        int valor = 2;
        switch (linhas) {
            case 1:
                valor = 0;
                break;
            case 2:
                if (colunas == 2) {
                    valor = 1;

                } else {
                    valor = 2;
                }
                break;
            case 4:
                valor = 3;
                break;
        }
        return valor;
    }
}
