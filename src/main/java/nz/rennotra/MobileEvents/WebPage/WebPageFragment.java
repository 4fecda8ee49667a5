/*
 * Creates fragments whose arguments hold only the url through withUrl, which subclasses reuse with
 * their own type. On view creation it loads that url in a WebView with JavaScript turned on.
 */
package nz.rennotra.MobileEvents.WebPage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;

/**
 * Shows the url from the arguments in a WebView that keeps followed links inside it.
 */
public class WebPageFragment extends FragmentWithTitle {

	public static final String EXTRA_URL = "url";

	public static WebPageFragment getInstance(String url) {
		return withUrl(new WebPageFragment(), url);
	}

	protected static <T extends WebPageFragment> T withUrl(T fragment, String url) {
		Bundle bundle = new Bundle(1);
		bundle.putString(EXTRA_URL, url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = (WebView) inflater.inflate(R.layout.fragment_webpage, container, false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is loaded in this same WebView, and returning true
				// keeps the system from handing it elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
		// The arguments must already be set, as withUrl does, because this line reads the url from
		// them.
		webView.loadUrl(getArguments().getString(EXTRA_URL));
		return webView;
	}
}
