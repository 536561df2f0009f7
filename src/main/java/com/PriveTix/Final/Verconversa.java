/*
 * Shows one SMS conversation for a phone number, reading it from the SMS content provider into the
 * static mensagens list and drawing the latest maximo messages, starting at offset, as bubbles
 * above a bottom bar of four commands: back, write, up and down. desenharSms rebuilds the whole
 * FrameLayout on every change, and the key overlay it adds depends on the user's input mode:
 * direct touch columns, switch scanning through a full-screen btok, or area scanning through a
 * full-screen btarea. Several CountDownTimers run the scan highlight, the progress bar, the area
 * sweep, reload on the static refresh flag, scroll to the end, dim the screen and close on
 * PriveTix.fechar. The static down flag, set while a switch or key is held or the screen is
 * dimmed, pauses the scan timers. onClick is the single place where a chosen key index acts,
 * whichever mode picked it.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Verconversa  extends Activity implements View.OnClickListener,TextToSpeech.OnInitListener {

	/**
	 * Speech engine for spoken scan feedback; say() flushes its queue so only the latest key label
	 * is heard.
	 */
	TextToSpeech talker; 
	String nome="";
	/**
	 * Static so other code can read the loaded conversation; getconversa clears and refills it in
	 * date order.
	 */
	public static ArrayList<Mensagem> mensagens=new ArrayList<Mensagem>();
	/**
	 * Phone number of the open conversation, with spaces removed and a leading plus prefix cut in
	 * onCreate.
	 */
	public static String numero="";
	/**
	 * Number of messages drawn at once; onCreate replaces it with the user's nummensagens setting.
	 */
	int maximo=4;
	/**
	 * Index of the key the scan highlight is on; descobreidclique also sets it to the key hit in
	 * area mode.
	 */
	public static int var=0;
	String num="";
	/**
	 * baixo asks timerscroll to jump to the bottom once the list exists; passou is false for the
	 * first tick after a scan wrap or a press, so that tick shows the key without advancing.
	 */
	boolean baixo,passou=false,spek;
	int id=0;
	/**
	 * Labels of the four bottom commands; index 0 back, 1 write, 2 up, 3 down. An empty label
	 * hides that key from scanning, hit tests and direct clicks.
	 */
	String[] teclas;
	String[] result;
	AudioManager manager;
	int mode;
	int maxvar=0,feedbackX,feedbackY;
	FrameLayout.LayoutParams lp,lpp;
	Button bt,btok,btvar;
	ImageButton btarea;
	FrameLayout frame;
	LinearLayout.LayoutParams ll;
	TextView tvtexto;
	AutoResizeTextView texto;
	ScrollView sv;
	ImageButton btvarfeedback,b1;
	LinearLayout lin,titulo;
	CountDownTimer timer,timerarea,timerdesliga,timerfeedback,timerrefresh,timerscroll;
	ImageView imagem;
	Button btpreto;
	WindowManager.LayoutParams janela;
	Typeface tf;//tipo de letra
	Calendar ultimo;
	long ultimotempo;
	float valorluz;
	public static boolean entrei;
	public static int width,height;
	boolean fez;
	/**
	 * True while the screen is dimmed and the black btpreto overlay covers everything.
	 */
	Boolean apagou=false;
	/**
	 * Static so buttonEffect can set it; while true the scan, feedback and area timers do nothing.
	 */
	static boolean down=false;
	int margem,salto,alt,numfeedback,nummen;
	MySQLiteHelper db;
	String numespacos;
	/**
	 * Index in mensagens of the first message drawn; kept between 0 and mensagens.size()-maximo by
	 * the up and down commands.
	 */
	int offset=0;
	int tamtextosms=15;
	/**
	 * scrool is the saved vertical scroll of the message list, reapplied after each redraw;
	 * lintamanho is how far the list overflows its 70% high viewport, used to decide when down is
	 * at the end.
	 */
	int scrool=0,lintamanho=1;
	public static boolean entregue;
	//matriz das colunas e linhas das linhas botoes
	int[][] botoes=new int[9][];
	/**
	 * Static flag read every 750 ms by timerrefresh; setting it from elsewhere makes this screen
	 * reload the conversation.
	 */
	public static boolean refresh;
	int  compclick=0, altclick=0;
	/**
	 * Per menu level, the grid of keys shown (linhas by colunas) and how many rows one click
	 * selects (linhasclick); clicar derives the next level from these.
	 */
	int[] linhas={1,1,1,1,1,1,1,1,1},colunas={4,4,4,4,4,4,4,4,4},
			linhasclick={2,2,2,2,2,2,2,2,2};
	int tempofeedback;
	boolean cima=false,areabaixo=false;
	static boolean escolheu=false;
	/**
	 * saltox and saltoy are the pixel steps of the area sweep; intervalo is the sweep tick in ms.
	 */
	int saltox=0,saltoy=0,intervalo=50;
	static int numlinha=0;
	/**
	 * colunasclick holds, per level, how many columns one click spans; nivel is the current menu
	 * level, 0 being the full bar.
	 */
	static int colunasclick[] = {4, 4, 4, 4, 4, 4, 4, 4, 4},nivel=0;
	/**
	 * Scale for the feedback bar speed: about 1 for a normal scan step, about 2 when the first key
	 * stays lit for two ticks after a wrap.
	 */
	float vezes;
	int comp;
	public static boolean nova;
	int clickaux=0;
	int tamtexto;
	ArrayList<Integer> auxlist = new ArrayList<Integer>();
	public static ArrayList<ImageButton> buttons=new ArrayList<ImageButton>();//guarda os botoes do varrimento da zona do sms
	boolean saiu;
	private CountDownTimer timerv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu=false;
		// Sweep interval for area scanning comes from the current user's row/column time.
		intervalo=PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_verconversas);
		// Order matters: onClick and clicar treat the key index 0..3 as back, write, up and down.
		teclas=new  String[]{getString(R.string.voltar),getString(R.string.escrever),
				getString(R.string.para_cima),getString(R.string.para_baixo)};


		db=new MySQLiteHelper(this);
		frame=(FrameLayout) findViewById(R.id.frame);
		try{
			numero= getIntent().getStringExtra("numero");}catch(Exception ex){}


		//retira espaços
		numero=numero.replace(" ", "");
		// A number longer than 9 characters that contains a plus loses its first four characters,
		// so "+" plus three digits plus nine digits becomes the nine digits.
		if(numero.length()>9 && numero.contains("+"))numero=numero.substring(4);

		try{
			baixo= getIntent().getBooleanExtra("baixo",true);}catch(Exception ex){}

		try{
			entregue= getIntent().getBooleanExtra("entregue",true);}catch(Exception ex){}

		try{
			nova= getIntent().getBooleanExtra("nova",false);}catch(Exception ex){}

		tamtextosms=PriveTix.utilizadores.get(PriveTix.idutilizador).tamanhotexto;
		maximo=PriveTix.utilizadores.get(PriveTix.idutilizador).nummensagens;

		// In direct mode each level's click span becomes the user's column count; with 4 columns
		// one click picks a single key, with 2 one click picks a pair.
		if(!PriveTix.varrimento)for(int i=0;i<linhasclick.length;i++){
			linhasclick=new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
			colunasclick[i]=PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;

		}
		else				{
			// In scanning mode every level keeps a span of 4 columns by 1 row.
			linhasclick=new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
			 colunasclick=new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};
		}
		// Level 0 always starts as the full bar of keys 0 to 3.
		nivel =0;
		botoes[0]=new int[]{0,1,2,3};

		entrei=true;
		btok = new Button(this);
		btok.setBackgroundColor(Color.TRANSPARENT);
		btok.setOnClickListener(this);
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, getResources().getDisplayMetrics());

		//salto principal
		salto = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60, getResources().getDisplayMetrics());


		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
		// Must run before offset and the contact name are worked out, since both use the loaded
		// list.
		getconversa(numero);
		

		nome=getContactName(numero);
		// Shows the newest messages: with 10 messages and maximo 4, offset is 6 and messages 6 to
		// 9 are drawn.
		offset=mensagens.size()-maximo;

		if(offset<0)offset=0;

		// Clears the new-message marks kept in the local database for this number.
		apagarnovas(numero);
		ultimo=Calendar.getInstance();
		// The activity is its own OnInitListener; onInit does nothing.
		talker = new TextToSpeech(this, this);

		
		fez=false;

		//com auscultadores ligados o feedback falado sai pelo altifalante
		if (PriveTix.varrimento && PriveTix.utilizadores.get(PriveTix.idutilizador).feedback
				&& (manager=(AudioManager) this.getSystemService(AUDIO_SERVICE)).isWiredHeadsetOn() && !PriveTix.colunaligada()){
			fez=true;
			mode=manager.getMode();
			spek=manager.isSpeakerphoneOn();
			// Forces spoken feedback to the loudspeaker while a wired headset is in; mode and spek
			// are saved first so onDestroy can put them back.
			manager.setWiredHeadsetOn(false);
			manager.setSpeakerphoneOn(true);
			manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
			manager.setMode(AudioManager.MODE_IN_COMMUNICATION);

		}


		// Every timer here is 999999 ms long and restarts itself in onFinish, so it acts as an
		// endless periodic tick. This one ticks every PriveTix.tempo ms and drives switch
		// scanning.
		timer=new CountDownTimer(999999, PriveTix.tempo){

			// Each tick first backs out one menu level if 5 s passed since ultimo; in scanning
			// mode ultimo is reset every tick, so this back-off only acts in the other modes or
			// while down is set.
			public void onTick(long millisUntilFinished) {
				
				try{	
					if (Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()>5000) {
						if(nivel>0){
							nivel--;
							desenharSms();
						}
						ultimo=Calendar.getInstance();
					}
					// Scanning only advances while no switch is held and the screen is not dimmed.
					if(PriveTix.varrimento && !down ){


						ultimo=Calendar.getInstance();

						// After a wrap or a press the highlight is placed on the current key for
						// one tick without moving.
						if( !passou){
							passou=true;

							btvar.setLayoutParams(buttons.get(var).getLayoutParams());

						}

						else
						{
							// Steps to the next non-empty label; reading past the end throws, is
							// caught, and var is then equal to teclas.length.
							var++;
							try{

								while (teclas [var].equals("") && var<teclas.length)var++;
							}catch(Exception ex){
							}

							// On wrap the scan returns to key 0 and, with passou false, key 0
							// stays lit for two ticks, so vezes is about 2 to slow the bar to
							// match.
							if(var==teclas.length){
								passou=false;
								var=0;
								// ultimo was just reset, so the elapsed part is near 0 and vezes
								// comes out near 2 here and near 1 in the branch below.
								vezes=((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/(float) PriveTix.tempo)+1;
							}else{  

								vezes=((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/(float) PriveTix.tempo);
							}



							btvar.setLayoutParams(buttons.get(var).getLayoutParams());

							// Speaks the label of the highlighted key, lower-cased, when spoken
							// feedback is on.
							if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedback)say(teclas[botoes[nivel][var]].toLowerCase());
							lpp=(FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();

							// The feedback bar restarts from the top-left corner of the newly
							// highlighted key.
							feedbackY=lpp.topMargin;
							feedbackX=lpp.leftMargin;


						}
					}

				}catch(Exception ex){}

			}

			public void onFinish() {
				
				start();

			}
		};
		timer.start();



		// Polls the shared PriveTix.fechar flag so another screen or onPause can close this one.
		timerv=new CountDownTimer(999999, 750){
			public void onTick(long millisUntilFinished){
				if(PriveTix.fechar)finish();
			}
			public void onFinish() {start();}};
			timerv.start();


			timerrefresh=new CountDownTimer(999999, 750){
				public void onTick(long millisUntilFinished){
					try{
					
					// Nothing happens until the static refresh flag is set; it is cleared only
					// after the reload is done.
					if(!refresh)return;
					getconversa(numero);
					refresh=false;
					offset=mensagens.size()-maximo;
					if(offset<0)offset=0;
					apagarnovas(numero);
					//	verificar posivel scroll
					if ((scrool= (int) ((lin.getHeight() -height*0.7))+100)>-height*0.7){
						// The test above holds for any list height of zero or more, so this runs
						// as soon as lin exists; a short list gives a negative value, clamped to 0
						// here.
						if(scrool<0)scrool=0;
						lintamanho	= (int) ((lin.getHeight() -height*0.7));
						baixo=false;
					}
					actualizateclas();
					desenharSms();
					
			}catch(Exception ex){}
				}
				public void onFinish() {start();}};
				timerrefresh.start();


				//--------------------------------------------------Scrool------------------------------
				timerscroll=new CountDownTimer(999999, 750){
					public void onTick(long millisUntilFinished){
					try{	
						// Once the list has been scrolled to the end, baixo is false and the timer
						// cancels itself.
						if( !baixo){cancel();timerscroll=null;}else{

							// Same end-of-list scroll as the refresh timer; it runs once, since
							// baixo is cleared.
							if ((scrool= (int) ((lin.getHeight() -height*0.7))+100)>-height*0.7){
								if(scrool<0)scrool=0;
								lintamanho=(int) ((lin.getHeight() -height*0.7));
								baixo=false;
								actualizateclas();
								desenharSms();
							}
							
						}
						
					}catch(Exception ex){}
					}
					
					public void onFinish() {start();}};
					timerscroll.start();
					
					ultimo=Calendar.getInstance();

					//-------------------------------------------------------------------Feedback por variacao----------



					if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
						feedbackX=0;
						feedbackY=0;
						// Starts the bar at double length, like the first key after a scan wrap.
						vezes=((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/(float) PriveTix.tempo)+1;
						// Splits one scan period into bar steps: 100 steps for periods of 2000 ms
						// or more, else tempo/20, so 1000 ms gives 50 steps.
						if( PriveTix.tempo/100>=20) numfeedback=100;
						else numfeedback=PriveTix.tempo/20;

						// Integer division happens before the 0.5 is added, so 1000 ms with 50
						// steps gives a 20 ms tick.
						timerfeedback=new CountDownTimer(999999, Float.valueOf(PriveTix.tempo/numfeedback+0.5f).intValue()){
							public void onTick(long millisUntilFinished){
								try{	
									if(PriveTix.varrimento && !down ){

										//avanca a barra de feedback ao longo da tecla
										feedbackX=(int) (feedbackX+((buttons.get(var).getWidth())/((numfeedback)*vezes)));
										
										// The bar is ten margins wide and as tall as a key, moved
										// only by its left margin.
										lpp=new FrameLayout.LayoutParams(margem*10,altclick);
										lpp.setMargins(feedbackX,feedbackY,0,0);
										lpp.gravity=Gravity.TOP;

										btvarfeedback.setLayoutParams(lpp);


									}

								}catch(Exception ex){}

							}

							public void onFinish() {start();}};
							timerfeedback.start();
					}

					//-----------------------------------Varrimento por tipo de clique----------------------
					if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
						// Transparent full-screen button that takes every touch in area scanning;
						// desenharSms adds it over the keys.
						btarea= new ImageButton(this);
						btarea.setBackgroundColor(Color.TRANSPARENT);

						// Each release moves the area selection one stage on: start an x sweep,
						// pick x, pick y, then hit-test and fire btok.
						btarea.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View view, MotionEvent touchevent) {
								// While areaclik.espera is set, a release is handled by the
								// confirm branch below instead.
								if (touchevent.getAction() == MotionEvent.ACTION_UP && !areaclik.espera) {

										// cima and areabaixo, if set, only swallow one release.
										if(cima){
											cima=false;


										}else  if(areabaixo){
											areabaixo=false;


										} else 	if(!areaclik.fazerx && !areaclik.fazery) 	{
											// First stage: the sweep offsets restart at 0 and each
											// step is 1% of the area size, at least 1 px.
											areaclik.arrayx=0;
											areaclik.arrayy=0;
											// With width 1080 and numarea 4, cmp is 270 and saltox
											// is 2, so a full x sweep takes 135 ticks.
											saltox=(int) (areaclik.cmp*0.01f);
											if(saltox<1)saltox=1;
											saltoy=(int) (areaclik.alt*0.01f);
											
											if(saltoy<1)saltoy=1;
											
											areaclik.fazerx=true;
											// Centres the area on the touch point and clamps it
											// inside the screen; a touch at x 100 with cmp 270
											// gives -35, clamped to 0.
											areaclik.x=touchevent.getRawX() - areaclik.cmp / 2;
											if (areaclik.x < 0) areaclik.x = 0;
											else if (areaclik.x + areaclik.cmp > width) areaclik.x = width - areaclik.cmp;
											areaclik.y=touchevent.getRawY() - areaclik.alt / 2;
											if (areaclik.y < 0) areaclik.y = 0;
											else if (areaclik.y + areaclik.alt > height) areaclik.y = (int) (height - areaclik.alt);

										} else if (areaclik.arrayx==0){//primeira escolha x
											// The x sweep ran out and was reset, so this release
											// restarts it.
											areaclik.fazerx=true;

										}else if (areaclik.arrayy==0){//primeira escolha y

											// Stops the x sweep at the chosen offset and sets a
											// one-second wait mark in areaclik.esp with espera
											// raised.
											areaclik.fazerx=false;

											areaclik.esp=Calendar.getInstance();
											areaclik.ultim=Calendar.getInstance();
											areaclik.esp.add(Calendar.MILLISECOND,1000);
											areaclik.espera=true;
										} else{//segunda escolha x e y
											// Final stage: the point is the area origin plus both
											// sweep offsets; a hit on a non-empty key sets var and
											// acts through btok.
											areaclik.fazerx=false;
											areaclik.fazery=false;

											float cliquex=areaclik.x+areaclik.arrayx;
											float cliquey=areaclik.y+areaclik.arrayy;

											areaclik.arrayx=0;
											areaclik.arrayy=0;
											if (descobreidclique(cliquex,cliquey)>-1 ){
												btok.callOnClick();

											}
										}
										
									} else if (touchevent.getAction() == MotionEvent.ACTION_UP && areaclik.espera){

										// Confirm branch: ends both sweeps and tests the current
										// point as the pick.
										areaclik.espera=false;
										areaclik.fazerx=false;
										areaclik.fazery=false;
										float cliquex=areaclik.x+areaclik.arrayx;
										// Releasing while areaclik.espera is set confirms the
										// current point, with y moved down by 5 px.
										float cliquey=areaclik.y+areaclik.arrayy+5;

										areaclik.arrayx=0;
										areaclik.arrayy=0;

										if (descobreidclique(cliquex,cliquey)>-1 ){
											btok.callOnClick();

										}

									}else return false;

									// Only releases are consumed; other actions return false.
									return true;

								
							}
						});

						// Advances the area sweep every intervalo ms, x first, then y.
						timerarea=new CountDownTimer(999999, intervalo){
							public void onTick(long millisUntilFinished){
								if(!down){
									// When the x offset reaches the area width the whole selection
									// resets, so the user must start over.
									if (areaclik.fazerx) {
										areaclik.arrayx+=saltox;
										if (areaclik.arrayx>=areaclik.cmp) {
											areaclik.arrayx=0;
											areaclik.fazerx=false;
											areaclik.fazery=false;
											escolheu=false;
										}
									}else
										if (areaclik.fazery) {
											// Same reset when the y offset passes the area height.
											areaclik.arrayy+=saltoy;
											if(areaclik.arrayy>=areaclik.alt) {
												areaclik.arrayx=0;
												areaclik.arrayy=0;
												areaclik.fazery=false;
												escolheu=false;
											}
										}


								}
							}
							public void onFinish() {start();}};
							timerarea.start();

					}



					//-------------------------------------------------------- Controla o brilho do ecran------------------------------------------------

							ultimotempo=Calendar.getInstance().getTimeInMillis();
							// Saves the current window brightness so onClick can restore it after
							// dimming.
							janela = getWindow().getAttributes();
							valorluz = janela.screenBrightness ;
							apagou=false;
							
							// Black button that starts at zero size and covers the screen when
							// dimmed; desenharSms adds it last so it sits on top, and its click
							// only wakes the screen.
							btpreto = new Button(this);
							btpreto.setBackgroundColor(Color.BLACK);
							btpreto.setOnClickListener(this);

							lp = new FrameLayout.LayoutParams(0, 0);
							lp.setMargins(0, 0, 0,0);
							lp.gravity = Gravity.TOP;
							btpreto.setLayoutParams(lp);
							// Checks every 750 ms whether the user has been idle for tempodesliga
							// ms since the last onClick.
							timerdesliga=new CountDownTimer(999999, 750){
								public void onTick(long millisUntilFinished){
									if(Calendar.getInstance().getTimeInMillis()-ultimotempo>=PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga){

												// Dims the screen and sets down, which pauses
												// scanning until the next click.
												janela.screenBrightness =0.1f;
												getWindow().setAttributes(janela);
												apagou=true;
												down=true;

												// Grows the black overlay to full screen so the next
												// touch goes to it.
												lp=new FrameLayout.LayoutParams(width,height);
												lp.setMargins(0,0,0,0);
												lp.gravity=Gravity.TOP;
												btpreto.setLayoutParams(lp);

										}

								}
								public void onFinish() {start();}};
								timerdesliga.start();
								
					}


					/**
					 * Returns the index of the first non-empty key whose layout rectangle contains
					 * the point and stores it in var, or -1 if there is none.
					 */
					int descobreidclique(float x,float y){
						for(int i=0;i<buttons.size();i++){
							// Keys with empty labels can't be picked.
							if(teclas[i].equals(""))continue;
							lpp=(FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
							Log.v("descobre "+x+ " y "+y,"left "+lpp.leftMargin+" right "+ lpp.rightMargin+ " id:"+buttons.get(i).getId());
							// Tests against leftMargin and width rather than rightMargin, since
							// the right margins set in desenharSms don't give the right edge.
							if (x>=lpp.leftMargin && (x<=  lpp.leftMargin+ lpp.width ) && ( y>=lpp.topMargin && y<=lpp.topMargin  +lpp.height)){
								 var=i;
								return i;
							}

						}
						return -1;
					}

					@Override
					protected void onPause() {
						// Leaving any other way than through a command closes the screen and
						// raises the shared fechar flag.
						try
						{
							// Leaving without saiu set, unless PriveTix.chamada is set,
							// raises the shared fechar flag, which timerv also watches, and closes
							// this screen.
							if(!saiu)if( !PriveTix.chamada){	PriveTix.fechar=true;	finish();}
						}catch(Exception ex){}
						super.onPause();
					}

					@Override
					public void onWindowFocusChanged(boolean hasFocus)
					{

						// Screen size is known only once the window has focus, so the first full
						// draw happens here.
						if (hasFocus) {

							// width and height are static, so other code can read the last
							// measured screen size.
							Display display = getWindowManager().getDefaultDisplay();
							width = display.getWidth();
							height= display.getHeight();

							//desenhar teclas
							tamtexto=((width-height)/10)-20;
							// Key label size comes from width minus height over 10, less 20, with
							// 30 as the least; a 1920 by 1080 screen gives 64.
							if(tamtexto<30)tamtexto=30;
							// Before the list is measured, its overflow is taken as 70% of screen
							// height.
							lintamanho	= (int) ((height *0.70));
							actualizateclas();
							desenharSms();
						}
					}

					/**
					 * Speaks the text at once, dropping anything still queued.
					 */
					public void say(String text2say){
						talker.speak(text2say,TextToSpeech.QUEUE_FLUSH, null);}
					
					@Override
					public boolean onKeyUp(int keyCode, KeyEvent event) {
						// Keys 79 and 85 are the headset hook and media play/pause keys, used as
						// switch input.
						int action = event.getAction();

						//se o codigo não for igual a 79 ou 85 executa o padrao
						switch (keyCode) {

						// Only the release acts; onKeyDown has already set down while held.
						case 79: case 85:
							if (action != KeyEvent.ACTION_UP)return (true);
							
							// In area mode a synthetic press and release on btarea advance the
							// area selection stage.
							if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
								btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
								btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

								down=false;
								return (true);
							}
							// In scanning mode the release picks the highlighted key through btok.
							if(PriveTix.varrimento){
								btok.callOnClick();
								down=false;
								return (true);
							}
							break;


						// Key 4 is Back; returning to the conversation list sets saiu so onPause
						// does not raise fechar.
						case 4: //botao voltar

							Intent	intt = new Intent(this,Sms.class);
							startActivity(intt);
							saiu=true;
							finish();
							return true;

						}
						return super.onKeyUp(keyCode, event);
					}

					@Override
					public boolean onKeyDown(int keyCode, KeyEvent event) {
						int action = event.getAction();

						//se o codigo não for igual a 79 ou 85 executa o padrao
						switch (keyCode) {

						// Holding the switch sets down, which freezes scanning until the key comes
						// up.
						case 79: case 85:
							if (action == KeyEvent.ACTION_UP)return (true);
							else if (action == KeyEvent.ACTION_DOWN)down=true;
							return (true);


							// Back key down is consumed so only its release in onKeyUp acts.
							case 4: //botao voltar


								return (true);

							}
							return super.onKeyDown(keyCode, event);
						}

						@Override
						protected void onUserLeaveHint() {

							// Home or a task switch closes this screen.
							finish();
							super.onUserLeaveHint();

						}
						/**
						 * Cancels every repeating timer; each one restarts itself in onFinish and
						 * would otherwise keep ticking on a dead activity.
						 */
						@Override
						public void onDestroy() {entrei= false;
						if(timer!=null){timer.cancel();timer=null;}
						if(timerrefresh!=null){timerrefresh.cancel();timerrefresh=null;}
						if(timerscroll!=null){timerscroll.cancel();timerscroll=null;}
						if(timerdesliga!=null){timerdesliga.cancel();timerdesliga=null;}
						if(timerfeedback!=null){timerfeedback.cancel();timerfeedback=null;}
						if(timerv!=null){timerv.cancel();timerv=null;}
						// Releases the speech engine.
						if(talker!=null){talker.stop();talker.shutdown();}
						if(timerarea!=null){timerarea.cancel();timerarea=null;}
						// Restores the speaker and audio mode saved in onCreate, only when
						// onCreate changed them.
						if (fez){
							manager.setSpeakerphoneOn(spek);
							manager.setMode(mode);
						}

						super.onDestroy();
					}

					@Override
					public void onInit(int status) {

					}

					/**
					 * Rebuilds the whole screen from the current state; every caller changes
					 * offset, scrool, nivel or teclas first and then calls this.
					 */
					void desenharSms(){
						// At most maximo messages are drawn; with 2 messages and maximo 4 only 2
						// rows are made.
						if(mensagens.size()>maximo)nummen=maximo;
						else nummen=mensagens.size();
						// buttons is cleared with the views, so key indexes stay equal to label
						// indexes after each redraw.
						frame.removeAllViews();
						buttons.clear();
						// White title bar, 10% of screen height, with an icon and the contact
						// name.
						titulo=new LinearLayout(this);
						titulo.setOrientation(LinearLayout.HORIZONTAL);
						titulo.setBackgroundColor(Color.WHITE);
						lp= new FrameLayout.LayoutParams(width, (int) (height *0.10));
						lp.setMargins(0, 0, width,(int) (height *0.10));
						lp.gravity = Gravity.TOP;
						titulo.setLayoutParams(lp);

						imagem=new ImageView(this);
						imagem.setImageDrawable(getResources().getDrawable(R.drawable.sms));
						ll=new LinearLayout.LayoutParams((int) (height*0.10-10*margem),(int) (height*0.10-10*margem) );//largura,altura
						ll.setMargins(10*margem,5*margem,0, 0);//esq,topo,dir
						ll.gravity = Gravity.TOP;	
						imagem.setLayoutParams(ll);
						titulo.addView(imagem);

						texto=new AutoResizeTextView(this);
						texto.setId(12);//indetificador
						texto.setBackgroundColor(Color.TRANSPARENT);
						texto.setText(getString(R.string.titulo_sms)+" - "+nome);
						texto.setTextColor(Color.BLACK);
						texto.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
						texto.setTextSize(50);
						ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (height*0.10) );//largura,altura
						ll.setMargins(30,0,0, 0);//esq,topo,dir
						ll.gravity = Gravity.TOP;	
						texto.setLayoutParams(ll);
						titulo.addView(texto);
						frame.addView(titulo);

						// The message list sits between 10% and 80% of screen height; with no
						// messages no list is made.
						if(nummen>0){

							// Bubbles are 75% of screen width.
							comp=Float.valueOf(0.75f*width).intValue();
							alt=Float.valueOf((0.7f*height)).intValue()/nummen;

							sv=new ScrollView(this);
							sv.setBackgroundColor(Color.parseColor("#E6E6E6"));
							lp=new FrameLayout.LayoutParams(width, (int) (height*0.7) );
							lp.setMargins(0,(int) (height*0.1),width,(int) (height*0.8)	 );//esq,topo,dir
							lp.gravity=Gravity.TOP;
							sv.setLayoutParams(lp);
							lin=new LinearLayout(this);
							lin.setOrientation(LinearLayout.VERTICAL);
							lin.setBackgroundColor(Color.parseColor("#E6E6E6"));

							for( int i=0;i<nummen;i++)
							{

								//mensagem
								tvtexto = new TextView(this);
								// Each message is three stacked TextViews: body, tail and date
								// footer.
								tvtexto.setText(mensagens.get(offset+i).conteudo);	
								tvtexto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamtextosms); 
								tvtexto.setBackgroundColor(Color.TRANSPARENT);
								tvtexto.setTextColor(Color.BLACK);
								tvtexto.setTypeface(tf);
								//balao direito ou esquerdo

								ll=new LinearLayout.LayoutParams(comp-margem*10,LinearLayout.LayoutParams.WRAP_CONTENT);//largura,altura
								// Type "1", which the SMS provider uses for received messages, is
								// drawn on the left, the rest on the right.
								if(mensagens.get(offset+i).tipo.equals("1"))ll.setMargins(10*margem,20*margem,comp, 0);//esq,topo,dir
								else ll.setMargins(width-comp,20*margem,width-10*margem, 0);
								ll.gravity = Gravity.TOP;	
								tvtexto.setLayoutParams(ll);

								// The newest message gets highlighted bubble images while nova is
								// true; onClick clears nova.
								if(offset+i==mensagens.size()-1 && nova)tvtexto.setBackgroundResource(R.drawable.balaocimalar);
								else tvtexto.setBackgroundResource(R.drawable.balaocima);

								tvtexto.setPadding(10*margem,10*margem,10*margem,0);
								lin.addView(tvtexto);



								// Empty text whose background draws the bubble tail.
								tvtexto = new TextView(this);
								tvtexto.setText("");	
								tvtexto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f); 
								tvtexto.setBackgroundColor(Color.TRANSPARENT);
								tvtexto.setTextColor(Color.TRANSPARENT);
								ll=new LinearLayout.LayoutParams(comp,LinearLayout.LayoutParams.WRAP_CONTENT);//largura,altura
								// The tail's side follows the bubble side.
								if(mensagens.get(offset+i).tipo.equals("1")){

									ll.setMargins(0,-2*margem,comp,0);//esq,topo,dir
									if(offset+i==mensagens.size()-1 && nova)tvtexto.setBackgroundResource(R.drawable.balaoesquerdalar);
									else tvtexto.setBackgroundResource(R.drawable.balaoesquerda);
								}
								else {
									ll.setMargins(width-comp,-2*margem,width,0);//esq,topo,dir
									if(offset+i==mensagens.size()-1 && nova)tvtexto.setBackgroundResource(R.drawable.balaodireitalar);
									else tvtexto.setBackgroundResource(R.drawable.balaodireita);
								}
								ll.gravity = Gravity.TOP;	
								tvtexto.setLayoutParams(ll);
								lin.addView(tvtexto);

								tvtexto = new TextView(this);
								// The newest message shows the pending label instead of its date
								// when entregue is false.
								if(offset+i==mensagens.size()-1 &&  !entregue	)tvtexto.setText(getString(R.string.pendente));
								else tvtexto.setText(mensagens.get(offset+i).data);	
								tvtexto.setTextSize(TypedValue.COMPLEX_UNIT_DIP,tamtextosms-5);
								tvtexto.setBackgroundColor(Color.TRANSPARENT);
								tvtexto.setTextColor(Color.parseColor("#808080"));
								tvtexto.setGravity(Gravity.RIGHT);
								tvtexto.setTypeface(tf);

								ll=new LinearLayout.LayoutParams(comp-margem*10,LinearLayout.LayoutParams.WRAP_CONTENT);//largura,altura
								if(mensagens.get(offset+i).tipo.equals("1"))ll.setMargins(10*margem,-2*margem,comp, 0);//esq,topo,dir
								else ll.setMargins(width-comp,-2*margem,width-10*margem, 0);//esq,topo,dir
								ll.gravity = Gravity.TOP;	
								tvtexto.setLayoutParams(ll);
								if(offset+i==mensagens.size()-1 && nova)tvtexto.setBackgroundResource(R.drawable.balaobaixolar);
								else tvtexto.setBackgroundResource(R.drawable.balaobaixo);

								tvtexto.setPadding(0,0,10*margem,0);
								lin.addView(tvtexto);
							}
							sv.addView(lin);
							frame.addView(sv);
							lin.scrollTo(0,scrool);

						}

						// In direct mode only the user's column count of keys is drawn, at most
						// four.
						int length=teclas.length;
						//verificar numero de comandos conforme escolha do utilizador
						if(!PriveTix.varrimento)length=PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
						// Keeps the key count within the label array.
						if(length>teclas.length)length=teclas.length;
						// Key width; with width 1080 and 4 keys each key is 270 px wide.
						comp=width/(length);
						alt = (int) (0.2*height);//altura das teclas
						altclick=alt;

						//fundo das teclas
						for(int i=0;i<length;i++){
							//feedback motor----------------------------------------------------
							Context ctx = getApplicationContext();

							// Grey key backgrounds along the bottom 20%; scanning, hit tests and
							// the pressed colour all use these views through buttons.
							b1 = new ImageButton(ctx);
							b1.setBackgroundColor(Color.parseColor("#F2F2F2"));
							lp=new FrameLayout.LayoutParams(comp-(margem*2),alt-(margem*2));//largura,altura
							lp.setMargins((comp*(i))+margem,(int) (0.8*height),(comp*(i+1))-margem,height-margem);//esq,topo,dir
							lp.gravity=Gravity.TOP;
							b1.setLayoutParams(lp);
							buttons.add(b1);

							frame.addView(b1);


						}


						// Labels and icons follow the current level's column count, so deeper
						// levels draw fewer, wider keys.
						comp=width/(colunas[nivel]);

						// Keys with empty labels get neither label nor icon.
						for(int i=0;i<colunas[nivel];i++){
							if(!teclas[botoes [nivel][i]].equals("")){
							//feedback visual----------------------------------------------------
							texto=new AutoResizeTextView(this);
							texto.setId(12);//indetificador


							texto.setBackgroundColor(Color.TRANSPARENT);
							texto.setText(teclas[botoes [nivel][i]]);

							texto.setTextColor(Color.parseColor("#4D4D4D"));
							texto.setTypeface(tf);
							texto.setGravity(Gravity.CENTER);
							texto.setTextSize(tamtexto);
							lp=new FrameLayout.LayoutParams(comp-(margem*2),(int) ( 0.5f*alt));
							lp.setMargins((comp*(i))+margem,(int) (0.8*height+(alt)*0.5f),(comp*(i+1))-margem,height-margem);
							lp.gravity=Gravity.TOP;
							texto.setLayoutParams(lp);

							frame.addView(texto);


							//imagem da tecla----------------------------------------------------
							b1 = new ImageButton(this);
							b1.setBackgroundColor(Color.TRANSPARENT);

							// id stays 0, so every icon button shares that id.
							b1.setId(id);
							b1.setImageBitmap(getimagem((teclas[botoes [nivel][i]])));

							lp=new FrameLayout.LayoutParams(comp-margem,(int) ( 0.6f*alt));
							lp.setMargins((comp*(i))+margem,(int) (0.8*height),(comp*(i+1)),(int) (height-0.4f*alt));
							lp.gravity=Gravity.TOP;
							b1.setLayoutParams(lp);

							b1.setScaleType(ImageView.ScaleType.FIT_CENTER);
							frame.addView(b1);
							}

						}

						// The area sweep box is screen size divided by numarea in each direction.
						comp=width/(teclas.length);
// The overlay depends on mode, and area mode takes priority over scanning.
if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
	// Adds the areaclik view that draws the sweep.
	frame.addView(new areaclik(getApplicationContext()));
	areaclik.alt = height/ (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea);
	areaclik.cmp = width/ (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea);

	lpp=new FrameLayout.LayoutParams(width,height);
	lpp.setMargins(0,0,width,height);
	lpp.gravity=Gravity.TOP;
	btarea.setLayoutParams(lpp);
	frame.addView(btarea);
}else  if(PriveTix.varrimento){
							// Highlight placed over key 0 each redraw, and var is reset to 0 to
							// match.
							btvar=new Button(this);
						
							btvar.setBackgroundResource(R.drawable.varrimento);					
							// btvar reuses the key's own LayoutParams object, so it lands exactly
							// on that key.
							btvar.setLayoutParams(buttons.get(0).getLayoutParams());

							frame.addView(btvar);
							if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){

								// Orange progress bar that timerfeedback moves across the
								// highlighted key.
								feedbackY=(int) (height*0.8);
								btvarfeedback = new ImageButton(this);
								btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
								lpp=new FrameLayout.LayoutParams(width,5*10);//largura,altura
								lpp.setMargins(0,0,width,5);//esq,topo,dir
								lpp.gravity=Gravity. TOP;
								btvarfeedback.setLayoutParams(lpp);

								frame.addView(btvarfeedback);}

							// Full-screen transparent btok takes any touch as the switch press
							// that picks the highlighted key.
							lp=new FrameLayout.LayoutParams(width,height);
							lp.setMargins(0,0,width,height);
							lp.gravity=Gravity.TOP;
							btok.setLayoutParams(lp);
							buttonEffect(btok);
							frame.addView(btok);
							var=0;

						}else {
							// Direct mode: one transparent full-height column per key whose id
							// equals its index, so clicar gets the column from getId.
							comp=width/(length);
							for(int i=0;i<length;i++){ //i n de colunas
								Context ctx = getApplicationContext();

								bt = new Button(ctx);
								bt.setBackgroundColor(Color.TRANSPARENT);
								bt.setId(i);
								lp=new FrameLayout.LayoutParams(comp-(margem*2),height-(margem*2));//largura,altura
								lp.setMargins((comp*(i))+margem,0,(comp*(i+1))-margem,height-margem);//esq,topo,dir
								lp.gravity=Gravity.TOP;
								bt.setLayoutParams(lp);

								// Columns over empty keys get no click listener and no pressed
								// colour.
								if(!teclas[i].equals(""))
								{buttonEffect(bt);
								bt.setOnClickListener(this);}
								frame.addView(bt);}}




						// Added last so it stays above all other views when grown.
						frame.addView(btpreto);
					}
					/**
					 * Static helper that colours a key orange while pressed, sets down on press
					 * and clears it on release.
					 */
					public static void buttonEffect(View button){
						button.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								// In direct mode the key is found by the view id; in scanning mode
								// it is var, and only when escolheu is set.
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN: {
									Log.v("botoes","down");
									down=true;
									if(!PriveTix.varrimento){
										buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
									buttons.get(v.getId()).invalidate();}
									else if(escolheu){
									buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
									buttons.get(var).invalidate();
									}break;
								}

								case MotionEvent.ACTION_UP: {
									Log.v("botoes","UP");
								down=false;
								if(!PriveTix.varrimento){
									buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
								buttons.get(v.getId()).invalidate();
							
								}
								else if(escolheu){
									buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
								buttons.get(var).invalidate();}
									break;
								}

							}
							// Returns false so the normal click handler still runs after the
							// colour change.
							return false;
						}
					});}

					/**
					 * Loads every SMS for the number into mensagens, oldest first.
					 */
					void getconversa(String numero){
						try{
							// Builds the spaced form XXX XXX XXX from the first nine characters;
							// numbers shorter than nine characters throw and fall back to the
							// plain number.
							numespacos=numero.substring(0, 3)+" "+numero.substring(3, 6)+" "+numero.substring(6, 9);
						}catch (Exception ex){
							numespacos=numero;
						}

						try{
							Uri uri = Uri.parse("content://sms/");
							Cursor cursor;
							// Numbers over 8 characters match any address ending in the number or
							// its spaced form; shorter ones need an exact match.
							if(numero.length()>8) {cursor=	getContentResolver().query(uri, null, "address like ? OR address like ?", new String[]{"%"+numero, "%"+numespacos}, "date");
							}
							else 	cursor=	getContentResolver().query(uri, null, "address = ?", 
									new String[]{numero}, "date");

							cursor.moveToFirst();
							// The list is cleared only once the query has returned, so a failed
							// query leaves the old messages in place.
							mensagens.clear();

							for(int i=0;i<cursor.getCount();i++)	{
						
								// Each row becomes a Mensagem from column 0 as an int, the type,
								// the date shown as MM-dd kk:mm, the body, and column 2.
								mensagens.add(new Mensagem(Integer.parseInt(cursor.getString(0)),cursor.getString(cursor.getColumnIndexOrThrow("type")),DateFormat.format("MM-dd kk:mm", new Date(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("date"))))).toString(),cursor.getString(cursor.getColumnIndexOrThrow("body")),cursor.getString(2)));
								cursor.moveToNext();

							}
							cursor.close();
						}catch (Exception e) {}

					}

					/**
					 * Lists each address with its count of unread messages and only logs them.
					 */
					void 	getconvtotal(){
						Uri uri = Uri.parse("content://sms/");
						// The selection closes and reopens a parenthesis so that, inside the
						// provider's wrapping parentheses, it adds GROUP BY address.
						Cursor cursor=	getContentResolver().query(uri, new String[] {"DISTINCT address", "sum((CASE WHEN read=0 THEN 1 ELSE 0 END)) AS count" }, "address IS NOT NULL) GROUP BY (address", 
								null, "date desc");

						if (cursor.moveToFirst()) {
							for (int i=0;i<cursor.getCount();i++) {
								num=cursor.getString(cursor.getColumnIndex("address"));
								Log.v("Nome: "+	getContactName(num),"Numero: "+num+" num:"+cursor.getString(cursor.getColumnIndex("count")));

								cursor.moveToNext();}}}

					/**
					 * Returns the contact display name for the number, the unknown-contact string
					 * when the number parses as a negative int, or the number itself when nothing
					 * matches.
					 */
					private String getContactName(String numero)
					{int nub=0;
					try{
						nub=Integer.parseInt(numero);}catch (Exception e) {}
					if(nub<0)return getString(R.string.desconhecido);

					String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
					// PhoneLookup matches phone numbers in their different formats, not just exact
					// text.
					Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numero));
					Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
					// Defaults to the number itself when no contact matches.
					String contactName = numero;

					if (cursor != null && cursor.moveToFirst()) {
						contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					}

					cursor.close();
					return contactName;
					}
					/**
					 * Chooses the key icon by comparing the label, ignoring case; the write and
					 * send-message labels share an icon, and any other label gets the down icon.
					 */
					Bitmap getimagem(String tecla){
						if(tecla.equalsIgnoreCase(getString(R.string.voltar)))return BitmapFactory.decodeResource(this.getResources(),R.drawable.backk);
						else if(tecla.equalsIgnoreCase(getString(R.string.escrever)) || tecla.equalsIgnoreCase(getString(R.string.enviar_mensagem)))return BitmapFactory.decodeResource(this.getResources(),R.drawable.write_message);
						else if(tecla.equalsIgnoreCase(getString(R.string.para_cima)))return BitmapFactory.decodeResource(this.getResources(),R.drawable.up);
						else return BitmapFactory.decodeResource(this.getResources(),R.drawable.down);
					}

					/**
					 * Direct-mode click handling: narrows the keys under the clicked column into a
					 * new level and returns a key index once one key is left, or 7, which no
					 * onClick case handles, while still choosing.
					 */
					int clicar( int coluna){

						// A click over an empty key does nothing and returns 7.
						if(!teclas[botoes[nivel][coluna]].equals("")){

									// Leaves nivel raised; the 5 s back-off in timer or the up and
									// down commands bring it back to 0.
									nivel++;
								
									// New level size is the keys shown divided by the keys per
									// click: 1 row by 4 columns over 1 by 2 gives 2.
									botoes[nivel]=new int[(linhas[nivel-1]*colunas[nivel-1])/(linhasclick[nivel-1]*colunasclick[nivel-1])];

									//preencher botoes
									int pos=0;
									// With a span of 2 columns, column 0 yields keys {0,1} and
									// column 1 yields {2,3}; with a span of 4 it yields just the
									// key under the column.
									for (int ij=0 ;ij<linhas[nivel-1]/linhasclick[nivel-1];ij++)
									{
										for ( int jj=0 ;jj<colunas[nivel-1]/colunasclick[nivel-1];jj++){
										try{
												// A source index outside the previous level stores 8
												// instead.
												botoes[nivel][pos]=botoes[nivel-1][((colunas[nivel-1]/colunasclick[nivel-1])*coluna)+((colunas[nivel-1]*ij)+jj)];
											
										}catch(Exception ex){botoes[nivel][pos]=8;}
										pos++;
									
									}

									}


									// Drops keys with empty labels before counting what is left.
									removeinvisivel();





									// No keys left resets to level 0; a single key is returned at
									// once as the chosen command.
									if(botoes[nivel].length==0)nivel=0;
									else if (botoes[nivel].length==1) return botoes[nivel][0];
									else {
										// Lays out the remaining keys: up to 2 in one row, up to 4
										// as 2 by 2, up to 8 as 2 by 4, up to 16 as 4 by 4.
										if(botoes[nivel].length<=2){
											linhas[nivel]=1;
											colunas[nivel]=2;

										}
									else if(botoes[nivel].length<=4){

										linhas[nivel]=2;
										colunas[nivel]=2;}
									else if(botoes[nivel].length<=8){
										linhas[nivel]=2;
										colunas[nivel]=4;}
									else if(botoes[nivel].length<=16){
										linhas[nivel]=4;
										colunas[nivel]=4;}
									}

									// Redraws so the narrowed set fills the bar.
									desenharSms();



									return 7;


								}else return 7;
								}
					@Override
					public void onClick(View view) {


								//resetar value tempo
									ultimotempo=Calendar.getInstance().getTimeInMillis();


								//ecra escurecido: repoe o brilho
								if(apagou)
								{janela.screenBrightness = valorluz;
								// While dimmed, a click only restores brightness, clears down and
								// shrinks the black overlay; no command runs.
								getWindow().setAttributes(janela);
								apagou=false;
								down=false;
								

								lp = new FrameLayout.LayoutParams(0, 0);
								lp.setMargins(0, 0, 0,0);
								lp.gravity = Gravity.TOP;
								btpreto.setLayoutParams(lp);
								}else{
									



									// Area mode uses the key descobreidclique stored in var.
									if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0)clickaux=var;
									else  if(PriveTix.varrimento){
										// Scanning picks the highlighted key, then restarts the
										// scan at key 0 with the bar at double length.
										clickaux=var;
										passou=false;
										var=0;
										vezes=((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/(float) PriveTix.tempo)+1;
										lpp=(FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
										feedbackY=lpp.topMargin;
										feedbackX=lpp.leftMargin;
										}
									else clickaux=clicar(view.getId());
									// Any command clears the highlight on the newest message.
									nova=false;

									// Values 0 to 3 are back, write, up and down; any other value,
									// such as 7 from clicar, does nothing.
									switch(clickaux){

									// Back returns to the conversation list; saiu keeps onPause
									// from raising fechar.
									case 0:
										
										Intent	intt = new Intent(this,Sms.class);
										startActivity(intt);
										saiu=true;
										finish();
										break;
									// Write opens the keyboard screen in SMS mode with this
									// number.
									case 1:
										
										Intent	intt1 = new Intent(this,Teclado.class);
										intt1.putExtra("opcao","sms");
										intt1.putExtra("numero",numero);
										startActivity(intt1);
										saiu=true;
										finish();
										break;
									// Up scrolls the list by salto, 60 dp; at the top it shows one
									// older message instead, never below offset 0.
									case 2:
										// lin is the list layout itself, so its own scroll
										// position is read and moved.
										if(lin.getScrollY()	>0){
											lin.scrollBy(0,-salto);
											
											lintamanho=(int) ((lin.getHeight() -height*0.7));
											scrool=lin.getScrollY();
										}else{
											offset--;
											
											if(offset<0)offset=0;
											lintamanho	= (int) ((lin.getHeight() -height*0.7));
											
											scrool=0;
										}
										nivel =0;	
										actualizateclas();
										desenharSms();
										break;

									// Down scrolls by salto until the list's end is in view, then
									// shows one newer message and jumps to the bottom.
									case 3:

										if(lin.getScrollY()	<(lin.getHeight()-height * 0.7)){
											lin.scrollBy(0,salto);
											lintamanho	= (int) ((lin.getHeight() -height *0.7));
											scrool=lin.getScrollY();
										}
										else	{
											offset++;
											// Undoes the step when it would show past the last
											// message: with 10 messages and maximo 4, offset stops
											// at 6.
											if((offset+maximo)>mensagens.size())offset--;
											lintamanho	= (int) ((lin.getHeight() -height *0.7));
											scrool=(int) ((lin.getHeight() -height *0.7));
										}

										if(scrool<0)scrool=0;
										nivel =0;	
										actualizateclas();
										desenharSms();
										break;
									}}}

					/**
					 * Restores the command labels, then blanks up at the start of the conversation
					 * and down at its end so those keys vanish.
					 */
					void actualizateclas(){
						teclas[1]=getString(R.string.escrever);
						teclas[2]=getString(R.string.para_cima);
						teclas[3]=getString(R.string.para_baixo);
						// Down hides only when the newest message is drawn and the scroll is at or
						// past the list's overflow.
						if(offset+maximo>=mensagens.size() && scrool>= lintamanho)teclas[3]="";
						if(offset==0 && scrool<=0)teclas[2]="";
						// An empty conversation leaves only back and a send-message key.
						if(mensagens.size()==0){teclas[2]="";
						teclas[3]="";
						teclas[1]=getString(R.string.enviar_mensagem);}
					}
					/**
					 * Clears new-message marks for this number through the local database helper.
					 */
					void apagarnovas(String numero){
						db.limparnovas(numero);
					}

					//retira do nivel atual as teclas sem texto
					void removeinvisivel(){

										    // Keeps the order of the remaining keys and rebuilds
										    // the current level array at its new size.
										    auxlist.clear();
											for(int i1=0;i1<botoes[nivel].length;i1++){
												if(!teclas[botoes[nivel][i1]].equals(""))
													auxlist.add(botoes[nivel][i1]);
											}

									// An all-empty level becomes a zero-length array, which clicar
									// resets to level 0.
									botoes[nivel]=new int[auxlist.size()];
									for(int i1=0;i1<botoes[nivel].length;i1++){
										this.botoes[nivel][i1] =auxlist.get(i1).intValue();
									}

									}
								}
