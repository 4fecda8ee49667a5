/*
 * Fills an entrant's split rows from title and details pairs, with the title in the flat font and
 * the details in the bold flat font. Each row reads its item straight from drawerItemList, the
 * list given to the constructor, rather than through getItem.
 */
package nz.rennotra.MobileEvents.Entrants;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;

/**
 * Split rows of an entrant: the split's name and its time.
 */
public class EntrantsDetailsDrawerAdapter extends ArrayAdapter<TitleDetailsDrawerItem> {

	Context context;
	int layoutResID;

	/**
	 * This is the list passed to the constructor, and getView indexes it by position, so every
	 * position it is asked for must be a valid index into it.
	 */
	List<TitleDetailsDrawerItem> drawerItemList;

	public EntrantsDetailsDrawerAdapter(Context context, int layoutResourceID,
			List<TitleDetailsDrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DrawerItemHolder drawerHolder;

		// Caches the child views in the row's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			// Assumes context is an Activity; any other Context fails this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			convertView = inflater.inflate(layoutResID, parent, false);
			drawerHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			drawerHolder.detailsTextView = (TextView) convertView.findViewById(R.id.detailsTextView);
			convertView.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) convertView.getTag();
		}

		TitleDetailsDrawerItem dItem = drawerItemList.get(position);

		// Fonts are set on every call, not only when a row is inflated, so new and recycled rows
		// both get them.
		FontUtils.setFlatFont(context, drawerHolder.titleTextView);
		drawerHolder.titleTextView.setText(dItem.getTitle());
		FontUtils.setBoldFlatFont(context, drawerHolder.detailsTextView);
		drawerHolder.detailsTextView.setText(dItem.getDetails());

		return convertView;
	}

	/**
	 * Holds the two TextViews found once when a row is inflated, and is stored as that row's tag.
	 */
	private static class DrawerItemHolder {
		TextView titleTextView;
		TextView detailsTextView;
	}
}
