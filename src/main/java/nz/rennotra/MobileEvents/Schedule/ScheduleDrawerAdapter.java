/*
 * Builds one schedule row per item, inflating the given layout when no recycled row is offered.
 * The time view shows the item's date as a short time in the default locale, in the bold flat
 * font, and the title view shows its name in the flat font.
 */
package nz.rennotra.MobileEvents.Schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;
import nz.rennotra.MobileEvents.Utils.TimeUtils;

/**
 * Schedule rows for one day: the entry's short time and its title.
 */
public class ScheduleDrawerAdapter extends ArrayAdapter<ScheduleDrawerItem> {

    private final int layoutResID;

    public ScheduleDrawerAdapter(Context context, int layoutResourceID, List<ScheduleDrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
        }
        ScheduleDrawerItem item = getItem(position);
        TextView timeTextView = (TextView) view.findViewById(R.id.drawer_time);
        TextView titleTextView = (TextView) view.findViewById(R.id.drawer_title);
        FontUtils.setBoldFlatFont(getContext(), timeTextView);
        FontUtils.setFlatFont(getContext(), titleTextView);
        // Only the time of day is shown and the date part of getItemDate is dropped, so 9:00 on
        // two different days gives the same text.
        timeTextView.setText(TimeUtils.getShortTime(item.getItemDate()));
        titleTextView.setText(item.getItemName());
        return view;
    }
}
