/*
 * Copies a file opened through a view intent into the Teclados folder and shows the progress on a
 * full-screen page. onCreate turns the incoming URI into a file path, first copying content whose
 * path lacks .mcbin into a temporary folder. A .mcbin path other than utilizadores.mcbin is then
 * copied by a worker thread under its base name. The worker and the UI thread share the volatile
 * mensagem, inicio and desenhar fields: the worker sets the message and raises desenhar, and a
 * repeating countdown timer on the UI thread sees the flag and rebuilds the views with desenhar().
 */
package com.PriveTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.apache.commons.io.IOUtils;

public class ImportarTeclado extends Activity
{
	ImageView imagem;
	TextView texto;
	LinearLayout LL;
	FrameLayout frame;
	FrameLayout.LayoutParams lpp;
	LayoutParams lp;
	LayoutParams ll;
	AutoResizeTextView tecla;
	LinearLayout titulo;
	volatile String mensagem;
	String nomeperfil;
	/**
	 * Static, so they keep the last measured screen size across instances; onCreate may draw
	 * before onWindowFocusChanged measures them.
	 */
	public static int width;
  	public static int height;
  	ProgressBar spinner;
  	volatile Boolean inicio;
  	volatile Boolean desenhar;
  	int tamtexto;
  	int margem;
  	Typeface tf;
  	CountDownTimer timer;
	String caminho;
	private Uri uri2;
	/**
	 * Folder under external storage that receives copies of content whose path has no .mcbin;
	 * stream2file creates it when needed.
	 */
	static File filtemp = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
			"/MagicContact/import");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_importarperfil);
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
    	inicio=true;
    	desenhar=false;
    	mensagem=getString(R.string.carregar);
		/**
		 * margem do import teclas
		 */
		int margem1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
		// One density-independent pixel in pixels, e.g. 2 on a density of 2.0; desenhar scales it
		// by 5 and 10 for the icon margins.
		margem = margem1;
		/*
		 * criar o spinner que é para mostrar quando tiver a carregar
		 */
		spinner = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		spinner.getIndeterminateDrawable().setColorFilter(0xe0f47521, PorterDuff.Mode.MULTIPLY);
		// linearlayout
		LL=(LinearLayout) findViewById(R.id.ll);
		
		// framelayout
		frame=(FrameLayout) findViewById(R.id.frame);
		
		/**
		 * verificar e abrir o conteudo importar
		 */
		final Intent intent = getIntent();
		final String action = intent.getAction();
		// Any other launch leaves inicio true and the loading message in place, so the page keeps
		// showing the spinner.
		if (Intent.ACTION_VIEW.equals(action)) {
			final Uri importuri = intent.getData();
			uri2=importuri;
			caminho =importuri.getPath().toString();
			try{
			// Paths containing .mcbin are read in place, while other content is first copied into
			// filtemp under its display name. If that fails, caminho stays the URI path and the
			// message says the file is invalid.
			if (caminho.contains(".mcbin")){

			}else{
				// conteudo sem extensao .mcbin: copiar para um ficheiro temporario
				caminho = stream2file(getContentResolver().openInputStream(uri2),getContentName(getContentResolver(), uri2)).getPath().toString();
			}
			}catch (Exception e) {
				mensagem=getString(R.string.ficheiro_inv);
			}
			
			// Takes the last path segment and drops .mcbin, e.g. /dir/perfil.mcbin gives perfil;
			// after a failed copy this works on the URI path instead.
			nomeperfil =caminho.substring(caminho.lastIndexOf("/") + 1).replace(".mcbin", "");
			if (caminho.contains(".mcbin") && !caminho.contains("utilizadores.mcbin")){
				
				// The copy runs off the UI thread. mensagem is written before desenhar is set, and
				// because both are volatile, the timer tick that sees desenhar true also sees the
				// final message.
				new Thread(new Runnable(){@Override public void run() {try {
					copy(new File(caminho),
					new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/MagicContact/Teclados/" + nomeperfil + ".mcbin"));
					    mensagem=getString(R.string.carregado_teclado).replace("xpto", nomeperfil);
					} catch (IOException e) {
						mensagem=getString(R.string.ficheiro_inv);
					}inicio=false;desenhar=true;}}).start();
				
				// redesenha no thread da interface quando a copia termina
				timer = new CountDownTimer(999999, 1000) {
			        // Polls once per second, and onFinish restarts the timer, so ticks continue
			        // until onDestroy cancels it; clearing desenhar first makes each finished copy
			        // trigger exactly one redraw.
			        @Override public void onTick(long millisUntilFinished) {if (desenhar){desenhar=false;desenhar();}}
			        @Override public void onFinish() {start();}
						}.start();
				}else{inicio=false;desenhar();}
			}
	}

	
	/**
	 * Writes the stream into filtemp under the last component of nome and returns that file,
	 * closing both streams even if copying fails. A null nome reaches new File(filtemp, null),
	 * which throws NullPointerException, and the catch in onCreate then reports the file as
	 * invalid.
	 */
	private static File stream2file (InputStream in, String nome) throws IOException {
	    filtemp.mkdirs();
	    if (nome != null) nome = new File(nome).getName();
	    File tempFile =new File(filtemp,nome);
	    // Rejects any name whose canonical parent is not filtemp itself, e.g. a name of ..
	    // resolves to filtemp's own parent and throws, so the write stays inside the import
	    // folder.
	    File pai = tempFile.getCanonicalFile().getParentFile();
	    if (pai == null || !pai.equals(filtemp.getCanonicalFile())) {
	        throw new IOException("Nome de ficheiro invalido: " + nome);
	    }
	    FileOutputStream out = new FileOutputStream(tempFile);
	    try {
	        IOUtils.copy(in, out);
	    } finally {
	        out.close();
	        in.close();
	    }
	    return tempFile;
	}

	@SuppressLint("NewApi")
	public static String getContentName(ContentResolver resolver, Uri uri){
	    Cursor cursor = resolver.query(uri, null, null, null, null);
	    try {
	    cursor.moveToFirst();
	    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
	    if (nameIndex >= 0) {
	        return cursor.getString(nameIndex);
	    } else {
	        return null;
	    }
	    } finally {
	        cursor.close();
	    }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
  		if (hasFocus) {
  			Display display = getWindowManager().getDefaultDisplay();
  	  		width = display.getWidth();
  	  		height = display.getHeight();
  	  		
  	  		// Text size comes from width minus height with a floor of 25: 1920 by 1080 gives
  	  		// 840/10 - 30 = 54, while 1280 by 800 gives 18 and portrait screens go negative, both
  	  		// raised to 25.
  	  		tamtexto = (int)(((width - height) / 10) - 30);
  	  		
  	  	  	if (tamtexto<25)tamtexto=25;
  	  	  	desenhar();
  		}
  	}
	
	@Override
	public void onDestroy() {
		// The timer restarts itself from onFinish, so it must be cancelled here or it keeps
		// ticking after the activity is gone.
		if (timer != null){timer.cancel();timer = null;}
		super.onDestroy();
	}

	/**
	 * Rebuilds the whole page from current state on each call. The frame gets a white title bar
	 * one tenth of the screen tall with the icon and heading, and LL gets the spinner while inicio
	 * holds, then the message text. It must run on the UI thread, which is why the worker only
	 * raises a flag.
	 */
	void desenhar(){
		LL.removeAllViews();
		frame.removeAllViews();
		/*
		 * linearlayout titulo
		 */
		titulo = new LinearLayout(this);
		
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);
		
		lpp = new FrameLayout.LayoutParams(width, (int) (height * 0.1D)); lpp.setMargins(0, 0, width, (int) (height * 0.1D)); lpp.gravity = Gravity.TOP;
		titulo.setLayoutParams(lpp);
		imagem = new ImageView(this);
    	imagem.setImageDrawable(getResources().getDrawable(R.drawable.icon_app));
		// Square icon one tenth of the height minus ten margins, e.g. height 800 and margem 2 give
		// 80 - 20 = 60 px.
		ll = new LinearLayout.LayoutParams((int)(height * 0.1D - (margem * 10)), (int)(height * 0.1D - (margem * 10))); ll.setMargins(margem * 10, margem * 5, 0, 0); ll.gravity = Gravity.TOP;
		imagem.setLayoutParams(ll);
		titulo.addView(imagem);
		/*
		 * Botao
		 */
		tecla = new AutoResizeTextView(this);
		tecla.setId(12);
		tecla.setBackgroundColor(0);
		tecla.setText(getString(R.string.importar_teclado));
		tecla.setTextColor(Color.BLACK);
		tecla.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tecla.setTextSize(50f);
		ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(height * 0.1D)); ll.setMargins(30, 0, 0, 0); ll.gravity = Gravity.TOP;
		tecla.setLayoutParams(ll);
		titulo.addView(tecla);
		
		frame.addView(titulo);
		
		// The spinner shows only until the copy finishes, or not at all when no copy is needed.
		if (inicio){
			// exibir spinner
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			spinner.setLayoutParams(lp);
			LL.addView(spinner);
			
		}
		
		/*
		 * texto
		 */
		texto = new TextView(this);
		texto.setText(mensagem);
		texto.setTextColor(Color.parseColor("#4D4D4D"));
		texto.setTypeface(tf);
		texto.setGravity(Gravity.CENTER);
		texto.setTextSize(tamtexto);
		
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		texto.setLayoutParams(lp);
		LL.addView(texto);
	}
	
	/**
	 * Copies src into dst through file channels, creating or truncating dst; the output stream is
	 * closed before the input stream, each in its own finally block.
	 */
	public void copy(File src, File dst) throws IOException {
	    FileInputStream inStream = new FileInputStream(src);
	    try {
	    FileOutputStream outStream = new FileOutputStream(dst);
	    try {
	    FileChannel inChannel = inStream.getChannel();
	    FileChannel outChannel = outStream.getChannel();
	    inChannel.transferTo(0, inChannel.size(), outChannel);
	    } finally {
	        outStream.close();
	    }
	    } finally {
	        inStream.close();
	    }
	}
}
