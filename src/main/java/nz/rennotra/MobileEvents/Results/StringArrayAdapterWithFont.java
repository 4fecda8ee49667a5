/*
 * Lets ArrayAdapter create and fill each row from a string array, then sets the flat font on it.
 */
package nz.rennotra.MobileEvents.Results;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import nz.rennotra.MobileEvents.Utils.FontUtils;

/**
 * Rows of a one-TextView layout in the flat Lato font.
 */
public class StringArrayAdapterWithFont extends ArrayAdapter<String> {

    public StringArrayAdapterWithFont(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No text view id is passed to the superclass, so the layout's root must itself be the
        // TextView for this cast to work.
        TextView view = (TextView) super.getView(position, convertView, parent);
        FontUtils.setFlatFont(getContext(), view);
        return view;
    }
}
