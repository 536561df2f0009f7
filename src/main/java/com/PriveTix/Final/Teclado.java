package com.PriveTix.Final;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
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
import android.telephony.SmsManager;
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

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.FundoTecla;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Text keyboard, the sibling of Teclado123: the same screen and input styles (scanning, area
 * clicking and direct touch), drawing the user's keyboard PriveTix.teclados. A row of suggestion
 * keys sits above the keyboard: words from the dictionary that begin with the word being typed, or
 * the user's phrases behind the frases key, or, for opcao "contactos", the contacts whose name
 * matches the text. opcao decides what confirming the typed text does.
 */
public class Teclado extends Activity implements View.OnClickListener,
		TextToSpeech.OnInitListener {

	Typeface typeface;

	FrameLayout.LayoutParams layoutParams;
	LinearLayout.LayoutParams tituloParams;
	static ArrayList<Integer> minimolinha = new ArrayList<Integer>();
	static ArrayList<Integer> maximolinha = new ArrayList<Integer>();
	static ArrayList<AutoResizeTextView> teclasvar = new ArrayList<AutoResizeTextView>();
	static ArrayList<AutoResizeTextView> teclaslayout = new ArrayList<AutoResizeTextView>();

	WindowManager.LayoutParams janela;
	static boolean down = false;
	static boolean varrimento = false, escolheu = false;
	static int numlinha = 2, var = 0;

	int auxesconde;

	CountDownTimer timer, timerarea, timerdesliga, timeresconde;
	boolean routedAudio;
	int mode;
	AudioManager manager;
	boolean spek;

	EditText texto;
	TextToSpeech talker;

	float valorluz;
	float vezes, meio, scale;
	int height, width, espcol, comp, margemteclado, margem,
			comptecla, tamtexto, altclick, tamtextoteclado, esplinha;
	FrameLayout frame;
	AutoResizeTextView tecla;

	ImageView imagem, im;
	Button botao;
	ImageButton btarea, btvarfeedback;
	CountDownTimer timerfeedback;
	int feedbackX, feedbackY, feedbackcomp, numfeedback, numteclado, difx, dify;
	String opcao = "";
	String textofrases;
	ArrayList<Integer> complinhas = new ArrayList<Integer>();
	ArrayList<Integer> inilinhas = new ArrayList<Integer>();

	Drawable imagemtitulo;
	Button btok, btvar, btpreto;
	float alturaarea, alturatitulo;
	LinearLayout titulo;

	int saltox, saltoy, altteclas, intervalo;
	boolean esperaclique = false;
	String numero;

	FrameLayout frameteclado;
	AutoResizeTextView teclaaux, teclainicio;
	Drawable imagemhome;
	int alturateclado;
	String textotitulo, textoini = "inicio";
	Calendar ultimo;
	long ultimotempo;
	boolean saiu, expandiu = false;
	// One slot per suggestion key: the text shown, the index of its word, phrase or contact in
	// the PriveTix arrays, and its weight. An empty text is an empty key.
	String[] sugestoes = new String[0];
	int[] sugestint = new int[0], pesos = new int[0];
	// Index of the first suggestion key. The frases key, when there is one, comes just before it.
	int primeirasug;

	String ok1 = "OK";

	int i, offsetlinha, offsetcol, offsetini;

	String origem;

	boolean frases = false;
	Boolean apagou = false;

	boolean passou = false;
	boolean cima = false;
	boolean baixo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu = false;
		esperaclique = false;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// With no users loaded, the screen hands off to PriveTix, which comes back through start
		// destination 8. None of the views or timers below are created in that case.
		if (PriveTix.utilizadores.size() < 1) {
			Intent intent = new Intent(this, PriveTix.class);
			PriveTix.escreverdestino(8);
			startActivity(intent);
			finish();
		} else {
			intervalo = PriveTix.utilizadores
					.get(PriveTix.idutilizador).tempolinhascolunas;
			setContentView(R.layout.activity_teclado_zonas);

			numteclado = 0;
			frame = (FrameLayout) findViewById(R.id.frame);

			typeface = Typeface
					.createFromAsset(getAssets(), "fonts/Roboto.ttf");

			varrimento = !PriveTix.utilizadores
					.get(PriveTix.idutilizador).zonas;
			tamtextoteclado = PriveTix.utilizadores
					.get(PriveTix.idutilizador).tamtextoteclado;

			margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					1, getResources().getDisplayMetrics());
			margemteclado = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
							.getDisplayMetrics());

			frases = false;
			textofrases = this.getString(R.string.frases_on);
			// tipotitulo 0, 1 and 2 give no title, a 5% one and a 10% one. The text area takes what
			// the title and the keyboard leave.
			alturatitulo = 0.05f * PriveTix.utilizadores
					.get(PriveTix.idutilizador).tipotitulo;
			alturaarea = 1f - alturatitulo
					- (PriveTix.utilizadores
							.get(PriveTix.idutilizador).percteclado / 100f);

			imagemtitulo = (Drawable) getResources().getDrawable(
					R.drawable.texto_fala);

			btok = new Button(this);
			btok.setBackgroundColor(Color.TRANSPARENT);
			btok.setOnClickListener(this);

			talker = new TextToSpeech(this, this);

			// route speech to the loudspeaker while a wired headset is plugged in
			routedAudio = false;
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

			// Callers send opcao. origem comes with the contacts search (the screen to go back to)
			// and from Web and Favoritos (titulo_net); numero with sms and adicionarcontacto[sms].
			// opcao selects the title, the Voltar key's icon and the confirm key's label.
			opcao = getIntent().getStringExtra("opcao");
			origem = getIntent().getStringExtra("origem");
			numero = getIntent().getStringExtra("numero");
			textoini = this.getString(R.string.inicio);
			imagemhome = (Drawable) getResources().getDrawable(R.drawable.inicio);
			textotitulo = getString(R.string.func_texto_voz);
			if (!opcao.equals("Falar")) {
				imagemhome = (Drawable) getResources().getDrawable(R.drawable.backk);
				textoini = getString(R.string.voltar);
			}
			if (opcao.equals("contactos")) {
				textotitulo = origem;
				if (origem.equalsIgnoreCase(getString(R.string.titulo_chamadas))) {
					imagemtitulo = (Drawable) getResources().getDrawable(
							R.drawable.chamadas_voz);
					ok1 = this.getString(R.string.ligar);
				} else if (origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas))) {
					imagemtitulo = (Drawable) getResources().getDrawable(
							R.drawable.chamadas_video);
					ok1 = this.getString(R.string.ligar);
				} else
					imagemtitulo = (Drawable) getResources().getDrawable(
							R.drawable.sms);
			} else if (opcao.equals("link") || opcao.equals(getString(R.string.escrever))) {
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.internet);
				textotitulo = origem;
			} else if (opcao.equals("sms")) {
				imagemtitulo = (Drawable) getResources().getDrawable(R.drawable.sms);
				textotitulo = numero;
			} else if (opcao.startsWith("adicionarcontacto")) {
				imagemtitulo = (Drawable) getResources().getDrawable(
						R.drawable.contact);
				textotitulo = getString(R.string.adicionar_contacto) + " " + numero;
			} else if (opcao.equals("escritasimbolos")) {
				textotitulo = getString(R.string.escritasimbolos);
			}

			// The contacts search always shows at least one contact, which OK also chooses.
			if (opcao.equals("contactos"))
				sugestoes = new String[Math.max(PriveTix.sugest, 1)];
			else
				sugestoes = new String[PriveTix.sugest];
			sugestint = new int[sugestoes.length];
			pesos = new int[sugestoes.length];
			Arrays.fill(sugestoes, "");

			// timer nav
			timer = new CountDownTimer(999999,
					PriveTix.utilizadores
							.get(PriveTix.idutilizador).tempvarr) {
				// Scanning state machine. While escolheu is false the highlight steps through rows;
				// while it is true it steps through the keys of row numlinha. The first tick after any
				// change (passou false) only places the highlight, so the first row or key gets a full
				// interval. Nothing moves while down is set, which a pressed switch, the dim screen or
				// click-to-start all use as a pause.
				public void onTick(long millisUntilFinished) {
					try {
						if (!down) {
							ultimo = Calendar.getInstance();
							if (escolheu) {
								if (!passou) {
									passou = true;
									btvar.setLayoutParams(teclasvar.get(
											minimolinha.get(numlinha) + var)
											.getLayoutParams());
									if (PriveTix.utilizadores
											.get(PriveTix.idutilizador).feedback)
										say(teclaslayout
												.get(minimolinha.get(numlinha)
														+ var).getText().toString()
												.toLowerCase());
								} else {
									var++;
									// Stepping past the row's last key drops back to row scanning from
									// row 0, so a row with no choice is never scanned twice in a row.
									if (minimolinha.get(numlinha) + var > maximolinha
											.get(numlinha)) {
										var = 0;
										escolheu = false;
										numlinha = 0;
										layoutParams = new FrameLayout.LayoutParams(
												complinhas.get(numlinha),
												altteclas + esplinha * 2);
										// The row highlight starts esplinha above the key row and is
										// altteclas + 2 * esplinha tall. The top works out to
										// (altteclas + esplinha) * numlinha: with altteclas 200 and
										// esplinha 40, rows 0, 1 and 2 start at 0, 240 and 480, while
										// their keys start at 40, 280 and 520.
										layoutParams.setMargins(inilinhas
												.get(numlinha), esplinha + altteclas * numlinha
												+ esplinha * (numlinha - 1),
												0, 0);
										layoutParams.gravity = Gravity.TOP;
										btvar.setLayoutParams(layoutParams);
										// ultimo was set at the top of this tick, so the elapsed time
										// is near zero and vezes is close to 1.
										vezes = (PriveTix.tempo - (Calendar
												.getInstance().getTimeInMillis() - ultimo
												.getTimeInMillis()))
												/ (float) PriveTix.tempo;
										altclick = layoutParams.height;
										feedbackcomp = layoutParams.width;
										// The feedback bar lives in the full-screen frame, but key
										// positions are relative to the keypad frame, so the keypad's
										// top offset is added.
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
				// For tempo of 2000 or more the bar moves in 100 steps per period; below that it moves
				// every 20 ms, so tempo 1000 gives 50 steps of 20 ms. tempo must be at least 20 or
				// numfeedback is 0.
				if ((PriveTix.tempo / 100) >= 20) {
					numfeedback = 100;
				} else {
					numfeedback = PriveTix.tempo / 20;
				}

				timerfeedback = new CountDownTimer(999999,
						(int) (PriveTix.tempo / numfeedback + 0.5f)) {
					public void onTick(long millisUntilFinished) {
						try {
							if (PriveTix.varrimento && !down) {
								if (escolheu) {
									// Moving by width / (numfeedback * vezes) per tick sweeps the bar
									// across the highlighted key in about numfeedback * vezes ticks.
									// Rows are swept the same way, downwards over altclick.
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

			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea > 0) {
				btarea = new ImageButton(this);
				btarea.setBackgroundColor(Color.TRANSPARENT);
				btarea.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// In area mode each release advances one stage. The first starts a horizontal
						// sweep over a cell centred on the touch and clamped to the screen. A release
						// before the sweep has moved restarts it, one after the horizontal sweep has
						// moved starts a one-second wait, and one after both offsets are set clicks
						// the point reached. cima and baixo, when set, swallow one release.
						if (event.getAction() == MotionEvent.ACTION_UP
								&& !(areaclik.espera)) {
							if (cima)
								cima = false;
							else if (baixo)
								baixo = false;
							else if (!areaclik.fazerx && !areaclik.fazery) {
								areaclik.arrayx = 0;
								areaclik.arrayy = 0;
								// The sweep advances 1% of the cell per tick, so it crosses the cell
								// in about 100 ticks. A 270 px cell gives 2 px steps. saltoy is kept
								// at 1 or more so a short cell still moves.
								saltox = (int) (areaclik.cmp * 0.01f);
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
								float cliqueX = areaclik.x + areaclik.arrayx + 0;
								float cliqueY = areaclik.y + areaclik.arrayy + 0;
								areaclik.arrayx = 0;
								areaclik.arrayy = 0;
								// descobreidclique leaves the hit key's index in var, and that index
								// is read here.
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
				timerarea = new CountDownTimer(999999, intervalo) {
					public void onTick(long millisUntilFinished) {
						if (!down) {
							if (areaclik.fazerx) {
								areaclik.arrayx += saltox;
								// Reaching the end of the cell without a click cancels both sweeps and
								// leaves the state ready for a fresh first tap.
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
			btpreto = new Button(this);
			btpreto.setBackgroundColor(Color.BLACK);
			btpreto.setOnClickListener(this);

			layoutParams = new FrameLayout.LayoutParams(0, 0);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			btpreto.setLayoutParams(layoutParams);

			// dims the screen after the user's idle time
			timerdesliga = new CountDownTimer(999999, 750) {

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
	}

	// returns the index of the key under (x, y), or -1
	int descobreidclique(float x, float y) {
		y -= (height - alturateclado);
		for (int i = 0; i < teclaslayout.size(); i++) {
			layoutParams = (FrameLayout.LayoutParams) teclaslayout.get(i)
					.getLayoutParams();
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
		// Screen size is only read here, so the whole screen is rebuilt each time the window gets
		// focus again.
		if (hasFocus) {
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			// Text size grows with the landscape excess and the density: 1920x1080 at margem 3
			// gives (8 + 3) * 3 = 33. In portrait width - height is negative, so the result falls
			// back to the 30 floor.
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
		// The headset hook and key code 85 act as the single switch. The press only pauses
		// scanning through down, and the release performs the selection.
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == 85) {
			if (action != KeyEvent.ACTION_UP) {
				return true;
			}
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea > 0) {
				// The synthetic touch carries coordinates (0, 0), so a first press starts the area
				// sweep from the clamped top-left cell.
				btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0));
				btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock
						.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0));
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
			// onKeyDown swallows Back, so only the release acts, as the Voltar key.
			voltar();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == 85) {
			if (action == KeyEvent.ACTION_UP) {
				return true;
			}
			if (action == KeyEvent.ACTION_DOWN)
				down = true;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tints the key being chosen while pressed and clears the tint on release. In scanning mode
	 * that key is the highlighted one and in touch mode it is the view's id. Returning false lets
	 * onClick still fire. It is static and works on the static lists, so they must be filled
	 * before any touch.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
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
		// Puts back the speakerphone state and audio mode saved in onCreate.
		if (routedAudio) {
			manager.setSpeakerphoneOn(spek);
			manager.setMode(mode);
		}

		if (talker != null) {
			talker.stop();
			talker.shutdown();
		}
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
		super.onDestroy();
	}

	void desenhar() {
		frame.removeAllViews();
		frame.setBackgroundColor(Color.BLACK);
		if (alturatitulo > 0) {
			titulo = new LinearLayout(this);
			titulo.setOrientation(LinearLayout.HORIZONTAL);
			titulo.setBackgroundColor(Color.WHITE);
			layoutParams = new FrameLayout.LayoutParams(width, (int) (height * alturatitulo));
			layoutParams.setMargins(0, 0, width, (int) (height * alturatitulo));
			titulo.setLayoutParams(layoutParams);
			imagem = new ImageView(this);
			imagem.setImageDrawable(imagemtitulo);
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

		texto = new EditText(this);
		texto.setBackgroundResource(R.drawable.backgroundtexto);
		texto.setTextSize(margem * tamtextoteclado);
		texto.setTextColor(Color.BLACK);
		texto.setText("");
		texto.setCursorVisible(true);
		texto.setPadding(margem * 10, 0, 0, 0);
		texto.setGravity(Gravity.TOP);
		texto.setSelection(texto.getText().length());
		texto.requestFocus();
		// Focus keeps the cursor in the field, while the delayed hide keeps the system keyboard
		// closed so the keypad is the only input.
		texto.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(texto.getWindowToken(), 0);
			}
		}, 100);
		layoutParams = new FrameLayout.LayoutParams(width,
				(int) (height * alturaarea));
		layoutParams.setMargins(0, (int) (height * alturatitulo), width,
				(int) (height * (alturaarea + alturatitulo)));
		layoutParams.gravity = Gravity.TOP;
		texto.setLayoutParams(layoutParams);
		frame.addView(texto);
		// A transparent button over the text field takes taps there instead of the EditText.
		botao = new Button(this);
		botao.setId(0);
		botao.setBackgroundColor(Color.TRANSPARENT);
		botao.setLayoutParams(layoutParams);
		frame.addView(botao);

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

		if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea == 0 && varrimento) {
			buttonEffect(btok);
			frame.addView(btok);
			numlinha = 0;
			var = 0;
			escolheu = false;
			passou = false;
			down = false;
		}
		desenharteclado();
		sugerir();
		// Added last so that, once enlarged, it covers every other view.
		frame.addView(btpreto);
	}

	void desenharteclado() {
		frameteclado.removeAllViews();
		complinhas.clear();
		teclaslayout.clear();
		teclasvar.clear();
		inilinhas.clear();
		minimolinha.clear();
		maximolinha.clear();
		expandiu = false;

		// Key height and row gap both come from the last key's row, so keys must be ordered by
		// linha. The suggestion row comes first, so the keyboard's row linha is drawn as row
		// linha + 1. With alturateclado 1000 and last linha 2, altteclas is 200 and esplinha 40,
		// so the rows end at 240, 480, 720 and 960.
		altteclas = alturateclado
				/ ((PriveTix.teclados.get(numteclado).teclas
						.get(PriveTix.teclados
								.get(numteclado).teclas.size() - 1).linha) + 3);
		esplinha = altteclas
				/ ((PriveTix.teclados.get(numteclado).teclas
						.get(PriveTix.teclados
								.get(numteclado).teclas.size() - 1).linha) + 3);
		offsetcol = esplinha;
		offsetini = esplinha + altteclas + esplinha;

		offsetlinha = margemteclado;
		// With width 1080 and 3 columns, comptecla is 270 and espcol is 270 / 5 = 54.
		espcol = width / (PriveTix.teclados.get(numteclado).colunas + 1);
		comptecla = espcol;
		espcol /= (PriveTix.teclados.get(numteclado).colunas + 2);
		tecla = new AutoResizeTextView(this);
		tecla.setText(textoini);
		tecla.setId(0);
		tecla.setTextColor(Color.TRANSPARENT);
		tecla.setBackgroundResource(R.drawable.teclasbrancas);
		// Key 0 is drawn from three views: a blank background three keys wide, the label over its
		// last two columns and the icon in its first column. Only the background goes into
		// teclaslayout, so list index still equals key index.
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

		teclaaux = new AutoResizeTextView(this);
		teclaaux.setId(0);
		teclaaux.setBackgroundColor(Color.TRANSPARENT);
		// Each hit area in teclasvar reaches espcol beyond the key on both sides and esplinha
		// above and below, so neighbouring areas meet without gaps and the scanning highlight can
		// copy their layout.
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
		// minimolinha and maximolinha hold the first and last key index of each row, inilinhas the
		// left edge of each row highlight and complinhas its width. All four are filled in row
		// order.
		minimolinha.add(0);
		offsetlinha += comptecla + espcol;
		inilinhas.add(offsetlinha - espcol);
		offsetlinha += (comptecla + espcol) * 3;

		for (i = 1; i < PriveTix.teclados.get(numteclado).teclas.size(); i++) {
			tecla = new AutoResizeTextView(this);
			tecla.setId(i);
			tecla.setSingleLine(true);
			if (Build.VERSION.SDK_INT >= 16)
				tecla.setBackground(new FundoTecla(PriveTix.teclados
						.get(numteclado).teclas.get(i).corfundo, (int) (TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
								getResources().getDisplayMetrics()))));
			else
				tecla.setBackgroundDrawable(new FundoTecla(PriveTix.teclados
						.get(numteclado).teclas.get(i).corfundo, (int) (TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
								getResources().getDisplayMetrics()))));
			tecla.setText(PriveTix.teclados.get(numteclado).teclas.get(i).texto);
			if (PriveTix.teclados.get(numteclado).teclas.get(i).funcao
					.equalsIgnoreCase("@@@ok"))
				tecla.setText(ok1.toUpperCase() + "");
			tecla.setTextColor(Color.parseColor(PriveTix.teclados
					.get(numteclado).teclas.get(i).corletra));
			tecla.setGravity(Gravity.CENTER);
			tecla.setTextSize(tamtexto);
			tecla.setTypeface(typeface, Typeface.BOLD);
			offsetcol = offsetini
					+ altteclas
					* PriveTix.teclados.get(numteclado).teclas
							.get(i).linha + esplinha
					* PriveTix.teclados.get(numteclado).teclas
							.get(i).linha;
			// intervalo leaves that many empty key slots before the key, and tamanho sets its
			// width in slots, including the gaps it covers.
			offsetlinha += (comptecla + espcol)
					* PriveTix.teclados.get(numteclado).teclas
							.get(i).intervalo;
			layoutParams = new FrameLayout.LayoutParams(
					comptecla
							* PriveTix.teclados.get(numteclado).teclas
									.get(i).tamanho
							+ espcol
							* (PriveTix.teclados.get(numteclado).teclas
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
							* PriveTix.teclados.get(numteclado).teclas
									.get(i).tamanho
							+ espcol
							* (PriveTix.teclados.get(numteclado).teclas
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
					* PriveTix.teclados.get(numteclado).teclas
							.get(i).tamanho
					+ espcol
					* PriveTix.teclados.get(numteclado).teclas
							.get(i).tamanho;
			// On the last key get(i + 1) throws and is caught, so the final row is closed after
			// the loop instead.
			try {

				if (PriveTix.teclados.get(numteclado).teclas
						.get(i + 1).linha > PriveTix.teclados
						.get(numteclado).teclas.get(i).linha) {
					complinhas
							.add(offsetlinha
									- inilinhas.get(inilinhas.size() - 1)
									+ espcol);
					// Without alinhamento each new row is indented 15 px more than the one above,
					// in a staircase.
					if (!PriveTix.teclados.get(numteclado).alinhamento)
						offsetlinha = margemteclado
								+ 15
								* (PriveTix.teclados.get(numteclado).teclas
										.get(i + 1).linha + 1);
					else
						offsetlinha = margemteclado;

					maximolinha.add(i);
					minimolinha.add(i + 1);
					inilinhas.add(offsetlinha
							+ (comptecla + espcol)
							* PriveTix.teclados.get(numteclado).teclas
									.get(i + 1).intervalo - espcol);
				}
			} catch (Exception e) {
			}
		}
		complinhas.add(offsetlinha - inilinhas.get(inilinhas.size() - 1)
				+ espcol);
		maximolinha.add(PriveTix.teclados.get(numteclado).teclas
				.size() - 1);

		// The suggestion row spans the width between the margins, shared by the frases key (not
		// in the contacts search) and the suggestion keys. Its keys come after the keyboard's, so
		// list index still equals key index, and its row goes first in the row lists.
		primeirasug = PriveTix.teclados.get(numteclado).teclas.size();
		if (!opcao.equals("contactos"))
			primeirasug++;
		comp = (width - margemteclado * 2 + espcol)
				/ (primeirasug + sugestoes.length - PriveTix.teclados
						.get(numteclado).teclas.size()) - espcol;
		offsetlinha = margemteclado;
		minimolinha.add(0, PriveTix.teclados.get(numteclado).teclas.size());
		maximolinha.add(0, primeirasug + sugestoes.length - 1);
		inilinhas.add(0, offsetlinha - espcol);
		complinhas.add(0, (comp + espcol) * (primeirasug + sugestoes.length
				- PriveTix.teclados.get(numteclado).teclas.size()) + espcol);
		for (i = PriveTix.teclados.get(numteclado).teclas.size(); i < primeirasug
				+ sugestoes.length; i++) {
			tecla = new AutoResizeTextView(this);
			tecla.setId(i);
			tecla.setSingleLine(true);
			// The frases key is blue with white text, the suggestion keys white with black text.
			tecla.setBackgroundDrawable(new FundoTecla(i < primeirasug ? "#26BEFF"
					: "#FFFFFF", (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()))));
			tecla.setTextColor(i < primeirasug ? Color.WHITE : Color.BLACK);
			tecla.setText(i < primeirasug ? textofrases : sugestoes[i - primeirasug]);
			tecla.setGravity(Gravity.CENTER);
			tecla.setTextSize(tamtexto);
			tecla.setTypeface(typeface, Typeface.BOLD);
			layoutParams = new FrameLayout.LayoutParams(comp, altteclas);
			layoutParams.setMargins(offsetlinha, esplinha, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			tecla.setLayoutParams(layoutParams);
			teclaslayout.add(tecla);
			frameteclado.addView(tecla);

			teclaaux = new AutoResizeTextView(this);
			teclaaux.setId(i);
			teclaaux.setBackgroundColor(Color.TRANSPARENT);
			layoutParams = new FrameLayout.LayoutParams(comp + espcol * 2,
					altteclas + esplinha * 2);
			layoutParams.setMargins(offsetlinha - espcol, 0, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			teclaaux.setLayoutParams(layoutParams);
			teclaaux.setOnClickListener(this);
			buttonEffect(teclaaux);
			teclasvar.add(teclaaux);
			frameteclado.addView(teclaaux);
			offsetlinha += comp + espcol;
		}

		if (PriveTix.utilizadores
				.get(PriveTix.idutilizador).numarea > 0) {
			// btarea is added only once, because this method also runs again to undo a zoom. A
			// cell is screen / numarea: 1080x1920 with numarea 4 gives 270x480.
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
				// Puts the bar off screen until the first tick places it.
				feedbackY = -100;
				if (btvarfeedback == null) {
					btvarfeedback = new ImageButton(this);
					btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
					layoutParams = new FrameLayout.LayoutParams(width, 50);
					layoutParams.setMargins(0, 0, width, 5);
					layoutParams.gravity = Gravity.TOP;
					btvarfeedback.setLayoutParams(layoutParams);
					frame.addView(btvarfeedback);
				}
			}
			// With click-to-start, scanning stays paused and hidden until the first click, which
			// onClick's last branch handles.
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).cliqueParaComecarVar) {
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

	@Override
	public void onClick(View v) {
		// Any click restarts the idle period that leads to dimming.
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		// While dimmed or waiting to start, a click only wakes the screen and is not passed on as
		// a key press.
		if (!apagou && !esperaclique) {
			if (varrimento) {
				if (escolheu) {
					// The second click selects the highlighted key, whose index is the row's first
					// key plus var, and scanning starts again from row 0.
					carregou(minimolinha.get(numlinha) + var);
					numlinha = 0;
					var = 0;
					escolheu = false;
					passou = false;
				} else {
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
				// With raio set, the first touch only zooms and expandiu makes the next touch
				// select.
				if (PriveTix.utilizadores
						.get(PriveTix.idutilizador).raio == 0 || expandiu) {
					carregou(v.getId());
				} else {
					// zoom the keyboard around the touched key
					scale = 2.5f;
					meio = 1.5f;

					// The anchor shifts by the key's own size in proportion to its place on the
					// screen, so keys near an edge stay on screen after the 2.5x zoom. A 200 px
					// key at x 400 on a 1000 px screen gives difx 80.
					difx = (int) (v.getWidth() * (v.getX() / width));
					dify = (int) (v.getHeight() * (v.getY() / alturateclado));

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
			// Waking restores the saved brightness, shrinks the black cover to nothing and shows
			// the scanning views again.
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

	// Keys of the keyboard go to clicou; after them come the frases key and the suggestion keys.
	void carregou(int indice) {
		if (indice < PriveTix.teclados.get(numteclado).teclas.size())
			clicou(PriveTix.teclados.get(numteclado).teclas.get(indice).funcao);
		else if (indice < primeirasug) {
			frases = !frases;
			sugerir();
		} else
			escolher(indice - primeirasug);
	}

	void clicou(String funcao) {
		// Functions carrying the @@@ marker are commands: delete, voltar, or anything else as
		// confirm. Confirming with no text goes back like voltar. Any other key adds its text.
		if (funcao.contains("@@@")) {
			String s = funcao.substring(3);
			if (s.equalsIgnoreCase("delete")) {
				if (texto.getText().length() > 0)
					texto.setText(texto.getText().subSequence(
							0,
							texto.getText().length() - 1));
				texto.setSelection(texto.getText().length());
				sugerir();
			} else if (s.equalsIgnoreCase("voltar")
					|| texto.getText().toString().equals("")) {
				voltar();
			} else {
				confirmar(texto.getText().toString());
			}
		} else {
			texto.setText(texto.getText() + funcao);
			texto.setSelection(texto.getText().length());
			sugerir();
		}
	}

	// Goes back to the screen that opened the keyboard; TabelasComu and Web are still underneath.
	void voltar() {
		if (opcao.equals("escritasimbolos"))
			setResult(RESULT_CANCELED, getIntent());
		else if (opcao.equals("link"))
			startActivity(new Intent(this, Favoritos.class));
		else if (opcao.equals("adicionarcontacto") || (opcao.equals("contactos")
				&& origem.equalsIgnoreCase(getString(R.string.titulo_chamadas))))
			startActivity(new Intent(this, Chamadas.class));
		else if (opcao.equals("contactos")
				&& origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas)))
			startActivity(new Intent(this, ChamadasVideo.class));
		else if (opcao.equals("adicionarcontactosms") || opcao.equals("contactos"))
			startActivity(new Intent(this, Sms.class));
		else if (opcao.equals("sms")) {
			Intent intent = new Intent(this, Verconversa.class);
			intent.putExtra("numero", numero);
			startActivity(intent);
		} else if (!opcao.equals(getString(R.string.escrever)))
			startActivity(new Intent(this, Menuinicial.class));
		saiu = true;
		finish();
	}

	void confirmar(String frase) {
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).aprendepalavras
				&& !opcao.equals("contactos"))
			aprender(frase);
		if (opcao.equals("Falar")) {
			say(frase);
		} else if (opcao.equals("escritasimbolos")) {
			Intent intent = getIntent();
			intent.putExtra("result", frase);
			setResult(RESULT_OK, intent);
			saiu = true;
			finish();
		} else if (opcao.equals(getString(R.string.escrever))) {
			// Web polls textoescrever and types it into the page.
			Web.textoescrever = frase;
			saiu = true;
			finish();
		} else if (opcao.equals("link")) {
			Intent intent = new Intent(this, Web.class);
			intent.putExtra("link", frase);
			startActivity(intent);
			saiu = true;
			finish();
		} else if (opcao.equals("contactos")) {
			escolher(0);
		} else if (opcao.equals("sms")) {
			SmsManager smsmanager = SmsManager.getDefault();
			smsmanager.sendMultipartTextMessage(numero, null,
					smsmanager.divideMessage(frase), null, null);
			Intent intent = new Intent(this, Verconversa.class);
			intent.putExtra("numero", numero);
			startActivity(intent);
			saiu = true;
			finish();
		} else if (opcao.startsWith("adicionarcontacto")) {
			// The text is the name for numero, which Pergunta offered to add. Once saved, the
			// call or the conversation goes on as it would have without adding.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
					.build());
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							frase)
					.build());
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, numero)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());
			try {
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {
			}
			PriveTix.inserecont(frase.toLowerCase().toCharArray(), numero);
			if (opcao.equals("adicionarcontacto")) {
				PriveTix.esperachamada = true;
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Uri.encode(numero))));
			} else {
				Intent intent = new Intent(this, Verconversa.class);
				intent.putExtra("numero", numero);
				intent.putExtra("nova", getIntent().getBooleanExtra("nova", false));
				startActivity(intent);
			}
			saiu = true;
			finish();
		}
	}

	// Chooses suggestion key j; an empty key does nothing.
	void escolher(int j) {
		if (sugestoes[j].equals(""))
			return;
		if (opcao.equals("contactos")) {
			// The contact is called, video called or written to, as Teclado123 does with a
			// typed number.
			PriveTix.nomepeso[sugestint[j]]++;
			numero = PriveTix.numerocont[sugestint[j]];
			if (origem.equalsIgnoreCase(getString(R.string.titulo_chamadas))) {
				PriveTix.esperachamada = true;
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Uri.encode(numero))));
			} else if (origem.equalsIgnoreCase(getString(R.string.titulo_video_chamadas))) {
				PriveTix.chamadavideo = true;
				Intent intent = new Intent("com.android.phone.videocall");
				intent.putExtra("videocall", true);
				intent.setData(Uri.parse("tel:" + numero));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, Verconversa.class);
				intent.putExtra("numero", numero);
				startActivity(intent);
			}
			saiu = true;
			finish();
			return;
		}
		if (frases) {
			// A phrase replaces the text, which was its beginning.
			PriveTix.frasespeso[sugestint[j]]++;
			texto.setText(sugestoes[j]);
			frases = false;
		} else {
			// A word replaces the word being typed, followed by a space.
			String s = texto.getText().toString();
			texto.setText(s.substring(0, s.lastIndexOf(" ") + 1) + sugestoes[j] + " ");
		}
		texto.setSelection(texto.getText().length());
		sugerir();
	}

	/**
	 * Fills the suggestion keys, heaviest first: the contacts whose name begins with the text or
	 * has a word that does; with frases on, the phrases that begin with the text; otherwise the
	 * dictionary words whose searched form begins with the word being typed, without accents.
	 */
	void sugerir() {
		String s = texto.getText().toString().toLowerCase();
		Arrays.fill(sugestoes, "");
		if (opcao.equals("contactos")) {
			for (int j = 0; j < PriveTix.numerodecont; j++)
				if (PriveTix.nome[j].startsWith(s) || PriveTix.nome[j].contains(" " + s))
					colocar(PriveTix.nome[j], j, PriveTix.nomepeso[j]);
		} else if (frases) {
			for (int j = 0; j < PriveTix.numerodefrases; j++)
				if (PriveTix.frases[j].toLowerCase().startsWith(s))
					colocar(PriveTix.frases[j], j, PriveTix.frasespeso[j]);
		} else {
			s = semacentos(s.substring(s.lastIndexOf(" ") + 1));
			for (int j = 0; j < PriveTix.palavra_num; j++)
				if (lerpalavra(PriveTix.palavra_pesq, j).startsWith(s))
					colocar(lerpalavra(PriveTix.palavra_final, j), j,
							PriveTix.palavra_peso[j]);
		}
		for (int j = 0; j < sugestoes.length; j++)
			teclaslayout.get(primeirasug + j).setText(sugestoes[j]);
	}

	// Puts a candidate among the suggestions, which stay ordered by weight.
	void colocar(String sugestao, int indice, int peso) {
		for (int j = 0; j < sugestoes.length; j++) {
			if (sugestoes[j].equals("") || peso > pesos[j]) {
				System.arraycopy(sugestoes, j, sugestoes, j + 1, sugestoes.length - j - 1);
				System.arraycopy(sugestint, j, sugestint, j + 1, sugestoes.length - j - 1);
				System.arraycopy(pesos, j, pesos, j + 1, sugestoes.length - j - 1);
				sugestoes[j] = sugestao;
				sugestint[j] = indice;
				pesos[j] = peso;
				return;
			}
		}
	}

	/**
	 * Each word of the confirmed text raises the weight of the dictionary word written the same
	 * way or, when typed without accents, of the first word searched the same way. Unknown words
	 * go at the end of the dictionary with weight 10 while its arrays have room. PriveTix writes
	 * the dictionary on exit.
	 */
	void aprender(String frase) {
		for (String palavra : frase.toLowerCase().split("[^\\p{L}]+")) {
			if (palavra.length() == 0 || palavra.length() > 28)
				continue;
			String pesq = semacentos(palavra);
			int k = -1;
			for (int j = 0; j < PriveTix.palavra_num; j++) {
				if (lerpalavra(PriveTix.palavra_final, j).equals(palavra)) {
					k = j;
					break;
				}
				if (k < 0 && palavra.equals(pesq)
						&& lerpalavra(PriveTix.palavra_pesq, j).equals(pesq))
					k = j;
			}
			if (k >= 0)
				PriveTix.palavra_peso[k]++;
			else if ((PriveTix.palavra_num + 1) * 56 <= PriveTix.palavra_pesq.length) {
				escreverpalavra(PriveTix.palavra_pesq, PriveTix.palavra_num, pesq);
				escreverpalavra(PriveTix.palavra_final, PriveTix.palavra_num, palavra);
				PriveTix.palavra_peso[PriveTix.palavra_num] = 10;
				PriveTix.palavra_num++;
			}
		}
	}

	/**
	 * Reads dictionary record i (palavra_pesq or palavra_final): 56 bytes at i * 56, 28 chars of
	 * two bytes each as PriveTix.bytetochar reads them (the sum of the two signed bytes), the word
	 * right-aligned after NUL chars, which are dropped.
	 */
	public static String lerpalavra(byte[] registos, int i) {
		StringBuilder palavra = new StringBuilder();
		for (int l = 0; l < 28; l++) {
			char c = (char) (registos[i * 56 + l * 2] + registos[i * 56 + l * 2 + 1]);
			if (c != 0)
				palavra.append(c);
		}
		return palavra.toString();
	}

	/**
	 * Writes a word of at most 28 chars as dictionary record i, the way lerpalavra reads it and
	 * PriveTix.chartobyte stores chars: right-aligned after zero bytes, a char up to 128 as
	 * {0, c} and a higher one as {127, c - 127}.
	 */
	public static void escreverpalavra(byte[] registos, int i, String palavra) {
		int inicio = i * 56 + (28 - palavra.length()) * 2;
		Arrays.fill(registos, i * 56, inicio, (byte) 0);
		for (int l = 0; l < palavra.length(); l++) {
			int val = palavra.charAt(l);
			if (val > 128) {
				registos[inicio + l * 2] = 127;
				registos[inicio + l * 2 + 1] = (byte) (val - 127);
			} else {
				registos[inicio + l * 2] = 0;
				registos[inicio + l * 2 + 1] = (byte) val;
			}
		}
	}

	/**
	 * The searched form of a lower-case word, as the dictionary's _pesq file holds it: á, à, â, ã
	 * become a; é, ê e; í i; ó, ô, õ o; ú u; and ç c.
	 */
	public static String semacentos(String palavra) {
		String com = "áàâãéêíóôõúç", sem = "aaaaeeiooouc";
		StringBuilder s = new StringBuilder(palavra);
		for (int l = 0; l < s.length(); l++)
			if (com.indexOf(s.charAt(l)) >= 0)
				s.setCharAt(l, sem.charAt(com.indexOf(s.charAt(l))));
		return s.toString();
	}

	@Override
	public void onInit(int status) {
	}
}
