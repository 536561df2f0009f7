/*
 * Lists the contact names of a quick key's group, each row with a delete button that asks for
 * confirmation before removing that contact. getView reuses rows through a ViewHolder and hides
 * the button on the row titled with the add-contact label. A confirmed delete calls eliminarcont,
 * which rebuilds the contacts array of either the key being created (Configtecla.novo) or the
 * current user's selected key. It then sets Configtecla.refresh so the list is rebuilt.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

public class ContactoAdapter extends ArrayAdapter<Frases> {
    
    Context context; 
    int layoutResourceId;    
    Frases data[] = null;
    
    public ContactoAdapter(Context p_context, int p_layoutResourceId, Frases[] p_data) {
        super(p_context, p_layoutResourceId, p_data);
        this.layoutResourceId = p_layoutResourceId;
        this.context = p_context;
        this.data = p_data;
    }

	@SuppressLint("ViewHolder")
	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
       
        if(row == null)
        {            
            // The context must be an Activity, because the inflater is taken from it.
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
        // The add-contact row is a normal entry with its own position but no delete button; the
        // title match ignores case.
        if(util.title.equalsIgnoreCase(context.getString(R.string.adicionar_contacto))){
        	holder.imgDelete.setVisibility(View.INVISIBLE);
        }else{
        	holder.imgDelete.setVisibility(View.VISIBLE);
        }
       
        // A fresh listener is set on every bind so that position and util refer to the row now
        // shown, even in a reused view.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setTitle(context.getString(R.string.perg_del_cont));
				builder.setMessage(util.title);
				// Set up the buttons
				builder.setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// Deletion works by list position, so the order of data must match the
				    	// order of the contacts array being edited.
				    	eliminarcont(position);
				    	Configtecla.refresh=true;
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
	String[] straux;
    /**
     * Copies every contact except index j into a new array that is one shorter. For {A,B,C} and
     * j=1, the first loop copies A and the second moves C to index 1, giving {A,C}.
     */
    void eliminarcont(int j){
    	int i;
		// novo selects the key still being created; otherwise key idtecla of the current user is
		// changed in the loaded settings.
		if(Configtecla.novo){
			straux=new String[Configtecla.novatecla.grupo.contactos.length-1];
			 for ( i=0; i<j; i++ ) {
				 straux[i]=Configtecla.novatecla.grupo.contactos[i];
			 }
			for ( i=j+1; i<Configtecla.novatecla.grupo.contactos.length; i++ ) {
				 straux[i-1]=Configtecla.novatecla.grupo.contactos[i];
			 }
			Configtecla.novatecla.grupo.contactos=straux;
		}else{
			straux=new String[Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(Configtecla.idtecla).grupo.contactos.length-1];
			 for ( i=0; i<j; i++ ) {
				 straux[i]=Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(Configtecla.idtecla).grupo.contactos[i];
			 }
			for ( i=j+1; i<Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(Configtecla.idtecla).grupo.contactos.length; i++ ) {
				 straux[i-1]=Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(Configtecla.idtecla).grupo.contactos[i];
			 }
			Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(Configtecla.idtecla).grupo.contactos=straux;
		}
	 }
    static class ViewHolder
    {
        ImageButton imgDelete;
        TextView txtTitle;
    }
}
