/*
 * Builds each checklist row by inflating the constructor's layout, or reusing a recycled row, then
 * filling in the name and box image of the item at that position. The font is set on every call,
 * so recycled rows keep it too.
 */
package nz.rennotra.MobileEvents.CheckList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;

/**
 * Checklist rows: the item's name and a ticked or empty box.
 */
class CheckListDrawerAdapter extends ArrayAdapter<CheckListDrawerItem> {

    private final int layoutResID;

    public CheckListDrawerAdapter(Context context, int layoutResourceID, List<CheckListDrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
        }
        CheckListDrawerItem item = getItem(position);
        TextView nameTextView = (TextView) view.findViewById(R.id.drawer_title);
        ImageView checkImageView = (ImageView) view.findViewById(R.id.checkImageView);
        FontUtils.setFlatFont(getContext(), nameTextView);
        nameTextView.setText(item.getItemName());
        // The box image is chosen from the item's checked flag on every call, so a recycled row
        // never keeps the previous item's box.
        checkImageView.setImageResource(item.isItemChecked() ? R.drawable.checklist_ticked : R.drawable.checklist_unticked);
        return view;
    }
}
