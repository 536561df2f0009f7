/*
 * Shows the most recent SMS senders as a grid of options. Three fixed options (start menu, contact
 * search, number entry) sit beside up to five distinct sender addresses, newest first, and each
 * sender cell has a name, a photo and an unread badge. Selection comes from touch, from a timed
 * row-then-cell highlight, or from the areaclik sweep. clicar narrows the option list
 * botoes[nivel] into the next nivel and acts once one option is left. Self-restarting
 * CountDownTimers share static state (down, escolheu, var, nivel) with the touch and key handlers,
 * and desenhar rebuilds every view and resets that scan state.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Contact screen listing the most recent SMS senders as a grid; it can be driven by touch, by
 * switch scanning (PriveTix.varrimento) or by the areaclik sweep when the user's numarea
 * is above 0. Picking a cell either narrows to a smaller grid at the next nivel or opens the
 * chosen entry.
 */
public class Sms extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener {
	/**
	 * refresh is polled once a second by timerrefresh, which rebuilds the list and clears it;
	 * entrei is true from onCreate until onDestroy.
	 */
	public static boolean refresh, entrei;
	Intent intent, ourIntent;
	public static int height, width;
	TextToSpeech talker;
	/**
	 * Index into buttons of the cell being scanned or hit; desenhar resets it to 0 and
	 * descobreidclique sets it to the cell under a point.
	 */
	public static int var = 0;// botao de varrimento
	boolean saiu, spek;
	/**
	 * True while the highlight moves across the cells of one row, false while it moves down whole
	 * rows.
	 */
	static boolean escolheu = false;// verificar varrimento clicou

	/**
	 * Row currently highlighted by the row scan, counted from 0 below the title bar.
	 */
	static int numlinha = 0;

	Typeface typeface;
	int tamtexto;
	int nummen, margem;
	int id;
	Calendar ultimo;
	/**
	 * While true, the scan, feedback and sweep timers hold still; key down, touch down and the
	 * dimmed screen set it.
	 */
	static boolean down = false;
	WindowManager.LayoutParams janela;
	/**
	 * Time of the last input in ms; timerdesliga dims the screen once it is older than the user's
	 * tempodesliga.
	 */
	long ultimotempo;
	int mode;
	AutoResizeTextView texto;
	ImageButton photoButton;
	Button numberButton;
	Button btok, btvar, btpreto;
	ImageButton btvarfeedback;
	ImageButton btarea;
	AutoResizeTextView tecla;
	float valorluz;
	ImageView imagem;
	FrameLayout.LayoutParams layoutParams;
	FrameLayout.LayoutParams blackParams;
	LinearLayout.LayoutParams tituloParams;
	MySQLiteHelper db;
	LinearLayout titulo;
	/**
	 * feedbackX and feedbackY place the moving progress bar; comp and cellHeight are the display
	 * cell size in pixels.
	 */
	int feedbackX, feedbackY, comp, cellHeight;
	/**
	 * numfeedback is the number of bar steps per scan interval.
	 */
	int numfeedback, tempofeedback;
	/**
	 * Divisor for each bar step: near 1 the bar crosses a cell in one interval, near 2 only about
	 * half of it.
	 */
	float vezes;
	AudioManager manager;

	/**
	 * Level index shared by botoes, linhas, colunas and the click arrays; onCreate resets it
	 * because it is static.
	 */
	static int nivel = 0;
	/**
	 * Background cells of the click grid in row-major order; in touch mode a numberButton's id is
	 * its index here.
	 */
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	/**
	 * Option labels or sender addresses indexed by option number; botoes entries point into this
	 * list.
	 */
	ArrayList<String> numeros = new ArrayList<String>();
	/**
	 * Unread count per option as a string, kept parallel to numeros; "0" hides the badge.
	 */
	ArrayList<String> numsms = new ArrayList<String>();
	/**
	 * For each nivel, the option numbers shown at that level in display-grid order; level 0 is set
	 * in onCreate.
	 */
	int[][] botoes = new int[9][];
	FrameLayout frame;
	/**
	 * The click grid (the cells one pick selects) can be coarser than the display grid linhas by
	 * colunas, so one click cell may cover a block of options.
	 */
	static int[] colunasclick = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };// numero de colunas
	int compclick = 0;
	int altclick = 0;
	int[] linhas = { 2, 2, 2, 2, 2, 2, 2, 2, 2 };// numero de linhas por nivel
	int[] colunas = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };// numero de colunas por nivel
	int[] linhasclick = { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	/**
	 * Exclusive end of var inside the current row; for row 1 of a 2x4 grid var runs 4 to 7 and
	 * maxvar is 8.
	 */
	int maxvar = 0;// numero maximo de opcoes varredura por nivel
	/**
	 * The first tick after a change only sets this, so the first row or cell stays lit for a full
	 * interval before the highlight moves.
	 */
	boolean passou = false;// verificar varrimento clicou
	Boolean apagou = false;
	CountDownTimer timer, timerrefresh, timerarea, timerfeedback, timerdesliga, timerfechar;
	boolean cima = false, baixo = false;
	/**
	 * Sweep step per tick: 1% of the areaclik box size, at least 1 pixel.
	 */
	int saltox = 0;
	int saltoy = 0;
	/**
	 * Tick period of timerarea, taken from the user's tempolinhascolunas.
	 */
	int intervalo = 50;

	// se ligou o audio a um speaker. se este estado tiver mudado no fim vai voltar a ser como iniciado.
	boolean audioChanged = false;
	/**
	 * Scratch list reused by removeinvisivel.
	 */
	ArrayList<Integer> auxlist = new ArrayList<Integer>();

	/* Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, so a new instance would otherwise start at a level left over from an earlier
		// one.
		nivel = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu = false;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		entrei = true;
		db = new MySQLiteHelper(Sms.this);
		// With no users loaded, the activity hands off to PriveTix and finishes. None of
		// the views or timers below are created in that case.
		if (PriveTix.utilizadores.size() < 1) {
			Intent intent = new Intent(Sms.this, PriveTix.class);
			PriveTix.escreverdestino(6);
			startActivity(intent);
			finish();
		}

		else {
			// Read before timerarea is built, since the timer takes its period at construction.
			intervalo = PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
			// Touch and area modes use the user's rows and columns for the click grid at every
			// level; scanning uses a fixed 2x4 that matches the top display grid.
			if (!PriveTix.varrimento) {
				for (int x = 0; x < linhasclick.length; x++) {
					linhasclick[x] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
					colunasclick[x] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
				}
			} else {
				linhasclick = new int[] { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
				colunasclick = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };

			}
			setContentView(R.layout.activity_sms);

			// This will create a typeface object
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");

			frame = (FrameLayout) findViewById(R.id.frame);

			btok = new Button(this);

			btok.setBackgroundColor(0x00000000);
			btok.setOnClickListener(this);

			// The top level shows option slots 0 to 7; slot 8 is an empty filler.
			botoes[0] = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };

			this.numeros.clear();
			this.numsms.clear();

			// Fills numeros and numsms with distinct sender addresses and their counts before the
			// fixed options are inserted.
			getconvtotal();
			Log.v("size", "tam: " + this.numeros.size());

			// Pads to five entries so the insert at index 7 below cannot go past the end. An empty
			// inbox gives five blanks, then 6, 7, 8 and 9 entries after the inserts.
			while (this.numeros.size() < 5) {
				this.numeros.add(this.numeros.size(), "");
				this.numsms.add(this.numsms.size(), "0");
			}

			// With five senders a to e the list becomes start, a, b, search, c, d, e, number
			// entry, blank; the fixed options end up at indexes 0, 3 and 7.
			this.numeros.add(0, getString(R.string.inicio));
			this.numsms.add(0, "0");
			this.numeros.add(3, getString(R.string.pesq_contacto));
			this.numsms.add(3, "0");
			this.numeros.add(7, getString(R.string.intro_num));
			this.numsms.add(7, "0");
			this.numeros.add(8, "");
			this.numsms.add(8, "0");

			// One density-independent pixel in screen pixels, used as the unit for gaps around
			// cells.
			margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
					.getDisplayMetrics());

			ultimo = Calendar.getInstance();

			// Speech for scan feedback; onInit does nothing, so say may run before the engine is
			// ready.
			talker = new TextToSpeech(this, this);
			audioChanged = false;
			// With spoken feedback and a wired headset, audio is sent to the speaker. The prior
			// mode and speakerphone state are kept so onDestroy can restore them when audioChanged
			// is set.
			if (PriveTix.varrimento&&PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
				manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (manager.isWiredHeadsetOn() && !PriveTix.colunaligada()) {

					audioChanged = true;
					mode = manager.getMode();
					spek = manager.isSpeakerphoneOn();
					manager.setWiredHeadsetOn(false);
					manager.setSpeakerphoneOn(true);
					manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER,
							AudioManager.ROUTE_ALL);
					manager.setMode(AudioManager.MODE_IN_COMMUNICATION);

				}
			}
			// The countdown length is only a limit; onFinish restarts the timer, so it ticks every
			// PriveTix.tempo ms until cancelled.
			timer = new CountDownTimer(999999, PriveTix.tempo) {

				@Override
				public void onTick(long millisUntilFinished) {
					// After 5 s without ultimo being refreshed, a deeper level steps back one
					// nivel. In scanning mode ultimo is refreshed below on every tick unless down
					// is set, so the step back applies to the other modes or while down holds.
					if (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis() > 5000) {
						if (nivel > 0) {
							nivel--;
							desenhar();
						}
						ultimo = Calendar.getInstance();
					}

					// Any exception in the scan step, for example btvar not yet created or var
					// past buttons, is dropped and the next tick tries again.
					try {
						if (PriveTix.varrimento && !down) {
							ultimo = Calendar.getInstance();

							// Cell scan: entered after a row was picked, or directly when the
							// click grid has one row.
							if (escolheu || linhasclick[nivel] == 1) {
								if (!passou) {

									passou = true;
									btvar.setLayoutParams(buttons.get(var).getLayoutParams());
									if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
										say(getContactName(numeros.get(botoes[nivel][var])).toLowerCase());

									}
								}

								else {
									// Skips cells whose option is blank. An index beyond
									// botoes[nivel] throws, and the empty catch ends the skip
									// there.
									var++;
									try {
										while (var < maxvar && numeros.get(botoes[nivel][var]).equals("")) {
											var++;
										}
									} catch (Exception e) {
									}

									// The row is exhausted when var reaches maxvar. The scan
									// returns to row scan at row 0 if there are several rows; with
									// one row escolheu stays true and the cell scan restarts at
									// var 0.
									if (var != maxvar) {
										btvar.setLayoutParams(buttons.get(var).getLayoutParams());
										if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
											say(getContactName(numeros.get(botoes[nivel][var])).toLowerCase());

										}

										// ultimo was set this tick, so vezes is close to 1: tempo
										// 1000 with 2 ms elapsed gives 0.998.
										vezes = (float) (PriveTix.tempo - (Calendar.getInstance()
												.getTimeInMillis() - ultimo.getTimeInMillis()))
												/ PriveTix.tempo;
										layoutParams = (android.widget.FrameLayout.LayoutParams) buttons.get(var)
												.getLayoutParams();
										feedbackY = layoutParams.topMargin;
										feedbackX = layoutParams.leftMargin;

									}

									else {
										var = 0;
										if (linhasclick[nivel] > 1) {
											escolheu = false;
										}
										numlinha = 0;
										layoutParams = new FrameLayout.LayoutParams(width, altclick);
										layoutParams.setMargins(0, (int) (height * 0.1f) + numlinha * altclick,
												width, (int) (height * 0.1f) + numlinha * altclick + altclick);
										layoutParams.gravity = Gravity.TOP;
										btvar.setLayoutParams(layoutParams);
										vezes = (float) (PriveTix.tempo - (Calendar.getInstance()
												.getTimeInMillis() - ultimo.getTimeInMillis()))
												/ PriveTix.tempo;

										feedbackY = (int) (height * 0.1) + numlinha * altclick;
										feedbackX = 0;
									}

								}

							}

							else {

								// Row scan: each tick moves the full-width strip down one click
								// row and wraps to 0 after the last.
								if (!passou) {
									passou = true;
								}
								else {
									numlinha++;
									if (numlinha == linhasclick[nivel]) {
										numlinha = 0;
									}
									layoutParams = new FrameLayout.LayoutParams(width, altclick);
									layoutParams.setMargins(0, (int) (height * 0.1f) + numlinha * altclick, width,
											(int) (height * 0.1f) + (numlinha) * altclick + altclick);
									layoutParams.gravity = Gravity.TOP;
									btvar.setLayoutParams(layoutParams);

									vezes = (float) (PriveTix.tempo - (Calendar.getInstance()
											.getTimeInMillis() - ultimo.getTimeInMillis()))
											/ PriveTix.tempo;
									feedbackY = (int) (height * 0.1) + numlinha * altclick;
									feedbackX = 0;
								}
							}
						}
					} catch (Exception e) {
					}

				}

				@Override
				public void onFinish() {
					start();
				}
			}.start();

			// Rebuilds the list the same way onCreate does when refresh is set elsewhere, and
			// returns to level 0; botoes[0] keeps its 0 to 7 layout.
			timerrefresh = new CountDownTimer(999999, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

					if (refresh) {
						Log.v("sms", "fiz refresh");

						refresh = false;
						numeros.clear();
						numsms.clear();
						nivel = 0;
						getconvtotal();
						while (numeros.size() < 5) {
							numeros.add(numeros.size(), "");
							numsms.add(numsms.size(), "0");
						}
						numeros.add(0, getString(R.string.inicio));
						numsms.add(0, "0");
						numeros.add(3, getString(R.string.pesq_contacto));
						numsms.add(3, "0");
						numeros.add(7, getString(R.string.intro_num));
						numsms.add(7, "0");
						numeros.add(8, "");
						numsms.add(8, "0");

						desenhar();
					}

				}

				@Override
				public void onFinish() {
					start();
				}
			}.start();

			// Another screen setting PriveTix.fechar closes this one within about 750 ms.
			timerfechar = new CountDownTimer(999999, 750) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (PriveTix.fechar) {
						finish();
					}

				}

				@Override
				public void onFinish() {
					start();
				}
			}.start();

			ultimo = Calendar.getInstance();
			// The progress bar is set up only when the user has feedbackvar; btvarfeedback itself
			// is created in desenhar.
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
				feedbackX = 0;
				feedbackY = 0;
				vezes = (float) (PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo
						.getTimeInMillis())) / PriveTix.tempo;
				vezes = vezes + 1;

				// Tempo 2000 ms or more gives 100 steps; tempo 1000 gives 1000/20 = 50 steps, and
				// the period below is 1000/50 = 20 ms.
				if (PriveTix.tempo / 100 >= 20) {
					numfeedback = 100;
				}

				else {
					numfeedback = PriveTix.tempo / 20;
				}

				timerfeedback = new CountDownTimer(999999, (int) (PriveTix.tempo / numfeedback + 0.5f)) {

					@Override
					public void onTick(long millisUntilFinished) {

						try {
							if (PriveTix.varrimento && !down) {

								// During the cell scan the bar moves right across the current
								// cell; during the row scan it moves down through the current row
								// strip.
								if (escolheu) {
									feedbackX = (int) (feedbackX + buttons.get(var).getWidth()
											/ (numfeedback * vezes));
									layoutParams = new FrameLayout.LayoutParams(margem * 10, altclick);
									layoutParams.setMargins(feedbackX, feedbackY, 0, 0);
									layoutParams.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(layoutParams);
								}

								else {
									feedbackY = (int) (feedbackY + altclick / (numfeedback * vezes));
									layoutParams = new FrameLayout.LayoutParams(width, margem * 10);
									layoutParams.setMargins(feedbackX, feedbackY, 0, 0);
									layoutParams.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(layoutParams);
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						start();
					}
				}.start();
			}
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {

				// Transparent full-screen catcher for the area sweep; desenhar sizes it and adds
				// it above the grid.
				btarea = new ImageButton(this);

				btarea.setBackgroundColor(0x00000000);
				btarea.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ultimotempo = Calendar.getInstance().getTimeInMillis();

						// Each release moves a pick forward: the first centers the sweep box on
						// the touch and starts the x sweep, a later one stops it, and the final
						// one selects the point reached.
						if (event.getAction() == android.view.MotionEvent.ACTION_UP && !areaclik.espera) {

							if (cima) {
								cima = false;
							}

							else if (baixo) {
								baixo = false;
							}

							else if (areaclik.fazerx || areaclik.fazery) {
								// A tap before the x sweep has moved restarts it. A tap after it
								// has moved but before any y movement stops it and starts a 1 s
								// espera window.
								if (areaclik.arrayx == 0) {
									areaclik.fazerx = true;
								}
								else if (areaclik.arrayy == 0) {
									areaclik.fazerx = false;
									areaclik.esp = Calendar.getInstance();
									areaclik.ultim = Calendar.getInstance();
									areaclik.esp.add(Calendar.MILLISECOND, 1000);

									areaclik.espera = true;
								}

								else {
									areaclik.fazerx = false;
									areaclik.fazery = false;

									// The selected point is the box corner plus the sweep offsets;
									// clicar only runs if that point falls inside a cell.
									float y = areaclik.y + areaclik.arrayy + 0;
									float x = areaclik.x + areaclik.arrayx + 0;
									areaclik.arrayx = 0;
									areaclik.arrayy = 0;

									if (descobreidclique(x, y) > -1) {
										clicar(var);
									}

								}
							} else {
								// Fresh pick: offsets are cleared and steps are set to 1% of the
								// box, for example cmp 360 gives saltox 3.
								areaclik.arrayx = 0;
								areaclik.arrayy = 0;

								saltox = (int) (areaclik.cmp * 0.01f);
								if (saltox < 1) {
									saltox = 1;
								}
								saltoy = (int) (areaclik.alt * 0.01f);
								if (saltoy < 1) {
									saltoy = 1;
								}
								areaclik.fazerx = true;
								// Clamped so the box stays on screen: width 1080, cmp 360 and a
								// touch at 1000 give 820, which is pulled back to 720.
								areaclik.x = event.getRawX() - areaclik.cmp / 2.0f;
								if (areaclik.x < 0) {
									areaclik.x = 0;
								} else if (areaclik.x + areaclik.cmp > width) {
									areaclik.x = width - areaclik.cmp;
								}
								areaclik.y = event.getRawY() - areaclik.alt / 2.0f;
								if (areaclik.y < 0) {
									areaclik.y = 0;
								} else if (areaclik.y + areaclik.alt > height) {
									areaclik.y = (int) (height - areaclik.alt);
								}

							}

							return true;
						} else if (event.getAction() == android.view.MotionEvent.ACTION_UP
								&& areaclik.espera) {

							// A tap during areaclik.espera selects at once, 5 px lower than the
							// plain path.
							areaclik.espera = false;

							areaclik.fazerx = false;
							areaclik.fazery = false;

							float y = areaclik.y + areaclik.arrayy + 5 + 0;
							float x = areaclik.x + areaclik.arrayx + 0;
							areaclik.arrayx = 0;
							areaclik.arrayy = 0;

							if (descobreidclique(x, y) > -1) {
								clicar(var);
							}

							return true;
						}

						return false;
					}
				});

				// Advances the active sweep by one step per intervalo ms. Passing the full box
				// size cancels the pick and clears escolheu.
				timerarea = new CountDownTimer(999999, intervalo) {

					@Override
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
							}

							else if (areaclik.fazery) {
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

					@Override
					public void onFinish() {
						start();

					}
				}.start();

			}
			ultimotempo = Calendar.getInstance().getTimeInMillis();
			// The window attributes and their starting brightness are kept so onClick can undo the
			// dimming.
			janela = getWindow().getAttributes();

			valorluz = janela.screenBrightness;
			apagou = false;
			// Black cover added last in desenhar so it sits on top. It stays 0x0 until
			// timerdesliga enlarges it, and clicking it restores the screen.
			btpreto = new Button(this);

			btpreto.setBackgroundColor(0xff000000);

			btpreto.setOnClickListener(this);

			blackParams = new FrameLayout.LayoutParams(0, 0);

			blackParams.setMargins(0, 0, 0, 0);
			blackParams.gravity = Gravity.TOP;

			btpreto.setLayoutParams(blackParams);

			timerdesliga = new CountDownTimer(999999, 750) {

				@Override
				public void onTick(long millisUntilFinished) {

					// After tempodesliga ms without input, brightness drops to 0.1, the cover
					// fills the screen and down freezes the scan. This repeats every tick until
					// input refreshes ultimotempo.
					if (Calendar.getInstance().getTimeInMillis()
							- ultimotempo >= PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga) {
						janela.screenBrightness = (float) 0.1;
						getWindow().setAttributes(janela);
						apagou = true;
						down = true;
						blackParams = new FrameLayout.LayoutParams(width, height);

						blackParams.setMargins(0, 0, 0, 0);
						blackParams.gravity = Gravity.TOP;

						btpreto.setLayoutParams(blackParams);
					}

				}

				@Override
				public void onFinish() {
					start();
				}
			}.start();
		}

	}

	/**
	 * Returns the index of the first buttons cell whose box contains the point, storing it in var,
	 * or -1. Edges are inclusive, so a point on a shared edge goes to the lower index.
	 */
	int descobreidclique(float x, float y) {
		for (int i = 0; i < buttons.size(); i++) {
			layoutParams = (android.widget.FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre " + x + " y " + y,
					"left " + layoutParams.leftMargin + " right " + layoutParams.rightMargin + " id:"
							+ buttons.get(i).getId());
			if (x >= layoutParams.leftMargin && x <= layoutParams.leftMargin + layoutParams.width
					&& y >= layoutParams.topMargin && y <= layoutParams.topMargin + layoutParams.height) {
				var = i;

				return i;

			}

		}

		return -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Screen size is only reliable once the window has focus, and each regain redraws and
		// resets the scan. tamtexto is 1920x1080 to 840/10-20 = 64, while in portrait it goes
		// negative and is raised to 30.
		if (hasFocus == true) {
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();

			tamtexto = ((width - height) / 10) - 20;
			if (tamtexto < 30) {
				tamtexto = 30;
			}

			desenhar();
		}
	}

	/**
	 * QUEUE_FLUSH cuts off the previous name, so fast scanning speaks only the latest cell.
	 */
	public void say(String s2s) {
		talker.speak(s2s, TextToSpeech.QUEUE_FLUSH, null);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		int action = event.getAction();

		// The headset or play/pause key acts as a switch. With neither area nor scanning mode, the
		// release falls through to the default handling.
		if (keyCode == event.KEYCODE_HEADSETHOOK || keyCode == event.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (action == KeyEvent.ACTION_UP) {

				// Synthesizes a tap on btarea. Only the first tap of a pick uses the (0,0)
				// position; later taps depend on the areaclik state alone.
				if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {

					btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, 0, 0, 0));

					btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP, 0, 0, 0));

					down = false;
					return true;
				}

				else if (PriveTix.varrimento) {

					// Runs onClick as a press on the full-screen btok, and clears the down that
					// onKeyDown set so the timers resume.
					btok.callOnClick();
					down = false;
					return true;

				}
			} else {
				return true;
			}
		}

		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves for the start menu on release; onKeyDown consumes the press.
			Intent intent = new Intent(Sms.this, Menuinicial.class);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		// Holding the switch key sets down, which pauses scanning until the release in onKeyUp.
		if (keyCode == event.KEYCODE_HEADSETHOOK || keyCode == event.KEYCODE_MEDIA_PLAY_PAUSE) {

			if (action == KeyEvent.ACTION_UP) {
				return true;
			} else if (action == KeyEvent.ACTION_DOWN) {
				down = true;
			}

			return true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Rebuilds the whole screen for the current nivel: title bar, click-grid backgrounds, option
	 * labels, photos and badges, then the input layer for the active mode. It also resets var,
	 * numlinha, passou, down and maxvar, so the scan restarts at the first row.
	 */
	void desenhar() {
		// The title bar takes the top 10% of the height; the rest is split into display cells.
		comp = (width) / colunas[nivel];
		cellHeight = (height - (int) (height * 0.1)) / linhas[nivel];
		nummen = numeros.size();
		// Keeps the click grid from having more cells than the display grid; a 3x4 user grid on a
		// 2x2 level becomes 2x2.
		if (linhasclick[nivel] * colunasclick[nivel] > linhas[nivel] * colunas[nivel]) {
			linhasclick[nivel] = linhas[nivel];
			colunasclick[nivel] = colunas[nivel];
		}
		if (linhasclick[nivel] > 1) {// verificar o varrimento por linhas e colunas se tem mais que uma não escolhe
			escolheu = false;
		}

		else {
			escolheu = true;
		}

		var = 0;
		numlinha = 0;
		passou = false;
		down = false;
		maxvar = colunasclick[nivel];
		compclick = (width) / colunasclick[nivel];
		altclick = (height - (int) (height * 0.1)) / linhasclick[nivel];
		frame.removeAllViews();
		buttons.clear();
		titulo = new LinearLayout(this);
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);
		layoutParams = new FrameLayout.LayoutParams(width, (int) (height * 0.1));

		layoutParams.setMargins(0, 0, width,(int) (height * 0.1));
		layoutParams.gravity = Gravity.TOP;
		titulo.setLayoutParams(layoutParams);

		imagem = new ImageView(this);
		imagem.setImageDrawable(getResources().getDrawable(R.drawable.sms));

		tituloParams = new LinearLayout.LayoutParams((int) (height * 0.1 - margem * 10),
				(int) (height * 0.1 - margem * 10));
		tituloParams.setMargins(margem * 10, margem * 5, 0, 0);
		tituloParams.gravity = Gravity.TOP;

		imagem.setLayoutParams(tituloParams);
		titulo.addView(imagem);
		tecla = new AutoResizeTextView(this);
		tecla.setId(12);

		tecla.setBackgroundColor(0x00000000);
		tecla.setText(getString(R.string.titulo_sms));
		tecla.setTextColor(Color.BLACK);
		tecla.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tecla.setTextSize(50);

		tituloParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (height * 0.1));
		tituloParams.setMargins(30, 0, 0, 0);
		tituloParams.gravity = Gravity.TOP;
		tecla.setLayoutParams(tituloParams);

		titulo.addView(tecla);

		frame.addView(titulo);

		// Background cells are added row by row, so index i*colunasclick+j matches the
		// numberButton ids given below in the same order.
		for (int i = 0; i < linhasclick[nivel]; i++) {
			for (int j = 0; j < colunasclick[nivel]; j++) {
				Context context = getApplicationContext();
				photoButton = new ImageButton(context);
				photoButton.setBackgroundColor(Color.parseColor("#F2F2F2"));

				layoutParams = new FrameLayout.LayoutParams(
						compclick - (margem * 2),
						altclick - (margem * 2));

				layoutParams.setMargins(compclick * j + margem, (int) (height * 0.1) + i * altclick
						+ margem, (compclick * (j + 1)) - margem,
						(i * altclick) + altclick- margem);
				layoutParams.gravity = Gravity.TOP;

				photoButton.setLayoutParams(layoutParams);

				buttons.add(photoButton);

				frame.addView(photoButton);

			}

		}

		// Display cell (i,j) shows option botoes[nivel][i*colunas+j]. Cells past the end of botoes
		// throw, are logged and stay empty, and blank options are skipped.
		for (int i = 0; i < linhas[nivel]; i++) {

			for (int j = 0; j < colunas[nivel]; j++) {

				try {
					// The label takes the bottom third of the cell and the photo the top
					// two-thirds; a circle overlay is added except on the three fixed options.
					if (!numeros.get(botoes[nivel][(i) * colunas[nivel] + (j)]).equals("")) {
						texto = new AutoResizeTextView(this);
						texto.setId(12);

						texto.setBackgroundColor(0x00000000);
						texto.setText(getContactName(numeros.get(botoes[nivel][(i) * colunas[nivel] + (j)])));
						texto.setTextColor(Color.parseColor("#4D4D4D"));
						texto.setTypeface(typeface);
						texto.setGravity(Gravity.CENTER);
						texto.setTextSize(tamtexto);

						layoutParams = new FrameLayout.LayoutParams(
								comp - (margem * 2),
								(int) (cellHeight * 0.33f));

						layoutParams.setMargins(comp * j + margem, (int) (height * 0.1)
								+ (int) (i * cellHeight + cellHeight * 0.67f), comp * (j + 1) - margem,
								(int) (
										(cellHeight * (i + 1)) - margem));
						layoutParams.gravity = Gravity.TOP;

						texto.setLayoutParams(layoutParams);
						frame.addView(texto);

						photoButton = new ImageButton(this);

						photoButton.setBackgroundColor(0x00000000);
						photoButton.setId(id);
						photoButton.setImageBitmap(getPhoto(numeros.get(botoes[nivel][(i) * colunas[nivel]
								+ (j)])));

						layoutParams = new FrameLayout.LayoutParams(
								comp - margem,
								(int) (cellHeight * 0.67f));

						layoutParams.setMargins(comp * j + margem, (int) (height * 0.1) + i * cellHeight
								+ margem, (comp * (j + 1)),
								(int) (
										(cellHeight * (i + 1)) - (cellHeight * 0.33f)));
						layoutParams.gravity = Gravity.TOP;

						photoButton.setLayoutParams(layoutParams);
						photoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

						frame.addView(photoButton);

						// as opcoes fixas (inicio, procurar, introduzir numero) nao levam circulo
						if (!(botoes[nivel][(i) * colunas[nivel] + (j)] == 0
								|| botoes[nivel][(i) * colunas[nivel] + (j)] == 3 || botoes[nivel][(i)
								* colunas[nivel]
								+ (j)] == 7)) {

							photoButton = new ImageButton(this);
							photoButton.setBackgroundColor(0x00000000);
							photoButton.setId(id);
							photoButton.setImageResource(R.drawable.circulo);

							layoutParams = new FrameLayout.LayoutParams(
									comp - margem,
									(int) (cellHeight * 0.67f));

							layoutParams.setMargins(comp * j + margem, (int) (height * 0.1) + i
									* cellHeight + margem, (comp * (j + 1)),
									(int) (
											(cellHeight * (i + 1)) - (cellHeight * 0.33f)));
							layoutParams.gravity = Gravity.TOP;

							photoButton.setLayoutParams(layoutParams);
							photoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

							frame.addView(photoButton);
						}

					}

				}

				catch (Exception e) {
					Log.v("erro imagem", "erro " + e);
				}

			}
		}

		// A badge with the unread count appears near the top right of each cell whose count is not
		// "0".
		for (int i = 0; i < linhas[nivel]; i++) {

			for (int j = 0; j < colunas[nivel]; j++) {

				try {
					if (!numsms.get(botoes[nivel][(i) * colunas[nivel] + (j)]).equalsIgnoreCase("0")) {
						AutoResizeTextView sms = new AutoResizeTextView(this);
						sms.setId(12);

						sms.setBackgroundResource(R.drawable.bola);

						sms.setText(numsms.get(botoes[nivel][(i) * colunas[nivel] + (j)]));
						sms.setTextColor(Color.WHITE);
						sms.setTextSize(tamtexto);

						sms.setGravity(Gravity.CENTER);

						// Fixed 55-pixel square placed 80% across and 10% down the cell.
						layoutParams = new FrameLayout.LayoutParams(55, 55);

						layoutParams.setMargins((int) (comp * j + (comp * 0.8f)), (int) (height * 0.1)
								+ (int) (i * cellHeight + (cellHeight * 0.1f)), (int) (comp * j
								+ (comp * 0.8f)) + 55,
								(int) (
								(i * cellHeight + (cellHeight * 0.1f))) + 55);
						layoutParams.gravity = Gravity.TOP;

						sms.setLayoutParams(layoutParams);

						frame.addView(sms);
					}

				}

				catch (Exception e) {
				}

			}
		}

		// Restarts the ids so touch buttons number 0 upward, matching indexes in buttons.
		id = 0;
		// The area mode takes priority over scanning. Each mode adds its own input layer, and only
		// touch mode gets per-cell click buttons.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
			frame.addView(new areaclik(getApplicationContext()));
			areaclik.alt = height / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			areaclik.cmp = width / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;

			layoutParams = new FrameLayout.LayoutParams(width, height);

			layoutParams.setMargins(0, 0, width, height);
			layoutParams.gravity = Gravity.TOP;

			btarea.setLayoutParams(layoutParams);
			frame.addView(btarea);
		} else if (PriveTix.varrimento) {

			// Scan highlight starting on the first row strip below the title bar.
			btvar = new Button(this);
			btvar.setBackgroundResource(R.drawable.varrimento);

			layoutParams = new FrameLayout.LayoutParams(width, altclick);

			layoutParams.setMargins(0, (int) ((height * 0.1f)), width,
					(int) ((height * 0.1f)) + altclick);

			layoutParams.gravity = Gravity.TOP;

			btvar.setLayoutParams(layoutParams);
			frame.addView(btvar);

			if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
				feedbackY = (int) (height * 0.1);

				btvarfeedback = new ImageButton(this);
				btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));

				layoutParams = new FrameLayout.LayoutParams(width, 50);

				layoutParams.setMargins(0, 0, width, 5);
				layoutParams.gravity = Gravity.TOP;

				btvarfeedback.setLayoutParams(layoutParams);
				frame.addView(btvarfeedback);
			}

			// btok covers the whole screen so a tap anywhere counts as one switch press.
			layoutParams = new FrameLayout.LayoutParams(width, height);

			layoutParams.setMargins(0, 0, width, height);
			layoutParams.gravity = Gravity.TOP;

			btok.setLayoutParams(layoutParams);
			buttonEffect(btok);
			frame.addView(btok);

		} else {

			for (int i = 0; i < linhasclick[nivel]; i++) {
				for (int j = 0; j < colunasclick[nivel]; j++) {
					Context context = getApplicationContext();
					numberButton = new Button(context);

					numberButton.setBackgroundColor(0x00000000);

					numberButton.setId(id);

					layoutParams = new FrameLayout.LayoutParams(
							compclick - 10,
							altclick - 20);

					layoutParams.setMargins(compclick * j + 10,
							(int) (height * 0.1) + i * altclick + 10, (compclick * (j + 1)),
							(i * altclick) + altclick - 10);
					layoutParams.gravity = Gravity.TOP;

					numberButton.setLayoutParams(layoutParams);
					buttonEffect(numberButton);
					numberButton.setOnClickListener(this);
					id++;

					frame.addView(numberButton);
				}

			}
		}
		// Added last so the black cover is above everything when enlarged.
		frame.addView(btpreto);

	}

	/**
	 * Highlights a cell orange while pressed and restores grey on release. In touch mode the view
	 * id picks the cell; in scanning the current var does. Returning false lets the click still
	 * fire, and down pauses the timers during the press.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.v("botoes", "down");

					down = true;
					if (!PriveTix.varrimento) {
						buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
						buttons.get(v.getId()).invalidate();
					}
					else if (escolheu) {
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
					}

					else if (escolheu) {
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

	@Override
	public void onClick(View v) {

		// Any click counts as activity for both the 5 s step back and the dimming timer.
		ultimo = Calendar.getInstance();
		ultimotempo = Calendar.getInstance().getTimeInMillis();

		// While dimmed, a click only restores the screen and does not select.
		if (apagou) {
			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou = false;
			down = false;
			blackParams = new FrameLayout.LayoutParams(0, 0);

			blackParams.setMargins(0, 0, 0, 0);
			blackParams.gravity = Gravity.TOP;

			btpreto.setLayoutParams(blackParams);
		} else {
			if (PriveTix.varrimento) {

				// A press during the row scan picks the row. For a 2x4 grid at numlinha 1, var
				// becomes 4 and maxvar 8, and the cell scan starts there.
				if (!escolheu && linhasclick[nivel] > 1) {
					var = numlinha * colunasclick[nivel];
					maxvar = (numlinha + 1) * colunasclick[nivel];
					escolheu = true;
					passou = false;

					btvar.setLayoutParams(buttons.get(var).getLayoutParams());
					vezes = (float) (PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo
							.getTimeInMillis()))
							/ PriveTix.tempo;
					vezes = vezes + 1;
					layoutParams = (android.widget.FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
					feedbackY = layoutParams.topMargin;
					feedbackX = layoutParams.leftMargin;

					return;

				}

				// A press during the cell scan selects var and sets the scan back to rows for the
				// next level.
				escolheu = false;
				passou = false;
				vezes = (float) (PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo
						.getTimeInMillis()))
						/ PriveTix.tempo;
				vezes = vezes + 1;
				feedbackY = (int) (height * 0.1) + numlinha * altclick;
				feedbackX = 0;
				Log.v("clicou", "id " + var);
				clicar(var);

			}

			else {
				// In touch mode the button id is the click-cell index.
				clicar(v.getId());
			}

		}

	}

	// retira do nivel atual as opcoes sem numero
	void removeinvisivel() {

		// Keeps the non-blank options of the level in order; [8, 1, 2] becomes [1, 2].
		auxlist.clear();
		for (int x = 0; x < botoes[nivel].length; x++) {

			if (!numeros.get(botoes[nivel][x]).equals("")) {
				auxlist.add(botoes[nivel][x]);

			}

		}

		botoes[nivel] = new int[auxlist.size()];
		for (int x = 0; x < botoes[nivel].length; x++) {
			botoes[nivel][x] = auxlist.get(x);
		}

	}

	// verifica se o bloco do botao id tem alguma opcao com numero
	private boolean blocotemopcoes(int id) {
		// A click cell covers (linhas/linhasclick) rows by (colunas/colunasclick) columns of
		// display cells. With a 2x4 display and a 1x2 click grid, id 1 checks k = 2, 3, 6, 7; when
		// both grids match, k equals id.
		for (int i = 0; i < linhas[nivel] / linhasclick[nivel]; i++) {
			for (int j = 0; j < colunas[nivel] / colunasclick[nivel]; j++) {
				int k = (id * (colunas[nivel] / colunasclick[nivel])) + (j + (i * colunas[nivel]));
				if (k < botoes[nivel].length && !numeros.get(botoes[nivel][k]).equals("")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onInit(int status) {

	}

	/**
	 * Stops every timer so none keeps ticking on a finished screen, shuts down speech and restores
	 * the audio saved in onCreate.
	 */
	@Override
	public void onDestroy() {
		entrei = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerdesliga != null) {
			timerdesliga.cancel();
			timerdesliga = null;
		}

		if (talker != null) {
			talker.stop();
			talker.shutdown();
		}
		if (timerarea != null) {
			timerarea.cancel();
			timerarea = null;
		}
		if (timerrefresh != null) {
			timerrefresh.cancel();
			timerrefresh = null;
		}
		if (timerfeedback != null) {
			timerfeedback.cancel();
			timerfeedback = null;
		}
		if (timerfechar != null) {
			timerfechar.cancel();
			timerfechar = null;
		}

		if (audioChanged) {

			manager.setSpeakerphoneOn(spek);
			manager.setMode(mode);
		}

		super.onDestroy();

	}

	/**
	 * Opens the next level from the options under click cell id and does nothing if they are all
	 * blank. Because blocotemopcoes found at least one option, the new level is never empty.
	 */
	void clicar(int id) {

		if (blocotemopcoes(id)) {

			nivel++;

			// The new level gets one slot per display cell in the block; a 2x4 display with a 2x4
			// click grid gives one slot, a 2x4 display with a 1x2 click grid gives four.
			botoes[nivel] = new int[(linhas[nivel - 1] * colunas[nivel - 1])
					/ (linhasclick[nivel - 1] * colunasclick[nivel - 1])];

			int opc = 0;
			for (int i = 0; i < linhas[nivel - 1] / linhasclick[nivel - 1]; i++) {
				for (int j = 0; j < colunas[nivel - 1] / colunasclick[nivel - 1]; j++) {
					try {
						botoes[nivel][opc] = botoes[nivel - 1][(id * (colunas[nivel - 1] / colunasclick[nivel - 1]))
								+ (j + (i * colunas[nivel - 1]))];
					} catch (Exception e) {
						// Slots past the end of the previous level take filler option 8, which
						// removeinvisivel then removes.
						botoes[nivel][opc] = 8;
					}

					opc++;
				}

			}

			removeinvisivel();

			// A single remaining option is acted on at once: 0 opens the start menu, 3 contact
			// search, 7 number entry, and any other option is a sender address.
			if (botoes[nivel].length == 1) {
				switch (botoes[nivel][0]) {

				case 0:
					startActivity(new Intent(Sms.this, Menuinicial.class));

					saiu = true;
					finish();

					break;

				case 3:
					intent = new Intent(Sms.this, Teclado.class);
					intent.putExtra("opcao", "contactos");
					intent.putExtra("origem", getString(R.string.titulo_sms));
					startActivity(intent);
					saiu = true;
					finish();
					break;

				case 7:
					Toast.makeText(getApplicationContext(), "Introduzir Numero", Toast.LENGTH_LONG).show();
					intent = new Intent(Sms.this, Teclado123.class);
					intent.putExtra("origem", getString(R.string.titulo_sms));
					startActivity(intent);
					saiu = true;
					finish();
					break;

				default:
					apagarnovas(numeros.get(botoes[nivel][0]));
					// The lookup returns the number itself when no contact matches. With
					// addcontact set, such a sender first goes to Pergunta for a result; otherwise
					// the conversation opens, with nova true when unread count is not 0.
					if (numeros.get(botoes[nivel][0]).equalsIgnoreCase(
							getContactName(numeros.get(botoes[nivel][0]))) &&PriveTix.utilizadores.get(PriveTix.idutilizador).addcontact) {

						down = true;
						talker.stop();

						intent = new Intent(Sms.this, Pergunta.class);
						intent.putExtra("numero", numeros.get(botoes[nivel][0]));
						intent.putExtra("nova",
								Integer.parseInt(numsms.get(botoes[nivel][0])) != 0);
						intent.putExtra("funcao", "sms");

						startActivityForResult(intent, 1);

						saiu = true;

					}

					else {

						intent = new Intent(Sms.this, Verconversa.class);
						intent.putExtra("numero", numeros.get(botoes[nivel][0]) + "");
						intent.putExtra("nova",
								Integer.parseInt(numsms.get(botoes[nivel][0])) != 0);

						startActivity(intent);

						saiu = true;
						finish();
					}

					break;
				}
				// Set before the desenhar below redraws the top level; that matters when Pergunta
				// was started without finishing this screen.
				nivel = 0;

			}

			else if (botoes[nivel].length <= 2) {
				// Sizes the new display grid to the option count: up to 2 gives 1x2, up to 4 gives
				// 2x2, up to 8 gives 2x4, up to 16 gives 4x4.
				linhas[nivel] = 1;
				colunas[nivel] = 2;
			}

			else if (botoes[nivel].length <= 4) {
				linhas[nivel] = 2;
				colunas[nivel] = 2;
			}

			else if (botoes[nivel].length <= 8) {
				linhas[nivel] = 2;
				colunas[nivel] = 4;
			}

			else if (botoes[nivel].length <= 16) {
				linhas[nivel] = 4;
				colunas[nivel] = 4;
			}
			desenhar();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A Pergunta answer of "0" opens the keyboard to add the number as a contact; any other
		// answer opens the conversation. Both pass numero and nova on.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bundle extra = data.getExtras();
				if (extra.getString("param_result").equalsIgnoreCase("0")) {
					ourIntent = new Intent(Sms.this, Teclado.class);
					ourIntent.putExtra("numero", extra.getString("numero"));
					ourIntent.putExtra("opcao", "adicionarcontactosms");
					ourIntent.putExtra("nova", extra.getBoolean("nova", false));
					startActivity(ourIntent);
				}

				else {
					ourIntent = new Intent(Sms.this, Verconversa.class);
					ourIntent.putExtra("numero", extra.getString("numero"));
					ourIntent.putExtra("nova", extra.getBoolean("nova", false));
					startActivity(ourIntent);
				}
				saiu = true;
				finish();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// marca como lidas as mensagens deste numero
	void apagarnovas(String numero) {
		// Marks this sender's SMS rows as read. Numbers longer than 8 characters match by suffix
		// through LIKE, so the same digits stored behind a country prefix also match; shorter ones
		// match exactly.
		ContentValues values = new ContentValues();
		values.put("read", true);
		if (numero.length() > 8) {
			getContentResolver().update(Uri.parse("content://sms/"), values,
					"address like ?", new String[] { "%" + numero });
		}

		else {
			getContentResolver().update(Uri.parse("content://sms/"), values,
					"address = ?", new String[] { numero });
		}

	}

	/**
	 * Marks every SMS row as read with no filter.
	 */
	void limparnovas() {
		ContentValues values = new ContentValues();
		values.put("read", true);
		getContentResolver().update(Uri.parse("content://sms/"), values, null, null);
	}

	void getconvtotal() {

		// API 19 and up reads only the inbox; older versions query the whole SMS store. Rows come
		// newest first.
		Uri uri = Build.VERSION.SDK_INT >= 19 ? Telephony.Sms.Inbox.CONTENT_URI : Uri
				.parse("content://sms/");
		Cursor cursor = getContentResolver()
				.query(uri, new String[] { "address" }, null, null, "date DESC");
		// An empty result leaves both lists empty, and the callers pad them to five blanks.
		if (cursor.moveToFirst()) {

			for (int i = 0; i < cursor.getCount(); i++) {
				// Distinct addresses only, each with the value db.devolvenovas returns for it, as
				// a string in numsms.
				if (!existnum(cursor.getString(cursor.getColumnIndex("address")))) {
					numeros.add(cursor.getString(cursor.getColumnIndex("address")));

					numsms.add("" + db.devolvenovas(cursor.getString(cursor.getColumnIndex("address"))));

				}

				cursor.moveToNext();
				// Stops the scan once more than five addresses are collected.
				if (numeros.size() > 5) {
					i = cursor.getCount();
				}

			}
		}
		cursor.close();
	}

	/**
	 * Exact string match, so one sender stored under two address formats counts as two.
	 */
	boolean existnum(String num) {
		for (int i = 0; i < numeros.size(); i++) {
			if (numeros.get(i).equals(num)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Leaving without saiu set and outside a call (PriveTix.chamada) raises the shared
	 * fechar flag and finishes.
	 */
	@Override
	protected void onPause() {

		// Internal navigation sets saiu first, so only leaving by other means raises fechar.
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
	 * A number that parses as a negative integer gives the unknown-sender label. Anything else is
	 * looked up in the contacts; with no match the input is returned unchanged, which clicar uses
	 * to spot unsaved senders.
	 */
	private String getContactName(String number) {
		int l = 0;
		try {
			l = Integer.parseInt(number);
		} catch (Exception e) {
		}
		if (l < 0) {
			return getString(R.string.desconhecido);
		} else {
			String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup._ID };
			Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			Cursor cursor = getContentResolver()
					.query(contactUri, projection, null, null, null);

			String contactName = null;
			if (cursor != null && cursor.moveToFirst()) {
				contactName =
						cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}

			else contactName = number;
			cursor.close();
			return contactName;
		}

	}

	/**
	 * The three fixed labels map to their own drawables. For a sender, the first PhoneLookup
	 * match's contact photo is decoded; a missing match or photo, or an exception, gives the
	 * generic contact image.
	 */
	public Bitmap getPhoto(String phoneNumber) {
		Cursor cursor = null;
		try {
			if (phoneNumber.equalsIgnoreCase(getString(R.string.inicio))) {
				return BitmapFactory.decodeResource(getResources(), R.drawable.inicio);
			}

			else if (phoneNumber.equalsIgnoreCase(getString(R.string.pesq_contacto))) {
				return BitmapFactory.decodeResource(getResources(), R.drawable.search_contact);
			}
			if (phoneNumber.equalsIgnoreCase(getString(R.string.intro_num))) {
				return BitmapFactory.decodeResource(getResources(), R.drawable.keypad);
			}

			else {
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phoneNumber));

				ContentResolver contentResolver = getContentResolver();

				String[] mProjection = { ContactsContract.PhoneLookup._ID };

				cursor = contentResolver.query(uri, mProjection, null, null, null);

				if (cursor.moveToFirst()) {
					long lid = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
					Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lid);
					if (personUri != null) {
						InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
								contentResolver, personUri);
						if (input != null) {
							cursor.close();
							try {
								return BitmapFactory.decodeStream(input);
							} finally {
								input.close();
							}
						}

						else {
							cursor.close();
							return BitmapFactory.decodeResource(getResources(), R.drawable.contact);

						}

					}

					else {
						cursor.close();
						return BitmapFactory.decodeResource(getResources(), R.drawable.contact);

					}
				}

				else {
					cursor.close();
					return BitmapFactory.decodeResource(getResources(), R.drawable.contact);

				}

			}

		} catch (Exception e) {
			cursor.close();
			return BitmapFactory.decodeResource(getResources(), R.drawable.contact);
		}
	}

}
