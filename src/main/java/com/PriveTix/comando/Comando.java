/*
 * Shows a full-screen grid of configurable buttons, loaded from a profile file. Each button can
 * speak text, jump to another named menu, or send key codes over TCP to a box at the user's
 * address. onCreate starts repeating timers for scanning, its progress bar, an area-click sweep
 * and screen dimming, then lermenu loads the profile into the static comandomeo list.
 * onWindowFocusChanged measures the frame and desenhar builds the views. Touches, a single switch
 * (headset key or btok) and the area sweep all end in clicar, which either redraws for a new menu
 * or hands a key list to an envia thread. State such as var, numlinha, escolheu and down is shared
 * by the timers, touch listeners and click handlers, and the profile is written back in onDestroy
 * unless it was deleted.
 */
package com.PriveTix.comando;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.Final.Menuinicial;
import com.PriveTix.Importar;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Comando extends Activity implements View.OnClickListener, View.OnLongClickListener,
		TextToSpeech.OnInitListener {
	/**
	 * Scratch copy of one menu or button record, filled by lerbytemenu and read through
	 * bytetocharaux and byteauxToInt at fixed offsets.
	 */
	static byte[] byteaux;
	/**
	 * Whole profile file as bytes. lermenufile fills it for reading, and escrevermenu sizes and
	 * fills it before writing, so the byte helpers that use it must run after one of those.
	 */
	static byte[] bytemenu;
	static char[] charaaux;
	/**
	 * All menus of the loaded profile. idcomando indexes the one on screen, and each menu's botoes
	 * are laid out row by row, Colunas per row.
	 */
	public static ArrayList<Menucom> comandomeo;
	static String lastText;
	/**
	 * True while a touch or switch key is held, or while the screen is dimmed or waiting for a
	 * first click. The scan, feedback and area timers skip their ticks while it is set.
	 */
	static boolean down = false;
	static File file;
	public static int height;
	/**
	 * Index into comandomeo of the menu being shown; reset to 0 when a profile is read or a menu
	 * is deleted.
	 */
	public static int idcomando;
	public static int margemdp;
	static int num;
	static int numbytebotao;
	static int numbytemenu;
	static int nummenu;
	static int tamtitulo;
	/**
	 * Index of the highlighted button, both in buttons and in the current menu's botoes. -1 means
	 * no button is highlighted, as during row scanning.
	 */
	public static int var;
	public static int width;
	/**
	 * Background views of the grid in botoes order. Each view's id is its index here, which
	 * buttonEffect and descobreidclique rely on.
	 */
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	public static String Nomeperfil = "Base";
	/**
	 * Set before this class opens another activity on purpose, so onPause does not finish the
	 * screen when it is left.
	 */
	static boolean saiu = false;
	/**
	 * Port on the box that receives the key lines sent by testacomando and envia.
	 */
	public static int SERVERPORT = 8082;
	/**
	 * False while whole rows are scanned, true while the buttons of one row are scanned.
	 */
	static boolean escolheu = false;
	/**
	 * Row currently highlighted during row scanning.
	 */
	static int numlinha = 0;
	static File comandoDir;
	/**
	 * Size in bytes of a menu record as written: a 100-byte name plus a 4-byte colour and a 4-byte
	 * column count.
	 */
	static int numbytemenuact = 108;
	/**
	 * Size in bytes of a button record as written: visible text 300, spoken text 300, background
	 * colour, letter colour and speech type 4 each, link 100, image path 200, percentage 4, canal
	 * 1, code 20, espaco 1, fechar 1 and repeat count 4, giving 943. The offsets read in
	 * lerbytemenu follow the same order.
	 */
	static int numbytebotaoact = 943;
	AlertDialog.Builder alert;
	AlertDialog alertDialog;
	int alturaaux;
	ImageButton botaoView;
	ImageButton btarea;
	Button btok;
	Button btpreto;
	Button btvar;
	ImageButton btvarfeedback;
	byte[] buffer;
	String clickaux;
	int clickintaux;
	String[] convert_canal;
	String extensao;
	String f;
	int feedbackX;
	int feedbackY;
	boolean headsetRouted;
	File tempFile;
	Field[] fields;
	String filename;
	FileOutputStream outStream;
	FrameLayout frame;
	ImageView imagem;
	InputStream inStream;
	WindowManager.LayoutParams janela;
	/**
	 * Number of grid rows of the current menu, kept at least 1.
	 */
	int linhas;
	LinearLayout.LayoutParams linearParams;
	FrameLayout.LayoutParams frameParams;
	AudioManager audio;
	/**
	 * One dp in pixels; the feedback bar is 10 of these thick.
	 */
	int margem;
	int mode;
	int numfeedback;
	Intent ourIntent;
	ByteArrayOutputStream outputStream;
	int size;
	boolean spek;
	TextToSpeech talker;
	int tempofeedback;
	AutoResizeTextView texto;
	Thread thread_send;
	CountDownTimer timer, timerarea, timerdesliga, timerfeedback;
	LinearLayout titulo;
	/**
	 * Time of the last scan move or switch click; used to compute vezes.
	 */
	Calendar ultimo;
	/**
	 * Start of the 500 ms guard window checked in clicar.
	 */
	long ultimoclique;
	/**
	 * Time of the last user input. timerdesliga dims the screen once this is older than the user's
	 * tempodesliga.
	 */
	long ultimotempo;
	float valorluz;
	/**
	 * Share of the scan period that was left when the highlight last moved, plus 1 in some paths.
	 * The feedback step is divided by it, so the bar spreads over the remaining time.
	 */
	float vezes;
	int alt = 100;
	int comp = 100;
	float percentual = (float) 0.5;
	int contar = -1;
	/**
	 * Key lines waiting to be sent. clicar replaces the list on each click, so an envia thread
	 * keeps the list it captured.
	 */
	ArrayList<String> teclas = new ArrayList<String>();
	/**
	 * Cleared after the profile is deleted, so onDestroy does not write it back.
	 */
	boolean actualiza = true;
	/**
	 * Exclusive end index of the row being scanned. For example, row 1 of a 4-column menu lets var
	 * run from 4 to 7, with maxvar 8.
	 */
	int maxvar = 0;
	/**
	 * False right after the scan is reset, so the first tick only marks the current position
	 * instead of advancing.
	 */
	boolean passou = false;
	/**
	 * True while the screen is dimmed and covered by btpreto.
	 */
	Boolean apagou = false;
	ArrayList<String[]> ficheiros = new ArrayList<String[]>();
	/**
	 * When either flag is set, the next area-click touch only clears that flag.
	 */
	boolean cima = false, baixo = false;
	/**
	 * saltox and saltoy are the per-tick steps of the area sweep. intervalo is that sweep's tick
	 * length in ms, taken from the user's tempolinhascolunas.
	 */
	int saltox = 0, saltoy = 0, intervalo = 50;
	/**
	 * True while scanning waits for a first click before it starts (cliqueParaComecarVar).
	 */
	boolean esperaclique = false;

	static {
		// Profiles live as <name>.mcbin files in this folder; deleteMenu and unpackZip build the
		// same path themselves.
		comandoDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/Comando");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu = false;
		esperaclique = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_comando);
		// margem and margemdp convert 1 dp and 7 dp to pixels for this display's density.
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		margemdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

		frame = (FrameLayout) findViewById(R.id.frame);
		Calendar calendar = Calendar.getInstance();

		ultimoclique = calendar.getTimeInMillis();
		convert_canal = getResources().getStringArray(R.array.convert_canal);
		// The activity is its own init listener; onInit does nothing with the status.
		talker = new TextToSpeech(this, this);

		// With no user configured there is nothing to load. Control goes back to PriveTix with
		// destination 2, and this screen finishes without starting any timer.
		if (PriveTix.utilizadores.size() < 1) {

			Intent ourIntent = new Intent(Comando.this, PriveTix.class);

			PriveTix.escreverdestino(2);
			startActivity(ourIntent);
			Comando.this.finish();
		} else {
			intervalo = PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;

			// btok is a transparent button that desenhar stretches over the whole grid in scanning
			// mode, so any touch reaches onClick.
			btok = new Button(this);
			btok.setBackgroundColor(Color.TRANSPARENT);
			btok.setOnClickListener(this);

			///////////// ----------- inicia temporizador de varrimento -----------////////////

			timer = new CountDownTimer(999999, PriveTix.tempo) {

				// Runs every PriveTix.tempo ms; the 999999 ms total only matters through onFinish,
				// which restarts the timer. In column mode each tick moves the highlight to the
				// next non-space button of the row, falling back to row scanning when maxvar is
				// reached. In row mode it moves the band to the next row, wrapping at linhas.
				public void onTick(long millisUntilFinished) {
					try {
						// Scanning is paused while down is set by a held touch, a held switch key,
						// dimming or a wait for the first click.
						if (PriveTix.varrimento && !down) {

							// ultimo marks when the highlight moved, so vezes can measure how much
							// of the period was left.
							ultimo = Calendar.getInstance();

							if (escolheu) {

								if (passou) {

									var++;
									try {
										// Spaces are skipped. For example, with button 1 a space,
										// var goes 0, then 1, then 2. If var runs past the end of
										// botoes, the catch stops the skip and the check below
										// ends the row.
										while ((comandomeo.get(idcomando).botoes.get(var).espaco) && (var < maxvar)) {
											var++;
										}
									} catch (Exception e) {}
									// Past the row end: with several rows, scanning returns to row
									// mode at row 0, with the band just under the title bar. A
									// single-row menu restarts at button 0 instead.
									if (var >= maxvar) {
										var = -1;

										if (linhas > 1) {

											escolheu = false;
											numlinha = 0;

											frameParams = new FrameLayout.LayoutParams(width, alt);
											frameParams.setMargins(0, tamtitulo + numlinha * alt, 0, 0);
											frameParams.gravity = Gravity.TOP;
											btvar.setLayoutParams(frameParams);

											// vezes is the share of the period left. For example,
											// tempo 1000 with 100 ms spent since ultimo gives
											// (1000-100)/1000 = 0.9.
											vezes = (float) ((PriveTix.tempo - (Calendar.getInstance()
													.getTimeInMillis() - ultimo.getTimeInMillis()))
													/ (float) PriveTix.tempo);

											// The feedback bar restarts from the top left of the
											// new highlighted area.
											feedbackY = frameParams.topMargin;
											feedbackX = frameParams.leftMargin;

										} else {

											escolheu = true;
											var = 0;

											btvar.setLayoutParams(buttons.get(var).getLayoutParams());

											vezes = (float) ((PriveTix.tempo - (Calendar.getInstance()
													.getTimeInMillis() - ultimo.getTimeInMillis()))
													/ (float) PriveTix.tempo);

											frameParams = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
											feedbackY = frameParams.topMargin;
											feedbackX = frameParams.leftMargin;
										}

									} else {
										// buttons can be shorter than the row when the last row is
										// not full, since desenhar skips missing cells. A failed
										// lookup is therefore handled like reaching the row end.
										try {
											btvar.setLayoutParams(buttons.get(var).getLayoutParams());

											vezes = (float) ((PriveTix.tempo - (Calendar.getInstance()
													.getTimeInMillis() - ultimo.getTimeInMillis()))
													/ (float) PriveTix.tempo);

											frameParams = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
											feedbackY = frameParams.topMargin;
											feedbackX = frameParams.leftMargin;

										} catch (Exception e) {

											var = -1;

											if (linhas > 1) {

												escolheu = false;
												numlinha = 0;

												frameParams = new FrameLayout.LayoutParams(width, alt);
												frameParams.setMargins(0, tamtitulo + numlinha * alt, 0, 0);
												frameParams.gravity = Gravity.TOP;
												btvar.setLayoutParams(frameParams);

												vezes = (float) ((PriveTix.tempo - (Calendar.getInstance()
														.getTimeInMillis() - ultimo.getTimeInMillis()))
														/ (float) PriveTix.tempo);

												feedbackY = frameParams.topMargin;
												feedbackX = frameParams.leftMargin;
											} else {

												escolheu = true;
												var = 0;
												btvar.setLayoutParams(buttons.get(var).getLayoutParams());

												vezes = (float) ((PriveTix.tempo - (Calendar.getInstance()
														.getTimeInMillis() - ultimo.getTimeInMillis()))
														/ (float) PriveTix.tempo);

												frameParams = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
												feedbackY = frameParams.topMargin;
												feedbackX = frameParams.leftMargin;
											}

										}

									}

								} else {
									// First tick after entering a row: skip leading spaces and
									// highlight without advancing. A speech type of 2 speaks the
									// button's output text as it is highlighted.
									try {
										while ((comandomeo.get(idcomando).botoes.get(var).espaco) && (var < maxvar)) {
											var++;
										}
									} catch (Exception e) {}
									passou = true;
									btvar.setLayoutParams(buttons.get(var).getLayoutParams());
									if (comandomeo.get(idcomando).botoes.get(var).Tiposintese == 2) {
										say(comandomeo.get(idcomando).botoes.get(var).Textosaida);
									}

								}

							} else {

								// Row mode: advance the band one row, wrapping to 0. With 3 rows
								// the band visits 0, 1, 2, 0.
								if (passou) {

									numlinha++;
									if (numlinha >= linhas) {
										numlinha = 0;

									}

									// The band spans the full width and one row height, offset by
									// the title bar.
									frameParams = new FrameLayout.LayoutParams(width, alt);
									frameParams.setMargins(0, tamtitulo + numlinha * alt, 0, 0);
									frameParams.gravity = Gravity.TOP;
									btvar.setLayoutParams(frameParams);

									vezes = (float) ((PriveTix.tempo - (Calendar.getInstance()
											.getTimeInMillis() - ultimo.getTimeInMillis()))
											/ (float) PriveTix.tempo);

									feedbackY = frameParams.topMargin;
									feedbackX = frameParams.leftMargin;
								} else {

									passou = true;
								}

							}

						}
					} catch (Exception e) {
					}
				}

				// Restarting here keeps the timer running for the life of the activity; onDestroy
				// cancels it.
				public void onFinish() {
					start();
				}
			}.start();

			ultimo = Calendar.getInstance();

			//////////////////################## temporizador timerfeedback

			if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {

				// Feedback bar animation, built only when the user enabled feedbackvar.
				feedbackX = 0;
				feedbackY = 0;

				vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo
						.getTimeInMillis())) / (float) PriveTix.tempo);

				// Measured right after ultimo was set, vezes is about 1 here, so after the
				// increment it is about 2.
				vezes++;
				// numfeedback is the number of bar steps per scan period: 100 for periods of 2000
				// ms or more, otherwise tempo/20. For example, tempo 1000 gives 50 steps of 20 ms,
				// and tempo 3000 gives 100 steps of 30 ms.
				if ((PriveTix.tempo / 100) >= 20) {
					numfeedback = 100;
				} else {
					numfeedback = PriveTix.tempo / 20;
				}

				timerfeedback = new CountDownTimer(999999,
						(int) ((PriveTix.tempo / numfeedback) + 0.5f)) {
					// In column mode the bar moves right across the highlighted button; in row
					// mode it moves down within the row band. Missing views or indices just skip
					// the tick.
					public void onTick(long millisUntilFinished) {
						try {
							if (PriveTix.varrimento && !down) {
								if (escolheu) {

									// Step per tick is the button width divided by the steps times
									// vezes. A 340 px button, 50 steps and vezes 2 give 3.4, which
									// the int field keeps as 3 px.
									feedbackX += buttons.get(var).getWidth() / (numfeedback * vezes);

									frameParams = new FrameLayout.LayoutParams(margem * 10, (alt - 20));
									frameParams.setMargins(feedbackX, feedbackY, 0, 0);
									frameParams.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(frameParams);
								} else {

									feedbackY += (alt - 20) / ((float) numfeedback * vezes);

									frameParams = new FrameLayout.LayoutParams(width, margem * 10);
									frameParams.setMargins(feedbackX, feedbackY, 0, 0);
									frameParams.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(frameParams);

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

			/////////////////////####### inicia o temporizador da area de click(areaclik)
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {

				// Area-click mode, used when the user's numarea is above 0. btarea covers the
				// screen, and its touches drive a sweep inside a cell that is 1/numarea of the
				// screen each way, sized in desenhar.
				btarea = new ImageButton(this);
				btarea.setBackgroundColor(Color.TRANSPARENT);

				btarea.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Only finger-up events count here, and only while no wait
						// (areaclik.espera) is armed; the armed case is handled in the else branch
						// below.
						if (event.getAction() == MotionEvent.ACTION_UP && !areaclik.espera) {

							if (cima) {
								cima = false;
							} else {
								if (baixo) {
									baixo = false;
								} else {
									// First touch: start a horizontal sweep from a cell centred on
									// the touch point, clamped inside the screen. For example,
									// width 1080, cmp 270 and a touch at x 1000 give 865, which is
									// moved back to 810.
									if (!areaclik.fazerx && !areaclik.fazery) {

										areaclik.arrayx = 0;
										areaclik.arrayy = 0;

										// Sweep steps are 1% of the cell; saltoy is kept at least
										// 1 px.
										saltox = (int) (areaclik.cmp * 0.01f);
										saltoy = (int) (areaclik.alt * 0.01f);
										if (saltoy < 1) {
											saltoy = 1;
										}

										areaclik.fazerx = true;
										areaclik.x = event.getRawX() - areaclik.cmp / 2.0f;
										if (areaclik.x < 0) {
											areaclik.x = 0;
										} else {
											if (areaclik.x + areaclik.cmp > width) {
												areaclik.x = width - areaclik.cmp;
											}
										}

										areaclik.y = event.getRawY() - areaclik.alt / 2.0f;
										if (areaclik.y < 0) {
											areaclik.y = 0;
										} else {
											if (areaclik.y + areaclik.alt > height) {
												areaclik.y = (int) (height - areaclik.alt);
											}
										}

									} else {

										// A later touch while a sweep runs: if the horizontal
										// offset is still 0, the sweep restarts. After horizontal
										// progress with no vertical progress, the sweep stops and
										// a one-second wait (esp) is armed. After vertical
										// progress, the point is final.
										if (areaclik.arrayx == 0) {
											areaclik.fazerx = true;

										} else {
											if (areaclik.arrayy == 0) {
												areaclik.fazerx = false;
												areaclik.esp = Calendar.getInstance();
												areaclik.ultim = Calendar.getInstance();
												areaclik.esp.add(Calendar.MILLISECOND, 1000);
												areaclik.espera = true;
											} else {

												areaclik.fazerx = false;
												areaclik.fazery = false;
												// The chosen point is the cell origin plus the sweep
												// offsets. descobreidclique sets var to the button
												// under it, which clicar then uses.
												float x = (areaclik.x + areaclik.arrayx + (float) 0.0);
												float y = (areaclik.y + areaclik.arrayy + (float) 0.0);
												areaclik.arrayx = 0;
												areaclik.arrayy = 0;

												int id = descobreidclique(x, y);
												if (id > -1) {
													clicar(var);
												}

											}

										}
									}

								}
							}
							return true;

						} else {

							// A touch while the wait is armed ends it and clicks at the current
							// offsets, 5 px lower.
							if (event.getAction() == MotionEvent.ACTION_UP && areaclik.espera) {

								areaclik.espera = false;
								areaclik.fazerx = false;
								areaclik.fazery = false;
								float x = (areaclik.x + areaclik.arrayx + (float) 0.0);
								float y = (areaclik.y + areaclik.arrayy + 5 + (float) 0.0);
								areaclik.arrayx = 0;
								areaclik.arrayy = 0;

								int id = descobreidclique(x, y);
								if (id > -1) {
									clicar(var);
								}

								return true;

							}

							// Returning false for other events leaves them to btarea's normal
							// handling.
							return false;
						}
					}
				});

				// Sweep timer: each intervalo ms the active axis offset grows by its step. Passing
				// the cell size resets the sweep without a click and returns scanning to row mode.
				timerarea = new CountDownTimer(999999, intervalo) {

					public void onTick(long millisUntilFinished) {
						if (!down) {
							if (areaclik.fazerx) {
								// For example, cmp 270 gives saltox 2, so a full horizontal pass
								// takes 135 ticks, or 6750 ms at intervalo 50.
								areaclik.arrayx += saltox;
								if (areaclik.arrayx >= areaclik.cmp) {
									areaclik.arrayx = 0;
									areaclik.fazerx = false;
									areaclik.fazery = false;
									escolheu = false;
								}

							} else {
								if (areaclik.fazery) {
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
					}

					public void onFinish() {
						start();
					}
				}.start();

			}

			////////////////////////// vai criar temporizador para apagar

			ultimotempo = Calendar.getInstance().getTimeInMillis();
			// The window's starting brightness is kept in valorluz so desenhar and onClick can
			// restore it after dimming.
			janela = this.getWindow().getAttributes();
			valorluz = janela.screenBrightness;
			apagou = false;
			// btpreto is a black button sized 0x0 normally and to the full frame when dimmed. Its
			// click goes to onClick, which wakes the screen.
			btpreto = new Button(this);
			btpreto.setBackgroundColor(Color.BLACK);
			btpreto.setOnClickListener(this);
			frameParams = new FrameLayout.LayoutParams(0, 0);
			frameParams.setMargins(0, 0, 0, 0);
			frameParams.gravity = Gravity.TOP;
			btpreto.setLayoutParams(frameParams);

			// Checks idle time every 750 ms. After tempodesliga ms without input, the window drops
			// to brightness 0.1, btpreto covers the screen and down pauses scanning.
			timerdesliga = new CountDownTimer(999999, 750) {
				public void onTick(long millisUntilFinished) {
					try {
						Calendar calendar = Calendar.getInstance();

						if ((calendar.getTimeInMillis() - ultimotempo) >= PriveTix.utilizadores
								.get(PriveTix.idutilizador).tempodesliga) {
							janela.screenBrightness = 0.1f;
							getWindow().setAttributes(janela);
							apagou = true;

							frameParams = new FrameLayout.LayoutParams(width, height);
							frameParams.setMargins(0, 0, 0, 0);
							frameParams.gravity = Gravity.TOP;
							btpreto.setLayoutParams(frameParams);
							down = true;
						}
					} catch (Exception e) {

					}
				}

				public void onFinish() {
					start();
				}
			}.start();

			// com auscultadores ligados passa o som para o altifalante
			if (PriveTix.varrimento) {
				audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				// Only when no speaker is connected per PriveTix.colunaligada. The previous mode
				// and speakerphone state are kept so onDestroy can restore them.
				if (audio.isWiredHeadsetOn() && !PriveTix.colunaligada()) {
					headsetRouted = true;
					mode = audio.getMode();
					spek = audio.isSpeakerphoneOn();
					audio.setWiredHeadsetOn(false);
					audio.setSpeakerphoneOn(true);
					audio.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER,
							AudioManager.ROUTE_ALL);
					audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			}
			// Loads the profile named by the "perfil" extra. The grid is drawn later in
			// onWindowFocusChanged, once the frame has a size.
			lermenu(getIntent().getStringExtra("perfil"));
		}
	}

	// extrai o comando base incluido nos recursos raw para a pasta indicada
	private boolean unpackZip(String path) {
		// Finds the raw resource whose field name contains the comando_base string. The id is read
		// before the name check in the same pass, and setting count to fields.length ends the loop
		// right after a match, so id belongs to the matching field. Without a match it is the last
		// field's id.
		fields = R.raw.class.getFields();
		int id = 0;
		for (int count = 0; count < fields.length; count++) {
			try {
				id = fields[count].getInt(fields[count]);
			} catch (Exception e) {

			}
			if (fields[count].getName().contains(getString(R.string.comando_base))) {
				count = fields.length;
			}
		}

		try {
			Log.v("teste", "id base " + id);
			// Entries go under path by plain concatenation, so path must end with a separator. An
			// entry "dir/a.png" becomes file a.png in folder path+"dir", created as needed.
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(getResources().openRawResource(id)));

			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream entryStream = new ByteArrayOutputStream();
				byte[] entryBuffer = new byte[1024];

				String filename = ze.getName();
				File fmd;
				if (filename.lastIndexOf("/") >= 0) {
					fmd = new File(path + filename.substring(0, filename.lastIndexOf("/")));
				} else {
					fmd = new File(path);
				}
				fmd.mkdirs();
				File unzipFile = new File(fmd, filename.substring(filename.lastIndexOf("/") + 1));

				FileOutputStream unzipStream = new FileOutputStream(unzipFile);
				int read;
				// Each chunk read is written out at once and the buffer reset, so no entry is held
				// whole in memory.
				while ((read = zis.read(entryBuffer)) != -1) {
					entryStream.write(entryBuffer, 0, read);
					unzipStream.write(entryStream.toByteArray());
					entryStream.reset();
				}

				unzipStream.close();

				zis.closeEntry();

			}

			zis.close();

		} catch (IOException e) {
			e.printStackTrace();
			// An IO failure stops extraction and returns false; files already written stay.
			return false;
		}

		return true;
	}

	public void say(String s) {
		// QUEUE_FLUSH drops anything still being spoken, so a new highlight or click cuts off the
		// previous phrase.
		talker.speak(s, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Hit test over the grid's background views in order, using their layout margins and sizes.
	 * The first view containing the point wins: its index is stored in var and returned, or -1
	 * when none matches. It overwrites the shared frameParams field.
	 */
	int descobreidclique(float x, float y) {
		int i;
		for (i = 0; i < buttons.size(); i++) {
			frameParams = (FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre " + x + " y " + y, "left " + frameParams.leftMargin + " right " + frameParams.rightMargin
					+ " id:" + buttons.get(i).getId());
			// Edges count as inside: a view at left 10 with width 340 covers x from 10 to 350.
			if (x >= frameParams.leftMargin && x <= frameParams.leftMargin + frameParams.width) {

				if (y >= frameParams.topMargin && y <= frameParams.topMargin + frameParams.height) {
					var = i;

					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The frame has its final size only once the window has focus, so measurement and the
		// first draw happen here rather than in onCreate.
		if (hasFocus) {
			height = frame.getHeight();
			width = frame.getWidth();
			try {
				// Rows are rounded up by adding 0.9 before truncating: 7 buttons in 3 columns give
				// 2.33+0.9, which is 3 rows, and 6 buttons give 2.9, which is 2 rows.
				linhas = (int) ((comandomeo.get(idcomando).botoes.size())
						/ (float) comandomeo.get(idcomando).Colunas + 0.9f);
			} catch (Exception e) {
				// If no profile was loaded or idcomando does not fit, a default with one menu and
				// one button is put in place so drawing can go on.
				comandomeo = new ArrayList<Menucom>();
				comandomeo.add(0, new Menucom("inicio", Color.BLACK, 1));
				comandomeo.get(0).AdicionarBotao(new Botaocom());
				idcomando = 0;
				linhas = (int) ((comandomeo.get(0).botoes.size())
						/ (float) comandomeo.get(idcomando).Colunas + 0.9f);
			}
			if (linhas == 0) {
				linhas = 1;
			}
			alt = height / linhas;
			// comp is the cell width desenhar uses; alt is recomputed there, minus the title bar.
			comp = width / comandomeo.get(idcomando).Colunas;
			desenhar();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Restores the audio route saved in onCreate.
			if (headsetRouted) {
				audio.setSpeakerphoneOn(spek);
				audio.setMode(mode);
			}

			if (talker != null) {
				talker.stop();
				talker.shutdown();
			}

			// Writes the profile back to its file unless it was just deleted.
			if (actualiza) {
				escrevermenu();
			}

			// Each timer restarts itself in onFinish, so it has to be cancelled here to stop
			// ticking after the activity ends.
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

		} catch (Exception e) {}
		super.onDestroy();

	}

	public void desenhar() {

		// Rebuilds the whole screen from comandomeo.get(idcomando). It adds the title bar, then
		// the grid, then the overlay for area or scanning mode, and btpreto last so it sits on
		// top.
		frame.removeAllViews();
		frame.setBackgroundColor(comandomeo.get(idcomando).Corfundo);

		setTitle(getString(R.string.comandomeo));
		// Title height comes from tipotitulocomando: 0 gives none, 1 gives 5% of the height, and
		// any other value 10%.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulocomando == 0) {
			tamtitulo = 0;
		} else {
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulocomando == 1) {
				tamtitulo = (int) (height * 0.05);
			} else {
				tamtitulo = (int) (height * 0.1);
			}
		}
		if (tamtitulo > 0) {
			// The 150 px subtracted are the three 50 px margins of the image, title text and
			// status text. For example, width 1080 and tamtitulo 96 leave (1080-150-96)/2 = 417 px
			// for each text.
			int largurastatus = (width - 150 - tamtitulo) / 2;
			titulo = new LinearLayout(this);
			titulo.setOrientation(LinearLayout.HORIZONTAL);
			titulo.setBackgroundColor(Color.WHITE);
			frameParams = new FrameLayout.LayoutParams(width, tamtitulo);
			frameParams.setMargins(0, 0, width, tamtitulo);
			frameParams.gravity = Gravity.TOP;
			titulo.setLayoutParams(frameParams);

			///////############ Desenha imagem ##############////////////
			imagem = new ImageView(this);
			imagem.setImageDrawable(getResources().getDrawable(R.drawable.comando));
			linearParams = new LinearLayout.LayoutParams(tamtitulo, tamtitulo);
			linearParams.setMargins(50, 0, 0, 0);
			linearParams.gravity = Gravity.TOP;
			imagem.setLayoutParams(linearParams);
			titulo.addView(imagem);

			///////############ Desenha texto do meio ##############////////////

			texto = new AutoResizeTextView(this);
			texto.setId(12);
			texto.setBackgroundColor(Color.TRANSPARENT);
			texto.setText(getTitle());
			texto.setTextColor(Color.BLACK);
			texto.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			texto.setTextSize(50);
			texto.setSingleLine();
			linearParams = new LinearLayout.LayoutParams(largurastatus, tamtitulo);
			linearParams.setMargins(50, 0, 0, 0);
			linearParams.gravity = Gravity.TOP;
			texto.setLayoutParams(linearParams);
			titulo.addView(texto);

			///////############ Desenha status topo direito ##############////////////

			texto = new AutoResizeTextView(this);
			texto.setId(12);
			texto.setBackgroundColor(Color.TRANSPARENT);
			// The status shows whether testacomando could send a test key to the box.
			if (testacomando()) {
				texto.setText(getString(R.string.ligado));
				texto.setTextColor(Color.GREEN);
			} else {
				texto.setText(getString(R.string.desligado));
				texto.setTextColor(Color.RED);
			}
			texto.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			texto.setTextSize(50);
			texto.setSingleLine();
			linearParams = new LinearLayout.LayoutParams(largurastatus, tamtitulo);
			linearParams.setMargins(0, 0, 50, 0);
			linearParams.gravity = Gravity.TOP;
			texto.setLayoutParams(linearParams);
			titulo.addView(texto);
			frame.addView(titulo);
		}

		// Scanning state restarts with each redraw: no highlight, row 0, and the first tick only
		// marks the position.
		var = -1;
		numlinha = 0;
		passou = false;
		////////////// Desenha todos os botoes ///////////////
		buttons.clear();

		linhas = (int) ((comandomeo.get(idcomando).botoes.size())
				/ (float) comandomeo.get(idcomando).Colunas + 0.9f);
		if (linhas == 0) {
			linhas = 1;
		}

		// Several rows start in row mode. A single row starts directly on button 0, with maxvar at
		// the column count.
		if (linhas > 1) {

			escolheu = false;
		} else {
			var = 0;
			maxvar = comandomeo.get(idcomando).Colunas;
			escolheu = true;
		}
		// Rows share the height left below the title. Height 1920, a 96 px title and 3 rows give
		// 608 px each.
		alt = (height - tamtitulo) / linhas;

		int i, column;
		for (i = 0; i < linhas; i++) {
			for (column = 0; column < comandomeo.get(idcomando).Colunas; column++) {
				try {
					// Cell index Colunas*i+column is the button's index in botoes and becomes the
					// view id. Cells past the end of botoes throw and are skipped by the catch, so
					// the last row may be short.
					if (comandomeo.get(idcomando).botoes.get(comandomeo.get(idcomando).Colunas * i + column).espaco) {

						// A space gets a plain view in the menu colour with only a long-click
						// listener, so it keeps its slot in buttons but takes no click.
						botaoView = new ImageButton(this);
						botaoView.setBackgroundColor(comandomeo.get(idcomando).Corfundo);
						botaoView.setId((comandomeo.get(idcomando).Colunas * i) + column);
						// Each view is inset 10 px on each side of its comp-by-alt cell. For
						// example, comp 360 gives views 340 px wide starting at 360*column+10.
						frameParams = new FrameLayout.LayoutParams(comp - 20, alt - 20);
						frameParams.setMargins(comp * column + 10, (tamtitulo) + (alt * i + 10), 0, 0);
						frameParams.gravity = Gravity.TOP;
						botaoView.setLayoutParams(frameParams);
						botaoView.setOnLongClickListener(this);
						buttons.add(botaoView);
						frame.addView(botaoView);

					} else {

						botaoView = new ImageButton(this);
						botaoView.setBackgroundColor(comandomeo.get(idcomando).botoes
								.get((comandomeo.get(idcomando).Colunas * i) + column).Corfundo);
						botaoView.setId((comandomeo.get(idcomando).Colunas * i) + column);
						frameParams = new FrameLayout.LayoutParams(comp - 20, alt - 20);
						frameParams.setMargins(comp * column + 10, (tamtitulo) + (alt * i + 10), 0, 0);
						frameParams.gravity = Gravity.TOP;
						botaoView.setLayoutParams(frameParams);
						buttons.add(botaoView);
						frame.addView(botaoView);

						// A non-empty image path puts an image view over the background view.
						// Before loading, the path's /sdcard/ is replaced by the real storage
						// root, and jpg by png.
						if (!comandomeo.get(idcomando).botoes.get(comandomeo.get(idcomando).Colunas * i
								+ column).Imagem.getPath().equals("")) {

							/////////////############## Desenha imagem

							botaoView = new ImageButton(this);
							botaoView.setBackgroundColor(Color.TRANSPARENT);
							botaoView.setId(comandomeo.get(idcomando).Colunas * i + column);

							f = comandomeo.get(idcomando).botoes.get(comandomeo.get(idcomando).Colunas * i
									+ column).Imagem.getPath();

							f = f.replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile() + "/");
							f = f.replaceAll("jpg", "png");
							botaoView.setImageURI(Uri.parse(f));

							if (comandomeo.get(idcomando).botoes.get(comandomeo.get(idcomando).Colunas * i
									+ column).Textovisivel.equals("")) {

								frameParams = new FrameLayout.LayoutParams(comp - 20, alt - 10);
								frameParams.setMargins(comp * column + 10, (tamtitulo) + (alt * i + 10), 0, 0);
								frameParams.gravity = Gravity.TOP;
								botaoView.setLayoutParams(frameParams);
								botaoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								botaoView.setOnClickListener(this);
								botaoView.setOnLongClickListener(this);

								buttonEffect(botaoView);
								frame.addView(botaoView);

							} else {

								// With text as well, the image gets percentagem percent of the
								// cell height and the text the rest. For example, alt 600 and 70
								// give an image 410 px high and a text area 170 px high starting
								// 420 px into the cell. The text is dropped when 20 px or less
								// remain.
								alturaaux = (int) (alt * ((float) comandomeo.get(idcomando).botoes
										.get(comandomeo.get(idcomando).Colunas * i + column).percentagem / 100));
								frameParams = new FrameLayout.LayoutParams(comp - 20, alturaaux - 10);
								frameParams.setMargins(comp * column + 10, (tamtitulo) + (alt * i + 10), 0, 0);
								frameParams.gravity = Gravity.TOP;
								botaoView.setLayoutParams(frameParams);
								botaoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								botaoView.setOnClickListener(this);
								botaoView.setOnLongClickListener(this);

								buttonEffect(botaoView);
								frame.addView(botaoView);

								alturaaux = alt - alturaaux;

								if (alturaaux > 20) {

									frameParams = new FrameLayout.LayoutParams(comp - 20, alturaaux - 10);
									frameParams.setMargins(comp * column + 10,
											(tamtitulo) + (alt * i + (alt - alturaaux)), 0, 0);
									frameParams.gravity = Gravity.TOP;

									/////////################# DESENHA TEXTO caso exista///////////

									texto = new AutoResizeTextView(this);
									texto.setId(comandomeo.get(idcomando).Colunas * i + column);
									texto.setBackgroundColor(Color.TRANSPARENT);
									texto.setText(comandomeo.get(idcomando).botoes
											.get(comandomeo.get(idcomando).Colunas * i + column).Textovisivel);
									texto.setTextColor(comandomeo.get(idcomando).botoes
											.get(comandomeo.get(idcomando).Colunas * i + column).Corletra);

									texto.setGravity(Gravity.CENTER);
									texto.setTextSize(40);
									texto.setSingleLine(true);
									texto.setGravity(Gravity.CENTER);
									texto.setLayoutParams(frameParams);
									texto.setOnClickListener(this);
									texto.setOnLongClickListener(this);

									buttonEffect(texto);
									frame.addView(texto);
								}

							}

						} else {
							/////////////############## Desenha texto

							if (!comandomeo.get(idcomando).botoes.get(comandomeo.get(idcomando).Colunas * i
									+ column).Textovisivel.equals("")) {
								// Text-only button: a text view fills the cell.
								frameParams = new FrameLayout.LayoutParams(comp - 20, alt - 20);
								frameParams.setMargins(comp * column + 10, (tamtitulo) + (alt * i + 10), 0, 0);
								frameParams.gravity = Gravity.TOP;

								texto = new AutoResizeTextView(this);
								texto.setId(comandomeo.get(idcomando).Colunas * i + column);
								texto.setBackgroundColor(Color.TRANSPARENT);
								texto.setText(comandomeo.get(idcomando).botoes
										.get(comandomeo.get(idcomando).Colunas * i + column).Textovisivel);
								texto.setTextColor(comandomeo.get(idcomando).botoes
										.get(comandomeo.get(idcomando).Colunas * i + column).Corletra);

								texto.setGravity(Gravity.CENTER);
								texto.setTextSize(40);
								texto.setSingleLine(true);
								texto.setGravity(Gravity.CENTER);
								texto.setLayoutParams(frameParams);
								texto.setOnClickListener(this);
								texto.setOnLongClickListener(this);

								buttonEffect(texto);
								frame.addView(texto);
							} else {

								// With neither image nor text, a transparent view still takes
								// clicks for the cell.
								botaoView = new ImageButton(this);
								botaoView.setBackgroundColor(Color.TRANSPARENT);
								botaoView.setId(comandomeo.get(idcomando).Colunas * i + column);
								frameParams = new FrameLayout.LayoutParams(comp - 20, alt - 20);
								frameParams.setMargins(comp * column + 10, (tamtitulo) + (alt * i + 10), 0, 0);
								frameParams.gravity = Gravity.TOP;
								botaoView.setLayoutParams(frameParams);
								botaoView.setOnClickListener(this);
								botaoView.setOnLongClickListener(this);

								buttonEffect(botaoView);
								frame.addView(botaoView);
							}
						}

					}

				} catch (Exception e) {
				}

			}
		}

		////////////// area click
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
			// Area-click mode adds the areaclik view and sizes its cell to 1/numarea of the screen
			// each way, e.g. 1080x1920 with numarea 4 gives 270 by 480. btarea is then laid over
			// the whole frame to take the touches.
			areaclik c = new areaclik(getApplicationContext());
			frame.addView(c);
			areaclik.alt = (int) (height / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea);
			areaclik.cmp = (int) (width / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea);

			frameParams = new FrameLayout.LayoutParams(width, height);
			frameParams.setMargins(0, 0, width, height);
			frameParams.gravity = Gravity.TOP;
			btarea.setLayoutParams(frameParams);
			frame.addView(btarea);

		} else {
			/////////// desenha area de varrimento

			if (PriveTix.varrimento) {
				// Scanning mode: btvar is the highlight band. It starts as the full-width first
				// row in row mode, or over the first button when there is one row.
				btvar = new Button(this);

				if (Build.VERSION.SDK_INT >= 16)
					btvar.setBackground(getResources().getDrawable(R.drawable.varrimento));
				else {
					btvar.setBackgroundDrawable(getResources().getDrawable(R.drawable.varrimento));
				}

				if (linhas > 1) {
					frameParams = new FrameLayout.LayoutParams(width, alt);
					frameParams.setMargins(0, tamtitulo, width, alt);
					frameParams.gravity = Gravity.TOP;
					btvar.setLayoutParams(frameParams);
				} else {
					btvar.setLayoutParams(buttons.get(0).getLayoutParams());
				}

				frame.addView(btvar);

				if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {

					// With feedbackvar, an orange bar is added for timerfeedback to move.
					feedbackY = (int) (height * 0.1);

					btvarfeedback = new ImageButton(this);
					btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
					frameParams = new FrameLayout.LayoutParams(width, 50);
					frameParams.setMargins(0, 0, width, 5);
					frameParams.gravity = Gravity.TOP;
					btvarfeedback.setLayoutParams(frameParams);

					frame.addView(btvarfeedback);

				}

				// btok covers the whole frame above the grid, so any touch becomes a switch press
				// in onClick.
				frameParams = new FrameLayout.LayoutParams(width, height);
				frameParams.setMargins(0, 0, width, height);
				frameParams.gravity = Gravity.TOP;

				btok.setLayoutParams(frameParams);

				buttonEffect(btok);
				frame.addView(btok);

				// With cliqueParaComecarVar, scanning stays paused and the band hidden until the
				// first click.
				if (PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar) {
					down = true;
					esperaclique = true;
					try {
						btvar.setVisibility(View.INVISIBLE);
					} catch (Exception e) {}
					try {
						btvarfeedback.setVisibility(View.INVISIBLE);
					} catch (Exception e) {}
				}
			}
		}

		/////////////// vai desenhar retangulo preto
		janela.screenBrightness = valorluz;
		// Each redraw restores brightness, restarts the idle count and shrinks btpreto to nothing.
		getWindow().setAttributes(janela);
		apagou = false;
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		frameParams = new FrameLayout.LayoutParams(0, 0);
		frameParams.setMargins(0, 0, 0, 0);
		frameParams.gravity = Gravity.TOP;
		btpreto.setLayoutParams(frameParams);
		frame.addView(btpreto);
		frame.refreshDrawableState();

	}
	/////////////// fim DESENHAR///////////

	@Override
	protected void onPause() {
		try {
			// Leaving the screen finishes it and sets PriveTix.fechar, unless saiu marks a
			// deliberate departure or PriveTix.chamada is set.
			if (!saiu && !PriveTix.chamada) {
				PriveTix.fechar = true;
				Comando.this.finish();
			}

		} catch (Exception e) {

		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Any click counts as activity for the dimming timer.
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		if ((!apagou) && (!esperaclique)) {
			if (PriveTix.varrimento) {

				// In row mode with more than one column, a click picks the highlighted row. var
				// and maxvar then bound its buttons, e.g. 3 columns and row 2 give var 6 and
				// maxvar 9, and scanning continues inside that row.
				if ((!escolheu) && (linhas > 1) && (comandomeo.get(idcomando).Colunas > 1)) {

					var = numlinha * comandomeo.get(idcomando).Colunas;
					maxvar = (numlinha + 1) * comandomeo.get(idcomando).Colunas;
					escolheu = true;

					passou = false;

					btvar.setLayoutParams(buttons.get(var).getLayoutParams());

					vezes = (float) ((float) (PriveTix.tempo - (Calendar.getInstance().getTimeInMillis()
							- ultimo.getTimeInMillis())) / (float) PriveTix.tempo);

					vezes++;

					frameParams = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
					feedbackY = frameParams.topMargin;
					feedbackX = frameParams.leftMargin;
				} else {

					// Otherwise the click activates: the highlighted button, or with one column
					// the highlighted row, whose only button has the row's index. Afterwards
					// scanning returns to rows, or for a single row to button 0.
					if (comandomeo.get(idcomando).Colunas > 1) {
						clicar(var);

					} else {
						clicar(numlinha);
						numlinha = 0;
					}

					if (linhas > 1) {

						escolheu = false;

						passou = false;
						var = -1;

					} else {
						escolheu = true;

						passou = false;
						var = 0;
					}
					vezes = (float) ((float) (PriveTix.tempo - (Calendar.getInstance().getTimeInMillis()
							- ultimo.getTimeInMillis())) / (float) PriveTix.tempo);
					vezes++;
					// The feedback bar restarts at 10% of the height plus the row offset.
					feedbackY = (int) (height * 0.1) + (numlinha * alt);
					feedbackX = 0;
				}
			} else {

				// Without scanning, each view's id is its button index, so the touched cell is
				// clicked directly.
				Log.v("clicou", "id " + v.getId());
				clicar(v.getId());
			}
		} else {
			// A click while dimmed or waiting for the first click only wakes the screen.
			// Brightness and btpreto are reset, scanning resumes, and the band and bar become
			// visible again.
			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou = false;
			down = false;
			frameParams = new FrameLayout.LayoutParams(0, 0);
			frameParams.setMargins(0, 0, 0, 0);
			frameParams.gravity = Gravity.TOP;
			btpreto.setLayoutParams(frameParams);

			esperaclique = false;
			try {
				btvar.setVisibility(View.VISIBLE);
			} catch (Exception e) {}
			try {
				btvarfeedback.setVisibility(View.VISIBLE);
			} catch (Exception e) {}

		}
		ultimo = Calendar.getInstance();
	}

	/**
	 * Carries out button id of the current menu. It checks in order for speech, leaving, menu
	 * navigation and key sending.
	 */
	void clicar(int id) {
		Calendar calendar = Calendar.getInstance();

		// Clicks within 500 ms of ultimoclique are ignored.
		if ((calendar.getTimeInMillis() - ultimoclique) > 500) {

			// Speech type 1 speaks on activation; type 2 was already spoken by the scan timer when
			// the button was highlighted.
			if (comandomeo.get(idcomando).botoes.get(id).Tiposintese == 1) {
				say(comandomeo.get(idcomando).botoes.get(id).Textosaida);

			}
			// fechar buttons return to Menuinicial; saiu keeps onPause from also setting
			// PriveTix.fechar.
			if (comandomeo.get(idcomando).botoes.get(id).fechar) {

				startActivity(new Intent(Comando.this, Menuinicial.class));
				saiu = true;
				Comando.this.finish();
			} else {
				teclas = new ArrayList<String>();
				clickaux = comandomeo.get(idcomando).botoes.get(id).Link.replace(Character.toChars(0)[0] + "", "");//encontra na tabela o Menu para onde ir e retira os 0
				if (!clickaux.equals("")) {
					clickintaux = getid(clickaux);//procura na variavel das tabelas o id dessa tabela
					if (clickintaux < 0) {//se a tabela nao existe

						// The new menu has one column and one button whose link leads back to the
						// current menu by name.
						comandomeo.add(comandomeo.size(), new Menucom(clickaux, Color.BLACK, 1));

						comandomeo.get(comandomeo.size() - 1).AdicionarBotao(
								new Botaocom("voltar", "", -1, Color.BLACK, 0, 50,
										comandomeo.get(idcomando).Nome, Uri.parse(""), false, "",
										false, false, 1));

						idcomando = comandomeo.size() - 1;///pega o id da tabela criada

					} else {
						idcomando = clickintaux;
					}
					// Here rows round with 0.5, so 8 buttons in 3 columns give 2.67+0.5, which is
					// 3 rows; desenhar recomputes linhas with 0.9 anyway.
					linhas = (int) ((comandomeo.get(idcomando).botoes.size())
							/ (float) comandomeo.get(idcomando).Colunas + 0.5f);
					if (linhas == 0) {
						linhas = 1;
					}
					alt = height / linhas;
					comp = width / comandomeo.get(idcomando).Colunas;
					desenhar();
				} else {
					// Without a link, a non-empty codigo sends keys. For canal, each digit is
					// replaced by its entry in convert_canal and an enter follows. Otherwise the
					// code line is queued repetir times, so a count of 0 or less queues nothing.
					if (!comandomeo.get(idcomando).botoes.get(id).codigo.equals("")) {

						if (comandomeo.get(idcomando).botoes.get(id).canal) {

							char[] c = comandomeo.get(idcomando).botoes.get(id).codigo.toCharArray();
							for (int index = 0; index < c.length; index++) {

								String numero = convert_canal[Integer.parseInt("" + c[index])];
								teclas.add("&key=" + numero + "&quit=0");

							}
							teclas.add("&key=13&quit=0");// enter

						} else {
							String key = "&key=";
							String quit = "&quit=0";
							int i = 0;
							while (i < comandomeo.get(idcomando).botoes.get(id).repetir) {
								teclas.add(key + comandomeo.get(idcomando).botoes.get(id).codigo + quit);
								i++;
							}
						}

						// Sending runs on its own thread so the socket work does not hold up the
						// screen.
						envia e = new envia();
						Thread t = new Thread(e);
						t.start();
					}
				}
			}
		}
	}

	/**
	 * Case-insensitive lookup of a menu by name; returns the first match or -1.
	 */
	public static int getid(String Nome) {
		int j;
		for (j = 0; j < comandomeo.size(); j++) {
			if (comandomeo.get(j).Nome.toLowerCase().equals(Nome.toLowerCase())) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * Adds press feedback to a view. On down the matching button turns orange and down pauses the
	 * timers; on up its colour returns. Without scanning, the button is the one indexed by the
	 * view's id; with scanning it is the highlighted var. Returning false leaves the view's own
	 * click and long-click handling in place.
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
						} else {
							if (var > -1) {
								try {
									buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
									buttons.get(var).invalidate();
								} catch (Exception e) {

								}
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						Log.v("botoes", "UP");
						down = false;

						if (!PriveTix.varrimento) {
							buttons.get(v.getId()).setBackgroundColor(comandomeo.get(idcomando).botoes.get(v.getId()).Corfundo);
							buttons.get(v.getId()).invalidate();

							// When the menu is not editable, release also performs a click on the
							// background button at that index.
							if (!PriveTix.utilizadores.get(PriveTix.idutilizador).editavelcomando) {

								buttons.get(v.getId()).callOnClick();
							}
						} else {
							if (var > -1) {
								try {
									buttons.get(var).setBackgroundColor(comandomeo.get(idcomando).botoes.get(var).Corfundo);
									buttons.get(var).invalidate();
								} catch (Exception e) {

								}
							}
						}
						break;
					}
				}
				return false;
			}
		});
	}

	/////////////////////////////// fim de parte grafica

	@Override
	public boolean onKeyUp(int KeyCode, KeyEvent event) {
		int action = event.getAction();
		switch (KeyCode) {
			// A headset or media key works as the single switch. In area mode it replays a tap on
			// btarea; in scanning mode it clicks btok. down, set by onKeyDown, is then cleared so
			// the timers resume.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				if (action != KeyEvent.ACTION_UP) {
					return true;
				}
				if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
					btarea.dispatchTouchEvent(
							MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
									MotionEvent.ACTION_DOWN, 0, 0, 0));
					btarea.dispatchTouchEvent(
							MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
									MotionEvent.ACTION_UP, 0, 0, 0));
					down = false;
					return true;
				}
				if (PriveTix.varrimento) {
					btok.callOnClick();
					down = false;
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				// Back goes to the start menu; saiu keeps onPause from setting PriveTix.fechar.
				startActivity(new Intent(Comando.this, Menuinicial.class));
				saiu = true;
				Comando.this.finish();
				return true;
			}
		}
		return super.onKeyUp(KeyCode, event);
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		int action = event.getAction();
		switch (KeyCode) {
			// Pressing the switch key sets down, which holds the scan until release. Both phases
			// are consumed here.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				if (action == KeyEvent.ACTION_UP) {
					return true;
				} else {
					if (action == KeyEvent.ACTION_DOWN) {
						down = true;
					}
					return true;
				}
			}

			case KeyEvent.KEYCODE_BACK: {
				// Back is consumed on press and handled on release in onKeyUp.
				return true;
			}
		}
		return super.onKeyDown(KeyCode, event);
	}

	boolean testacomando() {// liga o socket e envia uma tecla de teste
		// Returns true only when a connection within 300 ms and the write of one test key line
		// both succeed; any exception gives false.
		Socket socket = new Socket();
		InetSocketAddress adresso;
		adresso = new InetSocketAddress(PriveTix.utilizadores.get(PriveTix.idutilizador).ipbox,
				SERVERPORT);
		try {

			socket.connect(adresso, 300);
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),
					true);

			final char[] tecla = { 0x31 };
			out.println("&key=" + tecla[0] + "&quit=0");
			socket.close();
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// In editable mode a long press opens the edit menu for the pressed cell, whose view id is
		// its button index. Otherwise it activates that button like a click.
		final int idd = v.getId();
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).editavelcomando) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.config));
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			arrayAdapter.add(getString(R.string.adicionar_botao_comando));
			arrayAdapter.add(getString(R.string.edit_botao_comando));
			arrayAdapter.add(getString(R.string.del_botao_comando));
			arrayAdapter.add(getString(R.string.config_tabela_comando));
			arrayAdapter.add(getString(R.string.del_tabela_comando));
			arrayAdapter.add(getString(R.string.add_comando));
			arrayAdapter.add(getString(R.string.del_comando));

			builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					contar = -1;
				}
			});

			builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// saiu is set before any choice, so opening an editor activity does not make
					// onPause finish this screen.
					saiu = true;

					switch (which) {
						///////////////////////  opção de Adicionar Botao
						case 0: {
							Log.v("Carregou", "add botao");

							ourIntent = new Intent(Comando.this, ConfigBotaoCom.class);
							// "-1" asks ConfigBotaoCom for a new button; the edit case passes the
							// pressed index instead.
							ourIntent.putExtra("botao", "-1");
							saiu = true;
							startActivity(ourIntent);

							break;

						}
						///////////////////////  opção de Editar Botao
						case 1: {
							Log.v("Carregou", "editar botao");
							ourIntent = new Intent(Comando.this, ConfigBotaoCom.class);
							ourIntent.putExtra("botao", "" + idd);
							saiu = true;
							startActivity(ourIntent);

							contar = -1;
							break;
						}

						///////////////////////  opção de Apagar Botao
						case 2: {
							Log.v("Carregou", "apagar botao");

							alert = new AlertDialog.Builder(Comando.this);
							alert.setTitle(getString(R.string.del_botao));
							alert.setMessage(getString(R.string.perg_del_botao_nome) + " \""
									+ comandomeo.get(idcomando).botoes.get(idd).Textovisivel + "\"?");
							// Definir o botão Positivo
							alert.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Removes the button at the pressed index, which moves every
									// later button back one slot, and redraws.
									comandomeo.get(idcomando).botoes.remove(idd);
									desenhar();

								}

							});

							// Definir o botão Cancelar
							alert.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});

							alert.show();

							break;

						}
						case 3: {
							Log.v("Carregou", "config Tabela");
							ourIntent = new Intent(Comando.this, ConfigMenuCom.class);
							ourIntent.putExtra("menu", "" + idcomando);
							startActivity(ourIntent);
							saiu = true;
							contar = -1;
							break;
						}

						case 4: {
							Log.v("Carregou", "apagar tabela");

							alert = new AlertDialog.Builder(Comando.this);
							alert.setTitle(getString(R.string.del_tabela));
							alert.setMessage(getString(R.string.perg_del_tabela_nome) + " \""
									+ comandomeo.get(idcomando).Nome + "\"?");
							// Definir o botão Positivo
							alert.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The last remaining menu is never removed; either way the
									// screen returns to menu 0.
									if (comandomeo.size() > 1) {
										comandomeo.remove(idcomando);
									}
									idcomando = 0;
									desenhar();

								}

							});

							// Definir o botão Cancelar
							alert.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});

							alert.show();

							break;
						}

						///////////////////////  opção de Add Perfil
						case 5: {
							Log.v("Carregou", "add perfil");

							alert = new AlertDialog.Builder(Comando.this);

							alert.setTitle(getString(R.string.novo_comando));
							LinearLayout layout = new LinearLayout(Comando.this);
							final EditText input = new EditText(Comando.this);
							input.setHint(getString(R.string.nome_util));
							layout.setOrientation(LinearLayout.VERTICAL);
							layout.addView(input);
							alert.setView(layout);

							// Definir o botão Positivo
							alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// An existing file with that name cancels creation without a
									// message. Otherwise the current profile is saved first, then
									// replaced by one menu with a default button. That is saved
									// under the new name and stored as the user's last profile.
									if (new File(comandoDir, input.getText().toString() + ".mcbin").exists()) {
										return;
									}
									escrevermenu();
									Nomeperfil = input.getText().toString();
									comandomeo = new ArrayList<Menucom>();
									idcomando = 0;
									comandomeo.add(new Menucom("Menu Principal", Color.BLACK, 1));
									comandomeo.get(0).AdicionarBotao(new Botaocom());
									escrevermenu();
									PriveTix.utilizadores.get(PriveTix.idutilizador).ultimocomando = Nomeperfil;
									PriveTix.ultimocomando = Nomeperfil;
									PriveTix.gravar();
									desenhar();

								}
							});

							// Definir o botão Cancelar
							alert.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});

							AlertDialog alertx = alert.create();
							alertx.show();
							break;
						}

						case 6: {
							Log.v("Carregou", "apagar Perfil");
							alert = new AlertDialog.Builder(Comando.this);
							alert.setTitle(getString(R.string.del_comando));
							alert.setMessage(getString(R.string.perg_del_comando) + " \"" + Nomeperfil + "\"?");
							// Definir o botão Positivo
							alert.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Log.v("eliminar perfil", "eliminar");
									// Deletes the file and image folder. actualiza is cleared so
									// onDestroy does not write the deleted profile back.
									deleteMenu(Nomeperfil);
									actualiza = false;
									Intent ourIntent = new Intent(Comando.this, Menuinicial.class);
									startActivity(ourIntent);

									Comando.this.finish();
								}
							});

							alert.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});

							alert.show();

							break;
						}
						default:
							break;
					}

				}

			});
			alertDialog = builder.create();

			alertDialog.show();
			contar = 20;
		} else {

			clicar(idd);
		}
		return true;
	}

	/**
	 * Loads a profile by name into comandomeo. When reading fails, it falls back to the "base"
	 * profile and records that as the user's last one.
	 */
	public void lermenu(String NomeMenu) {
		Log.v("teste nome comando", "NomeMenu" + NomeMenu);
		Nomeperfil = NomeMenu;
		file = new File(comandoDir, Nomeperfil + ".mcbin");

		try {
			lermenufile();
			lerbytemenu();
		} catch (Exception e) {
			PriveTix.utilizadores.get(PriveTix.idutilizador).ultimocomando = "base";
			// base itself unreadable: unpack it and read it once more, without recursing
			if (Nomeperfil.equalsIgnoreCase("base")) {
				unpackZip(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/MagicContact/Comando/");
				Nomeperfil = "base";
				file = new File(comandoDir, Nomeperfil + ".mcbin");
				try {
					lermenufile();
					lerbytemenu();
				} catch (Exception e2) {
				}
				return;
			}

			// This call recurses at most once, since for base the branch above returns.
			lermenu("base");
		}
	}

	/**
	 * Re-reads the current file into comandomeo. An IO failure is only logged and leaves the
	 * previous menus in place.
	 */
	public static void lermenu() {
		try {
			lermenufile();
			lerbytemenu();
			Log.v("actualizou", "actual");
		} catch (IOException e) {
			e.printStackTrace();

			Log.v("erro leitura", "erro: " + e);
		}
	}

	/**
	 * Reads the whole file into bytemenu; a length that does not fit in an int is refused.
	 */
	public static void lermenufile() throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");

		try {
			long longlength = f.length();
			int length = (int) longlength;

			if ((long) length != longlength)
				throw new IOException("File size >= 2 GB");

			bytemenu = new byte[length];
			f.read(bytemenu, 0, length);
		} finally {
			f.close();
		}

	}

	public static void lerbytemenu() {
		// Parses bytemenu: a 12-byte header of menu record size, button record size and menu
		// count. Then comes each menu's record, its 4-byte button count and that many button
		// records. The index steps by the stored sizes, while fields are read at fixed offsets
		// inside each record.
		int index = 0;
		numbytemenu = byteArrayToInt(index);
		index += 4;
		numbytebotao = byteArrayToInt(index);
		index += 4;
		nummenu = byteArrayToInt(index);
		index += 4;
		comandomeo = new ArrayList<Menucom>();
		idcomando = 0;
		for (int j = 0; j < nummenu; j++) {
			Log.v("vai ler menu" + j, "index " + index);
			comandomeo.add(j, new Menucom("", 1, 1));
			try {
				// A menu record that would run past the data leaves a default menu in that slot.
				if (numbytemenu < 0 || numbytemenu > bytemenu.length - index) {
					throw new IndexOutOfBoundsException("menu " + j);
				}
				byteaux = new byte[numbytemenu];
				System.arraycopy(bytemenu, index, byteaux, 0, numbytemenu);
				index += numbytemenu;
				// Texts take two bytes per char and null chars are stripped, so a 100-byte name
				// field holds 50 chars.
				comandomeo.get(j).Nome = new String(bytetocharaux(0, 100)).replace(Character.toChars(0)[0] + "", "");
				comandomeo.get(j).Corfundo = byteauxToInt(100);
				comandomeo.get(j).Colunas = byteauxToInt(104);
			} catch (Exception e) {}
			num = byteArrayToInt(index);
			index += 4;
			for (int i = 0; i < num; i++) {
				// Button reading stops when a full record no longer fits.
				if (numbytebotao < 0 || numbytebotao > bytemenu.length - index) {
					break;
				}
				comandomeo.get(j).AdicionarBotao(new Botaocom());
				try {
					byteaux = new byte[numbytebotao];
					System.arraycopy(bytemenu, index, byteaux, 0, numbytebotao);
					index += numbytebotao;
					comandomeo.get(j).botoes.get(i).Textovisivel = new String(bytetocharaux(0, 300)).replace(Character.toChars(0)[0] + "", "");
					comandomeo.get(j).botoes.get(i).Textosaida = new String(bytetocharaux(300, 300)).replace(Character.toChars(0)[0] + "", "");
					comandomeo.get(j).botoes.get(i).Corfundo = byteauxToInt(600);
					comandomeo.get(j).botoes.get(i).Corletra = byteauxToInt(604);
					comandomeo.get(j).botoes.get(i).Tiposintese = byteauxToInt(608);
					comandomeo.get(j).botoes.get(i).Link = new String(bytetocharaux(612, 100)).replace(Character.toChars(0)[0] + "", "");
					lastText = new String(bytetocharaux(712, 200)).replace(Character.toChars(0)[0] + "", "");
					comandomeo.get(j).botoes.get(i).Imagem = Uri.parse(lastText);
					comandomeo.get(j).botoes.get(i).percentagem = byteauxToInt(912);
					// A single byte of 1 means true; any other value is false.
					if (byteaux[916] == 1) {
						comandomeo.get(j).botoes.get(i).canal = true;
					} else {
						comandomeo.get(j).botoes.get(i).canal = false;
					}
					lastText = new String(bytetocharaux(917, 20)).replace(Character.toChars(0)[0] + "", "");
					comandomeo.get(j).botoes.get(i).codigo = lastText;
					if (byteaux[937] == 1) {
						comandomeo.get(j).botoes.get(i).espaco = true;
					} else {
						comandomeo.get(j).botoes.get(i).espaco = false;
					}
					if (byteaux[938] == 1) {
						comandomeo.get(j).botoes.get(i).fechar = true;
					} else {
						comandomeo.get(j).botoes.get(i).fechar = false;
					}
					comandomeo.get(j).botoes.get(i).repetir = byteauxToInt(939);

				} catch (Exception e) {}
			}
		}

	}

	public static void escrevermenu() {
		// Sizes bytemenu, fills it and writes it to the profile file. Each menu takes 112 bytes
		// (108 plus its 4-byte button count), each button 943, plus the 12-byte header. For
		// example, menus with 3 and 1 buttons need 12 + 2*112 + 4*943 = 4008 bytes.
		int index = 0;
		for (int j = 0; j < comandomeo.size(); j++) {
			index += 112 + (comandomeo.get(j).botoes.size() * numbytebotaoact);//calcula numero de bytes
		}
		index += 12;
		Log.v("numero de bytes", "tot: " + index);
		bytemenu = new byte[index];
		criarbytemenu();
		Log.v("escreveu", "bytemenu");
		escrevemenufile();
	}

	public static void criarbytemenu() {
		// Writes comandomeo into bytemenu in the layout lerbytemenu reads, always with the current
		// record sizes in the header.
		int index = 0;
		intToByteArray(numbytemenuact, index);//Guardo o tamanho em bytes de cada menu
		index += 4;
		intToByteArray(numbytebotaoact, index);//guardo o tamanho em bytes de cada botao
		index += 4;
		intToByteArray(comandomeo.size(), index);//guardo o numero de menus
		index += 4;
		for (int j = 0; j < comandomeo.size(); j++) {
			Log.v("vai escrever menu" + j, "index " + index);
			charaaux = Importar.campo(comandomeo.get(j).Nome, 100);
			index += 100;
			// index already points past the field, so the chars from Importar.campo, two bytes
			// each, are written to end at the field's end.
			chartobyte(charaaux, index - (charaaux.length * 2));
			intToByteArray(comandomeo.get(j).Corfundo, index);
			index += 4;
			intToByteArray(comandomeo.get(j).Colunas, index);
			index += 4;
			intToByteArray(comandomeo.get(j).botoes.size(), index);
			index += 4;
			for (int i = 0; i < comandomeo.get(j).botoes.size(); i++) {
				charaaux = Importar.campo(comandomeo.get(j).botoes.get(i).Textovisivel, 300);
				index += 300;
				chartobyte(charaaux, index - (charaaux.length * 2));
				charaaux = Importar.campo(comandomeo.get(j).botoes.get(i).Textosaida, 300);
				index += 300;
				chartobyte(charaaux, index - (charaaux.length * 2));
				intToByteArray(comandomeo.get(j).botoes.get(i).Corfundo, index);
				index += 4;
				intToByteArray(comandomeo.get(j).botoes.get(i).Corletra, index);
				index += 4;
				intToByteArray(comandomeo.get(j).botoes.get(i).Tiposintese, index);
				index += 4;
				charaaux = Importar.campo(comandomeo.get(j).botoes.get(i).Link, 100);
				index += 100;
				chartobyte(charaaux, index - (charaaux.length * 2));
				charaaux = Importar.campo(comandomeo.get(j).botoes.get(i).Imagem.getPath(), 200);
				index += 200;
				chartobyte(charaaux, index - (charaaux.length * 2));
				intToByteArray(comandomeo.get(j).botoes.get(i).percentagem, index);
				index += 4;
				if (comandomeo.get(j).botoes.get(i).canal) {
					bytemenu[index] = 1;
				} else {
					bytemenu[index] = 0;
				}
				index += 1;
				charaaux = Importar.campo(comandomeo.get(j).botoes.get(i).codigo, 20);
				index += 20;
				chartobyte(charaaux, index - (charaaux.length * 2));
				if (comandomeo.get(j).botoes.get(i).espaco) {
					bytemenu[index] = 1;
				} else {
					bytemenu[index] = 0;
				}
				index += 1;
				if (comandomeo.get(j).botoes.get(i).fechar) {
					bytemenu[index] = 1;
				} else {
					bytemenu[index] = 0;
				}
				index += 1;
				intToByteArray(comandomeo.get(j).botoes.get(i).repetir, index);
				index += 4;
			}
		}
		Log.v("acabou", "index " + index);

	}

	public static void escrevemenufile() {
		// Truncates and rewrites the current profile's file; any failure is ignored.
		try {

			file = new File(comandoDir, Nomeperfil + ".mcbin");
			RandomAccessFile f = new RandomAccessFile(file, "rw");
			f.seek(0);
			f.setLength(0);
			f.write(bytemenu, 0, bytemenu.length);
			f.close();

		} catch (Exception e) {

		}

	}

	public static void deleteMenu(String nome) {

		// Deletes the profile file and, for a non-empty name, runs rm -r on its folder under
		// imagens, waiting for the command to end.
		File comandoDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/Comando");
		comandoDir.mkdirs();
		File deleteFile = new File(comandoDir, nome + ".mcbin");
		deleteFile.delete();
		File picsDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
				"/MagicContact/Comando/imagens");
		comandoDir.mkdirs();

		File deletePic = new File(picsDir, nome + "/");
		if (nome.length() > 0 && deletePic.exists()) {
			String deleteCmd = "rm -r " + deletePic.getPath();
			Runtime runtime = Runtime.getRuntime();
			try {
				Process p = runtime.exec(deleteCmd);
				p.waitFor();
				p.destroy();
			} catch (Exception e) {}
		}

	}

	///////////////  SIMPLIFICAR TRANSFORMAR BYTES ///////////
	public static int byteArrayToInt(int index) {
		// Reads four bytes at index as a big-endian int; bytes 00 00 00 6C give 108.
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (bytemenu[i + index] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * Writes value as four big-endian bytes at index, the inverse of byteArrayToInt.
	 */
	public static void intToByteArray(int value, int index) {
		bytemenu[index + 3] = (byte) (value);
		bytemenu[index + 2] = (byte) ((value >> 8) & 0xFF);
		bytemenu[index + 1] = (byte) ((value >> 16) & 0xFF);
		bytemenu[index] = (byte) ((value >> 24) & 0xFF);
	}

	/**
	 * Decodes tamanho bytes at index in bytemenu into tamanho/2 chars, each the sum of its two
	 * bytes.
	 */
	public static char[] bytetochar(int index, int tamanho) {
		char[] palavra = new char[tamanho / 2];
		int j = 0;

		for (int i = 0; i < palavra.length; i++) {
			palavra[j] = (char) (bytemenu[i * 2 + index] + bytemenu[i * 2 + 1 + index]);
			j++;
		}

		return palavra;
	}

	/**
	 * Encodes each char as two bytes whose sum gives it back: 127 and char-127 above 127,
	 * otherwise 0 and the char. So 200 becomes 127, 73 and 'A' becomes 0, 65.
	 */
	public static void chartobyte(char[] palavra, int index) {
		for (int i = 0; i < palavra.length; i++) {
			if ((int) palavra[i] > 127) {
				bytemenu[(i * 2) + index] = (byte) 127;
				bytemenu[(i * 2) + 1 + index] = (byte) (palavra[i] - 127);
			} else {
				bytemenu[(i * 2) + index] = (byte) 0;
				bytemenu[(i * 2) + 1 + index] = (byte) (palavra[i]);
			}
		}

	}

	/**
	 * Same decoding as bytetochar, but over byteaux.
	 */
	public static char[] bytetocharaux(int index, int tamanho) {
		char aux[] = new char[tamanho / 2];
		int j = 0;
		for (int i = 0; i < aux.length; i++) {
			aux[j] = (char) (byteaux[i * 2 + index] + byteaux[i * 2 + 1 + index]);
			j++;
		}
		return aux;
	}

	/**
	 * Big-endian int read from byteaux, like byteArrayToInt.
	 */
	public static int byteauxToInt(int index) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (byteaux[i + index] & 0x000000FF) << shift;
		}
		return value;
	}

	@Override
	public void onInit(int status) {}

	// envia cada tecla pendente para a box por uma ligacao propria
	class envia implements Runnable {
		/**
		 * Captures the list clicar just built, so a later click replacing teclas does not change
		 * what this thread sends.
		 */
		ArrayList<String> teclas = Comando.this.teclas;

		public void run() {
			int b;
			for (b = 0; b < teclas.size(); b++) {
				// Each key line gets its own connection with a 300 ms connect timeout; a failed
				// line is skipped and the loop moves on.
				Socket socket = new Socket();
				InetSocketAddress adresso;

				adresso = new InetSocketAddress(PriveTix.utilizadores.get(PriveTix.idutilizador).ipbox,
						SERVERPORT);

				try {
					socket.connect(adresso, 300);

					PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
					out.println(teclas.get(b));
					socket.close();

					try {
						// The 250 ms pause follows only successful sends; after a failure the next
						// line goes at once.
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
