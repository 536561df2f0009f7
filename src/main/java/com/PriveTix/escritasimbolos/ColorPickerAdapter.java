/*
 * Supplies a grid of square colour swatches taken from the colours used by the buttons of the
 * current menu. The constructor fills the shared colorList from TabelasComu.menuprincipal at index
 * TabelasComu.idmenu. getCount, getItem and getView all read that same list, so building a newer
 * adapter also changes what older instances show.
 */
package com.PriveTix.escritasimbolos;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is static, so it is shared by all instances. It is cleared when an adapter is
     * created, so it holds only the current menu's colours.
     */
    public static List<Integer> colorList = new ArrayList<>();
    int colorGridColumnWidth;

    public ColorPickerAdapter(Context context) {
        this.context = context;
        // Converts 50 dp to pixels for the side of each swatch; at a display density of 2.0 this
        // gives 100 px.
        colorGridColumnWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context
                        .getResources().getDisplayMetrics());
        colorList.clear();
        // Each button adds its background colour and then its letter colour, skipping any value
        // already in the list. The list therefore keeps first-seen order with no duplicates:
        // buttons with colours A/B and B/C give A, B, C. A menu with no buttons leaves the list
        // empty.
        for (int i = 0; i < TabelasComu.menuprincipal.get(TabelasComu.idmenu).botoes.size(); i++) {
            if (!colorList.contains(TabelasComu.menuprincipal.get(TabelasComu.idmenu).botoes.get(i).Corfundo)) {
                colorList.add(TabelasComu.menuprincipal.get(TabelasComu.idmenu).botoes.get(i).Corfundo);
            }
            if (!colorList.contains(TabelasComu.menuprincipal.get(TabelasComu.idmenu).botoes.get(i).Corletra)) {
                colorList.add(TabelasComu.menuprincipal.get(TabelasComu.idmenu).botoes.get(i).Corletra);
            }
        }
    }

    public int getCount() {
        return colorList.size();
    }

    public Object getItem(int position) {
        return colorList.get(position);
    }

    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = null;
        // New swatches get square layout params, while recycled views already have them and only
        // need their colour and id reset.
        if (convertView == null) {
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams
                    (colorGridColumnWidth, colorGridColumnWidth));
        } else {
            view = (ImageView) convertView;
        }
        view.setBackgroundColor(colorList.get(position));
        // Setting the id to the position lets the index be read back from the view itself.
        view.setId(position);
        return view;
    }

}
