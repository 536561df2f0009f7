/*
 * Lists Conrapid entries and shows each one's title and a description chosen by its type. Tapping
 * the title or the description opens Configtecla for that row's index. The delete button asks for
 * confirmation, then removes the entry at that index from the current user's teclasrapid list and
 * raises ConfigRapid.refresh.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.PriveTix.Conrapid;
import com.Magickey.PriveTix.R;

public class RapidAdapter extends ArrayAdapter<Conrapid>{        
    Context context; 
    int layoutResourceId;    
    Conrapid data[] = null;
    
    
    public RapidAdapter(Context context, int layoutResourceId, Conrapid[] data) {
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
            holder.txtdesq = (TextView)row.findViewById(R.id.tvdesc);
           
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }
       
        final Conrapid util = data[position];
        holder.txtTitle.setText(util.titulo);
        // The title and the description both start Configtecla with novo false and idtecla set to
        // this row's position, so the screen receives the row index rather than the object.
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Configtecla.class);
				i.putExtra("novo", false);
				i.putExtra("idtecla", position);		    			    
				context.startActivity(i);
				
			}
		});
        // tipo 0 to 3 maps to a description string; any other value sets no text on this bind.
        switch(util.tipo){
         case 0:
        	 holder.txtdesq.setText(context.getString(R.string.tipo_sms_loc));
        	 break;
        	 
         case 1:
        	 holder.txtdesq.setText(context.getString(R.string.tipo_sms));
        	 break;
        	 
         case 2:
        	 holder.txtdesq.setText(context.getString(R.string.tipo_call));
        	 break;
        	 
         case 3:
        	 holder.txtdesq.setText(context.getString(R.string.tipo_video));
        	 break;
 }
        holder.txtdesq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Configtecla.class);
				i.putExtra("novo", false);
				i.putExtra("idtecla", position);		    			    
				context.startActivity(i);
				
			}
		});
       
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						final AlertDialog.Builder alert = new AlertDialog.Builder(context);							 
								  
							 alert.setTitle(context.getString(R.string.perg_del_cont_rap));
							 alert.setMessage(util.titulo);		  

								  alert.setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
								  
										// The row position is used directly as the list index, and
										// List.remove shifts later entries down by one. The data
										// array is not changed here; refresh signals the screen.
										Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.remove(position);
								  	
										ConfigRapid.refresh=true;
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
 * Holds the row's three views so they are looked up once per inflated row.
 */
static class ViewHolder
{
	ImageButton imgDelete;
    TextView txtTitle;
    TextView txtdesq;
    
}
}
