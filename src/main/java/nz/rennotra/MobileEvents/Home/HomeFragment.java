/*
 * Home screen that shows four icon buttons and a countdown to an event date read from the server
 * JSON. onResume and onStop work as a pair. The first asks for portrait, hides the action bar
 * background and drops the content frame's padding. The second shows the background again and
 * restores a 50dp top padding. onCreateView loads the button icons, fonts and date fields, and
 * onClick passes each button's matching page parameter to MainActivity.showView.
 */
package nz.rennotra.MobileEvents.Home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nz.rennotra.MobileEvents.AppConfig.AppConfig;
import nz.rennotra.MobileEvents.Entrants.EntrantsFragment;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends FragmentWithTitle implements OnClickListener {

	/**
	 * Row index into GENERAL.DATA; only the first row is read.
	 */
	private static int GENERAL_ID = 0;
	/**
	 * Column within that row holding the race date string, which JSONParser.parseDate turns into a
	 * Date.
	 */
	private static int GENERAL_RACE_DATE = 1;

	@Override
	public void onResume() {
		super.onResume();
		// Portrait is requested again on every resume, not only when the view is first created.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().findViewById(R.id.actionBarBackground).setVisibility(
				View.INVISIBLE);
		View frame = getActivity().findViewById(R.id.content_frame);
		frame.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().findViewById(R.id.actionBarBackground).setVisibility(
				View.VISIBLE);
		View frame = getActivity().findViewById(R.id.content_frame);
		frame.setPadding(0, EntrantsFragment.convertDpToPixel(50f, getView()
				.getContext()), 0, 0);
	}

	/**
	 * Whole days between now and the date, as TimeUtils computes them. A negative difference
	 * becomes 0, so a past date shows 0 and a date 12 days ahead shows 12.
	 */
	long daysToGo(Date date) {
		long diff = TimeUtils.getDaysDifference(new Date(), date);
		return Math.max(0, diff);
	}

	private static String JSON_ID = "GENERAL";

	/**
	 * Finds the button by id, makes this fragment its click handler and loads its icon from the
	 * assets folder icons/home/ at medium density.
	 */
	private void setupImageView(View parentView, Context context, int imageId,
			String icon) {
		ImageView imageView = (ImageView) parentView.findViewById(imageId);
		imageView.setOnClickListener(this);
		imageView.setImageDrawable(AppConfig.getDrawableFromAssets(context, icon,
				"icons/home/", DisplayMetrics.DENSITY_MEDIUM));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home, container, false);

		setupImageView(view, inflater.getContext(), R.id.firstButton,
				getPageParams().buttonIcon1);
		setupImageView(view, inflater.getContext(), R.id.secondButton,
				getPageParams().buttonIcon2);
		setupImageView(view, inflater.getContext(), R.id.thirdButton,
				getPageParams().buttonIcon3);
		setupImageView(view, inflater.getContext(), R.id.fourthButton,
				getPageParams().buttonIcon4);

		// The page config can hide the whole date row, but the date views below are still filled
		// in.
		if (!getPageParams().show_date_row) {
			view.findViewById(R.id.firstRow).setVisibility(View.GONE);
		}

		TextView dayTextView = (TextView) view.findViewById(R.id.dayTextView);
		AssetManager assetManager = view.getContext().getAssets();
		// One font from the assets is shared by all four date views.
		Typeface tf = Typeface.createFromAsset(assetManager,
				"AgencyFB-Bold.ttf");
		dayTextView.setTypeface(tf);

		TextView monthView = (TextView) view.findViewById(R.id.monthTextView);
		monthView.setTypeface(tf);

		TextView daysLeftTextView = (TextView) view
				.findViewById(R.id.daysLeftTextView);
		daysLeftTextView.setTypeface(tf);

		TextView daysToGoTextView = (TextView) view
				.findViewById(R.id.daysToGoTextView);
		daysToGoTextView.setTypeface(tf);

		// The expected shape is GENERAL.DATA as an array of rows, each an array with the date in
		// column 1. A missing key, a bad index or an unparseable date ends the try early and
		// leaves the remaining fields with their layout text.
		JSONObject data = JSONParser.getJSONFromServer();

		try {
			JSONObject dataArray = data.getJSONObject(JSON_ID);
			JSONArray entries = dataArray.getJSONArray("DATA");
			JSONArray entriesData = entries.getJSONArray(GENERAL_ID);
			String dateStr = entriesData.getString(GENERAL_RACE_DATE);

			Date eventDate = JSONParser.parseDate(dateStr);

			// LLL gives the standalone abbreviated month, which is uppercased along with the year.
			// dd gives a two-digit day, so day 5 shows as 05.
			SimpleDateFormat monthYearFormat = new SimpleDateFormat("LLL yyyy");
			monthView.setText(monthYearFormat.format(eventDate).toUpperCase());
			SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
			dayTextView.setText(dayFormat.format(eventDate));
			daysLeftTextView.setText(String.valueOf(daysToGo(eventDate)));
		} catch (ParseException | JSONException e) {
		}

		return view;
	}

	@Override
	public void onClick(View view) {
		// Each button id maps to the page parameter with the same number; any other id does
		// nothing.
		switch (view.getId()) {
		case R.id.secondButton:
			((MainActivity) getActivity())
					.showView(getPageParams().button2);
			break;
		case R.id.firstButton:
			((MainActivity) getActivity())
					.showView(getPageParams().button1);
			break;
		case R.id.thirdButton:
			((MainActivity) getActivity())
					.showView(getPageParams().button3);
			break;
		case R.id.fourthButton:
			((MainActivity) getActivity())
					.showView(getPageParams().button4);
			break;
		}
	}
}
