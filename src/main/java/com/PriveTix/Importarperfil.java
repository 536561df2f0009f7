/*
 * Imports a profile package opened through a VIEW intent and offers to make it the current user's
 * last profile. onCreate loads the users file from external storage (or the bundled default) into
 * the static byte buffer leitura and parses it into utilizadores. A worker thread then extracts
 * the package into the MagicContact folder, renaming the profile when one with the same name
 * already exists. A CountDownTimer ticking every second redraws the screen on the UI thread once
 * the worker raises the desenhar flag. Confirming the dialog calls gravar, which resizes leitura,
 * re-serializes every user with criarbytearray and rewrites the file.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.OpenableColumns;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class Importarperfil extends Activity{
	/**
	 * Holds only the header row; desenhar clears and rebuilds it on every redraw.
	 */
	FrameLayout frame;
	
	LinearLayout.LayoutParams ll;
	LinearLayout.LayoutParams lp;
	/**
	 * Centre container that desenhar clears and refills with the spinner (while inicio holds) and
	 * the status text.
	 */
	LinearLayout LL;
	/**
	 * Status text shown by desenhar; the worker thread overwrites it with the success text, or
	 * unpackZip sets an error text, before desenhar is raised.
	 */
	String mensagem;
	 private Uri uri2; 
	TextView texto; 
	    /**
	     * Text size for the status message, derived from the screen size in onWindowFocusChanged.
	     */
	    int tamtexto;   
	    FrameLayout.LayoutParams lpp;  
	    LinearLayout  titulo;   
	    ImageView imagem;    
	    AutoResizeTextView tecla;  
	    Typeface tf;
	/**
	 * Screen size in pixels, set in onWindowFocusChanged and used by desenhar to size the header.
	 */
	public static int width;
	public static int height;
	static int total=0;
	
	 /**
	  * Index into utilizadores of the current user, read from bytes 4-7 of the users file and
	  * written back there by criarbytearray.
	  */
	 static int idutilizador=0;
	 /**
	  * Set by the worker after a successful unpack; desenhar clears it when it shows the
	  * confirmation dialog, so the dialog appears once.
	  */
	 boolean carregado;
		String nomeficheiro;
 	ProgressBar spinner;
 	/**
 	 * inicio keeps the spinner visible until the worker ends; desenhar is the worker-to-UI signal,
 	 * volatile so the UI thread sees the worker's write.
 	 */
 	volatile Boolean inicio,desenhar;
    int margem;
 	/**
 	 * Size of the fixed per-user record written by criarbytearray:
 	 * 100+20+1+44+2+100+8+100+4+2+4+1+50+4+100+4+4+3+4+4 = 559 bytes, matching the fields parsed
 	 * in lerbyteutilizadores.
 	 */
 	static int numbyteutilactual=559;
  	/**
  	 * In-memory image of the whole users file; byteArrayToInt, bytetochar, intToByteArray and
  	 * chartobyte all index it with absolute offsets.
  	 */
  	static byte[] leitura;
  	File file;
  	/**
  	 * Copy of one user's fixed record, indexed from 0 by byteutilToInt and byteutiltochar.
  	 */
  	static byte[] byteutil;
	/**
	 * numbyteutil is the record size stored in the file header, which may differ from
	 * numbyteutilactual; numutil is the stored user count.
	 */
	static int numbyteutil,numutil;
	 /**
	  * Produces the suffix appended to an imported profile name that clashes with an existing one.
	  */
	 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	 String[] nomes;
 
	static File fil= new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact");
	/**
	 * Destination for content streams copied by stream2file before they are unpacked.
	 */
	static File filtemp= new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/import");
	/**
	 * Shared list of users; lerbyteutilizadores replaces it with a new list on every parse.
	 */
	public static ArrayList<Utilizador> utilizadores=new ArrayList<Utilizador>();
	 Utilizador util;
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  setContentView(R.layout.activity_importarperfil);
		  
			tf=Typeface.createFromAsset(getAssets(),"fonts/Roboto.ttf");
			inicio=true;
			desenhar=carregado= false;
			mensagem=getString(R.string.carregar);
			// One density-independent pixel in pixels; the header offsets the icon by multiples of
			// it.
			margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
			fil.mkdirs();
			 file= new File(fil,"utilizadores.mcbin");	
			// Reading must come first because lerbyteutilizadores parses leitura; any failure is
			// swallowed, so the screen opens even with no users parsed.
			try{
				lerutilizadoresfile();
				lerbyteutilizadores();
			}catch(Exception e){
			}
			spinner = new ProgressBar(Importarperfil.this,null,android.R.attr.progressBarStyle);
			// Tints the spinner by multiplying its drawable with the given ARGB colour.
			spinner.getIndeterminateDrawable().setColorFilter(0xE0F47521, PorterDuff.Mode.MULTIPLY);
			LL=(LinearLayout) findViewById(R.id.ll);
			frame=(FrameLayout) findViewById(R.id.frame);
		
			Intent intent= getIntent();
			String action= intent.getAction();
			// Only a VIEW launch starts an import; any other launch leaves the spinner and loading
			// text on screen.
			if ( Intent.ACTION_VIEW.equals(action) ) {
				uri2= intent.getData();
				// A path containing ".ptmc" is unpacked directly, after its "/device_storage"
				// prefix is rewritten to the external storage root; any other URI is first copied
				// to a local file.
				if(uri2.getPath().toString().contains(".ptmc")) {
					// Unpacking runs off the UI thread; mensagem and carregado are written before
					// desenhar is raised so the next tick draws them.
					Thread t = new Thread(new Runnable() {
					    public void run() {
					    	if(unpackZip(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/",uri2.getPath().toString().replace("/device_storage", Environment.getExternalStorageDirectory().getAbsoluteFile()+""))){
					    		mensagem=getString(R.string.carregado).replace("xpto", nomeperfil);
								carregado= true;
					    	}
					    	inicio=false;
						   	desenhar=true;
					   }
					});
					t.start();
					// Polls the worker thread's flag to redraw on the UI thread
					 timer =new CountDownTimer(999999, 1000) {
							public void onTick(long millisUntilFinished) {
								if(desenhar){
									desenhar=false;
									desenhar();
								}
							}
							// Restarting on finish keeps the poll running indefinitely; onDestroy
							// cancels it.
							public void onFinish() {
								start();
							}
						};
						timer.start();
				}else{
					try {
					// Copies the content into the import folder under its display name; a null
					// name, or a name that resolves outside the folder, throws here and shows the
					// invalid-file message.
					nomeficheiro=stream2file(getContentResolver().openInputStream(uri2),getContentName(getContentResolver(),uri2)).getPath().toString();
					Thread t = new Thread(new Runnable() {
						    public void run() {
						 
						    	if(unpackZip(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/",nomeficheiro)){
						    		mensagem=getString(R.string.carregado).replace("xpto", nomeperfil);
									carregado= true;
						    	}
						    	inicio=false;
							   	desenhar=true;
						    }
						 
						});
					t.start();
					 timer =new CountDownTimer(999999, 1000) {
							public void onTick(long millisUntilFinished) {
								if(desenhar){
									desenhar=false;
									desenhar();
								}
							}
							public void onFinish() {
								start();
							}
						};
						timer.start();
						
					}catch (Exception ee){
						mensagem=getString(R.string.ficheiro_inv);
						inicio=false;
						desenhar();
					}
				}
			}
	  }
	  
	  String nomeperfilaux;
	
	  /**
	   * Writes the stream to a file named nome inside filtemp and returns it. The name is checked
	   * before anything is written, so a name like "../x" is rejected with an IOException. Both
	   * streams are closed, the input one even if closing the output throws.
	   */
	  private static File stream2file (InputStream in ,String nome) throws IOException {
	    filtemp.mkdirs();
		File tempFile = new File(filtemp,nome);
		if(!dentroDe(filtemp, tempFile)){
			throw new IOException("Invalid file name: "+nome);
		}
		
	    FileOutputStream out = new FileOutputStream(tempFile);
	    try{
	    	IOUtils.copy(in, out);
	    }finally{
	    	try{
	    		out.close();
	    	}finally{
	    		in.close();
	    	}
	    }
	    
	    return tempFile;
	  }

	  /**
	   * Compares canonical paths, so ".." and symbolic links are resolved first. Example: base
	   * "/s/import" becomes "/s/import/", and "/s/import/a.zip" passes while "/s/importX/a.zip"
	   * and the base itself fail; without the appended separator the sibling folder would pass.
	   */
	  private static boolean dentroDe(File base, File f) throws IOException {
		  String b = base.getCanonicalPath();
		  String p = f.getCanonicalPath();
		  if(!b.endsWith(File.separator)){
			  b = b + File.separator;
		  }
		  return p.startsWith(b);
	  }
	  
	  /**
	   * Returns the DISPLAY_NAME column of the first row the resolver gives for the URI, or null
	   * when that column is absent; the cursor is closed on every path.
	   */
	  public static String getContentName(ContentResolver resolver, Uri uri){
		    Cursor cursor = resolver.query(uri, null, null, null, null);
		    try{
		    cursor.moveToFirst();
		    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		    if (nameIndex >= 0) {
		        return cursor.getString(nameIndex);
		    } else {
		        return null;
		    }
		    }finally{
		    	cursor.close();
		    }
		}
	  /**
	   * Screen size is taken here rather than in onCreate because the window has focus and a final
	   * size by now; every focus gain redraws the screen.
	   */
	  public void onWindowFocusChanged(boolean hasFocus) {
			
			if (hasFocus) {
				Display display = getWindowManager().getDefaultDisplay(); 
				   width = display.getWidth();
				   height = display.getHeight();
					
					// Example: 1920x1080 gives 840/10-30 = 54; a portrait 1080x1920 gives a
					// negative value and is raised to the minimum of 25.
					tamtexto=(width-height)/10-30;
			    	if(tamtexto < 25){
					  tamtexto=25;}
			    	desenhar();
			}
			}
	  CountDownTimer timer;
	  @Override
		public void onDestroy() {
		  if(timer!=null){
			  timer.cancel();
			  timer=null;
		  }
			super.onDestroy();}
		
	  /**
	   * Rebuilds the whole screen from the current state: header, spinner while inicio is true,
	   * status text, and the dialog once after a successful import.
	   */
	  void desenhar(){
			LL.removeAllViews();
			frame.removeAllViews();
			titulo=new LinearLayout(this);
			titulo.setOrientation(LinearLayout.HORIZONTAL);
			
			titulo.setBackgroundColor(Color.WHITE);
			// The header is 10% of the screen height; the icon below is a square 10 dp smaller
			// than that.
			lpp = new FrameLayout.LayoutParams(width,(int) (height*0.1));
			lpp.setMargins(0, 0, width, (int) (height*0.1));
			lpp.gravity = Gravity.TOP;				
			
			titulo.setLayoutParams(lpp);
			imagem=new  ImageView(this);
			imagem.setImageDrawable(getResources().getDrawable(R.drawable.icon_app));
			ll=new LinearLayout.LayoutParams((int) (height*0.1-margem*10), (int) (height*0.1-margem*10));
			ll.setMargins(margem*10, margem*5, 0, 0);
			ll.gravity = Gravity.TOP;
			imagem.setLayoutParams(ll);
			titulo.addView(imagem);
			tecla=new  AutoResizeTextView(this);
			tecla.setId(12);
			tecla.setBackgroundColor(Color.TRANSPARENT);
			tecla.setText(getString(R.string.importar_perfil));
			tecla.setTextColor(Color.BLACK);
			tecla.setGravity(Gravity.LEFT|Gravity.CENTER);
			tecla.setTextSize(50);
			ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height*0.1));
			ll.setMargins(30, 0, 0, 0);
			ll.gravity = Gravity.TOP;
			tecla.setLayoutParams(ll);
			titulo.addView(tecla);
			
		frame.addView(titulo);
		if(inicio){		
		lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		spinner.setLayoutParams(lp);
		LL.addView(spinner);
		}
		texto= new TextView(this);
		texto.setText(mensagem);
		texto.setTextColor(Color.parseColor("#4D4D4D"));
		texto.setTypeface(tf);
		texto.setGravity(Gravity.CENTER);
		texto.setTextSize(tamtexto);
		lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		texto.setLayoutParams(lp);
		LL.addView(texto);
		// Clearing the flag first keeps later redraws, such as on focus changes, from showing the
		// dialog again.
		if(carregado){
			carregado=false;
			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
             alertDialogBuilder.setTitle(getString(R.string.importar_perfil));
             // "xpto" and "otpxperfil" in the string resource are placeholders for the current
             // user's name and the imported profile name.
             alertDialogBuilder.setMessage(getString(R.string.perg_import_tabela).replace("xpto",utilizadores.get(idutilizador).nome).replace("otpxperfil", nomeperfil)).setPositiveButton(getString(R.string.sim),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Accepting stores the profile name as the user's last profile and rewrites
					// the whole users file through gravar.
					utilizadores.get(idutilizador).ultimo= nomeperfil;
					gravar();
					
				}
			});
             	alertDialogBuilder.setNegativeButton(getString(R.string.nao),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
             	AlertDialog alertDialog = alertDialogBuilder.create();
             	alertDialog.show();   
		}
		}
	  
	/**
	 * Returns the full name of the first entry whose name contains "magicperfis", or null if none
	 * matches or reading fails; the stream is closed on every path.
	 */
	private String getnomeperfil(String filePath, String zipFilePath) {
		ZipInputStream zis=null;
		String nome;
		try {
			FileInputStream fin = new FileInputStream(zipFilePath);
			zis = new ZipInputStream(new BufferedInputStream(fin));
			ZipEntry ze= null; 
			while((ze = zis.getNextEntry()) != null){
				if(ze.getName().contains("magicperfis")){
					nome=ze.getName(); 
					return nome; 
				}
				}
			zis.close(); 
		} catch (IOException e) {
			return null; 
		} finally {
			IOUtils.closeQuietly(zis);
		}
		return null; 
		 
		}
		String nomeperfil;
	/**
	 * Extracts every file entry of the zip under filePath and returns true on success; on any
	 * IOException it sets mensagem to the error and returns false. It reads the zip twice: once
	 * through getnomeperfil to find the profile name, then again to extract.
	 */
	private boolean unpackZip(String filePath, String zipFilePath        ){
		
		ZipInputStream zis=null;
		FileInputStream fin=null;
		try {
			String filename; 
			fin = new FileInputStream(zipFilePath);
			 String nome=getnomeperfil(filePath, zipFilePath);
			 if(nome==null){
				 throw new IOException("No profile entry in "+zipFilePath);
			 }
			 // Example: entry "magicperfis/casa.mcbin" gives nomeperfil "casa".
			 nomeperfil=nome.substring(nome.lastIndexOf("/")+1).replace(".mcbin","");
			 // An existing profile with the same name gets a timestamp suffix
			 if(new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/magicperfis/"+nomeperfil+".mcbin").exists()){
				 // Example: if "casa.mcbin" already exists, the entries are written under "casa"
				 // followed by the current time in yyyyMMdd_HHmmss form, so the existing profile
				 // is not overwritten.
				 nomeperfilaux=nomeperfil+sdf.format(new Date());
			 }else{
				 nomeperfilaux=nomeperfil;
			 }
			 zis = new ZipInputStream(new BufferedInputStream(fin));
			
			ZipEntry ze; 
			int count; 
			byte[] buffer = new byte[1024]; 
			while((ze = zis.getNextEntry()) != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			if(ze.isDirectory()){
				continue;
			}
			// replace changes every occurrence of the profile name in the entry path, directory
			// parts included.
			String s=ze.getName().replace(nomeperfil, nomeperfilaux);
			// Math.max handles entries with no "/": lastIndexOf gives -1, the folder part becomes
			// empty and the file lands directly in filePath. Example: "magicperfis/casa.mcbin"
			// splits into folder filePath+"magicperfis" and file "casa.mcbin".
			File fmd = new File(filePath+  s.substring(0, Math.max(0, s.lastIndexOf("/"))));
			filename=s.substring(s.lastIndexOf("/")+1); 
			File nf = new File(fmd,filename);
			// Rejects entries whose path, such as one containing "..", would resolve outside
			// filePath; the whole import then fails.
			if(!dentroDe(new File(filePath), nf)){
				throw new IOException("Invalid entry: "+ze.getName());
			}
			fmd.mkdirs(); 
			FileOutputStream fout = new FileOutputStream(nf); 
			try{
			// Copies the entry in chunks of up to 1024 bytes; baos holds one chunk at a time and
			// is reset after each write.
			while((count = zis.read(buffer)) != -1) 
			{
				baos.write(buffer,0,count); 
			byte[] bytes = baos.toByteArray(); 


			fout.write(bytes);        
			baos.reset(); 
			}
			}finally{
			fout.close();
			}
			zis.closeEntry();
			
			}
			// From here on the message and the dialog use the name the files were actually saved
			// under.
			nomeperfil=nomeperfilaux;
			zis.close(); 
		} catch (IOException e) { 
			mensagem= "erro "+e;
			e.printStackTrace();
		return false;
		} finally {
			IOUtils.closeQuietly(zis);
			IOUtils.closeQuietly(fin);
		}
		return true; 
		}
	  
	  // Header: record size, current user, user count; then per user a fixed
	  // record followed by the phrase, favourite and quick-key lists
	  public static void lerbyteutilizadores(){
		
			// Layout: bytes 0-3 record size, 4-7 current user index, 8-11 user count, all
			// big-endian; then for each user a fixed record followed by variable lists. y is the
			// absolute offset in leitura, and x the offset inside the copied record.
			int x,y;
			int k=0;
			// Example: a header of 00 00 02 2F, 00 00 00 01, 00 00 00 03 gives record size 559,
			// current user 1 and 3 users.
			numbyteutil=byteArrayToInt(0);
			idutilizador=byteArrayToInt(4);
			numutil=byteArrayToInt(8);
			byteutil=new byte[numbyteutil];
			utilizadores=new ArrayList<Utilizador>();
			y=12;
			for(int i=0;i<numutil;i++){
			x=0;
			utilizadores.add(i, new Utilizador()); 
			try{
				// y advances by the size stored in the file, not by 559, so records of another
				// size are still stepped over whole; a record shorter than the fields read throws,
				// and the catch keeps the fields parsed so far.
				System.arraycopy(leitura, y, byteutil, 0, numbyteutil);
				y+=numbyteutil;
				// A 100-byte slot holds 50 chars; NUL chars, including the zero padding, are
				// stripped.
				char[] aux =byteutiltochar(x, 100);
				utilizadores.get(i).nome=new String(aux).replace(Character.toChars(0)[0]+"", "");
			
				// Twenty option flags, one byte each, where only the value 1 means true.
				utilizadores.get(i).opcao=new boolean[20];
				x+=100;
				for(k=0;k<20;k++){
					
					utilizadores.get(i).opcao[k]=(byteutil[x]==1);
					x++;
				}
				utilizadores.get(i).zonas= (byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).tempvarr=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).perc=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).numsugest=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).tempo1=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).velo1=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).tamanhotexto=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).nummensagens=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).linhas=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).colunas=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).tipoteclado=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).raio=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).editavel=(byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).altavoz=(byteutil[x]==(byte)0x01);
				x++;
				aux=byteutiltochar(x, 100);
				utilizadores.get(i).ultimo=new String(aux).replace(Character.toChars(0)[0]+"", "");
				x+=100;
				utilizadores.get(i).percteclado=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).tamtextoteclado=byteutilToInt(x);
				x+=4;
				aux=byteutiltochar(x, 100);
				utilizadores.get(i).nometeclado=new String(aux).replace(Character.toChars(0)[0]+"", "");
				x+=100;
				utilizadores.get(i).tempodesliga=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).feedback=(byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).addcontact=(byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).tipotitulotabela=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).acessoconfig=(byteutil[x]==(byte)0x01);
				x++;
				aux=byteutiltochar(x, 50);
				utilizadores.get(i).ipbox=new String(aux).replace(Character.toChars(0)[0]+"", "");
				x+=50;
				utilizadores.get(i).tipotitulocomando=byteutilToInt(x);
				x+=4;
				aux=byteutiltochar(x, 100);
				utilizadores.get(i).ultimocomando=new String(aux).replace(Character.toChars(0)[0]+"", "");
				x+=100;	
				utilizadores.get(i).editavelcomando=(byteutil[x]==(byte)0x01);
				x++;
				
				utilizadores.get(i).slideshow=(byteutil[x]==(byte)0x01);
				x++;
			
				utilizadores.get(i).initop=(byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).feedbackvar=(byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).numarea=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).aprendepalavras=(byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).lesimbolosnoclique=(byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).cliqueParaComecarVar=(byteutil[x]==(byte)0x01);
				x++;
				utilizadores.get(i).tipotitulo=byteutilToInt(x);
				x+=4;
				utilizadores.get(i).tempolinhascolunas=byteutilToInt(x);
				x+=4;
				
				
			}catch(Exception ee){
				
			}
				// y already points past the fixed record here, so the lists are read even when
				// parsing that record stopped early.
				utilizadores.get(i).numfrases=byteArrayToInt(y);
				y+=4;
				// The arrays get 100 spare slots beyond the stored count.
				utilizadores.get(i).frases=new String[utilizadores.get(i).numfrases+100];
				utilizadores.get(i).frasespeso=new int[utilizadores.get(i).numfrases+100];
				for(k=0;k<utilizadores.get(i).numfrases;k++){
					// Each phrase is a 300-byte slot (150 chars) followed by a 4-byte weight;
					// favourites below use 100-byte slots.
					char[] aux=bytetochar(y, 300);
					utilizadores.get(i).frases[k]=new String(aux).replace(Character.toChars(0)[0]+"", "");
				
					y+=300;
					utilizadores.get(i).frasespeso[k]=byteArrayToInt(y);
					y+=4;
				}
				utilizadores.get(i).numfavoritos=byteArrayToInt(y);
				y+=4;
				utilizadores.get(i).favoritos=new String[utilizadores.get(i).numfavoritos+100];
				utilizadores.get(i).favoritospeso=new int[utilizadores.get(i).numfavoritos+100];
				for(k=0;k<utilizadores.get(i).numfavoritos;k++){
					char[] aux=bytetochar(y, 100);
					utilizadores.get(i).favoritos[k]=new String(aux).replace(Character.toChars(0)[0]+"", "");
					
					y+=100;
					utilizadores.get(i).favoritospeso[k]=byteArrayToInt(y);
					y+=4;
				}
				// Quick keys: a count, then for each a 4-byte type, three 100-byte strings
				// (message, title, group name), a contact count and 100 bytes per contact.
				int num=byteArrayToInt(y);
				y+=4;
				for(k=0;k<num;k++){
					int tipo=byteArrayToInt(y); y+=4;
					char[] aux=bytetochar(y, 100);
					String men=new String(aux).replace(Character.toChars(0)[0]+"", "");
					y+=100;
					aux=bytetochar(y, 100);
					String tit=new String(aux).replace(Character.toChars(0)[0]+"", "");
					y+=100;
					aux=bytetochar(y, 100);
					String groupnome=new String(aux).replace(Character.toChars(0)[0]+"", "");
					y+=100;
					int numcontactos=byteArrayToInt(y);
					y+=4;
				    String[] groupeteste=new String[numcontactos];
					for(int kk=0;kk<numcontactos;kk++){
					aux=bytetochar(y, 100);
					groupeteste[kk]=new String(aux).replace(Character.toChars(0)[0]+"", "");
					y+=100;
					}
					utilizadores.get(i).teclasrapid.add(new Conrapid(tipo,men,tit,new Grupo(groupnome,groupeteste)));
				}
			}
			 Log.v("leu o total","index "+y);
	  }

	 
	  /**
	   * Reads 4 big-endian bytes at x in byteutil; & 0xFF keeps a byte such as 0x80 as 128 instead
	   * of -128. Example: 00 00 01 2C gives 300.
	   */
	  public static int byteutilToInt(int x) {
		    int val=0;
		    for(int i=0;i<4;i++){
		    	val+=((int)(byteutil[x+i] & 0xFF)) << ((3-i)*8);	
		    }
		    return val;
	  }


	  /**
	   * Scratch array holding the string currently being written by criarbytearray.
	   */
	  static char[] charaaux ;
	  // Each char is stored as a byte pair whose sum is the char value
	  public static char[] byteutiltochar(int x, int n){
		  // n bytes decode to n/2 chars. Example: bytes 127 and 106 give char 233.
		  char[] aux =new char[n/2];
		  for(int i=0;i<n/2;i++){
			  aux[i]=(char) (byteutil[x+i*2]+byteutil[x+i*2+1]);
	  }
	  return aux;
	  }

	  /**
	   * Same decoding as byteutilToInt, but over leitura at an absolute offset.
	   */
	  public static int byteArrayToInt(int x) {
		    int val=0;
		    for(int i=0;i<4;i++){
		    	val+=((int)(leitura[x+i] & 0xFF)) << ((3-i)*8);
		    }
		    return val;
	   }
	  
	  /**
	   * Same pairing as byteutiltochar, but over leitura at an absolute offset.
	   */
	  public static char[] bytetochar(int x, int n){
		  char[] aux =new char[n/2];
		  for(int i=0;i<n/2;i++){
			  aux[i]=(char) (leitura[x+i*2]+leitura[x+i*2+1]);
	  }
	  return aux;
	  }
	  
	  /**
	   * Loads the whole users file into leitura. If it cannot be read, the bundled raw resource is
	   * loaded, copied to the file and this method is called again to read that copy; if the copy
	   * cannot be written, leitura keeps the resource bytes.
	   */
	  public void lerutilizadoresfile(){
		  
			try {
	    		 RandomAccessFile f = new RandomAccessFile(file, "r");
	    		    try {
	    		        long longlength = f.length();
	    		        int length = (int) longlength;
	    		        // The size is cast to int for the array; a file of 2 GB or more is
	    		        // rejected instead of truncated.
	    		        if ((long) length != longlength) throw new IOException("File size >= 2 GB");
	    		        byte[] data = new byte[length];
	    		        f.read(data);
	    		        leitura=data;
	    		     
	    		    } finally {
	    		        f.close();
	    		    }
				
				}
				catch(Exception ee){
					// Falls back to the bundled default and copies it to storage
					try{
					InputStream ips=getResources().openRawResource(R.raw.utilizadores);
					ByteArrayOutputStream tmp = new ByteArrayOutputStream();
								 
								byte[] buffer = new byte[1024] ;
								int readed = ips.read(buffer, 0, 1024);
								while (readed >= 0) {
									tmp.write(buffer, 0, readed);
									readed = ips.read(buffer, 0, 1024);
								}
				
								ips.close();
				
								byte[] data = tmp.toByteArray();
								leitura = data;
								 FileOutputStream fos=new FileOutputStream(file);
						  	      fos.write(data);
						  	      fos.close();
								lerutilizadoresfile();
								
					}catch(Exception eee){
					}
				}
	  }
		 /**
		  * Replaces the file's contents with leitura; setLength(0) drops any tail left from a
		  * longer earlier version. Errors are ignored.
		  */
		 public static void escreveutilizadoresfile(){
			 try{
				 File f=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact");  
				 f.mkdirs();
				  File fa  = new File(f,"utilizadores.mcbin");
				  RandomAccessFile raf;
					raf = new RandomAccessFile(fa, "rw");
					raf.seek(0);
					raf.setLength(0);
					 raf.write(leitura,0,leitura.length);
					raf.close();
			 }catch(Exception e){
				 
			 }
		}
	
	
	// Strings are written right-aligned at the end of their fixed-size slot
	static void  criarbytearray(){
		// Writes the same layout that lerbyteutilizadores reads, always with a record size of 559,
		// so leitura must already be at least as large as gravar's total.
		intToByteArray(numbyteutilactual, 0);
		intToByteArray(idutilizador, 4);
		intToByteArray(utilizadores.size(), 8);
		int indice=12;
		for(int u=0;u<utilizadores.size();u++){
			charaaux=Importar.campo(utilizadores.get(u).nome, 100);
		    indice+=100;
		    // Strings end at the end of their slot: indice moves past the slot first, then the
		    // chars are written before it. Example: 10 chars in a 100-byte slot fill its last 20
		    // bytes; the first 80 stay zero from the fresh array and are read back as NUL chars
		    // and dropped.
		    chartobyte(charaaux,indice-(charaaux.length*2));
		    // The reader takes exactly 20 flags, so opcao needs 20 entries for the later offsets
		    // to line up.
		    for(int i=0;i<utilizadores.get(u).opcao.length;i++){
		    if(utilizadores.get(u).opcao[i]){
		    	leitura[indice]=(byte)(0x01);
		    }else{
		    	leitura[indice]=(byte)(0x00);
		    }
		    indice++;
		    }
		    if(utilizadores.get(u).zonas){
		    	leitura[indice]=(byte)(0x01);
		    }else{
		    	leitura[indice]=(byte)(0x00);
		    }
		    indice++;
		   
		    intToByteArray(utilizadores.get(u).tempvarr,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).perc,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).numsugest,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).tempo1,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).velo1,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).tamanhotexto,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).nummensagens,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).linhas,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).colunas,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).tipoteclado,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).raio,indice); indice+=4;
		    
		    if (utilizadores.get(u).editavel){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    
		    if (utilizadores.get(u).altavoz){ 
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    
		    charaaux=Importar.campo(utilizadores.get(u).ultimo, 100);
		    indice+=100;
		    chartobyte(charaaux,indice-(charaaux.length*2));
		    intToByteArray(utilizadores.get(u).percteclado,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).tamtextoteclado,indice); indice+=4;
			charaaux=Importar.campo(utilizadores.get(u).nometeclado, 100);
		    indice+=100;
		    chartobyte(charaaux,indice-(charaaux.length*2));
		    intToByteArray(utilizadores.get(u).tempodesliga,indice); indice+=4;
		
		    if (utilizadores.get(u).feedback){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    
		    if (utilizadores.get(u).addcontact){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    
		    intToByteArray(utilizadores.get(u).tipotitulotabela,indice); indice+=4;
		    
		    if (utilizadores.get(u).acessoconfig){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    charaaux=Importar.campo(utilizadores.get(u).ipbox, 50);
		    indice+=50;
		    chartobyte(charaaux,indice-(charaaux.length*2));
		    intToByteArray(utilizadores.get(u).tipotitulocomando,indice); indice+=4;
		    charaaux=Importar.campo(utilizadores.get(u).ultimocomando, 100);
		    indice+=100;
		    chartobyte(charaaux,indice-(charaaux.length*2));
		    
		    if (utilizadores.get(u).editavelcomando){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    
		    if (utilizadores.get(u).slideshow){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    
		    if (utilizadores.get(u).initop){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    
		    if (utilizadores.get(u).feedbackvar){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    intToByteArray(utilizadores.get(u).numarea,indice); indice+=4;
		    if (utilizadores.get(u).aprendepalavras){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    if (utilizadores.get(u).lesimbolosnoclique){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    if (utilizadores.get(u).cliqueParaComecarVar){
		    	leitura[indice]=(byte)(0x01);
		    }else {leitura[indice]=(byte)(0x00);}
		    indice++;
		    intToByteArray(utilizadores.get(u).tipotitulo,indice); indice+=4;
		    intToByteArray(utilizadores.get(u).tempolinhascolunas,indice); indice+=4;
		    
			// Only the first numfrases phrases and numfavoritos favourites are written, not the
			// spare array slots.
			intToByteArray(utilizadores.get(u).numfrases,indice);indice+=4;
			for(int i=0;i<utilizadores.get(u).numfrases;i++){
				 charaaux=Importar.campo(utilizadores.get(u).frases[i], 300);
			     indice+=300;
			     chartobyte(charaaux,indice-(charaaux.length*2));	
			     intToByteArray(utilizadores.get(u).frasespeso[i],indice); indice+=4;
			}
			intToByteArray(utilizadores.get(u).numfavoritos,indice);indice+=4;
			for(int i=0;i<utilizadores.get(u).numfavoritos;i++){
				 charaaux=Importar.campo(utilizadores.get(u).favoritos[i], 100);
			     indice+=100;
			     chartobyte(charaaux,indice-(charaaux.length*2));	
			     intToByteArray(utilizadores.get(u).favoritospeso[i],indice); indice+=4;
			}
			
			intToByteArray(utilizadores.get(u).teclasrapid.size(),indice);indice+=4;
			for(int r=0;r<utilizadores.get(u).teclasrapid.size();r++){
				int type=utilizadores.get(u).teclasrapid.get(r).tipo;
				intToByteArray(type,indice);indice+=4;
				charaaux=Importar.campo(utilizadores.get(u).teclasrapid.get(r).mensagem, 100);
				indice+=100;
				chartobyte(charaaux,indice-(charaaux.length*2));	
				charaaux=Importar.campo(utilizadores.get(u).teclasrapid.get(r).titulo, 100);
				indice+=100;
				chartobyte(charaaux,indice-(charaaux.length*2));	
				charaaux=Importar.campo(utilizadores.get(u).teclasrapid.get(r).grupo.nome, 100);
				indice+=100;
				chartobyte(charaaux,indice-(charaaux.length*2));
				intToByteArray(utilizadores.get(u).teclasrapid.get(r).grupo.contactos.length,indice);indice+=4;
				for(int gg=0;gg<utilizadores.get(u).teclasrapid.get(r).grupo.contactos.length;gg++){
					charaaux=Importar.campo(utilizadores.get(u).teclasrapid.get(r).grupo.contactos[gg], 100);
					indice+=100;
					chartobyte(charaaux,indice-(charaaux.length*2));
				}
		
			}
			Log.v("index","num"+indice);
		}		
	  }
	  // Chars from 128 up become 127 plus the remainder, others 0 plus the char
	  public static void chartobyte(char[] incoming, int x){
		  // Encodes chars as byte pairs that byteutiltochar and bytetochar sum back. Example: 233
		  // becomes 127 and 106, and 'A' (65) becomes 0 and 65; values 0 to 254 round-trip,
		  // because the second byte is signed.
		  int aux;
		  for(int i=0;i<incoming.length;i++){
			  aux=(int)incoming[i];
			  if(aux >= 128){
			  leitura[x+i*2]=(byte)127;
			  leitura[x+i*2+1]=(byte)(aux-127);}
			  else{
				  leitura[x+i*2]=(byte)0;
				  leitura[x+i*2+1]=(byte)(aux);  
			  }
	  } 
	  }
		  /**
		   * Big-endian write, the inverse of byteArrayToInt. Example: 300 is stored as 00 00 01 2C
		   * at x..x+3.
		   */
		  public static void intToByteArray(int value, int x) {
			  leitura[x+3] = (byte)(value & 0xFF);
			  leitura[x+2] = (byte)((value >> 8) & 0xFF);
			  leitura[x+1] = (byte)((value >> 16) & 0xFF);
			  leitura[x] = (byte)((value >> 24) & 0xFF);
			}
		  
	/**
	 * Saves all users. chamadas.bin is created or deleted to follow option 2 of the current user,
	 * then leitura is sized, filled and written to disk.
	 */
	public static void gravar() {
			total=12;
			try{
		     if (utilizadores.get(idutilizador).opcao[2]){
				File f=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact");
				f.mkdirs();
				File nf = new File(f,"chamadas.bin");
				nf.createNewFile();
		     }
		     else{
		    	 File f=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact");
					f.mkdirs();
					File nf = new File(f,"chamadas.bin");
				nf.delete();
		     }
			}catch(Exception ee){
				
			}
			// Per user: the 559-byte record, 8 bytes for the two list counts, 304 per phrase, 104
			// per favourite, 100 per listmens item, 4 for the quick-key count, and 308 plus 100
			// per contact for each quick key. Example: one user with 2 phrases and 1 favourite
			// gives 12+567+608+104+4 = 1295.
			for(int i=0;i<utilizadores.size();i++){
					total+=numbyteutilactual+8;
			total+=utilizadores.get(i).numfrases*300+utilizadores.get(i).numfrases*4+utilizadores.get(i).numfavoritos*100+utilizadores.get(i).numfavoritos*4+utilizadores.get(i).listmens.size()*100+4;
			for(int r=0;r<utilizadores.get(i).teclasrapid.size();r++){
				total+=4+100+100+100+4+(utilizadores.get(i).teclasrapid.get(r).grupo.contactos.length*100);
			}
			}
			Log.v("total de bytes","total="+total);
			// A fresh zero-filled array supplies the NUL padding in front of right-aligned
			// strings.
			leitura=new byte[total];
			// Order matters: the file is written from leitura only after criarbytearray has filled
			// it.
			criarbytearray();
			escreveutilizadoresfile();
		 }
		 
}
