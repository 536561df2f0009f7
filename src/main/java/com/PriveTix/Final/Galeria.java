/*
 * Lists every folder that holds images on external storage and lets the user open one, take a
 * photo or go home through a paged grid of up to eight keys. The image query runs through the
 * support loader; its folders are padded into pages of eight by adicionateclas and drawn by
 * desenhar. Keys can be chosen by direct touch, by switch scanning driven by a repeating timer, or
 * by an area cursor swept by a second timer. Each choice runs clicar, which narrows the visible
 * keys level by level (nivel, botoes) until one key is left and then acts on it. Static fields
 * such as var, down, escolheu and buttons are shared between the timers, the touch listeners and
 * the key handlers, all on the UI thread.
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
import android.widget.FrameLayout.LayoutParams;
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
 * Activity that implements the loader, click and text-to-speech init callbacks itself; onCreate
 * starts the timers and the loader, and onWindowFocusChanged measures the screen before the first
 * desenhar.
 */
public class Galeria extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener,TextToSpeech.OnInitListener {
	Button bt,btpreto;
	LayoutParams lp,lpp;
	AutoResizeTextView tecla;
	public static int height,width;
	int numlinhas,numbotao,compclick=0,altclick=0;
	ImageButton b1,btarea;
	boolean carregou;
	int alt,comp,nummen,margem,tamtexto;
	Intent inte,ourIntent;
	static  int numlinha=0;
	boolean esperaclique=false;
	String[] projection = { MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.TITLE,MediaStore.Images.ImageColumns.DATA};
	Uri query = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Display names of the folders and navigation keys, kept index-aligned with pastaslink, which
	 * holds the folder paths or the same navigation labels.
	 */
	ArrayList<String> pastasnome=new ArrayList<String>();
	ArrayList<String> pastaslink=new ArrayList<String>();
	/**
	 * Index in pastasnome of the first slot of the current page; it moves in steps of 8 because
	 * every page has exactly eight slots.
	 */
	int idcoluna,tam,offsetfotos;
	/**
	 * Per-level shape of the drawn key grid (linhas x colunas) and of the selectable region grid
	 * (linhasclick x colunasclick), indexed by nivel, with nine levels available.
	 */
	int[] linhas={2,2,2,2,2,2,2,2,2},colunas={4,4,4,4,4,4,4,4,4},linhasclick={2,2,2,2,2,2,2,2,2};
	static int[] colunasclick={4,4,4,4,4,4,4,4,4};
	/**
	 * Click-region backgrounds in row-major order, rebuilt on each desenhar; var, the ids of the
	 * direct-touch buttons and descobreidclique all index into this list.
	 */
	public static ArrayList<ImageButton> buttons=new ArrayList<ImageButton>();
	boolean passou=false,saiu;
	/**
	 * While true, the scanning and feedback timers stand still; it is set by a press, a headset
	 * key down or the dimmed screen.
	 */
	static boolean down=false;
	int maxvar=0;
	/**
	 * For each level, the page slots (0 to 7, relative to offsetfotos) still shown at that level;
	 * level 0 starts with all eight.
	 */
	int[][] botoes=new int[9][];
	/**
	 * Index of the region currently highlighted by scanning or hit by the area cursor; clicar
	 * receives it as the chosen region.
	 */
	public static int var=0;
	static int nivel=0;
	Boolean apagou=false;
	/**
	 * Divisor that scales each feedback-bar step; it is near 1 right after ultimo is reset, and
	 * near 2 where it is incremented afterwards.
	 */
	float valorluz,vezes;
	WindowManager.LayoutParams janela;
	CountDownTimer timerfeedback,timerdesliga,timerfechar;
    CountDownTimer timerarea;
    boolean cima=false, baixo=false;
    int saltox=0,saltoy=0,intervalo=50;
	int feedbackX,feedbackY;
	ImageView imagem;
	ImageButton btvarfeedback;
	int numvezes,mode;
	Button btvar,btok;
	BitmapFactory.Options o,o2;
	boolean spek,fez;
	ArrayList<Integer> auxlist=new ArrayList<Integer>();
	/**
	 * True while scanning moves over the keys of one row, false while it moves over whole rows.
	 */
	static boolean escolheu=false;
	FrameLayout frame;
	CountDownTimer timer;
	File pai;
	TextToSpeech talker;
	Typeface tf;
	AudioManager manager;
	long ultimotempo;
	int idd=0,numfeedback,tempofeedback;
	Calendar ultimo;
	LinearLayout titulo;
	LinearLayout.LayoutParams ll;
	String nomeaux;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		saiu=false;
		esperaclique=false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_galeria);
		frame=(FrameLayout) findViewById(R.id.frame);
		tf=Typeface.createFromAsset(getAssets(),"fonts/Roboto.ttf");
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,Galeria.this.getResources().getDisplayMetrics());
		offsetfotos=0;
		nivel=0;
		// With no users loaded, the activity hands over to PriveTix with destination 3 and ends
		// before any timer or loader is started.
		if(PriveTix.utilizadores.size()<1)
		{
			Intent intent = new Intent(this,PriveTix.class);
			PriveTix.escreverdestino(3);
			startActivity(intent);
			finish();
		}
		else
		{
			// Tick period of the area-cursor sweep, taken from the current user's settings.
			intervalo=PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
			// Direct touch uses the user's own region grid for every level; scanning always starts
			// from two rows of four.
			if(!PriveTix.varrimento) {
				for (int i = 0; i < linhasclick.length; i++) {
					linhasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
					colunasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
				}
			}
			else
			{
				linhasclick=new int[]{2,2,2,2,2,2,2,2,2};
			 	colunasclick=new int[]{4,4,4,4,4,4,4,4,4};
			}
			// The first level shows all eight slots of the current page.
			botoes[0]=new int[]{0, 1, 2, 3, 4, 5, 6, 7};
			btok=new Button(this);
			btok.setBackgroundColor(Color.TRANSPARENT);
			btok.setOnClickListener(this);

			ultimo= Calendar.getInstance();
			// Scanning clock: one tick every PriveTix.tempo ms, and onFinish restarts it, so it
			// keeps running until onDestroy cancels it.
			timer = new CountDownTimer(999999, PriveTix.tempo) {
				public void onTick(long millisUntilFinished) {
					// sem interacao durante 5 segundos volta ao nivel anterior
					if(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()>5000)
					{
						if(nivel>0) {
							nivel--;
							desenhar();
						}
						ultimo= Calendar.getInstance();
					}
					try {
						ultimo= Calendar.getInstance();
						if(PriveTix.varrimento)
						{
							// The first tick after a reset only sets passou, so the first row or
							// key stays highlighted for a full tick before the scan moves on.
							if (!down) {
								if(!escolheu && linhasclick[nivel] != 1) {
									if(!passou) {
										passou = true;
									}
									else
									{
										// The row index wraps around; with two rows it goes 0, 1,
										// 0, 1.
										numlinha++;
										if (numlinha ==  linhasclick[nivel])
											numlinha = 0;
										lpp = new LayoutParams(width, altclick);
										// Rows start below the title strip, which takes the top
										// tenth of the screen; with height 1000 and altclick 450,
										// row 1 starts at y = 100 + 450 = 550.
										lpp.setMargins(0, (int)(height*0.1f)+numlinha*altclick, width, (int)(height*0.1f)+numlinha*altclick + altclick);
										lpp.gravity = Gravity.TOP;
										btvar.setLayoutParams(lpp);
										vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
										feedbackY = (int) (height * 0.1) + numlinha * altclick;
										feedbackX = 0;
									}
								}
								else
								{
									if(!passou) {
										passou = true;
										btvar.setLayoutParams(buttons.get(var).getLayoutParams());
										if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
											say(pastasnome.get(offsetfotos+botoes[nivel][var]).toLowerCase());
										}
									}
									else
									{
										// Skips blank slots up to the end of the row; an index
										// past the level's slot list throws, and the catch treats
										// that as the end of the row.
										var++;
										try {
											while (pastasnome.get(offsetfotos+botoes[nivel][var]).equals("") && var < maxvar) {
												var++;
											}
										}
										catch(Exception ee)
										{
											var=maxvar;
										}
										// At the end of the row, scanning goes back to row 0 and
										// to row mode when there is more than one row; with a
										// single row escolheu stays true, so the keys keep
										// cycling.
										if (var == maxvar) {
											var = 0;
											if(linhasclick[nivel]>1)
												escolheu=false;
											numlinha=0;
											lpp = new LayoutParams(width, altclick);
											lpp.setMargins(0, (int) (height * 0.1f) + numlinha * altclick, width, (int) (height * 0.1f) + numlinha * altclick + altclick);
											lpp.gravity = Gravity.TOP;
											btvar.setLayoutParams(lpp);
											feedbackY = (int) (height * 0.1) + numlinha * altclick;
											feedbackX = 0;
											vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
										} else {
											// Moves the highlight onto the key's region, speaks
											// its name when spoken feedback is on, and starts the
											// feedback bar at the key's top-left corner.
											btvar.setLayoutParams(buttons.get(var).getLayoutParams());
											if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
												say(pastasnome.get(offsetfotos+botoes[nivel][var]).toLowerCase());
											}
											vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
											lpp = (LayoutParams) buttons.get(var).getLayoutParams();
											feedbackY = lpp.topMargin;
											feedbackX = lpp.leftMargin;
										}
									}
								}
							}
						}
					} catch (Exception e) {

					}

				}
				// Restarting on finish makes the 999999 ms countdown repeat without end.
				public void onFinish() {
					this.start();
				}
			}.start();
			// The activity is its own init listener; say only calls speak with QUEUE_FLUSH.
			talker = new TextToSpeech(this, this);
			fez=false;
			if(PriveTix.varrimento && PriveTix.utilizadores.get(PriveTix.idutilizador).feedback)
			{
				// With a wired headset plugged in and PriveTix.colunaligada false, speech is
				// forced to the loudspeaker; the previous mode and speakerphone state are saved,
				// and fez tells onDestroy to restore them.
				manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				if(manager.isWiredHeadsetOn() && !PriveTix.colunaligada()) {
					fez = true;
					mode=manager.getMode();
					spek=manager.isSpeakerphoneOn();
					manager.setWiredHeadsetOn(false);
					manager.setSpeakerphoneOn(true);
					manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
					manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			}
			ultimo= Calendar.getInstance();
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
				// The progress bar runs only when the user has feedbackvar on; it slides across
				// the highlighted key or down the highlighted row during each scan tick.
				feedbackX = feedbackY = 0;
				vezes = (float) (PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
				vezes++;
				if (PriveTix.tempo / 100 >= 20)
					numfeedback = 100;
				else
					numfeedback = PriveTix.tempo / 20;
				// The bar takes numfeedback steps per tick: 100 when tempo is at least 2000 ms,
				// otherwise tempo / 20. For tempo 1000 that gives 50 steps of (int)(20 + 0.5) = 20
				// ms.
				timerfeedback = new CountDownTimer(999999, (int) ((PriveTix.tempo / numfeedback) + 0.5f)) {

					public void onTick(long millisUntilFinished) {
						try {

							if(PriveTix.varrimento) {
								if (!down) {
									if (escolheu) {
										// In key mode the bar moves right by the key width divided
										// by numfeedback * vezes; the result is truncated when it
										// is added to the int coordinate.
										feedbackX += buttons.get(var).getWidth() / (numfeedback * vezes);
										lpp = new LayoutParams(margem * 10, altclick);
										lpp.setMargins(feedbackX, feedbackY, 0, 0);
										lpp.gravity = Gravity.TOP;
										btvarfeedback.setLayoutParams(lpp);
									} else {
										// In row mode the bar moves down by the row height divided
										// by the same step count.
										feedbackY += altclick / (numfeedback * vezes);
										lpp = new LayoutParams(width, margem * 10);
										lpp.setMargins(feedbackX, feedbackY, 0, 0);
										lpp.gravity = Gravity.TOP;
										btvarfeedback.setLayoutParams(lpp);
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
			}
			// Area mode: a transparent full-screen button takes every tap and drives the sweep
			// state kept in areaclik's static fields.
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0)
			{
				btarea = new ImageButton(this);
				btarea.setBackgroundColor(Color.TRANSPARENT);
				btarea.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ultimotempo=Calendar.getInstance().getTimeInMillis();
						// A tap while no one-second wait is pending either moves the sweep to its
						// next stage or, when no sweep is running, places a new area around the
						// touch point.
						if((event.getAction() == MotionEvent.ACTION_UP ) && !areaclik.espera)
						{
							if(cima)
								cima=false;
							else if(baixo)
								baixo=false;
							else if(areaclik.fazerx || areaclik.fazery) {
								// A sweep that has not moved yet restarts horizontally; once it
								// has moved horizontally, the second tap stops it and arms a
								// one-second wait, ending the horizontal stage.
								if (areaclik.arrayx == 0.0f) {
									areaclik.fazerx = true;
								} else if(areaclik.arrayy == 0.0f)
								{
									areaclik.fazerx = false;
									areaclik.esp = Calendar.getInstance();
									areaclik.ultim = Calendar.getInstance();
									areaclik.esp.add(Calendar.MILLISECOND, 1000);
									areaclik.espera = true;
								}
								else
								{
									areaclik.fazerx = false;
									areaclik.fazery = false;
									float x = areaclik.x + areaclik.arrayx + 0.0f, y = areaclik.y + areaclik.arrayy + 0.0f;
									areaclik.arrayx=areaclik.arrayy=0.0f;
									// The hit test stores the found region in var, so clicar(var)
									// acts on the region under the cursor point.
									int idclique=descobreidclique(x,y);
									if(idclique>-1) {
										clicar(var);
									}
								}
							}
							else
							{
								areaclik.arrayx=areaclik.arrayy=0;
								// Sweep steps are 1% of the area size, but at least 1 pixel; an
								// area 360 px wide moves 3 px per tick.
								saltox=(int)(areaclik.cmp*0.01f);
								saltoy=(int)(areaclik.alt*0.01f);
								if(saltox<1)
									saltox=1;

								if(saltoy<1)
									saltoy=1;
								areaclik.fazerx = true;
								// The area is centred on the touch and clamped to the screen; with
								// cmp 360, a touch at x = 100 gives -80, which is clamped to 0.
								areaclik.x = event.getRawX() - areaclik.cmp / 2.0f;
								if (areaclik.x < 0)
								{
									areaclik.x = 0;
								}
								else if (areaclik.x + areaclik.cmp > width)
								{
									areaclik.x = width - areaclik.cmp;
								}
								areaclik.y = event.getRawY() - areaclik.alt / 2.0f;
								if (areaclik.y < 0)
								{
									areaclik.y =  0;
								}
								else if (areaclik.y + areaclik.alt > height)
								{
									areaclik.y =(int) (height - areaclik.alt);
								}
							}
							return true;
						}
						else if((event.getAction() == MotionEvent.ACTION_UP ) && areaclik.espera)
						{
							// A tap during the one-second wait ends the sweep and selects the
							// point 5 px below the cursor.
							areaclik.espera=false;
							areaclik.fazerx=false;
							areaclik.fazery=false;
							float x = areaclik.x + areaclik.arrayx + 0.0f, y = areaclik.y + areaclik.arrayy + 5.0f + 0.0f;
							areaclik.arrayx=areaclik.arrayy=0.0f;
							int idclique=descobreidclique(x,y);
							if(idclique>-1) {
								clicar(var);
							}
							return true;
						}
						return false;
					}
				});
				// Area sweep clock with period intervalo; it does not move while down is set.
				timerarea = new CountDownTimer(999999, intervalo) {

					public void onTick(long millisUntilFinished) {
						if(!down) {
							if (areaclik.fazerx ) {
								areaclik.arrayx += (float) saltox;
								// A full horizontal or vertical pass with no selection cancels the
								// sweep and resets the offsets.
								if (areaclik.arrayx >= areaclik.cmp)
								{
									areaclik.arrayx = 0;
									areaclik.fazerx=false;
									areaclik.fazery=false;
									escolheu=false;
								}
							}
							else if (areaclik.fazery)
							{
								areaclik.arrayy += (float) saltoy;
								if (areaclik.arrayy >= areaclik.alt)
								{
									areaclik.arrayx = 0;
									areaclik.arrayy = 0;
									areaclik.fazery=false;
									escolheu=false;
								}
							}
						}
					}
					public void onFinish() {
						this.start();
					}
				}.start();
			}
			ultimotempo=Calendar.getInstance().getTimeInMillis();
			janela = getWindow().getAttributes();
			// Keeps the window's brightness so that waking from the dimmed state can restore it.
			valorluz=janela.screenBrightness;
			apagou=false;
			// Black full-screen cover, sized 0x0 until the screen dims; onClick treats a tap on it
			// as a wake-up.
			btpreto=new Button(this);
			btpreto.setBackgroundColor(Color.BLACK);
			btpreto.setOnClickListener(this);
			lp = new LayoutParams(0,0);
			lp.setMargins(0, 0,0,0);
			lp.gravity=Gravity.TOP;
			btpreto.setLayoutParams(lp);
			timerdesliga = new CountDownTimer(999999, 750) {

				public void onTick(long millisUntilFinished) {
					// apaga o ecra depois do tempo de inactividade
					if(Calendar.getInstance().getTimeInMillis()-ultimotempo>=PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga)
					{
						// After tempodesliga ms with no input, the window is dimmed to 0.1
						// brightness, covered in black and scanning is paused through down.
						janela.screenBrightness = 0.1f;
						getWindow().setAttributes(janela);
						apagou=true;
						lp = new LayoutParams(width,height);
						lp.setMargins(0, 0,0,0);
						lp.gravity=Gravity.TOP;
						btpreto.setLayoutParams(lp);
						down=true;
					}
				}

				public void onFinish() {
					this.start();
				}
			}.start();
			// Every 750 ms checks the shared PriveTix.fechar flag and ends this activity once it
			// is set.
			timerfechar = new CountDownTimer(999999, 750) {
				
				public void onTick(long millisUntilFinished) {
					if(PriveTix.fechar)
						finish();
				}

				public void onFinish() {
					this.start();
				}
			}.start();
			carregou=false;
			// Loader id 1 runs onCreateLoader; the grid is filled in onLoadFinished.
			getSupportLoaderManager().initLoader(1, null,this);
		}
	}
	/**
	 * Returns the index of the first click region whose layout rectangle contains the point, or -1
	 * when none does; as a side effect it stores that index in var.
	 */
	int descobreidclique(float x, float y)
	{
		for(int i=0; i<buttons.size();i++)
		{
			lpp =(LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre " + x + " y " + y, "left " + lpp.leftMargin+" right "+lpp.rightMargin+" id:"+buttons.get(i).getId());
			if(x>=lpp.leftMargin && x<=(lpp.leftMargin+lpp.width) && y>=lpp.topMargin && y<=(lpp.topMargin+lpp.height))
			{
				var=i;
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// Screen size is read each time focus returns. The label text size is (width - height) /
		// 10 - 30, with a floor of 25: 1920x1080 gives 54, while portrait sizes give 25.
		if(hasFocus) 
		{
			Display display = getWindowManager().getDefaultDisplay(); 
			width = display.getWidth(); 
			height = display.getHeight();

			tamtexto=((width-height)/10);
			tamtexto=tamtexto-30;
			if(tamtexto<25)
				tamtexto=25;
			desenhar();
		}
	}
	public void say(String text2say)
	{
		// QUEUE_FLUSH drops any speech still pending, so only the latest key name is heard.
		talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		// Queries all external images, newest first, so folders come out in order of their most
		// recent image.
		return new CursorLoader(this, query, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		Log.v("teste load", "1");
		 // Both lists are rebuilt from scratch on each delivery; one entry is kept per distinct
		 // parent folder, and missing or empty files are skipped.
		 cursor.moveToFirst(); 
		Log.v("teste load", "2");
		 pastaslink.clear();
		 pastasnome.clear();
		 while(!cursor.isAfterLast() )
		 {
			 Log.v("teste", "link: " + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			 // Paths containing the excluded marker are left out, except its Fotos subfolder,
			 // which is listed under the localized contact-photos label.
			 if(!cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)).contains("MagicContact"))
			 {
				 pai=new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
				 if(pai.exists() && pai.length()>0) {
					 nomeaux=pai.getParent();
					 Log.v("teste","pai: "+nomeaux.substring( nomeaux.lastIndexOf("/")+1));
					 if (!pastaslink.contains(nomeaux)) {
						 pastaslink.add(nomeaux);
						 pastasnome.add(nomeaux.substring(nomeaux.lastIndexOf("/") + 1));
					 }
				 }
			 }
			 else
			 {
				 if(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)).contains("MagicContact/Fotos"))
				 {
					 pai=new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					 Log.v("teste "+ pai.exists(), "link: " + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					 if(pai.exists() && pai.length()>0) {
						 nomeaux=pai.getParent();
						 if (!pastaslink.contains(nomeaux)) {
							 pastaslink.add(nomeaux);
							 pastasnome.add(getString(R.string.fotos_contact));
						 }
					 }
				 }
			 }
			 cursor.moveToNext();
		 	} 
		// Pads the list into pages of eight, drops the blank slots of the current level, then
		// sizes the grid: 1 key gives 1x1, 2 give 1x2, up to 4 give 2x2, up to 6 give 2x3, more
		// give 2x4.
		adicionateclas();
		removeinvisivel();
		for(int i=0;i<botoes[nivel].length;i++)
		{
			Log.v("nome "+i,"nome: "+pastasnome.get(offsetfotos+botoes[nivel][i]));
		}
		 if (botoes[nivel].length== 1)
		 {
			 linhas[nivel] = 1;
			 colunas[nivel] = 1;
		 }
		 else if (botoes[nivel].length == 2)
		 {
			 linhas[nivel] = 1;
			 colunas[nivel] = 2;
		 } 
		 else if (botoes[nivel].length <= 4)
		 {
			 linhas[nivel] = 2;
			 colunas[nivel] = 2;
		 }
		 else if (botoes[nivel].length <= 6)
		 {
			 linhas[nivel] = 2;
			 colunas[nivel] = 3;
		 }
		 else
		 {
			 linhas[nivel] = 2;
			 colunas[nivel] = 4;
		 }
		 carregou=true;

		 desenhar();
		 Log.v("teste load", "fim");
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{		
	}
	/**
	 * Builds pages of exactly eight slots: slot 0 is home or previous, slot 7 is next, and the
	 * other slots hold the camera key, the folders and blank padding.
	 */
	void adicionateclas()
	{
		Log.v("teste","tamanho "+pastasnome.size());
		// With six folders or fewer there is a single page: home, camera and the folders, padded
		// to 8. Six folders fill it exactly, putting a folder in slot 7.
		if(pastasnome.size()<=6)
		{
			//adiciona inicio
			pastasnome.add(0,getString(R.string.inicio));
			pastaslink.add(0,getString(R.string.inicio));
			//adiciona camara
			pastasnome.add(1,getString(R.string.tirar_foto));
			pastaslink.add(1,getString(R.string.tirar_foto));
			//preenche ate 8 teclas
			while(pastasnome.size()<8)
			{
				pastasnome.add("");
				pastaslink.add("");
			}
		}
		else
		{
			//adiciona camara
			pastasnome.add(0,getString(R.string.tirar_foto));
			pastaslink.add(0,getString(R.string.tirar_foto));

			// Otherwise the camera key plus the folders are padded to a multiple of 6, and each
			// group of six gets a home or previous slot in front and a next slot behind. Seven
			// folders give 12 entries, so quant is 2 and the list has 16 slots.
			while(pastasnome.size()%6!=0)
			{
				pastasnome.add("");
				pastaslink.add("");
			}
			int quant=pastasnome.size()/6;
			pastasnome.add(0,getString(R.string.inicio));
			pastaslink.add(0,getString(R.string.inicio));
			pastasnome.add(7,getString(R.string.seguinte));
			pastaslink.add(7,getString(R.string.seguinte));
			// Page i starts at 8*i; previous goes into its slot 0 and next into its slot 7, while
			// page 0 already got home and next above.
			for(int i=1; i< quant;i++)
			{
				int total=(8*(i))+0;
				pastasnome.add(total,getString(R.string.anterior));
				pastaslink.add(total,getString(R.string.anterior));

				total=(8*(i))+7;
				pastasnome.add(total,getString(R.string.seguinte));
				pastaslink.add(total,getString(R.string.seguinte));
			}

			// The last page's next slot is blanked, so no next key appears after the final page.
			pastasnome.set(pastasnome.size()-1,"");
			pastaslink.set(pastaslink.size()-1,"");
		}
	}
	@Override
	public void onClick(View v)
	{
		ultimo= Calendar.getInstance();
		ultimotempo=Calendar.getInstance().getTimeInMillis();
		// A tap while the screen is dimmed, or while waiting for the first tap, only wakes the
		// screen and does not select anything.
		if(!apagou && !esperaclique) {
			if(PriveTix.varrimento)
			{
				if(!escolheu && linhasclick[nivel]>1)
				{
					// Picking a row turns scanning to that row's keys: with four columns and
					// numlinha 1, var goes from 4 up to maxvar 8.
					var = numlinha * colunasclick[nivel];
					maxvar = (numlinha + 1) * colunasclick[nivel];
					escolheu=true;
					passou=false;
					btvar.setLayoutParams(buttons.get(var).getLayoutParams());
					vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					vezes++;
					lpp = (LayoutParams) buttons.get(var).getLayoutParams();
					feedbackY = lpp.topMargin;
					feedbackX = lpp.leftMargin;
				}
				else
				{
					// In key mode, or with a single row, the tap selects the highlighted region
					// and resets the bar to the start of the row.
					escolheu=false;
					passou=false;
					vezes=(float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo;
					vezes++;
					feedbackY = (int) (height * 0.1) + numlinha * altclick;
					feedbackX = 0;

					Log.v("clicou", "id " + var);
					clicar(var);
				}
			}
			else {
				clicar(v.getId());
			}

		}
		else
		{
			// Wake-up restores the saved brightness, shrinks the black cover back to 0x0 and
			// resumes scanning.
			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou=false;
			down=false;
			lp = new LayoutParams(0,0);
			lp.setMargins(0, 0,0,0);
			lp.gravity=Gravity.TOP;
			btpreto.setLayoutParams(lp);
			esperaclique=false;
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
	void desenhar()
	{

		// Cell size of the key grid; the top tenth of the height is kept for the title strip.
		comp = width / colunas[nivel];
		alt = (height - (int) (height * 0.1)) / linhas[nivel];
		nummen = pastasnome.size();
		// The region grid is never larger than the key grid; with two keys (1x2) and a 2x4 scan
		// grid, it becomes 1x2.
		if (linhasclick[nivel] * colunasclick[nivel]> linhas[nivel] * colunas[nivel])
		{
			linhasclick[nivel] = linhas[nivel];
			colunasclick[nivel] = colunas[nivel];
		}
		if(linhasclick[nivel]>1)
			escolheu=false;
		else
			escolheu=true;
		// Every redraw restarts scanning at row 0, key 0, with maxvar at the end of the first row.
		var=0;
		numlinha=0;
		passou=false;
		maxvar=colunasclick[nivel];
		compclick = width / colunasclick[nivel];
		altclick = (height - (int) (height * 0.1))/ linhasclick[nivel];
		// All views and the buttons list are discarded, so the indexes stored in buttons and var
		// always refer to this redraw.
		frame.removeAllViews();
		buttons.clear();
		titulo=new LinearLayout(this);
            titulo.setOrientation(LinearLayout.HORIZONTAL);
			titulo.setBackgroundColor(Color.WHITE);
            lpp =
					new   FrameLayout.LayoutParams(width, (int)(height*0.1));
            lpp.setMargins(0, 0, width, (int)(height*0.1));
            titulo.setLayoutParams(lpp);
            imagem=new ImageView(this);
			imagem.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
			ll = new LinearLayout.LayoutParams((int)(height*0.1-(margem*10)),(int)(height*0.1-(margem*10)));
            ll.setMargins(margem*10, margem*5, 0, 0);
            ll.gravity=Gravity.TOP;
            imagem.setLayoutParams(ll);
            titulo.addView(imagem);
			tecla= new AutoResizeTextView(this);
            tecla.setId(12);
            tecla.setBackgroundColor(Color.TRANSPARENT);
            tecla.setText(getString(R.string.func_galeria));
            tecla.setTextColor(Color.BLACK);
            tecla.setGravity(Gravity.LEFT|Gravity.CENTER);
            tecla.setTextSize(50);
            ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(height*0.1));
            ll.setMargins(30, 0, 0,0);
            ll.gravity=Gravity.TOP;
            tecla.setLayoutParams(ll);
            titulo.addView(tecla);
            frame.addView(titulo);
		// One grey background per click region, added in row-major order so its list index matches
		// the region ids.
		for(int i=0;i<linhasclick[nivel];i++)
		{
			for(int j=0;j<colunasclick[nivel];j++)
			{
				Context context=getApplicationContext();
				b1= new ImageButton(context);
				b1.setBackgroundColor(Color.parseColor("#F2F2F2"));
				lp = new LayoutParams(compclick-(margem*2), altclick-(margem*2));
				lp.setMargins((compclick*j)+margem, (int)(height*0.1)+(i*altclick)+margem, compclick*(j+1)-margem, (i+1)*altclick-margem);
				lp.gravity=Gravity.TOP;
				b1.setLayoutParams(lp);
				buttons.add(b1);
				frame.addView(b1);
			}
		}
		// Walks columns outside and rows inside, but the slot index i + j*colunas is row-major;
		// blank slots and indexes past the level's list are skipped.
		for(int i=0;i<colunas[nivel];i++)
		{
			for(int j=0; j<linhas[nivel]; j++)
			{
				try {
					Log.v("erro imagem","nome: "+pastasnome.get(offsetfotos+botoes[nivel][(i)+(j)*colunas[nivel]]));
					if(pastasnome.get(offsetfotos+botoes[nivel][(i)+(j)*colunas[nivel]]).equalsIgnoreCase(""))
						continue;
					tecla = new AutoResizeTextView(this);
					tecla.setId(0);
					tecla.setBackgroundColor(Color.TRANSPARENT);
					tecla.setText(pastasnome.get(offsetfotos+botoes[nivel][(i)+(j)*colunas[nivel]]).toUpperCase());
					tecla.setTextColor(Color.parseColor("#4D4D4D"));
					tecla.setTypeface(tf);
					tecla.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					tecla.setTextSize(tamtexto);
					// The label takes the lower 40% of the cell and the icon fills the space above
					// it.
					tam = (int) (alt * 0.4f);
					lp = new LayoutParams(comp - 20, tam);
					lp.setMargins((comp * i) + 10, (int) (height * 0.1) + ((j + 1) * alt) - tam, (width - (comp * i)) - comp - 20, alt * (j + 1));
					lp.gravity = Gravity.TOP;
					tecla.setLayoutParams(lp);
					frame.addView(tecla);

					b1 = new ImageButton(this);
					b1.setBackgroundColor(Color.TRANSPARENT);
					b1.setId(0);

					b1.setImageBitmap(getPhoto(pastasnome.get(offsetfotos + botoes[nivel][(i) + (j) * colunas[nivel]])));

					lp = new LayoutParams(comp - 20, (int) ((float) alt - tam - 10));
					lp.setMargins((comp * i) + 10, (int) (height * 0.1) + (j * alt) + 10, (width - (comp * i)) - comp - 20, (alt * (j + 1)) - tam);
					lp.gravity = Gravity.TOP;
					b1.setLayoutParams(lp);
					b1.setScaleType(ImageView.ScaleType.FIT_CENTER);
					frame.addView(b1);
				}
				catch(Exception ccc)
				{
					continue;
				}
			}
		}
		// Area mode adds the areaclik view and the full-screen tap catcher; the area is 1/numarea
		// of the screen in each direction.
		if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0) {
			frame.addView(new areaclik(getApplicationContext()));
			areaclik.alt=height/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			areaclik.cmp=width/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
			lpp= new LayoutParams(width, height);
			lpp.setMargins(0, 0,width, height);
			lpp.gravity=Gravity.TOP;
			btarea.setLayoutParams(lpp);
			frame.addView(btarea);
		}
		else if(PriveTix.varrimento)
		{
			// Scanning mode adds the highlight, the optional orange bar and a full-screen
			// transparent button whose taps go to onClick.
			btvar = new Button(this);
			btvar.setBackgroundResource(R.drawable.varrimento);
			lpp = new LayoutParams(width, altclick);
			lpp.setMargins(0, (int)(height*0.1f), width, (int)(height*0.1f)+altclick);
			lpp.gravity = Gravity.TOP;
			btvar.setLayoutParams(lpp);
			frame.addView(btvar);

			if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
				feedbackY = (int) (height * 0.1);
				btvarfeedback = new ImageButton(this);
				btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
				lpp = new LayoutParams(width, 50);
				lpp.setMargins(0, 0, width, 5);
				lpp.gravity = Gravity.TOP;
				btvarfeedback.setLayoutParams(lpp);
				frame.addView(btvarfeedback);
			}
			lpp= new LayoutParams(width, height);
			lpp.setMargins(0, 0,width, height);
			lpp.gravity=Gravity.TOP;
			btok.setLayoutParams(lpp);
			buttonEffect(btok);
			frame.addView(btok);
			// With cliqueParaComecarVar set, scanning starts paused and hidden until the first tap
			// reaches onClick's wake-up branch.
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar)
			{
				down=true;
				esperaclique=true;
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
		else
		{
			// Direct mode adds a transparent button over each region, with an id equal to its
			// index in buttons.
			int num = 0;
			for (int i = 0; i < linhasclick[nivel]; i++)
			{
				for (int j = 0; j < colunasclick[nivel]; j++)
				{
					Context context = getApplicationContext();
					bt = new Button(context);
					bt.setBackgroundColor(Color.TRANSPARENT);

					bt.setId(num);
					lp = new LayoutParams(compclick - 10, altclick - 20);
					lp.setMargins((compclick * j) + 10, (int) (height * 0.1) + (i * altclick) + 10, compclick * (j+1), ((i+1) * altclick) - 10);
					lp.gravity = Gravity.TOP;
					bt.setLayoutParams(lp);
					buttonEffect(bt);
					bt.setOnClickListener(this);
					frame.addView(bt);
					num++;
				}
			}
		}
		// The black cover is added last so that it lies above every other view once it is
		// enlarged.
		frame.addView(btpreto);
	}

	@Override
	protected void onPause() 
	{		
		try
		{
			// Leaving in any way other than this activity's own navigation (saiu), and outside a
			// call, sets the shared close flag and ends the activity.
			if(!saiu && !PriveTix.chamada)
			{
				PriveTix.fechar=true;
				finish();
			}
		}
		catch(Exception ee)
		{}
		super.onPause();
	}
	@Override
	public void onDestroy() 
	{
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
		if(talker!=null){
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
		if(timerfechar!=null)
		{
			timerfechar.cancel();
			timerfechar=null;
		}
		// Puts back the speakerphone state and audio mode saved in onCreate.
		if(fez)
		{
			manager.setSpeakerphoneOn(spek);
			manager.setMode(mode);
		}
		super.onDestroy();
	}
	public Bitmap getPhoto(String caminho)
	{

		Bitmap bmp;
		// Maps a key name to its icon by case-insensitive comparison with the localized labels;
		// every folder gets the same folder icon.
		if(caminho.equalsIgnoreCase(getString(R.string.inicio)))
			bmp= BitmapFactory.decodeResource(getResources(), R.drawable.inicio);
		else if(caminho.equalsIgnoreCase(getString(R.string.anterior)))
			bmp= BitmapFactory.decodeResource(getResources(), R.drawable.tras);
		else if(caminho.equalsIgnoreCase(getString(R.string.seguinte)))
			bmp= BitmapFactory.decodeResource(getResources(), R.drawable.frente);
		else if(caminho.equalsIgnoreCase(getString(R.string.tirar_foto)))
			bmp= BitmapFactory.decodeResource(getResources(), R.drawable.camera);
		else
			bmp=BitmapFactory.decodeResource(getResources(), R.drawable.folder);
		return bmp;
	}
	public Bitmap decodeFile(String caminho)
	{
		try
		{
			//decode image size
			o = new BitmapFactory.Options();
			// The first pass reads only the image bounds, so the sample size can be chosen before
			// decoding any pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(caminho,o);
			//Find the correct scale value. It should be the power of 2.
			final int REQUIRED_WIDTH=comp;
			final int REQUIRED_HIGHT=alt;
			int scale=1;
			// Doubles the scale while both halved sides still reach the cell size; 4000x3000 with
			// a 480x450 cell gives scale 4 and a 1000x750 bitmap.
			while(o.outWidth/scale/2>=REQUIRED_WIDTH && o.outHeight/scale/2>=REQUIRED_HIGHT)
				scale*=2;
			o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			return BitmapFactory.decodeFile(caminho, o2);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * Shows a press in orange and pauses scanning while the finger is down; the highlighted region
	 * is the view's id in direct mode, or var when scanning is inside a row.
	 */
	public static void buttonEffect(View button){
		button.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						Log.v("botoes","down");
						down=true;
						if(!PriveTix.varrimento) {
							buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
							buttons.get(v.getId()).invalidate();
						}
						else
						{
							if(escolheu)
							{
								buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
								buttons.get(var).invalidate();
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						Log.v("botoes","UP");
						down = false;
						if(!PriveTix.varrimento) {
							buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
							buttons.get(v.getId()).invalidate();
						}
						else
						{
							if(escolheu)
							{
								buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
								buttons.get(var).invalidate();
							}
						}
						break;
					}
				}
				// Returning false lets the click listener still receive the tap.
				return false;
			}
		});
	}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int action = event.getAction();
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			{
				if (action == KeyEvent.ACTION_UP) {
					// A headset or play/pause key acts as a switch: in area mode it feeds a
					// synthetic tap to the area catcher, and in scanning mode it clicks the
					// full-screen button.
					if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0) {
						btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
						btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
						// Clears the pause that onKeyDown set when the key went down.
						down=false;
					}
					else if(PriveTix.varrimento)
					{
						btok.callOnClick();
						down=false;
					}
					else
						return super.onKeyUp(keyCode, event);
				}
				return true;
			}
			case KeyEvent.KEYCODE_BACK:
			{
				// saiu marks this exit as intended, so onPause will not raise the shared close
				// flag.
				startActivity(new Intent(this, Menuinicial.class));
				saiu = true;
				finish();
				return true;
			}
			default:
            return super.onKeyUp(keyCode, event);
		}
    	
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			{
				// Holding the switch key pauses scanning until key up.
				if (action == KeyEvent.ACTION_DOWN) {
					down = true;
				}
				return true;
			}
			case KeyEvent.KEYCODE_BACK:
			{
				// Back is consumed on key down so that only the key-up handler acts.
				return true;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Compacts the current level's slot list, dropping slots whose name on the current page is
	 * blank; [0..7] with slots 5 to 7 blank becomes [0..4].
	 */
	void removeinvisivel()
	{
		auxlist.clear();
		for(int z=0;z<botoes[nivel].length;z++)
		{
			if(!pastasnome.get(offsetfotos+botoes[nivel][z]).equals("")) {
				auxlist.add(botoes[nivel][z]);
			}
		}
		botoes[nivel]=new int[auxlist.size()];
		for(int z=0;z<botoes[nivel].length;z++)
			botoes[nivel][z]=auxlist.get(z);
	}
	void clicar(int id)
	{
		nivel++;
		// Keys per row of the previous level, rounded up by adding 0.9: 8 keys in 2 rows give 4.
		numlinhas = (int) ((float) (botoes[nivel - 1].length) / (float) linhas[nivel - 1] + 0.9f);
		// Keys per region within a row: 4 keys over 4 region columns give 1; over 2 region
		// columns, 2.
		numbotao = (int) ((float) numlinhas / (float) colunasclick[nivel - 1] + 0.9f);
		numvezes=colunas[nivel-1]-colunasclick[nivel-1];
		auxlist.clear();
		// escolhe as teclas do nivel anterior que ficam debaixo da tecla clicada
		for(int i=0; i<=(linhas[nivel-1]-linhasclick[nivel-1]);i++)
		{
			for(int j=0; j<numbotao;j++)
			{
				// With a 1x2 region grid over 8 keys, region 1 gives slot indexes 2, 3, 6 and 7
				// (its half of each row); with a 2x4 grid, region 5 gives only 5.
				if(id/colunasclick[nivel-1]>0)
				{
					idd=((id/colunasclick[nivel-1])*numlinhas)+(((id-colunasclick[nivel-1])*numbotao)+(numlinhas*i))+j;
				}
				else
				{
					idd=((id)*numbotao)+(numlinhas*i)+j;
				}
				Log.v("teste id", "id "+idd);

				if (idd < botoes[nivel - 1].length)
				{
					// Keeps only indexes inside the region's own row band, so a region's keys do
					// not spill into the next row.
					if( idd<((id/colunasclick[nivel-1])+1)*numlinhas+(numlinhas*i))
					{
						Log.v("qual o id", "id " + idd);
						auxlist.add(idd);
					}
				}
			}
		}
		botoes[nivel]=new int[auxlist.size()];
		Log.v("tamanho", "tam " + auxlist.size());
		for(int k=0; k<auxlist.size();k++)
		{
			// The chosen positions are mapped through the previous level's list, so botoes always
			// holds page slots and not positions.
			botoes[nivel][k]=botoes[nivel-1][auxlist.get(k)];
		}
		// When no key was chosen, the level is undone in the else branch below.
		if(auxlist.size()>0)
		{
			removeinvisivel();
			Log.v("teste ", "clicou branco " + botoes[nivel].length);
			// When only blank slots were chosen, the level resets to 0.
			if (botoes[nivel].length==0)
			{
				nivel=0;
			}
			else
			{
				if(botoes[nivel].length==1)
				{
					Log.v("clicou", "id " + botoes[nivel][0]);
					// Slot 7 is a folder only on a single eight-slot page; otherwise it is next,
					// which wraps back to the first page after the last one.
					if(botoes[nivel][0]==7)
					{
						//proxima colecao
						if(8==pastasnome.size())
						{
							inte = new Intent(this,Fotos.class);
							inte.putExtra("caminho",pastaslink.get(offsetfotos+botoes[nivel][0]));
							inte.putExtra("nome",pastasnome.get(offsetfotos+botoes[nivel][0]));
							startActivity(inte);
							saiu=true;
							finish();
						}
						else {
							offsetfotos+=8;
							if(offsetfotos ==pastasnome.size() )
								offsetfotos=0;
						}
					}
					else
					{
						// Slot 0 goes to the previous page, or home when already on the first
						// page.
						if(botoes[nivel][0]%8==0)
						{
							//anterior
							if(offsetfotos>7)
								offsetfotos=offsetfotos-8;
							else {
                                //inicio
                                startActivity(new Intent(this, Menuinicial.class));
                                saiu = true;
                                finish();
                            }
						}
						else
						{
							if (pastasnome.get(offsetfotos+botoes[nivel][0]).equals(getString(R.string.tirar_foto)))
							{
								//tira foto
								inte = new Intent(this, Camara.class);
								startActivity(inte);
								saiu = true;
								finish();
							} else {

								inte = new Intent(this, Fotos.class);
								inte.putExtra("caminho", pastaslink.get(offsetfotos+botoes[nivel][0]));
								inte.putExtra("nome", pastasnome.get(offsetfotos+botoes[nivel][0]));
								startActivity(inte);
								saiu = true;
								finish();
							}
						}
					}
					// Whatever the action, the next drawing starts at the top level.
					nivel=0;
				}
				else if (botoes[nivel].length <= 2)
				{
					// Later levels use 1x2 for up to 2 keys, 2x2 for up to 4 and 2x4 otherwise.
					linhas[nivel] = 1;
					colunas[nivel] = 2;
				}
				else if (botoes[nivel].length <= 4)
				{
					linhas[nivel] = 2;
					colunas[nivel] = 2;
				}
				else
				{
					linhas[nivel] = 2;
					colunas[nivel] = 4;
				}
				desenhar();
			}
		}
		else
		{
			// An empty selection returns to the level that was clicked.
			nivel--;
		}
	}

	/**
	 * Nothing is done once the text-to-speech engine reports its status.
	 */
	@Override
	public void onInit(int status) {
    }
 }
