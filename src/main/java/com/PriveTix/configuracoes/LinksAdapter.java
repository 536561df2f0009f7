/*
 * Binds an array of Frases to list rows and edits the current user's sorted favorites behind them.
 * Each row shows a title: tapping it opens a dialog to rewrite that entry, and the delete button
 * asks for confirmation first. Both paths remove the entry with eliminar. An edit then re-adds the
 * new text through inserefrases, which binary-searches the sorted favoritos array with compara and
 * either raises the weight of an equal entry or inserts a new one with inserirfrase. The shared
 * state is the parallel arrays favoritos and favoritospeso plus the count numfavoritos of the user
 * picked by Configuracoes.idutilizador.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

public class LinksAdapter extends ArrayAdapter<Frases>{        
	    Context context; 
	    int layoutResourceId;    
	    Frases data[] = null;
	    
	    /**
	     * Holds the last neighbour comparison result written by inserefrases.
	     */
	    int aux=0;
	    
	    public LinksAdapter(Context context, int layoutResourceId, Frases[] data) {
	        super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	        
	    }
	    @Override
	    public View getView(final int position, View convertView, final ViewGroup parent) {
	        View row = convertView;
	        ViewHolder holder = null;
	       
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	           
	            holder = new ViewHolder();
	            holder.imgDelete = (ImageButton)row.findViewById(R.id.imgdelete);
	            holder.txtTitle = (TextView)row.findViewById(R.id.tvnome);
	           
	            row.setTag(holder);
	        }
	        else
	        {
	            holder = (ViewHolder)row.getTag();
	        }
	       
	        final Frases util = data[position];
	        holder.txtTitle.setText(util.title);
	        // Listeners are set again on every bind so a recycled row acts on its current
	        // position, not the one it was inflated for.
	        holder.txtTitle.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {
								final AlertDialog.Builder alert = new AlertDialog.Builder(context);
								alert.setTitle(context.getString(R.string.edit_site));
								LinearLayout layout = new LinearLayout(context);
								final EditText input = new EditText(context);
								// The box is filled from the current user's favoritos entry at
								// this position, not from the row's Frases title.
								input.setText(Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos[position]);
								layout.setOrientation(LinearLayout.VERTICAL);
								layout.addView(input);
								alert.setView(layout);								
									
								  alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
								  	
										// An edit is a delete followed by an insert: the old entry
										// goes first, so the new text lands at its sorted place
										// instead of overwriting this slot.
										eliminar(position);								  	
										inserefrases(input.getText().toString().toCharArray());												
											ConfigLinks.refresh=true;
								  }
								});
								
								  alert.setNegativeButton(context.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								  dialog.cancel();
								}
								});
							alert.create().show();
							
							// show() returns at once, so refresh is raised as soon as the dialog
							// opens, before any button is pressed.
							ConfigLinks.refresh=true;		
							}					
						});
	       
	        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						final AlertDialog.Builder alert = new AlertDialog.Builder(context);
							 
								  
								  alert.setTitle(context.getString(R.string.perg_del_site));
								  alert.setMessage(util.title);
								  

								  alert.setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										eliminar(position);								  	
											ConfigLinks.refresh=true;
								  }
								});
								
								  alert.setNegativeButton(context.getString(R.string.nao), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								  dialog.cancel();
								}
								});
							alert.create().show();
				}
			});
	       
	  return row;
	    }
	    
	   
	    
	    /**
	     * Removes entry position from both parallel arrays by shifting the tail left one slot.
	     * Example: numfavoritos 5 and position 1 give numaux 3, so indexes 2..4 are copied onto
	     * 1..3 and the count drops to 4; the old last slot keeps its value but lies past the
	     * count.
	     */
	    public void eliminar(int position){
	  	  	
	    		int numaux=(Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos -position-1);

	    		System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos, position+1, Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos, position, numaux);
	   
    	   
    		System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritospeso, position+1, Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritospeso, position, numaux);
	   
    		Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos--;		  	

	  }

	    /**
	     * Returns the index where word now sits, or -1 for an empty word. Example with a, c, e and
	     * word d: i=0,j=3 gives mid 1, and d>c so i=2; mid 2, and d<e so j=1. Then i>j sets j=2,
	     * the check at i finds d<e, and d is inserted at 2 with weight 10. An equal entry sets
	     * parei instead, and only its weight goes up.
	     */
	    public int inserefrases(char word[]){
	  	  
	  	  if(word.length>0){
	  		  int i=0;
	  	  
	  		  int j=Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos;
	  		  int compara;
	  		  int posicao = Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos / 2;
	  	
	  		Boolean parei = false;
	  		// Searches the range from i up to j. It can stop with i past j, because a smaller word
	  		// sets j to mid minus one; the neighbour checks below settle that case.
	  		while(parei==false && i<j){
	  			posicao=(i + j)/2;
	  			compara = compara(word, Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos[posicao].toCharArray());
	  			if (compara == 1){
	  				i=posicao + 1;    // o numero esta acima do meio
	  			}
	  			else{
	  				if (compara == -1)
	  					j=posicao -1; // o numero esta abaixo do meio
	  				else
	  					parei=true;           // encontrou o numero
	 
	  			}
	  		}           
	               	               
		
	  		// Reached when the word is greater than every entry or the list is empty, so it goes
	  		// at the end. Example: a, c, e with f ends at i=j=3, so posicao is 3.
	  		if(i==j && j==Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos)
	  			posicao=j;

	  		if(parei==false){
	  			// Aligns j with i so the checks below compare the word against the same boundary
	  			// entry.
	  			if(i>j)			       
	  				j=i;

	  			// verificar em cima i
	  									
	  			if(i<Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos)
	  				if(i<=j){
	  					// If the word is greater it goes just after entry i, if equal it is found,
	  					// and if smaller it takes entry i's place.
	  					compara = compara(word, Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos[i].toCharArray());
	  					aux=compara;
	  					if (compara == 1){
	  						posicao=i+1;    // o numero esta acima 
	  					} 
	  					else if  (compara == 0){	
	    					parei=true;
	    					posicao=i;	                                          // encontrou o numero
	    				}
	    				else
	    					posicao=i;
	    			}

	    		// verificar em baixo j
	    		if(j< Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos)
	    			if(parei==false)
	    				if(j>=0)
	    					if(j!=i){
	    						compara = compara(word, Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos[j].toCharArray());
	    						aux=compara;
	    						if (compara == 1){
	  								posicao=j+1;    // o numero esta acima do meio
	  							}
	    					else if  (compara == 0)
	    				{
	    					parei=true;
	    					posicao=j;	                                         // encontrou o numero
	    				}
	    					else if(posicao!=i)
	    						posicao=j;
	    			}
	  			
	    	}
	           // Only a new word grows the arrays; a repeat only raises its weight in
	           // favoritospeso.
	           if(parei==false)
	        	   inserirfrase(posicao, new String(word));
	           else{
	        	   Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritospeso[posicao]++;	        	   			    
	           }
	  	 
	       
	   return posicao;
	   }
	    	  
	     return -1;
	    }
	    /**
	     * Opens slot posicao by shifting the tail right one place in both arrays, which must have
	     * room for numfavoritos+1 entries. Example: count 3 and posicao 1 move indexes 1..2 to
	     * 2..3, write at 1, and the count becomes 4.
	     */
	    public void inserirfrase(int posicao,String pala)
	    {
	             int aux = (Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos-posicao); 
	             // aux is 0 when appending at the end, and then nothing needs shifting.
	             if(aux>0){
	            	 System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos, posicao, Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos, posicao+1, aux);
	            	 System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritospeso, posicao, Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritospeso, posicao+1, aux);
	             }
	                  
	             Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritos[posicao]=pala;
	             
	             // um favorito novo comeca com peso 10
	                Configuracoes.utilizadores.get(Configuracoes.idutilizador).favoritospeso[posicao] = 10;
	                Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfavoritos++;
	    }
/**
 * Compares two char arrays by char code: it returns 1 if a sorts after b, -1 if before, and 0 when
 * both are equal in content and length. Running past the end of the shorter array raises an index
 * exception, and the catch ranks the longer array higher, so a prefix sorts first: ab against abc
 * gives -1.
 */
public int compara(char a[], char b[])
{

    int i = 0;
    	try
    	  {
    		while (true)
                {
                    if (a[i] > b[i])
                        return 1; // a e maior que b
                    else
                    {
                        if (a[i] < b[i])
                            return -1; // a e menor que b
                        else
                        {
                            // a e igual a b, continuar a procura
                            if (i == b.length -1 && i == a.length -1)
                                return 0;
                        }
                    }
                    i++;
                }    
    	  }		
    	catch (Exception e){
       			// Also reached straight away when a is empty: against a non-empty b this gives -1.
       			if (b.length > a.length)
                    return -1; // b e maior que a
                else
                    return 1; // a e maior que b
    			
    	}
    	}
/**
 * Caches the row's views in its tag, so findViewById runs only when a row is inflated.
 */
static class ViewHolder
{
    ImageButton imgDelete;
    TextView txtTitle;
    
}
}
