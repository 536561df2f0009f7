/*
 * A numeric keypad screen that types digits into a text field and then dials a call, starts a
 * video call, opens an SMS conversation or returns a page number, chosen by the "origem" extra.
 * desenharteclado builds two parallel lists from teclados(): teclaslayout holds the visible keys
 * and teclasvar the transparent hit areas, and minimolinha, maximolinha, inilinhas and complinhas
 * hold each row's bounds. Three input modes share the static down, escolheu, numlinha and var:
 * direct touch with an optional zoom, row-then-key scanning driven by timer and a single switch,
 * and area scanning through btarea and areaclik. onWindowFocusChanged measures the screen and
 * calls desenhar, which must run before the timers can find any views. timerdesliga dims the
 * screen after idle time, and the next click restores it without choosing a key.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.ContactsContract;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.FundoTecla;
import com.PriveTix.PriveTix;
import com.PriveTix.Tecladosclass;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * onClick serves btok, btpreto and every teclasvar hit area. onInit is empty, so say() speaks
 * without checking the engine's init status.
 */
public class Teclado123 extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {

	Typeface typeface;

	FrameLayout.LayoutParams layoutParams;
	LinearLayout.LayoutParams tituloParams;
	/**
	 * minimolinha.get(r) and maximolinha.get(r) are the first and last key indices of row r,
	 * inclusive, in both teclasvar and teclaslayout. They are static so that the static
	 * buttonEffect listener can read them.
	 */
	static ArrayList<Integer> minimolinha = new ArrayList<Integer>();
	static ArrayList<Integer> maximolinha = new ArrayList<Integer>();
	/**
	 * The two lists always grow together, one entry per key, so index i in either list is key i of
	 * teclados() and is also the view id given to both views.
	 */
	static ArrayList<AutoResizeTextView> teclasvar = new ArrayList<AutoResizeTextView>();
	static ArrayList<AutoResizeTextView> teclaslayout = new ArrayList<AutoResizeTextView>();

	WindowManager.LayoutParams janela;
	/**
	 * While down is true, the scan and area timer ticks do nothing. It is set by a press, by
	 * holding the headset key, by dimming and by the wait for a first click.
	 */
	static boolean down = false;
	/**
	 * escolheu is false while whole rows are being scanned and true while the keys of row numlinha
	 * are being scanned.
	 */
	static boolean varrimento = false, escolheu = false;
	/**
	 * desenhar and desenharteclado reset both values to 0 before scanning starts, so the initial
	 * numlinha of 2 is not used for a scan.
	 */
	static int numlinha = 2, var = 0;

	int auxesconde;

	CountDownTimer timer, timerarea, timerdesliga, timeresconde;
	/**
	 * routedAudio records whether onCreate changed the audio routing, and mode and spek hold the
	 * earlier state for onDestroy to put back.
	 */
	boolean routedAudio;
	int mode;
	AudioManager manager;
	boolean spek;

	EditText texto;
	TextToSpeech talker;

	/**
	 * The window brightness captured in onCreate, restored when a click wakes a dimmed screen.
	 */
	float valorluz;
	/**
	 * vezes is the share of PriveTix.tempo still left since ultimo. It divides the feedback bar's
	 * step, so a smaller value makes the bar move faster.
	 */
	float vezes, meio, scale;
	int height, width, espcol, comp, margemteclado, margem,
			comptecla, tamtexto, altclick, tamtextoteclado, esplinha;
	FrameLayout frame;
	AutoResizeTextView tecla;

	ImageView imagem, im;
	Button botao;
	ImageButton btarea, btvarfeedback;
	CountDownTimer timerfeedback;
	/**
	 * feedbackX and feedbackY are the feedback bar's position in frame (screen) coordinates, and
	 * numfeedback is how many bar steps make up one scan period.
	 */
	int feedbackX, feedbackY, feedbackcomp, numfeedback, numteclado, difx, dify;
	String palavra = "", opcao = "";
	String textofrases;
	/**
	 * Per row, complinhas is the width of the row highlight and inilinhas is its left edge, both
	 * in frameteclado coordinates.
	 */
	ArrayList<Integer> complinhas = new ArrayList<Integer>();
	ArrayList<Integer> inilinhas = new ArrayList<Integer>();

	Drawable imagemtitulo;
	Button btok, btvar, btpreto;
	/**
	 * alturaarea is the text field's share of the screen height. With percteclado 50 it is 0.9 -
	 * 0.5 = 0.4, so title (0.1) plus text (0.4) ends at 0.5, where the keyboard begins.
	 */
	float alturaarea, alturatitulo = 0.1f;
	LinearLayout titulo;

	int saltox, saltoy, altteclas, intervalo, linhasacima;
	/**
	 * When true, scanning stays paused and hidden until a click. onClick then uses that click only
	 * to clear the flag.
	 */
	boolean esperaclique = false;
	String numero;

	FrameLayout frameteclado;
	AutoResizeTextView teclaaux, teclainicio;
	Drawable imagemhome;
	int alturateclado;
	String textotitulo, textoini = "inicio";
	Calendar ultimo;
	long ultimotempo;
	/**
	 * Each navigation route of this screen sets saiu before leaving, so onPause does not set
	 * PriveTix.fechar. expandiu marks that the keyboard is currently zoomed.
	 */
	boolean saiu, expandiu = false;
	/**
	 * Left empty here, so desenharsugestoes adds zero suggestion keys to the last row.
	 */
	String[] sugestoes = new String[0], numeros = new String[0];

	String ok1 = "OK";

	int i, offsetlinha, offsetcol, offsetini;

	String origem;
	int maxpag;

	int aux = 0, numerodesugt=0;
	int[] lp = { -1, -1, -1, -1, -1 }, nlp = { 0, 0, 0, 0 }, sugestint = new int[60], numerosugest = {0,0,0,0,0};

	boolean frases = false;
	Intent ourIntent;
	Boolean maiusculas, apagou = false;

	MySQLiteHelper db;
	boolean passou = false;
	String straux;
	boolean cima = false;
	boolean baixo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu = false;
		esperaclique = false;
		if (semutilizadores())
			return;
		// intervalo is the tick period of timerarea, the area-scanning sweep.
		intervalo = PriveTix.utilizadores
				.get(PriveTix.idutilizador).tempolinhascolunas;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_teclado_zonas);

		numteclado = 0;
		frame = (FrameLayout) findViewById(R.id.frame);

		typeface = Typeface
				.createFromAsset(getAssets(), "fonts/Roboto.ttf");

		// Scanning is on when the user's zonas setting is off.
		varrimento = !PriveTix.utilizadores
				.get(PriveTix.idutilizador).zonas;
		tamtextoteclado = PriveTix.utilizadores
				.get(PriveTix.idutilizador).tamtextoteclado;
		maiusculas = true;

		// margem is 1 dp in pixels and serves as a unit throughout: margem * 10 is 10 dp.
		// margemteclado is the 10 dp left inset of each keyboard row.
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, getResources().getDisplayMetrics());
		margemteclado = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());

		db = new MySQLiteHelper(this);
		frases = false;
		textofrases = this.getString(R.string.frases_on);
		alturaarea = 0.9f
				- (PriveTix.utilizadores
						.get(PriveTix.idutilizador).percteclado / 100f);

		imagemtitulo = (Drawable) getResources().getDrawable(
				R.drawable.texto_fala);

		// A transparent switch target. onWindowFocusChanged sizes it to the whole screen, and
		// desenhar adds it only in scanning mode without areas.
		btok = new Button(this);
		btok.setBackgroundColor(Color.TRANSPARENT);
		btok.setOnClickListener(this);

		talker = new TextToSpeech(this, this);

		// route speech to the loudspeaker while a wired headset is plugged in
		routedAudio = false;
		// The change is made only in scanning mode, with a wired headset plugged in and
		// PriveTix.colunaligada() false. The earlier mode and speakerphone state are saved first
		// so onDestroy can put them back.
		if (varrimento) {
			manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (manager.isWiredHeadsetOn()) {
				if (!(PriveTix.colunaligada())) {
					routedAudio = true;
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

		// lerextras has to run before drawing because origem sets the title icon, the OK label and
		// the home key.
		lerextras();

		// timer nav
		timer = new CountDownTimer(999999,
				PriveTix.utilizadores
						.get(PriveTix.idutilizador).tempvarr) {
			// Each tick moves the scan one step unless down is set. ultimo is reset at the start
			// of the tick, so the vezes values computed in the same tick stay close to 1.
			public void onTick(long millisUntilFinished) {
				try {
					if (!down) {
						ultimo = Calendar.getInstance();
						// Key scanning. The first tick after a row is chosen (passou false) places
						// btvar on the row's first key. Each later tick moves var on by one. For a
						// row spanning indices 4..6, var 0, 1 and 2 highlight keys 4, 5 and 6. The
						// next tick gives 4 + 3 = 7 > 6, which drops back to row scanning at row
						// 0.
						if (escolheu) {
							if (!passou) {
								passou = true;
								btvar.setLayoutParams(teclasvar.get(
										minimolinha.get(numlinha) + var)
										.getLayoutParams());
								// With the user's feedback option on, the highlighted key's text
								// is spoken in lower case.
								if (PriveTix.utilizadores
										.get(PriveTix.idutilizador).feedback)
									say(teclaslayout
											.get(minimolinha.get(numlinha)
													+ var).getText().toString()
											.toLowerCase());
							} else {
								var++;
								if (minimolinha.get(numlinha) + var > maximolinha
										.get(numlinha)) {
									var = 0;
									escolheu = false;
									numlinha = 0;
									// Row highlight geometry: the height is altteclas + 2 *
									// esplinha and the top is esplinha + (altteclas + esplinha) *
									// numlinha - esplinha. With altteclas 200 and esplinha 40, row
									// 1 spans 240..520, esplinha beyond each side of its keys at
									// 280..480.
									layoutParams = new FrameLayout.LayoutParams(
											complinhas.get(numlinha),
											altteclas + esplinha * 2);
									layoutParams.setMargins(inilinhas
											.get(numlinha), esplinha + altteclas * numlinha
											+ esplinha * (numlinha - 1),
											0, 0);
									layoutParams.gravity = Gravity.TOP;
									btvar.setLayoutParams(layoutParams);
									vezes = (PriveTix.tempo - (Calendar
											.getInstance().getTimeInMillis() - ultimo
											.getTimeInMillis()))
											/ (float) PriveTix.tempo;
									// The feedback bar starts at the top of the highlighted area.
									// height - alturateclado turns the frameteclado offset into
									// screen coordinates, because btvarfeedback sits in frame.
									altclick = layoutParams.height;
									feedbackcomp = layoutParams.width;
									feedbackY = layoutParams.topMargin
											+ (height - alturateclado);
									feedbackX = layoutParams.leftMargin;
								} else {
									btvar.setLayoutParams(teclasvar.get(
											minimolinha.get(numlinha) + var)
											.getLayoutParams());
									if (PriveTix.utilizadores
											.get(PriveTix.idutilizador).feedback)
										say(teclaslayout
												.get(minimolinha.get(numlinha)
														+ var).getText()
												.toString().toLowerCase());
									vezes = (PriveTix.tempo - (Calendar
											.getInstance().getTimeInMillis() - ultimo
											.getTimeInMillis()))
											/ (float) PriveTix.tempo;
									layoutParams = (FrameLayout.LayoutParams) teclasvar
											.get(minimolinha.get(numlinha)
													+ var).getLayoutParams();
									feedbackY = layoutParams.topMargin
											+ (height - alturateclado);
									feedbackX = layoutParams.leftMargin;
								}
							}
						} else {
							// Row scanning. The first tick only places the highlight on the
							// current row, and each later tick moves to the next row.
							if (!passou) {
								passou = true;
								layoutParams = new FrameLayout.LayoutParams(
										complinhas.get(numlinha), altteclas
												+ esplinha * 2);
								layoutParams.setMargins(inilinhas.get(numlinha),
										esplinha + altteclas * numlinha
												+ esplinha * (numlinha - 1), 0, 0);
								layoutParams.gravity = Gravity.TOP;
								btvar.setLayoutParams(layoutParams);
								vezes = (PriveTix.tempo - (Calendar
										.getInstance().getTimeInMillis() - ultimo
										.getTimeInMillis()))
										/ (float) PriveTix.tempo;
								altclick = layoutParams.height;
								feedbackcomp = layoutParams.width;
								feedbackY = layoutParams.topMargin
										+ (height - alturateclado);
								feedbackX = layoutParams.leftMargin;
							} else {
								numlinha++;
								// After the last row the scan wraps round to row 0.
								if (numlinha == complinhas.size())
									numlinha = 0;
								layoutParams = new FrameLayout.LayoutParams(
										complinhas.get(numlinha), altteclas
												+ esplinha * 2);
								layoutParams.setMargins(inilinhas.get(numlinha),
										esplinha + altteclas * numlinha
												+ esplinha * (numlinha - 1), 0, 0);
								layoutParams.gravity = Gravity.TOP;
								btvar.setLayoutParams(layoutParams);
								vezes = (PriveTix.tempo - (Calendar
										.getInstance().getTimeInMillis() - ultimo
										.getTimeInMillis()))
										/ (float) PriveTix.tempo;
								altclick = layoutParams.height;
								feedbackcomp = layoutParams.width;
								feedbackY = layoutParams.topMargin
										+ (height - alturateclado);
								feedbackX = layoutParams.leftMargin;
							}
						}
					}
				} catch (Exception e) {
				}
			}

			// Restarting from onFinish makes the 999999 ms countdown tick for as long as the
			// activity lives. onDestroy cancels it.
			public void onFinish() {
				this.start();
			}
		}.start();
		ultimo = Calendar.getInstance();

		if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
			feedbackX = 0;
			feedbackY = 0;
			vezes = (PriveTix.tempo - (Calendar.getInstance()
					.getTimeInMillis() - ultimo.getTimeInMillis()))
					/ (float) PriveTix.tempo + 1f;
			// numfeedback is 100 steps when PriveTix.tempo is at least 2000 ms, and tempo / 20
			// otherwise. For tempo 1000 that gives 50 steps, ticking every 20 ms, so the bar
			// crosses its target in about one scan period.
			if ((PriveTix.tempo / 100) >= 20) {
				numfeedback = 100;
			} else {
				numfeedback = PriveTix.tempo / 20;
			}

			timerfeedback = new CountDownTimer(999999,
					(int) (PriveTix.tempo / numfeedback + 0.5f)) {
				public void onTick(long millisUntilFinished) {
					try {
						// This timer checks PriveTix.varrimento together with down, not this
						// class's varrimento field.
						if (PriveTix.varrimento && !down) {
							if (escolheu) {
								// During key scanning the bar moves right by key width /
								// (numfeedback * vezes). A 200 px key with 100 steps and vezes 1
								// gives 2 px per tick.
								feedbackX += (teclasvar.get(
										minimolinha.get(numlinha) + var)
										.getWidth() / (numfeedback * vezes));
								layoutParams = new FrameLayout.LayoutParams(
										margem * 10, altclick);
								layoutParams.setMargins(feedbackX, feedbackY,
										0, 0);
								layoutParams.gravity = Gravity.TOP;
								btvarfeedback.setLayoutParams(layoutParams);
							} else {
								// During row scanning the bar moves down through the row's height,
								// altclick, in the same number of steps.
								feedbackY += (altclick / (numfeedback * vezes));
								layoutParams = new FrameLayout.LayoutParams(
										feedbackcomp, margem * 10);
								layoutParams.setMargins(feedbackX, feedbackY,
										0, 0);
								layoutParams.gravity = Gravity.TOP;
								btvarfeedback.setLayoutParams(layoutParams);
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

		// Area mode, used when the user has numarea > 0. btarea covers the screen and runs a
		// tap-driven state machine, and timerarea advances the sweep offsets areaclik.arrayx and
		// areaclik.arrayy.
		if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea > 0) {
			btarea = new ImageButton(this);
			btarea.setBackgroundColor(Color.TRANSPARENT);
			btarea.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every finger lift counts as activity for the dimming timer, even when the
					// tap is otherwise ignored.
					if (event.getAction() == MotionEvent.ACTION_UP)
						ultimotempo = Calendar.getInstance().getTimeInMillis();
					if (event.getAction() == MotionEvent.ACTION_UP
							&& !(areaclik.espera)) {
						if (cima)
							cima = false;
						else if (baixo)
							baixo = false;
						else if (!areaclik.fazerx && !areaclik.fazery) {
							areaclik.arrayx = 0;
							areaclik.arrayy = 0;
							// One step is 1% of the window size, at least 1 px. With cmp 300 that
							// is 3 px per intervalo tick, so one pass takes 100 ticks.
							saltox = (int) (areaclik.cmp * 0.01f);
							if (saltox < 1)
								saltox = 1;
							saltoy = (int) (areaclik.alt * 0.01f);
							if (saltoy < 1)
								saltoy = 1;
							areaclik.fazerx = true;
							areaclik.x = event.getRawX() - areaclik.cmp / 2f;
							if (areaclik.x < 0)
								areaclik.x = 0;
							else if (areaclik.x + areaclik.cmp > width) {
								areaclik.x = width - areaclik.cmp;
							}
							areaclik.y = event.getRawY() - areaclik.alt / 2f;
							if (areaclik.y < 0)
								areaclik.y = 0;
							else if (areaclik.y + areaclik.alt > height) {
								areaclik.y = (int) (height - areaclik.alt);
							}
						} else if (areaclik.arrayx == 0) {
							areaclik.fazerx = true;
						} else if (areaclik.arrayy == 0) {
							areaclik.fazerx = false;
							areaclik.esp = Calendar.getInstance();
							areaclik.ultim = Calendar.getInstance();
							areaclik.esp.add(Calendar.MILLISECOND, 1000);
							areaclik.espera = true;
						} else {
							areaclik.fazerx = false;
							areaclik.fazery = false;
							// When both offsets are set, the chosen point is the window corner
							// plus the offsets, in screen coordinates. descobreidclique sets var
							// to the id of the key it hits.
							float cliqueX = areaclik.x + areaclik.arrayx + 0;
							float cliqueY = areaclik.y + areaclik.arrayy + 0;
							areaclik.arrayx = 0;
							areaclik.arrayy = 0;
							if (descobreidclique(cliqueX, cliqueY) > -1) {
								carregou(var);
							}
						}
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							&& areaclik.espera) {
						areaclik.espera = false;
						areaclik.fazerx = false;
						areaclik.fazery = false;
						float cliqueX = areaclik.x + areaclik.arrayx + 0;
						float cliqueY = areaclik.y + areaclik.arrayy + 5 + 0;
						areaclik.arrayx = 0;
						areaclik.arrayy = 0;
						if (descobreidclique(cliqueX, cliqueY) > -1) {
							carregou(var);
						}
						return true;
					}
					return false;
				}
			});
			// Once an offset reaches the window size, it resets and its sweep stops, so a pass
			// with no tap ends without a choice.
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

		ultimotempo = Calendar.getInstance().getTimeInMillis();
		janela = getWindow().getAttributes();
		valorluz = janela.screenBrightness;
		apagou = false;
		// A black button kept at 0 x 0 until dimming stretches it over the whole screen. desenhar
		// adds it last, so it lies on top, and its click reaches onClick's wake branch.
		btpreto = new Button(this);
		btpreto.setBackgroundColor(Color.BLACK);
		btpreto.setOnClickListener(this);

		layoutParams = new FrameLayout.LayoutParams(0, 0);
		layoutParams.setMargins(0, 0, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		btpreto.setLayoutParams(layoutParams);

		// dims the screen after the user's idle time
		timerdesliga = new CountDownTimer(999999, 750) {

			// Every 750 ms the idle time since ultimotempo is checked against the user's
			// tempodesliga. Once it is exceeded, each tick applies brightness 0.1 again, sets
			// apagou and down to pause scanning, and enlarges btpreto.
			public void onTick(long millisUntilFinished) {
				if ((Calendar.getInstance().getTimeInMillis() - ultimotempo) >= PriveTix.utilizadores
						.get(PriveTix.idutilizador).tempodesliga) {
					janela.screenBrightness = 0.1F;
					getWindow().setAttributes(janela);
					apagou = true;
					down = true;
					layoutParams = new FrameLayout.LayoutParams(width, height);
					layoutParams.setMargins(0, 0, 0, 0);
					layoutParams.gravity = Gravity.TOP;
					btpreto.setLayoutParams(layoutParams);
				}
			}

			public void onFinish() {
				this.start();
			}
		}.start();
	}

	// Teclado123 is only opened with a user loaded. Teclado, a start destination, hands off to
	// PriveTix when there is none and returns true.
	boolean semutilizadores() {
		return false;
	}

	/**
	 * If the "origem" extra is absent, the first comparison throws and the exception is swallowed.
	 * The texto_fala icon, the OK label, the inicio home key and a null textotitulo then remain.
	 */
	void lerextras() {
		try {
			maxpag = getIntent().getIntExtra("paginas", 0);
			opcao = getIntent().getStringExtra("opcao");
			textoini = this.getString(R.string.inicio);
			origem = "inicio";
			imagemhome = (Drawable) getResources().getDrawable(
					R.drawable.inicio);
			origem = getIntent().getStringExtra("origem");
			if (origem.equalsIgnoreCase("chamadas")) {
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.chamadas_voz);
				ok1 = this.getString(R.string.ligar);
			} else if (origem.equalsIgnoreCase("chamadas de vídeo")) {
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.chamadas_video);
				ok1 = this.getString(R.string.ligar);
			} else if (origem.equalsIgnoreCase("mensagens escritas")) {
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.sms);
				ok1 = "OK";
			} else if (origem.equalsIgnoreCase(getString(R.string.doc))) {
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.doc);
				imagemhome = (Drawable) getResources().getDrawable(
						R.drawable.backk);
				textoini = getString(R.string.voltar);
				ok1 = "OK";
			}
			textotitulo = origem;
		} catch (Exception e) {
		}
	}

	// returns the index of the key under (x, y), or -1
	int descobreidclique(float x, float y) {
		// The screen y is turned into frameteclado coordinates by subtracting the keyboard's top.
		// With height 1920 and alturateclado 960, y 1500 becomes 540.
		y -= (height - alturateclado);
		for (int i = 0; i < teclaslayout.size(); i++) {
			layoutParams = (FrameLayout.LayoutParams) teclaslayout.get(i)
					.getLayoutParams();
			Log.v("descobre " + x + " y " + y,
					"left " + layoutParams.leftMargin + " right "
							+ (layoutParams.leftMargin + layoutParams.width)
							+ " top " + layoutParams.topMargin + " button "
							+ (layoutParams.topMargin + layoutParams.height)
							+ " texto:" + teclaslayout.get(i).getText()
							+ " id:" + teclaslayout.get(i).getId());
			// The bounds include their edges, and the scan runs in index order, so where hit
			// rectangles touch the lower index wins. var is set to the key's id, which equals its
			// index.
			if ((x >= layoutParams.leftMargin && x <= (layoutParams.leftMargin + layoutParams.width))
					&& (y >= layoutParams.topMargin && y <= (layoutParams.topMargin + layoutParams.height))) {
				var = teclaslayout.get(i).getId();
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus gain, so the screen is rebuilt each time. desenhar carries the
		// typed text across.
		if (hasFocus) {
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			// tamtexto is ((width - height) / 100 + margem) * margem, with a minimum of 30. With
			// 1920 x 1080 and margem 3, that is (8 + 3) * 3 = 33. In portrait, 1080 x 1920 gives
			// -15, which is raised to 30.
			tamtexto = (((width - height) / 100) + margem);
			tamtexto *= margem;
			if (tamtexto < 30)
				tamtexto = 30;
			layoutParams = new FrameLayout.LayoutParams(width, height);
			layoutParams.setMargins(0, 0, width, height);
			layoutParams.gravity = Gravity.TOP;
			btok.setLayoutParams(layoutParams);
			desenhar();
		}
	}

	public void say(String text2say) {
		// Queue mode 0 is TextToSpeech.QUEUE_FLUSH, so each new key name cuts off the one being
		// spoken.
		talker.speak(text2say, 0, null);
	}

	@Override
	protected void onPause() {
		try {
			// Leaving by any route other than the screen's own navigation (saiu) or an ongoing
			// call sets PriveTix.fechar and closes this screen.
			if (!saiu && !PriveTix.chamada) {
				PriveTix.fechar = true;
				finish();
			}
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getAction();
		// The headset key acts as the single switch, and only its release does anything. In area
		// mode a synthetic down and up pair is sent to btarea, so its touch handler runs as if the
		// screen were tapped. Otherwise, while PriveTix.varrimento is set, btok is clicked.
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == 85) {
			if (action != KeyEvent.ACTION_UP) {
				return true;
			}
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea > 0) {
				btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));
				// down was set by onKeyDown while the key was held. Clearing it resumes the
				// timers.
				down = false;
				return true;
			} else {
				if (PriveTix.varrimento) {
					btok.callOnClick();
					down = false;
					return true;
				}

			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens Menuinicial and sets saiu so that onPause does not also set
			// PriveTix.fechar.
			startActivity(new Intent(this, Menuinicial.class));
			saiu = true;
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		// Holding the switch sets down, which freezes scanning on the highlighted item until the
		// key is released.
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == 85) {
			if (action == KeyEvent.ACTION_UP) {
				return true;
			}
			if (action == KeyEvent.ACTION_DOWN)
				down = true;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed on press and acts only on release, in onKeyUp.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds a press tint and sets down while the finger is on the view. In scanning mode the tint
	 * goes on the highlighted key, and only while keys are being scanned. Otherwise it goes on
	 * teclaslayout at v's id, which relies on hit-area ids matching key indices. It returns false,
	 * so the click listener still fires.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.v("botoes", "down");
					down = true;
					if (varrimento) {
						if (escolheu) {
							teclaslayout
									.get(minimolinha.get(numlinha) + var)
									.getBackground()
									.setColorFilter(0xE0F47521,
											PorterDuff.Mode.SRC_ATOP);
							teclaslayout.get(minimolinha.get(numlinha) + var)
									.invalidate();
						}
					} else {
						teclaslayout.get(v.getId()).getBackground()
								.setColorFilter(0xE0F47521, PorterDuff.Mode.SRC_ATOP);
						teclaslayout.get(v.getId()).invalidate();
					}
					break;
				}

				case MotionEvent.ACTION_UP: {
					Log.v("botoes", "UP");
					down = false;
					if (varrimento) {
						if (escolheu) {
							teclaslayout.get(minimolinha.get(numlinha) + var)
									.getBackground().clearColorFilter();
							teclaslayout.get(minimolinha.get(numlinha) + var)
									.invalidate();
						}
					} else {
						teclaslayout.get(v.getId()).getBackground()
								.clearColorFilter();
						teclaslayout.get(v.getId()).invalidate();
					}
					break;
				}
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		// onCreate set routedAudio only after saving mode and spek, so restoring here puts the
		// audio back as it was found.
		if (routedAudio) {
			manager.setSpeakerphoneOn(spek);
			manager.setMode(mode);
		}

		if (talker != null) {
			talker.stop();
			talker.shutdown();
		}
		// The timers restart themselves in onFinish, so each has to be cancelled here to stop
		// ticking after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerdesliga != null) {
			timerdesliga.cancel();
			timerdesliga = null;
		}
		if (timerarea != null) {
			timerarea.cancel();
			timerarea = null;
		}
		if (timerfeedback != null) {
			timerfeedback.cancel();
			timerfeedback = null;
		}
		super.onDestroy();
	}

	void desenhar() {
		// Build order: title, text field, covering button, keyboard frame, btok, keys, then
		// btpreto last so that it lies on top when dimmed.
		frame.removeAllViews();
		frame.setBackgroundColor(Color.BLACK);
		desenhartitulo();

		// The old field's text is copied into the new EditText, so a redraw on focus change keeps
		// what was typed.
		String anterior = (texto == null) ? "" : texto.getText().toString();
		texto = new EditText(this);
		texto.setBackgroundResource(R.drawable.backgroundtexto);
		texto.setTextSize(margem * tamtextoteclado);
		texto.setTextColor(Color.BLACK);
		texto.setText(anterior);
		if (getString(R.string.doc).equalsIgnoreCase(origem)) {
			texto.setHint(getString(R.string.hintpag)+maxpag);
			texto.setHintTextColor(Color.BLACK);
		}
		texto.setCursorVisible(true);
		texto.setPadding(margem * 10, 0, 0, 0);
		texto.setGravity(Gravity.TOP);
		texto.setSelection(texto.getText().length());
		texto.requestFocus();
		// The field keeps focus and a visible cursor, but the system keyboard is hidden 100 ms
		// later, so input comes only from these keys.
		texto.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(texto.getWindowToken(), 0);
			}
		}, 100);
		// With height 2000, alturatitulo 0.1 and alturaarea 0.4, the text field starts at y 200
		// and is 800 px tall.
		layoutParams = new FrameLayout.LayoutParams(width,
				(int) (height * alturaarea));
		layoutParams.setMargins(0, (int) (height * alturatitulo), width,
				(int) (height * (alturaarea + alturatitulo)));
		layoutParams.gravity = Gravity.TOP;
		texto.setLayoutParams(layoutParams);
		frame.addView(texto);
		// A clickable transparent button with the same layout as the text field, so touches on the
		// text area land on it rather than on the EditText.
		botao = new Button(this);
		botao.setId(0);
		botao.setBackgroundColor(Color.TRANSPARENT);
		botao.setLayoutParams(layoutParams);
		frame.addView(botao);

		// The keyboard takes percteclado percent of the height and is pinned to the bottom.
		// percteclado 50 on a 2000 px screen gives 1000 px starting at y 1000.
		alturateclado = (int) (height * (PriveTix.utilizadores
				.get(PriveTix.idutilizador).percteclado / 100f));
		frameteclado = new FrameLayout(this);
		frameteclado.setBackgroundColor(Color.BLACK);
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				alturateclado);
		layoutParams.setMargins(0, height - alturateclado, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		frameteclado.setLayoutParams(layoutParams);
		frame.addView(frameteclado);

		// btok is added only for scanning without areas, and the scan restarts at row 0 in the row
		// phase.
		if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea == 0 && varrimento) {
			Teclado123.buttonEffect(btok);
			frame.addView(btok);
			numlinha = 0;
			var = 0;
			escolheu = false;
			passou = false;
			down = false;
		}
		desenharteclado();
		frame.addView(btpreto);
	}

	// The title strip, alturatitulo of the height: the icon and textotitulo.
	void desenhartitulo() {
		titulo = new LinearLayout(this);
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);
		layoutParams = new FrameLayout.LayoutParams(width, (int) (height * alturatitulo));
		layoutParams.setMargins(0, 0, width, (int) (height * alturatitulo));
		titulo.setLayoutParams(layoutParams);
		imagem = new ImageView(this);
		imagem.setImageDrawable(imagemtitulo);
		// The icon is a square of side height * alturatitulo - 10 dp. With height 2000 and margem
		// 3 that is 200 - 30 = 170 px.
		tituloParams = new LinearLayout.LayoutParams(
				(int) (height * alturatitulo - margem * 10),
				(int) (height * alturatitulo - margem * 10));
		tituloParams.setMargins(margem * 10, margem * 5, 0, 0);
		imagem.setLayoutParams(tituloParams);
		titulo.addView(imagem);
		tecla = new AutoResizeTextView(this);
		tecla.setId(12);
		tecla.setBackgroundColor(Color.TRANSPARENT);
		tecla.setText(textotitulo);
		tecla.setTextColor(Color.BLACK);
		tecla.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tecla.setTextSize(50);
		tecla.setTypeface(typeface);
		tituloParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (height * alturatitulo));
		tituloParams.setMargins(30, 0, 0, 0);
		tecla.setLayoutParams(tituloParams);
		titulo.addView(tecla);
		frame.addView(titulo);
	}

	void desenharteclado() {
		// The row lists are rebuilt from scratch on each call, and expandiu is cleared because
		// this redraw also undoes a zoom.
		frameteclado.removeAllViews();
		complinhas.clear();
		teclaslayout.clear();
		teclasvar.clear();
		inilinhas.clear();
		minimolinha.clear();
		maximolinha.clear();
		expandiu = false;

		// Key height and row gap both come from the last key's row, so keys must be ordered by
		// linha. With alturateclado 1000 and last row 3, altteclas is 200 and esplinha 40, so the
		// rows end at 240, 480, 720 and 960. linhasacima rows (Teclado's suggestion row) go
		// above the keys.
		altteclas = alturateclado
				/ ((teclados().get(numteclado).teclas
						.get(teclados()
								.get(numteclado).teclas.size() - 1).linha) + 2 + linhasacima);
		esplinha = altteclas
				/ ((teclados().get(numteclado).teclas
						.get(teclados()
								.get(numteclado).teclas.size() - 1).linha) + 2 + linhasacima);
		offsetcol = offsetini = esplinha + (altteclas + esplinha) * linhasacima;

		// comptecla is width / (colunas + 1), and the gap espcol is comptecla / (colunas + 2).
		// With width 1100 and 10 columns that gives keys of 100 px and gaps of 8 px.
		offsetlinha = margemteclado;
		espcol = width / (teclados().get(numteclado).colunas + 1);
		comptecla = espcol;
		espcol /= (teclados().get(numteclado).colunas + 2);
		// Key 0 is a white key 3 columns wide with transparent text. teclainicio draws its label
		// over the right two columns, and im draws the home icon over the left column.
		tecla = new AutoResizeTextView(this);
		tecla.setText(textoini);
		tecla.setId(0);
		tecla.setTextColor(Color.TRANSPARENT);
		tecla.setBackgroundResource(R.drawable.teclasbrancas);
		layoutParams = new FrameLayout.LayoutParams(comptecla * 3 + espcol * 2,
				altteclas);
		layoutParams.setMargins(comptecla + espcol + margemteclado, offsetini, 0,
				0);
		layoutParams.gravity = Gravity.TOP;
		tecla.setLayoutParams(layoutParams);
		teclaslayout.add(tecla);
		frameteclado.addView(tecla);

		teclainicio = new AutoResizeTextView(this);
		teclainicio.setId(0);
		teclainicio.setText(textoini);
		teclainicio.setTextColor(Color.BLACK);
		teclainicio.setBackgroundColor(Color.TRANSPARENT);
		teclainicio.setGravity(Gravity.CENTER);
		teclainicio.setTypeface(typeface, Typeface.BOLD);
		teclainicio.setTextSize(tamtexto);
		layoutParams = new FrameLayout.LayoutParams(comptecla * 2, altteclas);
		layoutParams.setMargins((comptecla + espcol) * 2 + margemteclado,
				offsetini, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		teclainicio.setLayoutParams(layoutParams);
		frameteclado.addView(teclainicio);

		im = new ImageView(this);
		im.setBackgroundColor(Color.TRANSPARENT);
		im.setImageDrawable(imagemhome);
		im.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layoutParams = new FrameLayout.LayoutParams(comptecla, (altteclas - margem * 8));
		layoutParams.setMargins(comptecla + espcol + margemteclado, offsetini
				+ margem * 4, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		im.setLayoutParams(layoutParams);
		frameteclado.addView(im);

		// Key 0's hit area is espcol wider and esplinha taller on each side than the key. It is
		// teclasvar index 0 and opens row 0.
		teclaaux = new AutoResizeTextView(this);
		teclaaux.setId(0);
		teclaaux.setBackgroundColor(Color.TRANSPARENT);
		layoutParams = new FrameLayout.LayoutParams(comptecla * 3 + espcol * 3,
				altteclas + esplinha * 2);
		layoutParams.setMargins(offsetlinha + comptecla, offsetini - esplinha,
				0, 0);
		layoutParams.gravity = Gravity.TOP;
		teclaaux.setLayoutParams(layoutParams);
		teclaaux.setOnClickListener(this);
		buttonEffect(teclaaux);
		teclasvar.add(teclaaux);
		frameteclado.addView(teclaaux);
		minimolinha.add(0);
		// inilinhas[0] is the left edge of key 0's hit area. offsetlinha then moves past key 0's
		// four column slots.
		offsetlinha += comptecla + espcol;
		inilinhas.add(offsetlinha - espcol);
		offsetlinha += (comptecla + espcol) * 3;

		// Keys start at index 1 because index 0 is the inicio key drawn above. Each key's id is
		// its index, which is how clicks map back to teclas.
		for (i = 1; i < teclados().get(numteclado).teclas.size(); i++) {
			tecla = new AutoResizeTextView(this);
			tecla.setId(i);
			tecla.setSingleLine(true);
			if (Build.VERSION.SDK_INT >= 16)
				tecla.setBackground(new FundoTecla(teclados()
						.get(numteclado).teclas.get(i).corfundo, (int) (TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
								getResources().getDisplayMetrics()))));
			else
				tecla.setBackgroundDrawable(new FundoTecla(teclados()
						.get(numteclado).teclas.get(i).corfundo, (int) (TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
								getResources().getDisplayMetrics()))));
			tecla.setText(teclados().get(numteclado).teclas.get(i).texto);
			if (teclados().get(numteclado).teclas.get(i).funcao
					.equalsIgnoreCase("@@@ok"))
				tecla.setText(ok1.toUpperCase() + "");
			tecla.setTextColor(Color.parseColor(teclados()
					.get(numteclado).teclas.get(i).corletra));
			tecla.setGravity(Gravity.CENTER);
			tecla.setTextSize(tamtexto);
			tecla.setTypeface(typeface, Typeface.BOLD);
			// A key's top is offsetini + (altteclas + esplinha) * linha, and intervalo skips that
			// many empty column slots before the key.
			offsetcol = offsetini
					+ altteclas
					* teclados().get(numteclado).teclas
							.get(i).linha + esplinha
					* teclados().get(numteclado).teclas
							.get(i).linha;
			offsetlinha += (comptecla + espcol)
					* teclados().get(numteclado).teclas
							.get(i).intervalo;
			// A key spans tamanho columns and tamanho - 1 gaps: tamanho 2 gives 2 * 100 + 8 = 208
			// px. Its hit area adds one gap on each side, 224 px, shifted espcol left and esplinha
			// up.
			layoutParams = new FrameLayout.LayoutParams(
					comptecla
							* teclados().get(numteclado).teclas
									.get(i).tamanho
							+ espcol
							* (teclados().get(numteclado).teclas
									.get(i).tamanho - 1), altteclas);
			layoutParams.setMargins(offsetlinha, offsetcol, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			tecla.setLayoutParams(layoutParams);
			teclaslayout.add(tecla);
			frameteclado.addView(tecla);

			teclaaux = new AutoResizeTextView(this);
			teclaaux.setId(i);
			teclaaux.setBackgroundColor(Color.TRANSPARENT);
			layoutParams = new FrameLayout.LayoutParams(
					comptecla
							* teclados().get(numteclado).teclas
									.get(i).tamanho
							+ espcol
							* (teclados().get(numteclado).teclas
									.get(i).tamanho + 1), altteclas + esplinha
							* 2);
			layoutParams.setMargins(offsetlinha - espcol, offsetcol - esplinha,
					0, 0);
			layoutParams.gravity = Gravity.TOP;
			teclaaux.setLayoutParams(layoutParams);
			teclaaux.setOnClickListener(this);
			buttonEffect(teclaaux);
			teclasvar.add(teclaaux);
			frameteclado.addView(teclaaux);

			offsetlinha += comptecla
					* teclados().get(numteclado).teclas
							.get(i).tamanho
					+ espcol
					* teclados().get(numteclado).teclas
							.get(i).tamanho;
			try {

				// A row closes when the next key has a higher linha. For the last key, get(i + 1)
				// throws, the exception is caught, and that row is closed after the loop.
				if (teclados().get(numteclado).teclas
						.get(i + 1).linha > teclados()
						.get(numteclado).teclas.get(i).linha) {
					complinhas
							.add(offsetlinha
									- inilinhas.get(inilinhas.size() - 1)
									+ espcol);
					// Without alinhamento, each row is indented 15 px per row number plus one, so
					// row 2 starts 45 px past margemteclado.
					if (!teclados().get(numteclado).alinhamento)
						offsetlinha = margemteclado
								+ 15
								* (teclados().get(numteclado).teclas
										.get(i + 1).linha + 1);
					else
						offsetlinha = margemteclado;

					maximolinha.add(i);
					minimolinha.add(i + 1);
					// The new row's highlight starts at the left edge of its first key's hit area,
					// after that key's intervalo slots.
					inilinhas.add(offsetlinha
							+ (comptecla + espcol)
							* teclados().get(numteclado).teclas
									.get(i + 1).intervalo - espcol);
				}
			} catch (Exception e) {
			}
		}
		// Closes the width of the last row. desenharsugestoes then adds that row's maximolinha.
		complinhas.add(offsetlinha - inilinhas.get(inilinhas.size() - 1)
				+ espcol);
		desenharsugestoes();

		if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea > 0) {
			// The getParent check adds areaclik and btarea only once, since desenharteclado runs
			// again after a zoom. The sweep window is the screen divided by numarea: 4 areas on
			// 1080 x 1920 gives 270 x 480.
			if (btarea.getParent() == null) {
				frame.addView(new areaclik(getApplicationContext()));
				areaclik.alt = height
						/ PriveTix.utilizadores
								.get(PriveTix.idutilizador).numarea;
				areaclik.cmp = width
						/ PriveTix.utilizadores
								.get(PriveTix.idutilizador).numarea;
				layoutParams = new FrameLayout.LayoutParams(width, height);
				layoutParams.setMargins(0, 0, width, height);
				layoutParams.gravity = Gravity.TOP;
				btarea.setLayoutParams(layoutParams);
				frame.addView(btarea);
			}
		} else if (varrimento) {
			// A new 0 x 0 highlight is put into frameteclado on each redraw, so its layout params
			// come straight from the row and key geometry. The first timer tick sizes it.
			btvar = new Button(this);
			btvar.setBackgroundResource(R.drawable.varrimento);
			layoutParams = new FrameLayout.LayoutParams(0, 0);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			btvar.setLayoutParams(layoutParams);
			frameteclado.addView(btvar);
			numlinha = 0;
			var = 0;
			escolheu = false;
			passou = false;

			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).feedbackvar) {
				// -100 keeps the bar off screen until a tick places it. The bar is created once
				// and lives in frame, not frameteclado, so it survives keyboard redraws.
				feedbackY = -100;
				if (btvarfeedback == null) {
					btvarfeedback = new ImageButton(this);
					btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
					layoutParams = new FrameLayout.LayoutParams(width, 50);
					layoutParams.setMargins(0, 0, width, 5);
					layoutParams.gravity = Gravity.TOP;
					btvarfeedback.setLayoutParams(layoutParams);
				}
				if (btvarfeedback.getParent() == null)
					frame.addView(btvarfeedback);
			}
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).cliqueParaComecarVar) {
				// With cliqueParaComecarVar, scanning starts paused and its views hidden, and the
				// first click in onClick shows them.
				down = true;
				esperaclique = true;
				try {
					btvar.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
				}
				try {
					btvarfeedback.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
				}
			}
		}
	}

	// Closes the last row. Teclado draws its suggestion row here, before the scanning views.
	void desenharsugestoes() {
		// Records the last row's last index, the key count minus one plus any suggestions.
		maximolinha.add(sugestoes.length
				+ teclados().get(numteclado).teclas
						.size() - 1);
	}

	@Override
	public void onClick(View v) {
		// Every click counts as activity for the dimming timer.
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		if (!apagou && !esperaclique) {
			if (varrimento) {
				if (escolheu) {
					// During key scanning the click chooses the highlighted key, and the scan then
					// restarts from row 0.
					carregou(minimolinha.get(numlinha) + var);
					numlinha = 0;
					var = 0;
					escolheu = false;
					passou = false;
				} else {
					// During row scanning the click picks the row and moves the highlight to its
					// first key. Because passou is false, the next tick places it on that same key
					// again and speaks it, and only the tick after that moves on.
					var = 0;
					escolheu = true;
					passou = false;
					btvar.setLayoutParams(teclasvar.get(minimolinha.get(numlinha)
							+ var).getLayoutParams());
					vezes = (PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis()))
							/ (float) PriveTix.tempo + 1f;
					layoutParams = (FrameLayout.LayoutParams) teclasvar.get(minimolinha.get(numlinha)+ var).getLayoutParams();
					feedbackY = layoutParams.topMargin + (height - alturateclado);
					feedbackX = layoutParams.leftMargin;
				}
			} else {
				// With raio 0, or once zoomed, a touch chooses the key whose id matches the hit
				// area.
				if (PriveTix.utilizadores
						.get(PriveTix.idutilizador).raio == 0 || expandiu) {
					carregou(v.getId());
				} else {
					// zoom the keyboard around the touched key
					scale = 2.5f;
					meio = 1.5f;

					// Every view is scaled 2.5 times and shifted by 1.5 times the touched view's
					// position plus difx. With x 500 on a 1000 px width and a 100 px key, difx is
					// 50, so the key moves to 425 and spans 425..675, covering its old centre at
					// 550.
					difx = (int) (v.getWidth() * (v.getX() / width));
					dify = (int) (v.getHeight() * (v.getY() / alturateclado));

					// One loop covers both lists, which works because teclaslayout and teclasvar
					// hold the same number of views.
					for (i = 0; i < teclaslayout.size(); i++) {
						// teclas
						layoutParams = new FrameLayout.LayoutParams(
								(int) (teclaslayout.get(i).getWidth() * scale),
								(int) (teclaslayout.get(i).getHeight() * scale));
						layoutParams.setMargins(
								(int) ((teclaslayout.get(i).getX() * scale
										- v.getX() * meio - difx * meio)),
								(int) ((teclaslayout.get(i).getY() * scale
										- v.getY() * meio - dify * meio)), 0,
								0);
						layoutParams.gravity = Gravity.TOP;
						teclaslayout.get(i).setTextSize(tamtextoteclado
								* scale);
						teclaslayout.get(i).setLayoutParams(layoutParams);
						// vars
						layoutParams = new FrameLayout.LayoutParams(
								(int) (teclasvar.get(i).getWidth() * scale),
								(int) (teclasvar.get(i).getHeight() * scale));
						layoutParams.setMargins(
								(int) (teclasvar.get(i).getX() * scale
										- v.getX() * meio - difx * meio),
								(int) (teclasvar.get(i).getY() * scale
										- v.getY() * meio - dify * meio), 0, 0);
						layoutParams.gravity = Gravity.TOP;
						teclasvar.get(i).setLayoutParams(layoutParams);
					}
					// tecla inicio
					layoutParams = new FrameLayout.LayoutParams(
							(int) (teclainicio.getWidth() * scale),
							(int) (teclainicio.getHeight() * scale));
					layoutParams.setMargins(
							(int) (teclainicio.getX() * scale - v.getX()
									* meio - difx * meio),
							(int) (teclainicio.getY() * scale - v.getY()
									* meio - dify * meio), 0, 0);
					layoutParams.gravity = Gravity.TOP;
					teclainicio.setTextSize(tamtextoteclado * scale);
					teclainicio.setLayoutParams(layoutParams);
					// image
					layoutParams = new FrameLayout.LayoutParams(
							(int) (im.getWidth() * scale),
							(int) (im.getHeight() * scale));
					layoutParams.setMargins(
							(int) (im.getX() * scale - v.getX() * meio - difx
									* meio),
							(int) (im.getY() * scale - v.getY() * meio - dify
									* meio), 0, 0);
					layoutParams.gravity = Gravity.TOP;
					im.setLayoutParams(layoutParams);
					expandiu = true;
					auxesconde = 0;
					// redraw the normal keyboard after a while
					timeresconde = new CountDownTimer(
							PriveTix.utilizadores
									.get(PriveTix.idutilizador).tempvarr * 3,
							PriveTix.utilizadores
									.get(PriveTix.idutilizador).tempvarr) {
						@Override
						public void onTick(long millisUntilFinished) {
							if (auxesconde == 1) {
								desenharteclado();
							}
							auxesconde++;
						}

						@Override
						public void onFinish() {
						}
					}.start();
				}
			}
		} else {
			// A click on a dimmed screen, or while the first click is awaited, only wakes things
			// up: brightness is restored, btpreto shrinks, and scanning resumes and is shown. No
			// key is chosen.
			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou = false;
			down = false;
			layoutParams = new FrameLayout.LayoutParams(0, 0);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			btpreto.setLayoutParams(layoutParams);
			esperaclique = false;
			try {
				btvar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			try {
				btvarfeedback.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
	}

	// The key at index indice of teclados(), as desenharteclado lays them out, was chosen.
	void carregou(int indice) {
		clicou(teclados().get(numteclado).teclas.get(indice).funcao);
	}

	// The keypad's keyboards; Teclado draws PriveTix.teclados instead.
	ArrayList<Tecladosclass> teclados() {
		return PriveTix.tecladonumerico;
	}

	void clicou(String funcao) {
		// A funcao containing "@@@" is a command named by everything after its first three
		// characters. Any other funcao is text to append.
		if (funcao.contains("@@@")) {
			String s = funcao.substring(3);
			if (s.equalsIgnoreCase("delete")) {
				if (texto.getText().length() > 0)
					texto.setText(texto.getText().subSequence(
							0,
							texto.getText().length() - 1));
				texto.setSelection(texto.getText().length());
			} else if (s.equalsIgnoreCase("voltar")) {
				if (origem.equalsIgnoreCase(getString(R.string.titulo_chamadas)))
					startActivity(new Intent(this, Chamadas.class));
				else if (origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas))) {
					startActivity(new Intent(this, ChamadasVideo.class));
					finish();
				} else {
					if (origem.equalsIgnoreCase(getString(R.string.titulo_sms)))
						startActivity(new Intent(this, Sms.class));
					else if (origem.equalsIgnoreCase(getString(R.string.doc))) {
						setResult(RESULT_CANCELED, getIntent());
						saiu = true;
						finish();
					} else {
						startActivity(new Intent(this, Menuinicial.class));
					}
				}
				saiu = true;

			} else {
				// A confirm with an empty field goes back according to origem, as voltar does.
				if (texto.getText().toString().equals("")) {
					if (origem.equalsIgnoreCase(getString(R.string.titulo_chamadas)))
						startActivity(new Intent(this, Chamadas.class));
					else if (origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas)))
						startActivity(new Intent(this, ChamadasVideo.class));
					else if (origem.equalsIgnoreCase(getString(R.string.titulo_sms)))
						startActivity(new Intent(this, Sms.class));
					else if (origem.equalsIgnoreCase(getString(R.string.doc))){
						setResult(RESULT_CANCELED, getIntent());
						saiu = true;
						finish();
					}
					else
						startActivity(new Intent(this, Menuinicial.class));
					saiu = true;
				} else {
					if (origem.equalsIgnoreCase(getString(R.string.titulo_chamadas))) {
						// When addcontact is on and getContactName returns the number unchanged,
						// no contact matched. Pergunta is then opened for a result, with down set
						// so the scan stays paused meanwhile.
						if (PriveTix.utilizadores.get(
								PriveTix.idutilizador).addcontact
								&& getContactName(
										texto.getText().toString()).equals(
										texto.getText().toString())) {
							down = true;
							ourIntent = new Intent(this, Pergunta.class);
							ourIntent.putExtra("numero", texto.getText()
									.toString());
							ourIntent.putExtra("funcao", "chamada");
							startActivityForResult(ourIntent, 1);
							saiu = true;
						} else {
							startActivity(new Intent(
									Intent.ACTION_CALL,
									Uri.parse("tel:"
											+ Uri.encode(texto.getText()
													.toString()))));
							saiu = true;
							finish();
						}
					} else if (origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas))) {
						// Sets PriveTix.chamadavideo, then sends the number in a tel: URI with the
						// "videocall" extra.
						PriveTix.chamadavideo = true;
						Intent i = new Intent("com.android.phone.videocall");
						i.putExtra("videocall", true);
						i.setData(Uri.parse("tel:" + Uri.encode(texto.getText().toString())));
						startActivity(i);
						saiu = true;
						finish();
					} else if (origem.equalsIgnoreCase(getString(R.string.titulo_sms))) {
						if (PriveTix.utilizadores.get(
								PriveTix.idutilizador).addcontact
								&& getContactName(
										texto.getText().toString()).equals(
										texto.getText().toString())) {
							down = true;
							ourIntent = new Intent(this, Pergunta.class);
							ourIntent.putExtra("numero", texto.getText()
									.toString());
							ourIntent.putExtra("nova", false);
							ourIntent.putExtra("funcao", "sms");
							startActivityForResult(ourIntent, 1);
							saiu = true;
						} else {
							Intent sms = new Intent(this, Verconversa.class);
							sms.putExtra("numero", texto.getText() + "");
							startActivity(sms);
							saiu = true;
							finish();
						}
					} else if (origem.equalsIgnoreCase(getString(R.string.doc))) {
						Intent intent = getIntent();
						// The page field holds only digits checked against maxpag by the branch
						// below, so parsing it gives the chosen page.
						intent.putExtra("result", Integer.parseInt(texto.getText().toString()));
						setResult(RESULT_OK, intent);// RESULT_OK = -1
						saiu = true;
						finish();
					}
				}
			}
		} else {
			if (origem.equalsIgnoreCase(getString(R.string.doc))){
				if (funcao.equals("#") || funcao.equals("*")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Apenas são permitidos digitos",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setTextSize(40f);
					toast.show();
				}
				else {
					// The digit is appended only if the resulting number is at most maxpag. With
					// maxpag 12, "1" then "2" gives 12 and is accepted, but "1" then "5" gives 15,
					// so a toast is shown and the text stays "1".
					if (Integer.parseInt(texto.getText()+funcao)<=maxpag){
						texto.setText(texto.getText()+funcao.toUpperCase());
						texto.setSelection(texto.getText().length());
					}
				else{
					Toast toast = Toast.makeText(getApplicationContext(),
							"O numero de paginas é "+maxpag,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
						LinearLayout toastLayout = (LinearLayout) toast.getView();
					    TextView toastTV = (TextView) toastLayout.getChildAt(0);
					    toastTV.setTextSize(40f);
					    toast.show();
				}
			}
			}else{
			// For the other origins each key's funcao is appended upper-cased and the cursor moves
			// to the end.
			texto.setText(texto.getText()+funcao.toUpperCase());
			texto.setSelection(texto.getText().length());
			}
		}
	}

	private String getContactName(String number) {
		int n = 0;
		try {
			// A number that does not parse, such as one too long for an int, leaves n at 0 and the
			// lookup still runs. Only a negative parse returns the desconhecido string.
			n = Integer.parseInt(number);
		} catch (Exception e) {
		}

		if (n < 0)
			return this.getString(R.string.desconhecido);

		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };

		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));

		Cursor cursor = this.getContentResolver().query(contactUri,
				projection, null, null, null);

		// With no match the number itself is returned, which callers treat as no existing contact.
		String contactName = number;
		if (cursor != null && cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if (cursor != null)
			cursor.close();
		return contactName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent getdata) {
		if (requestCode == 1) {
			if (origem.equalsIgnoreCase(getString(R.string.titulo_chamadas))) {
				if (resultCode == RESULT_OK) {
					Bundle ligar = getdata.getExtras();
					// A param_result of "0" from Pergunta opens Teclado to add the number as a
					// contact. Any other value goes ahead with the call. A result other than
					// RESULT_OK leaves this screen open.
					if (ligar.getString("param_result").equalsIgnoreCase("0")) {
						ourIntent = new Intent(this, Teclado.class);
						ourIntent.putExtra("numero", ligar.getString("numero"));
						ourIntent.putExtra("opcao", "adicionarcontacto");
						startActivity(ourIntent);
					} else {
						startActivity(new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ Uri.encode(ligar.getString("numero")))));
					}
					saiu = true;
					finish();
				}
			} else {
				if (resultCode == RESULT_OK) {
					Bundle ligar = getdata.getExtras();
					if (ligar.getString("param_result").equalsIgnoreCase("0")) {
						ourIntent = new Intent(this, Teclado.class);
						ourIntent.putExtra("numero", ligar.getString("numero"));
						ourIntent
								.putExtra("opcao", "adicionarcontactosms");
						ourIntent.putExtra("nova", false);
						startActivity(ourIntent);
					} else {
						ourIntent = new Intent(this, Verconversa.class);
						ourIntent.putExtra("numero", ligar.getString("numero"));
						ourIntent.putExtra("nova", getIntent().getBooleanExtra("nova", false));
						startActivity(ourIntent);
					}
					saiu = true;
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, getdata);
	}

	@Override
	public void onInit(int status) {
	}
}
