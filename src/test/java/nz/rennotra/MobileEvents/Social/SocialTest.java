/*
 * Opens the social page (drawer position 10) and checks which URL its single WebView loads for
 * each tab, how the tab texts recolour, and how the Back key walks the web history. Before each
 * test, the static isLeftTabSelected is reset by reflection, since its value outlives page
 * instances and tests. back fetches the key listener the page set on the WebView and calls it
 * directly with a Back key-down.
 */
package nz.rennotra.MobileEvents.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import nz.rennotra.MobileEvents.AppConfig.PageParams;
import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.MyApplication;
import nz.rennotra.MobileEvents.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Job 15, social: Twitter and Facebook tabs over one web view. */
public class SocialTest extends AppTest {

	private static final String TWITTER = "https://twitter.com/AlpinePasses";
	private static final String FACEBOOK = "https://www.facebook.com/AlpinePassesChallenge";

	@Before
	public void startOnTheLeftTab() {
		ReflectionHelpers.setStaticField(SocialFragment.class, "isLeftTabSelected", true);
	}

	/**
	 * The down event is always at x = 5. An up at a negative x ends outside the tab and must not
	 * switch tabs, while an up at 5 does.
	 */
	private static void tap(View tab, float upX) {
		long t = SystemClock.uptimeMillis();
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, upX, 5, 0));
	}

	private static boolean back(WebView web) {
		Object info = ReflectionHelpers.callInstanceMethod(web, "getListenerInfo");
		View.OnKeyListener keys = ReflectionHelpers.getField(info, "mOnKeyListener");
		return keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsLoadTheirUrlsAndBackWalksTheWebHistory() {
		MainActivity activity = launch();
		openPage(activity, 10);
		View page = page(activity).getView();
		WebView web = (WebView) page.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(View.VISIBLE, page.findViewById(R.id.button_bar).getVisibility());
		assertEquals(TWITTER, shadow.getLastLoadedUrl());
		// Pushed to the shadow's history so that Back later has an entry to return to.
		shadow.pushEntryToHistory(TWITTER);
		View right = page.findViewById(R.id.tab2);
		tap(right, -20);
		assertEquals(TWITTER, shadow.getLastLoadedUrl());
		tap(right, 5);
		assertEquals(FACEBOOK, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(FACEBOOK);
		assertEquals(Color.BLACK, ((TextView) page.findViewById(R.id.tab2Text)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) page.findViewById(R.id.tab1Text)).getCurrentTextColor());
		// The first Back steps from FACEBOOK to TWITTER and is consumed. At the first entry the
		// listener returns false, leaving Back to the activity, so goBack runs only once.
		assertTrue(back(web));
		assertEquals(TWITTER, web.getUrl());
		assertFalse(back(web));
		assertEquals(1, shadow.getGoBackInvocations());
	}

	@Test
	public void hidingTwitterHidesTheTabBarAndForcesFacebook() {
		MainActivity activity = launch();
		// Edits the shared app config for item 10; the finally restores it so later tests still
		// get the Twitter tab.
		PageParams params = MyApplication.getAppConfig(activity).slide_menu.items.get(10).params;
		params.show_tweeter = false;
		try {
			openPage(activity, 10);
		} finally {
			params.show_tweeter = true;
		}
		View page = page(activity).getView();
		assertEquals(View.GONE, page.findViewById(R.id.button_bar).getVisibility());
		assertEquals(FACEBOOK, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
