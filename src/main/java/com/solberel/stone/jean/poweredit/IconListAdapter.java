/*
 * Feeds a list dialog whose rows show a string with a drawable to its left, pairing strings and
 * icon resource ids by position.
 */
package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconListAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<Integer> icons;

    public IconListAdapter(Context context, String[] strings, Integer[] icons) {
        super(context, android.R.layout.select_dialog_item, strings);
        // icons needs at least as many entries as strings, since getView looks up the icon at each
        // row's index.
        this.icons = Arrays.asList(icons);
        this.context = context;
    }

    @Override
        public View getView(int index, View convertView, ViewGroup parent) {
        View view = super.getView(index, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setCompoundDrawablesWithIntrinsicBounds(icons.get(index), 0, 0, 0);
        textView.setCompoundDrawablePadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
        textView.setTextColor(context.getResources().getColor(R.color.button_text_color));
        textView.setTextSize(13);
        return view;
    }
}
