/*
 * Full-screen video recorder that saves clips as timestamped .mp4 files in a MagicContact/Videos
 * folder on external storage, under a bottom row of large keys: back, record/stop, a camera switch
 * when the device has more than one camera, and the saved videos. A key can be touched directly,
 * chosen by a timed scanning highlight that any click or the headset button confirms, or reached
 * with an area sweep when the user profile sets numarea. onCreate starts looping timers and the
 * camera surface, the first window focus fixes the screen size and calls desenhar to build the
 * views, surfaceCreated prepares the recorder and preview, and onClick acts on the chosen key
 * index. Static fields such as var, down, buttons and tipocamara are shared by the timers, the
 * touch listeners and the click handling.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CamaraVideo extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener, SurfaceHolder.Callback {
	String TAG = "teste camara";
	Typeface tf;
	private final int maxDurationInMs = 20000;
	private final long maxFileSizeInBytes = 500000;
	private final int videoFramesPerSecond = 20;
	Uri uri;
	MediaPlayer mMediaPlayer;
	SurfaceView mSurfaceView;
	SurfaceHolder mHolder;
	boolean mInitSuccesful = false;
	/**
	 * Read only by buttonEffect: in scanning mode, a press colours the highlighted key only when
	 * escolheu is true and numlinha is 1.
	 */
	static boolean escolheu = false;
	static int numlinha = -1;
	TextView url;
	WindowManager.LayoutParams janela;
	Context con;
	ImageView imagembola;
	/**
	 * True while a finger, the headset key, the idle cover or the wait for a first click is
	 * active; the scanning, feedback and area timers skip their ticks while it is set.
	 */
	static boolean down;
	/**
	 * Time of the last interaction in milliseconds; timerdesliga compares it with the profile's
	 * tempodesliga to decide when to dim the screen.
	 */
	long ultimotempo;

	int tamtitulo = 0;
	AudioManager manager;
	int mode;
	boolean spek;
	boolean fez;
	Button btpreto;
	float valorluz;
	/**
	 * True while the screen is dimmed; the next click then only wakes the screen instead of acting
	 * on a key.
	 */
	Boolean apagou = false;
	CountDownTimer timerdesliga;

	/**
	 * Fraction of a scanning interval left when the highlight moved, about 1 on a normal step and
	 * about 2 on a wrap; it divides the feedback bar's step size.
	 */
	float vezes;
	int comp;
	int nummen;
	public static int width;
	public static int height;
	/**
	 * One density-independent pixel converted to pixels, used as the gap unit between keys.
	 */
	static int margem;

	CountDownTimer timerarea;
	CountDownTimer timercamera;
	CountDownTimer timerfechar;

	/**
	 * Compared with Camera.CameraInfo.facing by getCameraInstance; onClick toggles it between the
	 * back and front constants.
	 */
	static int tipocamara;
	ImageView imagem;
	int alt;
	/**
	 * Request flag that timercamera consumes on its next 500 ms tick to release the camera and
	 * recorder and rebuild the screen.
	 */
	boolean refreshcamara;
	/**
	 * Height of the feedback bar, set equal to the key row height in desenhar.
	 */
	int altclick;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;

	String timeStamp;
	File fil = new File(Environment.getExternalStorageDirectory()
			.getAbsoluteFile(), "/MagicContact/Videos");
	/**
	 * Output file of the next recording; onClick gives it a new timestamped name after each stop.
	 */
	File pictureFile;
	File fileini;
	/**
	 * Background tiles of the keys, in the same order as teclas, so an index into this list is
	 * also a key index for var and for view ids.
	 */
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	/**
	 * Key labels; with four entries index 2 is the camera switch, and onClick rewrites it on each
	 * switch.
	 */
	String[] teclas;
	/**
	 * True between starting and stopping a recording; it also blocks the camera switch.
	 */
	boolean gravar;
	int feedbackX, feedbackY;
	CountDownTimer timertempo;
	/**
	 * Seconds recorded so far; timertempo adds one on every second 500 ms tick.
	 */
	int tempo;
	int tempofeedback;
	LinearLayout titulo;
	int maximo = 4;
	int offset = 0;
	TextToSpeech talker;
	AutoResizeTextView texto, textofilmar, textotempo;
	CountDownTimer timer;
	/**
	 * Index of the key currently highlighted or hit by the area sweep; onClick uses it in scanning
	 * and area modes.
	 */
	public static int var = 0;
	Button btvar;
	/**
	 * Toggles on each 500 ms tick of timertempo, so the counter advances and the red dot shows on
	 * alternate ticks, blinking once per second.
	 */
	boolean tempopassou;
	/**
	 * Start time of the current scanning tick, used to work out vezes.
	 */
	Calendar ultimo;
	String[] result;
	CountDownTimer timerfeedback;
	FrameLayout frame;
	FrameLayout.LayoutParams lp, lpp;
	LinearLayout.LayoutParams ll;
	Button btok;
	ImageButton btarea;
	ImageButton btvarfeedback;
	Button textKeyButton;
	int numfeedback;
	ImageButton iconKeyButton;
	ImageButton imagemfilmar;
	FrameLayout preview;
	ImageView imagempreview;
	int maxvar = 0;
	/**
	 * False right after a wrap or at the start, making the next scanning tick speak the current
	 * key instead of advancing.
	 */
	boolean passou = false;
	int tamtexto;
	/**
	 * Set before leaving through this screen's own navigation so onPause does not set
	 * PriveTix.fechar.
	 */
	boolean saiu;
	boolean cima = false, baixo = false;
	/**
	 * Pixels the area sweep advances per timerarea tick: 1% of the area size, at least 1.
	 */
	int saltox = 0;
	int saltoy = 0;
	int intervalo = 50;
	/**
	 * True while scanning waits for a first click before it starts moving.
	 */
	boolean esperaclique = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		saiu = false;
		gravar = false;
		tempopassou = false;
		esperaclique = false;
		// requestFeature has to come before setContentView, which Android enforces with an
		// exception.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_galeria);
		// Creates the recordings folder if missing; the result is not checked.
		fil.mkdirs();
		fileini = new File(fil, "teste.mp4");
		frame = (FrameLayout) findViewById(R.id.frame);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, displayMetrics);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");

		btok = new Button(this);
		btok.setBackgroundColor(Color.TRANSPARENT);
		btok.setOnClickListener(this);

		intervalo = PriveTix.utilizadores
				.get(PriveTix.idutilizador).tempolinhascolunas;

		mMediaPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.som_video);

		mSurfaceView = new SurfaceView(this);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this); // Install a SurfaceHolder.Callback so we get
									// notified when the surface changes
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The camera count decides whether a switch key exists; with one camera index 2 holds
		// videos_contact and onClick remaps id 2 to 3.
		int cameraCount = Camera.getNumberOfCameras();
		if (cameraCount > 1) {
			teclas = new String[] { getString(R.string.voltar),
					getString(R.string.filmar), getString(R.string.cam_tras),
					getString(R.string.videos_contact) };
		} else {
			teclas = new String[] { getString(R.string.voltar),
					getString(R.string.filmar),
					getString(R.string.videos_contact) };
		}
		refreshcamara = false;
		// 1 is CAMERA_FACING_FRONT, so the first preview opens the front camera when one exists.
		tipocamara = 1;
		con = this;
		// The yyyyMMddHHmmss pattern gives a 14-digit name, so the clips sort by the time they
		// were named.
		timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		pictureFile = new File(fil, timeStamp + ".mp4");

		// Releases camera and recorder and redraws the screen when requested
		timercamera = new CountDownTimer(9999, 500) {
			public void onTick(long millisUntilFinished) {

				if (refreshcamara) {
					refreshcamara = false;
					// The recorder is reset and released before the camera it uses is stopped and
					// released; desenhar then removes and re-adds the surface view, so
					// surfaceCreated sets up a fresh camera and recorder.
					mMediaRecorder.reset();
					mMediaRecorder.release();
					mCamera.stopPreview();
					mCamera.release();
					mMediaRecorder = null;
					mCamera = null;
					desenhar();
				}
			}

			public void onFinish() {

				start();
			}
		}.start();

		// Recording clock and blinking indicator
		timertempo = new CountDownTimer(9999, 500) {
			public void onTick(long millisUntilFinished) {

				if (gravar) {
					if (tempopassou) {
						// Counting only on the ticks where tempopassou is true makes one count per
						// second from 500 ms ticks.
						tempo++;

						textotempo.setText(secondsToString(tempo));
						imagembola.setVisibility(View.VISIBLE);
					} else
						imagembola.setVisibility(View.INVISIBLE);

					tempopassou = !tempopassou;
				}
			}

			public void onFinish() {

				start();
			}
		}.start();

		// Scanning: moves the highlight from key to key
		timer = new CountDownTimer(999999, PriveTix.tempo) {
			public void onTick(long millisUntilFinished) {

				try {
					ultimo = Calendar.getInstance();

					if (PriveTix.varrimento && !down) {

						// The first tick and the tick after a wrap stay on key 0 and speak its
						// label, so after a wrap key 0 is held for two intervals before the
						// highlight moves on.
						if (!passou) {
							passou = true;

							btvar.setLayoutParams(buttons.get(var)
									.getLayoutParams());
							if (PriveTix.utilizadores
									.get(PriveTix.idutilizador).feedback)
								say(teclas[var].toLowerCase());
							return;
						}
						var++;

						// Wraps after the last key: the highlight returns to key 0 without
						// speaking, and the next tick speaks it through the passou branch.
						if (var == buttons.size()) {
							passou = false;
							var = 0;
							escolheu = false;
							numlinha = 0;
							btvar.setLayoutParams(buttons.get(var)
									.getLayoutParams());

							try {
								// ultimo was set at the top of this tick, so the elapsed part is
								// near zero: with tempo 1000 and 10 ms elapsed, vezes is 0.99 + 1
								// = 1.99, which roughly halves the feedback bar's speed for that
								// interval.
								vezes = (float) ((PriveTix.tempo - (Calendar
										.getInstance().getTimeInMillis() - ultimo
										.getTimeInMillis())) / (double) (PriveTix.tempo)) + 1;
								lpp = (FrameLayout.LayoutParams) buttons.get(
										var).getLayoutParams();
								feedbackY = lpp.topMargin;
								feedbackX = lpp.leftMargin;
							} catch (Exception e) {
							}
							return;
						}
						btvar.setLayoutParams(buttons.get(var)
								.getLayoutParams());

						if (PriveTix.utilizadores
								.get(PriveTix.idutilizador).feedback)
							say(teclas[var].toLowerCase());

						vezes = (float) (PriveTix.tempo - (Calendar
								.getInstance().getTimeInMillis() - ultimo
								.getTimeInMillis())) / PriveTix.tempo;
						lpp = (FrameLayout.LayoutParams) buttons.get(var)
								.getLayoutParams();

						// The feedback bar restarts at the left edge of the newly highlighted key.
						feedbackY = lpp.topMargin;
						feedbackX = lpp.leftMargin;

					}
				} catch (Exception e) {
				}

			}

			public void onFinish() {

				start();
			}
		}.start();

		ultimo = Calendar.getInstance();
		fez = false;

		if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
			feedbackX = 0;
			double da = height;
			// height may not be measured yet here, since onWindowFocusChanged sets it; desenhar
			// sets feedbackY again.
			feedbackY = (int) (da * 0.8);
			vezes = (float) (PriveTix.tempo - (Calendar.getInstance()
					.getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;

			// Number of bar steps per scanning interval: 100 when tempo is at least 2000 ms,
			// otherwise tempo/20 so each step lasts about 20 ms. For example tempo 1000 gives 50
			// steps of 20 ms, and tempo 3000 gives 100 steps of 30 ms.
			if (PriveTix.tempo / 100 >= 20)
				numfeedback = 100;
			else
				numfeedback = PriveTix.tempo / 20;
			timerfeedback = new CountDownTimer(999999, (int) (PriveTix.tempo
					/ numfeedback + 0.5f)) {
				public void onTick(long millisUntilFinished) {

					try {
						if (PriveTix.varrimento && !down) {
							// The compound assignment truncates to int: a 270 px key over 50 steps
							// with vezes 1 adds 5.4, so feedbackX grows by 5 per tick and crosses
							// the key in about one interval.
							feedbackX += buttons.get(var).getWidth()
									/ (numfeedback * vezes);

							lpp = new FrameLayout.LayoutParams(margem * 10,
									altclick);

							lpp.setMargins(feedbackX, feedbackY, 0, 0);
							lpp.gravity = Gravity.TOP;

							btvarfeedback.setLayoutParams(lpp);
						}
					} catch (Exception e) {
					}

				}

				public void onFinish() {

					start();
				}
			}.start();
		}

		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
			btarea = new ImageButton(this);
			btarea.setBackgroundColor(Color.TRANSPARENT);
			btarea.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every touch counts as activity and postpones the idle dimming.
					ultimotempo = Calendar.getInstance().getTimeInMillis();

					if (event.getAction() == MotionEvent.ACTION_UP
							&& !areaclik.espera) {
						if (cima) {
							cima = false;
						} else if (baixo) {
							baixo = false;
						} else if (!areaclik.fazerx && !areaclik.fazery) {
							areaclik.arrayx = 0;
							areaclik.arrayy = 0;

							saltox = (int) (areaclik.cmp * 0.01f);
							saltoy = (int) (areaclik.alt * 0.01f);
							if (saltox < 1)
								saltox = 1;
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

							// Both offsets are set, so the point is the box origin plus the
							// offsets; descobreidclique sets var to the key under it and btok's
							// click acts on that key.
							float em = areaclik.x + areaclik.arrayx + 0;
							float entre = areaclik.y + areaclik.arrayy + 0;
							areaclik.arrayx = 0;
							areaclik.arrayy = 0;

							if (descobreidclique(em, entre) > -1) {
								btok.callOnClick();
							}

						}

					} else if (event.getAction() == MotionEvent.ACTION_UP
							&& areaclik.espera) {
						// Release while areaclik.espera is armed: ends the sweep and tests the
						// swept point, 5 px lower, against the keys.
						areaclik.espera = false;
						areaclik.fazerx = false;
						areaclik.fazery = false;

						float em = areaclik.x + areaclik.arrayx + 0;
						float entre = areaclik.y + areaclik.arrayy + 5 + 0;
						areaclik.arrayx = 0;
						areaclik.arrayy = 0;

						if (descobreidclique(em, entre) > -1) {
							btok.callOnClick();
						}
					} else
						return false;
					return true;
				}
			});

			// Each tick advances the current sweep by saltox or saltoy and stops it when it
			// crosses the box. With cmp 270, saltox is 2, so a horizontal pass takes 135 ticks,
			// about 6.75 s at intervalo 50.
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

					start();
				}
			}.start();

		}
		ultimotempo = Calendar.getInstance().getTimeInMillis();

		janela = getWindow().getAttributes();
		// Original brightness, restored by onClick when the screen wakes.
		valorluz = getWindow().getAttributes().screenBrightness;
		apagou = false;

		// Black cover that starts at zero size; desenhar adds it last so it is on top, and its
		// click goes to onClick, which wakes the screen.
		btpreto = new Button(this);
		btpreto.setBackgroundColor(Color.BLACK);
		btpreto.setOnClickListener(this);

		lp = new FrameLayout.LayoutParams(0, 0);
		lp.setMargins(0, 0, 0, 0);
		lp.gravity = Gravity.TOP;
		btpreto.setLayoutParams(lp);
		// Dims the screen and covers it after the idle time
		timerdesliga = new CountDownTimer(999999, 750) {

			public void onTick(long millisUntilFinished) {

				if (Calendar.getInstance().getTimeInMillis() - ultimotempo >= PriveTix.utilizadores
						.get(PriveTix.idutilizador).tempodesliga) {

					janela.screenBrightness = 0.1f;
					getWindow().setAttributes(janela);

					apagou = true;
					// Setting down pauses scanning and sweeps while the screen is dimmed and
					// covered.
					down = true;
					lp = new FrameLayout.LayoutParams(width, height);
					lp.setMargins(0, 0, 0, 0);
					lp.gravity = Gravity.TOP;
					btpreto.setLayoutParams(lp);

				}
			}

			public void onFinish() {

				start();
			}
		}.start();

		talker = new TextToSpeech(this, this);

		fez = false;
		// With spoken scanning feedback on, a wired headset plugged in and PriveTix.colunaligada
		// false, speech is forced to the speakerphone; the previous mode and speaker state are
		// kept so onDestroy can restore them when fez is true.
		if (PriveTix.varrimento
				&& PriveTix.utilizadores.get(
						PriveTix.idutilizador).feedback) {
			manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			if (manager.isWiredHeadsetOn() && !PriveTix.colunaligada()) {

				fez = true;

				mode = manager.getMode();
				spek = manager.isSpeakerphoneOn();

				manager.setWiredHeadsetOn(false);
				manager.setSpeakerphoneOn(true);
				manager.setRouting(AudioManager.MODE_IN_COMMUNICATION,
						AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
				manager.setMode(AudioManager.MODE_IN_COMMUNICATION);

			}
		}

	}

	/**
	 * Returns the index of the first background tile whose layout rectangle, from its margins and
	 * size, contains the point, edges included, and stores it in var; returns -1 otherwise. Points
	 * in the 2*margem gaps miss: with comp 270 and margem 3, tile 1 spans x 273 to 537, so x 540
	 * returns -1.
	 */
	int descobreidclique(float x, float y) {
		for (int j = 0; j < CamaraVideo.buttons.size(); j++) {

			lpp = (FrameLayout.LayoutParams) buttons.get(j).getLayoutParams();
			Log.v("descobre " + x + " y " + y,
					"left " + lpp.leftMargin + " right " + lpp.rightMargin
							+ " id:" + CamaraVideo.buttons.get(j).getId());
			if (x >= lpp.leftMargin && x <= lpp.leftMargin + lpp.width
					&& y >= lpp.topMargin && y <= lpp.topMargin + lpp.height) {
				var = j;
				return var;
			}
		}
		return -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// titulo is set by desenhar, so the layout happens only on the first focus gain.
		if (hasFocus && titulo == null) {
			Display display = getWindowManager().getDefaultDisplay();

			// width and height are static and set only here, and desenhar sizes everything from
			// them, so the screen is built the first time the window gains focus. For example, 1920 by 1080
			// gives tamtexto (840) / 10 - 30 = 54, with a floor of 25.
			width = display.getWidth();
			height = display.getHeight();

			ViewGroup rootView = (ViewGroup) getWindow().getDecorView().getRootView();

			tamtitulo = (int) (height * 0.1);
			tamtexto = (width - height) / 10 - 30;

			if (tamtexto < 25)
				tamtexto = 25;

			desenhar();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// timercamera is cancelled first so its tick cannot touch the camera or recorder after
			// they are released; everything sits in one try, so an exception skips the remaining
			// steps.
			if (timercamera != null) {
				timercamera.cancel();
				timercamera = null;
			}
			refreshcamara = false;
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (timertempo != null) {
				timertempo.cancel();
				timertempo = null;
			}

			if (timerfeedback != null) {
				timerfeedback.cancel();
				timerfeedback = null;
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
			// Audio routing is restored only when onCreate changed it.
			if (fez) {
				manager.setSpeakerphoneOn(spek);
				manager.setMode(mode);
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try {

			// Leaving for anything other than this screen's own navigation or a call sets
			// PriveTix.fechar and finishes the activity.
			if (!saiu) {
				if (!PriveTix.chamada) {
					PriveTix.fechar = true;
					finish();
				}
			}

		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * Rebuilds the whole screen; it runs on the first focus and after each camera refresh. The
	 * order of addView sets the stacking: title, preview, key tiles, labels and icons, then the
	 * mode's overlays, with btpreto last on top. buttons is cleared first so its indices restart
	 * at 0 and match teclas.
	 */
	void desenhar() {
		frame.removeAllViews();
		buttons.clear();

		titulo = new LinearLayout(this);
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);
		// The title band takes the top 10% of the height.
		lp = new FrameLayout.LayoutParams(width,
				(int) (height * 0.1));
		lp.setMargins(0, 0, width,
				(int) (height * 0.1));
		lp.gravity = Gravity.TOP;
		titulo.setLayoutParams(lp);

		imagem = new ImageView(this);
		imagem.setImageDrawable(getResources().getDrawable(R.drawable.camera));
		ll = new LinearLayout.LayoutParams(
				(int) (height * 0.1 - margem * 10),
				(int) (height * 0.1 - margem * 10));
		ll.setMargins(margem * 10, margem * 5, 0, 0);
		ll.gravity = Gravity.TOP;
		imagem.setLayoutParams(ll);

		titulo.addView(imagem);

		texto = new AutoResizeTextView(this);

		texto.setId(12);
		texto.setBackgroundColor(0);
		texto.setText(getString(R.string.camara));

		texto.setTextColor(Color.BLACK);
		texto.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		texto.setTextSize(50);
		ll = new LinearLayout.LayoutParams(
				(int) (width * 0.75),
				(int) (height * 0.1));

		ll.setMargins(30, 0, 0, 0);
		ll.gravity = Gravity.TOP;
		texto.setLayoutParams(ll);

		titulo.addView(texto);

		imagembola = new ImageView(this);
		imagembola.setImageDrawable(getResources().getDrawable(
				R.drawable.tecla_vermelho));
		ll = new LinearLayout.LayoutParams(
				(int) (height * 0.05),
				(int) (height * 0.05));
		ll.setMargins(margem * 5, (int) (height * 0.025), 0,
				0);
		ll.gravity = Gravity.TOP;

		imagembola.setLayoutParams(ll);
		imagembola.setVisibility(View.INVISIBLE);

		titulo.addView(imagembola);

		textotempo = new AutoResizeTextView(this);
		textotempo.setId(12);
		textotempo.setBackgroundColor(0);

		textotempo.setTextColor(Color.BLACK);
		textotempo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textotempo.setTextSize(40);

		ll = new LinearLayout.LayoutParams(
				(int) (width * 0.1),
				(int) (height * 0.1));

		ll.setMargins(margem * 10, 0, 0, 0);
		ll.gravity = Gravity.TOP;

		textotempo.setLayoutParams(ll);
		titulo.addView(textotempo);

		frame.addView(titulo);

		// The preview is 70% by 70% of the screen, centred horizontally with 15% each side, from
		// 10% down to 80% of the height, where the key row begins.
		lp = new FrameLayout.LayoutParams(
				(int) (width * 0.7),
				(int) (height * 0.7));

		lp.setMargins((int) (width * 0.15),
				(int) (height * 0.1), 0, 0);
		lp.gravity = Gravity.TOP;
		mSurfaceView.setLayoutParams(lp);

		frame.addView(mSurfaceView);

		// Each key gets an equal share of the width: 1080 px gives 270 per key with four keys and
		// 360 with three.
		comp = width / teclas.length;
		alt = (int) (height * 0.2);
		altclick = alt;
		for (int i = 0; i < teclas.length; i++) {
			Context temp = getApplicationContext();
			iconKeyButton = new ImageButton(temp);
			iconKeyButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
			lp = new FrameLayout.LayoutParams(comp - 2 * margem, alt - 2 * margem);
			lp.setMargins(i * comp + margem, height - alt,
					(i + 1) * comp - margem, height - margem);
			lp.gravity = Gravity.TOP;
			iconKeyButton.setLayoutParams(lp);
			CamaraVideo.buttons.add(iconKeyButton);
			frame.addView(iconKeyButton);

		}

		// Labels fill the lower 40% of each key and icons the upper 60%; the pair at index 1 is
		// kept so onClick can switch them between record and stop.
		for (int i = 0; i < teclas.length; i++) {

			texto = new AutoResizeTextView(this);
			texto.setId(12);
			texto.setBackgroundColor(0);
			texto.setText(teclas[i].toUpperCase());
			texto.setTextColor(Color.parseColor("#4D4D4D"));
			texto.setGravity(Gravity.CENTER);
			texto.setTextSize(tamtexto);

			lp = new FrameLayout.LayoutParams(comp - 2 * margem, (int) (alt * 0.4f));
			lp.setMargins((i * comp) + margem,
					(int) (height * 0.8 + alt * 0.6f),
					(i + 1) * comp - margem,
					height - margem);

			lp.gravity = Gravity.TOP;
			texto.setLayoutParams(lp);
			if (i == 1) {
				textofilmar = texto;
				frame.addView(textofilmar);
			} else {
				frame.addView(texto);

			}

			iconKeyButton = new ImageButton(this);
			iconKeyButton.setBackgroundColor(Color.TRANSPARENT);
			iconKeyButton.setId(i);
			iconKeyButton.setImageBitmap(getimagem(teclas[i]));

			lp = new FrameLayout.LayoutParams(comp - margem, (int) (alt * 0.6f));

			lp.setMargins(i * comp + margem,
					(int) (height * 0.8), (i + 1) * comp,
					(int) (height - alt * (0.4f)));
			lp.gravity = Gravity.TOP;
			iconKeyButton.setLayoutParams(lp);
			iconKeyButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

			if (i == 1) {
				imagemfilmar = iconKeyButton;
				frame.addView(imagemfilmar);
			} else
				frame.addView(iconKeyButton);
		}

		// Area mode: the sweep box is the screen divided by numarea in each direction, and the
		// full-screen transparent btarea on top receives every touch.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
			frame.addView(new areaclik(getApplicationContext()));
			areaclik.alt = height
					/ PriveTix.utilizadores
							.get(PriveTix.idutilizador).numarea;
			areaclik.cmp = width
					/ PriveTix.utilizadores
							.get(PriveTix.idutilizador).numarea;

			lpp = new FrameLayout.LayoutParams(width,
					height);
			lpp.setMargins(0, 0, width,
					height);
			lpp.gravity = Gravity.TOP;
			btarea.setLayoutParams(lpp);
			frame.addView(btarea);

		} else if (PriveTix.varrimento) {
			// The highlight copies the layout params of the current tile, so it sits exactly over
			// that key.
			btvar = new Button(this);
			btvar.setBackgroundResource(R.drawable.varrimento);
			btvar.setLayoutParams(buttons.get(0).getLayoutParams());

			frame.addView(btvar);
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
				double da = height;
				feedbackY = (int) (da * 0.8);
				btvarfeedback = new ImageButton(this);
				btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
				// Placeholder size; the first timerfeedback tick gives the bar its real size and
				// position.
				lpp = new FrameLayout.LayoutParams(width, 50);
				lpp.setMargins(0, 0, width, 5);
				lpp.gravity = Gravity.TOP;
				btvarfeedback.setLayoutParams(lpp);
				frame.addView(btvarfeedback);
			}

			// In scanning mode a full-screen transparent btok takes every touch, so a click
			// anywhere selects the highlighted key.
			lp = new FrameLayout.LayoutParams(width,
					height);
			lp.setMargins(0, 0, width, height);
			lp.gravity = Gravity.TOP;
			btok.setLayoutParams(lp);
			buttonEffect(btok);

			frame.addView(btok);

			// The highlight returns to the first key on every rebuild, including after a camera
			// switch.
			var = 0;

			// With cliqueParaComecarVar, scanning stays paused and the highlight hidden until
			// onClick's wake branch clears esperaclique.
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar) {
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
		} else {
			// Direct mode: the transparent touch targets are 40% of the height tall, from 60% of
			// the height down, so they also cover the lower part of the preview. Their ids are
			// their key indices, which onClick reads.
			alt = (int) (height * 0.4);

			for (int i = 0; i < teclas.length; i++) {
				Context temp = getApplicationContext();
				textKeyButton = new Button(temp);
				textKeyButton.setBackgroundColor(Color.TRANSPARENT);
				textKeyButton.setId(i);
				lp = new FrameLayout.LayoutParams(comp - 2 * margem, alt - 2 * margem);
				lp.setMargins(i * comp + margem,
						(int) (height * 0.6), (i + 1) * comp
								- margem, height - margem);
				lp.gravity = Gravity.TOP;
				textKeyButton.setLayoutParams(lp);
				textKeyButton.setOnClickListener(this);
				buttonEffect(textKeyButton);
				frame.addView(textKeyButton);

			}
		}

		frame.addView(btpreto);
	}

	public void say(String text2say) {
		// QUEUE_FLUSH drops any label still being spoken, so only the current key is heard.
		talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Sets down while a finger is pressed, which pauses scanning, and colours the tile under the
	 * key; returning false lets the normal click still fire. In direct mode the tile is found
	 * through the view id, so ids must equal tile indices.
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
						CamaraVideo.buttons.get(v.getId()).setBackgroundColor(
								Color.parseColor("#FF6600"));
						CamaraVideo.buttons.get(v.getId()).invalidate();
					} else {
						if (escolheu && numlinha == 1) {

							CamaraVideo.buttons.get(var).setBackgroundColor(
									Color.parseColor("#FF6600"));
							CamaraVideo.buttons.get(var).invalidate();
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					Log.v("botoes", "UP");
					down = false;
					if (!PriveTix.varrimento) {
						CamaraVideo.buttons.get(v.getId()).setBackgroundColor(
								Color.parseColor("#F2F2F2"));
						CamaraVideo.buttons.get(v.getId()).invalidate();
					} else {
						if (escolheu && numlinha == 1) {

							CamaraVideo.buttons.get(var).setBackgroundColor(
									Color.parseColor("#F2F2F2"));
							CamaraVideo.buttons.get(var).invalidate();
						}
					}

					break;
				}
				}
				return false;
			}
		});
	}

	Bitmap getimagem(String coment) {
		Bitmap bt = null;
		if (coment.equalsIgnoreCase(getString(R.string.voltar))) {
			bt = BitmapFactory.decodeResource(getResources(),
					R.drawable.chamadas_video);
			return bt;
		} else if (coment.equalsIgnoreCase(getString(R.string.filmar))) {
			bt = BitmapFactory.decodeResource(getResources(), R.drawable.camera);
			return bt;
		} else if (coment.equalsIgnoreCase(getString(R.string.videos_contact))) {
			bt = BitmapFactory.decodeResource(getResources(), R.drawable.folder);

			return bt;
		} else if (coment.equalsIgnoreCase(teclas[2])) {
			bt = BitmapFactory.decodeResource(getResources(), R.drawable.troca);

			return bt;
		}

		return bt;
	}

	/**
	 * Opens the first camera whose facing equals tipocamara; if none matches or opening fails,
	 * Camera.open() tries the default camera, which is the first back-facing one, and null comes
	 * back if that fails too.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;

		int cameraCount = Camera.getNumberOfCameras();

		Camera.CameraInfo cam_ikony1 = new Camera.CameraInfo();

		for (int i = 0; i < cameraCount; i++) {

			Camera.getCameraInfo(i, cam_ikony1);

			if (cam_ikony1.facing == tipocamara) {
				try {
					c = Camera.open(i); // attempt to get a Camera instance
					break;
				} catch (Exception e) {
					// Camera is not available (in use or does not exist)
				}

			}

		}

		if (c == null) {
			try {
				c = Camera.open(); // attempt to get a Camera instance default
									// camera
			} catch (Exception e) {
				// Camera is not available (in use or does not exist)
			}
		}

		return c; // returns null if camera is unavailable
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyevent) {

		int keyaction = keyevent.getAction();
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (keyaction != KeyEvent.ACTION_UP)
				return true;

			// The headset key works as a single switch: in area mode it sends a synthetic press
			// and release at (0,0) to btarea, so a new sweep box starts at the top-left corner,
			// and down is cleared after onKeyDown set it.
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
				long downTime = SystemClock.uptimeMillis();
				// Simulate the ACTION_DOWN event
				btarea.dispatchTouchEvent(MotionEvent.obtain(downTime,
						downTime, MotionEvent.ACTION_DOWN, 0, 0, 0));
				// Simulate the ACTION_UP event
				btarea.dispatchTouchEvent(MotionEvent.obtain(downTime,
						downTime, MotionEvent.ACTION_UP, 0, 0, 0));
				down = false;
				return true;
			}
			if (PriveTix.varrimento) {
				btok.callOnClick();
				down = false;
				return true;
			}

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// saiu is set before finish so onPause sees navigation rather than leaving the app.
			saiu = true;
			Intent intent = new Intent(CamaraVideo.this, Menuinicial.class);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyUp(keyCode, keyevent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {

		int keyaction = keyevent.getAction();
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

			// While the headset key is held, down pauses scanning; Back is consumed here so only
			// onKeyUp acts on it.
			if (keyaction == KeyEvent.ACTION_UP)
				return true;
			else if (keyaction == KeyEvent.ACTION_DOWN)

				down = true;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;

		return super.onKeyDown(keyCode, keyevent);
	}

	@Override
	public void onClick(View v) {
		
		ultimotempo = Calendar.getInstance().getTimeInMillis();

		// When the screen is dimmed or scanning awaits its first click, a click only wakes the
		// screen and acts on no key.
		if (!apagou && !esperaclique) {
			int id = 0;
			if (PriveTix.varrimento || PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0)
				id = var;
			else
				id = v.getId();
			// With one camera there is no switch key, so the third key is the own videos.
			if (id == 2 && teclas.length < 4)
				id = 3;
			if (id == 1)
			
			{
				if (gravar == false) {
					// The camera has to be unlocked for the recorder set with setCamera in
					// initRecorder to use it.
					mCamera.unlock();
					mMediaRecorder.start();
					tempo = 0;
					gravar = true;
					textofilmar.setText(getString(R.string.stop));
					imagemfilmar.setImageDrawable(getResources().getDrawable(
							R.drawable.stop));

				} else {
					// stop finalises the clip, and reset returns the recorder to its idle state
					// before the refresh releases it.
					mMediaRecorder.stop();
					mMediaRecorder.reset();

					try {

						uri = Uri.fromFile(pictureFile);
						try {
							// Polls every 500 ms on the calling thread until the file exists, then
							// asks the media scanner to index it so gallery apps can list it.
							while (!pictureFile.exists()) {
								try {
									Thread.sleep(500);
								} catch (Exception e) {
								}

							}

							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
						} catch (Exception e) {
						}
					} catch (Exception e) {
					}

					// The new name is assigned before the refresh, so the shutdown that runs when
					// the surface is destroyed deletes only this not yet created file and the
					// finished clip stays.
					timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					pictureFile = new File(fil, timeStamp + ".mp4");

					refreshcamara = true;
					gravar = false;
				}
				// The sound plays on both start and stop.
				play();
			} else if (id == 2) {
				if (gravar)
					return;
				// The label names the camera the key will switch to: switching to the front sets
				// cam_tras, and the redraw shows it.
				if (tipocamara == Camera.CameraInfo.CAMERA_FACING_BACK) {

					tipocamara = Camera.CameraInfo.CAMERA_FACING_FRONT;
					teclas[2] = getString(R.string.cam_tras);
				} else {
					tipocamara = Camera.CameraInfo.CAMERA_FACING_BACK;
					teclas[2] = getString(R.string.cam_frente);

				}
				refreshcamara = true;

			} else if (id == 3) {

				// Opens the video list only when the folder holds at least one non-empty file;
				// otherwise a large centred toast shows the nofotos message.
				if (fotos()) {
					Intent intent = new Intent(CamaraVideo.this, Videos.class);
					intent.putExtra(
							"caminho",
							Environment.getExternalStorageDirectory()
									.getAbsoluteFile()
									+ "/MagicContact/Videos");

					intent.putExtra("nome", getString(R.string.fotos_contact));
					startActivity(intent);
					saiu = true;
					finish();
				} else {
					Toast toast = Toast
							.makeText(getApplicationContext(),
									getString(R.string.nofotos),
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setTextSize(40);
					toast.show();
				}

			} else {
				// Key 0 leaves for GaleriaVideo.
				saiu = true;
				Intent intent = new Intent(CamaraVideo.this, GaleriaVideo.class);

				startActivity(intent);
				finish();
			}
		} else {

			// Wake: brightness returns to the saved value, the cover shrinks to zero, and the
			// pauses clear. The try blocks exist because btvar and btvarfeedback are created only
			// in scanning mode.
			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou = false;
			down = false;
			lp = new FrameLayout.LayoutParams(0, 0);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.TOP;
			btpreto.setLayoutParams(lp);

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

	public void play() {

		mMediaPlayer.start();
	}

	/**
	 * True as soon as one file in the folder has a non-zero length, so empty files do not count.
	 */
	public boolean fotos() {
		boolean fotos = false;
		File[] pasta = fil.listFiles();

		for (int i = 0; i < pasta.length; i++) {
			if (pasta[i].length() > 0) {
				fotos = true;
				break;

			}

		}
		return fotos;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Log.e(getString(com.shockwave.pdfium.R.string.app_name), "inicio");

		try {
			// The recorder setup opens the camera when needed, so the preview below uses the same
			// camera instance.
			initRecorder(mHolder.getSurface());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	// Deletes the temporary file and the pending output file
	private void shutdown() {

		try {
			if (fileini.exists())
				fileini.delete();
		} catch (Exception e) {
		}

		try {
			if (pictureFile.exists())
				pictureFile.delete();
		} catch (Exception e) {
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Runs on each refresh, because desenhar removes the surface, and when the screen closes.
		shutdown();
	}

	private void initRecorder(Surface surface) throws IOException {

		try {
			// Removes any file already at the output path before recording to it.
			if (pictureFile.exists())
				pictureFile.delete();
		} catch (Exception e) {
		}

		// After a refresh both are null, so a new camera and recorder are made; otherwise the
		// existing ones are reused.
		if (mCamera == null) {
			mCamera = getCameraInstance();
		}

		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();

		mMediaRecorder.setPreviewDisplay(surface);
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

		mMediaRecorder.setOutputFile(pictureFile.getAbsolutePath());

		// The back camera records with the QUALITY_HIGH profile and the front camera with
		// QUALITY_LOW.
		if (tipocamara == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mMediaRecorder.setProfile(CamcorderProfile
					.get(CamcorderProfile.QUALITY_HIGH));
		} else {
			mMediaRecorder.setProfile(CamcorderProfile
					.get(CamcorderProfile.QUALITY_LOW));
		}

		int width = mCamera.getParameters().getPreviewSize().width;
		int height = mCamera.getParameters().getPreviewSize().height;
		try {
			// An IOException from prepare reaches surfaceCreated, which prints it; an
			// IllegalStateException is printed here.
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {

			e.printStackTrace();

		}

		mInitSuccesful = true;
	}

	@Override
	public void onInit(int status) {
	}

	/**
	 * Formats seconds as mm:ss, for example 125 gives min 2 and sec 5, so "02:05"; 100 minutes or
	 * more show three digits.
	 */
	String secondsToString(int pTime) {
		int min = pTime / 60;
		int sec = pTime - (min * 60);
		return String.format("%s:%s", placeZeroIfNeede(min),
				placeZeroIfNeede(sec));
	}

	private String placeZeroIfNeede(int number) {

		// Pads values below 10 with one leading zero: 5 gives "05" and 12 stays "12".
		return (number >= 10) ? Integer.toString(number) : String.format("0%s",
				Integer.toString(number));
	}

}
