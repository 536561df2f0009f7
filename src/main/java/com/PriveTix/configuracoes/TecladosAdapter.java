/*
 * Lists util entries, where the selected entry is the one named in the current user's nometeclado
 * field. Tapping a title or checking its radio writes that title and raises ConfigTeclado.refresh.
 * Deleting asks for confirmation, removes the entry's .mcbin file from MagicContact/Teclados
 * through deleteMenu, and moves the selection to another entry if the deleted one was selected.
 * Rows are bound with the same ViewHolder pattern as TabelasAdapter.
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

public class TecladosAdapter extends ArrayAdapter<util>{        
    Context context; 
    int layoutResourceId;    
    util data[] = null;
   
    public TecladosAdapter(Context context, int layoutResourceId, util[] data) {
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
        // Binding runs on every getView call, so each listener below captures this position's
        // util.
        final util util = data[position];
        holder.txtTitle.setText(util.title);
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).nometeclado=util.title;
		    			    	
		    	ConfigTeclado.refresh=true;
				
			}
		});
        // Detaching first keeps setChecked on a recycled row from firing the listener bound to its
        // previous item.
        holder.rbCheck.setOnCheckedChangeListener(null);
        holder.rbCheck.setChecked(util.check);
        holder.rbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking does nothing; only a check writes nometeclado.
				if(isChecked==true){										    	
					Configuracoes.utilizadores.get(Configuracoes.idutilizador).nometeclado=util.title;
			    			    	
			    	ConfigTeclado.refresh=true;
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
								  										  		
								  					// The first entry other than the deleted one becomes
								  					// the selection, and setting r to the length ends
								  					// the loop. A one-entry list leaves nometeclado on
								  					// the deleted title.
								  					Configuracoes.utilizadores.get(Configuracoes.idutilizador).nometeclado = data[r].title;
								  					r=data.length;
								  				}
								  							  							  		
											ConfigTeclado.refresh=true;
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
     * Deletes the named .mcbin file from MagicContact/Teclados under external storage; unlike
     * TabelasAdapter.deleteMenu, it removes no image folder. mkdirs makes sure the directory
     * exists, and delete on a missing file only returns false.
     */
    public static void deleteMenu(String nome){
    	
    	/*
    	 * Apagar Tabela 
    	 */
    	
    	File mediaStorage = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "MagicContact/Teclados");
         
       // Create the storage directory if it does not exist
       mediaStorage.mkdirs();
       
       File b = new File(mediaStorage, nome + ".mcbin");
       b.delete(); 
      
    }
    
/**
 * Holds the row's views so they are looked up once per inflated row.
 */
static class ViewHolder
{
    ImageButton imgDelete;
    TextView txtTitle;
    RadioButton rbCheck;
}
}
