/*
 * Lets the user search for entrants and keep a list of tracked entrants, shown in two tabs chosen
 * by a radio group. onCreateView wires the search button, the tab group and both lists, loads the
 * shared TrackedEntrants from file, and fills the tracked list. onClick starts a search through
 * JSONParser and opens a progress dialog, which updateResults or the failure handler later
 * dismisses. The latest response is kept in lastSearchResult, so returning to the search tab
 * rebuilds that list without a new request. Tapping a row in either list opens a details fragment,
 * and swiping a tracked row away stops tracking that entrant.
 */
package nz.rennotra.MobileEvents.Entrants;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Random;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.TrackedEntrants;
import nz.rennotra.MobileEvents.swipelistview.BaseSwipeListViewListener;
import nz.rennotra.MobileEvents.swipelistview.SwipeListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrantsFragment extends FragmentWithTitle implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener
{	
	/**
	 * Column indexes into an entrant's JSONArray row; ENTRANTS_BIB is the value used to identify
	 * an entrant when it stops being tracked.
	 */
	public static final int ENTRANTS_FIRSTNAME = 0;
	public static final int ENTRANTS_LASTNAME = 1;
	public static final int ENTRANTS_CITY = 2;
	public static final int ENTRANTS_BIB = 3;
	public static final int ENTRANTS_SECTION = 4;
	
	
	private EditText searchBox;
	private ListView searchResultsListView;
	private SwipeListView trackedEntrantListView;
	private RadioButton tab2Button;
	private ProgressDialog progressDialog;
	/**
	 * Null until the first search; replayed without the no-results alert whenever the search tab
	 * is selected again.
	 */
	private JSONObject lastSearchResult;
	private TrackedEntrants trackedEntrants;
    
    /**
     * Rounds to the nearest pixel: 80dp at density 1.5 gives 80*1.5+0.5 = 120.5, which the cast
     * truncates to 120.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        
        return (int) (dp * scale + 0.5f);
    }
    public void onResume()
    {
    	super.onResume();
    	
		ImageView headerImage = (ImageView)getView().findViewById(R.id.headerImage);
		headerImage.setImageResource(getRandomHeaderResId( getView().getContext()));
		
		// While this fragment is shown, the action bar background is hidden and the content frame
		// has no top padding; onStop puts back 50dp of padding and shows the background again.
		this.getActivity().findViewById(R.id.actionBarBackground).setVisibility(View.GONE);
		
		View contentFrame=this.getActivity().findViewById(R.id.content_frame);
		contentFrame.setPadding(0, 0, 0, 0);
    }
    public void onStop()
    {
    	super.onStop();
    	
		View contentFrame=this.getActivity().findViewById(R.id.content_frame);
		contentFrame.setPadding(0, convertDpToPixel(50, this.getView().getContext()), 0, 0);
		
		this.getActivity().findViewById(R.id.actionBarBackground).setVisibility(View.VISIBLE);
    }
    
    /**
     * Resolves the drawables named entrants_header1 through entrants_header9 by name and returns
     * one of the found ones at random; if none resolves, it returns entrants_header1.
     */
    public static int getRandomHeaderResId(Context context)
    {
        int headerResId=R.drawable.entrants_header1;
        
        ArrayList<Integer> images=new ArrayList<Integer>();
        
        for(int imgInd=1;imgInd<10;imgInd++)
        {
            String packageName = context.getResources().getResourcePackageName(R.drawable.entrants_header1);
            int resID = context.getResources().getIdentifier("entrants_header"+imgInd, "drawable", packageName);
            // getIdentifier returns 0 for a name with no resource, so gaps in the numbering are
            // skipped.
            if(resID!=0)
                images.add(resID);
        }
        
        if(images.size()>0)
        {
            Random randomGenerator = new Random();
            
            // nextInt(size) yields an index from 0 to size-1; with three headers found, only 0, 1
            // or 2 can be picked.
            int index = randomGenerator.nextInt(images.size());
            
            headerResId=images.get(index);
        }
        return headerResId;
    }

	@Override
	public void onClick(View v)
	{
		String searchString = searchBox.getText().toString();
		
		// An empty search box does nothing: no request is sent and no dialog is shown.
		if (searchString.length() > 0)
		{
            // set the search tab title to include the search string
			tab2Button.setText(getResources().getString(R.string.search) + " '" + searchString + "'");
			
			// start the search
            JSONParser.searchEntrants(searchString, new JsonHttpResponseHandler()
            {
				@Override
				public void onSuccess(JSONObject jsonResponse)
				{
					updateResults(jsonResponse, true);
				}
				
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse)
				{
					progressDialog.dismiss();
					
					showNoInternetDialog(EntrantsFragment.this, false);
				}
			});
			
			// show the loading dialog 
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.searching));
		}
	}
	
	private void showNoResultsAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(R.string.no_results);
		// A null listener means the OK button only closes the alert.
		builder.setPositiveButton(android.R.string.ok, null);
		
		AlertDialog dialog = builder.show();
		
		dialog.show();
	}
    
    /**
     * Builds one drawer item per tracked entrant, in TrackedEntrants order, and sets a fresh
     * adapter on the swipe list each time; any open progress dialog is closed first.
     */
    public void updateResultsFromTrackedEntrants()
    {
        // dismiss the progress dialog if there is one
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        
        // create the array of drawer items
        ArrayList<EntrantsDrawerItem> items = new ArrayList<EntrantsDrawerItem>();
        
        for(int ind=0,len=trackedEntrants.size();ind<len;ind++)
        {
            JSONArray entrantDetails=trackedEntrants.getEntrantInfo(ind);
            
            items.add(new EntrantsDrawerItem(entrantDetails));
        }
        
        EntrantsDrawerAdapter adapter = new EntrantsDrawerAdapter(getActivity(), R.layout.drawer_item_entrants, items);
        
        trackedEntrantListView.setAdapter(adapter);
        trackedEntrantListView.setRecyclerListener(new AbsListView.RecyclerListener()
        {
            @Override
            public void onMovedToScrapHeap(View view)
            {
            }
        });
    }
	
	/**
	 * Makes the search tab current, stores the response and lists one row per entry in TABLE.DATA.
	 * A null response, or one that fails to parse, leaves an empty list, and the alert appears
	 * only when showNoResultsAlert is true, as after a fresh search.
	 */
	public void updateResults(JSONObject jsonObject, boolean showNoResultsAlert)
    {		
		// switch the results tab back, if necessary
		tab2Button.setChecked(true);
		
		// save the last search result 
		lastSearchResult = jsonObject;
		
		// dismiss the progress dialog if there is one
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
		
        // create the array of drawer items
		ArrayList<EntrantsDrawerItem> items = new ArrayList<EntrantsDrawerItem>();
		
		if (jsonObject != null)
        {
	        try
	        {
	                
	        	// Expects {"TABLE":{"DATA":[[...],[...]]}}; a missing key throws before any row is
	        	// added, while a bad row mid-loop keeps the rows read so far.
	        	JSONArray jsonDataArray = jsonObject.getJSONObject("TABLE").getJSONArray("DATA");
	        	
	            for (int i=0; i<jsonDataArray.length(); i++)
	            {
	            	JSONArray rowJSONArray = jsonDataArray.getJSONArray(i);
	            	
	            	items.add(new EntrantsDrawerItem(rowJSONArray));
	            }
	        }
	        catch (JSONException ex)
	        {
	            ex.printStackTrace();
	        }
        }
		
		// if no results were returned, show an "alert"
		if (items.size() == 0 && showNoResultsAlert)
		{
			showNoResultsAlert();
		}
		
		// An empty item list makes the list show its empty view.
		searchResultsListView.setAdapter(new EntrantsDrawerAdapter(getActivity(), R.layout.drawer_item_entrants, items));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_entrants, container, false);
		
		Button button = (Button)view.findViewById(R.id.search_button);
		
		searchBox = (EditText)view.findViewById(R.id.search_edit_text);

		// Darkens the button with a translucent black filter while it is pressed and clears it on
		// release or cancel; returning false leaves the event unconsumed, so the click still
		// reaches onClick.
		button.setOnTouchListener(new View.OnTouchListener() {

			
	        @Override

	        public boolean onTouch(View v, MotionEvent event) {

	            switch (event.getAction()) {

	            case MotionEvent.ACTION_DOWN:

	                v.getBackground().setColorFilter(0x77000000,
	                        PorterDuff.Mode.SRC_ATOP);

	                v.invalidate();
	                break;

	            case MotionEvent.ACTION_CANCEL:

	            case MotionEvent.ACTION_UP:

	                v.getBackground().clearColorFilter();

	                v.invalidate();
	                break;

	            }

	            return false;

	        }

	    });
		
		
		
		button.setOnClickListener(this);
		
		tab2Button = (RadioButton)view.findViewById(R.id.tab2Button);
		
		RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.tabGroup);
		
		radioGroup.setOnCheckedChangeListener(this);
		
		// Reloads the shared tracked list from file on each view creation, before
		// updateResultsFromTrackedEntrants fills the list at the end of this method.
		trackedEntrants=TrackedEntrants.sharedInstance();
		
		trackedEntrants.loadFromFile(view.getContext());
		
		searchResultsListView = (ListView)view.findViewById(R.id.searchResultsListView);
		
		searchResultsListView.setEmptyView(view.findViewById(R.id.empty_list_view));
		
		searchResultsListView.setOnItemClickListener(this);
		
		trackedEntrantListView = (SwipeListView)view.findViewById(R.id.trackedEntrantsListView);
		 
		// Both lists share one empty view; onCheckedChanged changes its title to match the visible
		// tab.
		trackedEntrantListView.setEmptyView(view.findViewById(R.id.empty_list_view));
		
		
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        // The swipe offset is the screen width minus 80dp: a 1080 px screen at density 3 gives
        // 1080 - 240 = 840 px.
        float screenWidth = displayMetrics.widthPixels;
        final int swipeWidth=80;

        // shifting to the left, so that 80dp stay visible
        screenWidth-=EntrantsFragment.convertDpToPixel(swipeWidth, view.getContext());
        
		trackedEntrantListView.setOffsetLeft(screenWidth);
        
        trackedEntrantListView.setSwipeListViewListener(new BaseSwipeListViewListener()
        {
                 // Only the first dismissed position is handled. The row leaves the adapter first,
                 // and the entrant is then removed from tracking by its bib string.
                 @Override
                 public void onDismiss(int[] reverseSortedPositions)
                 {
                	 EntrantsDrawerAdapter adapter=(EntrantsDrawerAdapter) trackedEntrantListView.getAdapter();
                	 
                	 EntrantsDrawerItem drawerItem=adapter.getItem(reverseSortedPositions[0]);
                	 
                	 adapter.remove(drawerItem);
                	 
                	 // stop tracking the entrant, identified by its bib number
                	 TrackedEntrants.sharedInstance().removeEntrant(getActivity(), drawerItem.entrantInfo.optString(ENTRANTS_BIB));
                 }

                 // Tapping the front of a tracked row opens the same details view as a search
                 // result.
                 @Override
                 public void onClickFrontView(int position)
                 {
                	 // get the EntrantDrawerItem and the entrant JSON info 
                	 EntrantsDrawerItem drawerItem=(EntrantsDrawerItem)trackedEntrantListView.getAdapter().getItem(position);

                	 showEntrantDetails(drawerItem.entrantInfo);
                 }
        });
        
        updateResultsFromTrackedEntrants();
		return view;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id)
	{
		TextView emptyListViewTitleText = (TextView)getView().findViewById(R.id.empty_list_view_title);
		
		// Any checked id other than tab1Button is treated as the search tab.
		if (id == R.id.tab1Button)
		{
			emptyListViewTitleText.setText(R.string.no_entrants_tracked);
			updateResultsFromTrackedEntrants();
			trackedEntrantListView.setVisibility(View.VISIBLE);
			searchResultsListView.setVisibility(View.GONE);
		}
		else
		{
			emptyListViewTitleText.setText(R.string.no_entrants_found);
			// Passes false so that switching tabs never raises the no-results alert.
			updateResults(lastSearchResult,false);
			trackedEntrantListView.setVisibility(View.GONE);
			searchResultsListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		EntrantsDrawerItem drawerItem = (EntrantsDrawerItem)searchResultsListView.getAdapter().getItem(position);
		
		showEntrantDetails(drawerItem.getEntrantInfo());
	}
	
	/**
	 * Replaces the content frame with the details fragment and adds the transaction to the back
	 * stack, so Back returns to this screen.
	 */
	private void showEntrantDetails(JSONArray entrantInfo)
	{
		EntrantsDetailsFragment fragment = EntrantsDetailsFragment.createFragment(entrantInfo);
		FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.content_frame, fragment).addToBackStack("tag");
        transaction.commit();
	}
}
