/*
 * Backs the news list. getView inflates a row once, keeps its three child views in a holder stored
 * as the view's tag, and fills in the title, thumbnail and date for each position. Every bound
 * thumbnail view joins loadingImages before its load starts, and its completion callback removes
 * it, so the listener passed in fires when the set drains.
 */
package nz.rennotra.MobileEvents.News;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;

/**
 * Binds news rows. It tracks the rows whose thumbnail is loading and notifies the listener each
 * time the last of them has completed, and at once for an empty list.
 */
public class NewsDrawerAdapter extends ArrayAdapter<NewsDrawerItem> {

	Context context;
	int layoutResID;
	List<NewsDrawerItem> drawerItemList;
	/**
	 * Keyed by the image view, not the position, so a recycled view is counted once however many
	 * rows it has shown.
	 */
	Set<SmartImageView> loadingImages;
	SmartImageTask.OnCompleteListener onCompleteListener;

	public NewsDrawerAdapter(Context context, int layoutResourceID,
			List<NewsDrawerItem> listItems, SmartImageTask.OnCompleteListener onCompleteListener) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
		this.loadingImages = new HashSet<SmartImageView>();
		this.onCompleteListener = onCompleteListener;
		// With no rows, getView never runs and no load would complete.
		if (listItems.size() == 0) {
			onCompleteListener.onComplete();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		DrawerItemHolder drawerHolder;

		if (view == null) {

			// The context must be an Activity, since the inflater is taken from it.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			drawerHolder = new DrawerItemHolder();

			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder.itemName = (TextView) view
					.findViewById(R.id.drawer_title);
			drawerHolder.itemTime = (TextView) view
					.findViewById(R.id.drawer_date);
			drawerHolder.icon = (SmartImageView) view
					.findViewById(R.id.drawer_icon);

			view.setTag(drawerHolder);
		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		NewsDrawerItem dItem = this.drawerItemList.get(position);

		FontUtils.setBoldFlatFont(view.getContext(), drawerHolder.itemName);

		drawerHolder.itemName.setText(dItem.getNewsTitle());
		final SmartImageView icon = drawerHolder.icon;
		// Added before the load starts, so the completion callback can always find and remove it.
		loadingImages.add(icon);
		drawerHolder.icon.setImageUrl(dItem.getNewsImageUrl(),
				new SmartImageTask.OnCompleteListener() {

					@Override
					public void onComplete() {
						// A rebound recycled row is tracked once, by its latest load.
						if (loadingImages.remove(icon) && loadingImages.isEmpty()) {
							onCompleteListener.onComplete();
						}
					}
				});

		Date date = dItem.getNewsDate();
		if (date != null) {
			DateFormat df = SimpleDateFormat.getDateInstance(
					SimpleDateFormat.LONG, Locale.getDefault());
			String dateText = df.format(date);
			FontUtils.setItalicFlatFont(view.getContext(), drawerHolder.itemTime);
			drawerHolder.itemTime.setText(dateText);
		} else {
			// Cleared because a recycled view may still show the date of the row it held before.
			drawerHolder.itemTime.setText("");
		}

		return view;
	}

	/**
	 * Child views of one row, cached in the view's tag so findViewById runs only when a row is
	 * first inflated.
	 */
	private static class DrawerItemHolder {
		TextView itemName;
		TextView itemTime;
		SmartImageView icon;
	}
}
