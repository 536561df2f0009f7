/*
 * Shows the device's video folders, read from the MediaStore through a CursorLoader, as a grid of
 * up to eight entries per page with start, back, next and film keys. The user can choose an entry
 * by touch, by switch scanning or by a sweeping area click. onCreate reads the current user's
 * settings, starts self-restarting CountDownTimers and then starts the loader; onLoadFinished
 * groups videos by parent folder, adicionateclas pages the list, removeinvisivel prunes blanks,
 * and desenhar builds every view from width and height, which onWindowFocusChanged sets. clicar
 * narrows botoes[nivel] one level per selection until one entry is left, then opens an activity or
 * changes the page through offsetfotos. The timers, touch listeners and the static buttonEffect
 * share the static fields nivel, var, escolheu, numlinha, down and buttons, and down pauses
 * scanning and the area sweep.
 */
package com.PriveTix.Final;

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

public class GaleriaVideo extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TextToSpeech.OnInitListener {

	/**
	 * Columns the loader reads; only DATA, the file path, is used. onCreateLoader queries the
	 * external video table with it, sorted by datetaken descending, so folders appear in order of
	 * their newest video.
	 */
	String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,MediaStore.Video.Media.DATA};
	Uri query=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Screen size in pixels, set in onWindowFocusChanged; every size and position in desenhar, the
	 * scanning timers and the area clamping is derived from these two values.
	 */
	public static int height, width;
	int tam;
	boolean carregou ;
	int	margem;

	Typeface tf;
	AutoResizeTextView tecla;
	int alt;
	FrameLayout frame;
	ArrayList<String> pastasnome=new ArrayList<String>();
	ArrayList<String> pastaslink=new ArrayList<String>();
	FrameLayout.LayoutParams lp,lpp;
	LinearLayout.LayoutParams ll;
	Button textButton,btvar,btok;
	ImageButton btarea,btvarfeedback;
	LinearLayout titulo;
	ImageView imagem;
	int tempofeedback;
	ImageButton gridButton;
	File pai;
	BitmapFactory.Options o,o2;
	String nomeaux;
	Intent inte, ourIntent;
	int nummen;
	/**
	 * Per-level grids indexed by nivel, nine levels in all. linhas and colunas are the rows and
	 * columns used to display entries; linhasclick and colunasclick are the rows and columns of
	 * selectable cells, which desenhar caps at the display grid. colunasclick is static, so its
	 * values persist between instances of the activity.
	 */
	static int [] colunasclick={4,4,4,4,4,4,4,4,4};
	int [] linhas={2,2,2,2,2,2,2,2,2};
	int [] colunas={4,4,4,4,4,4,4,4,4};
	int [] linhasclick={2,2,2,2,2,2,2,2,2};
	int comp,tamtexto;
	int compclick=0,altclick=0,maxvar=0;
	boolean passou=false;
	Boolean apagou=false;
	static int nivel=0;
	CountDownTimer timer;
	int numlinhas,numbotao,idcoluna;
	TextToSpeech talker;
	
	boolean spek;
	int mode;
	AudioManager manager;
	boolean fez;
	/**
	 * botoes[nivel] holds page-relative entry indices (0 to 7) for the current level, and
	 * offsetfotos is added to reach pastasnome and pastaslink. Level 0 starts with all eight
	 * slots, and clicar fills each deeper level from the level above.
	 */
	int[][] botoes=new int[9][];
	/**
	 * Background views of the selectable cells in row-major order, rebuilt by desenhar; var, the
	 * ids of the touch-mode buttons and descobreidclique all index into this list.
	 */
	public static ArrayList<ImageButton> buttons=new ArrayList<ImageButton>();
	Calendar ultimo;
	/**
	 * var is the highlighted or chosen cell. escolheu is true while scanning moves along the cells
	 * of a row and false while it moves between rows, and numlinha is the highlighted row. down
	 * pauses the scan, feedback and area timers while a press is held, the screen is dimmed or a
	 * first click is awaited.
	 */
	public static int var=0;
	static boolean escolheu=false;
	static int  numlinha=0;
	static boolean down=false;
	/**
	 * saiu marks that this activity is leaving by its own navigation, so onPause does not set
	 * PriveTix.fechar; esperaclique makes the next click only resume scanning.
	 */
	boolean saiu,esperaclique=false;
	boolean cima=false,baixo=false;
	/**
	 * saltox and saltoy are the pixel steps of the area sweep, and intervalo is the tick period of
	 * timerarea in milliseconds, replaced in onCreate by the user's setting.
	 */
	int saltox=0, saltoy=0,intervalo=50;
	/**
	 * Start index in pastasnome of the page on screen; clicar moves it in steps of 8.
	 */
	int offsetfotos ;
	int numvezes=0,numfeedback,feedbackY,feedbackX,idd=0;
	ArrayList<Integer> auxlist=new ArrayList<Integer>();
	/**
	 * Divisor that scales each feedback-bar step: about 1 after a scanning tick, and about 2 after
	 * a click or at start, where 1 is added.
	 */
	float vezes;
	/**
	 * Time of the last click or area touch in milliseconds; timerdesliga dims the screen once
	 * tempodesliga has passed since it.
	 */
	long ultimotempo;
	WindowManager.LayoutParams janela;
	/**
	 * Brightness the window had at start, put back when a click wakes the dimmed screen.
	 */
	float valorluz;
	CountDownTimer timerarea,timerfeedback,timerdesliga,timerfechar;
	/**
	 * Sets the click grid sizes and starts every timer, then starts the loader whose result fills
	 * the entries and redraws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, which is why it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu=false;
		esperaclique=false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.activity_galeria);
		
		frame=(FrameLayout)findViewById(R.id.frame);
		tf=Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
		// One density-independent pixel in screen pixels; cell gaps and the feedback bar thickness
		// are multiples of it.
		margem=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
			offsetfotos=0;
			nivel=0;
			// Everything below reads utilizadores.get(idutilizador), so with no users the activity
			// hands over to PriveTix and goes no further.
			if(PriveTix.utilizadores.size()<1){
				Intent i = new Intent(this,PriveTix.class);
				PriveTix.escreverdestino(10);
				startActivity(i);
				finish();
			}else{
				// Tick period of the area sweep, taken from the current user.
				intervalo=PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
				if(!PriveTix.varrimento){
					// In touch mode every level uses the user's own rows and columns for the
					// selectable grid; scanning always uses 2 rows of 4 cells.
					for(int pos=0;pos<linhasclick.length;pos++){
						linhasclick[pos] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
						colunasclick[pos] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
					}
				}else{
					linhasclick = new int[]{2,2,2,2,2,2,2,2,2};
					colunasclick = new int[]{4,4,4,4,4,4,4,4,4};
				}
				
				botoes[0]=new int[]{0,1,2,3,4,5,6,7};
				
				btok=new Button(this);
				btok.setBackgroundColor(Color.TRANSPARENT);
				btok.setOnClickListener(this);
				
				ultimo=Calendar.getInstance();
				// scanning timer: moves the highlight across rows, then across the buttons of the chosen row
				this.timer=new CountDownTimer(999999, PriveTix.tempo) {
					
				     public void onTick(long millisUntilFinished) {
				        // Steps one level back up and redraws when more than 5000 ms passed since
				        // ultimo. The previous tick and every click refresh ultimo, so this fires
				        // only after a long gap between ticks.
				        if(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()>5000){
				            if(nivel>0){
				            	nivel--;
				            	desenhar();
				            }
				            ultimo=Calendar.getInstance();
				        }
				        
				    	try{
				    		ultimo=Calendar.getInstance();
					    	// Nothing moves outside scanning mode or while down is set; ultimo is
					    	// still refreshed above.
					    	if(!PriveTix.varrimento || down) return;
					    	// Row phase, used only when the level has more than one selectable
					    	// row. passou swallows the first tick after a redraw or click so the
					    	// first row is shown for a full period; numlinha then wraps, for
					    	// example 0, 1, 0 with two rows.
					    	if(escolheu==false && linhasclick[nivel]!=1){
					    		if(!passou){
					    			passou=true;
					    			return;
					    		}
					    		numlinha++;
					    		if(numlinha==linhasclick[nivel]){
					    			numlinha=0;
					    		}
					    		lpp=new FrameLayout.LayoutParams(width, altclick);
					    		// The highlight spans the whole row below the header, which takes
					    		// 10% of the height: with height 800 and altclick 360, row 1
					    		// starts at 80 + 360 = 440.
					    		lpp.setMargins(0, (int)(height*0.1f)+numlinha*altclick, width, (int)(height*0.1f)+numlinha*altclick+altclick);
					    		lpp.gravity=Gravity.TOP;
					    		btvar.setLayoutParams(lpp);
					    		// Fraction of the period left since ultimo. ultimo was reset at
					    		// the top of this tick, so the value is close to 1 and the
					    		// feedback bar crosses the row in about one period.
					    		vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					    		feedbackY=(int)(height*0.1)+numlinha*altclick;
					    		feedbackX=0;
					    		return;
					    	}
					    	// The first tick of the cell phase highlights cell var without
					    	// advancing, and speaks its entry when the user has voice feedback.
					    	if(!passou ){
					    		passou=true;
					    		btvar.setLayoutParams(buttons.get(var).getLayoutParams());
					    		if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedback==true) say(pastasnome.get(offsetfotos+botoes[nivel][var]).toLowerCase());
					    		return;
					    	}
					    		
					    	// Advances to the next cell, skipping cells whose entry is blank. When
					    	// the level has fewer entries than cells the lookup throws, which is
					    	// taken as the end of the row.
					    	var++;
					    	try{
					    	while((pastasnome.get(offsetfotos+botoes[nivel][var]).equals(""))&& var<maxvar) var++;
					    	}catch(Exception e){
					    		var=maxvar;	
					    	}

					    	// End of the row: back to cell 0 and, with more than one selectable
					    	// row, back to the row phase starting at row 0.
					    	if(var==maxvar){
					    		var=0;
					    		if(linhasclick[nivel]>1)
					    	   		escolheu=false;
					    		numlinha=0;
					    		lpp=new FrameLayout.LayoutParams(width, altclick);
					    		lpp.setMargins(0, (int)(height*0.1f)+numlinha*altclick, width, (int)(height*0.1f)+numlinha*altclick+altclick);
					    		lpp.gravity=Gravity.TOP;
					    		btvar.setLayoutParams(lpp);
					    		vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					    		feedbackY=(int)(height*0.1)+numlinha*altclick;
					    		feedbackX=0;
					    		return;
					    	}
					    		
				    		// Moves the highlight onto the cell and starts the feedback bar from
				    		// the cell's top-left corner.
				    		btvar.setLayoutParams(buttons.get(var).getLayoutParams());
					    	if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedback==true) say(pastasnome.get(offsetfotos+botoes[nivel][var]).toLowerCase());
					    	vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					    	lpp=(FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
					    	feedbackY=lpp.topMargin;
					    	feedbackX=lpp.leftMargin;
				    	}catch(Exception e){}
				     }

					// Restarting in onFinish turns the 999999 ms countdown into an endless ticker.
					// Every timer here follows the same pattern, so onDestroy must cancel each
					// one.
					public void onFinish() {
				    	 start();
				     }
				  }.start();

				talker = new TextToSpeech(this, this);

				fez=false;
				if(PriveTix.varrimento){
					if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedback==true){
						manager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						// Voice feedback is forced to the loudspeaker when a wired headset is on
						// and PriveTix.colunaligada() is false. The previous mode and
						// speaker state are saved, and fez tells onDestroy to restore them.
						if(manager.isWiredHeadsetOn() && !PriveTix.colunaligada()){
							fez=true;
							mode=manager.getMode();
							spek=manager.isSpeakerphoneOn();
							manager.setWiredHeadsetOn(false);
							manager.setSpeakerphoneOn(true);
							manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, -1);
							manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
						}
					}
				}
				
				ultimo=Calendar.getInstance();
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar==true){
					feedbackX=0;
					feedbackY=0;
					// The feedback bar takes numfeedback steps per scanning period: 100 when
					// PriveTix.tempo is at least 2000 ms, otherwise tempo/20. With tempo 1000 that
					// is 50 steps every 20 ms.
					vezes=(float)( PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo+1;
					if(PriveTix.tempo/100>=20) numfeedback=100;
					else numfeedback=PriveTix.tempo/20;
					timerfeedback=new CountDownTimer(999999, (int)(PriveTix.tempo/numfeedback+0.5f)) {
						
					     public void onTick(long millisUntilFinished) {
					    	try{
					    	if(!PriveTix.varrimento || down) return;
					    	// In the cell phase a vertical strip 10 dp wide moves right across the
					    	// cell; in the row phase a full-width strip moves down the row. With a
					    	// 200 px cell, 50 steps and vezes 1, each tick adds 4 px, so the strip
					    	// reaches the edge as the highlight moves on.
					    	if(escolheu){
					    		feedbackX += buttons.get(var).getWidth() / (numfeedback * vezes);
					    	    lpp = new FrameLayout.LayoutParams(margem*10, altclick);
								lpp.setMargins(feedbackX, feedbackY, 0, 0);
								lpp.gravity = Gravity.TOP;
								btvarfeedback.setLayoutParams(lpp);
					    	}else{
					    		feedbackY+=altclick/(numfeedback*vezes);
					    		lpp = new FrameLayout.LayoutParams(width, margem*10);
								lpp.setMargins(feedbackX,feedbackY , 0, 0);
								lpp.gravity = Gravity.TOP;
								btvarfeedback.setLayoutParams(lpp);
					    	   }
					    	}catch(Exception e){}
					     }
	
						public void onFinish() {
					    	 start();
					     }
					  }.start();
				}
					
			   // Area-click mode, used when the user's numarea is above 0: a transparent
			   // full-screen button takes every touch and moves the areaclik state through its
			   // steps.
			   if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
				   btarea=new ImageButton(this);
				   btarea.setBackgroundColor(Color.TRANSPARENT);
				   btarea.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Any touch counts as activity for the dimming timer.
							ultimotempo=Calendar.getInstance().getTimeInMillis();
							if(event.getAction()==MotionEvent.ACTION_UP && !areaclik.espera){
								if(cima==true){
									cima=false;return true;
								}
								if(baixo==true){
									baixo=false;return true;
								}
									// A first release with no sweep running places an area of cmp
									// by alt centred on the touch and starts the horizontal sweep.
									// The sweep step is 1% of the area and at least 1 px: cmp 360
									// gives 3 px per tick, about 120 ticks to cross.
									if(areaclik.fazerx==false && areaclik.fazery==false ){
										areaclik.arrayx=0f;
										areaclik.arrayy=0f;
										saltox=(int)(areaclik.cmp*0.01f);
										saltoy=(int)(areaclik.alt*0.01f);
										if(saltox<1) saltox=1;
										if(saltoy<1) saltoy=1;
										areaclik.fazerx=true;
										// The area is clamped inside the screen: width 1080, cmp
										// 360 and a touch at x 1000 give 1000 - 180 = 820, which
										// overflows, so x becomes 720.
										areaclik.x=(event.getRawX()-areaclik.cmp/2.0f) ;
										if(areaclik.x<0) areaclik.x=0;
										else if(areaclik.x+areaclik.cmp>width) areaclik.x=width-areaclik.cmp;
										areaclik.y=(event.getRawY()-areaclik.alt/2.0f) ;
										if(areaclik.y<0) areaclik.y=0;
										else if(areaclik.y+areaclik.alt>height) areaclik.y=(int)(height-areaclik.alt);
									}else{
										// A release during a sweep: if the horizontal offset is
										// still 0, the horizontal sweep restarts. If only the
										// vertical offset is 0, the horizontal sweep stops and
										// espera is set with esp one second ahead. Once both
										// offsets are set, the point at the area origin plus both
										// offsets is resolved and clicked.
										if(areaclik.arrayx==0){
											areaclik.fazerx=true;
											
										}else if(areaclik.arrayy==0){
											areaclik.fazerx=false;
											areaclik.esp=Calendar.getInstance();
											areaclik.ultim=Calendar.getInstance();
											areaclik.esp.add(Calendar.MILLISECOND, 1000);
											areaclik.espera=true;
										}else{
											
											areaclik.fazerx=false;
											areaclik.fazery=false;
											float px,py;
											px=areaclik.x+areaclik.arrayx+0;
											py=areaclik.y+areaclik.arrayy+0;
											areaclik.arrayx=0;
											areaclik.arrayy=0;
											// -1 means the point lies in no cell, and nothing
											// happens.
											int idclique=descobreidclique(px,py);
											if(idclique>-1)clicar(idclique);	
										}
									}
								
								return true;
								
								}else if(event.getAction()==MotionEvent.ACTION_UP && areaclik.espera){
									// While espera is set, the next release ends the sweep and
									// clicks the reached point, 5 px lower than the offsets give.
									areaclik.espera=false;

									areaclik.fazerx=false;
									areaclik.fazery=false;
									float px,py;
									px=areaclik.x+areaclik.arrayx+0;
									py=areaclik.y+areaclik.arrayy+0+5;
									areaclik.arrayx=0;
									areaclik.arrayy=0;
									int idclique=descobreidclique(px,py);
									if(idclique>-1)clicar(idclique);

								return true;
								}
							return false;
						}
				   
					   });
			   
			   // Sweep ticker, paused while down is set. arrayx grows by saltox until it reaches
			   // cmp, or arrayy by saltoy until it reaches alt; either end resets the offsets,
			   // stops the sweep and clears escolheu.
			   timerarea=new CountDownTimer(999999,intervalo) {
				   public void onTick(long millisUntilFinished) {
						if(down) return;
						if(areaclik.fazerx==true ){
							areaclik.arrayx+=saltox;
							if(areaclik.arrayx>=areaclik.cmp ){
								areaclik.arrayx=0;
				    			areaclik.fazerx=false;
								areaclik.fazery=false;
								escolheu=false;
							}
						}else if(areaclik.fazery==true  ){
							areaclik.arrayy+=saltoy;
							if(areaclik.arrayy>=areaclik.alt ){
								areaclik.arrayx=0;
								areaclik.arrayy=0;
				    			areaclik.fazery=false;
								escolheu=false;
			
							}
						}
					 
				     }
				public void onFinish() {
					start();
				}
			   }.start();}
			   
			   // Screen dimming: the starting brightness is kept in valorluz, and btpreto starts
			   // at 0 by 0 so it blocks nothing until the idle timer spreads it over the screen.
			   // desenhar adds it last, so it then covers every other view.
			   ultimotempo=Calendar.getInstance().getTimeInMillis();
			   janela=getWindow().getAttributes();
			   valorluz=janela.screenBrightness;
			   apagou=false;
			   btpreto=new Button(this);
			   btpreto.setBackgroundColor(Color.BLACK);
			   btpreto.setOnClickListener(this );
			   lp=new FrameLayout.LayoutParams(0, 0);
			   lp.setMargins(0, 0, 0, 0);
			   lp.gravity=Gravity.TOP;
			   btpreto.setLayoutParams(lp);
			   // dims the screen and covers it after the user's idle time
			   timerdesliga=new CountDownTimer(999999,1500/2) {
				   public void onTick(long millisUntilFinished) {
						// After tempodesliga ms without a click or area touch, brightness drops to
						// 0.1, btpreto covers the screen and down pauses the timers. The next
						// click lands on btpreto and goes to onClick's wake branch.
						if(Calendar.getInstance().getTimeInMillis()-ultimotempo>=PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga){
							janela.screenBrightness=0.1f;
							getWindow().setAttributes(janela);
							apagou=true;
							lp=new FrameLayout.LayoutParams(width, height);
						    lp.setMargins(0, 0, 0, 0);
						    lp.gravity=Gravity.TOP;
						    btpreto.setLayoutParams(lp);
						    down=true;
						}
						
					 
				     }
				public void onFinish() {
					start();
				}
			   }.start();
			   
			   timerfechar=new CountDownTimer(999999,1500/2) {
				   public void onTick(long millisUntilFinished) {
						// Finishes this activity within 750 ms of PriveTix.fechar being
						// set.
						if(PriveTix.fechar){
							finish();
						}
						
					 
				     }
				public void onFinish() {
					start();
				}
			   }.start();
			carregou =false;
			// Loader 1 runs the MediaStore query; onLoadFinished fills the entries and draws them.
			getSupportLoaderManager().initLoader(1, null,this);
			
		}
		
	}
	
	/**
	 * Returns the index of the first selectable cell whose rectangle, from its left and top
	 * margins plus width and height, contains the point, and also stores it in var; returns -1
	 * when no cell does.
	 */
	int descobreidclique(float x, float y){
		for( int i=0;i<buttons.size() ;i++){
			lpp=(FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre "+x+" y "+y,"left "+lpp.leftMargin+" right "+lpp.rightMargin+" id:"+buttons.get(i).getId());
			if(x>=lpp.leftMargin && x<=lpp.leftMargin+lpp.width && y>=lpp.topMargin && y<= lpp.topMargin+lpp.height ){
				var=i;
				
				return i;
			}
		}
		
		
		return -1;
	}
	
	Button btpreto;	
	 /**
	  * Reads the screen size once the window has focus, then redraws. Label size is a tenth of
	  * width minus height, minus 30, and at least 25: 1920 by 1080 gives 84 - 30 = 54, while 1280
	  * by 800 and any portrait screen fall back to 25.
	  */
	 @Override  
	    public void onWindowFocusChanged(boolean hasFocus) {  
	    if(hasFocus==true){
	    	Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			tamtexto=(int)((width-height)/10)-30;
			if(tamtexto<25) tamtexto=25;
			desenhar();
	    }  
	 }

	/**
	 * QUEUE_FLUSH drops any utterance still playing, so during fast scanning only the latest name
	 * is heard.
	 */
	public void say(String text2say){
		        talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
	}

	@Override
	public void onInit(int status) {

		
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, query, projection, null, null,"datetaken DESC");
	}
	/**
	 * Builds the folder list: each existing, non-empty video adds its parent directory once, with
	 * pastaslink holding the path and pastasnome the label at the same index. The list is then
	 * paged, the current level pruned, and its display grid sized by entry count.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		Log.v("teste load","1");
		// On an empty cursor isAfterLast is already true, so the list ends up holding only the
		// keys adicionateclas adds.
		cursor.moveToFirst();
		
		Log.v("teste load","2 "+cursor.getCount());
		pastaslink.clear();
		pastasnome.clear();
        while (!cursor.isAfterLast()) {
        	Log.v("teste","link: "+cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
        	// Paths without the MagicContact segment are grouped by parent folder under its last
        	// path segment. Paths under MagicContact/Videos get the videos_contact label, and
        	// other MagicContact paths are skipped. Missing or zero-length files never add a
        	// folder.
        	if(!cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)).contains("MagicContact")){
	        	pai=new File(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
	        	if(pai.exists() && pai.length()>0){
		        nomeaux=pai.getParent();
		        Log.v("teste","pai: "+nomeaux.substring(nomeaux.lastIndexOf("/")+1) );
		        // Duplicates are detected by full parent path, so two folders with the same last
		        // segment appear as two entries with the same label.
		        if(!pastaslink .contains(nomeaux) ){
		        	pastaslink.add(nomeaux);
		        	pastasnome.add(nomeaux.substring(nomeaux.lastIndexOf("/")+1));
		        }
	        }
       	}else {
       		if(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)).contains("MagicContact/Videos")){
       			pai=new File(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
       			Log.v("teste "+pai.exists(),"link: "+cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
       			if(pai.exists()  && pai.length()>0){
       			nomeaux=pai.getParent();
       			if(!pastaslink .contains(nomeaux) ){
		        	pastaslink.add(nomeaux);
		        	pastasnome.add(getString(R.string.videos_contact));
		        }
       		}
       		}
       	}
        	
            cursor.moveToNext();
        }
        adicionateclas();
        removeinvisivel();
        for(int i=0;i<botoes[nivel].length;i++){
        	Log.v("nome "+i,"nome: "+pastasnome.get(offsetfotos+botoes[nivel][i]));
        }
        // Display grid from the entry count: 1 gives 1x1, 2 gives 1x2, 0, 3 or 4 give 2x2, 5 or 6
        // give 2x3, and more give 2x4.
        if(botoes[nivel].length==1){
        	linhas[nivel]=1;
        	colunas[nivel]=1;
        }else if(botoes[nivel].length==2){
        	linhas[nivel]=1;
        	colunas[nivel]=2;
        }else	if(botoes[nivel].length<=4){
        	linhas[nivel]=2;
        	colunas[nivel]=2;
        }else if(botoes[nivel].length<=6){
        	linhas[nivel]=2;
        	colunas[nivel]=3;
        }else {
        	linhas[nivel]=2;
        	colunas[nivel]=4;
        }
            carregou=true;
            desenhar();
            Log.v("teste load","fim");
            
        
	}
	// splits the folder list into pages of 8 entries with start/back/next keys
	void adicionateclas(){
		
        // Two layouts. Up to six folders fit one page as start, film, the folders, and blanks up
        // to 8; with exactly six folders, slot 7 holds a folder. More folders get film prepended,
        // are padded to a multiple of 6 and split into pages of six, each framed by a back key at
        // slot 0 (start on the first page) and a next key at slot 7.
        Log.v("teste","tamanho "+pastasnome.size());
        if(pastasnome.size()<=6){
        	pastasnome.add(0,getString(R.string.inicio));
        	pastaslink.add(0,getString(R.string.inicio));
        	pastasnome.add(1,getString(R.string.filmar));
        	pastaslink.add(1,getString(R.string.filmar));
        	while(pastasnome.size()<8){
        		pastasnome.add("");
        		pastaslink.add("");
        	}
        }else{
        	
        	pastasnome.add(0,getString(R.string.filmar));
        	pastaslink.add(0,getString(R.string.filmar));
        	
        	int paginas;
        	// With 7 folders: film plus 7 is 8, padded to 12, so 2 pages. Inserting start at 0,
        	// next at 7, back at 8 and next at 15 gives 16 entries, and page 2 is back, f6, f7 and
        	// five blanks.
        	while(pastasnome.size() % 6!=0){
        		pastasnome.add("");
        		pastaslink.add("");
        	}
        	paginas=pastasnome.size()/6;
        	
        	pastasnome.add(0,getString(R.string.inicio));
        	pastaslink.add(0,getString(R.string.inicio));
        	pastasnome.add(7,getString(R.string.seguinte));
        	pastaslink.add(7,getString(R.string.seguinte));
        	for(int i=1;i<paginas;i++){
        		pastasnome.add(i*8+0,getString(R.string.anterior));
        		pastaslink.add(i*8+0,getString(R.string.anterior));
        		pastasnome.add(i*8+7,getString(R.string.seguinte));
        		pastaslink.add(i*8+7,getString(R.string.seguinte));        		
        	}
        	// The last page gets no next key.
        	pastasnome.set(pastasnome.size()-1,"");
        	pastaslink.set(pastaslink.size()-1,"");
        }
        
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	/**
	 * Handles the switch in scanning mode, a cell tap in touch mode, and waking. With two or more
	 * rows, the first switch press picks the highlighted row: with 4 selectable columns, row 1
	 * sets var to 4 and maxvar to 8 and starts scanning its cells, and the next press selects var
	 * through clicar. In touch mode the view id is the cell index. A click while dimmed or waiting
	 * only restores brightness, shrinks btpreto to nothing and resumes the timers.
	 */
	@Override
	public void onClick(View v) {
		ultimo=Calendar.getInstance();
		ultimotempo=Calendar.getInstance().getTimeInMillis();
		if(!apagou && !esperaclique){
			if(PriveTix.varrimento){
		    	 if(escolheu==false && linhasclick[nivel]>1){
		    		var=numlinha*colunasclick[nivel];
		    		maxvar=(numlinha+1)*colunasclick[nivel];
		    		escolheu=true;
		    		passou=false;
			    	btvar.setLayoutParams(buttons.get(var).getLayoutParams());
			    	vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo+1;
		    		lpp=(FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
		    		feedbackY=lpp.topMargin;
		    		feedbackX=lpp.leftMargin;
		    		return;
		    	}
	    		escolheu=false;
	    		passou=false;
		    	vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo+1;
		    	feedbackY=(int)(height*0.1)+numlinha*altclick;
	    		feedbackX=0;
	    		Log.v("clicou", "id "+var);
	    		clicar(var);
			}else{
			clicar(v.getId());
			}
		}else{
			janela.screenBrightness=valorluz;
			getWindow().setAttributes(janela);
			apagou=false;
			down=false;
			lp=new FrameLayout.LayoutParams(0, 0);
		    lp.setMargins(0, 0, 0, 0);
		    lp.gravity=Gravity.TOP;
		    btpreto.setLayoutParams(lp);
		    esperaclique=false;
		    try{btvar.setVisibility(View.VISIBLE);}catch(Exception e){}
			try{btvarfeedback.setVisibility(View.VISIBLE);}catch(Exception e){}
		}
		
	}
	/**
	 * Rebuilds the whole screen for the current level and resets the scan to row 0, cell 0. Views
	 * are added in a fixed order: header, selectable-cell backgrounds, entry labels and icons, the
	 * input overlay for area, scanning or touch mode, and btpreto last so that, when spread out,
	 * it lies above all of them.
	 */
	void desenhar(){
		
		// Display cell size below the 10% header: 1280 by 800 with 2 rows of 4 gives 320 by 360.
		comp=width/colunas[nivel];
		alt=(height-(int)(height*0.1))/linhas[nivel];
		
		nummen=pastasnome.size();
		// The selectable grid never has more cells than the display grid.
		if(linhasclick[nivel]*colunasclick[nivel] > linhas[nivel]*colunas[nivel]){
			linhasclick[nivel]=linhas[nivel];
			colunasclick[nivel]=colunas[nivel];
		}
		// With a single selectable row, scanning starts straight in the cell phase.
		if(linhasclick[nivel]>1){
			escolheu=false;
		}else escolheu=true;
		var=0;
    	numlinha=0;
    	passou=false;
		maxvar=colunasclick[nivel];
		compclick=width/colunasclick[nivel];
		altclick=(height-(int)(height*0.1))/linhasclick[nivel];
		frame.removeAllViews();
		buttons.clear();
		titulo=new LinearLayout(this);
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);
		lpp=new FrameLayout.LayoutParams(width, (int)(height*0.1));
		lpp.setMargins(0, 0, width, (int)(height*0.1));

		titulo.setLayoutParams(lpp);
		imagem=new ImageView(this);
		imagem.setImageDrawable(getResources().getDrawable(R.drawable.chamadas_video));
		ll=new LinearLayout.LayoutParams((int)(height*0.1-margem*10),(int)(height*0.1-margem*10) );
		ll.setMargins(margem*10, margem*5, 0, 0);
		ll.gravity=Gravity.TOP;
		imagem.setLayoutParams(ll);
		titulo.addView(imagem);
		
		tecla=new AutoResizeTextView(this);
		tecla.setId(12);
		tecla.setBackgroundColor(Color.TRANSPARENT);
		tecla.setText(getString(R.string.func_videos).toUpperCase());
		tecla.setTextColor(Color.BLACK);
		tecla.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tecla.setTextSize(50);
		ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(height*0.1));
		ll.setMargins(30, 0, 0, 0);
		ll.gravity=Gravity.TOP;
		tecla.setLayoutParams(ll);
		titulo.addView(tecla);
		frame.addView(titulo);

		// grid of backgrounds for the selectable cells
		for(int i=0;i<linhasclick[nivel];i++)
			for(int j=0;j<colunasclick[nivel];j++){
				    Context context=getApplicationContext();
					gridButton=new ImageButton (context);
					gridButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
					lp=new FrameLayout.LayoutParams(compclick-margem*2, altclick-margem*2);
					lp.setMargins(compclick*j+margem, (int)(height*0.1)+(i)*altclick+margem, compclick*(j+1)-margem, altclick*(i+1)-margem);
					lp.gravity=Gravity.TOP;
					gridButton.setLayoutParams(lp);
					buttons.add(gridButton);
					
				frame.addView(gridButton);
				}
			
		// Each display cell shows the level's entry at index colunas*i+j, with a label in the
		// bottom 40% and an icon above it; alt 360 gives a 144 px label and a 206 px icon. Blank
		// entries are skipped, and an index beyond the level's entries throws and skips the cell.
		for(int j=0;j<colunas[nivel];j++)
			for(int i=0;i<linhas[nivel];i++){
				
			try{
				Log.v("erro imagem","nome: "+pastasnome.get(offsetfotos+botoes[nivel][colunas[nivel]*i+j]));
				if(pastasnome.get(offsetfotos+botoes[nivel][colunas[nivel]*i+j]).equalsIgnoreCase("")) continue;
				tecla=new AutoResizeTextView(this);
				tecla.setId(0);
				tecla.setBackgroundColor(Color.TRANSPARENT);
				tecla.setText(pastasnome.get(offsetfotos+botoes[nivel][colunas[nivel]*i+j]).toUpperCase());
				tecla.setTextColor(Color.parseColor("#4D4D4D"));
				tecla.setTypeface(tf);
				tecla.setGravity(Gravity.CENTER);
				tecla.setTextSize(tamtexto);
				tam= (int) ( alt*0.4f);
				lp=new FrameLayout.LayoutParams(comp-20,tam);

				lp.setMargins( j*comp+10, (int)(height*0.1)+(i+1)*alt-tam, width-j*comp-comp-20,(i+1)*alt);
				lp.gravity=Gravity.TOP;
				tecla.setLayoutParams(lp);
			
				frame.addView(tecla);

				gridButton=new ImageButton (this);
				gridButton.setBackgroundColor(Color.TRANSPARENT);
				gridButton.setId(0);
				
				// The icon is chosen by label through getPhoto, not taken from the videos.
				gridButton.setImageBitmap(getPhoto(pastasnome.get(offsetfotos+botoes[nivel][colunas[nivel]*i+j])));

				lp=new FrameLayout.LayoutParams(comp-20, (int)(alt-tam-10));
				lp.setMargins(j*comp+10, (int)(height*0.1)+i*alt+10, width-j*comp-comp-20, (i+1)*alt-tam);
				lp.gravity=Gravity.TOP;
				gridButton.setLayoutParams(lp);
				gridButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

				frame.addView(gridButton);
				}catch(Exception e){}					
				
			}
		// Area size is the screen divided by numarea: 3 on 1280 by 800 gives 426 by 266.
		if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
			areaclik area=new areaclik(getApplicationContext());
			frame.addView(area);
			areaclik.alt=height/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			 areaclik.cmp=width/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			
			lpp=new FrameLayout.LayoutParams(width,height);
			lpp.setMargins(0, 0, width, height);
			lpp.gravity=Gravity.TOP;
			btarea.setLayoutParams(lpp);
			frame.addView(btarea);
		}else if(PriveTix.varrimento){
			// Scanning mode: btvar is the moving highlight, starting on row 0, and btok covers the
			// screen so any tap acts as the switch.
			btvar=new Button(this);
				btvar.setBackgroundResource(R.drawable.varrimento);
				lpp=new FrameLayout.LayoutParams(width, altclick);
				lpp.setMargins(0,(int)(height*0.1f), width,  (int)(height*0.1f)+altclick);
				lpp.gravity=Gravity.TOP;
				btvar.setLayoutParams(lpp);
				frame.addView(btvar);
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar==true){
					feedbackY=(int)(height*0.1);
					btvarfeedback=new ImageButton(this);
					btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
					lpp=new FrameLayout.LayoutParams(width, 50);
					lpp.setMargins(0,0, width, 5);
					lpp.gravity=Gravity.TOP;
					btvarfeedback.setLayoutParams(lpp);
					frame.addView(btvarfeedback);
				}
			lpp=new FrameLayout.LayoutParams(width,height);
			lpp.setMargins(0, 0, width, height);
			lpp.gravity=Gravity.TOP;
			btok.setLayoutParams(lpp);
			buttonEffect(btok);
			frame.addView(btok);
			// With cliqueParaComecarVar, the scan waits with its highlight hidden until the first
			// click resumes it in onClick.
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar){
				down=true;
				esperaclique=true;
				try{btvar.setVisibility(View.INVISIBLE);}catch(Exception e){}
				try{btvarfeedback.setVisibility(View.INVISIBLE);}catch(Exception e){}
			}
			
			}else{
			// Touch mode: one transparent button per selectable cell, with an id equal to its
			// row-major index. onClick passes that id to clicar, and buttonEffect uses it to
			// colour the matching background.
			int idxbt=0;
			for(int i=0;i<linhasclick[nivel];i++)
				for(int j=0;j<colunasclick[nivel];j++){
					    Context context=getApplicationContext();
						textButton=new Button (context);
						textButton.setBackgroundColor(Color.TRANSPARENT);

						textButton.setId(idxbt);
						idxbt++;
		
						FrameLayout.LayoutParams lpbotao=new FrameLayout.LayoutParams(compclick-10, altclick-20);
		
						lpbotao.setMargins(compclick*j+10, (int)(height*0.1)+(i)*altclick+10, compclick*(j+1), altclick*(i+1)-10);
						lpbotao.gravity=Gravity.TOP;
						textButton.setLayoutParams(lpbotao);
						buttonEffect(textButton);
					textButton.setOnClickListener(GaleriaVideo.this);
					frame.addView(textButton);
					
					
				}
		}
		frame.addView(btpreto);
	}
	
	/**
	 * Leaving other than through this activity's own navigation (saiu) and outside a call sets
	 * PriveTix.fechar and finishes.
	 */
	@Override
	protected void onPause() {
		try{
			if(!saiu && !PriveTix.chamada){
				PriveTix.fechar=true;
				finish();
			}
		}catch(Exception e){}
        super.onPause();
    }

	/**
	 * The timers restart themselves in onFinish, so each must be cancelled here; audio mode and
	 * speakerphone are put back only when onCreate changed them.
	 */
	@Override
	public void onDestroy() {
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
		if (fez) {
			manager.setSpeakerphoneOn(spek);
			manager.setMode(mode);
		}
		 super.onDestroy();
	}
    
    
	/**
	 * Picks a bundled icon by comparing the label, ignoring case, with the start, back, next and
	 * film strings; any other label, such as a folder name, gets the folder icon.
	 */
	public Bitmap getPhoto(String caminho) {
			
	    	Bitmap bmp;
			if(caminho.equalsIgnoreCase(getString(R.string.inicio))){
				bmp=BitmapFactory.decodeResource(getResources(),R.drawable.inicio);
			}else if(caminho.equalsIgnoreCase(getString(R.string.anterior))){
				bmp=BitmapFactory.decodeResource(getResources(),R.drawable.tras);
			}else if(caminho.equalsIgnoreCase(getString(R.string.seguinte))){
				bmp=BitmapFactory.decodeResource(getResources(),R.drawable.frente);
			}else if(caminho.equalsIgnoreCase(getString(R.string.filmar))){
				bmp=BitmapFactory.decodeResource(getResources(),R.drawable.camera);
			}else{
				bmp=BitmapFactory.decodeResource(getResources(),R.drawable.folder);
			}
		    return(bmp);
	    }	

	   /**
	    * Decodes an image file with the largest power-of-two sample size whose halving still
	    * leaves both sides at least comp by alt. A 4000 by 3000 image with comp 320 and alt 360
	    * goes 1, 2, 4, 8 and stops there, since 4000/8/2 = 250 is below 320, giving 500 by 375.
	    * Returns null on any exception.
	    */
	   public Bitmap decodeFile(String f){
		 
			try {
				int scale=1;

				 o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true; 
		        BitmapFactory.decodeFile(f, o);
	            
		        while(true){
		        	if(o.outWidth/scale/2>=comp && o.outHeight/scale/2>=alt)
		        		scale*=2;
		        	else break;
		        }

	            o2 = new BitmapFactory.Options();
	            o2.inSampleSize = scale;
	            return BitmapFactory.decodeFile(f, o2);  
				
			} catch (Exception e) {
				return null;
			}

		}
	   
	   
	   
	   /**
	    * Sets down on press and clears it on release, pausing the scanning timers while a finger
	    * is held, and colours the pressed cell: in touch mode the background with the button's id,
	    * in scanning mode the cell var during the cell phase. Returning false lets the click still
	    * be delivered.
	    */
	   public static void buttonEffect(View button){
		    button.setOnTouchListener(new View.OnTouchListener() {
		    	

		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		                case MotionEvent.ACTION_DOWN: {
		                	Log.v("botoes","down");
		                	down=true;
		                	if(!PriveTix.varrimento){
			                	buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
			                	buttons.get(v.getId()).invalidate();
		                	}else if(escolheu)	{
			                	buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
			                	buttons.get(var).invalidate();
		                	}
		                    break;
		                }
		                case MotionEvent.ACTION_UP: {
		                	Log.v("botoes","UP");
		                	down=false;
		                	if(!PriveTix.varrimento){
			                	buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
			                	buttons.get(v.getId()).invalidate();
		                	}else if(escolheu)	{
			                	buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
			                	buttons.get(var).invalidate();
		                	}
		                    break;
		                }
		            }
		            return false;
		        }
		        
		        
		    });
		}

	
	/**
	 * The media or headset hook key works as the switch on release. In area mode it dispatches a
	 * down and an up at (0, 0) to btarea, so a first press places the area at the top-left corner
	 * after clamping; in scanning mode it clicks btok. Back opens Menuinicial and sets saiu so
	 * onPause leaves PriveTix.fechar alone.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action=event.getAction();
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:
			if(action!=KeyEvent.ACTION_UP) return true;
       if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
       	btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
       	btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

       	down=false;
       	
       	return true;
       }else if(PriveTix.varrimento){
    	   btok.callOnClick();
    	   down=false;
    	   return true;
       }
			break;
     case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(this,Menuinicial.class));
			saiu=true;
			finish();
       return true;
	}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Consumes key-down of the switch and back keys so only onKeyUp acts; a switch press sets
	 * down, holding the timers until the release clears it.
	 */
	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		int action=event.getAction();
		switch (code)
		{
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:
			if(action==KeyEvent.ACTION_UP) return true;
			if(action==KeyEvent.ACTION_DOWN) down=true;
			return true;
     case KeyEvent.KEYCODE_BACK:

       return true;
     }
		return super.onKeyDown(code, event);
	}
	
	// drops empty entries from the current level
	void removeinvisivel(){
		// Rebuilds the current level keeping only non-blank entries, stored without offsetfotos
		// added. An all-blank level becomes empty.
		auxlist.clear();
		for(int i=0;i<botoes[nivel].length;i++)
			if(!pastasnome.get(offsetfotos+ botoes[nivel][i]).equals("")) auxlist.add(botoes[nivel][i]);
        
        botoes[nivel]= new int[auxlist.size()];
        for(int i=0;i<botoes[nivel].length;i++){
			botoes[nivel][i] = auxlist.get(i);
		}
		
	}

	
	// goes one level down to the entries covered by the chosen cell, or opens the entry when only one is left
	void clicar(int id){
		// Finds the entries the chosen cell covers. numlinhas is the number of entries per display
		// row and numbotao the number per selectable column; both divisions add 0.9, so most
		// fractions round up: 8 entries on 2 rows give 4, and 7 give 3.5 + 0.9, also 4.
		nivel=nivel+1;
		numlinhas=(int) ((float)botoes[nivel-1].length/((float)linhas[nivel-1])+0.9f) ;
		numbotao=(int)((float)numlinhas/(float)colunasclick[nivel-1]+0.9f);
		numvezes=colunas[nivel-1]-colunasclick[nivel-1];
		auxlist.clear();

		for(int j=0;j<=linhas[nivel-1]-linhasclick[nivel-1];j++)
			for(int i=0;i<numbotao;i++){
						// Index of a covered entry. With the click grid equal to the display grid,
						// 8 entries and 4 columns, cell 5 maps to 1*4 + 1*1 = 5 alone. With a 2x2
						// click grid over a 2x4 display, numbotao is 2: cell 1 covers entries 2
						// and 3, cell 3 covers 6 and 7, and the check below keeps indices inside
						// the cell's row.
						if(id/colunasclick[nivel-1]>0) idd=(id/colunasclick[nivel-1])*numlinhas+(id-colunasclick[nivel-1])*numbotao+j*(numlinhas)+i;
						else idd=id*numbotao+j*(numlinhas)+i;
					Log.v("teste id", "id "+idd);
					if( idd < (botoes[nivel-1].length)){
						if(idd<(id/colunasclick[nivel-1]+1)*numlinhas+j*(numlinhas)){
						Log.v("qual o id","id "+idd);
						auxlist.add(idd);
						}
					}
		}
		
        // The covered positions are translated through the level above, so botoes keeps
        // page-relative entry numbers at every depth.
        botoes[nivel]= new int[auxlist.size()];
        Log.v("tamanho","tam "+ auxlist.size());
        for(int i=0;i<auxlist.size();i++){
			botoes[nivel][i] = botoes[nivel-1][auxlist.get(i)];
		}
        // If the cell covered nothing, the level is undone and the screen is left as is.
        if(auxlist.size()>0){
        	removeinvisivel();
        	 Log.v("teste ","clicou branco "+botoes[nivel].length);

        	 // A cell holding only blanks returns to the top level.
        	 if(botoes[nivel].length==0){
        		 
        		 nivel=0;
             }else if(botoes[nivel].length==1){

	        	 Log.v("clicou", "id "+botoes[nivel][0]);

				 // On a single page of exactly 8, slot 7 is a folder and opens Videos. Otherwise it
				 // is the next key: it moves the page offset by 8 and wraps to the first page at
				 // the end.
				 if(botoes[nivel][0]==7){

					 if(8==pastasnome.size()){

						 inte=new Intent(this,Videos.class);
						 inte.putExtra("caminho", pastaslink.get(offsetfotos+botoes[nivel][0]));
						 inte.putExtra("nome", pastasnome.get(offsetfotos+botoes[nivel][0]));
						 startActivity(inte);
						 saiu=true;
						 finish();
					 }else{
						 offsetfotos=offsetfotos+8;
						 if(offsetfotos==pastasnome.size()) offsetfotos=0;
					 }
				 }else if(botoes[nivel][0]%8==0){

					 if(offsetfotos>7){
						 offsetfotos=offsetfotos-8;
					 }else{
						 startActivity(new Intent(this,Menuinicial.class));
						 saiu=true;
						 finish();
					 }
				 }else if( pastasnome.get(offsetfotos+botoes[nivel][0]).equals(getString(R.string.filmar))){
					 inte=new Intent(this,CamaraVideo.class);
					 startActivity(inte);
					 saiu=true;
					 finish();
				 }else{
					 inte=new Intent(this,Videos.class);
					 inte.putExtra("caminho", pastaslink.get(offsetfotos+botoes[nivel][0]));
					 inte.putExtra("nome", pastasnome.get(offsetfotos+botoes[nivel][0]));
					 startActivity(inte);
					 saiu=true;
					 finish();
				 }
	        	// After a page change, nivel returns to 0 and desenhar draws the new page.
	        	nivel=0;
	         }else if(botoes[nivel].length<=2){
	         	linhas[nivel]=1;
	         	colunas[nivel]=2;
	         }else if(botoes[nivel].length<=4){
	         	linhas[nivel]=2;
	         	colunas[nivel]=2;
	         }else {
	         	linhas[nivel]=2;
	         	colunas[nivel]=4;
	         }
          
         desenhar();
        }else{
        	nivel=nivel-1;
        }

	}

}
