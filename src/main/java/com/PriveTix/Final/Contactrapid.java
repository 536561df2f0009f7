/*
 * Shows a full-screen grid of quick-contact keys and, once one key is left, sends an SMS, sends an
 * SMS with a location, places a call or starts a video call to that key's contacts. A key can be
 * picked by touching it, by single-switch scanning, or by an area sweep that runs through the
 * static fields of areaclik. In scanning, a timer highlights rows and then cells, and any tap or
 * headset-button press selects. Every pick goes through clicar, which narrows the keys of level
 * nivel into botoes for the next level and calls desenhar to rebuild the views. The timers, touch
 * listeners and key handlers share the static state var, nivel, escolheu and down, so a change
 * made by one is seen by the others on their next tick. Layout needs the screen size, so nothing
 * is drawn until onWindowFocusChanged measures the display after onCreate has built the keys and
 * timers.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.Conrapid;
import com.PriveTix.Grupo;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.InputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The Activity is both the click listener for every selectable view it creates and the
 * text-to-speech init listener passed in onCreate.
 */
public class Contactrapid extends Activity implements View.OnClickListener,
		OnInitListener {

	/**
	 * Columns of the selectable grid for each level nivel, one entry per level; onCreate
	 * overwrites every entry with the user's setting, or with 4 when scanning.
	 */
	static int[] colunasclick = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
	/**
	 * Key indices into teclas per level; level 0 lists the first eight keys, and each deeper level
	 * is filled by clicar and filtered by removeinvisivel.
	 */
	int[][] botoes = new int[9][];
	Button bt, btvar;
	ImageButton btvarfeedback;
	/**
	 * Grey background cells of the selectable grid in row-major order, rebuilt by desenhar; var,
	 * descobreidclique and the direct-touch button ids all refer to an index in this list.
	 */
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	ImageView imagem;
	/**
	 * Current drill-down level, the index into every per-level array; it is reset to 0 in onCreate
	 * and after a single key has been acted on.
	 */
	static int nivel = 0;
	public static int width;
	public static int height;
	int margem;
	TextToSpeech talker;
	int numespaço, nummen;
	int compclick = 0;
	int altclick = 0;
	int[] linhas = { 2, 2, 2, 2, 2, 2, 2, 2, 2 }; // linhas do current
	int[] colunas = { 4, 4, 4, 4, 4, 4, 4, 4, 4 }; // colunas do current
	/**
	 * Rows of the selectable grid per level; desenhar shrinks this and colunasclick to the layout
	 * grid when they would hold more cells than it.
	 */
	int[] linhasclick = { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	int alturaCelula, larguraCelula;

	FrameLayout.LayoutParams lp, lpp;
	FrameLayout frame;
	LinearLayout titulo;
	String nomeaux;

	/**
	 * Row highlighted during row scanning, wrapping from linhasclick[nivel] - 1 back to 0.
	 */
	static int numlinha = 0;

	/**
	 * Index in buttons of the highlighted or hit cell; the scan timer, onClick and
	 * descobreidclique write it and clicar receives it.
	 */
	public static int var = 0;
	/**
	 * True only when onCreate rerouted audio to the speaker, which tells onDestroy to restore the
	 * saved mode and speakerphone state.
	 */
	boolean fez;

	/**
	 * Exclusive end of the cell scan: colunasclick[nivel] after desenhar, or the end of the chosen
	 * row after onClick, e.g. row 1 of four columns scans var 4 to 7 with maxvar 8.
	 */
	int maxvar = 0;
	int id;
	/**
	 * False right after a redraw or a selection, so the next scan tick only shows the current
	 * position instead of advancing past it.
	 */
	boolean passou = false;
	/**
	 * Keys of this screen: entry 0 is the home key and the user's quick contacts follow, padded
	 * with blank keys so there are at least eight.
	 */
	ArrayList<Conrapid> teclas = new ArrayList<Conrapid>();
	String[] numeros;
	LinearLayout.LayoutParams ll;
	AutoResizeTextView texto;
	AutoResizeTextView tecla;
	Button btpreto;
	CountDownTimer timer, timerdesliga, timerfeedback, timerfechar;
	int index;
	/**
	 * Time of the latest scan tick or click, the base for the vezes timing ratio.
	 */
	Calendar ultimo;
	float valorluz;
	AudioManager manager;
	String result = null;
	WindowManager.LayoutParams janela;
	/**
	 * Epoch milliseconds of the latest user input; timerdesliga dims the screen once it is older
	 * than the user's tempodesliga.
	 */
	long ultimotempo;
	/**
	 * True while the screen is dimmed and btpreto covers it, so the next click only wakes the
	 * screen.
	 */
	Boolean apagou = false;
	ImageButton btarea;
	/**
	 * False while whole rows are scanned and true once cells are scanned; buttonEffect also reads
	 * it to colour the highlighted cell.
	 */
	static boolean escolheu = false;
	CountDownTimer timerarea;
	boolean cima = false, baixo = false;
	/**
	 * Per-tick advance in pixels of the area sweep along x and y, set on the first area tap.
	 */
	int saltox = 0, saltoy = 0;
	/**
	 * Tick period in milliseconds of the area sweep timer, taken from the user's
	 * tempolinhascolunas.
	 */
	int intervalo = 50;
	ConnectivityManager connMgr;
	NetworkInfo wifi, mobile;
	boolean spek;
	int mode;
	Intent ourIntent;
	static LocationManager mlocManager;
	public static LocationListener mlocListener;
	int numfeedback;
	/**
	 * True while the switch is held or the screen is dimmed; the scan, feedback and area timers do
	 * nothing while it is set.
	 */
	static boolean down = false;
	int feedbackX, feedbackY;
	/**
	 * Share of the scan period still left after the last tick: about 1 just after a tick, and
	 * about 2 where the code adds one; the feedback bar divides its step by it.
	 */
	float vezes;
	ImageButton botaoImagem;
	ArrayList<Integer> auxlist = new ArrayList<Integer>();
	Geocoder geocoder;
	List<Address> list;
	Address address;
	Button btok;
	Typeface tf;
	int tamtexto;
	Toast toast;
	int tempofeedback;
	/**
	 * Set before this screen starts another one itself, so onPause does not treat the pause as
	 * leaving the app.
	 */
	boolean saiu;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// nivel is static, so it is reset here in case an earlier instance left it at a deeper
		// level.
		nivel = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// With no loaded user there is nothing to show, so a destination is recorded, the app's
		// main screen opens and this one closes.
		if (PriveTix.utilizadores.size() < 1) {
			Intent intent = new Intent(this, PriveTix.class);
			PriveTix.escreverdestino(5);
			startActivity(intent);
			finish();
		} else {
			// From here on every lookup uses PriveTix.utilizadores at PriveTix.idutilizador, which
			// therefore has to be a valid index.
			intervalo = PriveTix.utilizadores
					.get(PriveTix.idutilizador).tempolinhascolunas;

			// With touch input the selectable grid follows the user's rows and columns on every
			// level; with scanning it is fixed at 2 by 4, one zone per key on the first level.
			if (!PriveTix.varrimento) {
				for (int i = 0; i < linhasclick.length; i++) {
					linhasclick[i] = PriveTix.utilizadores
							.get(PriveTix.idutilizador).linhas;
					colunasclick[i] = PriveTix.utilizadores
							.get(PriveTix.idutilizador).colunas;
				}
			} else {
				linhasclick = new int[] { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
				colunasclick = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };

			}
			connMgr = (ConnectivityManager) getBaseContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			setContentView(R.layout.activity_chamadas);
			tf = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto.ttf");
			// permitAll turns off StrictMode checks on this thread, where the geocoder lookups and
			// the other calls of this screen run.
			ThreadPolicy policy = new ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
			geocoder = new Geocoder(this, Locale.getDefault());
			frame = (FrameLayout) findViewById(R.id.frame);
			// btok is the full-screen transparent target that turns any tap into a scan selection;
			// desenhar sizes and adds it.
			btok = new Button(this);
			btok.setBackgroundColor(Color.TRANSPARENT);
			btok.setOnClickListener(this);

			// Level 0 shows keys 0 to 7, which the padding below guarantees exist.
			botoes[0] = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
			teclas.clear();
			for (int i = 0; i < PriveTix.utilizadores
					.get(PriveTix.idutilizador).teclasrapid.size(); i++)
				teclas.add(PriveTix.utilizadores
						.get(PriveTix.idutilizador).teclasrapid.get(i));
			Log.v("num teclas", "num: " + teclas.size());
			// The home key goes in at index 0, so the user's keys start at 1; clicar treats index
			// 0 as a return to the menu.
			teclas.add(
					0,
					new Conrapid(0, "", this.getString(R.string.inicio),
							new Grupo("", new String[] { "" })));

			// Blank keys have an empty title, which the scan, desenhar and removeinvisivel all
			// skip.
			while (teclas.size() < 8) {
				teclas.add(new Conrapid(0, "", "", new Grupo("",
						new String[] { "" })));
			}
			Log.v("num teclas final", "num: " + teclas.size());
			// One density-independent pixel converted to pixels, the unit of every gap in the
			// layout.
			margem = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
							.getDisplayMetrics()));

			ultimo = Calendar.getInstance();

			// The 999999 ms countdown restarts itself in onFinish, so it behaves as an endless
			// tick every PriveTix.tempo ms. This is the scanning step.
			timer = new CountDownTimer(999999, PriveTix.tempo) {

				public void onTick(long millisUntilFinished) {
					try {
						ultimo = Calendar.getInstance();
						// Nothing moves unless scanning is on and the switch is up, so holding the
						// switch or a dimmed screen freezes the highlight.
						if (PriveTix.varrimento && !down) {
							// Row scanning; with a single selectable row it is skipped and cells
							// are scanned directly.
							if (!escolheu && linhasclick[nivel] != 1) {
								// The first tick after a redraw only keeps row 0 shown.
								if (!passou)
									passou = true;
								else {
									// Example: with two rows numlinha goes 0, 1, 0; on a screen
									// 1000 px high the header is 100 px and altclick is 450, so
									// row 1 starts at 550.
									numlinha++;

									if (numlinha == linhasclick[nivel])
										numlinha = 0;

									lpp = new FrameLayout.LayoutParams(width,
											altclick);
									lpp.setMargins(0,
											(int) (height * 0.1f)
													+ (numlinha * altclick),
											width,
											(int) (height * 0.1f)
													+ (numlinha * altclick)
													+ altclick);
									lpp.gravity = Gravity.TOP;
									btvar.setLayoutParams(lpp);
									// vezes is measured just after ultimo was set, so it stays
									// close to 1 here.
									vezes = ((float) (PriveTix.tempo - (Calendar
											.getInstance().getTimeInMillis() - ultimo
											.getTimeInMillis())))
											/ (float) (PriveTix.tempo);
									// The feedback bar restarts at the top of the new row.
									feedbackY = (int) (height * 0.1)
											+ (numlinha * altclick);
									feedbackX = 0;
								}

							} else if (passou) {

								// Cell scanning: step to the next cell, then skip keys whose title
								// is blank until maxvar is reached.
								var++;

								try {
									while (teclas
											.get(var)
											.titulo
											.equals("")
											&& var < maxvar)
										var++;
								} catch (Exception e) {
								}
								// Past the last cell of the range: go back to row scanning at row
								// 0 when there are several rows and more than three quick
								// contacts, otherwise wrap to cell 0.
								if (var == maxvar) {
									var = 0;
									if (linhasclick[nivel] > 1
											&& PriveTix.utilizadores
													.get(PriveTix.idutilizador).teclasrapid
													.size() > 3) {
										escolheu = false;
										numlinha = 0;

										lpp = new FrameLayout.LayoutParams(
												width, altclick);
										lpp.setMargins(0,
												(int) (height * 0.1f)
														+ (numlinha * altclick),
												width,
												(int) (height * 0.1f)
														+ (numlinha * altclick)
														+ altclick);
										lpp.gravity = Gravity.TOP;
										btvar.setLayoutParams(lpp);
										vezes = ((float) (PriveTix.tempo - (Calendar
												.getInstance()
												.getTimeInMillis() - ultimo
												.getTimeInMillis())))
												/ (float) (PriveTix.tempo);
										feedbackY = (int) (height * 0.1)
												+ (numlinha * altclick);
										feedbackX = 0;

									} else {
										// The highlight btvar takes the exact bounds of the cell
										// it now marks.
										btvar.setLayoutParams(buttons.get(var)
												.getLayoutParams());
										// With spoken feedback, cell 0 speaks the home word and
										// any other cell speaks its action type followed by the
										// key title, all in lower case.
										if (PriveTix.utilizadores
												.get(PriveTix.idutilizador).feedback) {

											if (var == 0)
												say(getString(R.string.inicio)
														.toLowerCase());
											else {
												switch (teclas
														.get(botoes[nivel][var]).tipo) {
												case 0:
													say((getString(R.string.tipo_sms_loc)
															+ " "
															+ getString(R.string.para) + " " + teclas.get(var).titulo)
															.toLowerCase());
													break;
												case 1:
													say((getString(R.string.tipo_sms)
															+ " "
															+ getString(R.string.para) + " " + teclas.get(var).titulo)
															.toLowerCase());
													break;
												case 2:
													say((getString(R.string.tipo_call)
															+ " "
															+ getString(R.string.para) + " " + teclas.get(var).titulo)
															.toLowerCase());
													break;
												case 3:
													say((getString(R.string.tipo_video)
															+ " "
															+ getString(R.string.para) + " " + teclas.get(var).titulo)
															.toLowerCase());
													break;
												}
											}
										}
										vezes = ((float) (PriveTix.tempo - (Calendar
												.getInstance()
												.getTimeInMillis() - ultimo
												.getTimeInMillis())))
												/ (float) (PriveTix.tempo);
										// The feedback bar restarts at the left edge of this cell.
										lpp = (FrameLayout.LayoutParams) buttons
												.get(var).getLayoutParams();
										feedbackY = lpp.topMargin;
										feedbackX = lpp.leftMargin;
									}
								} else {
									// Still inside the range: highlight and announce the new cell.
									btvar.setLayoutParams(buttons.get(var)
											.getLayoutParams());
									if (PriveTix.utilizadores
											.get(PriveTix.idutilizador).feedback) {
										if (var == 0)
											say(getString(R.string.inicio)
													.toLowerCase());
										else {
											switch (teclas.get(
													botoes[nivel][var]).tipo) {
											case 0:
												say((getString(R.string.tipo_sms_loc)
														+ " "
														+ getString(R.string.para) + " " + teclas.get(var).titulo)
														.toLowerCase());
												break;
											case 1:
												say((getString(R.string.tipo_sms)
														+ " "
														+ getString(R.string.para) + " " + teclas.get(var).titulo)
														.toLowerCase());
												break;
											case 2:
												say((getString(R.string.tipo_call)
														+ " "
														+ getString(R.string.para) + " " + teclas.get(var).titulo)
														.toLowerCase());
												break;
											case 3:
												say((getString(R.string.tipo_video)
														+ " "
														+ getString(R.string.para) + " " + teclas.get(var).titulo)
														.toLowerCase());
												break;
											}
										}
									}
									vezes = ((float) (PriveTix.tempo - (Calendar
											.getInstance().getTimeInMillis() - ultimo
											.getTimeInMillis())))
											/ (float) (PriveTix.tempo);
									lpp = (FrameLayout.LayoutParams) buttons
											.get(var).getLayoutParams();
									feedbackY = lpp.topMargin;
									feedbackX = lpp.leftMargin;

								}

							} else {
								// First cell tick after a selection or redraw: show and announce
								// the current cell without moving.
								passou = true;
								btvar.setLayoutParams(buttons.get(var)
										.getLayoutParams());
								if (PriveTix.utilizadores
										.get(PriveTix.idutilizador).feedback) {
									if (var == 0)
										say(getString(R.string.inicio)
												.toLowerCase());
									else {
										switch (teclas.get(
												botoes[nivel][var]).tipo) {
										case 0:
											say((getString(R.string.tipo_sms_loc)
													+ " "
													+ getString(R.string.para) + " " + teclas.get(var).titulo)
													.toLowerCase());
											break;
										case 1:
											say((getString(R.string.tipo_sms)
													+ " "
													+ getString(R.string.para) + " " + teclas.get(var).titulo)
													.toLowerCase());
											break;
										case 2:
											say((getString(R.string.tipo_call)
													+ " "
													+ getString(R.string.para) + " " + teclas.get(var).titulo)
													.toLowerCase());
											break;
										case 3:
											say((getString(R.string.tipo_video)
													+ " "
													+ getString(R.string.para) + " " + teclas.get(var).titulo)
													.toLowerCase());
											break;
										}
									}
								}
							}
						}

					} catch (Exception e) {
					}

				}

				// Restarting on finish keeps the timer running until onDestroy cancels it.
				public void onFinish() {
					this.start();

				}
			}.start();

			// Polls PriveTix.fechar every 750 ms so that another screen can close this
			// one.
			timerfechar = new CountDownTimer(999999, 750) {

				public void onTick(long millisUntilFinished) {
					if (PriveTix.fechar)
						finish();

				}

				public void onFinish() {
					this.start();

				}
			}.start();
			ultimo = Calendar.getInstance();
			// The moving feedback bar exists only when the user turned it on.
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).feedbackvar) {
				feedbackX = 0;
				feedbackY = 0;
				vezes = ((float) (PriveTix.tempo - (Calendar
						.getInstance().getTimeInMillis() - ultimo
						.getTimeInMillis())))
						/ (float) (PriveTix.tempo);

				// vezes is about 1 right after ultimo was set, so it starts near 2 here.
				vezes++;

				// Example: tempo 3000 gives 30, which is at least 20, so numfeedback is 100 and
				// the bar ticks every 30 ms; tempo 1000 gives 10, so numfeedback is 50 and it
				// ticks every 20 ms.
				if ((PriveTix.tempo / 100) >= 20)
					numfeedback = 100;
				else
					numfeedback = PriveTix.tempo / 20;

				tempofeedback = (int) (((PriveTix.tempo / numfeedback)) + 0.5f);
				timerfeedback = new CountDownTimer(999999, tempofeedback) {

					public void onTick(long millisUntilFinished) {
						try {
							if (PriveTix.varrimento && !down) {
								// While cells are scanned the bar moves right across the cell;
								// while rows are scanned it moves down the row.
								if (escolheu) {
									// Example: a 270 px cell with numfeedback 100 and vezes 1
									// moves 2 px per tick after truncation, so the bar covers
									// about 200 px in one scan period.
									feedbackX += (int) ((float) buttons.get(
											var).getWidth()
											/ ((float) numfeedback * vezes));
									lpp = new FrameLayout.LayoutParams(
											margem * 10, altclick);
									lpp.setMargins(feedbackX, feedbackY, 0, 0);
									lpp.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(lpp);

								} else {
									// Example: altclick 450 with numfeedback 100 and vezes 2 moves
									// the bar 2 px per tick.
									feedbackY += (int) ((float) (altclick)
											/ ((float) numfeedback * vezes));
									lpp = new FrameLayout.LayoutParams(width,
											margem * 10);
									lpp.setMargins(feedbackX, feedbackY, 0, 0);
									lpp.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(lpp);

								}
							}
						} catch (Exception e) {
						}

					}

					public void onFinish() {
						this.start();

					}
				}.start();

			}
			// Area mode covers the whole screen with btarea; the user's numarea sets the size of
			// the sweep box in desenhar.
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea > 0) {
				btarea = new ImageButton(this);
				btarea.setBackgroundColor(Color.TRANSPARENT);

				btarea.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch counts as activity for the dimming timer.
						ultimotempo = Calendar.getInstance().getTimeInMillis();
						// Action 1 is ACTION_UP; this branch handles releases while areaclik is
						// not waiting, and the waiting case follows below.
						if (event.getAction() == 1 && !areaclik.espera) {

							if (cima)
								cima = false;
							else if (baixo)
								baixo = false;
							else {
								// No sweep running: this first tap centres a box of cmp by alt on
								// the touch point, kept inside the screen, and starts the
								// horizontal sweep.
								if (!areaclik.fazerx && !areaclik.fazery) {

									areaclik.arrayx = 0;
									areaclik.arrayy = 0;
									// The sweep advances 1 % of the box per tick with a floor of 1
									// px, e.g. a 270 px box moves 2 px per tick.
									saltox = (int) (0.01f * areaclik.cmp);
									if (saltox < 1)
										saltox = 1;
									saltoy = (int) (0.01f * areaclik.alt);
									if (saltoy < 1)
										saltoy = 1;

									areaclik.fazerx = true;
									areaclik.x = event.getRawX()
											- (areaclik.cmp / 2f);
									// Example: on a 1080 px wide screen with a 270 px box, a tap
									// at x 1000 gives 865, which is moved back to 810.
									if (areaclik.x < 0) {
										areaclik.x = 0;
									} else if (areaclik.x + areaclik.cmp > width) {

										areaclik.x = width - areaclik.cmp;
									}

									areaclik.y = event.getRawY()
											- (areaclik.alt / 2f);
									if (areaclik.y < 0) {
										areaclik.y = 0;

									} else if (areaclik.y + areaclik.alt > height) {
										areaclik.y = (int) (height - areaclik.alt);

									}
								} else {
									// A sweep is running. If arrayx is 0, the horizontal sweep
									// starts again. If only arrayy is 0, the horizontal position
									// is fixed and areaclik is set to wait, with esp one second
									// ahead. Otherwise both offsets are set and that point is
									// clicked.
									if (areaclik.arrayx == 0)
										areaclik.fazerx = true;
									else if (areaclik.arrayy == 0) {
										areaclik.fazerx = false;
										areaclik.esp = Calendar.getInstance();
										areaclik.ultim = Calendar.getInstance();
										areaclik.esp.add(Calendar.MILLISECOND,
												1000);
										areaclik.espera = true;
									} else {

										areaclik.fazerx = false;
										areaclik.fazery = false;

										// The chosen point is the box origin plus both sweep
										// offsets, and the offsets are cleared before the hit
										// test.
										float x = areaclik.x + areaclik.arrayx
												+ 0f;
										float y = areaclik.y + areaclik.arrayy
												+ 0f;

										areaclik.arrayx = 0;
										areaclik.arrayy = 0;
										int hit = descobreidclique(x, y);

										// var changes only when descobreidclique finds a hit. On a
										// miss, nothing is clicked.
										if (hit > -1)
											clicar(var);
									}
								}

							}
							// Consuming the release keeps it from reaching any view below.
							return true;
						} else if (event.getAction() == 1
								&& areaclik.espera) {

							// A release while areaclik waits ends the wait and clicks at the
							// current offsets, 5 px lower on y.
							areaclik.espera = false;
							areaclik.fazerx = false;
							areaclik.fazery = false;

							float x = areaclik.x + areaclik.arrayx + 0f;
							float y = areaclik.y + areaclik.arrayy + 5 + 0f;

							areaclik.arrayx = 0;
							areaclik.arrayy = 0;
							int hit = descobreidclique(x, y);

							if (hit > -1)
								clicar(var);
							return true;
						}
						// Other actions, including the down event, are not consumed.
						return false;
					}
				}

				);

				// Sweep step timer: each tick moves the active axis by its step; reaching the box
				// size ends the sweep and clears escolheu.
				timerarea = new CountDownTimer(999999, intervalo) {

					public void onTick(long millisUntilFinished) {

						if (!down) {
							if (areaclik.fazerx) {
								areaclik.arrayx += saltox;
								if (areaclik.arrayx >= areaclik.cmp) {
									areaclik.arrayx = 0;
									areaclik.fazerx = false;
									areaclik.fazery = false;
									escolheu = false;
								}
							} else if (areaclik.fazery) {
								areaclik.arrayy += saltoy;
								if (areaclik.arrayy >= areaclik.alt) {
									areaclik.arrayx = 0;
									areaclik.arrayy = 0;
									areaclik.fazery = false;
									escolheu = false;
								}
							}
						}

					}

					public void onFinish() {

						this.start();

					}
				}.start();
			}

			// The dimming timer counts idle time from here.
			ultimotempo = Calendar.getInstance().getTimeInMillis();
			janela = getWindow().getAttributes();
			// The starting brightness is kept so onClick can restore it after dimming.
			valorluz = janela.screenBrightness;
			apagou = false;
			btpreto = new Button(this);
			btpreto.setBackgroundColor(Color.BLACK);
			btpreto.setOnClickListener(this);

			// btpreto starts at zero size and is stretched over the screen only when it dims.
			lp = new FrameLayout.LayoutParams(0, 0);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.TOP;
			btpreto.setLayoutParams(lp);
			timerdesliga = new CountDownTimer(999999, 750) {

				public void onTick(long millisUntilFinished) {
					// Example: with tempodesliga 60000 the screen dims within 750 ms of one idle
					// minute and stays dimmed, with down set, until a click reaches onClick.
					if (Calendar.getInstance().getTimeInMillis()
							- ultimotempo >= PriveTix.utilizadores
							.get(PriveTix.idutilizador).tempodesliga) {
						// apaga

						janela.screenBrightness = 0.1f;
						getWindow().setAttributes(janela);
						apagou = true;
						down = true;

						lp = new FrameLayout.LayoutParams(width, height);
						lp.setMargins(0, 0, 0, 0);
						lp.gravity = Gravity.TOP;
						btpreto.setLayoutParams(lp);

					}
				}

				public void onFinish() {

					this.start();

				}
			}.start();
			talker = new TextToSpeech(this, this);

			fez = false;
			// With scanning and spoken feedback, a plugged wired headset would take the speech, so
			// audio is sent to the speaker and the previous mode and speakerphone state are saved
			// for onDestroy.
			if (PriveTix.varrimento
					&& PriveTix.utilizadores
					.get(PriveTix.idutilizador).feedback) {
				manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				if (manager.isWiredHeadsetOn()) {
					fez = true;
					mode = manager.getMode();
					spek = manager.isSpeakerphoneOn();

					manager.setWiredHeadsetOn(false);
					manager.setSpeakerphoneOn(true);

					manager.setRouting(AudioManager.MODE_IN_COMMUNICATION,
							AudioManager.ROUTE_SPEAKER,
							AudioManager.ROUTE_ALL);
					manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			}
		}
	}

	/**
	 * Hit-tests a screen point against the selectable cells in buttons in order; edges count as
	 * inside, the first match sets var and its index is returned, and -1 means no cell holds the
	 * point.
	 */
	int descobreidclique(float x, float y) {
		for (int i = 0; i < buttons.size(); i++) {
			lpp = (FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre " + x + " y " + y, "left " + lpp.leftMargin
					+ " right " + lpp.rightMargin + " id:" + buttons.get(i).getId());
			if (x >= lpp.leftMargin && x <= lpp.leftMargin + lpp.width
					&& y >= lpp.topMargin && y <= lpp.topMargin + lpp.height) {

				var = i;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Leaving the screen for any reason other than an own navigation (saiu) or a call also sets
	 * PriveTix.fechar, which closes the other screens that poll it.
	 */
	protected void onPause() {
		try {
			if (!saiu && !PriveTix.chamada) {
				PriveTix.fechar = true;
				finish();
			}
		} catch (Exception e) {
		}

		super.onPause();
	}

	/**
	 * Each time the window gains focus the display is measured again and the whole screen is
	 * redrawn, which also resets var, numlinha and passou.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			// Example: 1920 by 1080 gives 840 / 10 - 20 = 64; a display taller than wide gives a
			// negative value, raised to the floor of 30.
			tamtexto = ((width - height) / 10) - 20;
			if (tamtexto < 30)
				tamtexto = 30;
			desenhar();
		}

	}

	/**
	 * QUEUE_FLUSH drops any phrase still playing, so fast scanning only speaks the latest cell.
	 */
	public void say(String words) {
		talker.speak(words, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * The headset or play-pause key acts as the scanning switch and takes effect when it is
	 * released.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getAction();

		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK: {
			if (action == android.view.KeyEvent.ACTION_UP) {
				if (PriveTix.utilizadores
						.get(PriveTix.idutilizador).numarea > 0) {
					// In area mode a synthetic down and up at 0,0 are sent to btarea, so the
					// release runs the same tap steps as touching the screen.
					btarea.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, 0, 0, 0));
					btarea.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							0, 0, 0));

					// Releasing the switch clears down so the paused timers resume.
					down = false;

				} else if (PriveTix.varrimento) {
					// In scanning mode the press acts like a tap on the full-screen btok.
					btok.callOnClick();
					down = false;
				} else
					break;
			}

			return true;

		}
		// Back opens the main menu; saiu keeps onPause from raising PriveTix.fechar.
		case KeyEvent.KEYCODE_BACK:
			Intent in = new Intent(this, Menuinicial.class);
			startActivity(in);
			saiu = true;
			finish();
			return true;

		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Return true to prevent this event from being propagated, or false
		// to... let it be propagated. Should be false for any event you
		// don't actually intercept.
		int action = event.getAction();

		// Back is consumed on press so only its release in onKeyUp acts; the switch key sets down
		// on press, pausing every timer while it is held.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

			if (action == KeyEvent.ACTION_DOWN) {
				down = true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaving through the home key or to another app closes this screen; onPause runs afterwards
	 * and may also raise PriveTix.fechar.
	 */
	@Override
	protected void onUserLeaveHint() {
		finish();
		super.onUserLeaveHint();
	}

	/**
	 * Text-to-speech readiness is not tracked; say is called whatever the init status.
	 */
	@Override
	public void onInit(int status) {

	}

	/**
	 * Rebuilds every view of the current level and resets the scan state; the top 10 % of the
	 * measured height is a title bar and the rest is split into cells.
	 */
	void desenhar() {
		// Example: 1080 by 1920 with a 2 by 4 level gives cells of 270 by 864 px.
		larguraCelula = width / colunas[nivel];
		alturaCelula = (height - (int) (height * 0.1)) / linhas[nivel];
		// A selectable grid larger than the layout grid falls back to it, e.g. a 2 by 4 click grid
		// on a 1 by 2 level becomes 1 by 2.
		if (linhasclick[nivel] * colunasclick[nivel] > linhas[nivel]
				* colunas[nivel]) {
			linhasclick[nivel] = linhas[nivel];
			colunasclick[nivel] = colunas[nivel];
		}
		// Row scanning is used only with several rows and more than three quick contacts;
		// otherwise cells are scanned from the start.
		if (linhasclick[nivel] > 1
				&& PriveTix.utilizadores
				.get(PriveTix.idutilizador).teclasrapid.size() > 3)
			escolheu = false;
		else
			escolheu = true;
		var = 0;
		numlinha = 0;
		passou = false;
		// maxvar ends the cell scan at the width of the first row until a row is chosen.
		maxvar = colunasclick[nivel];
		compclick = width / colunasclick[nivel];
		altclick = (height - (int) (height * 0.1)) / linhasclick[nivel];
		frame.removeAllViews();
		buttons.clear();
		titulo = new LinearLayout(this);
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);
		lpp = new FrameLayout.LayoutParams(width, (int) (height * 0.1));
		lpp.setMargins(0, 0, width, (int) (height * 0.1));
		lpp.gravity = Gravity.TOP;
		titulo.setLayoutParams(lpp);

		imagem = new ImageView(this);
		imagem.setImageDrawable(getResources().getDrawable(
				R.drawable.fast_contact));
		ll = new LinearLayout.LayoutParams((int) (height * 0.1 - margem * 10),
				(int) (height * 0.1 - margem * 10));
		ll.setMargins(margem * 10, margem * 5, 0, 0);
		ll.gravity = Gravity.TOP;
		imagem.setLayoutParams(ll);

		titulo.addView(imagem);

		tecla = new AutoResizeTextView(this);
		tecla.setId(12);
		tecla.setBackgroundColor(Color.TRANSPARENT);
		tecla.setText(getString(R.string.titulo_contactos_rapidos));
		tecla.setTextColor(Color.BLACK);
		tecla.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tecla.setTextSize(50);

		ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (height * 0.1));
		ll.setMargins(30, 0, 0, 0);
		ll.gravity = Gravity.TOP;
		tecla.setLayoutParams(ll);
		titulo.addView(tecla);
		frame.addView(titulo);

		// fundo de cada zona selecionavel
		for (int i = 0; i < linhasclick[nivel]; i++) {
			for (int j = 0; j < colunasclick[nivel]; j++) {
				Context context = this.getApplicationContext();
				botaoImagem = new ImageButton(context);

				botaoImagem.setBackgroundColor(Color.parseColor("#F2F2F2"));
				lp = new FrameLayout.LayoutParams(
						compclick - (margem * 2), altclick
						- (margem * 2));
				// Each cell is inset by one margem on every side; its index in buttons is i *
				// colunasclick + j.
				lp.setMargins(compclick * j + margem,
						(int) (height * 0.1) + margem + (i * altclick),
						compclick * (j + 1) - margem,
						(i + 1) * altclick - margem);
				lp.gravity = Gravity.TOP;
				botaoImagem.setLayoutParams(lp);
				buttons.add(botaoImagem);
				frame.addView(botaoImagem);
			}
		}

		// For every layout cell with a titled key: a name label, a message preview for the SMS
		// types, the contact photo, and a type badge drawn over the photo.
		for (int i = 0; i < linhas[nivel]; i++) {
			// linhas

			for (int j = 0; j < colunas[nivel]; j++) {
				// colunas
				try {
					// Blank keys, and indices past botoes[nivel] that throw into the catch, leave
					// the cell empty.
					if (!teclas.get(botoes[nivel][i * colunas[nivel] + j]).titulo
							.equals("")) {
						texto = new AutoResizeTextView(this);
						texto.setId(12);
						texto.setBackgroundColor(Color.TRANSPARENT);
						texto.setText(partenome(teclas.get(
								botoes[nivel][i * colunas[nivel] + j]).titulo));
						texto.setTextColor(Color.parseColor("#4D4D4D"));
						texto.setTypeface(tf);
						texto.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
						texto.setTextSize(tamtexto);

						// The name sits between 50 % and 70 % of the cell height, and the preview
						// starts below it at 70 %.
						lp = new FrameLayout.LayoutParams(larguraCelula
								- (margem * 4), (int) (alturaCelula * 0.2f));
						lp.setMargins(
								larguraCelula * j + margem * 4,
								(int) (height * 0.1)
										+ ((int) (i * alturaCelula + alturaCelula * 0.5f)),
								larguraCelula * (j + 1) - margem * 4,
								(int) ((i + 1) * alturaCelula - alturaCelula * 0.3f));
						lp.gravity = Gravity.TOP;
						texto.setLayoutParams(lp);

						frame.addView(texto);

						texto = new AutoResizeTextView(this);
						texto.setId(12);
						texto.setBackgroundColor(Color.TRANSPARENT);

						// Only types 0 and 1 carry a message, so calls and video calls get an
						// empty preview.
						if (teclas.get(botoes[nivel][i * colunas[nivel] + j]).tipo < 2)
							texto.setText(partesms(teclas
									.get(botoes[nivel][i * colunas[nivel] + j]).mensagem));
						else
							texto.setText("");

						texto.setTextColor(Color.parseColor("#4D4D4D"));
						texto.setTypeface(tf);
						texto.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
						texto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

						lp = new FrameLayout.LayoutParams(larguraCelula
								- (margem * 8), (int) (alturaCelula * 0.3f));
						lp.setMargins(
								larguraCelula * j + margem * 4,
								(int) (height * 0.1)
										+ ((int) (i * alturaCelula + alturaCelula * 0.7f)),
								larguraCelula * (j + 1) - margem * 4,
								(int) ((i + 1) * alturaCelula - margem * 4));
						lp.gravity = Gravity.TOP;
						texto.setLayoutParams(lp);

						frame.addView(texto);

						botaoImagem = new ImageButton(this);

						botaoImagem.setBackgroundColor(Color.TRANSPARENT);
						botaoImagem.setId(id);
						// Key 0 shows the home image, and a key with one contact shows that
						// contact's photo; any other key calls getPhoto with a fixed string.
						if (botoes[nivel][i * colunas[nivel] + j] == 0) {

							botaoImagem.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.inicio));
						} else if (teclas.get(
								botoes[nivel][i * colunas[nivel] + j]).grupo.contactos.length == 1)

							botaoImagem
									.setImageBitmap(getPhoto(teclas
											.get(botoes[nivel][i * colunas[nivel]
											                                   + j]).grupo.contactos[0]));

						else {
							botaoImagem.setImageBitmap(getPhoto("54546"));
						}

						lp = new FrameLayout.LayoutParams(larguraCelula
								- (margem), (int) (alturaCelula * 0.5f));
						lp.setMargins(larguraCelula * j + margem,
								(int) (height * 0.1) + (i * alturaCelula)
										+ margem, larguraCelula * (j + 1),
								(int) ((i + 1) * alturaCelula - alturaCelula
										* 0.5f));
						lp.gravity = Gravity.TOP;
						botaoImagem.setLayoutParams(lp);
						botaoImagem
								.setScaleType(ImageView.ScaleType.FIT_CENTER);

						frame.addView(botaoImagem);

						botaoImagem = new ImageButton(this);
						botaoImagem.setBackgroundColor(Color.TRANSPARENT);
						botaoImagem.setId(id);

						// The badge uses the same bounds as the photo and is added after it, so it
						// is drawn on top.
						botaoImagem
								.setImageBitmap(getcirculo(
										botoes[nivel][i * colunas[nivel] + j]
										));

						lp = new FrameLayout.LayoutParams(larguraCelula
								- (margem), (int) (alturaCelula * 0.5f));
						lp.setMargins(larguraCelula * j + margem,
								(int) (height * 0.1) + (i * alturaCelula)
										+ margem, larguraCelula * (j + 1),
								(int) ((i + 1) * alturaCelula - alturaCelula
										* 0.5f));
						lp.gravity = Gravity.TOP;
						botaoImagem.setLayoutParams(lp);
						botaoImagem
								.setScaleType(ImageView.ScaleType.FIT_CENTER);
						frame.addView(botaoImagem);

					}
				} catch (Exception e) {

				}

			}
		}

		id = 0;
		// One of three input layers is added: the area sweep, the scanning highlight with btok, or
		// transparent buttons for direct touch.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
			frame.addView(new areaclik(getApplicationContext()));

			// Example: numarea 4 on 1080 by 1920 gives sweep boxes 270 wide and 480 high.
			areaclik.alt = (height / PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea);
			areaclik.cmp = (width / PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea);

			lpp = new FrameLayout.LayoutParams(width, height);
			lpp.setMargins(0, 0, width, height);
			lpp.gravity = Gravity.TOP;
			btarea.setLayoutParams(lpp);
			frame.addView(btarea);

		} else if (PriveTix.varrimento) {

			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).feedbackvar) {
				// The feedback bar starts at the top of the cell area.
				feedbackY = (int) (height * 0.1);

				btvarfeedback = new ImageButton(this);
				btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));

				lpp = new FrameLayout.LayoutParams(width, 50);
				lpp.setMargins(0, 0, width, 5);
				lpp.gravity = Gravity.TOP;
				btvarfeedback.setLayoutParams(lpp);
				frame.addView(btvarfeedback);
			}

			btvar = new Button(this);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btvar.setBackground(getResources().getDrawable(
						R.drawable.varrimento));
			} else {
				btvar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.varrimento));
			}
			// The highlight starts on row 0 for row scanning, or on cell 0 with the feedback bar
			// at its corner.
			if (linhasclick[nivel] > 1
					&& PriveTix.utilizadores
					.get(PriveTix.idutilizador).teclasrapid
					.size() > 3) {

				lpp = new FrameLayout.LayoutParams(width, altclick);
				lpp.setMargins(0, (int) (height * 0.1f), width,
						(int) (height * 0.1f) + altclick);
				lpp.gravity = Gravity.TOP;
				btvar.setLayoutParams(lpp);
			} else {
				btvar.setLayoutParams(buttons.get(0).getLayoutParams());
				vezes = ((float) (PriveTix.tempo - (Calendar
						.getInstance().getTimeInMillis() - ultimo
						.getTimeInMillis())))
						/ (float) (PriveTix.tempo);

				vezes++;

				lpp = (FrameLayout.LayoutParams) buttons.get(0)
						.getLayoutParams();
				feedbackY = lpp.topMargin;
				feedbackX = lpp.leftMargin;
			}
			// btok is added after btvar, so it lies on top and receives every tap; buttonEffect
			// colours the highlighted cell while it is pressed.
			frame.addView(btvar);
			lpp = new FrameLayout.LayoutParams(width, height);
			lpp.setMargins(0, 0, width, height);
			lpp.gravity = Gravity.TOP;
			btok.setLayoutParams(lpp);

			buttonEffect(btok);
			frame.addView(btok);
		} else {
			// Direct touch: one transparent Button per selectable cell, its id equal to its index
			// in buttons, which buttonEffect and onClick rely on.
			for (int i = 0; i < linhasclick[nivel]; i++) {
				for (int j = 0; j < colunasclick[nivel]; j++) {
					Context context = this.getApplicationContext();
					bt = new Button(context);
					bt.setBackgroundColor(Color.TRANSPARENT);
					bt.setId(id);
					lp = new FrameLayout.LayoutParams(compclick - 10,
							altclick - 20);
					lp.setMargins(compclick * j + 10, (int) (height * 0.1) + 10
							+ (i * altclick), compclick * (j + 1),
							(i + 1) * altclick - 10);
					lp.gravity = Gravity.TOP;
					bt.setLayoutParams(lp);
					buttonEffect(bt);
					bt.setOnClickListener(this);
					frame.addView(bt);
					id++;
				}
			}
		}
		// btpreto goes last so that, once the dimming timer stretches it, it covers every other
		// view.
		frame.addView(btpreto);
	}

	/**
	 * Paints the pressed cell orange on down and grey again on up, and sets or clears down. In
	 * direct mode the cell is found by view id; in scanning mode it is var, and only while cells
	 * are scanned. Returning false lets the click listener still fire.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					Log.v("botoes", "down");
					down = true;
					if (!PriveTix.varrimento) {
						buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
						buttons.get(v.getId()).invalidate();
					} else if (escolheu) {
						buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
						buttons.get(var).invalidate();

					}

					break;
				}
				case MotionEvent.ACTION_UP: {
					Log.v("botoes", "UP");
					down = false;
					if (!PriveTix.varrimento) {
						buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
						buttons.get(v.getId()).invalidate();
					} else if (escolheu) {
						buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
						buttons.get(var).invalidate();

					}
					break;
				}
				}

				return false;
			}

		});
	}

	/**
	 * A click first refreshes both activity clocks; if the screen was dimmed it only restores
	 * brightness and hides btpreto, so that tap selects nothing.
	 */
	public void onClick(View v) {
		ultimo = Calendar.getInstance();
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		if (apagou) {
			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou = false;
			down = false;
			lp = new FrameLayout.LayoutParams(0, 0);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.TOP;
			btpreto.setLayoutParams(lp);

		} else if (PriveTix.varrimento) {
			// Row chosen: scan only its cells, e.g. row 1 of four columns gives var 4 and maxvar
			// 8, with the highlight moved to the first of them.
			if (!escolheu && linhasclick[nivel] > 1) {
				var = numlinha * colunasclick[nivel];
				maxvar = (numlinha + 1) * colunasclick[nivel];
				escolheu = true;
				passou = false;

				btvar.setLayoutParams(buttons.get(var).getLayoutParams());
				vezes = ((float) (PriveTix.tempo - (Calendar
						.getInstance().getTimeInMillis() - ultimo
						.getTimeInMillis())))
						/ (float) (PriveTix.tempo);

				vezes++;

				lpp = (FrameLayout.LayoutParams) buttons.get(var)
						.getLayoutParams();
				feedbackY = lpp.topMargin;
				feedbackX = lpp.leftMargin;

			} else {

				// Cell chosen: clicar receives var, and scanning restarts at rows when desenhar
				// runs.
				escolheu = false;
				passou = false;

				Log.v("clicou", "id " + var);
				clicar(var);
			}
		} else {

			// Direct touch uses the tapped button's id as the cell index.
			clicar(v.getId());
		}
	}

	/**
	 * Keeps in botoes[nivel] only the indices that exist in teclas and have a title, in their
	 * original order; the array may end up empty.
	 */
	void removeinvisivel() {
		auxlist.clear();
		for (int j = 0; j < botoes[nivel].length; j++)

			if (botoes[nivel][j] < teclas.size()
					&& !teclas.get(botoes[nivel][j]).titulo.equals(""))
				auxlist.add(botoes[nivel][j]);

		botoes[nivel] = new int[auxlist.size()];
		for (int j = 0; j < botoes[nivel].length; j++)

			botoes[nivel][j] = auxlist.get(j);
	}

	/**
	 * Each repeating timer restarts itself in onFinish, so each is cancelled here or it would keep
	 * ticking after the screen is gone; the speech engine is released and any audio routing set in
	 * onCreate is restored.
	 */
	public void onDestroy() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerdesliga != null) {
			timerdesliga.cancel();
			timerdesliga = null;
		}
		if (timerfeedback != null) {
			timerfeedback.cancel();
			timerfeedback = null;
		}
		if (timerfechar != null) {
			timerfechar.cancel();
			timerfechar = null;
		}
		if (talker != null) {
			talker.stop();

			talker.shutdown();
		}
		if (timerarea != null) {

			timerarea.cancel();
			timerarea = null;
		}

		if (fez) {
			manager.setSpeakerphoneOn(spek);
			manager.setMode(mode);
		}

		super.onDestroy();
	}

	/**
	 * Moves one level down from cell d: the keys that cell covers become botoes for the next level
	 * and blanks are dropped. If none are left, the level returns to 0. If one is left, its action
	 * runs. If more are left, they get a layout grid sized to fit before the redraw.
	 */
	void clicar(int d) {
		if (!teclas.get(botoes[nivel][d]).titulo.equals("")) {
			nivel = nivel + 1;
			// Example: a 2 by 4 level with a 2 by 4 click grid gives 8 / 8 = 1 slot, and the loops
			// below pick index d, so the chosen key is taken alone.
			botoes[nivel] = new int[(linhas[nivel - 1] * colunas[nivel - 1])
					/ (linhasclick[nivel - 1] * colunasclick[nivel - 1])];
			int cont = 0;
			for (int i = 0; i < (linhas[nivel - 1])
					/ (linhasclick[nivel - 1]); i++) {
				for (int j = 0; j < (colunas[nivel - 1])
						/ (colunasclick[nivel - 1]); j++) {
					try {
						// Example: a 2 by 4 level with a 1 by 2 click grid gives each cell 2 by 2
						// keys; for d 1 the indices are 2, 3, 6 and 7. An index outside the
						// previous array becomes 8, which removeinvisivel drops unless teclas has
						// a titled key there.
						botoes[nivel][cont] = botoes[nivel - 1][(((colunas[nivel - 1]) / (colunasclick[nivel - 1])) * d)
								+ (i * colunas[nivel - 1]) + (j)];

					} catch (Exception e) {
						botoes[nivel][cont] = 8;

					}
					cont = cont + 1;
				}

			}
			removeinvisivel();
			// Nothing left to show, so the level goes back to 0.
			if (botoes[nivel].length == 0) {
				nivel = 0;
			} else if (botoes[nivel].length == 1) {

				// Setting saiu before starting another activity stops onPause from raising
				// PriveTix.fechar.
				saiu = true;
				if (!teclas.get(botoes[nivel][0]).titulo.equals("")) {
					// Key 0 is the home key and returns to the main menu; any other key runs the
					// action of its tipo.
					if (botoes[nivel][0] != 0) {
						Log.v("numero ", "id botao " + botoes[nivel][0]);
						Log.v("tipo", "sad:   " + teclas.get(botoes[nivel][0]).tipo);
						// The number is the text after the first ';' of the first contact entry,
						// or the whole entry when it has none.
						String num = teclas.get(
								botoes[nivel][0]).grupo.contactos[0]
								.substring(teclas.get(
										botoes[nivel][0]).grupo.contactos[0]
										.indexOf(";") + 1);
						switch (teclas.get(botoes[nivel][0]).tipo) {

						case 0:
							try {
								// Type 0 hands the message and all contacts to the location
								// senders; with the GPS provider off the last known fix is used,
								// otherwise a fresh one is requested.
								PriveTix.mensagem = teclas.get(
										botoes[nivel][0]).mensagem;

								numeros = teclas
										.get(botoes[nivel][0]).grupo.contactos;
								if (!PriveTix.mlocManager
										.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
									Log.v("vai enviar", "ultima");
									enviarultimaloc();
								} else {
									Log.v("vai enviar", "atual");
									enviarloc();

								}

							} catch (Exception e) {
								Log.v("erro loc", "erro " + e);
							}
							ourIntent = new Intent(this, Menuinicial.class);

							startActivity(ourIntent);
							finish();
							break;
						case 1:
							Log.v("vai enviar", "sms");

							// Type 1 sends the SMS to every contact and also writes each one to
							// the sent box through the SMS content provider, with a body of at
							// least one space.
							SmsManager smsmanager = SmsManager.getDefault();
							Exception erro = null;
							for (int i = 0; i < teclas
									.get(botoes[nivel][0]).grupo.contactos.length; i++) {
								try {
									num = teclas
											.get(botoes[nivel][0]).grupo.contactos[i]
											.substring(teclas
													.get(botoes[nivel][0]).grupo.contactos[i]
															.indexOf(";") + 1);
									smsmanager.sendTextMessage(
											num,
											null,
											teclas.get(
													botoes[nivel][0]).mensagem,
											null, null);
									ContentValues values = new ContentValues();

									values.put("address", num);

									if (teclas.get(
											botoes[nivel][0]).mensagem.equals(""))
										values.put("body", " ");
									else
										values.put(
												"body",
												teclas.get(
														botoes[nivel][0]).mensagem);
									getContentResolver()
											.insert(Uri
													.parse("content://sms/sent"),
													values);
								} catch (Exception e) {
									erro = e;
								}
							}
							// The last failure, if any, is rethrown so the user sees it instead of
							// the success message.
							try {
								if (erro != null)
									throw erro;
								toast = Toast.makeText(
										getApplicationContext(),
										this.getString(R.string.mensagem_enviada),
										Toast.LENGTH_SHORT);

								toast.setGravity(Gravity.CENTER, 0, 0);

								LinearLayout toastview = (LinearLayout) toast
										.getView();

								TextView textview = (TextView) toastview
										.getChildAt(0);

								textview.setTextSize(40);

								toast.show();
							} catch (Exception e) {
								Log.v("erro sms", "erro " + e);
								Toast.makeText(getApplicationContext(), e.toString(),
										Toast.LENGTH_LONG).show();
							}
							ourIntent = new Intent(this, Menuinicial.class);

							startActivity(ourIntent);
							finish();
							break;
						case 2:

							// Without the CALL_PHONE permission no call is placed, and clicar
							// returns before the level reset and redraw below.
							if (ActivityCompat
									.checkSelfPermission(
											this,
											android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

								return;
							}
							startActivity(new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + Uri.encode(num))));

							break;
						case 3:

							// Type 3 starts a video-call intent for the number with the videocall
							// extra set.
							Intent videoCall = new Intent(
									"com.android.phone.videocall");
							videoCall.putExtra("videocall", true);
							Uri uri = Uri.parse("tel:" + Uri.encode(num));
							videoCall.setData(uri);
							startActivity(videoCall);

							break;

						}
					} else {
						ourIntent = new Intent(this, Menuinicial.class);

						startActivity(ourIntent);
						finish();
					}
				}
				// After an action the level returns to 0 for the redraw.
				nivel = 0;

			} else if (botoes[nivel].length <= 2) {
				// More than one key left: the smallest layout that holds them is chosen, e.g. 3
				// keys get 2 by 2 and 5 to 8 keys get 2 by 4.
				linhas[nivel] = 1;
				colunas[nivel] = 2;

			} else if (botoes[nivel].length <= 4) {
				linhas[nivel] = 2;
				colunas[nivel] = 2;

			} else if (botoes[nivel].length <= 8) {
				linhas[nivel] = 2;
				colunas[nivel] = 4;

			} else if (botoes[nivel].length <= 16) {
				linhas[nivel] = 4;
				colunas[nivel] = 4;

			}

			desenhar();
		}
	}

	/**
	 * Returns the home image for the home string, otherwise the photo of the contact found by
	 * phone-number lookup; no match, no photo or any exception gives the default contact image.
	 */
	public Bitmap getPhoto(String phoneNumber) {
		Bitmap photo = null;
		Cursor cursor = null;
		try {

			if (phoneNumber.equalsIgnoreCase(getString(R.string.inicio)))
				photo = BitmapFactory.decodeResource(getResources(),
						R.drawable.inicio);
			else {
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
				ContentResolver contentResolver = getContentResolver();

				String contactId = null;
				// Only the contact id is needed, to build the contact URI that the photo stream is
				// opened from.
				cursor = contentResolver.query(uri, new String[] { PhoneLookup._ID }, null, null, null);

				if (cursor.moveToFirst()) {

					contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));

					Uri uri2 = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));

					InputStream input = null;
					if (uri2 != null)
					{

						input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri2);
						if (input != null) {
							// The cursor is closed on each path before the image is decoded or the
							// default is returned.
							cursor.close();
							try {
								photo = BitmapFactory.decodeStream(input);
							} finally {
								input.close();
							}

						} else {
							cursor.close();
							photo = BitmapFactory.decodeResource(getResources(), R.drawable.contact);
							return photo;
						}

					}
					else {
						cursor.close();
						photo = BitmapFactory.decodeResource(getResources(), R.drawable.contact);
						return photo;
					}
				} else {
					cursor.close();
					photo = BitmapFactory.decodeResource(getResources(), R.drawable.contact);
					return photo;
				}


			}
		} catch (Exception e) {
			cursor.close();
			photo = BitmapFactory.decodeResource(getResources(), R.drawable.contact);

		}

		return photo;
	}

	/**
	 * Badge image for key d: key 0, type 3 and any other type get the plain circle, while types 0,
	 * 1 and 2 get their own badges.
	 */
	public Bitmap getcirculo(int d) {
		Bitmap photo = null;

		if (d == 0)
			photo = BitmapFactory.decodeResource(getResources(),
					R.drawable.circulo);
		else {
			switch (teclas.get(d).tipo) {

			case 0:
				photo = BitmapFactory.decodeResource(getResources(),
						R.drawable.circulo_sms_loc);
				break;
			case 1:
				photo = BitmapFactory.decodeResource(getResources(),
						R.drawable.circulo_sms);
				break;
			case 2:
				photo = BitmapFactory.decodeResource(getResources(),
						R.drawable.circulo_call);
				break;
			default:
				photo = BitmapFactory.decodeResource(getResources(),
						R.drawable.circulo);
				break;

			}
		}
		return photo;
	}

	/**
	 * Sends the stored message with the most recent cached location to every number in numeros,
	 * adding a street address when a network is connected, then shows a toast; it returns early
	 * when neither location permission is granted.
	 */
	public void enviarultimaloc() {
		String coord = "";

		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return ;
		}
		Location net_loc = mlocManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gps_loc = mlocManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		Location finalLoc = null;
		// Of two cached fixes the newer is used, and with only one, that one; with none, finalLoc
		// is null and the date line below fails into the outer catch, so the message goes out
		// without coordinates or address.
		if (net_loc != null && gps_loc != null) {
			if (net_loc.getTime() > gps_loc.getTime()) {
				finalLoc = net_loc;
				Log.v("coordenadas", "net");
			} else {
				finalLoc = gps_loc;
				Log.v("coordenadas", "gps");
			}
		} else if (net_loc != null) {
			Log.v("coordenadas", "net");
			finalLoc = net_loc;
		} else {
			Log.v("coordenadas", "gps2");

			finalLoc = gps_loc;
		}

		try {
			wifi = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobile = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			CharSequence date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
					new Date(finalLoc.getTime()));

			// The coordinate part is the label, then latitude and longitude with six decimals and
			// the fix date, separated by ' ; '.
			coord = getString(R.string.coordenadas)+ " (lat;long;data): "
					+ String.format("%.6f", finalLoc.getLatitude())
					+ " ; "
					+ String.format("%.6f", finalLoc.getLongitude())
					+ " ; "
					+ date;

			try {
				result = " | "
						+ getString(R.string.ultima_loc) + ": ";

				// The address is looked up only when a mobile or Wi-Fi network is connected; each
				// non-empty part is appended followed by a comma.
				if (mobile.isConnected()
						|| wifi.isConnected()) {
					Log.v("vai procurar morada", "moarada");
					list = geocoder.getFromLocation(

							finalLoc.getLatitude(),

							finalLoc.getLongitude(), 1);
					address = list.get(0);

					if (!address.getAddressLine(0).isEmpty())

						result += address.getAddressLine(0) + ", ";
					if (!address.getLocality().isEmpty())

						result += address.getLocality() + ", ";
					if (!address.getSubLocality().isEmpty())

						result += address.getSubLocality() + ", ";
				}

			} catch (Exception e) {
				Log.v("erro morada", "erro " + e);
			}

		} catch (Exception e) {
			// Any earlier failure leaves an empty address text rather than null.
			result = "";
		}

		Log.v("vou", "enviar ");

		SmsManager smsmanager = SmsManager.getDefault();
		for (int i = 0; i < numeros.length; i++) {
			String num = numeros[i].substring(numeros[i].indexOf(";") + 1);
			Log.v("numero", "num: " + num);
			// divideMessage splits text longer than one SMS into parts that are sent as one
			// multipart message.
			smsmanager.sendMultipartTextMessage(num, null, smsmanager
					.divideMessage(PriveTix.mensagem + result + coord),
					null, null);
		}
		// The sem_gps toast is shown because this path is taken when the GPS provider is off.
		toast = Toast.makeText(
				getApplicationContext(),
				this.getString(R.string.sem_gps),
				Toast.LENGTH_LONG);

		toast.setGravity(Gravity.CENTER, 0, 0);

		LinearLayout toastview = (LinearLayout) toast
				.getView();

		TextView textview = (TextView) toastview
				.getChildAt(0);

		textview.setTextSize(40);

		toast.show();
		Log.v("fim", "fim ");
	}

	/**
	 * Asks for one fresh location and, in the callback, sends the message with its coordinates and
	 * geocoded address to every number in numeros; here the date is the current time and the
	 * address lookup does not check connectivity.
	 */
	public void enviarloc() {

		SingleShotLocationProvider.requestSingleUpdate(this,
				new SingleShotLocationProvider.LocationCallback() {

					@Override
					public void onNewLocationAvailable(
							SingleShotLocationProvider.GPSCoordinates location) {

						CharSequence date = DateFormat.format(
								"yyyy-MM-dd kk:mm:ss", Calendar
								.getInstance().getTime());

						String coord = getString(R.string.coordenadas)+ " (lat;long;data): "
								+ String.format("%.6f",
								location.latitude)
								+ " ; "
								+ String.format("%.6f",
								location.longitude)
								+ " ; " + date;

						try {
							result = " | "
									+ getString(R.string.ultima_loc) + ": ";

							Log.v("vai procurar morada",
									"moarada");

							list = geocoder
									.getFromLocation(

											location.latitude,

											location.longitude, 1);

							address = list.get(0);

							if (!address.getAddressLine(0)
									.isEmpty())

								result += address
										.getAddressLine(0) + ", ";
							if (!address.getLocality()
									.isEmpty())

								result += address
										.getLocality() + ", ";
							if (!address.getSubLocality()
									.isEmpty())

								result += address
										.getSubLocality()
										+ ", ";

						} catch (Exception e) {
							Log.v("erro morada", "erro "
									+ e);
						}

						SmsManager smsmanager = SmsManager
								.getDefault();
						for (int i = 0; i < numeros.length; i++) {
							String num = numeros[i]
									.substring(numeros[i]
											.indexOf(";") + 1);
							smsmanager.sendMultipartTextMessage(
									num,
									null,
									smsmanager.divideMessage(PriveTix.mensagem
											+ result + coord),
									null, null);

						}

						toast = Toast.makeText(getApplicationContext(),getString(R.string.pedido_sucesso),
								Toast.LENGTH_LONG);

						toast.setGravity(Gravity.CENTER, 0, 0);

						LinearLayout toastview = (LinearLayout) toast
								.getView();

						TextView textview = (TextView) toastview
								.getChildAt(0);

						textview.setTextSize(40);

						toast.show();
					}
				});

	}

	/**
	 * Shortens a name to its first and last words in upper case, e.g. 'ab cd ef' gives 'AB EF'; a
	 * name without a space makes substring throw and is returned whole in upper case.
	 */
	String partenome(String nome) {
		try {
			nomeaux = "";
			nomeaux = nome.substring(0, numespaço = nome.indexOf(" "));
			numespaço = nome.lastIndexOf(" ");
			nomeaux += nome.substring(numespaço, nome.length());
			return nomeaux.toUpperCase();
		} catch (Exception e) {
			return nome.toUpperCase();
		}

	}
	
	/**
	 * Builds a lower-case, quoted preview of a message: more than 30 characters keeps the first 30
	 * plus '...', and an empty message gives an empty string without quotes.
	 */
	String partesms(String texto) {
		Log.v("numero de letras", "num: " + texto.length());
		if(texto.length()>30)
		return "\"" + texto.substring(0,30).toLowerCase() + "...\"";
		else
			if(texto.equalsIgnoreCase(""))
				return "";
			else
		return "\"" + texto.toLowerCase() + "\"";
	}

}
