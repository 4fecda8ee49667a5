/*
 * Lets ArrayAdapter build each row and put its string into the TextView with the given id, then
 * sets the flat font on that TextView.
 */
package nz.rennotra.MobileEvents.RaceInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nz.rennotra.MobileEvents.Utils.FontUtils;

/**
 * Race info titles in the flat Lato font.
 */
public class RaceInfoDrawerAdapter extends ArrayAdapter<String> {

    private final int textViewResourceId;

    public RaceInfoDrawerAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and sets its text, so the id passed to the
        // constructor must name a TextView inside that layout.
        View view = super.getView(position, convertView, parent);
        FontUtils.setFlatFont(getContext(), (TextView) view.findViewById(textViewResourceId));
        return view;
    }
}
