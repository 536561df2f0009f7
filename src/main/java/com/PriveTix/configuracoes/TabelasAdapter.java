/*
 * Lists util entries with a radio mark and a delete button, where the selected entry is the one
 * named in the current user's ultimo field. Tapping a title, or checking its radio, stores that
 * title in ultimo and raises ConfigTabelas.refresh so the screen redraws. Deleting asks for
 * confirmation, then removes the table file and its image folder through deleteMenu. If the
 * deleted entry was selected, the selection moves to another entry.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

import java.io.File;
import java.io.IOException;

public class TabelasAdapter extends ArrayAdapter<util>{        
    Context context; 
    int layoutResourceId;    
    util data[] = null;
   
    public TabelasAdapter(Context context, int layoutResourceId, util[] data) {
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
            holder.rbCheck = (RadioButton)row.findViewById(R.id.radioutil);
            
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }
       
        final util util = data[position];
        holder.txtTitle.setText(util.title);
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo = util.title;
		    	
		    	ConfigTabelas.refresh=true;
				
			}
		});
        // The old listener is detached before setChecked; otherwise restoring the state on a
        // recycled row would fire the listener left from the row's previous item and write that
        // item's title.
        holder.rbCheck.setOnCheckedChangeListener(null);
        holder.rbCheck.setChecked(util.check);
        holder.rbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the checked transition acts; unchecking leaves ultimo alone.
				if(isChecked==true){
					Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo = util.title;
			    	
			    	ConfigTabelas.refresh=true;
				}
				
			}
		});
       
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						final AlertDialog.Builder alert = new AlertDialog.Builder(context);
							 
								  
								  alert.setTitle(context.getString(R.string.perg_del_tabela));
								  alert.setMessage(util.title);
								  

								  alert.setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
								  		deleteMenu(util.title);
								  		
								  		// se estiver selecionada seleciona outra
								  		if(util.check==true)
								  			for(int r=0;r<data.length;r++)
								  				if(r!=position){
								  					// Takes the first entry other than the deleted one,
								  					// then ends the loop by setting r to the length.
								  					// With a single entry nothing else is picked, and
								  					// ultimo keeps the deleted title.
								  					Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimo = data[r].title;
								  					r=data.length;
								  				}
								  							  							  		
											ConfigTabelas.refresh=true;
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
     * Removes the named .mcbin file from magicperfis under external storage and, if it exists, the
     * folder of the same name under magickeyimagens. mkdirs makes sure the profile directory
     * exists first, and delete on a missing file just returns false.
     */
    public static void deleteMenu(String nome){
    	
    	/*
    	 * Apagar Tabela 
    	 */
    	
    	File mediaStorage = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/magicperfis");
         
       // Create the storage directory if it does not exist
       mediaStorage.mkdirs();
       
       File b = new File(mediaStorage, nome + ".mcbin");
       b.delete(); 

       /*
        * Apagar pasta de imagens
        */
   
       File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/magickeyimagens");
         
       mediaStorage.mkdirs();
       
       File f2 = new File(f, nome + "/");
       // The non-empty check keeps an empty name from naming the whole magickeyimagens directory,
       // which rm -r would then remove.
       if (nome.length() > 0 && f2.exists()) {
    	   	
    	   String nomeanterior =f2.getPath();

    	   // o caminho vai como um unico argumento para nao ser partido nos espacos
    	   String[] cmd = {"rm", "-r", nomeanterior};
    	            

    	   Runtime runtime = Runtime.getRuntime();
    	   try {
    	       // The path goes in as a single argument with no shell. The process is waited
    	       // for and then released.
    	       Process p = runtime.exec(cmd);
    	       try {
    	           p.waitFor();
    	       } catch (InterruptedException ie) {
    	           // Restores the interrupt flag so code further up the thread can still see it.
    	           Thread.currentThread().interrupt();
    	       } finally {
    	           p.destroy();
    	       }
    	   } catch (IOException ioe) {
    	   } 
       }
       
      
    }
/**
 * Holds the row's views, including the radio, so they are looked up once per inflated row.
 */
static class ViewHolder
{
    ImageButton imgDelete;
    TextView txtTitle;
    RadioButton rbCheck;
}
}
