/*
 * Shows a web page in a WebView under a title bar (icon, title, current address) and above a row
 * of up to four command keys: back, scroll down, scroll up and close. The user can drive it by
 * touch, by scanning with a single switch when PriveTix.varrimento is set, or by an area pointer
 * when the user's numarea is above zero. onCreate starts several CountDownTimers that restart
 * themselves in onFinish, so they tick for the whole life of the activity and share static and
 * instance state. One timer steps the scan highlight, one sweeps the pointer box, and one types
 * pending text from textoescrever into the page. Others open the Teclado screen when a soft
 * keyboard appears, finish on the close flags, dim the screen after inactivity and animate a
 * feedback bar. A chosen point becomes a synthetic DOWN/UP touch sent to the WebView, desenhar
 * rebuilds every view, and onDestroy cancels all timers.
 */
package com.PriveTix.Final;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.PriveTix.escritasimbolos.TabelasComu;
import com.Magickey.PriveTix.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class Web extends Activity implements OnClickListener, OnInitListener {

	/**
	 * Key tiles built by desenhar, one per drawn key position. The scan highlight (var), the hit
	 * test in descobreidclique and buttonEffect (through the view id) all index into this list, so
	 * it must be rebuilt together with the views.
	 */
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	AutoResizeTextView texto;
	LayoutParams layoutParams;
	LinearLayout.LayoutParams linearLayoutParams;
	LayoutParams buttonLayoutParams;
	Button btok;
	/**
	 * Index into buttons of the key that is highlighted or was hit. It is set by the scanning
	 * timer and by descobreidclique, and it is read by onClick and clicaarea to pick the action.
	 */
	public static int var;
	/**
	 * Scan row: 0 is the page area and 1 is the key row. It starts at -1, so the first scanning
	 * tick raises it to 0 and falls into the branch that highlights the page.
	 */
	static int numlinha = -1;
	int comp, keyRowHeight;
	public static int width, height;

	/**
	 * Global pause flag. While it is true, the scan, sweep and feedback timers skip their work. It
	 * is set on switch or key press, after a tap when the user must click to resume, and when the
	 * screen dims. It is cleared on release or wake.
	 */
	static boolean down = false;
	/**
	 * fazerx and fazery tell timerweb which offset of the MyGraphics box to advance: arrayx while
	 * fazerx is set, arrayy while fazery is set.
	 */
	public static boolean fazerx = false;
	public static boolean fazery = false;

	LinearLayout titulo;
	ImageView imagem;
	TextView tvtexto;
	static int margem;
	/**
	 * True once the scan has selected a row. Scanning then moves inside that row (keys or the page
	 * pointer) instead of alternating between rows.
	 */
	static boolean escolheu;

	/**
	 * Group width per menu level, used as the divisor in clicar to decide how many keys one touch
	 * covers at the next level.
	 */
	static int[] colunasclick = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
	String[] result;
	String resultt;
	WebView web;
	TextToSpeech talker;
	MySQLiteHelper db;
	Button btpreto;
	ImageButton tileButton;
	Button keyButton;
	Typeface typeface;
	/**
	 * Current menu level; botoes[nivel] holds the teclas indexes shown at that level. The scanning
	 * clock lowers it by one after 5 s without a scan step.
	 */
	static int nivel = 0;
	int nummen;
	boolean leftPage = true;
	/**
	 * Set elsewhere to close this screen; timerfechar polls it together with PriveTix.fechar every
	 * 750 ms.
	 */
	public static boolean fechar = false;
	ProgressBar spinner;

	/**
	 * Side result of getPrimaryKeyCode, read by enviartecla right after the call: 0 sends a plain
	 * key and 1 sends it with left Shift.
	 */
	static int tipotecla = 0;
	boolean audioRouted, spek;
	int mode;
	/**
	 * Text waiting to be typed into the page. timerteclado sends it followed by Enter, then
	 * empties it, so an empty string means nothing is pending.
	 */
	public static String textoescrever = "";
	
	AudioManager manager;

	/**
	 * Labels of the four actions, indexed by action number. An empty label hides that key in
	 * desenhar and drops it from menus in removeinvisivel.
	 */
	String[] teclas;
	int tamtexto;
	int tempofeedback;
	WindowManager.LayoutParams janela;
	/**
	 * True while the screen is dimmed by timerdesliga. The next onClick then only wakes the screen
	 * and runs no action.
	 */
	Boolean apagou = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature request must come before setContentView, which is why the title is
		// removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// Reset so the first pause after creation is treated as leaving the screen unless a
		// deliberate exit or the keyboard detector sets it again.
		leftPage = false;
		esperaclique = false;
		
		
		// Default sweep interval in ms for the pointer timers. The check on tempo1 further down
		// may replace it.
		intervalo=PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		setContentView(R.layout.activity_web);

		// Slot 2 (scroll up) starts empty, so that key is hidden while the page is at its top;
		// scrolling down fills it in.
		teclas = new String[4];
		teclas[0] = getString(R.string.para_tras);
		teclas[1] = getString(R.string.descer_pagina);
		teclas[2] = "";
		teclas[3] = getString(R.string.fechar);
		
		fechar=false;

		spinner = new ProgressBar(this, null,android.R.attr.progressBarStyle);
		spinner.getIndeterminateDrawable().setColorFilter(0xE0F47521,android.graphics.PorterDuff.Mode.MULTIPLY);
		
		// Without scanning, each level's group width follows the user's colunas setting; with
		// scanning it is fixed at 4, so one scan selection at level 0 covers exactly one key.
		if (!PriveTix.varrimento) {
			for (int i = 0; i < linhasclick.length; i++) {
				linhasclick = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
				colunasclick[i] = PriveTix.utilizadores
						.get(PriveTix.idutilizador).colunas;
			}
		}

		else {
			linhasclick = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
			colunasclick = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		}
		
		// Pointer and level state is static or shared with MyGraphics and outlives an earlier
		// instance of this screen, so it is cleared before any timer starts.
		fazerx = false;
		fazery = false;
		MyGraphics.arrayx = 0;
		MyGraphics.arrayy = 0;
		MyGraphics.espera = false;
		nivel = 0;
		// The top level lists all four actions in teclas order.
		botoes[0] = new int[] { 0, 1, 2, 3 };

		// Transparent switch target. In scanning mode desenhar stretches it over the whole screen,
		// so any touch on it runs onClick.
		btok = new Button(this);
		btok.setBackgroundColor(0x0000);
		btok.setOnClickListener(this);
		// Time of the last typed text or keyboard launch; timerdetectteclado waits 5 s after it
		// before it opens Teclado again.
		tempoultimo = Calendar.getInstance();

		// Invisible button placed over the page area. It takes pointer touches, or scan clicks,
		// instead of the WebView itself.
		btweb = new Button(this);
		btweb.setBackgroundColor(0x0000);
		frame = (FrameLayout) findViewById(R.id.frame);

		frame.getDrawingCache();

		db = new MySQLiteHelper(this);

		web = new WebView(this);
		web.setBackgroundColor(0x0000);

		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadsImagesAutomatically(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setDisplayZoomControls(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setDefaultTextEncodingName("utf-8");

		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// After a fallback search finishes loading, its history is cleared so Back does
				// not return to the address that failed.
				if (progress == 100 && ClearHistory) {
					view.clearHistory();
					ClearHistory = false;
					
				}

				// At 100 % progress the address bar is updated, the page background is made opaque
				// again after the transparent one set before a synthetic tap, and the site's base
				// address is stored. url is only created by desenhar, so an exception before the
				// first draw is swallowed here.
				if (progress == 100) 
				{
					try
					{							
					
					leftPage = false;
					url.setText(web.getUrl());
					web.setBackgroundColor(0xffffffff);
					db.adicionar(getbaseUrl(web.getUrl()), 10, ""
							+ PriveTix.idutilizador);
			}
					catch(Exception e){}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				Log.e("alert triggered", message);

				result.confirm();

				return true;
			}
		});

		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
								
				try
				{
				
				Log.v("erro web " + web.getUrl(), "codigo erro " + errorCode
						+ " desc " + description);
				// On a load error it searches for the original link text instead, unless the
				// failing page is already that search, which stops a reload loop. The exception
				// guard covers a null current URL or a missing link extra.
				if (!web.getUrl().equals(
						"https://www.google.pt/search?q="
								+ URLEncoder.encode(getIntent().getStringExtra("link"), "UTF-8")))
					
				{
					
					web.loadUrl("https://www.google.pt/search?q="
							+ URLEncoder.encode(getIntent().getStringExtra("link"), "UTF-8"));
					ClearHistory = true;
				}
				
				
			}
				catch(Exception e){}
				

			}

		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets pages start media without a user gesture, since the user may only tap through
			// synthetic events.
			web.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		try {
			if (getIntent().getStringExtra("link").contains(".")) {
				if (getIntent().getStringExtra("link").contains("://"))
					web.loadUrl(getIntent().getStringExtra("link"));

				else
					web.loadUrl("http://" + getIntent().getStringExtra("link"));

			}

			else

				web.loadUrl("https://www.google.pt/search?q="
						+ URLEncoder.encode(getIntent().getStringExtra("link"), "UTF-8"));
		} catch (Exception e) {

			Log.v("erro", "erro " + e);
		}
		Log.v("teste web", "varr" + PriveTix.varrimento + "velo:"
				+ PriveTix.utilizadores
						.get(PriveTix.idutilizador).velo1 + " Tempo"
				+ PriveTix.utilizadores.get(PriveTix.idutilizador).tempo1);
		// An unset pointer speed (0, as a new user has) would make the timers below tick without
		// pause and freeze the screen, so it keeps the sweep interval.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).tempo1 > 0)
			intervalo = PriveTix.utilizadores
					.get(PriveTix.idutilizador).tempo1;

		// Direct pointer mode (no scanning, no areas). Each tap on btweb moves one step through a
		// sequence: place a box and start the horizontal sweep, then freeze it and start a
		// one-second wait, then tap the page at the swept point.
		if (!PriveTix.varrimento
				&& PriveTix.utilizadores
						.get(PriveTix.idutilizador).numarea == 0) {

			btweb.setOnTouchListener(new View.OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP
							&& MyGraphics.espera == false) {

						// cima and baixo each swallow exactly one release and are then cleared.
						if (cima) {
							cima = false;
							return true;
						} else if (baixo) {
							baixo = false;
							return true;
						}

						else if (!fazerx && !fazery) {

							MyGraphics.arrayx = 0;
							MyGraphics.arrayy = 0;

							// Steps are 1 % of the box size with a floor of 1, so the sweep always
							// advances: a 270 px box gives 2 px per tick and a 50 px box gives 1.
							saltox = (int) (MyGraphics.cmp * 0.01f);
							if (saltox < 1)
								saltox = 1;
							saltoy = (int) (MyGraphics.alt * 0.01f);
							if (saltoy < 1)
								saltoy = 1;
							fazerx = true;

							// The box is centred on the touch and kept on screen: with width 1080
							// and a 270 px box, a touch at x 1050 gives 915, and since 915 + 270 >
							// 1080 it becomes 810.
							MyGraphics.x = event.getRawX() - MyGraphics.cmp
									/ 2.0f;

							if (MyGraphics.x < 0)
								MyGraphics.x = 0;

							else if (MyGraphics.x + MyGraphics.cmp > width)
								MyGraphics.x = width - MyGraphics.cmp;

							MyGraphics.y = event.getRawY()
									- MyGraphics.alt / 2.0f;

							// Vertically the box stays below the title bar and above the key row,
							// which starts at 80 % of the height; on a 1920 px screen that is
							// between 192 and 1536.
							if (MyGraphics.y < tamtitulo)
								MyGraphics.y = tamtitulo;

							else if (MyGraphics.y + MyGraphics.alt > height
									- (height * 0.2)) {

								MyGraphics.y = (int) (height - height * 0.2 - MyGraphics.alt);

							}

						}

						else {
							// arrayx back at 0 means the sweep wrapped with no choice, so the
							// horizontal sweep restarts.
							if (MyGraphics.arrayx == 0) {

								fazerx = true;
							}

							else if (MyGraphics.arrayy == 0) {

								// The horizontal position is frozen and a one-second deadline is
								// stored in MyGraphics.esp with espera set; the next release then
								// goes to the espera branch below.
								fazerx = false;

								MyGraphics.esp = Calendar.getInstance();
								MyGraphics.ultim = Calendar.getInstance();

								MyGraphics.esp.add(Calendar.MILLISECOND, 1000);

								MyGraphics.espera = true;

							}

							else {
								fazerx = false;
								fazery = false;

								float x = MyGraphics.x + MyGraphics.arrayx
										+ 0.f;
								// The WebView sits 10 % of the height down the frame (see
								// desenhar), so subtracting height * 0.1 turns frame coordinates
								// into WebView coordinates.
								float y = MyGraphics.y + MyGraphics.arrayy
										- (height * 0.1f) + 0;

								MyGraphics.arrayx = 0;
								MyGraphics.arrayy = 0;

								 
								// A transparent background while the tap loads; onProgressChanged
								// makes it white again at 100 %.
								web.setBackgroundColor(0x0000);

								final long downTime = SystemClock
										.uptimeMillis();
								final long eventTime = SystemClock
										.uptimeMillis();

								Log.v("x: " + x, "Y: " + y + " testearea6");

								// A DOWN and an UP with the same times and coordinates make the
								// WebView see a single tap at that point.
								MotionEvent motionEvent = MotionEvent
										.obtain(downTime, eventTime,
												MotionEvent.ACTION_DOWN, x, y,
												0);
								web.dispatchTouchEvent(motionEvent);

								motionEvent = MotionEvent.obtain(downTime,
										eventTime, MotionEvent.ACTION_UP, x, y,
										0);
								web.dispatchTouchEvent(motionEvent);

								// With click-to-start enabled, the tap pauses everything and waits
								// for one onClick before the scan resumes. Both highlight views
								// are hidden, and each hide has its own guard because those views
								// exist only after a scanning draw.
								if (PriveTix.utilizadores
										.get(PriveTix.idutilizador).cliqueParaComecarVar) {

									down = true;
									esperaclique = true;
									try {
										btvar.setVisibility(View.INVISIBLE);
										
									} catch (Exception e) {}
									
									try {
										btvarfeedback
												.setVisibility(View.INVISIBLE);
										
									} catch (Exception e) {}
									

								}

							}
						}
						return true;
					}

					else if (event.getAction() == MotionEvent.ACTION_UP
							&& MyGraphics.espera) {
						MyGraphics.espera = false;
						fazerx = false;
						fazery = false;

						float x = MyGraphics.x + MyGraphics.arrayx + 0f;
						float y = MyGraphics.y + MyGraphics.arrayy + 5
								- (height * 0.1f) + 0;

						MyGraphics.arrayx = 0;
						MyGraphics.arrayy = 0;
				 
						web.setBackgroundColor(0x0000);

						final long downTime = SystemClock.uptimeMillis();
						final long eventTime = SystemClock.uptimeMillis();

						Log.v("x: " + x, "Y: " + y + " testearea7");

						MotionEvent motionEvent = MotionEvent.obtain(downTime,
								eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
						web.dispatchTouchEvent(motionEvent);

						motionEvent = MotionEvent.obtain(downTime, eventTime,
								MotionEvent.ACTION_UP, x, y, 0);
						web.dispatchTouchEvent(motionEvent);

						if (PriveTix.utilizadores
								.get(PriveTix.idutilizador).cliqueParaComecarVar) {

							down = true;
							esperaclique = true;
							try {
								btvar.setVisibility(View.INVISIBLE);
								
							} catch (Exception e) {	}
							
							try {
								btvarfeedback.setVisibility(View.INVISIBLE);
								
							} catch (Exception e) {}
							
						}

						
						return true;
					}
					// Only releases are consumed; DOWN and MOVE return false.
					return false;
				}
			});
		} else if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea == 0) {

			// In scanning mode without areas, a press on the page area counts as a switch click.
			btweb.setOnClickListener(this);
		}

		// One density-independent pixel in screen pixels, used as the spacing unit in every
		// layout.
		margem = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics());

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");

		ultimo = Calendar.getInstance();

		// A 999999 ms countdown that restarts in onFinish, so it ticks every intervalo ms without
		// end. Each tick advances the active offset by one step. At the box edge the sweep ends: a
		// 270 px box with 2 px steps at 50 ms ends after 135 ticks, about 6.75 s.
		timerweb = new CountDownTimer(999999, intervalo) {
			public void onTick(long millisUntilFinished) {

				if (!down) {
					if (fazerx) {
						MyGraphics.arrayx += saltox;
						if (MyGraphics.arrayx >= MyGraphics.cmp) {
							MyGraphics.arrayx = 0;
							fazerx = false;
							fazery = false;
							escolheu = false;
						}
					}

					else if (fazery) {
						MyGraphics.arrayy += saltoy;
						if (MyGraphics.arrayy >= MyGraphics.alt) {
							MyGraphics.arrayx = 0;
							MyGraphics.arrayy = 0;

							fazery = false;
							escolheu = false;
						}
					}

				}

			}

			public void onFinish() {

				start();
			}
		}.start();

		// Main scanning clock, one step every PriveTix.tempo ms.
		timer = new CountDownTimer(999999, PriveTix.tempo) {
			public void onTick(long millisUntilFinished) {
				try
				{
				// After 5 s since ultimo, one menu level is popped and redrawn. ultimo is also
				// refreshed on every active scan step, so while scanning runs this only happens
				// once the scan is paused or idle.
				if ((Calendar.getInstance().getTimeInMillis() -
						ultimo.getTimeInMillis()) > 5000) {

					if (nivel >0) {
						nivel--;
						
						desenhar();
					}

					ultimo = Calendar.getInstance();
				}
				
				// A scan step runs only when not paused, not sweeping the pointer and not inside
				// the MyGraphics wait.
				if (PriveTix.varrimento && !down && !fazerx && !fazery && !MyGraphics.espera) {
					ultimo = Calendar.getInstance();

					if (escolheu) {// buttons
						// The first tick inside the row (passou false) highlights key var and
						// speaks its label without moving. Later ticks move to the next key, and
						// after the last one the scan returns to row mode on the page, e.g. with 4
						// keys: 0, 1, 2, 3, then the page.
						if (!passou) {

							passou = true;
							btvar.setLayoutParams(buttons.get(var)
									.getLayoutParams());
							
							if (PriveTix.utilizadores
									.get(PriveTix.idutilizador).feedback)
								say(teclas[botoes[nivel][var]].toLowerCase());

						} else {

							var += 1;
							if (var == buttons.size()) {

								passou = false;
								var = 0;
								escolheu = false;
								numlinha = 0;

								btvar.setLayoutParams(btweb.getLayoutParams());

								// vezes is the share of one scan period still left since ultimo.
								// ultimo was just reset, so it stays near 1, e.g. tempo 2000 and
								// 20 ms elapsed give 0.99. The feedback timer divides its step by
								// it.
								vezes = (float) (PriveTix.tempo
										-(Calendar.getInstance()
												.getTimeInMillis() - ultimo
												.getTimeInMillis()))
										/ PriveTix.tempo;

								// altclick and feedbackX/Y restart the feedback bar at the
								// top-left of the newly highlighted target.
								buttonLayoutParams = (LayoutParams) btweb
										.getLayoutParams();
								altclick = buttonLayoutParams.height;
								feedbackY = buttonLayoutParams.topMargin;
								feedbackX = buttonLayoutParams.leftMargin;
								
							}

							else {

								btvar.setLayoutParams(buttons
										.get(var).getLayoutParams());
								if (PriveTix.utilizadores
										.get(PriveTix.idutilizador).feedback)
									
									
									say(teclas[botoes[nivel][var]]
											.toLowerCase());

								vezes = (float) (PriveTix.tempo
										-(Calendar.getInstance()
												.getTimeInMillis() - ultimo
												.getTimeInMillis()))
										/ PriveTix.tempo;

								buttonLayoutParams = (LayoutParams) buttons
										.get(var).getLayoutParams();
								
								altclick = buttonLayoutParams.height;
								feedbackY = buttonLayoutParams.topMargin;
								feedbackX = buttonLayoutParams.leftMargin;
							}
						}
					} else {

						// Row scan alternates between the key row (numlinha 1) and the page (back
						// to 0).
						numlinha += 1;

						if (numlinha == 1) {

							// The key row is the bottom 20 % of the screen: on a 1920 px screen it
							// is 384 px high and starts at 1536.
							layoutParams = new LayoutParams(width, keyRowHeight);
							layoutParams.setMargins(0, height - keyRowHeight,
									width, height);
							layoutParams.gravity = Gravity.TOP;

							btvar.setLayoutParams(layoutParams);

							vezes = (float) (PriveTix.tempo
									-(Calendar.getInstance().getTimeInMillis() - ultimo
											.getTimeInMillis()))
									/ PriveTix.tempo;

							altclick = layoutParams.height;
							feedbackY = layoutParams.topMargin;
							feedbackX = layoutParams.leftMargin;
							
						}

						else {

							numlinha = 0;

							
							btvar.setLayoutParams(btweb.getLayoutParams());
							vezes = (float) (PriveTix.tempo
									-(Calendar.getInstance().getTimeInMillis() - 
											ultimo.getTimeInMillis()))
									/ PriveTix.tempo;

							buttonLayoutParams = (LayoutParams) btweb
									.getLayoutParams();
							altclick = buttonLayoutParams.height;
							
							feedbackY = buttonLayoutParams.topMargin;
							feedbackX = buttonLayoutParams.leftMargin;
							
						}

					}

				}
				}
				catch(Exception e){}
			}

			public void onFinish() {
				start();
			}
		}.start();

		// Every 750 ms, pending text is typed into the focused page and followed by an Enter press
		// and release. leftPage is reset so a later pause counts as leaving, and tempoultimo is
		// renewed so the keyboard detector does not reopen Teclado at once.
		timerteclado = new CountDownTimer(999999, 750) {
			public void onTick(long millisUntilFinished) {

				if (!textoescrever.equals("")) {
					
					leftPage = false;
					web.requestFocus();
					enviartecla(textoescrever);

					KeyEvent key =
						new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER);
						web.dispatchKeyEvent(key);
	
					 key =
						new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_ENTER);
						web.dispatchKeyEvent(key);
						
						
					textoescrever = "";
					tempoultimo = Calendar.getInstance();
					
				}

			}
			public void onFinish() {
				start();
			}
		}.start();

		// A visible display frame that differs from the frame height means a soft keyboard is up,
		// for example after the page focused a text field. It is toggled away and leftPage is set
		// so onPause keeps this screen alive. Teclado is opened with the write option and this
		// screen as origin, at most once per 5 s.
		timerdetectteclado = new CountDownTimer(999999, 750) {
			public void onTick(long millisUntilFinished) {

				try {
					Rect r = new Rect();
					frame.getWindowVisibleDisplayFrame(r);

					if (frame.getHeight() != r.height() && !leftPage) {

						((InputMethodManager) Web.this
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0, 0);
						leftPage = true;
						
					if ((Calendar.getInstance().getTimeInMillis() - tempoultimo
								.getTimeInMillis()) > 5000) {
							tempoultimo = Calendar.getInstance();
							ourIntent = new Intent(Web.this,
									Teclado.class);

							ourIntent.putExtra("opcao",
									getString(R.string.escrever));
							ourIntent.putExtra("origem",
									getString(R.string.titulo_net));
							startActivity(ourIntent);
						}
						
						
					}

				} catch (Exception e) {
				}

			}

			public void onFinish() {
				start();
			}
		}.start();

		timerfechar = new CountDownTimer(999999, 750) {
			public void onTick(long millisUntilFinished) {
			
				// Either close flag stops loading and finishes this screen on the next 750 ms
				// tick.
				if ( PriveTix.fechar||fechar) {
try
{
					web.stopLoading();
					Web.this.finish();
								}
				catch(Exception e){}
				
			}
			}

			public void onFinish() {
				start();
			}
		}.start();

		ultimo = Calendar.getInstance();

		
		// With the feedback bar enabled, one scan period is split into numfeedback steps. From
		// 2000 ms up it uses 100 steps; below that, tempo / 20 steps, so 1000 ms gives 50 steps 20
		// ms apart and 3000 ms gives 100 steps 30 ms apart.
		if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).feedbackvar) {
			
		
		feedbackX = 0;
		feedbackY = 0;
		// The first period uses vezes near 2 (the + 1), so the bar covers about half of its target
		// before the first scan step resets it.
		vezes = (float) (PriveTix.tempo
				- (Calendar.getInstance()
						.getTimeInMillis() - ultimo.getTimeInMillis()))
				/ PriveTix.tempo + 1;
		
		if(PriveTix.tempo/100>=20)
			numfeedback=100;
		else
		numfeedback = (int) PriveTix.tempo / 20;

		timerfeedback = new CountDownTimer(999999, (int)(PriveTix.tempo/numfeedback+0.5f)) {
			public void onTick(long millisUntilFinished) {

				try
				{
				if (PriveTix.varrimento && !down) {

					if (escolheu) {

						// Inside the key row, a bar 10 dp wide moves right across the highlighted
						// key. The compound assignment truncates each step to int: a 264 px key,
						// 50 steps and vezes 1 give 5 px per tick.
						feedbackX += 
								buttons.get(var).getWidth()
										/ (numfeedback * vezes);

						buttonLayoutParams = new LayoutParams(margem * 10,
								altclick);

						buttonLayoutParams.setMargins(feedbackX, feedbackY, 0,
								0);

						buttonLayoutParams.gravity = Gravity.TOP;

						btvarfeedback.setLayoutParams(buttonLayoutParams);

					} else {

						  
						// Between rows, a bar 10 dp high moves down the highlighted row: altclick
						// 1338, 50 steps and vezes 1 give 26 px per tick, so it reaches the bottom
						// in one scan period.
						feedbackY += altclick / (numfeedback * vezes);

						buttonLayoutParams = new LayoutParams(width,
								margem * 10);

						buttonLayoutParams.setMargins(feedbackX, feedbackY, 0,
								0);
						buttonLayoutParams.gravity = Gravity.TOP;

						btvarfeedback.setLayoutParams(buttonLayoutParams);

					}
				}
				}
				catch(Exception e){}
			}

			public void onFinish() {
				start();
			}
		}.start();
		
		}
		// Area mode: a full-screen btarea receives every touch and drives the areaclik box with
		// the same three-tap sequence. A final point on a key tile runs that key's action through
		// clicaarea; a point between 10 % and 70 % of the height taps the page.
		if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea > 0) {

			btarea = new ImageButton(this);
			btarea.setBackgroundColor(0x0000);

			btarea.setOnTouchListener(new View.OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch renews the inactivity time used by timerdesliga.
					ultimotempo = Calendar.getInstance().getTimeInMillis();

					if (event.getAction() == MotionEvent.ACTION_UP
							&& areaclik.espera == false) {

						if (cima) {
							cima = false;
							return true;
						} else if (baixo) {
							baixo = false;
							return true;
						}

						else if (!areaclik.fazerx && !areaclik.fazery) {

							areaclik.arrayx = 0;
							areaclik.arrayy = 0;

							saltox = (int) (areaclik.cmp * 0.01f);
							if (saltox < 1)
								saltox = 1;
							saltoy = (int) (areaclik.alt * 0.01f);
							if (saltoy < 1)
								saltoy = 1;
							areaclik.fazerx = true;

							areaclik.x = event.getRawX() - areaclik.cmp / 2.0f;

							if (areaclik.x < 0)
								areaclik.x = 0;

							else if (areaclik.x + areaclik.cmp > width)
								areaclik.x = width - areaclik.cmp;

							areaclik.y = event.getRawY() - areaclik.alt / 2.0f;

							// Unlike direct mode, the area box may cover the whole screen, from 0
							// to height.
							if (areaclik.y < 0)
								areaclik.y = 0;

							else if (areaclik.y + areaclik.alt > height)
								areaclik.y = (int) (height - areaclik.alt);
						}

						else {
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

								float x = areaclik.x + areaclik.arrayx + 0f;
								float y = areaclik.y + areaclik.arrayy + 0f;

								areaclik.arrayx = 0;
								areaclik.arrayy = 0;
								// descobreidclique also sets var to the hit tile, and
								// clicaarea(var) uses it as the action number.
								if (descobreidclique(x, y) > -1) {
									clicaarea(var);
								}

								else if (y < height * 0.7
										&& y > height * 0.1) {

									y = y + 5 - (height * 0.1f);
									
									web.setBackgroundColor(0x0000);

									final long downTime = SystemClock
											.uptimeMillis();
									final long eventTime = SystemClock
											.uptimeMillis();

									Log.v("x: " + x, "Y: " + y + " testearea1");

									MotionEvent motionEvent = MotionEvent
											.obtain(downTime, eventTime,
													MotionEvent.ACTION_DOWN, x,
													y, 0);
									web.dispatchTouchEvent(motionEvent);

									motionEvent = MotionEvent.obtain(downTime,
											eventTime, MotionEvent.ACTION_UP, x,
											y, 0);
									web.dispatchTouchEvent(motionEvent);

									if (PriveTix.utilizadores
											.get(PriveTix.idutilizador).cliqueParaComecarVar) {

										down = true;
										esperaclique = true;

										try {
											btvar
													.setVisibility(View.INVISIBLE);
											
										} catch (Exception e) {}
										
										try {
											btvarfeedback
													.setVisibility(View.INVISIBLE);
											
										} catch (Exception e) {}
										

									}

								}

							}

						}

						return true;
					}

					else if (event.getAction() == MotionEvent.ACTION_UP
							&& areaclik.espera) {
						areaclik.espera = false;
						areaclik.fazerx = false;
						areaclik.fazery = false;

						float x = areaclik.x + areaclik.arrayx + 0f;
						float y = areaclik.y + areaclik.arrayy + 5 + 0f;

						areaclik.arrayx = 0;
						areaclik.arrayy = 0;
						if (descobreidclique(x, y) > -1) {
							clicaarea(var);

						}

						else if (y < height * 0.7 && y > height * 0.1) {
							y = y - (height * 0.1f);
							
							web.setBackgroundColor(0x0000);

							final long downTime = SystemClock.uptimeMillis();
							final long eventTime = SystemClock.uptimeMillis();

							Log.v("x: " + x, "Y: " + y + " testearea2");

							MotionEvent motionEvent = MotionEvent.obtain(
									downTime, eventTime,
									MotionEvent.ACTION_DOWN, x, y, 0);
							web.dispatchTouchEvent(motionEvent);

							motionEvent = MotionEvent.obtain(downTime,
									eventTime, MotionEvent.ACTION_UP, x, y, 0);
							web.dispatchTouchEvent(motionEvent);

							if (PriveTix.utilizadores
									.get(PriveTix.idutilizador).cliqueParaComecarVar) {

								down = true;
								esperaclique = true;
								try {
									btvar.setVisibility(View.INVISIBLE);
									
								} catch (Exception e) {}
								
								try {
									btvarfeedback
											.setVisibility(View.INVISIBLE);
									
								} catch (Exception e) {}
								

							}

						}

						return true;
					}

					return false;
				}
			});

			// In area mode the page button gets the same sequence, so a touch that reaches btweb
			// instead of btarea behaves the same.
			btweb.setOnTouchListener(new View.OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ultimotempo = Calendar.getInstance().getTimeInMillis();

					if (event.getAction() == MotionEvent.ACTION_UP
							&& areaclik.espera == false) {

						if (cima) {
							cima = false;
							return true;
						} else if (baixo) {
							baixo = false;
							return true;
						}
						else if (!areaclik.fazerx && !areaclik.fazery) {

							areaclik.arrayx = 0;
							areaclik.arrayy = 0;

							saltox = (int) (areaclik.cmp * 0.01f);
							if (saltox < 1)
								saltox = 1;
							saltoy = (int) (areaclik.alt * 0.01f);
							if (saltoy < 1)
								saltoy = 1;
							areaclik.fazerx = true;

							areaclik.x = event.getRawX() - areaclik.cmp / 2.0f;

							if (areaclik.x < 0)
								areaclik.x = 0;

							else if (areaclik.x + areaclik.cmp > width)
								areaclik.x = width - areaclik.cmp;

							areaclik.y = event.getRawY() - areaclik.alt / 2.0f;

							if (areaclik.y < 0)
								areaclik.y = 0;

							else if (areaclik.y + areaclik.alt > height)
								areaclik.y = (int) (height - areaclik.alt);
						}

						else {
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

								float x = areaclik.x + areaclik.arrayx + 0f;
								float y = areaclik.y + areaclik.arrayy + 0;

								areaclik.arrayx = 0;
								areaclik.arrayy = 0;
								if (descobreidclique(x, y) > -1) {
									clicaarea(var);

								}

								else if (y < height * 0.7
										&& y > height * 0.1) {
									y = y + 5 - (height * 0.1f);
									
									web.setBackgroundColor(0x0000);

									final long downTime = SystemClock
											.uptimeMillis();
									final long eventTime = SystemClock
											.uptimeMillis();

									Log.v("x: " + x, "Y: " + y + " testearea3");

									MotionEvent motionEvent = MotionEvent
											.obtain(downTime, eventTime,
													MotionEvent.ACTION_DOWN, x,
													y, 0);
									web.dispatchTouchEvent(motionEvent);

									motionEvent = MotionEvent
											.obtain(downTime, eventTime,
													MotionEvent.ACTION_UP, x,
													y, 0);
									web.dispatchTouchEvent(motionEvent);

									if (PriveTix.utilizadores
											.get(PriveTix.idutilizador).cliqueParaComecarVar) {

										down = true;
										esperaclique = true;
										
										try {
											btvar
													.setVisibility(View.INVISIBLE);												 
										} catch (Exception e) {}
										
										
										try {
											btvarfeedback
													.setVisibility(View.INVISIBLE);	
											} 
										catch (Exception e) {}
										

									}

								}

							}

						}

						return true;
					}

					else if (event.getAction() == MotionEvent.ACTION_UP
							&& areaclik.espera) {
						areaclik.espera = false;
						areaclik.fazerx = false;
						areaclik.fazery = false;

						float x = areaclik.x + areaclik.arrayx + 0f;
						float y = areaclik.y + areaclik.arrayy + 5 + 0f;

						areaclik.arrayx = 0;
						areaclik.arrayy = 0;
						if (descobreidclique(x, y) > -1) {
							clicaarea(var);

						}

						else if (y < height * 0.7 && y > height * 0.1) {
							y = y + 5 - (height * 0.1f);
							
							web.setBackgroundColor(0x0000);

							final long downTime = SystemClock.uptimeMillis();
							final long eventTime = SystemClock.uptimeMillis();

							Log.v("x: " + x, "Y: " + y + " testearea4");

							MotionEvent motionEvent = MotionEvent.obtain(
									downTime, eventTime,
									MotionEvent.ACTION_DOWN, x, y, 0);
							web.dispatchTouchEvent(motionEvent);

							motionEvent = MotionEvent.obtain(downTime,
									eventTime, MotionEvent.ACTION_UP, x, y, 0);
							web.dispatchTouchEvent(motionEvent);

							if (PriveTix.utilizadores
									.get(PriveTix.idutilizador).cliqueParaComecarVar) {

								down = true;
								esperaclique = true;
								
								try {
									btvar.setVisibility(View.INVISIBLE);												 
								} catch (Exception e) {}
								
								
								try {
									btvarfeedback
											.setVisibility(View.INVISIBLE);	
									} 
								catch (Exception e) {}
								

							}

						}

						return true;
					}

					return false;
				}
			});

			// Sweeps the areaclik box the way timerweb sweeps the MyGraphics box, with the same
			// step sizes and the same pause on down.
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
		janela = getWindow().getAttributes();
		// The window's brightness at start, restored when a click wakes a dimmed screen.
		valorluz = janela.screenBrightness;
		apagou = false;
		// A black cover kept at 0×0 until the screen dims. It is added last in desenhar, so when
		// stretched it lies over everything and its click goes to onClick to wake.
		btpreto = new Button(this);
		btpreto.setBackgroundColor(0xFF000000);
		btpreto.setOnClickListener(this);

		layoutParams = new LayoutParams(0, 0);
		layoutParams.setMargins(0, 0, 0, 0);
		layoutParams.gravity = Gravity.TOP;

		btpreto.setLayoutParams(layoutParams);

		// Once the user has been idle for at least tempodesliga ms, the screen dims to 0.1, all
		// timers pause through down and the black cover fills the screen. Only an onClick undoes
		// this.
		timerdesliga = new CountDownTimer(999999, 750) {
			public void onTick(long millisUntilFinished) {

				if ((Calendar.getInstance().getTimeInMillis() - ultimotempo) >= PriveTix.utilizadores
						.get(PriveTix.idutilizador).tempodesliga) {

					janela.screenBrightness = 0.1f;
					getWindow().setAttributes(janela);
					apagou = true;
					down = true;
					layoutParams = new LayoutParams(width, height);
					layoutParams.setMargins(0, 0, 0, 0);
					layoutParams.gravity = Gravity.TOP;

					btpreto.setLayoutParams(layoutParams);

				}

			}

			public void onFinish() {
				start();
			}
		}.start();

		talker = new TextToSpeech(this, this);
		audioRouted=false;

		// When scanning speaks key names and a wired headset is on while PriveTix.colunaligada()
		// is false, speech is forced to the loudspeaker in communication mode. The previous mode
		// and speakerphone state are saved for onDestroy.
		if (PriveTix.varrimento
				&& PriveTix.utilizadores
						.get(PriveTix.idutilizador).feedback) {

			manager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);

			if (manager.isWiredHeadsetOn()&& !PriveTix.colunaligada()) {
				audioRouted = true;

				mode = manager.getMode();
				spek = manager.isSpeakerphoneOn();

				manager.setWiredHeadsetOn(false);
				manager.setSpeakerphoneOn(true);
				manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, -1);
				manager.setMode(AudioManager.MODE_IN_COMMUNICATION);

			}

		}

	}

	/**
	 * Returns the index of the first key tile whose layout rectangle contains (x, y), or -1, and
	 * sets var as a side effect. With width 1080 (comp 270) and margem 3, tile 1 spans x 273 to
	 * 537.
	 */
	int descobreidclique(float x, float y) {

		int clickid = -1;

		for (int i = 0; i < buttons.size(); i++) {

			buttonLayoutParams = (LayoutParams) buttons.get(i)
					.getLayoutParams();

			Log.v("descobre " + x + " y " + y, "left "
					+ buttonLayoutParams.leftMargin + " right "
					+ buttonLayoutParams.rightMargin + " id:"
					+ buttons.get(i).getId());

			if (x >= buttonLayoutParams.leftMargin
					&& x <= buttonLayoutParams.leftMargin
							+ buttonLayoutParams.width
					&& y >= buttonLayoutParams.topMargin
					&& y <= buttonLayoutParams.topMargin
							+ buttonLayoutParams.height) {
				clickid = i;

				var = i;

				break;

			}

		}

		 
		return clickid;
	}

	@Override
	protected void onPause() {

		
		try {
			
		// Leaving this screen by any route that did not set leftPage, unless
		// PriveTix.chamada is set, finishes it and raises the shared fechar flag. So every
		// deliberate exit sets leftPage = true before finish.
		if (!leftPage && !PriveTix.chamada)
			{
			PriveTix.fechar = true;
			
			finish();
			}
		} catch (Exception e) {}
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus) {

			// Screen size is read on every focus gain, and the whole layout is rebuilt from it.
			// desenhar needs width and height, so nothing is drawn before the first focus.
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			ViewGroup root = (ViewGroup) getWindow().getDecorView()
					.getRootView();

			tamtitulo = (int) (height * 0.1);

			// Label size grows with how much wider than tall the screen is, with 25 as the floor:
			// 1920×1080 gives 54, and portrait 1080×1920 gives a negative value, so 25.
			tamtexto = ((width - height) / 10) - 30;

			if (tamtexto < 25)
				tamtexto = 25;
 
			desenhar();

		}
	}

	public void say(String text2say) {
		// QUEUE_FLUSH drops any utterance still playing, so only the key now highlighted is heard.
		talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Adds press feedback to a button while holding the global pause during the press. It returns
	 * false, so the click listener still fires. In touch mode it tints the tile at the button's
	 * id, which matches because key buttons get setId(i). In scanning mode it colours the
	 * highlighted tile only while the key row is selected.
	 */
	@SuppressWarnings("deprecation")
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					Log.v("botoes", "down");

					down = true;

					if (!PriveTix.varrimento) {
					
					buttons.get(v.getId()).getBackground()
							.setColorFilter(0xE0F47521, PorterDuff.Mode.SRC_ATOP);
				
					buttons.get(v.getId()).invalidate();
				}

					else if (escolheu && numlinha == 1) {

					 
						buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
						  
						buttons.get(var).invalidate();


					}

					break;
				}
				case MotionEvent.ACTION_UP: {

					Log.v("botoes", "UP");

					down = false;

					if (!PriveTix.varrimento) {
					
					buttons.get(v.getId()).getBackground().clearColorFilter();
					buttons.get(v.getId()).invalidate();
					}
					else if (escolheu && numlinha == 1) {

						{

							buttons.get(var).setBackgroundColor(
									Color.parseColor("#F2F2F2"));
						}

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
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		int action = event.getAction();
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:

			// Headset and media keys act as the switch on release. In area mode a fake press and
			// release at (0, 0) runs btarea's listener; in scanning mode it runs onClick through
			// btok. Both clear the pause set in onKeyDown.
			if (action != KeyEvent.ACTION_UP)
				return true;
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea > 0) {
				btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));

				down = false;
				return true;
			} else if (PriveTix.varrimento) {
				btok.callOnClick();

				down = false;
				return true;
			}
			break;

		case KeyEvent.KEYCODE_BACK:

			// Back sets leftPage before finishing so onPause does not raise PriveTix.fechar, then
			// returns to Menuinicial.
			leftPage = true;
			startActivity(new Intent(Web.this, Menuinicial.class));
			finish();
			return true;

		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		int action = event.getAction();
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:

			// The switch press only sets the pause, so the scan holds still while the key is down;
			// the action runs in onKeyUp. Back is consumed here so it acts only on release.
			if (action == KeyEvent.ACTION_UP)
				return true;
			else if (action == KeyEvent.ACTION_DOWN)

				down = true;

			return true;

		case KeyEvent.KEYCODE_BACK:
			return true;

		default:
			return super.onKeyDown(keyCode, event);

		}

	}

	@Override
	public void onDestroy() {
		// Every timer restarts itself in onFinish, so each must be cancelled here or it keeps
		// ticking against the finished activity.
		try {

			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (timerteclado != null) {
				timerteclado.cancel();
				timerteclado = null;
			}

			if (timerdetectteclado != null) {
				timerdetectteclado.cancel();
				timerdetectteclado = null;
			}

			if (timerweb != null) {
				timerweb.cancel();
				timerweb = null;
			}

			if (timerfechar != null) {
				timerfechar.cancel();
				timerfechar = null;
			}
			
			if (timerdesliga != null) {
				timerdesliga.cancel();
				timerdesliga = null;
			}

			if (timerfeedback != null) {
				timerfeedback.cancel();
				timerfeedback = null;
			}

			if (talker != null) {

				talker.stop();
				talker.shutdown();

			}

			if (timerarea != null) {
				timerarea.cancel();
				timerarea = null;
			}

			if (audioRouted) {
				
				// Restores the speakerphone state and audio mode saved when the speech was routed
				// to the loudspeaker.
				manager.setSpeakerphoneOn(spek);
				manager.setMode(mode);
			}

		} catch (Exception e) {
		}

		

		super.onDestroy();
	}

	/**
	 * Rebuilds every view in z-order: spinner, WebView, MyGraphics overlay, page button, title
	 * bar, key tiles, key icons and labels, then the mode overlay, with the black cover last. It
	 * runs on focus, after a menu level change and after scrolling.
	 */
	void desenhar() {

		frame.removeAllViews();

		// Cleared with the views so list indexes match the tiles of this draw.
		buttons.clear();

		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(width / 2, height / 2, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		
		spinner.setLayoutParams(layoutParams);

		frame.addView(spinner);
		
		// The page fills from 10 % to 80 % of the height, inset by margem: on 1080×1920 with
		// margem 3 it is 1074×1338 at (3, 192).
		layoutParams = new LayoutParams(
				width - (margem * 2),
				(int) (height * 0.7) - (margem * 2));

		layoutParams.setMargins(margem, (int) (height * 0.1), width - margem,
				(int) (height * 0.8) - margem);

		layoutParams.gravity = Gravity.TOP;
		web.setLayoutParams(layoutParams);
		frame.addView(web);

		
		// btweb shares the WebView's LayoutParams object, so it covers exactly the page area.
		btweb.setLayoutParams(layoutParams);

		frame.addView(new MyGraphics(getApplicationContext()));
		altclick = layoutParams.height;

		// The page button, which intercepts touches, is added only when scanning, or in pointer
		// mode with velo1 above 1; otherwise touches reach the WebView directly.
		if (PriveTix.varrimento
				|| (PriveTix.utilizadores
						.get(PriveTix.idutilizador).numarea == 0 && PriveTix.utilizadores
						.get(PriveTix.idutilizador).velo1 > 1))
			frame.addView(btweb);

		titulo = new LinearLayout(this);
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);

		layoutParams = new LayoutParams(width, (int) (height * 0.1));

		layoutParams.setMargins(0, 0, width, (int) (height * 0.1));
		layoutParams.gravity = Gravity.TOP;
		titulo.setLayoutParams(layoutParams);

		imagem = new ImageView(this);

		imagem.setImageDrawable(getResources().getDrawable(R.drawable.internet));
		linearLayoutParams = new LinearLayout.LayoutParams(
				(int) (height * 0.1 - margem * 10),
				(int) (height * 0.1 - margem * 10));

		linearLayoutParams.setMargins(margem * 10, margem * 5, 0, 0);
		linearLayoutParams.gravity = Gravity.TOP;

		imagem.setLayoutParams(linearLayoutParams);

		titulo.addView(imagem);

		texto = new AutoResizeTextView(this);

		texto.setId(12);
		texto.setBackgroundColor(0x0000);

		texto.setText(getString(R.string.titulo_net));

		texto.setTextColor(0xFF000000);
		texto.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		texto.setTextSize(50);

		linearLayoutParams = new LinearLayout.LayoutParams(
				(int) (height * 0.3), (int) (height * 0.1));

		linearLayoutParams.setMargins(30, 0, 0, 0);

		linearLayoutParams.gravity = Gravity.TOP;
		texto.setLayoutParams(linearLayoutParams);

		titulo.addView(texto);

		url = new TextView(this);

		url.setBackgroundResource(R.drawable.backgroundtext);
		url.setText(web.getUrl());
		url.setTextColor(0xFF000000);
		url.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		url.setPadding(30, 0, 0, 0);
		url.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

		linearLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (height * 0.1));

		linearLayoutParams.setMargins(30, 0, 0, 0);
		linearLayoutParams.gravity = Gravity.TOP;

		url.setLayoutParams(linearLayoutParams);

		titulo.addView(url);

		frame.addView(titulo);

		int length;

		// Scanning shows all four keys. Touch mode shows the user's colunas, capped at four, e.g.
		// 6 becomes 4.
		length = teclas.length;

		if (!PriveTix.varrimento)
			length = PriveTix.utilizadores
					.get(PriveTix.idutilizador).colunas;

		if (length > teclas.length)
			length = teclas.length;

		comp = width / length;
		keyRowHeight = (int) (height * 0.2);

		// Grey background tiles, one per position. These fill buttons and define the rectangles
		// used for highlighting and hit testing.
		for (int i = 0; i < length; i++) {
			Context ctx = getApplicationContext();

			tileButton = new ImageButton(ctx);
			tileButton.setBackgroundColor(Color.parseColor("#F2F2F2"));

			layoutParams = new LayoutParams(comp - margem * 2, keyRowHeight
					- margem * 2);

			layoutParams.setMargins(comp * i + margem, height - keyRowHeight,
					comp * (i + 1) - margem, height - margem);
			layoutParams.gravity = Gravity.TOP;
			tileButton.setLayoutParams(layoutParams);

			buttons.add(tileButton);
			frame.addView(tileButton);

		}

		keyRowHeight = (int) (height * 0.2);
		comp = width / colunas[nivel];
		
		// Pointer box size: the page band height divided by the user's rows and the width by the
		// user's columns, e.g. 1344 / 3 = 448 px.
		MyGraphics.alt = (int)(height * 0.7)
				/ PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
		MyGraphics.cmp = width
				/ PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;

		// Each key with a label gets a text label in the lower 40 % of the row and an icon in the
		// upper 60 %: with a 384 px row that is a 230 px icon from 1536 and a 153 px label from
		// 1766.
		for (int i = 0; i < colunas[nivel]; i++) {

			if (!teclas[botoes[nivel][i]].equals("")) {

				texto = new AutoResizeTextView(this);

				texto.setId(12);
				texto.setBackgroundColor(0x0000);

				texto.setText(teclas[botoes[nivel][i]]);
				texto.setTextColor(Color.parseColor("#4D4D4D"));
				texto.setTypeface(typeface);
				texto.setGravity(Gravity.CENTER);
				texto.setTextSize(tamtexto);

				layoutParams = new LayoutParams(comp - margem * 2,
						(int) (keyRowHeight * 0.4f));

				layoutParams.setMargins(comp * i + margem,
						(int) (height * 0.8 + keyRowHeight * 0.6f), comp
								* (i + 1) - margem, height - margem);
				layoutParams.gravity = Gravity.TOP;
				texto.setLayoutParams(layoutParams);
				frame.addView(texto);

				tileButton = new ImageButton(this);

				tileButton.setBackgroundColor(0x0000);
				
				tileButton.setId(id);

				tileButton.setImageBitmap(getimagem(teclas[botoes[nivel][i]]));
				layoutParams = new LayoutParams(comp - margem,
						(int) (keyRowHeight * 0.6f));

				layoutParams.setMargins(comp * i + margem, (int) (height * 0.8),
						comp * (i + 1), (int) (height - keyRowHeight * 0.4f));
				layoutParams.gravity = Gravity.TOP;

				tileButton.setLayoutParams(layoutParams);

				tileButton.setScaleType(ScaleType.FIT_CENTER);

				frame.addView(tileButton);

			}
		}
		
		
	if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea > 0) {
			
			frame.addView(new areaclik(getApplicationContext()));	
			// The area box is the screen divided by numarea in each direction, e.g. 1920 / 4 = 480
			// px high. btarea covers the whole screen on top of it.
			areaclik.alt=height/PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea;
			areaclik.cmp=width/PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea;	
			 
			buttonLayoutParams = new LayoutParams(width, height);

			buttonLayoutParams.setMargins(0, 0, width, height);

			buttonLayoutParams.gravity = Gravity.TOP;

			btarea.setLayoutParams(buttonLayoutParams);
			btarea.bringToFront();

			frame.addView(btarea);
		}
		 
		else if (PriveTix.varrimento) {

			// btvar is the visible scan highlight and starts over the page area; the orange
			// feedback bar is only added when the user enabled it.
			btvar = new Button(this);
			btvar.setBackgroundResource(R.drawable.varrimento);
			
			btvar.setLayoutParams(btweb.getLayoutParams());

			frame.addView(btvar);
			
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).feedbackvar) {
			feedbackY = (int) (height * 0.1);
			btvarfeedback = new ImageButton(this);
			btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));

			buttonLayoutParams = new LayoutParams(width, 50);

			buttonLayoutParams.setMargins(0, 0, width, 5);

			buttonLayoutParams.gravity = Gravity.TOP;

			btvarfeedback.setLayoutParams(buttonLayoutParams);
			
			frame.addView(btvarfeedback);
			}
			
			
			layoutParams = new LayoutParams(width, height);
			layoutParams.setMargins(0, 0, width, height);
			layoutParams.gravity = Gravity.TOP;

			btok.setLayoutParams(layoutParams);
			buttonEffect(btok);
			frame.addView(btok);
	 

			var = 0;
			// With click-to-start, scanning begins paused and hidden until the first onClick.
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).cliqueParaComecarVar) {
				down = true;
				esperaclique = true;
				try {
					btvar.setVisibility(View.INVISIBLE);
					
					
				} catch (Exception e) {}
				
				try {
					btvarfeedback.setVisibility(View.INVISIBLE);
					
				} catch (Exception e) {}
				

			}

		} else

		{
			keyRowHeight = (int) (height * 0.2);
			comp = width / length;

			// Touch mode puts an invisible button over each visible key. Its id is the position in
			// botoes[nivel], which onClick passes to clicar.
			for (int i = 0; i < length; i++) {

				if (!teclas[botoes[nivel][i]].equals("")) {
					Context ctx = getApplicationContext();

					keyButton = new Button(ctx);
					keyButton.setBackgroundColor(0x0000);
					keyButton.setId(i);

					layoutParams = new LayoutParams(comp - margem * 2,
							keyRowHeight - margem * 2);

					layoutParams.setMargins(comp * i + margem,
							(int) (height * 0.8), comp * (i + 1) - margem,
							height - margem);
					layoutParams.gravity = Gravity.TOP;
					keyButton.setLayoutParams(layoutParams);

					keyButton.setOnClickListener(this);
					buttonEffect(keyButton);

					frame.addView(keyButton);
				}

			}

		}
		frame.addView(btpreto);

	}

	@Override
	public void onClick(View v) {
		
		// Any click renews the inactivity time.
		ultimotempo = Calendar.getInstance().getTimeInMillis();

		// A dimmed screen or a pending click-to-start turns this click into a wake-up (final else)
		// instead of an action.
		if (!apagou && !esperaclique) {

			if (PriveTix.varrimento) {
				
				// 7 matches no case below, so a click that only moves the scan runs no action.
				clickaux = 7;

				if (escolheu) {

					// A click while the key row is scanned picks key var as the action and sends
					// the scan back to row mode on the page.
					if (numlinha == 1) {
						clickaux = var;

						passou = false;
						escolheu = false;
						numlinha = 0;
						var = 0;

						vezes = (float) (PriveTix.tempo
								-(Calendar.getInstance()
										.getTimeInMillis() - ultimo
										.getTimeInMillis()))
								/ PriveTix.tempo + 1;

						buttonLayoutParams = (LayoutParams) btweb
								.getLayoutParams();
						feedbackY = buttonLayoutParams.topMargin;
						feedbackX = buttonLayoutParams.leftMargin;
						
					} else {

						// Moving the feedback bar off screen hides it during the pointer sweep.
						feedbackY = height;
						feedbackX = width;

						// First click in the page pointer: freeze the horizontal sweep and start
						// the MyGraphics wait. Otherwise the swept point is tapped in the WebView,
						// as in the touch handlers.
						if (MyGraphics.arrayy == 0) {
							fazerx = false;
							MyGraphics.esp = Calendar.getInstance();
							MyGraphics.ultim = Calendar.getInstance();

							MyGraphics.esp.add(Calendar.MILLISECOND, 1000);

							MyGraphics.espera = true;
						}

						else {
							fazerx = false;
							fazery = false;
							escolheu = false;

							float x = MyGraphics.x + MyGraphics.arrayx + 0.f;
							float y = MyGraphics.y + MyGraphics.arrayy
									- (height * 0.1f) + 0;

							MyGraphics.arrayx = 0;
							MyGraphics.arrayy = 0;
							 
							web.setBackgroundColor(0x0000);

							final long downTime = SystemClock.uptimeMillis();
							final long eventTime = SystemClock.uptimeMillis();

							Log.v("x: " + x, "Y: " + y + " testearea5");

							MotionEvent motionEvent = MotionEvent.obtain(
									downTime, eventTime,
									MotionEvent.ACTION_DOWN, x, y, 0);
							web.dispatchTouchEvent(motionEvent);

							motionEvent = MotionEvent.obtain(downTime,
									eventTime, MotionEvent.ACTION_UP, x, y, 0);
							web.dispatchTouchEvent(motionEvent);

							if (PriveTix.utilizadores
									.get(PriveTix.idutilizador).cliqueParaComecarVar) {

								down = true;
								esperaclique = true;
								try {
									btvar.setVisibility(View.INVISIBLE);
								} catch (Exception e) {}
								
								try {
									btvarfeedback
											.setVisibility(View.INVISIBLE);
									
								} catch (Exception e) {}
								}

						}

					}

				}
				
				
				else {

					escolheu = true;

					// Picking the page row turns the whole page into the pointer box at (0, title
					// height), starts the horizontal sweep with 1 % steps and shrinks btvar to
					// nothing.
					if (numlinha == 0) {

						feedbackY = height;
						feedbackX = width;

						MyGraphics.cmp = (int) (btweb.getWidth());
						MyGraphics.alt = (int) (btweb.getHeight());
						MyGraphics.arrayx = 0;
						MyGraphics.arrayy = 0;
						MyGraphics.y = tamtitulo;
						MyGraphics.x = 0;

						saltox = (int) (MyGraphics.cmp * 0.01f);
						if (saltox < 1)
							saltox = 1;
						saltoy = (int) (MyGraphics.alt * 0.01f);
						if (saltoy < 1)
							saltoy = 1;
						fazerx = true;

						layoutParams = new LayoutParams(0, 0);
						layoutParams.setMargins(0, 0, 0, 0);
						layoutParams.gravity = Gravity.TOP;
						btvar.setLayoutParams(layoutParams);

					} else {
						// Picking the key row starts from key 0 with passou false, so the next
						// tick highlights and speaks key 0 before moving on.
						var = 0;
						passou = false;

						btvar.setLayoutParams(buttons.get(0).getLayoutParams());
						
						vezes = (float) (PriveTix.tempo
								-(Calendar.getInstance().getTimeInMillis() - ultimo
										.getTimeInMillis()))
								/ PriveTix.tempo + 1;

						buttonLayoutParams = (LayoutParams) buttons.get(
								var).getLayoutParams();
						feedbackY = buttonLayoutParams.topMargin;
						feedbackX = buttonLayoutParams.leftMargin;

					}

				}

			}

			else {
				// In touch mode the clicked view's id is a position in the current menu level;
				// clicar returns an action or 7.
				clickaux = clicar(v.getId());

			}

			switch (clickaux) {

			case 0:

				try {

					// Back goes through the page history first. At the start of the history the
					// WebView is emptied and the user returns to Favoritos, or to TabelasComu with
					// perfil and tipo when the intent's tabelas extra is true. leftPage is set
					// before finish so onPause does not raise PriveTix.fechar.
					if (web.canGoBack()) {
						web.goBack();

					}

					else {

						web.stopLoading();
						web.removeAllViews();
						web.clearHistory();
						web.clearCache(true);
						web.clearMatches();
						web.loadUrl("about:blank");
						web = null;

						if (!getIntent().getBooleanExtra("tabelas", false)) {

							startActivity(new Intent(Web.this, Favoritos.class));

						} else {
							final Intent ourIntent = new Intent(Web.this,
									TabelasComu.class);
							ourIntent.putExtra("perfil",
									PriveTix.ultimo);

							if (PriveTix.varrimento)
								ourIntent.putExtra("tipo", "varrimento");

							else
								ourIntent.putExtra("tipo", "zonas");

							startActivity(ourIntent);

						}
						leftPage = true;

						finish();

					}

				} catch (Exception e) {

					// If the teardown throws, the same navigation and finish still happen.
					if (!getIntent().getBooleanExtra("tabelas", false)) {

						startActivity(new Intent(Web.this, Favoritos.class));

					} else {
						final Intent ourIntent = new Intent(Web.this,
								TabelasComu.class);
						ourIntent.putExtra("perfil", PriveTix.ultimo);

						if (PriveTix.varrimento)
							ourIntent.putExtra("tipo", "varrimento");

						else
							ourIntent.putExtra("tipo", "zonas");

						startActivity(ourIntent);

					}
					leftPage = true;

					finish();

				}
				break;

			case 1:

				// Scrolls down by 45 % of the screen height. altpage is the content height in
				// screen pixels; past altpage − 0.45·height the page is pinned there and the
				// scroll-down key is hidden. E.g. altpage 3000 on a 1920 px screen pins at 2136.
				web.scrollBy(0, (int) (height * 0.45));
			 
				altpage = (int) Math.floor(web.getContentHeight()
						* web.getScale());

				teclas[1] = getString(R.string.descer_pagina);
				// Any downward scroll makes scroll up available again; the level resets and the
				// keys are redrawn with the new labels.
				teclas[2] = getString(R.string.subir_pagina);

				if (web.getScrollY() > altpage - (height * 0.45))

				{
					web.scrollTo(0, (int) (altpage - (height * 0.45)));
					teclas[1] = "";

				}

				nivel = 0;
				desenhar();
				break;

			case 2:

				// Scrolls up by 45 % of the height; reaching the top pins at 0 and hides the
				// scroll-up key.
				web.scrollBy(0, (int) (height * -0.45));

				teclas[1] = getString(R.string.descer_pagina);
				teclas[2] = getString(R.string.subir_pagina);

				if (web.getScrollY() < 0) {
					web.scrollTo(0, 0);
					teclas[2] = "";

				}
				nivel = 0;
				desenhar();

				break;

			case 3:
try
{
				// Close empties the WebView and leaves to the same destination as Back at the
				// start of the history.
				web.stopLoading();
				web.removeAllViews();
				web.clearHistory();
				web.clearCache(true);
				web.clearMatches();
				web.loadUrl("about:blank");
				
				web = null;
				
				if (!getIntent().getBooleanExtra("tabelas", false)) {

					startActivity(new Intent(Web.this, Favoritos.class));

				} else {
					final Intent ourIntent = new Intent(Web.this,
							TabelasComu.class);
					ourIntent.putExtra("perfil", PriveTix.ultimo);
					
					if(PriveTix.varrimento)
						ourIntent.putExtra("tipo", "varrimento");
					
					else
						ourIntent.putExtra("tipo", "zonas");
					
					startActivity(ourIntent);

				}
				
				leftPage = true;

				Web.this.finish();
			}
			catch (Exception e) {
			
					
					if (!getIntent().getBooleanExtra("tabelas", false)) {

						startActivity(new Intent(Web.this, Favoritos.class));

					} else {
						final Intent ourIntent = new Intent(Web.this,
								TabelasComu.class);
						ourIntent.putExtra("perfil", PriveTix.ultimo);
						
						if(PriveTix.varrimento)
							ourIntent.putExtra("tipo", "varrimento");
						
						else
							ourIntent.putExtra("tipo", "zonas");
						
						startActivity(ourIntent);

					}
					
					leftPage = true;

					Web.this.finish();
						
						
					
				}
				break;
			}

		}

		else {
			// Wake-up: restores the saved brightness, shrinks the black cover, clears the pause
			// and click-to-start wait, and shows the scan highlights again.
			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou = false;
			down = false;

			layoutParams = new LayoutParams(0, 0);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.TOP;

			btpreto.setLayoutParams(layoutParams);

			esperaclique = false;
			
			try {
				btvar.setVisibility(View.VISIBLE);
			} catch (Exception e) {}
			
			try {
				btvarfeedback.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {}
			
			
			
		}

	}

	/**
	 * Runs the action chosen in area mode. The tile index from descobreidclique is used directly
	 * as the action number: 0 back, 1 scroll down, 2 scroll up, 3 close, with the same steps as
	 * onClick's switch.
	 */
	void clicaarea(int click) {

		switch (click) {

		case 0:

			try {

				if (web.canGoBack()) {
					web.goBack();

				}

				else {

					web.stopLoading();
					web.removeAllViews();
					web.clearHistory();
					web.clearCache(true);
					web.clearMatches();
					web.loadUrl("about:blank");
					web = null;

					if (!getIntent().getBooleanExtra("tabelas", false)) {

						startActivity(new Intent(Web.this, Favoritos.class));

					} else {
						final Intent ourIntent = new Intent(Web.this,
								TabelasComu.class);
						ourIntent.putExtra("perfil", PriveTix.ultimo);

						if (PriveTix.varrimento)
							ourIntent.putExtra("tipo", "varrimento");

						else
							ourIntent.putExtra("tipo", "zonas");

						startActivity(ourIntent);

					}
					leftPage = true;

					finish();

				}

			} catch (Exception e) {

				if (!getIntent().getBooleanExtra("tabelas", false)) {

					startActivity(new Intent(Web.this, Favoritos.class));

				} else {
					final Intent ourIntent = new Intent(Web.this,
							TabelasComu.class);
					ourIntent.putExtra("perfil", PriveTix.ultimo);

					if (PriveTix.varrimento)
						ourIntent.putExtra("tipo", "varrimento");

					else
						ourIntent.putExtra("tipo", "zonas");

					startActivity(ourIntent);

				}
				leftPage = true;

				finish();

			}
			break;

		case 1:

			web.scrollBy(0, (int) (height * 0.45));
		 
			altpage = (int) Math.floor(web.getContentHeight()
					* web.getScale());

			teclas[1] = getString(R.string.descer_pagina);
			teclas[2] = getString(R.string.subir_pagina);

			if (web.getScrollY() > altpage - (height * 0.45))

			{
				web.scrollTo(0, (int) (altpage - (height * 0.45)));
				teclas[1] = "";

			}

			nivel = 0;
			desenhar();
			break;

		case 2:

			web.scrollBy(0, (int) (height * -0.45));

			teclas[1] = getString(R.string.descer_pagina);
			teclas[2] = getString(R.string.subir_pagina);

			if (web.getScrollY() < 0) {
				web.scrollTo(0, 0);
				teclas[2] = "";

			}
			nivel = 0;
			desenhar();

			break;

		case 3:
try
{
			web.stopLoading();
			web.removeAllViews();
			web.clearHistory();
			web.clearCache(true);
			web.clearMatches();
			web.loadUrl("about:blank");
			
			web = null;
			
			if (!getIntent().getBooleanExtra("tabelas", false)) {

				startActivity(new Intent(Web.this, Favoritos.class));

			} else {
				final Intent ourIntent = new Intent(Web.this,
						TabelasComu.class);
				ourIntent.putExtra("perfil", PriveTix.ultimo);
				
				if(PriveTix.varrimento)
					ourIntent.putExtra("tipo", "varrimento");
				
				else
					ourIntent.putExtra("tipo", "zonas");
				
				startActivity(ourIntent);

			}
			
			leftPage = true;

			Web.this.finish();
		}
		catch (Exception e) {
		
				
				if (!getIntent().getBooleanExtra("tabelas", false)) {

					startActivity(new Intent(Web.this, Favoritos.class));

				} else {
					final Intent ourIntent = new Intent(Web.this,
							TabelasComu.class);
					ourIntent.putExtra("perfil", PriveTix.ultimo);
					
					if(PriveTix.varrimento)
						ourIntent.putExtra("tipo", "varrimento");
					
					else
						ourIntent.putExtra("tipo", "zonas");
					
					startActivity(ourIntent);

				}
				
				leftPage = true;

				Web.this.finish();
					
					
				
			}
			break;
		}

	
	}

	ArrayList<Integer> auxlist = new ArrayList<Integer>();

	/**
	 * Removes hidden keys from the current level, keeping order: {0, 1, 2, 3} with teclas[2] empty
	 * becomes {0, 1, 3}.
	 */
	void removeinvisivel() {
		auxlist.clear();		
		for (int i = 0; i < botoes[nivel].length; i++) {
			if (!teclas[botoes[nivel][i]].equals(""))
				auxlist.add(botoes[nivel][i]);
			
		}

		botoes[nivel] = new int[auxlist.size()];
		
		for (int i = 0; i < botoes[nivel].length; i++) {
			botoes[nivel][i] = auxlist.get(i);
		}

	}

	/**
	 * Handles a touch on position id of the current level and returns an action number, or 7 for
	 * none. A visible key opens the next level with the group of keys it covers. If one key
	 * remains, that key is the action and the menu returns to level 0. Otherwise the grid is sized
	 * to the group and redrawn.
	 */
	int clicar(int id) {
		try {
			if (!teclas[botoes[nivel][id]].equals("")) {

				nivel += 1;

				
				// Group size is the previous grid divided by the group shape: a 1×4 grid with 1×2
				// groups gives 2 entries per group.
				botoes[nivel] = new int[(linhas[nivel - 1] * colunas[nivel - 1])
						/ (linhasclick[nivel - 1] * colunasclick[nivel - 1])];
				int k = 0;
				for (int i = 0; i < linhas[nivel - 1] / linhasclick[nivel - 1]; i++) {
					for (int j = 0; j < colunas[nivel - 1]
							/ colunasclick[nivel - 1]; j++) {
						try {

							// The source index is (columns / group width) · id + i · columns + j:
							// with 4 columns and a group width of 2, id 0 takes keys 0 and 1, and
							// id 1 takes keys 2 and 3. An index outside the previous level is
							// filled with 8 by the catch.
							botoes[nivel][k] = botoes[nivel - 1][(colunas[nivel - 1] / colunasclick[nivel - 1]) * id
									+ (i * colunas[nivel - 1] + j)];

						} catch (Exception ee) {

							botoes[nivel][k] = 8;

						}
						k++;
					}
				}

				removeinvisivel();

				if (botoes[nivel].length == 1) {

					
					
					int accao = botoes[nivel][0];
					nivel = 0;
					desenhar();
					return accao;
				}

				else {
					
					// The grid is chosen from the key count: up to 2 gives 1×2, up to 4 gives 2×2,
					// up to 8 gives 2×4 and up to 16 gives 4×4.
					if (botoes[nivel].length <= 2) {

						linhas[nivel] = 1;
						colunas[nivel] = 2;
					}

					else if (botoes[nivel].length <= 4) {

						linhas[nivel] = 2;
						colunas[nivel] = 2;
					}

					else if (botoes[nivel].length <=8) {

						linhas[nivel] = 2;
						colunas[nivel] = 4;
					}

					else if (botoes[nivel].length <= 16) {

						linhas[nivel] = 4;
						colunas[nivel] = 4;
					}

				}

				desenhar();

			}

		} catch (Exception e) {

			
			
			
		}
		// Reached for a hidden key, a level that still has several keys, or any exception, so
		// callers run no action.
		return 7;
	}

	Bitmap getimagem(String letra) {
		// Matches a key label, ignoring case, to its icon; any other label, in practice scroll up,
		// gets the up icon.
		if (letra.equalsIgnoreCase(getString(R.string.fechar)))
			return BitmapFactory.decodeResource(getResources(),
					R.drawable.close);

		else if (letra.equalsIgnoreCase(getString(R.string.para_tras)))
			return BitmapFactory.decodeResource(getResources(), R.drawable.backk);

		else if (letra.equalsIgnoreCase(getString(R.string.descer_pagina)))
			return BitmapFactory.decodeResource(getResources(), R.drawable.down);
		
		return BitmapFactory.decodeResource(getResources(), R.drawable.up);
	}

	String getBase(String texto) {
		resultt = texto.replace("http://", "");
		resultt = resultt.replace("https://", "");

		if (resultt.indexOf("/") > -1) {
			resultt = resultt.substring(0, resultt.indexOf("/"));

		}
		return "http://" + resultt;

	}

	
	
	/**
	 * Types each character as a key press and release on the WebView. getPrimaryKeyCode gives the
	 * key code and sets tipotecla, which picks plain or left-Shift events. A character with no
	 * mapping is sent as code 0.
	 */
	public void enviartecla(String texto) {

		for (int i = 0; i < texto.length(); i++) {
			int key = getPrimaryKeyCode(texto.charAt(i));

			if (tipotecla == 0) {
				
				KeyEvent event =
				new KeyEvent(KeyEvent.ACTION_DOWN,
				key);
				web.dispatchKeyEvent(event);

				event =
				new KeyEvent(KeyEvent.ACTION_UP,
				key);
				web.dispatchKeyEvent(event);
 

			}

			else if (tipotecla == 1) {
				
				 KeyEvent event =
				new KeyEvent(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(),KeyEvent.ACTION_DOWN,
				key,0,KeyEvent.META_SHIFT_LEFT_ON);
				web.dispatchKeyEvent(event);

				event =
				new KeyEvent(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(),KeyEvent.ACTION_UP,
				key,0,KeyEvent.META_SHIFT_LEFT_ON);
				web.dispatchKeyEvent(event);
			

			}

			else if (tipotecla == 2) {
				
				// This branch sends Right Alt, grave and A down, then releases them in reverse
				// order.
				KeyEvent event =
				new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_ALT_RIGHT);
				web.dispatchKeyEvent(event);

				event =
				new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_GRAVE);
				web.dispatchKeyEvent(event);

				event =
				new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_A);
				web.dispatchKeyEvent(event);

				event =
				new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_A);
				web.dispatchKeyEvent(event);

				event =
				new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_GRAVE);
				web.dispatchKeyEvent(event);

				event =
				new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_ALT_RIGHT);
				web.dispatchKeyEvent(event);

			}

		}

	}

	// Maps a character to its key code; tipotecla = 1 means the key needs Shift.
	public static int getPrimaryKeyCode(char caracter) {
		// tipotecla is static and is only set for shifted characters, so it is cleared first.
		// Otherwise a plain character would inherit Shift from the one before it.
		int ret = 0;
		tipotecla = 0;

		switch (caracter) {

		// Shifted and accented capitals set tipotecla and fall through to the lowercase case,
		// which gives the shared key code: 'Ã' gives KEYCODE_A with Shift, and 'ã' gives KEYCODE_A
		// without it.
		case 'A':
		case '\u00c0':
		case '\u00c1':
		case '\u00c2':
		case '\u00c3':
			tipotecla = 1;

		case 'a':
		case '\u00e0':
		case '\u00e1':
		case '\u00e2':
		case '\u00e3':
			ret = KeyEvent.KEYCODE_A;
			break;
			
		case 'B':
			tipotecla = 1;

		case 'b':
			ret = KeyEvent.KEYCODE_B;
			break;
			
		case 'C':
		case '\u00c7':
			tipotecla = 1;

		case 'c':
		case '\u00e7':
			ret = KeyEvent.KEYCODE_C;
			break;
			
		case 'D':
			tipotecla = 1;

		case 'd':
			ret = KeyEvent.KEYCODE_D;
			break;
			
		case 'E':
		case '\u00c9':
		case '\u00ca':
			tipotecla = 1;

		case 'e':
		case '\u00e9':
		case '\u00ea':
			ret = KeyEvent.KEYCODE_E;
			break;
			
		case 'F':
			tipotecla = 1;

		case 'f':
			ret = KeyEvent.KEYCODE_F;
			break;
			
		case 'G':
			tipotecla = 1;

		case 'g':
			ret = KeyEvent.KEYCODE_G;
			break;
			
		case 'H':
			tipotecla = 1;

		case 'h':
			ret = KeyEvent.KEYCODE_H;
			break;
			
		case 'I':
		case '\u00cd':
			tipotecla = 1;

		case 'i':
		case '\u00ed':
			ret = KeyEvent.KEYCODE_I;
			break;
			
		case 'J':
			tipotecla = 1;

		case 'j':
			ret = KeyEvent.KEYCODE_J;
			break;
		case 'K':
			tipotecla = 1;

		case 'k':
			ret = KeyEvent.KEYCODE_K;
			break;
			
		case 'L':
			tipotecla = 1;

		case 'l':
			ret = KeyEvent.KEYCODE_L;
			break;
			
		case 'M':
			tipotecla = 1;

		case 'm':
			ret = KeyEvent.KEYCODE_M;
			break;
		case 'N':
			tipotecla = 1;

		case 'n':
			ret = KeyEvent.KEYCODE_N;
			break;
			
		case 'O':
		case '\u00d3':
		case '\u00d4':
		case '\u00d5':
			tipotecla = 1;

		case 'o':
		case '\u00f3':
		case '\u00f4':
		case '\u00f5':
			ret = KeyEvent.KEYCODE_O;
			break;
			
		case 'P':
			tipotecla = 1;

		case 'p':
			ret = KeyEvent.KEYCODE_P;
			break;
			
		case 'Q':
			tipotecla = 1;

		case 'q':
			ret = KeyEvent.KEYCODE_Q;
			break;
			
		case 'R':
			tipotecla = 1;

		case 'r':
			ret = KeyEvent.KEYCODE_R;
			break;
			
		case 'S':
			tipotecla = 1;

		case 's':
			ret = KeyEvent.KEYCODE_S;
			break;
			
		case 'T':
			tipotecla = 1;

		case 't':
			ret = KeyEvent.KEYCODE_T;
			break;
			
		case 'U':
		case '\u00da':
			tipotecla = 1;

		case 'u':
		case '\u00fa':
			ret = KeyEvent.KEYCODE_U;
			break;
			
		case 'V':
			tipotecla = 1;

		case 'v':
			ret = KeyEvent.KEYCODE_V;
			break;
		case 'W':
			tipotecla = 1;

		case 'w':
			ret = KeyEvent.KEYCODE_W;
			break;
			
		case 'X':
			tipotecla = 1;

		case 'x':
			ret = KeyEvent.KEYCODE_X;
			break;
			
		case 'Y':
			tipotecla = 1;

		case 'y':
			ret = KeyEvent.KEYCODE_Y;
			break;
			
		case 'Z':
			tipotecla = 1;

		case 'z':
			ret = KeyEvent.KEYCODE_Z;
			break;

		// Symbols follow the same fall-through pattern with their unshifted key: '"' is Shift plus
		// apostrophe and '!' is Shift plus 1.
		case '"':
			tipotecla = 1;

		case '\'':
			ret = KeyEvent.KEYCODE_APOSTROPHE;
			break;
		case ':':
			tipotecla = 1;

		case ';':
			ret = KeyEvent.KEYCODE_SEMICOLON;
			break;

		case '+':
			tipotecla = 1;

		case '=':
			ret = KeyEvent.KEYCODE_EQUALS;
			break;
		case '<':
			tipotecla = 1;

		case ',':
			ret = KeyEvent.KEYCODE_COMMA;
			break;
		case '>':
			tipotecla = 1;

		case '.':
			ret = KeyEvent.KEYCODE_PERIOD;
			break;
		case '?':
			tipotecla = 1;

		case '/':
			ret = KeyEvent.KEYCODE_SLASH;
			break;
		case '~':
			tipotecla = 1;

		case '`':
			ret = KeyEvent.KEYCODE_GRAVE;
			break;
		case '{':
			tipotecla = 1;

		case '[':
			ret = KeyEvent.KEYCODE_LEFT_BRACKET;
			break;
		case '|':
			tipotecla = 1;

		case '\\':
			ret = KeyEvent.KEYCODE_BACKSLASH;
			break;
		case '}':
			tipotecla = 1;

		case ']':
			ret = KeyEvent.KEYCODE_RIGHT_BRACKET;
			break;
		case '_':
			tipotecla = 1;

		case '-':
			ret = KeyEvent.KEYCODE_MINUS;
			break;

		case ')':
			tipotecla = 1;

		case '0':
			ret = KeyEvent.KEYCODE_0;
			break;
		case '!':
			tipotecla = 1;

		case '1':
			ret = KeyEvent.KEYCODE_1;
			break;
		case '@':
			tipotecla = 1;

		case '2':
			ret = KeyEvent.KEYCODE_2;
			break;
		case '#':
			tipotecla = 1;

		case '3':
			ret = KeyEvent.KEYCODE_3;
			break;
		case '$':
			tipotecla = 1;

		case '4':
			ret = KeyEvent.KEYCODE_4;
			break;
		case '%':
			tipotecla = 1;

		case '5':
			ret = KeyEvent.KEYCODE_5;
			break;
		case '^':
			tipotecla = 1;

		case '6':
			ret = KeyEvent.KEYCODE_6;
			break;
		case '&':
			tipotecla = 1;

		case '7':
			ret = KeyEvent.KEYCODE_7;
			break;
		case '*':
			tipotecla = 1;

		case '8':
			ret = KeyEvent.KEYCODE_8;
			break;
		case '(':
			tipotecla = 1;

		case '9':
			ret = KeyEvent.KEYCODE_9;
			break;

		case ' ':
			ret = KeyEvent.KEYCODE_SPACE;
			break;
		case '\n':
			ret = KeyEvent.KEYCODE_ENTER;
			break;
		case '\t':
			ret = KeyEvent.KEYCODE_TAB;
			break;

		}

		// Any character without a case, such as '€', returns 0 with tipotecla 0.
		return ret;
	}

	
	String getbaseUrl(String texto) {
		String base = texto.replace("http://", "");
		base = base.replace("https://", "");

		base = base.replace("https//", "");

		if (base.indexOf("/") > -1) {

			base = base.substring(0, base.indexOf("/"));

		}

		base = base.toLowerCase();
		return "http://" + base;

	}
	
	CountDownTimer timerfechar;

	/**
	 * valorluz is the brightness to restore on wake. vezes is the share of the scan period left,
	 * which divides the feedback step.
	 */
	float valorluz;
	float vezes;

	/**
	 * intervalo is the pointer sweep tick in ms (50 until onCreate sets it). saltox and saltoy are
	 * the sweep steps in pixels, and numfeedback is the feedback steps per scan period.
	 */
	int intervalo = 50, saltox = 0, saltoy = 0, maximo = 4, offset = 0, maxvar = 0,
			numfeedback;

	/**
	 * Whether the highlighted key in the key row has already been announced on this visit.
	 */
	boolean passou = false;
	int tamtextosms = 15, tamtitulo = 0;
	/**
	 * Set after a fallback search is started so its history is cleared once it finishes loading.
	 */
	boolean ClearHistory = false;

	boolean feito = false;

	FrameLayout frame;

	TextView url;

	CountDownTimer timer, timerdesliga, timerteclado, timerfeedback,
			timerdetectteclado, timerweb;
	ImageButton btvarfeedback, btarea;

	Button btvar;
	Button btweb;

	Intent ourIntent;
	/**
	 * tempoultimo limits Teclado launches to one per 5 s; ultimo is the start of the current scan
	 * step and the base for the 5 s level back-off.
	 */
	Calendar tempoultimo, ultimo;

	/**
	 * Time of the last touch or click in ms, compared with tempodesliga to dim the screen.
	 */
	long ultimotempo;

	/**
	 * One-shot flags that make the next pointer release do nothing.
	 */
	boolean cima = false, baixo = false;
	/**
	 * Page content height in screen pixels, recomputed before each downward scroll to clamp it.
	 */
	int altpage = 0;
	CountDownTimer timerarea;

	/**
	 * Up to nine menu levels, each a list of teclas indexes; clicar fills deeper levels from the
	 * one above.
	 */
	int[][] botoes = new int[9][];

	/**
	 * altclick is the height of the current feedback target, which the vertical bar crosses in one
	 * period.
	 */
	int compclick = 0, altclick = 0;

	/**
	 * Grid rows and columns per menu level and the group height used by clicar; colunas[nivel]
	 * also sets how many key labels desenhar draws.
	 */
	int[] linhas = { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, colunas = { 4, 4, 4, 4, 4, 4,
			4, 4, 4 }, linhasclick = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	@Override
	public void onInit(int status) {
		
	}

	/**
	 * True while scanning waits for one click to resume after a tap. onClick then only wakes.
	 */
	boolean esperaclique = false;

	/**
	 * feedbackX and feedbackY are the feedback bar's position in frame pixels; clickaux is the
	 * action picked by the last onClick.
	 */
	int feedbackY, feedbackX, id = 0, clickaux = 0;
}
