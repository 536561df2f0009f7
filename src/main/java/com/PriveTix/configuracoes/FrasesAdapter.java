/*
 * Lists the current user's saved phrases; tapping a phrase's text edits it, and the delete button
 * removes it after confirmation. Phrases live in the user's frases array, kept sorted, with one
 * weight per phrase in frasespeso and the count in use in numfrases. eliminar shifts both arrays
 * to close a gap. inserefrases binary searches with compara, then either raises the weight of an
 * existing phrase or calls inserirfrase to open a slot. Each change sets ConfigFrases.refresh so
 * the list is rebuilt from the arrays.
 */
package com.PriveTix.configuracoes;

import android.annotation.SuppressLint;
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

public class FrasesAdapter extends ArrayAdapter<Frases> {
    
    Context context; 
    int layoutResourceId;    
    Frases data[] = null;
    /**
     * Holds the last compara result from inserefrases; it is an adapter field rather than a local
     * variable.
     */
    int aux=0;
    
    public FrasesAdapter(Context context, int layoutResourceId, Frases[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @SuppressLint("ViewHolder")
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
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setTitle(context.getString(R.string.edit_frase));
				LinearLayout lay = new LinearLayout(context);
				final EditText input = new EditText(context);
				
				// Prefilled from the user's array by list position, so the list order must match
				// the frases order.
				input.setText(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[position]);
				
				lay.setOrientation(LinearLayout.VERTICAL);
				lay.addView(input);

				builder.setView(lay);

				// Set up the buttons
				builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// replace the phrase: remove the old one and insert the edited text in order
				    	 eliminar(position);
	                     
	                      String s1 = input.getText().toString();
	                     
	                      inserefrases(s1.toCharArray());
				    	ConfigFrases.refresh=true;
				    }
				});
				builder.setNegativeButton(context.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.cancel();
				        
				    }
				});

				builder.create().show();
				// Set as soon as the dialog opens, before the user makes any choice.
				ConfigFrases.refresh=true;
			}
		});
       
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setTitle(context.getString(R.string.perg_del_frase));
				builder.setMessage(util.title);
				// Set up the buttons
				builder.setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	eliminar(position);
				    	ConfigFrases.refresh=true;
				    }
				});
				builder.setNegativeButton(context.getString(R.string.nao), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.cancel();
				    }
				});

				builder.create().show();
			}
		});
        
        return row;
    }
    public void eliminar(int j)
	 {
			 int n;
			 // n counts the phrases after j. With 5 phrases and j=1, n=3, so entries 2..4 move to
			 // 1..3 and the count drops to 4; the old last slot keeps its value but lies beyond
			 // numfrases.
			 n = Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases-j-1;
		
			 // shift the following phrases and weights one position back
			 System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases, j+1, Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases, j, n);
			 System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso, j+1, Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso, j, n);
			 Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases--;
		
	 }
  /**
   * Returns the index where the phrase now sits, or -1 for empty text, which is never stored.
   */
  public int inserefrases(char[] pala)
{
	 
	 int  posic, pi, pf;
	 boolean encontrado=false;
	 if(pala.length>0){
		
				// pi and pf bound the search range in the sorted array; pf starts at numfrases,
				// one past the last phrase.
				posic=Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases/2;            
            pi=0;                                          
            pf=Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases;
          
            // binary search for the phrase in the sorted list
		      while(encontrado==false && pi<pf)                        
		      {
		    	  
		         posic= (pi+pf)/2;                             
		        
		         // compara gives 1 when the new phrase sorts after the one at posic, -1 when
		         // before, and 0 when equal.
		         int comp = compara(pala,Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[posic].toCharArray());             
		        
		         if(comp==1)                               
		            pi=posic+1;
		         else if(comp==-1)                         
		            pf= posic-1;                    
		         else                                     
		            encontrado=true;
		      }
		      // When the search has narrowed to the end of the list, the new phrase goes after the
		      // last one, and neither check below runs.
		      if(pi==pf && pf==Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases)
		    		 posic=pf;
		     
		      // If nothing was found, the loop may stop with pi and pf one apart or crossed, so
		      // the entries at pi and pf are compared again to pick the slot.
		      if(encontrado==false)
		      {
		         if(pi>pf)                             
		            pf= pi;
		         // Against the entry at pi: equal means found, greater means insert after it, and
		         // smaller means insert at pi and shift that entry right.
		         if(pi<Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases && pi<=pf){
		            aux = compara(pala, Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[pi].toCharArray());
		            if(aux==0){
		               encontrado=true;
		               posic=pi;
		            }
		            else if(aux==1)                      
		               posic=pi+1;                  
		            else
		               posic=pi;               
		         }
		         // pf is checked only when it is a different valid index and pi gave no match.
		         if(pf<Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases && encontrado==false && pf>=0 && pf!=pi){
		            aux = compara(pala, Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[pf].toCharArray());
		            if(aux==0){                              
		               encontrado=true;
		               posic=pf;
		            }
		            else if(aux==1)                      
		               posic=pf+1;                
		            else if(posic==pi){}
		            else
		               posic=pf;                      
		         }   
		      }
		      if(!encontrado){
		    	  inserirfrase(posic, new String(pala));
		   }
		      else
		    	  Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso[posic]++;
		   return posic;
		}
else
	return -1;
}
 /**
  * Shifts the entries from pos upward by one in both arrays, then stores the phrase with a
  * starting weight of 10. Both arrays need a free slot at index numfrases, because nothing here
  * grows them.
  */
 public void inserirfrase(int pos, String pala)
 {
	 int n;
	      // inserir um elemento no array verificar se e posivel
	      
	      n = Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases-pos;
	      // n is zero when appending at the end, so nothing moves.
	      if(n>0)
	      {
	    	  System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases, pos, Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases, pos+1, n);
	    	  System.arraycopy(Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso, pos, Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso, pos+1, n);
	      }
	      
	      Configuracoes.utilizadores.get(Configuracoes.idutilizador).frases[pos] = pala;
	      Configuracoes.utilizadores.get(Configuracoes.idutilizador).frasespeso[pos] = 10;
	      Configuracoes.utilizadores.get(Configuracoes.idutilizador).numfrases++;	
	      
 }
 /**
  * Compares two char arrays by char code, case sensitive. The loop has no end test: running past
  * the shorter array throws, and the catch decides that case. For "ab" against "abc", indexes 0
  * and 1 match, index 2 throws on "ab", and the result is -1.
  */
 public int compara(char[] pal1,char[] pal2)                  
 {                                              
		try{
		      for(int i=0;;i++)                           
		      {                                         
		         if(pal1[i]> pal2[i])                     
		            return 1;                             
		         if(pal1[i]< pal2[i])                     
		            return -1;                
		         // Returns equal only when both arrays end at the same index with every char
		         // matching; "ab" against "ab" returns 0 at i=1.
		         if(i==pal2.length-1&&i==pal1.length-1)
		      	 return 0;
		         
		      }
		}catch(Exception e){
			// one word is a prefix of the other: the shorter one comes first
			if(pal2.length>pal1.length)
			return -1;
			else
				return 1;
		}
		          
}

static class ViewHolder
{
    ImageButton imgDelete;
    TextView txtTitle;
}
}
