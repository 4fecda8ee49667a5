/*
 * Shows two tabs over a WebView: the left tab loads a Twitter URL and the right tab a Facebook
 * URL, both read from the first row of the SOCIAL data in JSON from JSONParser. onCreateView wires
 * the tabs, reads the URLs, sets up the WebView and then selects the current tab. Touches on
 * either tab go through onTouch, which darkens the tab while pressed and selects it on a release
 * inside it. selectLeftTab and selectRightTab record the choice in a static flag, reset the other
 * tab's look and load the matching URL. While the WebView has history, the back key steps back
 * through it.
 */
package nz.rennotra.MobileEvents.Social;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;
import nz.rennotra.MobileEvents.Utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFragment extends FragmentWithTitle implements View.OnTouchListener{

	/**
	 * Key of the object in the server JSON whose DATA array holds the social rows; only the first
	 * row is read.
	 */
	private static final String JSON_ID = "SOCIAL";

	//Social JSON data indexes
	private static final int SOCIAL_FACEBOOK 	  = 2;
	private static final int SOCIAL_TWITTER 	  = 3;

	//UI components
	private View leftTab;
	private View rightTab;
	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * Static, so the choice is shared by every instance of this fragment and outlives a single
	 * view; onCreateView reselects whichever tab it names.
	 */
	private static Boolean isLeftTabSelected = true;

	private String facebookUrl;
	private String twitterUrl;

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		final boolean isLeftTab = view.getId() == R.id.tab1;

		final int textviewId = isLeftTab ?  R.id.tab1Text : R.id.tab2Text;
		final int imageviewId = isLeftTab ? R.id.tab1Image : R.id.tab2Image;
		// Icon for the selected look: the left tab gets the Twitter icon and the right tab the
		// Facebook icon.
		final int image = isLeftTab ? R.drawable.button_twitter_black : R.drawable.button_facebook_black;

		final TextView textview = (TextView) view.findViewById(textviewId);
		final ImageView imageview = (ImageView) view.findViewById(imageviewId);


		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			unselectTab(view, textview, imageview);

			// Black at alpha 0x77 (about 47%); SRC_ATOP paints it only over the drawable's own
			// pixels, so the tab and its icon darken while held.
			final int pressedColor = 0x77000000;
			view.getBackground().setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
			imageview.getDrawable().setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
			view.invalidate();

			// Consuming ACTION_DOWN is what makes the later UP or CANCEL of this gesture reach
			// this listener.
			return true;

		// A release inside the tab selects it. On release or cancel the
		// tab's look is then restored from the current selection.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			if(event.getAction() == MotionEvent.ACTION_UP){
				// Touch coordinates are relative to the tab, as is the local visible rect; for
				// example, a fully shown 200x80 tab gives (0,0,200,80), so a release at x=210
				// selects nothing.
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				view.getLocalVisibleRect(rect);
				if(rect.contains(x, y)) {
					if (isLeftTab) selectLeftTab();
					else selectRightTab();
				}
			}
			// This tab is not the current one (released outside, cancelled, or the other tab is
			// selected), so it gets back the idle look instead of keeping the pressed one.
			if(isLeftTab != isLeftTabSelected) {
				unselectTab(view, textview, imageview);
			}
			else {

				view.setBackgroundResource(R.drawable.social_sel);
				textview.setTextColor(Color.BLACK);
				imageview.setImageResource(image);
			}

			// Drops the pressed tint so the restored look shows at full colour.
			view.getBackground().clearColorFilter();
			imageview.getDrawable().clearColorFilter();

			view.invalidate();

			return true;

		}
		// Other actions, such as moves, are consumed too.
		return true;
	}

	/**
	 * Gives a tab its idle look: the back background, white text and a gray icon chosen by the
	 * image view's id.
	 */
	private void unselectTab(View view, TextView textview, ImageView imageview) {

		view.setBackgroundResource(R.drawable.social_back);
		view.getBackground().clearColorFilter();

		textview.setTextColor(Color.WHITE);

		if (imageview.getId() == R.id.tab1Image) imageview.setImageResource(R.drawable.button_twitter_gray);
		else imageview.setImageResource(R.drawable.button_facebook_gray);
		imageview.getDrawable().clearColorFilter();

	}

	void selectLeftTab() {
		isLeftTabSelected = true;
		unselectTab(rightTab, (TextView) rightTab.findViewById(R.id.tab2Text), (ImageView) rightTab.findViewById(R.id.tab2Image));
		webView.loadUrl(twitterUrl);
	}


	void selectRightTab() {
		isLeftTabSelected = false;
		unselectTab(leftTab, (TextView) leftTab.findViewById(R.id.tab1Text), (ImageView) leftTab.findViewById(R.id.tab1Image));
		webView.loadUrl(facebookUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_social, container, false);

		// With either network turned off, the tab bar is hidden and the page is fixed to one tab:
		// show_tweeter true picks the left (Twitter) tab, false the right one.
		if (getPageParams().show_facebook == false || getPageParams().show_tweeter == false) {
			isLeftTabSelected = getPageParams().show_tweeter;
			v.findViewById(R.id.button_bar).setVisibility(View.GONE);

		}

		leftTab = v.findViewById(R.id.tab1);
		leftTab.setOnTouchListener(this);

		rightTab = v.findViewById(R.id.tab2);
		rightTab.setOnTouchListener(this);

		FontUtils.setBoldFlatFont(getActivity(), (TextView) v.findViewById(R.id.tab1Text));
		FontUtils.setBoldFlatFont(getActivity(), (TextView) v.findViewById(R.id.tab2Text));

		webView = (WebView)v.findViewById(R.id.webView);

		JSONObject json = JSONParser.getJSONFromServer();

		try {
			JSONArray dataArray = json.getJSONObject(JSON_ID).getJSONArray("DATA");

			int len = dataArray.length();

			// With no rows, or on a JSONException, the URL fields keep their previous values (null
			// on a new instance).
			if (len > 0){

				JSONArray entry = dataArray.getJSONArray(0);

				facebookUrl = entry.getString(SOCIAL_FACEBOOK);
				twitterUrl = entry.getString(SOCIAL_TWITTER);
			}

		} catch (JSONException e) {
		}

		webView.getSettings().setJavaScriptEnabled(true);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// Shown once here and hidden by onPageFinished; later page loads do not show it again.
		progressBar.setVisibility(View.VISIBLE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Handled: the link was loaded here, so the WebView does not load it again.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});

		// Must come after webView and the URLs are set, because selecting a tab loads its URL into
		// webView and resets the other tab's views.
		if (isLeftTabSelected) selectLeftTab();
		else selectRightTab();

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

				// Returning false when there is no history leaves the back key to other handlers.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					final WebView webView2 = (WebView) v;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (webView2.canGoBack()) {
							webView2.goBack();
							return true;
						}
						break;
					}
				}
				return false;
			}
		});

		return v;
	}
}
