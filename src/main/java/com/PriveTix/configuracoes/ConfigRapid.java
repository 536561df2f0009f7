/*
 * Lists the current user's teclasrapid entries (Conrapid) through RapidAdapter, under a custom
 * action bar whose add button opens Configtecla with the extra "novo" set to true. Each entry gets
 * a fixed 100 dp of list height, and tvinfo is hidden while entries exist. One repeating timer
 * watches the static refresh flag; when it is set, the timer reloads the array and adapter, saves,
 * and clears the flag. A second timer finishes the activity when Configuracoes.fechar is set. saiu
 * separates the add button and Back from other pauses, which save and close the settings.
 */
package com.PriveTix.configuracoes;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PriveTix.Conrapid;
import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

public class ConfigRapid extends AppCompatActivity {


	Intent ourIntent;
	Boolean saiu;
	ImageButton imadd;
	TextView titulo;
	
	/**
	 * Fallback in pixels, kept only if the theme cannot resolve actionBarSize.
	 */
	int actionBarHeight = 50; 
	int margem, tamnholinha;
	LinearLayout.LayoutParams lp;
	TextView tvinfo;
	ListView listView1;
	/**
	 * Polled by timerrefresh every 500 ms; setting it true makes the list reload and save on the
	 * next tick, after which it is cleared.
	 */
	public static boolean refresh;
	RapidAdapter adapter;
	/**
	 * Array snapshot of the user's teclasrapid list fed to the adapter; it is rebuilt on every
	 * refresh.
	 */
	Conrapid[] utilizadores;
	CountDownTimer timerrefresh;
	CountDownTimer timerfechar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_config_rapid);
		
		saiu = false;
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		
		 // Fixed per-row height (100 dp in pixels) used to size the list.
		 tamnholinha = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		
		 
		 
		 ActionBar actionBar=getSupportActionBar();
		 actionBar.setDisplayHomeAsUpEnabled(true);
	     actionBar.setHomeButtonEnabled(true); 
	     // The custom view must be set before getCustomView is queried below; it becomes visible
	     // through the display options set further down.
	     actionBar.setCustomView(R.layout.actionbar);

		 
		    titulo = (TextView)actionBar.getCustomView().findViewById(R.id.tvtitulo);	         
	        titulo.setText(getString(R.string.titulo_contactos_rapidos));	
	        
	        imadd = (ImageButton)actionBar.getCustomView().findViewById(R.id.iBadd);
	       
	        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imadd.getLayoutParams();
	        
	     // Calculate ActionBar height
		 		TypedValue tv = new TypedValue();
		 		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		 		{
		 		    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		 		}
		 		
		 		

        // Makes the add button a square slightly smaller than the bar, e.g. bar 112 px and margem
        // 120 give 88 px sides and a 12 px top margin.
        layoutParams.width = (int) (actionBarHeight-(margem/5));
        layoutParams.height = (int) (actionBarHeight-(margem/5));
        layoutParams.topMargin = (margem/10);
       
        imadd.setLayoutParams(layoutParams);	        
		      imadd.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Log.v("Clicou", "mais");						
						
						
					
						
						ourIntent = new Intent(ConfigRapid.this,Configtecla.class);
						ourIntent.putExtra("novo", true);	
						startActivity(ourIntent);	
						// Marks our own navigation so the pause caused by Configtecla does not
						// save and close the settings.
						saiu = true;
						
						
					}});
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
				 
		 

		tvinfo = (TextView) findViewById(R.id.tvinfo);
		
		
		utilizadores = new Conrapid[Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.size()];

		for (int i= 0; i<utilizadores.length;i++) {
            utilizadores[i] = Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(i);         
        
        }

		adapter = new RapidAdapter(this, R.layout.listview_item_row_rapid, utilizadores);
		listView1 = (ListView)findViewById(R.id.listRapid);
		listView1.setAdapter(adapter);
		
		// With entries, hides tvinfo and sets the height to count × tamnholinha, e.g. 3 entries at
		// 100 dp give 300 dp. With none, the layout's own defaults stay.
		if (utilizadores.length > 0) {
			
			tvinfo.setVisibility(View.INVISIBLE);
    		 lp 	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (tamnholinha*utilizadores.length));	
		        listView1.setLayoutParams(lp);
		        tvinfo.refreshDrawableState();	
				
		}
		
		timerrefresh = new CountDownTimer(999999,500) {

			public void onTick(long millisUntilFinished) {

				if (refresh) {

					// Re-copies the current user's list, which other screens may have changed.
					utilizadores = new Conrapid[Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.size()];		

				for (int i= 0; i<utilizadores.length;i++) {
		            utilizadores[i] = Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(i);
		           
		        
		        }
				if (utilizadores.length == 0) {
					tvinfo.setVisibility(View.VISIBLE);
					listView1.invalidate();
	        		 // Empty list: collapse it to height 0 and show the info text instead.
	        		 lp 	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (0));	
				        listView1.setLayoutParams(lp);
				       
				        listView1.invalidateViews();
				        listView1.refreshDrawableState();
						listView1.requestLayout();
					
				} else 	{
					tvinfo.setVisibility(View.INVISIBLE);
					listView1.invalidate();
					// A new adapter is needed because the array object was replaced.
					adapter = new RapidAdapter(ConfigRapid.this, R.layout.listview_item_row_rapid, utilizadores);
					listView1.setAdapter(adapter);
	        		 lp 	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (tamnholinha*utilizadores.length));	
				        listView1.setLayoutParams(lp);
				       
				        listView1.invalidateViews();
				        listView1.refreshDrawableState();
						listView1.requestLayout();

				}
				
			
				
				// Saves after each reload, then clears the flag so the next tick does nothing
				// until it is set again.
				Configuracoes.gravar();
				refresh = false;
			}
			
				

		

		}

			public void onFinish() {
				start();
			}
		}.start();
	        

	        // Same polling pattern as timerrefresh: restarts itself and finishes once
	        // Configuracoes.fechar is set.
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
		saiu = false;
	}

	@Override
	protected void onPause() {
		
		try {
			// Unless the pause came from the add button or Back, saves, sets PriveTix.fechar,
			// clears both close flags' counterparts and finishes; exceptions are swallowed so
			// super.onPause still runs.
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
 		      
 		      saiu = true;
 		      
 		   }

 		   return super.onKeyDown(keyCode, event);
 		  }
	
	
	@Override
    public void onDestroy() {

        try {
            // Stops the self-restarting timers so they no longer touch this activity.
            if (timerrefresh != null) {
                timerrefresh.cancel();
                timerrefresh = null;
            }
            if (timerfechar != null) {
                timerfechar.cancel();
                timerfechar = null;
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

	
	
	
	  /**
	   * Adds up the measured heights of the first limit rows, inflating each through the adapter
	   * with unspecified specs. limit must not exceed the adapter's count.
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

}
