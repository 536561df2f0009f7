/*
 * Shows the settings screen for the active user as four lists (active user, configuration,
 * functions, about), filled from the user records; a tap either opens another settings screen or
 * changes one field of the active user and saves straight away. Users live in one binary file in a
 * folder on external storage. onCreate makes sure that file exists, by migrating an older file or
 * copying the bundled raw resource; lerutilizadoresfile then loads its bytes into the static
 * buffer leitura, and lerbyteutilizadores parses that buffer into the static utilizadores list.
 * Saving runs the other way: gravar sizes leitura, criarbytearray fills it and
 * escreveutilizadoresfile writes it whole, so reading and writing share leitura and must not
 * overlap. onWindowFocusChanged rebuilds the lists when the screen regains focus, and onPause
 * closes the screen unless a sub-screen or a call caused the pause.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.Conrapid;
import com.PriveTix.Grupo;
import com.PriveTix.Importar;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.Magickey.PriveTix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most state is static, so the parsed users, the byte buffer and the active index outlive this
 * activity and can be read or saved without an instance.
 */
public class Configuracoes extends Activity {
	SimpleAdapter adapterutil,adapterconf,adapterfunc,adaptersobre;
    Intent ourIntent;
    LinearLayout viewHeader;
    TextView titleView;
    View divider;
    LayoutParams layoutParams;
    ArrayList<String> menuconf=new ArrayList<String>();
    ArrayList<String> menuopcaoconf=new ArrayList<String>();
    ArrayList<String> menufunc=new ArrayList<String>();
    ArrayList<String> menuopcaofunc=new ArrayList<String>();
    /**
     * Every user parsed from the file, in file order; idutilizador indexes into it, so it must
     * hold at least idutilizador+1 entries before the menus are built.
     */
    public static ArrayList<Utilizador> utilizadores= new ArrayList<Utilizador>();
	static int total=0;
    /**
     * Shared byte image of the whole users file, filled by the readers and by gravar and consumed
     * by the parse, pack and write helpers; each reload or save replaces it.
     */
    static byte[] leitura;
    static char[] charaaux;
    /**
     * Index of the active user, read from bytes 4 to 7 of the file header and written back there
     * by criarbytearray.
     */
    static int idutilizador=0;
    /**
     * Fixed per-user block size and user count, read from header bytes 0 to 3 and 8 to 11.
     */
    static int numbyteutil,numutil;
    static byte[] byteutil;
    ListView lvutil,lvconf,lvfunc,lvsobre;
    CountDownTimer count;
    HashMap item;
    String nomeutilizador="nome utilizador";
    String versao="";
    /**
     * Maps each row map's "Menu" value to the first text line and "Opcao" to the second line of
     * the two-line row layout.
     */
    static String[] from = { "Menu", "Opcao" };
    static int[] to = {android.R.id.text1, android.R.id.text2};
    /**
     * Row data for the four lists; each one is cleared and refilled before its adapter is built,
     * so entries never pile up across rebuilds.
     */
    static List<HashMap<String, String>> fillUtil = new ArrayList<HashMap<String, String>>();
    static List<HashMap<String, String>> fillconf = new ArrayList<HashMap<String, String>>();
    static List<HashMap<String, String>> fillfunc = new ArrayList<HashMap<String, String>>();
    static List<HashMap<String, String>> fillSobre = new ArrayList<HashMap<String, String>>();
    ArrayList<String> listNames = new ArrayList<String>();
    CharSequence[] items;
    AlertDialog levelDialog =null;
    String[] nomes;
    PackageInfo pInfo;
    /**
     * Size of the fixed per-user block as criarbytearray lays it out: 100 name bytes, 20 flags, 1
     * flag, 11 ints (44), 2 flags, 100, 2 ints (8), 100, 1 int, 2 flags, 1 int, 1 flag, 50, 1 int,
     * 100, 4 flags, 1 int, 3 flags, 2 ints. These add up to 559, which is also written as the
     * header's block size.
     */
    static int numbyteutilactual=559;
    Utilizador util;
    /**
     * Counts consecutive taps on the version row; any other list tap resets it to 0.
     */
    int numassinatura=0;
    /**
     * Extra height in pixels added to each list's measured rows; it is set from 60 dp in onCreate,
     * so on a density of 2.0 it becomes 120 px.
     */
    int margem;
    static File file;
    File fileantigo;
    TextView textoseek;
    /**
     * Polled every 750 ms by the timer in onCreate; when it is true the activity finishes.
     */
    static boolean fechar;
    /**
     * Set to true just before a sub-screen or viewer is started, so that the onPause this causes
     * does not save and close the screen.
     */
    boolean saiu;
    int idtabela;
    /**
     * Folder on external storage that holds the users file, its older version, the ini.bin and
     * chamadas.bin markers and the copied manual.
     */
    File appDir = new File (Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");


    Field[] fields;
    Typeface typeface;
    /**
     * Taken from the intent's "menu" extra; when true, the back key is handled by onKeyDown and
     * onKeyUp here instead of by the default behaviour.
     */
    Boolean irparamenu=false;
    /**
     * Download-complete receiver for the manual; it is non-null only while a download is pending,
     * so onDestroy knows whether it still has to unregister it.
     */
    BroadcastReceiver recebermanual;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
       saiu=false;
       fechar=false;
       typeface= Typeface.createFromAsset(getAssets(),
                "fonts/Roboto.ttf");
       margem=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics());
       StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
       StrictMode.setVmPolicy(builder.build());
        file = new File (appDir, "utilizadores.mcbin");
        fileantigo=new File(appDir,"utilizadores.bin");
        appDir.mkdirs();
      	try {
        // Creates an empty ini.bin marker on first run; a failure here is only logged and does not
        // stop the screen.
        File iniini = new File (appDir, "ini.bin");
		if (!iniini.exists()) {iniini.createNewFile();}
      	}catch (Exception e) {    
        e.printStackTrace();}
       // The users file is created only when missing: an older-format file is migrated first, and
       // otherwise the bundled raw resource is copied byte for byte through a 1024-byte buffer.
       if(!file.exists()){
 		  if(fileantigo.exists()){actualizarfile();}
 		  else{
	       	  try {
	              InputStream is = getResources().openRawResource(R.raw.utilizadores);
	              ByteArrayOutputStream baos = new ByteArrayOutputStream();
	              byte[] buf = new byte[1024];
	              for (;;) {
	                  int rd = is.read(buf, 0, buf.length);
	                  if (rd < 0) {
	                      break;
	                  }
	                  baos.write(buf, 0, rd);
	              }
	              is.close();
	              buf = baos.toByteArray();
	              FileOutputStream fe= new FileOutputStream(file);
	              fe.write(buf);
	              fe.close();
	          } catch (Exception e) {
	        	
	          }
 		  }
        }
       
       // Loading and parsing must run in this order, because lerbyteutilizadores reads only from
       // the leitura buffer that lerutilizadoresfile has just filled.
       try{lerutilizadoresfile();

		lerbyteutilizadores();
       }catch(Exception o){
    	   
       }
       if(utilizadores.isEmpty()){
    	   // no user could be read: the file is replaced by the bundled one, as when it is missing
    	   file.delete();
    	   lerutilizadoresfile();
    	   lerbyteutilizadores();
       }
       // Assumes idutilizador from the header points at an existing user; the retry above is what
       // guarantees the list is not empty.
       nomeutilizador=utilizadores.get(idutilizador).nome;
       irparamenu=getIntent().getBooleanExtra("menu", false);
       // carregarMenu must run before the loops below, since they copy its paired menu and option
       // lists into the row maps.
       carregarMenu();
       fillUtil.clear();
       item = new HashMap<String, String>();
       item.put("Menu",getString(R.string.util_ativo));
       item.put("Opcao",nomeutilizador);
       fillUtil.add(item);
       fillconf.clear();
        // Row i combines menuconf.get(i) with menuopcaoconf.get(i), so the two lists must have the
        // same length.
        for(int i=0; i<menuconf.size();i++){
            item = new HashMap<String, String>();
            item.put("Menu",menuconf.get(i));
            item.put("Opcao",menuopcaoconf.get(i));
            fillconf.add(item);
        }
		fillfunc.clear();
        for(int i=0; i<menufunc.size();i++){
            item = new HashMap<String, String>();
            item.put("Menu",menufunc.get(i));
            item.put("Opcao",menuopcaofunc.get(i));
            fillfunc.add(item);
        }
        // If the package lookup fails, the version row shows an empty string instead.
        try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			versao=pInfo.versionName;
		} catch (NameNotFoundException e) {
			versao="";}
    	fillSobre.clear();
    	item = new HashMap<String, String>();
        item.put("Menu",getString(R.string.versao));
        item.put("Opcao",versao);
        fillSobre.add(item);
    	item = new HashMap<String, String>();
        item.put("Menu",getString(R.string.ficha_tecnica_nome));
        item.put("Opcao","");
        fillSobre.add(item);
    	item = new HashMap<String, String>();
        item.put("Menu",getString(R.string.manual));
        item.put("Opcao","");
        fillSobre.add(item);
    	viewHeader = new LinearLayout(this);
		viewHeader.setOrientation(LinearLayout.VERTICAL);
	    titleView = new TextView(this);
	    titleView.setText(getString(R.string.select_util));
	    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	    titleView.setTextColor(Color.parseColor("#B6B6B6"));
	    titleView.setTypeface(typeface);
	    viewHeader.addView(titleView);
	    divider = new View(this);
	    divider.setBackgroundColor(Color.parseColor("#B6B6B6"));
	    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,2);
	    divider.setLayoutParams(layoutParams);
	    viewHeader.addView(divider);
        lvutil = (ListView)findViewById(R.id.listUtil);
        adapterutil = new SimpleAdapter(this.getBaseContext(), fillUtil, android.R.layout.simple_list_item_2, from, to);
        // The title header is added as non-selectable, so it takes position 0 and the real rows
        // start at position 1 in the click handlers.
        lvutil.addHeaderView(viewHeader, null, false);
        lvutil.setHeaderDividersEnabled(true);
        lvutil.setAdapter(adapterutil);
        // The list is sized to show all its content without scrolling: getItemHeightofListView
        // measures the header plus one row, then margem is added.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margem+getItemHeightofListView(lvutil,2));
        lvutil.setLayoutParams(layoutParams);
        lvutil.setOnItemClickListener(new OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, final int position,
        final long id) {
            numassinatura=0;
        	// Position 1 is the single active-user row, and tapping it opens the user selection
        	// screen.
        	if(position==1){Log.v("opçao", "abrir utilizadores");
            ourIntent = new Intent(Configuracoes.this, Configutil.class);
             saiu=true;
            startActivity(ourIntent);}
        }
        });
    	viewHeader = new LinearLayout(this);
		viewHeader.setOrientation(LinearLayout.VERTICAL);
	    titleView = new TextView(this);
	    titleView.setText(getString(R.string.config_util));
	    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	    titleView.setTextColor(Color.parseColor("#B6B6B6"));
	    titleView.setTypeface(typeface);
	    viewHeader.addView(titleView);
	    divider = new View(this);
	    divider.setBackgroundColor(Color.parseColor("#B6B6B6"));
	    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,2);
	    divider.setLayoutParams(layoutParams);
	    viewHeader.addView(divider);
        lvconf = (ListView)findViewById(R.id.listconf);
        adapterconf = new SimpleAdapter(this.getBaseContext(), fillconf, android.R.layout.simple_list_item_2, from, to);
        lvconf.addHeaderView(viewHeader, null, false);
        lvconf.setHeaderDividersEnabled(true);
        lvconf.setAdapter(adapterconf);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margem+getItemHeightofListView(lvconf,menuconf.size()+1));
        lvconf.setLayoutParams(layoutParams);
        lvconf.setOnItemClickListener(new OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, final int position,
        final long id) {
            // Position 0 is the header. For a SimpleAdapter the id is the row index without
            // headers, so menuconf.get(id) gives the tapped row's title, and the branches below
            // are chosen by comparing it with the localized menu strings.
            if(position>0){numassinatura=0;
                if(menuconf.get((int)id).equalsIgnoreCase(getString(R.string.modo_int))){Log.v("opção", "Interação");
                ourIntent = new Intent(Configuracoes.this, ConfigModo.class);
                startActivity(ourIntent);
                saiu=true;}
                else if(menuconf.get((int)id).equalsIgnoreCase(getString(R.string.teclado))){Log.v("opção", "teclado");
                ourIntent = new Intent(Configuracoes.this, ConfigTeclado.class);
                startActivity(ourIntent);
                saiu=true;}
                else if(menuconf.get((int)id).equalsIgnoreCase(getString(R.string.sintese))){
                 // API 14 and later open the text-to-speech settings through an action string;
                 // older versions start the settings component directly.
                 if (android.os.Build.VERSION.SDK_INT >= 14){   Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    intent.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    saiu=true;}
                  else{Intent intent = new Intent();
                  intent.addCategory(Intent. CATEGORY_LAUNCHER); 
                  intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings" )); 
                  intent.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK); 
                  startActivity(intent);
                  saiu=true;}

                }
                else if(menuconf.get((int)id).equalsIgnoreCase(getString(R.string.sleep))){
                	
         			AlertDialog. Builder builder=new AlertDialog.Builder(Configuracoes.this);
                     builder.setTitle(getString(R.string.tempo_sleep));
                    LinearLayout vert = new LinearLayout(Configuracoes.this);
                    vert.setOrientation(LinearLayout.VERTICAL);
                    textoseek=new TextView(Configuracoes.this);
                    textoseek.setGravity(Gravity.CENTER);
                    // tempodesliga is held in milliseconds, and dividing by 60000f shows it as a
                    // float, so 180000 displays as "3.0".
                    textoseek.setText((utilizadores.get(idutilizador).tempodesliga/60000f)+" "+getString(R.string.minuto));
                    final SeekBar seek=new SeekBar(Configuracoes.this);
                    // The seek bar runs 0..9 for 1..10 minutes, so 180000 ms gives progress 2; the
                    // progress is set before setMax(9), while the default maximum still allows it.
                    seek.setProgress(((int)(utilizadores.get(idutilizador).tempodesliga/60000f))-1);
                    seek.setMax(9);
                    seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
					@Override
					public void onProgressChanged(
							SeekBar seekBar, int progress,
							boolean fromUser) {
						textoseek.setText((progress+1)+" "+getString(R.string.minuto));
					}
					@Override
					public void onStartTrackingTouch(
							SeekBar seekBar) {
						
					}
					@Override
					public void onStopTrackingTouch(
							SeekBar seekBar) {
						
					}
                    });
                    vert.addView(seek);
                    vert.addView(textoseek);
                 builder.setView(vert);
                 	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
       		               public void onClick(DialogInterface dialog, int id) {
							// Converts back to milliseconds and saves at once, so progress 2
							// stores 180000.
							utilizadores.get(idutilizador).tempodesliga=(seek.getProgress()+1)*60000;
							gravar();
       		               }
                 	});
                 builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                             dialog.cancel();
                        }
                 });

                 builder.show();	
                }
                else if(menuconf.get((int)id).equalsIgnoreCase(getString(R.string.feedback))){
   		                 final AlertDialog. Builder builder=new AlertDialog.Builder(Configuracoes.this);
   		                 builder.setTitle(getString(R.string.feedback)+"?");
   		                 // Yes sets the flag, No clears it, and both save immediately; the neutral
   		                 // button only closes the dialog and leaves the user unchanged.
   		                 builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
     		               public void onClick(DialogInterface dialog, int whichButton) {
								utilizadores.get(idutilizador).feedback=true;
								gravar();
				             } 
       		               });
   		                 builder.setNeutralButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
     		               public void onClick(DialogInterface dialog, int whichButton) {
     		
				             dialog.cancel();
     		               }
   		                	
       		               });
   		                 builder.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
         		               public void onClick(DialogInterface dialog, int whichButton) {
								utilizadores.get(idutilizador).feedback=false;
								gravar();
				             dialog.cancel();
         		               }
       		                	
           		               });
   		                 builder.create().show();	
   		            
                }
                else if(menuconf.get((int)id).equalsIgnoreCase(getString(R.string.acessoconfig))){
		                 final AlertDialog. Builder builder=new AlertDialog.Builder(Configuracoes.this);
		                 builder.setTitle(getString(R.string.acessoconfig));
		                 builder.setMessage(getString(R.string.acessoconfig)+"?");
		                 	builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
		                  		               public void onClick(DialogInterface dialog, int whichButton) {
		                 							utilizadores.get(idutilizador).acessoconfig=true;
		                 							gravar();
		                  			             } 
		                  		               });
		                 	builder.setNeutralButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		                  		               public void onClick(DialogInterface dialog, int whichButton) {
		                  		
		                		             dialog.cancel();
		                  		               }
		                 		                	
		                  		               });
		                 	builder.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
		                      		               public void onClick(DialogInterface dialog, int whichButton) {
		                 							utilizadores.get(idutilizador).acessoconfig=false;
		                 							gravar();
		                			             dialog.cancel();
		                      		               }
		                    		                	
		                        		               });
		                 builder.create().show();	
   		            
                }
            }
        }
        });
    	viewHeader = new LinearLayout(this);
		viewHeader.setOrientation(LinearLayout.VERTICAL);
	    titleView = new TextView(this);
	    titleView.setText(getString(R.string.func_util));
	    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	    titleView.setTextColor(Color.parseColor("#B6B6B6"));
	    titleView.setTypeface(typeface);
	    viewHeader.addView(titleView);
	    divider = new View(this);
	    divider.setBackgroundColor(Color.parseColor("#B6B6B6"));
	    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,2);
	    divider.setLayoutParams(layoutParams);
	    viewHeader.addView(divider);
        lvfunc = (ListView)findViewById(R.id.listfunc);
        adapterfunc = new SimpleAdapter(this.getBaseContext(), fillfunc, android.R.layout.simple_list_item_2, from, to);
        lvfunc.addHeaderView(viewHeader, null, false);
        lvfunc.setHeaderDividersEnabled(true);
        lvfunc.setAdapter(adapterfunc);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margem+getItemHeightofListView(lvfunc,menufunc.size()+1));
        lvfunc.setLayoutParams(layoutParams);
        lvfunc.setOnItemClickListener(new OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, final int position,
        final long id) {
        	if(position>0){numassinatura=0;
        		// The functions row is always added first by carregarMenu, so id 0 opens the
        		// functions screen whatever its text is.
        		if(id==0){
	                Log.v("opção", "Funcionalidades");
	            ourIntent = new Intent(Configuracoes.this, Configfunc.class);
	            startActivity(ourIntent);
	            saiu=true;
        		}
                else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.titulo_sms))){
                	Log.v("opção", "mensagens");
	            ourIntent = new Intent(Configuracoes.this, ConfigMen.class);
	            startActivity(ourIntent);
	            saiu=true;
                }
                else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.titulo_net))){
	            Log.v("opção", "internet");
	            ourIntent = new Intent(Configuracoes.this, ConfigNet.class);
	            startActivity(ourIntent);
	            saiu=true;
                }
                else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.titulo_contactos_rapidos))){
	            	Log.v("opção", "conta");
	            ourIntent = new Intent(Configuracoes.this, ConfigRapid.class);
	            startActivity(ourIntent);
	            saiu=true;
                }
                else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.titulo_tabelas_comunic))){
	            	Log.v("opção", "tabelas");
	            ourIntent = new Intent(Configuracoes.this, ConfigTabelas.class);
	            startActivity(ourIntent);
	            saiu=true;
                }
                else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.edicao_tabelas))){
   		                 final AlertDialog. Builder builder=new AlertDialog.Builder(Configuracoes.this);
   		                 builder.setTitle(getString(R.string.edit_tabelas));
   		                 builder.setMessage(getString(R.string.edit_tabelas_perg));
   		                 	builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
       		               public void onClick(DialogInterface dialog, int whichButton) {
								utilizadores.get(idutilizador).editavel=true;
								gravar();
				             } 
        		               });
   		                 	builder.setNeutralButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
       		               public void onClick(DialogInterface dialog, int whichButton) {
       		
				             dialog.cancel();
       		               }
      		                	
        		               });
   		                 	builder.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
         		               public void onClick(DialogInterface dialog, int whichButton) {
								utilizadores.get(idutilizador).editavel=false;
    							gravar();
				             dialog.cancel();
         		               }
      		                	
       		               });
   		                 builder.create().show();	
   		            
                }
               else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.titulo_chamadas))){
                	  final AlertDialog. Builder builder=new AlertDialog.Builder(Configuracoes.this);
	                 builder.setTitle(getString(R.string.alta_voz));
       		          builder.setMessage(getString(R.string.alta_voz_perg));
       		          	builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
							utilizadores.get(idutilizador).altavoz=true;
							gravar();
		             } 
  		               });
       		          	builder.setNeutralButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		
		             dialog.cancel();
		               }
		                	
		               });
       		          	builder.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
					utilizadores.get(idutilizador).altavoz=false;
					gravar();
		              dialog.cancel();
		             }
		                	
		               });
       		            builder.create().show();	
	            }
                else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.comandomeo))){
                ourIntent = new Intent(Configuracoes.this, ConfigComando.class);
            	startActivity(ourIntent);
            	saiu=true;
                }
                else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.adicionar_contacto))){
                	  final AlertDialog. Builder builder=new AlertDialog.Builder(Configuracoes.this);
	                 builder.setTitle(getString(R.string.adicionar_contacto)+"?");
	                 	builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		            	
					utilizadores.get(idutilizador).addcontact=true;
					gravar();
		             } 
		               });
		                 
	                 	builder.setNeutralButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		
		             dialog.cancel();
		               }
		                	
		               });
	                 	builder.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
					utilizadores.get(idutilizador).addcontact=false;
					gravar();
		              dialog.cancel();
		               }
		                	
		               });
		             builder.create().show();	
                }
                else if(menufunc.get((int)id).equalsIgnoreCase(getString(R.string.func_galeria))){
             	  final AlertDialog. Builder builder=new AlertDialog.Builder(Configuracoes.this);
	                 builder.setTitle(getString(R.string.slideshow)+"?");
	                 	builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		            	
					utilizadores.get(idutilizador).slideshow=true;
					gravar();
		             } 
		               });
		                 
	                 	builder.setNeutralButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
		
		             dialog.cancel();
		               }
		                	
		               });
	                 	builder.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int whichButton) {
					utilizadores.get(idutilizador).slideshow=false;
					gravar();
		              dialog.cancel();
		               }
		                	
		               });
		             builder.create().show();	
                } 
            }
        }
        });
    	viewHeader = new LinearLayout(this);
		viewHeader.setOrientation(LinearLayout.VERTICAL);
	    titleView = new TextView(this);
	    titleView.setText(getString(R.string.sobre));
	    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	    titleView.setTextColor(Color.parseColor("#B6B6B6"));
	    titleView.setTypeface(typeface);
	    viewHeader.addView(titleView);
	    divider = new View(this);
	    divider.setBackgroundColor(Color.parseColor("#B6B6B6"));
	    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,2);
	    divider.setLayoutParams(layoutParams);
	    viewHeader.addView(divider);
        lvsobre = (ListView)findViewById(R.id.listSobre);
        adaptersobre = new SimpleAdapter(this.getBaseContext(), fillSobre, android.R.layout.simple_list_item_2, from, to);
        lvsobre.addHeaderView(viewHeader, null, false);
        lvsobre.setHeaderDividersEnabled(true);
        lvsobre.setAdapter(adaptersobre);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margem+getItemHeightofListView(lvsobre,3));
        lvsobre.setLayoutParams(layoutParams);
		lvsobre.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, final int position,
            final long id) {
            	// Position 1 is the version row, 2 is the technical sheet and 3 is the manual;
            	// header taps never arrive here.
            	if(position==2){
            		Log.v("posi\ufffd\ufffdo", "id:"+position);
            		ourIntent=new Intent(Configuracoes.this,FichaTecnica.class);
            		startActivity(ourIntent);
	                 saiu=true;
            	}
            	else if(position==3){
                    numassinatura=0;
                    try{
                        if(haveNetworkConnection()){
                    		// When a network is connected, the manual is downloaded from the URL
                    		// in the manualurl resource, and a notification is shown when the
                    		// download completes.
                    		final DownloadManager mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                            Request dwnlreq = new Request(
                            Uri.parse(getString(R.string.manualurl)));
                            dwnlreq.setDescription(getString(R.string.manual)+" "+getString(R.string.nome));
                            dwnlreq.setTitle(getString(R.string.manual)+" "+getString(R.string.nome));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                dwnlreq.allowScanningByMediaScanner();
                                dwnlreq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            }
                            File dirs = new File (Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
                            dirs.mkdirs();
                            final File file = new File (dirs, "MagicContact_Manual.pdf");
                            // Any earlier copy is deleted first, so the viewer never opens a stale
                            // file under the same name.
                            if (file.exists())file.delete();
                            dwnlreq.setDestinationUri(Uri.fromFile(file));
                            final long pedido=mgr.enqueue(dwnlreq);
                            // the manual opens once its download has ended well; a failed one opens nothing
                            recebermanual=new BroadcastReceiver(){
                                @Override
                                public void onReceive(Context context, Intent intent){
                                    // The receiver gets every completed download, so it ignores
                                    // those whose id is not this request's.
                                    if(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)!=pedido)return;
                                    // Unregistering here and clearing the field lets onDestroy
                                    // skip the unregister once the download has reported.
                                    unregisterReceiver(this);
                                    recebermanual=null;
                                    Cursor c=mgr.query(new DownloadManager.Query().setFilterById(pedido));
                                    // An empty cursor counts as a failed download.
                                    boolean descarregou=c.moveToFirst()&&c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_SUCCESSFUL;
                                    c.close();
                                    if(!descarregou)return;
                                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                                    openIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try{
                                        startActivity(openIntent);
                                        saiu=true;
                                    }catch(Exception e){
                                        Toast.makeText(getApplicationContext(), getString(R.string.aviso_pdf), Toast.LENGTH_LONG).show();
                                    }
                                }
                            };
                            registerReceiver(recebermanual, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }else{
   
							// Offline: copy the bundled manual from the raw resources
							fields = R.raw.class.getFields();
							byte[] buffer = null;
							File semnome123=null;
							int id1=0;
							// Scans the raw resource fields for a name containing the manual_link
							// string and stops at the first match by pushing i past the end.
							// Because getInt runs before the name check, id1 holds the match's id,
							// or the last field's id when nothing matches.
							for(int i=0;i<fields.length;i++){
								try {id1 = fields[i].getInt(fields[i]);}catch (Exception e) {}
								if(fields[i].getName().contains(getString(R.string.manual_link))){
									i=fields.length;
								}
							}
							// Reads the whole raw resource into memory and picks the target file;
							// if this fails, semnome123 stays null.
							try {
								InputStream is = getResources().openRawResource(id1);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] buf = new byte[1024];
								for (;;) {
									int rd = is.read(buf, 0, buf.length);
									if (rd < 0) {
										break;
									}
									baos.write(buf, 0, rd);
								}
								is.close();
								buffer = baos.toByteArray();
			    				File appDir = new File (Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
			    				appDir.mkdirs();
			    			    semnome123 =  new File(appDir, "MagicContact_Manual.pdf");
							} catch (Exception e) {
							}
							// When semnome123 or buffer is null the write throws and the exception
							// is swallowed, so the viewer step below is still tried.
							try {
								FileOutputStream fos= new FileOutputStream(semnome123);
								fos.write(buffer);
								fos.close();
							} catch (Exception e) {
							}

			
                            // Uri.fromFile throws on a null file, and the same toast appears when
                            // there is no PDF viewer to start.
                            try {

								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(semnome123), "application/pdf");
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(intent);
								saiu=true;

						} catch (Exception e) {
								Toast.makeText(getApplicationContext(), getString(R.string.aviso_pdf), Toast.LENGTH_LONG).show();
						}
                        }
                     }catch (Exception e) {
    							// Any exception while setting up the download falls back to the
    							// same bundled-copy path as the offline branch.
    							fields = R.raw.class.getFields();
    							byte[] buffer = null;
    							File semnome123=null;
    							int id1=0;
    							for(int i=0;i<fields.length;i++){
    								try {id1 = fields[i].getInt(fields[i]);}catch (Exception e1) {}
    								if(fields[i].getName().contains(getString(R.string.manual_link))){
    									i=fields.length;
    								}
    							}
    							try {
    								InputStream is = Configuracoes.this.getResources().openRawResource(id1);
    								ByteArrayOutputStream baos = new ByteArrayOutputStream();
    								byte[] buf = new byte[1024];
    								for (;;) {
    									int rd = is.read(buf, 0, buf.length);
    									if (rd < 0) {
    										break;
    									}
    									baos.write(buf, 0, rd);
    								}
    								is.close();
    								buffer = baos.toByteArray();
    			    				File appDir = new File (Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
    			    				appDir.mkdirs();
    			    			    semnome123 =  new File(appDir, "MagicContact_Manual.pdf");
    							} catch (Exception e2) {
    							}
    							try {
    								FileOutputStream fos= new FileOutputStream(semnome123);
    								fos.write(buffer);
    								fos.close();
    							} catch (Exception e3) {
    							}

    			
                                try {

    								Intent intent = new Intent(Intent.ACTION_VIEW);
    								intent.setDataAndType(Uri.fromFile(semnome123), "application/pdf");
    								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    								startActivity(intent);
    								saiu=true;

    						} catch (Exception f) {
								Toast.makeText(getApplicationContext(), getString(R.string.aviso_pdf), Toast.LENGTH_LONG).show();
						}
  
                    }
                 }else{numassinatura++;
                // After ten taps on the version row in a row, a fixed credit toast appears and the
                // counter starts again.
                if(numassinatura==10){Toast.makeText(getApplicationContext(), "Desenvolvido por Tiago Ramos", Toast.LENGTH_LONG).show();
                numassinatura=0;}
                }
            }
            });
        // Polls fechar every 750 ms. onFinish restarts the timer after 999999 ms, so polling
        // continues until onDestroy cancels it.
        count = new CountDownTimer(999999, 750) {

      	  public void onTick(long millisUntilFinished) {         //set what happens on each count
       
      		  
      		  if(fechar){finish();}
      	  }


      	  public void onFinish() {
      		  this. start();
      	  }
      	};
      	count.start();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) { 
      // Focus returns after any sub-screen or dialog closes, so the active user and all three
      // menus are rebuilt from the current records, and new adapters replace the old ones.
      if(hasFocus) { 
          nomeutilizador=utilizadores.get(idutilizador).nome;
          irparamenu=getIntent().getBooleanExtra("menu", false);
          carregarMenu();
          fillUtil.clear();
          item = new HashMap<String, String>();
          item.put("Menu",getString(R.string.util_ativo));
          item.put("Opcao",nomeutilizador);
          fillUtil.add(item);
          lvutil.invalidateViews();
          adapterutil = new SimpleAdapter(this.getBaseContext(), fillUtil, android.R.layout.simple_list_item_2, from, to);
          lvutil.setAdapter(adapterutil);
          layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margem+getItemHeightofListView(lvutil,2));
          lvutil.setLayoutParams(layoutParams);
          lvutil.invalidateViews();
          lvutil.refreshDrawableState();
          lvutil.requestLayout();
          fillconf.clear();
           for(int i=0; i<menuconf.size();i++){
               item = new HashMap<String, String>();
               item.put("Menu",menuconf.get(i));
               item.put("Opcao",menuopcaoconf.get(i));
               fillconf.add(item);
           }
   		   fillfunc.clear();
           for(int i=0; i<menufunc.size();i++){
               item = new HashMap<String, String>();
               item.put("Menu",menufunc.get(i));
               item.put("Opcao",menuopcaofunc.get(i));
               fillfunc.add(item);
           }
           lvconf.invalidateViews();
           adapterconf = new SimpleAdapter(this.getBaseContext(), fillconf, android.R.layout.simple_list_item_2, from, to);
           lvconf.setAdapter(adapterconf);
           layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margem+getItemHeightofListView(lvconf,menuconf.size()+1));
           lvconf.setLayoutParams(layoutParams);
           lvconf.invalidateViews();
           lvconf.refreshDrawableState();
           lvconf.requestLayout();
           lvfunc.invalidateViews();
           adapterfunc = new SimpleAdapter(this.getBaseContext(), fillfunc, android.R.layout.simple_list_item_2, from, to);
           lvfunc.setAdapter(adapterfunc);
           layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,margem+getItemHeightofListView(lvfunc,menufunc.size()+1));
           lvfunc.setLayoutParams(layoutParams);
           lvfunc.invalidateViews();
           lvfunc.refreshDrawableState();
           lvfunc.requestLayout();
           
           // Saves every time focus returns, so changes made by sub-screens to the shared records
           // reach the file.
           gravar();

      } 
    }
    /**
     * Rebuilds the functions and configuration menus as paired title and summary lists for the
     * active user. Each title add is followed by exactly one summary add, which keeps the index
     * pairing that the fill loops and click handlers rely on. An exception stops the rebuild
     * silently and leaves the lists as far as they got.
     */
    void carregarMenu(){
        int cont=0;
        menuconf.clear();
        menuopcaoconf.clear();
        menufunc.clear();
        menuopcaofunc.clear();	
        try {
        	menufunc.add(getString(R.string.title_activity_configfunc));
          	
            // Counts the true flags among opcao[4] to opcao[11]; if 3 of those 8 are on, the
            // summary reads "3" followed by the func_ativas text.
            for(int j=4; j<12; j++){ 
        	if(utilizadores.get(idutilizador).opcao[j])cont++;}
        	menuopcaofunc.add((cont)+" "+getString(R.string.func_ativas));
 
        // Each function row appears only when its opcao flag is set: index 6 for tables, 4 for
        // internet, 8 for the gallery and 9 for the remote.
        if(utilizadores.get(idutilizador).opcao[6]){
            // Upper-cases the first letter and lower-cases the rest, so a title stored in any case
            // displays as, for example, "Abc".
            menufunc.add((getString(R.string.titulo_tabelas_comunic)).substring(0, 1).toUpperCase()+ (getString(R.string.titulo_tabelas_comunic)).substring(1).toLowerCase());
            if(utilizadores.get(idutilizador).editavel)
            menuopcaofunc.add(utilizadores.get(idutilizador).ultimo+" | "+getString(R.string.edit)+": "+getString(R.string.sim));
            else menuopcaofunc.add(utilizadores.get(idutilizador).ultimo+" | "+getString(R.string.edit)+": "+getString(R.string.nao));

        }
        if(utilizadores.get(idutilizador).opcao[4]){
            menufunc.add((getString(R.string.titulo_net)).substring(0, 1).toUpperCase()+ (getString(R.string.titulo_net)).substring(1).toLowerCase());
            menuopcaofunc.add(utilizadores.get(idutilizador).numfavoritos+" "+getString(R.string.favoritos_configurados));
        }
        if(utilizadores.get(idutilizador).opcao[8]){
            menufunc.add((getString(R.string.func_galeria)).substring(0, 1).toUpperCase()+ (getString(R.string.func_galeria)).substring(1).toLowerCase());
            if(utilizadores.get(idutilizador).slideshow)menuopcaofunc.add(getString(R.string.display_auto) +" - "+getString(R.string.sim));
            else menuopcaofunc.add(getString(R.string.display_auto) +" - "+getString(R.string.nao));
        }
        if(utilizadores.get(idutilizador).opcao[9]){
            menufunc.add(getString(R.string.comandomeo));
            if(utilizadores.get(idutilizador).editavelcomando)
            menuopcaofunc.add(utilizadores.get(idutilizador).ultimocomando+" | "+getString(R.string.edit)+": "+getString(R.string.sim));
            else menuopcaofunc.add(utilizadores.get(idutilizador).ultimocomando+" | "+getString(R.string.edit)+": "+getString(R.string.nao));
        }

            // The six configuration rows are always added, in a fixed order; the interaction row
            // shows rows-and-columns mode when numarea is above 0, otherwise zones or the default
            // label.
            menuconf.add(getString(R.string.modo_int));
            if(utilizadores.get(idutilizador).numarea>0)menuopcaoconf.add(getString(R.string.linhacol));
            else if(utilizadores.get(idutilizador).zonas)menuopcaoconf.add(getString(R.string.zonas));
            else menuopcaoconf.add(getString(R.string.var));
            menuconf.add(getString(R.string.teclado));
            menuopcaoconf.add(utilizadores.get(idutilizador).nometeclado.toUpperCase()+" | "+utilizadores.get(idutilizador).numfrases+" "+getString(R.string.frases_configuradas));
            menuconf.add(getString(R.string.feedback));
            if(utilizadores.get(idutilizador).feedback)menuopcaoconf.add(getString(R.string.sim));
            else menuopcaoconf.add(getString(R.string.nao));
            menuconf.add(getString(R.string.sleep));
            // Integer division truncates here, so 150000 ms shows as 2.
            menuopcaoconf.add((utilizadores.get(idutilizador).tempodesliga/60000)+" "+getString(R.string.minuto));
            menuconf.add(getString(R.string.sintese));
            menuopcaoconf.add("");
            menuconf.add(getString(R.string.acessoconfig));
            if(utilizadores.get(idutilizador).acessoconfig)menuopcaoconf.add(getString(R.string.sim));
            else menuopcaoconf.add(getString(R.string.nao));
        }catch (Exception oo) {
			}

            }
    /**
     * Adds up the measured heights of the first its views of the list's adapter. Once a header has
     * been added, getAdapter returns the wrapping header adapter, so position 0 is the header
     * itself. its must not exceed the adapter's count.
     */
    public static int getItemHeightofListView(ListView lvutil,int its) {
        ListAdapter adapter = lvutil.getAdapter();
    
        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < its; itemPos++) {
            // Measuring with UNSPECIFIED in both directions gives each view its natural height
            // before layout.
            View item = adapter.getView(itemPos, null, lvutil);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalItemsHeight += item.getMeasuredHeight();
        }
    
        return totalItemsHeight;
    }
    @Override
    public void onDestroy(){
        // The timer is cancelled first, so it stops calling finish, and any pending receiver is
        // unregistered before the final save.
        if(count!=null)count.cancel();
        if(recebermanual!=null)unregisterReceiver(recebermanual);
        gravar();
        try{PriveTix.configuracoes=true;}catch (Exception jj) {}
        super.onDestroy(); 
    }
    @Override
	  protected void onPause() { 
        
       // A pause that was not caused by opening a sub-screen, and that happens while PriveTix
       // reports no call, is treated as leaving the app: the users are saved, PriveTix is told to
       // close, and this screen finishes.
       try{if(!saiu&&!PriveTix.chamada){
           	gravar();
    		PriveTix.fechar=true;
      		fechar=false;
      	  PriveTix.configuracoes=false;
    		finish();}}catch (Exception gg) {}
      	  super.onPause();
	  }
    /**
     * Saves all users: it works out the exact byte size, allocates leitura, packs it with
     * criarbytearray and writes the file. Starting at 12 leaves room for the three header ints.
     */
    public static void gravar() {
    	total=12;
    	// The presence of chamadas.bin mirrors the active user's opcao[2] flag: the file is
    	// created when the flag is set and deleted when it is not.
    	try{if(utilizadores.get(idutilizador).opcao[2]){
		    File appDir = new File (Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
		    appDir.mkdirs();
    	File chamadas = new File (appDir, "chamadas.bin");
    	chamadas.createNewFile();
    	}else{File appDir = new File (Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
    	appDir.mkdirs();
	    new File (appDir, "chamadas.bin").delete();
		    }
    	}catch (Exception hh) {}
		// Per user: 559 fixed bytes, 8, 304 per phrase, 104 per favourite, 100 per listmens entry
		// and 4, plus 308 per quick contact and 100 per contact. For one user with 2 phrases, 1
		// favourite and nothing else this gives 12+559+8+608+104+4 = 1295 bytes, exactly what
		// criarbytearray writes.
		for(int i=0; i<utilizadores.size();i++){
			total=total+numbyteutilactual+8
					+utilizadores.get(i).numfrases *(100*3)
					+utilizadores.get(i).numfrases *4
					+utilizadores.get(i).numfavoritos*(100)
					+utilizadores.get(i).numfavoritos*4
					+utilizadores.get(i).listmens.size()*100
					+4;
			for(int j=0; j<utilizadores.get(i).teclasrapid.size();j++){
				total+=4;
				total+=100;
				total+=100;
				total+=100;
				total+=4;
				total+=utilizadores.get(i).teclasrapid.get(j).grupo.contactos.length*100;
			}
		}
		  
			Log.v("total de bytes","total="+total);
			// A fresh zeroed array, so padding bytes that criarbytearray does not touch stay 0 and
			// decode to NUL characters that the reader strips.
			leitura= new byte[total];
		   	criarbytearray();
			escreveutilizadoresfile();
	}
    /**
     * Converts the older users file, which has no leading block-size field, into the current file
     * and then deletes the old one. Any failure is swallowed and leaves the old file in place.
     */
    public void actualizarfile(){
    	try{RandomAccessFile f = new RandomAccessFile(fileantigo, "r");

        try {
            //Get and check length
            long longlength = f.length();
            // Files of 2 GB or more cannot be indexed by an int, so they are rejected here.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file
            leitura = new byte[length+4];
            f.read(leitura, 0, length);
        } 
        finally {
            f.close();
        }
        // Old format lacks the leading record size: shift by 4 and write it
        System.arraycopy(leitura, 0, leitura, 4, leitura.length-4);
        // The value 267 becomes the block size that lerbyteutilizadores reads, so the parse reads
        // fields up to and including ultimo (offsets 0..266), and the later fields keep whatever a
        // new Utilizador holds.
        intToByteArray(267,0);
        escreveutilizadoresfile();
    	fileantigo.delete();}catch(Exception oo){
    		
    	}
    }
    /**
     * Loads the whole users file into leitura. If the read throws, for example because the file is
     * missing, the bundled raw resource is copied to the file and the read is tried again.
     */
    public void lerutilizadoresfile(){
   	 try{
       	RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            //Get and check length
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file
            leitura = new byte[length];
            f.read(leitura, 0, length);
        } 
        finally {
            f.close();
        }
        }catch (Exception oi) {
			// A failure here is swallowed, and leitura keeps whatever it held before.
			try {
	            InputStream is = getResources().openRawResource(R.raw.utilizadores);
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            byte[] buf = new byte[1024];
	            for (;;) {
	                int rd = is.read(buf, 0, buf.length);
	                if (rd < 0) {
	                    break;
	                }
	                baos.write(buf, 0, rd);
	            }
	            is.close();
	            buf = baos.toByteArray();
	            FileOutputStream fe= new FileOutputStream(file);
	            fe.write(buf);
	            fe.close();
	            // Retries the read now that the copy is in place.
	            lerutilizadoresfile();
			} catch (Exception hh) {
				
			}
		}
    }
    /**
     * Static version of the read without the bundled fallback, callable without an instance; on
     * failure leitura is left unchanged.
     */
    public static void lerutilizadoresfilestatic(){
    	 try{
    	RandomAccessFile f = new RandomAccessFile(file, "r");
         try {
             //Get and check length
             long longlength = f.length();
             int length = (int) longlength;
             if (length != longlength)
                 throw new IOException("File size >= 2 GB");
             // Read file
             leitura = new byte[length];
             f.read(leitura, 0, length);
         } 
         finally {
             f.close();
         }
         }catch (Exception oi) {
		}
    }
    /**
     * Parses leitura into a new utilizadores list. It starts at offset 12 after the header and
     * moves a running offset through each user's fixed block and variable sections, in the same
     * order criarbytearray writes them.
     */
    public static void lerbyteutilizadores(){
    	// This local total shadows the static total that gravar uses.
    	int total=0;
    	numbyteutil=byteArrayToInt(0);
    	idutilizador=byteArrayToInt(4);
    	numutil=byteArrayToInt(8);
		// One scratch buffer is reused for every user's fixed block, and the field offsets below
		// are relative to it.
		byteutil=new byte[numbyteutil];
		utilizadores=new ArrayList<Utilizador>();
		total=12;
		// Each user: fixed block of numbyteutil bytes, then phrases, favourites and quick contacts
		for(int i=0; i<numutil;i++){
			utilizadores.add(i, new Utilizador());
			try{
				// The offset advances by the header's block size rather than 559, so files with
				// smaller blocks stay aligned. A block too short for a field offset throws, which
				// ends that user's fixed fields early, and the variable parts are still read.
				System.arraycopy(leitura, total, byteutil, 0, numbyteutil);
				total=total+numbyteutil;
				// Each 100-byte field decodes to 50 characters, and NUL characters from unused
				// padding are removed.
				utilizadores.get(i).nome=new String(byteutiltochar(0, 100)).replace(""+Character.toChars(0)[0], "");
				utilizadores.get(i).opcao=new boolean[20];
				for(int j=0; j<utilizadores.get(i).opcao.length;j++){
					// Flag bytes equal to 1 mean true; any other value means false.
					utilizadores.get(i).opcao[j]=(byteutil[j+100]==1);}
				utilizadores.get(i).zonas=(byteutil[120]==1);
				utilizadores.get(i).tempvarr=byteutilToInt(121);
				utilizadores.get(i).perc=byteutilToInt(125);
				utilizadores.get(i).numsugest=byteutilToInt(129);
				utilizadores.get(i).tempo1=byteutilToInt(133);
				utilizadores.get(i).velo1=byteutilToInt(137);
				utilizadores.get(i).tamanhotexto=byteutilToInt(141);
				utilizadores.get(i).nummensagens=byteutilToInt(145);
				utilizadores.get(i).linhas=byteutilToInt(149);
				utilizadores.get(i).colunas=byteutilToInt(153);
				utilizadores.get(i).tipoteclado=byteutilToInt(157);
				utilizadores.get(i).raio=byteutilToInt(161);
				utilizadores.get(i).editavel=byteutil[165]==1;
				utilizadores.get(i).altavoz=byteutil[166]==1;
				utilizadores.get(i).ultimo=new String(byteutiltochar(167, 100)).replace(""+Character.toChars(0)[0], "");
				utilizadores.get(i).percteclado=byteutilToInt(267);
				utilizadores.get(i).tamtextoteclado=byteutilToInt(271);
				utilizadores.get(i).nometeclado=new String(byteutiltochar(275, 100)).replace(""+Character.toChars(0)[0], "");
				utilizadores.get(i).tempodesliga=byteutilToInt(375);
				utilizadores.get(i).feedback=(byteutil[379]==1);
				utilizadores.get(i).addcontact=(byteutil[380]==1);
				utilizadores.get(i).tipotitulotabela=byteutilToInt(381);
				utilizadores.get(i).acessoconfig=(byteutil[385]==1);
				utilizadores.get(i).ipbox=new String(byteutiltochar(386,50)).replace(""+Character.toChars(0)[0], "");
				utilizadores.get(i).tipotitulocomando=byteutilToInt(436);
				utilizadores.get(i).ultimocomando=new String(byteutiltochar(440,100)).replace(""+Character.toChars(0)[0], "");
				utilizadores.get(i).editavelcomando=(byteutil[540]==1);
				utilizadores.get(i).slideshow=(byteutil[541]==1);
				utilizadores.get(i).initop=(byteutil[542]==1);
				utilizadores.get(i).feedbackvar=(byteutil[543]==1);
				utilizadores.get(i).numarea=byteutilToInt(544);
				utilizadores.get(i).aprendepalavras=(byteutil[548]==1);
				utilizadores.get(i).lesimbolosnoclique=(byteutil[549]==1);
				utilizadores.get(i).cliqueParaComecarVar=(byteutil[550]==1);
				utilizadores.get(i).tipotitulo=byteutilToInt(551);
				utilizadores.get(i).tempolinhascolunas=byteutilToInt(555);
			}catch(Exception oi){
				
			}
			// The phrase count comes straight from the file. Each phrase takes 300 bytes plus a
			// 4-byte weight.
			utilizadores.get(i).numfrases=byteArrayToInt(total);total+=4;
			// Arrays get 100 spare slots beyond the stored count, so entries can be appended
			// without resizing.
			utilizadores.get(i).frases=new String[utilizadores.get(i).numfrases+100];
			utilizadores.get(i).frasespeso=new int[utilizadores.get(i).numfrases+100];
			for(int j=0;j<utilizadores.get(i).numfrases;j++){
				utilizadores.get(i).frases[j]= new String(bytetochar(total, 100*3)).replace(""+Character.toChars(0)[0], "");
				total=total+100*3;
				utilizadores.get(i).frasespeso[j]=byteArrayToInt(total);total+=4;
			}
				utilizadores.get(i).numfavoritos=byteArrayToInt(total);total+=4;
				utilizadores.get(i).favoritos=new String[utilizadores.get(i).numfavoritos+100];
				utilizadores.get(i).favoritospeso=new int[utilizadores.get(i).numfavoritos+100];
				for(int j=0;j<utilizadores.get(i).numfavoritos;j++){
					utilizadores.get(i).favoritos[j]=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0], "");
					total=total+100;
					utilizadores.get(i).favoritospeso[j]=byteArrayToInt(total);total+=4;
				}
				// Each quick contact is a type int, three 100-byte strings and a contact count,
				// followed by that many 100-byte contact strings.
				int numconfrapid=byteArrayToInt(total);total+=4;
				for(int j=0;j<numconfrapid;j++){
					int tipo=byteArrayToInt(total);total+=4;
					String mensagem=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0], "");total+=100;
					String titulo=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0], "");total+=100;
					String nomegrupo=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0], "");total+=100;
					int numcontactos=byteArrayToInt(total);total+=4;String[] contactos=new String[numcontactos];
					for(int k=0;k<numcontactos;k++){contactos[k]=new String(bytetochar(total, 100)).replace(""+Character.toChars(0)[0], "");total+=100;}
					utilizadores.get(i).teclasrapid.add(new Conrapid(tipo,mensagem,titulo,new Grupo(nomegrupo, contactos)));
				}					
		}
		Log.v("leu o total","index "+total);
    }
    /**
     * Reads a big-endian int from byteutil, so bytes 00 00 02 2F give 2*256+47 = 559; masking with
     * 0xFF stops the sign of high bytes from spreading.
     */
    public static int byteutilToInt(int start)
	{
		int value = 0;
		for(int i=0; i<4; i++){
			int shift = (4-1-i)*8;
			value += (byteutil[i+start] & 0x000000FF) << shift;}
		return value;
	}
    /**
     * Decodes comp bytes into comp/2 characters by adding each byte pair, which reverses
     * chartobyte: (0,65) gives 65, and (127,106) gives 233.
     */
    public static char[] byteutiltochar(int start,int comp){
		char[] re;
		re=new char[(int)comp/2];
		for(int i=0;i<re.length;i++){
			re[i]=(char)(byteutil[(int) i*2+start]+byteutil[i*2+1+start]);
		}
		return re;
	}
    /**
     * Same big-endian decode as byteutilToInt, but at an absolute offset in leitura.
     */
    public static int byteArrayToInt(int start)
	{
		int value = 0;
		for(int i=0; i<4; i++){
			int shift = (4-1-i)*8;
			value += (leitura[i+start] & 0x000000FF) << shift;}
		return value;
	}
    /**
     * Same pair-sum decode as byteutiltochar, but at an absolute offset in leitura.
     */
    public static char[] bytetochar(int start,int comp){
		char[] re;
		re=new char[(int)comp/2];
		for(int i=0;i<re.length;i++){
			re[i]=(char)(leitura[(int) i*2+start]+leitura[i*2+1+start]);
		}
		return re;
	}
    /**
     * Packs the header and every user into leitura, which gravar must have sized beforehand. Field
     * widths and order must match lerbyteutilizadores exactly, or every later offset shifts.
     */
    static void criarbytearray(){
    	int total;
    		// The header always declares the current block size, so a migrated file is rewritten
    		// in the full 559-byte layout on its next save.
    		intToByteArray(numbyteutilactual, 0);
    		intToByteArray(idutilizador, 4);
    		intToByteArray(utilizadores.size(), 8);
    		total=12;
    		for(int i=0; i<utilizadores.size();i++){
    			charaaux=Importar.campo(utilizadores.get(i).nome, 100);
    			// The offset first moves to the end of the 100-byte field, then the text is
    			// written into its last bytes; "Ana" in a field ending at 112 goes into bytes
    			// 106..111, with the zeros before it as padding.
    			chartobyte(charaaux,(total+=100)-charaaux.length*2);
    			// One byte per flag; opcao must have 20 entries for the later offsets to match the
    			// reader.
    			for(int j=0; j<utilizadores.get(i).opcao.length;j++){
    				if(utilizadores.get(i).opcao[j])leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;}
    			if(utilizadores.get(i).zonas)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
    			intToByteArray(utilizadores.get(i).tempvarr, total);total+=4;
				intToByteArray(utilizadores.get(i).perc, total);total+=4;
				intToByteArray(utilizadores.get(i).numsugest, total);total+=4;
				intToByteArray(utilizadores.get(i).tempo1, total);total+=4;
				intToByteArray(utilizadores.get(i).velo1, total);total+=4;
				intToByteArray(utilizadores.get(i).tamanhotexto, total);total+=4;
				intToByteArray(utilizadores.get(i).nummensagens, total);total+=4;
				intToByteArray(utilizadores.get(i).linhas, total);total+=4;
    			intToByteArray(utilizadores.get(i).colunas, total);total+=4;
    			intToByteArray(utilizadores.get(i).tipoteclado, total);total+=4;
    			intToByteArray(utilizadores.get(i).raio, total);total+=4;
				if(utilizadores.get(i).editavel)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
				if(utilizadores.get(i).altavoz)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
    			charaaux=Importar.campo(utilizadores.get(i).ultimo, 100);
    			chartobyte(charaaux,(total+=100)-charaaux.length*2);
    			intToByteArray(utilizadores.get(i).percteclado, total);total+=4;
    			intToByteArray(utilizadores.get(i).tamtextoteclado, total);total+=4;
    			// Written as is, without Importar.campo, so the name has to fit in 50 characters.
    			charaaux=utilizadores.get(i).nometeclado.toCharArray();
    			chartobyte(charaaux,(total+=100)-charaaux.length*2);
    			intToByteArray(utilizadores.get(i).tempodesliga, total);total+=4;
    			if(utilizadores.get(i).feedback)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
				if(utilizadores.get(i).addcontact)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
				intToByteArray(utilizadores.get(i).tipotitulotabela,total);total+=4;
				if(utilizadores.get(i).acessoconfig)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
    			charaaux=utilizadores.get(i).ipbox.toCharArray();
    			// The ipbox field is only 50 bytes wide, which holds 25 characters.
    			chartobyte(charaaux,(total+=50)-charaaux.length*2);
    			intToByteArray(utilizadores.get(i).tipotitulocomando, total);total+=4;
				charaaux=Importar.campo(utilizadores.get(i).ultimocomando, 100);
    			chartobyte(charaaux,(total+=100)-charaaux.length*2);
    			if(utilizadores.get(i).editavelcomando)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
    			if(utilizadores.get(i).slideshow)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
    			if(utilizadores.get(i).initop)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
    			if(utilizadores.get(i).feedbackvar)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
				intToByteArray(utilizadores.get(i).numarea, total);total+=4;
				if(utilizadores.get(i).aprendepalavras)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
				if(utilizadores.get(i).lesimbolosnoclique)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
				if(utilizadores.get(i).cliqueParaComecarVar)leitura[total]=(byte)1;else leitura[total]=(byte)0;total++;
				intToByteArray(utilizadores.get(i).tipotitulo, total);total+=4;
				intToByteArray(utilizadores.get(i).tempolinhascolunas, total);total+=4;
				Log.v("num frases ler","num: "+utilizadores.get(i).numfrases);
				intToByteArray(utilizadores.get(i).numfrases, total);total+=4;
				for(int j =0; j<utilizadores.get(i).numfrases;j++){charaaux=utilizadores.get(i).frases[j].toCharArray();
					// Phrase fields are 300 bytes wide, room for 150 characters.
					chartobyte(charaaux,(total+=100*3)-charaaux.length*2);
					intToByteArray(utilizadores.get(i).frasespeso[j], total);total+=4;
				}
				intToByteArray(utilizadores.get(i).numfavoritos, total);total+=4;
				for(int j =0; j<utilizadores.get(i).numfavoritos;j++){
					charaaux=utilizadores.get(i).favoritos[j].toCharArray();
					chartobyte(charaaux,(total+=100)-charaaux.length*2);
					intToByteArray(utilizadores.get(i).favoritospeso[j], total);total+=4;
				}
				// The quick-contact count is written before the entries so the reader knows how
				// many to parse.
				intToByteArray(utilizadores.get(i).teclasrapid.size(), total);total+=4;
				for(int j =0; j<utilizadores.get(i).teclasrapid.size();j++){
					intToByteArray(utilizadores.get(i).teclasrapid.get(j).tipo, total);total+=4;
					charaaux=utilizadores.get(i).teclasrapid.get(j).mensagem.toCharArray();chartobyte(charaaux,(total+=100)-charaaux.length*2);
					charaaux=utilizadores.get(i).teclasrapid.get(j).titulo.toCharArray();chartobyte(charaaux,(total+=100)-charaaux.length*2);
					charaaux=utilizadores.get(i).teclasrapid.get(j).grupo.nome.toCharArray();chartobyte(charaaux,(total+=100)-charaaux.length*2);
					intToByteArray(utilizadores.get(i).teclasrapid.get(j).grupo.contactos.length, total);total+=4;
					for(int k =0; k<utilizadores.get(i).teclasrapid.get(j).grupo.contactos.length;k++){
						charaaux=utilizadores.get(i).teclasrapid.get(j).grupo.contactos[k].toCharArray();
						chartobyte(charaaux,(total+=100)-charaaux.length*2);}
				}
				Log.v("index","num"+total);
			}
    }
    /**
     * Writes leitura whole to the users file, which is rebuilt from the same folder and name as
     * the static file field; errors are swallowed.
     */
    public static void escreveutilizadoresfile() {
   	try{   		
		File appDir = new File (Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
		appDir.mkdirs();
	    File file = new File (appDir, "utilizadores.mcbin");

    RandomAccessFile fe = new RandomAccessFile(file, "rw");
    fe.seek(0);
    // Truncating first makes sure a shorter save leaves no old bytes at the end.
    fe.setLength(0);
    fe.write(leitura, 0, leitura.length);
    fe.close();
   	}catch(Exception oo){}
    }

    /**
     * Writes each character as two bytes starting at index. Characters up to 127 become (0, c);
     * larger ones become (127, c-127), so for c up to 254 the two bytes add back to c when
     * decoded.
     */
    public static void chartobyte(char[] palavra, int index){

        for(int i=0; i<palavra.length; i++){
            char x=palavra[i];
            // A character of 233 becomes the bytes 127 and 106.
            if(x>127){
            	leitura[i*2+index]=(byte)127;
            	leitura[i*2+index+1]=(byte)(x-127);
            }
            else{

            	leitura[i*2+index]=(byte)(0);
            	leitura[i*2+index+1]=(byte)(x);}
        }
    }
    /**
     * Writes value big-endian into leitura, so 60000 (0xEA60) becomes the bytes 00 00 EA 60 at
     * index..index+3.
     */
    public static void intToByteArray(int value, int index) {
		leitura[index+3] = (byte) (value & 0xFF);
		leitura[index+2] = (byte) ((value >> 8) & 0xFF);
		leitura[index+1] = (byte) ((value >> 16) & 0xFF);
		leitura[index+0] = (byte) ((value >> 24) & 0xFF);
	}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        event.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK && irparamenu){
            try{PriveTix.configuracoes=true;}catch (Exception jj) {}
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        event.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK && irparamenu){
            saiu=true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when any Wi-Fi network is connected, checked first, or else any mobile network;
     * otherwise it returns false.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager cm=  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : cm.getAllNetworkInfo())
            if(ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    return true;
        for (NetworkInfo ni : cm.getAllNetworkInfo())
            if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    return true;
        return false;
    }

    
    }
