/*
 * Shows one race information entry: its title, an HTML body whose links can be tapped, and the
 * date it was added. Callers build it with newInstance, which packs the three values into the
 * argument bundle, and onCreateView reads them back each time the view is made. Because the
 * framework keeps the argument bundle when it re-creates a fragment, the entry is not lost on
 * re-creation.
 */
package nz.rennotra.MobileEvents.RaceInfo;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;

public class RaceInfoDetailsFragment extends Fragment {

    /**
     * Read from the arguments on each onCreateView. When it is null, the date text keeps whatever
     * the layout gives it.
     */
    private Date dateAdded;

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_DATE = "date";

    /**
     * The Date goes in as a Serializable because Bundle has no Date type, and onCreateView casts
     * it back.
     */
    public static RaceInfoDetailsFragment newInstance(String title, String body, Date dateAdded) {
        RaceInfoDetailsFragment fragment = new RaceInfoDetailsFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_BODY, body);
        bundle.putSerializable(EXTRA_DATE, dateAdded);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this constructor, so every value must come from
     * the arguments.
     */
    public RaceInfoDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_raceinfo_details, container, false);
        // Get arguments
        dateAdded = (Date)getArguments().getSerializable(EXTRA_DATE);
        // set view references
        TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
        TextView dateTextView = (TextView)view.findViewById(R.id.dateTextView);
        TextView descTextView = (TextView)view.findViewById(R.id.descTextView);
        // style text
        FontUtils.setBoldFlatFont(view.getContext(), titleTextView);
        FontUtils.setItalicFlatFont(view.getContext(), dateTextView);
        FontUtils.setFlatFont(view.getContext(), descTextView);

        titleTextView.setText(getArguments().getString(EXTRA_TITLE));
        // The body is parsed as HTML, and LinkMovementMethod makes its anchors respond to taps
        // instead of showing as styled text only.
        descTextView.setText(Html.fromHtml(getArguments().getString(EXTRA_BODY)));
        descTextView.setMovementMethod(LinkMovementMethod.getInstance());

        if (dateAdded != null) {
            // The medium date style and the wording follow the device's default locale.
            DateFormat sdf = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String dateString = sdf.format(dateAdded);
            dateTextView.setText(dateString);
        }

        return view;
    }

}
