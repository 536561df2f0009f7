/*
 * Shows a two-row settings list for the current user in Configuracoes.utilizadores. The first row
 * opens ConfigLinks. The second row opens a dialog with a 0–9 slider, and on OK the slider level
 * becomes the user's tempo1/velo1 pair, which is then saved with Configuracoes.gravar. The rows
 * live in the static list fillnet, which is rebuilt in onCreate and again each time the window
 * regains focus, so the level text follows saved changes. A self-restarting timer polls
 * Configuracoes.fechar and finishes the activity when it is set. The flag saiu tells onPause
 * whether a pause came from this screen's own navigation or Back, or from leaving the settings.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigNet extends Activity {
	
	AlertDialog levelDialog = null;
	CountDownTimer timerfechar;
	TextView textoseek;
	/**
	 * Set true before starting ConfigLinks or on Back, and reset in onResume; onPause saves and
	 * closes the settings only while it is false.
	 */
	boolean saiu;
	/**
	 * Extra height in pixels (60 dp) added to the measured row heights when sizing the list.
	 */
	int margem;
	Intent ourIntent;
	LinearLayout.LayoutParams lp;
	ListView lvnet;
	HashMap map;
	SimpleAdapter adapternet;
	/**
	 * Static, so every instance shares one row list; it is cleared and refilled rather than
	 * replaced. Each row maps "Menu" to text1 and "Opcao" to text2 of simple_list_item_2 through
	 * from/to.
	 */
	static List<HashMap<String, String>> fillnet = new ArrayList<HashMap<String, String>>();
	 static String[] from = { "Menu", "Opcao" };
   static int[] to = { android.R.id.text1, android.R.id.text2 };
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_net);
		
		saiu =false;

		// Converts 60 dp to pixels for this screen, e.g. 120 px at a density of 2.0.
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		
		
		 fillnet.clear();
			map = new HashMap();
			map.put("Menu", getString(R.string.lista_site));
			map.put("Opcao", "");
			fillnet.add(map);
			
			map = new HashMap();
			map.put("Menu", getString(R.string.velo_mira));
			// The subtitle shows the level index from getid, e.g. tempo1 80 and velo1 3 give "2 "
			// followed by the nivel string.
			map.put("Opcao",  getid(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempo1, Configuracoes.utilizadores.get(Configuracoes.idutilizador).velo1)+" "+getString(R.string.nivel));	
			fillnet.add(map);
		
			lvnet = (ListView) findViewById(R.id.listNet);
			adapternet = new SimpleAdapter(getBaseContext(), fillnet,	android.R.layout.simple_list_item_2, from, to);
			lvnet.setAdapter(adapternet);	
			   
			   
			 // Sizes the list to its two rows plus margem so it does not scroll; the adapter must
			 // already be set, because the measurement inflates rows through it.
			 lp 	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ( margem+ getItemHeightofListView(lvnet, 2)));	
		        lvnet.setLayoutParams(lp);
		        
		        lvnet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            	

					@Override
	    			public void onItemClick(AdapterView<?> parent, View v, final int position, final long id) { 
	            		
	            		// Row 0 is the links entry; every other position (only row 1 exists) opens
	            		// the level dialog.
	            		if (position==0) {
	            			
	            			
	            			ourIntent = new Intent(ConfigNet.this,ConfigLinks.class);							
							startActivity(ourIntent);	
							// Marks our own navigation so the pause caused by ConfigLinks does not
							// save and close the settings.
							saiu =true;
							
	            			
	            		} else {

	            			
    	            		AlertDialog.Builder builder = new AlertDialog.Builder(ConfigNet.this);
    	        			builder.setTitle(getString(R.string.velo_mira));
    	        			
    	        			
    	        			
    	        			
    	    				LinearLayout linea = new LinearLayout(ConfigNet.this);
    	    				linea.setOrientation(LinearLayout.VERTICAL);
    	    				
    	    			 
    	    				// create a textview
    	    				
    	    				
    	    				textoseek = new TextView(ConfigNet.this);
    	    				textoseek.setGravity(Gravity.CENTER);
    	    				textoseek.setText(getid(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempo1, Configuracoes.utilizadores.get(Configuracoes.idutilizador).velo1)+" "+getString(R.string.nivel));
        	    			// create the seekbar and set it's max value to 9
        	    			final SeekBar seek = new SeekBar(ConfigNet.this);
        	    			// Ten levels, 0 to 9, the same range that getid returns and
        	    			// gettempo/getvelo accept.
        	    			seek.setMax(9);
        	    			seek.setProgress(getid(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempo1, Configuracoes.utilizadores.get(Configuracoes.idutilizador).velo1));
        	    			// create the seekbar change listener
        	    			seek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
        	    				// when the seekbar changes update the text view
        	    				public void onProgressChanged( SeekBar seekBar, int value, boolean byuser ) {
        	    					// Only the label follows the slider; the stored values change
        	    					// only when OK is pressed.
        	    					textoseek.setText(value+" "+getString(R.string.nivel));
        	    				}
        	    				public void onStartTrackingTouch(SeekBar seekBar) { }
        	    				public void onStopTrackingTouch( SeekBar seekBar ) { }
        	    			});
        	    			
        	    			// add the views to the layout
        	    			linea.addView(seek);
        	    			linea.addView(textoseek);
        	    			// set the dialog to the new layout
        	    			builder.setView(linea);
        	    			
        	    			
    	        			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    	                           public void onClick(DialogInterface dialog, int id) {
    	                        	   
    	                        	   // Converts the chosen level to the stored pair, e.g. level
    	                        	   // 7 gives tempo1 30 and velo1 3, then persists it. The list
    	                        	   // text catches up through onWindowFocusChanged once the
    	                        	   // dialog closes.
    	                        	   Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempo1 = gettempo(seek.getProgress());
    	        		    			Configuracoes.utilizadores.get(Configuracoes.idutilizador).velo1 = getvelo(seek.getProgress());
    	        		    			   Configuracoes.gravar();
    	        		    			  
    	        		    			  
    	                           }
    	    				   });
    	        			builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
    	                           public void onClick(DialogInterface dialog, int id) {
    	                                    // Discards the slider position; the user's values stay
    	                                    // as they were.
    	                                    dialog.cancel();
    	                           }
    	                       });

    	        			builder.show();
	            			
	            		}
	            		
	            		
	            		}
	            	
	            });
		
		  	  
		 // A 999999 ms countdown whose onFinish restarts it polls every 750 ms for as long as the
		 // activity lives; it is cancelled in onDestroy.
		 timerfechar = new CountDownTimer(999999,750) {

			public void onTick(long millisUntilFinished) {
				if (Configuracoes.fechar) {
					
					finish();
					
				}
				
				
			}
			public void onFinish() {
				start();
			}
		}.start();

		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag after returning from ConfigLinks, so a later outside pause again counts
		// as leaving the settings.
		saiu = false;
	}
	@Override
	protected void onDestroy() {
		if (timerfechar != null) {
			timerfechar.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		
		try {
			// Any pause not caused by our own navigation or Back is treated as leaving settings.
			// It saves, asks PriveTix to close, resets the close flag and finishes. Any
			// exception is ignored so super.onPause still runs.
			if (saiu == false) {
				Configuracoes.gravar();

				PriveTix.fechar = true;
				Configuracoes.fechar = false;
				PriveTix.configuracoes = false;
				finish();				
				
			}
		} catch (Exception e) {
		}
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		   if (keyCode == KeyEvent.KEYCODE_BACK) {
 		      
 		      // Marks Back as our own exit so the pause that follows skips the save-and-close
 		      // sequence.
 		      saiu = true;
 		      
 		   }

 		   return super.onKeyDown(keyCode, event);
 		  }
	
 	@Override
 	public void onWindowFocusChanged (boolean hasFocus) {
 		// Rebuilds the rows whenever focus returns, e.g. after the dialog is dismissed or after
 		// ConfigLinks closes, so the level text reflects the saved values.
 		if (hasFocus) {
 			fillnet.clear();
			map = new HashMap();
			map.put("Menu", getString(R.string.lista_site));	
			map.put("Opcao", "");
			fillnet.add(map);
			
			map = new HashMap();
			map.put("Menu", getString(R.string.velo_mira));
			map.put("Opcao",getid(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tempo1, Configuracoes.utilizadores.get(Configuracoes.idutilizador).velo1)+" "+getString(R.string.nivel));	
				
			fillnet.add(map);
	     				
			
			   lvnet.invalidateViews(); 
			    
			   // Builds a fresh adapter over the refilled shared list and then re-measures the
			   // height, as onCreate does.
			   adapternet = new SimpleAdapter(getBaseContext(), fillnet,	android.R.layout.simple_list_item_2, from, to);
				lvnet.setAdapter(adapternet); 
				
				
				 lp 	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ( margem+ getItemHeightofListView(lvnet, 2)));	
			        lvnet.setLayoutParams(lp); 
				
			 lvnet.invalidateViews();
 	        lvnet.refreshDrawableState();
 			lvnet.requestLayout();
 		}
 		
 	}
 	
 	
 	/**
 	 * Sums the heights of the first limit rows: each row is inflated through the list's adapter
 	 * and measured with unspecified specs. limit must not exceed the adapter's item count, or
 	 * getView is asked for a missing row.
 	 */
 	public static int getItemHeightofListView(ListView listView,int limit) {

	   ListAdapter mAdapter = listView.getAdapter();

	   int totalHeight = 0;

	   for (int i = 0; i < limit; i++) {
	       View mView = mAdapter.getView(i, null, listView);

	       mView.measure(
	               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
	               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	       totalHeight += mView.getMeasuredHeight();

	   }

	   return totalHeight;
	}
 	
 	/**
 	 * Maps a stored pair to a slider level. tempo falls by 10 from 100 at level 0 to 10 at level
 	 * 9, while velo runs 1–5 twice. For example, (40, 2) gives 6. Any pair not in the table gives
 	 * 5.
 	 */
 	int getid(int tempo, int velo) {
 		
 		
 		if (tempo == 100 && velo == 1) {
 			
 			return 0;
 			
 		} else if (tempo == 90 && velo == 2) {
 			
 			return 1;

 		} else if (tempo == 80 && velo == 3) {
 			
 			return 2;
 			

 		}else if (tempo == 70 && velo == 4) {
 			
 			return 3;
 			
 		}else if (tempo == 60 && velo == 5) {
 			
 			return 4;
 			
 		}else if (tempo == 50 && velo == 1) {
 			
 			return 5;

 		}else if (tempo == 40 && velo == 2) {
 			
 			return 6;
 			
 		}else if (tempo == 30 && velo == 3) {
 			
 			return 7;

 		}else if (tempo == 20 && velo == 4) {
 			
 			return 8;
 			
 		}else if (tempo == 10 && velo == 5) {
 			
 			return 9;
 			
 		} else
 		
 		return 5;

 	}
 	
 	/**
 	 * Returns 100 − 10·id for ids 0–9, e.g. 4 gives 60; any other id gives 1.
 	 */
 	int gettempo(int id) {

 		int num = 0;
 		switch (id) {
 		case 0:
 			num = 100;
 			break;
 		case 1:
 			num = 90;
 			break;
 		case 2:
 			num = 80;
 			break;
 		case 3:
 			num = 70;
 			break;
 		case 4:
 			num = 60;
 			break;
 		case 5:
 			num = 50;
 			break;
 		case 6:
 			num = 40;
 			break;
 		case 7:
 			num = 30;
 			break;
 		case 8:
 			num = 20;
 			break;
 		case 9:
 			num = 10;
 			break;
 		default:
 			num = 1;
 			break;
 		}
 		return num;
 	}
 	
 	/**
 	 * Returns id % 5 + 1 for ids 0–9, e.g. 6 gives 2; any other id gives 1.
 	 */
 	int getvelo(int id) {

 		int num = 0;
 		switch (id) {
 		case 0:
 			num = 1;
 			break;
 		case 1:
 			num = 2;
 			break;
 		case 2:
 			num = 3;
 			break;
 		case 3:
 			num = 4;
 			break;
 		case 4:
 			num = 5;
 			break;
 		case 5:
 			num = 1;
 			break;
 		case 6:
 			num = 2;
 			break;
 		case 7:
 			num = 3;
 			break;
 		case 8:
 			num = 4;
 			break;
 		case 9:
 			num = 5;
 			break;
 		default:
 			num = 1;
 			break;
 		}
 		return num;
 	}
 	
 	

}
