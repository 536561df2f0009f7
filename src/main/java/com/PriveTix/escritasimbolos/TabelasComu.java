/*
 * Shows a profile's communication tables as grids of keys, loads and saves them as a fixed-layout
 * binary file, and keeps an optional strip above the grid where chosen keys become symbol blocks
 * that can be edited with a cursor and read aloud. lermenu(String) fills the static bytemenu and
 * menuprincipal, onWindowFocusChanged calls desenhar once the frame has a size, and desenhar
 * builds the title, symbol strip and table area before desenhartabela lays out the keys of
 * menuprincipal.get(idmenu). Taps, scanning switch presses (varrimento), area sweeps and the
 * headset button mostly end in clicar, which speaks, plays audio, changes table, opens another
 * activity or edits the symbol list. Several self-restarting CountDownTimers blink the cursor,
 * advance the scanning highlight and feedback bar, move the area sweep and dim the screen when
 * idle, all reading shared flags such as down, escolheu and var. onDestroy writes the profile back
 * with escrevermenu unless actualiza was cleared.
 */
package com.PriveTix.escritasimbolos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PriveTix.Final.Menuinicial;
import com.PriveTix.Final.Teclado;
import com.PriveTix.Final.Web;
import com.PriveTix.AutoResizeTextView;
import com.PriveTix.Importar;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TabelasComu extends Activity implements View.OnClickListener, View.OnLongClickListener, TextToSpeech.OnInitListener{
	public static  String Nomeperfil="Base";
	/**
	 * bytemenu holds the whole profile file image; byteaux is a scratch copy of the single menu or
	 * button record being decoded; charaaux is scratch for the char form of a string being
	 * written.
	 */
	static byte[] byteaux, bytemenu;
	static char[] charaaux;
	/**
	 * Tables of the loaded profile; idmenu is the index of the one on screen, and key view ids are
	 * indices into its botoes list.
	 */
	public static ArrayList<Menu>menuprincipal;
	/**
	 * Fractions of the screen height given to the symbol strip and to the key table.
	 */
	static float percarea, perctabela;
	FrameLayout areatabela, areasimbolos;
	TextToSpeech talker;
	static int idmenu;
	int idd;
	FrameLayout frame;
	ImageView imagemtitulo, cursor;
	ImageButton  imagemtabela, imagem, fundo, btmenu, btvarfeedback, btarea;
	Button  ok, btler, btvarlinhas, btpreto, btvar, cliqueaux;
	/**
	 * Shared pixel sizes and positions of the symbol strip: linha is the last line in use, idlinha
	 * the first visible line, altsimbolos the height of one symbol block.
	 */
	public static int margem,margemsimbolos, margemtecla, linha, offsetlinha, idlinha, linhassimbolos, altsimbolos, tamletrasimbolo, dp;
	/**
	 * tempoleitura is the minimum gap in milliseconds between two read-aloud requests for the
	 * whole strip.
	 */
	int comp, espacosteclas, complinha, comptecla, linhas, linhacursor, vallinha=0 ,inilinha=0,tempofeedback, tempoleitura=5000, numlinha, maxvar ;
	LinearLayout titulo, lltecla ;
	FrameLayout.LayoutParams lpp, flp, rll;
	LinearLayout.LayoutParams llp, ll;
	/**
	 * intervalo is the area sweep step in milliseconds; altclick is the key height used to pace
	 * the feedback bar.
	 */
	int width,height, alturaaux, numfeedback,saltox=0,saltoy=0, feedbackX, feedbackY,idtecla, alturatabela, idcursor, altclick, offsetcomp=0, intervalo=50;
	static int tamtitulo,altlinhas, var;
	Boolean apagou=false;
	boolean spek, fez, passou;
	/**
	 * saiu: the keyboard screen is open, so focus changes do not redraw. saiufechar: a child
	 * screen was opened on purpose, so onPause keeps this activity and the next focus redraws it.
	 * teclasespeciais: some key has a writing type.
	 */
	static Boolean saiu, saiufechar, teclasespeciais;
	/**
	 * escolheu: scanning moves over the keys of one row (true) or over rows (false). down: a
	 * finger is on the screen or scanning is paused; the scanning, feedback and area timers do
	 * nothing while it is set.
	 */
	static boolean escolheu, down;
	/**
	 * Record sizes in bytes of the current file format; criarbytemenu writes them into every saved
	 * header.
	 */
	static int nummenu, numbytemenu, numbytebotao, num, numbytebotaoact=1434, numbytemenuact=722;
	WindowManager.LayoutParams janela;
	float valorluz, vezes ;
	int linhaant = 0;
	/**
	 * One background view per placed key, in button order, and the row of each key plus a final
	 * sentinel; desenhartabela rebuilds both.
	 */
	static 	ArrayList<ImageButton> teclasfundo = new ArrayList<ImageButton>();
	static 	ArrayList<Integer> teclasidlinha = new ArrayList<Integer>();
	static GradientDrawable gd;
	WebView webgif;
	boolean cima=false,baixo=false;

	Intent ourIntent;
	long ultimoclique;
	Long ultimaleitura;
	Calendar ultimo;
	static File file;
	AlertDialog.Builder builderSingle,  alert;
	ArrayAdapter<String> arrayAdapter;
	AlertDialog alertDialog;
	/**
	 * Ticks left before the settings dialog cancels itself; -1 when no countdown runs.
	 */
	int contar=-1;
	/**
	 * actualiza: whether onDestroy saves the profile. esperaclique: scanning waits for a first
	 * click before starting.
	 */
	boolean  actualiza=true, esperaclique=false;
	CountDownTimer timer, timercursor, timerdesliga, timerarea,timerfeedback;

	ArrayList<String[]> ficheiros = new ArrayList<String[]>();
	ArrayList<Teclaescrita> simbolos;
	ArrayList<LinearLayout> teclas;
	int clickintaux,mode;
	TextView texto,textotitulo,textotam;
	AutoResizeTextView textotecla;
	String f, clickaux, textosaidaaux, extensao, filename;
	MediaPlayer mp;
	File ff,fileantigo;
	Field[] fields;
	FileOutputStream fos;
	InputStream ins;
	int size;
	byte[] buffer;
	ByteArrayOutputStream outputStream;
	long ultimotempo;

	/**
	 * Decodes tamanho bytes of bytemenu starting at index into tamanho/2 chars, each char being
	 * the sum of a byte pair as chartobyte writes them, so a 100-byte field gives 50 chars. The
	 * pair is added as signed Java bytes, which makes codes 0 to 254 come back unchanged (233 is
	 * stored as 127, 106).
	 */
	public static char[] bytetochar(int index, int tamanho) {
		char[] aux = new char[tamanho / 2];
		for (int i = 0; i < (tamanho / 2); i++) {
			aux[i] = (char) (bytemenu[index + i * 2] + bytemenu[(i * 2) + 1	+ index]);
		}
		return aux;
	}
	/**
	 * Static reload of whatever the static file field names, so lermenu(String) must have set it.
	 * Only IOException is caught here; a runtime exception from lerbytemenu, such as a failed size
	 * check, reaches the caller.
	 */
	public static void lermenu() {
		try {
			lermenufile();
			lerbytemenu();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	/**
	 * Folder holding the profiles: each one is <name>.mcbin, or <name>.bin in the older form
	 * without the size header.
	 */
	static File fil=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/magicperfis");
	/**
	 * Loads the named profile into bytemenu and menuprincipal and resets the shown table to index
	 * 0. An old .bin is converted first, but only when no .mcbin exists yet. Any failure falls
	 * back to the base profile and records base as the user's last profile; if base itself fails,
	 * the bundled archive is unpacked and read once more, and a second failure there is ignored.
	 */
	public void lermenu(String NomeMenu){
		Nomeperfil=NomeMenu;
		idmenu=0;
		file = new File(fil, Nomeperfil+".mcbin");
		fileantigo = new File(fil, Nomeperfil+".bin");
		try {
			if(!file.exists() && fileantigo.exists()){
				actualizarfile();
			}
			lermenufile();
			lerbytemenu();
		}catch (Exception e) {
			if(PriveTix.utilizadores.size()>0){
				PriveTix.utilizadores.get(PriveTix.idutilizador).ultimo="base";
			}
			PriveTix.ultimo="base";
			// base itself unreadable: unpack it and read it once more, without recursing
			if(Nomeperfil.equalsIgnoreCase("base")){
				unpackZip(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/");
				Nomeperfil="base";
				file = new File(fil, Nomeperfil+".mcbin");
				try {
					lermenufile();
					lerbytemenu();
				}catch (Exception e2) {
				}
				return;
			}

			lermenu("base");
		}
	}
	/**
	 * Converts the current profile's .bin: reads it into a buffer eight bytes longer, shifts the
	 * content right by eight so the old leading menu count lands at offset 8, and writes the two
	 * record sizes in front. The old file is deleted only when the written .mcbin has exactly the
	 * buffer's length; exceptions are swallowed.
	 */
	public void actualizarfile(){
		try {
			RandomAccessFile f = new RandomAccessFile(fileantigo, "r");
			int length;
			try {
				long longlength = f.length();
				length = (int) longlength;
				if (length != longlength)
					throw new IOException("File size >= 2 GB");
				bytemenu = new byte[length+8];
				f.read(bytemenu, 0, length);
			} finally {
				f.close();
			}
			// old files lack the 8-byte header with the menu and button record sizes
			System.arraycopy(bytemenu, 0, bytemenu, 8, length);
			// A menu record size of 108 covers only Nome, Corfundo and Colunas, and a button
			// record size of 1117 ends after the fechar byte; lerbytemenu reads later fields past
			// the end of byteaux, which throws inside its per-record try, so those fields keep the
			// defaults of the placeholder objects.
			intToByteArray(108,0);
			intToByteArray(1117,4);
			escrevemenufile();
			if(file.length()==bytemenu.length){
				fileantigo.delete();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Reads all of file into a fresh bytemenu; parsing is left to lerbytemenu. The file is closed
	 * in finally and an IOException goes to the caller.
	 */
	public static void lermenufile() throws IOException {

		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			long longlength = f.length();
			int length = (int) longlength;
			if (length != longlength)
				throw new IOException("File size >= 2 GB");
			bytemenu = new byte[length];
			f.read(bytemenu, 0, length);
		} finally {
			f.close();
		}
	}
	/**
	 * Throws when tamanho is negative or a record of tamanho bytes starting at index would run
	 * past the end of bytemenu. tamanho is a long so a product such as count times record size
	 * cannot wrap to a small or negative int before the check.
	 */
	private static void verificartamanho(long tamanho, int index) {
		if (tamanho < 0 || tamanho > bytemenu.length - index) {
			throw new IndexOutOfBoundsException("Record size " + tamanho + " at " + index + " exceeds menu data");
		}
	}
	/**
	 * Parses bytemenu into a new menuprincipal. Layout: three big-endian ints (menu record size,
	 * button record size, menu count), then per menu its record and a 4-byte button count, and per
	 * button its record followed by numlinktabelas names of 100 bytes each. Record sizes come from
	 * the header, so files with shorter records still parse; each record is copied into byteaux
	 * and decoded from fixed offsets. Also sets teclasespeciais when a button has tipoescrita
	 * above 0.
	 */
	public static void lerbytemenu() {
		int aux=0;
		numbytemenu = byteArrayToInt(aux);
		numbytebotao = byteArrayToInt(aux += 4);
		nummenu = byteArrayToInt(aux += 4);
		menuprincipal = new ArrayList<Menu>();
		aux += 4;
		for (int i = 0; i < nummenu; i++) {
			Log.v("vai ler menu"+i, "index "+aux);
			// The menu is added with defaults before decoding, so a record that fails still leaves
			// a placeholder at index i and later indices stay aligned.
			menuprincipal.add(i, new Menu("",1, 1, false, 30,1,15,false,"",Uri.parse("")));
			try{
				verificartamanho(numbytemenu, aux);
				byteaux=new byte[numbytemenu];
				System.arraycopy(bytemenu	, aux	, byteaux, 0, numbytemenu);
				// aux moves past the record only once the copy has succeeded.
				aux += numbytemenu;
				menuprincipal.get(i).Nome = new String(bytetocharaux(0, 100)).replace(""+ Character.toChars(0)[0], "");			
				menuprincipal.get(i).Corfundo = byteauxToInt(100);
				menuprincipal.get(i).Colunas = byteauxToInt(104);
				if (byteaux[108]==1) {
					menuprincipal.get(i).escritasimbolos=true;
				}
				else{
					menuprincipal.get(i).escritasimbolos=false;
				}
				menuprincipal.get(i).percarea= byteauxToInt(109);
				menuprincipal.get(i).linhas= byteauxToInt(113);
				menuprincipal.get(i).percimagem= byteauxToInt(117);
				if (byteaux[121]==1) {
					menuprincipal.get(i).aleatorio=true;
				}
				else{
					menuprincipal.get(i).aleatorio=false;
				}
				menuprincipal.get(i).frase= new String(bytetocharaux(122, 400)).replace(""+ Character.toChars(0)[0], "");			

				// d is a shared static scratch string; here it holds the table's sound path.
				d= new String(bytetocharaux(522, 200)).replace(""+ Character.toChars(0)[0], "");			

				menuprincipal.get(i).som= Uri.parse(d);


			}catch (Exception e){
			}
			num = byteArrayToInt(aux);
			aux += 4;
			if (num > 0) {
				// Checks the whole block of buttons up front; Math.max keeps the check meaningful
				// when the header gives a record size of 0. Example: 3 buttons of 1434 bytes need
				// 4302 bytes left after aux. The link-name blocks after each button are checked
				// separately.
				verificartamanho((long) num * Math.max(numbytebotao, 1), aux);
			}
			for (int a = 0; a < num; a++) {
				// A default button is appended before decoding, so botoes.get(a) exists even when
				// the record below fails.
				menuprincipal.get(i).AdicionarBotao(new Botoes("primeiro Botao","primeiro Botao", Color.YELLOW, Color.BLUE, 0, 50,"",Uri.parse(""),Uri.parse(""),false,"", 0, true, 10, 0,1));
				try{
					verificartamanho(numbytebotao, aux);
					byteaux=new byte[numbytebotao];
					System.arraycopy(bytemenu	, aux	, byteaux, 0, numbytebotao);
					aux += numbytebotao;
					// Button record offsets: visible text 0, spoken text 300, background 600, text
					// colour 604, speech type 608, table link 612, image path 712, image
					// percentage 912, audio path 916, close flag 1116, web link 1117, writing type
					// 1417, active flag 1421, corner percentage 1422, link-table count 1426, width
					// in columns 1430; 1434 bytes, matching numbytebotaoact.
					menuprincipal.get(i).botoes.get(a).Textovisivel = new String(bytetocharaux(0, 300)).replace(""+ Character.toChars(0)[0], "");
					Log.v("tecla leu "+menuprincipal.get(i).botoes.get(a).Textovisivel,"1");
					menuprincipal.get(i).botoes.get(a).Textosaida = new String(bytetocharaux(300, 300)).replace(""+ Character.toChars(0)[0], "");
					menuprincipal.get(i).botoes.get(a).Corfundo = byteauxToInt(600);
					menuprincipal.get(i).botoes.get(a).Corletra = byteauxToInt(604);
					menuprincipal.get(i).botoes.get(a).Tiposintese = byteauxToInt(608);
					menuprincipal.get(i).botoes.get(a).Link = new String(bytetocharaux(612, 100)).replace(""+ Character.toChars(0)[0], "");
					d= new String(bytetocharaux(712, 200)).replace(""+ Character.toChars(0)[0], "");	
					if(!d.equals("")){
						// Moves the image into the current profile's folder: the path up to the
						// slash after magickeyimagens is kept, then the profile name and the file
						// name. Example: with Nomeperfil Ana,
						// /sdcard/MagicContact/magickeyimagens/Old/cao.png becomes
						// /sdcard/MagicContact/magickeyimagens/Ana/cao.png.
						d=d.substring(0, d.indexOf("/", d.indexOf("magickeyimagens"))+1)+Nomeperfil+d.substring(d.lastIndexOf("/"));
					}
					menuprincipal.get(i).botoes.get(a).Imagem= Uri.parse(d);
					menuprincipal.get(i).botoes.get(a).percentagem= byteauxToInt(912);
					d= new String(bytetocharaux(916, 200)).replace(""+ Character.toChars(0)[0], "");			

					menuprincipal.get(i).botoes.get(a).audio= Uri.parse(d);
					if (byteaux[1116]==1) {
						menuprincipal.get(i).botoes.get(a).fechar=true;
					}
					menuprincipal.get(i).botoes.get(a).Linkurl= new String(bytetocharaux(1117, 300)).replace(""+ Character.toChars(0)[0], "");			
					menuprincipal.get(i).botoes.get(a).tipoescrita=byteauxToInt(1417);
					// Any special writing key in any table turns symbol editing on for the whole
					// activity; nothing here resets it to false.
					if (menuprincipal.get(i).botoes.get(a).tipoescrita > 0) {
						teclasespeciais=true;
					}
					if (byteaux[1421]==1) {
						menuprincipal.get(i).botoes.get(a).activo=true;
					}
					else{
						menuprincipal.get(i).botoes.get(a).activo=false;
					}
					menuprincipal.get(i).botoes.get(a).percredondo= byteauxToInt(1422);
					menuprincipal.get(i).botoes.get(a).numlinktabelas= byteauxToInt(1426);
					menuprincipal.get(i).botoes.get(a).tamanho= byteauxToInt(1430);

				}catch (Exception e) {
					Log.v("erro leitura", "erro"+e);
				}
				// The link-name block is handled outside the try, so a failed size check here
				// (including a negative count) aborts the whole parse and lermenu(String) falls
				// back to base.
				verificartamanho((long) (menuprincipal.get(i).botoes.get(a).numlinktabelas) * 100, aux);
				byteaux=new byte[(menuprincipal.get(i).botoes.get(a).numlinktabelas)*100];
				System.arraycopy(bytemenu	, aux	, byteaux, 0, (menuprincipal.get(i).botoes.get(a).numlinktabelas)*100);
				aux += (menuprincipal.get(i).botoes.get(a).numlinktabelas)*100;

				// clicar picks one of these names at random when the list is not empty.
				for(int b=0;b<menuprincipal.get(i).botoes.get(a).numlinktabelas;b++){
					menuprincipal.get(i).botoes.get(a).linktabelas.add( new String(bytetocharaux(b*100, 100)).replace(""+ Character.toChars(0)[0], ""));
				}
			}
		}
	}
	/**
	 * Copies the bundled exit and back images to sair.png and back.png, both in the shared image
	 * folder and in this profile's folder, writing only files that are missing; each copy fails
	 * silently. It reuses the static file field, which afterwards names back.png in the profile
	 * folder, so file must be set again (lermenu(String) and escrevemenufile do) before
	 * lermenufile runs.
	 */
	public void testimagemsair() {
		ff=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/magickeyimagens");
		ff.mkdirs();
		file=new File(ff, "sair.png");
		if (!file.exists()){
			try {
				// The resource is buffered whole in memory and then written in one call.
				ins = getResources().openRawResource(R.raw.sair);
				outputStream = new ByteArrayOutputStream();

				size = 0;
				// Read the entire resource into a local byte buffer.
				buffer = new byte[1024];
				while(( size = ins.read(buffer, 0, 1024)) >= 0){
					outputStream.write(buffer, 0, size);
				}
				ins.close();
				buffer = outputStream.toByteArray();
				file.createNewFile();
				fos = new FileOutputStream(file);

				fos.write(buffer);
				fos.flush();
				fos.close();
			}
			catch (Exception e) {
			}			
		}
		file=new File(ff, "back.png");
		if (!file.exists()){
			try {
				ins = getResources().openRawResource(R.raw.backk);
				outputStream = new ByteArrayOutputStream();

				size = 0;
				// Read the entire resource into a local byte buffer.
				buffer = new byte[1024];
				while(( size = ins.read(buffer, 0, 1024)) >= 0){
					outputStream.write(buffer, 0, size);
				}
				ins.close();
				buffer = outputStream.toByteArray();
				file.createNewFile();
				fos = new FileOutputStream(file);

				fos.write(buffer);
				fos.flush();
				fos.close();
			}
			catch (Exception e) {
			}			
		}
		// Same two copies into the profile's own folder, which the rewritten image paths from
		// lerbytemenu point to.
		ff=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/magickeyimagens/"+Nomeperfil);
		ff.mkdirs();
		file=new File(ff, "sair.png");
		if (!file.exists()){
			try {
				ins = getResources().openRawResource(R.raw.sair);
				outputStream = new ByteArrayOutputStream();

				size = 0;
				// Read the entire resource into a local byte buffer.
				buffer = new byte[1024];
				while(( size = ins.read(buffer, 0, 1024)) >= 0){
					outputStream.write(buffer, 0, size);
				}
				ins.close();
				buffer = outputStream.toByteArray();
				file.createNewFile();
				fos = new FileOutputStream(file);

				fos.write(buffer);
				fos.flush();
				fos.close();
			}
			catch (Exception e) {
			}			
		}
		file=new File(ff, "back.png");
		if (!file.exists()){
			try {
				ins = getResources().openRawResource(R.raw.backk);
				outputStream = new ByteArrayOutputStream();

				size = 0;
				// Read the entire resource into a local byte buffer.
				buffer = new byte[1024];
				while(( size = ins.read(buffer, 0, 1024)) >= 0){
					outputStream.write(buffer, 0, size);
				}
				ins.close();
				buffer = outputStream.toByteArray();
				file.createNewFile();
				fos = new FileOutputStream(file);

				fos.write(buffer);
				fos.flush();
				fos.close();
			}
			catch (Exception e) {
			}			
		}
	}
	/**
	 * Saves menuprincipal to the current profile's .mcbin in the current format. The size must
	 * equal what criarbytemenu writes: 12 header bytes, 726 per table (722-byte record plus 4-byte
	 * button count), 1434 per button and 100 per link name. Example: one table with two buttons,
	 * one of them with three link names, gives 12 + 726 + 2*1434 + 300 = 3906 bytes. A field
	 * change in criarbytemenu needs the matching change here and in lerbytemenu.
	 */
	public static void escrevermenu() {
		int aux = 12;		
		for (int i = 0; i < menuprincipal.size(); i++) {
			aux += 726+ (menuprincipal.get(i).botoes.size()*(numbytebotaoact));
			for (int a = 0; a < menuprincipal.get(i).botoes.size(); a++) {
				aux += (menuprincipal.get(i).botoes.get(a).linktabelas.size()*100);
			}
		}
		bytemenu = new byte[aux];
		criarbytemenu();
		Log.v("escreveu", "bytemenu "+aux);
		escrevemenufile();
	}
	static String d;
	/**
	 * Fills bytemenu in the layout lerbytemenu reads, with the current record sizes 722 and 1434
	 * in the header. Each string goes through Importar.campo and is placed so its chars end
	 * exactly at the end of their field (aux is advanced first, then the write starts at aux minus
	 * the chars' byte length); the rest of the field keeps the zeros of the new array, which read
	 * back as NULs and are stripped. bytemenu must already have the size escrevermenu computes.
	 */
	public static void criarbytemenu(){
		intToByteArray(numbytemenuact, 0);
		intToByteArray(numbytebotaoact, 4);
		intToByteArray(menuprincipal.size(), 8);
		int aux = 12;
		for (int i = 0; i < menuprincipal.size(); i++) {
			Log.v("vai escrever menu"+i, "index "+aux);
			charaaux = Importar.campo(menuprincipal.get(i).Nome, 100);
			aux += 100;
			chartobyte(charaaux, aux-(charaaux.length*2) );			
			intToByteArray(menuprincipal.get(i).Corfundo, aux);
			aux += 4; 
			intToByteArray(menuprincipal.get(i).Colunas, aux);
			aux += 4; 
			if(menuprincipal.get(i).escritasimbolos){
				bytemenu[aux]=1;
			}
			else{
				bytemenu[aux]=0;
			}
			aux+=1;
			intToByteArray(menuprincipal.get(i).percarea, aux);
			aux += 4; 
			intToByteArray(menuprincipal.get(i).linhas, aux);
			aux += 4; 
			intToByteArray(menuprincipal.get(i).percimagem, aux);
			aux += 4; 
			if(menuprincipal.get(i).aleatorio){
				bytemenu[aux]=1;
			}
			else{
				bytemenu[aux]=0;
			}
			aux+=1; 
			charaaux = Importar.campo(menuprincipal.get(i).frase, 400);
			aux += 400;
			chartobyte(charaaux, aux-(charaaux.length*2) );			

			charaaux = Importar.campo(menuprincipal.get(i).som.getPath(), 200);
			aux += 200;
			chartobyte(charaaux, aux-(charaaux.length*2) );			

			intToByteArray(menuprincipal.get(i).botoes.size(), aux);
			aux += 4;
			for (int a = 0; a < menuprincipal.get(i).botoes.size(); a++) {
				charaaux = Importar.campo(menuprincipal.get(i).botoes.get(a).Textovisivel, 300);
				aux += 300;
				chartobyte(charaaux, aux-(charaaux.length*2) );			
				charaaux = Importar.campo(menuprincipal.get(i).botoes.get(a).Textosaida, 300);
				aux += 300;
				chartobyte(charaaux, aux-(charaaux.length*2) );			
				intToByteArray(menuprincipal.get(i).botoes.get(a).Corfundo, aux);
				aux += 4; 
				intToByteArray(menuprincipal.get(i).botoes.get(a).Corletra, aux);
				aux += 4; 
				intToByteArray(menuprincipal.get(i).botoes.get(a).Tiposintese, aux);
				// Tiposintese is written at aux and its 4 bytes are skipped together with the
				// 100-byte link field, so the link still starts at record offset 612.
				charaaux = Importar.campo(menuprincipal.get(i).botoes.get(a).Link, 100);
				aux += 4 + 100; 
				chartobyte(charaaux, aux-(charaaux.length*2) );			

				charaaux = Importar.campo(menuprincipal.get(i).botoes.get(a).Imagem.getPath(), 200);
				aux += 200;
				chartobyte(charaaux, aux-(charaaux.length*2) );			
				intToByteArray(menuprincipal.get(i).botoes.get(a).percentagem, aux);
				aux += 4;
				charaaux = Importar.campo(menuprincipal.get(i).botoes.get(a).audio.getPath(), 200);
				aux += 200;
				chartobyte(charaaux, aux-(charaaux.length*2) );		
				if(menuprincipal.get(i).botoes.get(a).fechar){
					bytemenu[aux]=1;
				}
				else{
					bytemenu[aux]=0;
				}
				aux+=1;
				charaaux = Importar.campo(menuprincipal.get(i).botoes.get(a).Linkurl, 300);
				aux += 300;
				chartobyte(charaaux, aux-(charaaux.length*2) );	
				intToByteArray(menuprincipal.get(i).botoes.get(a).tipoescrita, aux);
				aux += 4;
				if(menuprincipal.get(i).botoes.get(a).activo){
					bytemenu[aux]=1;
				}
				else{
					bytemenu[aux]=0;
				}
				aux+=1;
				intToByteArray(menuprincipal.get(i).botoes.get(a).percredondo, aux);
				aux += 4;
				// The link count comes before the names so the reader knows how many 100-byte
				// blocks follow the record.
				intToByteArray(menuprincipal.get(i).botoes.get(a).linktabelas.size(), aux);
				aux += 4; 
				intToByteArray(menuprincipal.get(i).botoes.get(a).tamanho, aux);
				aux += 4; 


				for (int b = 0; b < menuprincipal.get(i).botoes.get(a).linktabelas.size(); b++) {
					charaaux = Importar.campo(menuprincipal.get(i).botoes.get(a).linktabelas.get(b), 100);
					aux += 100;
					chartobyte(charaaux, aux-(charaaux.length*2) );

				}

			}

		}
		Log.v("acabou", "index "+aux);
	}
	/**
	 * Truncates the profile's .mcbin and writes all of bytemenu; the path is rebuilt from
	 * Nomeperfil, so a save after a profile switch goes to the new name. Failures are swallowed.
	 */
	public static void escrevemenufile() {
		try {
			file = new File(fil, Nomeperfil+".mcbin");
			RandomAccessFile f = new RandomAccessFile(file, "rw");
			f.seek(0);
			f.setLength(0);
			f.write(bytemenu, 0, bytemenu.length);
			f.close();

		} catch (Exception e) {
		}
	}
	/**
	 * Deletes a profile's file and its image folder. The folder is removed by running rm -r in a
	 * separate process and waiting for it; the length check keeps an empty name from selecting the
	 * whole shared image folder.
	 */
	public static void deleteMenu(String P_Menu){
		File arquivo = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/magicperfis");
		arquivo.mkdirs();
		File file1 = new File(arquivo, P_Menu+".mcbin");
		file1.delete();
		File imagens = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/magickeyimagens");
		arquivo.mkdirs();

		file1 =new File(imagens, P_Menu+"/");
		if (P_Menu.length()>0 && file1.exists()){
			Runtime runtime = Runtime.getRuntime();
			try {
				// the path is passed as a single argument so names with spaces stay whole
				Process p = runtime.exec(new String[]{"rm", "-r", file1.getPath()});
				p.waitFor();
				p.destroy();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Reads a big-endian int from bytemenu at offset aux; the & 0xFF keeps signed bytes from
	 * filling the high bits with ones. Example: bytes 00 00 01 02 give 258.
	 */
	public static int byteArrayToInt(int aux) {
		int valor = 0;
		for (int i = 0; i < 4; i++) {
			valor += ((bytemenu[i + aux] & 0xFF) << (8 * (3 - i)));
		}
		return valor;
	}
	/**
	 * Same big-endian read on the record in byteaux, with aux relative to the record start.
	 */
	public static int byteauxToInt(int aux) {
		int valor = 0;
		for (int i = 0; i < 4; i++) {
			valor += ((byteaux[i + aux] & 0xFF) << (8 * (3 - i)));
		}
		return valor;
	}
	/**
	 * Writes valor big-endian into bytemenu at aux..aux+3, the inverse of byteArrayToInt; negative
	 * values such as opaque ARGB colours read back unchanged.
	 */
	public static void intToByteArray(int valor,int aux) {
		bytemenu[aux + 3] = (byte) (valor & 0xFF);
		bytemenu[aux + 2] = (byte) ((valor >> 8) & 0xFF);
		bytemenu[aux + 1] = (byte) ((valor >> 16) & 0xFF);
		bytemenu[aux] = (byte) ((valor >> 24) & 0xFF);
	}
	/**
	 * Stores each char as two bytes from offset adicional on: 0 and the code for codes up to 127,
	 * otherwise 127 and the code minus 127. Example: 233 becomes 127, 106, and the reader adds
	 * them back to 233.
	 */
	public static void chartobyte(char[] palavra, int adicional) {
		int aux2, dim;
		for (int i = 0; i < palavra.length; i++) {
			aux2 = palavra[i];
			if (aux2 > 127) {
				bytemenu[(i * 2) + adicional] = 127;
				dim = aux2 - 127;
				bytemenu[(i * 2 + 1) + adicional] = (byte) dim;

			} else {
				bytemenu[(i * 2) + adicional] = 0;
				bytemenu[(i * 2 + 1) + adicional] = (byte) aux2;
			}
		}
	}
	/**
	 * Decoder for byteaux, the record being parsed; index is relative to the record start and
	 * tamanho is the field's byte size.
	 */
	public static char[] bytetocharaux(int index, int tamanho) {
		char[] aux = new char[tamanho / 2];
		for (int i = 0; i < (tamanho / 2); i++) {
			aux[i] = (char) (byteaux[index + i * 2] + byteaux[(i * 2) + 1	+ index]);
		}
		return aux;
	}

	/**
	 * Extracts a zip bundled as a raw resource into path. The resource is found by reflection over
	 * R.raw: the loop stops at the first field whose name contains the nome_base string, leaving
	 * its id in x2. Each entry name is split at its last slash into a directory, created when
	 * needed, and a file name. Returns false on an IOException, true otherwise.
	 */
	private boolean unpackZip(String path) {
		fields = R.raw.class.getFields();
		int x2=0;
		for (int c = 0; c < fields.length; c++) {
			try{x2=fields[c].getInt  (fields[c]);}catch (Exception e){}
			if(fields[c].getName().contains(getString(R.string.nome_base))){
				c=fields.length;
			}
		}
		InputStream is;
		ZipInputStream zis;
		try {
			String filename;
			is = getResources().openRawResource(x2);

			zis = new ZipInputStream(new BufferedInputStream(is));          
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null) 
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				filename = ze.getName();
				// Need to create directories if not exists, or
				// it will generate an Exception...
				File fmd = new File(path+filename.substring(0, filename.lastIndexOf("/")));
				fmd.mkdirs();

				File file2 = new File(fmd,
						filename.substring(filename.lastIndexOf("/")+1));

				FileOutputStream fout = new FileOutputStream(file2);
				// Each chunk read from the entry passes through baos and is written straight to
				// the file; the reset keeps baos at one chunk at most.
				while ((count = zis.read(buffer)) != -1) 
				{
					baos.write(buffer, 0, count);
					byte[] bytes = baos.toByteArray();
					fout.write(bytes);       
					baos.reset();
				}
				fout.close();                               
				zis.closeEntry();
			}
			zis.close();

		} catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Gives a view press feedback: orange while pressed, its normal colour when released. Without
	 * scanning the touched view's id is used as the button index, which works because
	 * desenhartabela gives each key view its button's index as id; with scanning the highlighted
	 * key var is repainted instead, and only while keys (not rows) are scanned. down stays set
	 * while the finger is down, pausing the timers. Returning false lets the view's own click
	 * handling run.
	 */
	public static void buttonEffect(View button){
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					Log.v("botoes", "down");
					down=true;
					gd = new GradientDrawable();
					gd.setColor(Color.parseColor("#FF6600"));
					if(!PriveTix.varrimento){
						// Radius is half the row height times the key's rounding percentage:
						// altlinhas 200 and percredondo 50 give 50 px corners.
						gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes.get(v.getId()).percredondo/100f)) );
						teclasfundo.get(v.getId()).setBackground(gd);
						teclasfundo.get(v.getId()).invalidate();


					}
					else{
						if (escolheu) {
							try{
								gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes.get(var).percredondo/100f)) );
								teclasfundo.get(var).setBackground(gd);
								teclasfundo.get(var).invalidate();
							}catch (Exception e) {
							}


						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					Log.v("botoes", "UP");
					down=false;
					if(!PriveTix.varrimento){
						gd = new GradientDrawable();

						// Inactive keys are drawn in the table background colour, as
						// desenhartabela does.
						if (menuprincipal.get(idmenu).botoes.get(v.getId()).activo) {
							gd.setColor(menuprincipal.get(idmenu).botoes.get(v.getId()).Corfundo);
						}
						else{
							gd.setColor(menuprincipal.get(idmenu).Corfundo);
						}
						gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes.get(v.getId()).percredondo/100f)) );
						teclasfundo.get(v.getId()).setBackground(gd);
						teclasfundo.get(v.getId()).invalidate();
						// For users who cannot edit, the release also calls the key background's
						// click handler.
						if(!PriveTix.utilizadores.get(PriveTix.idutilizador).editavel){
							teclasfundo.get(v.getId()).callOnClick();
						}
					}
					else{
						if (escolheu) {
							try{
								gd = new GradientDrawable();

								if (menuprincipal.get(idmenu).botoes.get(var).activo) {
									gd.setColor(menuprincipal.get(idmenu).botoes.get(var).Corfundo);
								}
								else{
									gd.setColor(menuprincipal.get(idmenu).Corfundo);
								}
								gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes.get(var).percredondo/100f)) );
								teclasfundo.get(var).setBackground(gd);
								teclasfundo.get(var).invalidate();
							}catch (Exception e) {
							}

						}


					}
					break;
				}
				}
				return false;
			}
		});
	}
	/**
	 * Leaving the screen ends the activity and sets PriveTix.fechar, unless saiufechar shows that
	 * this activity started a child screen itself and expects to come back.
	 */
	@Override
	protected void onPause() {
		try{
			if(!saiufechar){
				PriveTix.fechar=true;
				finish();
			}
		}catch (Exception e) {

		}
		super.onPause();
	}
	/**
	 * Layout waits for the first focus, when frame has its real size, or for a return from a child
	 * screen that set saiufechar, so edits made there are redrawn. While saiu is set (keyboard
	 * screen open) nothing is rebuilt, so the symbol strip survives. Title height is 0, 5% or 10%
	 * of the frame height by tipotitulotabela: a 1000 px frame with type 1 gives 50 px.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus && !saiu && (areatabela==null || saiufechar)){
			height = frame.getHeight();
			width = frame.getWidth();
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela==0){
				tamtitulo=0;
			}
			else{
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela==1){
					tamtitulo=(int) (height*0.05);
				}
				else{
					tamtitulo=(int) (height*0.1);
				}
			}

			desenhar();
			saiufechar=false;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		esperaclique=saiufechar=false;
		// The area sweep step comes from the current user; it stays 50 ms when there are no users.
		if(PriveTix.utilizadores.size()>0){
			intervalo=PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		rand = new Random();
		frame = (FrameLayout) findViewById(R.id.frame);
		// Margins are converted from dp to pixels for this screen; dp holds the pixel size of 1
		// sp.
		margemsimbolos=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		margemtecla=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		dp=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());


		simbolos = new ArrayList<Teclaescrita>();
		teclas = new ArrayList<LinearLayout>();
		// ultimaleitura starts tempoleitura in the past so the first read-aloud request is not
		// held back.
		ultimoclique=Calendar.getInstance().getTimeInMillis();
		ultimaleitura= ultimoclique- tempoleitura;
		saiu=false;
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		// Cursor blink: toggles visibility every 500 ms and restarts itself when each 99999 ms run
		// ends, so it keeps going until onDestroy cancels it. Exceptions before the cursor exists
		// are ignored.
		timercursor = new CountDownTimer(99999, 500) {

			@Override
			public void onTick(long millisUntilFinished) {
				try{  if(cursor.getVisibility()==View.VISIBLE){
					cursor.setVisibility(View.INVISIBLE);
				}
				else{
					cursor.setVisibility(View.VISIBLE);
				}
				}catch (Exception e) {

				}
			}
			@Override
			public void onFinish() {
				start();
			}
		}.start();

		// Cleared before loading; lerbytemenu and actulizaescrita only ever set it to true.
		teclasespeciais=false;
		lermenu(getIntent().getStringExtra("perfil"));
		testimagemsair();
		// With no users the app's main screen is opened instead and this activity ends.
		if(PriveTix.utilizadores.size()<1){
			Intent intent = new Intent(TabelasComu.this, PriveTix.class);
			PriveTix.escreverdestino(1);	
			startActivity(intent);
			finish();
		}
		else{
			// The first table sets the strip sizes only when it enables symbol writing and some
			// key has a writing type; otherwise the strip has zero height. Example: percarea 30
			// with title type 1 gives percarea 0.3 and perctabela 0.65. desenhar repeats this for
			// whichever table is shown.
			if(menuprincipal.get(idmenu).escritasimbolos && teclasespeciais){
				linhassimbolos=menuprincipal.get(idmenu).linhas;
				percarea=menuprincipal.get(idmenu).percarea;
				percarea=percarea/100f;
				perctabela= 1-percarea;
				tamletrasimbolo=menuprincipal.get(idmenu).percimagem;

			}
			else{
				linhassimbolos=1;
				percarea=0;
				perctabela= 1;
				tamletrasimbolo=10;
			}
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela==1){
				perctabela=(float) (perctabela-0.05);
			}
			else{
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela==2){
					perctabela=(float) (perctabela-0.1);
				}
			}


			// Scanning without area mode uses one invisible full-screen button, ok, as the switch:
			// any tap, or the headset key through onKeyUp, acts on the highlighted row or key, and
			// the screen is kept on.
			if (PriveTix.varrimento && PriveTix.utilizadores.get(PriveTix.idutilizador).numarea==0) {
				ok = new Button(this);
				ok.setOnClickListener(this);
				ok.setBackgroundColor(Color.TRANSPARENT);
				ok.setId(100000002);
				buttonEffect(ok);
				ok.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				fez=false;
				manager = (AudioManager) getSystemService(AUDIO_SERVICE);
				// With a wired headset plugged in and PriveTix.colunaligada() false, output is
				// routed to the loudspeaker; the previous mode and speaker state are kept in mode
				// and spek and restored in onDestroy when fez is set.
				if(manager.isWiredHeadsetOn() && !PriveTix.colunaligada()){
					fez=true;
					mode = manager.getMode();
					spek = manager.isSpeakerphoneOn();
					manager.setWiredHeadsetOn(false);
					manager.setSpeakerphoneOn(true);
					manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
					manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			}
			else{
				// Without scanning, btler covers the symbol strip; onClick recognises its id
				// 100000333 and reads the symbols instead of pressing a key.
				btler =new Button(this);
				btler.setOnClickListener(this);
				btler.setBackgroundColor(Color.TRANSPARENT);
				btler.setId(100000333);
			}





			talker = new TextToSpeech(this, this);

			// Main tick every PriveTix.tempo ms, restarted on finish so it runs until onDestroy.
			// It counts down the open settings dialog and drives scanning: while nobody touches
			// the screen and nothing is being spoken, each tick moves the highlight one row
			// (escolheu false) or one key within the chosen row (escolheu true). The first tick
			// after a choice (passou false) only places the highlight. vezes, the share of the
			// period still left, paces the feedback bar.
			timer = new CountDownTimer(99999, PriveTix.tempo) {

				@Override
				public void onTick(long millisUntilFinished) {
					try{
						if(contar>0){
							contar--;
							// contar is -1 when no countdown runs, so this part does nothing then;
							// at 0 the dialog's cancel button is pressed.
							alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(getString(R.string.cancelar)+" ("+contar+")");
							if(contar==0){
								alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
							}
						}
						if(PriveTix.varrimento){
							if(!down){
								if(!talker.isSpeaking() ){								
									ultimo=Calendar.getInstance();
									if (escolheu) {
										if(!passou){
											passou = true;
											btvar.setLayoutParams(teclasfundo.get(var).getLayoutParams());
											// Keys with speech type 2 are spoken as the highlight
											// reaches them.
											if(menuprincipal.get(idmenu).botoes.get(var).Tiposintese==2){
												Log.v("entrou ler", "texto: "+menuprincipal.get(idmenu).botoes.get(var).Textosaida);
												say(menuprincipal.get(idmenu).botoes.get(var).Textosaida);
											}
										}
										else{
											var++;
											try{
												if(var!=maxvar && menuprincipal.get(idmenu).botoes.get(var).Tiposintese==2){
													Log.v("entrou ler", "texto: "+menuprincipal.get(idmenu).botoes.get(var).Textosaida);
													say(menuprincipal.get(idmenu).botoes.get(var).Textosaida);
												}
											}catch (Exception e) {

											}
											try{
												if(var>=teclasfundo.size()){
													var++;
												}
											}catch (Exception e) {

											}
											// maxvar is the index of the first key of the next
											// row, set in onClick, so reaching it ends the row:
											// with several rows the scan returns to the strip row
											// (numlinha -1), with one row it restarts at key 0.
											if(var==maxvar){
												var=0;
												if (linhas>1) {
													escolheu=false;
													numlinha=-1;
													flp = new FrameLayout.LayoutParams(0,0);
													flp.setMargins(0, 0, 0, 0);
													flp.gravity = Gravity.TOP;
													btvar.setLayoutParams(flp);
													flp = new FrameLayout.LayoutParams(width, (int) (height*percarea));
													flp.setMargins(0, tamtitulo, width, 0);
													flp.gravity = Gravity.TOP;
													btvarlinhas.setLayoutParams(flp);
													vezes= (float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);

													feedbackY=flp.topMargin;
													feedbackX=flp.leftMargin;
												}
												else{
													escolheu=true;
													btvar.setLayoutParams(teclasfundo.get(var).getLayoutParams());

													vezes= (float) (((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo));
													flp = (FrameLayout.LayoutParams) teclasfundo.get(var).getLayoutParams();
													feedbackY=flp.topMargin+tamtitulo+  (int) (height*percarea);
													feedbackX=flp.leftMargin;
												}
											}
											else{
												try{
													btvar.setLayoutParams(teclasfundo.get(var).getLayoutParams());

													vezes=(float)( ((float)PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);
													flp = (FrameLayout.LayoutParams) teclasfundo.get(var).getLayoutParams();
													feedbackY=flp.topMargin+tamtitulo+  (int) (height*percarea);
													feedbackX=flp.leftMargin;
												}catch (Exception e) {
													// Passing the last key makes teclasfundo.get throw;
													// this catch wraps to key 0 the same way reaching
													// maxvar does.
													var=0;
													if (linhas>1) {
														escolheu=false;
														numlinha=-1;
														flp = new FrameLayout.LayoutParams(0,0);
														flp.setMargins(0, 0, 0, 0);
														flp.gravity = Gravity.TOP;
														btvar.setLayoutParams(flp);
														flp = new FrameLayout.LayoutParams(width, (int) (height*percarea));
														flp.setMargins(0, tamtitulo, width, 0);
														flp.gravity = Gravity.TOP;
														btvarlinhas.setLayoutParams(flp);
														vezes=(float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);

														feedbackY=flp.topMargin;
														feedbackX=flp.leftMargin;
													}
													else{
														escolheu=true;
														btvar.setLayoutParams(teclasfundo.get(var).getLayoutParams());

														vezes=(float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);
														flp = (FrameLayout.LayoutParams) teclasfundo.get(var).getLayoutParams();
														feedbackY=flp.topMargin+tamtitulo+  (int) (height*percarea);
														feedbackX=flp.leftMargin;
													}
												}
											}



										}
									}
									else{
										if (!passou) {
											passou = true;
										}
										else{

											// Row order: symbol strip (-1), rows 0 to linhas-1,
											// then back to -1. A row highlight is one row tall
											// plus two key margins and sits below the title and
											// strip: with title 50, strip 300 and altlinhas 200,
											// row 2 starts at 750.
											numlinha++;
											if(numlinha==linhas){
												numlinha=-1;
											}
											if(numlinha==-1){
												flp = new FrameLayout.LayoutParams(width,(int) (height*percarea));
												flp.setMargins(0, tamtitulo, width, 0);
												flp.gravity = Gravity.TOP;
												btvarlinhas.setLayoutParams(flp);
												vezes= (float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);
												feedbackY=flp.topMargin;
												feedbackX=flp.leftMargin;
											}
											else{
												flp = new FrameLayout.LayoutParams(width,
														altlinhas+margemtecla+margemtecla);
												flp.setMargins(0, (int) (height*percarea)+tamtitulo+(altlinhas*numlinha), width, 0);
												flp.gravity = Gravity.TOP;
												btvarlinhas.setLayoutParams(flp);
												vezes= (float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);

												feedbackY=flp.topMargin;
												feedbackX=flp.leftMargin;
											}
										}
									}
								}
							}
						}
					}catch (Exception e) {

					}
				}
				@Override
				public void onFinish() {
					start();
				}
			};
			timer.start();
			ultimo=Calendar.getInstance();
			// Feedback bar: a thin bar that crosses the highlighted key, or moves down the
			// highlighted row, about once per scan period.
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
				feedbackX=0;
				feedbackY=0;
				vezes= (float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);

				vezes=vezes+1;
				// Step count: 100 steps when tempo is 2000 ms or more, else tempo/20, so each step
				// lasts at least about 20 ms. Example: tempo 1000 gives 50 steps of 20 ms; tempo
				// 3000 gives 100 steps of 30 ms.
				if((PriveTix.tempo/100)>=20){
					numfeedback=100;
				}
				else{
					numfeedback=PriveTix.tempo/20;
				}

				timerfeedback = new CountDownTimer(999999, (int)((PriveTix.tempo/numfeedback)+0.5f)) {

					@Override
					public void onTick(long millisUntilFinished) {
						try{
							if (PriveTix.varrimento) {
								if(!down){
									if (escolheu) {
										// Each step moves the bar by the key width (or altclick
										// for rows) divided by the step count times vezes: a 300
										// px key with 50 steps and vezes 1 moves 6 px per tick.
										feedbackX=(int) (feedbackX+((float)teclasfundo.get(var).getWidth()/(numfeedback*vezes)));
										lpp = new FrameLayout.LayoutParams(margem*10,altclick);
										lpp.setMargins(feedbackX, feedbackY, 0, 0);
										lpp.gravity = Gravity.TOP;
										btvarfeedback.setLayoutParams(lpp);
									}	
									else{
										feedbackY=(int) (feedbackY+(altclick)/(numfeedback*vezes));
										lpp = new FrameLayout.LayoutParams(width,margem*10);
										lpp.setMargins(feedbackX, feedbackY, 0, 0);
										lpp.gravity = Gravity.TOP;
										btvarfeedback.setLayoutParams(lpp);
									}
								}
							} 
						}catch (Exception e) {
						}

					}

					@Override
					public void onFinish() {
						start();
					}
				};
				timerfeedback.start();

			}
			// Area mode (numarea above 0): a region 1/numarea of the screen in each direction is
			// placed where the user taps, then an offset sweeps inside it; btarea, laid over
			// everything, takes every tap.
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0){

				btarea = new ImageButton(this);
				btarea.setBackgroundColor(Color.TRANSPARENT);
				btarea.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Releases while areaclik.espera is not set drive the sweep; releases
						// during espera pick the point in the else branch.
						if(event.getAction()==MotionEvent.ACTION_UP && !areaclik.espera){									
							if(cima){
								cima=false;
							}else{
								if(baixo){
									baixo=false;
								}
								else{

									// First release: centre the region on the touch, clamped to
									// the screen, and start the horizontal sweep in steps of 1% of
									// the region width, the vertical step being at least 1 px.
									// Example: a 360 px region gives saltox 3, so a full sweep
									// takes 120 ticks.
									if(!areaclik.fazerx && !areaclik.fazery){
										areaclik.arrayx=0;areaclik.arrayy=0;	
										saltox=(int) (areaclik.cmp*0.01f);
										saltoy=(int) (areaclik.alt*0.01f);
										if(saltoy<1){
											saltoy=1;
										}
										areaclik.fazerx= true;
										areaclik.x = event.getRawX()- areaclik.cmp/2f;
										if(areaclik.x<0){
											areaclik.x=0;
										}
										else{
											if(areaclik.x+areaclik.cmp> width){
												areaclik.x= width-areaclik.cmp;
											}
										}
										areaclik.y = event.getRawY()-areaclik.alt/2f;	

										if(areaclik.y<0){
											areaclik.y=0;
										}
										else{
											if(areaclik.y+areaclik.alt> height){
												areaclik.y= (int) (height-areaclik.alt);
											}
										}


									}else{

										// Later releases: a sweep that has wrapped back to 0
										// restarts; otherwise the horizontal offset is frozen and
										// espera is set with a time 1000 ms ahead in areaclik.esp;
										// when a vertical offset is already present the point is
										// resolved and clicked at once.
										if(areaclik.arrayx==0){
											areaclik.fazerx= true;
										}else{
											if(areaclik.arrayy==0){

												areaclik.fazerx=false;
												areaclik.esp = Calendar.getInstance();
												areaclik.ultim = Calendar.getInstance();
												areaclik.esp.add(Calendar.MILLISECOND, 1000);
												areaclik.espera=true;
											}
											else{


												areaclik.fazerx=false;
												areaclik.fazery=false;
												float i =areaclik.x+areaclik.arrayx+ 0;
												float ii =areaclik.y+ areaclik.arrayy + 0;
												areaclik.arrayx=0;areaclik.arrayy=0;
												// descobreidclique stores the found index in var,
												// which is why var is passed to clicar.
												if(descobreidclique(i, ii)>-1){
													clicar(var);
												}
											}
										}
									}
								}
							}
							return true;
						}
						else
						{
							if(event.getAction()==MotionEvent.ACTION_UP && areaclik.espera){

								areaclik.espera=false;areaclik.fazerx=false;areaclik.fazery=false;
								float i =areaclik.x+areaclik.arrayx+ 0;
								// The espera release resolves the point 5 px below the vertical
								// offset.
								float ii =areaclik.y+ areaclik.arrayy+5 + 0;
								areaclik.arrayx=0;areaclik.arrayy=0;
								if(descobreidclique(i, ii)>-1){
									clicar(var);
								}


								return true;
							}
							return false;
						}
					}
				});
				// Sweep tick every intervalo ms: adds a step to the active offset and, once it
				// reaches the region size, resets it and stops the sweep; paused while down is
				// set.
				timerarea = new CountDownTimer(999999, intervalo) {
					@Override
					public void onTick(long millisUntilFinished) {
						if(!down){
							if(areaclik.fazerx){
								areaclik.arrayx+=saltox;
								if(areaclik.arrayx>=areaclik.cmp){
									areaclik.arrayx=0;areaclik.fazerx=false;areaclik.fazery=false;
									escolheu=false;
								}
							}
							else{
								if(areaclik.fazery){
									areaclik.arrayy+=saltoy;

									if(areaclik.arrayy>=areaclik.alt){
										areaclik.arrayx=0;areaclik.arrayy=0;
										areaclik.fazery=false;
										escolheu=false;
									}
								}
							}
						}
					}
					@Override
					public void onFinish() {
						start();
					}
				};
				timerarea.start();
			}
			// Idle dimming: onClick and desenhar refresh ultimotempo.
			ultimotempo=Calendar.getInstance().getTimeInMillis();
			janela = getWindow().getAttributes(); 
			valorluz = janela.screenBrightness; 
			apagou=false;
			// btpreto is a black button kept at size 0; when the screen dims it covers the frame,
			// so the next tap lands on it and onClick restores brightness instead of pressing a
			// key.
			btpreto =new Button(this);
			btpreto.setBackgroundColor(Color.BLACK);
			btpreto.setOnClickListener(this);
			rll = new FrameLayout.LayoutParams(0,0);
			rll.setMargins(0, 0, 0, 0);
			btpreto.setLayoutParams(rll);

			// Every 750 ms, once the user's tempodesliga has passed since the last interaction,
			// drops brightness to 0.1 and spreads btpreto over the frame.
			timerdesliga = new CountDownTimer(999999, 750) {
				@Override
				public void onTick(long millisUntilFinished) {
					if(Calendar.getInstance().getTimeInMillis()-ultimotempo>=PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga){
						janela.screenBrightness = (float) 0.1; 
						TabelasComu.this.getWindow().setAttributes(janela); 
						apagou=true;

						rll = new FrameLayout.LayoutParams(width,height);
						rll.setMargins(0, 0, 0, 0);
						btpreto.setLayoutParams(rll);
					}

				}

				@Override
				public void onFinish() {
					start();

				}
			}.start();

		}

	}

	// Maps a point on the screen to the index of the key under it, or -1
	int descobreidclique(float x, float y) {
		// Taps on the title select nothing.
		if(y<tamtitulo){
			return -1;
		}
		// Taps on the symbol strip read the symbols through btler's click handler instead of
		// selecting a key.
		if(y<tamtitulo+height*percarea){
			btler.callOnClick();
			return -1;
		}
		// Key layout params are relative to areatabela, so y is moved into table coordinates; x
		// needs no change as the table starts at the left edge. The first key whose rectangle
		// holds the point wins.
		float ytabela=y-(tamtitulo+height*percarea);
		for(int i=0;i<teclasfundo.size();i++){
			lpp=(FrameLayout.LayoutParams) teclasfundo.get(i).getLayoutParams();
			Log.v("descobre "+x+" y "+ytabela, "left "+lpp.leftMargin+" right "+lpp.rightMargin+" id:"+teclasfundo.get(i).getId());
			if(x>=lpp.leftMargin && x<=lpp.leftMargin+lpp.width && ytabela>=lpp.topMargin && ytabela<=lpp.topMargin+lpp.height){
				var=i;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the whole screen for the current table: resets scanning and symbol state (written
	 * symbols are cleared), recomputes strip sizes, adds the title, strip with cursor and table
	 * area, lets desenhartabela place the keys, then adds the scanning or reading overlays and
	 * finally btpreto so it stays on top. Needs width and height from onWindowFocusChanged.
	 */
	void desenhar() {
		simbolos.clear();
		frame.removeAllViews();
		idcursor=idlinha = 0;
		offsetlinha = 0;
		linha =0;
		saiu=down=false;
		var=0;
		numlinha=0;
		passou=false;
		setTitle(Nomeperfil.toUpperCase()+" | "+menuprincipal.get(idmenu).Nome.toUpperCase());
		// Refreshes teclasespeciais from all tables before it is tested below.
		actulizaescrita();
		if(menuprincipal.get(idmenu).escritasimbolos && teclasespeciais){
			linhassimbolos=menuprincipal.get(idmenu).linhas;
			percarea=menuprincipal.get(idmenu).percarea;
			percarea=percarea/100f;
			perctabela= 1-percarea;
			tamletrasimbolo=menuprincipal.get(idmenu).percimagem;

		}
		else{
			linhassimbolos=1;
			percarea=0;
			perctabela= 1;
			tamletrasimbolo=10;
		}
		// Each strip line gets the strip height divided by the line count, minus a margin above
		// and below. Example: height 1000, percarea 0.3, two lines and 5 px margins give 300/2 -
		// 10 = 140 px.
		altsimbolos=(int) (height*percarea);
		altsimbolos=(altsimbolos/linhassimbolos)-(margemsimbolos*2);
		if(PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela==1){
			perctabela=(float) (perctabela-0.05);
		}
		else{
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).tipotitulotabela==2){
				perctabela=(float) (perctabela-0.1);
			}
		}
		// textotam shows a single G in the symbol text size; adicionarsimbolo uses its measured
		// width and height to size symbol blocks.
		textotam=new TextView(this);
		textotam.setText("G");
		textotam.setTextSize(tamletrasimbolo);
		flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.setMargins(0, 0, 0, 0);
		textotam.setLayoutParams(flp);
		frame.addView(textotam);

		if(tamtitulo>0){
			titulo = new LinearLayout(this);
			titulo.setOrientation(LinearLayout.HORIZONTAL);
			titulo.setBackgroundColor(Color.WHITE);
			flp = new FrameLayout.LayoutParams(width,tamtitulo);
			flp.setMargins(0, 0, width, tamtitulo);
			flp.gravity = Gravity.TOP;
			titulo.setLayoutParams(flp);

			imagemtitulo = new ImageView(this);
			imagemtitulo.setImageDrawable(getResources().getDrawable(
					R.drawable.tabelas_comunicacao));
			ll = new LinearLayout.LayoutParams(tamtitulo, tamtitulo);
			ll.setMargins(50, 0, 0, 0);
			ll.gravity = Gravity.TOP;
			imagemtitulo.setLayoutParams(ll);
			titulo.addView(imagemtitulo);
			textotitulo=new AutoResizeTextView(this);
			textotitulo.setId(12);
			textotitulo.setBackgroundColor(Color.TRANSPARENT);
			textotitulo.setText(getTitle());
			textotitulo.setTextColor(Color.BLACK);
			textotitulo.setGravity(Gravity.LEFT);
			textotitulo.setTextSize(90);
			ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,tamtitulo);
			ll.setMargins(30, 0, 0, 0);
			ll.gravity = Gravity.TOP;
			textotitulo.setLayoutParams(ll);
			titulo.addView(textotitulo);
			frame.addView(titulo);
		}
		areasimbolos= new FrameLayout(this);
		flp = new FrameLayout.LayoutParams(width, (int) (height*percarea));
		flp.setMargins(0, tamtitulo, 0, 0);
		areasimbolos.setLayoutParams(flp);


		if (Build.VERSION.SDK_INT >= 16) {  
			areasimbolos.setBackground(getResources().getDrawable(R.drawable.backgroundtexto));

		} else {
			areasimbolos.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundtexto));
		}
		frame.addView( areasimbolos);
		// The cursor lives inside areasimbolos, so its position is relative to the strip;
		// desenhacursor moves it.
		cursor = new ImageView(this);
		cursor.setImageResource(R.drawable.cursor_png);
		cursor.setBackgroundColor(Color.TRANSPARENT);
		flp = new FrameLayout.LayoutParams(margemsimbolos,altsimbolos);
		flp.setMargins(margemsimbolos, margemsimbolos, 0, 0);
		cursor.setLayoutParams(flp);
		cursor.setScaleType(ImageView.ScaleType.MATRIX);
		areasimbolos.addView(cursor);
		// perctabela already has the title share removed, so title, strip and table add up to the
		// frame height.
		alturatabela=(int) (height*perctabela);
		areatabela=new FrameLayout(this);
		flp = new FrameLayout.LayoutParams(width, alturatabela);
		flp.setMargins(0, tamtitulo+  (int) (height*percarea), 0, 0);
		areatabela.setLayoutParams(flp);
		frame.addView(areatabela);
		desenhartabela();
		if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea == 0){
			if (PriveTix.varrimento) {
				var=0;
				numlinha=-1;
				passou=false;
				down=false;
				escolheu=false;
				// btvarlinhas highlights a row or the strip; btvar, the key highlight, was created
				// by desenhartabela just above, so this has to run after it.
				btvarlinhas = new Button(this);
				if (Build.VERSION.SDK_INT >= 16) {  
					btvarlinhas.setBackground(getResources().getDrawable(R.drawable.varrimento));
				}
				else {
					btvarlinhas.setBackgroundDrawable(getResources().getDrawable(R.drawable.varrimento));            
				}
				// Several rows start with the strip highlighted (numlinha -1); a single row goes
				// straight to key scanning from key 0.
				if(linhas>1){
					escolheu=false;
					numlinha=-1;
					flp = new FrameLayout.LayoutParams(0,0);
					flp.setMargins(0, 0, 0, 0);
					flp.gravity = Gravity.TOP;
					btvar.setLayoutParams(flp);
					flp = new FrameLayout.LayoutParams(width, (int) (height*percarea));
					flp.setMargins(0, tamtitulo, width, 0);
					flp.gravity = Gravity.TOP;
					btvarlinhas.setLayoutParams(flp);
				}
				else{
					escolheu=true;	
					btvar.setLayoutParams( teclasfundo.get(0).getLayoutParams());
				}
				frame.addView(btvarlinhas);
				flp = new FrameLayout.LayoutParams(width, height);
				flp.setMargins(0, 0, 0, 0);
				ok.setLayoutParams(flp);
				frame.addView(ok);


				// When the user must click to start, scanning starts paused (down true) with the
				// highlights hidden; the first tap on ok reaches the esperaclique branch of
				// onClick, which shows them, and lifting the finger clears down through
				// buttonEffect.
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar){
					down=true;
					esperaclique=true;
					try{
						btvar.setVisibility(View.INVISIBLE);
					} catch (Exception e2) {}
					try{
						btvarlinhas.setVisibility(View.INVISIBLE);
					} catch (Exception e2) {}
					try{
						btvarfeedback.setVisibility(View.INVISIBLE);
					} catch (Exception e2) {}
				}
			}
			else{
				flp = new FrameLayout.LayoutParams(width, (int) (height * percarea));
				flp.setMargins(0, tamtitulo, 0, 0);
				btler.setLayoutParams(flp);
				frame.addView(btler);
			}
		}
		// A redraw restores normal brightness and restarts the idle clock.
		janela.screenBrightness = valorluz; 
		getWindow().setAttributes(janela); 
		apagou=false;
		ultimotempo=Calendar.getInstance().getTimeInMillis();

		rll = new FrameLayout.LayoutParams(0,0);
		rll.setMargins(0, 0, 0, 0);
		btpreto.setLayoutParams(rll);
		frame.addView(btpreto);
	}

	/**
	 * Lays out the keys of menuprincipal.get(idmenu) in areatabela row by row, then adds the
	 * area-mode or scanning helpers. Key views get their button index as id, which onClick,
	 * buttonEffect and onLongClick use to find the button. Also speaks the table's phrase and
	 * plays its sound each time the table is shown.
	 */
	void desenhartabela() {
		try {
			areatabela.removeAllViews();
			areatabela.setBackgroundColor(menuprincipal.get(idmenu).Corfundo);
			if(tamtitulo>0){
				setTitle(Nomeperfil.toUpperCase()+" | "+menuprincipal.get(idmenu).Nome.toUpperCase());				
				textotitulo.setText(getTitle());
			}

			// Transparent full-size button beneath the keys; long-pressing it opens the table
			// menu, and its id 25676738 tells onLongClick that no key was chosen.
			btmenu = new ImageButton(this);
			btmenu.setBackgroundColor(Color.TRANSPARENT);
			btmenu.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			btmenu.setId(25676738);	
			btmenu.setOnLongClickListener(this);
			areatabela.addView(btmenu);



			getnumeroespaços();
			if(linhas==0){
				linhas=1;
			}
			// altclick equals the key height (row minus the 10 px inset), used by the feedback
			// bar.
			altlinhas=alturatabela/linhas;
			altclick  = altlinhas-(10);
			teclasfundo.clear();
			teclasidlinha.clear();
			// comp is one column's width in pixels; a key spans tamanho columns.
			comp = (width) / menuprincipal.get(idmenu).Colunas;
			idtecla=0;
			// Shuffling reorders the stored list, so button indices and the order saved by
			// escrevermenu change as well.
			if (menuprincipal.get(idmenu).aleatorio) {
				Collections.shuffle(menuprincipal.get(idmenu).botoes);
			}
			// Keys are placed greedily: idtecla only advances when a key fits, so a key too wide
			// for the space left is tried again in the following slots and rows. Example: width
			// 800, 4 columns (comp 200) and widths 1, 2, 2 put the first two keys in row 0 (600
			// px) and the third in row 1, as getnumeroespaços predicts.
			for(int j=0;j<linhas;j++){
				complinha=0;
				for(int i=0;i<menuprincipal.get(idmenu).Colunas;i++){
					// a key that is missing or does not fit in the row is skipped
					try{
						if(menuprincipal.get(idmenu).botoes.get(idtecla).tamanho > menuprincipal.get(idmenu).Colunas){
							menuprincipal.get(idmenu).botoes.get(idtecla).tamanho=menuprincipal.get(idmenu).Colunas;
						}
						comptecla=comp*menuprincipal.get(idmenu).botoes.get(idtecla).tamanho;
						if(complinha+comptecla<=width){
							gd = new GradientDrawable();
							gd.setColor(menuprincipal.get(idmenu).botoes.get(idtecla).Corfundo);
							gd.setCornerRadius((int) ((altlinhas/2)*(menuprincipal.get(idmenu).botoes.get(idtecla).percredondo/100f)) );

							fundo = new ImageButton(this);
							fundo.setId(idtecla);
							fundo.setBackground(gd);
							// Each key is inset 10 px from the left, right and top of its cell.
							flp = new FrameLayout.LayoutParams(comptecla-(20),altlinhas-(10));
							flp.setMargins(complinha+10, (altlinhas*j)+10, 0, 0);
							flp.gravity = Gravity.TOP;
							fundo.setLayoutParams(flp);
							teclasfundo.add(fundo);
							teclasidlinha.add(j);

							areatabela.addView(fundo);
							if(menuprincipal.get(idmenu).botoes.get(idtecla).activo ){

								try{
									// The image takes percentagem percent of the row height at the
									// top of the key and the label gets the rest. Example:
									// altlinhas 200 and percentagem 60 give a 120 px image area
									// and an 80 px label; images of 5 px or less are skipped and
									// the label gets the whole row.
									alturaaux=(int) (altlinhas*((float)menuprincipal.get(idmenu).botoes.get(idtecla).percentagem/100f));

									if(alturaaux>5){
										// Stored /sdcard/ paths are mapped to the real external
										// storage path; a .jpg is asked for as .png below.
										f= menuprincipal.get(idmenu).botoes.get(idtecla).Imagem.getPath().replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile()+"/");

										flp = new FrameLayout.LayoutParams(comptecla-(20),alturaaux-(10));
										flp.setMargins(complinha+10, (altlinhas*j)+10, 0, 0);
										flp.gravity = Gravity.TOP;
										// GIFs are shown in a WebView, with a transparent
										// ImageButton of the same bounds laid over it to take the
										// clicks.
										if(f.toLowerCase().contains(".gif")){
											webgif=new WebView(this);
											webgif.setId(idtecla);
											webgif.setBackgroundColor(Color.TRANSPARENT);
											webgif.getSettings().setLoadWithOverviewMode(true);
											webgif.getSettings().setUseWideViewPort(true);
											webgif.getSettings().setLoadsImagesAutomatically(true);
											webgif.getSettings().setJavaScriptEnabled(true);
											webgif.loadUrl("file://" + f);
											webgif.setLayoutParams(flp);
											areatabela.addView(webgif);
											imagemtabela = new ImageButton(this);
											imagemtabela.setBackgroundColor(Color.TRANSPARENT);
											imagemtabela.setId(idtecla);
											imagemtabela.setLayoutParams(flp);
											imagemtabela.setOnClickListener(this);
											imagemtabela.setOnLongClickListener(this);
											buttonEffect(imagemtabela);
											areatabela.addView(imagemtabela);
											alturaaux=altlinhas-alturaaux;

										}
										else{
											f=f.replaceAll(".jpg", ".png");
											imagemtabela = new ImageButton(this);
											imagemtabela.setBackgroundColor(Color.TRANSPARENT);
											imagemtabela.setId(idtecla);

											imagemtabela.setImageURI( Uri.parse( f));
											imagemtabela.setLayoutParams(flp);
											imagemtabela.setScaleType(ImageView.ScaleType.FIT_CENTER);
											imagemtabela.setOnClickListener(this);
											imagemtabela.setOnLongClickListener(this);
											buttonEffect(imagemtabela);
											areatabela.addView(imagemtabela);
											alturaaux=altlinhas-alturaaux;
										}  
									}
									else{
										alturaaux=altlinhas;
									}
								}catch (Exception e) {
									alturaaux=altlinhas;
								}
								try{
									// Labels of 10 px or less are left out; the text size is half
									// the label height but never below 40.
									if(alturaaux>10){
										flp = new FrameLayout.LayoutParams(comptecla-(20),alturaaux);
										flp.setMargins(complinha+10, (altlinhas*j)+(altlinhas-alturaaux), 0, 0);
										flp.gravity = Gravity.TOP;
										textotecla = new AutoResizeTextView(this);
										textotecla.setId(idtecla);

										textotecla.setBackgroundColor(Color.TRANSPARENT);

										textotecla.setText( menuprincipal.get(idmenu).botoes.get(idtecla).Textovisivel);
										textotecla.setTextColor(menuprincipal.get(idmenu).botoes.get(idtecla).Corletra);

										textotecla.setGravity(Gravity.CENTER);
										if(alturaaux/2>40){
											textotecla.setTextSize(alturaaux/2);
										}
										else{
											textotecla.setTextSize(40);	
										}
										textotecla.setSingleLine(true);
										textotecla.setGravity(Gravity.CENTER);
										textotecla.setLayoutParams(flp);
										textotecla.setOnClickListener(this);
										textotecla.setOnLongClickListener(this);
										buttonEffect(textotecla);
										areatabela.addView(textotecla);

									}
								}catch (Exception e) {
								}

							}
							else{
								// Inactive keys show the table background and only react to long
								// clicks, so an editor can still change them.
								gd.setColor(menuprincipal.get(idmenu).Corfundo);
								fundo.setBackground(gd);
								fundo.setOnLongClickListener(this);
							}
							complinha+=comptecla;

							// A row filled exactly ends the column loop early.
							if(complinha==width){
								i=menuprincipal.get(idmenu).Colunas;
							}

							idtecla++;
						}
					}catch (Exception e) {
					}
				}
			}
			// Sentinel one past the last row, so teclasidlinha.indexOf(numlinha + 1) finds the end
			// of the last row too.
			teclasidlinha.add(linhas);
			// Area mode: the areaclik overlay and btarea cover the frame, and the region is the
			// screen size divided by numarea (1080 px wide with numarea 3 gives 360).
			if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0){
				frame.addView(new areaclik(getApplicationContext()));
				areaclik.alt=height/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
				areaclik.cmp=width/PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
				lpp = new FrameLayout.LayoutParams(width,height);
				lpp.setMargins(0, 0, width, height);
				lpp.gravity = Gravity.TOP;
				btarea.setLayoutParams(lpp);
				frame.addView(btarea);
			}
			else if (PriveTix.varrimento) {
				var=0;
				numlinha=-1;
				passou=false;
				down=false;
				escolheu=false;
				// btvar is added inside areatabela so the key layout params copied onto it line up
				// with the keys; it starts at size 0.
				btvar = new Button(this);
				if (Build.VERSION.SDK_INT >= 16) {  
					btvar.setBackground(getResources().getDrawable(R.drawable.varrimento));
				}
				else {
					btvar.setBackgroundDrawable(getResources().getDrawable(R.drawable.varrimento));
				}
				flp = new FrameLayout.LayoutParams(0,0);
				flp.setMargins(0, 0, 0, 0);
				flp.gravity = Gravity.TOP;
				btvar.setLayoutParams(flp);
				areatabela.addView(btvar);
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar){
					feedbackY=tamtitulo;
					// The feedback bar is made only once and re-added after frame.removeAllViews
					// has detached it.
					if(btvarfeedback==null){
						btvarfeedback = new ImageButton(this);
						btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
						lpp = new FrameLayout.LayoutParams(width,50);
						lpp.setMargins(0, 0, width, 5);
						lpp.gravity = Gravity.TOP;
						btvarfeedback.setLayoutParams(lpp);
					}
					if(btvarfeedback.getParent()==null){
						frame.addView(btvarfeedback);
					}
				}
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar){
					down=true;
					esperaclique=true;
					try{
						btvar.setVisibility(View.INVISIBLE);
					} catch (Exception e2) {}
					try{
						btvarlinhas.setVisibility(View.INVISIBLE);
					} catch (Exception e2) {}
					try{
						btvarfeedback.setVisibility(View.INVISIBLE);
					} catch (Exception e2) {}
				}
			}

		} catch (Exception e) {
		}
		// A sound that fails to start is cleared from the table so later displays do not try it
		// again.
		if(!"".equals(menuprincipal.get(idmenu).frase)){
			say(menuprincipal.get(idmenu).frase);
		}
		if (!menuprincipal.get(idmenu).som.getPath().equals("")){
			try{
				if(mp!=null){
					Log.v("entrou","stop");

					mp.stop();
					mp.release();

				}
			}catch (Exception e) {
			}
			try{
			f= menuprincipal.get(idmenu).som.getPath().replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile()+"/");
			mp= MediaPlayer.create(getApplicationContext() , Uri.parse(f));
			mp.start();
			}catch (Exception e) {
				menuprincipal.get(idmenu).som=Uri.parse("");
			}
		}
	}
	/**
	 * Counts rows with the greedy rule desenhartabela uses: widths are summed until they pass
	 * Colunas, then a new row starts with the key that overflowed. Example: 4 columns and widths
	 * 1, 2, 2 give sums 1, 3, then 5, so the third key opens row 2 and linhas is 2.
	 */
	void getnumeroespaços(){
		espacosteclas=0;
		linhas=1;
		for(int i=0;i<menuprincipal.get(idmenu).botoes.size();i++){
			espacosteclas+=menuprincipal.get(idmenu).botoes.get(i).tamanho;
			if(espacosteclas>menuprincipal.get(idmenu).Colunas){
				espacosteclas=menuprincipal.get(idmenu).botoes.get(i).tamanho;
				linhas++;
			}
		}
	}

	/**
	 * Handles taps on keys, ok, btler and btpreto. Every tap restarts the idle clock. If the
	 * screen was dimmed or scanning waits for a first click, the tap only restores brightness and
	 * shows the highlights.
	 */
	@Override
	public void onClick(View v) {
		ultimotempo=Calendar.getInstance().getTimeInMillis();
		if ( apagou || esperaclique) {
			janela.screenBrightness = valorluz; 
			getWindow().setAttributes(janela); 
			apagou=false;

			rll = new FrameLayout.LayoutParams(0,0);
			rll.setMargins(0, 0, 0, 0);
			btpreto.setLayoutParams(rll);
			esperaclique=false;
			try{
				btvar.setVisibility(View.VISIBLE);
			} catch (Exception e2) {}
			try{
				btvarlinhas.setVisibility(View.VISIBLE);
			} catch (Exception e2) {}
			try{
				btvarfeedback.setVisibility(View.VISIBLE);
			} catch (Exception e2) {}
			frame.refreshDrawableState();
		} 
		else {
			// Scanning switch press: on the strip row it reads the symbols, on a key row it enters
			// that row, and with a key highlighted it presses the key and returns to row scanning.
			if (PriveTix.varrimento && v.getId()!=100000333) {
				if (!escolheu) {
					if(numlinha==-1){
						// Reading aloud is allowed once per tempoleitura (5 s); each symbol is
						// queued after the previous one.
						if (Calendar.getInstance().getTimeInMillis()	- ultimaleitura >= tempoleitura) {
							ultimaleitura = Calendar.getInstance().getTimeInMillis();
							for (int aux2 = 0; aux2 < simbolos.size(); aux2++) {
								talker.speak(simbolos.get(aux2).texto, TextToSpeech.QUEUE_ADD, null);
							}
						}
						escolheu=false;
						passou=false;
						numlinha=-1;
						var=0;

						flp = new FrameLayout.LayoutParams(width,(int) (height*percarea));
						flp.setMargins(0, tamtitulo, width, 0);
						flp.gravity = Gravity.TOP;
						btvarlinhas.setLayoutParams(flp);
						// The feedback is spread over the rest of this period plus a whole extra
						// one, since the next tick (passou false) leaves the highlight where it
						// is.
						vezes= (float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);
						vezes=vezes+1;
						feedbackY=flp.topMargin;
						feedbackX=flp.leftMargin;
					}
					else{
						flp = new FrameLayout.LayoutParams(0,0);
						flp.setMargins(0, 0, 0, 0);
						flp.gravity = Gravity.TOP;
						btvarlinhas.setLayoutParams(flp);
						// teclasidlinha holds each key's row plus a final sentinel, so a row's
						// keys run from its first index up to the first index of the next row.
						// Example: rows 0,0,0,1,1 and sentinel 2: row 1 gives var 3 and maxvar 5.
						var=	teclasidlinha.indexOf(numlinha);
						maxvar=teclasidlinha.indexOf(numlinha+1);
						escolheu=true;
						passou=false;
						btvar.setLayoutParams(teclasfundo.get(var).getLayoutParams());
						vezes= (float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);
						vezes=vezes+1;
						lpp = (FrameLayout.LayoutParams) teclasfundo.get(var).getLayoutParams();
						feedbackY=lpp.topMargin+tamtitulo+ (int) (height*percarea);
						feedbackX=lpp.leftMargin;
					}
				}
				else{

					flp = new FrameLayout.LayoutParams(0,0);
					flp.setMargins(0, 0, 0, 0);
					flp.gravity = Gravity.TOP;
					btvar.setLayoutParams(flp);
					escolheu=false;
					passou=false;
					clicar(var);			
					if(linhas>1){
						escolheu=false;
						numlinha=-1;
						var=0;
						flp = new FrameLayout.LayoutParams(0,0);
						flp.setMargins(0, 0, 0, 0);
						flp.gravity = Gravity.TOP;
						btvar.setLayoutParams(flp);
						flp = new FrameLayout.LayoutParams(width, (int) (height*percarea));
						flp.setMargins(0, tamtitulo, width, 0);
						flp.gravity = Gravity.TOP;
						btvarlinhas.setLayoutParams(flp);
						vezes= (float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);
						vezes=vezes+1;
						feedbackY=flp.topMargin;
						feedbackX=flp.leftMargin;
					}
					else{
						escolheu=true;	
						btvar.setLayoutParams( teclasfundo.get(0).getLayoutParams());
						vezes= (float) ((float)(PriveTix.tempo-(Calendar.getInstance().getTimeInMillis()-ultimo.getTimeInMillis()))/PriveTix.tempo);
						vezes=vezes+1;
						lpp = (FrameLayout.LayoutParams) teclasfundo.get(0).getLayoutParams();
						feedbackY=lpp.topMargin+tamtitulo+(int) (height*percarea);
						feedbackX=lpp.leftMargin;
					}			
				}
			}
			else{
				Log.v("clicar 1", "num: " + v.getId());
				// btler reads the symbols only when the user setting lesimbolosnoclique allows it.
				if (v.getId()==100000333) {			
					if (Calendar.getInstance().getTimeInMillis()	- ultimaleitura >= tempoleitura && PriveTix.utilizadores.get(PriveTix.idutilizador).lesimbolosnoclique) {
						ultimaleitura = Calendar.getInstance().getTimeInMillis();
						for (int aux2 = 0; aux2 < simbolos.size(); aux2++) {
							talker.speak(simbolos.get(aux2).texto, TextToSpeech.QUEUE_ADD, null);						
						}					
					}
				}
				else{
					clicar(v.getId());	
				}	
			}
		}

	}
	/**
	 * Long press: editors get the settings list; other users get a normal key press, except on the
	 * table background.
	 */
	@Override
	public boolean onLongClick(View v) {
		Log.v("long clicou", "id:"+v.getId());
		idd=v.getId();
		if(PriveTix.utilizadores.get(PriveTix.idutilizador).editavel){
			builderSingle = new AlertDialog.Builder(this);
			builderSingle.setTitle(getString(R.string.config));
			arrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1);
			arrayAdapter.add(getString(R.string.adicionar_botao));
			// Edit and delete entries exist only when a key was pressed.
			if(idd!=25676738){
				arrayAdapter.add(getString(R.string.edit_botao));
				arrayAdapter.add(getString(R.string.del_botao));
			}
			arrayAdapter.add(getString(R.string.config_tabela));
			arrayAdapter.add(getString(R.string.del_tabela));
			arrayAdapter.add(getString(R.string.add_perfil));
			arrayAdapter.add(getString(R.string.del_perfil));

			arrayAdapter.add(getString(R.string.escritasimbolos));
			builderSingle.setNegativeButton(getString(R.string.cancelar),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					contar=-1;
				}
			});
			builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int aux=which;
					// the table background has no edit/delete button entries
					if(idd==25676738){
						// Skip the two missing entries so the cases line up: on the background,
						// which 1 (table settings) becomes 3.
						if(which>0){
							aux=which+2;
						}
					}
					switch (aux) {
					case 0:
						Log.v("Carregou", "add botao");
						ourIntent = new Intent(TabelasComu.this, ConfigBotao.class);
						ourIntent.putExtra("botao", -1 + "");
						// saiufechar keeps onPause from closing this screen while the child screen
						// is open, and makes the returning focus redraw.
						saiufechar=true;
						startActivity(ourIntent);				
						break;
					case 1:
						Log.v("Carregou", "editar botao");
						ourIntent = new Intent(TabelasComu.this, ConfigBotao.class);
						ourIntent.putExtra("botao",  idd+ "");
						startActivity(ourIntent);	
						saiufechar=true;
						contar=-1;
						break;


					case 2:
						Log.v("Carregou", "apagar botao");

						alert = new AlertDialog.Builder(TabelasComu.this);
						alert.setTitle(getString(R.string.del_botao));
						alert.setMessage(getString(R.string.perg_del_botao_nome)+" \""+menuprincipal.get(idmenu).botoes.get(idd).Textovisivel+"\"?");
						alert.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// idd is the button index; removing shifts later indices, so the
								// table is redrawn to give the views new ids.
								menuprincipal.get(idmenu).botoes.remove(idd);

								desenhar();
							}
						});
						alert.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
						alert.show();
						break;

					case 3:
						Log.v("Carregou", "config Tabela");

						ourIntent = new Intent(TabelasComu.this, ConfigMenu.class);
						ourIntent.putExtra("menu",  idmenu+ "");
						startActivity(ourIntent);	
						saiufechar=true;
						contar=-1;
						break;


					case 4:
						Log.v("Carregou", "apagar tabela");

						alert = new AlertDialog.Builder(TabelasComu.this);
						alert.setTitle(getString(R.string.del_tabela));
						alert.setMessage(getString(R.string.perg_del_tabela_nome)+" \""+menuprincipal.get(idmenu).Nome+"\"?");
						alert.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The last table is never removed; the view goes back to table 0
								// either way.
								if(menuprincipal.size()>1){
									menuprincipal.remove(idmenu);
								}
								idmenu=0;
								desenhar();
							}
						});
						alert.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
						alert.show();
						break;
					case 5:
						Log.v("Carregou", "add perfil");

						alert = new AlertDialog.Builder(TabelasComu.this);
						alert.setTitle(getString(R.string.novo_perfil));

						// Set an EditText view to get user input 
						final LinearLayout layout = new LinearLayout (TabelasComu.this);
						final EditText input = new EditText(TabelasComu.this);
						input.setHint(getString(R.string.nome_util));
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(input);
						alert.setView(layout);
						alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// A name already used by a .mcbin or .bin profile is refused
								// silently.
								if(new File(fil, input.getText().toString()+".mcbin").exists() || new File(fil, input.getText().toString()+".bin").exists()){
									return;
								}
								// The current profile is saved under its old name first; then a
								// new profile with one table holding a single exit key is built
								// and saved under the new name, which becomes the user's last
								// profile.
								escrevermenu();
								Nomeperfil=input.getText().toString();
								idmenu=0;
								menuprincipal=new ArrayList<Menu>();
								menuprincipal.add(new Menu("Menu Principal", Color.BLACK, 1, false, 50,1,50,false,"",Uri.parse("")));
								menuprincipal.get(0).AdicionarBotao(new Botoes(getString(R.string.sair),getString(R.string.sair), Color.WHITE, Color.BLACK, 1, 50,"",Uri.parse( Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/magickeyimagens/sair.png"),Uri.parse(""),true,"", 0, true, 10, 0,1));
								escrevermenu();
								PriveTix.utilizadores.get(PriveTix.idutilizador).ultimo=Nomeperfil;
								PriveTix.ultimo=Nomeperfil;
								PriveTix.gravar();
								desenhar();
							}
						});
						alert.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
						alert.create().show();

						break;
					case 6:
						Log.v("Carregou", "apagar Perfil");
						alert = new AlertDialog.Builder(TabelasComu.this);
						alert.setTitle(getString(R.string.del_perfil));
						alert.setMessage(getString(R.string.perg_del_perfil_nome)+" \""+Nomeperfil+"\"?");
						alert.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Log.v("eliminar perfil", "eliminar");
								deleteMenu(Nomeperfil);
								// actualiza false stops onDestroy from writing the deleted profile
								// back.
								actualiza=false;

								Intent ourIntent = new Intent(TabelasComu.this, Menuinicial.class);
								startActivity(ourIntent);		
								saiufechar=true;
								finish();
							}
						});
						alert.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
						alert.show();
						break;
					case 7:
						ourIntent = new Intent(TabelasComu.this, Configsimbolos.class);
						saiufechar=true;
						startActivity(ourIntent);				
						break;
					}
				}
			});
			// The dialog is shown only without scanning; contar 20 makes the main timer cancel it
			// after 20 ticks.
			if(!PriveTix.varrimento){
				alertDialog=builderSingle.create();
				alertDialog.show();
				contar=20;
			}
		}
		else{
			if(idd!=25676738){
				clicar(idd);
			}
		}
		return true;
	}
	Random rand;
	/**
	 * Activates button idd2 of the current table. Presses within 500 ms of the last accepted one
	 * and inactive keys are ignored. Keys with a writing type, in a table with symbol writing on,
	 * edit the symbol strip; other keys speak and play audio, then in order of precedence go to
	 * the main menu, open a web link, switch tables, or add themselves as a symbol.
	 */
	public void clicar(int idd2) {
		try {
			Log.v("clicar", "num: " + idd2);
			if (Calendar.getInstance().getTimeInMillis() - ultimoclique > 500
					&& menuprincipal.get(idmenu).botoes.get(idd2).activo) {

				// A key with several linked tables goes to one of them at random; otherwise to its
				// single Link without NUL padding.
				if(menuprincipal.get(idmenu).botoes.get(idd2).linktabelas.size()>0){
					clickaux = (menuprincipal.get(idmenu).botoes.get(idd2).linktabelas.get(rand.nextInt(menuprincipal.get(idmenu).botoes.get(idd2).linktabelas.size())));
				}
				else{
					clickaux = (menuprincipal.get(idmenu).botoes.get(idd2).Link);
					clickaux=clickaux.replace(""+ Character.toChars(0)[0], "");
				}

				if(menuprincipal.get(idmenu).escritasimbolos && teclasespeciais && menuprincipal.get(idmenu).botoes.get(idd2).tipoescrita>0){
					// Writing types: 1 clears the strip, 2 deletes the symbol before the cursor, 3
					// reads all symbols, 4 and 5 move the cursor a line up or down, 6 and 7 left
					// or right, 8 opens the keyboard screen for free text.
					switch(menuprincipal.get(idmenu).botoes.get(idd2).tipoescrita){
					case 0:
						f= menuprincipal.get(idmenu).botoes.get(idd2).Imagem.getPath();				
						f=f.replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile()+"/");
						f=f.replaceAll("jpg", "png");
						textosaidaaux="";
						if(menuprincipal.get(idmenu).botoes.get(idd2).Tiposintese>0){
							textosaidaaux=menuprincipal.get(idmenu).botoes.get(idd2).Textosaida;
						}

						adicionarsimbolo(menuprincipal.get(idmenu).botoes.get(idd2).Textovisivel,f , menuprincipal.get(idmenu).botoes.get(idd2).Corletra, menuprincipal.get(idmenu).botoes.get(idd2).Corfundo,textosaidaaux);
						break;


					case 1:
						idcursor=0;
						simbolos.clear();
						areasimbolos.removeAllViews();
						areasimbolos.addView(cursor);		
						this.actualizasimbolos();
						break;
					case 2:
						this.removersimbolo(idcursor-1);
						break;
					case 3:			
						if (Calendar.getInstance().getTimeInMillis()	- ultimaleitura >= tempoleitura) {
							ultimaleitura = Calendar.getInstance().getTimeInMillis();
							for (int aux2 = 0; aux2 < simbolos.size(); aux2++) {
								talker.speak(simbolos.get(aux2).texto, TextToSpeech.QUEUE_ADD, null);						
							}					
						}
						break;
					case 4:
						linhacursor=simbolos.get(idcursor-1).linha;
						if(linhacursor==0){
							idcursor=0;
						}
						else{

							vallinha=0;
							inilinha=0;
							for(int i=idcursor-1;i>=0;i--){
								if(simbolos.get(i).linha==linhacursor){
									vallinha++;
								}
								else{
									if(simbolos.get(i).linha==linhacursor-1){
										inilinha=i;		
									}		
								}
							}
							idcursor=inilinha+vallinha;

						}
						this.actualizasimbolos();
						break;
					case 5:
						try{
							linhacursor=simbolos.get(idcursor-1).linha;
						}catch (Exception e) {
							linhacursor=0;
						}

						if(linhacursor==simbolos.get(simbolos.size()-1).linha){

							idcursor=simbolos.size();
						}
						else{

							vallinha=0;
							inilinha=0;
							try{
								for(int i=idcursor-1;i>=0;i--){
									if(simbolos.get(i).linha==linhacursor){
										vallinha++;
									}

								}
							}catch (Exception e) {

							}
							for(int i=simbolos.size()-1;i>=0;i--){
								if(simbolos.get(i).linha==linhacursor+1){
									inilinha=i;
								}
							}
							idcursor=inilinha+vallinha;


						}
						this.actualizasimbolos();
						break;
					case 6:
						if(idcursor>0){
							idcursor--;
						}
						this.actualizasimbolos();
						break;
					case 7:
						if(idcursor<simbolos.size()){
							idcursor++;
						}
						this.actualizasimbolos();
						break;
					case 8:
						// saiu stops onWindowFocusChanged from rebuilding, and so clearing, the
						// strip while the keyboard screen is open; the typed text comes back
						// through onActivityResult with request code 1.
						saiu=true;
						Intent ourIntent = new Intent(TabelasComu.this, Teclado.class);
						ourIntent.putExtra("opcao", "escritasimbolos");
						startActivityForResult(ourIntent, 1);
						saiufechar=true;
						break;
					}

				}
				else{
					if(menuprincipal.get(idmenu).botoes.get(idd2).Tiposintese>0){
						say(menuprincipal.get(idmenu).botoes.get(idd2).Textosaida.toLowerCase());
					}

					// Audio, closing, web links and table links apply only to keys without a
					// writing type.
					if(!menuprincipal.get(idmenu).botoes.get(idd2).audio.getPath().equals("") && menuprincipal.get(idmenu).botoes.get(idd2).tipoescrita==0){
						try{
							if(mp!=null){
								Log.v("entrou","stop");

								mp.stop();
								mp.release();

							}
						}catch (Exception e) {

						}
						try{
							f= menuprincipal.get(idmenu).botoes.get(idd2).audio.getPath().replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile()+"/");
							mp= MediaPlayer.create(getApplicationContext() , Uri.parse(f));
							mp.start();
						}catch (Exception e) {
							menuprincipal.get(idmenu).botoes.get(idd2).audio=Uri.parse("");
						}
					}
					if (menuprincipal.get(idmenu).botoes.get(idd2).fechar && menuprincipal.get(idmenu).botoes.get(idd2).tipoescrita==0) {
						Intent ourIntent = new Intent(this, Menuinicial.class);
						startActivity(ourIntent);	
						saiufechar=true;
						finish();
					}			
					else {
						if(menuprincipal.get(idmenu).botoes.get(idd2).Linkurl.contains(".") && menuprincipal.get(idmenu).botoes.get(idd2).tipoescrita==0){

							Intent ourIntent = new Intent(this, Web.class);
							// Only links containing a dot are treated as web addresses; https is
							// passed on as http.
							ourIntent.putExtra("link", menuprincipal.get(idmenu).botoes.get(idd2).Linkurl.replace("https:", "http:"));
							ourIntent.putExtra("tabelas", true);
							startActivity(ourIntent);		
							saiufechar=true;
							finish();

						}
						else{
							if (!clickaux.equals("") && menuprincipal.get(idmenu).botoes.get(idd2).tipoescrita==0) {
								clickintaux = getid(clickaux);

								// A table name not found creates a table with that name, 3
								// columns, a light grey background and the current strip settings,
								// holding one back key that links to the current table; the view
								// then switches to it.
								if(clickintaux<0){

									menuprincipal.add(menuprincipal.size(), new Menu(clickaux,Color.parseColor("#E6E6E6") , 3, menuprincipal.get(idmenu).escritasimbolos, menuprincipal.get(idmenu).percarea, menuprincipal.get(idmenu).linhas,50,false,"",Uri.parse("")));
									menuprincipal.get(menuprincipal.size()-1).AdicionarBotao(new Botoes(getString(R.string.voltar_menu),getString(R.string.voltar_menu), Color.WHITE, Color.BLACK,0,50, menuprincipal.get(idmenu).Nome, Uri.parse( "/sdcard/MagicContact/magickeyimagens/"+"back.png"),Uri.parse(""),false,"", 0, true, 10, 0,1));
									idmenu=menuprincipal.size()-1;
								}
								else{

									idmenu=clickintaux;
								}

								desenhartabela();
							} else{

								if(menuprincipal.get(idmenu).escritasimbolos && teclasespeciais){
									f= menuprincipal.get(idmenu).botoes.get(idd2).Imagem.getPath();				
									f=f.replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile()+"/");
									f=f.replaceAll(".jpg", ".png");
									textosaidaaux="";
									if(menuprincipal.get(idmenu).botoes.get(idd2).Tiposintese>0){
										textosaidaaux=menuprincipal.get(idmenu).botoes.get(idd2).Textosaida;
									}
									adicionarsimbolo(menuprincipal.get(idmenu).botoes.get(idd2).Textovisivel,f , menuprincipal.get(idmenu).botoes.get(idd2).Corletra, menuprincipal.get(idmenu).botoes.get(idd2).Corfundo,textosaidaaux);
								}
							}
						}
					}
				}

				// Only accepted presses restart the 500 ms guard.
				ultimoclique = Calendar.getInstance().getTimeInMillis();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Speaks texto at once, dropping anything still queued; errors are ignored.
	 */
	public void say(String texto){
		try {

			talker.speak(texto, TextToSpeech.QUEUE_FLUSH, null);
		}catch (Exception e) {
		}

	}
	/**
	 * Index of the first table whose name equals txt ignoring case, or -1.
	 */
	public static int getid(String txt) {
		for (int i = 0; i < menuprincipal.size(); i++) {
			Log.v(menuprincipal.get(i).Nome+"", txt);
			if (menuprincipal.get(i).Nome.toLowerCase().equals(txt.toLowerCase())) {

				return i;
			}

		}

		return -1;

	}
	/**
	 * Saves the profile unless it was deleted, then stops the timers, speech and player and
	 * restores the audio routing changed in onCreate.
	 */
	@Override
	public void onDestroy() {
		try{
			if (actualiza) {
				escrevermenu();
			}
			if (timercursor!=null) {
				timercursor.cancel();
				timercursor=null;			
			}
			if(talker != null){


				talker.stop();
				talker.shutdown();
			}
			if(mp!=null){
				mp.release();
				mp=null;
			}
			if(fez){
				manager.setSpeakerphoneOn(spek);
				manager.setMode(mode);
			}
			if (timerdesliga!=null) {
				timerdesliga.cancel();
				timerdesliga=null;			
			}
			if (timer!=null) {
				timer.cancel();
				timer=null;			
			}
			if (timerarea!=null) {
				timerarea.cancel();
				timerarea=null;			
			}
			if (timerfeedback!=null) {
				timerfeedback.cancel();
				timerfeedback=null;			
			}
		}catch (Exception e) {
		}
		super.onDestroy();
	}

	void actualizasimbolos() {
		desenhacursor();

		offsetcomp=0;
		linhaant=0;
		for (int aux2 = 0; aux2 < simbolos.size(); aux2++) {
			if(linhaant!=simbolos.get(aux2).linha){
				linhaant=simbolos.get(aux2).linha;
				offsetcomp=0;
			}
			flp = new FrameLayout.LayoutParams(simbolos.get(aux2).comp,altsimbolos);
			flp.setMargins(offsetcomp+margemsimbolos, margemsimbolos+(((altsimbolos+(margemsimbolos*2))*(simbolos.get(aux2).linha-idlinha))), 0, 0);
			simbolos.get(aux2).lltecla.setLayoutParams(flp);
			offsetcomp+=  simbolos.get(aux2).comp+margemsimbolos;
		}		
	}
	/**
	 * Removes the block at index id, the one before the cursor, and moves the cursor back one. If
	 * the new last block sits on a line above linha, linha and the scroll line idlinha drop by
	 * one. With no block before the cursor the first lookup throws, and clicar's catch absorbs it.
	 */
	void removersimbolo(int id) {
		areasimbolos.removeView(simbolos.get(id).lltecla);

		simbolos.remove(id);
		try {
			if (simbolos.get(simbolos.size() - 1).linha < linha) {
				if (idlinha > 0) {
					idlinha--;
				}
				if (linha > 0) {

					linha--;
				}
			}
		} catch (Exception e) {

		}
		idcursor--;
		actoffset(linha);
		actualizasimbolos();
	}
	/**
	 * Builds a symbol block in the key's colours, an optional image (GIFs in a WebView) above the
	 * word, and inserts it at the cursor. Width is the measured width of G times the word's
	 * letters without spaces plus two, but at least the block height. Example: a 20 px G and bom
	 * dia (6 letters) give 160 px. template is handed to the Teclaescrita entry.
	 */
	void adicionarsimbolo(String palavra, String url,int corletra, int cortecla, String template) {
		Log.v("tamanho letra", "tam: "+ textotam.getWidth()+"");
		int aux2 = (textotam.getWidth()*(palavra.replaceAll(" ", "").length()+2));
		lltecla = new LinearLayout(this);
		flp = new FrameLayout.LayoutParams( Math.max(altsimbolos,aux2),altsimbolos);
		flp.setMargins(0,0,0,0);
		lltecla.setLayoutParams(flp);
		lltecla.setBackgroundColor(cortecla);
		lltecla.setOrientation(LinearLayout.VERTICAL);
		lltecla.setGravity(Gravity.CENTER);

		if(!url.equals("")){
			try {
				if(url.toLowerCase().contains(".gif")){
					webgif=new WebView(this);
					webgif.setBackgroundColor(cortecla);
					webgif.getSettings().setLoadWithOverviewMode(true);
					webgif.getSettings().setUseWideViewPort(true);
					webgif.getSettings().setLoadsImagesAutomatically(true);
					webgif.getSettings().setJavaScriptEnabled(true);
					webgif.loadUrl("file://" + f);
					llp = new LinearLayout.LayoutParams(altsimbolos,altsimbolos-textotam.getHeight());
					llp.gravity = Gravity.CENTER;
					webgif.setLayoutParams(llp);
					lltecla.addView(webgif);
				}
				else{
					imagem = new ImageButton(this);
					imagem.setBackgroundColor(cortecla);
					imagem.setImageURI(Uri.parse(url));
					llp = new LinearLayout.LayoutParams(altsimbolos,altsimbolos-textotam.getHeight());
					llp.gravity = Gravity.CENTER;
					imagem.setLayoutParams(llp);
					imagem.setScaleType(ImageView.ScaleType.FIT_CENTER);

					lltecla.addView(imagem);
				}
			} catch (Exception e) {
			}
		}

		texto = new TextView(this);
		texto.setBackgroundColor(cortecla);
		texto.setText(palavra);
		texto.setTextColor(corletra);
		texto.setTextSize(tamletrasimbolo);
		texto.setSingleLine(true);
		texto.setGravity(Gravity.CENTER);
		// Without an image the label fills the whole block height with its own background
		// drawable.
		if(url.equals("")){
			texto.setBackgroundResource(R.drawable.backgroundtext);
			llp = new LinearLayout.LayoutParams(aux2,altsimbolos);
		}
		else{
			llp = new LinearLayout.LayoutParams(aux2,LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		llp.gravity = Gravity.CENTER;
		texto.setLayoutParams(llp);
		lltecla.addView(texto);
		areasimbolos.addView(lltecla);
		// Insert, advance the cursor, rewrap lines and reposition; the line stored here is
		// replaced by actulizalista.
		simbolos.add(idcursor, new Teclaescrita(lltecla, linha, Math.max(altsimbolos,aux2), template));

		idcursor++;
		actulizalista();
		actualizasimbolos();
	}
	/**
	 * Sets offsetlinha to the width used on line p_linha: the left margin plus each block's width
	 * and margin.
	 */
	void actoffset(int p_linha) {
		offsetlinha = margemsimbolos;
		for (int i = 0; i < simbolos.size(); i++) {
			if (simbolos.get(i).linha == p_linha) {
				offsetlinha += simbolos.get(i).comp + margemsimbolos;
			}
		}
	}
	void actulizalista() {
		linha = 0;
		offsetlinha = 0;
		for (int i = 0; i < simbolos.size(); i++) {
			if (offsetlinha + margemsimbolos + simbolos.get(i).comp > width) {
				linha++;
				offsetlinha = margemsimbolos;
			}
			simbolos.get(i).linha = linha;
			offsetlinha += simbolos.get(i).comp + margemsimbolos;
		}
	}
	/**
	 * Puts the cursor right after block idcursor-1: x is the sum of widths and margins of the
	 * blocks on that line up to the cursor. The visible window scrolls to keep the cursor's line
	 * shown: straight up to it, or down one line when it is at or past idlinha + linhassimbolos.
	 * With idcursor 0 the lookup throws and the catch puts the cursor at the strip's top-left.
	 */
	void desenhacursor() {
		try {
			offsetcomp=0;
			for(int i=0;i<idcursor;i++){
				if (simbolos.get(i).linha== simbolos.get(idcursor-1).linha) {
					offsetcomp+=  simbolos.get(i).comp+margemsimbolos;
				}
			}
			if(simbolos.get(idcursor-1).linha<idlinha){
				idlinha=simbolos.get(idcursor-1).linha;
			}
			else{
				if(simbolos.get(idcursor-1).linha>=idlinha+linhassimbolos){
					idlinha++;
				}
			}
			flp = new FrameLayout.LayoutParams(margemsimbolos,altsimbolos);
			flp.setMargins(offsetcomp, margemsimbolos+(((altsimbolos+(margemsimbolos*2))*(simbolos.get(idcursor-1).linha-idlinha))), 0, 0);
			cursor.setLayoutParams(flp);

		} catch (Exception e) {
			flp = new FrameLayout.LayoutParams(margemsimbolos,altsimbolos);
			flp.setMargins(offsetcomp, margemsimbolos, 0, 0);
			cursor.setLayoutParams(flp);
		}
	}
	/**
	 * Headset button and play/pause act as a switch: in area mode a synthetic press and release at
	 * (0, 0) goes to btarea, whose handler clamps the region to the top-left; otherwise, when
	 * dimmed or scanning, ok (or btpreto when ok was never made) is clicked. Back returns to table
	 * 0 from a linked table, or leaves to the main menu from table 0.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getAction();

		switch (keyCode) {

		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (action == KeyEvent.ACTION_UP) {
				if(PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0){
					btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
					btarea.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));


					down=false;
					return true;
				}
				else{
					if(apagou || PriveTix.varrimento){
						if(ok!=null){
							ok.callOnClick();
						}
						else{
							btpreto.callOnClick();
						}
					}
				}
			}
			else if (action == KeyEvent.ACTION_DOWN) {
			}
			else{
				Log.v("click", "action:"+action);
			}

			return true;
		case KeyEvent.KEYCODE_BACK:

			if(idmenu>0){
				idmenu=0;
				desenhartabela();
			}
			else{
				Intent ourIntent = new Intent(this, Menuinicial.class);
				startActivity(ourIntent);	
				saiufechar=true;
				finish();	
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * The same keys are consumed on key down, so only onKeyUp acts on them and the default back
	 * handling does not finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			return true;
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onUserLeaveHint()
	{super.onUserLeaveHint();}
	AudioManager	manager;
	/**
	 * The speech engine's init status is not checked; say catches errors instead.
	 */
	@Override
	public void onInit(int status) {
	}
	/**
	 * Copies the bundled simbler resource to simb-ler.png in the profile's image folder when that
	 * file is missing; errors are ignored.
	 */
	public void testimagemespeciais() {
		ff=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/magickeyimagens/"+Nomeperfil);
		ff.mkdirs();
		file=new File(ff, "simb-ler.png");
		if (!file.exists()){
			try {
				ins = getResources().openRawResource(R.raw.simbler);
				outputStream = new ByteArrayOutputStream();

				size = 0;
				// Read the entire resource into a local byte buffer.
				buffer = new byte[1024];
				while(( size = ins.read(buffer, 0, 1024)) >= 0){
					outputStream.write(buffer, 0, size);
				}
				ins.close();
				buffer = outputStream.toByteArray();
				file.createNewFile();
				fos = new FileOutputStream(file);

				fos.write(buffer);
				fos.flush();
				fos.close();
			}
			catch (Exception e) {
			}			
		}		
	}
	/**
	 * Sets teclasespeciais when any key of any table has a writing type; it never clears the flag.
	 */
	void actulizaescrita() {
		for (int i = 0; i < menuprincipal.size(); i++) {
			for (int j = 0; j < menuprincipal.get(i).botoes.size(); j++) {
				if (menuprincipal.get(i).botoes.get(j).tipoescrita > 0) {
					teclasespeciais = true;
				}
			}
		}
	}
	/**
	 * Result of the keyboard screen (request code 1): saiu and saiufechar are cleared so the
	 * returning focus does not rebuild the screen, and the typed text becomes a black-on-white
	 * symbol without image and is spoken.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			saiu=saiufechar=false;
			if(resultCode == RESULT_OK){      

				String result=data.getStringExtra("result");   
				adicionarsimbolo(result,"",Color.BLACK, Color.WHITE,result);
				say(result);
			}
		}
	}
}
