/*
 * Imports a command profile archive that another app opens with this activity, shows its progress,
 * and also reads and writes the binary file that holds every user's settings. On a VIEW intent,
 * onCreate either unzips the given file path directly or first copies the content stream into the
 * import folder. A worker thread then unpacks the archive into the Comando folder while a
 * repeating one-second timer redraws the screen once the worker raises its flags. The static half
 * keeps the whole settings file in leitura and the decoded users in utilizadores.
 * lerutilizadoresfile must fill leitura before lerbyteutilizadores parses it, and gravar sizes a
 * fresh buffer, has criarbytearray fill it in the same layout, then writes it back.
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
import android.util.Log;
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class ImportarComando extends Activity
{

	LayoutParams lp,ll;
	TextView texto;
	AutoResizeTextView tecla;
	public static int width,height;
	LinearLayout LL,titulo;
	ImageView imagem;
	FrameLayout.LayoutParams lpp;
	/**
	 * Root folder on external storage, which holds utilizadores.mcbin; filcom is where archives
	 * are extracted and filtemp is where content streams are staged before unzipping.
	 */
	static File fil=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
	static File filcom=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/Comando");
	static File filtemp=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/import");
	public static ArrayList<Utilizador> utilizadores=new ArrayList<Utilizador>();
	File file;
	Utilizador util;
	String[] nomes;
	/**
	 * leitura is the whole settings file image that every static read and write helper indexes
	 * into; byteutil holds one user's fixed-size record copied out of it.
	 */
	static byte[] leitura,byteutil;
	/**
	 * numbyteutilactual is the fixed record length written into the header by criarbytearray; it
	 * matches the reader's layout, whose last field sits at offset 542. total is the running size
	 * used by gravar, while lerbyteutilizadores uses a local of the same name.
	 */
	static int total=0,numutil,numbyteutil,idutilizador=0,numbyteutilactual=543;
	CountDownTimer timer;
	String mensagem,nomeperfil,nomeficheiro;
	/**
	 * inicio keeps the spinner visible until the worker finishes; desenhar is raised by the worker
	 * and cleared by the timer tick, which does the redraw on the main thread where views may be
	 * touched.
	 */
	Boolean inicio,desenhar;
	FrameLayout frame;
	boolean carregado;
	int tamtexto,margem;
	static char[] charaaux;
	Typeface tf;
	ProgressBar spinner;
	private Uri uri2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.activity_importarcomando);
		tf= Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
		inicio=true;
		desenhar=false;
		carregado=false;
		mensagem=getString(R.string.carregar);
		// One dp converted to pixels, used as the unit for the title bar margins.
		margem=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ImportarComando.this.getResources().getDisplayMetrics());




		fil.mkdirs();
		filcom.mkdirs();
		file=new File(fil,"utilizadores.mcbin");

		// Any failure while loading or parsing is ignored, so the screen still opens with whatever
		// users were decoded so far.
		try{
			lerutilizadoresfile();
			lerbyteutilizadores();
		}
		catch(Exception e){
		}
		spinner = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		spinner.getIndeterminateDrawable().setColorFilter(0xe0f47521, PorterDuff.Mode.MULTIPLY);

		LL=(LinearLayout)findViewById(R.id.ll);
		frame=(FrameLayout)findViewById(R.id.frame);

		Intent iin= getIntent();

		// Only VIEW launches start an import; any other launch just draws the title bar and the
		// initial loading message once focus arrives.
		if(Intent.ACTION_VIEW.equals(iin.getAction())){

			uri2=iin.getData();
			// A path containing the package extension is opened as a file on disk; anything else
			// is read through the content resolver.
			if(uri2.getPath().toString().contains(".ptmcmeo")){
				Thread cagarmensagens = new Thread(new Runnable() {

					public void run()
					{

						final String ficheiros=Environment.getExternalStorageDirectory().getAbsoluteFile() +"/MagicContact/Comando/";


						// The "/device_storage" prefix in the intent path is swapped for the real
						// external storage path before the archive is opened.
						boolean carreg=unpackZip(ficheiros,uri2.getPath().toString().replace("/device_storage",""+Environment.getExternalStorageDirectory().getAbsoluteFile()));

						// unpackZip sets nomeperfil before reading entries, so it is ready for the
						// success text; after an IOException, mensagem already holds unpackZip's
						// error text instead.
						if(carreg){
							mensagem=getString(R.string.carregado_comando).replace("xpto", nomeperfil);
							carregado=true;
						}
						// These writes hand the result to the timer; with inicio false the next
						// redraw drops the spinner.
						inicio=false;
						desenhar=true;
					}
				});
				cagarmensagens.start();
				// The timer serves as a main-thread poll: about 999 seconds of one-second ticks,
				// and onFinish restarts it, so polling continues until onDestroy cancels it.
				timer=new CountDownTimer(999999, 1000) {
					public void onTick(long millisUntilFinished) {
						if(desenhar){
							desenhar=false;
							desenhar();
						}
					}
					public void onFinish() {
						start();
					}
				}.start();

			}
			else{
				try {
					// Content URIs give no usable file path, so the stream is copied into the
					// import folder under its display name, and the copy's path becomes the
					// archive to unpack and the source of the profile name.
					nomeficheiro=stream2file(getContentResolver().openInputStream(uri2),getContentName(getContentResolver(),uri2)).getPath().toString();
				Thread cagarmensagens = new Thread(new Runnable() {

					public void run()
					{

						final String ficheiros=Environment.getExternalStorageDirectory().getAbsoluteFile() +"/MagicContact/Comando/";


						boolean carreg=unpackZip(ficheiros,nomeficheiro);

						if(carreg){
							mensagem=getString(R.string.carregado_comando).replace("xpto", nomeperfil);
							carregado=true;
						}
						inicio=false;
						desenhar=true;
					}
				});
				cagarmensagens.start();
				timer=new CountDownTimer(999999, 1000) {
					public void onTick(long millisUntilFinished) {
						if(desenhar){
							desenhar=false;
							desenhar();
						}
					}
					public void onFinish() {
						start();
					}
				}.start();
				} catch (Exception e) {
					// Reached when the stream cannot be opened or copied or the name is rejected;
					// the error text is drawn at once and no timer is started.
					mensagem=getString(R.string.ficheiro_inv);
					inicio=false;
					desenhar();
				}
			}
		}

	}
	/**
	 * Copies the stream into the import folder under the last path component of nom and returns
	 * that file. It throws IOException when the name would not land directly inside the folder,
	 * and closes both streams in every case.
	 */
	private static File stream2file (InputStream in,String nom) throws IOException {
		
		filtemp.mkdirs();
        // Only the final name part is kept; a name such as ".." still resolves outside the folder,
        // and the canonical comparison below rejects it.
        File tempFile = new File(filtemp,new File(nom).getName());
        File pastaTemp=tempFile.getCanonicalFile().getParentFile();
        if(pastaTemp==null || !pastaTemp.equals(filtemp.getCanonicalFile())){
        	throw new IOException("Invalid file name: "+nom);
        }

        try {
            final FileOutputStream out = new FileOutputStream(tempFile);
            try {
                IOUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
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
		// Screen sizes are read when the window gains focus, and the text size is derived from
		// them before drawing.
		if(hasFocus==true){
			final Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();  // deprecated
			height = display.getHeight();  // deprecated

			// Example: 1920x1080 gives (1920-1080)/10-30 = 54; in portrait the difference is
			// negative, so the size is clamped to 25.
			tamtexto=(width-height)/10-30;
			if(tamtexto<25){
				tamtexto=25;
			}

			desenhar();
		}
	}
	@Override
	public void onDestroy() {
		// Stops the polling so later ticks no longer call desenhar on a destroyed activity.
		if (timer != null) {
			timer.cancel();
			timer=null;
		}
		super.onDestroy();
	}
	/**
	 * Rebuilds the whole screen from the current fields (width, height, tamtexto, inicio,
	 * mensagem); calling it again is how every state change is shown.
	 */
	void desenhar(){
		LL.removeAllViews();
		frame.removeAllViews();

		titulo=new LinearLayout(this);
		titulo.setOrientation(LinearLayout.HORIZONTAL);
		titulo.setBackgroundColor(Color.WHITE);
		// The title bar is 10% of the screen height and pinned to the top of the frame.
		lpp=new FrameLayout.LayoutParams(width,(int)((double)height*0.1));
		lpp.setMargins(0, 0, width,(int)((double)height*0.1));
		lpp.gravity = Gravity.TOP;
		titulo.setLayoutParams(lpp);

		imagem=new ImageView(this);
		imagem.setImageDrawable(getResources().getDrawable(R.drawable.icon_app));
		// The icon is a square 10 dp smaller than the bar. Example: height 1080 at 3 px per dp
		// gives 108-30 = 78 px, placed 30 px from the left and 15 px from the top.
		ll=new LinearLayout.LayoutParams((int)((double)height*0.1-margem*10), (int)((double)height*0.1-margem*10));
		ll.setMargins(margem*10, margem*5, 0, 0);
		ll.gravity = Gravity.TOP;
		imagem.setLayoutParams(ll);
		titulo.addView(imagem);

		tecla = new AutoResizeTextView(this);
		tecla.setId(12);
		tecla.setBackgroundColor(Color.TRANSPARENT);
		tecla.setText(getString(R.string.importar_comando));
		tecla.setTextColor(Color.BLACK);
		tecla.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		tecla.setTextSize(50);
		ll=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)((double)height*0.1));
		ll.setMargins(30, 0, 0, 0);
		ll.gravity = Gravity.TOP;
		tecla.setLayoutParams(ll);
		titulo.addView(tecla);

		frame.addView(titulo);
		// The spinner appears only while the worker has not yet reported back.
		if(inicio){
			lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			spinner.setLayoutParams(lp);
			LL.addView(spinner);
		}

		TextView texto=new TextView(this);
		texto.setText(mensagem);
		texto.setTextColor(Color.parseColor("#4D4D4D"));
		texto.setTypeface(tf);
		texto.setGravity(Gravity.CENTER);
		texto.setTextSize(tamtexto);
		lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
		texto.setLayoutParams(lp);

		LL.addView(texto);


	}
	/**
	 * Extracts every entry of the archive at zipname beneath path, recreating entry subfolders,
	 * and records the profile name. Entry names are appended to path directly, so path must end
	 * with a separator. On an IOException it puts the error text in mensagem and returns false.
	 */
	@SuppressLint("NewApi")
	private boolean unpackZip(String path,  String zipname)
	{       
		InputStream is=null;
		ZipInputStream zis=null;
		try 
		{
			String filename;

			is = new FileInputStream(zipname);
			// The profile name is the archive's file name without folder and extension; for
			// example ".../Casa.ptmcmeo" gives "Casa".
			zipname=zipname.substring(zipname.lastIndexOf("/")+1);
			nomeperfil=zipname.replace(".ptmcmeo","");

			Log.v("teste","nome: "+nomeperfil);
			zis = new ZipInputStream(new BufferedInputStream(is));          
			ZipEntry ze;
			String destino=new File(path).getCanonicalPath();

			while ((ze = zis.getNextEntry()) != null) 
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b=new byte[1024];

				filename = ze.getName();
				File ff;
				// Example: entry "img/a.png" under ".../Comando/" gives folder ".../Comando/img"
				// and file "a.png"; an entry without a slash goes straight into path.
				if(filename.lastIndexOf("/")>=0){
					ff=new File(path + filename.substring(0,filename.lastIndexOf("/")));                   
				}
				else{
					ff=new File(path );  
				}
				// skip entries that would be extracted outside the destination folder
				String pasta=ff.getCanonicalPath();
				// Equality admits top-level entries, and requiring the separator after the prefix
				// stops a sibling folder such as "Comando2" from passing as inside.
				if(!pasta.equals(destino) && !pasta.startsWith(destino+File.separator)){
					zis.closeEntry();
					continue;
				}
				ff.mkdirs();
				File ficheiro=new File(ff,filename.substring(filename.lastIndexOf("/")+1));
				FileOutputStream ficout=new FileOutputStream(ficheiro);
				try{
					int numbts=0;
					// Each chunk of up to 1024 bytes goes through baos to the file, and the reset
					// keeps only the current chunk in baos.
					while((numbts=zis.read(b))!=-1){
						baos.write(b, 0, numbts);
						ficout.write(baos.toByteArray());
						baos.reset();
					}
				}
				finally{
					ficout.close();
				}
				zis.closeEntry();

			}

			zis.close();    
		} 
		catch(IOException e){
			mensagem="erro "+e;
			e.printStackTrace();
			return false;
		}
		finally{
			// Closing zis also closes the wrapped file stream; is is closed alone only when zis
			// was never created.
			try{
				if(zis!=null){
					zis.close();
				}
				else if(is!=null){
					is.close();
				}
			}
			catch(IOException e){}
		}
		return true;
	}
	/**
	 * Loads the whole settings file into leitura. When the file is missing or unreadable, it
	 * copies the bundled default resource over it and runs again to read the copy; a failure there
	 * is swallowed and leitura is left as it was.
	 */
	public void lerutilizadoresfile(){
		try{
			RandomAccessFile f = new RandomAccessFile(file, "r");
			try {
				// Get and check length
				long longlength = f.length();
				// The narrowing cast changes the value only for files of 2 GB or more, which are
				// refused because an array cannot hold them.
				int length = (int) longlength;
				if (length != longlength)
					throw new IOException("File size >= 2 GB");
				// Read file
				byte[] data = new byte[length];
				f.read(data, 0, length);
				leitura=data;
			} finally {
				f.close();
			}
		}
		catch(Exception e){
			try{
				InputStream is = getResources().openRawResource(R.raw.utilizadores);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer,0,1024)) >= 0) {
					byteArrayOutputStream.write(buffer, 0, len);
				}
				is.close();
				byte[] data=byteArrayOutputStream.toByteArray();
				FileOutputStream fil=new FileOutputStream(file);
				fil.write(data);
				fil.close();
				lerutilizadoresfile();
			}
			catch(Exception e2){}
		}
	}
	/**
	 * Decodes leitura into a new utilizadores list. The 12-byte header holds three big-endian
	 * ints: record length, current user index and user count. Each user then has a fixed record
	 * followed by phrases, favourites and quick keys, all read in sequence with the running offset
	 * total.
	 */
	public static void lerbyteutilizadores(){
		numbyteutil=byteArrayToInt(0);
		idutilizador=byteArrayToInt(4);
		numutil=byteArrayToInt(8);
		// byteutil is sized from the header value, so the fixed record is copied using whatever
		// length the file declares.
		byteutil=new byte[numbyteutil];

		utilizadores=new ArrayList<Utilizador>();

		int total=12;


		for(int u=0;u<numutil;u++){
			utilizadores.add(u,new Utilizador());
			// A failure inside the fixed record is swallowed, leaving later fields at their
			// defaults; total moves past the record only if the copy succeeded.
			try{
				System.arraycopy(leitura,total,byteutil, 0, numbyteutil);
				total=total+numbyteutil;
				// A 100-byte text field holds 50 chars; the writer right-aligns text, so the
				// leading zero pairs decode to NUL chars that the replace strips.
				utilizadores.get(u).nome=new String(byteutiltochar(0, 100)).replace(""+Character.toChars(0)[0],"");
				utilizadores.get(u).opcao=new boolean[20];
				for(int k=0;k<20;k++){
					utilizadores.get(u).opcao[k]=(byteutil[100+k]==1?true:false);
				}
				utilizadores.get(u).zonas=(byteutil[120]==1?true:false);
				utilizadores.get(u).tempvarr=byteutilToInt(121);
				utilizadores.get(u).perc=byteutilToInt(125);
				utilizadores.get(u).numsugest=byteutilToInt(129);
				utilizadores.get(u).tempo1=byteutilToInt(133);
				utilizadores.get(u).velo1=byteutilToInt(137);
				utilizadores.get(u).tamanhotexto=byteutilToInt(141);
				utilizadores.get(u).nummensagens=byteutilToInt(145);
				utilizadores.get(u).linhas=byteutilToInt(149);
				utilizadores.get(u).colunas=byteutilToInt(153);
				utilizadores.get(u).tipoteclado=byteutilToInt(157);
				utilizadores.get(u).raio=byteutilToInt(161);
				utilizadores.get(u).editavel=(byteutil[165]==1?true:false);
				utilizadores.get(u).altavoz=(byteutil[166]==1?true:false);
				utilizadores.get(u).ultimo=new String(byteutiltochar(167, 100)).replace(""+Character.toChars(0)[0],"");
				utilizadores.get(u).percteclado=byteutilToInt(267);
				utilizadores.get(u).tamtextoteclado=byteutilToInt(271);
				utilizadores.get(u).nometeclado=new String(byteutiltochar(275, 100)).replace(""+Character.toChars(0)[0],"");
				utilizadores.get(u).tempodesliga=byteutilToInt(375);
				utilizadores.get(u).feedback=(byteutil[379]==1?true:false);
				utilizadores.get(u).addcontact=(byteutil[380]==1?true:false);
				utilizadores.get(u).tipotitulotabela=byteutilToInt(381);
				utilizadores.get(u).acessoconfig=(byteutil[385]==1?true:false);
				utilizadores.get(u).ipbox=new String(byteutiltochar(386, 50)).replace(""+Character.toChars(0)[0],"");
				utilizadores.get(u).tipotitulocomando=(byteutilToInt(436));
				utilizadores.get(u).ultimocomando=new String(byteutiltochar(440, 100)).replace(""+Character.toChars(0)[0],"");
				utilizadores.get(u).editavelcomando=(byteutil[540]==1?true:false);
				utilizadores.get(u).slideshow=(byteutil[541]==1?true:false);
				utilizadores.get(u).initop=(byteutil[542]==1?true:false);
			}
			catch(Exception e){
			}
			// The variable part is read straight from leitura: a count, then 300-byte phrases,
			// each followed by a 4-byte weight.
			utilizadores.get(u).numfrases=byteArrayToInt(total);
			total=total+4;
			// The arrays get 100 spare slots beyond the stored count.
			utilizadores.get(u).frases=new String[utilizadores.get(u).numfrases+100];
			utilizadores.get(u).frasespeso=new int[utilizadores.get(u).numfrases+100];
			for(int j=0;j<utilizadores.get(u).numfrases;j++){
				utilizadores.get(u).frases[j]=new String(bytetochar(total, 300)).replace(""+Character.toChars(0)[0],"");
				total=total+300;
				utilizadores.get(u).frasespeso[j]=byteArrayToInt(total);
				total=total+4;
			}
			utilizadores.get(u).numfavoritos=byteArrayToInt(total);
			total=total+4;
			utilizadores.get(u).favoritos=new String[utilizadores.get(u).numfavoritos+100];
			utilizadores.get(u).favoritospeso=new int[utilizadores.get(u).numfavoritos+100];
			for(int j=0;j<utilizadores.get(u).numfavoritos;j++){
				utilizadores.get(u).favoritos[j]=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0],"");
				total=total+100;
				utilizadores.get(u).favoritospeso[j]=byteArrayToInt(total);
				total=total+4;
			}
			// Each quick key is stored as type (4), message, title and group name (100 each), a
			// contact count (4), then 100 bytes per contact.
			int numrapid=byteArrayToInt(total);
			total=total+4;
			for(int k=0;k<numrapid;k++){
				int tipo=byteArrayToInt(total);
				total=total+4;
				String mensagem=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0],"");
				total=total+100;
				String titulo=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0],"");
				total=total+100;
				String grupotitulo=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0],"");
				total=total+100;
				int numcontactos=byteArrayToInt(total);
				total=total+4;
				String[] contactos=new String[numcontactos];
				for(int n=0;n<numcontactos;n++){
					contactos[n]=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0],"");
					total=total+100;
				}
				Grupo grupo=new Grupo(grupotitulo,contactos);
				utilizadores.get(u).teclasrapid.add(new Conrapid(tipo, mensagem, titulo, grupo));
			}
		}
		Log.v("leu o total","index "+total);

	}
	/**
	 * Big-endian int from byteutil; for example bytes 0,0,2,31 give 2*256+31 = 543.
	 */
	public static int byteutilToInt(int inicio){

		int value=0;
		for(int k=0;k<4;k++){
			value+=((int)byteutil[inicio+k] & 0xFF) << (8 * (3 - k));

		}
		return value;
	}
	/**
	 * Rebuilds tot/2 chars by adding each byte pair, reversing chartobyte; for example 0,65 gives
	 * 'A'.
	 */
	public static char[] byteutiltochar(int inicio,int tot){
		char[] nom=new char[tot/2];
		for(int k=0;k<nom.length;k++){
			nom[k]=(char) (byteutil[inicio+k*2]+byteutil[inicio+(k*2+1)]);
		}
		return nom;
	}
	/**
	 * Same big-endian decoding as byteutilToInt, but indexed into the whole file image.
	 */
	public static int byteArrayToInt(int inicio){

		int value=0;
		for(int k=0;k<4;k++){
			value+=((int)leitura[inicio+k] & 0xFF) << (8 * (3 - k));

		}
		return value;
	}
	/**
	 * Same pair decoding as byteutiltochar, but read from the whole file image.
	 */
	public static char[] bytetochar(int inicio,int tot){
		char[] nom=new char[tot/2];
		for(int k=0;k<nom.length;k++){
			nom[k]=(char) (leitura[inicio+k*2]+leitura[inicio+(k*2+1)]);
		}
		return nom;
	}


	/**
	 * Serialises utilizadores into leitura, which gravar must already have sized. The header
	 * always carries numbyteutilactual, so the file is written in the 543-byte record layout
	 * whatever length was read.
	 */
	static void criarbytearray(){

		int total=0;
		intToByteArray(numbyteutilactual, 0);
		intToByteArray(idutilizador, 4);
		intToByteArray(utilizadores.size(), 8);
		total=12;

		for(int u=0;u<utilizadores.size();u++){
			charaaux=utilizadores.get(u).nome.toCharArray();
			// Text is right-aligned in its field. Example: "Ana" in the name field starting at 12
			// moves total to 112 and is written at 106..111, so bytes 12..105 stay zero.
			total=total+100;
			chartobyte(charaaux, total-(2*charaaux.length));

			// One byte per option; the reader expects exactly 20 of them.
			for(int k=0;k<utilizadores.get(u).opcao.length;k++){
				if(utilizadores.get(u).opcao[k]){
					leitura[total]=1;
				}
				else{
					leitura[total]=0;
				}
				total++;
			}
			if(utilizadores.get(u).zonas){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;
			intToByteArray(utilizadores.get(u).tempvarr, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).perc, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).numsugest, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).tempo1, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).velo1, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).tamanhotexto, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).nummensagens, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).linhas, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).colunas, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).tipoteclado, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).raio, total);
			total=total+4;
			if(utilizadores.get(u).editavel){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;
			if(utilizadores.get(u).altavoz){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;
			charaaux=utilizadores.get(u).ultimo.toCharArray();
			total=total+100;
			chartobyte(charaaux, total-(2*charaaux.length));


			intToByteArray(utilizadores.get(u).percteclado, total);
			total=total+4;
			intToByteArray(utilizadores.get(u).tamtextoteclado, total);
			total=total+4;
			charaaux=utilizadores.get(u).nometeclado.toCharArray();
			total=total+100;
			chartobyte(charaaux, total-(2*charaaux.length));
			intToByteArray(utilizadores.get(u).tempodesliga,total);
			total=total+4;
			if(utilizadores.get(u).feedback){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;
			if(utilizadores.get(u).addcontact){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;
			intToByteArray(utilizadores.get(u).tipotitulotabela, total);
			total=total+4;
			if(utilizadores.get(u).acessoconfig){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;
			charaaux=utilizadores.get(u).ipbox.toCharArray();
			total=total+50;
			chartobyte(charaaux, total-(2*charaaux.length));
			intToByteArray(utilizadores.get(u).tipotitulocomando, total);
			total=total+4;
			charaaux=utilizadores.get(u).ultimocomando.toCharArray();
			total=total+100;
			chartobyte(charaaux, total-(2*charaaux.length));
			if(utilizadores.get(u).editavelcomando){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;
			if(utilizadores.get(u).slideshow){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;
			if(utilizadores.get(u).initop){
				leitura[total]=1;
			}
			else{
				leitura[total]=0;
			}
			total++;

			/////////////////////////////////////////frases

			intToByteArray(utilizadores.get(u).numfrases, total);	
			total=total+4;
			// Each phrase takes 300 bytes followed by its 4-byte weight, matching the reader's
			// step of 304.
			for(int j=0;j<utilizadores.get(u).numfrases;j++){
				charaaux=utilizadores.get(u).frases[j].toCharArray();
				total=300+total;
				chartobyte(charaaux, total-(2*charaaux.length));
				intToByteArray(utilizadores.get(u).frasespeso[j], total);	
				total=total+4;
			}
			//////////////////////////////////////favoritos

			intToByteArray(utilizadores.get(u).numfavoritos, total);	
			total=total+4;
			for(int j=0;j<utilizadores.get(u).numfavoritos;j++){
				charaaux=utilizadores.get(u).favoritos[j].toCharArray();
				total=100+total;
				chartobyte(charaaux, total-(2*charaaux.length));
				intToByteArray(utilizadores.get(u).favoritospeso[j], total);	
				total=total+4;
			}
			// Quick keys follow the same order the reader expects: type, three 100-byte texts, a
			// contact count, then 100 bytes per contact.
			intToByteArray(utilizadores.get(u).teclasrapid.size(), total);
			total=total+4;
			for(int j=0;j<utilizadores.get(u).teclasrapid.size();j++){
				intToByteArray(utilizadores.get(u).teclasrapid.get(j).tipo, total);
				total=total+4;
				charaaux=utilizadores.get(u).teclasrapid.get(j).mensagem.toCharArray();

				total=100+total;
				chartobyte(charaaux, total-(2*charaaux.length));
				charaaux=utilizadores.get(u).teclasrapid.get(j).titulo.toCharArray();
				total=100+total;
				chartobyte(charaaux, total-(2*charaaux.length));
				charaaux=utilizadores.get(u).teclasrapid.get(j).grupo.nome.toCharArray();
				total=100+total;
				chartobyte(charaaux, total-(2*charaaux.length));

				intToByteArray(utilizadores.get(u).teclasrapid.get(j).grupo.contactos.length, total);
				total=total+4;
				for(int c=0;c<utilizadores.get(u).teclasrapid.get(j).grupo.contactos.length;c++){
					charaaux=utilizadores.get(u).teclasrapid.get(j).grupo.contactos[c].toCharArray();
					total=100+total;
					chartobyte(charaaux, total-(2*charaaux.length));

				}
			}

			Log.v("index","num"+total);
		}


	}
	/**
	 * Overwrites utilizadores.mcbin with leitura; truncating first means a shorter buffer leaves
	 * no stale tail. Errors are only logged.
	 */
	public static void escreveutilizadoresfile(){
		try{
			File fil=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
			fil.mkdirs();

			File f = new File(fil,"utilizadores.mcbin");


			RandomAccessFile ficheiro = new RandomAccessFile(f, "rw");
			try{
				// Erase everything and write the given content
				ficheiro.seek(0);
				ficheiro.setLength(0);
				ficheiro.write(leitura, 0, leitura.length);
			}
			finally{
				// Close file
				ficheiro.close();
			}
		}
		catch(Exception erro){
			Log.e("utilizadores","erro "+erro);
		}
	}





	/**
	 * Encodes each char as two bytes that the readers add back together. Codes up to 127 become 0
	 * and the code; higher codes become 127 and the code minus 127, so 'é' (233) is stored as 127,
	 * 106. The caller picks the start so the text ends exactly at the field's end.
	 */
	public static void chartobyte(char[] palavra, int inicio){
		int diff=0;
		for(int t=0;t<palavra.length;t++){
			diff=(int)palavra[t];
			if(diff>127){
				diff-=127;
				leitura[(t*2)+inicio]=(byte) 127;
				leitura[(t*2+1)+inicio]=(byte) diff;
			}
			else{
				leitura[(t*2)+inicio]=(byte) 0;				
				leitura[(t*2+1)+inicio]=(byte) diff;

			}

		}

	}
	/**
	 * Writes value big-endian at inicio; for example 543 becomes 0,0,2,31, which byteArrayToInt
	 * reads back.
	 */
	public static void intToByteArray(int value,int inicio) {

		leitura[inicio+3] = (byte) (value & 0xFF);  
		leitura[inicio+2] = (byte) ((value >> 8) & 0xFF);  
		leitura[inicio+1] = (byte) ((value >> 16) & 0xFF);  
		leitura[inicio] = (byte) ((value >> 24) & 0xFF);

	}
	/**
	 * Saves all users: it computes the exact byte count, allocates leitura, fills it, then writes
	 * it, and that order matters because the fill writes into the new buffer.
	 */
	public static void gravar(){

		total=12;
		try{
			// The current user's option 2 decides whether chamadas.bin is created or deleted; any
			// failure here, such as an index outside the list, is ignored.
			if(utilizadores.get(idutilizador).opcao[2]){
				File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
				f.mkdirs();
				File ff=new File(f,"chamadas.bin");
				ff.createNewFile();
			}
			else{
				File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
				f.mkdirs();
				File ff=new File(f,"chamadas.bin");
				ff.delete();

			}
		}
		catch(Exception e){

		}

		for(int u=0;u<utilizadores.size();u++){
			// 551 is the 543-byte record plus the phrase and favourite counts; each phrase adds
			// 304 and each favourite 104. Example: one user with 2 phrases, 1 favourite and one
			// quick key holding 3 contacts gives 12+551+608+104+4+308+300 = 1887.
			total=total+551+utilizadores.get(u).numfrases*300+utilizadores.get(u).numfrases*4+utilizadores.get(u).numfavoritos*100+utilizadores.get(u).numfavoritos*4+utilizadores.get(u).listmens.size()*100;
			total=total+4;
			for(int t=0;t<utilizadores.get(u).teclasrapid.size();t++){
				// Each quick key takes 308 fixed bytes plus 100 per contact.
				total=total+4+100+100+100+4;
				total=total+utilizadores.get(u).teclasrapid.get(t).grupo.contactos.length*100;
			}
		}


		Log.v("total de bytes","total="+total);

		// A fresh array starts zeroed, which supplies the padding in front of right-aligned text
		// that the readers strip.
		leitura=new byte[total];
		criarbytearray();
		escreveutilizadoresfile();
	}
}
