/*
 * Shows the device's videos whose path contains the "caminho" extra, newest first, as a thumbnail
 * strip plus a large preview, with a row of keys below for back, previous, next and
 * delete-with-confirmation. The MediaStore loader fills fotos and calls desenhar, which rebuilds
 * the whole screen; desenharteclas rebuilds only the key row and the static buttons list of hit
 * targets, and clicar carries out whichever entry of that list was chosen. A choice can come from
 * a direct tap, from scanning, where a repeating timer moves the btvar highlight and any tap on
 * the full-screen btok selects it, or from area mode, where a touch starts a sweep that timerarea
 * advances and a later touch resolves through descobreidclique. The static fields var, escolheu,
 * eliminar and down hold the selection state that timers, touch handlers and clicar all read and
 * change. Further timers run the slideshow, dim the screen after inactivity and close the activity
 * when PriveTix.fechar is set.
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
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own MediaStore loader callback, click listener for every key and the full-screen
 * buttons, and text-to-speech init listener.
 */
public class Videos extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TextToSpeech.OnInitListener {
	
	VideoView videoactual;
	AudioManager manager ;
	int mode ;
	boolean spek;
	boolean fez;
	CountDownTimer timerarea,timer;
	ImageButton btarea;
	/**
	 * Static, so the values written in onCreate are shared with any other instance of this
	 * activity.
	 */
	static int[]colunasclick  =  { 4, 4, 4, 4, 4, 4, 4 , 4, 4};
	/**
	 * Indexes the nine-entry grid arrays; the scan timer lowers it back toward 0 after 5 s without
	 * a tap.
	 */
	static int nivel=0;
	int nummen;
	FrameLayout.LayoutParams lp,lpp;
	LinearLayout.LayoutParams ll;
	int itemBackground;
	FrameLayout framevideo;
	int alt,comp,id,tamtexto,altgaleria;
	int posaux;
	MediaPlayer mMediaPlayer;
	/**
	 * Static list of hit targets. When not confirming a delete, entry 0 is the video and entries 1
	 * onward are the key backgrounds; in confirm mode only the two key backgrounds are held.
	 * Transparent key buttons carry their entry's index as id, which buttonEffect and onClick rely
	 * on.
	 */
	public static ArrayList<View> buttons = new ArrayList<View>();
	FrameLayout frame,frameteclas;
	public static int width,height;
	WindowManager.LayoutParams janela;
	AutoResizeTextView pergunta;
	boolean slideshow;
	ImageView imageView;
	ImageButton b1,previewvideo;
	LinearLayout titulo;
	CountDownTimer timerfotos;
	ImageView imagem;
	ImageView imagemplay;
	Button bt,clickvideo;
	/**
	 * Index into buttons of the current scan or hit-test target, passed to clicar.
	 */
	public static int var=0;
	/**
	 * True while scanning steps through the keys of a row, false while it steps between the video
	 * region and the key row.
	 */
	static boolean escolheu=false;
	ImageButton btvarfeedback;
	TextToSpeech talker;
	float valorluz;
	CountDownTimer timerfeedback; boolean cima,baixo;
	Button btvar,btok,btpreto;
	CountDownTimer timerdesliga,tprefechar;
	Bitmap bmFrame ;
	MediaMetadataRetriever mediaMetadataRetriever;
	int numfeedback,tam;
	int tempofeedback;
	String nomeaux;
	Intent ourIntent;
	File pai, fotoficheiro;
	Calendar ultimo,ultimoclique;
	long ultimotempo;
	int feedbackX,feedbackY;
	int saltox,saltoy;
	/**
	 * Row being scanned: 0 is the video region, 1 is the key row.
	 */
	static int numlinha=0;	String caminho;
	int margem;
	float vezes;
	AutoResizeTextView tecla,textotempo;
	/**
	 * True while the delete confirmation with yes and no keys is shown.
	 */
	static boolean eliminar;
	String Tempo;
	boolean saiu;
	ArrayList <String> teclas;
	/**
	 * Tick period in ms for timerarea; it is overwritten in onCreate from the user setting before
	 * that timer is built.
	 */
	int intervalo=50;
	boolean esperaclique;
/**
 * Asks for both images and videos; onLoadFinished keeps only video MIME types under caminho.
 */
String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
		MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.PARENT
};String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
        + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE+ " OR " 
        + MediaStore.Files.FileColumns.MEDIA_TYPE+ "="+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
Uri query = MediaStore.Files.getContentUri("external");
/**
 * Absolute paths of the listed videos, in loader order; gallery positions index into it.
 */
ArrayList <String> fotos = new ArrayList<String>();


	/**
	 * Display grid per nivel; desenhar caps the click grid so it never has more cells than this
	 * one.
	 */
	int[]linhas=   { 2, 2, 2, 2, 2, 2, 2 , 2, 2};
	int[]colunas  =  { 4, 4, 4, 4, 4, 4, 4 , 4, 4} ;
	int []linhasclick  =  { 2, 2, 2, 2, 2, 2, 2 , 2, 2};
	
	int compclick=0,altclick=0,maxvar=0;
	boolean passou=false;
	
	/**
	 * Only the first row is filled, in onCreate.
	 */
	int [][]botoes=new int[9][];
	
	Boolean apagou = false;
	

@Override	
protected void onCreate(Bundle savedInstanceState) {
	

	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	saiu=false;
	
	esperaclique=false;
	// Read here so it is set before timerarea is created further down.
	intervalo=PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
setContentView(R.layout.activity_fotos);
frame=(FrameLayout)findViewById(R.id.frame);
tf = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto.ttf");
margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
gallery= new Gallery(this);
mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.som_eliminar);
teclas=new ArrayList<String>();
teclas.add(getString(R.string.voltar));
teclas.add(getString(R.string.anterior));
teclas.add(getString(R.string.seguinte));
teclas.add(getString(R.string.eliminar));
// They stay 0 until onWindowFocusChanged measures the display, so layouts built earlier get zero
// sizes.
height=0;width=0;
caminho=getIntent().getStringExtra("caminho");
// Loader id 1; its result arrives in onLoadFinished, which fills fotos and redraws.
getSupportLoaderManager().initLoader(1, null, this);
ultimoclique=Calendar.getInstance();
// Slideshow timer, ticking every 5 s. The 99999 ms countdown restarts itself in onFinish, so it
// repeats until onDestroy cancels it.
if (PriveTix.utilizadores.get(PriveTix.idutilizador).slideshow){
timerfotos=new CountDownTimer(99999,5000) {
	
	public void onTick(long millisUntilFinished) {
		try{
			
		// Advances to the next video with clicar(3) only if 5 s have passed since the last
		// previous or next, slideshow is on, input is not held down and no video is playing.
		if (Calendar.getInstance().getTimeInMillis()-ultimoclique.getTimeInMillis()>=5000 && slideshow && !down ) {
			if (!videoactual.isPlaying())
			clicar(3);
		}
		// Once playback has ended, the fourth key still reads stop; this puts its label back to
		// delete, empties the video container and redraws the keys.
		if (!videoactual.isPlaying() && !teclas.get(3).equals(getString(R.string.eliminar)))
		{
			teclas.set(3, getString(R.string.eliminar));
			framevideo.removeAllViews();
			desenharteclas();
		}
	} catch (Exception e) {
		}
		
	}

	
	public void onFinish() {
		this.start();
		
	}
}.start();}



// Direct touch uses the user's grid; scanning always uses 2 rows by 4 columns.
if (!PriveTix.varrimento){
	for (int i=0;i<linhasclick.length;i++){
		 linhasclick[i]=PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
		colunasclick[i]=PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
	}
}
else{
	linhasclick  =  new int[]{2, 2, 2, 2, 2, 2, 2 , 2, 2};
	colunasclick  =  new int[]{4, 4, 4, 4, 4, 4, 4 , 4, 4};
}



botoes[0] = new int[] { 0, 1, 2,3,4,5,6,7};

	 // Transparent button that desenhar stretches over the whole screen in scanning mode, so any
	 // tap reaches onClick as a selection.
	 btok = new Button(this);
	btok.setBackgroundColor(0);btok.setOnClickListener(this);
	ultimo=Calendar.getInstance();
// Scan timer, one step every PriveTix.tempo ms, restarting itself in onFinish.
timer=	new CountDownTimer(999999,PriveTix.tempo) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// After more than 5 s since ultimo, one grid level is dropped and the screen is
			// redrawn.
			if (Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()>5000){
				if (nivel>0){
					nivel--;
				
					desenhar();
				}
				ultimo=Calendar.getInstance();
			}
				try {	
					
				// Steps only in scanning mode, while input is not held and while the slideshow or
				// the delete confirmation is active.
				if (!PriveTix.varrimento || down || (!slideshow && !eliminar))
					return;
				ultimo=Calendar.getInstance();
					
				// In confirm mode var alternates between 0 and 1, the yes and no backgrounds, and
				// btvar is placed over that key. Key layouts are relative to frameteclas, so 65%
				// of the height is added to reach screen position.
				if (eliminar){
					var++;
					if( var>1 ) var=0;
					lpp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)buttons.get(var).getLayoutParams());
					lpp.topMargin=(int) (height*0.65);
					btvar.setLayoutParams(lpp);
					// Share of the scan period still left since ultimo, which was reset just
					// above, so it is close to 1. With tempo 2000 and 0 ms elapsed it is exactly
					// 1; the feedback bar step is divided by it.
					vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					feedbackY=lpp.topMargin;
					feedbackX=lpp.leftMargin;
					if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback)
						say(teclas.get(var).toLowerCase());
				}
				else{
					// Inside the key row, the first tick after entering only places the highlight
					// on the current key. Labels are read at var-1 because the video occupies
					// buttons entry 0.
					if (escolheu){
					if (!passou){passou=true;
					
					lpp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)buttons.get(var).getLayoutParams());
					lpp.topMargin=(int) (height*0.65);
					btvar.setLayoutParams(lpp);
					if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback)
							say(teclas.get(var-1).toLowerCase());
					}
					else{
						
						var++;
						try{
						// An exception from reading past the end of teclas is swallowed and leaves
						// var where it stopped.
						while (teclas.get(var).equals("") && var<buttons.size())
							var++;}catch(Exception e){}

						// After the last key, scanning returns to row mode with btvar over the
						// video region and numlinha set to 1.
						if (var==buttons.size()){
							
							var=0;
							escolheu=false;
							numlinha=1;
							
							lpp = new FrameLayout.LayoutParams(width,(int) (height*0.5));
							lpp.setMargins(0, (int)(height*0.15), 0, 0); 
							lpp.gravity=Gravity.TOP;	btvar.setLayoutParams(lpp);
						
							vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
							feedbackY=(int) (height*0.15);feedbackX=0;
						}
						else{
						lpp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)buttons.get(var).getLayoutParams());
							lpp.topMargin=(int) (height*0.65);
							btvar.setLayoutParams(lpp);
							if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback){
								try{
									say(teclas.get(var-1).toLowerCase());
								}catch(Exception e){}
							}
							vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
							feedbackY=lpp.topMargin;
							feedbackX=lpp.leftMargin;
						}}}
				else{
					// Row mode: the first tick only sets passou; after that numlinha toggles
					// between 0 and 1.
					if (!passou){
						
						passou=true;
						
					}
					else{
						numlinha++;
						if (numlinha>1 ) numlinha=0;
						
						// Row 0 covers the video region from 15% to 65% of the height; row 1
						// covers the key strip from 65% down, inset by margem on each side.
						if (numlinha==0){
							lpp = new FrameLayout.LayoutParams(width,(int) (height*0.5));
							lpp.setMargins(0, (int)(height*0.15), 0, 0); 
							lpp.gravity=Gravity.TOP;
							
						}
						else{
							lp = new FrameLayout.LayoutParams(width-margem*2,(int)(height*0.35));
							lp.setMargins(margem*1, (int)(height*0.65), 0, 0);
							lp.gravity=Gravity.TOP;
							
							
							
						}
						
						if (numlinha==0)
						btvar.setLayoutParams(lpp);
							else btvar.setLayoutParams(lp);
						

						// The progress bar starts from the top-left corner of the area just
						// highlighted.
						vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
						if (numlinha==0){
						feedbackY=lpp.topMargin;
						feedbackX=lpp.leftMargin;
						}
						else{
							feedbackY=lp.topMargin;feedbackX=lp.leftMargin;
						}
						
						

						
					}}}}
				catch(Exception e){}
			
		}
		
		@Override
		public void onFinish() {
			this.start();
			
		}
	}.start();


// onInit ignores the status, so say assumes the engine is ready.
talker = new TextToSpeech(this, this);

fez=false;

// With spoken scan feedback and a wired headset, sound is forced to the speaker in communication
// mode. The previous mode and speakerphone state are stored, and fez tells onDestroy to restore
// them.
if (PriveTix.varrimento && PriveTix.utilizadores.get(PriveTix.idutilizador).feedback){
	manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	if (manager.isWiredHeadsetOn()){
		
		fez=true;
		mode=manager.getMode();
		spek=manager.isSpeakerphoneOn();	
		manager.setWiredHeadsetOn(false);
		manager.setSpeakerphoneOn(true);
		manager.setRouting(AudioManager.MODE_IN_COMMUNICATION,AudioManager.ROUTE_SPEAKER , -1);
		manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}
	
}

ultimo=Calendar.getInstance();

// Progress bar that crosses the highlighted area during each scan period.
if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
	feedbackX=0;feedbackY=0;
	vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
	vezes=vezes+1;
	// Steps per scan period: 100 when tempo is at least 2000 ms, otherwise tempo/20. With tempo
	// 1000 that gives 50 steps of 20 ms; with tempo 3000, 100 steps of 30 ms.
	if (((PriveTix.tempo/100))>=20) numfeedback=100; else numfeedback=PriveTix.tempo/20;
	timerfeedback=new CountDownTimer(999999,(int)((PriveTix.tempo/numfeedback)+0.5f)) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
			try {
				
			
			// Does nothing outside scanning mode or while input is held down.
			if (PriveTix.varrimento)
				if (down) return;
				else;
			else{
				return;
			}
				if (escolheu || eliminar){
			
				// Inside a key the bar moves right by the key's width over numfeedback*vezes
				// steps. A 200 px key with 50 steps and vezes 1 gives 4 px per tick.
				feedbackX=(int)(feedbackX+buttons.get(var).getWidth()/(numfeedback*vezes));
				lpp = new FrameLayout.LayoutParams(margem*10,altclick);
				lpp.setMargins(feedbackX, feedbackY, 0, 0); 
				lpp.gravity=Gravity.TOP;
				btvarfeedback.setLayoutParams(lpp);
			}
				else{
					// In row mode the bar moves down instead, over the row's height.
					if (numlinha==0){
					feedbackY=(int)(feedbackY+(altclick/(numfeedback*vezes)));
					}
					else feedbackY=(int)(feedbackY+ (((int)(height*0.35))/(numfeedback*vezes)));
				
					lpp = new FrameLayout.LayoutParams(width,margem*10);
					lpp.setMargins(feedbackX, feedbackY, 0, 0); 
					lpp.gravity=Gravity.TOP;
					btvarfeedback.setLayoutParams(lpp);
					}}catch(Exception e){}
				
			
			
		}
		
		@Override
		public void onFinish() {
			this.start();
			
		}
	}.start();
}

// Area mode: a transparent full-screen button receives touches and runs a sweep that timerarea
// advances.
if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
	btarea=new ImageButton(this);
	btarea.setBackgroundColor(0);
	btarea.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch counts as activity for the dimming timer.
			ultimotempo=Calendar.getInstance().getTimeInMillis();
			if (event.getAction()==MotionEvent.ACTION_UP && !areaclik.espera){
				
				// A set cima or baixo flag swallows one release.
				if (cima) cima=false;
				else {
					if (baixo) baixo=false;
					else{
					// First release: offsets are reset and the step becomes 1% of the area size,
					// at least 1 px. The X sweep starts with the area centred on the touch and
					// clamped inside the screen. With cmp 200 and a touch at x 50, x becomes -50
					// and is clamped to 0.
					if (!areaclik.fazerx && !areaclik.fazery){
						
						
						areaclik.arrayx=0;
						areaclik.arrayy=0;
						saltox=(int)(areaclik.cmp*0.01f);
						saltoy=(int)(areaclik.alt*0.01f);
						if (saltox<1) saltox=1;
						
						if (saltoy<1) saltoy=1;
					areaclik.fazerx=true;
					areaclik.x=event.getRawX()-areaclik.cmp/2;
					if (areaclik.x<0) areaclik.x=0;
					else{
						if (areaclik.x+areaclik.cmp>width) areaclik.x=(width-areaclik.cmp);
					}
					
					areaclik.y=event.getRawY()-areaclik.alt/2;
					if (areaclik.y<0) areaclik.y=0;
					else{
						if (areaclik.y+areaclik.alt>height) areaclik.y=(int)(height-areaclik.alt);
				}}
					else{
						// Later releases: an X offset of 0 restarts the X sweep; with X moved but
						// Y still 0, the X sweep stops and espera starts with esp one second
						// ahead.
						if (areaclik.arrayx==0) areaclik.fazerx=true;
						
						else {
							if (areaclik.arrayy==0) {
							
								areaclik.fazerx=false;
							areaclik.esp=Calendar.getInstance();
							areaclik.ultim=Calendar.getInstance();
							areaclik.esp.add(Calendar.MILLISECOND, 1000);
							areaclik.espera=true;
							}
							else {
								
								 // Otherwise both sweeps stop and the swept point is hit-tested; a
								 // hit goes to clicar with the index descobreidclique stored in
								 // var.
								 areaclik.fazerx=false;areaclik.fazery=false;
								 float x=areaclik.x+areaclik.arrayx+0;
								 float y=areaclik.y+areaclik.arrayy+0;
								 areaclik.arrayx=0;
								 areaclik.arrayy=0;
								 if (descobreidclique(x,y)>-1){
								 clicar(var);
								 
								 }}}}}}}
			else
			if (event.getAction()==MotionEvent.ACTION_UP  && areaclik.espera){
				
				areaclik.espera=false;areaclik.fazerx=false;areaclik.fazery=false;
				 float x=areaclik.x+areaclik.arrayx+0;
				 float y=areaclik.y+areaclik.arrayy+5+0;
				 areaclik.arrayx=0;
				 areaclik.arrayy=0;
				 if (descobreidclique(x,y)>-1){
					 clicar(var);
				 }
				 
				 
			}
			else return false;
			return true;
		}
	});
	// Each tick moves the active sweep by one step. With cmp 270, saltox is 2, so at intervalo 50
	// ms a full X pass takes 135 ticks, about 6.75 s.
	timerarea=new CountDownTimer(999999, intervalo) {
	

		@Override
		public void onTick(long millisUntilFinished) {
			// The sweep pauses while input is held during the slideshow.
			if (down && slideshow) return;
			if (areaclik.fazerx){
				
				areaclik.arrayx=areaclik.arrayx+saltox;
				// A pass that reaches the area's size ends both sweeps without choosing anything.
				if (areaclik.arrayx>=areaclik.cmp){
					areaclik.arrayx=0;
					areaclik.fazerx=false;
					areaclik.fazery=false;
					escolheu=false;
				}
			}
			else
			if (areaclik.fazery){
				
				areaclik.arrayy=areaclik.arrayy+saltoy;
				if (areaclik.arrayy>=areaclik.alt){
					areaclik.arrayx=0;
					areaclik.arrayy=0;
					areaclik.fazery=false;
					escolheu=false;
				}}
		}
		
		@Override
		public void onFinish() {
			this.start();
			
		}
	}.start();
}
 // Time of the last interaction, which the dimming timer compares against.
 ultimotempo= Calendar.getInstance().getTimeInMillis();
janela=getWindow().getAttributes();
 // Original brightness, put back by onClick when the screen wakes.
 valorluz=janela.screenBrightness;

apagou=false;
		 // Black cover kept at 0x0 until the screen dims; desenhar adds it last so it lies above
		 // everything, and a tap on it reaches onClick.
		 btpreto = new Button(this);
		btpreto.setBackgroundColor(Color.BLACK);btpreto.setOnClickListener(this);
		lp = new FrameLayout.LayoutParams(0,0);
		lp.setMargins(0,0, 0, 0); 
		lp.gravity=Gravity.TOP;
		btpreto.setLayoutParams(lp);
	            // Every 750 ms: once tempodesliga ms pass without interaction, brightness drops to
	            // 10% and btpreto covers the screen. down becomes true, which pauses scanning, the
	            // slideshow and the feedback bar.
	            timerdesliga = new CountDownTimer(999999,750){
	           	 
	 	    	   public void onFinish() {
	 	    	this.start();
	 	    		   
	 	    	   
	 	    	   }

	 	    	   public void onTick(long millisUntilFinished) {
	 	    		  
	 	    		  if ((Calendar.getInstance().getTimeInMillis()-ultimotempo)>= PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga){
	 	    			 janela.screenBrightness =0.1f;   // 0.0 to 1.0(0.1-10%,1.0-100%)
	 	    		 
	 	    			 getWindow().setAttributes(janela);
	 	    			 apagou=true;
	 	  					lp = new FrameLayout.LayoutParams(width,height);
	 	  					lp.setMargins(0, 0, 0, 0); 
	 	  					lp.gravity=Gravity.TOP;
	 	  					btpreto.setLayoutParams(lp);
	 	  				down=true;
	 	  				
	 	    		  }}
	 	    	  	}.start();
	 	    	  	
	 	    	   // Finishes this activity once PriveTix.fechar is set, polling every 750 ms.
	 	    	   tprefechar = new CountDownTimer(999999,750){
	 	    	
	 	 	    	   public void onFinish() {
	 	 	    	this.start();
	 	 	    		   
	 	 	    	   
	 	 	    	   }

	 	 	    	   public void onTick(long millisUntilFinished) {
	 	 	    		  
	 	 	    		if (PriveTix.fechar)
	 	  					finish();
	 	 	    		  
	 	 	    	  	}
	 	 	    	  	};
	 	 	    	  tprefechar.start();


}    


/**
 * Hit-tests a point in screen coordinates against the entries of buttons, stores the index in var
 * and returns it, or -1 when nothing matches. In normal mode entry 0 is the video, laid out inside
 * framevideo, whose top is at 15% of the height, while the key backgrounds sit inside frameteclas,
 * whose top is at 65% of the height.
 */
int descobreidclique(float x,float y){
	for (int i=0;i<buttons.size();i++){
		 lpp= (FrameLayout.LayoutParams)buttons.get(i).getLayoutParams();
		// Key entries are tested in frameteclas coordinates, shifted by 65% of the height, and the
		// video entry in framevideo coordinates, shifted by 15%. For example, with height 1000, a
		// tap at y 800 is tested against a key as y 150.
		float yy=(float) ((i>0 || eliminar) ? y-(height*0.65) : y-(height*0.15));
	
		Log.v("descobre "+x+" y "+yy,"left "+(lpp.leftMargin)+" right "+((lpp.leftMargin)+lpp.width)+" top " +(lpp.topMargin)+" bottom "+(lpp.topMargin+lpp.height)+" id:"+buttons.get(i).getId());
		// Edges are inclusive and the first match in list order wins.
		if (x>=(lpp.leftMargin) && x<=(lpp.leftMargin+lpp.width) && yy>=(lpp.topMargin) && yy<=(lpp.topMargin+lpp.height)){
			var = i;
			Log.v("descobri ","id"+i);
		return i;
	}
		
	}
	return -1;
}

protected void onPause() {
	try {
	// Unless leaving through its own navigation (saiu) or during PriveTix.chamada, pausing sets
	// the shared fechar flag and finishes.
	if (!saiu && !PriveTix.chamada){
		PriveTix.fechar=true; finish();
	}
	} catch (Exception e) {
	}
	super.onPause();
};
Typeface tf;
Gallery gallery;


/**
 * Each time focus is gained, the display is measured and the whole screen is rebuilt, which also
 * resets the scan and confirm state.
 */
public void onWindowFocusChanged(boolean hasfocus){
	if (hasfocus){
		
	Display display = getWindowManager().getDefaultDisplay();
	width= display.getWidth();
	height= display.getHeight();
	
	// Key text size. On 1280x720 it is (560/10)-30 = 26; it never goes below 25.
	tamtexto= (int) ((width-height)/10)-30;
	if (tamtexto<25) tamtexto=25;
	altgaleria= (int) (height*0.15);
desenhar();
	}
}

public Loader<Cursor> onCreateLoader(int i,Bundle bundle){
	
	// Sorted by date_added descending, so the newest media come first.
	return new CursorLoader(this, query, projection, selection, null, "date_added DESC");
}




public void say (String text2say){
	// QUEUE_FLUSH cuts off any label still being spoken, so only the latest one is heard.
	talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
}

public void onLoadFinished(Loader<Cursor> cursorloader,Cursor cursor){
	cursor.moveToFirst();
	fotos.clear();
	while (!cursor.isAfterLast()){
		// Keeps a row only when its MIME type contains "video" and its path contains caminho; the
		// file must also exist and be non-empty.
		if (cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)).contains("video") && cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)).contains(caminho)){
			pai = new File(
	                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))); 	
			if (pai.exists() && pai.length()>0){
			fotos.add(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
			
		}}
		cursor.moveToNext();
	}
	// A new adapter and a full redraw show the new list.
	gallery.setAdapter(new ImageAdapter(this));
	desenhar();
	
}



/**
 * fotos is kept as is when the loader resets.
 */
public void onLoaderReset(Loader<Cursor> arg0){
	
	
}

@Override
protected void onDestroy() {
	 // Every timer restarts itself in onFinish, so each one must be cancelled here or it keeps
	 // firing after the activity is gone.
	 if(timerfotos != null) {
         timerfotos.cancel();
         timerfotos = null;
     }
	 if(timer != null) {
         timer.cancel();
         timer = null;
     }
	 if(timerdesliga != null) {
         timerdesliga.cancel();
         timerdesliga = null;
     }
	 if (talker != null){
	        talker.stop();
	        talker.shutdown();
	}
	
	 if(timerarea != null) {
         timerarea.cancel();
         timerarea = null;
     }
	 if(timerfeedback != null) {
         timerfeedback.cancel();
         timerfeedback = null;
     }
	 if(tprefechar != null) {
         tprefechar.cancel();
         tprefechar = null;
     }
	 if (mMediaPlayer != null) {
         mMediaPlayer.release();
         mMediaPlayer = null;
     }
	 // buttons is static, so it is cleared only when its last entry belongs to this instance's key
	 // row.
	 if (frameteclas != null && !buttons.isEmpty() && buttons.get(buttons.size()-1).getParent()==frameteclas)
		 buttons.clear();
	// Puts back the audio routing changed in onCreate.
	if (fez){
		manager.setSpeakerphoneOn(spek);
		manager.setMode(mode);
	}
	
	   super.onDestroy();
}

/**
 * Rebuilds the whole screen from fotos and resets the selection state; every step runs inside one
 * try, and an exception leaves the views added up to that point.
 */
void desenhar(){
	
	try{
	comp=width/colunas[nivel];
	
	alt=(height-(int)(height*0.1))/linhas[nivel];
	
	// A click grid with more cells than the display grid falls back to the display grid.
	if (linhasclick[nivel]*colunasclick[nivel]>(linhas[nivel]*colunas[nivel])){
		linhasclick[nivel]=linhas[nivel];
		colunasclick[nivel]=colunas[nivel];
	}
		
	// With a single click row there is nothing to choose between rows, so key scanning starts at
	// once.
	if (linhasclick[nivel]>1) 	escolheu=false;
	else{
		escolheu=true;
		
	}
	// Scanning restarts at the video region with confirm mode off and the slideshow on.
	var=0;numlinha=0;passou=false;
	down=false;slideshow=true;eliminar=false;
	
	maxvar=colunasclick[nivel];
	compclick=width/colunasclick[nivel];
	altclick=(height-(int)(height*0.1))/linhasclick[nivel];
	

	// Old views and hit targets are dropped before new ones are added.
	frame.removeAllViews();
	buttons.clear();
	
	
	titulo = new LinearLayout(this);
	
	titulo.setOrientation(LinearLayout.HORIZONTAL);
		 titulo.setBackgroundColor(Color.WHITE);
		 
		 // Title bar across the top 15% of the height, holding an icon and the screen name.
		 lpp = new FrameLayout.LayoutParams(width,(int) (height*0.15));
		 lpp.setMargins(0, 0, width, (int) (height*0.15) ); 
		 titulo.setLayoutParams(lpp);
		 imagem = new ImageView(this);
		  imagem.setImageDrawable(getResources().getDrawable(
	      					R.drawable.chamadas_video));
		 ll = new LinearLayout.LayoutParams((int) (height*0.15-margem*10),
					(int) (height*0.15-margem*10));
				ll.setMargins(margem*10, margem*5, 0, 0); ll.gravity=Gravity.TOP;
				imagem.setLayoutParams(ll);
				titulo.addView(imagem);
		 tecla = new AutoResizeTextView(this);tecla.setId(12);
		tecla.setBackgroundColor(0);tecla.setText(getString(R.string.func_videos).toUpperCase());tecla.setTextColor(Color.BLACK);
	
		tecla.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);tecla.setTextSize(50);


		  ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (height*0.15));
		ll.setMargins(30, 0, 0, 0); ll.gravity=Gravity.TOP;
		tecla.setLayoutParams(ll);
		

		 titulo.addView(tecla);
		 frame.addView(titulo);

		gallery.setAdapter(new ImageAdapter(this));
		
		// Thumbnail strip on the right half of the top strip, altgaleria high.
		lpp = new FrameLayout.LayoutParams((int)(width*0.5),altgaleria);
		lpp.setMargins((int) (width*0.5), 0, 0, 0); 
		lpp.gravity=Gravity.TOP;
		gallery.setLayoutParams(lpp);
		frame.addView(gallery);
		
		// Key row container from 65% of the height to the bottom; key coordinates are relative to
		// it.
		frameteclas = new FrameLayout(this);
		frameteclas.setBackgroundColor(0);
		lp = new FrameLayout.LayoutParams(width,(int) (height*0.35));
		lp.setMargins(0,(int) (height*0.65), 0, 0); 
		lp.gravity=Gravity.TOP;
		frameteclas.setLayoutParams(lp);
		frame.addView(frameteclas);
		
		
		
		previewvideo=new ImageButton(this);previewvideo.setId(0);
	 ;previewvideo.setBackgroundColor(Color.parseColor("#4D4D4D"));
	    mediaMetadataRetriever = new MediaMetadataRetriever();
	    // With fotos empty this throws and the rest of the layout is skipped. The preview shows
	    // the frame at 5,000,000 µs, i.e. 5 s into the first video.
	    mediaMetadataRetriever.setDataSource(fotos.get(0));
	    bmFrame = mediaMetadataRetriever.getFrameAtTime(5000000);
	    mediaMetadataRetriever.release();
	    previewvideo.setImageBitmap(bmFrame);
	
		lpp = new FrameLayout.LayoutParams(width,(int) (height*0.5));
		lpp.setMargins(0, (int) (height*0.15), 0, 0); 
		lpp.gravity=Gravity.CENTER_HORIZONTAL;
		previewvideo.setLayoutParams(lpp);
		previewvideo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		buttonEffect(previewvideo);
		frame.addView(previewvideo);
		
		
		
		
		
		// Not added here; clicar(0) puts it into framevideo to play. setZOrderOnTop draws its
		// surface above the other views.
		videoactual = new VideoView(this);
		videoactual.setVideoPath(fotos.get(0));
		videoactual.seekTo(0);
		videoactual.setBackgroundColor(Color.parseColor("#4D4D4D"));
			lpp = new FrameLayout.LayoutParams(width,(int) (height*0.5));
			lpp.setMargins(0, 0, 0, 0); 
			lpp.gravity=Gravity.CENTER_HORIZONTAL;
			videoactual.setLayoutParams(lpp);
			videoactual.setZOrderOnTop(true);
			
			imagemplay = new ImageView(this);
			imagemplay.setBackgroundColor(0);
			imagemplay.setImageDrawable(getResources().getDrawable(
      					R.drawable.playvideo));
				
				lpp = new FrameLayout.LayoutParams(width,(int) (height*0.35));
				lpp.setMargins(0, (int) (height*0.15), 0, 0); 
				lpp.gravity=Gravity.CENTER_HORIZONTAL;
				imagemplay.setLayoutParams(lpp);
				frame.addView(imagemplay);
				
				
				textotempo = new AutoResizeTextView(this);
				textotempo.setBackgroundColor(0);
// Duration in h:mm:ss, read by duracao.
textotempo.setText(secondsToString(duracao(fotos.get(0))));
				 textotempo.setTextColor(Color.WHITE);
				
				
				textotempo.setGravity(Gravity.CENTER);textotempo.setTextSize(50);

				 lpp = new FrameLayout.LayoutParams(width,(int) (height*0.15));
					lpp.setMargins(0, (int) (height*0.5), 0, 0); 
					lpp.gravity=Gravity.CENTER_HORIZONTAL;
				textotempo.setLayoutParams(lpp);frame.addView(textotempo);
				
				
		
				// Stays empty until playback starts.
				framevideo=new FrameLayout(this);
				framevideo.setBackgroundColor(0);
				lpp = new FrameLayout.LayoutParams(width,(int) (height*0.5));
				lpp.setMargins(0, (int) (height*0.15), 0, 0); 
				lpp.gravity=Gravity.CENTER_HORIZONTAL;
				framevideo.setLayoutParams(lpp);frame.addView(framevideo);
				
				// Id 0 sends a tap here to clicar(0), play or pause; desenharteclas later puts
				// videoactual in this entry of buttons.
				clickvideo = new Button(this);clickvideo.setId(0);
				clickvideo.setBackgroundColor(0);
				
				lpp = new FrameLayout.LayoutParams(width,(int) (height*0.5));
				lpp.setMargins(0, (int) (height*0.15), 0, 0); 
				lpp.gravity=Gravity.CENTER_HORIZONTAL;
				clickvideo.setLayoutParams(lpp);
				buttons.add(clickvideo);
	
				// Area mode gives this target the same touch state machine as btarea.
				if  (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
					 clickvideo.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							ultimotempo=Calendar.getInstance().getTimeInMillis();
							if (event.getAction()==MotionEvent.ACTION_UP && !areaclik.espera){
								if (cima) cima=false;
								else {
									if (baixo) baixo=false;
									else{
									if (!areaclik.fazerx && !areaclik.fazery){
										
										areaclik.arrayx=0;
										areaclik.arrayy=0;
										saltox=(int)(areaclik.cmp*0.01f);
										saltoy=(int)(areaclik.alt*0.01f);
										if (saltox<1) saltox=1;
										
										if (saltoy<1) saltoy=1;
									areaclik.fazerx=true;
									areaclik.x=event.getRawX()-areaclik.cmp/2;
									if (areaclik.x<0) areaclik.x=0;
									else{
										if (areaclik.x+areaclik.cmp>width) areaclik.x=(width-areaclik.cmp);
									}
									
									areaclik.y=event.getRawY()-areaclik.alt/2;
									if (areaclik.y<0) areaclik.y=0;
									else{
										if (areaclik.y+areaclik.alt>height) areaclik.y=(int)(height-areaclik.alt);
								}}
									else{
										if (areaclik.arrayx==0) areaclik.fazerx=true;
										
										else {
											if (areaclik.arrayy==0) {
											
												areaclik.fazerx=false;
											areaclik.esp=Calendar.getInstance();
											areaclik.ultim=Calendar.getInstance();
											areaclik.esp.add(Calendar.MILLISECOND, 1000);
											areaclik.espera=true;
											}
											else {
												
												 areaclik.fazerx=false;areaclik.fazery=false;
												 float x=areaclik.x+areaclik.arrayx+0;
												 float y=areaclik.y+areaclik.arrayy+0;
												 areaclik.arrayx=0;
												 areaclik.arrayy=0;
												 if (descobreidclique(x,y)>-1){
												 clicar(var);
												 
												 }}}}}}}
							else
							if (event.getAction()==MotionEvent.ACTION_UP  && areaclik.espera){
								areaclik.espera=false;areaclik.fazerx=false;areaclik.fazery=false;
								 float x=areaclik.x+areaclik.arrayx+0;
								 float y=areaclik.y+areaclik.arrayy+5+0;
								 areaclik.arrayx=0;
								 areaclik.arrayy=0;
								 if (descobreidclique(x,y)>-1){
									 clicar(var);
								 }
								 
								 
							}
							else return false;
							return true;
						}
					});
				
				}
					
					else{
					
					clickvideo.setOnClickListener(this);}
				frame.addView(clickvideo);
				
				// Delete question, kept at 0x0 until clicar(4) shows it.
				pergunta=new AutoResizeTextView(this);
				  pergunta.setBackgroundResource(R.drawable.backgroundtexto);
				  pergunta.setText(this.getString(R.string.perg_del_video));
				   pergunta.setTextColor(Color.parseColor("#4D4D4D"));
				pergunta.setTypeface(tf);
				pergunta.setGravity(17);
				pergunta.setTextSize(tamtexto*2);
		
				 lp = new FrameLayout.LayoutParams(0, 0);
				lp.setMargins(0,0, 0, 0); 
				lp.gravity=Gravity.TOP;
				pergunta.setLayoutParams(lp);
				frame.addView(pergunta);
					

				// Rebuilds buttons, so its contents follow this call.
				desenharteclas();
				
				 id=0;
				 if  (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0 ){
					 frame.addView(new areaclik(getApplicationContext()));
					 // The swept area is the screen divided by numarea on each axis: numarea 4 on
					 // 1280x720 gives 320x180.
					 areaclik.alt=height/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
					 areaclik.cmp=width/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
					 lpp=new FrameLayout.LayoutParams(width, height);
				 		lpp.setMargins(0,0, width, height); 
				 		lpp.gravity=Gravity.TOP;
				 		btarea.setLayoutParams(lpp);
				 		frame.addView(btarea);
				 }
				 else
					 if (PriveTix.varrimento){
		    			
						 btvar  = new Button(this);

						 btvar.setBackgroundResource(R.drawable.varrimento);
						lpp = new FrameLayout.LayoutParams(width,
				      					(int) (height*0.5));
						lpp.setMargins(0, (int)(height*0.15), 0, 0); lpp.gravity=Gravity.TOP;
						btvar.setLayoutParams(lpp);
						frame.addView(btvar);
						if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
							feedbackY=(int) (height*0.15);
							btvarfeedback =new ImageButton(this);
							btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
							lpp = new FrameLayout.LayoutParams(width,50);
							lpp.setMargins(0, 0,width, 5 ); lpp.gravity=Gravity.TOP;
							btvarfeedback.setLayoutParams(lpp);
							frame.addView(btvarfeedback);
							}
						 
					
					lpp = new FrameLayout.LayoutParams(width,height );lpp.setMargins(0, 0, width, height ); lpp.gravity=Gravity.TOP;

					 btok.setLayoutParams(lpp);
				
					buttonEffect(btok);
					frame.addView(btok);
					// With cliqueParaComecarVar, scanning starts paused with its marks hidden
					// until the first tap, which onClick only uses to start it.
					if (PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar){
						 down=true;
						 esperaclique=true;
						 try{
			    				btvar.setVisibility(View.INVISIBLE);}catch(Exception e){}
			    			try{
			    				btvarfeedback.setVisibility(View.INVISIBLE);}catch(Exception e){}
					}
				 }
				
				 // Added last so that, once enlarged, it covers every other view.
				 frame.addView(btpreto);
				
				
	}catch(Exception e){}	 
}

void desenharteclas(){
	 frameteclas.removeAllViews();
	 // var -1 means no target yet; the scan timer increments it before use.
	 var=-1;numlinha=0;
	 escolheu=false;
	 passou=false;
	 
	 buttons.clear();
	 // Outside confirm mode the video view takes entry 0, so the key backgrounds take entries 1
	 // onward.
	 if (!eliminar)
		 buttons.add(videoactual);
	 
	 // Keys share the width equally: 4 keys on 1280 px give 320 px each, 2 in confirm mode give
	 // 640.
	 comp=width/teclas.size();
	 for (int i=0;i<teclas.size();i++){
		 
		 // Each key is a background, an icon, a label and a transparent click target stacked in
		 // the same column.
		 b1 = new ImageButton(getApplicationContext());
		 b1.setBackgroundColor(Color.parseColor("#F2F2F2"));
			b1.setId(i);
			lp = new FrameLayout.LayoutParams(comp-margem*2,(int)(height*0.35)-margem*2);
				lp.setMargins(comp*i+margem, margem, 0, 0); 
				lp.gravity=Gravity.TOP;
				b1.setLayoutParams(lp);
				buttons.add(b1);
				frameteclas.addView(b1);
		 
		 b1 = new ImageButton(getApplicationContext());
		 b1.setBackgroundColor(0);
	
			b1.setImageBitmap(getPhoto(teclas.get(i),i));
			
		lp = new FrameLayout.LayoutParams(comp,(int)(height*0.25));
			lp.setMargins(comp*i+margem, 0,  0, 0); 
			lp.gravity=Gravity.TOP;
			b1.setLayoutParams(lp);
			b1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		frameteclas.addView(b1);	
				
		tecla=new AutoResizeTextView(this);
		tecla.setBackgroundColor(0);tecla.setText(teclas.get(i));
		 tecla.setTextColor(Color.parseColor("#4D4D4D"));
		tecla.setTypeface(tf);
		tecla.setGravity(17);tecla.setTextSize(tamtexto);

		 lp = new FrameLayout.LayoutParams(comp-20,
					(int) (height*0.1));
			lp.setMargins(comp*i+10,(int) (height*0.25), 0, 0); 
			lp.gravity=Gravity.TOP;
			tecla.setLayoutParams(lp);
			frameteclas.addView(tecla);

			
			
		bt = new Button(getApplicationContext());
		// Its id is the index of its background in buttons: outside confirm mode the first key
		// gets 1 and sends clicar(1); in confirm mode yes gets 0 and no gets 1.
		bt.setBackgroundColor(0);bt.setId(buttons.size()-1);
		lp = new FrameLayout.LayoutParams(comp,(int)(height*0.35));
			lp.setMargins(comp*i+margem, 0,  0, 0); 
			lp.gravity=Gravity.TOP;
			bt.setLayoutParams(lp);
			buttonEffect(bt);
		bt.setOnClickListener(this);	
		frameteclas.addView(bt);	
}
	
	
	// btvar exists only in scanning mode; otherwise this throws and is swallowed. It goes to the
	// video region, or in confirm mode to the first key shifted down by 65% of the height.
	try{
	if (!eliminar){	
	btvar.setLayoutParams(buttons.get(0).getLayoutParams());
	return;
	}
	
	 lpp= new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)buttons.get(0).getLayoutParams());
	lpp.topMargin=(int) (height*0.65);
	btvar.setLayoutParams(lpp);}
	catch(Exception e){ 
		
	}
}

public Bitmap getPhoto(String caminho, int num)
{
	// Picks the key icon by comparing the label with each string resource; the previous icon only
	// for num>0, and null, meaning no icon, when nothing matches.
	if (caminho.equalsIgnoreCase(getString(R.string.anterior)) && num>0)
	return  BitmapFactory.decodeResource(this.getResources(), R.drawable.backk);
	else
		if (caminho.equalsIgnoreCase(getString(R.string.seguinte)))
	return BitmapFactory.decodeResource(this.getResources(), R.drawable.frente);
	else
		if (caminho.equalsIgnoreCase(getString(R.string.eliminar)))
	return BitmapFactory.decodeResource(this.getResources(), R.drawable.trash);
else
	if (caminho.equalsIgnoreCase(getString(R.string.voltar)))
	return BitmapFactory.decodeResource(this.getResources(), R.drawable.chamadas_video);
else
	if (caminho.equalsIgnoreCase(getString(R.string.sim)))
	return BitmapFactory.decodeResource(this.getResources(), R.drawable.yes);
else
	if (caminho.equalsIgnoreCase(getString(R.string.nao)))
	return BitmapFactory.decodeResource(this.getResources(), R.drawable.no);
else
	if (caminho.equalsIgnoreCase(getString(R.string.stop)))
	return BitmapFactory.decodeResource(this.getResources(), R.drawable.stop);
	else return null;
}

static boolean down=false;
/**
 * Static touch feedback: presses turn the target orange and releases restore its colour. Returning
 * false lets the click still fire.
 */
public static void buttonEffect(View button){
	button.setOnTouchListener(new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.v("botoes","down");
					// Setting down pauses the scan, feedback and slideshow timers while the finger
					// is down.
					down=true;
					// In direct mode the touched view's id indexes buttons; in scanning only the
					// scanned key is coloured, and only while inside a row.
					if (!PriveTix.varrimento){
						buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
					buttons.get(v.getId()).invalidate();}
					else
						if (escolheu){
							buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));	
							buttons.get(var).invalidate();}					
					break;
				}
				case MotionEvent.ACTION_UP: {
					Log.v("botoes","UP");
					down=false;
					if (!PriveTix.varrimento){
						// Entry 0 outside confirm mode is the video, whose colour is dark grey;
						// keys go back to light grey.
						if (v.getId()==0 && !eliminar)
							buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#4D4D4D"));
						else
						buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
					buttons.get(v.getId()).invalidate();}
					else
					if (escolheu){
							
						if (var==0 && !eliminar)
							buttons.get(var).setBackgroundColor(Color.parseColor("#4D4D4D"));
						else
						buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
						buttons.get(var).invalidate();}
						break;
				}
			}
			return false;
		}
	});
}

@Override
public void onClick(View v) {
		// Any click restarts the scan period and the idle time.
		ultimo=Calendar.getInstance();
		ultimotempo=Calendar.getInstance().getTimeInMillis();
		// A tap on a dimmed screen, or the first tap when scanning waits for one, only wakes the
		// screen and shows the scan marks again.
		if (apagou || esperaclique  ){
			  janela.screenBrightness =valorluz;   // 0.0 to 1.0(0.1-10%,1.0-100%)
  			  getWindow().setAttributes(janela);
  			 apagou=false;
  			down=false;
  		lp = new FrameLayout.LayoutParams(0,0);
					lp.setMargins(0, 0, 0, 0); 
					lp.gravity=Gravity.TOP;
					btpreto.setLayoutParams(lp);
					esperaclique=false;
					try{
	    				btvar.setVisibility(View.VISIBLE);}catch(Exception e){}
	    			try{
	    				btvarfeedback.setVisibility(View.VISIBLE);}catch(Exception e){}
		}
		else{
			
		if (PriveTix.varrimento){
			if (slideshow){
			if (!escolheu){
				// Row 0 plays or pauses the video; row 1 enters the key row at entry 1, the first
				// key.
				if (numlinha==0){
					clicar(0);
					lpp = new FrameLayout.LayoutParams(0,0);
						lpp.setMargins(0, 0, 0, 0); 
						lpp.gravity=Gravity.TOP;
					if (btvarfeedback!=null) btvarfeedback.setLayoutParams(lpp);
				}
				else{
					var=1;
					escolheu=true;
					lpp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)buttons.get(1).getLayoutParams());
							lpp.topMargin=(int) (height*0.65);
							btvar.setLayoutParams(lpp);
							vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
							// Time elapsed is near 0 here, so vezes is about 2, and the bar covers
							// half the area in one period.
							vezes=vezes+1;
							feedbackY=lpp.topMargin;feedbackX=lpp.leftMargin;
					
				}
				passou=false;
				
			}
			else {
				escolheu=false;
				passou=false;
				lpp = new FrameLayout.LayoutParams(width,(int) (height*0.5));
					lpp.setMargins(0, (int)(height*0.15), 0, 0); 
					lpp.gravity=Gravity.TOP;
					
					btvar.setLayoutParams(lpp);
					vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					vezes=vezes+1;
					feedbackY=(int) (height*0.15);feedbackX=0;
					clicar(var);
			}}
			else{
				// In confirm mode the key under the highlight is run; otherwise the video is
				// toggled.
				if (eliminar){clicar(var);
				vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
				vezes=vezes+1;
				feedbackY=(int) (height*0.15);feedbackX=0;
				}
				else{
					clicar(0);
					vezes=(float)(PriveTix.tempo -(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					vezes=vezes+1;
					feedbackY=(int) (height*0.15);feedbackX=0;
				}
			}
		}
		else{
			
			// Direct mode runs the view's id, ignoring the video target while confirming a delete.
			if (!(eliminar && v==clickvideo)) clicar(v.getId());
		}}

}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	int action = event.getAction();
	switch (keyCode) {
    case KeyEvent.KEYCODE_HEADSETHOOK:
    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    	// A headset or play-pause release acts as a tap: in area mode as a synthetic press and
    	// release at (0,0) on btarea, in scanning mode as a click on btok.
    	if (action == KeyEvent.ACTION_UP) {
    		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
    			btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,0.0f,  0.0f,  0));
    			btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,0.0f,  0.0f,  0));
    			 down = false;
    			 return true;
    		}
    		else
    			if (PriveTix.varrimento){
    		btok.callOnClick();down=false;
    		return true;
    			} 
    		break;
    	}
    	return true;
    // Back opens the main menu; saiu keeps onPause from setting the shared close flag.
    case KeyEvent.KEYCODE_BACK:
    	Intent i = new Intent(this, Menuinicial.class);
		startActivity(i);
		saiu=true;
		finish();
    	
    	return true;
	}
    
	return super.onKeyUp(keyCode, event);
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	int action = event.getAction();
	switch (keyCode) {
	// Back is consumed on press so that only onKeyUp acts on it.
	case KeyEvent.KEYCODE_BACK:return true;
	case KeyEvent.KEYCODE_HEADSETHOOK:
	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    	if (action == KeyEvent.ACTION_UP)
    	return true;
    	// Pressing the headset key sets down, which holds the timers until its release.
    	if (action == KeyEvent.ACTION_DOWN)
   		 down = true;
   	return true;
	}
	
	return super.onKeyDown(keyCode, event);
}

/**
 * Carries out entry opcao of buttons: 0 toggles playback, 1 goes back, 2 previous, 3 next, 4
 * delete; in confirm mode 0 is yes and 1 is no.
 */
void clicar(int opcao){
	Log.v("clicou","teste "+opcao);
	if (!eliminar){
	switch (opcao) {
	case 0:
		// Pausing takes the video out of its container and sets the fourth key back to delete;
		// starting sets it to stop. Redrawing the keys shows the new label.
		if (videoactual.isPlaying()){
			
			videoactual.pause();
			framevideo.removeAllViews();
			teclas.set(3, getString(R.string.eliminar));
			
		}
		else{
			
			framevideo.addView(videoactual);
				videoactual.start();
				teclas.set(3, getString(R.string.stop));
				
		}
		desenharteclas();
		break;
	case 1:
		slideshow=true;
		Intent i = new Intent(this, GaleriaVideo.class);
	      startActivity(i);
		saiu=true;
			finish();

		break;
	case 2:
		// Resetting ultimoclique holds off the slideshow for another 5 s.
		ultimoclique=Calendar.getInstance();
		slideshow=true;
		
		// With a single video nothing changes. The selection wraps: with 3 videos, previous from
		// position 0 goes to 2.
		if (fotos.size()>1){
			posaux=gallery.getSelectedItemPosition();
			posaux--;
			if (posaux<0) posaux=fotos.size()-1;
			gallery.setSelection(posaux);
			videoactual.setVideoPath(fotos.get(posaux));
		
			textotempo.setText(secondsToString(duracao(fotos.get(posaux))));
			
			  mediaMetadataRetriever = new MediaMetadataRetriever();
			    mediaMetadataRetriever.setDataSource(fotos.get(posaux));
			    bmFrame = mediaMetadataRetriever.getFrameAtTime(5000000);
			    try { mediaMetadataRetriever.release(); } catch (Exception e) { }
			    previewvideo.setImageBitmap(bmFrame);
			    if (videoactual.isPlaying()){
					
					videoactual.pause();
					framevideo.removeAllViews();
					teclas.set(3, getString(R.string.eliminar));
					
					desenharteclas();
				}
			}
		
		break;
	case 3:
		ultimoclique=Calendar.getInstance();
		slideshow=true;
		
		if (fotos.size()>1){
			posaux=gallery.getSelectedItemPosition();
			posaux++;
			// Next wraps from the last video back to 0.
			if (posaux>=fotos.size()) posaux=0;
			gallery.setSelection(posaux);
			videoactual.setVideoPath(fotos.get(posaux));
			
			textotempo.setText(secondsToString(duracao(fotos.get(posaux))));
			
			  mediaMetadataRetriever = new MediaMetadataRetriever();
			    mediaMetadataRetriever.setDataSource(fotos.get(posaux));
			    bmFrame = mediaMetadataRetriever.getFrameAtTime(5000000);
			    try { mediaMetadataRetriever.release(); } catch (Exception e) { }
			  previewvideo.setImageBitmap(bmFrame);
			  
			  if (videoactual.isPlaying()){
					
					videoactual.pause();
					framevideo.removeAllViews();
					teclas.set(3, getString(R.string.eliminar));
					desenharteclas();
				}
			}
		break;
	case 4:
		// While playing, this key acts as stop.
		if (videoactual.isPlaying()){
			
			videoactual.pause();
			framevideo.removeAllViews();
			teclas.set(3, getString(R.string.eliminar));
			
		}
		else{
			// Otherwise confirm mode starts: the slideshow stops, the keys become yes and no, and
			// the question is shown at 55% of the height.
			slideshow=false;
			eliminar=true;
			teclas.clear();
			teclas.add(getString(R.string.sim));
			teclas.add(getString(R.string.nao));
			
			lp = new FrameLayout.LayoutParams(width-(margem*10),(int) (height*0.1));
			lp.setMargins(margem*5, (int) (height*0.55), 0, 0); 
			lp.gravity=Gravity.TOP;
			pergunta.setLayoutParams(lp);
				
		}
		desenharteclas();
		break;
	
        default:
                break;
}}
	else{
		if (opcao==0){
		 try {
			 String s = fotos.get(gallery.getSelectedItemPosition());
			 
			 fotoficheiro= new File(s);
			 // The path is dropped from fotos only once the file is deleted. The scanner broadcast
			 // then lets MediaStore forget the file. If no videos remain, the activity returns to
			 // the video gallery.
			 if (fotoficheiro.delete()){
			 fotos.remove(gallery.getSelectedItemPosition());
			play();
			 }
				Uri uri=Uri.fromFile(fotoficheiro);
			    sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			    // The strip and the preview are rebuilt without the deleted one.
			    desenhar();
			
				if (fotos.size()==0){
					Intent i = new Intent(this, GaleriaVideo.class);
				      startActivity(i);
					saiu=true;
						finish();
				}}catch (Exception e){
					
				}
		}
		// Yes or no, the normal keys come back and the question is hidden again.
		eliminar=false;
		slideshow=true;
		teclas.clear();
		teclas.add(getString(R.string.voltar));
		teclas.add(getString(R.string.anterior));
		teclas.add(getString(R.string.seguinte));
		teclas.add(getString(R.string.eliminar));
		lp = new FrameLayout.LayoutParams(0,0);
		lp.setMargins(0, 0,0, 0); 
		lp.gravity=Gravity.TOP;
		pergunta.setLayoutParams(lp);
		desenharteclas();
	}
	}

public void play(){
	// Plays the sound loaded in onCreate after a delete.
	mMediaPlayer.start();
	
}

/**
 * Feeds the thumbnail strip from fotos, using positions as items and ids.
 */
public class ImageAdapter extends BaseAdapter {
	
	public ImageAdapter(Context c) {
        context = c;
        
        // Item background is the first attribute of the MyGallery styleable.
        TypedArray attr = obtainStyledAttributes(R.styleable.MyGallery);
        itemBackground = attr.getResourceId(0, 0);
        attr.recycle();
	}
	
	 public int getCount() {
         return fotos.size();
	 }
	 
	 public Object getItem(int position) {
         return position;
	}
	
	public long getItemId(int position) {
         return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
	 // A new view is built on every call and convertView is not reused; each item shows the frame
	 // 5 s into its video, as an altgaleria square.
	 imageView = new ImageView(context);
	 
	 mediaMetadataRetriever = new MediaMetadataRetriever();
	    mediaMetadataRetriever.setDataSource(fotos.get(position));
	    bmFrame = mediaMetadataRetriever.getFrameAtTime(5000000);
	    try { mediaMetadataRetriever.release(); } catch (Exception e) { }
	    imageView.setImageBitmap(bmFrame);
	 
       imageView.setLayoutParams(new Gallery.LayoutParams(altgaleria, altgaleria));
       imageView.setBackgroundResource(itemBackground);
       
       return imageView;
	
	}

	private Context context;
	}

/**
 * Turns milliseconds into h:mm:ss: 3725000 ms is 3725 s, giving 62 min, then 1 h and 2 min, then 5
 * s, so "1:02:05".
 */
String secondsToString(int pTime) {
    int min = (pTime/1000) / 60;
    int horas = min/60;
    min=min-(horas*60);
    int sec=(pTime/1000)-(horas*3600)-(min*60);

    return String.format("%d:%02d:%02d",  horas,min,sec   );
}

/**
 * Duration in ms, from a temporary player released straight away.
 */
private int duracao(String s) {
	MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(new File(s)));
	int d = mp.getDuration();
	mp.release();
	return d;
}

/**
 * The status is ignored; say speaks without checking it.
 */
@Override
public void onInit(int status) {
	
}

}
