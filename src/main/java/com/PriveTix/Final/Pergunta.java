/*
 * Shows a full-screen yes/no question asking whether to add the number passed in the "numero"
 * extra to the contact list, then returns the chosen answer index as the activity result. The
 * user's settings pick one of three input modes: an area sweep driven by the static areaclik
 * fields, a timed scan that moves a highlight between the answers and selects it on any tap or
 * headset key, or direct touch on two half-screen buttons. Several self-restarting CountDownTimers
 * run alongside, and they share the static down flag, which pauses scanning and sweeping while a
 * press is held or the screen is dimmed. desenhar builds the layout only once window focus gives
 * real width and height, and onDestroy cancels the timers and restores audio routing.
 */
package com.PriveTix.Final;

import static com.PriveTix.PriveTix.colunaligada;
import static com.PriveTix.PriveTix.fechar;
import static com.PriveTix.PriveTix.idutilizador;
import static com.PriveTix.PriveTix.tempo;
import static com.PriveTix.PriveTix.utilizadores;
import static com.PriveTix.PriveTix.varrimento;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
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

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.util.ArrayList;
import java.util.Calendar;

public class Pergunta extends Activity implements View.OnClickListener,TextToSpeech.OnInitListener {
static int numlinha;

ImageButton answerButton;
String numero;
/**
 * The two grey background answer buttons, rebuilt by desenhar; index 0 is "Sim" and 1 is "Não",
 * matching respostas, var and the view ids that buttonEffect uses as indexes.
 */
public static ArrayList<ImageButton> buttons=new ArrayList<ImageButton>();
FrameLayout frame;

int nummen;
int id;
CountDownTimer timerfeedback;
FrameLayout.LayoutParams layoutParams ;
TextToSpeech talker;
String pergunta,funcao;

/**
 * var is the answer index under the scan highlight or the last area hit; width and height are the
 * display size read in onWindowFocusChanged.
 */
public static int width,var,height;
/**
 * While down is true the scan, progress-bar and area-sweep timers skip their ticks.
 */
static boolean escolheu,down;
Button btok;
AudioManager manager;
int mode,maxvar = 0, margem;
int comp;
int alt;
int labelHeight;
boolean passou = false,spek;
public static int	tamtexto;
AutoResizeTextView tecla ;
Typeface typeface; 
CountDownTimer timer;
CountDownTimer timerdesliga;
CountDownTimer timerarea;
CountDownTimer timerfechar;
boolean routedAudio;
ArrayList<String>respostas =new ArrayList<String>( );
Button btpreto;
WindowManager.LayoutParams janela;
long ultimotempo;
float valorluz;
Boolean apagou=false;
FrameLayout.LayoutParams buttonLayoutParams;
int altclick=0;
ImageButton btvarfeedback;
boolean cima=false,baixo=false;
int saltox=0,saltoy=0;
int intervalo=50;
ImageButton btarea;
Button btvar;
Intent ourIntent;
Calendar ultimo;
/**
 * Fraction of the scan step still left when the highlight last moved; the progress bar's step size
 * is divided by it.
 */
float vezes;
int feedbackx,feedbacky;
int numfeedback;


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		// Starts false so that onClick treats taps as answers unless desenhar turns on
		// click-to-start scanning.
		esperaclique=false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_pergunta);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Tick period in milliseconds for the area sweep timer.
		intervalo=utilizadores.get(idutilizador).tempolinhascolunas;
		
		typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto.ttf");
		// One density-independent pixel converted to screen pixels; the layout multiplies it for
		// gaps and widths.
		margem=(int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
		                .getDisplayMetrics());

		frame=(FrameLayout) findViewById(R.id.frame);
		pergunta="Pretende adicionar o numero xpto \u00e0 sua lista de contactos?";
		
		numero=getIntent().getStringExtra("numero");
		
		// Puts the number into the question; with number 912345678 the text becomes "...adicionar
		// o numero 912345678 à sua...".
		pergunta=pergunta.replace("xpto", numero);
		funcao=getIntent().getStringExtra("funcao");
		
		// List order fixes the result: index 0 is returned for "Sim" and 1 for "Não".
		respostas.clear();
		respostas.add("Sim");respostas.add("Não");
		
		
btok=new Button(Pergunta.this);

btok.setBackgroundColor(0);
btok.setOnClickListener(this);  

// Scan stepper: the 999999 ms run restarts in onFinish, so it ticks every tempo ms until onDestroy
// cancels it.
timer=new CountDownTimer(999999,tempo) {

	public void onTick(long millisUntilFinished) {

		try {
			// The try block also absorbs ticks that run before desenhar has created btvar.
			if(varrimento==true&&down==false){


				ultimo=Calendar.getInstance();
				var++;
			// Wraps the index, so with two answers it goes 0, 1, 0, 1.
			if (var == respostas.size()) {
				var = 0;
			}

			if (utilizadores.get(idutilizador).feedback == true)
				say(respostas.get(var).toLowerCase()); 
			
		
			// Moves the highlight frame onto the new button by sharing that button's layout
			// params.
			btvar.setLayoutParams((buttons.get(var).getLayoutParams()));
						  vezes=(float)(tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/tempo;
			buttonLayoutParams=(android.widget.FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
				feedbacky=buttonLayoutParams.topMargin;

	  															// Places the progress bar back at the new button's
	  															// left edge so it sweeps across it during this step.
	  															feedbackx=buttonLayoutParams.leftMargin;
			 
			
		}	} catch (Exception e) {
			
		}

		
	}

	public void onFinish() {
		
		start();
	}
}.start();
// onInit is empty, so say is called without checking whether the engine is ready.
talker = new TextToSpeech(Pergunta.this, Pergunta.this);
		
	
	
		routedAudio=false;
		if(varrimento==true&&utilizadores.get(idutilizador).feedback){
			manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	
    	// Only when spoken feedback is on and a wired headset is in with colunaligada() false: the
    	// current mode and speakerphone state are saved so onDestroy can put them back.
    	if (manager.isWiredHeadsetOn()&&colunaligada()==false) {
    		routedAudio=true;
    		mode = manager.getMode();
    		spek=manager.isSpeakerphoneOn();
    		// send speech to the loudspeaker instead of the wired headset
    		manager.setWiredHeadsetOn( false );
    		manager.setSpeakerphoneOn( true );
    		manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
 
    		manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    		}
    	}
	  // Polls the shared fechar flag every 750 ms and closes this screen once it is set, without
	  // setting a result.
	  timerfechar = new CountDownTimer(999999,750) {


		     public void onTick(long millisUntilFinished) {
		    if(fechar){
		    		finish();
		    		
		    	}
		     }

		     public void onFinish()
		     {
		    	 start();
		     }
		  }.start();
			ultimo=Calendar.getInstance();
			
		if (utilizadores.get(idutilizador).feedbackvar == true){
		feedbackx = 0;
		feedbacky=0;
		vezes=(float)(tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/tempo;
			// Bar step count: 100 steps when tempo is at least 2000 ms, else tempo/20. For tempo
			// 1000 that gives 50 steps and a tick period of (int)(1000/50 + 0.5) = 20 ms.
			if(tempo/100>=20){
				numfeedback=100;
			}
			else{
				numfeedback=tempo/20;
			}
		 timerfeedback = new CountDownTimer(999999, (int)(tempo/numfeedback+0.5f) ) {
			     public void onTick(long millisUntilFinished) {
						try {
							   if(varrimento==true&&down==false){

	    		// Advances by button width over steps times vezes, so with vezes near 1 the bar
	    		// crosses the button in about one scan step; a 400 px button with 50 steps moves 8
	    		// px per tick.
	    		feedbackx = (int)(feedbackx+(buttons.get(var).getWidth()/(numfeedback*vezes)));
				// The bar is 10 dp wide and alt high, matching the button height set in desenhar.
				buttonLayoutParams = new FrameLayout.LayoutParams(margem * 10, altclick);
				buttonLayoutParams.setMargins(feedbackx, feedbacky, 0, 0);
				buttonLayoutParams.gravity = Gravity.TOP;
				
	    			btvarfeedback.setLayoutParams(buttonLayoutParams);
	    			
							 } 
		    		} catch (Exception e) {
				
			}
		     }

		     public void onFinish()
		     {
		    	 start();
		     }
		  }.start();
		}

		// Area mode: a transparent full-screen button turns each release into the next stage of
		// the sweep that areaclik draws.
		if(utilizadores.get(idutilizador).numarea>0){
			
			
			btarea=new ImageButton(Pergunta.this);
			btarea.setBackgroundColor(0);
			btarea.setOnTouchListener(new View.OnTouchListener(){
				

				 @Override
				 public boolean onTouch(View v, MotionEvent event) {
					 
					  // Handles a release only when no one-second pause is pending; a raised cima
					  // or baixo flag just uses up that release.
					  if(event.getAction()==MotionEvent.ACTION_UP&&areaclik.espera==false){
						  if(cima==true){
							  cima=false;
							 
						  }
						  else
							  if(baixo==true){
									
									
								  baixo=false;
							  }
						  else
						  if(areaclik.fazerx==false&&areaclik.fazery==false){
							   areaclik.arrayx=0;areaclik.arrayy=0;
							   saltox= (int) (areaclik.cmp*0.01f);
						   if (saltox < 1) {
							   saltox = 1;
						   }
						   saltoy= (int) (areaclik.alt*0.01f);


						   if (saltoy < 1) {
							   saltoy = 1;

						   }
						   areaclik.fazerx=true;
						   areaclik.x=event.getRawX()-areaclik.cmp/2.0f;

						   if(areaclik.x<0){
							   areaclik.x=0;		   		 
						   }
						   else
										if(areaclik.x+areaclik.cmp>width){
		   			 areaclik.x=width-areaclik.cmp;
		   		 }

						   areaclik.y=event.getRawY()-areaclik.alt/2.0f;
						   if(areaclik.y<0){
							   areaclik.y=0;		   		 
						   }
						   else
										if(areaclik.y+areaclik.alt>height){
		   			 areaclik.y=(int) (height-areaclik.alt); 		 }
					  }
					  else
									if(areaclik.arrayx==0){
						   areaclik.fazerx=true;	
					  }
					  else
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
						   float cx=areaclik.x+areaclik.arrayx+0.0f;
						   float cy=areaclik.y+areaclik.arrayy+0.0f;
						   areaclik.arrayx=0;
						   areaclik.arrayy=0;
								   
						   if(descobreidclique(cx,cy)>-1){
			   			 btok.callOnClick();
			   		 }

					  }
					   return true;
				  }
					 
					  // A release during the pause also ends the sweep and picks the point, using
					  // a y offset 5 px lower.
					  if(event.getAction()==MotionEvent.ACTION_UP&&areaclik.espera==true){
						   areaclik.espera=false;
						   areaclik.fazerx=false;
						   areaclik.fazery=false;
						   float cx=areaclik.x+areaclik.arrayx+0.0f;
						   float cy=areaclik.y+areaclik.arrayy+5+0.0f;
						   areaclik.arrayx=0;
						   areaclik.arrayy=0;
		   		if(descobreidclique(cx,cy)>-1){
		   			 btok.callOnClick();
		   		 }
		   		return true;
					  
					  }
					 
					
				  return false;
					 
				 }
			});
			
			// Every intervalo ms, moves the active horizontal or vertical offset by one step; when
			// it passes the area size the sweep resets. With cmp 300, a 3 px step and 50 ms, one
			// pass takes 100 ticks, or 5 s.
			timerarea = new CountDownTimer(999999,intervalo) {

			     public void onTick(long millisUntilFinished) {

	if (down==false) {
		
		if(areaclik.fazerx==true){
		 areaclik.arrayx=areaclik.arrayx+saltox;
		 if(areaclik.arrayx>=areaclik.cmp){
			 areaclik.arrayx=0;
			 areaclik.fazerx=false;
			 areaclik.fazery=false;
			 escolheu=false;
		 }
		
		}
		else{
			if(areaclik.fazery==true){
				areaclik.arrayy=areaclik.arrayy+saltoy;
				if(areaclik.arrayy>=areaclik.alt){
					 areaclik.arrayx=0;
					 areaclik.arrayy=0;
					 areaclik.fazery=false;
					 escolheu=false;
				 }
		}
		}	
	}
			     }

			     public void onFinish()
			     {start();
			     }

			  }.start();
		}
		 
		
// Time of the last interaction, plus the original brightness so it can be restored after dimming.
ultimotempo=(Calendar.getInstance()).getTimeInMillis();	
valorluz=(janela=getWindow().getAttributes()).screenBrightness;	
apagou=false;		
		
// Black cover that starts at 0x0 and grows to full screen when dimmed; desenhar adds it last, so
// the next tap lands on it and only wakes the screen.
btpreto=new Button(Pergunta.this);
btpreto.setBackgroundColor(Color.BLACK);
btpreto.setOnClickListener(this);

		layoutParams = new FrameLayout.LayoutParams(
				0,
				0);
		layoutParams.setMargins(0, 0, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		btpreto.setLayoutParams(layoutParams);
timerdesliga= new CountDownTimer(999999,750) {


		     public void onTick(long millisUntilFinished) {
		     // Once idle time reaches tempodesliga, dims to 0.1, pauses the timers through down
		     // and raises the black cover; this repeats on every tick until a click resets
		     // ultimotempo.
		     if(Calendar.getInstance().getTimeInMillis()-ultimotempo>=utilizadores.get(idutilizador).tempodesliga){
		     janela.screenBrightness=0.1f;
		     getWindow().setAttributes(janela);
		     apagou=true;
		     down=true;
		         layoutParams = new FrameLayout.LayoutParams(
		         width,
		         height);
		         layoutParams.setMargins(0, 0, 0, 0);
		         layoutParams.gravity = Gravity.TOP;
		         btpreto.setLayoutParams(layoutParams);
		     }
      
		   
		      
		     }

		     public void onFinish()
		     {start();
		     }

		  }.start();
	
}
	/**
	 * Returns the index of the first answer button whose rectangle, edges included, holds the
	 * point, or -1. It also sets var to that index, which onClick reads in area mode.
	 */
	int descobreidclique(float x,float y){
		for (int i = 0; i < buttons.size(); i++) {
			buttonLayoutParams=(android.widget.FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre "+x+" y "+y,"left "+buttonLayoutParams.leftMargin+" right "+buttonLayoutParams.rightMargin+" id:"+buttons.get(i).getId());
			if (x >= buttonLayoutParams.leftMargin &&
					x <= (buttonLayoutParams.leftMargin+buttonLayoutParams.width) &&
					y >= buttonLayoutParams.topMargin &&
					y <= (buttonLayoutParams.topMargin+buttonLayoutParams.height)
					)
					 {var = i; 
	 
					return i;
			}
		}
		return -1;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			
Display display = getWindowManager().getDefaultDisplay();
width= display.getWidth();  // deprecated
height = display.getHeight();  // deprecated
// Text size scales with landscape width minus height, at least 30; 1280x720 gives (560/10) - 20 =
// 36.
if (( tamtexto=(width-height)/10-20)<30) {
	tamtexto=30;
	
}


// Runs on every focus gain, so the layout is rebuilt and the scan index goes back to 0.
desenhar();

	}
	}

	
	@Override
	public void onDestroy()
	{
	    if (timer != null) {
	        timer.cancel();
	        timer = null;
	     }
		if (timerdesliga != null) {
	        timerdesliga.cancel();
	        timerdesliga = null;
	     }
	    if(talker != null){
	        talker.stop();
	        talker.shutdown();
	     }
	    if(timerarea != null){
	        timerarea.cancel();
	        timerarea = null;
	     }
	    if(timerfechar != null){
	        timerfechar.cancel();
	        timerfechar = null;
	     }
	    if(timerfeedback != null){
	        timerfeedback.cancel();
	        timerfeedback = null;
	     }
	    // Puts back the speakerphone state and audio mode saved in onCreate.
	    if(routedAudio){
	    	   	manager.setSpeakerphoneOn(spek);
    			manager.setMode(mode);
    			
	    }
	    super.onDestroy();

	}
	/**
	 * On press, sets down to pause scanning and turns a button orange: the touched view's id is
	 * used in direct mode and the scan index when scanning. On release it turns the button grey
	 * again. Returning false lets the click still reach onClick.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.v("botoes","down");
					down=true;
					if(varrimento==false){
						buttons.get(v.getId()).setBackgroundColor(
								Color.parseColor("#FF6600"));

						buttons.get(v.getId()).invalidate();
					}
					else{
						
						buttons.get(var).setBackgroundColor(
								Color.parseColor("#FF6600"));

						buttons.get(var).invalidate();
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					Log.v("botoes","UP");
					down=false;
										if(varrimento==false){
											
										buttons.get(v.getId()).setBackgroundColor(
												Color.parseColor("#F2F2F2"));
										buttons.get(v.getId()).invalidate();
										}
										else{
											
											buttons.get(var).setBackgroundColor(
													Color.parseColor("#F2F2F2"));

											buttons.get(var).invalidate();
										}
					break;
				}
				}
				return false;
			}
		});
	}
public void say(String coisa){
			// QUEUE_FLUSH cuts off the previous word, so only the newest highlighted answer is
			// heard.
			talker.speak(coisa, TextToSpeech.QUEUE_FLUSH, null);
	}
/**
 * Matches the answer text ignoring case and returns the yes or no icon; any other text gives null.
 */
public Bitmap getPhoto(String imagem) {
	if (imagem.equalsIgnoreCase("sim")) {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.yes);
	} else if (imagem.equalsIgnoreCase("não")) {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.no);

	}

	return null;

}
void desenhar(){
	
	// Each answer takes half the width, and the lower panel is 45% of the height; at 1280x720 that
	// gives comp 640 and alt 324.
	comp=width/2;
	
	alt =(int) (height*0.9/2);

	var = 0;
	passou = false;
	down = false;
	frame.removeAllViews();
	buttons.clear();

	tecla = new AutoResizeTextView(Pergunta.this);
	tecla.setBackgroundResource(R.drawable.backgroundtexto);
	tecla.setText(pergunta);
	tecla.setTextColor(Color.parseColor("#4D4D4D"));
	tecla.setTypeface(typeface);
	tecla.setSingleLine();
	tecla.setGravity(Gravity.CENTER);
	tecla.setTextSize(tamtexto*2);
	// Question strip 10% of the height tall, starting at y alt, directly above the panel at height
	// - alt (324 to 396 at 720 px).
	layoutParams = new FrameLayout.LayoutParams(width-margem*10, (int) (height * 0.1));
	layoutParams.setMargins(margem*5,
			alt, 0, 0);
	layoutParams.gravity = Gravity.TOP;
	tecla.setLayoutParams(layoutParams);

	frame.addView(tecla);
	tecla = new AutoResizeTextView(Pergunta.this);
	tecla.setBackgroundColor(Color.parseColor("#4D4D4D"));
	layoutParams = new FrameLayout.LayoutParams(width,
			alt);
	layoutParams.setMargins(0, height - alt,
			0, 0);
	layoutParams.gravity = Gravity.TOP;
	tecla.setLayoutParams(layoutParams);

	frame.addView(tecla);
	for (int i = 0; i < 2; i++) {

		Context faculdade = getApplicationContext();
		 answerButton = new ImageButton(faculdade);
		answerButton.setBackgroundColor(Color.parseColor("#F2F2F2"));
		layoutParams = new FrameLayout.LayoutParams(
				comp
					-margem*2,alt-margem*2);
		layoutParams.setMargins(comp * i
				+ margem, height - alt, 0, 0);
		layoutParams.gravity = Gravity.TOP;
		answerButton.setLayoutParams(layoutParams);
		buttons.add(answerButton);
		frame.addView(answerButton);
	}

	for (int i = 0; i < 2; i++) {
		try {
			tecla = new AutoResizeTextView(Pergunta.this);
			tecla.setId(i);
			tecla.setBackgroundColor(0);
			  tecla.setText(respostas.get(i));
			tecla.setTextColor(Color.parseColor("#4D4D4D"));
			tecla.setTypeface(typeface);
			tecla.setGravity(Gravity.CENTER);
			tecla.setTextSize(tamtexto*2);
			// Label fills the bottom 40% of the panel (129 px at alt 324, from y 591), and the
			// icon fills the space above it, less 10 px.
			labelHeight=(int) (alt*0.4f);
			layoutParams = new FrameLayout.LayoutParams(
					(int) (comp)-20,labelHeight);
			layoutParams.setMargins((int) (comp) *i +10,
					(int) (height - labelHeight), 0, 0);
			layoutParams.gravity = Gravity.TOP;
			
			tecla.setLayoutParams(layoutParams);

			frame.addView(tecla);

			answerButton = new ImageButton(this);
			answerButton.setBackgroundColor(0);
			answerButton.setId(i);
			answerButton.setImageBitmap(getPhoto(respostas.get(i)));
			layoutParams = new FrameLayout.LayoutParams(
					(int) (comp)-20,
					(int) (alt-labelHeight-10));
			layoutParams.setMargins((int) (comp) *i +10,
					height - alt, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			answerButton.setLayoutParams(layoutParams);
			answerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

			frame.addView(answerButton);
		} catch (Exception e) {

		}
	}

	altclick = (int) (alt);
	// Mode overlays are added after the visible content so they sit on top and take the touches.
	if (utilizadores.get(idutilizador).numarea>0){
		frame.addView(new areaclik(getApplicationContext()));
		
		areaclik.alt=(int)(height/utilizadores.get(idutilizador).numarea);
		areaclik.cmp=width/utilizadores.get(idutilizador).numarea;
		buttonLayoutParams = new FrameLayout.LayoutParams(width, height);
		buttonLayoutParams.setMargins(0, 0, width,height);
		buttonLayoutParams.gravity = Gravity.TOP;
		btarea.setLayoutParams(buttonLayoutParams);
		frame.addView(btarea);
	}
	else if (varrimento) {
		btvar = new Button(Pergunta.this);
		btvar.setBackgroundResource(R.drawable.varrimento);

		layoutParams = new FrameLayout.LayoutParams(
				(int) (comp),
				alt);
		layoutParams.setMargins(0, (int) (height - alt),
				0, 0);
		layoutParams.gravity = Gravity.TOP;
		btvar.setLayoutParams(layoutParams);
		frame.addView(btvar);
			
	if (utilizadores.get(idutilizador).feedbackvar == true) {
		feedbacky=height - alt;
		btvarfeedback = new ImageButton(Pergunta.this);
		btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
		buttonLayoutParams = new FrameLayout.LayoutParams(
				 width, 50);
		buttonLayoutParams.setMargins(0, 0, width, 5);
		buttonLayoutParams.gravity = Gravity.TOP;
		btvarfeedback.setLayoutParams(buttonLayoutParams);
		frame.addView(btvarfeedback);

	}
	// In scan mode a transparent full-screen btok takes every tap; buttonEffect colours the
	// highlighted answer while it is held.
	layoutParams = new FrameLayout.LayoutParams(width,
			height);
	layoutParams.setMargins(0, 0, width,
			height);

	layoutParams.gravity = Gravity.TOP;
	btok.setLayoutParams(layoutParams);
	buttonEffect(btok);
	frame.addView(btok);
	
	
	// Click-to-start: keeps the scan paused and the highlight hidden until onClick's wake-up
	// branch clears both.
	if (utilizadores.get(idutilizador).cliqueParaComecarVar) {
		
		
		
		  down=true;
		  esperaclique=true;
	try {
		btvar.setVisibility(View.INVISIBLE);
	} catch (Exception e) {}
 try {
	
		
	 btvarfeedback.setVisibility(View.INVISIBLE);

	} catch (Exception e) {}
	}
	}
	else{

		// Direct mode: two transparent full-height halves with ids 0 and 1, so tapping anywhere on
		// a half picks that answer.
		for (int i = 0; i < 2; i++) {

			Context faculdade = getApplicationContext();
			answerButton = new ImageButton(faculdade);

			answerButton.setId(i);

			answerButton.setBackgroundColor(0);

			layoutParams = new FrameLayout.LayoutParams(
					(int) (comp)-margem*2,height);
			layoutParams.setMargins((int) (comp) *i +margem,
					0, 0, 0);
			layoutParams.gravity = Gravity.TOP;
			answerButton.setLayoutParams(layoutParams);
			buttonEffect(answerButton);
			answerButton.setOnClickListener(this);
			frame.addView(answerButton);

		}

	
	 }

	
			
			// Added last so that, once enlarged, it covers every other view.
			frame.addView(btpreto);
		
		
	
}

boolean esperaclique;
@Override
public void onClick(View v) {
	// Any click counts as activity for the idle dimming.
	ultimotempo=(Calendar.getInstance()).getTimeInMillis();
	// A tap that wakes a dimmed screen or starts a waiting scan only restores brightness, resumes
	// timers and shows the highlight; it does not answer.
	if (apagou==true||esperaclique==true) {
	janela.screenBrightness=valorluz;
	getWindow().setAttributes(janela);
	apagou=false;
	down=false;
	layoutParams = new FrameLayout.LayoutParams(
			0,
			0);
	layoutParams.setMargins(0, 0, 0, 0);
	layoutParams.gravity = Gravity.TOP;
	btpreto.setLayoutParams(layoutParams);
	esperaclique=false;
	 try {
		btvar.setVisibility(View.VISIBLE);
	
	} catch (Exception e) {}
	 try {
		
		btvarfeedback.setVisibility(View.VISIBLE);
 
	 } catch (Exception e) {}
	return;}
	// The answer comes from var in area and scan modes and from the tapped half's id in direct
	// mode.
	if(utilizadores.get(idutilizador).numarea>0){
		id=var;
	}
	else if (varrimento) {
		id = var;
		
		btvar.setLayoutParams((buttons.get(var).getLayoutParams()));
		 vezes=(float)(tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/tempo;
			buttonLayoutParams=(android.widget.FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
		feedbacky=buttonLayoutParams.topMargin;

		feedbackx=buttonLayoutParams.leftMargin;
	
	} else
		id = v.getId();

	Bundle resultado = new Bundle();

	// The index goes back as the string "0" or "1", together with the number and the caller's
	// "nova" flag (false if absent).
	resultado.putString("param_result", id + "");
	resultado.putString("numero", numero);
	resultado.putBoolean("nova",  getIntent().getBooleanExtra("nova", false));
	Intent i = new Intent();
	i.putExtras(resultado);
	setResult(RESULT_OK, i);
	finish();

}
@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	 int action = event.getAction();
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_HEADSETHOOK:
	    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
	      if (action == KeyEvent.ACTION_UP) {
	    	  
	    	   
	    	  if(utilizadores.get(idutilizador).numarea>0){
		    	 
	    		  // A headset press in area mode fakes a tap at 0,0 on the area button so it moves
	    		  // the sweep on one stage, then clears the pause set in onKeyDown.
	    		  btarea.dispatchTouchEvent(MotionEvent.obtain(
	    			        SystemClock.uptimeMillis(), 
	    			        SystemClock.uptimeMillis(),        
	    			        MotionEvent.ACTION_DOWN, 0, 0, 0));
	    		  btarea.dispatchTouchEvent(MotionEvent.obtain(
		    			        SystemClock.uptimeMillis(), 
		    			        SystemClock.uptimeMillis(),        
		    			        MotionEvent.ACTION_UP, 0, 0, 0));
	    		  down=false;
	    	
	      }
	    	  else if(varrimento){
	    		
				// In scan mode the key selects the highlighted answer the same way a screen tap
				// does.
				btok.callOnClick();
				down=false; 
		      }
	    	  else {
	    		  return super.onKeyUp(keyCode, event);
	    	  }
	      }
	      break;
	    }
	    case KeyEvent.KEYCODE_BACK:
	    {
	    	// Back returns to the main menu and closes this screen without setting a result.
	    	Intent intent=new Intent(Pergunta.this,Menuinicial.class);
			
			startActivity(intent);
			finish();
	    	 break;
	    }

	    default:
	    	return super.onKeyUp(keyCode, event);    
	    }

	    return true;
}
@Override
public void onInit(int status) {
	
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	 int action = event.getAction();
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_HEADSETHOOK:
	    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	    {
	      if (action == KeyEvent.ACTION_DOWN) {
	    	 
	    	  // Holding the headset key pauses scanning and sweeping until the key-up handler
	    	  // clears it.
	    	  down=true;
	      }
	      break;
	    }
	    case KeyEvent.KEYCODE_BACK:
	    {
	    	// Back is consumed on key down so that only onKeyUp acts on it.
	    	break;
	    }
	    default:
	    	return super.onKeyDown(keyCode, event);

	    }
	    return true;
}

	

}
