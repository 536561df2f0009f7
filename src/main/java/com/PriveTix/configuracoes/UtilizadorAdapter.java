/*
 * Shows each user as a list row with a name, a radio button and a delete button, and turns taps on
 * the row into changes to the shared settings state. getView builds or recycles a row, keeps its
 * views in a ViewHolder tag, then binds the util at that position and attaches new listeners.
 * Selecting a name or checking its radio button stores the row's position in
 * Configuracoes.idutilizador and raises Configutil.refresh. Deleting a user asks for confirmation
 * first, then edits and saves Configuracoes.utilizadores.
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

public class UtilizadorAdapter extends ArrayAdapter<util> {

    Context context;
    int layoutResourceId;
    /**
     * getView reads rows by position from this array, which is the one given to the constructor,
     * not from Configuracoes.utilizadores.
     */
    util data[] = null;


    public UtilizadorAdapter(Context context, int layoutResourceId,
                             util[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // With no row to recycle, a new row is inflated and its views are looked up once and
        // stored in the tag. Recycled rows reuse that holder.
        if(row == null)
        {
            // The cast requires an Activity as the context; any other Context type throws
            // ClassCastException here.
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
        holder.txtTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Configuracoes.idutilizador = position;
                Configutil.refresh = true;
            }
        });

        // A recycled row still carries the listener from its previous position. Detaching it first
        // stops setChecked from firing that listener and selecting the wrong user.
        holder.rbCheck.setOnCheckedChangeListener(null);
        holder.rbCheck.setChecked(util.check);
        holder.rbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does nothing; only a row that becomes checked changes the selection.
                if(isChecked)
                {
                    Configuracoes.idutilizador = position;
                    Configutil.refresh = true;
                }
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is allowed only while more than one user exists, so this path never
                // empties the list. With one user left, a warning dialog is shown instead.
                if(Configuracoes.utilizadores.size() > 1) {
                    AlertDialog.Builder dialogDel = new AlertDialog.Builder(context);
                    dialogDel.setTitle(context.getString(R.string.perg_del_util));
                    dialogDel.setMessage(util.title);
                    dialogDel.setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The row position is used directly as the index into
                            // Configuracoes.utilizadores. The selection is then reset to the first
                            // user and the list is saved before the refresh flag is raised.
                            Configuracoes.utilizadores.remove(position);
                            Configuracoes.idutilizador = 0;
                            Configuracoes.gravar();
                            Configutil.refresh = true;
                        }
                    });
                    dialogDel.setNegativeButton(context.getString(R.string.nao), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    dialogDel.create().show();
                }else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.operacao_invalida));
                    builder.setMessage(context.getString(R.string.operacao_invalida_aviso));
                    builder.setNegativeButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }}
        });
        return row;
    }

    static class ViewHolder
    {
        ImageButton imgDelete;
        TextView txtTitle;
        RadioButton rbCheck;
    }

}
