/*
 * Feeds a colour grid with the distinct background and text colours used by the buttons of the
 * menu at Comando.idcomando. The constructor rebuilds the shared static colorList, and getView,
 * getCount and getItem all read from it. Creating another adapter therefore replaces the list
 * under any grid still showing the first one.
 */
package com.PriveTix.comando;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapterCom extends BaseAdapter {
    private Context context;
    /**
     * Static, and cleared when an adapter is created, so it holds only the current menu's
     * colours. The contains checks keep each colour only once.
     */
    public static List<Integer> colorList = new ArrayList<Integer>();
    int colorGridColumnWidth;

    public ColorPickerAdapterCom(Context context) {
        this.context = context;
        // 50 dp is converted to pixels for the screen density, and each cell is a square of this
        // size.
        colorGridColumnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
                .getDisplayMetrics());

        colorList.clear();
        // Colours keep the order in which they first appear. For example, one button with
        // background 1 and text 2, then another with background 2 and text 3, gives the list [1,
        // 2, 3].
        for (int i =0; i < Comando.comandomeo.get(Comando.idcomando).botoes.size();i++){
            if (!colorList.contains(Comando.comandomeo.get(Comando.idcomando).botoes.get(i).Corfundo)){
                colorList.add(Comando.comandomeo.get(Comando.idcomando).botoes.get(i).Corfundo);
            }
            if (!colorList.contains(Comando.comandomeo.get(Comando.idcomando).botoes.get(i).Corletra)){
                colorList.add(Comando.comandomeo.get(Comando.idcomando).botoes.get(i).Corletra);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView box;
        if (convertView == null) {
            box = new ImageView(context);
            int s = colorGridColumnWidth;
            box.setLayoutParams(new AbsListView.LayoutParams(s, s));
        } else {
            box = (ImageView) convertView;
        }
        // A recycled view keeps its size, and only its colour and id change to match the position.
        box.setBackgroundColor(colorList.get(position));
        box.setId(position);
        return box;
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int position) {
        return colorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0, so callers tell items apart by position or through getItem.
        return 0;
    }
}
