/*
 * Builds one row per entry of the dictionary screen's Frases array and wires each row to edit or
 * delete the word at the same index in PriveTix's dictionary. Rows reuse FrasesAdapter's
 * ViewHolder for the word text and the delete button. Tapping the text opens a dialog prefilled
 * with the stored word, and OK replaces it through configDicionario.eliminar and then
 * inserepalavra. The button asks for confirmation and then calls eliminar. Neither dialog touches
 * the list directly: both set configDicionario.refresh, which the screen's timer polls to rebuild
 * the rows.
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

import com.PriveTix.PriveTix;
import com.PriveTix.Final.Teclado;
import com.Magickey.PriveTix.R;

/**
 * Rows of the dictionary editor, in PriveTix's dictionary order. Tapping a word edits it; the
 * button deletes it.
 */
public class DicionarioAdapter extends ArrayAdapter<Frases> {
    
    Context context; 
    int layoutResourceId;    
    /**
     * Row i was built from dictionary word i, so a row's position is used directly as the
     * dictionary index by both dialogs.
     */
    Frases data[] = null;
    
    public DicionarioAdapter(Context context, int layoutResourceId, Frases[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @SuppressLint("ViewHolder")
	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        FrasesAdapter.ViewHolder holder = null;
       
        if(row == null)
        {            
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new FrasesAdapter.ViewHolder();
            holder.imgDelete = (ImageButton)row.findViewById(R.id.imgdelete);
            holder.txtTitle = (TextView)row.findViewById(R.id.tvnome);
            
            row.setTag(holder);
        }
        else
        {
            holder = (FrasesAdapter.ViewHolder)row.getTag();
        }
        // title carries the " (weight)" suffix added by the screen, so it is only shown; the edit
        // box reads the bare word from palavra_final instead.
        final Frases util = data[position];
        holder.txtTitle.setText(util.title);
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setTitle(context.getString(R.string.edit_palavra));
				LinearLayout lay = new LinearLayout(context);
				final EditText input = new EditText(context);
				
				input.setText(Teclado.lerpalavra(PriveTix.palavra_final, position));
				
				lay.setOrientation(LinearLayout.VERTICAL);
				lay.addView(input);

				builder.setView(lay);

				builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// substitui a palavra: retira a antiga e insere a editada no seu lugar ordenado;
				    	// uma palavra que a inserção recusa (vazia ou com mais de 28 letras) deixa a antiga
				    	String nova = input.getText().toString().trim();
				    	// This repeats inserepalavra's own limits so a rejected word returns
				    	// before eliminar runs. If the edited word already exists elsewhere,
				    	// inserepalavra only adds 1 to that word's weight, so editing "casa" to an
				    	// existing "lar" removes "casa" and merges it into "lar". A genuinely new
				    	// word restarts at weight 10.
				    	if (nova.length() == 0 || nova.length() > 28)
				    		return;
				    	configDicionario.eliminar(position);
				    	configDicionario.inserepalavra(nova);
				    	// The list is not redrawn here; the screen's 500 ms timer sees this flag
				    	// and rebuilds every row with fresh positions.
				    	configDicionario.refresh=true;
				    }
				});
				builder.setNegativeButton(context.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.cancel();
				    }
				});

				builder.create().show();
			}
		});
       
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setTitle(context.getString(R.string.perg_del_palavra));
				builder.setMessage(util.title);
				builder.setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() { 
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	// position was captured when the row was bound; it stays valid because
				    	// every change sets refresh and causes the rows to be rebuilt.
				    	configDicionario.eliminar(position);
				    	configDicionario.refresh=true;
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
}
