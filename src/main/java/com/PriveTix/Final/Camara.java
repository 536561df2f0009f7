/*
 * Runs a full-screen camera screen with a bottom row of keys taken from string resources. The keys
 * can be pressed directly, stepped through by a timer-moved highlight when PriveTix.varrimento is
 * set, or picked with a two-pass area sweep when the current user's numarea is above zero.
 * onCreate opens the camera and starts several repeating CountDownTimers, and onWindowFocusChanged
 * measures the screen and calls desenhar, which rebuilds every view from width and height. The
 * timers share static state with areaclik and with the buttonEffect listener: var is the chosen
 * key, down holds the timers, and buttons holds the key tiles. onClick turns var or the view id
 * into an action, and a saved photo makes timercamera reopen the camera under a new file name.
 */
package com.PriveTix.Final;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Camara extends Activity implements OnClickListener,OnInitListener {

	Context con;
	/**
	 * comp is the width of one key column; alt and altclick are the key band height. desenhar sets
	 * all three.
	 */
	int comp, alt, altclick;
	private Camera mCamera;
	private CameraPreview mPreview;
	ImageButton b1, btarea;
	int nummen, numfeedback, tempofeedback, feedbackX, feedbackY;
	/**
	 * One dp in pixels, set in onCreate and used as the inset between key tiles.
	 */
	static int margem;
	/**
	 * Folder that holds the saved photos. pictureFile is created inside it, and fotos() lists it.
	 */
	File fil = new File(Environment.getExternalStorageDirectory()
			.getAbsoluteFile(), "/MagicContact/Fotos");
	/**
	 * Key background tiles in key order, cleared and refilled by each desenhar call. An index here
	 * matches var, teclas and the ids given to the key views, which buttonEffect relies on.
	 */
	static public ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	FrameLayout.LayoutParams lp, lpp;
	/**
	 * Screen size read in onWindowFocusChanged. They are static, so they keep the last measured
	 * value across instances.
	 */
	static public int width, height;
	File pictureFile;
	TextToSpeech talker;
	int mode;
	AudioManager manager;
	boolean spek, fez;

	WindowManager.LayoutParams janela;
	float valorluz;
	Button btpreto, btok, btvar, bt;
	CountDownTimer timercamera, timerdesliga, timerarea, timer,	timerfeedback, timerfechar;
	String TAG="teste camara";
	String timeStamp;
	LinearLayout.LayoutParams ll;
	String[] result;
	Uri uri;
	ImageView imagempreview,imagem;
	TextView url;
	AutoResizeTextView texto;
	float vezes;
	/**
	 * Index of the highlighted or selected key. It is static so the static buttonEffect listener
	 * can read it, and onClick uses it in highlight and area modes.
	 */
	static public int var=0;
	FrameLayout frame;
	static boolean escolheu=false;
	/**
	 * numlinha is compared with 1 by buttonEffect. tipocamara is the facing that getCameraInstance
	 * looks for, and it is static because that method is static.
	 */
	static int numlinha=-1, tipocamara;
	Calendar ultimo;
	long ultimotempo;
	int tamtitulo=0,tamtexto;
	LinearLayout titulo;
	/**
	 * While true, the highlight, feedback and area timers skip their work. It is set by a held
	 * press, by the dim timer and by the start-click wait.
	 */
	static boolean down;
	/**
	 * True while the screen is dimmed; the next click only restores it.
	 */
	Boolean apagou=false;
	int maxvar=0;
	int maximo=4, offset=0;
	/**
	 * False on the first tick after a start or wrap, so that tick only places the highlight on var
	 * without advancing it.
	 */
	boolean passou=false;
	/**
	 * When either flag is set, the next area tap only clears it.
	 */
	boolean cima=false, baixo=false;
	ImageButton btvarfeedback;
	FrameLayout preview;
	/**
	 * saltox and saltoy are the pixels the area sweep moves per tick; intervalo is that tick
	 * period in ms.
	 */
	int saltox=0, saltoy=0, intervalo=50;
	/**
	 * True while the screen waits for a first tap before the highlight starts.
	 */
	boolean esperaclique=false;
	 /**
	  * Set before this activity leaves on its own, so onPause does not treat the exit as an
	  * outside interruption.
	  */
	 boolean saiu;
	 MediaPlayer mMediaPlayer;
	 Typeface tf;
	 String[] teclas;
	 /**
	  * When set, timercamera reopens the camera on its next tick.
	  */
	 boolean refreshcamara;
	
	 /**
	  * Writes the JPEG bytes to pictureFile, then broadcasts a media scan for it. Once the file
	  * exists, timercamera notices it within about 500 ms and reopens the camera.
	  */
	 private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {


				try {
				    FileOutputStream fos = new FileOutputStream(pictureFile);
				    try {
				    fos.write(data);
				    } finally {
				    // Closing in finally releases the stream even when the write throws.
				    fos.close();
				    }
				    try
				    {
				    uri = Uri.fromFile(pictureFile);
					Intent mediaScanIntent = new Intent( "android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
					sendBroadcast(mediaScanIntent);

				    }
					catch (Exception e) {
					}
						} catch (FileNotFoundException e) {
							Log.d(TAG, "File not found: " + e.getMessage());
						} catch (IOException e) {
							Log.d(TAG, "Error accessing file: " + e.getMessage());
						}
		
			}
	     };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saiu=false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_galeria);
		// The folder must exist before photos are written to it and before fotos() lists it.
		fil.mkdirs();
		
		frame=(FrameLayout) findViewById(R.id.frame);
		int mar=1;
		// Example: on a screen of density 2.0, one dp gives margem = 2 px.
		margem=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mar, getResources().getDisplayMetrics());
		 
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
			
	
		
			btok=new Button(this);
			btok.setBackgroundColor(0);
			btok.setOnClickListener(this);
	
			
		
		 // The area sweep tick period comes from the user's settings. It is read here, before
		 // timerarea is built with it.
		 intervalo=PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
		
		

		esperaclique=false;
		mMediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.som_foto);
		
	
		
			 // A second camera adds a switch key at index 2, which pushes the photos key to index
			 // 3. With a single camera, onClick maps index 2 to 3.
			 if(Camera.getNumberOfCameras()>1)
			 		{
			 		 teclas=new String[]{ getString(R.string.voltar),getString(R.string.tirar_foto),getString(R.string.cam_tras),getString(R.string.fotos_contact)};
			 		}
			 	
			 else
			 	{
			 	 teclas=new String[]{ getString(R.string.voltar),getString(R.string.tirar_foto),getString(R.string.fotos_contact)};
			 	}
		 
		 
		 refreshcamara=false;
		 // Starts with the front camera. getCameraInstance falls back to any camera when none with
		 // this facing opens.
		 tipocamara=Camera.CameraInfo.CAMERA_FACING_FRONT;
		 
		 
		mCamera = getCameraInstance();
		
		con = this;
		mPreview=new CameraPreview(this,  mCamera);		
	
		// The file name is the current time to the second, in 14 digits, so each reopen gives a
		// new name and does not overwrite the last photo.
		timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		pictureFile = new File(fil, timeStamp + ".jpg");

		// reabre a camara depois de tirar uma foto ou de trocar de camara
		timercamera=new CountDownTimer(9999 ,500){
			@Override
			public void onTick(long arg0) {

				// The file existing means a picture was just saved. The preview has stopped after
				// takePicture, so the camera is released, reopened, the views are rebuilt, and a
				// new file name is chosen. A camera switch takes the same path through
				// refreshcamara.
				if(pictureFile.exists()||refreshcamara)
				{
			
					if(mCamera!=null)
					{
						mCamera.release();
					}
					mCamera = null;
					mCamera = getCameraInstance();
					mPreview=null;
					mPreview=new CameraPreview(con,  mCamera);
				
					desenhar();
					timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
					pictureFile = new File(fil, timeStamp + ".jpg");
					refreshcamara=false;
				}
				
			}
			@Override
			public void onFinish() {
				// Restarting in onFinish keeps this timer repeating for the life of the activity
				// until onDestroy cancels it; the other timers do the same.
				start();
							
			}
		};
		timercamera.start();
		
		
		
		
		// Each tick, every PriveTix.tempo ms, moves the highlight one key to the right.
		timer = new CountDownTimer(999999, PriveTix.tempo) {
			@Override
			public void onTick(long l) {
				try {
					// Marks the tick start, so the vezes calculation below measures time spent
					// inside this tick.
					ultimo = Calendar.getInstance();

					if (PriveTix.varrimento) {
						if (!down) {

							if (!passou) {
								passou = true;

								btvar.setLayoutParams(buttons.get(var)
										.getLayoutParams());
								if (PriveTix.utilizadores
										.get(PriveTix.idutilizador).feedback) {
									say(teclas[var].toLowerCase());
								}
							} else {
								var++;
								// Past the last key, the highlight wraps to key 0 and the choice
								// state resets.
								if (var == buttons.size()) {
									passou = false;
									var = 0;
									escolheu = false;
									numlinha = 0;
									btvar.setLayoutParams(buttons.get(var)
											.getLayoutParams());
									try {

										// vezes is 1 plus the remaining fraction of the tick, so
										// it is close to 2 at a wrap. Example: tempo 1000 and 5 ms
										// elapsed gives 1 + 995/1000 = 1.995, which roughly halves
										// the feedback bar speed on tile 0.
										vezes = (float) 1
												+ (float) (PriveTix.tempo - (Calendar
														.getInstance()
														.getTimeInMillis() - ultimo
														.getTimeInMillis()))
												/ (float) (PriveTix.tempo);
										lpp = (FrameLayout.LayoutParams) buttons
												.get(var).getLayoutParams();
										// The feedback bar restarts at the top-left corner of the
										// newly highlighted tile.
										feedbackY = lpp.topMargin;
										feedbackX = lpp.leftMargin;
									} catch (Exception ex) {
									}

								} else {
									btvar.setLayoutParams(buttons.get(var)
											.getLayoutParams());
									if (PriveTix.utilizadores
											.get(PriveTix.idutilizador).feedback) {
										say(teclas[var].toLowerCase());
									}
									// Away from a wrap, vezes is close to 1. Example: 5 ms elapsed
									// of 1000 gives 0.995.
									vezes = (float) (PriveTix.tempo - (Calendar
											.getInstance().getTimeInMillis() - ultimo
											.getTimeInMillis()))
											/ (float) (PriveTix.tempo);
									lpp = (FrameLayout.LayoutParams) buttons
											.get(var).getLayoutParams();
									feedbackY = lpp.topMargin;
									feedbackX = lpp.leftMargin;
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				start();
			}
		};
		timer.start();
		
		ultimo=Calendar.getInstance();
		fez=false;


		
		
		if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) 
		{
			feedbackX=0;
			// Puts the bar's first position at 80% of the stored height, the top of the key band.
			feedbackY=(int) ((height*1.0)*0.8);
			 vezes= (float)(PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis()))/(float)(PriveTix.tempo);
			// Number of feedback steps per highlight tick: 100 when tempo is 2000 ms or more,
			// otherwise tempo/20. Example: tempo 1000 gives 50 steps, with a timer period of
			// 1000/50 = 20 ms.
			if(PriveTix.tempo/100>=20){ numfeedback=100; } else { numfeedback=PriveTix.tempo/20; }
			timerfeedback=new CountDownTimer( 999999,(int) (PriveTix.tempo/numfeedback+0.5f)) {
				 @Override
				public void onTick(long arg0) {
					 try{
						 if(PriveTix.varrimento)
						 {	 if(!down)
							 {
							 // Each step adds one tile width divided by numfeedback·vezes.
							 // Example: tile width 266, 50 steps and vezes 1 gives 5 px per step,
							 // so the bar crosses the tile in one highlight tick.
							 feedbackX+= (int) ((double)buttons.get(var).getWidth()/((double)(numfeedback)*(double)(vezes)));
							 
							 // The bar is ten margins wide and as tall as the key band.
							 lpp=new FrameLayout.LayoutParams(0+ margem*10, altclick);
							  
							 lpp.setMargins( feedbackX,feedbackY,0,0);
				    		lpp.gravity=Gravity.TOP;
				    		btvarfeedback.setLayoutParams(lpp);
						 		}}} catch(Exception e){}
				}
				 
				 @Override
				public void onFinish() {
					start();
						
				}
			 };
			 timerfeedback.start();
				
		}
		
		if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0)
		{
			btarea=new ImageButton(this);
			btarea.setBackgroundColor(0);
			// Only the area-mode screen gets this full-screen touch target; desenhar places it
			// above the keys.
			btarea.setOnTouchListener(
					new OnTouchListener() { 
						public boolean onTouch(View v, MotionEvent event) {
							// Any area touch counts as activity for the dim timer.
							ultimotempo=Calendar.getInstance().getTimeInMillis();
							// This tap state machine runs while areaclik.espera is clear. A set
							// cima or baixo flag only consumes the tap. With no sweep running, the
							// tap starts a horizontal sweep. After that, a tap first stops the
							// horizontal sweep, then a later tap commits the point.
							if(event.getAction() == MotionEvent.ACTION_UP&&!areaclik.espera)
							 {
								
								if(cima){cima=!cima;}
								else if(baixo){baixo=!baixo;}
								else if(areaclik.fazerx==false&&areaclik.fazery==false)
								{
									areaclik.arrayy=0;areaclik.arrayx=0;
									// Each sweep step is 1% of the area size, with a minimum of 1
									// px. Example: cmp 216 gives saltox 2.
									saltox=(int) (areaclik.cmp*0.01f);
									saltoy=(int) (areaclik.alt*0.01f);
									if(saltox<1){saltox=1;}
									if(saltoy<1){saltoy=1;}
									areaclik.fazerx=true;
									// Centers the area rectangle on the tap and clamps it to the
									// screen. Example: width 1080, cmp 216 and a tap at x 1050
									// gives 942; since 942+216 exceeds 1080, x becomes 864.
									areaclik.x=event.getRawX()-areaclik.cmp/2f;  
									if(areaclik.x<0){areaclik.x=0;}			
									else if(areaclik.x+areaclik.cmp>width){ areaclik.x=width-areaclik.cmp;}
									 	
									areaclik.y=event.getRawY()-areaclik.alt/2f;
									if(areaclik.y<0){areaclik.y=0;}
									else if(areaclik.y+areaclik.alt>height)
									{ areaclik.y=(int) (height-areaclik.alt);} 
								}	
								else 
								{ 
									// A horizontal offset of zero means that sweep wrapped or
									// never moved, so it starts again.
									if(areaclik.arrayx==0) 
									{
										areaclik.fazerx=true;
									}
									else if(areaclik.arrayy==0)
									{
										// Stops the horizontal sweep and sets espera with esp one
										// second after ultim. While espera is set, the next tap
										// goes to the branch that commits the point.
										areaclik.fazerx=false;
										areaclik.esp=Calendar.getInstance();
										areaclik.ultim=Calendar.getInstance();
										areaclik.esp.add(Calendar.MILLISECOND, 1000);
										areaclik.espera=true;
									}
									else
									{
										areaclik.fazerx=false;
										areaclik.fazery=false;
										// The chosen point is the rectangle origin plus both
										// offsets. A hit sets var, and btok then runs onClick with
										// that key.
										float x=areaclik.x+areaclik.arrayx+0;
										float y=areaclik.y+areaclik.arrayy+0;
											areaclik.arrayx=0;areaclik.arrayy=0;
											if(descobreidclique(x, y)>-1)
											 { 
												 btok.callOnClick();
											 }
									}
								}
								return true;
							}
							
							else if(event.getAction() == MotionEvent.ACTION_UP&&areaclik.espera)
							 {
								// A tap while espera is set ends the wait and commits the current
								// point at once.
								areaclik.espera=false;
								areaclik.fazerx=false;
								areaclik.fazery=false;	
										float x=areaclik.x+areaclik.arrayx+0;
										float y=areaclik.y+areaclik.arrayy+5+0;
										areaclik.arrayx=0;areaclik.arrayy=0;
										if(descobreidclique(x, y)>-1)
										{ 
												btok.callOnClick();
										}
									return true;	
									}	
							
							else return false;
				}});

			// Every intervalo ms this advances whichever offset is active. When the offset reaches
			// the area size, it wraps to 0 and clears the sweep. Example: cmp 216 with a 2 px step
			// takes 108 ticks, or 5.4 s at 50 ms.
			timerarea=new CountDownTimer(999999,intervalo) {
				@Override
				public void onTick(long arg0) {
				if(!down) {
				
						if(areaclik.fazerx)
						{
							areaclik.arrayx+=saltox;
							if(areaclik.arrayx>=areaclik.cmp)
							{ areaclik.arrayx=0;areaclik.fazerx=false;
							areaclik.fazery=false;escolheu=false;}
						}
						else if(areaclik.fazery)
						{
						areaclik.arrayy+=saltoy;	
						if(areaclik.arrayy>=areaclik.alt)
							{areaclik.arrayx=0;areaclik.arrayy=0;areaclik.fazery=false;escolheu=false;}
						}	
						}
					};
			@Override
			public void onFinish() {
				start();
			
			}
			};
			timerarea.start();
		}
		
		// Reference time for the dim timer; every click and area touch resets it.
		ultimotempo = Calendar.getInstance().getTimeInMillis();
	
		janela = this.getWindow().getAttributes();
		// Saves the window brightness so onClick can restore it after dimming.
		valorluz=janela.screenBrightness;
		apagou=false;
		btpreto=new Button(this);
		btpreto.setBackgroundColor(-16777216);
		btpreto.setOnClickListener(this);
				
		// The cover starts at 0×0 size, so it cannot catch touches until the dim timer enlarges
		// it.
		lp=new FrameLayout.LayoutParams( 0, 0);
		lp.setMargins(0, 0, 0, 0);
		lp.gravity=Gravity.TOP;
		btpreto.setLayoutParams(lp);
	
		
		timerdesliga=new CountDownTimer(999999 ,750){
			@Override
			public void onTick(long arg0) {
				
				// After tempodesliga ms without activity, this dims the window to 0.1, holds the
				// timers, and stretches the cover over the screen so the next tap only wakes it.
				// The check repeats every 750 ms.
				if( Calendar.getInstance().getTimeInMillis() - ultimotempo>=PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga)
				{
					janela.screenBrightness =  0.1f;
					getWindow().setAttributes(janela);
					 apagou=true;
					 down=true;
					 lp=	new FrameLayout.LayoutParams( width,height);
						lp.setMargins(0, 0, 0, 0);
						lp.gravity=Gravity.TOP;
						btpreto.setLayoutParams(lp);
						
						
				}
			}
			@Override
			public void onFinish() {
				start();
			}
		};
		timerdesliga.start();
	
		
		 talker = new TextToSpeech(this, this);
			fez=false;
			if(PriveTix.varrimento&&PriveTix.utilizadores.get(PriveTix.idutilizador).feedback)
    		 {
    		 manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    		// With spoken feedback on, a wired headset plugged in and PriveTix.colunaligada()
    		// false, audio is forced to the speakerphone. fez records this so onDestroy can
    		// restore the saved speaker state and mode.
    		if(manager.isWiredHeadsetOn() && !PriveTix.colunaligada()){
        		fez=true;
       		 	    mode=manager.getMode();
        		 	spek=manager.isSpeakerphoneOn();
        		 	manager.setWiredHeadsetOn(false);
                    manager.setSpeakerphoneOn(true);
                    manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
        		 	manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        		 }
        	 }	
		
	}//oncreate
	




	/**
	 * Hit-tests the point against each tile's layout margins and size, edges included. It returns
	 * the first tile that matches and also stores it in var, or returns -1 when none matches.
	 * Example: comp 270 and margem 2 give tile 1 left 272 and width 266, so x 272 to 538 hits it.
	 */
	int descobreidclique(float x, float y)
	{
		for(int i=0;i<buttons.size();i++)
		{
		lpp	=	(FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre "+x+" y "+y,"left "+lpp.leftMargin+" right "+lpp.rightMargin+" id:"+buttons.get(i).getId());
		if(x >= lpp.leftMargin && x <= (lpp.leftMargin)+(lpp.width)  &&
				y >= lpp.topMargin && y <= (lpp.topMargin)+(lpp.height)) 
				{
					 var=i;
					return i;
				}
		}
		return -1;
	}
	
	@Override
	   public void onWindowFocusChanged(boolean hasFocus) {
	         // Runs only when focus is gained, and rebuilds the layout from the current display
	         // size.
	         if (hasFocus) {
	              Display display = getWindowManager().getDefaultDisplay();
	              width = display.getWidth();
	              height = display.getHeight();
	              ViewGroup parentView = (ViewGroup) getWindow().getDecorView().getRootView();
	               	tamtitulo=(int) ((double)height*0.1);
	               // Label size is the width minus the height, over 10, minus 30, with a minimum
	               // of 25. Example: 1920×1080 gives 84−30 = 54, while 1280×800 gives 18, raised
	               // to 25.
	               if((tamtexto=(width-height)/10-30)<25) tamtexto=25;
	 		      desenhar();  } 
	                   
	   }


	
	@Override
	public void onDestroy()
	{
		try{
		// timercamera is cancelled before the camera is released, so a late tick cannot reopen the
		// camera during teardown.
		if(timercamera!=null)
		{
			timercamera.cancel();
			timercamera=null;
		}
		refreshcamara=false;
		if(mCamera!=null)
		{
			mCamera.release();
		}
		mCamera=null;
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
		if(timerdesliga!=null)
		{
			timerdesliga.cancel();
			timerdesliga=null;
		}
		if(talker!=null)
			{
			 talker.stop();
			talker.shutdown();
			}
	
	
		if(timerarea!=null)
			{
			 timerarea.cancel();
			   timerarea=null;
			}
		if(timerfeedback!=null)
		{
			timerfeedback.cancel();
			timerfeedback=null;
		}
		// Restores the speaker state and audio mode only if onCreate changed them.
		if(fez){
			manager.setSpeakerphoneOn(spek);
	        manager.setMode(mode);
         }
		
		}
		catch(Exception ex){}
		// Kept outside the try, so the player is released even if an earlier step threw.
		if(mMediaPlayer!=null)
		{
			mMediaPlayer.release();
			mMediaPlayer=null;
		}

		super.onDestroy();
	}
	

	 @Override
	   protected void onPause() {
	     try{
	     // Leaving for any reason other than this activity's own navigation or PriveTix.chamada
	     // sets PriveTix.fechar and finishes the screen.
	     if(!saiu&&!PriveTix.chamada)
	     {  
	    	 PriveTix.fechar=true;  finish();
	     }
	     }
	     catch(Exception ex){}
	     super.onPause();
	   }
	



	/**
	 * desenha o ecrã: título, pré-visualização da camara, botões e sistema de varrimento
	 */
	
	void desenhar()
	{
		// desenhar runs again on every focus gain and camera reopen. Clearing first stops views
		// from stacking and keeps indices in buttons aligned with var.
		frame.removeAllViews();
		buttons.clear();

		 titulo=new LinearLayout(this);
		 titulo.setOrientation(LinearLayout.HORIZONTAL);
		 titulo.setBackgroundColor(Color.WHITE);
		 lp=	new FrameLayout.LayoutParams( width,(int) ((height*1.0)*0.1));
		 lp.setMargins(0,0,width,(int) ((height*1.0)*0.1));
		 lp.gravity=Gravity.TOP;
		 titulo.setLayoutParams(lp);
		 
		 imagem=new ImageView(this);
		 imagem.setImageDrawable(getResources().getDrawable(R.drawable.camera));
		 ll=new LinearLayout.LayoutParams((int)((height*1.0)*0.1-(double)(margem*10)),(int)((height*1.0)*0.1-(double)(margem*10)));
		 ll.setMargins(margem*10,margem*5, 0, 0);
		 ll.gravity=Gravity.TOP;
		 imagem.setLayoutParams(ll);
		 titulo.addView(imagem);
		 
		 texto=new AutoResizeTextView(this);
			texto.setId(12);
			texto.setBackgroundColor(0);
			texto.setText(getString(R.string.camara));
			texto.setTextColor(Color.BLACK);
			texto.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			texto.setTextSize(50);
			   ll=new LinearLayout.LayoutParams((int)((double)(width)*0.8),(int)((double)(height)*0.1));
		 		ll.setMargins(30,0, 0, 0);
			ll.gravity=Gravity.TOP;
			texto.setLayoutParams(ll);
			 titulo.addView(texto);
				
			imagempreview=new ImageView(this);
			// Shows the last saved photo; uri stays null until the first picture is taken.
			imagempreview.setImageURI(uri);
			ll=new LinearLayout.LayoutParams((int)((height*1.0)*0.1-(double)(margem*10)),(int)((height*1.0)*0.1-(double)(margem*10)));
			 ll.setMargins(margem*10,margem*5, 0, 0);
			 ll.gravity=Gravity.TOP;
			 imagempreview.setLayoutParams(ll);
			 titulo.addView(imagempreview);
			 frame.addView(titulo);
		 
		// The preview takes 70% of the width and height, inset 15% from the left and placed below
		// the 10% title bar.
		lp=	new FrameLayout.LayoutParams( (int)((double)width*0.7), (int)((double)height*0.7));
		lp.setMargins((int)((double)width*0.15), (int)((double)height*0.1),0,0);			
		lp.gravity=Gravity.TOP;
		 mPreview.setLayoutParams(lp);
		 frame.addView(mPreview);
			
			 
	
		 

			// Keys split the width evenly across a band covering the bottom 20% of the height.
			// Example: width 1080 with 4 keys gives comp 270.
			comp = width / (teclas.length);
			altclick = alt = (int) ((double) (height)*  0.2);
			for (int i = 0; i < teclas.length; i++) {
				Context con;
				con = this.getApplicationContext();
				
				b1 = new ImageButton(con);
				b1.setBackgroundColor(Color.parseColor("#F2F2F2"));
				
				// Each tile is inset by margem on every side, so neighbouring tiles show a gap of
				// two margins.
				lp = new FrameLayout.LayoutParams(comp - (margem*2), alt- (margem*2));
				lp.setMargins(comp * i + margem, height - alt, comp * (i + 1)- margem , height - margem  );
				lp.gravity = Gravity.TOP;
				
				b1.setLayoutParams(lp);
				buttons.add(b1);
				frame.addView(b1);
				
				
	

			}
	//criar botoes para textos por baixo de imagens
			for (int i=0; i < teclas.length; i++)
			{
			
				 texto=new AutoResizeTextView(this);
					texto.setId(12);
					texto.setBackgroundColor(0);
					texto.setText(teclas[i].toUpperCase());
					texto.setTextColor(Color.parseColor("#4D4D4D"));
					texto.setGravity(Gravity.CENTER);
					texto.setTextSize(tamtexto);
					// The label takes the lower 40% of the key band, and the icon button above it
					// takes the upper 60%.
					lp = new FrameLayout.LayoutParams( comp - (margem*2), (int)(alt*0.4f));
						lp.setMargins(comp * i + margem, (int)((double) (height*1)*  0.8 + (alt * 0.6f)), comp * (i + 1)- margem , height - margem  );
					lp.gravity = Gravity.TOP;
					texto.setLayoutParams(lp);
					frame.addView(texto);
					
					b1=new ImageButton(this);
					b1.setBackgroundColor(0);
					b1.setId(i);
					b1.setImageBitmap(getimagem(teclas[i]));
					lp = new FrameLayout.LayoutParams( comp -margem, (int)(alt*0.6f));
					lp.setMargins(comp * i + margem, (int) ((double) (height)*  0.8), comp * (i + 1) , (int)(height - (alt * 0.4f)));
					lp.gravity = Gravity.TOP;
					b1.setLayoutParams(lp);
					b1.setScaleType(ScaleType.FIT_CENTER);
					frame.addView(b1);
			}
		
		//FIM DO CRIAR BOTOES
			
			
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0)
			{
				// The area size is the screen divided by numarea. Example: width 1080 with numarea
				// 5 gives cmp 216. btarea covers the whole screen to receive every tap.
				frame.addView(new areaclik(this.getApplicationContext()));
					areaclik.alt=(height)/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
					areaclik.cmp=(width)/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;

				lpp=	new FrameLayout.LayoutParams( width,height);
				lpp.setMargins(0,0,width,height);
				lpp.gravity=Gravity.TOP;
				btarea.setLayoutParams(lpp);
				frame.addView(btarea);
			}
			else if(PriveTix.varrimento)
			{
			btvar=new Button(this);
				btvar.setBackgroundResource(R.drawable.varrimento);
				// The highlight starts on tile 0. btok then covers the whole screen, so any tap
				// selects the highlighted key.
				btvar.setLayoutParams(buttons.get(0).getLayoutParams());
				frame.addView(btvar);

				if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar)
				{
					feedbackY=(int) ((double)(height)*  0.8);
					btvarfeedback=new ImageButton(this);
				btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
				lpp=	new FrameLayout.LayoutParams(width, 50);
				lpp.setMargins(0,0,width,5);
				lpp.gravity=Gravity.TOP;
				btvarfeedback.setLayoutParams(lpp);
				frame.addView(btvarfeedback);
				}
				
				lp=	new FrameLayout.LayoutParams( width,height);
				lp.setMargins(0,0,width,height);
				lp.gravity=Gravity.TOP;
				btok.setLayoutParams(lp);
				buttonEffect(btok);
				frame.addView(btok);
				
				 var=0;
				
					// With this user setting, the timers are held and the highlight hidden until a
					// first tap, which onClick handles through esperaclique.
					if(PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar)
					{
						down=true;
						esperaclique=true;
						try{
						btvar.setVisibility(View.INVISIBLE);
						}catch(Exception ex){}
						try{
							btvarfeedback.setVisibility(View.INVISIBLE);
							}catch(Exception ex){}
					}
				
			}
			else
			{ 
			
				//como fazer outros botoes
				alt =  (int) ((double) (height)*  0.40);
				// Direct mode puts a transparent Button with id i over each key. onClick and
				// buttonEffect use that id as the key index.
				for (int i = 0; i < teclas.length; i++) {
					Context con;
					con = this.getApplicationContext();
		
					bt= new Button(con);
					bt.setBackgroundColor(Color.TRANSPARENT);
					bt.setId(i);
					lp = new FrameLayout.LayoutParams(comp - (margem*2), alt- (margem*2));
					lp.setMargins(comp * i + margem, (int) ((double) (height)*  0.60 ), comp * (i + 1)- margem , height - margem  );
					lp.gravity = Gravity.TOP;
					
					bt.setLayoutParams(lp);
					
					bt.setOnClickListener(this);
					buttonEffect(bt);
					
					frame.addView(bt);
			
	
				}
			}


			// Added last so that, when enlarged, the cover lies above every other view.
			frame.addView(btpreto);
	}


	public void say(String text2say)
	 {
		 talker.speak(text2say, 0, null);
	 }
	
	 
		/**
		 * Colors a key tile while it is pressed and sets down, so the timers hold during the
		 * press. Returning false lets the click still reach onClick. In direct mode the tile is
		 * looked up by the view id; otherwise by var, only when escolheu is set and numlinha is 1.
		 */
		public static void buttonEffect(View button) {
			button.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					
							Log.v("botoes","down");
						down=true;	
						if(!PriveTix.varrimento){
						    buttons.get(v.getId()).setBackgroundColor( Color.parseColor("#FF6600"));
			    			buttons.get(v.getId()).invalidate();
						}else if(escolheu&&numlinha==1){
							 buttons.get(var).setBackgroundColor( Color.parseColor("#FF6600"));
					    	buttons.get(var).invalidate();
						}
			      		
						break; 
					case MotionEvent.ACTION_UP: {
						Log.v("botoes","UP");
						down=false;	
						
						if(!PriveTix.varrimento){		
							buttons.get(v.getId()).setBackgroundColor( Color.parseColor("#F2F2F2"));
							buttons.get(v.getId()).invalidate();
						}
				else if(escolheu&&numlinha==1){
					buttons.get(var).setBackgroundColor( Color.parseColor("#F2F2F2"));
	    			buttons.get(var).invalidate();
				}
						
					}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						break;
					}
					
					
					return false;
				}
			});
		}


	
  Bitmap getimagem(String name)
	{
	// Matches a key label to its icon and returns null when nothing matches. The teclas[2] test
	// catches the switch key under either label, since onClick rewrites that label.
	if(name.equalsIgnoreCase(getString(R.string.voltar)))
	{
		return BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
	}
	else if (name.equalsIgnoreCase(getString(R.string.tirar_foto)))
	{
		return BitmapFactory.decodeResource(getResources(), R.drawable.camera);
	}
	else if(name.equalsIgnoreCase(getString(R.string.fotos_contact)))
	{
		return BitmapFactory.decodeResource(getResources(), R.drawable.folder);
	}
	else if(name.equalsIgnoreCase(teclas[2]))
	{
		return BitmapFactory.decodeResource(getResources(), R.drawable.troca);
	}
	
		return null;
	}

  /**
   * Opens the first camera whose facing equals tipocamara. A camera that fails to open is skipped,
   * and the c == null test stops further attempts after a success. If nothing opens, Camera.open()
   * is tried, and null means no camera was available.
   */
  public static Camera getCameraInstance(){

	    		Camera c = null;
		int cameraCount=0;
		 Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	         
		 cameraCount = Camera.getNumberOfCameras();
		 for ( int camIdx = 0; camIdx< cameraCount;camIdx++ ) {
		    Camera.getCameraInfo( camIdx, cameraInfo );
		    if ( cameraInfo.facing == tipocamara && c == null ) {
		      try{
		        c =  Camera.open( camIdx );
		        }
		        catch(Exception ex){}
		    }
		 }
		 if(c==null){
		 try {
		            c = Camera.open(); // attempt to get a Camera instance
		        }
		        catch (Exception e){
		            // Camera is not available (in use or does not exist)
		        }}
		        return c; // returns null if camera is unavailable
		    }
  
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        // Any key other than back acts as a screen tap. In area mode it sends a DOWN and UP
	        // pair at (0,0) to btarea, so a first tap clamps the rectangle to the top-left corner.
	        if (event.getAction() == KeyEvent.ACTION_UP && keyCode != KeyEvent.KEYCODE_BACK)
			{
				if( PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0 )
				{
				btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				down=false;
				return true;
				}
				else if(PriveTix.varrimento)
				{
					btok.callOnClick();
					down=false;
					return true;
				}
			}
			else if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				saiu=true;
				startActivity(new Intent(this,  Menuinicial.class));
				finish();
				return true;
			}
	    
	        return super.onKeyUp(keyCode, event);
	    }

	    /**
	     * Called when a key was pressed down and not handled by any of the views
	     * inside of the activity. So, for example, key presses while the cursor 
	     * is inside a TextView will not trigger the event (unless it is a navigation
	     * to another object) because TextView handles its own key presses.
	     * 
	     * If the event is not handled by any of the views, the activity's 
	     * onKeyDown( ) method is called.
	     * 
	     * @param keyCode The value in event.getKeyCode()
	     * @param event Description of the key event
	     * @return If you handled the event, return true. If you want to allow the
	     *         event to be handled by the next receiver, return false.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	    	// Media and headset keys set down on press, which holds the timers until onKeyUp
	    	// clears it. Back is consumed here, so only onKeyUp acts on it.
	    	int action = event.getAction();
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        case KeyEvent.KEYCODE_HEADSETHOOK:
	            if (action == KeyEvent.ACTION_UP) {
	            	return true;
	            } else if (action == KeyEvent.ACTION_DOWN) {
	            	down=true;
	            }
	            return true;
	        case KeyEvent.KEYCODE_BACK:
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	   

	  @Override
	    public void onInit(int status) {
	    }
	  
	  
	  

		@Override
		public void onClick(View v) {
			// A click counts as activity and resets the dim countdown.
			ultimotempo=Calendar.getInstance().getTimeInMillis();
			// When the screen is dimmed or waiting for the first tap, the click only restores
			// brightness, removes the cover and shows the highlight again; no key action runs.
			if(apagou||esperaclique)
					{
				janela.screenBrightness=valorluz;
		        getWindow().setAttributes(janela);
		        apagou=false;	
		        down=false;
		        lp=new FrameLayout.LayoutParams( 0, 0);
			 	lp.setMargins(0, 0, 0, 0);
			 	lp.gravity=Gravity.TOP;
			 	btpreto.setLayoutParams(lp);
			 	esperaclique=false;
			 	try{
			 	btvar.setVisibility(View.VISIBLE);
				}catch(Exception ex){}
				try{
					btvarfeedback.setVisibility(View.VISIBLE);
					}catch(Exception ex){}
					}
			else{
				int val;
		if(PriveTix.varrimento||PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0)
			{val=var;
			}
		else val=v.getId();
		// With one camera there is no switch key, so the third key is the own photos.
		if(val==2&&teclas.length<4) val=3;
			switch(val){
				// Takes a picture through mPicture and plays the shutter sound.
				case 1: { mCamera.takePicture(null, null, mPicture);play(); } break;
				 case 2: { 
					 // Switches the facing and the key label. refreshcamara makes timercamera
					 // reopen the camera with the new facing, and its desenhar call redraws the
					 // label.
					 if(tipocamara==Camera.CameraInfo.CAMERA_FACING_BACK){
						 tipocamara=Camera.CameraInfo.CAMERA_FACING_FRONT;
					 teclas[2]= getString(R.string.cam_tras); }
					 else { tipocamara=Camera.CameraInfo.CAMERA_FACING_BACK;
					 teclas[2]= getString(R.string.cam_frente);
					 }refreshcamara=true;
					
					}break;
				case 3:
				
					// Opens the photo list only when the folder holds a non-empty file; otherwise
					// it shows a centered toast with 40 sp text.
					if(fotos()){
					
					Intent intent=new Intent(this,  Fotos.class);
					intent.putExtra("caminho",Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/Fotos");
					intent.putExtra("nome",getString(R.string.fotos_contact));
					startActivity(intent);
					saiu=true;
					finish();
					}
					else
					{
						Toast  toast=Toast.makeText(getApplicationContext(),getString(R.string.nofotos),0);
		 	            	 toast.setGravity(Gravity.CENTER, 0, 0);
		 	             	 LinearLayout toastLayout = (LinearLayout) toast.getView();
		 	            	  TextView toastTV = (TextView) toastLayout.getChildAt(0);
		 	            	  toastTV.setTextSize(40);
		 	            	  toast.show();
					}
				break;
				// Key 0, and any other index, opens Galeria and closes this screen.
				default:  {
					saiu=true;
					startActivity(new Intent(this,  Galeria.class));
					finish();}
				break;
			}
			}
		}
	
		
		public void play(){
	        mMediaPlayer.start();
		}
	
		public boolean fotos()
		{
			// Returns true at the first file with non-zero length, so zero-byte files alone count
			// as no photos.
			File[] f=fil.listFiles();
			for(int i=0;i<f.length;i++)
			{
				if(f[i].length()>0)
					return true;
			}
			return false;
		}
}
