/*
 * Shows one race entrant's details and split times, and lets the user track or untrack them. The
 * entrant arrives as a JSON array serialized into the fragment arguments; onCreateView parses it,
 * fills the header, shows any cached splits from the shared TrackedEntrants store, then starts a
 * network fetch. A successful response becomes lastSplitData and lastUpdatedDate, which drive the
 * list, the last-updated caption and, for tracked entrants, the stored copy. The track and tracked
 * buttons swap through an animation whose end re-derives their visibility from the tracked store.
 */
package nz.rennotra.MobileEvents.Entrants;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Date;

import nz.rennotra.MobileEvents.EventFeed.ListViewSwipeRefresh;
import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.ListFragmentWithTitle;
import nz.rennotra.MobileEvents.Utils.TimeUtils;
import nz.rennotra.MobileEvents.Utils.TrackedEntrants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrantsDetailsFragment extends ListFragmentWithTitle implements SwipeRefreshLayout.OnRefreshListener {
    private static final String EXTRA_ENTRANT_INFO = "entrant_info";

    /**
     * Column indexes into each row of the split data array; only SPLIT_NAME and SPLIT_DATA are
     * read here, as each row's title and detail.
     */
    public static final int SPLIT_ID = 1;
    public static final int SPLIT_EVENT_ID = 2;
    public static final int SPLIT_NAME = 3;
    public static final int SPLIT_DATA = 4;
    public static final int SPLIT_RECEIVED = 5;
    public static final int SPLIT_SORT = 6;

    Context context;
    JSONArray entrantInfo;
    /**
     * lastSplitData and lastUpdatedDate come together from the cache or a response; rendering and
     * tracking both require both to be non-null.
     */
    JSONArray lastSplitData;
    Date lastUpdatedDate;
    String entrantName;
    String entrantBib;
    String entrantCity;
    String entrantSection;
    TextView bibTextView;
    TextView nameTextView;
    TextView sectionTextView;
    TextView cityTextView;
    TextView lastUpdatedTextView;
    ListViewSwipeRefresh swipeRefreshLayout;
    RequestHandle requestHandle;
    Button trackedButton;
    Button trackButton;

    public static final EntrantsDetailsFragment createFragment(JSONArray entrantInfo)
    {
        EntrantsDetailsFragment f = new EntrantsDetailsFragment();

        Bundle bdl = new Bundle(1);
        // The JSONArray is stored as its string form because a Bundle cannot hold it directly;
        // getEntrantDetailsFromArguments parses it back.
        bdl.putString(EXTRA_ENTRANT_INFO, entrantInfo.toString());
        bdl.putString("title", ""); // Set to blank
        f.setArguments(bdl);

        return f;
    }

    private void getEntrantDetailsFromArguments() {
        String entrantInfoString = getArguments().getString(EXTRA_ENTRANT_INFO);
        try {
            entrantInfo = new JSONArray(entrantInfoString);
            // The display name joins first and last name with one space. If any lookup throws,
            // that field and those after it stay null, while entrantInfo keeps the parsed array.
            entrantName = entrantInfo.getString(EntrantsFragment.ENTRANTS_FIRSTNAME) + " " + entrantInfo.getString(EntrantsFragment.ENTRANTS_LASTNAME);
            entrantBib = entrantInfo.getString(EntrantsFragment.ENTRANTS_BIB);
            entrantCity = entrantInfo.getString(EntrantsFragment.ENTRANTS_CITY);
            entrantSection = entrantInfo.getString(EntrantsFragment.ENTRANTS_SECTION);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_entrantsdetails, container, false);
        context = view.getContext();

        // Must run before the text views are filled and before the tracked lookup, since both read
        // these fields.
        getEntrantDetailsFromArguments();

        bibTextView = (TextView) view.findViewById(R.id.bibTextView);
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        sectionTextView = (TextView) view.findViewById(R.id.sectionTextView);
        cityTextView = (TextView) view.findViewById(R.id.cityTextView);
        lastUpdatedTextView = (TextView) view.findViewById(R.id.lastUpdatedCaption);

        FontUtils.setBoldFlatFont(view.getContext(), nameTextView);
        FontUtils.setFlatFont(view.getContext(), sectionTextView);
        FontUtils.setFlatFont(view.getContext(), cityTextView);

        bibTextView.setText(entrantBib);
        nameTextView.setText(entrantName);
        cityTextView.setText(entrantCity);
        sectionTextView.setText(entrantSection);

        swipeRefreshLayout = (ListViewSwipeRefresh) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_list_view));

        TrackedEntrants trackedEntrants = TrackedEntrants.sharedInstance();
        // An index of -1 means the entrant is not tracked; otherwise the stored splits are shown
        // at once so the list is filled while the fetch runs.
        int trackedInd = trackedEntrants.getEntrantIndex(entrantInfo);
        if (trackedInd != -1)
        {
            lastSplitData = trackedEntrants.getSplitData(trackedInd);
            lastUpdatedDate = trackedEntrants.getLastUpdated(trackedInd);
            updateFromLastData();
        }

        updateDataFromInternet();

        trackButton = (Button) view.findViewById(R.id.trackButton);
        trackedButton = (Button) view.findViewById(R.id.trackedButton);

        // With firstRun true an untracked entrant gets neither button, since no split data may
        // exist yet to store.
        updateTrackedButtons(true);

		return view;
	}

    private void moveViews(final View view1, View view2) {
        final Animation slide1 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.tracked_button);
        final Animation slide2 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.tracked_button2);

        // Show both views for animation
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);

        // Only slide1's end is handled, and it plays on view2; updateTrackedButtons then sets the
        // final visibility from the tracked store, hiding whichever button no longer applies.
        slide1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                updateTrackedButtons(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The view being left plays the second animation and the view being shown plays the first.
        view1.startAnimation(slide2);
        view2.startAnimation(slide1);
    }

    private void updateTrackedButtons(boolean firstRun) {
        trackedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal needs only entrantInfo and goes by bib, passing an empty bib if that
                // field is absent.
                if (entrantInfo != null) {
                    moveViews(trackedButton, trackButton);

                    TrackedEntrants trackedEntrants = TrackedEntrants.sharedInstance();
                    trackedEntrants.removeEntrant(getView().getContext(), entrantInfo.optString(EntrantsFragment.ENTRANTS_BIB, ""));
                }
            }
        });
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking stores the current splits and time, so the tap does nothing until both
                // exist.
                if (entrantInfo != null && lastSplitData != null && lastUpdatedDate != null) {
                    moveViews(trackButton, trackedButton);

                    TrackedEntrants trackedEntrants = TrackedEntrants.sharedInstance();
                    trackedEntrants.addOrUpdateEntrant(getView().getContext(), entrantInfo, lastSplitData, lastUpdatedDate);
                }
            }
        });

        if (TrackedEntrants.isEntrantTracked(entrantInfo))
        {
            trackButton.setVisibility(View.GONE);
            trackedButton.setVisibility(View.VISIBLE);
        } else {
            // Only the first call, from onCreateView, keeps the track button hidden; later calls,
            // from a response or an animation end, show it for an untracked entrant.
            if (firstRun) {
                trackButton.setVisibility(View.GONE);
            } else {
                trackButton.setVisibility(View.VISIBLE);
            }
            trackedButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onStop work as a pair: the top padding and the action bar background
        // removed here are put back in onStop.
        View frame = getActivity().findViewById(R.id.content_frame);
        frame.setPadding(0, 0, 0, 0);
        ImageView headerImage = (ImageView) getView().findViewById(R.id.headerImage);
        // A random header is picked on each resume, so it can differ when returning to this
        // screen.
        headerImage.setImageResource(EntrantsFragment.getRandomHeaderResId(getView().getContext()));
        getActivity().findViewById(R.id.actionBarBackground).setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling the in-flight fetch when the screen stops; true allows interrupting a request
        // that is already running.
        if (requestHandle != null)
            requestHandle.cancel(true);

        // Puts back the 50dp top padding that onResume removed.
        View frame = getActivity().findViewById(R.id.content_frame);
        frame.setPadding(0, EntrantsFragment.convertDpToPixel(50, getActivity()), 0, 0);
        getActivity().findViewById(R.id.actionBarBackground).setVisibility(View.VISIBLE);
    }

    public void updateData(JSONObject response)
    {
        try {
            // The splits are read from response.TABLE.DATA. If either key is missing the exception
            // is printed and lastSplitData keeps its previous value, while the time below is still
            // set to now.
            JSONObject tableJSON = response.getJSONObject("TABLE");
            lastSplitData = tableJSON.getJSONArray("DATA");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        lastUpdatedDate = new Date();
        updateFromLastData();
        // Runs after rendering, and changes the stored copy only if the entrant is already
        // tracked.
        updateTrackedEntrantData();
    }

    private void updateFromLastData() {
        // Does nothing until both values exist, so with no cache and no response yet the caption
        // keeps its loading text.
        if (lastUpdatedDate != null && lastSplitData != null) {
            ArrayList<TitleDetailsDrawerItem> items = new ArrayList<TitleDetailsDrawerItem>();
            for (int i = 0; i < lastSplitData.length(); i++) {

                JSONArray splitItem;
                try {
                    // A malformed row is printed and skipped, so the list can be shorter than the
                    // data array.
                    splitItem = lastSplitData.getJSONArray(i);
                    String title = splitItem.getString(SPLIT_NAME);
                    String detail = splitItem.getString(SPLIT_DATA);

                    items.add(new TitleDetailsDrawerItem(title, detail));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            // A new adapter is built on each call rather than the previous one being updated.
            setListAdapter(new EntrantsDetailsDrawerAdapter(
                    context,
                    R.layout.drawer_item_titledetails,
                    items));

            // The caption is the lastUpdated string followed directly by the short time, with no
            // separator added here.
            lastUpdatedTextView.setText(getString(R.string.lastUpdated) + TimeUtils.getShortTime(lastUpdatedDate));
        }
    }

    private void updateTrackedEntrantData() {
        TrackedEntrants trackedEntrants = TrackedEntrants.sharedInstance();
        // Keeps a tracked entrant's stored splits current; an untracked entrant is not added here.
        if (trackedEntrants.getEntrantIndex(entrantInfo) != -1)
            trackedEntrants.addOrUpdateEntrant(getView().getContext(), entrantInfo, lastSplitData, lastUpdatedDate);
    }

    public void updateDataFromInternet()
    {
        // The spinner and loading caption are shown before the request starts, and both callbacks
        // clear the spinner.
        swipeRefreshLayout.setRefreshing(true);
        lastUpdatedTextView.setText(R.string.loading);
        requestHandle = JSONParser.getSplitData(entrantBib, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // isAdded skips the update when the fragment is no longer attached by the time the
                // response arrives, since getString and the views would then be unusable.
                if (isAdded()) {
                    // The track button is revealed here, before updateData stores the splits; its
                    // click handler checks for them only when tapped.
                    updateTrackedButtons(false);
                    swipeRefreshLayout.setRefreshing(false);
                    updateData(response);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                if (isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    // On failure the cached splits, if any, are re-rendered, which also replaces
                    // the loading caption with their time.
                    updateFromLastData();
                    FragmentWithTitle.showNoInternetDialog(EntrantsDetailsFragment.this, false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The pull-to-refresh gesture repeats the same fetch that onCreateView starts.
        updateDataFromInternet();
    }
}
