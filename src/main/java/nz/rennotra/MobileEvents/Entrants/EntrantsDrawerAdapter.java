/*
 * Binds EntrantsDrawerItem rows to a list layout using the view-holder pattern: the first bind of
 * a row view inflates it and caches its child views in a tag, and later binds reuse that cache.
 * Each bind resets the pressed state, fonts and three text fields. When the parent list is a
 * SwipeListView, the back view's delete button dismisses that row; otherwise the swipe-only views
 * are hidden.
 */
package nz.rennotra.MobileEvents.Entrants;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;
import nz.rennotra.MobileEvents.swipelistview.SwipeListView;

public class EntrantsDrawerAdapter extends ArrayAdapter<EntrantsDrawerItem> {

	Context context;
	int layoutResID;

	List<EntrantsDrawerItem> drawerItemList;

	public EntrantsDrawerAdapter(Context context, int layoutResourceID,
			List<EntrantsDrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final DrawerItemHolder drawerHolder;

		if (convertView == null) {
			// The context must be an Activity, since the inflater comes from it; any other context
			// fails this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			convertView = inflater.inflate(layoutResID, parent, false);
			drawerHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			drawerHolder.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
			drawerHolder.numberTextView = (TextView) convertView.findViewById(R.id.numberTextView);
            drawerHolder.deleteButton = (Button) convertView.findViewById(R.id.deleteButton);
            drawerHolder.frontViewSeparator = convertView.findViewById(R.id.frontViewSeparator);
            drawerHolder.backView = convertView.findViewById(R.id.back);
            drawerHolder.frontView = convertView.findViewById(R.id.front);
			convertView.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) convertView.getTag();
		}

        EntrantsDrawerItem dItem = drawerItemList.get(position);
        final View cView = convertView;

        // Clearing the pressed state on each bind keeps a reused row view from carrying over the
        // front view's pressed look.
        drawerHolder.frontView.setPressed(false);
        FontUtils.setBoldFlatFont(context, drawerHolder.nameTextView);
        drawerHolder.nameTextView.setText(dItem.getName());
        FontUtils.setFlatFont(context, drawerHolder.addressTextView);
        drawerHolder.addressTextView.setText(dItem.getAddress());
        FontUtils.setBoldFlatFont(context, drawerHolder.numberTextView);
        drawerHolder.numberTextView.setText(dItem.getNumber());

        if (parent instanceof SwipeListView) {
            // A new listener is set on every bind so it captures this call's position and row
            // view, not those of an earlier item shown in the same view.
            drawerHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SwipeListView listView = (SwipeListView) parent;
                    // The row view is recycled and open items are closed before dismiss removes
                    // the row at position.
                    listView.recycle(cView);
                    listView.closeOpenedItems();
                    listView.dismiss(position);
                }
            });
        } else {
            // Without swipe support the back view and its separator are hidden, leaving only the
            // front view.
            drawerHolder.frontViewSeparator.setVisibility(View.GONE);
            drawerHolder.backView.setVisibility(View.GONE);
        }

		return convertView;
	}

	private static class DrawerItemHolder {
        TextView nameTextView;
        TextView addressTextView;
        TextView numberTextView;
        Button deleteButton;
        View frontView;
        View backView;
        View frontViewSeparator;
	}
}
