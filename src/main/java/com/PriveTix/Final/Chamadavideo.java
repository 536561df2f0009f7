/*
 * Keeps the device awake and past the lock screen while it shows the caller's name and photo above
 * one control, then hands off to chamada once the call ends. onCreate reads numero, looks up the
 * contact, fills the one-entry botoes/botoesimagens lists in actualizabotoes and starts two
 * repeating timers. desenhar builds the layout only after onWindowFocusChanged has measured the
 * frame. One timer moves the scanning highlight and hangs up once the phone reports idle, and the
 * other reloads contact data whenever the static refresh flag is set. Touches, the headset key and
 * that idle check all end in clicar, which acts on the label held in escolha.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Full-screen call screen showing the contact photo and name with a single hang-up button. In
 * scanning mode (PriveTix.varrimento), a moving highlight and a screen-wide overlay button
 * replace direct touch.
 */
public class Chamadavideo extends Activity implements
		View.OnClickListener {

	/**
	 * Pixel size of the frame, set in onWindowFocusChanged. Every size in desenhar derives from
	 * these, so a draw before focus would use zero or values left by an earlier instance.
	 */
	static public int width, height;
	// painel destino
	FrameLayout frame;
	LinearLayout linear;
	/**
	 * comp is the column width, 30% of width; margem is 1 dp converted to pixels and is used only
	 * for the photo's top margin.
	 */
	int nummen, comp, margem;
	LinearLayout.LayoutParams linearParams;
	FrameLayout.LayoutParams frameParams;
	AutoResizeTextView texto;
	/**
	 * btvar and btok are created only in scanning mode; the tick handler and onKeyUp touch them
	 * only when PriveTix.varrimento is true.
	 */
	Button mainButton, btvar, btok;
	// numero
	public static String numero;
	// contacto
	String nome;
	// foto
	Bitmap foto;
	FrameLayout frameimagem;
	ImageView imageView;
	ImageButton callImageButton;
	// botoes
	ArrayList<String> botoes = new ArrayList<String>();
	/**
	 * Parallel to botoes: entry i is the image for label i. actualizabotoes always leaves both
	 * lists with exactly one entry.
	 */
	ArrayList<Bitmap> botoesimagens = new ArrayList<Bitmap>();
	int halfHeight;
	// ecra inicial chamada
	static public int tipo;
	// estado da chamada
	String estado;
	// tamanho do texto
	int tamtexto = 0;
	/**
	 * Label of the last choice, compared case-insensitively in clicar; while it is empty no branch
	 * there matches.
	 */
	String escolha = "";
	// telefone
	TelephonyManager telephony;
	// silencio
	Boolean silencio = false;
	// jadesligou
	Boolean jadesligou = false;
	// timers
	CountDownTimer timer, timerrefresh;

	// pedido para refrescar nome e foto do contacto
	public static boolean refresh = false;
	/**
	 * Both locks are taken in onCreate and given back in onDestroy.
	 */
	KeyguardLock keyguardLock;
	PowerManager.WakeLock wakeLock;
	// hora ultima chamada
	Calendar ultimo;
	/**
	 * Set true in onCreate; nothing in this class sets it back to false.
	 */
	public static boolean iniciou = false;
	// botao do auricular premido
	boolean down;
	// botao seleccionado no varrimento
	public static int chamadavar;
	// botoes a visitar
	public static ArrayList<Button> buttons = new ArrayList<Button>();

	/**
	 * Order matters: the lock and wake settings come first, then numero is needed by both lookups,
	 * and the botoes lists must be filled before desenhar runs from onWindowFocusChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_chamadavideo);
		// Cleared so that a refresh request left over from an earlier instance does not trigger an
		// immediate reload.
		refresh = false;
		// desactivar bloqueio
		keyguardLock = ((KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE))
				.newKeyguardLock("MyKeyguardLock");
		// Lets the screen appear without the user unlocking the device.
		keyguardLock.disableKeyguard();
		// acordar o ecra
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		wakeLock.acquire();
		iniciou = true;
		// valores iniciais
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, getResources().getDisplayMetrics());
		frame = (FrameLayout) findViewById(R.id.frame);
		try {
			// The caller passes the number in the "numero" extra.
			numero = this.getIntent().getStringExtra("numero");
			Log.v("recebi este numero:", "num:" + numero + "gh");
		} catch (Exception E) {
			// Used only when reading the extra throws.
			numero = "900000000";
		}
		Log.v("recebi este numero2:", "num:" + numero + "gh");
		// pesquisar dados
		nome = getContactName(numero);
		// getPhoto falls back to the bundled contact drawable, so foto is set even for unknown
		// numbers.
		foto = getPhoto(numero);
		// receber tipo
		try {
			// Defaults to 0 when the extra is absent.
			tipo = this.getIntent().getIntExtra("tipo", 0);
		} catch (Exception E) {
		}
		// actualizar botoes
		actualizabotoes();
		try {
			PriveTix.chamada = true;
		} catch (Exception E) {
		}
		// telefone
		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The very long duration plus the restart in onFinish make this tick every
		// PriveTix.tempo ms until it is cancelled in onDestroy.
		timer = new CountDownTimer(999999, PriveTix.tempo) {
			@Override
			public void onFinish() {
				start();
			}

			@Override
			public void onTick(long mil) {
				try {
					// The tick is skipped while the headset key is held, which freezes the
					// highlight. buttons has one entry, so chamadavar alternates: 0 to 1 makes
					// buttons.get(1) throw, and the catch hides btvar and returns early; on the
					// next tick 1 to 2 equals size + 1, so it resets to 0 and btvar is shown again
					// over button 0. The highlight therefore blinks, and on hidden ticks the idle
					// check below is not reached.
					if (PriveTix.varrimento && !down) {
						chamadavar++;
						if (chamadavar == buttons.size() + 1) {
							chamadavar = 0;
						}
						btvar.setVisibility(View.VISIBLE);
						btvar.setLayoutParams(buttons.get(chamadavar)
								.getLayoutParams());
					}
				} catch (Exception E) {
					try {
						btvar.setVisibility(View.INVISIBLE);
					} catch (Exception E2) {
					}
					return;
				}
				// tens de desligar
				try {
					// When the call has gone idle, a hang-up is simulated once; jadesligou stops
					// later ticks from repeating it while finish takes effect.
					if (telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE
							&& !jadesligou) {
						escolha = "DESLIGAR";
						// desligar
						clicar();
						// jadesligou
						jadesligou = true;
					}
				} catch (Exception E) {
				}
			}
		};
		timer.start();
		// timerrefresh
		timerrefresh = new CountDownTimer(999999, 100) {
			@Override
			public void onFinish() {
				start();
			}

			@Override
			public void onTick(long mil) {
				// refresh contact photo
				try {
					// Polled every 100 ms. The flag is cleared before reloading, so one request
					// causes exactly one lookup and redraw.
					if (refresh) {
						refresh = false;
						nome = getContactName(numero);
						foto = getPhoto(numero);
						actualizabotoes();
						desenhar();
					}
				} catch (Exception E) {
				}
			}
		};
		timerrefresh.start();
	}

	/**
	 * Rebuilds the choice lists from scratch with only the "DESLIGAR" entry, turns the
	 * speakerphone on and stamps ultimo. Each caller then runs desenhar to show the result.
	 */
	void actualizabotoes() {
		botoes.clear();
		botoesimagens.clear();
		// mensagem inicial
		estado = "A CHAMAR...";
		// primeira linha
		botoes.add(0, "DESLIGAR");
		// Index 0 is what desenhar reads for both the label and the image.
		botoesimagens.add(0, BitmapFactory.decodeResource(getResources(),
				R.drawable.turnoff_call));
		// alta voz
		((AudioManager) this.getSystemService(Context.AUDIO_SERVICE))
				.setSpeakerphoneOn(true);
		// Start of the 3000 ms window that the "LIGAR NOVAMENTE" branch of clicar measures.
		ultimo = Calendar.getInstance();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus arrives after layout, so the frame has its real size here.
		if (hasFocus) {
			// altura
			height = frame.getHeight();
			width = frame.getWidth();
			// limite inferior do texto
			tamtexto = width - height;
			// Example: width 1280 and height 720 give 560 / 10 - 20 = 36; width 800 and height 480
			// give 12, which is raised to 30.
			tamtexto = tamtexto / (10) - 20;
			// valor minimo
			if (tamtexto < 30) {
				tamtexto = 30;
			}

			// desenhar a chamada
			desenhar();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The headset or play/pause key acts as the single switch in scanning mode. Only its
		// release fires a click.
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (action != KeyEvent.ACTION_UP) {
				return true;
			} else if (PriveTix.varrimento) {
				// virtual click
				btok.callOnClick();
				// Releasing the key lets the tick handler move the highlight again.
				down = false;
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every press of these keys is consumed, and the press itself only pauses scanning through
		// down.
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (action == KeyEvent.ACTION_UP) {

				return true;
			}
			if (action == KeyEvent.ACTION_DOWN) {
				down = true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Both timers are cancelled first so that no tick runs against views or locks being torn
		// down.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerrefresh != null) {
			timerrefresh.cancel();
			timerrefresh = null;
		}
		keyguardLock.reenableKeyguard();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// buttons is static and shared. It is cleared only when its first entry still belongs to
		// this instance's frame, so a list already rebuilt by a newer instance is kept.
		if (!buttons.isEmpty() && buttons.get(0).getParent() == frame) {
			buttons.clear();
		}
		super.onDestroy();
	}

	void desenhar() {
		// Every call rebuilds all views from nothing, and the buttons indices must line up with
		// the view ids that buttonEffect and onClick use.
		frame.removeAllViews();
		buttons.clear();
		// dimensoes
		halfHeight = height / 2;
		// Example: width 1280 and height 720 give comp 384 and halfHeight 360.
		comp = (int) (0.3f * width);
		Log.v("altura", "alt" + halfHeight);
		// ///IMAGEM
		// imagem + retangulo
		linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		// LINHA INTERIOR DEBAIXO //////////////
		linear.setBackgroundColor(Color.parseColor("#29AEC2"));
		// Upper panel, comp by halfHeight: the photo takes 0.6 of it (216 px in the example) and
		// the name 0.4 (144 px).
		frameParams = new FrameLayout.LayoutParams(comp, halfHeight);
		frameParams.setMargins(0, 0, (int) (0.1f * width), halfHeight);
		linear.setLayoutParams(frameParams);
		// FOTO CONTACTO /////
		frameimagem = new FrameLayout(this);
		linearParams = new LinearLayout.LayoutParams(comp,
				(int) (0.6f * halfHeight));
		linearParams.setMargins(0, 5 * margem, 0, 0);
		linearParams.gravity = Gravity.TOP;
		frameimagem.setLayoutParams(linearParams);
		// IMAGEM
		// FUNDO
		imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		// IMAGEM
		imageView.setImageBitmap(foto);
		// MEDIDAS DA IMAGEM
		frameParams = new FrameLayout.LayoutParams(comp,
				(int) (0.6f * halfHeight));
		imageView.setLayoutParams(frameParams);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		frameimagem.addView(imageView);
		// LINHA NO CONTACTO /////
		imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setImageResource(R.drawable.circulo_chamadas);
		// MEDIDAS DA IMAGEM
		frameParams = new FrameLayout.LayoutParams(comp,
				(int) (0.6f * halfHeight));
		imageView.setLayoutParams(frameParams);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		frameimagem.addView(imageView);
		linear.addView(frameimagem);
		// NOME /////
		// GERAL
		texto = new AutoResizeTextView(this);
		texto.setId(12);
		// transparente
		texto.setBackgroundColor(Color.TRANSPARENT);
		// texto
		texto.setText(nome);
		// corgeral
		texto.setTextColor(Color.WHITE);
		texto.setGravity(Gravity.CENTER);
		// tamanho da letra
		texto.setTextSize(30);
		// MEDIDAS TEXTO
		linearParams = new LinearLayout.LayoutParams(comp,
				(int) (0.4f * halfHeight));
		linearParams.gravity = Gravity.TOP;
		texto.setLayoutParams(linearParams);
		linear.addView(texto);
		frame.addView(linear);
		// ///FUNDO
		// BOTAO IMAGEM /////////////
		// GERAL
		mainButton = new Button(getApplicationContext());
		// FUNDO
		mainButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
		// MEDIDAS BOTAO
		frameParams = new FrameLayout.LayoutParams(comp, halfHeight);
		// Grey background for the lower half, starting at top offset height / 2 (360 px).
		frameParams.setMargins(0, (int) (height / 2), comp, height);
		frameParams.gravity = Gravity.TOP;
		mainButton.setLayoutParams(frameParams);
		// add
		frame.addView(mainButton);
		// Entry 0 is the view recoloured on touch and the one the scanning highlight copies its
		// layout from.
		buttons.add(0, mainButton);
		// BOTOES TEXTO
		// TEXTO BOTOES /////
		// GERAL
		texto = new AutoResizeTextView(this);
		texto.setId(12);
		// transparente
		texto.setBackgroundColor(Color.TRANSPARENT);
		// texto
		texto.setText(botoes.get(0));
		// corgeral
		texto.setTextColor(Color.BLACK);
		texto.setGravity(Gravity.CENTER);
		// letras
		texto.setTextSize(tamtexto);
		// MEDIDAS TEXTO
		frameParams = new FrameLayout.LayoutParams(comp,
				(int) (0.33f * halfHeight));
		frameParams.setMargins(width - comp, height
				- (int) (0.33f * halfHeight), width, height);
		// Only this second setMargins takes effect. In the example the label is 118 px tall at top
		// 360 + 241 = 601, along the bottom of the grey button.
		frameParams.setMargins(0, (int) (height / 2) + (int) (0.67f * halfHeight),
				comp, height);

		frameParams.gravity = Gravity.TOP;
		texto.setLayoutParams(frameParams);
		// add
		frame.addView(texto);

		// IMAGENS BOTOES
		// GERAL
		callImageButton = new ImageButton(this);
		// COR DE FUNDO
		callImageButton.setBackgroundColor(Color.TRANSPARENT);
		callImageButton.setId(13);
		// IMAGEM
		callImageButton.setImageBitmap(botoesimagens.get(0));
		// MEDIDAS BOTAO
		frameParams = new FrameLayout.LayoutParams(comp,
				(int) (0.67f * halfHeight));
		frameParams.setMargins(width - comp, height - halfHeight, width,
				height - (int) (0.33f * halfHeight));
		// As with the label, the second call decides: a 241 px tall image from top 360, above the
		// label.
		frameParams.setMargins(0, (int) (height / 2), comp, height
				- (int) (0.33f * halfHeight));

		frameParams.gravity = Gravity.TOP;
		callImageButton.setLayoutParams(frameParams);

		callImageButton.setScaleType(ScaleType.FIT_CENTER);
		// add
		frame.addView(callImageButton);
		// MOVER
		if (!PriveTix.varrimento) {
			// FORMAS BOTOES /////
			// GERAL
			mainButton = new Button(getApplicationContext());
			// COR DE FUNDO
			mainButton.setBackgroundColor(Color.TRANSPARENT);
			// BOTAO NAME
			mainButton.setId(0);
			// MEDIDAS BOTAO
			frameParams = new FrameLayout.LayoutParams(comp, halfHeight);
			frameParams.setMargins(0, (int) (height / 2), comp, height);
			frameParams.gravity = Gravity.TOP;
			// Transparent overlay with id 0, placed over the grey button. onClick uses that id as
			// the index into botoes, and buttonEffect uses it as the index into buttons.
			mainButton.setLayoutParams(frameParams);
			// EFEITO TOQUE
			buttonEffect(mainButton);
			mainButton.setOnClickListener(this);
			// add
			frame.addView(mainButton);
		} else {

			// BOTAO VAR ////////////
			// GERAL
			btvar = null;
			// Highlight frame that the tick handler moves onto buttons.get(chamadavar).
			btvar = new Button(this);
			// FUNDO
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				Drawable drawable = (Drawable) getResources().getDrawable(
						R.drawable.varrimento);
				btvar.setBackground(drawable);
			} else {
				Drawable drawable = (Drawable) getResources().getDrawable(
						R.drawable.varrimento);
				btvar.setBackgroundDrawable(drawable);
			}
			// MEDIDAS
			btvar.setLayoutParams(buttons.get(0).getLayoutParams());
			// add varrimento
			frame.addView(btvar);

			// BOTAO O ////////////
			// GERAL
			btok = new Button(getApplicationContext());
			// FUNDO BOTOES////////
			// COR DE FUNDO
			btok.setBackgroundColor(Color.TRANSPARENT);
			// BOTAO OK
			btok.setId(2);
			// MEDIDAS BOTAO
			frameParams = new FrameLayout.LayoutParams(width, height);
			// Transparent full-screen button added last so it lies on top, which makes any touch
			// act as the switch.
			frameParams.setMargins(0, 0, width, height);
			frameParams.gravity = Gravity.TOP;
			btok.setLayoutParams(frameParams);
			// EFEITO TOQUE
			buttonEffect(btok);
			// The same click is also fired from onKeyUp through callOnClick.
			btok.setOnClickListener(this);
			// add ok
			frame.addView(btok);
		}

	}

	/**
	 * Touch feedback. It colours the entry in buttons that matches the touched view's id, or in
	 * scanning mode the entry at chamadavar, orange on press and grey on release. Returning false
	 * leaves the event unconsumed, so the click listener still fires. Indices that do not exist
	 * are swallowed by the catch.
	 */
	public static void buttonEffect(View Boto) {
		Boto.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View bt, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					Log.v("botoes", "down");
					try {
						if (!PriveTix.varrimento) {
							// The overlay has id 0, so this colours the grey background button.
							buttons.get(bt.getId()).setBackgroundColor(
									Color.parseColor("#FF6600"));
							buttons.get(bt.getId()).invalidate();
						} else {
							// In scanning mode btok's id 2 is ignored in favour of the highlighted
							// index.
							buttons.get(chamadavar).setBackgroundColor(
									Color.parseColor("#FF6600"));
							buttons.get(chamadavar).invalidate();
						}
					} catch (Exception e) {
					}
					break;
				// Restores #F2F2F2, the colour desenhar gives the background button.
				case MotionEvent.ACTION_UP:
					Log.v("botoes", "UP");
					try {
						if (!PriveTix.varrimento) {
							buttons.get(bt.getId()).setBackgroundColor(
									Color.parseColor("#F2F2F2"));
							buttons.get(bt.getId()).invalidate();
						} else {
							buttons.get(chamadavar).setBackgroundColor(
									Color.parseColor("#F2F2F2"));
							buttons.get(chamadavar).invalidate();
						}
					} catch (Exception e) {
					}
					break;
				}

				// RETURN
				return false;
			}
		});
	}

	// get photo
	public Bitmap getPhoto(String number) {
		// query
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		// Looks up the contact id by phone number. Only the _ID column is requested.
		ContentResolver contentResolver = getContentResolver();
		Cursor contactLookup = contentResolver.query(uri, new String[] {
				BaseColumns._ID }, null, null, null);
		// move to 1st
		if (contactLookup.moveToFirst()) {
			// get photo
			long personId;
			// The cursor is closed right after the id is read, so the photo lookup below does not
			// depend on it.
			personId = contactLookup.getLong(contactLookup
					.getColumnIndex(BaseColumns._ID));
			contactLookup.close();
			// id
			Uri person = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, personId);
			// photo
			if (person != null) {

				// photo stream
				InputStream photo_stream = ContactsContract.Contacts
						.openContactPhotoInputStream(contentResolver, person);
				// return {original if not possible}
				if (photo_stream != null) {
					// The decoded bitmap is returned as is, and the stream is closed afterwards.
					Bitmap bitmap = BitmapFactory.decodeStream(photo_stream);
					try {
						photo_stream.close();
					} catch (Exception E) {
					}
					return bitmap;
				} else {
					return BitmapFactory.decodeResource(getResources(),
							R.drawable.contact);
				}
			} else {

				return BitmapFactory.decodeResource(getResources(),
						R.drawable.contact);
			}
		} else {
			contactLookup.close();

			return BitmapFactory.decodeResource(getResources(),
					R.drawable.contact);
		}
	}

	// get contact name
	private String getContactName(String phoneNumber) {
		// The number is first parsed as an int only to catch negative values. Text that does not
		// parse leaves test at 0 and goes on to the lookup.
		int test = 0;
		try {
			test = Integer.parseInt(phoneNumber);
		} catch (Exception E) {
		}
		// pesquisa se existir na BD
		if (test < 0 || phoneNumber.equals("null")) {

			// Example: "-1", or the literal text "null", returns "Desconhecido" without querying.
			return "Desconhecido";
		} else {
			// nome
			String name = phoneNumber;
			// id
			String[] projection = new String[] { PhoneLookup.DISPLAY_NAME,
					PhoneLookup._ID };
			// nome
			Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			Cursor cursor = getContentResolver().query(contactUri, projection,
					null, null, null);
			// pesquisar
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Takes the first match. Without a match the number itself is returned as the
					// name.
					name = cursor
							.getString(cursor
									.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				}
				// fechar cursor
				cursor.close();
			}
			// retornar dados

			return name;
		}
	}

	// click
	@Override
	public void onClick(View v) {
		// In scanning mode a click counts only while the highlight is visible, which by the tick
		// trace above means it is on button 0. Otherwise escolha keeps its previous value.
		int i = 0;
		// varrimento
		if (PriveTix.varrimento) {
			// ecra de varrimento
			if (btvar.getVisibility() == View.VISIBLE) {
				// escolha
				escolha = botoes.get(0);
				// aviso
				Log.v("clicou na ", escolha);
				// Restarts the highlight cycle from the first entry.
				chamadavar = 0;
			}
		} else {
			// Only the overlay with id 0 has this listener in normal mode, so this resolves to
			// botoes.get(0).
			i = v.getId();
			// escolha
			escolha = botoes.get(i);
			// aviso
			Log.v("clicou na ", escolha);
		}
		// clicou
		clicar();

	}

	/**
	 * Dispatches on escolha. Most branches that change the screen reset tipo, call actualizabotoes
	 * and redraw; the others start another activity and finish.
	 */
	void clicar() {
		// normal
		if (escolha.equalsIgnoreCase("DESLIGAR")) {
			// desligar chamada
			try {
				// endCall is reached through CallAndSMSListener. Both exceptions and a missing
				// method are swallowed, so the steps below are skipped on failure.
				CallAndSMSListener.telephonyService.endCall();
				if (silencio) {
					((AudioManager) this.getSystemService(Context.AUDIO_SERVICE))
							.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
				jadesligou = true;
				// The speakerphone is turned off only after actualizabotoes, which would otherwise
				// switch it back on.
				tipo = 2;
				actualizabotoes();
				((AudioManager) this.getSystemService(Context.AUDIO_SERVICE))
						.setSpeakerphoneOn(false);
				desenhar();
			} catch (Exception | NoSuchMethodError L) {
			}
			// Runs whether or not the hang-up succeeded.
			finish();
			// chamada - passar numero
			Intent centralIntent = new Intent(this, chamada.class);
			centralIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			centralIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			centralIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// String concatenation turns a null numero into "null", which getContactName treats as
			// unknown.
			centralIntent.putExtra("numero", "" + numero);
			centralIntent.putExtra("tipo", 2);
			startActivity(centralIntent);
		} else if (escolha.equalsIgnoreCase("ATENDER")) {
			try {
				// Sends an ordered media-button broadcast carrying a key-up headset-hook event,
				// restricted to receivers holding CALL_PRIVILEGED.
				Intent headSetUnPluggedintent = new Intent(
						Intent.ACTION_MEDIA_BUTTON);
				KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				headSetUnPluggedintent.putExtra(Intent.EXTRA_KEY_EVENT,
						downEvent);
				sendOrderedBroadcast(
						headSetUnPluggedintent,
						"android.permission.CALL_PRIVILEGED");
				finish();
			} catch (Exception error) {
				Log.v("atender", "erro" + 0);
				Toast.makeText(getApplicationContext(), "error " + 0,
						Toast.LENGTH_LONG).show();
			}

		} else if (escolha.equalsIgnoreCase("LIGAR NOVAMENTE")) {
			// ligar
			Calendar ag = Calendar.getInstance();
			// Redials only more than 3000 ms after ultimo and only for known contacts. Example:
			// ultimo at 12.000 s and a click at 14.500 s gives 2500, so nothing happens.
			if (ag.getTimeInMillis() - ultimo.getTimeInMillis() > 3000
					&& !getContactName(numero).equalsIgnoreCase("desconhecido")) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Uri.encode(numero)));
				startActivity(intent);
				finish();
			}
		} else if (escolha.equalsIgnoreCase("DESLIGAR ALTA VOZ")) {
			// DESLIGAR ALTA VOZ
			((AudioManager) this.getSystemService(Context.AUDIO_SERVICE))
					.setSpeakerphoneOn(false);
			// ALTAVOZ
			tipo = 1;
			actualizabotoes();
			desenhar();
		} else if (escolha.equalsIgnoreCase("LIGAR ALTA VOZ")) {
			// ALTA VOZ
			tipo = 0;
			actualizabotoes();
			desenhar();
		} else if (escolha.equalsIgnoreCase("INÍCIO")) {
			// Opens the main PriveTix screen only when PriveTix.numerodecont is 0, and finishes
			// this screen in either case.
			if (PriveTix.numerodecont == 0) {
				// main
				Intent centralIntent = new Intent(this, PriveTix.class);
				startActivity(centralIntent);
			}

			finish();
		} else if (escolha.equalsIgnoreCase("SILENCIAR TOQUE")) {
			// silenciar toque
			try {
				((AudioManager) this.getSystemService(Context.AUDIO_SERVICE))
						.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				// silencio records the change so that the hang-up branch restores normal ringing.
				silencio = true;
				tipo = 4;
				actualizabotoes();
				desenhar();
			} catch (Exception L) {
				Log.v("Silenciar", "erro" + L);
			}
		} else if (escolha.equalsIgnoreCase("SILENCIADO")) {
			// repor toque
			try {
				((AudioManager) this.getSystemService(Context.AUDIO_SERVICE))
						.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				// Sets silencio back to false and ringing to normal mode.
				silencio = false;
				tipo = 3;
				actualizabotoes();
				desenhar();
			} catch (Exception L) {
				Log.v("Silenciar", "erro" + L);
			}

		}
	}
}
