/*
 * Detail screen for one news entry, which travels as a JSON array string in the fragment
 * arguments. newInstance stores the string, and onCreateView parses it back. onCreateView also
 * shows a loading dialog and keeps the scroll view hidden until the full image finishes loading,
 * when the view is shown and the dialog dismissed. Title, date and description are read with the
 * FragmentNews column constants. The description is rendered as HTML with tappable links.
 */
package nz.rennotra.MobileEvents.News;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.DynamicImageView;
import nz.rennotra.MobileEvents.Utils.FontUtils;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;
import nz.rennotra.MobileEvents.Utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentNewsDetails extends FragmentWithTitle {

	DynamicImageView newsImageView;
	private static final String EXTRA_NEWS_ENTRY = "news_entry";

	private JSONArray newsEntry;
	ProgressDialog progressDialog;

	String newsTitle;
	String newsDescription;
	String newsImageUrl;

	/**
	 * The row is stored as its JSON text so it fits in the Bundle; getNewsEntryFromArguments
	 * parses it again.
	 */
	public static final FragmentNewsDetails newInstance(JSONArray newsEntry) {
		FragmentNewsDetails fragment = new FragmentNewsDetails();
		Bundle bundle = new Bundle(1);
		bundle.putString(EXTRA_NEWS_ENTRY, newsEntry.toString());
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns the parsed row, or an empty array when the argument is missing or is not valid JSON,
	 * so the caller never gets null.
	 */
	private JSONArray getNewsEntryFromArguments() {
		JSONArray jsonArray;
		final String newsEntryString = getArguments().getString(
				EXTRA_NEWS_ENTRY);
		if (newsEntryString != null) {
			try {
				jsonArray = new JSONArray(newsEntryString);
				// Prints the row to standard output, indented by two spaces per level.
				System.out.println(jsonArray.toString(2));
				return jsonArray;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		jsonArray = new JSONArray();
		return jsonArray;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_details, container,
				false);
		newsEntry = getNewsEntryFromArguments();


		// The dialog is created only once per fragment instance, and the image listener below
		// dismisses it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getResources().getString(R.string.loading), true);
		}

		final ScrollView scrollView = (ScrollView) view
				.findViewById(R.id.scrollView);

		TextView titleTextView = (TextView) view
				.findViewById(R.id.titleTextView);
		TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
		TextView descTextView = (TextView) view.findViewById(R.id.descTextView);

		FontUtils.setBoldFlatFont(view.getContext(), titleTextView);
		FontUtils.setItalicFlatFont(view.getContext(), dateTextView);
		FontUtils.setFlatFont(view.getContext(), descTextView);

		newsImageView = (DynamicImageView) view.findViewById(R.id.imageView);
		// The full image is scaled to fill the view's width.
		newsImageView.setScaleToWidth(true);
		
		// Hidden so the text doesn't show before its image; the completion listener below reveals
		// it.
		scrollView.setVisibility(View.INVISIBLE);
		try {
			newsTitle = newsEntry.getString(FragmentNews.NEWS_TITLE);
			newsDescription = newsEntry
					.getString(FragmentNews.NEWS_DESCRIPTION);
			// The full-size image column, not the thumbnail that the list rows use.
			newsImageUrl = JSONParser.getUrlEncodedString(newsEntry, FragmentNews.NEWS_IMAGE);

			newsImageView.setImageUrl(newsImageUrl,
					R.drawable.schedule_blank, new SmartImageTask.OnCompleteListener() {
						
						@Override
						public void onComplete() {
							scrollView.setVisibility(View.VISIBLE);
							progressDialog.dismiss();
						}
					});

			titleTextView.setText(newsTitle);
			Date date = JSONParser.parseDate(newsEntry, FragmentNews.NEWS_DATE_ADDED);
			// A missing or unparseable date leaves the date view with its layout text. Otherwise
			// the date is shown in the medium style for the device locale.
			if (date != null) {
				DateFormat df = SimpleDateFormat.getDateInstance(
						SimpleDateFormat.MEDIUM, Locale.getDefault());
				String dateText = df.format(date);
				dateTextView.setText(dateText);
			}
			descTextView.setText(Html.fromHtml(newsDescription));
			// Without this movement method, links in the HTML would display but not respond to
			// taps.
			descTextView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (JSONException e) {
		}
		return view;
	}
}
