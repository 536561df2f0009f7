/*
 * An Android screen that shows two per-user settings, text size and messages per page, as a
 * two-row list and edits each one in a dialog with a seek bar. Values are read from and written to
 * the entry of Configuracoes.utilizadores chosen by Configuracoes.idutilizador, and each OK press
 * calls Configuracoes.gravar. The rows are built in onCreate and rebuilt whenever the window
 * regains focus, so a value saved from a dialog appears in the list. The saiu flag, set by the
 * back key, decides whether onPause saves, sets the shared close flags and finishes the activity.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigMen extends Activity {

	HashMap map;
	ListView lvmen;
	/**
	 * Adapter keys paired by index with the two text views of simple_list_item_2: "Menu" goes to
	 * text1 and "Opcao" to text2.
	 */
	static String[] from = { "Menu", "Opcao" };
	static int[] to = { android.R.id.text1, android.R.id.text2 };
	/**
	 * Static, so it is shared by every instance; each rebuild clears it first so it holds just the
	 * two current rows.
	 */
	static List<HashMap<String, String>> fillmen = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adaptermen;
	Intent ourIntent;
	LinearLayout.LayoutParams lp;
	TextView exempletext;
	/**
	 * Becomes true only on a back key press, which makes onPause skip its save-and-close steps.
	 */
	boolean saiu;
	AlertDialog levelDialog = null;
	TextView textoseek;
	/**
	 * 60 dp converted to pixels, e.g. 120 px at density 2.0; added to the list height and halved
	 * as padding around the sample text.
	 */
	int margem;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_men);
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60, getResources().getDisplayMetrics());
		saiu = false;

		fillmen.clear();
		map = new HashMap();
		map.put("Menu", getString(R.string.tamanho_texto));
		map.put("Opcao",
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).tamanhotexto
						+ " Pixels");
		fillmen.add(map);
		map = new HashMap();
		map.put("Menu", getString(R.string.mensagens_pag));
		map.put("Opcao",
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).nummensagens
						+ " " + getString(R.string.mensagens));
		fillmen.add(map);

		lvmen = (ListView) findViewById(R.id.listMen);
		adaptermen = new SimpleAdapter(getBaseContext(), fillmen,
				android.R.layout.simple_list_item_2, from, to);
		lvmen.setAdapter(adaptermen);
		// The list height is fixed to the measured height of both rows plus margem; this measuring
		// needs the adapter set on the line above.
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margem
				+ getItemHeightofListView(lvmen, 2));
		lvmen.setLayoutParams(lp);

		lvmen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view,
					final int position, long id) {
				// Position 0 is the text-size row; every other position, which here can only be 1,
				// opens the messages-per-page dialog.
				if (position == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ConfigMen.this);

					builder.setTitle(getString(R.string.tamanho_texto));
					LinearLayout linear = new LinearLayout(ConfigMen.this);
					linear.setOrientation(LinearLayout.VERTICAL);
					textoseek = new TextView(ConfigMen.this);
					textoseek.setGravity(Gravity.CENTER);
					textoseek
							.setText(Configuracoes.utilizadores
									.get(Configuracoes.idutilizador).tamanhotexto
									+ " pixels");
					exempletext = new TextView(ConfigMen.this);
					exempletext.setGravity(Gravity.CENTER);
					exempletext.setText(R.string.exemplo);
					exempletext.setPadding(0, margem / 2, 0, margem / 2);
					// The sample is sized 5 below the stored value, e.g. 15 gives 10 dip, the same
					// size onProgressChanged produces from progress + 5, since progress is value -
					// 10.
					exempletext
							.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP,
									Configuracoes.utilizadores
											.get(Configuracoes.idutilizador).tamanhotexto - 5);
					final SeekBar seek = new SeekBar(ConfigMen.this);
					// Progress 0..20 maps to text sizes 10..30 through the +10 offset used when
					// reading and saving.
					seek.setMax(20);
					seek.setProgress(Configuracoes.utilizadores
							.get(Configuracoes.idutilizador).tamanhotexto - 10);
					seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Progress 7 shows "17 pixels" and sizes the sample at 12 dip; nothing
							// is stored until OK.
							textoseek.setText(progress + 10 + " pixels");
							exempletext.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, progress + 5);

						}
					});

					linear.addView(seek);
					linear.addView(textoseek);
					linear.addView(exempletext);
					builder.setView(linear);
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									// Only OK writes the new size and persists it; cancel leaves
									// the stored value as it was.
									Configuracoes.utilizadores
											.get(Configuracoes.idutilizador).tamanhotexto = seek
											.getProgress() + 10;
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
							ConfigMen.this);

					builder.setTitle(getString(R.string.mensagens_pag));
					LinearLayout linear = new LinearLayout(ConfigMen.this);
					linear.setOrientation(LinearLayout.VERTICAL);
					textoseek = new TextView(ConfigMen.this);
					textoseek.setGravity(Gravity.CENTER);
					textoseek
							.setText(Configuracoes.utilizadores
									.get(Configuracoes.idutilizador).nummensagens
									+ " " + getString(R.string.mensagens));
					final SeekBar seek = new SeekBar(ConfigMen.this);
					// Progress 0..9 maps to 1..10 messages per page through the +1 offset.
					seek.setMax(9);
					seek.setProgress((Configuracoes.utilizadores
							.get(Configuracoes.idutilizador).nummensagens) - 1);
					seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							textoseek.setText((progress + 1) + " "
									+ getString(R.string.mensagens));

						}
					});

					linear.addView(seek);
					linear.addView(textoseek);
					builder.setView(linear);
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									// Stores progress + 1, so the saved count is never below 1.
									Configuracoes.utilizadores
											.get(Configuracoes.idutilizador).nummensagens = seek
											.getProgress() + 1;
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

	}

	protected void onPause() {
		try {
			// Any pause not caused by the back key saves, sets PriveTix.fechar, clears the two
			// configuration flags and finishes; exceptions are swallowed so super.onPause still
			// runs.
			if (saiu == false) {
				Configuracoes.gravar();
				PriveTix.fechar = true;
				Configuracoes.fechar = false;
				PriveTix.configuracoes = false;
				this.finish();

			}

		} catch (Exception e) {
		}
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		event.getAction();
		switch (keyCode) {

		// Key code 4 is KeyEvent.KEYCODE_BACK.
		case 4:
			saiu = true;
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {

			// The dialogs change only the user model, not fillmen, so the rows are rebuilt from
			// current values each time focus returns, for instance after a dialog closes.
			fillmen.clear();
			map = new HashMap();
			map.put("Menu", getString(R.string.tamanho_texto));
			map.put("Opcao",
					Configuracoes.utilizadores.get(Configuracoes.idutilizador).tamanhotexto
							+ " Pixels");
			fillmen.add(map);
			map = new HashMap();
			map.put("Menu", getString(R.string.mensagens_pag));
			map.put("Opcao",
					Configuracoes.utilizadores
							.get(Configuracoes.idutilizador).nummensagens
							+ " " + getString(R.string.mensagens));
			fillmen.add(map);
			lvmen.invalidateViews();
			adaptermen = new SimpleAdapter(getBaseContext(), fillmen,
					android.R.layout.simple_list_item_2, from, to);
			lvmen.setAdapter(adaptermen);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margem
					+ getItemHeightofListView(lvmen, 2));
			lvmen.setLayoutParams(lp);
			lvmen.invalidateViews();
			lvmen.refreshDrawableState();
			lvmen.requestLayout();

		}
	}

	/**
	 * Adds the natural heights of the first items rows, each made by the adapter and measured with
	 * UNSPECIFIED specs; the list must already have an adapter.
	 */
	public static int getItemHeightofListView(ListView listView, int items) {
		ListAdapter mAdapter = listView.getAdapter();

		int listItemsTotalHeight = 0;
		for (int i = 0; i < items; i++) {

			View mView = mAdapter.getView(i, null, listView);

			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			listItemsTotalHeight += mView.getMeasuredHeight();

		}

		return listItemsTotalHeight;
	}
}
