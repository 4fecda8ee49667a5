/*
 * Checks the main activity: the side menu built from the app config, back navigation, the banner
 * link, and the home page's race-day countdown and shortcut buttons. It also covers the config
 * flag that hides the date row, a web page entry, and SelectItem ignoring positions it cannot
 * open. Pages are opened with SelectItem or openPage and read back with page after the main looper
 * is flushed. Two tests edit shared config objects in place and restore them in finally blocks, so
 * later tests see the original values.
 */
package nz.rennotra.MobileEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import nz.rennotra.MobileEvents.AppConfig.PageParams;
import nz.rennotra.MobileEvents.AppConfig.SlideMenuItem;
import nz.rennotra.MobileEvents.Entrants.EntrantsFragment;
import nz.rennotra.MobileEvents.EventFeed.EventFeedFragment;
import nz.rennotra.MobileEvents.Home.HomeFragment;
import nz.rennotra.MobileEvents.Schedule.ScheduleFragment;
import nz.rennotra.MobileEvents.Utils.TimeUtils;
import nz.rennotra.MobileEvents.WebPage.WebPageFragment;

import org.junit.Test;

/** Jobs 2, 4, 5 and 16: the side menu, the banner, the home page and a web page entry. */
public class MainActivityTest extends AppTest {

	/** Nothing draws here, so the frames that would slide the drawer are run by hand. */
	private static boolean drawerShown(MainActivity activity) {
		// Sixty 16 ms frames, about 960 ms, each followed by computeScroll, give the drawer's
		// slide time to settle before isDrawerOpen is read.
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			layout.computeScroll();
		}
		return layout.isDrawerOpen(activity.findViewById(R.id.left_drawer));
	}

	@Test
	public void sideMenuListsEveryEntryOpensItsPageAndBackReturnsHomeThenLeaves() {
		MainActivity activity = launch();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		ArrayList<SlideMenuItem> items = MyApplication.getAppConfig(activity).slide_menu.items;
		// There is one drawer row per config item, showing that item's name and a non-null icon.
		assertEquals(items.size(), drawer.getAdapter().getCount());
		for (int i = 0; i < items.size(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(items.get(i).name, ((TextView) row.findViewById(R.id.drawer_title)).getText().toString());
			assertNotNull(((android.widget.ImageView) row.findViewById(R.id.drawer_icon)).getDrawable());
		}
		openPage(activity, 1);
		assertTrue(page(activity) instanceof ScheduleFragment);
		assertEquals("Schedule", activity.getActionBar().getTitle());
		// The first back goes from Schedule to Home without finishing. The second, from Home,
		// finishes the activity.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(activity) instanceof HomeFragment);
		assertEquals("Home", activity.getActionBar().getTitle());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerOpensTheBrowserAtItsLink() {
		MainActivity activity = launch();
		activity.findViewById(R.id.banner).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.banner.example/5passes", browser.getDataString());
	}

	@Test
	public void homeCountsDownToRaceDayAndItsButtonsOpenTheirPages() throws Exception {
		MainActivity activity = launch();
		View home = page(activity).getView();
		assertEquals("13", ((TextView) home.findViewById(R.id.dayTextView)).getText().toString());
		// The month label is the standalone short month name (pattern LLL) in the default locale
		// plus the year, upper-cased, so the expected text follows the test machine's locale.
		String month = new SimpleDateFormat("LLL yyyy").format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2027-03-13")).toUpperCase();
		assertEquals(month, ((TextView) home.findViewById(R.id.monthTextView)).getText().toString());
		// Days left are computed with the same TimeUtils call from the current time, so the check
		// holds on whatever day the test runs.
		long toGo = TimeUtils.getDaysDifference(new java.util.Date(), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2027-03-13 07:00"));
		assertEquals(String.valueOf(toGo), ((TextView) home.findViewById(R.id.daysLeftTextView)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.firstRow).getVisibility());

		// Each button is tried from a fresh home page, because a click leaves home. First, second
		// and third open Schedule, the event feed and Entrants.
		int[] buttons = {R.id.firstButton, R.id.secondButton, R.id.thirdButton};
		Class<?>[] pages = {ScheduleFragment.class, EventFeedFragment.class, EntrantsFragment.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.SelectItem(0);
			shadowOf(Looper.getMainLooper()).idle();
			page(activity).getView().findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(pages[i], page(activity).getClass());
		}
		activity.SelectItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The drawer starts closed and the fourth button must open it. drawerShown runs the slide
		// frames for both checks.
		assertFalse(drawerShown(activity));
		page(activity).getView().findViewById(R.id.fourthButton).performClick();
		assertTrue(drawerShown(activity));
	}

	@Test
	public void homeHidesTheDateRowWhenTheConfigSaysSo() {
		MainActivity activity = launch();
		PageParams params = MyApplication.getAppConfig(activity).slide_menu.items.get(0).params;
		// The flag is changed on the shared config object and reset in finally, so later tests get
		// the date row back.
		params.show_date_row = false;
		try {
			activity.SelectItem(0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, page(activity).getView().findViewById(R.id.firstRow).getVisibility());
		} finally {
			params.show_date_row = true;
		}
	}

	@Test
	public void webPageEntryShowsItsUrl() {
		MainActivity activity = launch();
		openPage(activity, 11);
		assertTrue(page(activity) instanceof WebPageFragment);
		assertEquals("Website", activity.getActionBar().getTitle());
		WebView webView = (WebView) page(activity).getView();
		// Robolectric's WebView shadow records the last URL passed to loadUrl, which must be this
		// entry's url.
		assertEquals("http://www.race-results.example/event/6", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void selectItemKeepsThePageForUnknownIdsBadPositionsAndAWebPageWithoutUrl() {
		MainActivity activity = launch();
		ArrayList<SlideMenuItem> items = MyApplication.getAppConfig(activity).slide_menu.items;
		Fragment home = page(activity);
		// An item with an unrecognised page id is appended, becoming the last position.
		SlideMenuItem unknown = new SlideMenuItem();
		unknown.page = "id_unknown";
		items.add(unknown);
		String url = items.get(11).params.url;
		items.get(11).params.url = null;
		try {
			// The positions tried are the unknown item, one past the end, -1, and the web entry
			// with its url nulled. After each, the page must still be the very same home fragment
			// object.
			for (int position : new int[] {items.size() - 1, items.size(), -1, 11}) {
				activity.SelectItem(position);
				shadowOf(Looper.getMainLooper()).idle();
				assertSame(home, page(activity));
			}
		} finally {
			items.remove(unknown);
			items.get(11).params.url = url;
		}
	}
}
