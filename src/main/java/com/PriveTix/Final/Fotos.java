/*
 * Shows the photos found under a folder path one at a time, with a thumbnail strip in the title
 * bar and a row of large keys below for going back to the gallery, previous, next and delete;
 * delete swaps that row for a yes/no confirmation. A cursor loader lists media files,
 * onLoadFinished keeps the existing image files whose path contains the caminho extra, and
 * desenhar rebuilds every view, run from both that callback and window focus. Input comes from
 * direct touch, from single-switch scanning driven by repeating CountDownTimers that move the
 * btvar highlight, or from a moving click area, and every path ends in clicar. Static fields such
 * as buttons, var, escolheu, numlinha and down carry the scanning state between timers, touch
 * listeners and clicks.
 */
package com.PriveTix.Final;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity that receives the media query results, the clicks of every key and overlay, and the
 * text-to-speech init callback.
 */
public class Fotos extends FragmentActivity implements LoaderCallbacks<Cursor>, OnClickListener,
		OnInitListener {

	int comp, alt, tam;

	FrameLayout frame, frameteclas;
	ImageButton imagemactual;
	ImageButton teclaButton;
	/**
	 * Click grid per level; nivel indexes these arrays and linhas/colunas, and desenhar clamps the
	 * click grid to the display grid for that level.
	 */
	static int colunasclick[] = { 4, 4, 4, 4, 4, 4, 4, 4, 4 }, nivel = 0;
	public static int width, height;
	/**
	 * Ordered hit targets: in normal mode index 0 is the large photo and 1 to 4 are the key
	 * backgrounds, while in delete mode the yes and no keys sit at 0 and 1. View ids, var and the
	 * ids passed to clicar all index into this order.
	 */
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	/**
	 * Entry of buttons under the scan highlight; desenharteclas sets it to -1 so the first advance
	 * lands on 0.
	 */
	public static int var = 0;
	/**
	 * escolheu is true while scanning steps through single keys and false while it alternates
	 * between the photo row and the key row; eliminar is true while the delete confirmation is
	 * shown.
	 */
	static boolean escolheu = false, eliminar;
	/**
	 * Row under the row scan: 0 is the photo, 1 is the key row.
	 */
	static int numlinha = 0;
	/**
	 * While true, the scanning, slideshow and feedback timers skip their work; touch down, headset
	 * key down, the full-screen photo and the dimmed screen all set it.
	 */
	static boolean down = false;
	int id, compclick, maxvar;
	AutoResizeTextView tecla, pergunta;
	FrameLayout.LayoutParams lpp, lp;
	LinearLayout.LayoutParams ll;
	LinearLayout titulo;

	ImageView imagem, imageView;
	Button btvar;
	ImageButton btvarfeedback;
	ImageButton btarea;
	Button btpreto;

	/**
	 * Each timer restarts itself from onFinish, so all of them keep running until onDestroy
	 * cancels them.
	 */
	CountDownTimer timer, timerarea, timerfeedback, timerdesliga, timerfotos, timerfechar;
	ArrayList<String> teclas;
	TextToSpeech talker;
	Bitmap bitoutput;
	AudioManager manager;
	int mode;
	boolean spek;

	Button bt;
	int nummen, tamtexto, feedbackX, feedbackY, itemBackground, altgaleria;
	Calendar ultimo;

	boolean saiu;
	/**
	 * vezes divides the feedback bar step: close to 1 right after a scan step, and about 2 after a
	 * click adds 1 to it, which halves the bar speed.
	 */
	float valorluz, vezes;
	/**
	 * Time in ms of the last click, used by the dimming timer.
	 */
	long ultimotempo;
	WindowManager.LayoutParams janela;
	MediaPlayer mMediaPlayer;

	/**
	 * slideshow is true while the photo has its normal size and the key row is active, and false
	 * while the photo fills the screen or the delete question is up; fez records that audio
	 * routing was changed and must be restored.
	 */
	boolean slideshow, fez;
	File fotoficheiro;
	String nomeaux;
	int posaux;
	Calendar ultimoclique;
	int linhas[] = { 2, 2, 2, 2, 2, 2, 2, 2, 2 }, colunas[] = { 4, 4, 4, 4, 4, 4, 4, 4, 4 }, linhasclick[] = {
			2, 2, 2, 2, 2, 2, 2, 2, 2 };

	/**
	 * Columns read for each media file; only MIME_TYPE and DATA are used in onLoadFinished.
	 */
	String[] projection = new String[] { Files.FileColumns._ID,
			Files.FileColumns.DATA, Files.FileColumns.DATE_ADDED,
			Files.FileColumns.MEDIA_TYPE, Files.FileColumns.MIME_TYPE,
			Files.FileColumns.TITLE, Files.FileColumns.PARENT };

	/**
	 * Matches images and videos; videos are dropped later by the MIME check.
	 */
	String selection = Files.FileColumns.MEDIA_TYPE + "="
			+ Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
			+ Files.FileColumns.MEDIA_TYPE + "="
			+ Files.FileColumns.MEDIA_TYPE_VIDEO;

	Uri query = Files.getContentUri("external");

	Gallery gallery;
	/**
	 * Absolute paths of the shown photos, newest first; the thumbnail strip uses the same indexes.
	 */
	ArrayList<String> fotos = new ArrayList<String>();
	File pai;
	Intent ourIntent;
	String caminho;

	int tempofeedback, margem, numfeedback;

	int altclick;

	Button btok;

	Typeface tf;

	/**
	 * Makes the first scan tick after a reset keep the current position once more before moving.
	 */
	boolean passou = false;
	BitmapFactory.Options opcoes, opcoes2;

	int[][] botoes = new int[9][];
	Boolean apagou = false;

	boolean cima=false,baixo=false;

	/**
	 * saltox and saltoy are the per-tick offsets of the area sweep; intervalo is its tick period
	 * in ms, replaced by the user's setting in onCreate.
	 */
	int saltox=0,saltoy=0,intervalo=50; 
	
	/**
	 * True while scanning waits for a first click before it starts.
	 */
	boolean esperaclique=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, so it comes first.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu = false;
		esperaclique=false;
		// VISIVEL ou INVISIVEl ecra

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_fotos);
		frame = (FrameLayout) findViewById(R.id.frame);

		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");

		// Tick period of the click-area sweep, taken from the current user's profile.
		intervalo = PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
		
		// inicio cria gallery
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, getResources().getDisplayMetrics());

		gallery = new Gallery(this);
		mMediaPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.som_eliminar);
		// fim cria gallery

		teclas = new ArrayList<String>();
		teclas.add(getString(R.string.voltar));
		teclas.add(getString(R.string.anterior));
		teclas.add(getString(R.string.seguinte));
		teclas.add(getString(R.string.eliminar));

		height = 0;
		width = 0;

		// Only photos whose path contains this string are listed.
		caminho = getIntent().getStringExtra("caminho");

		// Starts the media query; onLoadFinished fills fotos and redraws.
		getSupportLoaderManager().initLoader(1, null, this);

		ultimoclique = Calendar.getInstance();

		// Automatic slideshow: every 5 s it moves to the next photo, but only when 5 s have passed
		// since the last previous/next press, the photo has its normal size and nothing has paused
		// input.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).slideshow) {
			timerfotos = new CountDownTimer(99999, 5000) {

				public void onTick(long millisUntilFinished) {
					try {
						if ((Calendar.getInstance().getTimeInMillis() - ultimoclique
								.getTimeInMillis()) >= 5000) {
							if (slideshow && down==false) {
								clicar(3);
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

		// Direct touch uses the user's grid; scanning always uses a fixed 2 by 4 grid.
		if (PriveTix.varrimento == false) {
			for (int i = 0; i < linhasclick.length; i++) {
				linhasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
				colunasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
			}
		} else {
			linhasclick = new int[] { 2, 2, 2, 2, 2, 2, 2, 2, 2 };
			colunasclick = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		}

		botoes[0] = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };

		btok = new Button(this);
		btok.setBackgroundColor(0);
		btok.setOnClickListener(this);

		ultimo = Calendar.getInstance();

		// Inicio timerlinhas colunas

		timer = new CountDownTimer(999999, PriveTix.tempo) {

			public void onTick(long millisUntilFinished) {
				try {
					// After more than 5 s without a reset, the level drops by one and the screen
					// is redrawn if above 0, and the reference time restarts.
					if ((Calendar.getInstance().getTimeInMillis() - ultimo
							.getTimeInMillis()) > 5000) {
						if (nivel > 0) {
							nivel--;
							desenhar();
						}

						ultimo = Calendar.getInstance();
					}

					// Steps only in scanning mode, when not paused, and while either the normal
					// layout or the delete question is shown.
					if (PriveTix.varrimento && down == false
							&& (slideshow || eliminar==true)) {
						ultimo = Calendar.getInstance();
							// Delete question: var alternates between yes (0) and no (1). The key
							// layout params are relative to frameteclas, so the copy placed in
							// frame gets topMargin 0.65 * height to line up.
							if (eliminar==true) {
								var++;

								if (var > 1) {
									var = 0;
								}
								
								lpp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) buttons.get(
										var).getLayoutParams());
								lpp.gravity = Gravity.TOP;
								lpp.topMargin = (int) (0.65 * height);
								btvar.setLayoutParams(lpp);
								// Share of the period still left since ultimo, which was just
								// reset, so the result is close to 1.
								vezes = (float) (PriveTix.tempo - (Calendar
										.getInstance().getTimeInMillis() - ultimo
										.getTimeInMillis()))
										/ PriveTix.tempo;

								feedbackY = lpp.topMargin;
								feedbackX = lpp.leftMargin;
								if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
									say(teclas.get(var).toLowerCase());
								}

							} else {
								if (escolheu) {
									// First tick after entering the key row keeps btvar on the key
									// chosen in onClick. The spoken label uses var - 1 because
									// buttons[0] is the photo.
									if (!passou) {

										passou = true;
										
										lpp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) buttons
												.get(var).getLayoutParams());
										lpp.gravity = Gravity.TOP;
										lpp.topMargin = (int) (0.65 * height);
										btvar.setLayoutParams(lpp);

										if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
											say(teclas.get(var - 1)
													.toLowerCase());
										}
									} else {
										// Moves to the next key and skips keys whose label is
										// empty.
										var = var + 1;
										try {
											while (teclas.get(var).equals("") && var < buttons.size()) {
												var++;
											}
										} catch (Exception e) {

										}
										// Past the last key, scanning returns to row mode with
										// btvar on the photo, and the feedback bar restarts at the
										// photo top (0.15 * height).
										if (var == buttons.size()) {
											var = 0;
											escolheu = false;
											numlinha = 0;

											btvar.setLayoutParams(buttons.get(
													numlinha).getLayoutParams());
											vezes = (float) (PriveTix.tempo - (Calendar
													.getInstance()
													.getTimeInMillis() - ultimo
													.getTimeInMillis()))
													/ PriveTix.tempo;
											feedbackY = (int) (0.15 * height);
											feedbackX = 0;

										} else {
											lpp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) buttons
													.get(var).getLayoutParams());
											lpp.gravity = Gravity.TOP;
											lpp.topMargin = (int) (0.65 * height);
											btvar.setLayoutParams(lpp);
											if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
												try {
													say(teclas.get(var - 1)
															.toLowerCase());
												} catch (Exception e) {

												}
											}
											vezes = (float) (PriveTix.tempo - (Calendar
													.getInstance()
													.getTimeInMillis() - ultimo
													.getTimeInMillis()))
													/ PriveTix.tempo;
											feedbackY = lpp.topMargin;
											feedbackX = lpp.leftMargin;
										}
									}
								} else {

									// First tick after a reset only sets passou, so the photo row
									// stays highlighted for one extra period.
									if (passou == true) {
										passou = true;
									} else {
										passou = true;
										return;
									}

									// numlinha alternates 0, 1, 0, ...
									numlinha++;

									if (numlinha > 1) {
										numlinha = 0;
									}

									if (numlinha == 0) {
										btvar.setLayoutParams(buttons.get(
												numlinha).getLayoutParams());
										vezes = (float) (PriveTix.tempo - (Calendar
												.getInstance()
												.getTimeInMillis() - ultimo
												.getTimeInMillis()))
												/ PriveTix.tempo;
										lpp = (FrameLayout.LayoutParams) buttons
												.get(numlinha).getLayoutParams();
										feedbackY = lpp.topMargin;
										feedbackX = lpp.leftMargin;

									} else {
										// Row 1 highlight spans the whole key frame width, less
										// one margem on each side, from 0.65 * height down.
										lp = new FrameLayout.LayoutParams(
												width - (margem * 2),
												(int) (0.35 * height));
										lp.setMargins(margem * 1,
												(int) (0.65 * height), 0, 0);
										lp.gravity = Gravity.TOP;
										btvar.setLayoutParams(lp);
										vezes = (float) (PriveTix.tempo - (Calendar
												.getInstance()
												.getTimeInMillis() - ultimo
												.getTimeInMillis()))
												/ PriveTix.tempo;
										feedbackY = lp.topMargin;
										feedbackX = lp.leftMargin;
									}
								}
							}

					}
				} catch (Exception e) {

				}
			}

			public void onFinish() {
				this.start();
			}
		}.start();

		// Fim timerlinhas colunas

		talker = new TextToSpeech(this, this);

		fez = false;

		// With speech feedback and a wired headset, audio is sent to the speaker; the old mode and
		// speaker state are kept so onDestroy can restore them.
		if (PriveTix.varrimento && PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {

			manager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			if (manager.isWiredHeadsetOn()) {
				fez = true;
				// get old settings
				mode = manager.getMode();
				spek = manager.isSpeakerphoneOn();
				// speaker settings
				manager.setWiredHeadsetOn(false);
				manager.setSpeakerphoneOn(true);
				manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, 2,
						AudioManager.ROUTE_ALL);
				manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}

		ultimo = Calendar.getInstance();

		// Feedback bar: a thin orange bar crosses the highlighted area in numfeedback small steps
		// per scan period.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
			feedbackX = 0;
			feedbackY = 0;
			vezes = (float) (1 + ((float) (PriveTix.tempo - (Calendar
					.getInstance().getTimeInMillis() - ultimo
					.getTimeInMillis())) / PriveTix.tempo));

			// For tempo 1000, tempo / 100 is 10, which is below 20, so numfeedback is 1000 / 20 =
			// 50; a tempo of 2000 or more gives 100.
			if ((PriveTix.tempo / 100) >= 20) {
				numfeedback = 100;
			} else {
				numfeedback = (int) (PriveTix.tempo / 20);
			}

			// Inicio timerfeedback

			timerfeedback = new CountDownTimer(
					999999,
					(int) ((PriveTix.tempo / numfeedback) + (float) 0.5)) {

				public void onTick(long millisUntilFinished) {
					try {
						if (PriveTix.varrimento && down == false) {
							if (escolheu==true || eliminar==true) {

								// Single-key scanning moves the bar sideways: a 320 px key with 50
								// steps and vezes 1 gives 6.4 px per tick, which the int field
								// truncates to 6.
								feedbackX += ((float)buttons.get(
										var).getWidth() / (numfeedback * vezes));
								lpp = new FrameLayout.LayoutParams(margem * 10,
										(int) (altclick));
								lpp.setMargins(feedbackX, feedbackY, 0, 0);
								lpp.gravity = Gravity.TOP;
								btvarfeedback.setLayoutParams(lpp);
							} else {
								// Row scanning moves the bar down, over the click-row height for
								// the photo row or 0.35 * height for the key row.
								if (numlinha == 0) {
									feedbackY += altclick
											/ (numfeedback * vezes);
								} else {
									feedbackY += (((int) (0.35 * height)) / (numfeedback * vezes));
								}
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

			// Fim timerfeedback

		}
		//area click

		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
			btarea = new ImageButton(this);
			btarea.setBackgroundColor(0);

			btarea.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ultimotempo = Calendar.getInstance().getTimeInMillis();
					// Only releases outside the wait state are handled here; a release during the
					// wait falls to the next branch.
					if (event.getAction() == MotionEvent.ACTION_UP && !areaclik.espera) {
						if (cima) {
							cima=false;
						} else if (baixo) {
							baixo=false;
						} else {
						// First tap: offsets reset, step size set to 1% of the area (at least 1
						// px, so an area 300 px wide gives 3 px), and a horizontal sweep starts.
						if (!areaclik.fazerx && !areaclik.fazery) {
							areaclik.arrayx = 0;
							areaclik.arrayy = 0;
							 saltox=(int)(areaclik.cmp*0.01f);
							 saltoy=(int)(areaclik.alt*0.01f);
							 if (saltox<1) {
								 saltox=1;
							 }
							 
							 if (saltoy<1) {
								 saltoy=1;
							 }
							 
							areaclik.fazerx = true;
							// Centres the area on the touch and clamps it to the screen: width
							// 1000, cmp 200, touch x 950 gives 850, and 850 + 200 > 1000 moves it
							// to 800.
							areaclik.x = event.getRawX() - areaclik.cmp / 2;
							if (areaclik.x < 0) {
								areaclik.x = 0;
							} else if (areaclik.x + areaclik.cmp > width) {
								areaclik.x = width - areaclik.cmp;
							}
							areaclik.y = event.getRawY() - areaclik.alt / 2;
							if (areaclik.y < 0) {
								areaclik.y = 0;
							} else if (areaclik.y + areaclik.alt > height) {
								areaclik.y = (int) (height - areaclik.alt);
							}
						} else {
							
							// An offset of 0 means the horizontal sweep ended or was reset, so it
							// starts again.
							if (areaclik.arrayx == 0) {
								areaclik.fazerx = true;
							} else if (areaclik.arrayy == 0) {
								areaclik.fazerx = false;
								areaclik.esp=Calendar.getInstance();
								areaclik.ultim=Calendar.getInstance();
								areaclik.esp.add(Calendar.MILLISECOND, 1000);
								areaclik.espera=true;
							} else {
								areaclik.fazerx = false;
								areaclik.fazery = false;
								float x = areaclik.x + areaclik.arrayx
										+ 0;
								float y = areaclik.y + areaclik.arrayy
										+ 0;

								areaclik.arrayx = 0;
								areaclik.arrayy = 0;

								if (descobreidclique(x, y) > -1) {
									clicar(Fotos.var);
								}
							}
						}
						}

						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP && areaclik.espera) {
						areaclik.espera=false;
						areaclik.fazerx = false;
						areaclik.fazery = false;
						float x = areaclik.x + areaclik.arrayx
								+ 0;
						float y = areaclik.y + areaclik.arrayy+5
								+ 0;

						areaclik.arrayx = 0;
						areaclik.arrayy = 0;

						if (descobreidclique(x, y) > -1) {
							clicar(Fotos.var);
						}
						return true;
					}
					return false;
				}
			});

			// Advances the active sweep by one step per tick; reaching the full width or height
			// resets the offsets and stops the sweep.
			timerarea = new CountDownTimer(999999, intervalo) {

				public void onTick(long millisUntilFinished) {

					// Runs unless both down is set and the normal layout is shown.
					if (down==false || slideshow==false) {
						if (areaclik.fazerx) {
							areaclik.arrayx += saltox; 
							if (areaclik.arrayx >= areaclik.cmp) {
								areaclik.arrayx = 0;
								areaclik.fazerx = false;
								areaclik.fazery = false;
								Fotos.escolheu=false;
							}
						} else if (areaclik.fazery) {
							areaclik.arrayy += saltoy; 
							if (areaclik.arrayy >= areaclik.alt) {
								areaclik.arrayx = 0;
								areaclik.arrayy = 0;
								areaclik.fazery = false;
								Fotos.escolheu=false;
							}
						}
					}
				}

				public void onFinish() {
					this.start();
				}
			}.start();
		}

		// area click

		// modo poupar energia
		ultimotempo = Calendar.getInstance().getTimeInMillis();

		// Keeps the original brightness so a click can restore it after dimming.
		janela = getWindow().getAttributes();

		valorluz = janela.screenBrightness;

		apagou = false;
		// Black overlay, added last by desenhar so it covers everything; it starts at 0 by 0 and
		// its click wakes the screen.
		btpreto = new Button(this);
		btpreto.setBackgroundColor(Color.BLACK);
		btpreto.setOnClickListener(this);

		lp = new FrameLayout.LayoutParams(0,0);
		lp.setMargins(0, 0, 0, 0);
		lp.gravity = Gravity.TOP;
		btpreto.setLayoutParams(lp);

		timerdesliga = new CountDownTimer(999999, 750) {

			public void onTick(long millisUntilFinished) {

				// After tempodesliga ms without a click, brightness drops to 0.1, the black
				// overlay fills the screen and down pauses all timers until the next click.
				if ((Calendar.getInstance().getTimeInMillis() - ultimotempo) >= PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga) {

					janela.screenBrightness=0.1f;
					getWindow().setAttributes(janela);
					apagou = true;
					
					lp = new FrameLayout.LayoutParams(width,height);
					lp.setMargins(0, 0, 0, 0);
					lp.gravity = Gravity.TOP;
					btpreto.setLayoutParams(lp);
					down=true;
				}
			}

			public void onFinish() {
				this.start();
			}
		}.start();

		timerfechar = new CountDownTimer(999999, 750) {

			public void onTick(long millisUntilFinished) {

			
					// Closes this activity within 750 ms of the shared fechar flag being set.
					if (PriveTix.fechar) {
						
					
						finish();
					
					}

				
				
			}

			public void onFinish() {
				this.start();
			}
		}.start();
	}
/**
 * Returns the index in buttons whose box contains the point and stores it in var, or -1 when none
 * does.
 */
int descobreidclique(float x, float y) {
	
	
	for (int i = 0; i < buttons.size(); i++) {
		lpp = (FrameLayout.LayoutParams) buttons.get(i)
				.getLayoutParams();

		// Key params are relative to frameteclas, so a point below 0.65 * height is shifted up by
		// that much: with height 1000, y 800 becomes 150. The photo at index 0 is checked before
		// the shift.
		if (y > 0.65 * height && i > 0) {

			y = (float) (y - (0.65 * height));
		}

		Log.v("descobre " + x + " y " + y,
				"left " + lpp.leftMargin + " right "
						+ (lpp.leftMargin + lpp.width) + " top "
						+ lpp.topMargin + " bottom "
						+ (lpp.topMargin + lpp.height) + " id:"+buttons.get(
								i).getId());
	if (x >= lpp.leftMargin
			&& x <= lpp.leftMargin
					+ lpp.width

			&& y >= lpp.topMargin
			&& y <= lpp.topMargin + lpp.height) {				
						var = i;
		
				
						
				Log.v("descobri ", "id" + i);
				return i;
			}
		}

	return -1;
}
	@Override
	protected void onPause() {
		
		try{
			// Leaving by any means other than this activity's own navigation or a call sets the
			// shared close flag and ends the activity.
			if (saiu==false && PriveTix.chamada==false) {
				PriveTix.fechar=true;
				finish();
			}
		}catch(Exception e) {
			
		}
		
		super.onPause();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			Display display = getWindowManager().getDefaultDisplay();
			// Screen size is read here because the window has a real size only once it gains
			// focus.
			width = display.getWidth();
			height = display.getHeight();

			// Text size from the screen shape: 1280 by 720 gives 560 / 10 - 30 = 26; anything
			// below 25 is raised to 25.
			tamtexto = ((width - height) / 10) - 30;
			if (tamtexto < 25) {
				tamtexto = 25;
			}
			altgaleria = (int) (0.15 * height);

			desenhar();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Newest files first, so fotos index 0 is the most recent photo.
		return new CursorLoader(this, query, projection, selection, null,
				Files.FileColumns.DATE_ADDED + " DESC");
	}

	public void say(String text2say) {
		// QUEUE_FLUSH drops any speech still pending, so only the latest label is heard.
		talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {

		cursor.moveToFirst();

		// inicio eliminar se não existir
		fotos.clear();

		// Rebuilds fotos from scratch on each load.
		while (cursor.isAfterLast() == false) {

			// Keeps only rows whose MIME type contains "image".
			int aux = cursor.getString(
					cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE))
					.indexOf("image");

			if (aux != -1) {
				String localizacao = cursor
						.getString(cursor
								.getColumnIndex(android.provider.MediaStore.Files.FileColumns.DATA));

				if (localizacao.contains(caminho)) {

					// inicio apagar fotos se nao existir
					pai = new File(
							cursor.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
					Log.v("teste " + pai.exists() + pai.length(),
							"link: "
									+ cursor.getString(cursor
											.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
					// Files that no longer exist or are empty are left out.
					if (pai.exists() && pai.length() > 0) {
						fotos.add(cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
					}

					// fim apagar fotos se nao existir

				}
			}

			cursor.moveToNext();
		}

		// fim eliminar se não existir
		gallery.setAdapter(new ImageAdapter(this));
		desenhar();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}

	@Override
	protected void onDestroy() {
		if (timerfotos != null) {
			timerfotos.cancel();
			timerfotos = null;
		}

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
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (fez) {
			manager.setSpeakerphoneOn(spek);
			manager.setMode(mode);

		}
		super.onDestroy();
	}

	/**
	 * Decodes a file into bitoutput at a power-of-two reduction that stays at least comp1 by alt1;
	 * callers read bitoutput right after the call.
	 */
	public void decodeFile(String caminho, int comp1, int alt1) {
		try {
			opcoes = new BitmapFactory.Options();
			opcoes.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(caminho, opcoes);

			int compFoto = opcoes.outWidth, altFoto = opcoes.outHeight;
			int scale = 1;
			// Doubles scale while halving again would still fit: a 4000 by 3000 photo with target
			// 1280 by 360 gives scale 2, because 4000 / 2 / 2 = 1000 is below 1280.
			for (scale = 1; compFoto / scale / 2 >= comp1
					&& altFoto / scale / 2 >= alt1; scale *= 2)
				;

			opcoes2 = new BitmapFactory.Options();
			opcoes2.inSampleSize = scale;
			bitoutput = BitmapFactory.decodeFile(caminho, opcoes2);
		} catch (Exception e) {
			// On failure bitoutput keeps its previous bitmap.
			Log.v("erro imagem", "erro" + e);
		}
	}

	/**
	 * Rebuilds the whole screen and resets all scanning state; any exception stops the build at
	 * that point and is swallowed.
	 */
	void desenhar() {
		try {
			comp = width / colunas[nivel];
			alt = (height - (int) (0.10 * height)) / linhas[nivel];

			// A click grid larger than the display grid is cut down to it.
			if (linhasclick[nivel] * colunasclick[nivel] > linhas[nivel]
					* colunas[nivel]) {
				linhasclick[nivel] = linhas[nivel];
				colunasclick[nivel] = colunas[nivel];
			}

			// With a single click row, scanning starts directly on keys.
			if (linhasclick[nivel] > 1) {
				escolheu = false;

			} else {
				escolheu = true;
			}

			var = 0;
			numlinha = 0;
			passou = false;

			down = false;
			slideshow = true;
			eliminar = false;

			maxvar = colunasclick[nivel];
			compclick = width / colunasclick[nivel];
			altclick = (height - (int) (0.10 * height))
					/ linhasclick[nivel];

			frame.removeAllViews();

			buttons.clear();

			// inicio da foto
			titulo = new LinearLayout(this);
			titulo.setOrientation(LinearLayout.HORIZONTAL);// indicamos horizontal

			titulo.setBackgroundColor(Color.WHITE);

			// Title bar: white strip over the top 15% of the screen, holding the gallery icon and
			// title text.
			lpp = new FrameLayout.LayoutParams(width, (int) (0.15 * height));
			lpp.setMargins(0, 0, width, (int) (0.15 * height));
			titulo.setLayoutParams(lpp);

			imagem = new ImageView(this);

			imagem.setImageDrawable(getResources().getDrawable(R.drawable.gallery));

			ll = new LinearLayout.LayoutParams((int) ((0.15 * height) - (margem * 10)),
					(int) ((0.15 * height) - (margem * 10)));

			ll.setMargins(margem * 10, margem * 5, 0, 0);
			ll.gravity = Gravity.TOP;
			imagem.setLayoutParams(ll);

			titulo.addView(imagem);

			// fim da foto

			// inicio do texto do titulo
			tecla = new AutoResizeTextView(this);
			tecla.setId(12);
			tecla.setBackgroundColor(0);

			tecla.setText(getString(R.string.func_galeria));
			tecla.setTextColor(Color.BLACK);
			tecla.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tecla.setTextSize(50);

			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.15 * height));
			ll.setMargins(30, 0, 0, 0);
			ll.gravity = Gravity.TOP;
			tecla.setLayoutParams(ll);

			titulo.addView(tecla);
			// fim do texto do titulo

			// inicio do gallery

			frame.addView(titulo);

			gallery.setAdapter(new ImageAdapter(this));
			
			// Thumbnail strip fills the right half of the title bar.
			lpp = new FrameLayout.LayoutParams((int) (0.5 * width), altgaleria);
			lpp.setMargins((int) (0.5 * width), 0, 0, 0);
			lpp.gravity = Gravity.TOP;
			gallery.setLayoutParams(lpp);

			frame.addView(gallery);

			// fim do gallery

			// inicio do button uper titulo

			Button button = new Button(this);
			button.setBackgroundColor(0);

			lpp = new FrameLayout.LayoutParams(width, (int) (0.15 * height));
			lpp.setMargins(0, 0, width, (int) (0.15 * height));
			button.setLayoutParams(lpp);

			frame.addView(button);

			// fim do button uper titulo

			// inicio do frame para o teclado
			frameteclas = new FrameLayout(this);
			frameteclas.setBackgroundColor(0);
			lp = new FrameLayout.LayoutParams(width, (int) (0.35 * height));
			lp.setMargins(0, (int) (0.65 * height), 0, 0);
			lp.gravity = Gravity.TOP;
			frameteclas.setLayoutParams(lp);

			frame.addView(frameteclas);
			// fim do frame para o teclado

			// inicio do button da foto
			imagemactual = new ImageButton(this);
			imagemactual.setId(0);

			// With an empty list this throws, and the catch at the end leaves the rest of the
			// screen unbuilt.
			String s = fotos.get(0);
			
			decodeFile(s, width, (int) (0.5 * height));

			imagemactual.setImageBitmap(bitoutput);

			imagemactual.setBackgroundColor(Color.parseColor("#4D4D4D"));
			lpp = new FrameLayout.LayoutParams(width, (int) (0.5 * height));
			lpp.setMargins(0, (int) (0.15 * height), 0, 0);
			lpp.gravity = Gravity.TOP;
			imagemactual.setLayoutParams(lpp);
			imagemactual.setScaleType(ScaleType.FIT_CENTER);
			imagemactual.setOnClickListener(this);
			buttonEffect(imagemactual);

			buttons.add(imagemactual);
			frame.addView(imagemactual);
			// fim do button da foto

			// inicio do pergunta
			pergunta = new AutoResizeTextView(this);
			pergunta.setBackgroundResource(R.drawable.backgroundtexto);

			pergunta.setText(getString(R.string.preg_del_foto));
			pergunta.setTextColor(Color.parseColor("#4D4D4D"));
			pergunta.setTypeface(tf);
			pergunta.setGravity(Gravity.CENTER);
			pergunta.setTextSize(tamtexto * 2);

			lp = new FrameLayout.LayoutParams(0,0);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.TOP;
			pergunta.setLayoutParams(lp);

			frame.addView(pergunta);
			// fim do pergunta

			desenharteclas();

			id = 0;
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {

				frame.addView(new areaclik(getApplicationContext()));

				// Area size is the screen divided by numarea: 4 on 1280 by 720 gives 320 by 180.
				areaclik.alt = (height / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea);
				areaclik.cmp = (width / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea);

				lpp = new FrameLayout.LayoutParams(width, height);
				lpp.setMargins(0, 0, width, height);
				lpp.gravity = Gravity.TOP;
				btarea.setLayoutParams(lpp);

				frame.addView(btarea);
				// area click
			} else {

				// Scanning: btvar is the highlight frame and starts on the photo.
				if (PriveTix.varrimento) {
					btvar = new Button(this);
					btvar.setBackgroundResource(R.drawable.varrimento);
					
					btvar.setLayoutParams(buttons.get(0).getLayoutParams());

					frame.addView(btvar);
					if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
						feedbackY = (int) (0.15 * height);

						btvarfeedback = new ImageButton(this);

						btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));

						lpp = new FrameLayout.LayoutParams(width, 50);
						lpp.setMargins(0, 0, width, 5);
						lpp.gravity = Gravity.TOP;
						btvarfeedback.setLayoutParams(lpp);

						frame.addView(btvarfeedback);

					}

					// Full-screen transparent button above everything but the black overlay, so
					// any tap acts as the switch press in onClick.
					lpp = new FrameLayout.LayoutParams(width, height);
					lpp.setMargins(0, 0, width, height);
					lpp.gravity = Gravity.TOP;
					btok.setLayoutParams(lpp);
					buttonEffect(btok);

					frame.addView(btok);
					
					// Profile asks for a first click: scanning starts paused and its views hidden
					// until onClick clears esperaclique.
					if (PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar) {
						down=true;
						esperaclique=true;
						try{
							btvar.setVisibility(View.INVISIBLE);
							
						}catch(Exception e){
						
						}
						try {
							btvarfeedback.setVisibility(View.INVISIBLE);
						} catch (Exception e) {
							
						}
						
					}

				}
			}
			
			// Added last so the black overlay covers every other view when enlarged.
			frame.addView(btpreto);
		} catch (Exception e) {
		
		}
	}

	/**
	 * Rebuilds the key row from teclas and refills buttons, with the photo first only outside
	 * delete mode.
	 */
	void desenharteclas() {
		
		frameteclas.removeAllViews();
		var = -1;
		numlinha = 0;
		escolheu = false;
		passou = false;

		buttons.clear();
		
		if (eliminar==false) {buttons.add(imagemactual);}
		// Equal key widths: 4 keys on 1280 px give 320 each, and the 2 delete keys get 640.
		comp = width / teclas.size();
		
		for (int i = 0; i < teclas.size(); i++) {
			teclaButton = new ImageButton(getApplicationContext());
			teclaButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
			
			teclaButton.setId(i);
			// Key background, stored in buttons and recoloured by buttonEffect.
			lp = new FrameLayout.LayoutParams(comp - (margem * 2),
					(int) (0.35 * height) - (margem * 2));
			lp.setMargins((comp * i) + margem, margem, 0, 0);
			lp.gravity = Gravity.TOP;
			teclaButton.setLayoutParams(lp);

			buttons.add(teclaButton);

			frameteclas.addView(teclaButton);

			
			//Imagem
			
				teclaButton = new ImageButton(getApplicationContext());
				teclaButton.setBackgroundColor(0);
				
				teclaButton.setImageBitmap(getPhoto(teclas.get(i), i));
				lp = new FrameLayout.LayoutParams(comp,
						(int) (0.25 * height));
				lp.setMargins((comp * i) + margem, 0,
						0, 0);
				lp.gravity = Gravity.TOP;
				teclaButton.setLayoutParams(lp);
				teclaButton.setScaleType(ScaleType.FIT_CENTER);

				frameteclas.addView(teclaButton);
			
			//Imagem

			//Texto do teclado
			tecla = new AutoResizeTextView(this);
			tecla.setBackgroundColor(0);

			tecla.setText(teclas.get(i));
			tecla.setTextColor(Color.parseColor("#4D4D4D"));
			tecla.setTypeface(tf);
			tecla.setGravity(Gravity.CENTER);
			tecla.setTextSize(tamtexto);

			lp = new FrameLayout.LayoutParams(comp - 20, (int) (0.1 * height));
			lp.setMargins((comp * i) + 10, (int) (0.25 * height), 0, 0);
			lp.gravity = Gravity.TOP;
			tecla.setLayoutParams(lp);

			frameteclas.addView(tecla);
			//texto do teclado

			//Button transparente
			bt = new Button(getApplicationContext());
			bt.setBackgroundColor(0);
			bt.setId(buttons.size()-1);
			lp = new FrameLayout.LayoutParams(comp,
					(int) (0.35 * height));
			lp.setMargins((comp * i) + margem, 0, 0, 0);
			lp.gravity = Gravity.TOP;
			bt.setLayoutParams(lp);

			buttonEffect(bt);
			bt.setOnClickListener(this);

			frameteclas.addView(bt);
			//Button transparente

		
		}

		// btvar exists only in scanning mode; otherwise this throws and is caught.
		try {
			if (eliminar==false) {
				btvar.setLayoutParams(buttons.get(0).getLayoutParams());
			} else {
				lpp=new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) buttons.get(0).getLayoutParams());
				lpp.gravity = Gravity.TOP;
				lpp.topMargin = (int) (0.65 * height);
				btvar.setLayoutParams(lpp);
			}
		} catch (Exception e) {
		
		}
	}

	/**
	 * Maps a key label to its icon by comparing it with the string resources; unmatched labels
	 * give null, and anterior gets an icon only when not in the first slot.
	 */
	public Bitmap getPhoto(String s, int num) {
		Bitmap img = null;
		
	
			if (s.equalsIgnoreCase(getString(R.string.anterior)) && num > 0) {
				img = BitmapFactory.decodeResource(getResources(),
						R.drawable.backk);
		
		} else if (s.equalsIgnoreCase(getString(R.string.seguinte))) {
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.frente);
		} else if (s.equalsIgnoreCase(getString(R.string.eliminar))) {
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.trash);
		} else if (s.equalsIgnoreCase(getString(R.string.voltar))) {
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.gallery);
		} else if (s.equalsIgnoreCase(getString(R.string.sim))) {
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.yes);
		} else if (s.equalsIgnoreCase(getString(R.string.nao))) {
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.no);
		} 
		return img;
	}

	public static void buttonEffect(View button) {
		// Highlights the pressed key orange on down and restores its colour on up: dark grey for
		// the photo, light grey for keys.
		button.setOnTouchListener(new OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.v("botoes", "down");
					down = true;
					if (PriveTix.varrimento == false) {
						buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
						buttons.get(v.getId()).invalidate();
					} else {
						// In scanning mode the touch lands on btok, so the highlighted key comes
						// from var instead of the view id.
						if (escolheu) {
							buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
							buttons.get(var).invalidate();
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					Log.v("botoes", "UP");
					down = false;
					if (PriveTix.varrimento == false) {
						if (v.getId() == 0 && eliminar==false) {
							buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#4D4D4D"));
						} else {
							buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
						}
						buttons.get(v.getId()).invalidate();
					} else {
						if (escolheu) {
							if (var == 0 && eliminar==false) {
								buttons.get(var).setBackgroundColor(Color.parseColor("#4D4D4D"));
							} else {
								buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
							}
							buttons.get(var).invalidate();
						}
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
					break;
				}
				// Returning false lets the click listener still run after the colour change.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		ultimo = Calendar.getInstance();
		
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		
		

		// A wake-up click is consumed: brightness, overlay and hidden scan views are restored and
		// no key runs.
		if (apagou || esperaclique) {

			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			
			apagou = false;
			down = false;
			lp = new FrameLayout.LayoutParams(0, 0);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.TOP;
			btpreto.setLayoutParams(lp);
			esperaclique=false;
			try{
				btvar.setVisibility(View.VISIBLE);
				
			}catch(Exception e){
			
			}
			try {
				btvarfeedback.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				
			}

		} else {
			if (PriveTix.varrimento) {
				Log.v("slide", "slide" + slideshow+" numlinha: "+numlinha);
				
				if (slideshow) {
					if (escolheu==false) {
						// Row scan on the photo row: the press toggles the full-screen photo and
						// hides the feedback bar.
						if (numlinha==0) {
							clicar(0);
							lpp=new FrameLayout.LayoutParams(0, 0);
							lpp.setMargins(0, 0, 0, 0);
							lpp.gravity = Gravity.TOP;
							// the feedback bar only exists when feedbackvar is on
							if (btvarfeedback != null) {
								btvarfeedback.setLayoutParams(lpp);
							}
						} else {
							// Row scan on the key row: the press enters single-key scanning on the
							// first key.
							var=1;
							escolheu=true;
							lpp=new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) buttons.get(1).getLayoutParams());
							lpp.gravity = Gravity.TOP;
							lpp.topMargin=(int)(0.65*height);
							btvar.setLayoutParams(lpp);
							
							vezes = (float) (PriveTix.tempo - (Calendar
							.getInstance().getTimeInMillis() - ultimo
							.getTimeInMillis()))
							/ PriveTix.tempo;
							vezes+=1;
							feedbackY = lpp.topMargin;
							feedbackX = lpp.leftMargin;
						}
						passou=false;
					} else {
						// Single-key scanning: the press returns to row scanning over the photo
						// and runs the key under var.
						escolheu=false;
						passou=false;
						btvar.setLayoutParams(buttons.get(
								0).getLayoutParams());
						vezes = (float) (PriveTix.tempo - (Calendar
						.getInstance().getTimeInMillis() - ultimo
						.getTimeInMillis()))
						/ PriveTix.tempo;
						vezes+=1;
						feedbackY = (int) (0.15 * height);
						feedbackX = 0;

						clicar(var);
						
					}
				} else {
					// Full-screen photo or delete question: a press answers yes or no in delete
					// mode, or leaves full screen otherwise.
					if (eliminar==true) {
						clicar(var);
						vezes = (float) (PriveTix.tempo - (Calendar
								.getInstance().getTimeInMillis() - ultimo
								.getTimeInMillis()))
						/ PriveTix.tempo;
				vezes+=1;
				feedbackY = (int) (0.15 * height);
				feedbackX = 0;
					} else {
						clicar(0);

						vezes = (float) (PriveTix.tempo - (Calendar
								.getInstance().getTimeInMillis() - ultimo
								.getTimeInMillis()))
						/ PriveTix.tempo;
				vezes+=1;
				feedbackY = (int) (0.15 * height);
				feedbackX = 0;
					}

				}

			} else {
				// In delete mode id 0 means yes, so a tap on the photo, which also has id 0, is
				// ignored.
				if (!(eliminar && v == imagemactual)) {
					clicar(v.getId());
				}
				
			}
		}
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// In onKeyUp this is always the up action; MotionEvent.ACTION_UP and KeyEvent.ACTION_UP
		// share the value 1, so the check passes.
		final int action = event.getAction();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
		
			// Back opens the start menu and marks the exit as intended so onPause does not set the
			// close flag.
			Intent i = new Intent(this, Menuinicial.class);
			
			startActivity(i);
			
			saiu=true;
			
			finish();
			return true;
		}
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK: {
			

			if (action==MotionEvent.ACTION_UP) {
				
				// Headset button in area mode: sends a down and an up touch at 0,0 to the area
				// button, so it acts as a tap.
				if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
					
				btarea.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));

		btarea.dispatchTouchEvent(MotionEvent.obtain(
				SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, 0, 0, 0));
		 down = false;
				return true;
				} else if (PriveTix.varrimento) {
					// Headset button in scanning mode: the same as a tap on the full-screen switch
					// button; down is cleared to undo the pause set on key down.
					btok.callOnClick();
					 down = false;
					return true;
				}
				
			} else {
				return true;
			}
			break;

		}



		}

		return super.onKeyUp(keyCode, event);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int action = event.getAction();
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK: {
			// The headset key going down pauses the timers until its release; back is consumed
			// here so only onKeyUp acts on it.
			if (action==MotionEvent.ACTION_UP) {
			return true;
			} else if (action==MotionEvent.ACTION_DOWN) {
				down = true;
			}
			return true;
		}
		
		case KeyEvent.KEYCODE_BACK: {
			return true;
		}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs a key by its index in buttons. Normal mode: 0 photo, 1 gallery, 2 previous, 3 next, 4
	 * delete; delete mode: 0 yes, anything else no.
	 */
	void clicar(int id) {
		
		if (eliminar==false) {
			switch (id) {
			case 0:

				// Normal layout: the photo fills the screen, timers pause and the scan frame
				// hides. Otherwise the photo returns to its place and scanning restarts on it;
				// slideshow then flips.
				if (slideshow) {
					lpp = new FrameLayout.LayoutParams(width, height);
					lpp.setMargins(0, 0, 0, 0);
					lpp.gravity = Gravity.TOP;

					imagemactual.setLayoutParams(lpp);
					down=true;
					lp = new FrameLayout.LayoutParams(0,0);
					lp.setMargins(0, 0, 0, 0);
					lp.gravity = Gravity.TOP;
					
					if (PriveTix.varrimento && PriveTix.utilizadores.get(PriveTix.idutilizador).numarea == 0) {
					
					btvar.setLayoutParams(lp);
					}
				} else {
					lpp = new FrameLayout.LayoutParams(width, (int) (0.5 * height));
					lpp.setMargins(0, (int) (0.15 * height), 0, 0);
					lpp.gravity = Gravity.TOP;

					imagemactual.setLayoutParams(lpp);
					down=false;
					if (PriveTix.varrimento  && PriveTix.utilizadores.get(PriveTix.idutilizador).numarea == 0) {
						btvar.setLayoutParams(buttons.get(0).getLayoutParams());
						passou=false;
					}
				}
				slideshow = !slideshow;
				break;
			case 1:
				slideshow = true;
				// gallery
				Intent i = new Intent(this, Galeria.class);
				startActivity(i);
				saiu=true;

				finish();

				break;

			case 2:
				// Resets the slideshow delay, so a manual step holds back the automatic advance
				// for 5 s.
				ultimoclique = Calendar.getInstance();
				slideshow = true;
				if (fotos.size() > 1) {
					posaux = gallery.getSelectedItemPosition();
					// Previous wraps: with 5 photos, position 0 goes to 4.
					posaux = posaux - 1;
					if (posaux < 0) {
						posaux = fotos.size() - 1;
					}
					gallery.setSelection(posaux);
					
					String s = fotos.get(posaux);
					decodeFile(s, width, (int) (0.5 * height));

					imagemactual.setImageBitmap(bitoutput);

				}
				break;
			case 3:
				ultimoclique = Calendar.getInstance();
				slideshow = true;
				if (fotos.size() > 1) {
					posaux = gallery.getSelectedItemPosition();
					// Next wraps: with 5 photos, position 4 goes to 0.
					posaux = posaux + 1;
					if (posaux >= fotos.size()) {
						posaux = 0;
					}
					gallery.setSelection(posaux);
					
					String s = fotos.get(posaux);
					decodeFile(s, width, (int) (0.5 * height));

					imagemactual.setImageBitmap(bitoutput);

				}

				break;

			case 4:

				// Switches the key row to yes/no, shows the question just above the keys, and
				// stops the slideshow.
				slideshow = false;
				eliminar=true;
				teclas.clear();
				teclas.add(getString(R.string.sim));
				teclas.add(getString(R.string.nao));
				lp = new FrameLayout.LayoutParams(width - (margem * 10), (int) (0.1 * height));
				lp.setMargins(margem * 5, (int) (0.55 * height), 0, 0);
				lp.gravity = Gravity.TOP;
				pergunta.setLayoutParams(lp);

				desenharteclas();
				break;
			}
		} else {
			if (id==0) {
				try {
					// Yes: deletes the file selected in the strip, removes it from the list and
					// plays the sound only if the delete succeeded.
					String localizacao = fotos.get(gallery
							.getSelectedItemPosition());
					fotoficheiro = new File(localizacao);

					if (fotoficheiro.delete()) {
						fotos.remove(gallery.getSelectedItemPosition());
						play();
					}
					// Asks the media scanner to rescan the path so the media store drops the
					// entry.
					Uri uri = Uri.fromFile (fotoficheiro);
			    sendBroadcast (new Intent ("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
			    // The strip and the large photo are rebuilt without the deleted one.
			    desenhar();
			    
					
					// With no photos left, the gallery screen opens instead.
					if (fotos.size() == 0) {
						Intent o = new Intent(this, Galeria.class);
						startActivity(o);
						saiu=true;
						finish();
					}
				} catch (Exception e) {

				}	
			}
			
			// Both answers restore the normal keys and hide the question.
			eliminar=false;

			
			slideshow = true;
			teclas.clear();
			teclas.add(getString(R.string.voltar));
			teclas.add(getString(R.string.anterior));
			teclas.add(getString(R.string.seguinte));
			teclas.add(getString(R.string.eliminar));
		lp = new FrameLayout.LayoutParams(0,0);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.TOP;
			pergunta.setLayoutParams(lp);

			desenharteclas();
		}

	}

	public void play() {
		// Play the delete sound
		mMediaPlayer.start();
	}

	/**
	 * Nothing is done at init; say speaks whenever called.
	 */
	@Override
	public void onInit(int status) {

	}

	/**
	 * Adapter for the thumbnail strip, one square item per entry of fotos.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
			// ---setting the style---
			TypedArray array = obtainStyledAttributes(R.styleable.MyGallery);
			itemBackground = array.getResourceId(0, 0);
			array.recycle();
		}

		@Override
		public int getCount() {

			return fotos.size();

		}

		@Override
		public Object getItem(int position) {

			return position;

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new view for each call, decoding the photo down to an altgaleria square
			// through the shared bitoutput.
			imageView = new ImageView(context);
			decodeFile(fotos.get(position), altgaleria, altgaleria);
			imageView.setImageBitmap(bitoutput);
			imageView.setLayoutParams(new Gallery.LayoutParams(altgaleria,
					altgaleria));
			imageView.setBackgroundResource(itemBackground);
			return imageView;
		}

	}
}
