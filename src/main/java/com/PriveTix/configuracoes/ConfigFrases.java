/*
 * Shows the current user's saved phrases in a list and lets the user add new ones through a
 * dialog. The list and the phrase store are the shared user record at
 * Configuracoes.utilizadores.get(Configuracoes.idutilizador). The dialog's OK button inserts the
 * text in sorted order with inserefrases and inserirfrase, then raises the static refresh flag. A
 * CountDownTimer polls that flag every 500 ms; on a set flag it rebuilds the adapter, resizes the
 * list to fit every row, saves with Configuracoes.gravar() and clears the flag. Leaving by any
 * route other than the back key saves and finishes the activity in onPause.
 */
package com.PriveTix.configuracoes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

public class ConfigFrases extends AppCompatActivity{

	/**
	 * Set by the dialog's OK handler and read and cleared by the timer tick. It is static, so its
	 * value is shared by every instance of this activity.
	 */
	public static boolean refresh;
	/**
	 * actionBarHeight keeps its fallback of 50 pixels only when the theme does not resolve
	 * actionBarSize.
	 */
	int aux=0,actionBarHeight=50;
	/**
	 * Becomes true once the back key is pressed, so onPause then skips its save-and-finish block.
	 */
	boolean saiu;
	/**
	 * Wraps each stored phrase of the current user in a Frases, in stored order; this array is
	 * what the adapter displays and it is replaced on every refresh.
	 */
	Frases[] utilizadores;
	FrasesAdapter adapter;
	TextView tvinfo,titulo;
	ListView listView1;
	ImageButton imadd;
	LinearLayout.LayoutParams lp;
	int margem;
	CountDownTimer timerrefresh;
	
	// **************************************************************************************************************//
    // **********************************************INICIALIZAÇÃO***************************************************//
    // **************************************************************************************************************//
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_frases);
        // 60 dp converted to pixels, for example 120 px at density 2. It sizes the add button and
        // pads the list height.
        margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        saiu=false;
        //define a action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setCustomView(R.layout.actionbar);
        titulo=(TextView)actionBar.getCustomView().findViewById(R.id.tvtitulo);
        titulo.setText(getString(R.string.titulo_config_frases));
        imadd=(ImageButton)actionBar.getCustomView().findViewById(R.id.iBadd);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imadd.getLayoutParams();
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        
        // The button is a square of actionBarHeight minus 12 dp, placed 6 dp from the top. For
        // example, at density 2 with a 112 px bar it is 88 px wide and sits 12 px down.
        params.width = actionBarHeight-margem/5;
		params.height = actionBarHeight-margem/5;
		params.topMargin=margem/10;
		imadd.setLayoutParams(params);
		imadd.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	Log.v("Clicou","mais");
		    	final AlertDialog.Builder alert = new AlertDialog.Builder(ConfigFrases.this);                         
		         alert.setTitle(getString(R.string.adicionar_frase));
		         LinearLayout layout = new LinearLayout(ConfigFrases.this);
		         final EditText input = new EditText(ConfigFrases.this);
		         input.setHint(getString(R.string.frase));
		         layout.setOrientation(LinearLayout.VERTICAL);
		         layout.addView(input);
		         alert.setView(layout);
		         alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		        	  // The insert changes the shared user record at once, but the list only shows
		        	  // the change on the next timer tick, after refresh is set.
		        	  inserefrases(input.getText().toString().toCharArray());
		        	  refresh=true;
		            }
		         });
		         alert.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		              dialog.cancel();
		            }
		         });
		          
		         AlertDialog alertDialog = alert.create();
		         alertDialog.show();
		    }
		});
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
    	
        // Only the first numfrases entries are copied, because the frases array can be longer than
        // the count of phrases it holds.
        utilizadores=new Frases[Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases];
		for(int c=0;c<utilizadores.length;c++){
			utilizadores[c]=new Frases(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[c]);
		}
		tvinfo=(TextView)findViewById(R.id.tvinfo);
		// When there are no phrases, tvinfo keeps the visibility it has in the layout.
		if(utilizadores.length>0)tvinfo.setVisibility(View.INVISIBLE);
        adapter=new FrasesAdapter(this,R.layout.listview_item_row_frases,utilizadores);
        listView1=(ListView)findViewById(R.id.listfrases);
        listView1.setAdapter(adapter);
        // The adapter has to be set first, because getItemHeightofListView reads it from the list.
        // The height is the sum of all row heights plus margem, so the list is tall enough for
        // every row.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,margem+ConfigFrases.getItemHeightofListView(listView1,utilizadores.length));
        listView1.setLayoutParams(lp);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			          public void onItemClick(final AdapterView<?> parent, View viewClicked, final int position, final long id) {
			            
	            }
	     });
		// timer
        timerrefresh = new CountDownTimer(999999, 500) {
	     	    public void onTick(long millisUntilFinished) {
	     	    	if(refresh){
	     	    		
	     	    		utilizadores=new Frases[Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases];
	     	    		for(int c=0;c<utilizadores.length;c++){
	     	    			utilizadores[c]=new Frases(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[c]);
	     	    		}
	     	    		if(utilizadores.length==0)
	     	    			tvinfo.setVisibility(View.VISIBLE);
	     	    		else tvinfo.setVisibility(View.INVISIBLE);
	     	    		listView1.invalidate();
	     	    		// A new adapter is built because the backing array was replaced, not
	     	    		// changed in place.
	     	    		adapter=new FrasesAdapter(ConfigFrases.this,R.layout.listview_item_row_frases,utilizadores);
	     	    		listView1.setAdapter(adapter);
	     	    		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,margem+ConfigFrases.getItemHeightofListView(listView1,utilizadores.length));
	     	            listView1.setLayoutParams(lp);
	     	            listView1.invalidateViews();
	     	            listView1.refreshDrawableState();
	     	            listView1.requestLayout();
	     	    		// Saves after each change. The flag is cleared afterwards, so later ticks
	     	    		// do nothing until the next insert.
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
	

	
	
	   protected void onPause() 
	   {
	        try
	        {
	                // This block runs only when the user did not leave with the back key. It
	                // saves, sets the shared flags and finishes so the activity does not stay in
	                // the back stack. Any exception is swallowed so that super.onPause still runs.
	                if (!saiu)
	                {
	                    Configuracoes.gravar();
	                    PriveTix.fechar=true;
	                    Configuracoes.fechar=false;
	                    PriveTix.configuracoes=false;
	                    finish();
	                }
	        }
	        catch (Exception ex){}
	        super.onPause();
	    }

	   public boolean onKeyDown(int keyCode, KeyEvent event)
	   {
		   @SuppressWarnings("unused")
			int action = event.getAction();
		    if (keyCode == KeyEvent.KEYCODE_BACK)
		    {            
		    	// Marks a back-key exit so onPause skips its save-and-finish block.
		    	saiu=true;
		     }
		     return super.onKeyDown(keyCode, event);
		}
		
		public void onDestroy()
		{ 
		    try {
		        if(timerrefresh!=null)
		        {
		            // The timer restarts itself in onFinish, so it has to be cancelled here or it
		            // would keep ticking after the activity is gone.
		            timerrefresh.cancel();  
		            timerrefresh=null;
		        }
		    } catch (Exception e) {
		    }
			super.onDestroy();
		}
		

		 /**
		  * Adds up the measured heights of the first numitens rows. Each row is measured with no
		  * size limit, so the result is each row's natural height. numitens must not exceed the
		  * adapter's count.
		  */
		 public static int getItemHeightofListView(ListView listView,int numitens) {

		        ListAdapter mAdapter = listView.getAdapter();    

		        int totalHeight = 0;

		        for (int i = 0; i < numitens; i++) {
		        	
		            // A null convertView makes the adapter build a fresh view for every row, so
		            // the cost grows with the number of rows.
		            View mView = mAdapter.getView(i, null, listView);

		            mView.measure(
		                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
		                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		            totalHeight += mView.getMeasuredHeight();
		            
		        }

		        return totalHeight;
		    }

		 /**
		  * Requires frases[0..numfrases) to be sorted by compara. Returns the index at which the
		  * text was inserted or found, or -1 for empty text, in which case nothing changes.
		  */
		 public int inserefrases(final char[] texto) {
			 	if(texto.length>0){
					int posextra = Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases/2;
					int i = 0;
					int j = Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases;
					Boolean isNew = false;
					
					// Procura binária na lista ordenada.
					while (!isNew && i < j) {
						posextra = ((i + j) / 2);
						int cmp = compara(texto,
								Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[posextra].toCharArray());
						if (cmp == 1)
							i = posextra + 1;
						else if (cmp == -1)
							j = posextra - 1;
						else 
							isNew = true;
					}
					// This is the append case. For example, with ["b"] and input "c": the midpoint
					// 0 compares 1, so i=1; now i==j==1==numfrases and posextra becomes 1.
					if (i == j && j == Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases)
						posextra = j;
		
					// Inserir no Array
					if (!isNew) {
						// j is pulled back up to i. For example, with ["b"] and input "a": j ends
						// at -1 while i is 0, then j becomes 0.
						if (i > j)
							j = i;
						if (i < Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases) {
							if (i <= j) {
								// The text is compared again with frases[i] to choose before or
								// after it. For example, with ["b","d"] and input "c": the search
								// leaves i=j=0, "c" is after "b", so posextra is 1.
								int cmp = compara(texto, Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[i].toCharArray());
								
								aux = cmp;
								if (cmp == 0) {
									posextra = i;
									isNew = true;
								} else {
									if (cmp == 1)
										posextra = i + 1;
									else
										posextra = i;
								}
							}
		
						}
						if (j < Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases) {
							if (!isNew) {
								if (j >= 0 && j != i) {
									int cmp = compara(
											texto,
											Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[j].toCharArray());
									aux = cmp;
									if (cmp == 0) {
										posextra = j;
										isNew = true;
									} else {
										if (cmp == 1)
											posextra = j + 1;
										else if (posextra != i)
											posextra = j;
									}
								}
							}
						}
						
					}
		
					// A new phrase is inserted at posextra. A duplicate instead adds one to the
					// weight of the existing entry.
					if (!isNew)
						inserirfrase(posextra, new String(texto));
					else
						Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso[posextra]++;
					return posextra;
			 	}
			 	else return -1;
			}
		
			public void inserirfrase(int posextra, String pala) {
				// Shifts frases and frasespeso one place to the right from posextra. Both arrays
				// need room for numfrases+1 entries, or arraycopy or the store throws
				// ArrayIndexOutOfBoundsException.
				int resto = Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases - posextra;
				if (resto > 0) {
					// desloca os elementos seguintes uma posição para a frente
					System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases, posextra,
							Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases, posextra + 1, resto);
					System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso, posextra,
							Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso, posextra + 1, resto);
				}
		
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[posextra] = pala;
				// Every newly inserted phrase starts with a weight of 10.
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso[posextra] = 10;
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases++;
		
			}

			/*
			 * retorna 1 se o primeiro vem depois, -1 se vem antes e 0 se são iguais
			 */
			public int compara(final char[] primeiro, final char[] segundo) {
				// Walks both arrays in step from index 0. Order follows the numeric char values,
				// so it is case-sensitive: "B" sorts before "a".
				int i = 0;
				while (true) {
					try {
						if (primeiro[i] > segundo[i])
							return 1;
						else if (primeiro[i] < segundo[i])
							return -1;
						// Returns 0 only when both arrays end at the same index with every char
						// equal.
						if (i == segundo.length - 1
								&& i == primeiro.length - 1) {
							return 0;
						}
					} catch (Exception e) {
						// Reached when the index runs past the end of one array, which means one
						// text is a prefix of the other. For example, "ab" against "abc" throws at
						// i=2, segundo is longer, so the result is -1. Two empty arrays return 1.
						if (segundo.length > primeiro.length)
							return -1;
						else
							return 1;
		
					}
					i++;
				}
			}
	
}
