/*
 * Static gateway to the race results web service. The main event table comes through Volley, while
 * sponsors, entrant searches and split times come through a shared AsyncHttpClient. Main and
 * sponsor tables sit in static fields that callers read after a JSONParserCallback reports
 * success. getJSONFromServer also caches the main table in SharedPreferences and records the sync
 * time that isTimeToUpdate checks against.
 */
package nz.rennotra.MobileEvents.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.rennotra.MobileEvents.MyApplication;
import nz.rennotra.MobileEvents.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	
	
	private static final String ENTRANTS_URL = "http://api.race-results.example/rest.cfm?apiKey=YOUR_API_KEY&event_id=6&tablename=Entrants";
	
	private static String SETTINGS_FILE_NAME = "nz.rennotra.fivepasses.server_response";
	
	public static final String SPONSORS_URL = "http://api.race-results.example/rest.cfm?apiKey=YOUR_API_KEY&event_id=6&tablename=sponsors";
	
	public static final String SPLITS_URL = "http://api.race-results.example/rest.cfm?apiKey=YOUR_API_KEY&event_id=6&tablename=Splits";
	
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	
	public static final String SERVER_URL = "http://api.race-results.example/rest.cfm?apiKey=YOUR_API_KEY&event_id=6";
	
	static JSONObject mainTable = null;
	
	static JSONObject sponsorTable = null;
	
	static Date timeSynced = null;
	
	static int periodInMinutesToSync = 0; 
	
	
	/**
	 * Compares the seconds since the last getJSONFromServer call with the configured period, which
	 * is read from resources once and then reused. With a 5-minute period, 301 seconds gives true
	 * and 300 gives false. timeSynced is set only by getJSONFromServer, so that must have run
	 * first.
	 */
	public static boolean isTimeToUpdate(Resources appRes) {
		if (periodInMinutesToSync == 0) {
			periodInMinutesToSync = appRes.getInteger(R.integer.JSON_UPDATE_PERIOD_IN_MINUTES);
		}
		
		long timePassedInSeconds = ( (new Date()).getTime() - timeSynced.getTime() ) / 1000;
		return timePassedInSeconds > periodInMinutesToSync * 60;
	}

	/**
	 * Returns null both when the column can't be read and when its text doesn't match the expected
	 * date pattern.
	 */
	public static Date parseDate(JSONArray row, int columnIndex) {
		try {
			String dateStr = row.getString(columnIndex);
			return JSONParser.parseDate(dateStr);
		} catch (JSONException e) {
			return null;
		} catch (ParseException e) {
			return null;
		}
	}
	
	public static Date parseDate(String dateStr) throws ParseException{
		//September, 01 2013 15:03:00
		SimpleDateFormat format = new SimpleDateFormat("LLLL, dd yyyy kk:mm:ss", Locale.US );
		return format.parse(dateStr);
	}

	public static JSONObject getSponsorsJSON(){
		return sponsorTable;
	}
	
	/**
	 * Splitting the URL and rebuilding it with the multi-argument URI constructor percent-encodes
	 * illegal characters, so a space in the path becomes %20. On failure the result is whatever
	 * was reached: empty if the column can't be read, or the raw string if it isn't a valid URL.
	 */
	public static String getUrlEncodedString(JSONArray row, int columnIndex) {
		String result = "";
		try{
			result = row.getString(columnIndex);
			URL url = new URL(result);
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());	
			result = uri.toURL().toString();
		} catch (JSONException e) {
		} catch (MalformedURLException e) {
		} catch (URISyntaxException e) {
		}
		return result;
		
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager 
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && 
				connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	/**
	 * The sponsor table is stored before onSuccess runs, so the handler can read it through the
	 * no-argument getSponsorsJSON.
	 */
	public static void getSponsorsJSON(JSONParserCallback handler) {
		httpClient.get(SPONSORS_URL, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				handler.onFailure();
			};
			
			@Override
			public void onSuccess(JSONObject jsonResponse) {
				sponsorTable = jsonResponse;
				handler.onSuccess();
			}
		});
	}
	
	/**
	 * The cached copy is loaded first, so mainTable can hold data even when no fresh response
	 * arrives. Without a network, onFailure is called before this method returns.
	 */
	public static void getJSONFromServer(final Context context, final JSONParserCallback handler) {
		timeSynced = new Date();
		SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		String responseStr = prefs.getString("SERVER_RESPONSE", "");		
    	// An empty string is the default for a missing key and means nothing is cached. An
    	// unparsable cached string leaves mainTable as it was.
    	if (responseStr.length() > 0) {
    		try {
				mainTable = new JSONObject(responseStr);
			} catch (JSONException e) {
				
			}
    	} 
    
    	if(isNetworkAvailable(context)){
	    	
	    	JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, 
	    			SERVER_URL, (JSONObject) null, 
	    			new Response.Listener<JSONObject>(){

						@Override
						public void onResponse(JSONObject response) {
							mainTable = response;
							SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
							// commit writes synchronously before onSuccess, so the cache is stored
							// by the time the caller reacts.
							prefs.edit().putString("SERVER_RESPONSE", mainTable.toString()).commit();
							handler.onSuccess();
						}
	    				
	    			}, 
	    			new Response.ErrorListener(){

						@Override
						public void onErrorResponse(VolleyError error) {
							handler.onFailure();
						}
	    				
	    			});
	    	MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    	} else {
    		handler.onFailure();
    	}
	}

	public static JSONObject getJSONFromServer() {
		return mainTable;
	}

	/**
	 * The search term is URL-encoded before being appended, so Jo Smith becomes Jo+Smith.
	 */
	public static void searchEntrants(String filterStr, JsonHttpResponseHandler handler) {
		final String SUFFIX = "&search=%s";
		String url = ENTRANTS_URL + String.format(SUFFIX, encodeQueryValue(filterStr));
		
		httpClient.get(url, handler);
	}

	public static RequestHandle getSplitData(String bibNumber, JsonHttpResponseHandler handler) {
		final String SUFFIX = "&bib=%s";
		String url = SPLITS_URL + String.format(SUFFIX, encodeQueryValue(bibNumber));
		
		return httpClient.get(url, handler);
	}	

	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Every Java platform must support UTF-8, so the wrapped exception is not expected in
			// practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
}
