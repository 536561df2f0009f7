/*
 * Shows the stored users in a list, lets the person add a user or pick the current one, and
 * exports the current user together with their profile into one zip archive, or starts an import.
 * User data lives in the static Configuracoes.utilizadores list, and a polling timer rebuilds the
 * list whenever the static refresh flag is set. Export runs in a fixed order: exportarperfil zips
 * the profile's .mcbin and every file path read from its binary records into a .ptmc, gravarutil
 * serializes the current user into the static leitura buffer and writes utilizadores.mcbin, and
 * zip packs both into a .ptmcutil before the temporary files are deleted. The static methods share
 * the buffers bytemenu, byteaux, leitura and ficheiros, so each must be filled before the method
 * that reads it runs.
 */
package com.PriveTix.configuracoes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.Importar;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.Magickey.PriveTix.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Activity for the users screen; it handles the export and import buttons itself through onClick.
 */
public class Configutil extends AppCompatActivity implements View.OnClickListener {

	ListView listView1;
	UtilizadorAdapter adapter;
	util[] utilizadores;
	/**
	 * Scratch folder where the .ptmc and utilizadores.mcbin are written before they are zipped
	 * together and deleted.
	 */
	static File auxDir=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/Export/Aux");
	/**
	 * Paths to put in the next zip, shared by exportarperfil, lerbytemenu and onClick; each of
	 * them replaces or appends to it.
	 */
	static ArrayList<String> ficheiros;
	public static ArrayList<Menu> menuprincipal;
	/**
	 * Size of the copy buffer used by zip, and also the buffer size of each input stream.
	 */
	int BUFFER=25000;
	LinearLayout.LayoutParams listParams;
	/**
	 * Output buffer for the serialized user; gravarutil sizes it, and criarbytearray, chartobyte
	 * and intToByteArray write into it by absolute offset.
	 */
	static byte[] leitura; 
	Button btexp,btimp;
	String nomes[];
	static int total=0;
	/**
	 * Set from dialogs, item clicks and import results; the timer sees it within about 500 ms,
	 * rebuilds the list and clears it.
	 */
	public static boolean refresh;
	String path;
	TextView titulo;
	int idtitulo,actionBarHeight=50,margem;
	CountDownTimer timerrefresh;
	ImageButton imadd;
	/**
	 * True when the activity is left on purpose (back key or import); onPause then skips its
	 * save-and-finish branch.
	 */
	boolean saiu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configutil);
		// 60 dp in pixels, for example 120 px at density 2; it sizes the add button and is added
		// as slack to the list height.
		margem=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		saiu=false;

		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setHomeButtonEnabled(true);
		actionBar.setCustomView(R.layout.actionbar);

		titulo=(TextView) actionBar.getCustomView().findViewById(R.id.tvtitulo);
		titulo.setText(getString(R.string.utils));

		imadd=(ImageButton) actionBar.getCustomView().findViewById(R.id.iBadd);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imadd.getLayoutParams();
		TypedValue tv = new TypedValue();
		// actionBarHeight keeps 50 px when the theme does not resolve actionBarSize.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		// The add button is a square of actionBarHeight minus a fifth of margem, for example 112 -
		// 24 = 88 px with a 12 px top margin when margem is 120.
		params.width=actionBarHeight-margem/5;
		params.height=actionBarHeight-margem/5;
		params.topMargin=margem/10;		
		imadd.setLayoutParams(params);

		imadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Log.v("Clicou", "mais");

				AlertDialog.Builder alert = new AlertDialog.Builder(Configutil.this);
				alert.setTitle(getString(R.string.adicionar_util));
				LinearLayout ll=new LinearLayout(Configutil.this);
				final EditText input=new EditText(Configutil.this);
				input.setHint(getString(R.string.nome_util));
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.addView(input);
				alert.setView(ll);
				alert.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface d,int whichBtn){
						// The new user is appended and becomes the current one at once, so its
						// index is size()-1, for example 3 when three users already existed.
						Configuracoes.utilizadores.add(new Utilizador());
						Configuracoes.idutilizador=Configuracoes.utilizadores.size()-1;
						Configuracoes.utilizadores.get(Configuracoes.idutilizador).nome=input.getText().toString();
						Configuracoes.gravar();
						refresh=true;
					}					
				});
				alert.setNegativeButton(getString(R.string.cancelar),
						new AlertDialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface d,int whichBtn){
						d.cancel();
					}
				});
				alert.create().show();


			}
		});		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_HOME);	

		// One row per stored user, and only the row whose index equals idutilizador is marked as
		// current.
		utilizadores=new util[Configuracoes.utilizadores.size()];
		for(int a=0;a<Configuracoes.utilizadores.size();a++)
			utilizadores[a]=new util( Configuracoes.utilizadores.get(a).nome,(Configuracoes.idutilizador==a));

		adapter = new UtilizadorAdapter(this, R.layout.listview_item_row_util,utilizadores );
		listView1 = (ListView)findViewById(R.id.listUtil);
		listView1.setAdapter(adapter);
		
		// The list height is the summed row heights plus margem, so all rows show without the list
		// scrolling.
		listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				margem+getItemHeightofListView(listView1,utilizadores.length));
		listView1.setLayoutParams(listParams);
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
			    final int position, final long id) {
				// The row id is taken as the index into Configuracoes.utilizadores.
				Configuracoes.idutilizador=(int)id;
				Configuracoes.gravar();
				refresh=true;
			}
		});
		// Polls the refresh flag every 500 ms; the 999999 ms span is only a limit, since onFinish
		// restarts the timer and polling lasts until onDestroy cancels it.
		timerrefresh = new CountDownTimer(999999, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
				// A new array and a new adapter are built instead of changing the old ones, and
				// the height is measured again because the user count may have changed.
				if(refresh==true){
					utilizadores=new util[Configuracoes.utilizadores.size()];
					for(int a=0;a<Configuracoes.utilizadores.size();a++)
						utilizadores[a]=new util( Configuracoes.utilizadores.get(a).nome,(Configuracoes.idutilizador==a));
					listView1.invalidate();
					adapter = new UtilizadorAdapter(Configutil.this, R.layout.listview_item_row_util,utilizadores );
					 listView1.setAdapter(adapter);
					 listParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								margem+getItemHeightofListView(listView1,utilizadores.length));
	
					 listView1.setLayoutParams(listParams);
					listView1.invalidateViews();
					listView1.refreshDrawableState();


					listView1.requestLayout();
					refresh=false; 
				}
			}
			@Override
			public void onFinish() {
				start();
			}
		}.start();
		
		

		btexp=(Button) findViewById(R.id.btexportar);
		btexp.setOnClickListener(this);

		btimp=(Button) findViewById(R.id.btimportar);
		btimp.setOnClickListener(this);

		auxDir.mkdirs();
		path=auxDir.getPath();

	}	
	@Override
	protected void onPause() {
		
		try {

			// Any pause not caused by back or import saves the settings, sets the shared close
			// flags and finishes this screen.
			if(saiu==false){
				Configuracoes.gravar();
				PriveTix.fechar=true;
				Configuracoes.fechar=false;
				PriveTix.configuracoes=false;
				finish();
			}
		}catch (Exception e) {
		}
		
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action=event.getAction();
		// Marks a deliberate exit so the onPause that follows does not run its save-and-finish
		// branch.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			saiu=true;

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy() {
		try {

			// Stops the endless polling timer; otherwise its restart in onFinish would keep it
			// going after the activity is gone.
			if(timerrefresh!=null){
				timerrefresh.cancel();
				timerrefresh=null;
			}
		}catch (Exception e) {
		}
			super.onDestroy();
	}
	/**
	 * Builds each of the first numitens rows from the adapter, measures it with no size limit and
	 * adds up the heights; the list must already have its adapter.
	 */
	public static int getItemHeightofListView(ListView listView, int numitens) {
		ListAdapter mAdapter = listView.getAdapter();

		int totalItemsHeight = 0;

		for (int itemPos = 0; itemPos < numitens; itemPos++) {
			View item = mAdapter.getView(itemPos, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalItemsHeight += item.getMeasuredHeight();
		}

		return  totalItemsHeight;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btexportar:

			auxDir.mkdirs();
			auxDir.deleteOnExit();
			// First builds the profile archive named after the user's last profile (ultimo) inside
			// the scratch folder, so the path ends in "/".
			exportarperfil(Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo,path+"/");

			File chk = new File(path+"/"+Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo+".ptmc");
			if(!chk.exists())break;// perfil invalido (ainda nao aberto): nada a exportar
			gravarutil();



			// The final archive holds just two entries, the profile .ptmc and utilizadores.mcbin,
			// both stripped of the scratch folder prefix by zip.
			ficheiros=new ArrayList<String>();
			ficheiros.add(path+"/"+Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo+".ptmc");
			ficheiros.add(path+"/utilizadores.mcbin");
			if(ficheiros.size()>0){
				// The archive is named after the user's name, while the temporary .ptmc is named
				// after the profile.
				zip(ficheiros,Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/Export/"+Configuracoes.utilizadores.get(Configuracoes.idutilizador).nome+".ptmcutil");
			}
			// The temporary files and the scratch folder are removed whether or not zipping
			// worked; success is judged only by the archive existing.
			new File(path+"/"+Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo+".ptmc").delete();
			new File(path+"/utilizadores.mcbin").delete();
			auxDir.delete();
			// "xpto" in the message text is replaced by the profile name.
			if(new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/Export/"+Configuracoes.utilizadores.get(Configuracoes.idutilizador).nome+".ptmcutil").exists())
				Toast.makeText(getApplicationContext(),getString(R.string.exportacao_concluida).replace("xpto", Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo), Toast.LENGTH_LONG).show();

			break;
		case R.id.btimportar:
			// Set before the picker starts so the pause it causes does not finish this activity.
			saiu=true;
			Intent intent = new Intent(this, DirectoryPicker.class);
			intent.putExtra("terminacao", "ptmcutil");
			startActivityForResult(intent,DirectoryPicker.PICK_DIRECTORY);

			break;
		}

	}
	/**
	 * Collects the profile file and every path its records point to, then zips them; an empty path
	 * puts the .ptmc in the MagicContact folder, otherwise path must end with a separator.
	 */
	public void exportarperfil(String nomeperfil,String path){

		ficheiros=new ArrayList<String>();
		ficheiros.add(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/magicperfis/"+nomeperfil+".mcbin");

		lermenu(nomeperfil);
		if(ficheiros.size()>0){
			// When lermenu fails it empties ficheiros, and then no archive is written.
			if(path.equals(""))
				zip(ficheiros,Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/"+nomeperfil+".ptmc");

			else zip(ficheiros,path+nomeperfil+".ptmc");

		}




	}

	/**
	 * Writes each listed file as one entry; a file that cannot be opened is skipped and the rest
	 * are still added, while an error on the output deletes the partly written archive.
	 */
	public void zip(ArrayList<String> ficheiros,String zipFile ) {
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte[] data = new byte[BUFFER];

			for(int i = 0; i < ficheiros.size(); i++) {
				try{
					FileInputStream fi = new FileInputStream(ficheiros.get(i));
					origin = new BufferedInputStream(fi, BUFFER);

					// Entry names are made relative: the MagicContact root and "Export/Aux/" are
					// removed, so the profile becomes "magicperfis/<name>.mcbin" and scratch files
					// keep just their file name.
					ZipEntry entry = new ZipEntry(ficheiros.get(i).replace(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/", "").replace("Export/Aux/",""));
					out.putNextEntry(entry);
					int count;

					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();
				}catch(Exception e){
					try{ if(origin!=null) origin.close(); }catch(Exception e2){}

				}
			}

			out.close();
		} catch(Exception e) {
			e.printStackTrace();
			new File(zipFile).delete();
		}

	}	
	static char[] charaaux;
	static byte[] bytemenu,byteaux;
	static String lido,Nomeperfil;
	static int num,numutil,numbytemenu,nummenu,numbytebotao;

	/**
	 * Reads the profile file into bytemenu and appends every file path found in it to ficheiros,
	 * which must already exist.
	 */
	public void lermenu(String nomemenu){
		Nomeperfil=nomemenu;
		try {

			lermenufile();

			lerbytemenu();

		}catch(IOException ex) { 
			// An unreadable profile clears the list, and this emptiness is how exportarperfil and
			// onClick learn that nothing can be exported.
			ficheiros.clear();

			Log.v("erro","perfil invalido");
		}
	}
	/**
	 * Walks the profile layout held in bytemenu: a header of three big-endian ints (menu record
	 * size, button record size, menu count), then each menu record followed by its button count
	 * and button records.
	 */
	public static void lerbytemenu(){
		int index=0;
		// Each int is four big-endian bytes, so the header fills offsets 0 to 11 and the first
		// menu record starts at 12.
		numbytemenu=byteArrayToInt(index);index+=4;
		numbytebotao=byteArrayToInt(index);index+=4;
		nummenu=  byteArrayToInt(index);index+=4;

		// Each record is copied into byteaux first, because bytetocharaux and byteauxToInt read
		// only from byteaux.
		for(int a=0;a<nummenu;a++){
			byteaux=new byte[numbytemenu];
			System.arraycopy(bytemenu, index, byteaux, 0, numbytemenu);
			index+=numbytemenu;
			try{
				// The menu's file path is a 200-byte field at offset 522 of the record; zero chars
				// are the padding of a right-aligned string and are removed.
				lido=new String (bytetocharaux(522,200)).replace(""+Character.toChars('\0')[0],"");
				if(!lido.equalsIgnoreCase("")){
					lido=lido.replaceAll("/sdcard/",Environment.getExternalStorageDirectory().getAbsoluteFile()+"/");

					ficheiros.add(lido);

				}
			}catch(Exception ex){
			}
			// The button count follows its menu record directly, so a wrong record size shifts
			// every later read.
			num=byteArrayToInt(index);index+=4;
			for(int b=0;b<num;b++){

				// Each button yields up to two paths, at offsets 712 and 916, and the int at
				// offset 1426 times 100 gives the extra bytes to skip after the button record.
				try{
					//ler botao completo
					byteaux=new byte[numbytebotao];
					System.arraycopy(bytemenu, index, byteaux, 0, numbytebotao);
					index+=numbytebotao;

					//ler link imagem 1 do botao
					lido=new String (bytetocharaux(712,200)).replace(""+Character.toChars('\0')[0],"");
					if(!lido.equalsIgnoreCase("")){
						lido=lido.replaceAll("/sdcard/",Environment.getExternalStorageDirectory().getAbsoluteFile()+"/");
						// The first image path is taken with "jpg" replaced by "png" wherever it
						// occurs.
						lido=lido.replaceAll("jpg", "png");
						ficheiros.add(lido);

					}

					//ler link imagem 2 do botao 
					lido=new String(bytetocharaux(916,200)).replace(""+Character.toChars('\0')[0],"");
					if(!lido.equalsIgnoreCase("")){
						lido=lido.replaceAll("/sdcard/",Environment.getExternalStorageDirectory().getAbsoluteFile()+"/");

						ficheiros.add(lido);

					}
					//ler numero de imagens do slide show

					index+=byteauxToInt(1426)*100;

				}catch(Exception e){

				}
			}
		}
		Log.v("leu o total","index "+index);
	}
	/**
	 * Decodes tamanho/2 chars from byteaux starting at inicio; each char is the sum of its two
	 * bytes, which undoes chartobyte, for example 127 + 106 = 233.
	 */
	public static char[] bytetocharaux(int inicio,int tamanho){
		char[] charaux=new char[tamanho/2];
		for(int a=0;a<charaux.length;a++){
			charaux[a]=(char)(byteaux[a*2+inicio]+byteaux[a*2+1+inicio]);
		}
		return charaux;
	}
	/**
	 * Reads a big-endian int from bytemenu, for example bytes 0,0,1,2 give 258.
	 */
	public static int byteArrayToInt(int index) {
		int ret = 0;
		for (int i=0; i<4; i++) {
			ret +=(bytemenu[i+index] & 0x000000ff) << (4-i-1)*8;
		}
		return ret;
	}
	/**
	 * Same big-endian decoding as byteArrayToInt, but it reads from the current record in byteaux.
	 */
	public static int byteauxToInt(int index) {
		int ret = 0;
		for (int i=0; i<4; i++) {
			ret +=(byteaux[i+index] & 0x000000ff) << (4-i-1)*8;
		}
		return ret;
	}
	/**
	 * Loads the whole file of the profile named in Nomeperfil into bytemenu; Nomeperfil must be
	 * set first, and a missing file raises the IOException that lermenu handles.
	 */
	public static void lermenufile()throws IOException{

		File rootsdcard=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/magicperfis");
		rootsdcard.mkdirs();

		File file = new File(rootsdcard,Nomeperfil+".mcbin");
		RandomAccessFile f = new RandomAccessFile(file, "r");  
		try {  
			long longlength = f.length();  
			// The cast to int keeps only the low bits, so a length that does not fit in an int
			// shows up as a mismatch and is rejected.
			int length = (int) longlength;  
			if (length != longlength)  
				throw new IOException("File size >= 2 GB");  
			bytemenu = new byte[length];  
			f.read(bytemenu, 0, length);

		} finally {  
			f.close();  
		}
	}
	// Strings are written right-aligned at the end of their fixed-size fields
	static void criarbytearray(){

		// Fields are written one after another at a running offset, and gravarutil must have sized
		// leitura for exactly this sequence.
		int index=0;

		// Header: fixed block size, current user index, and a user count of 1, since only the
		// current user is exported.
		intToByteArray(Configuracoes.numbyteutilactual,index);index+=4;
		intToByteArray(Configuracoes.idutilizador,index);index+=4;
		intToByteArray(1,index);//num total de utilizadores
		index+=4;

		charaaux=Importar.campo(Configuracoes.utilizadores.get(Configuracoes.idutilizador).nome, 100);
		// A 100-byte field holds 50 chars; for the three-char name "Ana" the six bytes land at
		// offsets 94 to 99 of the field, and the leading bytes stay zero.
		chartobyte(charaaux,index+100-charaaux.length*2);

		index+=100;

		// Each option flag takes one byte, 1 for true and 0 for false.
		for(int a=0;a<Configuracoes.utilizadores.get(Configuracoes.idutilizador).opcao.length;a++){
			if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).opcao[a]){
				leitura[index]=1;
			}else
				leitura[index]=0;

			index++;
		}

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).zonas){
			leitura[index]=1;
		}else
			leitura[index]=0;

		index++;

		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempvarr,index);
		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).perc,index);
		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).numsugest,index);  
		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempo1,index);  
		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).velo1,index);  
		index+=4;//5ºint

		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tamanhotexto,index);
		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).nummensagens,index);

		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).linhas,index);
		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).colunas,index);

		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipoteclado,index);

		index+=4;//12ºinfo 

		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).raio,index);

		index+=4;//13ºinfo

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).editavel)
			leitura[index]=1;
		else
			leitura[index]=0;

		index++;

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).altavoz)
			leitura[index]=1;
		else
			leitura[index]=0;

		index++; 

		// The last profile name is stored in its own 100-byte field; it names the profile that
		// export puts beside this file.
		charaaux=Importar.campo(Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo, 100);

		chartobyte(charaaux,index+100-charaaux.length*2);

		index+=100;
		intToByteArray( Configuracoes.utilizadores.get(Configuracoes.idutilizador).percteclado,index);index+=4;


		intToByteArray( Configuracoes.utilizadores.get(Configuracoes.idutilizador).tamtextoteclado,index);index+=4;


		// The keyboard name is used as it is, without passing through Importar.campo as the name
		// fields do.
		charaaux=Configuracoes.utilizadores.get(Configuracoes.idutilizador).nometeclado.toCharArray();

		chartobyte(charaaux,index+100-charaaux.length*2);

		index+=100;
		intToByteArray( Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempodesliga,index);  
		index+=4;

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).feedback)
			leitura[index]=1;
		else
			leitura[index]=0;

		index++; 
		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).addcontact)
			leitura[index]=1;
		else
			leitura[index]=0;

		index++; 
		intToByteArray( Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulotabela,index);index+=4;

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).acessoconfig)
			leitura[index]=1;
		else
			leitura[index]=0;

		index++; 
		// Only 50 bytes, 25 chars, are reserved for this text.
		charaaux=Configuracoes.utilizadores.get(Configuracoes.idutilizador).ipbox.toCharArray();

		chartobyte(charaaux,index+50-charaaux.length*2);
		index+=50;

		intToByteArray( Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulocomando,index);  
		index+=4;
		charaaux=Importar.campo(Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando, 100);
		chartobyte(charaaux,index+100-charaaux.length*2);
		index+=100;

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).editavelcomando)
			leitura[index]=1;
		else
			leitura[index]=0; 
		index++; 


		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).slideshow)
			leitura[index]=1;
		else
			leitura[index]=0; 
		index++;

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).initop)
			leitura[index]=1;
		else
			leitura[index]=0; 
		index++;

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).feedbackvar)
			leitura[index]=1;
		else
			leitura[index]=0; 
		index++;

		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).numarea,index);  
		index+=4;

		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).aprendepalavras)
			leitura[index]=1;
		else
			leitura[index]=0; 
		index++;
		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).lesimbolosnoclique)
			leitura[index]=1;
		else
			leitura[index]=0; 
		index++;

		
		if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).cliqueParaComecarVar)
			leitura[index]=1;
		else
			leitura[index]=0; 
		index++;
		
		
		
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulo,index);  
		index+=4;
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempolinhascolunas,index);  
		index+=4;
		Log.v("num frases ler","num: "+Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases);

		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases,index);  
		index+=4;

		// Each phrase takes a 300-byte text field and a 4-byte weight, matching the 304 bytes per
		// phrase counted in gravarutil.
		for(int a =0;a<Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases;a++){
			charaaux=Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[a].toCharArray();
			chartobyte(charaaux,index+300-charaaux.length*2);
			index+=300;

			intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso[a],index);  
			index+=4;
		}


		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos,index);  
		index+=4;

		for(int a =0;a<Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos;a++){
			charaaux=Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos[a].toCharArray();
			chartobyte(charaaux,index+100-charaaux.length*2);
			index+=100;
			intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritospeso[a],index);  
			index+=4;
		}




		// Shortcut list: a count, then per shortcut its type, three 100-byte texts (message,
		// title, group name), the contact count and 100 bytes per contact.
		intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.size(),index);  
		index+=4;
		for(int a=0;a<Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.size();a++){
			intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(a).tipo,index);
			index+=4;
			charaaux=Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(a).mensagem.toCharArray();
			chartobyte(charaaux,index+100-charaaux.length*2);
			index+=100;
			charaaux=Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(a).titulo.toCharArray();
			chartobyte(charaaux,index+100-charaaux.length*2);
			index+=100;

			charaaux=Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(a).grupo.nome.toCharArray();
			chartobyte(charaaux,index+100-charaaux.length*2);
			index+=100;


			intToByteArray(Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(a).grupo.contactos.length,index);  
			index+=4;
			for(int c=0;c<Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(a).grupo.contactos.length;c++){
				charaaux=Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(a).grupo.contactos[c].toCharArray();
				chartobyte(charaaux,index+100-charaaux.length*2);
				index+=100;
			}

		} 
		Log.v("index","num"+index);

	}
	/**
	 * Replaces utilizadores.mcbin in the scratch folder with the whole leitura buffer;
	 * setLength(0) drops the tail of any older, longer file. Write errors are ignored.
	 */
	public static void escreveutilizadoresfile(){
		try{
			File file= new File(auxDir,"utilizadores.mcbin");
			RandomAccessFile f = new RandomAccessFile(file, "rw");  
			f.seek(0);  
			f.setLength(0);  
			f.write(leitura, 0, leitura.length);  
			f.close();
		}catch(Exception ex){
			
		}
	}

	/**
	 * Writes each char as two bytes at index: below 128 as 0 and the char, otherwise as 127 and
	 * the char minus 127, so that adding the bytes gives the char back.
	 */
	public static void chartobyte(char[] palavra,int index){

		for(int a=0;a<palavra.length;a++){

			if(palavra[a]>=128){
				leitura[a*2+index]=(byte)127;
				int aux=(int)palavra[a]-127;
				leitura[a*2+1+index]=(byte) aux;

			}else{
				leitura[a*2+index]=(byte)0;
				leitura[a*2+1+index]=(byte)palavra[a];

			}
		}


	}
	/**
	 * Stores valor big-endian at leitura[i..i+3], for example 258 as 0,0,1,2.
	 */
	public static void intToByteArray(int valor,int i) { 

		leitura[i + 3] = (byte)(valor & 0xFF);  
		leitura[i + 2] = (byte)((valor >> 8) & 0xFF);  
		leitura[i + 1] = (byte)((valor >> 16) & 0xFF);  
		leitura[i+0] = (byte)((valor >> 24) & 0xFF);  

	}
	/**
	 * Computes the exact size of the serialized current user, allocates leitura, fills it and
	 * writes it to the scratch file; this order is required because criarbytearray writes by
	 * absolute offset.
	 */
	public static void gravarutil(){

		// The 12 bytes are the three header ints written first by criarbytearray.
		total=12;

		try{

			// Option 2 creates or removes chamadas.bin in the MagicContact folder, as a side
			// effect of saving.
			if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).opcao[2]){
				File file= new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact" );
				file.mkdirs();
				file= new File(file,"chamadas.bin");
				file.createNewFile();
			}else{
				File file= new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact" );
				file.mkdirs();
				file= new File(file,"chamadas.bin");
				file.delete();
			}



		}catch(Exception ex){

		}


		// The fixed per-user block is taken from Configuracoes.numbyteutilactual plus 8 bytes.
		total+=Configuracoes.numbyteutilactual+8;
		total+=300*Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases;
		total+=4*Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases;

		total+=100*Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos;
		total+=4*Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos;

		// listmens adds 100 bytes per entry to the size, though criarbytearray writes nothing for
		// it.
		total+=Configuracoes.utilizadores.get(Configuracoes.idutilizador).listmens.size()*100;

		// Four bytes for the shortcut count.
		total+=4;

		// Per shortcut: type 4 + three texts 300 + contact count 4 + 100 per contact, for example
		// 508 bytes for a shortcut with two contacts.
		for(int b=0;b<Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.size();b++)
			total+=  4 +100 +100 + 100 +4 +100*Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(b).grupo.contactos.length;

		Log.v("total de bytes","total="+total);
		leitura= new byte[total];
		criarbytearray();
		escreveutilizadoresfile();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// saiu stays true only when the picker returned a choice, so the pause caused by starting
		// Importar does not close this screen.
		saiu=(resultCode == RESULT_OK && requestCode == DirectoryPicker.PICK_DIRECTORY);
		if (resultCode == RESULT_OK) {  
			if (requestCode == DirectoryPicker.PICK_DIRECTORY) {  	    
				Intent intent = new Intent(this, Importar.class);
				// The chosen path from the picker is handed to Importar, whose result comes back
				// here as IMPORT_COMPLETE.
				intent.putExtra("caminho_import",(String) data.getExtras().get(DirectoryPicker.CHOSEN_DIRECTORY));
				startActivityForResult(intent, IMPORT_COMPLETE);
			}else
				if(requestCode == IMPORT_COMPLETE){  
				// After an import the users are read again from storage, and the flag makes the
				// timer rebuild the list.
				Configuracoes.lerutilizadoresfilestatic();
				Configuracoes.lerbyteutilizadores();
				refresh=true;
			}
		}
	}
	/**
	 * Request code that marks a result coming from Importar.
	 */
	private static final int IMPORT_COMPLETE = 62035;
	private static final int SELECT_PICTURE =1;
}
