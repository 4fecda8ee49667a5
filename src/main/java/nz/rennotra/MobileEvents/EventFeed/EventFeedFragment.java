/*
 * Shows the event feed as a list built from Parse query results. The first load reads only the
 * Parse cache, then steps through the rows, fetching Instagram details one at a time through the
 * completion callback. Once every row is complete, a cache pass triggers a network reload, while a
 * network pass stamps the header and stops the refresh spinner. Each reload starts a timer that
 * shows a no-internet message if the current query has not answered. Swipe refresh and the
 * load-more button both start network reloads.
 */
package nz.rennotra.MobileEvents.EventFeed;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.ListFragmentWithTitle;
import nz.rennotra.MobileEvents.Utils.TimeUtils;

public class EventFeedFragment extends ListFragmentWithTitle implements InstagramImageInfoCompleteCallback, SwipeRefreshLayout.OnRefreshListener {
    TextView header;
    private EventFeedDrawerAdapter adapter;
    ArrayList<EventFeedDrawerItem> dataList;
    ListViewSwipeRefresh swipeRefreshLayout;
    /**
     * Grows by EVENT_FEED_ITEMS_LIMIT each time load more is pressed; the query asks for one extra
     * row.
     */
    private int eventObjectsLimit = EVENT_FEED_ITEMS_LIMIT;
    /**
     * Mode of the reload in progress; the row fetches and the end-of-pass branch read it.
     */
    private boolean useCacheOnly;
    /**
     * The most recent query; callbacks from older queries compare against it and stop.
     */
    private ParseQuery<ParseObject> lastParseQuery;
    private final static int TIME_OUT_SECONDS = 15; // 15 seconds

    Handler timeOutHandler = new Handler();
    /**
     * Runs only if the current query has not answered within TIME_OUT_SECONDS, and does nothing
     * once the activity is gone.
     */
    Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isViewDetached()) {
                setNoInternetConnection();
            }
        }
    };

    //Parse constants
    public final static String EVENT_FEED_CLASS_NAME = "eventfeed";
    public final static String EVENT_FEED_FIELD_HEADER = "header";
    public final static String EVENT_FEED_FIELD_PHOTO = "photo";
    public final static String PHOTO_FIELD_IMAGE = "image";
    public final static String EVENT_FEED_FIELD_HEADER_TITLE = "title";
    public final static String EVENT_FEED_FIELD_HEADER_ICON = "icon";
    public final static String EVENT_FEED_FIELD_CONTENT = "content";
    public final static String EVENT_FEED_FIELD_TYPE = "TYPE";
    public final static String EVENT_FEED_FIELD_FEED_TIME = "Feed_time";
    public final static String EVENT_FEED_TYPE_VALUE_PHOTO = "photo";
    public final static String EVENT_FEED_TYPE_VALUE_TEXT = "text";
    public final static String EVENT_FEED_TYPE_VALUE_INSTA = "insta";
    public final static String EVENT_FEED_TYPE_VALUE_PUSH = "push";
    public final static String EVENT_FEED_TYPE_VALUE_SPONSOR = "sponsor";
    public final static int EVENT_FEED_ITEMS_LIMIT = 15;



    private boolean LoadEventsData(View view) {
        return true;
    }

    /**
     * The fragment has no activity after detaching, so UI updates and getString calls are skipped
     * then.
     */
    private boolean isViewDetached() {
        return getActivity() == null;
    }

    @Override
    public void onInstagramImageInfoComplete() {
        if (isViewDetached()) {
            return;
        }

        // Finds the first row still waiting. Starting its fetch and returning means this method
        // runs again when that fetch completes, so rows load in list order, one at a time.
        Iterator<EventFeedDrawerItem> i = dataList.iterator();
        while (i.hasNext()) {
            EventFeedDrawerItem eventFeedDrawerItem = i.next();
            if (!eventFeedDrawerItem.isCompleted) {
                eventFeedDrawerItem.fetchInstagramInfoIfNecessary(useCacheOnly);
                return;
            }
        }

        // Reached only when no row is pending, including when the list is empty.
        if (useCacheOnly) {
            reloadData(false);
        } else {
            Date date = new Date();
            header.setText(getString(R.string.lastUpdated) + TimeUtils.getShortTime(date));
            swipeRefreshLayout.setRefreshing(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void setNoInternetConnection() {
        header.setText(getString(R.string.no_internet_connection));
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_eventfeed, container, false);
        ListView list = (ListView) rootView.findViewById(android.R.id.list);
        list.setEmptyView(rootView.findViewById(R.id.empty_list_view));
        // The layout's root view is the ListViewSwipeRefresh itself.
        swipeRefreshLayout = (ListViewSwipeRefresh) rootView;
        swipeRefreshLayout.setOnRefreshListener(this);
        header = (TextView) rootView.findViewById(R.id.headerCaption);
        dataList = new ArrayList<>();
        adapter = new EventFeedDrawerAdapter(getActivity(), dataList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreItems();
            }
        });
        setListAdapter(adapter);
        // Reading only the cache first shows stored rows quickly; the network reload follows once
        // that pass completes.
        reloadData(true);
        return rootView;
    }

    @Override
    public void onRefresh() {
        reloadData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void reloadData(boolean useCacheOnly) {
        this.useCacheOnly = useCacheOnly;
        header.setText(R.string.loading);

        lastParseQuery = ParseQuery.getQuery(EVENT_FEED_CLASS_NAME);
        lastParseQuery.include(EVENT_FEED_FIELD_HEADER);
        lastParseQuery.include(EVENT_FEED_FIELD_PHOTO);

        lastParseQuery.orderByDescending(EVENT_FEED_FIELD_FEED_TIME);
        // Asking for one row over the limit shows whether more exist. With a limit of 15 the query
        // asks for 16, and a 16th result turns on the load-more button.
        lastParseQuery.setLimit(eventObjectsLimit + 1);

        if (useCacheOnly) {
            lastParseQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
        } else {
            lastParseQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        }

        // Removing first keeps a single pending timeout, restarted by each reload.
        timeOutHandler.removeCallbacks(timeOutRunnable);
        timeOutHandler.postDelayed(timeOutRunnable, TIME_OUT_SECONDS * 1000);

        final ParseQuery<ParseObject> query = lastParseQuery;
        lastParseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // A later query replaced this one: its answer and timer are the later one's.
                if (query != lastParseQuery) {
                    return;
                }
                timeOutHandler.removeCallbacks(timeOutRunnable);

                if (isViewDetached()) {
                    return;
                }

                if (e == null) {
                    dataList.clear();

                    for (ParseObject object : parseObjects) {
                        dataList.add(new EventFeedDrawerItem(object, EventFeedFragment.this));
                    }
                    // The extra row stays in the list and carries the button.
                    if (parseObjects.size() > eventObjectsLimit) {
                        dataList.get(dataList.size() - 1).showLoadMoreButton = true;
                    }

                    // Starts the per-row Instagram fetch chain; with no Instagram rows it finishes
                    // at once.
                    onInstagramImageInfoComplete();

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    // A failed cache read falls through to a network reload instead of showing an
                    // error.
                    if (!EventFeedFragment.this.useCacheOnly) {
                        setNoInternetConnection();
                    } else {
                        reloadData(false);
                    }
                }
            }
        });

    }

    void loadMoreItems() {
        // For example, 15 becomes 30, so the next query requests 31 rows.
        eventObjectsLimit += EVENT_FEED_ITEMS_LIMIT;
        reloadData(false);
    }
}
