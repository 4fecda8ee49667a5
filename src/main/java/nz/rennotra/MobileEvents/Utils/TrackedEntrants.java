/*
 * Keeps the entrants the user follows. Each one is a JSON object holding the entrant's info row,
 * their split data and the last update time in milliseconds. The list lives in one shared instance
 * and is mirrored to SharedPreferences as a single JSON array string. loadFromFile replaces memory
 * from storage, and every add, update or remove writes the whole list back. Entrants are matched
 * by the bib number in their info row.
 */
package nz.rennotra.MobileEvents.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import nz.rennotra.MobileEvents.Entrants.EntrantsFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackedEntrants {

	
	private static TrackedEntrants instance;
	private String SETTINGS_FILE_NAME = "nz.rennotra.fivepasses.tracked_entrants";
	
	private static String TRACKED_ENTRANTS_INFO = "INFO";
	private static String TRACKED_ENTRANTS_SPLIT_DATA = "SPLIT";
	private static String TRACKED_ENTRANTS_LAST_UPDATED = "LASTUPDATE";
	
	private ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	
	TrackedEntrants(){
	}
	
	public static TrackedEntrants sharedInstance(){
		if (instance == null) {
			instance = new TrackedEntrants();
		}
		return instance;
	}
	
	public int size(){
		return items.size();
	}
	
	/**
	 * Returns null when the entry lacks an info array. The index must lie between 0 and size() -
	 * 1.
	 */
	public JSONArray getEntrantInfo(int index){
		JSONArray res = null;
		try {
			res = items.get(index).getJSONArray(TRACKED_ENTRANTS_INFO);
		} catch (JSONException e) {}
		return res;
	}
	
	
	public JSONArray getSplitData(int index){
		JSONArray res = null;
		try{
			res = items.get(index).getJSONArray(TRACKED_ENTRANTS_SPLIT_DATA);
		} catch (JSONException e) {}
		return res;
	}

	/**
	 * Falls back to the current time when no timestamp is stored.
	 */
	public Date getLastUpdated(int index){
		Date res = new Date();
		try{
			res = new Date(items.get(index).getLong(TRACKED_ENTRANTS_LAST_UPDATED));
		} catch(JSONException e){}
		return res;
	}
	
	public void addOrUpdateEntrant(Context context, JSONArray entrantData, JSONArray splitData, Date lastUpdated){
		JSONObject trackedEntrant = new JSONObject();
		

		try {
			trackedEntrant.put(TRACKED_ENTRANTS_INFO, entrantData);
			trackedEntrant.put(TRACKED_ENTRANTS_SPLIT_DATA, splitData);
			trackedEntrant.put(TRACKED_ENTRANTS_LAST_UPDATED, lastUpdated.getTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// An existing entry with the same bib is replaced at its old position, so list order stays
		// stable; otherwise the entrant is appended.
		final int entrantIndex = getEntrantIndex(entrantData);
		if (entrantIndex != -1) {
			items.remove(entrantIndex);
			items.add(entrantIndex, trackedEntrant);
		} else {
			items.add(trackedEntrant);
		}
		
		//store items to settings file
		saveToFile(context);
	}
	
	public void loadFromFile(Context context){
		SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		String responseStr = prefs.getString("JSON", "");		
		
		// Clearing first makes this a reload rather than a merge. If the stored JSON is malformed,
		// entries read before the error are kept.
		items.clear();
		if (responseStr.length() > 0){
			try {
				JSONArray jsonArray = new JSONArray(responseStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject arrayItem = jsonArray.getJSONObject(i);
					items.add(arrayItem);
				}
			} catch (JSONException ex) {
			}
		}
		
	}
	
	private void saveToFile(Context context){
		//store items to settings file
		SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.get(i);
			jsonArray.put(item);
		}
		
		String jsonString = jsonArray.toString();
		
		edit.putString("JSON", jsonString).commit();
	}
	
	public void removeEntrant(Context context, String bibNumber){
		int entrantIndex = getEntrantIndex(bibNumber);
		if (entrantIndex != -1){
			items.remove(entrantIndex);
			
			// Nothing is written when the bib isn't tracked.
			saveToFile(context);
		}
	}
	
	public static boolean isEntrantTracked(JSONArray infoArray){
		return TrackedEntrants.sharedInstance().getEntrantIndex(infoArray) != -1;
	}
	
	public int getEntrantIndex(JSONArray infoArray){
		// A missing bib column becomes an empty string, which matches only stored entries whose
		// bib is also empty or missing.
		String bibNumber = infoArray.optString(EntrantsFragment.ENTRANTS_BIB, "");
		return getEntrantIndex(bibNumber);
	}
	
	
	/**
	 * Linear scan that returns the position of the first entry whose info array carries this bib.
	 * Entries without an info array are skipped.
	 */
	private int getEntrantIndex(String bibNumber){
		for (JSONObject trackedEntrant : items) {
			JSONArray entrantInfo = trackedEntrant.optJSONArray(TRACKED_ENTRANTS_INFO);
			if (entrantInfo != null && bibNumber.equals(entrantInfo.optString(EntrantsFragment.ENTRANTS_BIB))) {
				return items.indexOf(trackedEntrant);
			}
		}
		return -1;
	}
	
}
