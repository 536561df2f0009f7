/*
 * Shows recent call-log numbers as a grid, along with three fixed entries for the start menu,
 * contact search and the number keypad. The user narrows the grid by repeated selection until one
 * entry is left, which then opens a screen or places a call. Selection works by direct touch, by
 * switch scanning, or by an area sweep. In switch scanning, a repeating timer moves a highlight
 * over rows and then cells. In an area sweep, taps fix an x and then a y offset. desenhar rebuilds
 * every view from numeros, numsms and botoes for the current nivel, and clicar turns the chosen
 * block into the next level's botoes before it redraws or acts. The timers, touch listeners and
 * key handlers coordinate through the shared flags nivel, var, escolheu and down, and a watcher
 * dims the screen after inactivity.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class Chamadas extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener {
	

	/**
	 * Selectable columns per level, indexed by nivel. It is static, so onCreate reassigns it on
	 * every launch.
	 */
	static int[] colunasclick={4,4,4,4,4,4,4,4,4};
	/**
	 * Current narrowing level; it indexes every per-level array. clicar resets it to 0 after a
	 * final choice, and the scan timer lowers it after 5 s without activity.
	 */
	static int nivel = 0;
	/**
	 * Index into buttons of the highlighted or chosen cell. The scan timer, onClick and
	 * descobreidclique all write it.
	 */
	public static int var=0;
	/**
	 * In scanning mode, true while the highlight steps through the cells of one row and false
	 * while it steps through rows.
	 */
	static boolean escolheu=false;
	/**
	 * Row currently highlighted while rows are being scanned.
	 */
	static int numlinha=0;
	/**
	 * Grey cell backgrounds built by desenhar, row by row. A cell's index here equals the id of
	 * its transparent grid button and the value of var for it.
	 */
	public static ArrayList<ImageButton> buttons=new ArrayList<ImageButton>();
	WindowManager.LayoutParams janela;
	/**
	 * True while a switch or finger is held down or the screen is dimmed. The scan, feedback and
	 * area timers skip their work while it is set.
	 */
	static boolean down=false;
	public static int width,height;
	CountDownTimer timer,timerfeedback,timerarea,timerdesliga,timerfechar;
	ImageButton imageButton,btarea,btvarfeedback;
	Button gridButton,btok,btvar,btpreto;
	LinearLayout titulo;
	int index,id;
	/**
	 * Entry values: call-log numbers plus the three label strings at positions 0, 3 and 7. numsms
	 * runs in parallel and holds each entry's unseen missed-call count as a string.
	 */
	ArrayList<String> numeros=new ArrayList<String>();
	ArrayList<String> numsms=new ArrayList<String>();
	/**
	 * Per level, the indices into numeros shown at that level. onCreate fills only level 0; clicar
	 * fills each deeper level from the one above.
	 */
	int[][] botoes=new int[9][];
	ImageView imagem;
	FrameLayout frame;
	LinearLayout.LayoutParams ll;
	FrameLayout.LayoutParams lp,lpp;
	int comp,alt,compclick=0,altclick=0,feedbackX,feedbackY;
	/**
	 * Visual grid shape per level. linhasclick and colunasclick give the coarser selection grid,
	 * which groups cells into blocks.
	 */
	int[] linhas={2,2,2,2,2,2,2,2,2};
	int[] colunas={4,4,4,4,4,4,4,4,4};
	int[] linhasclick={2,2,2,2,2,2,2,2,2};
	/**
	 * maxvar is the exclusive upper bound for var while the cells of one row are scanned.
	 */
	int nummen,margem,maxvar=0,numfeedback;
	int tempofeedback ;
	boolean passou=false;
	/**
	 * Scales the feedback bar's step so the bar crosses a cell in about the time left before the
	 * next scan tick.
	 */
	float vezes;
	AutoResizeTextView tecla;
	boolean saiu;
	Intent intent;
	Typeface tf;
	Calendar ultimo;
	long ultimotempo;
	float valorluz;
	/**
	 * Set while the screen is dimmed and covered by btpreto. The next click only undoes this.
	 */
	Boolean apagou=false;
	int tamtexto;
	boolean cima=false,baixo=false;
	/**
	 * saltox and saltoy are the per-tick sweep steps in area mode. intervalo is the area timer
	 * period, taken from the user profile.
	 */
	int saltox=0,saltoy=0,intervalo=50;
	TextToSpeech talker;
	int mode;
	boolean spek,fez;
	AudioManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// nivel is static and would otherwise keep the depth reached by an earlier instance.
		nivel=0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu=false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// In touch mode, every level takes its selection grid from the user profile. Scanning
		// always uses 2 rows by 4 columns.
		if (!PriveTix.varrimento){
			for (int i=0;i<linhasclick.length;i++){
				linhasclick[i]=PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;  
				colunasclick[i]=PriveTix.utilizadores.get(PriveTix.idutilizador).colunas; 
			}
		}
		else{
			linhasclick=new int[]{2,2,2,2,2,2,2,2,2};
			colunasclick=new int[]{4,4,4,4,4,4,4,4,4};
		}
		setContentView(R.layout.activity_chamadas);
		
		tf=Typeface.createFromAsset(getAssets(),"fonts/Roboto.ttf");
		intervalo=PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
		frame=(FrameLayout) findViewById(R.id.frame);
		btok = new Button(this);
		btok.setBackgroundColor(Color.TRANSPARENT);
		btok.setOnClickListener(this);
		// Level 0 shows the first eight positions of numeros.
		botoes[0]=new int[]{0,1,2,3,4,5,6,7};
		Log.v("total de chamadas nao atendidas", "num: "+getnaoatendidas());
		getchamadas();
		// Pads the list to five numbers so the inserts below land at fixed positions. For example,
		// with two numbers A and B, the list becomes [start, A, B, search, "", "", "", keypad,
		// ""]. Only the five most recent numbers can reach positions 1, 2, 4, 5 and 6, and
		// position 8 stays an empty entry.
		while (numeros.size()<5){
			numeros.add(numeros.size(),"");
			numsms.add(numsms.size(),"0");
		}
		numeros.add(0,getString(R.string.inicio));
		numsms.add(0,"0");
		numeros.add(3,getString(R.string.pesq_contacto));
		numsms.add(3,"0");
		numeros.add(7, getString(R.string.intro_num));
		numsms.add(7,"0");
		// Position 8 is the blank entry; clicar substitutes its index for block cells that fall
		// outside the level above.
		numeros.add(8, "");
		// One density-independent pixel, converted to pixels.
		margem=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());			
		ultimo=Calendar.getInstance();
		// Clears the NEW flag on every call-log row. The badge counts were already read by
		// getchamadas, so they still show on this visit.
		apagarnovas("");   //acerta todas a 0
        // Scan timer, one tick every PriveTix.tempo ms, kept running forever like the
        // others.
        timer=new CountDownTimer(999999,PriveTix.tempo){
    		// The period runs out after about 16 minutes; restarting here keeps it ticking.
    		@Override
    		public void onFinish() {
    			start();		
    		}

    		@Override
    		public void onTick(long millisUntilFinished) {
    			// The idle check only fires when ultimo has gone stale. In scanning mode ultimo is
    			// refreshed on every tick below unless down is set, so outside that case the
    			// screen climbs back one level each 5 s of inactivity.
    			if (Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()>5000 ){
    				if (nivel>0){
    					nivel --;
    					desenhar();
    				}
    				ultimo=Calendar.getInstance();
    			}
    			if (PriveTix.varrimento && !down){
    				ultimo=Calendar.getInstance();
    				try{
        				// Row phase, used only when the selection grid has more than one row.
        				if (escolheu==false && linhasclick[nivel]!=1){

        					// passou makes the first tick after a redraw or a selection a pause,
        					// so the initial highlight stays for an extra period.
        					if (passou==false){
        						passou=true;
        						return;
        					}
        					// Steps to the next row, wrapping after the last, and stretches the
        					// highlight across that row below the 10% title bar.
        					numlinha++;
        					if (numlinha==linhasclick[nivel])
        						numlinha=0;  
        					lpp=new FrameLayout.LayoutParams(width, altclick);
        					lpp.setMargins(0,(int)(height*0.10f)+numlinha*altclick, width, (int)(height*0.10f)+numlinha*altclick+altclick);
        							lpp.gravity=Gravity.TOP;
        								btvar.setLayoutParams(lpp);
        								vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis())) / PriveTix.tempo;
        								feedbackY=(int) (height*0.10)+numlinha*altclick;
        								feedbackX=0;
        									return;

        				}

        				// First tick of the cell phase: places the highlight on cell var and
        				// speaks its name when the profile asks for spoken feedback.
        				if (passou==false){
        					passou=true;
        					btvar.setLayoutParams(buttons.get(var).getLayoutParams());
        					
        					if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback){
        						
        						say(getContactName(numeros.get(botoes[nivel][var])).toLowerCase());
        					}
        					return;

        				}

        				var++;

        				try{

        					// Skips cells beyond this level's entries and cells whose entry is
        					// empty. Any exception from the lookup just ends the skipping.
        					while (var<maxvar && (var>=botoes[nivel].length || numeros.get(botoes[nivel][var]).equals("")))
        						var++;
        				}catch(Exception e){

        				}

        				// Still inside the row, so the highlight and the feedback bar start point
        				// move to the new cell.
        				if (var!=maxvar){  

        					btvar.setLayoutParams(buttons.get(var).getLayoutParams());
        					if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback){

        						say(getContactName(numeros.get(botoes[nivel][var])).toLowerCase());
        					}

        					
        					vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis())) / PriveTix.tempo;
        					lpp=(FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
        					feedbackY=lpp.topMargin;
        					feedbackX=lpp.leftMargin;
        					return;


        				}
        				else{
        					// Past the last cell. With several rows, scanning returns to row 0 in
        					// the row phase. With one row, escolheu stays true and the row-wide
        					// highlight stands for cell 0 until the next tick moves on to cell 1.
        					var=0;
        					if (linhasclick[nivel]>1)
        						escolheu=false;
        					numlinha=0;
        					lpp=new FrameLayout.LayoutParams(width,altclick);
        					lpp.setMargins(0,(int)(height*0.10f)+numlinha*altclick, width, (int)(height*0.10f)+numlinha*altclick+altclick);
        					lpp.gravity=Gravity.TOP;
        					btvar.setLayoutParams(lpp);
        					vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis())) / PriveTix.tempo;
        					feedbackY=(int)(height*0.10)+numlinha*altclick;
        					feedbackX=0;
        					return;



        				}
        			} catch (Exception e)
        			{ }
     
    			}   
    			
    		}
        	
        }.start();
        // A CountDownTimer with a long duration, restarted in onFinish, acts as an endless
        // repeating tick. This one finishes the activity once PriveTix.fechar is set.
        timerfechar=new CountDownTimer(999999,750){
    		@Override
    		public void onFinish() {
    			start();		
    		}

    		@Override
    		public void onTick(long millisUntilFinished) {
    			// PriveTix.fechar is a shared static flag; onPause sets it when the screen is
    			// left.
    			if (PriveTix.fechar){
    				finish();
    				
    			}
    				
    		}
        	
        }.start();
        
        ultimo=Calendar.getInstance();
		// Optional orange bar that sweeps across the highlighted row or cell during each scan
		// period.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
			feedbackX=0;
			feedbackY=0;
			vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis())) / PriveTix.tempo;
			vezes+=1;
			// Steps per scan period: 100 when PriveTix.tempo is at least 2000 ms, otherwise
			// tempo/20, which keeps each step at about 20 ms. For example, tempo 1000 gives 50
			// steps of 20 ms, and tempo 3000 gives 100 steps of 30 ms.
			if (PriveTix.tempo/100>=20){
				numfeedback=100;
			}
			else{
				numfeedback=PriveTix.tempo/20;

			}
			timerfeedback=new CountDownTimer(999999,(int)(PriveTix.tempo/numfeedback+0.5f)){
				@Override
	    		public void onFinish() {
	    			start();		
	    		}

	    		@Override
	    		public void onTick(long millisUntilFinished) {
	    			try{
	    			if (PriveTix.varrimento && !down){
						if (escolheu){
							// In the cell phase the bar moves right by cell
							// width/(numfeedback*vezes) per tick. In the row phase it moves down
							// by row height over the same divisor.
							feedbackX+=buttons.get(var).getWidth() / (numfeedback *vezes);
							lpp=new FrameLayout.LayoutParams(margem*10,altclick);
							lpp.setMargins(feedbackX,feedbackY, 0,0);
							lpp.gravity=Gravity.TOP;
							btvarfeedback.setLayoutParams(lpp);
						}
						else{
							feedbackY+=altclick / (numfeedback *vezes);
							lpp=new FrameLayout.LayoutParams(width,margem*10);
							lpp.setMargins(feedbackX,feedbackY, 0,0);
							lpp.gravity=Gravity.TOP;
							btvarfeedback.setLayoutParams(lpp);
						}
						
					}
	    			}catch (Exception e){
	    				
	    			}
	    			
	    				
	    		}
	        	
	        }.start();
		}
		// Area mode: a full-screen transparent button takes every touch, and releases drive a
		// sweep whose state lives in areaclik's static fields.
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
			btarea=new ImageButton(this);
			btarea.setBackgroundColor(Color.TRANSPARENT);
			btarea.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Any touch counts as activity for the dimming watcher.
					ultimotempo=Calendar.getInstance().getTimeInMillis();
					if(event.getAction() == MotionEvent.ACTION_UP && !areaclik.espera)
					{
						if (cima){
							cima=false;

						}
						else if (baixo){
							baixo=false;

						}
						else if (areaclik.fazerx==false && areaclik.fazery==false){
							areaclik.arrayx=0;
							areaclik.arrayy=0;
							// Steps are 1% of the area size, with a minimum of 1 px, so a sweep
							// crosses the area in about 100 ticks.
							saltox=(int)(0.01f*areaclik.cmp);
							if (saltox<1)
								saltox=1;
							saltoy=(int)(0.01f*areaclik.alt);
							if (saltoy<1)
								saltoy=1;
							areaclik.fazerx=true;
							areaclik.x=event.getRawX()-areaclik.cmp/2.0f;
							if (areaclik.x<0){
								areaclik.x=0;
							}
							else if (areaclik.x+areaclik.cmp>width){
								areaclik.x= width-areaclik.cmp;

							}
							areaclik.y=event.getRawY()-areaclik.alt/2.0f;
							if (areaclik.y<0){
								areaclik.y=0;
							}
							else if (areaclik.y+areaclik.alt>height){
								areaclik.y=(int)(height-areaclik.alt);

							}
							
						}

						else if (areaclik.arrayx==0){
							areaclik.fazerx=true;
							
						}
						else if (areaclik.arrayy==0){
							areaclik.fazerx=false;
							areaclik.esp=Calendar.getInstance();
							areaclik.ultim=Calendar.getInstance();
							areaclik.esp.add(Calendar.MILLISECOND,1000);
							areaclik.espera=true;
							return true;
						}
						else{
							areaclik.fazerx=false;
							areaclik.fazery=false;
							float xx=(areaclik.x+areaclik.arrayx+0f);
							float yy=(areaclik.y+areaclik.arrayy+0f);
							areaclik.arrayx=0;
							areaclik.arrayy=0;
							if (descobreidclique(xx, yy)>-1)
								clicar(var);
						}
						return true;
						
					}
					else if (event.getAction() == MotionEvent.ACTION_UP && areaclik.espera){
						// A release while areaclik.espera is set takes the point at once, 5 px
						// lower.
						areaclik.espera=false;
						areaclik.fazerx=false;
						areaclik.fazery=false;
						float xx=(areaclik.x+areaclik.arrayx+0f);
						float yy=(areaclik.y+areaclik.arrayy+5f+0f);
						areaclik.arrayx=0;
						areaclik.arrayy=0;
						if (descobreidclique(xx, yy)>-1)
							clicar(var);
						return true;
					}
					return false;
				}
			});
			// Every intervalo ms, advances whichever offset is sweeping. When an offset reaches
			// the area size, the sweep is abandoned and both offsets reset, so the user has to
			// start again.
			timerarea=new CountDownTimer(999999,intervalo){

				@Override
				public void onFinish() {
						start();		

				}

				@Override
				public void onTick(long millisUntilFinished) {
					if (!down){
						if (areaclik.fazerx){
							areaclik.arrayx+=saltox;
							if (areaclik.arrayx>=areaclik.cmp){
								areaclik.arrayx=0;
								areaclik.fazerx=false;
								areaclik.fazery=false;
								escolheu=false;
								
							}

						}
						else if (areaclik.fazery){
							areaclik.arrayy+=saltoy;
							if (areaclik.arrayy>=areaclik.alt){
								areaclik.arrayx=0;
								areaclik.arrayy=0;
								areaclik.fazery=false;
								escolheu=false;
							}

						}
					}
				}


			}.start();

		}
		// Inactivity dimming: ultimotempo marks the last activity, and valorluz keeps the original
		// brightness so onClick can restore it.
		ultimotempo=Calendar.getInstance().getTimeInMillis();
    	janela=getWindow().getAttributes();
    	valorluz=janela.screenBrightness;
    	apagou=false;
    	
    	// Black cover added last by desenhar so it sits above everything. It stays 0 by 0 until
    	// the screen dims.
    	btpreto=new Button(this);
		btpreto.setBackgroundColor(Color.BLACK);
		btpreto.setOnClickListener(this);

		lp=new FrameLayout.LayoutParams(0,0);
		lp.setMargins(0, 0, 0, 0);
		lp.gravity=Gravity.TOP;
		btpreto.setLayoutParams(lp);
        timerdesliga=new CountDownTimer(999999,750){
        	@Override
    		public void onFinish() {
    			start();		
    		}

    		@Override
    		public void onTick(long millisUntilFinished) {
    			 // Once idle for the profile's tempodesliga ms, the watcher drops brightness to
    			 // 10% and stretches the black cover over the whole screen. down then pauses
    			 // scanning until a click.
    			 if (Calendar.getInstance().getTimeInMillis()-ultimotempo>=PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga){
    				 janela.screenBrightness=0.10f;
    	    			getWindow().setAttributes(janela);
    	    			apagou=true;	
    	    			lp=new FrameLayout.LayoutParams(width,height);
        				lp.setMargins(0, 0, 0, 0);
        				lp.gravity=Gravity.TOP;
        				btpreto.setLayoutParams(lp);
        				down=true;
        				
    			 }
    				
    		}
        	
        }.start();
        
		talker=new TextToSpeech(this, this);
		fez=false;
		// With spoken feedback in scanning mode, a plugged wired headset and a false
		// PriveTix.colunaligada(), the code saves the audio mode and speakerphone state and then
		// forces the speakerphone. Mode 3 is AudioManager.MODE_IN_COMMUNICATION. onDestroy
		// restores the saved values when fez is set.
		if (PriveTix.varrimento && PriveTix.utilizadores.get(PriveTix.idutilizador).feedback){
			manager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (manager.isWiredHeadsetOn() && !PriveTix.colunaligada()){
				fez=true;
	        	mode=manager.getMode();
    			spek=manager.isSpeakerphoneOn();
    			manager.setWiredHeadsetOn(false);
    			manager.setSpeakerphoneOn(true);
    			manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.MODE_IN_CALL,-1); 
    			manager.setMode(3);
			}
		}
	}

	/**
	 * Hit-tests a screen point against each cell background's margins and size in list order. It
	 * stores the first match in var and returns it, or returns -1 when the point lies on no cell,
	 * such as inside the title bar.
	 */
	int descobreidclique(float x,float y){
		for (int i=0;i<buttons.size();i++){
			lpp=(FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre "+x+" y "+y, "left "+lpp.leftMargin+" right "+lpp.rightMargin+" id:"+buttons.get(i).getId());
			
			if (x>=lpp.leftMargin && x<=lpp.leftMargin+lpp.width && y>=lpp.topMargin && y<=lpp.topMargin+lpp.height){
				var=i;
				return i;
			}
			
		}
		return -1;
	}
	 /**
	  * The display size is read here rather than in onCreate, and the first layout happens here.
	  * Each time focus comes back the grid is redrawn and the scan state resets.
	  */
	 public void onWindowFocusChanged (boolean hasFocus) {

		    if(hasFocus){
		        Display display = getWindowManager().getDefaultDisplay(); 
		        width = display.getWidth();
		        height = display.getHeight(); 

		        // Label text size from the difference between width and height, with a floor of
		        // 30. For example, 1280x720 gives 560/10-20 = 36, and a portrait screen gives a
		        // negative value that becomes 30.
		        tamtexto=(width-height)/10-20;
		        if (tamtexto<30)
		        	tamtexto=30;
		        desenhar();
		    }  
	 }
	 public void say(String text2say){  

	    	// QUEUE_FLUSH cuts off the previous name, so only the currently highlighted cell is
	    	// heard.
	    	talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);


	}
	 @Override
		public boolean onKeyUp(int keyCode,KeyEvent event){
			int action=event.getAction();
			switch (keyCode) {
			// A headset or media button acts as the single switch when it is released.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (action==KeyEvent.ACTION_UP){
					if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
						// In area mode the button becomes a synthetic press and release at (0,0)
						// on the area button. Releasing down undoes the pause that onKeyDown set.
						btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				        btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				        down=false;
				        return true;
					}
					else if (PriveTix.varrimento){
						// In scanning mode the button acts as a click on the full-screen scanning
						// button.
						btok.callOnClick();
						down=false;
						return true;
					}
				}
				else
				{
					return true;
				}
				break;
	       // Back returns to the start menu. Its key-down is consumed in onKeyDown, so only the
	       // release acts.
	       case KeyEvent.KEYCODE_BACK:
	    	    startActivity(new Intent(Chamadas.this,Menuinicial.class));
				finish();
				return true;     
			 default:
                 return super.onKeyUp(keyCode, event);
           }
			return super.onKeyUp(keyCode, event);
		}
		@Override
		public boolean onKeyDown(int keyCode,KeyEvent event){
			int action=event.getAction();
			switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (action==KeyEvent.ACTION_UP){
					return true;

				}
				else{
					if (action==KeyEvent.ACTION_DOWN){
						// Holding the switch pauses the timers until onKeyUp clears down.
						down=true;
					}
					return true;
					
				}
			case KeyEvent.KEYCODE_BACK:
				return true;      
			default:
                return super.onKeyDown(keyCode, event);
		}
}

	
	
	
	/**
	 * Rebuilds the whole screen for the current level and resets the scan state. It needs width,
	 * height and tamtexto from onWindowFocusChanged, and it needs botoes[nivel] filled.
	 */
	void desenhar(){
		
		comp=width/colunas[nivel];
		alt=height-(int)(height*0.10);
		alt=alt/linhas[nivel];
		nummen=numeros.size();
		// The selection grid may not hold more cells than the visual grid. If it does, it falls
		// back to the visual shape.
		if (linhasclick[nivel]*colunasclick[nivel]>linhas[nivel]*colunas[nivel]){
			linhasclick[nivel]=linhas[nivel];
			colunasclick[nivel]=colunas[nivel];
		}
		// With one selection row, scanning starts directly in the cell phase.
		if (linhasclick[nivel]>1)
			escolheu=false;
		else
			escolheu=true;
		var=0;
		numlinha=0;
		passou=false;
		down=false;
		maxvar=colunasclick[nivel];
		compclick=width/colunasclick[nivel];
		altclick=height-(int)(height*0.10);
		altclick=altclick/linhasclick[nivel];
		frame.removeAllViews();
		buttons.clear();
		titulo=new LinearLayout(this);  
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);
		lpp=new FrameLayout.LayoutParams(width,(int)(height*0.10));
		lpp.setMargins(0, 0, width,(int)(height*0.10));
		lpp.gravity=Gravity.TOP;
		titulo.setLayoutParams(lpp);
		
		imagem=new ImageView(this);
		imagem.setImageDrawable(getResources().getDrawable(R.drawable.chamadas_voz));
		ll= new LinearLayout.LayoutParams((int)(height*0.10-margem*10),(int)(height*0.10-margem*10));
		ll.setMargins(margem*10,margem*5,0,0);
		ll.gravity=Gravity.TOP;
		imagem.setLayoutParams(ll);
		titulo.addView(imagem);
		tecla=new AutoResizeTextView(this);
		tecla.setId(12);
		tecla.setBackgroundColor(Color.TRANSPARENT);
		tecla.setText(getString(R.string.titulo_chamadas));
		tecla.setTextColor(Color.BLACK);
		tecla.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tecla.setTextSize(50);
		ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(height*0.10));  
		ll.setMargins(30,0,0,0);
		ll.gravity=Gravity.TOP;
		tecla.setLayoutParams(ll);
		
		
		titulo.addView(tecla);
		frame.addView(titulo);
		// Grey cell backgrounds, one per selection block, placed below the title bar that takes
		// 10% of the height.
		for(int j=0;j<linhasclick[nivel];j++){
			for (int i=0;i<colunasclick[nivel];i++){
				Context presentationContext=getApplicationContext();
				imageButton=new ImageButton(presentationContext);
				imageButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
				lpp=new FrameLayout.LayoutParams(compclick-2*margem,altclick-2*margem);
				lpp.setMargins(i*compclick+margem,(int) (height*0.10)+j*altclick+margem,(i+1)*compclick-margem,(j+1)*altclick-margem);
				lpp.gravity=Gravity.TOP;
				imageButton.setLayoutParams(lpp);
				buttons.add(imageButton);
				frame.addView(imageButton);
			}
		}
		// Entry cell (i,j) shows botoes[nivel][i+j*colunas]. When a level has fewer entries than
		// cells, the out-of-range index throws and the cell is skipped.
		for (int j=0;j<linhas[nivel];j++){
			for (int i=0;i<colunas[nivel];i++){
				//desenha icon
				try{
					
				if (numeros.get(botoes[nivel][i+j*colunas[nivel]]).equals("")){
					continue;
				}
				tecla = new AutoResizeTextView(this);
				tecla.setId(12);
				tecla.setBackgroundColor(Color.TRANSPARENT);
				tecla.setText(getContactName(numeros.get(botoes[nivel][i+j*colunas[nivel]])));
				tecla.setTextColor(Color.parseColor("#4D4D4D"));
				tecla.setTypeface(tf);
				tecla.setGravity(Gravity.CENTER);
				tecla.setTextSize(tamtexto);
				// The name label fills the bottom third of the cell, and the photo or icon fills
				// the top two thirds.
				lpp=new FrameLayout.LayoutParams(comp-2*margem,(int)(alt*0.33f)); 
				lpp.setMargins(i*comp+margem, (int) (height*0.10)+(int)(alt*0.67f+j*alt), (i+1)*comp-margem, (j+1)*alt-margem);
				lpp.gravity=Gravity.TOP;
				tecla.setLayoutParams(lpp);
				
				
				frame.addView(tecla);
			
				imageButton=new ImageButton(this);
								imageButton.setBackgroundColor(Color.TRANSPARENT);
								imageButton.setId(id);
								imageButton.setImageBitmap(getPhoto(numeros.get(botoes[nivel][i+j*colunas[nivel]])));
								
								lpp=new FrameLayout.LayoutParams(comp-margem,(int)(alt*0.67f));
								lpp.setMargins(i*comp+margem,(int) (height*0.10)+j*alt+margem, (i+1)*comp,(int)((j+1)*alt-alt*0.33f));
								lpp.gravity=Gravity.TOP;
								imageButton.setLayoutParams(lpp);
								
								imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
								frame.addView(imageButton);    
								
								// Entries 0, 3 and 7 are the fixed labels and get no circular
								// frame over their icon.
								if (botoes[nivel][i+j*colunas[nivel]]==0 || botoes[nivel][i+j*colunas[nivel]]==3 ||botoes[nivel][i+j*colunas[nivel]]==7 )
									continue;
								
								
								//desenha fundo
								imageButton=new ImageButton(this);
									imageButton.setBackgroundColor(Color.TRANSPARENT);
									imageButton.setId(id);
									imageButton.setImageResource(R.drawable.circulo);
									
									lpp=new FrameLayout.LayoutParams(comp-margem,(int)(alt*0.67f));
									lpp.setMargins(i*comp+margem,(int) (height*0.10)+j*alt+margem, (i+1)*comp,(int)((j+1)*alt-alt*0.33f));
									lpp.gravity=Gravity.TOP;
									imageButton.setLayoutParams(lpp);
									
									imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
									frame.addView(imageButton);    
				}
				catch(Exception e){
					continue;

				}
								
				
						}
					}
				// Badge layer: entries with a nonzero unseen missed-call count get a 55 px circle
				// at 80% across and 10% down their cell.
				for (int j=0;j<linhas[nivel];j++){
					for (int i=0;i<colunas[nivel];i++){
						try{
						if (numsms.get(botoes[nivel][i+j*colunas[nivel]]).equalsIgnoreCase("0")){
							continue;
						}
						tecla = new AutoResizeTextView(this);
						tecla.setId(12);
						tecla.setBackgroundResource(R.drawable.bola);
						tecla.setText(numsms.get(botoes[nivel][i+j*colunas[nivel]]));
						tecla.setTextColor(Color.parseColor("#FFFFFF"));
						tecla.setTextSize(tamtexto);
						tecla.setGravity(Gravity.CENTER);
						lpp=new FrameLayout.LayoutParams(55,55); 
						lpp.setMargins((int) (i*comp+comp*0.80f),(int) (height*0.10)+(int)(alt*0.10f+j*alt), (int) (i*comp+comp*0.80f)+55, (int) (alt*0.10f+j*alt)+55);
						lpp.gravity=Gravity.TOP;
						tecla.setLayoutParams(lpp);
						
						frame.addView(tecla);}
						catch (Exception e){
							continue;
						}
		}
					
				}
                // Restarts numbering so the transparent grid buttons get ids 0, 1, …, in the same
                // order as buttons.
                id=0;
			
		if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
			frame.addView(new areaclik(getApplicationContext()));
			// Area size is the screen divided by the profile's numarea. For example, numarea 4 on
			// 1000x600 gives a 250x150 area.
			areaclik.alt=height/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			areaclik.cmp=width/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			
	        
			lpp=new FrameLayout.LayoutParams(width,height);
			lpp.setMargins(0, 0, width, height);
			lpp.gravity=Gravity.TOP;
			btarea.setLayoutParams(lpp);
			frame.addView(btarea);
			
		}
		else{
			if (PriveTix.varrimento){

				// Scanning highlight. It starts on the first row and is moved by the scan timer
				// and onClick.
				btvar=new Button(this);
				btvar.setBackgroundResource(R.drawable.varrimento);
				
				
				lpp=new FrameLayout.LayoutParams(width,altclick);
				lpp.setMargins(0, (int) (height*0.10f), width, (int) (height*0.10f)+altclick);
				lpp.gravity=Gravity.TOP;
				btvar.setLayoutParams(lpp);
				frame.addView(btvar);
				
				
				

				if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
					feedbackY=(int) (height*0.10);
					btvarfeedback=new ImageButton(this);
					btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
					lpp=new FrameLayout.LayoutParams(width,50);
					lpp.setMargins(0, 0, width,5);
					lpp.gravity=Gravity.TOP;
					btvarfeedback.setLayoutParams(lpp);
					frame.addView(btvarfeedback);
				}
				
				// Full-screen transparent button that turns any tap into the scanning switch
				// press.
				lpp=new FrameLayout.LayoutParams(width,height);
				lpp.setMargins(0,  0, width, height);
				lpp.gravity=Gravity.TOP;
				btok.setLayoutParams(lpp);
				buttonEffect(btok);
				frame.addView(btok);
			}
			else
			{
				// Touch mode: one transparent button per block, whose id onClick passes to clicar.
				for (int j=0;j<linhasclick[nivel];j++){
					for (int i=0;i<colunasclick[nivel];i++){
						Context presentationContext=getApplicationContext();
						gridButton = new Button(presentationContext);
						gridButton.setBackgroundColor(Color.TRANSPARENT);
						gridButton.setId(id);
						lpp=new FrameLayout.LayoutParams(compclick-2*5,altclick-2*10);
						lpp.setMargins(i*compclick+10, (int) (height*0.10)+j*altclick+10, (i+1)*compclick, (j+1)*altclick-10);
						lpp.gravity=Gravity.TOP;
						gridButton.setLayoutParams(lpp);
						buttonEffect(gridButton);
						gridButton.setOnClickListener(this);
						frame.addView(gridButton);
						id++;
						
		}}}}
		    
		frame.addView(btpreto);
	}
    /**
     * Shared press effect. On press it turns the block's background orange and sets down so the
     * timers pause. On release it restores grey. In touch mode the block is the view's id; in
     * scanning mode it is var, and only during the cell phase. Returning false lets the click
     * still be delivered.
     */
    public static void buttonEffect(View button){
		button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int acao=event.getAction();
		        switch(acao){
		        case  MotionEvent.ACTION_DOWN:
		        	
		        	Log.v("botoes", "down");
		        	down=true;
		        	if (PriveTix.varrimento==false){
		        		buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
						buttons.get(v.getId()).invalidate(); 
		        	}
		        	else if (escolheu){
		        			buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
							buttons.get(var).invalidate();
		        	}
		           break;
		        case MotionEvent.ACTION_UP:
		        	Log.v("botoes", "UP");
		        	down=false;
		        	if (PriveTix.varrimento==false){
		        		buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
						buttons.get(v.getId()).invalidate();
		        	}
		        	else if (escolheu){
	        			buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
						buttons.get(var).invalidate();
		        	}
		            break;     
		    }
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Any click counts as activity for both the idle step-back and the dimming watcher.
		ultimo=Calendar.getInstance();
		ultimotempo=Calendar.getInstance().getTimeInMillis();
		// While dimmed, a click only wakes the screen and selects nothing.
		if (apagou){
			janela.screenBrightness=valorluz;
		    getWindow().setAttributes(janela);
		    apagou=false;
		    down=false;
		    lp=new FrameLayout.LayoutParams(0,0);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity=Gravity.TOP;
			btpreto.setLayoutParams(lp);
		}
		else if (PriveTix.varrimento){
			// In the cell phase, or with a single row, the click selects the highlighted cell.
			if (escolheu || linhasclick[nivel]<=1){
				escolheu=false;
				passou=false;

				vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis())) / PriveTix.tempo;
				vezes+=1;
				feedbackY=(int) (height*0.10)+numlinha*altclick;
				feedbackX=0;
				Log.v("clicou", "id "+var);
				clicar(var);
			}
			else{
				// In the row phase, the click enters the highlighted row. For example, in a 2x4
				// grid, row 1 gives var 4 and maxvar 8, and passou makes the first cell stay for a
				// full tick.
				var=numlinha*colunasclick[nivel];
				maxvar=var+colunasclick[nivel];
				escolheu=true;
				passou=false;
				btvar.setLayoutParams(buttons.get(var).getLayoutParams());

				vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis())) / PriveTix.tempo;
				vezes+=1;
				lpp=(FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
				feedbackY=lpp.topMargin;
				feedbackX=lpp.leftMargin;
			
		}}


		else{
			// Touch mode: the grid button's id is the block index.
			clicar(v.getId());
		}
		
	}

	/**
	 * Compacts botoes[nivel] in place by dropping entries whose value is empty, keeping order,
	 * with auxlist as scratch space. For example, [0,1,2,8] with entry 8 blank becomes [0,1,2].
	 */
	void removeinvisivel(){
		auxlist.clear();
		for (int u=0;u<botoes[nivel].length ;u++ ){
			if (!numeros.get(botoes[nivel][u]).equals("")){
				auxlist.add(botoes[nivel][u]);
			} 
		}
		botoes[nivel]=new int[auxlist.size()];
		for (int j=0;j<botoes[nivel].length;j++){
			botoes[nivel][j]=auxlist.get(j);
			
			
		}
	}
	 @Override
		public void onDestroy()
		{
			// Each timer restarts itself in onFinish, so it keeps ticking until cancelled here.
			if (timer!=null){
				timer.cancel();
				timer=null;
			}
			if (timerdesliga!=null){
				timerdesliga.cancel();
				timerdesliga=null;
			}
			if (timerfeedback!=null){
				timerfeedback.cancel();
				timerfeedback=null;
			}
			if (timerfechar!=null){
				timerfechar.cancel();
				timerfechar=null;
			}
			if (talker != null) {
				talker.stop();
				talker.shutdown();
			
			}
			if (timerarea!=null){
				timerarea.cancel();
				timerarea=null;
				
			}
			if (fez){
				manager.setSpeakerphoneOn(spek);
				manager.setMode(mode); 
			}
			super.onDestroy();
			
		
		}
	ArrayList<Integer> auxlist=new ArrayList<Integer>();
	@Override
	public void onInit(int status) {
	
		
	}
	

	/**
	 * Builds the next level from block id of the current one. Each block holds
	 * (linhas*colunas)/(linhasclick*colunasclick) entries. For example, with a 2x4 level and a 1x2
	 * selection grid, a block has 4 entries, and id 1 copies source indices 2, 3, 6 and 7: the
	 * right half of both rows.
	 */
	void clicar(int id){
		nivel++;
		botoes[nivel]=new int[(linhas[nivel-1]*colunas[nivel-1])/( linhasclick[nivel-1] * colunasclick[nivel-1])];
		for (int j=0;j<linhas[nivel-1]/linhasclick[nivel-1] ;j++ ){
			for (int i=0;i<colunas[nivel-1]/colunasclick[nivel-1];i++)
				try{
					botoes[nivel][j*(colunas[nivel-1]/colunasclick[nivel-1] )+ (i)]=botoes[nivel-1][(j*colunas[nivel-1] )+ ( i)+colunas[nivel-1]/colunasclick[nivel-1]*id];
				}catch(Exception e){
					botoes[nivel][j*(colunas[nivel-1]/colunasclick[nivel-1] )+ (i)]=8;
				}
			
		}
		removeinvisivel();
		// One entry or none left means a final choice. An empty block ends up in the catch below,
		// and nivel returns to 0 either way.
		if (botoes[nivel].length<=1){
			
			saiu=true;
			try{
				if (numeros.get(botoes[nivel][0]).equals("")){
				}
				else if (botoes[nivel][0]==0){
					startActivity(new Intent(Chamadas.this,Menuinicial.class));
				
					finish();
				}
				else if (botoes[nivel][0]==3){
					Intent intent=new Intent(this, Teclado.class);
					intent.putExtra("opcao", "contactos");
					intent.putExtra("origem", getString(R.string.titulo_chamadas));
		        	startActivity(intent);
		        	finish();
				}
				else if (botoes[nivel][0]==7){
					Intent intent=new Intent(this, Teclado123.class);
					intent.putExtra("origem", getString(R.string.titulo_chamadas));
		        	startActivity(intent);
		        	finish();
			       }
				else if (getContactName(numeros.get(botoes[nivel][0])).equalsIgnoreCase(getString(R.string.desconhecido))){
				}
				else{

					
					// Clears the call-log NEW flags and the badge for this number.
					apagarnovas(numeros.get(botoes[nivel][0]));
			        // getContactName returns the number itself when no contact matches. So with
			        // addcontact on, an unsaved number first goes to the Pergunta screen, whose
			        // answer comes back in onActivityResult.
			        if (numeros.get(botoes[nivel][0]).equalsIgnoreCase(getContactName(numeros.get(botoes[nivel][0]))) && PriveTix.utilizadores.get(PriveTix.idutilizador).addcontact){
			        	down=true;
				        talker.stop();
			        	Intent intent=new Intent(this, Pergunta.class);
						intent.putExtra("numero", numeros.get(botoes[nivel][0]));
					    intent.putExtra("funcao", "chamada");
					    startActivityForResult(intent, 1);	
					    saiu=true;
			        }
			        else{

				            // Places the call directly and sets PriveTix.esperachamada for code
				            // elsewhere.
				            PriveTix.esperachamada=true;
				            startActivity(new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:"
											+ Uri.encode(numeros.get(botoes[nivel][0])))));
				            saiu=true;
				            
							finish();
			        }

				}}   catch (Exception e){
			}
		nivel=0;

		}
		else if (botoes[nivel].length<=2){
			linhas[nivel]=1;
			colunas[nivel]=2;
		}
		else if (botoes[nivel].length<=4){
			linhas[nivel]=2;
			colunas[nivel]=2;
		}
		else if (botoes[nivel].length<=8){
			linhas[nivel]=2;
			colunas[nivel]=4;
		}
		else if (botoes[nivel].length<=16){
			linhas[nivel]=4;
			colunas[nivel]=4;
		}

		
		desenhar();
		
	}
        
	@Override
	protected void onPause() {
		try{
        	// Leaving by any path other than this screen's own navigation or a call sets
        	// PriveTix.fechar, which the 750 ms watcher turns into finish.
        	if (!saiu && !PriveTix.chamada){
        		PriveTix.fechar=true;
        		finish();
        	}
		}catch (Exception e){
			
		}
		super.onPause();
	}
	
	Intent ourIntent;
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{

			// Request 1 is the Pergunta screen. A param_result of "0" opens the keypad to add the
			// number as a contact; any other answer calls it. In both cases the screen closes.
			if(requestCode==1)
			{
				if(resultCode==RESULT_OK)
				{
					Bundle extras=data.getExtras();	
					if (extras.getString("param_result").equalsIgnoreCase("0")){
							
				        
					ourIntent=new Intent(this, Teclado.class);
					ourIntent.putExtra("numero", extras.getString("numero"));
					ourIntent.putExtra("opcao", "adicionarcontacto");
					startActivity(ourIntent);
			        
					}
					else{
							PriveTix.esperachamada=true; 
				            startActivity(new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:"+ Uri.encode(extras.getString("numero")))));
			}
					saiu=true;
					finish();
				}
					
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	
	
	
		/**
		 * Sets NEW to 0 on call-log rows. An empty number affects every row. Any other number
		 * affects the rows matching that number and zeroes its badge in numsms.
		 */
		void apagarnovas(String numero){
			ContentValues values = new ContentValues();
			values.put(Calls.NEW, 0);
			if (numero.equals("")){
				getContentResolver().update(CallLog.Calls.CONTENT_URI, values, null, null);
			}
			else {
			getContentResolver().update(CallLog.Calls.CONTENT_URI, values, " number=?", new String[] { numero });
			numsms.set(numeros.indexOf(numero),"0");
			}
	}
	/**
	 * Reads the call log newest first and keeps each number once, with spaces removed, so
	 * first-appearance order is recency order. Each missed call (TYPE 3, Calls.MISSED_TYPE) adds
	 * its NEW flag to the count. For example, three missed calls with two still unseen give "2".
	 */
	void getchamadas(){

        Cursor cursor = getContentResolver().query(Calls.CONTENT_URI, new String[] { Calls.NUMBER, Calls.NEW, Calls.TYPE},null, null, "date desc");
        cursor.moveToFirst();
        for(int i=0;i<cursor.getCount();i++){
        index=numeros.indexOf(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)).replaceAll(" ",""));
		if (index==-1){
			numeros.add(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)).replaceAll(" ",""));
			numsms.add("0");
			index=numsms.size()-1;
		}
		if (cursor.getString(cursor.getColumnIndex(Calls.TYPE)).equals("3")) 
		numsms.set(index, ""+(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Calls.NEW)))+Integer.parseInt(numsms.get(index))));
		cursor.moveToNext();
        }
        cursor.close();
		}
		/**
		 * Counts missed calls that are still flagged NEW. onCreate only writes the count to the
		 * log.
		 */
		int getnaoatendidas()
		{
			String[] columns = new String[] { Calls.NUMBER, Calls.NEW, Calls.TYPE};
			Cursor cursor = getContentResolver().query(Calls.CONTENT_URI, columns, Calls.NEW +" =1"+" AND "+Calls.TYPE+" = "+ Calls.MISSED_TYPE, null, null);
			index=cursor.getCount();
	        cursor.close();
	        return index;
		}
		    
		    /**
		     * Returns the contact's display name, or the input unchanged when no contact matches;
		     * clicar relies on that. Input that parses as a negative integer returns the unknown
		     * label. Non-numeric input such as the fixed labels leaves n at 0 and goes through the
		     * lookup.
		     */
		    private String getContactName(String phoneNumber){
				int n=0;
				try{
				n=Integer.parseInt(phoneNumber);
				}
				catch (Exception e)
				{
				}
				if (n<0){
					return getString(R.string.desconhecido);
				}
				
				String[] projection = new String[] {
					    ContactsContract.PhoneLookup.DISPLAY_NAME,
					    ContactsContract.PhoneLookup._ID};
				
				Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
				
				Cursor cursor = 
					      getContentResolver().query(
					      contactUri,
				          projection,
				          null,
				          null,
				          null);
				
			  String name = phoneNumber;
			  if (cursor != null && cursor.moveToFirst()) {
			        name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			  }
				  cursor.close();
				  return name;
			  
			}
			
			/**
			 * The three fixed labels get their own icons. A number gets its contact's photo when
			 * the lookup finds a contact that has one. In every other case, including any
			 * exception, it gets the generic contact drawable.
			 */
			public Bitmap getPhoto(String phoneNumber) {
				Cursor cursor=null;
				try{
				if (phoneNumber.equalsIgnoreCase(getString(R.string.inicio))){
					return BitmapFactory.decodeResource(getResources(),
							R.drawable.inicio);
				}
				else if (phoneNumber.equalsIgnoreCase(getString(R.string.pesq_contacto))){
					return BitmapFactory.decodeResource(getResources(),
							R.drawable.search_contact);
				}
				else if (phoneNumber.equalsIgnoreCase(getString(R.string.intro_num))){
					return BitmapFactory.decodeResource(getResources(),
							R.drawable.keypad);
				}
				else{
				Uri uri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(phoneNumber));
				ContentResolver cr = this.getContentResolver();
				cursor=cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
			

				if (cursor.moveToFirst()){    
					long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				Uri person = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, id);
				if (person != null) {
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(cr, person);
					if (input != null) {
						cursor.close();


						try {
							return BitmapFactory.decodeStream(input);
						} finally {
							input.close();
						}
					} else {


						cursor.close();
						return BitmapFactory.decodeResource(getResources(),R.drawable.contact);

					}
				}else {

					cursor.close();
					return BitmapFactory.decodeResource(getResources(),R.drawable.contact);
				}
				
	 
				}else {


					cursor.close();
					return BitmapFactory.decodeResource(getResources(),R.drawable.contact);
				}
				
			}
				}
				catch (Exception e){
					cursor.close();
					return BitmapFactory.decodeResource(getResources(),R.drawable.contact);
				}
		}
	
	
	
}
