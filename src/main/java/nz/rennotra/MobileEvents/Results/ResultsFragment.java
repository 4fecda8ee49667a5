/*
 * Lists results links by title and opens the chosen link in ResultsDetailsFragment. onCreate reads
 * the "DATA" array under RESULTS_LINK from the shared server JSON and keeps it in jsonData. Each
 * entry is an array with the title at index 3 and the link at index 2. Titles are added in array
 * order, so a tapped position picks the matching entry in jsonData.
 */
package nz.rennotra.MobileEvents.Results;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.ListFragmentWithTitle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsFragment extends ListFragmentWithTitle {

    // JSON data constants
    public static final String JSON_ID = "RESULTS_LINK";
    /**
     * Field positions inside each entry array, matching the layout the server sends for a results
     * link.
     */
    public static final int RESULTS_ID = 0;
    public static final int RESULTS_EVENT_ID = 1;
    public static final int RESULTS_LINK = 2;
    public static final int RESULTS_TITLE = 3;

    /**
     * Stays null when RESULTS_LINK or DATA is missing, and the list is then empty.
     */
    private JSONArray jsonData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> items = new ArrayList<>();
        JSONObject jsonFromServer = JSONParser.getJSONFromServer();
        // A JSON error ends parsing, and the titles read so far still appear.
        try {
            JSONObject resultsLinks = jsonFromServer.getJSONObject(JSON_ID);
            jsonData = resultsLinks.getJSONArray("DATA");
            int len = jsonData.length();
            for (int i = 0; i < len; ++i)
            {
                JSONArray entriesData = jsonData.getJSONArray(i);
                String title = entriesData.getString(RESULTS_TITLE);
                items.add(title);
            }
        } catch (JSONException e) {
        }
        // The array is presized, so toArray fills it and returns that same array to
        // StringArrayAdapterWithFont.
        String[] arr = new String[items.size()];
        arr = items.toArray(arr);
        ArrayAdapter<String> adapter = new StringArrayAdapterWithFont(
                getActivity(),
                android.R.layout.simple_list_item_1,
                arr);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        try {
            JSONArray entriesData = jsonData.getJSONArray(position);
            // Only the link is passed on; the title is used only for the list row.
            String resultsLink = entriesData.getString(RESULTS_LINK);
            ResultsDetailsFragment detailsFragment = ResultsDetailsFragment.newInstance(resultsLink);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The back stack entry lets Back return to this list.
            transaction
                    .replace(R.id.content_frame, detailsFragment).addToBackStack("tag");
            transaction.commit();
        } catch (JSONException e){
        }
    }
}
