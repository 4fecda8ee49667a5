/*
 * Lists race information entries by title and opens the chosen one in RaceInfoDetailsFragment.
 * onCreate takes the shared server JSON, reads the "DATA" array under RACE_INFO and keeps it in
 * jsonData. Each entry is itself an array whose fields sit at the RACEINFO_ positions. Titles are
 * added in array order starting at index 0, so a list position is also the index of its entry in
 * jsonData.
 */
package nz.rennotra.MobileEvents.RaceInfo;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.ListFragmentWithTitle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceInfoFragment extends ListFragmentWithTitle {

    // JSON data constants
    public static final String JSON_ID = "RACE_INFO";
    /**
     * Field positions inside each entry array. For example, entry.getString(1) is the title and
     * entry.getString(2) the HTML body.
     */
    public static final int RACEINFO_ID = 0;
    public static final int RACEINFO_TITLE = 1;
    public static final int RACEINFO_BODY = 2;
    public static final int RACEINFO_EVENT_ID = 3;
    public static final int RACEINFO_DATE_ADDED = 4;
    public static final int RACEINFO_DATE_AMENDED = 5;

    /**
     * Stays null if RACE_INFO or DATA is missing, and the list is then empty, so no click can
     * reach it.
     */
    private JSONArray jsonData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> items = new ArrayList<>();
        JSONObject jsonFromServer = JSONParser.getJSONFromServer();
        // A JSON error stops the loop, and the titles gathered before it are still shown.
        try {
            JSONObject raceInfo = jsonFromServer.getJSONObject(JSON_ID);
            jsonData = raceInfo.getJSONArray("DATA");
            int len = jsonData.length();
            for (int i = 0; i < len; ++i)
            {
                JSONArray entriesData = jsonData.getJSONArray(i);
                String title = entriesData.getString(RACEINFO_TITLE);
                items.add(title);
            }
        } catch (JSONException e) {
        }

        setListAdapter(new RaceInfoDrawerAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, items));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        try {
            JSONArray entriesData = jsonData.getJSONArray(position);
            String title = entriesData.getString(RACEINFO_TITLE);
            String body = entriesData.getString(RACEINFO_BODY);
            // If this comes back null, the details screen simply leaves the date blank.
            Date dateAdded = JSONParser.parseDate(entriesData, RACEINFO_DATE_ADDED);
            RaceInfoDetailsFragment detailsFragment = RaceInfoDetailsFragment.newInstance(title, body, dateAdded);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Putting the transaction on the back stack lets Back return to this list.
            transaction
                    .replace(R.id.content_frame, detailsFragment).addToBackStack("tag");
            transaction.commit();
        } catch (JSONException e){
        }
    }
}
