/*
 * Imports a shared file into the app's MagicContact storage, chosen by the file's extension: a
 * .ptmcmeo archive unpacks into Comando, a .ptmcutil archive brings in user records plus a table
 * archive, a .ptmc archive unpacks into MagicContact, and a .mcbin file is copied into Teclados.
 * Each import runs on a worker thread that sets mensagem, carregado, inicio and desenhar. A
 * CountDownTimer ticking once a second on the UI thread sees desenhar and calls desenhar(), which
 * redraws and may show a confirmation dialog. User records live in static state:
 * lerutilizadoresfile fills leitura, lerbyteutilizadores parses it into utilizadores, and gravar
 * sizes a new leitura, serializes it with criarbytearray and writes it with
 * escreveutilizadoresfile.
 */
package com.PriveTix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen that runs one import per launch; the user-record helpers are static so the shared
 * utilizadores list and byte buffers can be used without an instance.
 */
public class Importar extends Activity {
	/**
	 * tamtexto is the message text size set in onWindowFocusChanged; margem is one
	 * density-independent pixel converted to pixels in onCreate.
	 */
	int tamtexto,margem;
	/**
	 * Display size taken when the window gains focus; desenhar sizes the title bar and icon from
	 * it.
	 */
	public static int width,height;
	 LinearLayout LL;
	 String mensagem,nomeperfil,caminho,pathutil,pathtabela,mensagemaux,nomeperfilaux;
	 /**
	  * carregado is set by the worker when extraction succeeds and is cleared by desenhar once the
	  * confirmation is handled; fecharnofinal makes the .ptmcutil and .ptmc paths finish with
	  * RESULT_OK instead of asking.
	  */
	 boolean carregado,fecharnofinal;
	 CountDownTimer timer;
	 /**
	  * inicio keeps the spinner visible until the worker ends; desenhar is the flag the timer
	  * polls to know the worker has finished.
	  */
	 Boolean inicio,desenhar;
	 /**
	  * file is the user-record file being parsed, first the app's own one and then, for .ptmcutil,
	  * the extracted one; filtemputil is the per-import extraction folder.
	  */
	 File file,filtemputil;
	 ProgressBar spinner;
	 LinearLayout.LayoutParams lp;
	 LinearLayout titulo;
		FrameLayout.LayoutParams lpp;
		LinearLayout.LayoutParams ll;
		 FrameLayout frame;
		 ImageView imagem;
		 private Uri uri2;
		static File fil = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact");
		static File filtemp = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/import");
		/**
		 * Every user parsed from leitura, shared across the app through this static field.
		 */
		public static ArrayList<Utilizador> utilizadores= new ArrayList<Utilizador>();
		/**
		 * Byte count that gravar computes before allocating leitura.
		 */
		static int total = 0;
		/**
		 * Copy of one user's fixed-size settings block, read by byteutilToInt and byteutiltochar.
		 */
		static byte[] byteutil;
		/**
		 * numutil is the user count read from header offset 8; numbyteutil is the block size read
		 * from offset 0.
		 */
		static int numutil,numbyteutil;
		/**
		 * Index of the current user, stored at header offset 4.
		 */
		static int idutilizador = 0;
		/**
		 * Size of the fixed block that criarbytearray writes: the last field, tempolinhascolunas,
		 * starts at offset 555 and takes 4 bytes, so 555 + 4 = 559.
		 */
		static int numbyteutilactual = 559;
		/**
		 * Whole image of the user-record file; the parsers read it and the writers fill it at the
		 * same offsets.
		 */
		static byte[] leitura = null;
		
	 
	 AutoResizeTextView tecla;
	
	 TextView texto;
	 
	 SimpleDateFormat  sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    Typeface tf;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

		
		// The title request has to come before setContentView, which Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_importarperfil);
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto.ttf");
		
		inicio = true;
		desenhar = false;
		carregado = false;
		fecharnofinal = false;
		mensagem = getString(R.string.carregar);
		// Converts 1 dp to pixels; desenhar multiplies it for icon size and margins.
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		 
		
		// Loads the current users first so the dialogs can show the active user's name; any
		// failure is ignored and the list stays as it was.
		fil.mkdirs();
		file = new File(fil,"utilizadores.mcbin");
		try
		{
		lerutilizadoresfile();
		lerbyteutilizadores(false);
		}
		catch(Exception e)
		{
		}
		spinner = new ProgressBar(Importar.this,null,android.R.attr.progressBarStyle);
		spinner.getIndeterminateDrawable().setColorFilter(0xE0F47521,android.graphics.PorterDuff.Mode.MULTIPLY);
		 LL = (LinearLayout) findViewById(R.id.ll);
		 frame = (FrameLayout) findViewById(R.id.frame);
		 
		 Intent intent = getIntent();
			// Import starts only when the activity was opened to view a file or was passed a
			// caminho_import extra; otherwise nothing is drawn here and the focus handler draws
			// the empty title.
			if (Intent.ACTION_VIEW.equals(intent.getAction()) || getIntent().getExtras().getString("caminho_import") != null)
			{
				try {
					// An explicit path extra wins over the intent data and also marks the screen
					// to close itself when done.
					if (getIntent().getExtras().getString("caminho_import") != null)
					{
						caminho = getIntent().getExtras().getString("caminho_import");
						uri2 = Uri.fromFile(new File(caminho));
						fecharnofinal = true;
					}
					else
					{
					uri2 = intent.getData();
					caminho = uri2.getPath().toString();
					}
				} catch (Exception e) {
					// Reached when there are no extras, for example on a plain VIEW intent, so the
					// path comes from the data URI.
					uri2 = intent.getData();
					caminho = uri2.getPath().toString();
				}
				try {
				// A path that already names a known extension is used as is; .ptmcutil also passes
				// because it contains ".ptmc". Anything else is treated as a content URI and
				// copied into the import folder under its display name.
				if (caminho.contains(".mcbin")|| caminho.contains(".ptmc") || caminho.contains(".ptmcmeo")) {
				}
				else
				{
				// content URI: copy the stream to a local file first
				caminho = stream2file(getContentResolver().openInputStream(uri2), getContentName(getContentResolver(), uri2)).getPath().toString();
				}
				}catch(Exception e)
				{
					// Copy or lookup failure; caminho keeps its earlier value, so the dispatch
					// below usually falls through to the plain message.
					mensagem = getString(R.string.ficheiro_inv);
					
				}
				
				// Order matters: ".ptmcmeo" and ".ptmcutil" both contain ".ptmc", so they must be
				// tested before the .ptmc branch.
				if(caminho.contains(".ptmcmeo"))
				{
					// Profile name is the last path segment without the extension, e.g.
					// "/sdcard/x/casa.ptmcmeo" gives "casa".
					nomeperfil = caminho.substring(caminho.lastIndexOf("/")+1);
					nomeperfil = nomeperfil.replace(".ptmcmeo","");
					new Thread(new Runnable(){

						@Override
						public void run() {
							// Swaps a "/device_storage" prefix for the real external storage root,
							// then unpacks the command archive into MagicContact/Comando.
							if(unpackZipcom(Environment.getExternalStorageDirectory().getAbsoluteFile() +"/MagicContact/Comando/" , caminho.replace("/device_storage", Environment.getExternalStorageDirectory().getAbsoluteFile() + "" ))==true)
							{
							 // The string resource holds the placeholder "xpto", replaced here by
							 // the profile name.
							 mensagem = getString(R.string.carregado_comando).replace("xpto", nomeperfil);
							 carregado=true;
							}
							// Ends the loading state and asks the timer to redraw; the worker
							// cannot touch views itself.
							inicio = false;
							desenhar = true;						
						}
						
					}).start();	
					// A long countdown with one-second ticks acts as a polling loop on the UI
					// thread; onFinish restarts it, so it runs until onDestroy cancels it.
					timer = new CountDownTimer(999999,1000)
					{

						@Override
						public void onFinish() {
							start();							
						}

						@Override
						public void onTick(long millisUntilFinished) {
							if(desenhar)
							{
								desenhar = false;
							desenhar();
							// Set after desenhar() because desenhar resets the title to the
							// profile text.
							tecla.setText(getString(R.string.importar_comando));
							}
						}
						
					};timer.start();
				}else if(caminho.contains(".ptmcutil"))
				{
					// A user import never shows its dialog; desenhar finishes the activity with
					// RESULT_OK instead.
					fecharnofinal = true;
					 nomeperfil = caminho.substring(caminho.lastIndexOf("/")+1);
						nomeperfil = nomeperfil.replace(".ptmcutil","");
						// Built from the archive file name now, because unpackZip later overwrites
						// nomeperfil with the name found inside the archive.
						mensagemaux = getString(R.string.carregado_util).replace("xpto", nomeperfil);
						new Thread(new Runnable(){

							@Override
							public void run() {
								filtemputil = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/import/"+nomeperfil);
								filtemputil.mkdirs();
								// The archive must unpack and leave at least two files: one
								// user-record .mcbin and one table archive.
								if(unpackZip(Environment.getExternalStorageDirectory().getAbsoluteFile() +"/MagicContact/import/"+nomeperfil + "/" , caminho.replace("/device_storage", Environment.getExternalStorageDirectory().getAbsoluteFile() + "" ))==true && filtemputil.listFiles() != null && filtemputil.listFiles().length >= 2)
								{
									// listFiles order is not fixed, so the file whose path
									// contains "mcbin" is taken as the user records and the other
									// as the table.
									if(filtemputil.listFiles()[0].getPath().contains("mcbin"))
									{
										pathutil = filtemputil.listFiles()[0].getPath();
										pathtabela = filtemputil.listFiles()[1].getPath();
									}
									else
									{
										pathutil = filtemputil.listFiles()[1].getPath();
										pathtabela = filtemputil.listFiles()[0].getPath();
									}
									file = new File(pathutil);
									try
									{
									lerutilizadoresfile();
									// With add=true the parsed users are inserted at indices 0 and
									// up, ahead of the existing ones, and idutilizador is moved up
									// by one.
									lerbyteutilizadores(true);
									}
									catch(Exception e)
									{
										
									}
									
									// Unpacks the inner table archive into MagicContact; unpackZip
									// may rename the profile to avoid overwriting one that exists.
									if(unpackZip(Environment.getExternalStorageDirectory().getAbsoluteFile() +"/MagicContact/" , pathtabela)==true)
									{
										// Index 0 is the first imported user, so the imported
										// table becomes that user's last table before the whole
										// list is saved.
										utilizadores.get(0).ultimo = nomeperfil;
										gravar();
										file = new File(pathutil);
										file.delete();
										file = new File(pathtabela);
										file.delete();
										filtemputil.delete();
										mensagem = mensagemaux;
										 carregado=true;
									}
								}
								else if(!mensagem.startsWith("erro"))
								{
									mensagem = getString(R.string.ficheiro_inv);
								}
								inicio = false;
								desenhar = true;						
							}
							
						}).start();	
						timer = new CountDownTimer(999999,1000)
						{

							@Override
							public void onFinish() {
								start();							
							}

							@Override
							public void onTick(long millisUntilFinished) {
								if(desenhar)
								{
									desenhar = false;
								desenhar();
								tecla.setText(getString(R.string.importar_util));
								}
							}
							
						};timer.start();
				}else if(caminho.contains(".ptmc")){
					nomeperfil = caminho.substring(caminho.lastIndexOf("/")+1);
					nomeperfil = nomeperfil.replace(".ptmc","");
					new Thread(new Runnable(){

						@Override
						public void run() {
							if(unpackZip(Environment.getExternalStorageDirectory().getAbsoluteFile() +"/MagicContact/" , caminho.replace("/device_storage", Environment.getExternalStorageDirectory().getAbsoluteFile() + "" ))==true)
							{
							 mensagem = getString(R.string.carregado).replace("xpto", nomeperfil);
							 carregado=true;
							}
							inicio = false;
							desenhar = true;						
						}
						
					}).start();	
					timer = new CountDownTimer(999999,1000)
					{

						@Override
						public void onFinish() {
							start();							
						}

						@Override
						public void onTick(long millisUntilFinished) {
							if(desenhar)
							{
								desenhar = false;
							desenhar();
							}
						}
						
					};timer.start();
				}else{
					nomeperfil = caminho.substring(caminho.lastIndexOf("/")+1);
					nomeperfil = nomeperfil.replace(".mcbin",""); 
					// Only a .mcbin other than the user-record file itself is copied, into
					// MagicContact/Teclados under the same name.
					if(caminho.contains(".mcbin") && !caminho.contains("utilizadores.mcbin")){
					new Thread(new Runnable(){

						@Override
						public void run() {
							try {copy(new File(caminho),new File(Environment.getExternalStorageDirectory().getAbsoluteFile() +"/MagicContact/Teclados/"+nomeperfil+".mcbin"));
								mensagem = getString(R.string.carregado_teclado).replace("xpto", nomeperfil);
							} catch (IOException e) {
								mensagem = getString(R.string.ficheiro_inv);
							}
							inicio = false;
							desenhar = true;						
						}
						
					}).start();	
					timer = new CountDownTimer(999999,1000)
					{

						@Override
						public void onFinish() {
							start();							
						}

						@Override
						public void onTick(long millisUntilFinished) {
							if(desenhar)
							{
								desenhar = false;
							desenhar();
							}
						}
						
					};timer.start();
				}
				else{inicio=false;desenhar();
				}
				}
			}
	 }
	 
	 /**
	  * Copies the content stream into the import folder, closing both streams even when the copy
	  * fails. A null name makes new File throw NullPointerException, which the caller's catch
	  * turns into the invalid-file message.
	  */
	 private static File stream2file (InputStream in, String nome) throws IOException {
			filtemp.mkdirs();
			File f = new File(filtemp,nome);
			// Rejects a display name such as "../x" that would place the copy outside the import
			// folder.
			verificarDestino(filtemp, f);
	        try {
	        FileOutputStream out = new FileOutputStream(f);
	        try {
	        IOUtils.copy(in, out);
	        } finally {
	        out.close();
	        }
	        } finally {
	        in.close();
	        }
	        return f;
	    }
	 
	 /**
	  * Canonical paths resolve ".." and links before the prefix test. The separator is added so
	  * that a sibling such as /sd/MagicContactX does not pass as being inside /sd/MagicContact.
	  */
	 private static void verificarDestino(File base, File destino) throws IOException {
		 String b = base.getCanonicalPath();
		 String d = destino.getCanonicalPath();
		 String prefixo = b.endsWith(File.separator) ? b : b + File.separator;
		 if (!d.equals(b) && !d.startsWith(prefixo)) {
			 throw new IOException("Entrada fora da pasta de destino: " + destino.getPath());
		 }
	 }
	 
	 /**
	  * Returns the DISPLAY_NAME of the first row for the URI, or null when the provider has no
	  * such column.
	  */
	 public static String getContentName(ContentResolver resolver, Uri uri){
		    Cursor cursor = resolver.query(uri, null, null, null, null);
		    try {
		    cursor.moveToFirst();
		    int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
		    if (nameIndex >= 0) {
		        return cursor.getString(nameIndex);
		    } else {
		        return null;
		    }
		    } finally {
		        cursor.close();
		    }
		}
	 
	 public void onWindowFocusChanged(boolean hasFocus){
			if(hasFocus){
				 
					Display display = getWindowManager().getDefaultDisplay(); 
					width = display.getWidth();
					height = display.getHeight();
					
					// Text size grows with how much wider than tall the screen is, e.g. 1920x1080
					// gives 840/10 - 30 = 54, and a portrait 1080x1920 gives a negative value that
					// is raised to 25.
					tamtexto = ((width-height)/10)-30;
					
					
					if(tamtexto<25)tamtexto=25;

				
				desenhar();
				
			}
		}
	 
		 public void onDestroy() {
			 // Stops the self-restarting timer so it does not keep ticking after the screen is
			 // gone.
			 if(timer != null){
			   timer.cancel();
			   timer = null;
		   } super.onDestroy();
		  }
		 /**
		  * Rebuilds the whole screen from scratch on every call: a title bar with icon and text,
		  * the spinner while inicio is set, the current message, and a one-time confirmation when
		  * carregado is set.
		  */
		 void desenhar(){
		 LL.removeAllViews();
		 frame.removeAllViews();
		 titulo = new LinearLayout(this);
			titulo.setOrientation(LinearLayout.HORIZONTAL);
			titulo.setBackgroundColor(Color.WHITE);
			
			// Title bar takes 10% of the screen height at the top of the frame.
			lpp = new FrameLayout.LayoutParams(width,(int) (0.1*height));
			lpp.setMargins(0, 0, width, (int) (0.1*height));
			lpp.gravity = Gravity.TOP;
			titulo.setLayoutParams(lpp);
			
			imagem = new ImageView(this);
			imagem.setImageDrawable(getResources().getDrawable(R.drawable.icon_app));
			// Square icon of 10% height minus 10 dp, e.g. height 1000 and margem 3 gives 100 - 30
			// = 70 pixels.
			ll = new LinearLayout.LayoutParams((int)(0.1*height-10*margem),(int)(0.1*height-10*margem));
			ll.setMargins(margem*10, margem*5, 0, 0);
			ll.gravity = Gravity.TOP;
			imagem.setLayoutParams(ll);
			titulo.addView(imagem);
			
			 tecla = new AutoResizeTextView(this);
			  tecla.setId(12);
			  tecla.setBackgroundColor(0);
			  tecla.setText(getString(R.string.importar_perfil));
			  tecla.setTextColor(Color.BLACK);
			  tecla.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
			  tecla.setTextSize(50);
			  ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(0.1*height));
			  ll.setMargins(30, 0,0, 0);
			  ll.gravity = Gravity.TOP;
			  tecla.setLayoutParams(ll);
			  titulo.addView(tecla);
			  frame.addView(titulo);
			 if(inicio){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			spinner.setLayoutParams(lp);
			LL.addView(spinner);
			 }
			 TextView texto = new TextView(this);
			 
			  texto.setText(mensagem);
			  texto.setTextColor(Color.parseColor("#4D4D4D"));
			  texto.setTypeface(tf);
			  texto.setGravity(Gravity.CENTER);
			 
			  texto.setTextSize(tamtexto);
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				texto.setLayoutParams(lp);
			  LL.addView(texto);
			  if(carregado){
				// Cleared first so that later redraws, such as on focus changes, do not show the
				// dialog again.
				carregado = false;
				  if(caminho.contains(".ptmcmeo")){
					  carregado = false;
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.importar_comando));
						// "xpto" is replaced by the current user's name and "otpxperfil" by the
						// imported profile name.
						alert.setMessage(getString(R.string.perg_import_comando).replace("xpto", utilizadores.get(idutilizador).nome).replace("otpxperfil", nomeperfil));
						alert.setPositiveButton(getString(R.string.sim),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									  	Log.v("numero de favoritos", "num: " + utilizadores.get(idutilizador).numfavoritos);
									  	// Accepting makes the imported command set the current
									  	// user's last one and saves all users.
									  	utilizadores.get(idutilizador).ultimocomando = nomeperfil;
									  	
									  
								gravar();
									}
								});

						alert.setNegativeButton(getString(R.string.nao),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = alert.create();
						alertDialog.show();
				  }
				  else  if(caminho.contains(".ptmcutil")){
					  carregado = false;
					    AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setTitle(getString(R.string.importar_util));
							alert.setMessage(getString(R.string.perg_import_util).replace("xpto",utilizadores.get(0).nome));
							alert.setPositiveButton(getString(R.string.sim),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										  	
									// Accepting makes the first imported user the current one and
									// saves.
									idutilizador = 0;
									gravar();
								
										}
									});

							alert.setNegativeButton(getString(R.string.nao),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									});
							// fecharnofinal is always set on this path (at the .ptmcutil branch),
							// so the activity finishes and the dialog is built but not shown.
							if(fecharnofinal==true){
								Intent data = new Intent();
					  			setResult(RESULT_OK, data);
					  			finish();
							}else{
							AlertDialog alertDialog = alert.create();
							alertDialog.show();
							}
				  }
				  else if(caminho.contains(".ptmc")){
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setTitle(getString(R.string.importar_perfil));
						alert.setMessage(getString(R.string.perg_import_tabela).replace("xpto", utilizadores.get(idutilizador).nome).replace("otpxperfil", nomeperfil));
						alert.setPositiveButton(getString(R.string.sim),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
							
									  	// Accepting makes the extracted table the current user's
									  	// last table; nomeperfil already holds any timestamped
									  	// name from unpackZip.
									  	utilizadores.get(idutilizador).ultimo = nomeperfil;
									  	gravar();
									
										}
									});

							alert.setNegativeButton(getString(R.string.nao),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									});
							if(fecharnofinal==true){
								Intent data = new Intent();
					  			setResult(RESULT_OK, data);
					  			finish();
							}else{
							AlertDialog alertDialog = alert.create();
							alertDialog.show();
							}
				  }
			  }
		 }
		 /**
		  * Scans the archive's entry names and returns the first one containing "magicperfis", or
		  * "erro" when none does; an I/O failure returns "eror".
		  */
		 private String getnomeperfil(String path, String zipname)
		 {
			 try{
					  InputStream is;
			  		 
					  ZipInputStream zis;
					  
						String filename;
						
					    is = new FileInputStream(zipname);
					    // The constructor taking a Charset exists only from API 24, so older
					    // devices decode entry names with the default charset.
					    if(Build.VERSION.SDK_INT>=24){
					    Charset charset = Charset.forName("CP866");
					     zis= new ZipInputStream(new BufferedInputStream(is), charset);
					    }else{
					    	zis= new ZipInputStream(new BufferedInputStream(is));
					    }
					    ZipEntry ze;
					     
					
					    try {
					    while ((ze = zis.getNextEntry()) != null) {
					        filename = ze.getName();
					        if(filename.contains("magicperfis")){return ze.getName();}
						}
					    } finally {
					    zis.close();
					    }
					    return "erro";
		 }
		 catch(IOException e)
			{
			 return "eror";
			}
		 }
	 private boolean unpackZip(String path, String zipname)
		{			     
			  InputStream is;
			 
			  ZipInputStream zis;
			  
			String filename;
			Log.v("teste", "path " + path + " zip name " + zipname);
			try{
		    is = new FileInputStream(zipname);
		    
		    // The profile name comes from the magicperfis entry, e.g. "magicperfis/casa.mcbin"
		    // becomes "casa".
		    nomeperfil = getnomeperfil(path,zipname);
		    
				nomeperfil = nomeperfil.substring(nomeperfil.lastIndexOf("/")+1);
				nomeperfil = nomeperfil.replace(".mcbin","");
				File teste = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/magicperfis/" + nomeperfil+".mcbin");
				// avoid overwriting an existing profile of the same name
				if(teste.exists()){
					// Appends a timestamp in yyyyMMdd_HHmmss form so extracted files do not
					// replace an existing profile with the same name.
					nomeperfilaux = nomeperfil + sdf.format(new Date());
				}
				else{
					nomeperfilaux = nomeperfil;
				}
		    
		    
		    if(Build.VERSION.SDK_INT>=24){
		    Charset charset = Charset.forName("CP866");
		     zis= new ZipInputStream(new BufferedInputStream(is), charset);
		    }else{
		    	zis= new ZipInputStream(new BufferedInputStream(is));
		    }
		    ZipEntry ze;
		     

		    try {
		    while ((ze = zis.getNextEntry()) != null) {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        byte[] buffer = new byte[1024];
		        int l;
		        filename = ze.getName();
		        Log.v("teste", "nome " + filename );
		        // Each occurrence of the old name in the entry path is replaced, so every file of
		        // the profile gets the new name.
		        filename = filename.replace(nomeperfil, nomeperfilaux);
		        // Entries whose name ends in "/" are directories and are skipped; their folders
		        // are created when files inside them are written.
		        if(filename.lastIndexOf("/")<filename.length()-1)
		        {
		        File fmd,fl;
		       
		       if(filename.lastIndexOf("/")>=0)
		        {
		         fmd = new File(path+filename.substring(0,filename.lastIndexOf("/")));
		          fl = new File(fmd,filename.substring(filename.lastIndexOf("/")+1));
		          // Each target is checked against the extraction root before any folder or file
		          // is created, so an entry with ".." is refused and the unpack fails.
		          verificarDestino(new File(path), fl);
		         fmd.mkdirs();
		       }
		       else
		       {
		    	   fmd = new File(path);
			          fl = new File(fmd,filename);
			          verificarDestino(new File(path), fl);
		       }
		        FileOutputStream fos = new FileOutputStream(fl);
		        try {
		        // Each chunk read from the entry goes through baos and is written out at once;
		        // reset keeps baos from growing.
		        while ((l = zis.read(buffer)) != -1) {
		           baos.write(buffer, 0, l);
		           fos.write(baos.toByteArray());
		           baos.reset();
		        }
		        } finally {
		        fos.close();
		        }
		        zis.closeEntry();
		        	}
		    }
		    // Later steps, such as the dialogs and the .ptmcutil branch, use the final name,
		    // including any timestamp.
		    nomeperfil = nomeperfilaux;
		    } finally {
		    zis.close();
		    }
		    return true;
			}
			catch(IOException e)
			{
				// The "erro " prefix is what the .ptmcutil branch checks to keep this message.
				mensagem = "erro " +e;
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Reads the whole of file into leitura. If reading fails, the default file bundled as a
		 * raw resource is written to file and read again.
		 */
		public void lerutilizadoresfile()
		{
			try{
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				try{
					long longlength = raf.length();
					int length = (int) longlength;
					// The cast to int fails for files of 2 GB or more, and that case is rejected
					// here.
					if(length != longlength) throw new IOException("File size >= 2 GB");
					leitura = new byte[length];
					raf.read(leitura, 0, length);
				}
				finally{
					raf.close();
				}
			}
			catch(Exception e)
			{
				// no readable file: restore the default one from resources and read again
				try{
					InputStream is = getResources().openRawResource(R.raw.utilizadores);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int l;
					while((l = is.read(buffer, 0, 1024)) >= 0){
						baos.write(buffer, 0, l);
					}
					is.close();
					byte[] dados = baos.toByteArray();
					leitura = dados;
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(dados);
					fos.close();
					// Reads back the file just written so leitura comes from the same path as a
					// normal load.
					lerutilizadoresfile();
					return;
				}
				catch(Exception e1)
				{
				}
			}
		}
		
		/**
		 * Parses leitura: a 12-byte header with block size, current index and user count, then for
		 * each user a fixed block of numbyteutil bytes followed by variable sections for phrases,
		 * favourites and quick keys, read straight from leitura.
		 */
		public static void lerbyteutilizadores(boolean add)
		{
			String nome;
			 int pos = 12;
			 numbyteutil = byteArrayToInt(0);
			 if(add==false){
			 idutilizador = byteArrayToInt(4);
			 }
			 else{
				idutilizador++; 
			 }
			 numutil = byteArrayToInt(8);
			byteutil = new byte[numbyteutil];
							if(add==false){
			 utilizadores = new ArrayList<Utilizador>();
							}
				for(int u=0; u < numutil;u++){
					// add(u, ...) inserts at position u, so on an import with add=true the new
					// users go in front of the existing ones.
					utilizadores.add(u, new Utilizador());
					try{
					// fixed-size settings block of this user
					System.arraycopy(leitura, pos, byteutil, 0, numbyteutil);
								pos+=numbyteutil;
				
					utilizadores.get(u).nome = new String(byteutiltochar(0, 100)).replace(Character.toChars(0)[0] + "","");
					
								utilizadores.get(u).opcao = new boolean[20];
								for(int k=0;k<20;k++){
									utilizadores.get(u).opcao[k] =  byteutil[100+k]==1; 
								}
								utilizadores.get(u).zonas =  byteutil[120]==1;
								utilizadores.get(u).tempvarr = byteutilToInt(121);
								utilizadores.get(u).perc = byteutilToInt(125);
								utilizadores.get(u).numsugest = byteutilToInt(129);
								utilizadores.get(u).tempo1 = byteutilToInt(133);
								utilizadores.get(u).velo1 = byteutilToInt(137);
								utilizadores.get(u).tamanhotexto = byteutilToInt(141);
								utilizadores.get(u).nummensagens = byteutilToInt(145);
								utilizadores.get(u).linhas  = byteutilToInt(149);
								utilizadores.get(u).colunas  = byteutilToInt(153);
								utilizadores.get(u).tipoteclado  = byteutilToInt(157);
								utilizadores.get(u).raio  = byteutilToInt(161);
								utilizadores.get(u).editavel = byteutil[165]==1;
								utilizadores.get(u).altavoz = byteutil[166]==1;
								utilizadores.get(u).ultimo = new String(byteutiltochar(167, 100)).replace(Character.toChars(0)[0] + "","");
								utilizadores.get(u).percteclado = byteutilToInt(267);
								utilizadores.get(u).tamtextoteclado = byteutilToInt(271);
								utilizadores.get(u).nometeclado = new String(byteutiltochar(275, 100)).replace(Character.toChars(0)[0] + "","");
								utilizadores.get(u).tempodesliga = byteutilToInt(375);
								utilizadores.get(u).feedback = byteutil[379]==1;
								utilizadores.get(u).addcontact = byteutil[380]==1;
								utilizadores.get(u).tipotitulotabela = byteutilToInt(381);
								utilizadores.get(u).acessoconfig = byteutil[385]==1;
								utilizadores.get(u).ipbox = new String(byteutiltochar(386, 50)).replace(Character.toChars(0)[0] + "","");
								utilizadores.get(u).tipotitulocomando = byteutilToInt(436);
								utilizadores.get(u).ultimocomando = new String(byteutiltochar(440, 100)).replace(Character.toChars(0)[0] + "","");
								utilizadores.get(u).editavelcomando =  byteutil[540]==1;
								utilizadores.get(u).slideshow =  byteutil[541]==1;
								utilizadores.get(u).initop =  byteutil[542]==1;
								utilizadores.get(u).feedbackvar =  byteutil[543]==1;
								utilizadores.get(u).numarea =  byteutilToInt(544);
								utilizadores.get(u).aprendepalavras =  byteutil[548]==1;
								utilizadores.get(u).lesimbolosnoclique =  byteutil[549]==1;
								utilizadores.get(u).cliqueParaComecarVar =  byteutil[550]==1;
								utilizadores.get(u).tipotitulo =  byteutilToInt(551);
								utilizadores.get(u).tempolinhascolunas =  byteutilToInt(555);
					}catch(Exception e){}
						
						utilizadores.get(u).numfrases =  byteArrayToInt(pos);
						pos+=4;
						// Arrays get 100 spare slots beyond the stored count so entries can be
						// added without resizing.
						utilizadores.get(u).frases = new String[utilizadores.get(u).numfrases+100];
						utilizadores.get(u).frasespeso = new int[utilizadores.get(u).numfrases+100];
						// Each phrase takes 300 bytes of text plus a 4-byte weight, so 2 phrases
						// take 4 + 2 × 304 = 612 bytes with the count.
						for(int k=0;k<utilizadores.get(u).numfrases;k++){
							utilizadores.get(u).frases[k] = new String(bytetochar(pos, 300)).replace(Character.toChars(0)[0] + "","");
							pos+=300;
							utilizadores.get(u).frasespeso[k] =  byteArrayToInt(pos);
							pos+=4;
						}
						utilizadores.get(u).numfavoritos =  byteArrayToInt(pos);
						pos+=4;
						utilizadores.get(u).favoritos = new String[utilizadores.get(u).numfavoritos+100];
						utilizadores.get(u).favoritospeso = new int[utilizadores.get(u).numfavoritos+100];
						for(int k=0;k<utilizadores.get(u).numfavoritos;k++){
							utilizadores.get(u).favoritos[k] = new String(bytetochar(pos, 100)).replace(Character.toChars(0)[0] + "","");
							pos+=100;
							utilizadores.get(u).favoritospeso[k] =  byteArrayToInt(pos);
							pos+=4;
						}
								int numtest = byteArrayToInt(pos);
								pos+=4;
								// Each quick key is a 4-byte type, three 100-byte strings, a
								// 4-byte contact count and 100 bytes for each contact.
								for(int o=0;o<numtest;o++){
									int tipo = byteArrayToInt(pos);
									pos+=4;
									nome = new String(bytetochar(pos, 100)).replace(Character.toChars(0)[0] + "","");
									pos+=100;
									String titulo = new String(bytetochar(pos, 100)).replace(Character.toChars(0)[0] + "","");
									pos+=100;
									String nomegrupo = new String(bytetochar(pos, 100)).replace(Character.toChars(0)[0] + "","");
									pos+=100;
									String[] numeros;
									int numcont = byteArrayToInt(pos);
									pos+=4;
									numeros = new String[numcont];
									for(int k=0;k<numcont;k++){
										numeros[k] = new String(bytetochar(pos, 100)).replace(Character.toChars(0)[0] + "","");
										pos+=100;
									}
									utilizadores.get(u).teclasrapid.add(new Conrapid(tipo,nome,titulo, new Grupo(nomegrupo, numeros)));
						}
				
				
				
				
			}
				Log.v("leu o total", "index " + pos);
		}
		/**
		 * Big-endian 4-byte read from byteutil, e.g. bytes 00 00 01 2C give 300.
		 */
		public static int byteutilToInt(int i){
			int aux = 0;
			for(int w=0;w<4;w++){
				aux += (255 & byteutil[i+w]) << (8 * (3 - w));
			}
			return aux;
		}
		// each char is stored as two bytes whose sum is the char code
		public static char[] byteutiltochar(int i, int tamanho){
			char[] aux = new char[tamanho/2];
			for(int w=0;w<tamanho/2;w++){
				aux[w] = (char) (byteutil[(w*2)+i] + byteutil[(w*2)+1+i]);
			}
			return aux;
		}
		
		/**
		 * Same big-endian read as byteutilToInt but from leitura, for the header and the variable
		 * sections.
		 */
		public static int byteArrayToInt(int i){
    		int aux = 0;
    		for(int w=0;w<4;w++){
    			aux += (255 & leitura[i+w]) << (8 * (3 - w));
    		}
    		return aux;
    	}
	/**
	 * Same pair decoding as byteutiltochar, reading from leitura.
	 */
	public static char[] bytetochar(int i, int tamanho){
		char[] aux = new char[tamanho/2];
		for(int w=0;w<tamanho/2;w++){
			aux[w] = (char) (leitura[(w*2)+i] + leitura[(w*2)+1+i]);
		}
		return aux;
	}
	static char[] charaaux;
	/**
	 * Cuts text to the number of chars a field holds, e.g. a 60-char name in a 100-byte field
	 * keeps the first 50.
	 */
	public static char[] campo(String texto, int tamanho){
		char[] c = texto.toCharArray();
		return c.length > tamanho/2 ? Arrays.copyOf(c, tamanho/2) : c;
	}
	 /**
	  * Writes utilizadores into leitura in the exact order and at the exact offsets that
	  * lerbyteutilizadores reads. It relies on leitura being a freshly zeroed array of the size
	  * gravar computed, so unwritten field bytes stay zero.
	  */
	 static void criarbytearray()
		{
			
			int pos = 12;
			int numnum = numbyteutilactual;
			// The header stores 559 as the block size, so the reader's numbyteutil matches what is
			// written below.
			intToByteArray(numnum, 0);
			intToByteArray(idutilizador, 4);
			intToByteArray(utilizadores.size(), 8);
				for(int u=0;u<utilizadores.size();u++){
					charaaux = campo(utilizadores.get(u).nome, 100);
					pos+=100;
					// Strings are right-aligned: pos moves past the whole field first and the
					// chars are written to end there, e.g. "ab" in a 100-byte field starting at s
					// fills s+96 to s+99.
					chartobyte(charaaux, pos-(charaaux.length*2));
					// opcao must have 20 entries, the number the reader expects, or every later
					// offset shifts.
					for(int j=0;j<utilizadores.get(u).opcao.length;j++){
					if(utilizadores.get(u).opcao[j]){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					}
					if(utilizadores.get(u).zonas){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					intToByteArray(utilizadores.get(u).tempvarr, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).perc, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).numsugest, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).tempo1, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).velo1, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).tamanhotexto, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).nummensagens, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).linhas, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).colunas, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).tipoteclado, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).raio, pos);
					pos+=4;
					if(utilizadores.get(u).editavel){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					if(utilizadores.get(u).altavoz){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					charaaux = campo(utilizadores.get(u).ultimo, 100);
					pos+=100;
					chartobyte(charaaux, pos-(charaaux.length*2));
					intToByteArray(utilizadores.get(u).percteclado, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).tamtextoteclado, pos);
					pos+=4;
					charaaux = campo(utilizadores.get(u).nometeclado, 100);
					pos+=100;
					chartobyte(charaaux, pos-(charaaux.length*2));
					intToByteArray(utilizadores.get(u).tempodesliga, pos);
					pos+=4;
					if(utilizadores.get(u).feedback){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					
					if(utilizadores.get(u).addcontact){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					
					intToByteArray(utilizadores.get(u).tipotitulotabela, pos);
					pos+=4;
					if(utilizadores.get(u).acessoconfig){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					charaaux = campo(utilizadores.get(u).ipbox, 50);
					pos+=50;
					chartobyte(charaaux, pos-(charaaux.length*2));
					intToByteArray(utilizadores.get(u).tipotitulocomando, pos);
					pos+=4;
					charaaux = campo(utilizadores.get(u).ultimocomando, 100);
					pos+=100;
					chartobyte(charaaux, pos-(charaaux.length*2));
					if(utilizadores.get(u).editavelcomando){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					if(utilizadores.get(u).slideshow){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					if(utilizadores.get(u).initop){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					if(utilizadores.get(u).feedbackvar){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					intToByteArray(utilizadores.get(u).numarea, pos);
					pos+=4;
					if(utilizadores.get(u).aprendepalavras){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					if(utilizadores.get(u).lesimbolosnoclique){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					if(utilizadores.get(u).cliqueParaComecarVar){
						Importar.leitura[pos] = (byte)(1);
					}else{Importar.leitura[pos] = (byte)(0);}
					pos++;
					intToByteArray(utilizadores.get(u).tipotitulo, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).tempolinhascolunas, pos);
					pos+=4;
					intToByteArray(utilizadores.get(u).numfrases, pos);
					pos+=4;
					for(int j=0;j<utilizadores.get(u).numfrases;j++){
						charaaux = campo(utilizadores.get(u).frases[j], 300);
						pos+=300;
						chartobyte(charaaux, pos-(charaaux.length*2));
				
						intToByteArray(utilizadores.get(u).frasespeso[j], pos);
						pos+=4;
					}
					intToByteArray(utilizadores.get(u).numfavoritos, pos);
					pos+=4;
					for(int j=0;j<utilizadores.get(u).numfavoritos;j++){
						charaaux = campo(utilizadores.get(u).favoritos[j], 100);
						pos+=100;
						chartobyte(charaaux, pos-(charaaux.length*2));
				
						intToByteArray(utilizadores.get(u).favoritospeso[j], pos);
						pos+=4;
					}
				
					
					intToByteArray(utilizadores.get(u).teclasrapid.size(), pos);
					pos+=4;
					for(int q=0;q<utilizadores.get(u).teclasrapid.size();q++){
						intToByteArray(utilizadores.get(u).teclasrapid.get(q).tipo, pos);
						pos+=4;
						charaaux = campo(utilizadores.get(u).teclasrapid.get(q).mensagem, 100);
						pos+=100;
						chartobyte(charaaux, pos-(charaaux.length*2));
						
						charaaux = campo(utilizadores.get(u).teclasrapid.get(q).titulo, 100);
						pos+=100;
						chartobyte(charaaux, pos-(charaaux.length*2));
						
						charaaux = campo(utilizadores.get(u).teclasrapid.get(q).grupo.nome, 100);
						pos+=100;
						chartobyte(charaaux, pos-(charaaux.length*2));
						
						intToByteArray(utilizadores.get(u).teclasrapid.get(q).grupo.contactos.length, pos);
						pos+=4;
						for(int k=0;k<utilizadores.get(u).teclasrapid.get(q).grupo.contactos.length;k++){
							charaaux = campo(utilizadores.get(u).teclasrapid.get(q).grupo.contactos[k], 100);
							pos+=100;
							chartobyte(charaaux, pos-(charaaux.length*2));
						}
					}
					Log.v("index", "num" + pos);
				}
				
		}
		
		public static void escreveutilizadoresfile()
		{
			try{
				File fil = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact");
				 fil.mkdirs();
				 File fi = new File(fil,"utilizadores.mcbin");
				 RandomAccessFile raf = new RandomAccessFile(fi, "rw");
				 raf.seek(0);
				 raf.setLength(0);
				raf.write(leitura,0,leitura.length);
				raf.close();
			}
			catch(Exception e)
			{
				
			}
		}
		// strings are right-aligned in their field; chars above 127 are split as 127 + rest
		public static void chartobyte(char[] ch, int ini){
			// For example, 'a' (97) is stored as 0, 97 and 'é' (233) as 127, 106.
			for(int y=0;y<ch.length;y++){
				if(ch[y]>127){
				leitura[(y*2)+ini]=127;
				leitura[(y*2)+ini+1] = (byte)((ch[y])-127);
				}
				else{
					leitura[(y*2)+ini]=0;
					leitura[(y*2)+ini+1] = (byte)(ch[y]);
				}
			}
		}
		/**
		 * Big-endian 4-byte write into leitura, e.g. 300 is stored as 00 00 01 2C at pos to pos+3.
		 */
		public static void intToByteArray(int value,int pos) {
			leitura[pos+3] = (byte) (value & 0xFF);         
			leitura[pos+2] = (byte) ((value >> 8) & 0xFF);    
			leitura[pos+1] = (byte) ((value >> 16) & 0xFF);
			leitura[pos] = (byte) ((value >> 24) & 0xFF);
	   }
		/**
		 * Saves every user. It first creates or deletes chamadas.bin depending on the current
		 * user's opcao[2], then computes the byte total, allocates leitura, fills it and writes it
		 * to the file.
		 */
		public static void gravar()
		{
			
				total = 12;
			try{
 		
			 
			 if(utilizadores.get(idutilizador).opcao[2]){
					 File fil = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/");
					 fil.mkdirs();
			 File f = new File(fil,"chamadas.bin");
			if(!f.exists())
			 f.createNewFile();
			 }
			 else{
				 File fil = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/");
				 fil.mkdirs();
				 File f = new File(fil,"chamadas.bin");
			 f.delete();
			 }
			 }
		 catch(Exception e)
		 {
			 
		 }
			for(int u=0; u < utilizadores.size();u++)
	        {
	        	// Per user: 559-byte block, 8 bytes for the phrase and favourite counts, 304 per
	        	// phrase, 104 per favourite and 100 per listmens entry. One user with 2 phrases, 1
	        	// favourite and no quick keys gives 12 + 559 + 8 + 608 + 104 + 4 = 1295.
	        	total = total + numbyteutilactual +8 + (utilizadores.get(u).numfrases*300)+(utilizadores.get(u).numfrases*4)+(utilizadores.get(u).numfavoritos*100)+(utilizadores.get(u).numfavoritos*4)+ (utilizadores.get(u).listmens.size()*100);
	        	total+=4;
	        	for(int q=0;q<utilizadores.get(u).teclasrapid.size();q++){
	        		// Each quick key adds a 4-byte type, three 100-byte strings and a 4-byte
	        		// contact count, which is 308 bytes, plus 100 bytes per contact.
	        		total+=4;
					total+=100;
					total+=100;
					total+=100;
					total+=4;
			
					for(int k=0;k<utilizadores.get(u).teclasrapid.get(q).grupo.contactos.length;k++){
						total+=100;
					}
	        	}
	        }
			Log.v("total de bytes", "total=" + total);
			leitura = new byte[total];
			criarbytearray();
			
			escreveutilizadoresfile();
			
		}
		
	 /**
	  * Copies the whole source with one channel transfer; both streams are closed even if the copy
	  * fails.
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
	 /**
	  * Unpacks a command archive into path without renaming anything: nomeperfil is taken only
	  * from the archive's file name, and entry names are decoded with the default charset.
	  */
	 private boolean unpackZipcom(String path, String zipname)
		{			     
			  InputStream is;
			  ZipInputStream zis;
			try{
			String filename;
		    is = new FileInputStream(zipname);
		
		    
		    nomeperfil = zipname.substring(zipname.lastIndexOf("/")+1);
			nomeperfil = nomeperfil.replace(".ptmcmeo","");
		  
		   	Log.v("teste", "nome: " + nomeperfil);
		    zis = new ZipInputStream(new BufferedInputStream(is));
		    ZipEntry ze;
		     
		
		    try {
		    while ((ze = zis.getNextEntry()) != null) {
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        byte[] buffer = new byte[1024];
		        int count;
		        
		        filename = ze.getName();
		      
		       File fmd;
		       if(filename.lastIndexOf("/")>=0)
		       {
		         fmd = new File(path+filename.substring(0,filename.lastIndexOf("/")));
		       }
		       else
		       {
		    	   fmd = new File(path);
		       }
		        File fl = new File(fmd,filename.substring(filename.lastIndexOf("/")+1));
		        // Every entry is checked against the extraction root before its folder is created,
		        // so one entry that points outside fails the whole unpack with an "erro" message.
		        verificarDestino(new File(path), fl);
		         fmd.mkdirs();
		
		        FileOutputStream fos = new FileOutputStream(fl);
		        try {
		        while ((count = zis.read(buffer)) != -1) {
		           baos.write(buffer, 0, count);
		           fos.write(baos.toByteArray());
		           baos.reset();
		        }
		        } finally {
		        fos.close();
		        }
		        zis.closeEntry();
		    }
		    } finally {
		    zis.close();
		    }
		    return true;
			}catch(IOException e)
			{
				mensagem = "erro " +e;
				e.printStackTrace();
				return false;
			}
		}
}
