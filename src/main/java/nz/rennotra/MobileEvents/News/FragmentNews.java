package nz.rennotra.MobileEvents.News;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.image.SmartImageTask;

import java.util.ArrayList;
import java.util.Date;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.ListFragmentWithTitle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News list, newest first. Each item wraps one DATA row whose columns are read with the NEWS_*
 * indices below.
 */
public class FragmentNews extends ListFragmentWithTitle {

	ArrayList<NewsDrawerItem> dataList;
	ProgressDialog progressDialog;

	private NewsDrawerAdapter adapter;
	private static final String JSON_ID = "NEWS";

	/**
	 * Column positions inside each NEWS DATA row. FragmentNewsDetails and NewsDrawerItem read
	 * entries with these same indices.
	 */
	public static final int NEWS_ID = 0;
	public static final int NEWS_TITLE = 1;
	public static final int NEWS_DESCRIPTION = 2;
	public static final int NEWS_DATE_ADDED = 3;
	public static final int NEWS_EVENT_ID = 4;
	public static final int NEWS_USER_ID = 5;
	public static final int NEWS_IMAGE = 6;
	public static final int NEWS_THUMB = 7;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		// The loading dialog is created once per fragment instance. It is closed when the adapter
		// reports that every thumbnail has loaded.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getResources().getString(R.string.loading), true);
		}
		dataList = new ArrayList<NewsDrawerItem>();
		JSONObject jsonFromServer = JSONParser.getJSONFromServer();
		try {
			JSONObject jsonObject = jsonFromServer.getJSONObject(JSON_ID);
			JSONArray entries = jsonObject.getJSONArray("DATA");
			int len = entries.length();

			dataList = new ArrayList<>();

			// Insertion sort by date. A new row goes before the first item it is strictly newer
			// than, so rows with equal dates keep server order. Dates 2, 5, 3 build [2], then [5,
			// 2], then [5, 3, 2]. Rows without a date go last, and a row that is not an array is
			// skipped alone.
			for (int i = 0; i < len; i++) {
				JSONArray entriesData = entries.optJSONArray(i);
				if (entriesData == null) {
					continue;
				}

				// Newest first: insert before the first older item, else append
				int insertPos = dataList.size();

				for (int j = 0; j < dataList.size(); j++) {
					NewsDrawerItem dataListItem = dataList.get(j);
					Date date1 = dataListItem.getNewsDate();
					Date date2 = JSONParser.parseDate(entriesData,
							NEWS_DATE_ADDED);
					if (date2 != null && (date1 == null || date2.after(date1))) {
						insertPos = j;
						break;
					}
				}
				dataList.add(insertPos, new NewsDrawerItem(entriesData));
			}

		} catch (JSONException e) {
		}

		// The adapter calls this once no shown row's thumbnail is still loading, or at once for an
		// empty list.
		adapter = new NewsDrawerAdapter(view.getContext(),
				R.layout.drawer_item_news, dataList,
				new SmartImageTask.OnCompleteListener() {
					@Override
					public void onComplete() {
						progressDialog.dismiss();
					}
				});
		
		setListAdapter(adapter);
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes dataList directly because the adapter wraps this same list. The raw row
		// goes to the details screen, and the back stack entry returns here on back.
		NewsDrawerItem drawerItem = dataList.get(position);
		FragmentNewsDetails fragment = FragmentNewsDetails.newInstance(drawerItem
				.getEntryDetails());

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_frame, fragment).addToBackStack("tag");

		transaction.commit();
	}

}
