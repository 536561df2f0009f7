/*
 * Shows recent call-log numbers as a grid of photo-and-name tiles and narrows the choice level by
 * level until one tile is left, which then starts a video call, returns to the start menu, or
 * opens a contact search or number keypad. onCreate fills the parallel lists numeros and numsms,
 * onWindowFocusChanged measures the screen and calls desenhar, and each tap or scan selection goes
 * through onClick to clicar, which builds the next level's tile list in botoes and redraws. In
 * scanning mode a repeating timer moves a highlight over rows and then cells, and a full-screen
 * button or one of two hardware keys confirms it. After 5 seconds without input the view steps
 * back one level. Static fields shared with buttonEffect, and flags imported from PriveTix, carry
 * state between these pieces.
 */
package com.PriveTix.Final;

import static com.PriveTix.PriveTix.chamadavideo;
import static com.PriveTix.PriveTix.fechar;
import static com.PriveTix.PriveTix.idutilizador;
import static com.PriveTix.PriveTix.tempo;
import static com.PriveTix.PriveTix.utilizadores;
import static com.PriveTix.PriveTix.varrimento;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.PriveTix.AutoResizeTextView;
import com.Magickey.PriveTix.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class ChamadasVideo extends  Activity  implements  OnClickListener {
	
	int index;
	/**
	 * Display entries: call-log numbers newest first, plus fixed labels at indexes 0, 3 and 7. An
	 * empty string marks a slot that is never drawn or selectable.
	 */
	ArrayList<String>  numeros=new ArrayList<String>();
	/**
	 * Badge text per entry, matched to numeros by index: the count of new missed calls as a
	 * string, or "0" for no badge.
	 */
	ArrayList<String>  numsms=new ArrayList<String>();
	int nummen;
	/**
	 * Per level, the numeros indexes shown on that level's tiles in row-major order. Level 0 is 0
	 * to 7, and clicar cuts each deeper level from the one above it.
	 */
	int[][] botoes =new int[9][];
	public  static  int width;
	public  static  int height;
	Intent intent;
	Intent ourIntent;
	int numfeedback;
	int id;
	int feedbackX;
	int feedbackY;
	/**
	 * Time of the last click or level step. The timer steps back a level once more than 5000 ms
	 * have passed since it.
	 */
	Calendar ultimo;
	ArrayList<Integer> auxlist=new ArrayList<Integer>();
	Button btok;
	int tempofeedback;
	int compclick = 0;
	int altclick = 0;
	/**
	 * Rows and columns of the click grid per level, which is the coarser grid the user actually
	 * selects from. Each click cell covers a block of the content grid.
	 */
	int[] linhasclick =new int[]{ 2, 2, 2, 2, 2, 2 , 2, 2, 2 };
	static int[] colunasclick =new int[]{ 4, 4, 4, 4, 4, 4 , 4, 4, 4 };
	/**
	 * Rows and columns of the content tile grid per level. clicar resizes the entry for a new
	 * level to fit how many tiles remain.
	 */
	int[] linhas = new int[]{ 2, 2, 2, 2, 2, 2 , 2, 2, 2 };
	int[] colunas= new int[]{ 4, 4, 4, 4, 4, 4 , 4, 4, 4 };
	/**
	 * Current depth. It is static, so onCreate resets it for each new activity.
	 */
	static int nivel = 0;
	/**
	 * Set false whenever the scan moves to a new stage, so the next tick leaves the highlight in
	 * place once before advancing it.
	 */
	boolean passou=false;
	/**
	 * True while a hardware key is held. Scanning ticks don't move the highlight meanwhile.
	 */
	boolean down=false;
	boolean cima=false;
	boolean baixo=false;
	int saltox=0;
	int saltoy=0;
	float vezes;
	ImageButton btvarfeedback;
	/**
	 * Scanning position: numlinha is the highlighted click row, var the highlighted click cell,
	 * and escolheu becomes true once scanning moves within a row rather than down the rows.
	 */
	static  int numlinha=0;
	static  int var=0;
	static boolean escolheu=false;
	ImageButton btarea;
	int tamtexto;
	CountDownTimer timerarea;
	int margem;
	Button btvar;
	/**
	 * Gray backgrounds of the click cells in row-major order. A click-cell index, an overlay
	 * button id and var all index this list.
	 */
	public static ArrayList<Button> buttons=new  ArrayList<Button>();
	ImageButton b1;
	CountDownTimer timer;
	CountDownTimer timerfeedback;
	CountDownTimer timerfechar;
	int comp;
	int alt;
	FrameLayout frame;
	FrameLayout.LayoutParams lpp;
	LinearLayout.LayoutParams ll;
	ImageView imagem;
	LinearLayout titulo;
	Button bt;
	Typeface tf;
	AutoResizeTextView tecla;
	int intervalo = 50;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		
		super.onCreate(savedInstanceState);
		// nivel is static and would otherwise keep the depth left by an earlier instance.
		nivel = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		// Without scanning, every level uses the user's own click grid. With scanning, each level
		// starts at 2 by 4, the same size as the content grid, so each click cell holds one tile.
		if(!varrimento){
			for (int i = 0; i < linhasclick.length; i++) {
				
				linhasclick[i] = utilizadores.get(idutilizador).linhas;
				colunasclick[i] = utilizadores.get(idutilizador).colunas;
			}
		}
		else{
			linhasclick =new int[]{ 2, 2, 2, 2, 2, 2 , 2, 2, 2 };
			colunasclick =new int[]{ 4, 4, 4, 4, 4, 4 , 4, 4, 4 };
		}
		
		setContentView(R.layout.activity_chamadas);
		
		 tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");


		 intervalo = utilizadores.get(idutilizador).tempolinhascolunas;
		 frame=(FrameLayout)findViewById(R.id.frame);
		 btok = new Button(this);
		 btok.setBackgroundColor(0x00000000);
		 // btok joins the frame only in scanning mode, where it covers the screen so that any tap
		 // confirms the highlighted cell.
		 btok.setOnClickListener(this);
	
		//************ nível 0 ****************
		
		 botoes[0]=new int[8];
		for (int i = 0; i < botoes[0].length; i++) {
			botoes[0][i]=i;
		}
     
		 Log.v("total de chamadas nao atendidas","num: "+getnaoatendidas());
		 // getchamadas must run before apagarnovas below, because it reads the per-number counts
		 // of new missed calls that apagarnovas then clears.
		 getchamadas();

		// Padding to five entries keeps the inserts at indexes 3, 7 and 8 in range. With numbers
		// A, B and C the list becomes INÍCIO, A, B, PESQUISAR CONTACTO, C, "", "", INTRODUZIR
		// NÚMERO, "", which fills six of the eight level-0 tiles.
		while(numeros.size()<5){
			numeros.add(numeros.size(),"");
			numsms.add(numsms.size(),"0");
		}
		

		 numeros.add(0,"INÍCIO");
		 numsms.add(0,"0");
		 numeros.add(3,"PESQUISAR CONTACTO");
		 numsms.add(3,"0");
		 numeros.add(7,"INTRODUZIR NÚMERO");
		 numsms.add(7,"0");
		 // Index 8 is always empty. clicar falls back to it for positions past the end of a level,
		 // so removeinvisivel drops them.
		 numeros.add(8,"");
		
		// One density-independent pixel in screen pixels, used as the tile spacing unit.
		margem=(int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		ultimo= Calendar.getInstance();
		
		// An empty argument marks every call-log row as no longer new.
		apagarnovas("");
		
		// Ticks every tempo ms. onFinish restarts it, so it keeps running until onDestroy cancels
		// it.
		timer = new CountDownTimer(999999,tempo){

			@Override
			public void onFinish() {
				this.start();
			}

			@Override
			public void onTick(long arg0) {
				
				// If idle for more than 5 s, go up one level and redraw, then restart the idle
				// clock so that each further step needs another 5 s.
				if(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()>5000){
					if(nivel>0){
						nivel--;
						desenhar();
					
					}
					ultimo= Calendar.getInstance();
				}
				
				if(varrimento){
					
					// Row stage: with more than one click row and no row chosen yet, the highlight
					// walks down the rows and wraps from the last row to the first.
					if(down==false){
				if((escolheu==false) && (linhasclick[nivel]!=1) ){
					if(passou==false){
					passou=true;}
					else{
						numlinha++;
						if(numlinha==linhasclick[nivel]){
							numlinha=0;
						}
						
						 lpp = new FrameLayout.LayoutParams(width, altclick);
						 lpp.setMargins(0,(int) ( height*0.10f) +numlinha*altclick, width, (int) ( height*0.10f)+numlinha*altclick+altclick);
						 lpp.gravity=Gravity.TOP;
						 btvar.setLayoutParams(lpp);
					}
				}
				else{
					// Cell stage: the first tick places the highlight on cell var. Later ticks
					// advance var toward maxvar, skipping indexes whose numeros entry is empty.
					if(passou==false){
						passou=true;
						 btvar.setLayoutParams( buttons.get( var ).getLayoutParams());
						 
						}
					else{

						var++;	
					
				try{
						// get runs before the bound test, so an index past the end of numeros
						// throws, and the caught exception simply ends the skipping.
						while(numeros.get(var).equals("") && var < maxvar){
					var++;	}
				} catch (Exception e) { 
					
						}
						
						// At the end of the row, var wraps to 0, the scan returns to row stage
						// when there are several rows, and the highlight moves back to the first
						// full row.
						if(var==maxvar){
							var=0;
							if(linhasclick[nivel]>1){
								escolheu=false;
							}
							numlinha=0;
							 lpp = new FrameLayout.LayoutParams(width, altclick);
							 lpp.setMargins(0,(int) ( height*0.10f) +numlinha*altclick, width, (int) ( height*0.10f)+numlinha*altclick+altclick);
							 lpp.gravity=Gravity.TOP;
							 btvar.setLayoutParams(lpp);
						}
						else{
						 btvar.setLayoutParams( buttons.get( var ).getLayoutParams());
						}
					}
				}}
				}	
			}
		}.start();


		// Polls the shared fechar flag every 750 ms and finishes the activity once the flag is
		// set.
		timerfechar = new CountDownTimer(999999,750){

			@Override
			public void onFinish() {
				this.start();
			}

			@Override
			public void onTick(long arg0) {
			if(fechar){
				finish();
			}
			}
		}.start();
		

	}
	
	
	
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// desenhar needs the screen size, which is read here, so the first draw happens on the
			// first focus gain. Each later focus gain redraws the current level.
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			
			// Text size comes from the side difference with a floor of 30. At 1280 by 720 it is
			// 560/10 − 20 = 36. In portrait the result is negative and becomes 30.
			tamtexto=((width-height)/10)-20;
			if(tamtexto<30){
				tamtexto=30;
			}
			

			desenhar();
		}
	}
	
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		int action=event.getAction();
		
	    // These two key codes act as a single switch. Key down only sets down, which pauses the
	    // scan, and key up does the selecting.
	    if (keyCode == 79||keyCode==85) {
	    	
	    	if(action!=KeyEvent.ACTION_UP){
	    		return true;
	    	}
	    	else{
	    		 // With a positive numarea and btarea present, a synthetic press and release go to
	    		 // btarea. Otherwise, in scanning mode, btok is clicked, confirming the highlight
	    		 // just as a screen tap would.
	    		 if(utilizadores.get(idutilizador).numarea>0 && btarea != null){
	    		 
				  btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				  btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				  down=false;
				  return true;
	    		 }
	    		 
	    		else if(varrimento){
	    		 
					  btok.callOnClick();
					  down=false;	
					  return true;
	    		}
	    	}
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action=event.getAction();

	   if (keyCode == 79||keyCode==85) {	
		   if(action==KeyEvent.ACTION_UP){
			   return true;}
		   // Consumed here so that the key never reaches the default handling.
		   if(action==KeyEvent.ACTION_DOWN){
			   down=true;}
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Rebuilds the whole frame for the current level: the title bar, the click-cell backgrounds,
	 * and tiles with photo, name and badge, followed by either the scan highlight with btok or one
	 * transparent button per click cell. It also resets the scanning state, so every redraw
	 * restarts the scan at the first row.
	 */
	void desenhar(){
	
    // Content tile size below the title bar, which takes the top 10% of the height. At 1280 by 720
    // with 2 by 4 tiles, comp is 320 and alt is (720 − 72)/2 = 324.
    comp=width/colunas[nivel];
	alt=(height-(int)(height*0.1))/linhas[nivel];
	
	nummen=numeros.size();
	
	// A click grid with more cells than the content grid is clamped to the content grid, so a
	// click cell never covers less than one tile.
	if(linhasclick[nivel]*colunasclick[nivel]>linhas[nivel]*colunas[nivel]){
		
		linhasclick[nivel]=linhas[nivel];
		colunasclick[nivel]=colunas[nivel];
	}
	
	// Several click rows start in row stage. A single row goes straight to cell stage, where var
	// runs up to maxvar, the column count.
	if(linhasclick[nivel]>1){
		escolheu=false;
	}
	else{
		escolheu=true;
	}
	var=0;
	
	numlinha=0;
	
	passou=false;
	maxvar=colunasclick[nivel];
	
	compclick =width/colunasclick[nivel];
	altclick =(height-(int)(height*0.1))/linhasclick[nivel];
	
	// buttons is cleared along with the views and refilled in the same row-major order as the
	// overlay ids assigned below.
	frame.removeAllViews();
	buttons.clear();
	
	
	
	titulo=new LinearLayout(this);
	titulo.setOrientation(LinearLayout.HORIZONTAL);
	titulo.setBackgroundColor(Color.WHITE);
	lpp = new FrameLayout.LayoutParams( width,(int)(height*0.1));
	 lpp.setMargins(0,0, width ,(int)(height*0.1));
	 lpp.gravity=Gravity.TOP;
	 titulo.setLayoutParams(lpp);
	 
	 
	 imagem=new ImageView(this);
		 imagem.setImageDrawable(getResources().getDrawable(R.drawable.chamadas_voz));
		 ll=new LinearLayout.LayoutParams((int)(height*0.1)-margem*10,(int)(height*0.1)-margem*10);
		 ll.setMargins(margem*10,margem*5, 0,0);
			ll.gravity=Gravity.TOP;
			imagem.setLayoutParams(ll);
			
			titulo.addView(imagem);
	 
			tecla=new AutoResizeTextView(this);
			tecla.setId(12);
			tecla.setBackgroundColor(Color.TRANSPARENT);
			tecla.setText("CHAMADAS DE VÍDEO");
			tecla.setTextColor(Color.BLACK);
			tecla.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			tecla.setTextSize(50);
		
			 ll = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,(int)(height*0.1));
			 ll.setMargins(30, 0, 0, 0);
			 ll.gravity=Gravity.TOP;
			 tecla.setLayoutParams(ll);
			 titulo.addView(tecla);
	 
			 
			 frame.addView(titulo);

	for (int i = 0; i <linhasclick[nivel]; i++) {
		for (int j = 0; j < colunasclick[nivel]; j++) {	
			Context context = getApplicationContext();
			bt = new Button(context);
			
			bt.setBackgroundColor(Color.parseColor("#F2F2F2")); 
			 lpp = new FrameLayout.LayoutParams( compclick-margem*2, altclick-margem*2);
			 lpp.setMargins(j*compclick+margem,(int)(height*0.10) +i*altclick+margem, (j+1)*compclick-margem, (i+1)*altclick-margem);
			 lpp.gravity=Gravity.TOP;
			bt.setLayoutParams(lpp);
			
			frame.addView(bt);
			
			buttons.add(bt);

		}
	}

	for (int i = 0; i < linhas[nivel]; i++) {
		for (int j = 0; j < colunas[nivel]; j++) {
			
		
	// The try skips cells whose position runs past botoes[nivel], which happens when a level has
	// fewer entries than grid cells.
	try{
		if( numeros.get(botoes[nivel][ i *colunas[nivel] + j]).equals("")){

			//nada
		} 
		else{
		
			AutoResizeTextView tv=new AutoResizeTextView(this);
			tv.setId(12);
			tv.setBackgroundColor(Color.TRANSPARENT);
			// The label is the contact name, or the raw entry for fixed labels and numbers with no
			// match.
			tv.setText(getContactName(numeros.get(botoes[nivel][ i *colunas[nivel] + j])));
			tv.setTextColor(Color.parseColor("#4D4D4D")); 
			tv.setTypeface(tf);
			tv.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(tamtexto);
	
			// The name sits in the lower third of the tile and the photo in the upper two thirds.
			lpp = new FrameLayout.LayoutParams( comp-margem*2, (int) (alt*0.33f));
			 lpp.setMargins(j*comp+margem, (int)(height*0.1) +(int) (i*alt+alt*0.67f), (j+1)*comp-margem, i*alt+alt-margem);
			 lpp.gravity=Gravity.TOP;
			tv.setLayoutParams(lpp);
			frame.addView(tv);

			b1 = new ImageButton(this);
			b1.setBackgroundColor(0x00000000);

			b1.setId(id);

			b1.setImageBitmap(getPhoto(numeros.get(botoes[nivel][ i *colunas[nivel] + j])));
			lpp = new FrameLayout.LayoutParams( comp-margem, (int) (alt*0.67f));
			 lpp.setMargins(j*comp+margem, (int)(height*0.1) +i*alt+margem, (j+1)*comp, (int)(i*alt+alt-alt*0.33f));
			 lpp.gravity=Gravity.TOP;
			b1.setLayoutParams(lpp);
			b1.setScaleType(ScaleType.FIT_CENTER);
			frame.addView(b1);

			// Entries 0, 3 and 7 are the fixed action tiles and get no circle overlay.
			if( botoes[nivel][ i *colunas[nivel] + j]==0 || botoes[nivel][ i *colunas[nivel] + j]==3 || botoes[nivel][ i *colunas[nivel] + j]==7 ){
			//nada

			}
			else{
				b1 = new ImageButton(this);
				b1.setBackgroundColor(0x00000000);

				b1.setId(id);

				b1.setImageResource(R.drawable.circulo);
				lpp = new FrameLayout.LayoutParams( comp-margem, (int) (alt*0.67f));
				 lpp.setMargins(j*comp+margem, (int)(height*0.1) +i*alt+margem, (j+1)*comp, (int)(i*alt+alt-alt*0.33f));
				 lpp.gravity=Gravity.TOP;
				b1.setLayoutParams(lpp);
				b1.setScaleType(ScaleType.FIT_CENTER);
				frame.addView(b1);

			}

		}}  catch (Exception e) { 
		}
		}
		}
		
		for (int i = 0; i < linhas[nivel]; i++) {
			for (int j = 0; j < colunas[nivel]; j++) {
			
	try{
				// A badge appears only for entries with a non-zero count. It is a fixed 55-pixel
				// circle placed 80% across and 10% down the tile.
				if( numsms.get(botoes[nivel][ i *colunas[nivel]  +j]).equalsIgnoreCase("0")){

					//nada

				} 
				else{
				
					AutoResizeTextView view = new AutoResizeTextView(this);
		            view.setId(12);
		            view.setBackgroundResource(R.drawable.bola);
		            view.setText(numsms.get(botoes[nivel][ i *colunas[nivel]  +j]));
		            view.setTextColor(Color.WHITE);
		            view.setTextSize(tamtexto);
		            view.setGravity(Gravity.CENTER);
		            lpp = new FrameLayout.LayoutParams( 55,  55);
				   
				lpp.setMargins((int)(j*comp+comp*0.8f), (int)(height*0.1) +(int)(i*alt+alt*0.1f), (int)(j*comp+comp*0.8f)+55, (int)(i*alt+alt*0.1f)+55);
				lpp.gravity=Gravity.TOP;
				view.setLayoutParams(lpp);
				frame.addView(view);
	}
				
	}  catch (Exception e) { 
	}
			
			}
			}

		// Overlay ids start at 0, so each button's id equals its click-cell index in buttons,
		// which onClick passes to clicar.
		id=0;
		
		
		// One highlight the height of a click row starts at the first row, and btok sits on top of
		// everything to catch a tap anywhere on the screen.
		if(varrimento){
		
			btvar=new Button(this);
			
			btvar.setBackgroundResource(R.drawable.varrimento);
			 lpp = new FrameLayout.LayoutParams(width,altclick);
			 lpp.setMargins(0,(int) ( height*0.1f) , width, (int) ( height*0.1f)+altclick);
			 lpp.gravity=Gravity.TOP;
			 btvar.setLayoutParams(lpp);
			
			frame.addView(btvar);
			
			
			 lpp = new FrameLayout.LayoutParams( width,height);
			 lpp.setMargins(0,0, width ,height);
			 lpp.gravity=Gravity.TOP;
			 btok.setLayoutParams(lpp);
			 buttonEffect(btok);
				 frame.addView(btok);
			 
		}
		else 
		{
			
	for (int i = 0; i <linhasclick[nivel]; i++) {
		for (int j = 0; j < colunasclick[nivel]; j++) {	
			Context context = getApplicationContext();
			bt = new Button(context);
			
			bt.setBackgroundColor(Color.TRANSPARENT);
			bt.setId(id);
					 lpp = new FrameLayout.LayoutParams( compclick-10, altclick-20);
					 lpp.setMargins(j*compclick+10,(int)(height*0.10) +i*altclick+10, (j+1)*compclick, (i+1)*altclick-10);
					 lpp.gravity=Gravity.TOP;
					bt.setLayoutParams(lpp);
					buttonEffect(bt);
					bt.setOnClickListener(this);
					frame.addView(bt);
					id++;
					
	}
	}}
	
	
	}
	
	/**
	 * Colours a click cell orange while pressed and gray again on release. Without scanning, the
	 * cell is buttons at the touched view's id. With scanning, it is buttons at var, and only in
	 * cell stage. Returning false lets the click still reach onClick.
	 */
	public static  void buttonEffect(View button){
	      button.setOnTouchListener(new OnTouchListener() {

	          @Override
	          public boolean onTouch(View v, MotionEvent event) {
	    	        switch (event.getAction()) {
	    	        case MotionEvent.ACTION_DOWN: {
	    	        	
	    	        	Log.v("botoes","down");
						if(varrimento==false){
							buttons.get( v.getId() ).setBackgroundColor(Color.parseColor("#FF6600"));
							  buttons.get( v.getId() ).invalidate();
						}
						else {
							if(escolheu==true){
							buttons.get( var ).setBackgroundColor(Color.parseColor("#FF6600"));
							buttons.get( var ).invalidate();
							}
						}

	    	        	break;
	    	        }
	    	        case MotionEvent.ACTION_UP:
	    	        	Log.v("botoes","UP");
						if(varrimento==false){
							buttons.get( v.getId() ).setBackgroundColor(Color.parseColor("#F2F2F2"));
							  buttons.get( v.getId() ).invalidate();
						}
						else {
							if(escolheu==true){
							buttons.get( var ).setBackgroundColor(Color.parseColor("#F2F2F2"));
							buttons.get( var ).invalidate();
							}
						}
	    	        	
	    	        }
	    	    return false;
	          }
	      });
	  }
	

	/**
	 * Exclusive end of var in cell stage: the click-column count for a single row, or the end of
	 * the chosen row.
	 */
	int maxvar=0;
	
	


	@Override
	public void onClick(View v) {	
		
		// Any click restarts the 5-second idle clock.
		ultimo= Calendar.getInstance();
		
		
		if(varrimento){

			// The first confirmation in row stage locks the highlighted row. With 4 columns and
			// row 1 chosen, var runs from 4 up to maxvar 8. Setting passou to false keeps the
			// highlight on cell 4 for one tick.
			if((escolheu==false) && (linhasclick[nivel]>1) ){

				var= numlinha* colunasclick[nivel];
				maxvar = (numlinha+1)*colunasclick[nivel]; 
				escolheu=true;
				passou=false;
				
			} 
			else{
			// In cell stage the confirmation selects var, and the next draw starts scanning from
			// row stage again.
			escolheu=false;
			passou=false;
			Log.v("clicou","id "+var);
			clicar(var);
			}
		} else{
		clicar(v.getId());
		}
		
			
	}

	
	/**
	 * Drops every entry of the current level whose numeros slot is empty and keeps the rest in
	 * order. clicar then acts on how many remain.
	 */
	void removeinvisivel(){
		
		auxlist.clear();
		
		for (int i = 0; i < botoes[nivel].length; i++) {
			
		if(numeros.get(botoes[nivel][i]).equals("")){
			
		}
		else {
			auxlist.add(botoes[nivel][i]);

		}
		}
		
		botoes[nivel]=new int[auxlist.size()];	
		
		for (int i = 0; i < botoes[nivel].length; i++) {
			botoes[nivel][i]=auxlist.get(i);
		}
	
	
		
	}
	
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerfechar != null) {
			timerfechar.cancel();
			timerfechar = null;
		}


		super.onDestroy();
	}

	
	
	
	
/**
 * Takes a click-cell index and ignores it when the level's entry at that position is empty.
 * Otherwise it moves one level down, keeping only the tiles that cell covers. A single remaining
 * tile triggers its action and resets the level to 0, while more tiles get a grid sized to their
 * count. In both cases the frame is redrawn.
 */
void clicar( int id){
		
		if( numeros.get(botoes[nivel][ id ]).equals("")){
			//nada
			}

		else{

        nivel+=1;
		 // Tiles per click cell: a 2 by 4 content grid with a 1 by 2 click grid gives 8/2 = 4.
		 botoes[nivel] = new int[(( linhas[nivel-1]*colunas[nivel-1] )/(linhasclick[nivel-1]*colunasclick[nivel-1]))];
     int anterior =0;
     
     // Copies the block under cell id row by row. In the example above with id 1, the positions
     // are 1*2 + i*4 + j, which gives 2, 3, 6 and 7, the right half of the grid.
     for (int i = 0; i < linhas[nivel-1]/linhasclick[nivel-1] ; i++) {
		 for (int j = 0; j < colunas[nivel-1]/colunasclick[nivel-1]; j++) {
			 
			 try{
			 
	 botoes[nivel][anterior] = botoes[nivel-1][id*(colunas[nivel-1]/colunasclick[nivel-1])+(i*colunas[nivel-1] + j)];
	
			 }
			 catch (Exception e) { 
				
				 // A position past the end of the previous level falls back to entry 8, which is
				 // always empty and is removed just below.
				 botoes[nivel][anterior] =8;
					}
		anterior++;
		}}
 		
 		removeinvisivel();
 		
if(botoes[nivel].length ==1){
	
	// The last tile's entry decides the action: 0 opens Menuinicial, 3 the contact search keyboard
	// and 7 the number keypad. Any other entry is a number to call.
	switch (botoes[nivel][0]) {
	case 0:
		intent = new Intent(this, Menuinicial.class);
		startActivity(intent);
		finish();
		break;

	case 3:

		Toast.makeText(getApplicationContext(),"Pesquisar Contacto",1).show();
		intent = new Intent(this, Teclado.class);
		intent.putExtra("opcao","contactos");
		intent.putExtra("origem","CHAMADAS DE VÍDEO");
		startActivity(intent);
		finish();
break;
		
	case 7:

		Toast.makeText(getApplicationContext(),"Introduzir Numero",1).show();
		intent = new Intent(this, Teclado123.class);
		intent.putExtra("origem","CHAMADAS DE VÍDEO");
		startActivity(intent);
		finish();

		break;
		
		default:
			Log.v("numero ","id botao "+botoes[nivel][0]);

			// Entries that getContactName reports as Desconhecido are not called.
			if(getContactName(numeros.get(botoes[nivel][0])).equalsIgnoreCase("Desconhecido")){
				
			}
			else{
				
			
			// A flag shared through PriveTix, set before the call activity starts.
			chamadavideo=true;
			 
	        // The action and the videocall extra are plain strings, so startActivity needs an
	        // installed activity that handles this action. The tel URI carries the encoded number.
	        intent = new Intent("com.android.phone.videocall");
	        
	        intent.putExtra("videocall", true);

	        intent.setData(Uri.parse("tel:" + Uri.encode(numeros.get(botoes[nivel][0]))));

	        startActivity(intent);

			finish();}
			break;
		
	}
	
// Returns to level 0 before the redraw below, which also runs when no activity was started.
nivel=0;
		 
}
else{
	
	// Grid for the new level by remaining count: 3 tiles get 2 by 2, for example. More than 16
	// tiles keep whatever grid this level already had.
	if(botoes[nivel].length<=2){
	
	linhas[nivel]=1;
	colunas[nivel]=2;
}else
	  if(botoes[nivel].length<=4){
		  linhas[nivel]=2;
			colunas[nivel]=2;
		 
	 
}
	  else if(botoes[nivel].length<=8){
		  linhas[nivel]=2;
			colunas[nivel]=4;
	
}
	  else if(botoes[nivel].length<=16){
		  linhas[nivel]=4;
			colunas[nivel]=4;

}
}

desenhar();

}
 
 		
	} 

/**
 * Sets the call log's new column to 0. An empty nume affects every row. Otherwise only rows whose
 * number equals nume change, that entry's badge is reset too, and nume must then be present in
 * numeros.
 */
void apagarnovas(String nume){
	 
	 ContentValues values = new ContentValues();
	 values.put("new", 0);
	 if(nume.equals("")){
	 getContentResolver().update(CallLog.Calls.CONTENT_URI, values, null,null);}else
	 {
		 String ruaWhere = "number=?";
		 getContentResolver().update(CallLog.Calls.CONTENT_URI, values, ruaWhere,new String[] { nume }); 
		 numsms.set(numeros.indexOf(nume),"0");
	 }
	 
	
	
};

/**
 * Walks the whole call log newest first and appends each number once to numeros with a "0" badge.
 * For rows of type 3, CallLog.Calls' missed type, it adds the row's new value to that number's
 * badge, so two new missed calls and one old one give a badge of 2.
 */
void getchamadas(){
	
	String[] proj = new String[] { "number","new","type" };

	Cursor cursor = getContentResolver().query(Calls.CONTENT_URI, proj,null,null,"date desc");

	
	cursor.moveToFirst();


	
	for(int i=0;i<cursor.getCount();i++){
	
		index=numeros.indexOf(cursor.getString(cursor.getColumnIndex("number")));
		
		if(index==-1){
			numeros.add(cursor.getString(cursor.getColumnIndex("number")));
			numsms.add("0");
			index=numsms.size()-1;
			}
		
		

		if(cursor.getString(cursor.getColumnIndex("type")).equals("3")){

			numsms.set(index,""+(Integer.parseInt(cursor.getString(cursor.getColumnIndex("new")))+Integer.parseInt(numsms.get(index))));

			
	}
		cursor.moveToNext();
	 
	}

	cursor.close();


};


/**
 * Counts call-log rows of type 3 that are still flagged new. onCreate only logs the result.
 */
int getnaoatendidas(){
	String[] estes = new String[] { "number", "new", "type" };
	String ondeClausula = "new =1 AND type = 3";



	Cursor cursor = getContentResolver().query(Calls.CONTENT_URI, estes,
			ondeClausula, null, null);
	
	index=cursor.getCount();
	
	cursor.close();

	return index;
	

}
/**
 * Returns Desconhecido for entries that parse to a negative int. Otherwise it returns the first
 * PhoneLookup display name, or the entry itself when nothing matches. An entry that fails to
 * parse, such as a label or a value above Integer.MAX_VALUE, leaves num at 0 and goes on to the
 * lookup.
 */
private String getContactName( String numero){
	
	
	int num=0;
	
	try{
		num= Integer.parseInt(numero);
	} catch (Exception e) { 
	}
	
	if(num<0){
		return "Desconhecido";
	}
	
	String[] colunas = new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID};

	Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(numero));
    Cursor c = getContentResolver().query(uri, colunas, null, null, null);

    String nome;

    if (c != null && c.moveToFirst()) {
        nome = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
    } else {
        nome = numero;
    }

    c.close();


	
	return nome;
	
}

/**
 * Fixed labels map to bundled images, compared ignoring case. Any other entry is looked up by
 * number and the first match's contact photo is decoded. No match, no photo, or any exception
 * gives the default contact image.
 */
public Bitmap getPhoto(String phoneNumber ) {
	
	Cursor contact = null;
	
	try{
if(phoneNumber.equalsIgnoreCase("início")){
	return  BitmapFactory.decodeResource(getResources(), R.drawable.inicio);
}
if(phoneNumber.equalsIgnoreCase("PESQUISAR CONTACTO")){
	return  BitmapFactory.decodeResource(getResources(), R.drawable.search_contact);
}
if(phoneNumber.equalsIgnoreCase("INTRODUZIR NÚMERO")){
	return  BitmapFactory.decodeResource(getResources(), R.drawable.keypad);
}
	


Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));



ContentResolver cr = this.getContentResolver();
contact = cr.query(uri, new String[] {PhoneLookup._ID}, null, null, null);
if (contact.moveToFirst()) {

    long userId = contact.getLong(contact.getColumnIndex(PhoneLookup._ID));
    Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, userId);
    if (photoUri != null) {
        InputStream input = Contacts.openContactPhotoInputStream(cr, photoUri);
        if (input != null) {
        	contact.close();
            // The stream is closed in finally even when decoding throws.
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        }
    } else {

    	contact.close();
        return  BitmapFactory.decodeResource(getResources(), R.drawable.contact);
    }
    contact.close();
    return  BitmapFactory.decodeResource(getResources(), R.drawable.contact);
}
contact.close();
} catch (Exception e) {

    
	contact.close(); return  BitmapFactory.decodeResource(getResources(), R.drawable.contact);
}
return  BitmapFactory.decodeResource(getResources(), R.drawable.contact);
}

       		
}
