/*
 * Builds a settings screen for the current user's entry in Configuracoes.utilizadores. It offers a
 * list of keyboard files found in MagicContact/Teclados on external storage, a radio group for
 * tipotitulo, check boxes for raio and initop, and two two-line menus whose rows open dialogs or
 * other screens. Each control writes into the user's entry and then calls Configuracoes.gravar().
 * A keyboard click only sets nometeclado and the static refresh flag; a 500 ms timer polls that
 * flag and rebuilds the list through actualiza(). The saiu flag separates a back key press or a
 * launched child screen from any other pause, which onPause handles by closing the settings.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigTeclado extends Activity {

	ListView listView1;
	TecladosAdapter adapter;
	AlertDialog levelDialog = null;
	ArrayList<String> nomes = new ArrayList<String>();
	ArrayList<String> lst = new ArrayList<String>();
	/**
	 * One entry per keyboard file, rebuilt by actualiza(); the keyboard list's adapter and its
	 * click handler both index into it.
	 */
	util[] utilizadores;
	/**
	 * True when the next pause is expected, either from the back key or from starting a child
	 * screen, so onPause skips its closing path; onResume clears it.
	 */
	boolean saiu;
	Intent ourIntent;
	CountDownTimer timerrefresh;
	/**
	 * Fixed pixel height of one list row. Every list on this screen is sized as rows times this
	 * value so that it shows all rows at once.
	 */
	int tamnholinha;
	LinearLayout.LayoutParams lp;
	HashMap<String, String> map;

	ListView lvsug, lvarea;
	/**
	 * Maps each row's "Menu" value to text1 and "Opcao" value to text2 of the simple two-line row
	 * layout.
	 */
	static String[] from = "Menu;Opcao".split(";");
	static int[] to = { android.R.id.text1, android.R.id.text2 };
	/**
	 * Static lists, so they outlive an instance; each is cleared before it is refilled, which
	 * keeps rows from piling up across rebuilds.
	 */
	static List<HashMap<String, String>> fillsug = new ArrayList<HashMap<String, String>>();
	static List<HashMap<String, String>> fillarea = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adaptersug, adapterarea;
	TextView textoseek;
	/**
	 * Set by the keyboard click handler and cleared by the timer after it rebuilds the list; it is
	 * static, so any code can request a rebuild.
	 */
	public static boolean refresh = false;
	RadioGroup rgtipotitulo;
	CheckBox cbinitop, cbinidown,cbdirect;
	int idtitulo;
	int margem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_teclado);
		// Converts dp to pixels for the current density; at a density of 2.0, 75 dp gives 150 px
		// and 85 dp gives 170 px.
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				75f, getResources().getDisplayMetrics());
		tamnholinha = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				85f, getResources().getDisplayMetrics());
		saiu = false;
		rgtipotitulo = (RadioGroup) findViewById(R.id.rgtitulo);
		rgtipotitulo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the three radio ids to 0, 1 and 2. Any other id leaves idtitulo unchanged,
				// and saving only happens when the value differs, so the setChecked call in
				// actualiza() for the stored value does not save again.
				if (checkedId == R.id.radioinvisivel)
					idtitulo = 0;
				else if (checkedId == R.id.radiopequeno)
					idtitulo = 1;
				else if (checkedId == R.id.radionormal)
					idtitulo = 2;
				if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulo != idtitulo) {
					Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulo = idtitulo;
					Configuracoes.gravar();
				}

			}
		});
		// Must run before the adapter is built, because it fills utilizadores and sets the radio
		// selection.
		actualiza();
		adapter = new TecladosAdapter(this,
				R.layout.listview_item_row_util, utilizadores);
		listView1 = (ListView) findViewById(R.id.listteclados);
		listView1.setAdapter(adapter);
		// Sizes the list to all of its rows; for example 3 keyboards at 170 px give 510 px.
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, tamnholinha
						* utilizadores.length);
		listView1.setLayoutParams(lp);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v,
					final int position, final long id) {
				// Indexes utilizadores by the row id that TecladosAdapter reports. Nothing is
				// saved here; the timer's next tick rebuilds the list and calls
				// Configuracoes.gravar().
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).nometeclado = utilizadores[(int) id].title;
				refresh = true;
			}
		});

		cbdirect = (CheckBox) findViewById(R.id.cbac);
		cbdirect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked means raio 0 and unchecked means raio 1, so any other stored value
				// becomes 1 once the box is toggled.
				if (isChecked) {
					Configuracoes.utilizadores.get(Configuracoes.idutilizador).raio = 0;
					Configuracoes.gravar();
				} else {
					Configuracoes.utilizadores.get(Configuracoes.idutilizador).raio = 1;
					Configuracoes.gravar();
				}
			}
		});
		// Runs after the listener is attached, so it fires the listener, and saves, only when this
		// call actually changes the box's state.
		cbdirect.setChecked(Configuracoes.utilizadores
				.get(Configuracoes.idutilizador).raio == 0);
		
		cbinitop = (CheckBox) findViewById(R.id.cbinitop);
		cbinidown = (CheckBox) findViewById(R.id.cbinidown);
		// The two boxes mirror each other. Checking top sets initop true, saves, and unchecks
		// down; down's listener sets initop to !false, saves, and tries to check top, which is
		// already checked, so no further event fires and the loop stops after two saves.
		cbinitop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).initop = isChecked;
				Configuracoes.gravar();
				cbinidown.setChecked(!isChecked);
			}
		});
		cbinidown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).initop = !isChecked;
				Configuracoes.gravar();
				cbinitop.setChecked(!isChecked);
			}
		});

		// Row order matters because the click handler dispatches on positions 0 to 3;
		// onWindowFocusChanged builds the same four rows and must stay in step with this order.
		fillsug.clear();
		map = new HashMap<String, String>();
		map.put("Menu", getString(R.string.max_sugestoes));
		map.put("Opcao", Configuracoes.utilizadores
				.get(Configuracoes.idutilizador).numsugest
				+ " " + getString(R.string.sugestoes));
		fillsug.add(map);

		map = new HashMap<String, String>();
		map.put("Menu", getString(R.string.config_frases));
		map.put("Opcao", "");
		fillsug.add(map);

		map = new HashMap<String, String>();
		map.put("Menu", getString(R.string.dicionario));
		map.put("Opcao", "");
		fillsug.add(map);

		map = new HashMap<String, String>();
		map.put("Menu", getString(R.string.aprende));
		if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).aprendepalavras)
			map.put("Opcao", getString(R.string.sim));
		else
			map.put("Opcao", getString(R.string.nao));
		fillsug.add(map);
		lvsug = (ListView) findViewById(R.id.listsug);
		adaptersug = new SimpleAdapter(this.getBaseContext(), fillsug,
				android.R.layout.simple_list_item_2, from, to);
		lvsug.setAdapter(adaptersug);
		
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, tamnholinha * 4);
		lvsug.setLayoutParams(lp);

		lvsug.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v,
					final int position, final long id) {
				// The bar runs from 0 to 10 suggestions. OK stores the bar's value and cancel
				// changes nothing. textoseek is reassigned for each dialog, so the progress
				// listener updates the label of the dialog currently open.
				if (position == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ConfigTeclado.this);
					builder.setTitle(getString(R.string.num_sugestoes));
					final SeekBar seek = new SeekBar(ConfigTeclado.this);
					LinearLayout layout = new LinearLayout(ConfigTeclado.this);
					layout.setOrientation(LinearLayout.VERTICAL);
					textoseek = new TextView(ConfigTeclado.this);
					textoseek.setGravity(Gravity.CENTER);
					textoseek
							.setText(Configuracoes.utilizadores
									.get(Configuracoes.idutilizador).numsugest
									+ " " + getString(R.string.sugestoes));
					seek.setMax(10);
					seek.setProgress(Configuracoes.utilizadores
							.get(Configuracoes.idutilizador).numsugest);
					seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							textoseek.setText(progress + " "
									+ getString(R.string.sugestoes));
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});
					layout.addView(seek);
					layout.addView(textoseek);
					builder.setView(layout);
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Configuracoes.utilizadores
											.get(Configuracoes.idutilizador).numsugest = seek
											.getProgress();
									Configuracoes.gravar();
								}
							});
					builder.setNegativeButton(getString(R.string.cancelar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.show();
				} else if (position == 1) {
					ourIntent = new Intent(ConfigTeclado.this,
							ConfigFrases.class);
					startActivity(ourIntent);
					saiu = true;
				} else if (position == 2) {
					ourIntent = new Intent(ConfigTeclado.this,
							configDicionario.class);
					startActivity(ourIntent);
					saiu = true;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ConfigTeclado.this);
					builder.setTitle(getString(R.string.aprende));
					builder.setPositiveButton(getString(R.string.sim),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Configuracoes.utilizadores
											.get(Configuracoes.idutilizador).aprendepalavras = true;
									Configuracoes.gravar();
								}
							});
					builder.setNeutralButton(getString(R.string.cancelar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.setNegativeButton(getString(R.string.nao),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Configuracoes.utilizadores
											.get(Configuracoes.idutilizador).aprendepalavras = false;
									Configuracoes.gravar();
								}
							});
					builder.show();
				}
			}
		});
		// Two rows, keyboard area percentage and key text size, sized below to two row heights;
		// the click handler uses positions 0 and everything else.
		fillarea.clear();
		map = new HashMap<String, String>();
		map.put("Menu", getString(R.string.tamanhoarea));
		map.put("Opcao", Configuracoes.utilizadores
				.get(Configuracoes.idutilizador).percteclado + "%");
		fillarea.add(map);

		map = new HashMap<String, String>();
		map.put("Menu", getString(R.string.tamanholetraarea));
		map.put("Opcao", Configuracoes.utilizadores
				.get(Configuracoes.idutilizador).tamtextoteclado + " Pixels");
		fillarea.add(map);

		lvarea = (ListView) findViewById(R.id.listarea);
		adapterarea = new SimpleAdapter(this.getBaseContext(), fillarea,
				android.R.layout.simple_list_item_2, from, to);
		lvarea.setAdapter(adapterarea);
		
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, tamnholinha * 2);
		lvarea.setLayoutParams(lp);
		
		lvarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v,
					final int position, final long id) {
				if (position == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ConfigTeclado.this);
					builder.setTitle(getString(R.string.tamanhoarea));
					final SeekBar seek = new SeekBar(ConfigTeclado.this);
					LinearLayout layout = new LinearLayout(ConfigTeclado.this);
					layout.setOrientation(LinearLayout.VERTICAL);
					textoseek = new TextView(ConfigTeclado.this);
					textoseek.setGravity(Gravity.CENTER);
					textoseek
							.setText(Configuracoes.utilizadores
									.get(Configuracoes.idutilizador).percteclado
									+ " %");
					// The bar covers 40% to 80%
					seek.setMax(40);
					// Progress is the stored percentage minus 40; for example 65% gives 25, and OK
					// adds 40 back. A stored value under 40 gives a negative progress, which
					// SeekBar clamps to 0.
					seek.setProgress((Configuracoes.utilizadores
							.get(Configuracoes.idutilizador).percteclado - 40));
					seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							textoseek.setText((progress + 40) + " %");
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});
					layout.addView(seek);
					layout.addView(textoseek);
					builder.setView(layout);
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Configuracoes.utilizadores
											.get(Configuracoes.idutilizador).percteclado = (seek
											.getProgress() + 40);
									Configuracoes.gravar();
								}
							});
					builder.setNegativeButton(getString(R.string.cancelar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ConfigTeclado.this);
					builder.setTitle(getString(R.string.tamanholetraarea));
					final SeekBar seek = new SeekBar(ConfigTeclado.this);
					LinearLayout layout = new LinearLayout(ConfigTeclado.this);
					layout.setOrientation(LinearLayout.VERTICAL);
					textoseek = new TextView(ConfigTeclado.this);
					textoseek.setGravity(Gravity.CENTER);
					textoseek
							.setText(Configuracoes.utilizadores
									.get(Configuracoes.idutilizador).tamtextoteclado
									+ " pixels");
					// The bar covers 20 to 50 pixels
					seek.setMax(30);
					// Progress is the stored size minus 20; for example 32 pixels gives 12, and OK
					// stores 12 + 20.
					seek.setProgress((Configuracoes.utilizadores
							.get(Configuracoes.idutilizador).tamtextoteclado - 20));
					seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							textoseek.setText((progress + 20) + " pixels");
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});
					layout.addView(seek);
					layout.addView(textoseek);
					builder.setView(layout);
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Configuracoes.utilizadores
											.get(Configuracoes.idutilizador).tamtextoteclado = (seek
											.getProgress() + 20);
									Configuracoes.gravar();
								}
							});
					builder.setNegativeButton(getString(R.string.cancelar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.show();
				}
			}
		});

		// Polls for a keyboard selection and rebuilds the keyboard list
		timerrefresh = new CountDownTimer(999999, 500) {
			// Each tick rebuilds the keyboard files and flags, then replaces the adapter and
			// resizes the list to the new row count. It also calls Configuracoes.gravar(), which
			// is what stores a nometeclado chosen by a click.
			public void onTick(long millisUntilFinished) {
				if (refresh) {
					actualiza();
					listView1.invalidate();
					adapter = new TecladosAdapter(ConfigTeclado.this,
							R.layout.listview_item_row_util, utilizadores);
					listView1.setAdapter(adapter);
					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							tamnholinha * utilizadores.length);
					listView1.setLayoutParams(lp);
					listView1.invalidateViews();
					listView1.refreshDrawableState();
					listView1.requestLayout();
					Configuracoes.gravar();
					refresh = false;
				}
			}

			// Restarting when the long countdown ends keeps polling until onDestroy cancels the
			// timer.
			public void onFinish() {
				start();
			}
		}.start();

	}

	@Override
	protected void onPause() {

		try {
			// Any pause not preceded by the back key saves, sets the close flags and finishes this
			// screen.
			// Exceptions are swallowed so super.onPause always runs.
			if (!saiu) {
				Configuracoes.gravar();
				// Sets static flags on PriveTix and Configuracoes before finishing this screen.
				PriveTix.fechar = true;
				Configuracoes.fechar = false;
				PriveTix.configuracoes = false;
				ConfigTeclado.this.finish();
			}
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears saiu after returning from a child screen, so the next unexpected pause runs the
		// closing path again.
		saiu = false;
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks, which would otherwise keep touching listView1 after the activity is
		// gone.
		if (timerrefresh != null)
			timerrefresh.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks the coming pause as expected. The key is still passed to the superclass, so the
		// default back handling finishes the activity without running onPause's closing path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saiu = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the keyboard names, sets the radio button for tipotitulo and rebuilds utilizadores, in
	 * that order. Any exception skips the remaining steps and leaves utilizadores as it was before
	 * the call.
	 */
	void actualiza() {
		try {
			lst.clear();
			File sdroot = Environment.getExternalStorageDirectory();
			File mp = new File(sdroot, "MagicContact/Teclados");
			// Creates the folder when it is missing, so listing it on a first run finds an empty
			// folder.
			mp.mkdirs();
			// contains() also matches names with ".mcbin" in the middle, and replace() strips
			// every occurrence of it. If listFiles() returns null, the list stays empty.
			File[] ficheiros = mp.listFiles();
			if (ficheiros != null)
			for (File f : ficheiros)
				if (f.isFile())
					if (f.getName().contains(".mcbin"))
						lst.add(f.getName().replace(".mcbin", ""));
			((RadioButton) rgtipotitulo.getChildAt(Configuracoes.utilizadores
					.get(Configuracoes.idutilizador).tipotitulo))
					.setChecked(true);
			idtitulo = Configuracoes.utilizadores
					.get(Configuracoes.idutilizador).tipotitulo;
			// Each entry gets the file's name and a flag that is true only for the name equal to
			// the user's nometeclado.
			utilizadores = new util[lst.size()];
			for (int x = 0; x < lst.size(); x++)
				utilizadores[x] = new util(lst.get(x), lst.get(x)
						.equals(Configuracoes.utilizadores
								.get(Configuracoes.idutilizador).nometeclado));
		} catch (Exception e) {
		}
	}

	/**
	 * Adds up the natural heights of the first items rows. Each row is built fresh, because
	 * getView gets a null view to reuse, and is measured with no size limit. items must not exceed
	 * the adapter's count.
	 */
	public static int getItemHeightofListView(ListView listView, int items) {
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < items; i++) {
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
		}
		return totalHeight;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs when focus returns after a dialog closes or a child screen ends. It refills both
		// menus from the stored values and resets their adapters and heights, so the rows show
		// what the dialogs saved.
		if (hasFocus) {
			fillsug.clear();
			map = new HashMap<String, String>();
			map.put("Menu", getString(R.string.max_sugestoes));
			map.put("Opcao", Configuracoes.utilizadores
					.get(Configuracoes.idutilizador).numsugest
					+ " " + getString(R.string.sugestoes));
			fillsug.add(map);

			map = new HashMap<String, String>();
			map.put("Menu", getString(R.string.config_frases));
			map.put("Opcao", "");
			fillsug.add(map);

			map = new HashMap<String, String>();
			map.put("Menu", getString(R.string.dicionario));
			map.put("Opcao", "");
			fillsug.add(map);

			map = new HashMap<String, String>();
			map.put("Menu", getString(R.string.aprende));
			if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).aprendepalavras)
				map.put("Opcao", getString(R.string.sim));
			else
				map.put("Opcao", getString(R.string.nao));
			fillsug.add(map);
			lvsug.invalidateViews();
			adaptersug = new SimpleAdapter(this.getBaseContext(), fillsug,
					android.R.layout.simple_list_item_2, from, to);
			lvsug.setAdapter(adaptersug);

			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, tamnholinha * 4);
			lvsug.setLayoutParams(lp);
			lvsug.invalidateViews();
			lvsug.refreshDrawableState();
			lvsug.requestLayout();

			fillarea.clear();
			map = new HashMap<String, String>();
			map.put("Menu", getString(R.string.tamanhoarea));
			map.put("Opcao", Configuracoes.utilizadores
					.get(Configuracoes.idutilizador).percteclado + "%");
			fillarea.add(map);

			map = new HashMap<String, String>();
			map.put("Menu", getString(R.string.tamanholetraarea));
			map.put("Opcao", Configuracoes.utilizadores
					.get(Configuracoes.idutilizador).tamtextoteclado + " Pixels");
			fillarea.add(map);
			lvarea.invalidateViews();
			adapterarea = new SimpleAdapter(this.getBaseContext(), fillarea,
					android.R.layout.simple_list_item_2, from, to);
			lvarea.setAdapter(adapterarea);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, tamnholinha * 2);
			lvarea.setLayoutParams(lp);
			lvarea.invalidateViews();
			lvarea.refreshDrawableState();
			lvarea.requestLayout();			
			// Setting cbinitop fires its listener, which saves and sets cbinidown; the next line
			// then sets cbinidown to the same value, so it causes no further change.
			cbinitop.setChecked(Configuracoes.utilizadores
					.get(Configuracoes.idutilizador).initop);
			cbinidown.setChecked(!Configuracoes.utilizadores
					.get(Configuracoes.idutilizador).initop);
		}
	}
}
