/*
 * Shows a communication table: it loads a profile's tables and buttons from a binary file on
 * external storage, lays the current table out as a grid of coloured keys with image and text, and
 * a chosen key speaks, plays audio, opens a web link or another table. When the table has symbol
 * writing on and some button has a special writing type, chosen keys are added as symbols to a
 * sentence strip above the grid, with a blinking cursor, line wrapping, cursor moves and reading
 * aloud. Keys are picked by touch or, in scanning mode, by a timer that highlights the strip, then
 * rows, then keys, while one full-screen button or a headset key confirms the highlighted item.
 * lermenu fills the static menuprincipal list, onWindowFocusChanged measures the screen and calls
 * desenhar, and escrevermenu writes the list back in onDestroy; the edit dialogs change the same
 * list and redraw. An idle timer dims the screen and a black overlay takes the next tap to wake
 * it.
 */
package com.PriveTix.escritasimbolos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PriveTix.Final.Menuinicial;
import com.PriveTix.Final.Teclado;
import com.PriveTix.Final.Web;
import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Acts as its own click, long-click and speech-init listener. View ids equal button indexes in the
 * current table, so one onClick serves every key, while fixed large ids mark the scanning confirm
 * button, the read button and the table background.
 */
public class TabelasComuold extends Activity implements OnClickListener, OnLongClickListener, OnInitListener {

	// areas menu
	FrameLayout frame;
	FrameLayout areatabela;
	ImageButton btmenu, fundo;
	ImageView imagemtitulo;
	TextView textotitulo;
	Button ok;

	// areas tabela
	LayoutParams flp;
	int numlinha;
	ImageButton imagem;
	ArrayList<LinearLayout> teclas;
	LinearLayout lltecla;
	TextView textotam, texto;

	AutoResizeTextView textotecla;

	int height;
	int width;
	int espacosteclas;
	ImageButton imagemtabela;
	int alturaaux;
	Random rand;
	boolean spek;
	Button btpreto, cliqueaux;
	LayoutParams rll;
	AlertDialog.Builder alert;
	LinearLayout.LayoutParams ll, llp;
	/**
	 * Scanning phase: false while the highlight steps through the symbol strip and the rows, true
	 * while it steps through the keys of one chosen row.
	 */
	static boolean escolheu;
	/**
	 * Height in pixels of one key row, alturatabela / linhas; also the base of the key corner
	 * radii in buttonEffect and desenhartabela.
	 */
	static int altlinhas;
	/**
	 * Fractions of the frame height for the symbol strip and the key grid; perctabela is 1 -
	 * percarea, less 0.05 or 0.1 when a title bar is shown, matching tamtitulo.
	 */
	static float percarea;
	static float perctabela;
	Intent ourIntent;

	/**
	 * Title bar height in pixels: 0, 5% or 10% of the frame height for the user's tipotitulotabela
	 * 0, 1 or other values.
	 */
	static int tamtitulo;
	/**
	 * Index of the last symbol line set by actulizalista; removersimbolo lowers it when the last
	 * line empties.
	 */
	public static int linha;
	Field[] fields;
	/**
	 * Index into the current table's buttons of the key the scanner highlights; static because
	 * buttonEffect, a static method, repaints that key.
	 */
	static int var;
	public static int dp;
	int alturatabela;
	/**
	 * True while the screen is dimmed and btpreto covers it; the next click only restores
	 * brightness.
	 */
	Boolean apagou = false;
	static boolean down;
	/**
	 * Set before the keyboard screen opens, so the focus regained on return skips desenhar, which
	 * would empty the sentence strip.
	 */
	static Boolean saiu;
	static Boolean saiufechar;
	ImageView cursor;
	/**
	 * Pixel width taken on a symbol line, margins included; set by actulizalista and actoffset.
	 */
	public static int offsetlinha;
	int clickintaux;
	/**
	 * Index in menuprincipal of the table on screen; static, so onCreate resets it to 0 when the
	 * loaded profile has fewer tables.
	 */
	static int idmenu;
	int mode;
	WindowManager.LayoutParams janela;
	LinearLayout titulo;
	int linhas;
	int idd;

	/**
	 * All tables of the loaded profile; replaced by lerbytemenu, serialized by criarbytemenu, and
	 * edited in place by the dialogs and by clicar when it creates a linked table.
	 */
	public static ArrayList<Menu> menuprincipal;
	/**
	 * Background view of each laid-out key, indexed like the buttons; rebuilt by desenhartabela
	 * and used to place the scanning highlight and to repaint pressed keys. Cells past the end of
	 * the button list throw before their view is added, so it holds at most one view per button.
	 */
	static ArrayList<ImageButton> teclasfundo = new ArrayList<ImageButton>();

	// utilizadores
	TextToSpeech talker;
	AlertDialog alertDialog;
	public static String Nomeperfil = "Base";
	static File file;
	/**
	 * Folder of the profile files: name.mcbin in the current layout, or name.bin in the layout
	 * actualizarfile converts.
	 */
	static File fil = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
			"/MagicContact/magicperfis");
	byte[] buffer;
	/**
	 * Whole profile file in memory: read by lermenufile, parsed by lerbytemenu, built by
	 * criarbytemenu and written by escrevemenufile. The int and char helpers index into it.
	 */
	static byte[] bytemenu;
	/**
	 * Record sizes written into the file header: 122 menu bytes (100 name, 4 colour, 4 columns, 1
	 * flag, three 4-byte ints, 1 flag) and 1430 button bytes, the same totals criarbytemenu steps
	 * through.
	 */
	static int numbytemenuact = 122, numbytebotaoact = 1430;
	static GradientDrawable gd;
	int comp;
	AlertDialog.Builder builderSingle;
	ArrayAdapter<String> arrayAdapter;
	ArrayList<String []> ficheiros = new ArrayList<String []>();
	int complinha, idtecla;
	static String d;
	String f;
	String clickaux;

	static char[] charaaux;
	static int num;
	static int nummenu;
	/**
	 * One record copied out of bytemenu, so byteauxToInt and bytetocharaux can use offsets
	 * relative to the record start.
	 */
	static byte[] byteaux;
	/**
	 * When false, onDestroy does not save; set after the profile is deleted so its file is not
	 * written again.
	 */
	boolean actualiza = true;
	CountDownTimer timer, timercursor, timerdesliga;
	/**
	 * Ticks left before the config dialog cancels itself; -1 means no countdown. The scanning
	 * timer counts it down and shows it on the cancel button.
	 */
	int contar = -1;
	/**
	 * Time of the last handled key; clicar ignores presses within 500 ms of it. Set in onCreate,
	 * so presses in the first 500 ms are ignored too.
	 */
	long ultimoclique;
	boolean fez;
	AudioManager manager;
	static int numbytemenu, numbytebotao;
	/**
	 * Set on the first tick of a scanning phase, so the highlight stays one extra period on the
	 * first item before it moves.
	 */
	boolean passou;
	/**
	 * True when some button in the profile has a writing type above 0; together with the table's
	 * escritasimbolos flag it turns on the symbol strip. Only onCreate clears it.
	 */
	static Boolean teclasespeciais;

	/**
	 * First symbol line visible in the strip; desenhacursor scrolls it so the cursor's line stays
	 * within the linhassimbolos visible lines.
	 */
	public static int idlinha;
	/**
	 * Insertion point in simbolos: new symbols go in at this index and deletion removes the one at
	 * idcursor - 1; 0 is before the first symbol.
	 */
	int idcursor;
	String textosaidaaux;

	/**
	 * Height in pixels of one symbol box, set in onWindowFocusChanged.
	 */
	public static int altsimbolos;
	public static int margemsimbolos;
	public static int margemtecla;

	public static int linhassimbolos, tamletrasimbolo;
	/**
	 * Symbols of the sentence strip in reading order; each keeps its view, line, width and the
	 * text read aloud.
	 */
	ArrayList<Teclaescrita> simbolos;
	long ultimotempo;
	Long ultimaleitura;
	float valorluz;
	/**
	 * Minimum gap in milliseconds between two readings of the whole sentence.
	 */
	int tempoleitura = 5000;

	int offsetcomp = 0;
	int linhaant = 0;
	FrameLayout areasimbolos;
	int linhacursor, vallinha = 0, inilinha = 0;
	MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiufechar = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		rand = new Random();

		frame = (FrameLayout) findViewById(R.id.frame);
		// Margins of 5 dp between symbols and 2 dp around keys, in pixels; dp holds the pixel size
		// of 1 sp.
		margemsimbolos = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		margemtecla = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
				getResources().getDisplayMetrics());

		simbolos = new ArrayList<Teclaescrita>();

		teclas = new ArrayList<LinearLayout>();
		ultimoclique = Calendar.getInstance().getTimeInMillis();
		// Starting tempoleitura in the past lets the first reading of the sentence run at once.
		ultimaleitura = ultimoclique - tempoleitura;

		saiu = false;
		// cursor blink
		timercursor = new CountDownTimer(99999, 500) {

			// The exception swallowed here is the one raised while cursor is still null, before
			// desenhar has run.
			public void onTick(long millisUntilFinished) {
				try {
					if (cursor.getVisibility() == View.VISIBLE) {
						cursor.setVisibility(View.INVISIBLE);
					}
					else {
						cursor.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			}

			// Restarting on finish keeps the 99999 ms timer going for the life of the activity;
			// onDestroy cancels it.
			public void onFinish() {
				start();
			}
		}.start();


		// Cleared before loading so that lerbytemenu sets it again from this profile's buttons
		// only.
		teclasespeciais = false;
		// Loads the profile named in the launching intent; on failure lermenu falls back to the
		// base profile.
		lermenu(getIntent().getStringExtra("perfil"));
		if (idmenu >= menuprincipal.size())
			idmenu = 0;


		// Makes sure the exit and back icons exist before any table uses them.
		testimagemsair();

		// Same split as desenhar: e.g. a table percarea of 30 gives a strip of 0.3 and a grid of
		// 0.7 of the height; without writing mode the strip has height 0 and the grid takes the
		// whole frame.
		if (menuprincipal.get(idmenu).escritasimbolos && teclasespeciais) {
			linhassimbolos = menuprincipal.get(idmenu).linhas;
			percarea = (float) menuprincipal.get(idmenu).percarea / 100;
			perctabela = 1 - percarea;
			tamletrasimbolo = menuprincipal.get(idmenu).percimagem;
		} else {
			linhassimbolos = 1;
			percarea = 0;
			perctabela = 1;
			tamletrasimbolo = 10;
		}

		// Subtracts the title share so title, strip and grid add up to the frame height;
		// onWindowFocusChanged sets tamtitulo with the same fractions.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela == 1) {
			perctabela -= 0.05;
		} else if (PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela == 2) {
			perctabela -= 0.1;
		}

		// Scanning mode: a transparent full-screen button takes every tap as the confirm action.
		// Touch mode instead gets a read button over the symbol strip.
		if (PriveTix.varrimento) {

			ok = new Button(TabelasComuold.this);
			ok.setOnClickListener(this);
			ok.setBackgroundColor(Color.TRANSPARENT);
			ok.setId(100000002);
			buttonEffect(ok);
			ok.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// The screen stays on while scanning; the idle timer below still dims it.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


			fez = false;

			// route audio to the speaker while a wired headset is plugged in
			manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (manager.isWiredHeadsetOn() && !PriveTix.colunaligada()) {
				fez = true;
				// Mode and speakerphone state are saved here and restored in onDestroy when fez is
				// true.
				mode = manager.getMode();
				spek = manager.isSpeakerphoneOn();
				manager.setWiredHeadsetOn(false);
				manager.setSpeakerphoneOn(true);
				manager.setRouting(AudioManager.MODE_IN_COMMUNICATION,
						AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
				manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}

		} else {
			btler = new Button(TabelasComuold.this);
			btler.setOnClickListener(this);
			btler.setBackgroundColor(Color.TRANSPARENT);
			btler.setId(100000333);
		}
		// The activity is its own init listener; onInit is empty, so no ready state is tracked
		// before speak calls.
		talker = new TextToSpeech(TabelasComuold.this, TabelasComuold.this);

		// Scanning and dialog-countdown clock, ticking every PriveTix.tempo ms and restarting
		// itself on finish. Each tick first counts down an open config dialog, then in scanning
		// mode, while no key is held and no speech plays, moves the highlight one step.
		timer = new CountDownTimer(99999, PriveTix.tempo) {

			public void onTick(long arg0) {


				// contar counts dialog ticks; at 0 the negative (cancel) button is clicked, e.g.
				// 20 ticks of 1000 ms close the dialog after 20 s.
				if (contar > 0) {
					contar--;
					alertDialog
							.getButton(-2)
							.setText(
									getString(R.string.cancelar) + " ("
											+ contar + ")");
					if (contar == 0) {

						alertDialog.getButton(-2).performClick();
					}
				}

				// Holding the confirm button sets down and pauses scanning; waiting on isSpeaking
				// keeps spoken key text from being cut by the next step.
				if (PriveTix.varrimento && !down) {
					if (!talker.isSpeaking()) {

						// Key phase: the first tick after entering a row only puts the highlight
						// on its first key and speaks it when its Tiposintese is 2; later ticks
						// move var by one.
						if (escolheu) {
							if (!passou) {
								passou = true;
								btvar.setLayoutParams(teclasfundo.get(var).getLayoutParams());

								//TEXTO LER
								try {
									if (menuprincipal.get(idmenu).botoes.get(var).Tiposintese == 2) {
										Log.v("entrou ler", "texto: "+menuprincipal.get(idmenu).botoes.get(var).Textosaida);
										say(menuprincipal.get(idmenu).botoes.get(var).Textosaida);
									}
								} catch (Exception e) {}
							} else {
								var++;
								
								//TEXTO LER
								try {
								// var == maxvar means the row is used up and there is no key to
								// speak.
								if (var != maxvar && menuprincipal.get(idmenu).botoes.get(var).Tiposintese == 2) {
									Log.v("entrou ler", "texto: "+menuprincipal.get(idmenu).botoes.get(var).Textosaida);
									say(menuprincipal.get(idmenu).botoes.get(var).Textosaida);
								}
								} catch (Exception e) {}
								
								try {
									if (var >= teclasfundo.size()) {
										var++;
									}
								} catch (Exception e) {

								}

								// End of row: with several rows, go back to the row phase, hiding
								// the key highlight and highlighting the symbol strip (numlinha
								// -1); with one row, restart at key 0.
								if (var == maxvar) {
									var = 0;
									if (linhas > 1) {
										escolheu = false;
										numlinha = -1;
										flp = new LayoutParams(0, 0);
										flp.setMargins(0, 0, 0, 0);
										flp.gravity = Gravity.TOP;
										btvar.setLayoutParams(flp);

										flp = new LayoutParams(width,
												(int) (height * percarea));
										flp.setMargins(0, tamtitulo, width, 0);
										flp.gravity = Gravity.TOP;
										btvarlinhas.setLayoutParams(flp);

									} else {
										escolheu = true;
										btvar.setLayoutParams(teclasfundo.get(
												var).getLayoutParams());
									}
								} else {
									// A key that was never laid out throws here, e.g. 10 buttons
									// in 4 columns: in row 2 var reaches 10 before maxvar 12. The
									// catch treats it like the end of the row.
									try {
										btvar.setLayoutParams(teclasfundo.get(
												var).getLayoutParams());
									} catch (Exception e) {
										var = 0;
										if (linhas > 1) {
											escolheu = false;
											numlinha = -1;
											flp = new LayoutParams(0, 0);
											flp.setMargins(0, 0, 0, 0);
											flp.gravity = Gravity.TOP;
											btvar.setLayoutParams(flp);

											flp = new LayoutParams(
													width,
													(int) (height * percarea));
											flp.setMargins(0, tamtitulo, width,
													0);
											flp.gravity = Gravity.TOP;
											btvarlinhas.setLayoutParams(flp);

										} else {
											escolheu = true;
											btvar.setLayoutParams(teclasfundo
													.get(var)
													.getLayoutParams());
										}
									}
								}
							}
						} else {
							// Row phase: numlinha cycles -1, 0, ..., linhas - 1 and back to -1,
							// where -1 is the symbol strip. A row highlight is altlinhas plus two
							// key margins high at y = strip + title + numlinha * altlinhas; e.g.
							// height 1000, percarea 0.2, tamtitulo 50, altlinhas 200 put row 1 at
							// 200 + 50 + 200 = 450.
							if (!passou)
								passou = true;
							else {
								numlinha++;
								if (numlinha == linhas) {
									numlinha = -1;
								}
								if (numlinha == -1) {
									flp = new LayoutParams(width,
											(int) (height * percarea));
									flp.setMargins(0, tamtitulo, width, 0);
									flp.gravity = Gravity.TOP;
									btvarlinhas.setLayoutParams(flp);
								} else {

									flp = new LayoutParams(width, altlinhas
											+ margemtecla + margemtecla);
									flp.setMargins(0, (int) (height * percarea)
											+ tamtitulo + numlinha * altlinhas,
											width, 0);
									flp.gravity = Gravity.TOP;
									btvarlinhas.setLayoutParams(flp);

								}
							}

						}

					}

				}

			}

			public void onFinish() {
				start();
			}
		}.start();

		ultimotempo = Calendar.getInstance().getTimeInMillis();
		janela = getWindow().getAttributes();
		valorluz = janela.screenBrightness;
		apagou = false;
		// btpreto is a black button kept at 0x0 while the screen is lit; the idle timer grows it
		// to the full frame so it catches the next tap.
		btpreto = new Button(this);
		btpreto.setBackgroundColor(0xFF000000);
		btpreto.setOnClickListener(this);
		rll = new FrameLayout.LayoutParams(0, 0);
		rll.setMargins(0, 0, 0, 0);
		btpreto.setLayoutParams(rll);
		// dims the screen after the user's idle time
		timerdesliga = new CountDownTimer(999999, 750) {
			public void onTick(long millisUntilFinished) {
				// Every click and every desenhar reset ultimotempo, so the screen dims after
				// tempodesliga ms with no click; the check runs every 750 ms and reapplies the dim
				// on each tick.
				if (Calendar.getInstance().getTimeInMillis() - ultimotempo >= PriveTix.utilizadores
						.get(PriveTix.idutilizador).tempodesliga) {

					janela.screenBrightness = (float) 0.1;
					getWindow().setAttributes(janela);
					apagou = true;
					rll = new FrameLayout.LayoutParams(width, height);
					rll.setMargins(0, 0, 0, 0);
					btpreto.setLayoutParams(rll);
				}

			}

			public void onFinish() {
				start();
			}
		}.start();


	}

	/**
	 * Speaks at once and drops queued speech, unlike the sentence reading, which queues each
	 * symbol with QUEUE_ADD.
	 */
	public void say(String texto2say) {
		try {
			talker.speak(texto2say, TextToSpeech.QUEUE_FLUSH, null);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		try {
			// Leaving for a screen this activity did not open, outside a call, finishes the
			// activity and sets PriveTix.fechar. saiufechar marks navigation to this
			// activity's own screens.
			if (!saiufechar) {
				if (!PriveTix.chamada) {
					PriveTix.fechar = true;
					finish();
				}

			}
		} catch (Exception e) {

		}
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Frame size is only known after layout, so all geometry is computed here and not in
		// onCreate; each regained focus redraws, except the one flagged by saiu.
		if (hasFocus) {
			if (saiu) {
				saiu = false;
			} else {

				height = frame.getHeight();
				width = frame.getWidth();

				if(PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela == 0){
					tamtitulo = 0;
				}else if (PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela == 1) {
					tamtitulo = (int) (height * 0.05);

				} else
					tamtitulo = (int) (height * 0.1);

				// Symbol box height is the strip height split over its lines, minus top and bottom
				// margins: e.g. height 1000, percarea 0.3, 2 lines and 5 px margins give 300 / 2 -
				// 10 = 140.
				altsimbolos = (int) (height * percarea);
				altsimbolos = altsimbolos / linhassimbolos;
				altsimbolos = altsimbolos - (margemsimbolos * 2);
				
				desenhar();
			}

		}

	}
	
	/**
	 * Paints key feedback on touch: ACTION_DOWN sets down and colours the key orange with its
	 * corner radius, ACTION_UP restores the button colour, or the table colour for an inactive
	 * button. In touch mode the touched view's id picks the key; in scanning mode the touched view
	 * is the confirm button, so the highlighted key var is painted. Returning false lets the click
	 * listener still run.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.v("botoes", "down");

					down = true;

					gd = new GradientDrawable();

					gd.setColor(Color.parseColor("#FF6600")); 

					
					if (!PriveTix.varrimento) {
						// Radius is half the row height times percredondo percent, e.g. altlinhas
						// 200 and percredondo 50 give 50 px.
						gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes
								.get(v.getId()).percredondo / 100.0F)));
						teclasfundo.get(v.getId()).setBackground(gd);
						teclasfundo.get(v.getId()).invalidate();
					} else {
						if (escolheu){
							try {
								gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes
										.get(var).percredondo / 100.0F)));
								teclasfundo.get(var).setBackground(gd);
								teclasfundo.get(var).invalidate();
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
						gd = new GradientDrawable();
						

						if (menuprincipal.get(idmenu).botoes.get(v.getId()).activo) {

							gd.setColor(menuprincipal.get(idmenu).botoes
									.get(v.getId()).Corfundo); 

						} else {

							gd.setColor(menuprincipal.get(idmenu).Corfundo); 

						}

						gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes
								.get(v.getId()).percredondo / 100.0F)));
						teclasfundo.get(v.getId()).setBackground(gd);
						teclasfundo.get(v.getId()).invalidate();

						if (!PriveTix.utilizadores
								.get(PriveTix.idutilizador).editavel) {
							teclasfundo.get(v.getId()).callOnClick();
						}

					} else {
						if (escolheu){
							try {
								
								gd = new GradientDrawable();
								
								if (menuprincipal.get(idmenu).botoes.get(var).activo) {

									gd.setColor(menuprincipal.get(idmenu).botoes
											.get(var).Corfundo); 

								} else {

									gd.setColor(menuprincipal.get(idmenu).Corfundo); 

								}

								gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes
										.get(var).percredondo / 100.0F)));
								teclasfundo.get(var).setBackground(gd);
								teclasfundo.get(var).invalidate();
								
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

	@Override
	public void onDestroy() {
		try {

			// Saves the profile unless it was just deleted; the other steps stop timers, the media
			// player and speech, and restore the audio routing set in onCreate.
			if (actualiza)
				escrevermenu();
			if (timercursor != null) {
				timercursor.cancel();
				timercursor = null;
			}
			if (mp != null) {
				mp.release();
				mp = null;
			}
			if(talker != null){
				talker.stop();
				talker.shutdown();
			}
			
			
			if (fez) {
				manager.setSpeakerphoneOn(spek);
				manager.setMode(mode);
			}

			if (timerdesliga != null) {
				timerdesliga.cancel();
				timerdesliga = null;
			}

			if (timer != null) {
				timer.cancel();
				timer = null;
			}

		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * Rebuilds the screen for the current table: resets scanning and symbol-line state, empties
	 * the sentence, then adds in order the size probe, title bar, symbol strip with cursor, key
	 * grid, scanning or read overlays and last the black overlay, so each later view draws above
	 * the earlier ones.
	 */
	void desenhar() {

		simbolos.clear();
		frame.removeAllViews();
		
		idcursor = 0;

		offsetlinha = 0;
		linha = 0;
		idlinha = 0;
		saiu = false;
		var = 0;
		numlinha = 0;
		passou = false;
		down = false;

		setTitle(Nomeperfil.toUpperCase() + " | "
				+ menuprincipal.get(idmenu).Nome.toUpperCase());

		
		// Recomputes teclasespeciais from every table before deciding whether this table gets a
		// symbol strip.
		actulizaescrita();
		if (menuprincipal.get(idmenu).escritasimbolos && teclasespeciais) {
			linhassimbolos = menuprincipal.get(idmenu).linhas;
			percarea = (float) menuprincipal.get(idmenu).percarea / 100;
			perctabela = 1 - percarea;
			tamletrasimbolo = menuprincipal.get(idmenu).percimagem;
		} else {
			linhassimbolos = 1;
			percarea = 0;
			perctabela = 1;
			tamletrasimbolo = 10;
		}

		if (PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela == 1) {
			perctabela -= 0.05;
		} else if (PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela == 2) {
			perctabela -= 0.1;
		}

		// measures the width of one letter at the symbol text size
		textotam = new TextView(this);
		textotam.setText("G");
		textotam.setTextSize(tamletrasimbolo);
		flp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		flp.setMargins(0, 0, 0, 0);
		textotam.setLayoutParams(flp);
		// The probe has to be attached to get laid out; adicionarsimbolo reads its width and
		// height to size symbol boxes.
		frame.addView(textotam);

		if (tamtitulo > 0) {
			titulo = new LinearLayout(this);
			titulo.setOrientation(LinearLayout.HORIZONTAL);
			titulo.setBackgroundColor(Color.WHITE);
			flp = new LayoutParams(width, tamtitulo);
			flp.setMargins(0, 0, width, tamtitulo);
			flp.gravity = Gravity.TOP;
			titulo.setLayoutParams(flp);

			imagemtitulo = new ImageView(this);
			imagemtitulo.setImageDrawable(getResources().getDrawable(
					R.drawable.tabelas_comunicacao));
			ll = new LinearLayout.LayoutParams(tamtitulo, tamtitulo);
			ll.setMargins(50, 0, 0, 0);
			ll.gravity = Gravity.TOP;
			imagemtitulo.setLayoutParams(ll);
			titulo.addView(imagemtitulo);

			textotitulo = new AutoResizeTextView(this);
			textotitulo.setId(12);
			textotitulo.setBackgroundColor(Color.TRANSPARENT);
			textotitulo.setText(getTitle());
			textotitulo.setTextColor(Color.BLACK);
			textotitulo.setGravity(Gravity.LEFT);
			textotitulo.setTextSize(70 + 20);
			ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					tamtitulo);
			ll.setMargins(30, 0, 0, 0);
			ll.gravity = Gravity.TOP;
			textotitulo.setLayoutParams(ll);
			titulo.addView(textotitulo);

			frame.addView(titulo);

		}

		areasimbolos = new FrameLayout(this);
		// The strip spans the full width under the title; with percarea 0 it has no height.
		flp = new LayoutParams(width, (int) (height * percarea));
		flp.setMargins(0, tamtitulo, 0, 0);
		areasimbolos.setLayoutParams(flp);
		if (Build.VERSION.SDK_INT >= 16) {
			areasimbolos.setBackground(getResources().getDrawable(
				R.drawable.backgroundtexto));
		} else {
			areasimbolos.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.backgroundtexto));
		}
		frame.addView(areasimbolos);

		cursor = new ImageView(this);
		cursor.setImageResource(R.drawable.cursor_png);
		cursor.setBackgroundColor(Color.TRANSPARENT);

		
		// The cursor starts as a margin-wide bar at the strip's top-left; desenhacursor moves it.
		flp = new FrameLayout.LayoutParams(margemsimbolos, altsimbolos);
		flp.setMargins(margemsimbolos, margemsimbolos, 0, 0);
		cursor.setLayoutParams(flp);
		cursor.setScaleType(ScaleType.MATRIX);
		areasimbolos.addView(cursor);

		alturatabela = (int) (height * perctabela);
		areatabela = new FrameLayout(this);
		flp = new LayoutParams(width, alturatabela);
		flp.setMargins(0, tamtitulo + (int) (height * percarea), 0, 0);
		areatabela.setLayoutParams(flp);
		frame.addView(areatabela);
		// desenhartabela creates btvar, which the scanning block below places, so it has to run
		// first.
		desenhartabela();


		if (PriveTix.varrimento) {

			var = 0;
			numlinha = -1;
			passou = false;
			down = false;
			escolheu = false;

			btvarlinhas = new Button(TabelasComuold.this);
			
			if (Build.VERSION.SDK_INT >= 16) {
				btvarlinhas.setBackground(getResources().getDrawable(R.drawable.varrimento));
			} else {
				btvarlinhas.setBackgroundDrawable(getResources().getDrawable(R.drawable.varrimento));
			}
			
			
			// With one row there is no row to choose, so scanning starts directly on key 0.
			if (linhas > 1) {
				escolheu = false;
				numlinha = -1;
				flp = new LayoutParams(0, 0);
				flp.setMargins(0, 0, 0, 0);
				flp.gravity = Gravity.TOP;
				btvar.setLayoutParams(flp);

				flp = new LayoutParams(width, (int) (height * percarea));
				flp.setMargins(0, tamtitulo, width, 0);
				flp.gravity = Gravity.TOP;
				btvarlinhas.setLayoutParams(flp);
			} else {
				escolheu = true;
				btvar.setLayoutParams(teclasfundo.get(0).getLayoutParams());
			}
			// Added after the grid so the row highlight draws over the keys.
			frame.addView(btvarlinhas);

			flp = new LayoutParams(width, height);
			flp.setMargins(0, 0, 0, 0);
			ok.setLayoutParams(flp);
			frame.addView(ok);
		} else {

			flp = new LayoutParams(width, (int) (height * percarea));
			flp.setMargins(0, tamtitulo, 0, 0);
			btler.setLayoutParams(flp);

			frame.addView(btler);

		}

		// Redrawing also wakes the screen and restarts the idle time.
		janela.screenBrightness = valorluz;
		getWindow().setAttributes(janela);
		apagou = false;

		ultimotempo = Calendar.getInstance().getTimeInMillis();
		rll = new FrameLayout.LayoutParams(0, 0);
		rll.setMargins(0, 0, 0, 0);
		btpreto.setLayoutParams(rll);
		// Added last so that, once enlarged, it lies above every other view.
		frame.addView(btpreto);
		
	}

	/**
	 * Lays out the current table inside areatabela: a full-size background for long presses, then
	 * a grid of linhas by Colunas cells filled from the button list row by row, so button k sits
	 * in row k / Colunas, column k % Colunas. A failure inside one cell skips that cell; other
	 * failures stop the layout.
	 */
	void desenhartabela() {
		try {

			areatabela.removeAllViews();
			areatabela.setBackgroundColor(menuprincipal.get(idmenu).Corfundo);

			if (tamtitulo > 0) {
				setTitle(Nomeperfil.toUpperCase() + " | "
						+ menuprincipal.get(idmenu).Nome.toUpperCase());
				textotitulo.setText(getTitle());
			}

			// espacosteclas, the total slots of all buttons, sets the row count below.
			getnumeroespaços();
			
			
			btmenu = new ImageButton(TabelasComuold.this);
			btmenu.setBackgroundColor(Color.TRANSPARENT);
			btmenu.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// This id marks the table background; onLongClick offers no edit or delete entries for
			// it and does not pass it to clicar.
			btmenu.setId(25676738);
			btmenu.setOnLongClickListener(this);
			areatabela.addView(btmenu);

			// Rounds espacosteclas / Colunas up by adding 0.9 and truncating: 10 slots in 4
			// columns give 2.5 + 0.9 = 3.4, so 3 rows; 8 slots give 2.9, so 2. At least one row is
			// kept.
			linhas = (int) (((float) espacosteclas / (float) menuprincipal
					.get(idmenu).Colunas) + 0.9F);
			if (linhas == 0)
				linhas = 1;

			altlinhas = alturatabela / linhas;
			
	
			teclasfundo.clear();

			comp = (int) width / menuprincipal.get(idmenu).Colunas;

			idtecla = 0;
			// Shuffling reorders the stored list itself, so view ids still match button indexes
			// and the shuffled order is what escrevermenu saves.
			if (menuprincipal.get(idmenu).aleatorio)
				Collections.shuffle(menuprincipal.get(idmenu).botoes);

			for (int s = 0; s < linhas; s++) {
				complinha = 0;
				for (int i = 0; i < menuprincipal.get(idmenu).Colunas; i++) {
					try {

						gd = new GradientDrawable();
						
						
						// Throws for cells past the last button, which the inner catch turns into
						// an empty cell.
						gd.setColor(menuprincipal
								.get(idmenu).botoes
								.get((menuprincipal.get(idmenu).Colunas * s)
										+ i).Corfundo); 

						gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes
								.get((menuprincipal.get(idmenu).Colunas * s)
										+ i).percredondo / 100.0F)));
						fundo = new ImageButton(TabelasComuold.this);
						// The id is the button index that clicks, long clicks and buttonEffect use
						// to find the button.
						fundo.setId((menuprincipal.get(idmenu).Colunas * s) + i);
						fundo.setBackground(gd);
						// Each cell is inset 10 px on the left and right and at the top; e.g.
						// width 800 and 4 columns give comp 200, so column 1 starts at x 210 and
						// is 180 px wide.
						flp = new LayoutParams(comp - 20,
								altlinhas - 10);
						flp.setMargins(comp * i + 10,
								(s * altlinhas) + 10, 0, 0);
						flp.gravity = Gravity.TOP;
						fundo.setLayoutParams(flp);
						teclasfundo.add(fundo);
						areatabela.addView(fundo);

						if (menuprincipal
								.get(idmenu).botoes
								.get((menuprincipal.get(idmenu).Colunas * s)
										+ i).activo) {

							try{
								
								// The image takes percentagem percent of the row from the top and
								// the text the rest below: e.g. altlinhas 200 and percentagem 60
								// give 120 px of image and 80 px of text starting 120 px down. An
								// image part of 5 px or less, or a failure loading it, gives the
								// whole row to the text.
								alturaaux = (int) (altlinhas * (menuprincipal
										.get(idmenu).botoes
										.get((menuprincipal.get(idmenu).Colunas * s)
												+ i).percentagem / 100.0F));
								if(alturaaux> 5){
									
									imagemtabela = new ImageButton(
											TabelasComuold.this);
									imagemtabela.setBackgroundColor(0x00000000);
									imagemtabela
									.setId((menuprincipal.get(idmenu).Colunas * s)
											+ i);
									f = menuprincipal.get(idmenu).botoes
											.get((menuprincipal.get(idmenu).Colunas * s)
													+ i).Imagem.getPath();
									// Paths using /sdcard/ are rewritten to the actual external
									// storage root, and jpg in the name becomes png.
									f = f.replaceAll("/sdcard/", Environment
											.getExternalStorageDirectory().getAbsoluteFile()
											+ "/");
									f = f.replaceAll("jpg", "png");
									imagemtabela.setImageURI(Uri
											.parse(f));
									
									flp = new LayoutParams(comp - 20,
											alturaaux - 10);
									
									flp.setMargins(comp * i + 10,
											(s * altlinhas) + 10,
											0, 0);
									
									flp.gravity = Gravity.TOP;
									imagemtabela.setLayoutParams(flp);

									imagemtabela.setScaleType(ScaleType.FIT_CENTER);

									imagemtabela.setOnClickListener(this);
									imagemtabela.setOnLongClickListener(this);
									buttonEffect(imagemtabela);
									areatabela.addView(imagemtabela);

									alturaaux = altlinhas - alturaaux;
								}
								else{
									alturaaux = altlinhas;
								}
								
							}catch(Exception e){
								alturaaux = altlinhas;
							}
							

							// The label is left out when 10 px or less remain.
							if (alturaaux > 10) {

								flp = new LayoutParams(comp - 20, alturaaux);
								flp.setMargins(comp * i + 10,
										(s * altlinhas) + (altlinhas - alturaaux), 0, 0);
								flp.gravity = Gravity.TOP;

								textotecla = new AutoResizeTextView(
										TabelasComuold.this);
								textotecla.setId((menuprincipal.get(idmenu).Colunas * s) + i);
								textotecla.setBackgroundColor(Color.TRANSPARENT);
								textotecla
								.setText(menuprincipal
										.get(idmenu).botoes
										.get((menuprincipal.get(idmenu).Colunas * s)
												+ i).Textovisivel);
								textotecla
								.setTextColor(menuprincipal
										.get(idmenu).botoes
										.get((menuprincipal.get(idmenu).Colunas * s)
												+ i).Corletra);

								textotecla.setTextColor(0xFF000000);

								textotecla.setGravity(Gravity.CENTER);
								textotecla.setTextSize(40);

								textotecla.setSingleLine(true);
								textotecla.setGravity(Gravity.CENTER);

								textotecla.setLayoutParams(flp);
								
								
								textotecla.setOnClickListener(this);
								textotecla.setOnLongClickListener(this);
								buttonEffect(textotecla);
								areatabela.addView(textotecla);
							}

						} else {

							// Inactive buttons are painted in the table colour and only answer a
							// long press, so they can still be edited.
							gd.setColor(menuprincipal.get(idmenu).Corfundo); 

							fundo.setBackground(gd);

							fundo.setOnLongClickListener(this);
						}

					} catch (Exception e) {
					}

				}
			}

			// btvar starts hidden at 0x0; desenhar or the timer moves it onto a key.
			if (PriveTix.varrimento) {

				var = 0;
				numlinha = -1;
				passou = false;
				down = false;
				escolheu = false;
				btvar = new Button(TabelasComuold.this);

				if (Build.VERSION.SDK_INT >= 16) {
					btvar.setBackground(getResources().getDrawable(R.drawable.varrimento));
				} else {
					btvar.setBackgroundDrawable(getResources().getDrawable(R.drawable.varrimento));
				}
				

				flp = new LayoutParams(0, 0);
				flp.setMargins(0, 0, 0, 0);
				flp.gravity = Gravity.TOP;
				btvar.setLayoutParams(flp);

				areatabela.addView(btvar);
			}

		} catch (Exception e) {


		}

	}

	/**
	 * Adds each button's tamanho as the number of grid slots it needs.
	 */
	void getnumeroespaços() {
		espacosteclas = 0;

		for (int i = 0; i < menuprincipal.get(idmenu).botoes.size(); i++) {
			espacosteclas += menuprincipal.get(idmenu).botoes.get(i).tamanho;
		}

	}

	/**
	 * Every click restarts the idle time. While dimmed, the click only restores brightness and
	 * hides the overlay. In scanning mode it confirms the highlighted item; in touch mode the view
	 * id chooses between reading the sentence and activating a key.
	 */
	public void onClick(View v) {
		
		
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		if (apagou) {

			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou = false;

			rll = new FrameLayout.LayoutParams(0, 0);
			rll.setMargins(0, 0, 0, 0);
			btpreto.setLayoutParams(rll);

			frame.refreshDrawableState();

		} else if (PriveTix.varrimento) {

			if (!escolheu) {

				// The strip is highlighted: read the sentence aloud, at most once per tempoleitura
				// ms, and restart row scanning from the strip.
				if (numlinha == -1) {

					if (Calendar.getInstance().getTimeInMillis() - ultimaleitura >= tempoleitura) {
						ultimaleitura = Calendar.getInstance().getTimeInMillis();
						for (int i = 0; i < simbolos.size(); i++) {
							talker.speak(simbolos.get(i).texto, TextToSpeech.QUEUE_ADD, null);
						}
					}
					escolheu = false;
					passou = false;
					numlinha = -1;
					var = 0;

					flp = new LayoutParams(width, (int) (height * percarea));
					flp.setMargins(0, tamtitulo, width, 0);
					flp.gravity = Gravity.TOP;
					btvarlinhas.setLayoutParams(flp);
				} else {

					flp = new LayoutParams(0, 0);
					flp.setMargins(0, 0, 0, 0);
					flp.gravity = Gravity.TOP;
					btvarlinhas.setLayoutParams(flp);

					// Row n limits key scanning to indexes n * Colunas up to, but not including,
					// (n + 1) * Colunas; e.g. row 1 of 4 columns scans 4 to 7.
					var = numlinha * menuprincipal.get(idmenu).Colunas;

					maxvar = (numlinha + 1) * menuprincipal.get(idmenu).Colunas;
					escolheu = true;
					passou = false;
					btvar.setLayoutParams(teclasfundo.get(var)
							.getLayoutParams());

				}

			} else {

				// Key chosen: hide the highlight, activate the key, then go back to row scanning,
				// or restart at key 0 when there is only one row.
				flp = new LayoutParams(0, 0);
				flp.setMargins(0, 0, 0, 0);
				flp.gravity = Gravity.TOP;
				btvar.setLayoutParams(flp);

				escolheu = false;
				passou = false;
				
				
				clicar(var);
				

				if (linhas > 1) {

					escolheu = false;
					numlinha = -1;
					var = 0;
					flp = new LayoutParams(0, 0);
					flp.setMargins(0, 0, 0, 0);
					flp.gravity = Gravity.TOP;
					btvar.setLayoutParams(flp);

					flp = new LayoutParams(width, (int) (height * percarea));
					flp.setMargins(0, tamtitulo, width, 0);
					flp.gravity = Gravity.TOP;
					btvarlinhas.setLayoutParams(flp);
				} else {
					escolheu = true;
					btvar.setLayoutParams(teclasfundo.get(0).getLayoutParams());
				}
			}

		} else {
			Log.v("clicar 1", "num: "+v.getId());
			
			if(v.getId() == 100000333){
				if (Calendar.getInstance().getTimeInMillis() - ultimaleitura >= tempoleitura) {
					ultimaleitura = Calendar.getInstance().getTimeInMillis();
					for (int i = 0; i < simbolos.size(); i++) {
						talker.speak(simbolos.get(i).texto, TextToSpeech.QUEUE_ADD, null);
					}
				}
			}
			else{
				clicar(v.getId());
			}
		}

	}

	/**
	 * In an editable profile, opens a configuration list for the pressed key or the table
	 * background; otherwise a long press on a key acts like a click.
	 */
	public boolean onLongClick(View view) {
		Log.v("long clicou", "id:" + view.getId());

		idd = view.getId();
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).editavel) {

			builderSingle = new AlertDialog.Builder(TabelasComuold.this);
			builderSingle.setTitle(getString(R.string.config));

			arrayAdapter = new ArrayAdapter<String>(TabelasComuold.this,
					android.R.layout.simple_list_item_1);
			arrayAdapter.add(getString(R.string.adicionar_botao));

			if (idd != 25676738) {
				arrayAdapter.add(getString(R.string.edit_botao));
				arrayAdapter.add(getString(R.string.del_botao));
			}
			arrayAdapter.add(getString(R.string.config_tabela));
			arrayAdapter.add(getString(R.string.del_tabela));
			arrayAdapter.add(getString(R.string.add_perfil));
			arrayAdapter.add(getString(R.string.del_perfil));
			arrayAdapter.add(getString(R.string.escritasimbolos));

			
			builderSingle.setNegativeButton(getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							contar = -1;
						}
					});

			builderSingle.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int numero) {

							// the table background has no edit/delete button entries
							if (idd == 25676738 && numero > 0){
								// E.g. for the background, list entry 3 (new profile) becomes case
								// 5.
								numero = numero + 2;
							}
							switch (numero) {
							case 0:
								Log.v("Carregou", "add botao");
								ourIntent = new Intent(TabelasComuold.this,
										ConfigBotao.class);
								ourIntent.putExtra("botao", "-1");
								saiufechar = true;
								startActivity(ourIntent);

								break;

							case 1:

								Log.v("Carregou", "editar botao");

								ourIntent = new Intent(TabelasComuold.this,
										ConfigBotao.class);
								ourIntent.putExtra("botao", "" + idd);
								startActivity(ourIntent);
								saiufechar = true;
								contar = -1;

								break;
							case 2:
								Log.v("Carregou", "apagar botao");

								alert = new AlertDialog.Builder(
										TabelasComuold.this);
								alert.setTitle(getString(R.string.del_botao));
								alert.setMessage(getString(R.string.perg_del_botao_nome)
										+ " \""
										+ menuprincipal.get(idmenu).botoes.get(idd).Textovisivel + "\"?");

								alert.setPositiveButton(getString(R.string.sim),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// Removing by idd works because view ids are indexes
												// into this table's button list.
												menuprincipal.get(idmenu).botoes
												.remove(idd);

												desenhar();
											}
										});
								alert.setNegativeButton(getString(R.string.nao),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										});

								alert.show();
								break;
							case 3:
								Log.v("Carregou", "config Tabela");

								ourIntent = new Intent(TabelasComuold.this,
										ConfigMenu.class);
								ourIntent.putExtra("menu", "" + idmenu);
								startActivity(ourIntent);
								saiufechar = true;
								contar = -1;
								break;
							case 4:
								Log.v("Carregou", "apagar tabela");

								alert = new AlertDialog.Builder(
										TabelasComuold.this);
								alert.setTitle(getString(R.string.del_tabela));
								alert.setMessage(getString(R.string.perg_del_tabela_nome)
										+ " \""
										+ menuprincipal.get(idmenu).Nome
										+ "\"?");

								alert.setPositiveButton(getString(R.string.sim),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// The last remaining table is kept; in both cases
												// the view returns to table 0.
												if (menuprincipal.size() > 1)
													menuprincipal.remove(idmenu);

												idmenu = 0;

												desenhar();
											}
										});
								alert.setNegativeButton(getString(R.string.nao),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										});

								alert.show();
								break;
							case 5:
								Log.v("Carregou", "add perfil");

								alert = new AlertDialog.Builder(
										TabelasComuold.this);
								alert.setTitle(getString(R.string.novo_perfil));

								LinearLayout layout = new LinearLayout(
										TabelasComuold.this);
								final EditText input = new EditText(
										TabelasComuold.this);
								input.setHint(getString(R.string.nome_util));
								layout.setOrientation(LinearLayout.VERTICAL);

								layout.addView(input);
								alert.setView(layout);

								alert.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// An existing profile of either file type blocks the
												// name, and the dialog closes with nothing changed.
												if (new File(fil, input.getText().toString() + ".mcbin").exists()
														|| new File(fil, input.getText().toString() + ".bin").exists()) {
													return;
												}
												// Saves the current profile before Nomeperfil
												// changes, since escrevemenufile writes to the file
												// named by Nomeperfil.
												escrevermenu();
												Nomeperfil = (input.getText().toString());

												menuprincipal = new ArrayList<Menu>();

												menuprincipal
												.add(new Menu(
														"Menu Principal",
														Color.BLACK,
														1,
														false,
														50,
														1,
														50,
														false,
														"",
														Uri.parse("")));

												menuprincipal
												.get(0)
												.AdicionarBotao(
														new Botoes(
																getString(R.string.sair),
																getString(R.string.sair),
																Color.WHITE,
																Color.BLACK,
																1,
																50,
																"",
																Uri.parse(Environment
																		.getExternalStorageDirectory()
																		.getAbsoluteFile()
																		+ "/MagicContact/magickeyimagens/sair.png"),
																Uri.parse(""),
																true, "", 0, true, 10,0,1));

												// Writes the new profile's file, then records it as
												// the user's last profile.
												escrevermenu();

												PriveTix.utilizadores
												.get(PriveTix.idutilizador).ultimo = Nomeperfil;
												PriveTix.ultimo = Nomeperfil;
												PriveTix.gravar();
												desenhar();
											}
										});
								alert.setNegativeButton(
										getString(R.string.cancelar),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										});

								alert.create().show();

								break;
							case 6:
								Log.v("Carregou", "apagar Perfil");
								alert = new AlertDialog.Builder(
										TabelasComuold.this);
								alert.setTitle(getString(R.string.del_perfil));
								alert.setMessage(getString(R.string.perg_del_perfil_nome)+" \""
										+ Nomeperfil + "\"?");

								alert.setPositiveButton(getString(R.string.sim),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												Log.v("eliminar perfil",
														"eliminar");

												// actualiza false keeps onDestroy from writing the
												// deleted profile back.
												deleteMenu(Nomeperfil);
												actualiza = false;
												Intent intent = new Intent(
														TabelasComuold.this,
														Menuinicial.class);
												startActivity(intent);
												saiufechar = true;
												finish();
											}
										});
								alert.setNegativeButton(getString(R.string.nao),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										});

								alert.show();
								break;
							case 7:
								
								ourIntent = new Intent(TabelasComuold.this,
										Configsimbolos.class);
								saiufechar = true;
								startActivity(ourIntent);
								break;
								
							default:
								break;
							}

						}
					});

			// The dialog is shown only in touch mode; contar 20 lets the scanning timer close it
			// after 20 ticks.
			if (!PriveTix.varrimento) {
				alertDialog = builderSingle.create();
				alertDialog.show();
				contar = 20;

			}

		} else {
			if (idd != 25676738) {
				clicar(idd);

			}

		}

		return true;
	}

	
	
	/**
	 * Activates button numero of the current table. Presses within 500 ms of the last handled one
	 * are ignored, and inactive buttons do nothing. In writing mode a button with a special
	 * writing type edits the sentence; any other button speaks its output text and plays its
	 * audio, then closes to the home screen, opens its web link, opens a linked table or, in
	 * writing mode, adds itself as a symbol. Exceptions end the press silently.
	 */
	public void clicar(int numero){
		try{
			Log.v("clicar", "num: "+numero);
			if(Calendar.getInstance().getTimeInMillis()-ultimoclique > 500){
			if (menuprincipal.get(idmenu).botoes
					.get(numero).activo) {
				
				
				// With linked tables listed, one is picked at random; otherwise the single Link
				// name is used, with the NUL chars the file layout leaves removed.
				if(menuprincipal.get(idmenu).botoes
						.get(numero).linktabelas.size()>0){
					clickaux = menuprincipal.get(idmenu).botoes
							.get(numero).linktabelas.get(rand
									.nextInt(menuprincipal.get(idmenu).botoes
											.get(numero).linktabelas.size()));
				}else{
					clickaux = menuprincipal.get(idmenu).botoes
							.get(numero).Link.replace(Character.toChars(0)[0]+"", "");
				}

				
				if (menuprincipal.get(idmenu).escritasimbolos && teclasespeciais && menuprincipal.get(idmenu).botoes
						.get(numero).tipoescrita >0) {

					
					// Special types: 1 clears the sentence, 2 deletes before the cursor, 3 reads
					// it, 4 and 5 move the cursor a line up or down, 6 and 7 one symbol left or
					// right, 8 opens the keyboard for free text.
					switch (menuprincipal.get(idmenu).botoes
							.get(numero).tipoescrita) {

					case 0:
						
						f = menuprincipal.get(idmenu).botoes
						.get(numero).Imagem.getPath();
				f = f.replaceAll("/sdcard/", Environment.getExternalStorageDirectory()
						.getAbsoluteFile()
						+ "/");
				f = f.replaceAll("jpg", "png");
						textosaidaaux = "";
						if (menuprincipal.get(idmenu).botoes
								.get(numero).Tiposintese > 0)
							textosaidaaux = menuprincipal.get(idmenu).botoes
							.get(numero).Textosaida;
						adicionarsimbolo(
								menuprincipal
										.get(idmenu).botoes
										.get(numero).Textovisivel,
								f,
								menuprincipal
										.get(idmenu).botoes
										.get(numero).Corletra,
								menuprincipal
										.get(idmenu).botoes
										.get(numero).Corfundo,
								textosaidaaux);
						break;

					case 1:

						// The cursor view is added back because removeAllViews detached it.
						idcursor = 0;
						simbolos.clear();
						areasimbolos.removeAllViews();
						areasimbolos.addView(cursor);
						actualizasimbolos();

						break;

					case 2:

						removersimbolo(idcursor - 1 );

						break;

					case 3:

						if (Calendar.getInstance().getTimeInMillis() - ultimaleitura >= tempoleitura) {
							ultimaleitura = Calendar.getInstance().getTimeInMillis();
							for (int i = 0; i < simbolos.size(); i++) {
								talker.speak(simbolos.get(i).texto, TextToSpeech.QUEUE_ADD, null);
							}
						}
						break;

					case 5:

						try{
						linhacursor = simbolos.get(idcursor-1).linha;
						}catch(Exception e){
							linhacursor = 0;
						}

							
							if(linhacursor == simbolos.get(simbolos.size()-1).linha){
								idcursor = simbolos.size();
							}
							else{
								
								vallinha = 0;
								inilinha = 0;
								try{
								for (int j = idcursor-1; j >= 0; j--) {
									if(simbolos.get(j).linha == linhacursor){
										vallinha ++;
									}
								}
								}catch(Exception e){}
								
								for (int j = simbolos.size()-1; j >= 0; j--) {
									if(simbolos.get(j).linha == linhacursor+1){
										inilinha = j;
									}
								}
								idcursor =inilinha + vallinha ;
							}
							
						
						actualizasimbolos();

						break;
					
					case 4:

						linhacursor = simbolos.get(idcursor-1).linha;
	
						
							if(linhacursor == 0){
								idcursor = 0;
							}
							else{
								
								vallinha = 0;
								inilinha = 0;
								
								for (int j = idcursor-1; j >= 0; j--) {
									if(simbolos.get(j).linha == linhacursor){
										vallinha ++;
									}
									else if(simbolos.get(j).linha == linhacursor-1){
										inilinha = j;
									}
								}
								idcursor =inilinha + vallinha ;
							}
							
						
						actualizasimbolos();

						break;
						
						
					case 6:
						if (idcursor > 0)
							idcursor--;

						actualizasimbolos();

						break;
					case 7:

						if (idcursor < (simbolos.size()))
							idcursor++;

						actualizasimbolos();

						break;
						
					case 8:
						// saiu makes the focus change on return skip the redraw, and
						// onActivityResult adds the typed text as a symbol.
						saiu = true;

						Intent intent = new Intent(this, Teclado.class);
											
							intent.putExtra("opcao", "escritasimbolos");
							startActivityForResult(intent, 1);
						
						saiufechar = true;
						break;
					}

				} else {

					if (menuprincipal.get(idmenu).botoes
							.get(numero).Tiposintese > 0)
						say(menuprincipal
								.get(idmenu).botoes
								.get(numero).Textosaida.toLowerCase());

					// The previous clip is stopped and released before a new one starts; a clip
					// that fails to load has its path cleared, so the empty-path check skips it
					// next time.
					try{
						if(mp.isPlaying()){
							Log.v("entrou", "stop");
							mp.stop();
						}
						mp.release();
						mp = null;
						
					}catch (Exception e) {}
					if ((!menuprincipal.get(idmenu).botoes.get(numero).audio.getPath().equals("")) && (menuprincipal.get(idmenu).botoes.get(numero).tipoescrita == 0)){
						try {
							f = menuprincipal.get(idmenu).botoes.get(numero).audio.getPath();
							f = f.replaceAll("/sdcard/", Environment
									.getExternalStorageDirectory().getAbsoluteFile()
									+ "/");
							mp = MediaPlayer.create(getApplicationContext(),
									Uri.parse(f));
							mp.start();

						} catch (Exception e) {
							menuprincipal.get(idmenu).botoes.get(numero).audio = Uri.parse("");
						}
					}

					if(menuprincipal.get(idmenu).botoes
							.get(numero).fechar && (menuprincipal.get(idmenu).botoes.get(numero).tipoescrita == 0)){
						
						startActivity(new Intent(this,Menuinicial.class));
						saiufechar = true;
						finish();
						
					}
					else if (menuprincipal
							.get(idmenu).botoes
							.get(numero).Linkurl.contains(".") && (menuprincipal.get(idmenu).botoes.get(numero).tipoescrita == 0)) {

						// https is turned into http in the link handed to the web screen.
						Intent intent = new Intent(this, Web.class);
						intent.putExtra(
								"link",
								menuprincipal
										.get(idmenu).botoes
										.get(numero).Linkurl
										.replace("https:", "http:"));
						intent.putExtra("tabelas", true);

						startActivity(intent);
						saiufechar = true;
						finish();
					} else if (!clickaux.equals("") && (menuprincipal.get(idmenu).botoes.get(numero).tipoescrita == 0)) {

						// Tables are found by name, ignoring case.
						clickintaux = getid(clickaux);

						// linked table does not exist yet: create it with a back button
						if (clickintaux < 0) {

							menuprincipal
									.add(menuprincipal
											.size(),
											new Menu(
													clickaux,
													Color.parseColor("#E6E6E6"),
													3,
													false,
													50,
													1,
													50,
													false,
													"",
													Uri.parse("")));

							// The back button's Link is the current table's name, so pressing it
							// comes back here by name.
							menuprincipal
									.get(menuprincipal
											.size() - 1)
									.AdicionarBotao(
											new Botoes(
													getString(R.string.voltar_menu),
													getString(R.string.voltar_menu),
													Color.WHITE,
													Color.BLACK,
													0,
													50,
													menuprincipal
															.get(idmenu).Nome,
													Uri.parse("/sdcard/MagicContact/magickeyimagens/back.png"),
													Uri.parse(""), false, "",
													0, true,10,0,11));

							// idmenu points at the new table, the last in the list.
							idmenu = menuprincipal
									.size() - 1;

						} else {

							idmenu = clickintaux;

						}
						desenhartabela();
					}else {
						if (menuprincipal.get(idmenu).escritasimbolos && teclasespeciais) {
							f = menuprincipal.get(idmenu).botoes.get(numero).Imagem.getPath();
					f = f.replaceAll("/sdcard/", Environment.getExternalStorageDirectory()
							.getAbsoluteFile()
							+ "/");
					f = f.replaceAll("jpg", "png");
							textosaidaaux = "";
							if (menuprincipal.get(idmenu).botoes
									.get(numero).Tiposintese > 0)
								textosaidaaux = menuprincipal.get(idmenu).botoes
								.get(numero).Textosaida;
							adicionarsimbolo(
									menuprincipal
											.get(idmenu).botoes
											.get(numero).Textovisivel,
									f,
									menuprincipal
											.get(idmenu).botoes
											.get(numero).Corletra,
									menuprincipal
											.get(idmenu).botoes
											.get(numero).Corfundo,
									textosaidaaux);
					}

					}
				}

				ultimoclique = Calendar.getInstance().getTimeInMillis();

			}

			}

	}
	catch(Exception e){}
	}

	/**
	 * Returns the index of the first table whose name equals Nome ignoring case, or -1 when none
	 * does.
	 */
	public static int getid(String Nome) {

		for (int i = 0; i < menuprincipal.size(); i++) {
			Log.v(""+menuprincipal
					.get(i).Nome,Nome);
			if (menuprincipal
					.get(i).Nome.toLowerCase().equals(Nome.toLowerCase())) {

				return i;
			}

		}
		return -1;
	}
	
	/**
	 * Places the cursor, then every symbol box from its line and running width: x grows by width
	 * plus margin along a line and restarts on each new line, and y is margemsimbolos +
	 * (altsimbolos + 2 * margemsimbolos) * (line - idlinha). E.g. altsimbolos 140 and margin 5 put
	 * the line after idlinha at y 155; lines above idlinha get negative y and fall outside the
	 * strip.
	 */
	void actualizasimbolos(){
		desenhacursor();

		offsetcomp = 0;
		linhaant = 0;

		for (int i = 0; i < simbolos.size(); i++) {

			if (linhaant != simbolos.get(i).linha) {
				linhaant = simbolos.get(i).linha;
				offsetcomp = 0;
			}
			flp = new LayoutParams(simbolos.get(i).comp, altsimbolos);
			flp.setMargins(offsetcomp + margemsimbolos, margemsimbolos
					+ (altsimbolos + (margemsimbolos * 2))
					* (simbolos.get(i).linha - idlinha), 0, 0);

			simbolos.get(i).lltecla.setLayoutParams(flp);

			offsetcomp = offsetcomp + (simbolos.get(i).comp)
					+ margemsimbolos;

		}

	}

	/**
	 * Deletes the symbol at id, which clicar passes as idcursor - 1, and moves the cursor back
	 * one. When the last symbol left is on a line before linha, linha and the scroll line idlinha
	 * each drop by one; with the list empty the check throws and is caught.
	 */
	void removersimbolo(int id) {

		areasimbolos.removeView(simbolos.get(id).lltecla);

		simbolos.remove(id);

		try {
			if (simbolos.get(simbolos.size() - 1).linha < linha) {
				if (idlinha > 0) {
					idlinha--;
				}
				if (linha > 0) {
					linha--;
				}
			}
		} catch (Exception e) {

		}

		idcursor--;
		// Recomputes offsetlinha for line linha before the repositioning.
		actoffset(linha);
		actualizasimbolos();

	}

	/**
	 * Builds a symbol box, an optional image above the text on the button colours, inserts it at
	 * the cursor, then rewraps lines and repositions everything. Width is the probe letter width
	 * times the count of non-space chars plus 2, at least altsimbolos: e.g. a 20 px letter and
	 * casa give 20 * 6 = 120 px. Without an image the text fills the box height on its own
	 * background.
	 */
	void adicionarsimbolo(String textosimbolo, String url, int letra,
			int fundo, String textolido) {

		Log.v("tamanho letra","tam: "+textotam.getWidth());
		int li = (int) textotam.getWidth() * (textosimbolo.replaceAll(" ", "").length()+2);

		lltecla = new LinearLayout(this);
		flp = new LayoutParams( Math.max(altsimbolos , li ), altsimbolos);

		flp.setMargins(0, 0, 0, 0);
		lltecla.setLayoutParams(flp);
		lltecla.setBackgroundColor(fundo);
		lltecla.setOrientation(LinearLayout.VERTICAL);
		lltecla.setGravity(Gravity.CENTER);

		if (!url.equals("")) {

			try {
			imagem = new ImageButton(this);
			imagem.setBackgroundColor(fundo);

			imagem.setImageURI(Uri.parse(url));
			// The image height leaves room for one text line, the probe's height.
			llp = new LinearLayout.LayoutParams(altsimbolos,
					altsimbolos - textotam.getHeight());
			llp.gravity = Gravity.CENTER;
			imagem.setLayoutParams(llp);
			imagem
					.setScaleType(ScaleType.FIT_CENTER);
			lltecla.addView(imagem);
			} catch (Exception e) {
			}
		}

		texto = new TextView(this);
		texto.setBackgroundColor(fundo);

		texto.setText(textosimbolo);

		texto.setTextColor(letra);

		texto.setTextSize(tamletrasimbolo);

		texto.setSingleLine(true);

		texto.setGravity(Gravity.CENTER);

		if (url.equals("")) {
			texto.setBackgroundResource(R.drawable.backgroundtext);
			llp = new LinearLayout.LayoutParams(li, altsimbolos);
		}else{
			llp = new LinearLayout.LayoutParams(li, LayoutParams.WRAP_CONTENT);
		}
		llp.gravity = Gravity.CENTER;
		
		texto.setLayoutParams(llp);
		
		lltecla.addView(texto);

		areasimbolos.addView(lltecla);

		simbolos.add(
				idcursor,
				new Teclaescrita(lltecla, linha,  Math.max(altsimbolos , li ),
						textolido));
		
		idcursor++;

		actulizalista();
		actualizasimbolos();

	}
	
	/**
	 * Width taken on line p_linha: a leading margin plus each symbol's width and its trailing
	 * margin.
	 */
	void actoffset(int p_linha){
		
		offsetlinha = 0 + margemsimbolos;
		for(int i =0;i<simbolos.size();i++){
			if(simbolos.get(i).linha == p_linha){
				offsetlinha = offsetlinha+ simbolos.get(i).comp + margemsimbolos;
			}
		}
		
	}

	void actulizalista() {

		linha = 0;
		offsetlinha = 0;

		// wraps the symbols onto a new line when they pass the screen width
		for (int i = 0; i < simbolos.size(); i++) {

			if ((offsetlinha + margemsimbolos + simbolos.get(i).comp) > width) {
				linha++;
				offsetlinha = 0 + margemsimbolos;
			}

			simbolos.get(i).linha = linha;

			offsetlinha += simbolos.get(i).comp + margemsimbolos;

		}

	}

	/**
	 * Puts the cursor just right of symbol idcursor - 1 by summing widths and margins of the
	 * symbols up to it on its line. With idcursor 0 the lookup of index -1 throws and the catch
	 * puts the cursor at the strip's top-left.
	 */
	void desenhacursor() {
		try{
			offsetcomp = 0;
			for (int i = 0; i < idcursor; i++) {
				if(simbolos.get(i).linha == simbolos.get(idcursor-1).linha){
					offsetcomp = offsetcomp + simbolos.get(i).comp + margemsimbolos;
				}
			}

			// scrolls the visible symbol lines to keep the cursor in view
			if(simbolos.get(idcursor-1).linha < idlinha){
				idlinha = simbolos.get(idcursor-1).linha ;
			}
			else if(simbolos.get(idcursor-1).linha >= idlinha + linhassimbolos){
				// Scrolls down one line at a time, while scrolling up jumps straight to the
				// cursor's line.
				idlinha++;
			}
			
			flp = new LayoutParams(margemsimbolos, altsimbolos);
			flp.setMargins(offsetcomp, margemsimbolos+(altsimbolos+(margemsimbolos*2))*(simbolos.get(idcursor-1).linha -idlinha), 0,
					0);
			cursor.setLayoutParams(flp);

	}catch(Exception e){
			flp = new LayoutParams(margemsimbolos, altsimbolos);
			flp.setMargins(offsetcomp, margemsimbolos, 0,
					0);
			cursor.setLayoutParams(flp);
	}
	}

	/**
	 * Headset hook and play-pause act as one switch: in scanning mode they confirm through ok, and
	 * while dimmed they wake the screen through btpreto. Back goes from another table to table 0,
	 * or from table 0 to the home screen. All three keys are consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getAction();

		switch (keyCode) {

		case KeyEvent.KEYCODE_HEADSETHOOK:

		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {

			if (action == MotionEvent.ACTION_UP) {
				if (apagou || PriveTix.varrimento) {
					(PriveTix.varrimento ? ok : btpreto).callOnClick();
				}

			} else if (action == MotionEvent.ACTION_DOWN) {

				return true;
			} else {
				Log.v("click", "action:" + action);
			}

			return true;
		}
		case KeyEvent.KEYCODE_BACK: {

			if (idmenu > 0) {
				idmenu = 0;
				desenhartabela();
			} else {
				startActivity(new Intent(this, Menuinicial.class));
				saiufechar = true;
				finish();
			}

			return true;
		}
		}

		return super.onKeyUp(keyCode, event);

	}

	/**
	 * Consumes the down events of the keys onKeyUp handles, so the default back action does not
	 * finish the activity before onKeyUp runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();

		switch (keyCode) {

		case KeyEvent.KEYCODE_HEADSETHOOK:

		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {

			if (action == MotionEvent.ACTION_UP) {

				return true;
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
	 * Loads profile NomeMenu: converts a .bin file when no .mcbin exists, then reads and parses
	 * it. Any exception switches to the base profile, first unpacking the bundled base archive
	 * when the failing profile was base itself, and records base as the user's last profile.
	 */
	public void lermenu(String NomeMenu) {

		Nomeperfil = NomeMenu;

		file = new File(fil, Nomeperfil + ".mcbin");
		fileantigo = new File(fil, Nomeperfil + ".bin");

		try {

			if ((!file.exists()) && (fileantigo.exists())) {
				actualizarfile();
			}

			lermenufile();

			lerbytemenu();
			

		} catch (Exception e) {
			if(Nomeperfil.equalsIgnoreCase("base")){
				if (!unpackZip(Environment.getExternalStorageDirectory()
						.getAbsoluteFile()
						+ "/MagicContact/")) {
					return;
				}
			}
			PriveTix.utilizadores.get(PriveTix.idutilizador).ultimo = "base";
			PriveTix.ultimo = "base";
			lermenu("base");

		}
	}
	
	// converts an old .bin profile by prepending the menu and button record sizes
	public void actualizarfile() {

		try {
			int length;
			RandomAccessFile f = new RandomAccessFile(fileantigo, "r");
			try {
				// Get and check length
				long longlength = f.length();
				length = (int) longlength;
				if (length != longlength)
					throw new IOException("File size >= 2 GB");
				// Read file
				f.read(bytemenu = new byte[length + 8], 0, length);

			} finally {
				f.close();
			}
			System.arraycopy(bytemenu, 0, bytemenu, 8, length);
			intToByteArray(108, 0);
			intToByteArray(1117, 4);
			escrevemenufile();
			// Runs only when escrevemenufile wrote the whole .mcbin, so the next lermenu finds it
			// and does not convert again.
			if (file.length() == bytemenu.length)
				fileantigo.delete();
		} catch (Exception e) {

		}

	}

	
	/**
	 * Reads the whole current profile file into bytemenu; files of 2 GB or more are rejected
	 * because the length must fit an int.
	 */
	public static void lermenufile() throws IOException{
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			long longlength = f.length();
			int length = (int) longlength;
			if (length != longlength)
				throw new IOException("File size >= 2 GB");
			f.read(bytemenu = new byte[length], 0, length);

		} finally {
			f.close();
		}

	}

	public static void lerbytemenu() {

		// header: menu record size, button record size, number of menus
		numbytemenu = byteArrayToInt(0);
		numbytebotao = byteArrayToInt(4);

		nummenu = byteArrayToInt(8);

		menuprincipal = new ArrayList<Menu>();

		// Records follow the 12-byte header: per table a numbytemenu-byte record and a 4-byte
		// button count, then per button a numbytebotao-byte record and 100 bytes per linked table
		// name. index moves by the header sizes, not by the current layout.
		int index = 12;

		for (int i = 0; i < nummenu; i++) {

			
			Log.v("vai ler menu"+i, "index "+index);
			
			// A placeholder table is filled from the record and keeps its defaults if reading the
			// record fails.
			menuprincipal.add(i, new Menu("", 1,1,  false, 30, 1, 15, false,
					"", Uri.parse("")));

			try {

				byteaux = new byte[numbytemenu];
				System.arraycopy(bytemenu, index, byteaux, 0, numbytemenu);
				index = index + numbytemenu;

				// Strings sit right-aligned in fixed fields, so the leading zero chars are
				// removed.
				menuprincipal.get(i).Nome = new String(bytetocharaux(0,
						100)).replace(Character.toChars(0)[0]
						+ "", "");
				menuprincipal.get(i).Corfundo = byteauxToInt(100);
				menuprincipal.get(i).Colunas = byteauxToInt(104);
				if(byteaux[108]==1){
					menuprincipal.get(i).escritasimbolos = true;
				}else{
					menuprincipal.get(i).escritasimbolos = false;
				}
				menuprincipal.get(i).percarea = byteauxToInt(109);
				menuprincipal.get(i).linhas = byteauxToInt(113);
				menuprincipal.get(i).percimagem = byteauxToInt(117);
				
				if(byteaux[121]==1){
					menuprincipal.get(i).aleatorio = true;
				}else{
					menuprincipal.get(i).aleatorio = false;
				}
				

			} catch (Exception e) {
			}

			num = byteArrayToInt(index);
			index = index + 4;
			for (int j = 0; j < num; j++) {

				menuprincipal.get(i).AdicionarBotao(
						new Botoes("primeiro Botao", "primeiro Botao",
								Color.YELLOW, Color.BLUE, 0, 50, "",
								Uri.parse(""), Uri.parse(""), false, "", 0,
								true, 10,0,1));

				try {
					byteaux = new byte[numbytebotao];
					System.arraycopy(bytemenu, index, byteaux, 0,	numbytebotao);
					index = index + numbytebotao;

					// Textovisivel
					menuprincipal.get(i).botoes.get(j).Textovisivel = new String(
							bytetocharaux(0, 300)).replace(
							Character.toChars(0)[0] + "", "");

					Log.v("tecla leu "+menuprincipal.get(i).botoes.get(j).Textovisivel, "1");
					// Textosaida
					menuprincipal.get(i).botoes.get(j).Textosaida = new String(
							bytetocharaux(300,300)).replace(
							Character.toChars(0)[0] + "", "");

					// Corfundo
					menuprincipal.get(i).botoes.get(j).Corfundo = byteauxToInt(600);

					// Corletra
					menuprincipal.get(i).botoes.get(j).Corletra = byteauxToInt(604);

					// Tiposintese
					menuprincipal.get(i).botoes.get(j).Tiposintese = byteauxToInt(608);

					// Link
					menuprincipal.get(i).botoes.get(j).Link = new String(
							bytetocharaux(612,100)).replace(Character
							.toChars(0)[0]
							+ "", "");

					// Imagem, moved into the profile's own image folder
					d = new String(
							bytetocharaux(712,200)).replace(Character
							.toChars(0)[0]
							+ "", "");
					if (!d.equals("")) {

						// E.g. /sdcard/MagicContact/magickeyimagens/x/cao.png read into profile
						// Base becomes /sdcard/MagicContact/magickeyimagens/Base/cao.png.
						d = d.substring(
								0,
								d.indexOf("/", d.indexOf("magickeyimagens")) + 1)
								+ Nomeperfil
								+ d.substring(d.lastIndexOf("/"));

					}
					menuprincipal.get(i).botoes.get(j).Imagem = Uri.parse(d);

					// percentagem
					menuprincipal.get(i).botoes.get(j).percentagem = byteauxToInt(912);

					// audio
					d = new String(
							bytetocharaux(916,200)).replace(Character
							.toChars(0)[0]
							+ "", "");
					menuprincipal.get(i).botoes.get(j).audio = Uri.parse(d);

					// fechar
					if(byteaux[1116]==1){
						menuprincipal.get(i).botoes.get(j).fechar = true;
					}
					// Linkurl
					menuprincipal.get(i).botoes.get(j).Linkurl = new String(
							bytetocharaux(1117,300)).replace(Character.toChars(0)[0]+ "", "");

					
					//tipo escrita
					menuprincipal.get(i).botoes.get(j).tipoescrita = byteauxToInt(1417);
					
					// One such button turns writing support on for the whole profile.
					if(menuprincipal.get(i).botoes.get(j).tipoescrita  > 0){
						teclasespeciais = true;
					}
					
					
					//activo
					if(byteaux[1421]==1){
						menuprincipal.get(i).botoes.get(j).activo = true;
					}
					else{
						menuprincipal.get(i).botoes.get(j).activo = false;
					}
					
					menuprincipal.get(i).botoes.get(j).percredondo = byteauxToInt(1422);
					
					menuprincipal.get(i).botoes.get(j).numlinktabelas = byteauxToInt(1426);
					
					// Linked table names follow the button record, 100 bytes each, and index moves
					// past them.
					byteaux = new byte[menuprincipal.get(i).botoes.get(j).numlinktabelas*100];
					System.arraycopy(bytemenu, index, byteaux, 0,menuprincipal.get(i).botoes.get(j).numlinktabelas*100);
					index = index + menuprincipal.get(i).botoes.get(j).numlinktabelas*100;
					
					for (int l = 0; l < menuprincipal.get(i).botoes.get(j).numlinktabelas; l++) {
						menuprincipal.get(i).botoes.get(j).linktabelas.add(new String(bytetocharaux(l*100, 100)).replace(Character.toChars(0)[0]+ "", ""));
						
					}
					

				} catch (Exception e) {
					Log.v("erro leitura","erro"+e);
				}
			}
		}
	}
	/**
	 * Copies the bundled exit and back icons from raw resources into the shared image folder and
	 * into this profile's folder, each only when the file is missing; failures are ignored.
	 */
	public void testimagemsair(){
		
		ff = new  File( Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "/MagicContact/magickeyimagens");
		ff.mkdirs();
		file = new File(ff, "sair.png");
		  if (!file.exists()) {

              
              try
              {
                  ins = getResources().openRawResource(R.raw.sair);
                  outputStream = new ByteArrayOutputStream();
                  size = 0;
                  buffer = new byte[1024];
                  while ((size = ins.read(buffer, 0, 1024)) >= 0)
                  {
                      outputStream.write(buffer, 0, size);
                  }
                  ins.close();
                  buffer=outputStream.toByteArray();
                  
                          file.createNewFile();
                          fos = new FileOutputStream(file);
                          fos.write(buffer);
                          fos.flush();
                          fos.close();
                    
              }
              catch(Exception e)
              {

              }

		  }
		  
		  file = new File(ff, "back.png");
		  if (!file.exists()) {

              
              try
              {
                  ins = getResources().openRawResource(R.raw.backk);
                  outputStream = new ByteArrayOutputStream();
                  size = 0;
                  buffer = new byte[1024];
                  while ((size = ins.read(buffer, 0, 1024)) >= 0)
                  {
                      outputStream.write(buffer, 0, size);
                  }
                  ins.close();
                  buffer=outputStream.toByteArray();
                  
                          file.createNewFile();
                          fos = new FileOutputStream(file);
                          fos.write(buffer);
                          fos.flush();
                          fos.close();
                    
              }
              catch(Exception e)
              {

              }

		  }

		ff = new  File( Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "/MagicContact/magickeyimagens/"+Nomeperfil);
		ff.mkdirs();
		file = new File(ff, "sair.png");
		  if (!file.exists()) {

              
              try
              {
                  ins = getResources().openRawResource(R.raw.sair);
                  outputStream = new ByteArrayOutputStream();
                  size = 0;
                  buffer = new byte[1024];
                  while ((size = ins.read(buffer, 0, 1024)) >= 0)
                  {
                      outputStream.write(buffer, 0, size);
                  }
                  ins.close();
                  buffer=outputStream.toByteArray();
                  
                          file.createNewFile();
                          fos = new FileOutputStream(file);
                          fos.write(buffer);
                          fos.flush();
                          fos.close();
                    
              }
              catch(Exception e)
              {

              }

		  }
		  
		  
		  file = new File(ff, "back.png");
		  if (!file.exists()) {

              
              try
              {
                  ins = getResources().openRawResource(R.raw.backk);
                  outputStream = new ByteArrayOutputStream();
                  size = 0;
                  buffer = new byte[1024];
                  while ((size = ins.read(buffer, 0, 1024)) >= 0)
                  {
                      outputStream.write(buffer, 0, size);
                  }
                  ins.close();
                  buffer=outputStream.toByteArray();
                  
                          file.createNewFile();
                          fos = new FileOutputStream(file);
                          fos.write(buffer);
                          fos.flush();
                          fos.close();
                    
              }
              catch(Exception e)
              {

              }

		  }
	}
	/**
	 * Scales to fit a maxImageSize square keeping the aspect ratio: e.g. 400 x 200 with 100 gives
	 * ratio 0.25 and 100 x 50. Smaller images are enlarged the same way.
	 */
	public static Bitmap ScaleDownBitmap(Bitmap originalImage, float maxImageSize, Boolean filter) {

	       float ratio = Math.min(
	    		   		(float) maxImageSize / originalImage.getWidth(),
	               		(float) maxImageSize / originalImage.getHeight());
	       
	       int width = Math.round((float) ratio * originalImage.getWidth());
	       int height = Math.round((float) ratio * originalImage.getHeight());

	       Bitmap newBitmap = Bitmap.createScaledBitmap(originalImage, width,
	               height, filter);
	       return newBitmap;
	}
	
	/**
	 * Rereads the current profile file into menuprincipal, without the fallbacks of
	 * lermenu(String).
	 */
	public static void lermenu(){
		
		  try {
				lermenufile();
				lerbytemenu();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	/**
	 * Sizes bytemenu exactly for the current tables, fills it and writes it to the profile's
	 * .mcbin. Size is 12 header bytes, plus per table 126 (122-byte record and 4-byte button
	 * count), 1430 per button and 100 per linked table name; e.g. one table with one button and no
	 * links needs 12 + 126 + 1430 = 1568 bytes.
	 */
	public static void escrevermenu(){
		int num = 12;
		
		for (int i = 0; i < menuprincipal.size(); i++) {
			
			
			num = num + (menuprincipal.get(i).botoes.size()*(numbytebotaoact)) + 126;
			for (int j = 0; j < menuprincipal.get(i).botoes.size(); j++) {
				num+= (menuprincipal.get(i).botoes.get(j).linktabelas.size()*100);
			}
		}
		
		bytemenu = new byte[num];
		criarbytemenu();
		Log.v("escreveu", "bytemenu "+num);
		escrevemenufile();
	}
	
	/**
	 * Serializes menuprincipal into bytemenu in the layout lerbytemenu reads: header of record
	 * sizes and table count, then each table's fields, button count and buttons. Ints are
	 * big-endian and flags take one byte, 1 for true.
	 */
	public static void criarbytemenu() {

		intToByteArray(numbytemenuact, 0);
		intToByteArray(numbytebotaoact, 0 + 4);

		intToByteArray(menuprincipal.size(), 0 + 8);

		
		int index = 12;

		for (int i = 0; i < menuprincipal.size(); i++) {

			Log.v("vai escrever menu"+i, "index "+index);
			

			// strings are written right-aligned at the end of their field
			charaaux = menuprincipal.get(i).Nome.toCharArray();
			index = index + 100;
			// E.g. the name Casa, 4 chars, fills the 8 bytes that end the 100-byte field, and the
			// first 92 bytes stay zero.
			chartobyte(charaaux, index - (charaaux.length * 2));

			intToByteArray(
					menuprincipal.get(i).Corfundo, index);
			index = index + 4;

			intToByteArray(
					menuprincipal.get(i).Colunas, index);
			index = index + 4;
			
			if(menuprincipal.get(i).escritasimbolos){
				bytemenu[index] = 1;
			}
			else{
				bytemenu[index] = 0;
			}
			
			index += 1;
			
			intToByteArray(
					menuprincipal.get(i).percarea, index);
			index = index + 4;
			
			intToByteArray(
					menuprincipal.get(i).linhas, index);
			index = index + 4;
			
			intToByteArray(
					menuprincipal.get(i).percimagem, index);
			index = index + 4;
			
			if(menuprincipal.get(i).aleatorio){
				bytemenu[index] = 1;
			}
			else{
				bytemenu[index] = 0;
			}
			
			index += 1;

			intToByteArray(menuprincipal.get(i).botoes.size(), index);
			index = index + 4;

			for (int j = 0; j < menuprincipal.get(i).botoes.size(); j++) {
				
				charaaux = menuprincipal.get(i).botoes.get(j).Textovisivel
						.toCharArray();
				index = index + 300;
				chartobyte(charaaux, index - (charaaux.length * 2));

				charaaux = menuprincipal.get(i).botoes.get(j).Textosaida
						.toCharArray();
				index = index + 300;
				chartobyte(charaaux, index - (charaaux.length * 2));

				intToByteArray(menuprincipal.get(i).botoes.get(j).Corfundo,
						index);
				index = index + 4;

				intToByteArray(menuprincipal.get(i).botoes.get(j).Corletra,
						index);
				index = index + 4;

				intToByteArray(menuprincipal.get(i).botoes.get(j).Tiposintese,
						index);
				index = index + 4;

				charaaux = menuprincipal.get(i).botoes.get(j).Link.toCharArray();
				index = index + 100;
				chartobyte(charaaux, index - (charaaux.length * 2));
				// Image and audio are stored as Uri paths in 200-byte fields.
				charaaux = menuprincipal.get(i).botoes.get(j).Imagem.getPath()
						.toCharArray();
				index = index + 200;
				chartobyte(charaaux, index - (charaaux.length * 2));
				
				
				intToByteArray(menuprincipal.get(i).botoes.get(j).percentagem,
						index);
				index = index + 4;

				charaaux = menuprincipal.get(i).botoes.get(j).audio.getPath()
						.toCharArray();
				index = index + 200;
				chartobyte(charaaux, index - (charaaux.length * 2));

				if(menuprincipal.get(i).botoes.get(j).fechar){
					bytemenu[index] = 1;
				}
				else{
					bytemenu[index] = 0;
				}
				
				index += 1;
				
				charaaux = menuprincipal.get(i).botoes.get(j).Linkurl.toCharArray();
				index = index + 300;
				chartobyte(charaaux, index - (charaaux.length * 2));
				
				intToByteArray(menuprincipal.get(i).botoes.get(j).tipoescrita,
						index);
				index = index + 4;

				
				if(menuprincipal.get(i).botoes.get(j).activo){
					bytemenu[index] = 1;
				}
				else{
					bytemenu[index] = 0;
				}
				
				index += 1;
				
				intToByteArray(
						menuprincipal.get(i).botoes.get(j).percredondo, index);
				index = index+4;
				
				
				intToByteArray(
						menuprincipal.get(i).botoes.get(j).linktabelas.size(), index);
				index = index+4;
				
				for(int l = 0; l< menuprincipal.get(i).botoes.get(j).linktabelas.size(); l++){
					charaaux = menuprincipal.get(i).botoes.get(j).linktabelas.get(l).toCharArray();
					index = index + 100;
					chartobyte(charaaux, index - (charaaux.length * 2));	
				}
				
			}
		}
		Log.v("acabou", "index "+index);
	}

	/**
	 * Truncates and overwrites the .mcbin of the current Nomeperfil with bytemenu; write errors
	 * are ignored.
	 */
	public static void escrevemenufile(){

		try {

			file = new File(fil, Nomeperfil + ".mcbin");
			
			RandomAccessFile fos = new RandomAccessFile(file, "rw");
			fos.seek(0);
			fos.setLength(0);
			fos.write(bytemenu, 0, bytemenu.length);
			fos.close();
		} catch (Exception e) {

		}

	}
	
	/**
	 * Deletes the profile's .mcbin and, for a non-empty name, its image folder through an rm -r
	 * process, waiting for it to end.
	 */
	public static void deleteMenu(String nome) {

		File fil = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(),
				"/MagicContact/magicperfis");
		fil.mkdirs();
		File file = new File(fil, nome + ".mcbin");
		file.delete();

		File fileImage = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(),
				"/MagicContact/magickeyimagens");
		fil.mkdirs();
		fileImage = new File(fileImage, nome + "/");
		if (nome.length() > 0 && fileImage.exists()) {

			Runtime runtime = Runtime.getRuntime();
			try {
				Process p = runtime.exec(new String[] {"rm", "-r", fileImage.getPath()});
				p.waitFor();
				p.destroy();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Reads a big-endian int at index: e.g. bytes 0, 0, 5, 150 give 5 * 256 + 150 = 1430; the 0xFF
	 * mask keeps bytes above 127 from turning negative.
	 */
	public static int byteArrayToInt(int index) {
		int var = 0;

		for (int i = 0; i < 4; i++) {

			var += (bytemenu[i + index] & 0xFF) << (8 * (3 - i));
		}
		return var;
	}

	/**
	 * Writes value big-endian into four bytes at index, the inverse of byteArrayToInt.
	 */
	public static void intToByteArray(int value, int index) {

		bytemenu[index + 3] = (byte) (value & 0xFF);
		bytemenu[index + 2] = (byte) ((value >> Byte.SIZE) & 0xFF);
		bytemenu[index + 1] = (byte) ((value >> (2 * Byte.SIZE)) & 0xFF);
		bytemenu[index] = (byte) ((value >> (3 * Byte.SIZE)) & 0xFF);
	}

	/**
	 * Decodes i bytes of bytemenu from supercount into i / 2 chars by adding each byte pair, the
	 * inverse of chartobyte.
	 */
	public static char[] bytetochar(int supercount, int i) {

		char palavra2[] = new char[i / 2];

		for (int k = 0; k < palavra2.length; k++) {

			palavra2[k] = (char) (bytemenu[supercount + (k * 2)] + bytemenu[supercount + (k * 2) + 1]);

		}
		return palavra2;
	}

	// each char takes two bytes; chars above 127 are split as 127 + remainder
	public static void chartobyte(char palavra[], int supercount) {

		int valor;

		for (int i = 0; i < palavra.length; i++) {
			valor = 0;
			valor = palavra[i];

			// E.g. A (65) is stored as 0, 65 and é (233) as 127, 106; adding the pair gives the
			// char back.
			if (valor > 127) {
				bytemenu[supercount + (i * 2)] = 127;
				valor = valor - 127;
				bytemenu[supercount + (i * 2) + 1] = (byte) valor;

			} else {
				bytemenu[supercount + (i * 2)] = 0;
				bytemenu[supercount + (i * 2) + 1] = (byte) valor;
			}

		}
	}

	/**
	 * Same decoding as bytetochar, but on the record in byteaux with offsets relative to the
	 * record.
	 */
	public static char[] bytetocharaux(int supercount, int i) {

		char palavra2[] = new char[i / 2];

		for (int k = 0; k < palavra2.length; k++) {

			palavra2[k] = (char) (byteaux[supercount + (k * 2)] + byteaux[supercount + (k * 2) + 1]);

		}
		return palavra2;
	}

	/**
	 * Big-endian int read from byteaux, like byteArrayToInt.
	 */
	public static int byteauxToInt(int index) {

		int var = 0;

		for (int i = 0; i < 4; i++) {

			var += (byteaux[i + index] & 0xFF) << (8 * (3 - i));
		}
		return var;

	}

	// extracts the bundled base profile zip from res/raw into the given path
	private boolean unpackZip(String path) {
		fields = R.raw.class.getFields();
		int resId = 0;
		// Looks for the raw resource whose field name contains the nome_base string; resId is read
		// before the name check and the loop stops by moving i past the end, so resId keeps the
		// matching field's id.
		for (int i = 0; i < fields.length; i++) {
			try {
				resId = fields[i].getInt(fields[i]);
			} catch (Exception e) {
			}
			if (fields[i].getName().contains(getString(R.string.nome_base))) {
				i = fields.length;
			}
		}

		try {
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					getResources().openRawResource(resId)));
			try {
			ZipEntry ze;
			// Each entry is written under path in its own folder, created as needed; an IO error
			// returns false.
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;

				String filename = ze.getName();
				File dir = new File(path + filename.substring(0, filename.lastIndexOf("/")));
				dir.mkdirs();
				File fout = new File(dir, filename.substring(filename.lastIndexOf("/") + 1));
				FileOutputStream fout2 = new FileOutputStream(fout);
				try {

				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
					fout2.write(baos.toByteArray());
					baos.reset();
				}

				} finally {
					fout2.close();
				}
				zis.closeEntry();
			}
			} finally {
				zis.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets teclasespeciais when any button of any table has a writing type above 0; it does not
	 * clear it.
	 */
	void actulizaescrita() {
		for (int i = 0; i < menuprincipal.size(); i++) {
			for (int j = 0; j < menuprincipal.get(i).botoes.size(); j++) {
				if (menuprincipal.get(i).botoes.get(j).tipoescrita > 0) {
					teclasespeciais = true;
				}
			}
		}
	}
	
	InputStream ins;
	ByteArrayOutputStream outputStream;
	int size;
	FileOutputStream fos;
	File ff;
	File fileantigo;
	int maxvar;
	Button btvar, btvarlinhas, btler;

	/**
	 * Text typed in the keyboard screen (request 1) is added at the cursor as a plain
	 * black-on-white symbol with no image, and spoken.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
	        final Intent data) {
	    if (requestCode == 1) { // Identify activity
	        if (resultCode == RESULT_OK) { // Activity succeeded
	             String result = data.getStringExtra("result");
	        	adicionarsimbolo(result, "", 0xFF000000, 0xFFFFFFFF, result);
	        	say(result);
	        }
	    }
	}
	
	/**
	 * Copies the bundled simbler image into this profile's image folder as simb-ler.png when that
	 * file is missing.
	 */
	public void testimagemespeciais(){
		
		ff = new  File( Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "/MagicContact/magickeyimagens/"+Nomeperfil);
		ff.mkdirs();
		file = new File(ff, "simb-ler.png");
		  if (!file.exists()) {

              
              try
              {
                  ins = getResources().openRawResource(R.raw.simbler);
                  outputStream = new ByteArrayOutputStream();
                  size = 0;
                  buffer = new byte[1024];
                  while ((size = ins.read(buffer, 0, 1024)) >= 0)
                  {
                      outputStream.write(buffer, 0, size);
                  }
                  ins.close();
                  buffer=outputStream.toByteArray();
                  
                          file.createNewFile();
                          fos = new FileOutputStream(file);
                          fos.write(buffer);
                          fos.flush();
                          fos.close();
                    
              }
              catch(Exception e)
              {

              }

		  }
		
	}

	/**
	 * Required by OnInitListener; the engine's init status is not checked.
	 */
	@Override
	public void onInit(int status) {
	}


}
