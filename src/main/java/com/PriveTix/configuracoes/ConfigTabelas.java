/*
 * Lists the saved profiles as a selectable list, lets the current user toggle per-user display
 * options, and exports or imports profiles. Every option change is written into the current user's
 * entry in Configuracoes and saved through Configuracoes.gravar. Export parses the chosen
 * profile's binary file into the static byte buffers to collect the files it references, then
 * packs them into a .ptmc zip and offers it through a share chooser. Import starts DirectoryPicker
 * and then Importar. A 500 ms timer polls the static refresh flag and rebuilds the list whenever a
 * click or a finished import sets it.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.Importar;
import com.PriveTix.PriveTix;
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

public class ConfigTabelas extends Activity implements View.OnClickListener{

Button btexp,btimp;
CountDownTimer timerrefresh;
ListView listView1;
TextView titulo;

int margem,tamnholinha;
LinearLayout.LayoutParams layoutParams;
LinearLayout lltabelas;
CheckBox cbdirect,cblercaixa;
RadioGroup rgtipotitulo;
ImageButton imadd;
public static boolean refresh;
	int actionBarHeight = 50;
	String path;
	
	TabelasAdapter adapter;
	int idtitulo;
	boolean saiu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_tabelas);
		
		// Both sizes are converted from dp to pixels and give the list height as margin plus one
		// row per profile; for example, at density 2 with 3 profiles that is 40 + 170 × 3 = 550
		// px.
		margem=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		tamnholinha=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
		
		lltabelas=(LinearLayout)findViewById(R.id.lltabelas);
		saiu=false;
       
        // exportDir is a field initializer, so it is already set when onCreate runs; mkdirs makes
        // sure the folder exists before its path is stored for exports.
        exportDir.mkdirs();
        path=exportDir.getPath();//Os ficheiros sao guardados no directorio sd/MagicContact/Export
        
        
		cbdirect=(CheckBox) findViewById(R.id.cbeditavel);
		// Each change is written straight into the current user's entry and saved at once, with
		// nothing held back for later.
		cbdirect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean novo) {
				
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).editavel=novo;
				Configuracoes.gravar();
				
			}
		});
		
        // The listener is attached before the stored value is restored, so restoring a true value
        // fires it once and saves the same value again.
        cbdirect.setChecked(Configuracoes.utilizadores.get(Configuracoes.idutilizador).editavel);
        

		cblercaixa=(CheckBox) findViewById(R.id.cblercaixa);
		cblercaixa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean novo) {
				
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).lesimbolosnoclique=novo;
				Configuracoes.gravar();
				
			}
		});
		
        cblercaixa.setChecked(Configuracoes.utilizadores.get(Configuracoes.idutilizador).lesimbolosnoclique);

        rgtipotitulo = (RadioGroup) findViewById(R.id.rgtitulo);
		rgtipotitulo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
 			      // Maps the three radio ids to title types 0, 1 and 2; any other id leaves
 			      // idtitulo unchanged.
 			      if(checkedId==R.id.radioinvisivel){
 			    	  idtitulo=0;
 			    	  
 			      }
 			      else if(checkedId==R.id.radiopequeno){
 			    	 
 			    	 idtitulo=1;
 			      }
 			     else if(checkedId==R.id.radionormal){
 			    	  
 			    	  idtitulo=2;
 			      	}

 			     // Saving only on a real change keeps the re-check done in actualiza from
 			     // triggering a save.
 			     if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulotabela!=idtitulo){
 			     Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulotabela=idtitulo;
 			     Configuracoes.gravar();
 			     }
			}
		});
		
		
        // Must run before the adapter is built, because it fills utilizadores and checks the radio
        // child whose index equals tipotitulotabela, so the child order in the group must match 0,
        // 1, 2.
        actualiza();
		adapter=new TabelasAdapter (this,R.layout.listview_item_row_util,utilizadores);
		
		listView1= (ListView) findViewById(R.id.listtabelas);
		listView1.setAdapter(adapter);
		
		//Definir a altura do listview de acordo com o n de utilizadores
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margem+tamnholinha*utilizadores.length);
		listView1.setLayoutParams(layoutParams);
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, final int position, final long id) {
				
				// A click only records the profile name as ultimo and raises refresh; the timer
				// rebuilds the rows so the selection mark moves.
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo=utilizadores[(int) id].title;
				refresh=true;
			
			}});
		
		lltabelas.refreshDrawableState();
		lltabelas.requestLayout();
		
		btexp=(Button)findViewById(R.id.btexportar);
		btexp.setOnClickListener(this);
		

		btimp=(Button)findViewById(R.id.btimportar);
		btimp.setOnClickListener(this);
		// Ticks every 500 ms and restarts itself on finish, so it keeps polling the static refresh
		// flag until onDestroy cancels it.
		timerrefresh = new CountDownTimer(999999, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
				if(refresh){
					actualiza();
					listView1.invalidate();
					// A new adapter is needed because actualiza replaces utilizadores with a new
					// array, and the list height is recomputed for the new count.
					adapter=new TabelasAdapter (ConfigTabelas.this,R.layout.listview_item_row_util,utilizadores);
					listView1.setAdapter(adapter);
					
					//Definir a altura do listview de acordo com o n de utilizadores
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margem+tamnholinha*utilizadores.length);
					listView1.setLayoutParams(layoutParams);
					listView1.invalidateViews();
					listView1.refreshDrawableState();
					listView1.requestLayout();
					lltabelas.refreshDrawableState();
					lltabelas.requestLayout();
					
					Configuracoes.gravar();
					refresh=false;
				}
				

			}
			
			@Override
			public void onFinish() {
				
				start();
			}
		}.start();
	
	}

	
	@Override
	protected void onPause() {
		try{
			// When saiu is false the pause is treated as leaving the app: settings are saved, the
			// close flags are set and this activity finishes; exceptions are swallowed so
			// super.onPause still runs.
			if(!saiu){
		Configuracoes.gravar();
		PriveTix.fechar=true;
		Configuracoes.fechar=false;
		PriveTix.configuracoes=false;
		finish();
			}
		}catch(Exception e){
			
		}
		
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		event.getAction();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Marks the back press so the pause that follows skips the close path in onPause.
			saiu=true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//Usa o directorio Export
	File exportDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/Export");
	static ArrayList<String> ficheiros;
	private static final int SELECT_PICTURE = 1;
	/**
	 * Request code that tells the Importar result apart from the directory picker result.
	 */
	private static final int IMPORT_COMPLETE = 5489632;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btexportar:

			// The old export is deleted first so that exists() below shows whether this export
			// produced a file.
			File file = new File(path+ "/"+Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo+".ptmc");
			file.delete();

			exportarperfil(Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo,path+ "/");
			
		//perfil ainda nao aberto: nada foi exportado
			if(!file.exists())break;
			Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.exportacao_concluida).replace("xpto", Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo), Toast.LENGTH_LONG);
			toast.show();
			
			// Shares the archive as a file URI with a wildcard type, letting the chooser offer any
			// app that accepts a stream.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    Uri uri = Uri.fromFile(file);
		    shareIntent.setType("*/*");
		    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(shareIntent,getString(R.string.exportarpara)));
		
			
			break;
			
		case R.id.btimportar:

			// Set before leaving so the pause caused by the picker does not finish this activity.
			saiu=true;
			Intent explore = new Intent(this, DirectoryPicker.class);
			
			startActivityForResult(explore, DirectoryPicker.PICK_DIRECTORY);
			break;
			
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent outIntent) {

		// saiu stays true only when a directory came back, which covers the pause caused by
		// starting Importar; any other result clears it.
		saiu=(resultCode == RESULT_OK && requestCode == DirectoryPicker.PICK_DIRECTORY);
		if(resultCode == RESULT_OK) {
			
			if(requestCode == DirectoryPicker.PICK_DIRECTORY) {
				//directorio escolhido
					Intent intent = new Intent(this, Importar.class);
					// The chosen directory is read from the extras of the returned intent and
					// handed to Importar under "caminho_import".
					intent.putExtra("caminho_import", (String)outIntent.getExtras().get(DirectoryPicker.CHOSEN_DIRECTORY));
					startActivityForResult(intent, IMPORT_COMPLETE);
				
			}

			else if(requestCode == IMPORT_COMPLETE) {
				refresh=true;
			}
		}
		
	}
	
	util[] utilizadores;
	/**
	 * Rebuilds profileNames from the magicperfis folder: a file name containing ".mcbin" has it
	 * removed, otherwise one containing ".bin" has that removed, so "a.mcbin" gives "a", and
	 * "a.bin" next to it gives a second "a".
	 */
	void actualiza(){
		try{
		profileNames.clear();
		
		File sdCard = Environment.getExternalStorageDirectory();
		
		File dir = new File(sdCard, "MagicContact/magicperfis");
		dir.mkdirs();
			File[] files = dir.listFiles();
			// listFiles returns null when the folder cannot be listed, which is treated as an
			// empty folder.
			if(files==null)files=new File[0];
				
			for (File f : files) {
				
				if (f.isFile()){					
					
						if(f.getName().contains(".mcbin")){
					profileNames.add(f.getName().replace(".mcbin", ""));
						}
						else
							if(f.getName().contains(".bin")){
						profileNames.add(f.getName().replace(".bin", ""));
							}
					}
					 

				
			}
			
		// "base" is always listed, inserted first when no file provides it.
		if(!profileNames.contains("base"))profileNames.add(0, "base");

		
		
		((RadioButton)rgtipotitulo.getChildAt(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulotabela)).setChecked(true);
		idtitulo=Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulotabela;
		// Each row holds the name and whether it equals the current user's ultimo, which marks the
		// selected profile.
		utilizadores=new util[profileNames.size()];

		for(int i=0;i<profileNames.size();i++){
			
			utilizadores[i]=new util(profileNames.get(i), (profileNames.get(i).equals((Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo))));
		}
		}catch(Exception e){}
		}
	
	
	ArrayList<String>profileNames=new ArrayList<String>();
	
	
	@Override
	public void onDestroy(){
		try{if(timerrefresh!=null){timerrefresh.cancel();
		timerrefresh=null;}}catch(Exception e){}
		super.onDestroy();
	}
	static int numbytebotao,num,nummenu;
	static int numbytemenu;	
	static byte[]bytemenu,byteaux;
	public static ArrayList<Menu>menuprincipal;
	
	/**
	 * Sums the heights of the first maxitems rows, each measured unconstrained; maxitems must not
	 * exceed the adapter's count or getView is asked for a missing position.
	 */
	public static int getItemHeightofListView(ListView listView, int maxitems) {
	    ListAdapter mAdapter = listView.getAdapter();

	    int totalItemsHeight = 0;

	    for (int itemPos = 0; itemPos < maxitems; itemPos++) {
	        View item = mAdapter.getView(itemPos, null, listView);

	        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
	        totalItemsHeight += item.getMeasuredHeight();

	    }
	    return totalItemsHeight;
	}
	
		
	/**
	 * The profile's own .mcbin is added first, then lermenu appends the files it references; on an
	 * IOException lermenu clears the list, so nothing is zipped. An empty path puts the archive in
	 * the MagicContact folder.
	 */
	public void exportarperfil(String nomeperfil,String path){
		ficheiros= new ArrayList<String>();

		//adicionar ficheiro de config
		ficheiros.add(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/magicperfis/"+nomeperfil+".mcbin");
		lermenu(nomeperfil);
		
		if (ficheiros.size() >0 ){
			
         if(path.equals(""))zip(ficheiros,Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/"+nomeperfil+".ptmc");
         else
        	 zip(ficheiros,path+nomeperfil+".ptmc");
		}
		
		 }
	

	
	
	 int BUFFER = 25000;
	/**
	 * Entry names drop the external storage prefix plus "/MagicContact/", so
	 * ".../MagicContact/magicperfis/x.mcbin" is stored as "magicperfis/x.mcbin". A file that
	 * cannot be read, or a repeated entry name, is skipped; a failure outside that loop deletes
	 * the partial archive.
	 */
	public void zip(ArrayList<String> uris,String path) {
		  try  {  
		    BufferedInputStream origin = null;
		    FileOutputStream dest = new FileOutputStream(path);
		    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
		                                                  dest));
		    
		    byte data[] = new byte[BUFFER];

		    for(int i=0;i<uris.size();i++) {
		      try{  
		      FileInputStream fi = new FileInputStream(uris.get(i));
		      origin = new BufferedInputStream(fi, BUFFER);

		      ZipEntry entry = new ZipEntry(uris.get(i).replace(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/MagicContact/", ""));
		      out.putNextEntry(entry);
		      int count;

		      while ((count = origin.read(data, 0, BUFFER)) != -1) {
		        out.write(data, 0, count);
		      }
		      origin.close();
		      }catch(Exception e){
		    	  try{if(origin!=null)origin.close();}catch(Exception e2){}
		    	  
		      }
		    }
		    
		    out.close();
		  } catch(Exception e) {
		    e.printStackTrace();
		    new File(path).delete();
		  }
		  
		}
		
	public void lermenu(String NomeMenu){
		// The name must be stored in the static field first, because lermenufile takes the file
		// name from it.
		Nomeperfil=NomeMenu;
		
			
		try {
			//Lê ficheiro do perfil
			lermenufile();
			lerbytemenu();
			
		} catch (IOException e) {
			ficheiros.clear();
			Log.v("erro","perfil invalido");
		}
		
		
	}
	static String Nomeperfil;
	public static void lermenufile() throws IOException{

		File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/magicperfis");
		dir.mkdirs();
		File toRead = new File(dir, Nomeperfil+".mcbin");
		
	    RandomAccessFile f = new RandomAccessFile(toRead, "r");
	    try {
	        long longlength = f.length();
	        // Casting to int loses data above the int range, so a mismatch means the file is too
	        // large for one array.
	        int length = (int) longlength;
	        if (length != longlength)
	            throw new IOException("File size >= 2 GB");
	        bytemenu = new byte[length];
	        f.read(bytemenu, 0, length);
	    } finally {
	        f.close();
	    }
	}
	
	static String currentEntry;	
	
	/**
	 * The header is three big-endian ints at offsets 0, 4 and 8: the menu record size, the button
	 * record size and the menu count. Each menu record is followed by a 4-byte item count and that
	 * many button records, and each button record is followed by extra bytes that are skipped.
	 */
	public static void lerbytemenu(){

		int index = 0;
		//ler 3 ints no inicio do file
		numbytemenu = byteArrayToInt(index);
		
		index = 0 + 4;
		numbytebotao=byteArrayToInt(index);
		
		index = 0 + 8;
		nummenu=byteArrayToInt(index);
		index = 0 + 12;
		
		for(int i=0; i<nummenu;i++){

			//ler a imagem
			try {
				
				char[] char_resultado;
				
				byteaux = new byte[numbytemenu];
				System.arraycopy(bytemenu, index, byteaux, 0, numbytemenu);
				index += numbytemenu;
				
					// 200 bytes from offset 522 of the menu record become 100 chars; NUL padding
					// is then removed, so an unused field ends up empty and is ignored.
					char_resultado = bytetocharaux(522, 200);
					currentEntry = new String(char_resultado);

					//Limpar o current entry de caracteres estranhos
					currentEntry=currentEntry.replace(Character.toChars(0)[0]+"", "");
					
				
					//Corrigir o directorio caso seja no cartão sd
					
					if(!currentEntry.equalsIgnoreCase("")){
						
						// A leading /sdcard/ is rewritten to the device's real external storage
						// path before the file is queued for the archive.
						currentEntry=currentEntry.replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile().toString()+"/");
						ficheiros.add(currentEntry);

					}
				
			} catch (Exception e) {}
			
			//ler num de items
			int size=4;
			num=byteArrayToInt(index);
			index += size;
			for(int k=0;k<num;k++){	

			try {
				byteaux=new byte[numbytebotao];

				System.arraycopy(bytemenu, index, byteaux, 0, byteaux.length);
				index += byteaux.length;

				//ler imagem resumo
				char[] char_resultado;
				
					//Check no ficheiro com a imagem
					char_resultado = bytetocharaux(712, 200);
					currentEntry = new String(char_resultado);	
				
					//Limpar o current entry de caracteres estranhos
					currentEntry=currentEntry.replace(Character.toChars(0)[0]+"", "");
					
					//Corrigir o directorio caso seja no cartão sd
				
					if(!currentEntry.equalsIgnoreCase("")){

						currentEntry=currentEntry.replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile().toString()+"/");
						
						// Every "jpg" in the path becomes "png", so "a.jpg" is exported as
						// "a.png".
						if(currentEntry.contains("jpg"))currentEntry=currentEntry.replaceAll("jpg", "png");
						
						ficheiros.add(currentEntry);

					}
						
					
					
					//Check no ficheiro com imagem final
					char_resultado = bytetocharaux(916, 200);
					currentEntry = new String(char_resultado);
				
					//Limpar o current entry de caracteres estranhos
					currentEntry=currentEntry.replace(Character.toChars(0)[0]+"", "");
					
					//Corrigir o directorio caso seja no cartão sd
					if(!currentEntry.equalsIgnoreCase("")){

						currentEntry=currentEntry.replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile().toString()+"/");
						ficheiros.add(currentEntry);

					}
					
					
				
					
					// The int at offset 1426 of the button record counts 100-byte blocks that
					// follow the record; they are skipped, so a value of 3 advances index by 300.
					index += byteauxToInt(1426)*100;
					
	
					
			}catch(Exception e){}
			
			}
		}
		
		Log.v("leu o total", "index "+ index);
	}
	
///CONVERSORES BIT/CHAR/INT
	public static char[] bytetocharaux(int index, int tamanho) {
			
		// Reads tamanho bytes as tamanho/2 chars, each char being the sum of a byte pair as signed
		// values; bytes 0x41 and 0x00 give 'A'.
		char[] char_resultado = new char[tamanho/2];

		for (int i = 0; i < char_resultado.length; i++) {
			char_resultado[i] =  (char)(byteaux[index + 0 + i*2] + byteaux[index + 1 + i*2]);
		}
		return char_resultado;

	}
	
	
	
	/**
	 * Big-endian read of 4 bytes from bytemenu; bytes 00 00 01 02 give 258.
	 */
	public static int byteArrayToInt(int index) {
		int value= 0;
		for (int i = 0; i < 4; i++) {
		    int shift= (4 - 1 - i) * 8;
		    value += (bytemenu[i + index] & 0x000000FF) << shift;
		}
		return value;
		}
	
	/**
	 * Same pairing as bytetocharaux, but reading from the whole file buffer bytemenu.
	 */
	public static char[] bytetochar(int index, int tamanho) {
		
		char[] char_resultado = new char[tamanho/2];

		for (int i = 0; i < char_resultado.length; i++) {
			char_resultado[i] =  (char)(bytemenu[index + 0 + i*2] + bytemenu[index + 1 + i*2]);
			
		}
		return char_resultado;

	}
	
		
	
	/**
	 * Same big-endian read as byteArrayToInt, but over the current record in byteaux.
	 */
	public static int byteauxToInt(int index) {
		int value= 0;
		for (int i = 0; i < 4; i++) {
		    int shift= (4 - 1 - i) * 8;
		    value += (byteaux[i + index] & 0x000000FF) << shift;
		}
		return value;
		}
	
}
