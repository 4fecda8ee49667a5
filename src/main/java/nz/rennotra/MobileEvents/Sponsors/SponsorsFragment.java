/*
 * Shows the sponsors' images in a grid and opens a detail page for a tapped sponsor. onCreateView
 * first tries the sponsors JSON that JSONParser already holds. If there is none, it requests the
 * JSON with this fragment as the callback, and onSuccess retries the same load. Loading keeps each
 * TABLE.DATA row and its image URL in two lists with matching positions, hands the URLs to a
 * SponsorsGridAdapter, and starts a delayed progress dialog that the adapter's completion callback
 * dismisses through loadingCompleted.
 */
package nz.rennotra.MobileEvents.Sponsors;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.loopj.android.image.SmartImageTask;

import java.util.ArrayList;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.JSONParserCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorsFragment extends FragmentWithTitle implements AdapterView.OnItemClickListener, JSONParserCallback {

	public static final String JSON_ID = "TABLE";

	//Sponsor JSON Index
	public static final int SPONSORS_ID = 0;
	public static final int SPONSORS_EVENT_ID = 1;
	public static final int SPONSORS_TITLE = 2;
	public static final int SPONSORS_DESCRIPTION = 3;
	public static final int SPONSORS_WEB = 4;
	public static final int SPONSORS_IMAGE = 5;
	public static final int SPONSORS_ADDRESS = 6;
	public static final int SPONSORS_EMAIL = 7;
	public static final int SPONSORS_PHONE = 8;
	public static final int SPONSORS_SORT = 9;

	/**
	 * Milliseconds that loading may take before a progress dialog appears.
	 */
	private static final int PROGRESS_DIALOG_DELAY = 800;
	
	GridView gridView;

	ArrayList<JSONArray> sponsorsEntries;
	ArrayList<String> imageUrls;
	ProgressDialog progressDialog;
	
	SponsorsGridAdapter adapter;
	private boolean loadingCompleted;
	

	private boolean LoadSponsorData(View v) {
		JSONObject json = JSONParser.getSponsorsJSON();
		
		// Returning false tells onCreateView to request the data.
		if (json == null) return false;

		try {
			JSONArray dataArray = json.getJSONObject(JSON_ID).getJSONArray("DATA");
			int len = dataArray.length();
			sponsorsEntries = new ArrayList<JSONArray>(len);
			imageUrls = new ArrayList<String>();			

			for (int i = 0; i < len; ++i){
				JSONArray entry = dataArray.getJSONArray(i); 
				imageUrls.add(entry.getString(SPONSORS_IMAGE));
		 		
				sponsorsEntries.add(entry);
			}
			
			// Reset before the adapter is built, because an adapter with no URLs reports
			// completion from its constructor, and a reset after that would undo it.
			loadingCompleted = false;
	        showProgressWithDelay();
	        
			adapter = new SponsorsGridAdapter(v.getContext(), imageUrls, getPageParams().show_sponsor_details, new SmartImageTask.OnCompleteListener() {
				
				@Override
				public void onComplete() {
					loadingCompleted();
				}
			});
			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(this);
		}
		catch (JSONException e) {
		}
		// Also true when parsing fails, so no request is started in that case.
		return true;
	}

	public void loadingCompleted() {
		loadingCompleted = true;
		// Re-measures the grid now that the cell images have set their own sizes.
		gridView.requestLayout();
		if (progressDialog != null){
			progressDialog.dismiss();
		}
		gridView.setVisibility(View.VISIBLE);
	}


    private void showProgressWithDelay(){
    	// The tick interval is longer than the countdown, so no tick fires and only onFinish runs,
    	// after 800 ms.
    	new CountDownTimer(PROGRESS_DIALOG_DELAY, PROGRESS_DIALOG_DELAY+1) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // A load that finishes within the delay never shows a dialog; for example,
                // completion at 500 ms sets the flag before onFinish at 800 ms. A detached
                // fragment shows none either.
                if (!loadingCompleted && getActivity()!= null){
                progressDialog = ProgressDialog.show(getActivity(), "",
                		getResources().getString(R.string.loading), true);
                }
            }
    	}.start();
    	
	}
    
	/**
	 * The reply may arrive after the page was left. Its view is gone then, and a new view loads the
	 * kept sponsors or asks again.
	 */
	@Override
	public void onSuccess() {
		if (getView() != null) {
			LoadSponsorData(getView());
		}
	}
	
	@Override
	public void onFailure() {
		if (getView() == null) {
			return;
		}
		if (progressDialog != null){
			progressDialog.dismiss();
		}
		FragmentWithTitle.showNoInternetDialog(this, true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_sponsors, container, false);

		// The layout's root view is the grid itself.
		gridView = (GridView)v;
		
		if (!LoadSponsorData(v)){
			JSONParser.getSponsorsJSON(this);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Positions line up because both lists were filled in the same loop. Clicks only arrive
		// when the adapter enables items, that is, when show_sponsor_details is set.
		JSONArray clickedAdData = sponsorsEntries.get(position);
		
		 SponsorsDetailsFragment fragment = SponsorsDetailsFragment.newInstance(clickedAdData, imageUrls.get(position));
		 fragment.addTitle("Sponsor Info");
		 
		 FragmentManager fm = getFragmentManager();
		
		 FragmentTransaction t = fm.beginTransaction();
		
		 // Added to the back stack so the back key returns to the grid.
		 t.replace(R.id.content_frame, fragment).addToBackStack("tag");
		 t.commit();
		
	}

}
