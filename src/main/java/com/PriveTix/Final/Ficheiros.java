/*
 * Shows a paged grid of the PDF documents found under external storage, grouped by the folder that
 * holds them, and lets the user open a folder or a document by touch, by switch scanning or by a
 * sweeping click area. onCreate reads the active user's settings, starts several self-restarting
 * timers and scans storage with getfile into fileList. atualizalista turns that list into the
 * parallel pastasnome and pastaslink lists, adicionateclas pads them into pages of eight slots
 * with back and next slots, and desenhar lays out the grid for the current level. A choice reaches
 * clicar, which either narrows botoes to a smaller level or, once one slot is left, pages, climbs
 * or descends folders, or starts LerFicheiro. Static flags such as var, escolheu and down are
 * shared by the timers, the touch handlers and the static buttonEffect listener.
 */
package com.PriveTix.Final;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own click listener for every generated button and as the TextToSpeech init listener;
 * onInit is empty, so say does not wait for the engine to report that it is ready.
 */
public class Ficheiros extends FragmentActivity implements View.OnClickListener, TextToSpeech.OnInitListener {
	/**
	 * Columns of the click or scan grid for each level. Scanning mode replaces them with 4;
	 * otherwise they come from the user's colunas setting. The field is static, so values stay
	 * until onCreate overwrites them.
	 */
	static int colunasclick[] = {4,4,4,4,4,4,4,4,4};
	int idcoluna;
	/**
	 * Stretch factor for the progress bar: the share of the current scan step still left (plus 1
	 * right after a click). The bar spreads its travel over numfeedback*vezes ticks.
	 */
	float vezes;
	ImageView imagem;
	TextToSpeech talker;
	/**
	 * Depth of the current narrowing: 0 shows the whole page and each clicar that keeps several
	 * slots adds one. botoes, linhas and colunas are indexed by it and hold 9 entries.
	 */
	static int nivel = 0;
	/**
	 * Grey background cells of the click grid in row-major order, rebuilt by desenhar. Scanning
	 * highlights them, descobreidclique hit-tests them and buttonEffect colours them by index, so
	 * an index here is a click-grid cell.
	 */
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	/**
	 * Index of the highlighted or hit click cell, also used as the position in botoes[nivel];
	 * static so buttonEffect can colour it.
	 */
	public static int var = 0;
	/**
	 * True once scanning has moved from rows into the items of one row; desenhar sets it directly
	 * when the click grid has one row.
	 */
	static boolean escolheu = false;
	/**
	 * Row the row scan is on, wrapping at linhasclick[nivel].
	 */
	static int numlinha = 0;
	/**
	 * Set while a touch or media key is held, while the screen is dimmed and while waiting for a
	 * first click; the scan, progress and sweep timers skip their step while it is true.
	 */
	static boolean down = false;
	int mode;
	boolean spek;
	AudioManager manager;
	int tamtexto;
	public static int width;
	public static int height;
	boolean fez;
	Typeface tf;
	
	/**
	 * Display label per slot: folder names, file names, the home, back and next captions, and
	 * blank padding. Indexed as offsetfotos plus slot.
	 */
	ArrayList<String> pastasnome = new ArrayList<String>();
	/**
	 * Paths parallel to pastasnome, holding the same captions in navigation slots, so both lists
	 * are cleared and inserted into together.
	 */
	ArrayList<String> pastaslink = new ArrayList<String>();
	BitmapFactory.Options decodeOptions;
	BitmapFactory.Options sampleOptions;
	
	/**
	 * Reset to 2x4 by atualizalista, then shrunk by atualizalista and clicar to fit the slots left
	 * at a level.
	 */
	int linhas[] = {2, 2, 2, 2, 2, 2, 2, 2, 2}; // linhas por nivel
	int colunas[] = {4, 4, 4, 4, 4, 4, 4, 4, 4}; // colunas por nivel
	
	/**
	 * In touch mode it comes from the user's linhas setting; in scanning mode it is fixed at 2.
	 * desenhar clamps it, and colunasclick, when their product exceeds the display grid.
	 */
	int linhasclick[] = {2, 2, 2, 2, 2, 2, 2, 2, 2}; // quantas linhas se mostram de cada vez numa linha
	
	int compclick = 0;
	int altclick = 0;
	/**
	 * Exclusive end of the chosen row in buttons, (numlinha+1)*colunasclick[nivel]; reaching it
	 * ends the item scan of that row.
	 */
	int maxvar = 0;
	/**
	 * False right after a row or item is reached, so the next scan tick only settles the
	 * highlight, and speaks, instead of advancing.
	 */
	boolean passou = false;
	
	StringBuffer sb;
	/**
	 * botoes[nivel] lists the slot numbers 0..7, relative to offsetfotos, still selectable at each
	 * level; removeinvisivel drops the blank ones.
	 */
	int [][] botoes = new int[9][];

	FrameLayout frame;
	ImageButton btarea;

	int nummen;
	Button btvar;
	ImageButton btvarfeedback;
	Button btok;
	int comp;
	int alt;
	CountDownTimer timer;
	CountDownTimer timerfeedback;
	
	
	/**
	 * Set before this screen hands over to another activity on purpose, so onPause does not raise
	 * PriveTix.fechar.
	 */
	boolean saiu = false;
	CountDownTimer timerarea;
	/**
	 * Pixels the sweep line moves per timerarea tick: 1% of the area size, at least 1.
	 */
	int saltox = 0;
	int saltoy = 0;
	/**
	 * Tick period of timerarea in ms; onCreate overwrites it with the user's tempolinhascolunas.
	 */
	int intervalo = 50;
	CountDownTimer timerdesliga;
	CountDownTimer timerfechar;
    Button btpreto;
	LinearLayout titulo;
	FrameLayout.LayoutParams lpp;
	FrameLayout.LayoutParams lp;
	LinearLayout.LayoutParams ll;
	AutoResizeTextView tecla;
	/**
	 * True while scanning waits for a first click (cliqueParaComecarVar); that click only wakes
	 * the screen.
	 */
	boolean esperaclique = false;
	ImageButton photoButton;
	Button bt;
	int numbotao;
	int numlinhas;
	int tam;
	/**
	 * Stack of folder paths. The last entry is the folder shown; size 1 means the storage root,
	 * which picks the inicio caption over anterior.
	 */
	ArrayList<String> linkpasta = new ArrayList<String>();
	String nomeaux;
	int margem;;
	int numfeedback;
	/**
	 * Start of the visible page in pastasnome, a multiple of 8, moved by the next and back slots
	 * in clicar.
	 */
	int offsetfotos;
	/**
	 * Time of the last scan step or click. vezes measures the remaining share of a step against
	 * it, and the scan timer drops one level after 5000 ms without a reset.
	 */
	Calendar ultimo;
	boolean carregou;
	int feedbackX;
	int feedbackY;
	/**
	 * PDF files found by getfile; static and cleared before each rescan.
	 */
	public static ArrayList<File> fileList = new ArrayList<File>();
	/**
	 * Builds the screen once. It reads the user's timing and grid settings, starts the timers,
	 * sets up audio routing and the area and screen-off helpers, then scans storage and draws the
	 * first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu = false;
		esperaclique = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // tirar a barra por completo
		setContentView(R.layout.activity_galeria);
		frame = (FrameLayout) findViewById(R.id.frame);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf"); // fonte
		
		// One density-independent pixel in px, used as the gap around cells and as the unit of the
		// progress bar's thickness (margem*10).
		margem =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,getResources().getDisplayMetrics());
		offsetfotos = 0;
		// Without a user there are no settings to read, so control goes to PriveTix and
		// this screen ends.
		if(PriveTix.utilizadores.size()<1){
			Intent inte = new Intent(Ficheiros.this, PriveTix.class);
			PriveTix.escreverdestino(9);
	        startActivity(inte);
	        finish();
		}else{
			// Reached only with at least one user; idutilizador picks the user whose settings
			// drive the rest of the screen.
			intervalo = PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
			// Touch mode takes the user's grid size; scanning forces 2 rows by 4 columns, so the
			// row scan covers half a page per row.
			if(!PriveTix.varrimento)
			for(int i = 0;i<linhasclick.length;i++){
				linhasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
				colunasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
			}
			else{
				linhasclick = new int[]{2,2,2,2,2,2,2,2,2};
				colunasclick = new int[]{4,4,4,4,4,4,4,4,4};
			}
			// Level 0 starts with all eight page slots; atualizalista later removes the blank
			// ones.
			botoes[0] = new int[]{0,1,2,3,4,5,6,7};
			// A transparent full-screen button used in scanning mode: a touch on it, or a media
			// key through callOnClick, reaches onClick as the switch press.
			btok = new Button(Ficheiros.this);
			btok.setBackgroundColor(Color.TRANSPARENT);
			btok.setOnClickListener(this); //onclick no botao
			ultimo =  Calendar.getInstance();
			// Runs for 999999 ms and restarts in onFinish, so it ticks every
			// PriveTix.tempo ms for the life of the activity.
			timer = new CountDownTimer(999999, PriveTix.tempo) {
			 public void onTick(long millisUntilFinished) {
				// Idle timeout for sub-levels: after 5000 ms with no reset of ultimo, a narrowed
				// view steps back one level and redraws; at level 0 only the timestamp is
				// refreshed.
				int tempo = 5000;
				if((Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis())>tempo)
					if(nivel>0){
						nivel--;
						desenhar();
						ultimo =  Calendar.getInstance();
						
					}else ultimo =  Calendar.getInstance();
				 try{
				 if(PriveTix.varrimento){ // ve se o varrimento esta ligado
					 // A held key or touch, the dimmed screen or the wait for a first click
					 // freezes the scan here.
					 if(!down){
					 ultimo =  Calendar.getInstance();
    				 // A single-row click grid has no row scan and goes straight to the items.
    				 if(escolheu || linhasclick[nivel]==1) { // se ja escolheu uma linha
    					/// NIVEL +1///
    					 if(!passou){
    						 passou = true;
    						 btvar.setLayoutParams(buttons.get(var).getLayoutParams());
    						 if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) say(pastasnome.get(offsetfotos+botoes[nivel][var]).toLowerCase());
        					 return;
        				 }
    					 // Moves to the next item and skips cells whose label is blank. An index
    					 // past botoes[nivel] throws, and the catch treats that as the end of the
    					 // row.
    					 var++; // faz a passagem dos botoes
    					 try{
    					 if(pastasnome.get(offsetfotos+botoes[nivel][var]).equals(""))
    						 while(pastasnome.get(offsetfotos+botoes[nivel][var]).equals(""))
    							 if(var<maxvar) var++;
    						 else break;
    					 }catch(Exception e){
    						 var = maxvar;
    					 }
    					 if(var != maxvar){ // ve se chegou ao ultimo
    						 btvar.setLayoutParams(buttons.get(var).getLayoutParams());
    						 if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) say(pastasnome.get(offsetfotos+botoes[nivel][var]).toLowerCase());
    						 // Share of tempo still left since ultimo; with tempo 1000 and 200 ms
    						 // elapsed it is 0.8. The progress timer uses it to pace the bar.
    						 vezes = (float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
    						 lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
    						 feedbackY = lpp.topMargin;
    						 feedbackX = lpp.leftMargin;
    					 }
    					 else
    					 { // resposta corta
    						// At the end of the row, a multi-row grid returns to row scanning at
    						// row 0 with a full-width highlight; a single-row grid wraps to item
    						// 0.
    						var = 0;
        					 if(linhasclick[nivel]>1){ // ve se e resposta larga
        						 escolheu = false;
        						 numlinha = 0;
        						 // A row highlight is full width and altclick tall, placed below
        						 // the title band, which takes the top 10% of the height.
        						 lpp = new FrameLayout.LayoutParams(width,altclick);
        						 lpp.setMargins(0, (int)(height*0.1f)+(numlinha*altclick), width, (int)(height*0.1f)+(numlinha*altclick)+altclick);
        						 lpp.gravity = Gravity.TOP;
        						 btvar.setLayoutParams(lpp);
        						 vezes = (float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
        						 feedbackY = (int)(height*0.1)+(numlinha*altclick);
        						 feedbackX = 0;
        						 
        					 }else{
        						 btvar.setLayoutParams(buttons.get(var).getLayoutParams());
        						 if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) say(pastasnome.get(offsetfotos+botoes[nivel][var]).toLowerCase());
        						 vezes = (float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
        						 lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
        						 feedbackY = lpp.topMargin;
        						 feedbackX = lpp.leftMargin;
        						 return;
        					 }
    					 }
    				 }else{
    					 if(!passou){ // faz a passagem pelas linhas
        					 passou = true; 
        					 return;
        				 }
    					 // Row scan: moves to the next row and wraps after the last, so with
    					 // linhasclick 2 it alternates rows 0 and 1.
    					 numlinha++;
    					 if(numlinha == linhasclick[nivel]) numlinha = 0;
    					 lpp = new FrameLayout.LayoutParams(width,altclick);
    					 lpp.setMargins(0, (int)(height*0.1f)+(numlinha*altclick), width, (int)(height*0.1f)+(numlinha*altclick)+altclick);
    					 lpp.gravity = Gravity.TOP;
    					 btvar.setLayoutParams(lpp);
    					 vezes = (float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
    					 feedbackY = (int)(height*0.1)+(numlinha*altclick);
						 feedbackX = 0;
    				 }
					 
					 
				}
				}
				 }catch(Exception e){}
			 }

			 @Override
			 public void onFinish() {
				 start();
			 }
			}.start();
			// Speech goes through say, which flushes anything still queued.
			talker = new TextToSpeech(Ficheiros.this, Ficheiros.this); // falador sintetico
			
			fez  = false;
			if(PriveTix.varrimento&&PriveTix.utilizadores.get(PriveTix.idutilizador).feedback){ // ve se o varrimento esta ligado e feedback tambem
				manager = (AudioManager)getSystemService(AUDIO_SERVICE);

				if(manager.isWiredHeadsetOn()&&!PriveTix.colunaligada()) // ve se tem auscultadores
				{fez = true;
					mode = manager.getMode();
					spek = manager.isSpeakerphoneOn();
					manager.setWiredHeadsetOn(false);
					manager.setSpeakerphoneOn(true);
					manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
					manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			}
			ultimo =  Calendar.getInstance();
			// The progress bar splits each scan step into numfeedback ticks. A tempo of 2000 ms or
			// more gives 100 ticks; shorter gives tempo/20, so 1000 ms gives 50 ticks of 20 ms.
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
				feedbackX = 0;
				feedbackY = 0;
				// The first step counts as 1 plus its remaining share, so the bar starts out
				// slower.
				vezes = 1+(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
				if((PriveTix.tempo/100)>=20) numfeedback = 100;
				else numfeedback = (PriveTix.tempo/20);
				timerfeedback = new CountDownTimer(999999, (int)((PriveTix.tempo/numfeedback) +0.5f)) {
					 public void onTick(long millisUntilFinished) {
						 try{
							if(PriveTix.varrimento&&!down){
							 // During the row scan, a full-width bar margem*10 tall slides down
							 // the current row by altclick/(numfeedback*vezes) pixels per tick.
							 if(!escolheu){
								 feedbackY = (int)((feedbackY+((altclick/((float)numfeedback*vezes)))));
								 lpp = new FrameLayout.LayoutParams(width,margem*10);
								 lpp.setMargins(feedbackX, feedbackY, 0, 0);
			   				     lpp.gravity = Gravity.TOP;
								 btvarfeedback.setLayoutParams(lpp);
							 }else{// se ja escolheu
								 // During the item scan, a bar margem*10 wide slides right across
								 // the highlighted cell's width.
								 feedbackX = (int)(feedbackX+((buttons.get(var).getWidth()/((float)numfeedback*vezes))));
								 lpp = new FrameLayout.LayoutParams(margem*10,altclick);
								 lpp.setMargins(feedbackX, feedbackY, 0, 0);
			   				     lpp.gravity = Gravity.TOP;
								 btvarfeedback.setLayoutParams(lpp);
							 }
							}
							 }catch(Exception e){}
					 }
		
					 @Override
					 public void onFinish() {
						 start();
					 }
					}.start();
			}
	        // Area mode: a transparent full-screen btarea catches touches and drives the areaclik
	        // overlay through that class's static fields.
	        if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
	            btarea = new ImageButton(Ficheiros.this);
	            btarea.setBackgroundColor(Color.TRANSPARENT);
		        btarea.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
							// Any touch counts as activity for the screen-off timer.
							ultimotempo = Calendar.getInstance().getTimeInMillis();
							if(event.getAction() ==  MotionEvent.ACTION_UP && !areaclik.espera){ // ve se o butao faz UP
							// When cima or baixo is set, one release is consumed without action
							// and the flag is cleared.
							if(cima){
								cima = false;
							}else if(baixo){
								baixo = false;
							}else if(areaclik.fazerx||areaclik.fazery){ // ve se esta no meio da area
								
							
							if(areaclik.arrayx==0) areaclik.fazerx = true; // ve se a linha esta em cima ou em baixo 
							else if(areaclik.arrayy==0) {
								// A release while the horizontal sweep runs stops it and arms
								// espera with a deadline 1000 ms later in areaclik.esp; the next
								// release is handled by the espera branch below.
								areaclik.fazerx = false;
								areaclik.esp =  Calendar.getInstance();
								areaclik.ultim =  Calendar.getInstance();
								areaclik.esp.add(Calendar.MILLISECOND, 1000);
								
								areaclik.espera = true;
							}
							else{ // o varrimento detalha o botao onde esta
								areaclik.fazerx = false;
								areaclik.fazery = false;
								
								 // The target point is the area's corner plus how far each sweep
								 // has travelled. descobreidclique turns it into a cell index in
								 // var, which clicar then uses.
								 float x2 = areaclik.x+areaclik.arrayx+0;
					             float y2 = areaclik.y+areaclik.arrayy+0;
					             areaclik.arrayx = 0;
								 areaclik.arrayy = 0;	
								/////	TRATAMENTO DO CLIQUE /////
								 if(descobreidclique(x2,y2)>-1){ clicar(var); }
								 /////	TRATAMENTO DO CLIQUE /////
							}
							}else{ // ve onde foi tocado os x's de inicio
								areaclik.arrayx = 0;
								areaclik.arrayy = 0;
								// Starts a new sweep: the cmp by alt area is centred on the touch
								// and pushed back inside the screen, with steps of 1% of its size,
								// at least 1 pixel; cmp 480 gives saltox 4.
								saltox = (int)(areaclik.cmp*0.01f);
								saltoy = (int)(areaclik.alt*0.01f);
								if(saltox<1) saltox = 1;
								if(saltoy<1) saltoy = 1;
								areaclik.fazerx = true;
								areaclik.x = event.getRawX()-(areaclik.cmp/2.0f);
				                if(areaclik.x<0) areaclik.x = 0;
				                else if(areaclik.x+areaclik.cmp>width) areaclik.x = (width-areaclik.cmp);
				                areaclik.y = event.getRawY()-(areaclik.alt/2.0f);
				                if(areaclik.y<0) areaclik.y = 0;
				                else if(areaclik.y+areaclik.alt>height) areaclik.y = (int)(height-areaclik.alt);
							}
							return true;
	                }else if(event.getAction()==MotionEvent.ACTION_UP && areaclik.espera){
	                	//clicou
	                	 areaclik.espera = false;
	                	 // Second release: the point uses the vertical offset plus 5 pixels before
	                	 // the hit test.
	                	 areaclik.fazerx = false;
							areaclik.fazery = false;
							
							 float x2 = areaclik.x+areaclik.arrayx+0;
				             float y2 = areaclik.y+areaclik.arrayy+5;
				             areaclik.arrayx = 0;
							 areaclik.arrayy = 0;	
							/////	TRATAMENTO DO CLIQUE /////
							 if(descobreidclique(x2,y2)>-1){ clicar(var); }
							 /////	TRATAMENTO DO CLIQUE /////
						 return true;
	                }
	             // Touch actions other than a release are not consumed.
	             return false;
	             }
				 });
				 
				 timerarea = new CountDownTimer(999999, intervalo) { // vai mexendo a barra 
					 public void onTick(long millisUntilFinished) {
						 if(!down){
						 // The horizontal sweep runs first; when it passes the area width it stops
						 // and clears the row choice. Otherwise the vertical sweep advances and
						 // stops at the area height.
						 if(areaclik.fazerx){
							 areaclik.arrayx = areaclik.arrayx+saltox;
							 if(areaclik.arrayx>=areaclik.cmp){ areaclik.arrayx = 0;
								 areaclik.fazerx = false;
								 areaclik.fazery = false;
									escolheu = false;}
						 }else
						 if(areaclik.fazery){
							 areaclik.arrayy = areaclik.arrayy+saltoy;
							 if(areaclik.arrayy>=areaclik.alt){ areaclik.arrayx = 0;
							 areaclik.arrayy = 0;
							 areaclik.fazery = false;
								escolheu = false;}
						 }}
					 }
		
					 @Override
					 public void onFinish() {
						 start();
					 }
					}.start();
	        }	
		ultimotempo = Calendar.getInstance().getTimeInMillis(); // tempo da ultima vez que mexeu
		janela = getWindow().getAttributes();// desliga o ecra
		// Keeps the window's brightness so onClick can restore it after dimming.
		valorluz = janela.screenBrightness;
		apagou = false;
		// A black cover that starts at size 0 and is added last in desenhar, so once enlarged it
		// sits over the grid and its click wakes the screen.
		btpreto = new Button(Ficheiros.this);
		btpreto.setBackgroundColor(Color.BLACK);
		btpreto.setOnClickListener(this);
		lp = new FrameLayout.LayoutParams(0, 0);
		lp.setMargins(0, 0, 0,0);
		lp.gravity = Gravity.TOP;
		btpreto.setLayoutParams(lp);
		timerdesliga =new CountDownTimer(999999, 750) {
            @Override
            public void onTick(long millisUntilFinished) {
                // desligar ecra
            	final Calendar  c =   Calendar.getInstance();
                // After tempodesliga ms without activity, the window is dimmed to 0.1, the cover
                // is enlarged and down is set, which also freezes scanning. This is reapplied
                // every 750 ms while idle.
                if(c.getTimeInMillis()-ultimotempo>=PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga){
                    
                    janela.screenBrightness = 0.1f;
                    getWindow().setAttributes(janela);
                    apagou = true;
                    lp = new FrameLayout.LayoutParams(width, height);
    				lp.setMargins(0, 0, 0,0);
    				lp.gravity = Gravity.TOP;
                	btpreto.setLayoutParams(lp);
                	down = true;

                }
            }
            @Override
            public void onFinish() {
            	start();

            }
        }.start();
		
		// Closes this screen whenever PriveTix.fechar is set.
		timerfechar = new CountDownTimer(999999, 750) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(PriveTix.fechar){
                   finish();
                }
            }
            @Override
            public void onFinish() {
                 start();
            }
        }.start();
		
		carregou = false;
		
		// Rescans from the storage root: the stack starts with the root path, getfile fills
		// fileList, and atualizalista builds and draws the first page.
		fileList.clear();
 		linkpasta.add(Environment.getExternalStorageDirectory().getAbsolutePath()); // ficheiro com o nome da pasta em estudo
 		getfile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
 		atualizalista(true);

	}

	}
	/**
	 * Hit-tests a screen point against the grey click cells using their margins and sizes. The
	 * first cell that contains it becomes var and its index is returned; otherwise -1. With 320-px
	 * columns and margem 1, x 700 falls in the cell at leftMargin 641.
	 */
	int descobreidclique(float x, float y){
		for(int i = 0;i< buttons.size();i++){
			lpp = (FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre "+x+" y "+y, "left " + lpp.leftMargin + " right " + lpp.rightMargin +" id:"+buttons.get(i).getId());
			if(x>=lpp.leftMargin&&x<=lpp.leftMargin+lpp.width&&y>=lpp.topMargin&&y<=lpp.topMargin+lpp.height){
				var = i;
				return i;
			}
		}
		return -1;
	}
	/**
	 * Reads the display size each time focus returns and redraws, so the layout uses real
	 * dimensions after onCreate and after returning from another screen. Label size is
	 * (width-height)/10-30 with a floor of 25: 1920x1080 gives 54, and 1280x800 gives 25.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
		    height = display.getHeight();
		    tamtexto = ((width-height)/10)-30;
	        if(tamtexto<25) tamtexto = 25;
	        desenhar();

		}
	}
	/**
	 * Speaks at once and drops anything still queued, so fast scanning voices only the latest
	 * item.
	 */
	@SuppressWarnings("deprecation")
	public void say(String text2say){
		talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);

		}
	/**
	 * Rebuilds pastasnome and pastaslink from fileList for the folder on top of linkpasta and
	 * resets to level 0. Each PDF adds its parent folder unless that folder is already listed or
	 * is the current one; a non-empty PDF directly in the current folder adds itself. The page is
	 * then padded, blanks are removed and the grid is shaped; inicio decides whether to draw now.
	 */
	public void atualizalista(boolean inicio){
		linhas = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2}; // linhas por nivel
		colunas = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4}; // colunas por nivel
		
		if(!PriveTix.varrimento)
		for(int i = 0;i<linhasclick.length;i++){
			linhasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
			colunasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
		}
		else{
			linhasclick = new int[]{2,2,2,2,2,2,2,2,2};
			colunasclick = new int[]{4,4,4,4,4,4,4,4,4};
		}
		
		nivel = 0; // nivel = linhas de cliques
		compclick = 0;
		altclick = 0;
		
		botoes[0] = new int[]{0,1,2,3,4,5,6,7};
		pastaslink.clear();
		pastasnome.clear();
		for(int i = 0;i<fileList.size();i++){ // etiqueta as pastas com livroes
			// getfile walks subfolders recursively, so a PDF several levels down lists its own
			// parent rather than the intermediate folder: a file in root/a/b shows folder b while
			// root is current.
			nomeaux = fileList.get(i).getParent();
			Log.v("teste", "pai: "+nomeaux.substring(nomeaux.lastIndexOf("/")+1));
			if(!pastaslink.contains(nomeaux))
				if(!nomeaux.equals(linkpasta.get(linkpasta.size()-1))){
		 		  pastaslink.add(nomeaux);
		 		 pastasnome.add(nomeaux.substring(nomeaux.lastIndexOf("/")+1));
		 	   }
			// Documents must exist and be non-empty to be listed, so a file removed or emptied
			// since the scan drops out.
			if(fileList.get(i).exists()&&fileList.get(i).length()>0){
				nomeaux = fileList.get(i).getAbsolutePath();
				Log.v("teste", "pai: "+nomeaux.substring(nomeaux.lastIndexOf("/")+1));
				if(!pastaslink.contains(nomeaux))
			 	   if(linkpasta.get(linkpasta.size()-1).equals(fileList.get(i).getParent())){
			 		  pastaslink.add(nomeaux);
			 		 pastasnome.add(nomeaux.substring(nomeaux.lastIndexOf("/")+1));
			 	   }
				}
		}
		adicionateclas();
		removeinvisivel();
		for(int i=0;i<botoes[nivel].length;i++){
			Log.v("nome "+i, "nome: "+pastasnome.get(offsetfotos+botoes[nivel][i]));
		}
		// The display grid follows the number of selectable slots: 1 gives 1x1, 2 gives 1x2, up to
		// 4 gives 2x2, up to 6 gives 2x3, and more gives 2x4.
		if(botoes[nivel].length==1){
    		linhas[nivel] = 1;
    		colunas[nivel] = 1;
    	}else if(botoes[nivel].length==2){
    		linhas[nivel] = 1;
    		colunas[nivel] = 2;
    	}else{
    	if(botoes[nivel].length<=4){
    		linhas[nivel] = 2;
    		colunas[nivel] = 2;
    	}else if(botoes[nivel].length<=6){
    		linhas[nivel] = 2;
    		colunas[nivel] = 3;
    	}else{
    	 	linhas[nivel] = 2;
    		colunas[nivel] = 4;
    	}
    	}
    	carregou = true;
    	
    	// With false, the caller draws itself (clicar) or relies on the next focus change to draw
    	// (onRestart).
    	if(inicio)
    	desenhar();
    	Log.v("teste load", "fim");
		
	}
	/**
	 * Turns the entry list into pages of eight slots. With up to 6 entries, a home slot (at the
	 * root) or a back slot goes first and blanks fill up to 8. With more, blanks pad to a multiple
	 * of 6, then each page gets back at 0 and next at 7, and the final next is blanked. For
	 * example, 7 entries pad to 12, giving 2 pages and 16 slots.
	 */
	void adicionateclas(){
		Log.v("teste", "tamanho "+pastasnome.size());
		if(pastasnome.size()<=6){
	 		  	if(linkpasta.size()==1){ // ve se esta na primeira pasta
	 		  		pastasnome.add(0, getString(R.string.inicio));
	 				pastaslink.add(0, getString(R.string.inicio));
	 		  	}else{
	 		  		pastasnome.add(0, getString(R.string.anterior));
	 				pastaslink.add(0, getString(R.string.anterior));
	 		  	}
			// tornar a lista visivel mais pequena
	 		  	while(pastasnome.size()<8){
	 		  		pastasnome.add("");
		 		  	 pastaslink.add(""); 
	 		  	}
		}else{
   		// adicionar texto em branco para multiplos de 6
   		while(pastasnome.size()%6!=0){
   		  	pastasnome.add("");
	 		  	 pastaslink.add(""); 
   		}
 		  	// Pages needed, counted before any navigation slot is inserted.
 		  	int numligacoes = pastasnome.size()/6;
   		
	 		  	if(linkpasta.size()==1){ // ve se esta na primeira pasta
				pastasnome.add(0, getString(R.string.inicio));
				pastaslink.add(0, getString(R.string.inicio));
	 		  	}else{
	 		  		pastasnome.add(0, getString(R.string.anterior));
	 				pastaslink.add(0, getString(R.string.anterior));
	 		  	}
	 		  	pastasnome.add(7, getString(R.string.seguinte));
				pastaslink.add(7, getString(R.string.seguinte));
	 		  	
	 		  	// Each insert shifts later entries, so inserting at i*8 and i*8+7 in ascending
	 		  	// page order leaves every page as back, six entries, next.
	 		  	for(int i= 1;i<numligacoes;i++){
	 		  		pastasnome.add((i*8)+0, getString(R.string.anterior));
	 				pastaslink.add((i*8)+0, getString(R.string.anterior));
	 				
	 				pastasnome.add((i*8)+7, getString(R.string.seguinte));
	 				pastaslink.add((i*8)+7, getString(R.string.seguinte));
	 		  	}
	 		// The last page has no next page, so its next slot is blanked and later removed as
	 		// invisible.
	 		pastasnome.set(pastasnome.size()-1, "");
	 		pastaslink.set(pastaslink.size()-1, "");
		}
	}
	/**
	 * Handles every click: grid buttons in touch mode, btok as the scan switch, and btpreto. Each
	 * click resets both idle clocks. While the screen is dimmed or waiting for a first click, the
	 * click only wakes the screen and resumes scanning.
	 */
	@Override
	public void onClick(View v) {
		ultimo =  Calendar.getInstance();
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		if(!apagou&&!esperaclique){ // ve se esta desligado
			if(PriveTix.varrimento){
				if(!escolheu && linhasclick[nivel]>1){ // pelo ou pelas colunas e filas
					// The first press during a row scan selects the row: row 1 with 4 columns
					// gives var 4 and maxvar 8, and the highlight jumps to the first cell of that
					// row.
					var = (numlinha * colunasclick[nivel]); // offset do item
					maxvar = ((numlinha+1) * colunasclick[nivel]); // o utlimo item da linha
					escolheu = true;
					passou = false;
					btvar.setLayoutParams(buttons.get(var).getLayoutParams());
					vezes = 1+(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
					feedbackY = lpp.topMargin;
					feedbackX = lpp.leftMargin;

					return;
					
				}
				// The second press selects the highlighted item: scanning returns to rows and
				// clicar acts on var.
				escolheu = false;
				passou = false;
				vezes = 1+(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
				feedbackY = (int)(height*0.1)+(numlinha*altclick);
				feedbackX = 0;
				Log.v("clicou", "id " + var);
				clicar(var);
			}else
			{
				// In touch mode the button id is its click-grid index, set in row order by
				// desenhar.
				clicar(v.getId());
			}
			
		}else{
			 // Wake-up: restores the saved brightness, shrinks the black cover to nothing and
			 // shows the scan highlight again; this click selects nothing.
			 janela.screenBrightness = valorluz;
             getWindow().setAttributes(janela);
             apagou = false;down = false;
  			lp = new FrameLayout.LayoutParams(0, 0);
   			lp.setMargins(0, 0, 0,0);
   			lp.gravity = Gravity.TOP;
  	 			btpreto.setLayoutParams(lp);
  	 		esperaclique = false;
  	 		try{btvar.setVisibility(View.VISIBLE);}catch(Exception e){}
  	 			try{btvarfeedback.setVisibility(View.VISIBLE);}catch(Exception e){}

		}
	}
	/**
	 * Rebuilds the whole frame for the current level. It draws the title band on the top 10% of
	 * the height, the grey click cells, a label and icon per visible slot, the input layer for the
	 * active mode and finally the black cover. Scanning restarts at row 0, item 0.
	 */
	void desenhar(){
		// comp and alt size one display cell; alt divides the 90% of the height below the title.
		this.comp = width/colunas[nivel];
    	this.alt = (height-(int)(height*0.1))/linhas[nivel];
    	nummen = pastasnome.size();
		if(linhasclick[nivel]*colunasclick[nivel]>(linhas[nivel]*colunas[nivel])){ // ve se a linha atual e menor que as linhas colunas escolhidas
    		linhasclick[nivel] = linhas[nivel];
    		colunasclick[nivel] = colunas[nivel];
    	}
			// With one click row there is no row scan, so item scanning starts at once.
			if(linhasclick[nivel]>1){
		    	 escolheu = false;
		     }else{
		    	 escolheu = true;
		     }
		   
			var = 0;
			numlinha = 0;
			passou = false;
			// maxvar defaults to the end of row 0, which is what a single-row grid needs.
			maxvar = colunasclick[nivel];
		
			// for que ira desenhar todos os itens no ecra
			this.compclick = width/colunasclick[nivel];
	    	this.altclick = (height-(int)(height*0.1))/linhasclick[nivel];
			frame.removeAllViews();
			buttons.clear();
			
			/////// titulo de pasta ////////////
			titulo=new LinearLayout(Ficheiros.this);	
			titulo.setOrientation(LinearLayout.HORIZONTAL);
			titulo.setBackgroundColor(Color.WHITE);
			lpp = new FrameLayout.LayoutParams(width, (int) (((float)height)*0.1));
	    	lpp.setMargins(0, 0, width, (int) (((float)height)*0.1));
			titulo.setLayoutParams(lpp);
			imagem = new ImageView(Ficheiros.this); 
			imagem.setImageDrawable(this.getResources().getDrawable(R.drawable.doc));
			ll = new LinearLayout.LayoutParams((int)(height*0.10-(margem*10)),(int)(height*0.10-(margem*10)));
			ll.setMargins((margem*10), (margem*5), 0, 0);
			ll.gravity = Gravity.TOP;
			imagem.setLayoutParams(ll);
			titulo.addView(imagem);
			
			tecla = new AutoResizeTextView(Ficheiros.this);
			tecla.setId(12);
			tecla.setBackgroundColor(Color.TRANSPARENT);
			tecla.setText(getString(R.string.doc).toUpperCase());
			tecla.setTextColor(Color.BLACK);
			tecla.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tecla.setTextSize(50);
			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (height*0.1));
			ll.setMargins(30, 0, 0, 0);
			ll.gravity = Gravity.TOP;
			tecla.setLayoutParams(ll);
			titulo.addView(tecla);
			frame.addView(titulo);
			/////// titulo de pasta ////////////
			
			for(int i = 0; i<linhasclick[nivel]; i++){
		    	 // Click cells fill the grid row by row, so a buttons index is row*colunasclick +
		    	 // column; margem insets each cell on every side.
		    	 for(int i2 = 0; i2<colunasclick[nivel]; i2++){
					Context applicationContext = getApplicationContext();
					photoButton = new ImageButton(applicationContext);
					photoButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
					lp = new FrameLayout.LayoutParams(this.compclick-(margem*2), this.altclick-(margem*2));
			    	lp.setMargins((this.compclick*i2)+margem, (int)(height*0.1)+((i)*this.altclick)+margem, (this.compclick*(i2+1))-margem, ((i+1)*this.altclick)-margem);
					lp.gravity = Gravity.TOP;
					photoButton.setLayoutParams(lp);
					buttons.add(photoButton);
					frame.addView(photoButton);
		    	 }
			}
			// Display cells are walked column by column and indexed as row*colunas + column into
			// botoes[nivel]. A cell past the end of botoes[nivel] throws and is skipped; blank
			// slots draw nothing.
			for(int i = 0;i< colunas[nivel];i++){
		       for(int i2 = 0;i2< linhas[nivel];i2++){	
				
		    	   try{
		    	   Log.v("erro imagem", "nome: "+pastasnome.get(offsetfotos+botoes[nivel][(i2*colunas[nivel])+i]));
		    	   if(!pastasnome.get(offsetfotos+botoes[nivel][(i2*colunas[nivel])+i]).equalsIgnoreCase("")){
				tecla = new AutoResizeTextView(Ficheiros.this);
				
				
				tecla.setId(0);
				tecla.setBackgroundColor(Color.TRANSPARENT);
				tecla.setText(pastasnome.get(offsetfotos+botoes[nivel][(i2*colunas[nivel])+i]).toUpperCase());
				
				tecla.setTextColor(Color.parseColor("#4D4D4D"));
				tecla.setTypeface(tf);
				tecla.setGravity(Gravity.CENTER);
				tecla.setTextSize(tamtexto);
				// The label takes the lower 40% of a cell and the icon the space above it, so alt
				// 486 gives a 194-px label.
				tam = (int) (alt*0.4f);
				lp = new FrameLayout.LayoutParams(comp-20, tam);
		    	lp.setMargins((comp*i)+10,(int)(height*0.1)+((i2+1)*alt)-tam, width-((i*comp)+comp)-20 , (i2+1)*alt);
				lp.gravity = Gravity.TOP;
				tecla.setLayoutParams(lp);
				frame.addView(tecla);
				
		    	   photoButton = new ImageButton(Ficheiros.this);
				// responsive ImageButton
				photoButton.setBackgroundColor(Color.TRANSPARENT);
				photoButton.setId(0);
				
				
				// getPhoto picks the icon from the slot's label and path.
				photoButton.setImageBitmap(getPhoto(pastasnome.get(offsetfotos+botoes[nivel][(i2*colunas[nivel])+i]),pastaslink.get(offsetfotos+botoes[nivel][(i2*colunas[nivel])+i])));
				
					
				lp = new FrameLayout.LayoutParams(comp-20, (int)((alt-tam-10)));
			   	lp.setMargins((comp*i)+10, (int)(height*0.1)+(i2*alt)+10, width-((i*comp)+comp)-20 , (i2+1)*alt-tam);
				lp.gravity = Gravity.TOP;
				
				photoButton.setLayoutParams(lp);
				photoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				frame.addView(photoButton);
	 		
		    	   }
					}catch(Exception e){}
		       }
			}
	  if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){ // ve quantas areas de clique se mostram e mexendo areas
		  // areaclik reads alt and cmp statically: the area is the screen split numarea ways in
		  // each direction, so numarea 4 on 1280x800 gives 320x200.
		  frame.addView(new areaclik(getApplicationContext()));
		  areaclik.alt = height/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			areaclik.cmp = width/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
	    	lpp = new FrameLayout.LayoutParams(width, height);
			lpp.setMargins(0, 0, width, height);
			lpp.gravity = Gravity.TOP;
			btarea.setLayoutParams(lpp);
			frame.addView(btarea);
	  }else if(PriveTix.varrimento){ // se o varrimento esta ligado
		  // The scan highlight, first sized to row 0 below the title band.
		  btvar = new Button(Ficheiros.this);
		  btvar.setBackgroundResource(R.drawable.varrimento);
		  lpp = new FrameLayout.LayoutParams(width, this.altclick);
		  lpp.setMargins(0, (int) (height*0.1f), width, (int) (height*0.1f)+this.altclick);
		  lpp.gravity = Gravity.TOP;
		  btvar.setLayoutParams(lpp);
		  
		  frame.addView(btvar);
		  // The orange progress bar exists only when the user enabled feedbackvar; timerfeedback
		  // then moves it.
		  if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
		 feedbackY = (int)(height*0.1);
		  btvarfeedback = new ImageButton(Ficheiros.this);
		  btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
		  
		  lpp = new FrameLayout.LayoutParams(width, 50);
		  lpp.setMargins(0, 0, width, 5);
		  lpp.gravity = Gravity.TOP;
		  btvarfeedback.setLayoutParams(lpp);
		  frame.addView(btvarfeedback);
		  }
		  // With a single click row, the highlight starts on item 0 instead of a row.
		  if(linhasclick[nivel]==1){
			  var = 0;
			  btvar.setLayoutParams(buttons.get(var).getLayoutParams());
			  vezes = 1+(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
				lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
				feedbackY = lpp.topMargin;
				feedbackX = lpp.leftMargin;
		  }
		  
		  // btok covers the whole screen on top of the grid, so any touch acts as the switch;
		  // buttonEffect colours the highlighted cell while it is pressed.
		  lpp = new FrameLayout.LayoutParams(width, height);
		  lpp.setMargins(0, 0, width, height);
		  lpp.gravity = Gravity.TOP;
		  btok.setLayoutParams(lpp);
		  buttonEffect(btok);
		  frame.addView(btok);
		  // cliqueParaComecarVar holds the scan with down and esperaclique and hides the highlight
		  // until the first click.
		  if(PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar){
			  down = true;
			  esperaclique = true;
			  try{btvar.setVisibility(View.INVISIBLE);}catch(Exception e){}
			  try{btvarfeedback.setVisibility(View.INVISIBLE);}catch(Exception e){}
		  }
	  }else{
	     
		 	 
	  
	  // Touch mode: transparent buttons over the click cells carry ids 0, 1, 2 and so on in row
	  // order, which onClick passes to clicar.
	  int as = 0;
		  for(int i = 0;i<linhasclick[nivel];i++){
	    	 for(int i2= 0;i2<colunasclick[nivel];i2++){
	    		 Context applicationContext = getApplicationContext();
	    			  bt = new Button(applicationContext);
	    			bt.setBackgroundColor(Color.TRANSPARENT);
	    			bt.setId(as);
	    			lp = new FrameLayout.LayoutParams(this.compclick-10, this.altclick - 20);
	    			lp.setMargins((i2*compclick)+10, (int)(height*0.1)+(i*this.altclick)+10, (i2+1)*compclick, ((i+1)*this.altclick)-10);
	    			lp.gravity = Gravity.TOP;
	    			bt.setLayoutParams(lp);
	    			buttonEffect(bt);
	    			bt.setOnClickListener(this); //onclick no botao
	    			frame.addView(bt);
	    			as++;
	    	 }
		  }
	  }
	  // Added last so that, once timerdesliga enlarges it, the black cover lies above everything
	  // else.
	  frame.addView(btpreto); 
	}
	 Intent inte;
	 @Override
	    protected void onPause() {
	    	try{
	    		// Unless saiu or PriveTix.chamada is set, pausing sets fechar and finishes
	    		// this screen.
	    		if(!saiu&&!PriveTix.chamada){
		    		PriveTix.fechar = true;
		    		finish();
	    		}
	    		}catch(Exception e){}
	        super.onPause();
	    }
	 @Override
	    protected void onRestart() {
	        super.onRestart();
	        // Clearing saiu re-arms the close-on-pause rule after returning from LerFicheiro.
	        saiu = false;
	        // Back from LerFicheiro: a document deleted there leaves the list.
	        atualizalista(false);
	    }
	 /**
	  * Stops every repeating timer, since each restarts itself in onFinish. It also shuts down
	  * speech and restores the audio mode saved in onCreate.
	  */
	 @Override
		public void onDestroy() {
		 if(timer!=null){
		  timer.cancel();
		  timer = null;
		 }
		 if(timerdesliga!=null){
		  timerdesliga.cancel();
		  timerdesliga = null;
		 }
		 if(talker!=null){
			 talker.stop();
			 talker.shutdown();
		 }
		 if(timerarea!=null){
		  timerarea.cancel();
		  timerarea = null;
		 }
		 if(timerfeedback!=null){
		  timerfeedback.cancel();
		  timerfeedback = null;
		 }
		 if(timerfechar!=null){
		  timerfechar.cancel();
		  timerfechar = null;
		 }
		 if(fez){
				manager.setSpeakerphoneOn(spek);
				manager.setMode(mode);
			}
	   super.onDestroy();
	}
	/**
	 * Chooses an icon by the slot's label first (the home, back, next and camera captions).
	 * Otherwise it goes by the path: a folder icon for a directory, a PDF icon for anything else.
	 */
	public Bitmap getPhoto(String caminho, String link){
		
		if(caminho.equalsIgnoreCase(getString(R.string.inicio))){
			return BitmapFactory.decodeResource(getResources(), R.drawable.inicio);
		}
		
		if(caminho.equalsIgnoreCase(getString(R.string.anterior))){
			return BitmapFactory.decodeResource(getResources(), R.drawable.tras);
		}
		if(caminho.equalsIgnoreCase(getString(R.string.seguinte))){
			return BitmapFactory.decodeResource(getResources(), R.drawable.frente);
		}
		if(caminho.equalsIgnoreCase(getString(R.string.tirar_foto))){
			return BitmapFactory.decodeResource(getResources(), R.drawable.camera);
		}
		File f = new File(link);
		if(f.isDirectory()) return BitmapFactory.decodeResource(getResources(), R.drawable.folder);
		else return BitmapFactory.decodeResource(getResources(), R.drawable.pdficon);
		
	}
	/**
	 * Decodes an image at a power-of-two reduction that keeps it at least one display cell in
	 * size. The first pass reads bounds only. For 2000x1500 with 300x300 cells, the loop passes
	 * 1000x750 and 500x375, stops before 250 wide, and decodes with inSampleSize 4. Any failure
	 * returns null.
	 */
	public Bitmap decodeFile(String path) {
    try {

        // Decode image size
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, decodeOptions);

        // decode with inSampleSize
        int scale = 1; 
        while ((decodeOptions.outWidth / scale / 2) >= comp && 
           (decodeOptions.outHeight / scale / 2) >= alt) {
            scale *= 2;
        }	
        
        sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = scale;
        
        return BitmapFactory.decodeFile(path, sampleOptions);
    } catch (Exception e) { 
    	return null;
    }
	}
	/**
	 * Adds press colouring. On down, the pressed cell (touch mode, by view id) or the highlighted
	 * cell (scanning, once a row is chosen) turns orange; on up it returns to grey. It also sets
	 * down, pausing the scan while held, and returns false so the click still fires.
	 */
	public static void buttonEffect(View button){
	        button.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN: {
	                    	Log.v("botoes", "down");
	                    	down = true;
	            			
	            			if(!PriveTix.varrimento){
	                    	buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
	                    		buttons.get(v.getId()).invalidate();
	            			}
	                    	
	                     if(PriveTix.varrimento){
	                        
	                	 if(escolheu){
		                    	  buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
	                    		 buttons.get(var).invalidate();
	                    	}
	                    }
	                        break;
	                    }
	                    case MotionEvent.ACTION_UP: {
	                    	Log.v("botoes", "UP");
	                    	down = false;
	                    	if(!PriveTix.varrimento){
	                    	buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
	                    	buttons.get(v.getId()).invalidate();
	                    	}
	                        if(PriveTix.varrimento){
	                       if(escolheu){
		                    	  buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
	                       
	                    		 buttons.get(var).invalidate();
	                    	}
	                    }
	                        break;
	                    }
	                }
	                return false;
	            }
			});
	}
	/**
	 * Window attributes whose brightness timerdesliga lowers and onClick restores.
	 */
	WindowManager.LayoutParams janela;
    float valorluz;
    /**
     * Time of the last touch or click in ms, compared with the user's tempodesliga.
     */
    long ultimotempo;
    /**
     * True while the screen is dimmed; the next click only wakes it.
     */
    Boolean apagou = false;
    int tempofeedback;
    /**
     * When set, the next area release is consumed without action.
     */
    boolean cima = false;
    boolean baixo = false;
    File pai;
    
	/**
	 * Headset hook and play/pause act as the switch on release. In area mode they replay a down
	 * and an up at (0,0) on btarea; in scanning they click btok; then they clear down. Back
	 * returns to Menuinicial with saiu set, so onPause does not raise fechar.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{   
		final int action = event.getAction();
		switch (keyCode)
		{
			case  KeyEvent.KEYCODE_HEADSETHOOK:
				if (action != KeyEvent.ACTION_UP)
		        return true;
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
			        // The synthetic release reaches btarea's listener like a real one; its raw
			        // position matters only when it starts a new sweep.
			        btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN , 0, 0, 0));
			        btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0)) ;
			       	down = false;
			        return true;
				}
				if(PriveTix.varrimento){
					btok.callOnClick();
					down = false;
				return true;
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (action != KeyEvent.ACTION_UP)
		        return true;
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
			        btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN , 0, 0, 0));
			        btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0)) ;
			       	down = false;
			        return true;
				}
				if(PriveTix.varrimento){
					btok.callOnClick();
					down = false;
				return true;
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				Intent i = new Intent(Ficheiros.this, Menuinicial.class);
				startActivity(i);
				saiu = true;
				finish();
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Pressing a media key sets down, so scanning freezes until the matching onKeyUp; Back is
	 * swallowed on press so only its release navigates.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		final int action = event.getAction();
		switch (keyCode)
		{
			case  KeyEvent.KEYCODE_HEADSETHOOK:
				if (action == KeyEvent.ACTION_DOWN)
					down = true;
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:				
				if (action == KeyEvent.ACTION_DOWN)
					down = true;
				return true;
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Scratch list shared by removeinvisivel and clicar; each clears it before use.
	 */
	ArrayList<Integer> auxlist = new ArrayList<Integer>();
	int numvezes = 0;
	/**
	 * Drops slots whose name is blank so padding never becomes a scan or click target. Each kept
	 * value stays relative to offsetfotos. Every offsetfotos+slot must lie inside pastasnome.
	 */
	void removeinvisivel(){
		auxlist.clear();
		for(int i = 0;i<botoes[nivel].length;i++){
			Log.v("teste"+pastasnome.size(), "teste id:"+offsetfotos+botoes[nivel][i]);
			if(!pastasnome.get((offsetfotos+botoes[nivel][i])).equals(""))
				auxlist.add(botoes[nivel][i]);
		}
		botoes[nivel] = new int[auxlist.size()];
		for(int i = 0;i<botoes[nivel].length;i++){
			botoes[nivel][i] = auxlist.get(i);
		}
	}
	/**
	 * Candidate index into botoes[nivel-1], computed in clicar.
	 */
	int idd = 0;
	/**
	 * Narrows the selection to the slots covered by click cell id on the current level. It maps
	 * the cell to a run of indexes in botoes[nivel-1], copies those slots to the next level and
	 * drops blanks. If nothing maps, the level is undone; one slot is acted on; several reshape
	 * the grid for the next draw.
	 */
	void clicar(int id) {
		
					nivel++; // atualiza o nivel de profundidade na BD

					// numlinhas and numbotao add 0.9 before truncating. With 8 slots, 2 rows and 4
					// click columns they are 4 and 1, so each cell maps to one slot: cell 0 gives
					// idd 0, and cell 5 gives 4*1+1*(5-4)=5.
					numlinhas = (int) ((botoes[nivel-1].length / (float) (linhas[nivel-1]))+.9f); // quantas linhas necessarias para mostrar todas opcoes
					numbotao = (int) ((numlinhas / (float) (colunasclick[nivel-1])) +.9f) ; // quantos botoes necessarios para mostrar todas linhas
					
					numvezes = colunas[nivel-1]-colunasclick[nivel-1];
					auxlist.clear();
					// Runs once, plus once per display row beyond the click rows. idd must stay
					// inside botoes[nivel-1] and inside the block that belongs to the cell's click
					// row.
					for (int i = 0; i <= linhas[nivel-1]-linhasclick[nivel-1]; i++) {
						// procura coluna de acesso
						for (int ii = 0; ii < numbotao; ii++) {
							if(id/colunasclick[nivel-1] >0) idd =numlinhas*(id/colunasclick[nivel-1])+(numlinhas*i) + (numbotao*(id-(colunasclick[nivel-1]))) + ii;
							else idd = (numbotao * id) + (numlinhas*i) + ii;
							Log.v("teste id", "id "+ idd);
							if (idd < (botoes[nivel-1].length)&&idd<numlinhas*((id/colunasclick[nivel-1])+1)+(numlinhas*i))
							{
								Log.v("qual o id", "id " + idd);
								auxlist.add(idd);
							}
						}

					}
					
					// faz a passagem dos botoes para o proximo batch
					botoes[nivel] = new int[auxlist.size()];
					Log.v("tamanho", "tam "+auxlist.size());
					
					for(int i = 0;i<auxlist.size();i++){
						botoes[nivel][i] = botoes[nivel-1][auxlist.get(i)];
					}
					if(auxlist.size()>0){
						removeinvisivel(); // remove os currently invisivel
						Log.v("teste ", "clicou branco " + botoes[nivel].length);
						// Every candidate was blank, so the view falls back to the full page.
						if(botoes[nivel].length==0) nivel = 0;
						else if(botoes[nivel].length==1){
								if(botoes[nivel][0]==7){ // ve se clicou no item 7 onde pode estar o seguinte ou terminar
									if(8==pastasnome.size()) // se esta no ultimo
									{ // abrir o ficheiro ou abrir a pasta
										// On a single page offsetfotos is 0, so the slot number is
										// the list index itself.
										pai = new File(pastaslink.get(botoes[nivel][0]));
										if(pai.isDirectory()){
											offsetfotos = 0;
									 		 linkpasta.add(pai.getAbsolutePath());
									 		 fileList.clear();
									 			getfile(pai);
									 		atualizalista(false);
										}
										else{
											
											   inte = new Intent(Ficheiros.this, LerFicheiro.class);
											   inte.putExtra("caminho",pastaslink.get(botoes[nivel][0]));
											   inte.putExtra("nome",pastasnome.get(botoes[nivel][0]));
									           startActivity(inte);
											   saiu = true;
										}
										
										
									}else{
										// Next slot: moves to the following page, wrapping to the
										// first after the last.
										offsetfotos = offsetfotos+8;
										if(offsetfotos==pastasnome.size())
											offsetfotos = 0;
									}
								} else if ((botoes[nivel][0]%8)==0){ // ve se clicou no 0
									// Back slot: pages back when past the first page. Otherwise it
									// leaves the folder by popping linkpasta and rescanning the
									// parent, or at the root opens Menuinicial. Returning to the
									// root draws at once.
									if(offsetfotos>7){
										offsetfotos = offsetfotos-8;
									}else if(linkpasta.size()>1)
								 	     { // caso contrario volta atras se nao escrever o inicio
									    offsetfotos = 0;
								 		linkpasta.remove(linkpasta.size()-1);
								 		Log.v("teste remove", "numero lista"+linkpasta.size());
								 		pai = new File(linkpasta.get(linkpasta.size()-1));
								 		Log.v("teste remove", "pai"+linkpasta.get(linkpasta.size()-1));
								 		fileList.clear();
								 			getfile(pai);
								 			boolean ver = false;
								 		if(linkpasta.size()==1) ver = true;
								 		atualizalista(ver);
								 	
								 	 }else{
								 		 Intent i = new Intent(Ficheiros.this, Menuinicial.class);
								 			startActivity(i);
								 			saiu = true;
								 			finish();
											}
								}
								else{
									// abrir o ficheiro ou abrir a pasta
									pai = new File(pastaslink.get(offsetfotos+botoes[nivel][0]));
									// Any other slot opens its entry: a folder is pushed on
									// linkpasta and rescanned; a document goes to LerFicheiro as
									// caminho and nome, with saiu set so the pause does not close
									// the screen.
									if(pai.isDirectory()){
										offsetfotos = 0;
								 		 linkpasta.add(pai.getAbsolutePath());
								 		 fileList.clear();
								 			getfile(pai);
								 		atualizalista(false);
									}
									else{
										
										   inte = new Intent(Ficheiros.this, LerFicheiro.class);
										   inte.putExtra("caminho",pastaslink.get(offsetfotos+botoes[nivel][0]));
										   inte.putExtra("nome",pastasnome.get(offsetfotos+botoes[nivel][0]));
								           startActivity(inte);
										   saiu = true;
									}
									
								}
								// After any single-slot action the view restarts at level 0.
								nivel = 0;
						
						}else{ // adaptar para o numero de elementos, caso seja igual ou menor a 2, faz numa linha com duas colunas maximo
							// Several slots remain: up to 2 use one row of 2, up to 4 a 2x2 grid,
							// and more a 2x4 grid; desenhar then lays out the narrowed set.
							if(botoes[nivel].length<=2){
								linhas[nivel] = 1;
					    		colunas[nivel] = 2;
					    	 	}else if(botoes[nivel].length<=4){
					    		linhas[nivel] = 2;
					    		colunas[nivel] = 2;
					    	 	}else{
					    	 	linhas[nivel] = 2;
					    		colunas[nivel] = 4;
					    	 	} 
						}
						
						desenhar();
					}else{
						// No candidate at all: the level added at the top is undone and nothing is
						// redrawn.
						nivel--;
					}
			 
	}
	 /**
	  * Walks dir depth-first into fileList, adding files whose names end in .pdf and skipping any
	  * whose name is already listed. Two same-named files in different folders therefore keep only
	  * the first found. Returns the shared static list; the top-level callers clear it before
	  * rescanning.
	  */
	 public ArrayList<File> getfile(File dir) {
		    File listFile[] = dir.listFiles();
		    if (listFile != null && listFile.length > 0) {
		        for (int i = 0; i < listFile.length; i++) {
		            if (listFile[i].isDirectory()) {
		            	getfile(listFile[i]);
		            } else {
		                boolean booleanpdf = false;
		                if (listFile[i].getName().endsWith(".pdf")) {
		                    // ignora ficheiros com um nome ja listado
		                    for (int k = 0; k < fileList.size(); k++) {
		                        if (fileList.get(k).getName().equals(listFile[i].getName())) {
		                            booleanpdf = true;
		                        }
		                    }
		                   
		                    if (booleanpdf) {
		                        booleanpdf = false;

		                    } else {
		                        fileList.add(listFile[i]);
		                    }

		                }
		            }
		        }
		    }
		    return fileList;
		}
	/**
	 * The engine's start-up status is ignored.
	 */
	@Override
	public void onInit(int status) {
		
	}
	
}
