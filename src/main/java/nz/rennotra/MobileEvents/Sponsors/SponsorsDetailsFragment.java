/*
 * Shows one sponsor's details. newInstance stores the sponsor's JSON row as text, plus its image
 * URL, in the fragment arguments. onCreateView parses them back, loads the image, and fills the
 * title, address, email, phone and description fields from the row's columns, using the column
 * indexes defined in SponsorsFragment.
 */
package nz.rennotra.MobileEvents.Sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;

import org.json.JSONArray;
import org.json.JSONException;

public class SponsorsDetailsFragment extends FragmentWithTitle {

	public static final String EXTRA_ENTRY_DETAILS = "entry_details";
	public static final String EXTRA_IMAGE_URL = "image_url";

	/**
	 * The sponsor's row, indexed by the SponsorsFragment column constants.
	 */
	JSONArray dataEntry;
	String sponsorImageUrl;

	SmartImageView imageView;
	TextView titleTextView;
	TextView descTextView;
	TextView addressTextView;
	TextView emailTextView;
	TextView phoneTextView;


	public static SponsorsDetailsFragment newInstance(JSONArray dataEntry, String sponsorImageUrl) {
		SponsorsDetailsFragment fragment = new SponsorsDetailsFragment();
		// Capacity for the two extras put below.
		Bundle b = new Bundle(2);
		// A Bundle has no slot for a JSONArray, so its JSON text is stored and readArguments
		// parses it back.
		b.putString(EXTRA_ENTRY_DETAILS, dataEntry.toString());
		b.putString(EXTRA_IMAGE_URL, sponsorImageUrl);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * A parse failure is only logged and leaves dataEntry as it was.
	 */
	private void readArguments() {
		String arg = getArguments().getString(EXTRA_ENTRY_DETAILS);

		if (arg != null){
			try {
				dataEntry = new JSONArray(arg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		sponsorImageUrl = getArguments().getString(EXTRA_IMAGE_URL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_sponsors_details, container, false);

		readArguments();

		imageView = (SmartImageView) v.findViewById(R.id.imageView);
		imageView.setImageUrl(sponsorImageUrl);
		titleTextView = (TextView) v.findViewById(R.id.titleTextView);
		addressTextView = (TextView) v.findViewById(R.id.addressTextView);
		emailTextView = (TextView) v.findViewById(R.id.emailTextView);
		phoneTextView = (TextView) v.findViewById(R.id.phoneTextView);
		descTextView = (TextView) v.findViewById(R.id.descTextView);

		FontUtils.setBoldFlatFont(v.getContext(), titleTextView);
		FontUtils.setFlatFont(v.getContext(), addressTextView);
		FontUtils.setFlatFont(v.getContext(), emailTextView);
		FontUtils.setFlatFont(v.getContext(), phoneTextView);
		FontUtils.setFlatFont(v.getContext(), descTextView);

		// Each column is copied only if it is present and not JSON null; isNull also treats an
		// index past the row's end as null, so a shorter row leaves those views with their layout
		// text.
		try {
			if (!dataEntry.isNull(SponsorsFragment.SPONSORS_TITLE)){
				titleTextView.setText(dataEntry.getString(SponsorsFragment.SPONSORS_TITLE));
			}
			if (!dataEntry.isNull(SponsorsFragment.SPONSORS_ADDRESS)){
				addressTextView.setText(dataEntry.getString(SponsorsFragment.SPONSORS_ADDRESS));
			}
			if (!dataEntry.isNull(SponsorsFragment.SPONSORS_EMAIL)){
				emailTextView.setText(dataEntry.getString(SponsorsFragment.SPONSORS_EMAIL));
			}
			if (!dataEntry.isNull(SponsorsFragment.SPONSORS_PHONE)){
				phoneTextView.setText(dataEntry.getString(SponsorsFragment.SPONSORS_PHONE));
			}
			if (!dataEntry.isNull(SponsorsFragment.SPONSORS_DESCRIPTION)){
				descTextView.setText(dataEntry.getString(SponsorsFragment.SPONSORS_DESCRIPTION));
			}

		} catch (JSONException e) {
			//It wont happen
		}

		return v;
	}


}
