/*
 * Wraps one raw news row from the server JSON and reads its columns by the FragmentNews index
 * constants. The title falls back to an empty string, and the row itself is handed unchanged to
 * the detail screen.
 */
package nz.rennotra.MobileEvents.News;

import java.util.Date;

import nz.rennotra.MobileEvents.Utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsDrawerItem {
	
	JSONArray entryDetails;
	
	public NewsDrawerItem(JSONArray entryDetails) {
		this.entryDetails = entryDetails;
	}

	public String getNewsImageUrl() {
		return JSONParser.getUrlEncodedString(entryDetails, FragmentNews.NEWS_THUMB);
	}
	
	public String getNewsTitle() {
		String s = "";
		try {
			s = entryDetails.getString(FragmentNews.NEWS_TITLE);
		} catch (JSONException e) {
			
		}
		return s;
	}
	
	public Date getNewsDate() {
		return JSONParser.parseDate(entryDetails, FragmentNews.NEWS_DATE_ADDED);
	}
	
	public JSONArray getEntryDetails() {
		return entryDetails;
	}
}
