/*
 * Fills side menu rows, inflating the given layout through the Activity's inflater when no
 * recycled row is offered and reusing the row otherwise. Each call looks up the title and icon
 * views again and sets the flat font.
 */
package nz.rennotra.MobileEvents;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nz.rennotra.MobileEvents.Utils.FontUtils;

/**
 * Side menu rows: the entry's name and its icon, which may be null.
 */
public class MainMenuDrawerAdapter extends ArrayAdapter<MainMenuDrawerItem> {

	Context context;
	int layoutResID;

	public MainMenuDrawerAdapter(Context context, int layoutResourceID, List<MainMenuDrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = ((Activity) context).getLayoutInflater().inflate(layoutResID, parent, false);
		}
		MainMenuDrawerItem item = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.drawer_title);
		FontUtils.setFlatFont(context, name);
		name.setText(item.getItemName());
		((ImageView) view.findViewById(R.id.drawer_icon)).setImageDrawable(item.getItemIcon());
		return view;
	}
}
