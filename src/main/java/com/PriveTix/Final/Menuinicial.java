package com.PriveTix.Final;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CallLog;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.PriveTix.comando.Comando;
import com.PriveTix.configuracoes.Configuracoes;
import com.PriveTix.escritasimbolos.TabelasComu;
import com.Magickey.PriveTix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Menuinicial extends Activity implements OnClickListener,
		OnInitListener, OnLongClickListener {

	String[] menunomes;
	int[] menuimg = { R.drawable.fast_contact, R.drawable.sms,
			R.drawable.chamadas_voz, R.drawable.chamadas_video,
			R.drawable.internet, R.drawable.texto_fala,
			R.drawable.tabelas_comunicacao, R.drawable.sair,
			R.drawable.gallery, R.drawable.comando, R.drawable.doc,
			R.drawable.chamadas_video };
	boolean[] menuvisibel = { true, true, true, false, true, true, true, true,
			true, true, true, true, true, true };
	int[][] botoes = new int[9][];
	public static int[] counts = new int[3];

	static boolean escolheu;
	int maxvar = 0;
	boolean passou = false;
	public static boolean entrei;
	AutoResizeTextView texto;
	int comp = 0;
	int alt = 0;
	int tam = 0;
	int id = 0;
	int tamtexto = 75;
	int feedbackX;
	int feedbackY;
	int compclick = 0;
	int altclick = 0;
	int[] linhas = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
	int[] colunas = { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
	static int[] colunasclick = {4,4,4,4,4,4,4,4,4};
	static int nivel;
	int[] ofset = {0,0,0,0,0,0,0,0,0};
	int[] linhasclick = {4,4,4,4,4,4,4,4,4};
	static int numlinha;
	FrameLayout.LayoutParams lp;
	Rect rec = new Rect();
	Paint p = new Paint();
	public static int width,height;
	FrameLayout frame;
	ImageButton b1;
	LinearLayout featureLayout;
	Typeface tf;
	int numid=0;
	public static boolean refresh;
	int numbotao =0;
	int numlinhas = 0;
	int margem;
	Boolean apagou = false;
	TextToSpeech talker;
	static boolean down = false;
	int numfeedback;
	WindowManager.LayoutParams janela;
	Intent ourIntent;
	boolean cima=false,baixo=false;
	int saltox=0,saltoy=0,intervalo = 50;
	CountDownTimer timer,timerfeedback,timerarea,timerrefresh,timerdesliga;
	ImageButton ibconf,btarea,btvarfeedback;
	int aux,mode;
	Calendar ultimo;
	int contar=-1;
	AudioManager manager;
	boolean spek;
	boolean esperaclique = false,fez;
	
	File fileini,filini;
	TextView tvtexto;
	public static int var=0;
	float vezes ;
	Button btvar,btok,btpreto,btconf,btokini,bt;
	Dialog dialog;
	FrameLayout.LayoutParams lpp, lp2;
	ArrayList<Integer> auxlist = new ArrayList<Integer>();
	public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	float valorluz;
	long ultimotempo;
	int numvezes = 0;
	MySQLiteHelper db;
	int idcoluna,idd=0;
	Boolean saiu=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saiu=false;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.v("teste" + PriveTix.utilizadores.size(), "id"
				+ PriveTix.idutilizador);

		if (PriveTix.utilizadores.size()<1) {
			ourIntent = new Intent(this, PriveTix.class);
			startActivity(ourIntent);
			finish();
		} else {
			intervalo = PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
			menunomes = new String[] {
					getString(R.string.func_contactos_rapidos),
					getString(R.string.func_sms),
					getString(R.string.func_chamadas),
					getString(R.string.func_video_chamadas),
					getString(R.string.func_net),
					getString(R.string.func_texto_voz),
					getString(R.string.func_tabelas_comunic),
					getString(R.string.func_sair),
					getString(R.string.func_galeria).toUpperCase(),
					getString(R.string.comandomeo).toUpperCase(),
					getString(R.string.doc).toUpperCase(),
					getString(R.string.func_videos).toUpperCase() };

			db = new MySQLiteHelper(this);
			entrei= true;
			filini = new File(Environment.getExternalStorageDirectory()
					.getAbsoluteFile(), "/MagicContact");
			filini.mkdirs();
			fileini = new File(filini, "ini.bin");
			if(!PriveTix.varrimento){
				for(int i=0;i<linhasclick.length;i++){
					linhasclick[i] =PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
					colunasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
				}
				
			}else{
				linhasclick = new int[] {4,4,4,4,4,4,4,4,4} ;
				colunasclick = new int[] {4,4,4,4,4,4,4,4,4} ;
			}
			setContentView(R.layout.activity_menuinicial);
			tf = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto.ttf");
			
			
			try {
				menuvisibel = PriveTix.utilizadores
						.get(PriveTix.idutilizador).opcao;
			} catch (Exception e) {
				menuvisibel = new boolean[] { true, true, true, false, true,
						true, true, true, true, true, true, true, true, true,
						true };

			}

			botoes[0] = new int[] { 6, 5, 4, 8, 9, 10, 11, 7 };

			PriveTix.esperachamada = false;
			PriveTix.chamada = false;
			PriveTix.configuracoes = false;
			removeinvisivel();
			try{
				
				File fil = new File(Environment
						.getExternalStorageDirectory().getAbsoluteFile(),
						"/MagicContact");
				fil.mkdirs();
				File filcham = new File(fil, "chamadas.bin");
				if (menuvisibel[2]) {
					filcham.createNewFile();

				}else{
					filcham.delete();
				}
			
			}catch (Exception e) {
			};

	
		

			if (botoes[nivel].length == 1) {
				linhas[nivel] = 1;
				colunas[nivel] = 1;
			} else if (botoes[nivel].length == 2) {
				linhas[nivel] = 1;
				colunas[nivel] = 2;
			} else if (botoes[nivel].length <= 4) {
				linhas[nivel] = 2;
				colunas[nivel] = 2;
			} else if (botoes[nivel].length <= 6) {
				linhas[nivel] = 2;
				if(colunasclick[nivel]>2){
					colunas[nivel] = 3;
				}else{
					colunas[nivel] = 4;
				}
				
			}else if (botoes[nivel].length <= 8) {
				linhas[nivel] = 2;
				colunas[nivel] = 4;
			} else if (botoes[nivel].length <= 16) {
				linhas[nivel] = 4;
				colunas[nivel] = 4;
			}
			frame = (FrameLayout) this.findViewById(R.id.frame);
	
			margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					1, getResources().getDisplayMetrics());
			
		
			
			btok = new Button(this);
			btok.setBackgroundColor(Color.TRANSPARENT);
			btok.setOnClickListener(this);
			counts[1] = getchamadasnaoatendidas();
			counts[0]= getsmsnaolidas();
			counts[2]= 0;
	
			talker = new TextToSpeech(this, this);
			ultimo = Calendar.getInstance();
			fez= false;
			// route spoken feedback to the speaker while a wired headset is plugged in
			if(PriveTix.varrimento&&PriveTix.utilizadores.get(PriveTix.idutilizador).feedback){
				manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			 if(manager.isWiredHeadsetOn()&&!PriveTix.colunaligada()){
				  fez = true;
				   mode = manager.getMode();
					 spek = manager.isSpeakerphoneOn();
					
				        manager.setWiredHeadsetOn(false);   
				        
				        manager.setSpeakerphoneOn(true);
				        manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
				        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			 }
			
	
			}
			
			timer = new CountDownTimer(999999, PriveTix.tempo) {
				public void onTick(long millisUntilFinished) {
					try {
						if((Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis())>5000 ){
							if(nivel>0){
								nivel--;
								desenhar();
							}
							
							ultimo = Calendar.getInstance();
						}
						if (PriveTix.varrimento&&!down) {
				
							ultimo = Calendar.getInstance();
							if (escolheu) {
								if (!passou) {
									passou=true;
									btvar.setLayoutParams(buttons.get(var).getLayoutParams());
									if (PriveTix.utilizadores
											.get(PriveTix.idutilizador).feedback) {
										say(menunomes[botoes[nivel][var]]
												.replace("\n", " ").toLowerCase());
									}
								} else {
									var++;
									try{
										if(var>=botoes[nivel].length){
											var++;
										}
									}catch (Exception e) {}
									
									if (var == maxvar) {
										var = 0;
										if (linhasclick[nivel] > 1) {
											escolheu = false;
											numlinha = 0;
											lpp = new FrameLayout.LayoutParams(width,  altclick);
							
											lpp.setMargins(0,numlinha * altclick,  width,numlinha * altclick + altclick);
											lpp.gravity = Gravity.TOP;
											btvar.setLayoutParams(lpp);
											 vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) /
													 (float)PriveTix.tempo);
											
											feedbackY = numlinha * altclick;
											feedbackX =0;
												
										} else {
											escolheu = true;
											
											btvar.setLayoutParams(buttons.get(var).getLayoutParams());
											if (PriveTix.utilizadores
													.get(PriveTix.idutilizador).feedback) {
												say(menunomes[botoes[nivel][var]]
														.replace("\n", " ").toLowerCase());
											}
											 vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) /
													(float)PriveTix.tempo);
											 lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
											feedbackY = lpp.topMargin;
											feedbackX = lpp.leftMargin;
											
										}
									} else {
										try {


											btvar.setLayoutParams(buttons.get(var).getLayoutParams());
											if (PriveTix.utilizadores
													.get(PriveTix.idutilizador).feedback) {
												say(menunomes[botoes[nivel][var]]
														.replace("\n", " ").toLowerCase());
											}
											 vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) /
													 (float)PriveTix.tempo);
											 lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
											feedbackY = lpp.topMargin;
											feedbackX = lpp.leftMargin;
										} catch (Exception e) {
											var = 0;
											if (linhasclick[nivel] > 1) {
												escolheu = false;
												numlinha = 0;
												lpp = new FrameLayout.LayoutParams(width,  altclick);
								
												lpp.setMargins(0,numlinha * altclick,  width,numlinha * altclick + altclick);
												lpp.gravity = Gravity.TOP;
												btvar.setLayoutParams(lpp);
												 vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) /
														 (float)PriveTix.tempo);
													feedbackY = numlinha * altclick;
													feedbackX =0;
													
											} else {
												escolheu = true;
												
												btvar.setLayoutParams(buttons.get(var).getLayoutParams());
												if (PriveTix.utilizadores
														.get(PriveTix.idutilizador).feedback) {
													say(menunomes[botoes[nivel][var]]
															.replace("\n", " ").toLowerCase());
												}
												 vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) /
														 (float)PriveTix.tempo);
												 lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
												feedbackY = lpp.topMargin;
												feedbackX = lpp.leftMargin;
											}
										}

										
									}
								}

							} else {
								if(!passou){
									passou=true;
								}else{
								
								numlinha++;
								if (numlinha == linhasclick[nivel]) {
									numlinha = 0;
								}
								
								lpp = new FrameLayout.LayoutParams(width,  altclick);
				
								lpp.setMargins(0,numlinha * altclick,  width,numlinha * altclick + altclick);
								lpp.gravity = Gravity.TOP;
								btvar.setLayoutParams(lpp);
								 vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) /
										 (float)PriveTix.tempo);
								
								feedbackY = numlinha * altclick;
								feedbackX =0;
								}
					
							}

						}
					} catch (Exception e) {	}

				}

				public void onFinish() {
					start();
				}
			}.start();

			if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
				feedbackX=0;
				feedbackY=0;
				 vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) /
						(float)PriveTix.tempo);
				 vezes=(float) (vezes+1);
				if((int)(PriveTix.tempo/100)>=20){
					numfeedback = 100;
				}else{
					numfeedback = (int)(PriveTix.tempo/20);
				}
				
				timerfeedback = new CountDownTimer(999999, (int)((PriveTix.tempo/(numfeedback))+0.50f)) {
					public void onTick(long millisUntilFinished) {
					try{
						if (PriveTix.varrimento&&!down) {
							
				
							if (escolheu) {
					
									feedbackX+=buttons.get(var).getWidth()/((float)numfeedback*vezes);
									lpp = new FrameLayout.LayoutParams(margem*10,  altclick);
					
									
									lpp.setMargins(feedbackX, feedbackY, 0,0);
									lpp.gravity = Gravity.TOP;
									btvarfeedback.setLayoutParams(lpp);
							
					} else {
						
						feedbackY+=altclick/((float)numfeedback*vezes);
		
						
						lpp = new FrameLayout.LayoutParams(width,  margem*10);
		
						
						lpp.setMargins(feedbackX,feedbackY,0, 0);
						lpp.gravity = Gravity.TOP;
						btvarfeedback.setLayoutParams(lpp);
				
				}}
						}catch(Exception e){}
				
					}

					public void onFinish() {
						start();
					}
				}.start();
			}

			if (PriveTix.utilizadores
						.get(PriveTix.idutilizador).numarea > 0) {
					btarea = new ImageButton(this);
					btarea.setBackgroundColor(Color.TRANSPARENT);
					
					btarea.setOnTouchListener(new View.OnTouchListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							ultimotempo = Calendar.getInstance().getTimeInMillis();
							if (event.getAction() == MotionEvent.ACTION_UP
									&& !areaclik.espera) {
								if (cima) {
									cima = false;
								} else if (baixo) {
									baixo = false;
								} else if(areaclik.fazerx||areaclik.fazery){
									
									if(areaclik.arrayx==0){
										areaclik.fazerx= true;
									}else if(areaclik.arrayy==0){
										areaclik.fazerx= false;
										areaclik.esp = Calendar.getInstance();
										areaclik.ultim = Calendar.getInstance();
										areaclik.esp.add(Calendar.MILLISECOND, 1000);

										areaclik.espera = true;
									
									}else{
										areaclik.fazerx=false;
										areaclik.fazery =false;
										final float pontoX=areaclik.x+areaclik.arrayx+0;

										final float pontoY=areaclik.y+areaclik.arrayy+0;
										areaclik.arrayx =0;
										areaclik.arrayy =0;
										if (descobreidclique(pontoX, pontoY)>-1) {	
										
											clicar(var);
											
										}
										
									}
									
								}else{
									// first press: start sweeping the selection area horizontally around the touch
									areaclik.arrayx =0;
									areaclik.arrayy =0;
									saltox=(int) (areaclik.cmp*0.01f);
									saltoy=(int) (areaclik.alt*0.01f);
									if(saltox<1){
										saltox =1;
									}
									if(saltoy<1){
										saltoy =1;
									}
									areaclik.fazerx= true;
									areaclik.x = event.getRawX()-areaclik.cmp/2;
									if(areaclik.x<0){
										areaclik.x=0;
									}else if(areaclik.x+areaclik.cmp>width){
										areaclik.x =  width-areaclik.cmp;
									}
									areaclik.y = event.getRawY()-areaclik.alt/2;
									if(areaclik.y<0){
										areaclik.y=0;
									}else if(areaclik.y+areaclik.alt>height){
										areaclik.y =  (int) (height-areaclik.alt);
									}
								}
								return true;
							}else if (event.getAction() == MotionEvent.ACTION_UP&& areaclik.espera) {
								
					
									areaclik.espera=false;
									areaclik.fazerx=false;
									areaclik.fazery =false;
									final float pontoX=areaclik.x+areaclik.arrayx+0;

									final float pontoY=areaclik.y+areaclik.arrayy+5+0;
									areaclik.arrayx =0;
									areaclik.arrayy =0;
									if (descobreidclique(pontoX, pontoY)>-1) {	
										
										clicar(var);
										
									}
									
								
								
								return true;
							}
							return false;

						}
					});

					timerarea = new CountDownTimer(999999, intervalo) {
						public void onTick(long millisUntilFinished) {
							if (!down) {
							
									if (areaclik.fazerx) {
										areaclik.arrayx += saltox;
										if (areaclik.arrayx >= areaclik.cmp) {
											areaclik.arrayx = 0;
											areaclik.fazerx = false;
											areaclik.fazery = false;
											escolheu=false;
											
										}

									} else if (areaclik.fazery) {
										
										areaclik.arrayy += saltoy;
										if (areaclik.arrayy >= areaclik.alt) {
											areaclik.arrayx = 0;
											areaclik.arrayy = 0;
											areaclik.fazery = false;
											escolheu=false;
										}

									}

							}

						}

						public void onFinish() {
							start();
						}
					}.start();
				}

			timerrefresh = new CountDownTimer(999999, 750) {
				public void onTick(long millisUntilFinished) {
					if(contar>0){
						contar--;
						btokini.setText(getString(R.string.irapp)+" ("+contar+")");
						if(contar==0){
							btokini.performClick();
						}
					}
					
					if (refresh) {
					
						refresh = false;
							desenhar();
					
					}
				}

				public void onFinish() {
					start();
				}
			}.start();
	

			ultimotempo = Calendar.getInstance().getTimeInMillis();
			janela = getWindow().getAttributes();
			
			valorluz = janela.screenBrightness;
			apagou = false;
		
			btpreto = new Button(this);
			btpreto.setBackgroundColor(Color.BLACK);
			btpreto.setOnClickListener(this)	;
			lp = new FrameLayout.LayoutParams(0,0);
			lp.setMargins(0, 0,0, 0);
			lp.gravity = Gravity.TOP;
			btpreto.setLayoutParams(lp);
	
					
		
			// dims the screen and covers it with a black button after the idle timeout
			timerdesliga = new CountDownTimer(999999, 750) {
				public void onTick(long millisUntilFinished) {
					if((Calendar.getInstance().getTimeInMillis()-ultimotempo)>=
							PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga){
						janela.screenBrightness = 0.1f;
						getWindow().setAttributes(janela);
						apagou = true;
						lp = new FrameLayout.LayoutParams(width,height);
						lp.setMargins(0,0, 0, 0);
						lp.gravity = Gravity.TOP;
						btpreto.setLayoutParams(lp);
						
						down =true;
					
					}
				
				}
				
				public void onFinish() {
					start();
				}
			}.start();
	
			new CountDownTimer(999999, 750) {
				public void onTick(long millisUntilFinished) {

					if(PriveTix.fechar){
						finish();
					}
				}

				public void onFinish() {
					start();
				}
			}.start();
	
		}
		
	
		

	}
	
	int descobreidclique(float x,float y){
		for(int i=0;i<buttons.size();i++){
			lpp = (FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
			Log.v("descobre "+x+" y "+y,"left "+lpp.leftMargin+" right "+lpp.rightMargin+" id:"+buttons.get(i).getId());
			if(x>=lpp.leftMargin&&x<=lpp.leftMargin+ lpp.width&&y>=lpp.topMargin&&y<=lpp.topMargin+lpp.height){
				var = i;
				return i;
			}
		}
		return -1;
	}
	void removeinvisivel(){
		auxlist.clear();
		for(int i=0;i<botoes[nivel].length;i++){
			if(menuvisibel[botoes[nivel][i]]){
				auxlist.add(botoes[nivel][i]);
			}
		}
		botoes[nivel] = new int[auxlist.size()];

		for(int i=0;i<botoes[nivel].length;i++){
			botoes[nivel][i]= auxlist.get(i);
		}
		
	}
	   public static void buttonEffect(View button){
		   button.setOnTouchListener(new OnTouchListener() {

			   public boolean onTouch(View v, MotionEvent event) {
				   switch (event.getAction()) {
				   case MotionEvent.ACTION_CANCEL: break;
				   case MotionEvent.ACTION_UP: {
					   Log.v("botoes", "UP");
					   Menuinicial.down = false;
					   if(!PriveTix.varrimento){
							buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2")); 
							buttons.get(v.getId()).invalidate();
						}else{
							if(escolheu){
								buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2")); 
								buttons.get(var).invalidate();
							}
						}
					   break;
					   }
				   case MotionEvent.ACTION_DOWN: {
					   Log.v("botoes", "down");
						 Menuinicial.down = true;
					 if(!PriveTix.varrimento){
							buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600")); 
							buttons.get(v.getId()).invalidate();
						}else{
							if(escolheu){
								buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600")); 
								buttons.get(var).invalidate();
							}
						}
				  
				   break;}

				   }

				   return false;

			   }

			   });
		   }
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
		
			if (hasFocus == true) {

				width = frame.getWidth();
				height = frame.getHeight();
				counts[1] = getchamadasnaoatendidas();
				counts[0]= getsmsnaolidas();
				counts[2]= 0;
				tamtexto = ((width - height) / 10) - 20;
				if(tamtexto<30){
					tamtexto=30;
				}
					desenhar();

				if(!fileini.exists()&&!PriveTix.mostroudialog){
					abrirdialog();
					
				}
			}

		}
		

	

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	
		final int action = event.getAction();


		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			if (action != KeyEvent.ACTION_UP) {
				return true;
			}
			if (PriveTix.utilizadores
					.get(PriveTix.idutilizador).numarea > 0) {
				btarea.dispatchTouchEvent( MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0 ) );
				btarea.dispatchTouchEvent( MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0 ) );
				down = false;
				return true;
			}
			if(PriveTix.varrimento){
				btok.callOnClick();
				down = false;
				return true;
			}

		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		final int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			
			if (action == KeyEvent.ACTION_DOWN) {
			
				 down =true;
			}

			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	

	@Override
	public void onInit(int status) {
		
		
	}
	
	 public void say(String text2say){
   	
   	talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
   }
	

	
	@Override
	public void onDestroy() {
		try {
			entrei=false;
			if (talker != null) {
				talker.stop();
				talker.shutdown();
			}
			if(fez){
				manager.setSpeakerphoneOn(spek);
				manager.setMode(mode);
			}
			
			
			if(timer!=null){
				timer.cancel();
				timer = null;
			}
			if(timerfeedback!=null){
				timerfeedback.cancel();
				timerfeedback = null;
			}
			if(timerrefresh!=null){
				timerrefresh.cancel();
				timerrefresh = null;
			}
			if(timerdesliga!=null){
				timerdesliga.cancel();
				timerdesliga = null;
			}
			if(timerarea!=null){
				timerarea.cancel();
				timerarea = null;
			}
		} catch (Exception e) {

		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		try {
	
			if(!saiu&&!PriveTix.chamada){
				PriveTix.fechar = true;
				finish();
			}
			
	
		} catch (Exception e) {

		}
		super.onPause();
	}

	void desenhar() {
		
		if(linhasclick[nivel]==4&&linhas[nivel]==4){
			linhas[nivel]=3;
			linhasclick[nivel]=3;
		}
		if(colunas[nivel]%2!=0&&colunasclick[nivel]<colunas[nivel]){
			comp = width / (colunas[nivel]+1);
		}else{
			comp = width / colunas[nivel];
		}
		
		alt = height / linhas[nivel];
		
		if(linhasclick[nivel]>linhas[nivel]){
			linhasclick[nivel]=linhas[nivel];}
		if(colunasclick[nivel]>colunas[nivel]){
			colunasclick[nivel]=colunas[nivel];}
		if(linhasclick[nivel]>1){
			escolheu=false;
		}else{
			escolheu=true;
		}
		var = 0;
		numlinha = 0;
		passou = false;
		down = false;
		maxvar = colunasclick[nivel];
		Log.v("escolheu",""+escolheu);
		compclick = width / colunasclick[nivel];
		altclick = height / linhasclick[nivel];
		frame.removeAllViews();
		buttons.clear();
		id = 100;
		Log.v("teste linhas"+linhasclick[nivel],"colunas "+colunasclick[nivel]);
		for (int i = 0; i < linhasclick[nivel]; i++) {
			for (int j = 0; j < colunasclick[nivel]; j++) {
				if(linhas[nivel]==linhasclick[nivel]&&colunas[nivel]==colunasclick[nivel]){
					b1 = new ImageButton(getApplicationContext());
					b1.setBackgroundColor(
				 Color.parseColor("#F2F2F2"));
					lp = new FrameLayout.LayoutParams(
							compclick -(2 * margem ),(int) (altclick-( 2 * margem )));
					lp.setMargins((j * compclick+margem), (i * altclick+margem), width
							- ((j + 1) * compclick)-( 2 * margem ), (i + 1)
							* altclick-( 2 * margem ));
					lp.gravity = Gravity.TOP;
					b1.setLayoutParams(lp);
				
					buttons.add(b1);
					frame.addView(b1);
					id++;
				}else{
					b1 = new ImageButton(getApplicationContext());
					b1.setBackgroundColor(
					 Color.parseColor("#F2F2F2"));
					lp = new FrameLayout.LayoutParams(
							compclick - (2 * margem ),(int) (altclick-( 2 * margem )));
					lp.setMargins((j * compclick+margem), (i * altclick+margem), width
							- ((j + 1) * compclick)-(  2 * margem ), (i + 1)
							* altclick-( 2 * margem ));
					lp.gravity = Gravity.TOP;
					b1.setLayoutParams(lp);
					buttons.add(b1);
					frame.addView(b1);
					id++;
				}
			}		
		}
		Log.v("fez","1");
		for (int j = 0; j <colunas[nivel] ; j++) {
			for (int i = 0; i < linhas[nivel]; i++) {
				try {
					if(menuvisibel[botoes[nivel][j+(i*colunas[nivel])]]){
						Log.v("entrou","entrou");
						texto = new AutoResizeTextView(this);
						texto.setId(id);
						texto.setBackgroundColor(0);
						texto.setText(menunomes[botoes[nivel][j+(i*colunas[nivel])]]);
						texto.setTextColor(Color.parseColor("#4D4D4D"));
						texto.setTypeface(tf);
						texto.setGravity(Gravity.CENTER);
						texto.setTextSize(tamtexto);
						tam = (int) (alt * ((float) 0.4));
						
						lp2 = new FrameLayout.LayoutParams(comp-20, (int) tam);
						lp2.setMargins((j * comp+10), ((i+1)  * alt) - tam, width
								- (j * comp) - comp-20, (i+1)  * alt);
						lp2.gravity = Gravity.TOP;
						texto.setLayoutParams(lp2);
						frame.addView(texto);
						id++;
						b1 = new ImageButton(this);
						b1.setBackgroundColor(0);
						b1.setId(id);
						b1.setImageResource(menuimg[botoes[nivel][j+(i*colunas[nivel])]]);
	
						lp = new FrameLayout.LayoutParams(comp-20, 
								(int) (alt - tam - 10));
						lp.setMargins((j * comp+10), i * alt+10, width - (j * comp)
								- comp-20,( i+1)  * alt - (int) tam);
						lp.gravity = Gravity.TOP;
						b1.setLayoutParams(lp);
						b1.setScaleType(ImageView.ScaleType.FIT_CENTER);
						frame.addView(b1);
						
						id++;
	
					}
				
				} catch (Exception e) {
					Log.v("erro imagem","erro "+e);
				}

			}
		}

		Log.v("fez","2");
		// badges with the unread/missed counts on the first options
		for (int i = 0; i < linhas[nivel]; i++) {
			for (int j = 0; j < colunas[nivel]; j++) {
				try {
					if ((botoes[nivel][j+(i*colunas[nivel])]-1>2)||(botoes[nivel][j+(i*colunas[nivel])]-1<0)||!menuvisibel[botoes[nivel][j+(i*colunas[nivel])]]||counts[botoes[nivel][j+(i*colunas[nivel])]-1]==0) {
					} else {
						   texto = new AutoResizeTextView(this);
						   texto.setId(12);
						   texto.setBackgroundResource(R.drawable.bola);
						   texto.setText(""+counts[botoes[nivel][j+(i*colunas[nivel])]-1]);
						   texto.setTextColor(Color.WHITE);
						   texto.setTextSize(tamtexto);
						   texto.setGravity(Gravity.CENTER);
						   lp2 = new FrameLayout.LayoutParams(55, 55);
						   lp2.setMargins((int)((j*comp)+(comp*0.8f)), (int)((i*alt)+(alt*0.1f)), ((int)((j*comp)+(comp*0.8f))+55), ((int)((i*alt)+(alt*0.1f))+55));
						   lp2.gravity = Gravity.TOP;
						   texto.setLayoutParams(lp2);
						   frame.addView(texto);
					}
				} catch (Exception e) {
				}
			
			
			}
		}
		Log.v("fez","3");
		if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea>0){
			frame.addView(new areaclik(getApplicationContext()));
			
			areaclik.alt = height/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea ;
			areaclik.cmp = width/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea ;
			lpp = new FrameLayout.LayoutParams(width,  height);
			lpp.setMargins(0,0, width,  height);
			lpp.gravity = Gravity.TOP;
			btarea.setLayoutParams(lpp);
			frame.addView(btarea);
			

		}else
		if(!PriveTix.varrimento){
		id=0;
		for (int i = 0; i < linhasclick[nivel]; i++) {
			for (int j = 0; j < colunasclick[nivel]; j++) {
				if(linhas[nivel]==linhasclick[nivel]&&colunas[nivel]==colunasclick[nivel]){
					bt = new Button(getApplicationContext());
					bt.setBackgroundColor(
				 Color.TRANSPARENT);
					bt.setId(id);
					lp = new FrameLayout.LayoutParams(
							compclick -20,(int) (altclick-10));
					lp.setMargins((j * compclick+10), (i * altclick+10), width
							- ((j + 1) * compclick)-20, (i + 1)
							* altclick);
					lp.gravity = Gravity.TOP;
					bt.setLayoutParams(lp);
					bt.setOnClickListener(this);
					if(PriveTix.utilizadores.get(PriveTix.idutilizador).acessoconfig){
						bt.setOnLongClickListener(this);
					}
					bt.bringToFront();
					buttonEffect(bt);
					frame.addView(bt);
				}else{
					bt = new Button(getApplicationContext());
					bt.setBackgroundColor(
					 Color.TRANSPARENT);
					bt.setId(id);
					lp = new FrameLayout.LayoutParams(
							  compclick -20, (int) (altclick-10));
					lp.setMargins((j * compclick+10), (i * altclick+10), width
							- ((j + 1) * compclick)-20, (i + 1)
							* altclick);
					lp.gravity = Gravity.TOP;
					bt.setLayoutParams(lp);
					bt.setOnClickListener(this);
					if(PriveTix.utilizadores.get(PriveTix.idutilizador).acessoconfig){
						bt.setOnLongClickListener(this);
					}
					bt.bringToFront();
					buttonEffect(bt);
					frame.addView(bt);
				}
				id++;
		}
		}
			
		}else{
			btvar = new Button(this);
			if (Build.VERSION.SDK_INT >= 16)
			{
				    btvar.setBackground(getResources().getDrawable(R.drawable.varrimento));
			}else
			{
				   btvar.setBackgroundDrawable(getResources().getDrawable(R.drawable.varrimento));
			}
		
		
			
			lpp = new FrameLayout.LayoutParams(width,  altclick);
			lpp.setMargins(0,0, width,  altclick);
			lpp.gravity = Gravity.TOP;
			btvar.setLayoutParams(lpp);
			frame.addView(btvar);
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
				btvarfeedback = new ImageButton(this);
				btvarfeedback.setBackgroundColor(
				 Color.parseColor("#FF6600"));
				lpp = new FrameLayout.LayoutParams(width,  50);
				lpp.setMargins(0,0, width,5);
				lpp.gravity = Gravity.TOP;
				btvarfeedback.setLayoutParams(lpp);
				frame.addView(btvarfeedback);
			}
			lpp = new FrameLayout.LayoutParams(width,  height);
			lpp.setMargins(0,0, width,  height);
			lpp.gravity = Gravity.TOP;
			btok.setLayoutParams(lpp);
			buttonEffect(btok);
			frame.addView(btok);	
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar){
				down  = true;
				esperaclique = true;
				try{
					btvar.setVisibility(View.INVISIBLE);
					}catch(Exception e){}
					try{
					btvarfeedback.setVisibility(View.INVISIBLE);
					}catch(Exception e){}
			}
		}
	
		frame.addView(btpreto);
	}

	

	@Override
	public void onClick(View v) {
		Log.v("clicou","clicou");
		ultimotempo = Calendar.getInstance().getTimeInMillis();
		if(apagou||esperaclique){
			janela.screenBrightness = valorluz;
			getWindow().setAttributes(janela);
			apagou = false;
			down =false;
			lp = new FrameLayout.LayoutParams(0,0);
			lp.setMargins(0,0, 0,0);
			lp.gravity = Gravity.TOP;
			btpreto.setLayoutParams(lp);
			esperaclique=false;
			try{
				btvar.setVisibility(View.VISIBLE);
			}catch(Exception e){}
			try{
			btvarfeedback.setVisibility(View.VISIBLE);
			}catch(Exception e){}
		}else{
			if (PriveTix.varrimento) {
				if (!escolheu) {
					if(linhasclick[nivel]>1){
						// a row was chosen: start scanning the buttons of that row
						var = colunasclick[nivel] * numlinha;
						maxvar = colunasclick[nivel]*(numlinha+1);
						escolheu = true;
						passou = false;
						
						btvar.setLayoutParams(buttons.get(var).getLayoutParams());
						
						 vezes = (float) ((PriveTix.tempo - (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis())) /
								(float)PriveTix.tempo);
						 vezes=(float) (vezes+1);
						lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
						feedbackY = lpp.topMargin;
						feedbackX = lpp.leftMargin;
						ultimo = Calendar.getInstance();
						return;
					}
				
				} 
				escolheu = false;
				passou = false;
				Log.v("clicou","id "+var);
				down = true;
				clicar(var);
				

			} else {
				 Log.v("clicou","id "+v.getId());
			
				clicar(v.getId());
			}
		}
		ultimo = Calendar.getInstance();
	}

	void clicar(int id){
		nivel++;
		numlinhas = (int) (((float) botoes[nivel-1].length / linhas[nivel-1])+0.90f);
		numbotao = (int) (((float) numlinhas/ (float)colunasclick[nivel-1])+0.90f);
		numvezes = colunas[nivel-1]-colunasclick[nivel-1];
		Log.v("num linha","num "+numlinhas);
		Log.v("num vezes","numvezes "+numvezes);
		Log.v("num botao","numbotao "+numbotao);
		Log.v("num por linha"," num: "+ (linhas[nivel-1]-linhasclick[nivel-1]));
		auxlist.clear();
		// collect the options of the previous level that fall inside the chosen area
		for(int i=0;i<=linhas[nivel-1]-linhasclick[nivel-1];i++){
			
			for(int j=0;j<numbotao;j++){
				Log.v("teste","2");
				if(linhas[nivel-1]!=linhasclick[nivel-1]){
					idd = (((numbotao*id)+(id/colunasclick[nivel-1])*(numlinhas+1))+((colunas[nivel-1])*i))+j;
				}else{
					idd = (((numbotao*id)+((numlinhas+1)*i))+j);
				}
				Log.v("teste id"+id,"id "+idd);
				if(idd<botoes[nivel-1].length){
					Log.v("qual o id","id "+idd);
					auxlist.add(idd);
				}
			}
			if(i+1==linhas[nivel-1]-linhasclick[nivel-1]){
				if(linhas[nivel-1]-linhasclick[nivel-1]>1){
					i++;
				}
				
			
			}
			
		}
		
		botoes[nivel] = new int[auxlist.size()];
		Log.v("tamanho","tam "+auxlist.size());
		for(int i=0;i<auxlist.size();i++){
			botoes[nivel][i]= botoes[nivel-1][auxlist.get(i)];
		}

		if(auxlist.size()>0){
			removeinvisivel();
			if(botoes[nivel].length==1){
				saiu =true;
				switch (botoes[nivel][0]) {
				case 0:
					ourIntent = new Intent(this, Contactrapid.class);
					startActivity(ourIntent);
					finish();
					break;
				case 1:
					ourIntent = new Intent(this, Sms.class);
					startActivity(ourIntent);
					finish();
					break;
				case 2:
					ourIntent = new Intent(this, Chamadas.class);
					startActivity(ourIntent);
					finish();
					break;
				case 4:
					ourIntent = new Intent(this, Favoritos.class);
					startActivity(ourIntent);
					finish();
					break;
				case 5:
					ourIntent = new Intent(this, Teclado.class);
					ourIntent.putExtra("opcao", "Falar");
					startActivity(ourIntent);
					finish();
					break;
				case 6:
					ourIntent = new Intent(this, TabelasComu.class);
					ourIntent.putExtra("perfil", PriveTix.ultimo);
					if (PriveTix.varrimento) {
						ourIntent.putExtra("tipo", "varrimento");
					} else {
						ourIntent.putExtra("tipo", "zonas");
					}
					startActivity(ourIntent);
					finish();
					break;
				case 7:
					PriveTix.saiu = true;
					finish();
					break;
				case 8:
					ourIntent = new Intent(this, Galeria.class);
					startActivity(ourIntent);
					finish();
					break;
				case 9:
					ourIntent = new Intent(this, Comando.class);
					ourIntent.putExtra("perfil", PriveTix.ultimocomando);
					startActivity(ourIntent);
					finish();
					break;
				case 10:
					ourIntent = new Intent(this, Ficheiros.class);
					startActivity(ourIntent);
					finish();
					break;
				case 11:
					ourIntent = new Intent(this, GaleriaVideo.class);
					startActivity(ourIntent);
					finish();
					break;
				default:
					break;
				}
				nivel = 0;
				
			} else if(botoes[nivel].length<=2){
				linhas[nivel]=1;
				colunas[nivel]=2;
				desenhar();
			}else  if(botoes[nivel].length<=4){
				linhas[nivel]=2;
				colunas[nivel]=2;
				desenhar();
			}else  if(botoes[nivel].length<=8){
				linhas[nivel]=2;
				colunas[nivel]=4;
				desenhar();
			}else if(botoes[nivel].length<=16){
				linhas[nivel]=4;
				colunas[nivel]=4;
				desenhar();
			}
		
		}else{
			nivel--;
		}
	
	}
	
	
	
	
	
	
	
	 int getchamadasnaoatendidas() {
			int a = 0;

			try {
				aux = 0;
			
				Cursor managedCursor = getContentResolver().query(
						CallLog.Calls.CONTENT_URI, null,
						android.provider.CallLog.Calls.NEW + " =1 AND "
								+ CallLog.Calls.TYPE + " = "
								+ CallLog.Calls.MISSED_TYPE, null,
						CallLog.Calls.DATE + " desc");
			

			managedCursor.moveToFirst();

			aux = managedCursor.getCount();
			
			managedCursor.close();
			

			} catch (Exception e) {
				return a;
		}
			a = aux;
			return a;
		}
		
		int getsmsnaolidas() {
		
			try {
				aux = db.devolvetodasnovas();
			} catch (Exception e) {
				return 0;
			}
			return aux;
		}
		
		@SuppressWarnings("deprecation")
		void abrirdialog() {
			PriveTix.mostroudialog = true;
			 dialog = new Dialog(Menuinicial.this);
			 featureLayout = (LinearLayout) View.inflate(Menuinicial.this, R.layout.alertdialog, null);
			 featureLayout.setMinimumWidth((int) (width*0.90f));
			tvtexto = (TextView)featureLayout.findViewById(R.id.tvtexto);
			tvtexto.setTypeface(tf);
			tvtexto.setMovementMethod(LinkMovementMethod.getInstance());
			 ibconf = (ImageButton)featureLayout.findViewById(R.id.ibconf);
			btokini= (Button)featureLayout.findViewById(R.id.btok);
			btokini.setTypeface(tf);
			btokini.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				
					dialog.dismiss();
					contar=-1;
			    	
				}
			});
			ibconf.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saiu = true;
						Intent conf = new Intent(Menuinicial.this,
								Configuracoes.class);
						conf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						conf.putExtra("menu", true);
						startActivity(conf);
						finish();
	              dialog.dismiss();   
	              contar=-1;
				}
			});
			
		
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(featureLayout);
	
			dialog.show();
			contar= 20;
			btokini.setText(getString(R.string.irapp)+" ("+contar+")");

		}

		@Override
		public boolean onLongClick(View v) {
			if (PriveTix.utilizadores.get(PriveTix.idutilizador).acessoconfig) {
				saiu = true;
				Intent conf = new Intent(this,
						Configuracoes.class);
				conf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				conf.putExtra("menu", true);
				startActivity(conf);
				finish();
			}
				
			return false;
		}

	
}
