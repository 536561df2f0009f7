/*
 * Binds an array of names to rows that hold a text and an icon, and picks the icon from the end of
 * each name.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

public class PastasAdapter extends ArrayAdapter<String>{        
    Context context; 
    int layoutResourceId;    
    String data[] = null;    
    public PastasAdapter(Context context, int layoutResourceId, String[] data) {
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
            holder.imgDelete = (ImageButton)row.findViewById(R.id.imgpasta);
            holder.txtTitle = (TextView)row.findViewById(R.id.tvpasta);
           
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }
       
        holder.txtTitle.setText(data[position]);
        // The icon is reset to the folder on every bind, so a recycled row does not keep a
        // previous row's icon.
        holder.imgDelete.setImageResource(R.drawable.folder);
        // The length test is strict, so a name that is exactly ptmc keeps the folder icon; a
        // longer name ending in ptmc gets the tables icon.
        if(data[position].length()>4){
        	if(data[position].substring(data[position].length()-4,data[position].length()).equals("ptmc")){
        		holder.imgDelete.setImageResource(R.drawable.tabelas_comunicacao);
        		
        	}
        }
        // This check is separate from the ptmc case, since ptmcutil does not end in ptmc; a name
        // ending in ptmcutil shows the contact icon.
        if(data[position].length()>8){
            if(data[position].substring(data[position].length()-8,data[position].length()).equals("ptmcutil")){
            	holder.imgDelete.setImageResource(R.drawable.contact);
            	
            }
          }
        
        return row;
    }
   
    static class ViewHolder
    {
        ImageButton imgDelete;
        TextView txtTitle;
    }
}
