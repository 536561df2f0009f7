package com.PriveTix.Final;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The input mode is decided at each draw: util.numarea greater than 0 selects the area sweep,
 * otherwise PriveTix.varrimento selects scanning, and only when both are off are slots tapped
 * directly.
 */
public class chamada extends Activity implements View.OnClickListener{


    /**
     * Static so the static buttonEffect can recolor slots; holds the gray background button of
     * each slot at the same index as its label in botoes and its image in botoesimagens, and is
     * cleared and refilled by every desenhar.
     */
    public static ArrayList<ImageButton> buttons=new ArrayList<ImageButton>();
    /**
     * Labels of the current slots; the chosen label is what clicar compares against string
     * resources, so these must come from the same resources.
     */
    ArrayList<String> botoes=new ArrayList<String>();
    LinearLayout.LayoutParams linearParams;
    FrameLayout.LayoutParams frameParams;
	FrameLayout.LayoutParams buttonParams;
	FrameLayout frame;
	FrameLayout frameimagem;
	LinearLayout linear;
	/**
	 * height and width are the frame's size read in onWindowFocusChanged; tipo is the screen mode
	 * 0 to 4 that actualizabotoes maps to slots; chamadavar is the index of the slot highlighted
	 * by scanning or hit by the area sweep.
	 */
	public static int height,width,tipo,chamadavar;
	AutoResizeTextView texto;
	ImageView imageView;
	Button btok;
	Button btvar;
	ImageButton btvarfeedback;
	ImageButton btarea;
	int feedbackX,feedbackY,numfeedback,tempofeedback;
	CountDownTimer timer;
	CountDownTimer timerrefresh;
	CountDownTimer timerfeedback;
	CountDownTimer timerarea;
	/**
	 * ultimo is stamped at each scan tick; mudoubotoes records when actualizabotoes last ran and
	 * gates redialing.
	 */
	Calendar ultimo,mudoubotoes;
	/**
	 * Fraction of the scan period still left when the highlight moved; it divides the feedback
	 * bar's per-tick step.
	 */
	float vezes;
	/**
	 * Height of the slot row, reused as the feedback bar's height.
	 */
	int altclick;
	int alt;
	String nome;
	int margem;
	Bitmap foto;
	ImageButton tempImageButton;
	Button tempButton;
	/**
	 * Number taken from the intent; the refresh timer reloads name and photo from it.
	 */
	public static String numero;
	ArrayList <Bitmap> botoesimagens=new ArrayList<Bitmap>();
	/**
	 * Polled every 100 ms by timerrefresh; when true the name, photo and slots are reloaded and
	 * the screen redrawn.
	 */
	public static boolean refresh=false;
	public static boolean iniciou=false;
	int comp;
	String estado,escolha;
	private static final String MANUFACTURER_HTC="HTC";
	KeyguardManager.KeyguardLock keyguardLock;
	PowerManager.WakeLock wl;
	/**
	 * Text size for the state line and slot labels, computed from the frame's size; 0 until the
	 * window first gains focus.
	 */
	int tamtexto=0,nummen;
	boolean testou=false;
	/**
	 * silencio marks that this screen switched the ringer to vibrate, so hanging up restores
	 * normal ringing; jadesligou marks that the call's end was already handled, so the idle check
	 * in the scan timer runs clicar once per call.
	 */
	Boolean silencio=false,jadesligou=false;
	TelephonyManager telephony;
    /**
     * True while the headset key or a slot is held down; pauses the scan highlight, feedback bar
     * and area sweep. Static because buttonEffect is static.
     */
    static boolean down=false;
    boolean cima=false,baixo=false;
    /**
     * Per-tick offsets of the area sweep in pixels, and the sweep's tick period in ms, replaced by
     * the user's setting in onCreate.
     */
    int saltox=0,saltoy=0,intervalo=50;
    /**
     * Settings of the current user, or defaults when none are loaded.
     */
    Utilizador util;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
    	super.onCreate( savedInstanceState );
		// Window features must be requested before setContentView, which is why the title removal
		// comes first.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chamada);                       
        // A call can open this screen while the app has no users loaded (it exits when closed):
        // the default settings then stand in for the current user's.
        util=PriveTix.utilizadores.size()<1 ? new Utilizador() : PriveTix.utilizadores.get(PriveTix.idutilizador);
        intervalo=util.tempolinhascolunas;

        // refresh is static, so a request left over from an earlier instance is cleared before the
        // timers start polling it.
        refresh=false;
        // ATUALIZA O ECRA PARA ACORDAR E DESACTIVAR O BLOQUEIO DO ECRA
        KeyguardManager myKeyManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        // The lock object is kept in a field so onDestroy can call reenableKeyguard on the same
        // instance.
        keyguardLock = myKeyManager.newKeyguardLock("MyKeyguardLock");
        keyguardLock.disableKeyguard();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired, and ON_AFTER_RELEASE
        // keeps it on for a short while after onDestroy releases it.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
        wl.acquire();
        iniciou=true;
        jadesligou=false;
    	// Created before any layout so the area touch handler and the headset key can call
    	// btok.callOnClick; in area mode this button is never added to the layout, yet callOnClick
    	// still reaches onClick, which then reads chamadavar.
    	btok=new Button(this);
    	btok.setBackgroundColor(Color.TRANSPARENT);
    	btok.setOnClickListener(this);

        // One dp in pixels; on a screen of density 3 it is 3, so the photo's top gap (margem*5) is
        // 15 px and the feedback bar (margem*10) is 30 px wide.
        margem=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,getResources().getDisplayMetrics());

        frame=(FrameLayout) findViewById(R.id.frame);

    	try{
    		// A missing extra gives null rather than an exception, so the fallback number is used
    		// only when reading the intent throws.
    		numero=getIntent().getStringExtra("numero");   
    		Log.v("recebi este numero:", "num:"+numero+"gh");
    	}catch(Exception e){
    		numero="900000000";  
    	}
		Log.v("recebi este numero2:", "num:"+numero+"gh");
		
    	// Both lookups query the contacts provider on the UI thread; the photo falls back to the
    	// default contact drawable when none is found.
    	nome=getContactName(numero);	    
		foto=getPhoto(numero);	
    	try{
    		// Without the extra tipo becomes 0; tipo is static, so this also overwrites whatever
    		// an earlier instance left.
    		tipo=getIntent().getIntExtra("tipo",0);
    	}
    	catch(Exception e){

    	}
    	// testou starts false in each new instance, so this speaker setup runs once per created
    	// screen.
    	if(!testou){
    		testou=true;    	
    		// Only outgoing calls (tipo 0) apply the user's speaker preference: altavoz true turns
    		// the speaker on and keeps tipo 0, whose slot offers turning it off; false turns it
    		// off and sets tipo 1. Any exception, such as get throwing on an empty user list,
    		// falls back to speaker on.
    		if(tipo==0){
    			try{
    				if(PriveTix.utilizadores.get(PriveTix.idutilizador).altavoz){
                        AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    					audioManager.setSpeakerphoneOn(true);
    					tipo=0;
    				}
    				else{
    					AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    					audioManager.setSpeakerphoneOn(false);
    					tipo=1;
    				}
    			}catch(Exception e){
    				AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audioManager.setSpeakerphoneOn(true);
					tipo=0;
    			}
    		}
    	}
    	// Labels must be filled before the first desenhar, which runs from onWindowFocusChanged.
    	actualizabotoes();
    	
    	try{
			// Raises the app-wide call flag; the inicio action clears it again when no users are
			// loaded.
			PriveTix.chamada=true;
    	}catch(Exception e){
    		
    	}   

        // Polled by the scan timer to detect that the call has ended.
        telephony=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

    	// A 999999 ms countdown that restarts itself in onFinish, so it acts as an endless ticker
    	// with period PriveTix.tempo. It is cancelled only in onDestroy.
    	timer=new CountDownTimer(999999, PriveTix.tempo) {

		         // Each tick stamps ultimo and, while scanning with no key held, moves the
		         // highlight to the next slot and wraps: with three slots chamadavar goes 0, 1, 2,
		         // 0.
		         public void onTick(long millisUntilFinished) {	 	        	 
		 	 	  try{	
		 	 		ultimo=Calendar.getInstance();		 	 			      
		 	 		if(PriveTix.varrimento && down==false){
			      		chamadavar=chamadavar+1;
			  			if(chamadavar==buttons.size()){
			  				chamadavar=0;
			  			}
				  		// btvar shares the target slot's layout params, so it is drawn exactly
				  		// over that slot.
				  		btvar.setLayoutParams(buttons.get(chamadavar).getLayoutParams());
				  		// ultimo was stamped at the top of this tick, so elapsed time is near zero
				  		// and vezes stays close to 1; with tempo 2000 and 1 ms elapsed it is
				  		// 0.9995.
				  		vezes=PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis());
						vezes=vezes/PriveTix.tempo;
				  		
				  		buttonParams=(FrameLayout.LayoutParams)buttons.get(chamadavar).getLayoutParams();       				  
				  		// The feedback bar restarts from the new slot's top-left corner.
				  		feedbackY = buttonParams.topMargin;  
				  		feedbackX = buttonParams.leftMargin;
		 	 		}
		 	 		// When the phone reports no call and the end is not yet handled, the hang-up
		 	 		// action runs as if chosen, switching to the ended-call slots; jadesligou
		 	 		// stops it repeating every tick.
		 	 		if(telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE && jadesligou==false){

                        escolha=getString(R.string.desligar);
                        clicar();
                        jadesligou=true;
		 	 		}  
		 	     }catch(Exception e){}
		         }

		         public void onFinish() {
		             start();
		         	}
		 }.start();				        
    	
    	ultimo=Calendar.getInstance();
    	
    	// With the feedback option a bar sweeps across the highlighted slot during each scan
    	// period.
    	if(util.feedbackvar){	
    		feedbackX=0;	    
	  		feedbackY=(int) (height*0.8);			  		
	  		
			vezes=PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis());
			vezes=vezes/PriveTix.tempo;

	 		// numfeedback is the number of bar steps per scan period: a tempo of 2000 ms or more
	 		// gives 100 steps, shorter tempos give tempo/20, so 1000 ms gives 50.
	 		if((PriveTix.tempo/100)>=20){
	 			numfeedback=100;
	 		}
	 		else{
	 			numfeedback=PriveTix.tempo/20;
	 		}
	 		
	 		// Tick period is tempo/numfeedback ms: 1000/50 gives 20 ms, 3000/100 gives 30 ms.
	 		timerfeedback=new CountDownTimer(999999, (int)((PriveTix.tempo/numfeedback)+0.5f)) {					
	 	        public void onTick(long millisUntilFinished) {	 	        	 
		 	 	 try{
			 	        if(PriveTix.varrimento && down==false){
				  		
							// The step is the slot width divided by numfeedback*vezes, so the bar
							// crosses one slot in one scan period: a 358 px slot with 50 steps and
							// vezes 1 moves about 7 px per tick.
							feedbackX=(int) (feedbackX+buttons.get(chamadavar).getWidth()/(numfeedback*vezes));
							buttonParams=new FrameLayout.LayoutParams(margem*10, altclick);
				    		// A fresh params object each tick, margem*10 wide and as tall as the
				    		// slot row, placed at the bar's current position.
				    		buttonParams.setMargins(feedbackX,feedbackY,0,0);				        	        
				        	buttonParams.gravity=Gravity.TOP;
				    		btvarfeedback.setLayoutParams(buttonParams);
			 	        }
		 	        }catch(Exception e){}
	        	}
	 	        public void onFinish() {
	 	            start();
	 	        	}
		 	}.start();  		
    	}
    	
    	// Area mode: a transparent full-screen ImageButton turns taps and headset presses into
    	// steps of a sweep over part of the screen, then hit-tests the swept point against the
    	// slots.
    	if(util.numarea>0){
    		btarea=new ImageButton(this);
    		btarea.setBackgroundColor(Color.TRANSPARENT);
    		btarea.setOnTouchListener(new View.OnTouchListener() {
				
			public boolean onTouch(View v, MotionEvent arg1) {
				// Each release drives a state machine kept in static fields of areaclik: an idle
				// release starts a horizontal sweep, a release with a nonzero x offset freezes x
				// and sets espera, and a release with a nonzero y offset, or any release while
				// espera is set, fixes the point and hit-tests it.
				if(arg1.getAction()==MotionEvent.ACTION_UP && areaclik.espera==false){
		 			// A pending cima or baixo flag swallows one release and is cleared.
		 			if(cima){
  						cima=false;
  					}
  					else if(baixo){
  						baixo=false;
  					}
  					else if(areaclik.fazerx==false && areaclik.fazery==false){
						areaclik.arrayx=0;
  						areaclik.arrayy=0;
  						// Steps are 1% of the area's size, at least 1 px: an area 360 px wide
  						// steps 3 px, one 50 px wide steps 1 px.
  						saltox=(int)(areaclik.cmp*0.01f);
                        if(saltox<1){
                            saltox=1;
                        }
                        saltoy=(int)(areaclik.alt*0.01f);
                        if(saltoy<1){
                            saltoy=1;
                        }

						areaclik.fazerx=true;	 		
					
						// The area is centred on the touch and clamped inside the screen: width
						// 1080, area 360 and touch x 1000 give 820, whose right edge 1180 exceeds
						// 1080, so x becomes 720. A headset press injects its touch at 0,0, which
						// clamps the area to the top-left corner.
						areaclik.x=arg1.getRawX()-(areaclik.cmp/2.0f);

						if( areaclik.x<0){
							 areaclik.x=0;}
						else if(( areaclik.x+ areaclik.cmp)>width){
							 areaclik.x=width- areaclik.cmp;}
						
						 areaclik.y=arg1.getRawY()-(( areaclik.alt)/2.0f);
						if( areaclik.y<0){
						 areaclik.y=0;}
						else if(( areaclik.y+ areaclik.alt)>height){
							 areaclik.y=(int)(height- areaclik.alt);}
  					}
  					else{
  						// A release while the x offset is still 0, because the sweep just started
  						// or wrapped, keeps the horizontal sweep running.
  						if(areaclik.arrayx==0){
  						areaclik.fazerx=true;
  						}
  						else{
  						// With x set and no vertical offset yet, the horizontal sweep stops where
  						// it is, esp gets a deadline 1000 ms ahead and espera is raised, so the
  						// next release lands in the espera branch.
  						if(areaclik.arrayy==0){
  							areaclik.fazerx=false;
  							areaclik.esp=Calendar.getInstance();
  							areaclik.ultim=Calendar.getInstance();
  	  	  					areaclik.esp.add(Calendar.MILLISECOND, 1000);	
  	  	  					areaclik.espera=true;
  	  					}
  						else{
  							areaclik.fazerx=false;
  							areaclik.fazery=false;	
  							// The picked point is the area origin plus both offsets; if it falls
  							// inside a slot, descobreidclique sets chamadavar and btok's click
  							// runs that slot's action through onClick.
  							float posx=areaclik.x+areaclik.arrayx+0;
  							float posy=areaclik.y+areaclik.arrayy+0;
  							areaclik.arrayx=0;
  							areaclik.arrayy=0;
  				    		if(descobreidclique(posx,posy)>-1){
  		    					//verifica qual o toque efectuou e retira o ponto exato
  				        		btok.callOnClick();
  				    		}
  		            	}
  					}  					
  				}
  				// Every release is consumed, including one that only clears cima or baixo.
  				return true;
				}
				else if(arg1.getAction()==MotionEvent.ACTION_UP && areaclik.espera==true){
					areaclik.espera=false;
                    areaclik.fazerx=false;
                    areaclik.fazery=false;
                    float posx=areaclik.x+areaclik.arrayx+0;
                    // In this branch the point sits 5 px below the vertical offset.
                    float posy=areaclik.y+areaclik.arrayy+5+0;
                    areaclik.arrayx=0;
                    areaclik.arrayy=0;
                    if(descobreidclique(posx,posy)>-1){
                        //verifica qual o toque efectuou e retira o ponto exato
                        btok.callOnClick();
                    }
                    return true;
				}
				else{
				// Other actions, such as ACTION_DOWN, are left unconsumed.
				return false;
				}
			}
		});	
    		// Each intervalo ms, unless a key is held, advances whichever offset is sweeping;
    		// reaching the area size resets it and stops the sweep. With cmp 360, step 3 and
    		// intervalo 50, a full horizontal pass takes 120 ticks, 6 s.
    		timerarea=new CountDownTimer(999999, intervalo) {				
 	 	        public void onTick(long millisUntilFinished) {
                    if(down==false) {
                        if (areaclik.fazerx) {
                            areaclik.arrayx = areaclik.arrayx + saltox;
                            // A completed horizontal pass ends the whole sweep, so the next
                            // release recentres the area.
                            if (areaclik.arrayx >= areaclik.cmp) {
                                areaclik.arrayx = 0;
                                areaclik.fazerx = false;
                                areaclik.fazery = false;
                            }
                        } else if (areaclik.fazery) {
                            areaclik.arrayy = areaclik.arrayy + saltoy;
                            if (areaclik.arrayy >= areaclik.alt) {
                                areaclik.arrayx = 0;
                                areaclik.arrayy = 0;
                                areaclik.fazery = false;
                            }
                        }
                    }
	 	        }
	 	        public void onFinish() 
	 	        {
	 	            start();
	 	        }
	 	  }.start();
    	}

    	// Every 100 ms checks the static refresh flag; jadesligou is cleared so the end of the
    	// reloaded call is detected again.
    	timerrefresh=new CountDownTimer(999999, 100){					
 	 	        public void onTick(long millisUntilFinished) 
 	 	        {
 	 	         try{
 	 	 	        if(refresh)
 	 	 	        {
 	 	 	         refresh=false;
 	 	 	         jadesligou=false;
	           		 nome=getContactName(numero);	
	           		 foto=getPhoto(numero);
           		         actualizabotoes();
	 	 	         desenhar();
 	 	 	        }
 	 	         }catch(Exception e){}
 	 	        }
 
 	 	        public void onFinish() 
 	 	        {
 	 	            start();
 	 	        }
 	 	     }.start();          
    }

	/**
	 * Returns the index of the first slot whose layout rectangle (margins plus params size, not
	 * the measured view) contains the point, storing it in chamadavar, or -1 when none does. With
	 * width 1080, three slots and alt 960, slot 1 has left 362, width 358, top 962 and height 960,
	 * so (500, 1200) returns 1.
	 */
	int descobreidclique(float x, float y) {

		for(int i=0;i<buttons.size();i++){
			// Reuses the shared buttonParams field, overwriting whatever the timers last put
			// there.
			buttonParams = (FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();	    
	    	
	    	Log.v("descobre "+x+" y "+y,"left "+buttonParams.leftMargin+" right "+buttonParams.rightMargin+ " id:"+(buttons.get(i).getId()));
	    	if(x>=buttonParams.leftMargin && x<=(buttonParams.leftMargin+buttonParams.width) && y>=buttonParams.topMargin && y<=(buttonParams.topMargin+buttonParams.height)){
	    		chamadavar=i;
	    		return i;
	    	}
		}
		return -1;
		
	}

    /**
     * Maps tipo to the state line and ordered slots: 0 is outgoing with speaker on (speaker off,
     * hang up), 1 outgoing with speaker off, 2 call ended (home, call again), 3 incoming (hang up,
     * silence, answer), and 4 incoming silenced, whose middle slot restores the ringer. Any other
     * tipo leaves both lists empty.
     */
    void actualizabotoes(){
    	// Both lists are cleared together and filled at matching indexes, so label k and image k
    	// describe slot k.
    	botoes.clear();
    	botoesimagens.clear();

    	switch(tipo){
    	case 0:
    		estado=getString(R.string.a_chamar)+"...";
    		botoes.add(0,getString(R.string.alta_voz_off));
    		botoesimagens.add(0,BitmapFactory.decodeResource(getResources(),R.drawable.no_sound));
    		botoes.add(1,getString(R.string.desligar));
    		botoesimagens.add(1,BitmapFactory.decodeResource(getResources(),R.drawable.turnoff_call));
    		break;
    	case 1:
    		estado=getString(R.string.a_chamar)+"...";
    		botoes.add(0,getString(R.string.alta_voz_on));
    		botoesimagens.add(0,BitmapFactory.decodeResource(getResources(),R.drawable.sound));
    		botoes.add(1,getString(R.string.desligar));
    		botoesimagens.add(1,BitmapFactory.decodeResource(getResources(),R.drawable.turnoff_call));
    		break;
    	case 2:
    		estado=getString(R.string.chamada_terminada);
    		botoes.add(0,getString(R.string.inicio));
    		botoesimagens.add(0,BitmapFactory.decodeResource(getResources(),R.drawable.inicio));
    		botoes.add(1,getString(R.string.ligar_nova));
    		botoesimagens.add(1,BitmapFactory.decodeResource(getResources(),R.drawable.chamadas_voz));
    		break;
    	case 3:
    		estado=getString(R.string.atender_chamada);
    		botoes.add(0,getString(R.string.desligar));
    		botoesimagens.add(0,BitmapFactory.decodeResource(getResources(),R.drawable.turnoff_call));
    		botoes.add(1,getString(R.string.silenciar));
    		botoesimagens.add(1,BitmapFactory.decodeResource(getResources(),R.drawable.silenciar));
    		botoes.add(2,getString(R.string.atender));
    		botoesimagens.add(2,BitmapFactory.decodeResource(getResources(),R.drawable.call));
    		break;
    	case 4:
    		estado=getString(R.string.atender_chamada);
    		botoes.add(0,getString(R.string.desligar));
    		botoesimagens.add(0,BitmapFactory.decodeResource(getResources(),R.drawable.turnoff_call));
    		botoes.add(1,getString(R.string.silenciado));
    		botoesimagens.add(1,BitmapFactory.decodeResource(getResources(),R.drawable.silenciar));
    		botoes.add(2,getString(R.string.atender));
    		botoesimagens.add(2,BitmapFactory.decodeResource(getResources(),R.drawable.call));
    		break;
    	}
    	// Stamped so that a call-again selection within 3 s of the slots changing does not redial.
    	mudoubotoes=Calendar.getInstance();
    }
    
    /**
     * The frame's size is known only after layout, so sizes are read and the screen redrawn
     * whenever the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      if(hasFocus){
        height=frame.getHeight();
        width=frame.getWidth();  
        // Text size grows with how much wider than tall the frame is, floored at 30: 1920x1080
        // gives 84-20 = 64, while a portrait 1080x1920 gives a negative value and so 30.
        tamtexto=((width-height)/10)-20;
        if(tamtexto<30){
        	tamtexto=30;
        }
        desenhar();
      }
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent key) {

		int keyaction=key.getAction();
		// A headset hook or play/pause release acts as a single switch: in area mode it injects a
		// down and an up touch into btarea, in scanning mode it selects the highlighted slot, and
		// otherwise default handling runs. Clearing down lets the paused timers resume.
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
		{
			if(keyaction== KeyEvent.ACTION_UP){
				if(util.numarea>0){
					//CLIQUE NO TELEFONE C/AREA
					btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    down=false;
					return true;
				}
				else if(PriveTix.varrimento){
					btok.callOnClick();
					down=false;
					return true;
				}
				else{
                    return super.onKeyUp(keyCode, key);
				}
			}
			else{
				// Other actions for these keys are consumed.
				return true;
			}
        }
		else{
	            return super.onKeyUp(keyCode, key);
		}
    }

	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent key) {
		int keyaction=key.getAction();
		// A press of either key only sets down, freezing the highlight and the sweep until
		// release; the key is always consumed, so the default key handling never sees it.
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
		{
			if(keyaction== KeyEvent.ACTION_UP){
				return true;
			}
			else if (keyaction== KeyEvent.ACTION_DOWN){
				down=true;
				return true;
			}
			else{
				return true;
			}
            
        }
		else{
	            return super.onKeyDown(keyCode, key);
		}
    }
    
    @Override
    public void onDestroy() {
        // Every timer restarts itself in onFinish and runs until cancelled here; the feedback and
        // area timers exist only in their modes, hence the null checks.
        if (timer != null){
            timer.cancel();
            timer=null;
        }
        if (timerrefresh != null){
            timerrefresh.cancel();
            timerrefresh=null;
        }
        if (timerarea != null){
            timerarea.cancel();
            timerarea=null;
        }
        if (timerfeedback != null){
            timerfeedback.cancel();
            timerfeedback=null;
        }
        // Pairs with disableKeyguard in onCreate on the same lock object.
        keyguardLock.reenableKeyguard();
        if (wl != null && wl.isHeld()){
            wl.release();
        }
        super.onDestroy();
    }
    
	/**
	 * Rebuilds the whole view tree from height, width, botoes and botoesimagens: the top half
	 * holds the photo with a circle over it, the name and the state, and the bottom half a row of
	 * equal slots followed by the input layer for the current mode. Views added later draw above
	 * earlier ones, so input buttons and the scan highlight sit over the slots.
	 */
	void desenhar() {
	    	frame.removeAllViews();
	    	buttons.clear();
			// alt is half the frame height, 960 on a 1920 px frame; the info panel and the slot
			// row each take alt.
			alt=height/2;

	        linear=new LinearLayout(this);
	        linear.setOrientation(LinearLayout.VERTICAL);
	        linear.setBackgroundColor(Color.parseColor("#29AEC2"));
	        frameParams=new FrameLayout.LayoutParams(width, alt);
	        frameParams.setMargins(0, 0, 0, alt);
	        linear.setLayoutParams(frameParams);
			
	        //FRAME IMAGEM E CIRCULO
			frameimagem=new FrameLayout(this);
	        // The photo band is half the panel, the name 20% and the state 30%, below a 5 dp top
	        // gap.
	        linearParams=new LinearLayout.LayoutParams(width, (int) (alt*0.5f));
	        linearParams.setMargins(0, margem*5, 0, 0);
	        linearParams.gravity=Gravity.TOP;
	        frameimagem.setLayoutParams(linearParams);
			
	        imageView=new ImageView(this);
			imageView.setBackgroundColor(Color.TRANSPARENT);
			imageView.setImageBitmap(foto);
			frameParams=new FrameLayout.LayoutParams(width, (int) (alt*0.5f));
			imageView.setLayoutParams(frameParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			frameimagem.addView(imageView);
			
			// A second ImageView in the same FrameLayout, so the circle is drawn over the photo.
			imageView=new ImageView(this);
			imageView.setBackgroundColor(Color.TRANSPARENT);

			imageView.setImageResource(R.drawable.circulo_chamadas);
			frameParams=new FrameLayout.LayoutParams(width, (int) (alt*0.5f));
			imageView.setLayoutParams(frameParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			frameimagem.addView(imageView);

	        linear.addView(frameimagem);						        
            //NOME
	        texto=new AutoResizeTextView(this);
	        texto.setId(12);
	        texto.setBackgroundColor(Color.TRANSPARENT);
	        texto.setText(nome);
	        texto.setTextColor(Color.WHITE);  
	        texto.setGravity(Gravity.CENTER);
	        texto.setTextSize(30);
	        linearParams=new LinearLayout.LayoutParams(width, (int) (alt*0.2f));
	        linearParams.gravity=Gravity.TOP;
	        texto.setLayoutParams(linearParams);	
	        linear.addView(texto);
            //ESTADO	        
	        texto=new AutoResizeTextView(this);
	        texto.setId(12);
	        texto.setBackgroundColor(Color.TRANSPARENT);
	        texto.setText(estado);
	        texto.setTextColor(Color.BLACK);  
	        texto.setGravity(Gravity.CENTER);
	        texto.setTextSize(tamtexto);
	        linearParams=new LinearLayout.LayoutParams(width, (int) (alt*0.3f));
	        linearParams.gravity=Gravity.TOP;
	        texto.setLayoutParams(linearParams);	
	        linear.addView(texto);
	        frame.addView(linear); 
            //BOTOES ANORMAL E VARRIMENTO
	        comp=(int) (width/botoes.size());
	        altclick=alt;
	        for(int k=0;k<this.botoes.size();k++){
	    		tempImageButton=new ImageButton(this.getApplicationContext());
	    		tempImageButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
	    		// Gray background per slot, registered in buttons at index k.
	    		frameParams=new FrameLayout.LayoutParams(comp-2, alt);
	    		frameParams.setMargins(comp*k+2, alt+2, comp*(k+1), alt*2);

	    		frameParams.gravity=Gravity.TOP;
	    		
	    		tempImageButton.setLayoutParams(frameParams);
	    		buttons.add(k,tempImageButton);
	    		frame.addView(tempImageButton);	    		
            }
	        // Each slot gets its image in the upper two thirds and its label in the lower third,
	        // both transparent so the gray background shows.
	        for(int k=0;k<this.botoes.size();k++){
           	 	texto=new AutoResizeTextView(this);
 		        texto.setId(12);
 		        texto.setBackgroundColor(Color.TRANSPARENT);
 		        texto.setText(this.botoes.get(k));
 		        texto.setTextColor(Color.BLACK);  
 		        texto.setGravity(Gravity.CENTER);
 		        texto.setTextSize(tamtexto);
             frameParams=new FrameLayout.LayoutParams(comp-2, (int) (alt *0.33f));
             frameParams.setMargins(comp*k+2 ,(int) (alt+(alt*0.67f)),comp*(k+1), alt*2-1);
	        frameParams.gravity=Gravity.TOP;
 	        texto.setLayoutParams(frameParams);
 	        frame.addView(texto);
 	        
 	       tempImageButton=new ImageButton(this);
 	       tempImageButton.setBackgroundColor(Color.TRANSPARENT);
 	       tempImageButton.setId(13);
 	       tempImageButton.setImageBitmap(botoesimagens.get(k));
 	       frameParams=new FrameLayout.LayoutParams(comp-2, (int) (alt*0.67f));
 	       frameParams.setMargins(comp*k+2 , alt+2, comp*(k+1),(int) (alt*2-(alt*0.33f)));
 	        frameParams.gravity=Gravity.TOP;
	        tempImageButton.setLayoutParams(frameParams);	        
	        tempImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        frame.addView(tempImageButton);
           }
	       if(util.numarea>0){
	   			frame.addView(new areaclik(this.getApplicationContext()));
					
	       			// The area is the screen divided by numarea: 1080x1920 with numarea 3 gives
	       			// cmp 360 and alt 640.
	       			areaclik.alt=(int) (height/ util.numarea); 
	       			areaclik.cmp=(int) (width/ util.numarea); 					
	       			buttonParams=new FrameLayout.LayoutParams(width, height);
					buttonParams.setMargins(0, 0, width, height);					
					buttonParams.gravity=Gravity.TOP;					
					btarea.setLayoutParams(buttonParams);
					// btarea is added last so it lies on top and receives every touch.
					frame.addView(btarea);
	       }
	       else if(PriveTix.varrimento==false){                	
          	// LISTENER BUTTONS ANORMAL
		 		for(int k=0;k<this.botoes.size();k++){
		            	// In direct mode each slot gets a transparent Button whose id is its index
		            	// k, which onClick and buttonEffect use to find the label and background.
		            	tempButton=new Button(this.getApplicationContext());
		    			tempButton.setBackgroundColor(Color.TRANSPARENT);
		    			tempButton.setId(k);
		        		frameParams=new FrameLayout.LayoutParams(comp-2, alt);
		        		frameParams.setMargins(comp*k+2, alt+2, comp*(k+1), alt*2);
		        		frameParams.gravity=Gravity.TOP;
		        		tempButton.setLayoutParams(frameParams);
	
		        		buttonEffect(tempButton);
		        		tempButton.setOnClickListener(this);
		        		frame.addView(tempButton);	    		
	             }          
	         }
	       else{
        	        // A new highlight each redraw, placed on slot 0 until the next scan tick moves
        	        // it.
        	        btvar=null;
               	 	btvar= new Button(this);
               	 
	                // setBackground exists from API 16; older devices use the deprecated
	                // setBackgroundDrawable.
	                if(android.os.Build.VERSION.SDK_INT >= 16){
	                	btvar.setBackground(getResources().getDrawable(R.drawable.varrimento));
	                }else{
	                	btvar.setBackgroundDrawable(getResources().getDrawable(R.drawable.varrimento));
	                }
	                
	                btvar.setLayoutParams(buttons.get(0).getLayoutParams());
	                frame.addView(btvar);	                 
	                //BT FEEDBACK  	
	            	if(util.feedbackvar){
                        // The feedback bar starts at half the height, the top of the slot row; the
                        // feedback timer resizes and moves it each tick.
                        feedbackY=(int) (height*0.5);
	            		btvarfeedback=new ImageButton(this);
	            		btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
	            		buttonParams=new FrameLayout.LayoutParams(width, 50);
			    		buttonParams.setMargins(0, 0, width, 5);			        
			        	buttonParams.gravity=Gravity.TOP;			  
				    	btvarfeedback.setLayoutParams(buttonParams);
	            		frame.addView(btvarfeedback);
	            	}
	            	// A full-screen transparent button on top, so a tap anywhere selects the
	            	// highlighted slot, since onClick reads chamadavar in scanning mode.
	            	btok=new Button(this.getApplicationContext());
	    			btok.setBackgroundColor(Color.TRANSPARENT);
	    			btok.setId(2);
	    			frameParams=new FrameLayout.LayoutParams(width, height);
					frameParams.setMargins(0, 0, width, height);					
					frameParams.gravity=Gravity.TOP;
					btok.setLayoutParams(frameParams);
					buttonEffect(btok);
					btok.setOnClickListener(this);
					frame.addView(btok);	         
	            }
    }

	//EFEITO DE TOQUES DO BUTTON
		static public void buttonEffect(View button){

		    // Highlights a slot orange while pressed and restores gray on release, setting down so
		    // the timers pause meanwhile. In direct mode the view's id is the slot index; in
		    // scanning the highlighted slot chamadavar is used instead. Returning false lets the
		    // click still reach onClick.
		    button.setOnTouchListener(new View.OnTouchListener() {
		
		        public boolean onTouch(View v, MotionEvent event) {
		
		            switch (event.getAction()) {
		
		                case MotionEvent.ACTION_DOWN:	                	
		                    Log.v("botoes","down");
		                    down=true;
		                    if(PriveTix.varrimento==false){
		                    	buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
			                	buttons.get(v.getId()).invalidate();                	
			                }
		                    else{
		                    	buttons.get(chamadavar).setBackgroundColor(Color.parseColor("#FF6600"));
		                    	buttons.get(chamadavar).invalidate(); 
		                    }                    	                
		                    break;
		
		                case MotionEvent.ACTION_UP:	                	
		                    Log.v("botoes","UP");	
		                    down=false;
		                    if(PriveTix.varrimento==false){
		                    	buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));	                        
			                	buttons.get(v.getId()).invalidate();  
		                    }
		                    else{
		                    	buttons.get(chamadavar).setBackgroundColor(Color.parseColor("#F2F2F2"));	                        
	                    	buttons.get(chamadavar).invalidate();
		                    }
		                    break;
		            }
		            return false;
		        }
		    });
		
		}
			
	/**
	 * Looks the number up with PhoneLookup, takes the first match's _ID as a contact id and
	 * decodes that contact's photo stream; no match or no photo gives the bundled contact
	 * drawable.
	 */
	public Bitmap getPhoto(String phone){
		 Bitmap foto=null;
		 Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		 ContentResolver contentResolver = getContentResolver(); 
		 Cursor contactLookup = contentResolver.query(uri, new String[] {ContactsContract.CommonDataKinds.Phone._ID}, null, null, null);
		 if (contactLookup.moveToFirst()) {
			 long contactId=contactLookup.getLong(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			 Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			 if (photoUri != null) {
				 InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, photoUri);
				 if (input != null) {
					 foto=BitmapFactory.decodeStream(input);
					 try{input.close();}catch(Exception e){}
				 }
				 else{
					 foto=BitmapFactory.decodeResource(getResources(), R.drawable.contact);
				 }
			 }
			 else{
				 foto=BitmapFactory.decodeResource(getResources(), R.drawable.contact);
			 }
		}
		else{
		    foto=BitmapFactory.decodeResource(getResources(), R.drawable.contact);
		}
		// The cursor is closed on every path before returning.
		contactLookup.close();
		return foto;
	}

	/**
	 * Returns "Desconhecido" when the number parses as a negative int or is the text "null";
	 * otherwise returns the display name of the first PhoneLookup match, or the number itself when
	 * none matches. A number that does not parse as an int, such as one starting with + or beyond
	 * int range, leaves number at 0 and goes to the lookup.
	 */
	private String getContactName(String phoneNumber) {
		int number=0;
		try{
			number=Integer.parseInt(phoneNumber);
		}catch(Exception e){}
		if(number<0 || phoneNumber.equals("null")){
			return "Desconhecido";
		}
		else{
			Log.v("numero chamada", "num: "+phoneNumber);
		    String name = phoneNumber;
		    String[] projection = new String[] {
		            ContactsContract.PhoneLookup.DISPLAY_NAME,
		            ContactsContract.PhoneLookup._ID
		    };
		    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		    Uri.encode(phoneNumber));
		    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		    if (cursor != null) {
		        if (cursor.moveToFirst()) {
		            name =   cursor.getString(
		                    cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		        }
		    }
		    cursor.close();
		    return name;
		}                  
	}

	@Override
	public void onClick(View v) {
		// Direct taps carry the slot index as view id; in scanning and area modes the choice is
		// chamadavar, which is then reset to 0 so scanning starts again from the first slot.
		if(PriveTix.varrimento==false && util.numarea<=0){
			escolha=botoes.get(v.getId());
			Log.v("clicou na ", escolha);
		}
		else{
			escolha=botoes.get(chamadavar);
			Log.v("clicou na ", escolha);
			chamadavar=0;
		}
		clicar();		
	}
	
	/**
	 * Dispatches on the chosen label by comparing it, ignoring case, with the localized strings,
	 * then changes tipo, rebuilds the slots and redraws, or finishes the screen.
	 */
	void clicar(){		
		if(escolha.equalsIgnoreCase(getString(R.string.desligar))){
			try{
				// Hang-up first tries endCall on the telephony service held by CallAndSMSListener;
				// any Exception or NoSuchMethodError switches to the media-session route below.
				CallAndSMSListener.telephonyService.endCall();					
				if(silencio==true){
					AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
 					jadesligou=true;
 					// tipo 2 shows the ended-call slots: home and call again.
 					tipo=2;
 					actualizabotoes();
 					desenhar();	
			}catch(Exception | NoSuchMethodError e){
				Log.v("erro chamada", "erro: "+e);
				try {
		        	    MediaSessionManager mediaSessionManager = (MediaSessionManager) getApplicationContext().
		        	                       getSystemService(Context.MEDIA_SESSION_SERVICE);
		        	    // getActiveSessions throws SecurityException unless the NotificationCall
		        	    // component is an enabled notification listener, and that exception is
		        	    // only logged. A headset-hook release goes to the telecom package's
		        	    // session; if there is no such session, the screen stays as it was.
		        	    List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(new ComponentName(getApplicationContext(), NotificationCall.class));
		        	    for (MediaController controller : mediaControllers) {
		        	            if ("com.android.server.telecom".equals(controller.getPackageName())) {
		        	                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		        	                if(silencio==true){
			        					AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			        				    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			        				}
		         					jadesligou=true;
		         					tipo=2;
		         					actualizabotoes();
		         					desenhar();	
		        	                return;
		        	            }
		        	    }
		        	} catch (SecurityException securityException) {
		        	    securityException.printStackTrace();
		        	}
			}
		}
		else if(escolha.equalsIgnoreCase(getString(R.string.atender))){
 			try{
 				// From API 23 answering sends a headset-hook release to the telecom media session;
 				// older versions broadcast the same key event twice, once ordered with the
 				// CALL_PRIVILEGED permission and once plain. The screen finishes once the event is
 				// sent.
 				if(Build.VERSION.SDK_INT >= 23){
 					try {
                        MediaSessionManager mediaSessionManager = (MediaSessionManager) getApplicationContext().
                                getSystemService(Context.MEDIA_SESSION_SERVICE);
                        List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(new ComponentName(getApplicationContext(), NotificationCall.class));
                        for (MediaController controller : mediaControllers) {
                            if ("com.android.server.telecom".equals(controller.getPackageName())) {
                                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                finish();
                                return;
                            }
                        }
                    } catch (SecurityException securityException) {
                        securityException.printStackTrace();
                    }
 				}
 				else{
	 				Intent av = new Intent(Intent.ACTION_MEDIA_BUTTON);
	 				av.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK));
	 				sendOrderedBroadcast(av, "android.permission.CALL_PRIVILEGED");
	 				sendBroadcast(av);
	 				finish();
 				}
 			}catch (Exception e)
			{
 				Log.v("atender", "erro"+e);
 				// Failures are logged and shown as a toast, and the screen stays open.
 				Toast.makeText(getApplicationContext(),"error " + e, Toast.LENGTH_LONG).show();
			}
		}
		else if(escolha.equalsIgnoreCase(getString(R.string.ligar_nova))){ 
			// Redials only more than 3 s after the buttons last changed (actualizabotoes), and never
			// when the number resolved to "Desconhecido".
			if((Calendar.getInstance().getTimeInMillis()-mudoubotoes.getTimeInMillis()>3000) && !getContactName(numero).equalsIgnoreCase("desconhecido")){
				String call="tel:"+ Uri.encode(numero); 
				// ACTION_CALL dials at once and needs the CALL_PHONE permission; this screen then
				// finishes.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(call));        				
				startActivity(intent);
				finish();
			}
		}
		else if(escolha.equalsIgnoreCase(getString(R.string.alta_voz_off))){
			// The two speaker actions swap each other: turning the speaker off sets tipo 1, whose
			// slot offers turning it back on, and the reverse sets tipo 0.
			AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(false);
			tipo=1;
			actualizabotoes();
			desenhar();			
		}
		else if(escolha.equalsIgnoreCase(getString(R.string.alta_voz_on))){
			AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(true);
			tipo=0;
			actualizabotoes();
			desenhar();	
		}
		else if(escolha.equalsIgnoreCase(getString(R.string.inicio))){	
			Log.v("teste", "chamada "+PriveTix.utilizadores.size());
			// With no users loaded, the call flag is cleared and the main PriveTix activity
			// started before finishing; otherwise the screen just finishes.
			if(PriveTix.utilizadores.size()<1){
				PriveTix.chamada=false;
				startActivity(new Intent(this, PriveTix.class));
			}
			finish();
		}
		else if(escolha.equalsIgnoreCase(getString(R.string.silenciar))){
			try{
				AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			    // Silence switches the ringer to vibrate and records it in silencio so hang-up can
			    // restore it; tipo 4 relabels the middle slot.
			    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			    silencio=true;
				tipo=4;
				actualizabotoes();
				desenhar();		
			}catch(Exception e){
				Log.v("Silenciar", "erro"+e);
			}
		}
		else if(escolha.equalsIgnoreCase(getString(R.string.silenciado))){
			try{
				AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			    // Choosing the silenced slot restores normal ringing and returns to tipo 3.
			    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			    silencio=false;
				tipo=3;
				actualizabotoes();
				desenhar();	
			}catch(Exception e){
				Log.v("Silenciar", "erro"+e);
			}
		}
	}
}
