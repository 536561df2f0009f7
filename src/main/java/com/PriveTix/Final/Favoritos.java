/*
 * Shows a user's web links as a paged 2x4 grid of cells and opens the chosen one in Web. onCreate
 * merges the database's most-used links with PriveTix.links into numeros, and puts navigation
 * entries at slots 0, 3 and 7 of every eight-slot page. A background thread then swaps the
 * placeholder icons for downloaded favicons and calls desenhar. A cell is picked by touch, by a
 * timer-driven row-then-cell scan answered through one full-screen button or the headset key, or
 * by an area sweep, and each pick goes through clicar, which narrows botoes[nivel] level by level
 * until one slot remains. Several CountDownTimers share the static flags var, escolheu and down,
 * which pause scanning while a press is held or the screen is dimmed, and a polled PriveTix.fechar
 * flag closes the screen.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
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

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Favoritos extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {
	Button keyButton, btvar, btok, btpreto;
	ImageButton gridButton, btarea, btvarfeedback;
	ImageView imagem, iv;
	/**
	 * Pixel bytes of the internet placeholder icon, filled in onCreate before any drawing;
	 * bitmapequals compares cell icons against it to tell a placeholder from a downloaded favicon.
	 */
	ByteBuffer buffer1;
	AutoResizeTextView texto;
	AutoResizeTextView tecla;
	LinearLayout titulo;
	TextToSpeech talker;
	Typeface typeface;
	public static int width, height;
	FrameLayout frame;
	MySQLiteHelper db;
	/**
	 * Clickable columns per level, indexed by nivel; static, so onCreate resets it for each new
	 * instance, which both of its branches do.
	 */
	static int[] colunasclick = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
	/**
	 * Depth of the current narrowing; it indexes botoes, linhas, colunas and their click
	 * counterparts, so it must stay within 0 to 8. Static, so onCreate sets it back to 0.
	 */
	static int nivel = 0;
	Bitmap imint;
	/**
	 * Index into buttons of the cell under the scan highlight or of the last area hit; static
	 * because buttonEffect reads it.
	 */
	public static int var = 0;
	FrameLayout.LayoutParams layoutParams;
	AudioManager manager;
	int mode, tamtexto;
	boolean spek, audioRouted;
	WindowManager.LayoutParams janela;
	CountDownTimer timer, timerdesliga, timerarea, timerfeedback, timerfechar;
	Intent intent, ourIntent;
	/**
	 * True while a finger or headset key is held, while the screen is dimmed, or while scanning
	 * waits for its first click; the scan, feedback and area timers skip their steps while it is
	 * set.
	 */
	static boolean down;
	int id;
	/**
	 * Divisor of the progress bar's step: the share of the scan period left since ultimo, plus 1
	 * where a scan restarts after a click or at creation, so a value near 2 makes the bar cover
	 * about half a cell per period.
	 */
	float vezes;
	boolean leftPage;
	/**
	 * Time of the last scan step or click; the scan timer steps one level back when more than 5 s
	 * pass without it being renewed.
	 */
	Calendar ultimo;
	int rowHeight, cellWidth;
	/**
	 * Cell targets in page order, eight slots per page: a link, an empty string for a blank cell,
	 * or a navigation label. imagens holds the icon at the same index.
	 */
	ArrayList<String> numeros = new ArrayList<String>();
	/**
	 * Short names (getnameUrl) of the most-used links, used to skip PriveTix.links entries that
	 * would show the same name.
	 */
	ArrayList<String> numerosaux = new ArrayList<String>();
	int nummen = 0;
	String[] auxiliar;
	/**
	 * For each level, the slots (relative to offset) shown on that level in row-major order; level
	 * 0 holds all eight slots of a page and clicar fills each next level.
	 */
	int[][] botoes = new int[9][];
	/**
	 * Pixel width and height of one clickable region, recomputed in desenhar from colunasclick and
	 * linhasclick.
	 */
	int compclick = 0, altclick = 0;
	/**
	 * True while the scan walks the cells of one row, false while it walks whole rows; static
	 * because buttonEffect reads it.
	 */
	static boolean escolheu = false;
	/**
	 * Row currently highlighted by the row scan, counted from 0 below the title bar.
	 */
	static int numlinha = 0;
	/**
	 * Display grid per level; clicar sets the entry for a new level from how many slots it keeps.
	 */
	int[] linhas = { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	int[] colunas = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
	/**
	 * Clickable grid per level; touch profiles take rows and columns from the user, scanning
	 * always uses 2x4.
	 */
	int[] linhasclick = { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	/**
	 * Exclusive end of the cell indexes the cell scan visits; for row r of a four-column grid it
	 * runs from 4r up to 4r+4.
	 */
	int maxvar = 0;
	/**
	 * False for the first scan tick after a redraw or a row choice, so the highlight stays one
	 * full period on its start position before moving.
	 */
	boolean passou = false;
	/**
	 * Index in numeros of the current page's slot 0; paging moves it by 8.
	 */
	int offset = 0;
	/**
	 * Background cells of the clickable grid, rebuilt by desenhar in row-major order; a cell's
	 * index matches the id of the keyButton over it and the values var takes.
	 */
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	ArrayList<Bitmap> imagens = new ArrayList<Bitmap>();
	/**
	 * margem is 1 dp in pixels; numfeedback is the number of progress-bar steps per scan period;
	 * feedbackX and feedbackY are the bar's current position.
	 */
	int margem, numfeedback, tempofeedback, feedbackX, feedbackY;
	Boolean carregou = false;
	Boolean apagou = false;
	/**
	 * Window brightness before dimming, restored when a click wakes the screen.
	 */
	float valorluz;
	/**
	 * Time of the last touch or click, read by timerdesliga to decide when to dim.
	 */
	long ultimotempo;
	boolean cima, baixo;
	/**
	 * Sweep step in pixels for the area click, and the area timer's period in ms, replaced in
	 * onCreate by the profile's value.
	 */
	int saltox = 0, saltoy = 0, intervalo = 50;
	
	LinearLayout.LayoutParams linearLayoutParams;
	FrameLayout.LayoutParams buttonLayoutParams;
	
	/**
	 * True while scanning waits for a first click before it starts, as the profile's
	 * cliqueParaComecarVar asks.
	 */
	boolean esperaclique = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// nivel is static, so a previous instance could leave it above 0; the grid must start at
		// the top level.
		nivel = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// leftPage stays false until this screen launches another one itself, which tells onPause
		// not to close everything.
		leftPage = false;
		esperaclique = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// With no user profiles the screen cannot be built, so it hands back to PriveTix
		// and closes.
		if (PriveTix.utilizadores.size()>=1){
		intervalo = PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
		// Touch users get the clickable grid from their profile; scanning always uses two rows of
		// four, matching the display grid cell for cell.
		if (PriveTix.varrimento == false) {
			for (int i = 0; i < linhasclick.length; i++) {
				linhasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
				colunasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
			}
		}else{
			linhasclick = new int[]{2,2,2,2,2,2,2,2,2};
			colunasclick = new int[]{4,4,4,4,4,4,4,4,4};
		}
			setContentView(R.layout.activity_favoritos);

			typeface = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto.ttf");

			frame = (FrameLayout) findViewById(R.id.frame);

			imint = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.internet);

			// Snapshot of the placeholder's raw pixels; it must exist before desenhar calls
			// bitmapequals.
			buffer1 = ByteBuffer.allocate(imint.getHeight() * imint.getRowBytes());
			imint.copyPixelsToBuffer(buffer1);

			// Transparent button that desenhar stretches over the whole screen in scanning mode,
			// so any tap acts as the single switch.
			btok = new Button(this);
			btok.setBackgroundColor(Color.TRANSPARENT);
			btok.setOnClickListener(this);

			// The top level shows all eight slots of the current page in order.
			botoes[0] = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
			if (Build.VERSION.SDK_INT > 9) {
				// permitAll lifts the main-thread network restriction, which matters when desenhar
				// fetches a missing favicon on the UI thread.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			db = new MySQLiteHelper(this);
			numerosaux.clear();
			// The current user's most-used links come first; each also gets a placeholder icon and
			// its short name in numerosaux.
			auxiliar = db.maisutilizados("" + PriveTix.idutilizador);
			for (int i = 0; i < auxiliar.length; i++) {
				numeros.add(auxiliar[i]);
				numerosaux.add(getnameUrl(auxiliar[i]));
				Log.v("link ultimo", "link: " + auxiliar[i]);

				imagens.add(BitmapFactory.decodeResource(this.getResources(),
						R.drawable.internet));
			}
			// Saved links follow unless their short name matches a most-used link; numerosaux is
			// not extended in this loop, so only names from the most-used list are checked.
			for (int y = 0; y < PriveTix.numerodelinks; y++) {

				if (numerosaux.contains(getnameUrl(PriveTix.links[y])) == false) {
					numeros.add(PriveTix.links[y]);
					Log.v("link fav", "link: " + PriveTix.links[y]);
					imagens.add(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.internet));
				}
			}
			// A single page: slot 0 gets the start entry, blanks pad the list to 3 and slot 3 gets
			// search. For 6 links the result is start, two links, search, four links, eight
			// entries with a link in slot 7, which is why other code tests numeros.size() == 8;
			// for 2 links it is start, two links, search.
			if (numeros.size() <= 6) {
				numeros.add(0, getString(R.string.inicio));
				imagens.add(0, BitmapFactory.decodeResource(this.getResources(),
						R.drawable.inicio));

				while (numeros.size() < 3) {
					numeros.add("");
					imagens.add(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.internet));

				}
				numeros.add(3, getString(R.string.pesq_internet));
				imagens.add(3, BitmapFactory.decodeResource(this.getResources(),
						R.drawable.internet));
			} else {

				// Several pages: each page carries five links, so the list is padded with blanks
				// to a multiple of 5 before the navigation entries go in.
				while (numeros.size() % 5 != 0) {
					numeros.add("");
					imagens.add(BitmapFactory.decodeResource(
							this.getResources(), R.drawable.internet));
				}

				int paginas = numeros.size() / 5;

				// Page 0 gets start at 0, search at 3 and the favorites label at 7, which clicar
				// treats as next page.
				numeros.add(0, getString(R.string.inicio));
				imagens.add(0, BitmapFactory.decodeResource(this.getResources(),
						R.drawable.inicio));
				numeros.add(3, getString(R.string.pesq_internet));
				imagens.add(3, BitmapFactory.decodeResource(this.getResources(),
						R.drawable.internet));
				numeros.add(7, getString(R.string.favoritos));
				imagens.add(7, BitmapFactory.decodeResource(this.getResources(),
						R.drawable.favoritos));

				// Each later page k gets start at 8k, previous page at 8k+3 and next page at 8k+7.
				// For 7 links the list is padded to 10, giving two pages; page 1 becomes start,
				// two links, previous, then blanks in slots 12 to 15 once the final next-page slot
				// is blanked.
				for (int k = 1; k < paginas; k++) {

					numeros.add(0 + 8 * k, getString(R.string.inicio));
					imagens.add(0 + 8 * k, BitmapFactory.decodeResource(
							this.getResources(), R.drawable.inicio));
					numeros.add(3 + 8 * k, getString(R.string.pag_anterior));
					imagens.add(3 + 8 * k, BitmapFactory.decodeResource(
							this.getResources(), R.drawable.backk));
					numeros.add(7 + 8 * k, getString(R.string.pag_seguinte));
					imagens.add(7 + 8 * k, BitmapFactory.decodeResource(
							this.getResources(), R.drawable.frente));

				}

				// The last page has no next page, so its slot 7 is blanked and desenhar skips it.
				numeros.set(numeros.size() - 1, "");
			}

			// dispatchMessage runs handleMessage on the calling loader thread, so runOnUiThread is
			// what moves desenhar onto the UI thread.
			final Handler mHandler = new Handler() {
				public void handleMessage(Message msg) {

					runOnUiThread(new Runnable() {
						public void run() {
							desenhar();
						}
					});
				}
			};
			// Replaces every icon with getfavicon's result, network fetches included, then
			// redraws; a found favicon also sets carregou, which adds circle backdrops in
			// desenhar.
			new Thread(new Runnable() {
				public void run() {

					for (int i = 0; i < numeros.size(); i++) {
						Log.v("id " + i, "endereço: " + numeros.get(i));
						imagens.set(
								i,
								getfavicon(numeros.get(i)));
					}

					mHandler.dispatchMessage(mHandler.obtainMessage());
				}
			}).start(); // Start the operation

			margem = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
							.getDisplayMetrics());
			ultimo = Calendar.getInstance();
			// The activity is its own init listener; onInit is empty.
			talker = new TextToSpeech(this, this);
			audioRouted = false;

			// With spoken scan feedback and a wired headset in, unless PriveTix.colunaligada()
			// reports true, sound is forced to the speaker; the earlier mode and speakerphone
			// state are saved so onDestroy can put them back.
			if (PriveTix.varrimento
					&& PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
				manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				if (manager.isWiredHeadsetOn()
						&& !PriveTix.colunaligada()) {
					audioRouted = true;
					mode = manager.getMode();
					spek=manager.isSpeakerphoneOn();
					manager.setWiredHeadsetOn(false);
					manager.setSpeakerphoneOn(true);
					manager.setRouting(AudioManager.MODE_IN_COMMUNICATION,
							AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
					manager.setMode(AudioManager.MODE_IN_COMMUNICATION);

				}
			}

			// The timer is restarted in onFinish, so it ticks every PriveTix.tempo ms for
			// as long as it runs. Each tick moves the scan highlight one step.
			timer = new CountDownTimer(999999, PriveTix.tempo) {

				public void onTick(long millisUntilFinished) {
					// Steps one level back after more than 5 s since ultimo. Active scanning
					// renews ultimo every tick, so this fires mainly in touch mode or while
					// scanning is paused by down.
					if (Calendar.getInstance().getTimeInMillis()
							- ultimo.getTimeInMillis() > 5000) {
						if (nivel > 0) {
							nivel--;
							desenhar();
						}

						ultimo = Calendar.getInstance();
					}
					try {

						if (PriveTix.varrimento && down == false) {

							ultimo = Calendar.getInstance();
							// Cell scan: a row has been chosen, or the level has only one
							// clickable row.
							if (escolheu == true
									|| linhasclick[nivel] == 1) {

								// First tick after a redraw or row choice: the highlight jumps to
								// cell var and, with spoken feedback, its short name is read.
								if (!passou) {

									passou = true;
									btvar.setLayoutParams(buttons.get(var)
											.getLayoutParams());
									if (PriveTix.utilizadores.get(PriveTix.idutilizador)
											.feedback)
										say(getnameUrl(
												numeros.get(offset
														+ botoes[nivel][var]))
												.toLowerCase());

								} else {
									// Moves to the next cell and skips blank slots; the empty
									// catch covers var passing the end of a shortened
									// botoes[nivel].
									var++;
									try{
									while (var < maxvar
											&& numeros.get(offset + botoes[nivel][var]).equals("")) {
										var++;
									}}catch(Exception e){}

									// Reaching maxvar means the row is done.
									if (var != maxvar) {
										btvar.setLayoutParams(buttons.get(var)
												.getLayoutParams());
										if (PriveTix.utilizadores.get(
												PriveTix.idutilizador).feedback)
											say(getnameUrl(numeros.get(offset
													+ botoes[nivel][var]))
													.toLowerCase());
										// ultimo was set at the top of this tick, so this share of
										// the period left stays close to 1.
										vezes = (float) (PriveTix.tempo - (Calendar
												.getInstance()
												.getTimeInMillis() - ultimo
												.getTimeInMillis()))
												/ PriveTix.tempo;
										// The progress bar restarts at the new cell's top-left
										// corner.
										buttonLayoutParams=(FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
										feedbackY = buttonLayoutParams.topMargin;
										feedbackX = buttonLayoutParams.leftMargin;
										
										
									} else {
										// Row finished: the scan returns to cell 0 and row 0, and
										// with more than one row back to row scanning, the
										// highlight covering all of row 0 for one period. A
										// one-row level keeps escolheu true and restarts its cell
										// walk.
										var = 0;
										if (linhasclick[nivel] > 1)
											escolheu = false;

										numlinha = 0;
										buttonLayoutParams = new FrameLayout.LayoutParams(
												width, altclick);

										buttonLayoutParams
										.setMargins(
												0,
												(int) ((float)height * 0.1f)
														+ (numlinha * altclick),
												width,
												(int) ((float)height * 0.1f)
														+ (numlinha * altclick)
														+ altclick);
										buttonLayoutParams.gravity = Gravity.TOP;
										btvar.setLayoutParams(buttonLayoutParams);

										vezes = (float) (PriveTix.tempo - (Calendar
												.getInstance()
												.getTimeInMillis() - ultimo
												.getTimeInMillis()))
												/ PriveTix.tempo;

										feedbackY = (int) (height * 0.1)
												+ numlinha * altclick;
										feedbackX = 0;										
										
										

									}
								}

							} else {

								// Row scan: the first tick leaves the highlight on row 0 for one
								// period.
								if (!passou) {

									passou = true;

								} else {

									// Next row, wrapping after the last: with two rows the order
									// is 0, 1, 0, 1.
									numlinha++;
									if (numlinha == linhasclick[nivel])
										numlinha = 0;
									buttonLayoutParams = new FrameLayout.LayoutParams(
											width, altclick);
									buttonLayoutParams
											.setMargins(0, (int) ((float)height * 0.1f)
													+ (numlinha * altclick),
													width, (int) ((float)height* 0.1f)
													+ (numlinha * altclick)
													+ altclick);
									buttonLayoutParams.gravity = Gravity.TOP;
									btvar.setLayoutParams(buttonLayoutParams);
									vezes = (float) (PriveTix.tempo - (Calendar
											.getInstance().getTimeInMillis() - ultimo
											.getTimeInMillis()))
											/ PriveTix.tempo;
									feedbackY =  (int) (height * 0.1)
											+ numlinha * altclick;
									feedbackX = 0;

								}
							}

						}
					} catch (Exception e) {

					}

				}

				public void onFinish() {
					start();
				}

			}.start();
			// Polls the shared PriveTix.fechar flag every 750 ms and closes this screen once it is
			// set, for instance by onPause here.
			timerfechar = new CountDownTimer(999999, 750) {
				
				
				public void onTick(long millisUntilFinished) {
					if (PriveTix.fechar) {

						finish();

					}
					

				}

				public void onFinish() {
					start();
				}

			}.start();
			ultimo = Calendar.getInstance();
			// Progress bar: an orange strip that timerfeedback moves across the highlighted cell
			// or down the highlighted row in numfeedback steps per scan period.
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
				feedbackX = 0;
				feedbackY = 0;
				
				vezes = (float) (PriveTix.tempo - (Calendar
						.getInstance().getTimeInMillis() - ultimo
						.getTimeInMillis()))
						/ PriveTix.tempo;
				// The +1 halves the bar's step size during the first period.
				vezes =vezes+1;
				// About one bar step every 20 ms, capped at 100 steps: tempo 1000 ms gives 50
				// steps of 20 ms, tempo 3000 ms gives 100 steps of 30 ms.
				if (PriveTix.tempo / 100 >= 20) {
					numfeedback = 100;

				} else {
					numfeedback = (int) (PriveTix.tempo / 20);
				}

				// Period of one step, rounded to the nearest ms.
				timerfeedback = new CountDownTimer(999999,
						(int) (PriveTix.tempo / numfeedback + 0.5f)) {

					public void onTick(long millisUntilFinished) {
						try {
							if (PriveTix.varrimento && down==false) {

								if (escolheu) {
									// Across a cell each step adds width/(numfeedback*vezes): a
									// 480 px cell with 50 steps and vezes 1 adds 9.6 px, truncated
									// when stored, so the bar crosses in about one period.
									feedbackX = (int) (feedbackX+(float)(buttons
											.get(var).getWidth() / (numfeedback*vezes)));									
									buttonLayoutParams = new FrameLayout.LayoutParams(
											margem * 10, altclick);
									buttonLayoutParams.setMargins(feedbackX,
									feedbackY, 0, 0);
									buttonLayoutParams.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(buttonLayoutParams);
									
								

								} else {
									// Down a row each step adds altclick/(numfeedback*vezes) to
									// the bar's top; here the strip is full width and 10 dp tall.
									feedbackY = (int) (feedbackY+(float)(altclick / (numfeedback*vezes)));									
									buttonLayoutParams = new FrameLayout.LayoutParams(
											width, margem * 10);
									
									buttonLayoutParams.setMargins(feedbackX,
											feedbackY, 0, 0);
									buttonLayoutParams.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(buttonLayoutParams);
									
								
								}
							}
						} catch (Exception e) {

						}
					}

					public void onFinish() {
						start();
					}

				}.start();
			}
			// Area click mode: a point inside a box of screen size divided by numarea is swept
			// while areaclik.fazerx or fazery is set, and successive releases stop the sweeps and
			// finally hit-test the point against the cells.
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
				// custom component area click
				btarea = new ImageButton(this);
				btarea.setBackgroundColor(Color.TRANSPARENT);
				btarea.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the area button counts as activity for dimming.
						ultimotempo = Calendar.getInstance().getTimeInMillis();
						if (event.getAction() == MotionEvent.ACTION_UP
								&& areaclik.espera==false) {
							if (cima) {
								cima = false;
							} else {
								if (baixo) {
									baixo = false;
								} else {
									// First release with no sweep running: a box centred on the
									// touch starts a horizontal sweep from its left edge.
									if (areaclik.fazerx == false
											&& areaclik.fazery == false) {
										areaclik.arrayx = 0;
										areaclik.arrayy = 0;
										// Steps are 1% of the box, at least 1 px: a 480 px box
										// gives 4 px, so at a 50 ms interval crossing it takes 120
										// ticks, 6 s.
										saltox = (int) (0.01f * areaclik.cmp);
										if (saltox < 1)
											saltox = 1;
										saltoy = (int) (0.01f * areaclik.alt);
										if (saltoy < 1)
											saltoy = 1;
										areaclik.fazerx = true;
										areaclik.x = event.getRawX()
												- areaclik.cmp / 2.0f;
										// The box is clamped to the screen: on a 1920 px wide
										// screen a 480 px box centred at x 1800 starts at 1560,
										// then is pulled back to 1440.
										if (areaclik.x < 0) {
											areaclik.x = 0;
										} else {
											if (areaclik.x + areaclik.cmp > width) {
												areaclik.x = width
														- areaclik.cmp;
											}
										}

										areaclik.y = event.getRawY()
												- areaclik.alt / 2.0f;
										if (areaclik.y < 0) {
											areaclik.y = 0;
										} else {
											if (areaclik.y + areaclik.alt > height) {
												areaclik.y = (int) (height
														- areaclik.alt);
											}
										}

									} else {
										// A release during a sweep that has not moved yet restarts
										// the horizontal sweep.
										if (areaclik.arrayx == 0) {
											areaclik.fazerx = true;

										} else {
											// A release after x has moved but before y has stops
											// the horizontal sweep and sets areaclik.espera with
											// esp one second ahead.
											if (areaclik.arrayy == 0) {
												areaclik.fazerx = false;
												areaclik.esp = Calendar
														.getInstance();
												areaclik.ultim = Calendar
														.getInstance();
												areaclik.esp.add(
														Calendar.MILLISECOND,
														1000);
												areaclik.espera = true;

											} else {
												// A release after both have moved hit-tests the
												// swept point; descobreidclique sets var, which
												// clicar then receives.
												areaclik.fazerx = false;
												areaclik.fazery = false;
												float antx = areaclik.x
														+ areaclik.arrayx;
												float anty = areaclik.y
														+ areaclik.arrayy;
												areaclik.arrayx = 0;
												areaclik.arrayy = 0;
												if (descobreidclique((float)antx, (float)anty) > -1) {
													clicar(var);
												}
											}
										}
									}
								}
							}
							return true;
						} else {
							// While areaclik.espera is set, a release clicks at the current
							// sweep point at once, 5 px lower.
							if (event.getAction() == MotionEvent.ACTION_UP && areaclik.espera==true) {
								
								areaclik.espera = false;
								areaclik.fazerx = false;
								areaclik.fazery = false;
								float antx = areaclik.x	+ areaclik.arrayx;
								float anty = areaclik.y	+ areaclik.arrayy + 5;
								areaclik.arrayx = 0;
								areaclik.arrayy = 0;
								if (descobreidclique((float)antx, (float)anty) > -1) {
									clicar(var);
								}
								return true;
							
							}
							else{
							return false;
							}
						}
					}
				});

				// Advances the sweep one step every intervalo ms unless paused by down. Passing
				// the box edge in either direction resets the sweep and escolheu, so selection
				// starts again from a new first release.
				timerarea = new CountDownTimer(999999, intervalo) {

					public void onTick(long millisUntilFinished) {
						if (down == false) {
							if (areaclik.fazerx) {
								areaclik.arrayx = areaclik.arrayx + saltox;
								if (areaclik.arrayx >= areaclik.cmp) {
									areaclik.arrayx = 0;
									areaclik.fazerx = false;
									areaclik.fazery = false;
									escolheu = false;

								}
							} else {

								if (areaclik.fazery) {
									areaclik.arrayy = areaclik.arrayy + saltoy;
									if (areaclik.arrayy >= areaclik.alt) {
										areaclik.arrayx = 0;
										areaclik.arrayy = 0;
										areaclik.fazery = false;
										escolheu = false;
									}
								}
							}
						}
					}

					public void onFinish() {
						start();
					}

				}.start();

			}
			ultimotempo = Calendar.getInstance().getTimeInMillis();
			janela = getWindow().getAttributes();
			valorluz = janela.screenBrightness;
			apagou = false;
			// black overlay shown while the screen is dimmed
			btpreto = new Button(this);
			btpreto.setBackgroundColor(Color.BLACK);
			btpreto.setOnClickListener(this);
			// btpreto starts at zero size; timerdesliga stretches it over the screen to take taps
			// while dimmed, and desenhar adds it last so it stays on top.
			layoutParams = new FrameLayout.LayoutParams(0, 0);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			btpreto.setLayoutParams(layoutParams);
			timerdesliga = new CountDownTimer(999999, 750) {

				public void onTick(long millisUntilFinished) {
					// After tempodesliga ms without activity, brightness drops to 0.1, the black
					// overlay covers the screen and down pauses all scanning; the check repeats
					// every 750 ms until a click wakes the screen.
					if (Calendar.getInstance().getTimeInMillis() - ultimotempo
							>= PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga) {
						janela.screenBrightness = 0.1f;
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
					start();
				}

			}.start();
		}else{
			Intent intent2 = new Intent(this,
					PriveTix.class);
			PriveTix.escreverdestino(7);
			

			startActivity(intent2);
			finish();
		}
	}

	/**
	 * Returns the index in buttons of the first cell whose rectangle, taken from its left and top
	 * margins plus its size, holds the point, edges included, and stores it in var; -1 when none
	 * does. Cells are 2 dp apart, so a point in a gap matches nothing.
	 */
	int descobreidclique(float eventX, float eventY) {
		for (int i = 0; i < buttons.size(); i++) {

			buttonLayoutParams = (FrameLayout.LayoutParams) buttons
					.get(i).getLayoutParams();

			Log.v("descobre " + eventX + " y " + eventY,
					"left " + buttonLayoutParams.leftMargin + " right "
							+ buttonLayoutParams.rightMargin + " id:"
							+ buttons.get(i).getId());

			if (eventX >= buttonLayoutParams.leftMargin
					&& eventX <= buttonLayoutParams.leftMargin
							+ buttonLayoutParams.width
					&& eventY >= buttonLayoutParams.topMargin
					&& eventY <= buttonLayoutParams.topMargin
							+ buttonLayoutParams.height) {

				var = i;
				return var;

			}

		}
		return -1;
	}

	@Override
	protected void onPause() {
		try{
		// Unless this screen opened another one itself or PriveTix.chamada is set, leaving it
		// raises PriveTix.fechar and finishes; the empty catch keeps a failure here from skipping
		// super.onPause.
		if (!leftPage) {
			if (PriveTix.chamada==false){
			PriveTix.fechar = true;
			finish();
			}
		}
		}catch(Exception e){}
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Screen size is read when focus arrives, and every focus gain redraws, which also
			// restarts the scan.
			int mw = 0;
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth(); // deprecated
			height = display.getHeight(); // deprecated

			// Label text size is a tenth of width minus height, less 30, at least 25: 1920x1080
			// gives 84 - 30 = 54, while portrait sizes give a negative value and fall to 25.
			mw = (width - height) / 10;
			tamtexto = (mw - 30);
			if (tamtexto < 25) {
				tamtexto = 25;
			}

			desenhar();
		}
	}

	public void say(String text2say) {
		// QUEUE_FLUSH drops any pending speech, so only the cell just highlighted is read.
		talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Rebuilds the whole frame for the current level and page: title bar, a background cell per
	 * clickable region, an icon and label per display slot, the input layer for the active mode
	 * and finally the black overlay. It also resets the scan to row 0, cell 0.
	 */
	void desenhar() {
		// The top 10% of the height is the title bar; on 1920x1080 at level 0 (2x4), cells are 480
		// by (1080 - 108) / 2 = 486 px.
		cellWidth = width / colunas[nivel];
		rowHeight = (height - (int) (height * 0.1))
				/ linhas[nivel];
		nummen = numeros.size();
		
		// A clickable grid finer than the display grid is cut down to it.
		if (linhasclick[nivel] * colunasclick[nivel] > linhas[nivel]
				* colunas[nivel]) {
			linhasclick[nivel] = linhas[nivel];
			colunasclick[nivel] = colunas[nivel];
		}
		if (linhasclick[nivel] > 1) {
			escolheu = false;
			
		} else {
			escolheu = true;
			
		}
		var = 0;
		numlinha = 0;
		passou = false;
		maxvar = colunasclick[nivel];
		
		compclick = width / colunasclick[nivel];
		altclick = (height - (int) (height * 0.1))
				/ linhasclick[nivel];

		// buttons is cleared with the views so its indexes restart at 0, matching the ids the
		// keyButtons receive below.
		frame.removeAllViews();
		buttons.clear();
		titulo = new LinearLayout(this);
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);		
		buttonLayoutParams = new FrameLayout.LayoutParams(width,
				(int) (height * 0.1));
		buttonLayoutParams.setMargins(0, 0, width, (int) (height * 0.1));
		titulo.setLayoutParams(buttonLayoutParams);

		imagem = new ImageView(this);
		imagem.setImageDrawable(this.getResources().getDrawable(
				R.drawable.internet));

		linearLayoutParams = new LinearLayout.LayoutParams(
				(int) (height * 0.1 - margem * 10), (int) (height * 0.1
						- margem * 10));
		linearLayoutParams.setMargins(margem * 10, margem * 5, 0, 0);
		linearLayoutParams.gravity = Gravity.TOP;
		imagem.setLayoutParams(linearLayoutParams);
		titulo.addView(imagem);
		
		
		tecla = new AutoResizeTextView(this);
		tecla.setId(12);
	
		tecla.setBackgroundColor(Color.TRANSPARENT);
		if (offset == 0) {
			tecla.setText(getString(R.string.titulo_net));
		} else {

			tecla.setText(getString(R.string.titulo_net) + " - "
					+ getString(R.string.favoritos));

		}
		
		tecla.setTextColor(Color.BLACK);
		
		tecla.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

		tecla.setTextSize(50.0f);

		linearLayoutParams = new LinearLayout.LayoutParams(
				
		LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.1));
		linearLayoutParams.setMargins(30, 0, 0, 0);
		linearLayoutParams.gravity = Gravity.TOP;
		tecla.setLayoutParams(linearLayoutParams);
		
		titulo.addView(tecla);
		frame.addView(titulo);

		// One grey background cell per clickable region in row-major order, so a cell's index in
		// buttons is row * columns + column.
		for (int i = 0; i < linhasclick[nivel]; i++) {
			for (int j = 0; j < colunasclick[nivel]; j++) {
				gridButton = new ImageButton(getApplicationContext());
				gridButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
				
				buttonLayoutParams = new FrameLayout.LayoutParams(
						compclick - margem * 2, altclick - margem * 2);
				buttonLayoutParams.setMargins(j * compclick + margem,
						(int) (height * 0.1) + i * altclick + margem,
						(j + 1) * compclick - margem, (i + 1) * altclick - margem);
				buttonLayoutParams.gravity = Gravity.TOP;
				gridButton.setLayoutParams(buttonLayoutParams);
				buttons.add(gridButton);
				frame.addView(gridButton);
			}
		}
		// Per display cell the slot is botoes[nivel][i * colunas + j] and its entry numeros[offset
		// + slot]; a short slot list or the end of numeros throws, and the outer catch leaves that
		// cell empty.
		for (int i = 0; i < linhas[nivel]; i++) {

			for (int j = 0; j < colunas[nivel]; j++) {
				try {

					if (numeros.get(offset + botoes[nivel][i * colunas[nivel]+ j]).equals("") == false) {
						texto = new AutoResizeTextView(this);
						texto.setId(12);

						texto.setBackgroundColor(Color.TRANSPARENT);
						texto.setText(getnameUrl(
								numeros.get(offset + botoes[nivel][i * colunas[nivel] + j]))
								.toUpperCase());
						texto.setTextColor(Color.parseColor("#4D4D4D"));
						texto.setTypeface(typeface);
						texto.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

						texto.setTextSize(tamtexto);

						// The label fills the bottom third of the cell; the icon takes the top two
						// thirds.
						buttonLayoutParams = new FrameLayout.LayoutParams(
								cellWidth - margem * 2,
								(int) ((float)rowHeight * 0.33f));					
						
						buttonLayoutParams.setMargins(j * cellWidth + margem,(int) (height * 0.1)
																					+ (int)(i * rowHeight + rowHeight * 0.67f),
								(j + 1) * cellWidth - margem, (i + 1)* rowHeight - margem);
						buttonLayoutParams.gravity = Gravity.TOP;

						texto.setLayoutParams(buttonLayoutParams);
						frame.addView(texto);

					

						// Link slots get a circle backdrop once any favicon was found (carregou);
						// slot 7 counts as a link only on the single eight-entry page.
						if (botoes[nivel][i * colunas[nivel] + j] != 0
								&& botoes[nivel][i * colunas[nivel] + j] != 3
								&& botoes[nivel][i * colunas[nivel] + j] != 7) {
							if (carregou) {
								iv = new ImageView(this);
								iv.setBackgroundColor(Color.TRANSPARENT);
								iv.setId(id);
								iv.setImageResource(R.drawable.circle_favicon);
								layoutParams = new FrameLayout.LayoutParams(
										cellWidth - margem,
										(int) ((float)rowHeight * 0.67f));

								layoutParams
										.setMargins(
												j * cellWidth + margem,
												(int) (height * 0.1) + (i * rowHeight)
														+ margem,
												(j + 1) * cellWidth,
												(int) ((i + 1) * rowHeight - rowHeight * 0.33f));
								layoutParams.gravity = Gravity.TOP;
								iv.setLayoutParams(layoutParams);
								iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
								frame.addView(iv);
								
							}
						} else {
							if (botoes[nivel][i * colunas[nivel] + j] == 7
									&& offset == 0 && numeros.size() == 8) {
								if (carregou) {
									iv = new ImageView(this);
									iv.setBackgroundColor(Color.TRANSPARENT);
									iv.setId(id);
									iv.setImageResource(R.drawable.circle_favicon);
									layoutParams = new FrameLayout.LayoutParams(
											cellWidth - margem,
											(int) ((float)rowHeight * 0.67f));
									layoutParams
											.setMargins(
													j * cellWidth + margem,
													(int) (height * 0.1) + (i * rowHeight)
															+ margem,
													(j + 1) * cellWidth,
													(int) ((i + 1)
															* rowHeight
															- rowHeight * 0.33f));
									layoutParams.gravity = Gravity.TOP;
									iv.setLayoutParams(layoutParams);
									iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
								
									frame.addView(iv);
									
								}
							}
						}
						gridButton = new ImageButton(this);
						gridButton.setBackgroundColor(Color.TRANSPARENT);
						gridButton.setId(id);
						// If imagens has no entry at this index, the favicon is fetched here on
						// the UI thread and inserted.
						try{
						gridButton.setImageBitmap(imagens.get(offset
								+ botoes[nivel][i * colunas[nivel] + j]));
						}catch(Exception e){
							imagens.add(offset
									+ botoes[nivel][i * colunas[nivel] + j],getfavicon
									(numeros.get(offset
											+ botoes[nivel][i * colunas[nivel] + j])));
							gridButton.setImageBitmap(imagens.get(offset
									+ botoes[nivel][i * colunas[nivel] + j]));
						}
						layoutParams = new FrameLayout.LayoutParams(
								cellWidth - margem,
								(int) ((float)rowHeight * 0.67f));
						layoutParams.setMargins(
								j * cellWidth + margem,
								(int) (height * 0.1) + (i * rowHeight) + margem,
								(j + 1) * cellWidth,
								(int) ((i + 1) * rowHeight - rowHeight * 0.33f));
						layoutParams.gravity = Gravity.TOP;
						gridButton.setLayoutParams(layoutParams);

						// For link slots, a placeholder icon is scaled to fit, while a downloaded
						// 50x50 favicon is drawn at its own size, centred.
						if (botoes[nivel][i * colunas[nivel] + j] != 0
								&& botoes[nivel][i * colunas[nivel] + j] != 3
								&& botoes[nivel][i * colunas[nivel] + j] != 7) {
							if (bitmapequals(imagens.get(offset
									+ botoes[nivel][i * colunas[nivel] + j]))) {
								gridButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
							} else {
								gridButton.setScaleType(ImageView.ScaleType.CENTER);
							}
						} else {
							// Navigation icons are scaled to fit; the link in slot 7 of a single
							// eight-entry page is centred.
							if (botoes[nivel][i * colunas[nivel] + j] == 7
									&& offset == 0 && numeros.size() == 8) {
							
								gridButton.setScaleType(ImageView.ScaleType.CENTER);
							} else {
								gridButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
						}

						frame.addView(gridButton);

					}
				} catch (Exception e) {
				}
			}

		}
		
		// Ids for the touch keyButtons count from 0 again.
		id = 0;
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
			// Area mode: the areaclik view and a full-screen btarea take all input, and the box is
			// screen width and height divided by numarea, so numarea 4 on 1920x1080 gives 480 by
			// 270.
			areaclik can = new areaclik(getApplicationContext());
			frame.addView(can);
			areaclik.alt = height / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			areaclik.cmp = width / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;

			buttonLayoutParams = new FrameLayout.LayoutParams(width, height);
			buttonLayoutParams.setMargins(0, 0, width, height);
			buttonLayoutParams.gravity = Gravity.TOP;
			btarea.setLayoutParams(buttonLayoutParams);
			frame.addView(btarea);

		} else {
			// varrimento

			if (PriveTix.varrimento) {
				// Scan highlight, starting over the whole first clickable row.
				btvar = new Button(this);
				if (Build.VERSION.SDK_INT >= 16) {
					btvar.setBackground(getResources().getDrawable(
							R.drawable.varrimento));
				} else {
					btvar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.varrimento));
				}
				buttonLayoutParams = new FrameLayout.LayoutParams(width,
						altclick);

				buttonLayoutParams.setMargins(0, (int) ((float)height * 0.1f),
						width, (int) ((float)height * 0.1f) + altclick);
				buttonLayoutParams.gravity = Gravity.TOP;
				btvar.setLayoutParams(buttonLayoutParams);
				frame.addView(btvar);
				// The progress strip starts at the top of the grid; timerfeedback repositions and
				// resizes it each step.
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
				feedbackY=(int) (height * 0.1);
				btvarfeedback=new ImageButton(this);
				btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
				buttonLayoutParams = new FrameLayout.LayoutParams (
						width, 50);
				buttonLayoutParams.setMargins(0, 0, width, 5);
				buttonLayoutParams.gravity=Gravity.TOP;
				btvarfeedback.setLayoutParams(buttonLayoutParams);
				
				frame.addView(btvarfeedback);
			}
				// btok covers the whole screen, so every tap reaches onClick through it.
				buttonLayoutParams = new FrameLayout.LayoutParams (width, height);

				buttonLayoutParams.setMargins(0, 0, width, height);
				buttonLayoutParams.gravity = Gravity.TOP;
				btok.setLayoutParams(buttonLayoutParams);
				buttonEffect(btok);
				frame.addView(btok);
				// Scanning starts paused and hidden; the first click goes through onClick's wake
				// branch and starts it.
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar){

					down=true;
					esperaclique=true;
					try{
						btvar.setVisibility(View.INVISIBLE);
					}catch (Exception e) {

					}
					try{
						btvarfeedback.setVisibility(View.INVISIBLE);
					}catch (Exception e) {

					}
					
					
					}
			} else {
				// Touch mode: one transparent keyButton per clickable region, its id equal to its
				// index in buttons, so onClick and buttonEffect can find the matching cell.
				for (int i = 0; i < linhasclick[nivel]; i++) {

					for (int j = 0; j < colunasclick[nivel]; j++) {

						Context context = getApplicationContext();
						keyButton = new Button(context);
						keyButton.setBackgroundColor(Color.TRANSPARENT);

						keyButton.setId(id);
						buttonLayoutParams = new FrameLayout.LayoutParams(
								compclick - 10, altclick - 20);
						buttonLayoutParams.setMargins(compclick * j + 10,
								(int) (height * 0.1) + altclick * i + 10,
								compclick * (j + 1), (i + 1) * altclick - 10);
						buttonLayoutParams.gravity = Gravity.TOP;

						keyButton.setLayoutParams(buttonLayoutParams);
						keyButton.setOnClickListener(this);
						buttonEffect(keyButton);
						frame.addView(keyButton);
						id++;

					}
				}

			}
		}
		// Added last so the overlay lies above every other view.
		frame.addView(btpreto);		
		}

	/**
	 * True when the icon's raw pixel bytes equal the placeholder's in buffer1; any difference in
	 * size gives arrays of different length and so false.
	 */
	public boolean bitmapequals(Bitmap imagem) {

		ByteBuffer buffer2 = ByteBuffer.allocate(imagem.getHeight() * imagem.getRowBytes());
		imagem.copyPixelsToBuffer(buffer2);

		if (Arrays.equals(buffer1.array(), buffer2.array())) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		// Every click counts as activity for both the level back-off and dimming.
		ultimo = Calendar.getInstance();
		ultimotempo=Calendar.getInstance().getTimeInMillis();

		// While dimmed or waiting for a first click, a click only wakes the screen and resumes
		// scanning; it selects nothing.
		if (apagou == false && esperaclique==false) {

				if (PriveTix.varrimento) {
					// First press during a row scan picks the row: in a 2x4 grid row 1 gives var 4
					// and maxvar 8, and the highlight moves to cell 4.
					if (escolheu == false
							&& linhasclick[nivel] > 1) {
						var = numlinha * colunasclick[nivel];
						maxvar = numlinha * colunasclick[nivel]
								+ colunasclick[nivel];
						escolheu = true;
						// passou false holds the highlight on the first cell for one period.
						passou = false;
						btvar.setLayoutParams(buttons.get(var)
								.getLayoutParams());
						vezes = (float) (PriveTix.tempo - (Calendar
								.getInstance().getTimeInMillis() - ultimo
								.getTimeInMillis()))
								/ PriveTix.tempo;
						vezes = vezes +1;
						
						buttonLayoutParams=(FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
						feedbackY = buttonLayoutParams.topMargin;
						feedbackX = buttonLayoutParams.leftMargin;
						

					} else {
						// Second press, or any press on a one-row level, selects the highlighted
						// cell; the scan state returns to row scanning and the bar to the row's
						// top.
						escolheu = false;

						passou = false;					
						vezes = (float) (PriveTix.tempo - (Calendar
								.getInstance().getTimeInMillis() - ultimo
								.getTimeInMillis()))
								/ PriveTix.tempo;
						vezes =vezes+1;
						feedbackY =(int) (height * 0.1) + numlinha * altclick;
						feedbackX = 0;
						Log.v("clicou", "id " + var);
						clicar(var);

					}
				} else {
					// Touch mode: the keyButton's id is its cell index.
					clicar(v.getId());

				}

		} else {
						
				janela.screenBrightness = valorluz;
				getWindow().setAttributes(janela);
				apagou = false;
				down=false;
				layoutParams = new FrameLayout.LayoutParams(0, 0);
				layoutParams.setMargins(0, 0, 0, 0);
				layoutParams.gravity = Gravity.TOP;
				btpreto.setLayoutParams(layoutParams);
				esperaclique=false;
				try{
					btvar.setVisibility(View.VISIBLE);
				}catch (Exception e) {
					
				}
				try{
					btvarfeedback.setVisibility(View.VISIBLE);
				}catch (Exception e) {
					
				}
		}

	}

	/**
	 * Static touch hook shared by keyButtons and btok. Pressing sets down, which pauses the
	 * timers, and paints the touched cell orange in touch mode, or the highlighted cell when a row
	 * is chosen in scanning; release clears down and restores grey. Returning false lets the click
	 * still reach onClick.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.v("botoes", "down");
					down = true;
					if (PriveTix.varrimento == false) {
						buttons.get(v.getId()).setBackgroundColor(
								Color.parseColor("#FF6600"));
						buttons.get(v.getId()).invalidate();

					} else {
						if (escolheu) {
							buttons.get(var).setBackgroundColor(
									Color.parseColor("#FF6600"));
							buttons.get(var).invalidate();
						}

					}

					break;
				
				case MotionEvent.ACTION_UP:
					Log.v("botoes", "UP");
					down = false;
					if (PriveTix.varrimento == false) {
						buttons.get(v.getId()).setBackgroundColor(
								Color.parseColor("#F2F2F2"));
						buttons.get(v.getId()).invalidate();
					} else {
						if (escolheu) {
							buttons.get(var).setBackgroundColor(
									Color.parseColor("#F2F2F2"));
							buttons.get(var).invalidate();
						}

					}
					break;

				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		int action = event.getAction();
		// Headset hook and play/pause act as the switch on release.
		switch (keyCode) {

		// headset button acts as a click
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (action != KeyEvent.ACTION_UP) {

				return true;
			
			} else {
				if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
					
					// Area mode: a synthetic down and up pair at (0,0) is fed to btarea, so the
					// release runs its state machine.
					MotionEvent me = MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_DOWN, 0f, 0f, 0);
						btarea.dispatchTouchEvent(me);
						MotionEvent ms = MotionEvent.obtain(
								SystemClock.uptimeMillis(),
								SystemClock.uptimeMillis(),
								MotionEvent.ACTION_UP, 0f, 0f, 0);
						btarea.dispatchTouchEvent(ms);
						down = false;
						return true;

					} else {
						if (PriveTix.varrimento) {
							// Scanning: the key does what a tap on btok does.
							btok.callOnClick();
							down = false;
							return true;
						}
					}

				}
			// In touch mode the key is not consumed and goes to the default handling.
			break;

		case KeyEvent.KEYCODE_BACK:
			// leftPage keeps onPause from raising PriveTix.fechar while the menu opens.
			startActivity(new Intent(Favoritos.this,Menuinicial.class));
			leftPage=true;
			finish();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		
		switch (keyCode) {
		// Key down pauses scanning through down until onKeyUp clears it; the keys are consumed so
		// the system's media handling does not see them.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (action == KeyEvent.ACTION_DOWN) {
				down = true;

			}
			
			return true;
		

		case KeyEvent.KEYCODE_BACK:

			// Back is consumed on press and acted on in onKeyUp.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {

		// Leaving through the home key closes this screen.
		finish();
		super.onUserLeaveHint();
	}

	

	ArrayList<Integer> auxlist = new ArrayList<Integer>();

	/**
	 * Keeps only the slots of botoes[nivel] whose entry is non-empty, in order; slots past the end
	 * of numeros are dropped by the catch. On a last page where slots 4 to 7 are blank, 0..7
	 * becomes 0, 1, 2, 3.
	 */
	void removeinvisivel() {
		auxlist.clear();
		for (int i = 0; i < botoes[nivel].length; i++) {

			try {
				if (numeros.get(offset + botoes[nivel][i]).equals("") == false) {
					auxlist.add(botoes[nivel][i]);
				}
			} catch (Exception e) {

			}
		}
		botoes[nivel] = new int[auxlist.size()];
		for (int i = 0; i < botoes[nivel].length; i++) {
			botoes[nivel][i] = auxlist.get(i);
		}

	}

	@Override
	public void onDestroy() {

		// Each repeating timer restarts itself in onFinish, so each must be cancelled here or it
		// keeps running after the activity is gone.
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
		if (timerfeedback != null) {
			timerfeedback.cancel();
			timerfeedback = null;
		}
		if (timerfechar != null) {
			timerfechar.cancel();
			timerfechar = null;
		}
		// Puts back the speakerphone state and audio mode saved in onCreate.
		if (audioRouted) {
			manager.setSpeakerphoneOn(spek);
			manager.setMode(mode);

		}

		super.onDestroy();
	}

	@Override
	public void onInit(int status) {

	}

	/**
	 * Narrows the grid to clickable region id: the next level keeps the display cells that region
	 * covered. A single remaining slot triggers its action, several are redrawn in a grid sized to
	 * their count, and none returns to the top level.
	 */
	void clicar(int id) {

		try {

			nivel++;
			// Cells per region = display cells / clickable cells; 2x4 shown with 1x2 clickable
			// gives 4.
			botoes[nivel] = new int[(linhas[nivel - 1] * colunas[nivel - 1])
					/ (linhasclick[nivel - 1] * colunasclick[nivel - 1])];
			int n = 0;

			// Copies the region's block row by row. For a 2x4 display with 1x2 clickable, region 1
			// starts at 4 / 2 * 1 = 2 and takes offsets 0, 1, 4 and 5, i.e. slots 2, 3, 6 and 7.
			for (int i = 0; i < (linhas[nivel - 1] / linhasclick[nivel - 1]); i++) {
				for (int j = 0; j < colunas[nivel - 1]
						/ colunasclick[nivel - 1]; j++) {

					try {

						botoes[nivel][n] = botoes[nivel - 1][(colunas[nivel - 1]
								/ colunasclick[nivel - 1] * id)
								+ (colunas[nivel - 1] * i + j)];

					} catch (Exception e) {

						// An index past the previous level's slots is recorded as slot 8.
						botoes[nivel][n] = 8;

					}

					n++;
				}

			}

			removeinvisivel();

			// Nothing visible is left: back to the top level.
			if (botoes[nivel].length == 0) {
				nivel = 0;
				desenhar();
				return;
			}

			if (botoes[nivel].length == 1) {
				// Set before any new screen starts, so onPause does not close everything.
				leftPage = true;

				// Slot 0 opens Menuinicial; 3 is search on the first page and previous page
				// elsewhere; 7 is a link on a single eight-entry page and next page otherwise; any
				// other slot is a link opened in Web.
				if (botoes[nivel][0] != 0) {
					if (botoes[nivel][0] != 3) {
						if (botoes[nivel][0] != 7) {

							intent = new Intent(Favoritos.this, Web.class);
							intent.putExtra("link", numeros.get(offset
									+ botoes[nivel][0]));
							startActivity(intent);
							finish();
						} else {
							if (numeros.size() == 8) {

								intent = new Intent(Favoritos.this, Web.class);
								intent.putExtra("link", numeros.get(offset
										+ botoes[nivel][0]));
								startActivity(intent);
								finish();

							} else {
								nivel = 0;
								// Paging moves offset by one page of 8 slots and redraws the top
								// level.
								offset = offset + 8;
								desenhar();
							}

						}
					} else {
						if (offset == 0) {

							// teclado

							Intent intent = new Intent(Favoritos.this,
									Teclado.class);
							intent.putExtra("opcao", "link");
							intent.putExtra("origem",
									getString(R.string.titulo_net));
							startActivity(intent);
							finish();

						} else {
							nivel = 0;
							offset = offset - 8;
							desenhar();

						}
					}
				} else {
					startActivity(new Intent(Favoritos.this,Menuinicial.class));
					finish();
				}
				// Back at the top level once the action is done.
				nivel = 0;

			} else {
				// Several slots: the display grid fits their count, up to 2 as 1x2, up to 4 as
				// 2x2, up to 8 as 2x4 and up to 16 as 4x4; over 16 nothing is redrawn. The new
				// level's clickable grid keeps its earlier value and desenhar cuts it down when
				// needed.
				if (botoes[nivel].length <= 2) {
					linhas[nivel] = 1;
					colunas[nivel] = 2;

					desenhar();

				} else {
					if (botoes[nivel].length <= 4) {
						linhas[nivel] = 2;
						colunas[nivel] = 2;
						desenhar();
					} else {
						if (botoes[nivel].length <= 8) {
							linhas[nivel] = 2;
							colunas[nivel] = 4;
							desenhar();
						} else {
							if (botoes[nivel].length <= 16) {
								linhas[nivel] = 4;
								colunas[nivel] = 4;
								desenhar();
							}
						}
					}
				}
				
			}

		} catch (Exception e) {
			// Any failure is logged and the screen stays as drawn.
			Log.v("erro", "erro " + e);
		}
	}
	/**
	 * Navigation labels, matched ignoring case, map to built-in icons. Any other entry is tried
	 * first as the site's own /favicon.ico, then through a public favicon service, and gets the
	 * placeholder when both return null; a found icon sets carregou.
	 */
	Bitmap getfavicon(String texto) {
		Bitmap img = null;

		if (texto.equalsIgnoreCase(this.getString(R.string.inicio))) {

			img = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.inicio);
			return img;
		} else {
			if (texto.equalsIgnoreCase(this.getString(R.string.pesq_internet))) {
				img = BitmapFactory.decodeResource(
						this.getResources(), R.drawable.search);
				return img;
			} else {
				if (texto
						.equalsIgnoreCase(this.getString(R.string.pag_seguinte))) {
					img = BitmapFactory.decodeResource(
							this.getResources(), R.drawable.frente);
					return img;
				} else {
					
					if (texto
							.equalsIgnoreCase(this.getString(R.string.pag_anterior))) {
						img = BitmapFactory.decodeResource(
								this.getResources(), R.drawable.backk);
						return img;
					} else {
						
						if (texto
								.equalsIgnoreCase(this.getString(R.string.favoritos))) {
							img = BitmapFactory.decodeResource(
									this.getResources(), R.drawable.favoritos);
							return img;
						} else {
							
							img = pesquisarfavicon(texto);
							if (img==null) {
								img = pesquisarfavicongoogle(texto);
								if (img==null) {
									img = BitmapFactory.decodeResource(
											this.getResources(),
											R.drawable.internet);
									return img;
									
								}else{
									carregou=true;
									return img;
								}
								
								
							} else {
								carregou=true;
								return img;
							}

						}
					}
				}
			}
		}
		
	}
	/**
	 * Fetches /favicon.ico from the host with a desktop browser User-Agent and scales a decodable
	 * result to 50x50. When the request fails, responserecet stays null, one of the catches takes
	 * the follow-on failure and null comes back, so getfavicon tries its next source.
	 */
	Bitmap pesquisarfavicon(String link) {

		try {

			InputStream in = null;
			DefaultHttpClient httpclient1 = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(getBase(link) + "/favicon.ico");
			httpget.setHeader("User-Agent",
	        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.19 (KHTML, " +
	        "like Gecko) Chrome/18.0.1025.45 Safari/535.19");
			HttpResponse responserecet = null;
					
			try {
				responserecet = httpclient1.execute(httpget);
			} catch (Exception e) {
			}

			try {
				in = responserecet.getEntity().getContent();
			} catch (Exception e) {

				e.printStackTrace();
			}

			final Bitmap bitmap1 = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (Exception e) {
			}
			httpclient1.getConnectionManager().shutdown();
			if (bitmap1 != null) {
				return Bitmap.createScaledBitmap(bitmap1, 50, 50, true);

			}

		} catch (Exception e) {

		}
		return null;
	}
	/**
	 * Same fetch against the favicon service address built by getBaseUrl.
	 */
	Bitmap pesquisarfavicongoogle(String link) {

		try {

			InputStream in = null;
			DefaultHttpClient httpclient1 = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(getBaseUrl(link));
			httpget.setHeader("User-Agent",
	        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.19 (KHTML, " +
	        "like Gecko) Chrome/18.0.1025.45 Safari/535.19");
			HttpResponse responserecet = null;
					
			try {
				responserecet = httpclient1.execute(httpget);
			} catch (Exception e) {
			}

			try {
				in = responserecet.getEntity().getContent();
			} catch (Exception e) {

				e.printStackTrace();
			}

			final Bitmap bitmap1 = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (Exception e) {
			}
			httpclient1.getConnectionManager().shutdown();
			if (bitmap1 != null) {
				return Bitmap.createScaledBitmap(bitmap1, 50, 50, true);

			}

		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Strips the scheme and any path and hands the bare host to the favicon service, so a link of
	 * scheme, host and path is looked up by its host alone.
	 */
	String getBaseUrl(String link) {

		String result = link.replace("http://", "");
		result = result.replace("https://", "");
		if (result.indexOf("/") > -1) {
			result = result.substring(0, result.indexOf("/"));

		}
		return "https://plus.google.com/_/favicon?domain_url=http://" + result;

	}

	String getBase(String link) {

		String result = link.replace("http://", "");
		result = result.replace("https://", "");
		result = result.replace("https//", "");
		if (result.indexOf("/") > -1) {
			result = result.substring(0, result.indexOf("/"));

		}
		return "http://" + result.toLowerCase();

	}

	String getnameUrl(String link) {
		String result = link.replace("http://", "");
		result = result.replace("https://", "");
		result = result.replace("https//", "");
		result = result.replace("www.", "");
		if (result.startsWith("m.")) result = result.substring(2);
		if (result.indexOf(".") > -1) {
			result = result.substring(0, result.indexOf("."));

		}
		return (result);
	}
}
