package nz.rennotra.MobileEvents.Schedule;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.ListFragmentWithTitle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for taps on the next and previous day buttons.
 */
public class ScheduleFragment extends ListFragmentWithTitle implements View.OnClickListener {

    /**
     * Position in dataLists of the day on screen. updateListIndex keeps it between 0 and size - 1.
     */
    private int dataListIndex = 0;


    // The adapter for the drawer list
    private ScheduleDrawerAdapter adapter;
    // Each dataList entry contains entries which occur on the same day
    ArrayList<ArrayList<ScheduleDrawerItem>> dataLists;

    // JSON data constants
    public static final String JSON_ID = "SCHEDULE";
    /**
     * Field positions inside each schedule entry array. ScheduleDetailsFragment reads the title,
     * body, location and address through these too.
     */
    public static final int SCHEDULE_ID = 0;
    public static final int SCHEDULE_EVENT_ID = 1;
    public static final int SCHEDULE_ITEM_DATE = 2;
    public static final int SCHEDULE_TITLE = 3;
    public static final int SCHEDULE_BODY = 4;
    public static final int SCHEDULE_MAP_LOCATION = 5;
    public static final int SCHEDULE_ADDRESS = 6;

    private TextView dayTextView;
    private TextView monthTextView;
    private Button nextButton;
    private Button prevButton;

    public void updateListIndex(int value) {
        // With no dated entry there is no day to show, so both buttons are hidden.
        if (dataLists.isEmpty()) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            return;
        }
        // Clamps into range. With 3 days, a value of 5 becomes 2 and a value of -1 becomes 0.
        dataListIndex = Math.max(value,0);
        dataListIndex = Math.min(dataListIndex, dataLists.size() - 1);
        // The first day hides Previous and the last day hides Next, so a single day hides both.
        if (dataListIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (dataListIndex == dataLists.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // Needs getView(), so this runs only after onCreateView has built the view.
        adapter = new ScheduleDrawerAdapter(this.getView().getContext(), R.layout.drawer_item_schedule, dataLists.get(dataListIndex));
        setListAdapter(adapter);

        getListView().setAdapter(adapter);

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        // get(0) always exists, because a day list is created only together with its first item.
        // The heading uses that item's date.
        Date currentDate = dataLists.get(dataListIndex).get(0).getItemDate();
        dayTextView.setText(sdf.format(currentDate));
        sdf = new SimpleDateFormat("- d LLL");
        monthTextView.setText(sdf.format(currentDate));
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            // The increment or decrement writes dataListIndex before updateListIndex clamps it, so
            // an out-of-range value is corrected inside.
            updateListIndex(++dataListIndex);
        } else if (view == prevButton) {
            updateListIndex(--dataListIndex);
        }
    }

    /**
     * Compares year, month and day as text in the default time zone. Two times on the same date
     * match, but the same date in different years does not.
     */
    public Boolean sameDayOfYear(Date date1, Date date2) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date1).equals(fmt.format(date2));
    }

    /**
     * Throws when the date field is missing or unparsable. The caller then drops that one entry.
     */
    public static Date parseScheduleDate(JSONArray entryData) throws ParseException, JSONException {
        // get the item date string
        String date = entryData.getString(ScheduleFragment.SCHEDULE_ITEM_DATE);
        return JSONParser.parseDate(date);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_schedule, container, false);

        dayTextView = (TextView)view.findViewById(R.id.dayView);
        monthTextView = (TextView)view.findViewById(R.id.monthView);

        // Set flat fonts
        FontUtils.setFlatFont(view.getContext(), dayTextView);
        FontUtils.setFlatFont(view.getContext(), monthTextView);

        nextButton = (Button)view.findViewById(R.id.nextButton);
        prevButton = (Button)view.findViewById(R.id.prevButton);

        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        // dataLists is rebuilt on every onCreateView, while dataListIndex keeps its old value, so
        // a re-created view reopens on the same day if it still exists.
        JSONObject data = JSONParser.getJSONFromServer();
        dataLists = new ArrayList<>();
        try {
            JSONObject schedules = data.getJSONObject(JSON_ID);
            JSONArray entries = schedules.getJSONArray("DATA");
            int len = entries.length();

            // Days are kept in order of first appearance, not sorted by date. Items within a day
            // keep the server's order. An entry of the wrong shape or with a bad date is dropped
            // alone.
            for (int i = 0; i < len; ++i) {
                try {
                    JSONArray entriesData = entries.getJSONArray(i);
                    String title = entriesData.getString(SCHEDULE_TITLE);
                    Date parsedDate = parseScheduleDate(entriesData);
                    ArrayList<ScheduleDrawerItem> foundDayList = null;
                    // Each entry is checked only against the first item of each existing day.
                    for (int listInd = 0; listInd < dataLists.size(); ++listInd) {
                        ArrayList<ScheduleDrawerItem> dayList = dataLists.get(listInd);
                        ScheduleDrawerItem item = dayList.get(0);
                        if (sameDayOfYear(parsedDate, item.getItemDate())) {
                            foundDayList = dayList;
                            break;
                        }
                    }
                    // For entries dated day 1, day 2, day 1, this gives the lists [[first, third],
                    // [second]].
                    if (foundDayList == null) {
                        foundDayList = new ArrayList<>();
                        dataLists.add(foundDayList);
                    }
                    foundDayList.add(new ScheduleDrawerItem(entriesData, title, parsedDate));
                } catch (ParseException | JSONException ignored) {
                }
            }
        } catch (JSONException ignored) {
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set the views and dataLists, which updateListIndex depends
        // on.
        updateListIndex(dataListIndex);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the current day's list, the same list the adapter was built from in
        // updateListIndex.
        ScheduleDrawerItem drawerItem = dataLists.get(dataListIndex).get(position);
        ScheduleDetailsFragment scheduleFragment = ScheduleDetailsFragment.newInstance(drawerItem.getEntryDetails());
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The back stack entry lets Back return to this schedule view.
        transaction
                .replace(R.id.content_frame, scheduleFragment).addToBackStack("tag");
        transaction.commit();
    }
}
