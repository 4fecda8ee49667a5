/*
 * Opens the race info list (drawer position 7) and the results list (position 8), checks that each
 * lists exactly the given titles in order, then clicks a row and checks the page that replaces the
 * list. The open helper does the opening and title checks, so each test only clicks and reads the
 * resulting page. After each click the main looper is idled so that work posted by the click runs
 * before the new page is read.
 */
package nz.rennotra.MobileEvents.RaceInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;

import org.junit.Test;

/** Jobs 12 and 13: race info and results, a list of titles that each open a page. */
public class RaceInfoTest extends AppTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Each title comes from a fresh row view asked of the adapter with a null convertView, so rows
	 * outside the visible area are checked too. A count mismatch fails before any title is
	 * compared.
	 */
	private static ListView open(MainActivity activity, int position, String... titles) {
		openPage(activity, position);
		ListView list = ((ListFragment) page(activity)).getListView();
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), android.R.id.text1));
		}
		return list;
	}

	@Test
	public void raceInfoTitlesOpenTitleDateAndHtmlBody() {
		MainActivity activity = launch();
		ListView list = open(activity, 7, "Compulsory gear", "Course description", "Transport");
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		View details = page(activity).getView();
		assertEquals("Course description", text(details, R.id.titleTextView));
		assertEquals("Jul 15, 2026", text(details, R.id.dateTextView));
		TextView body = (TextView) details.findViewById(R.id.descTextView);
		// trim drops the whitespace around the HTML-rendered body. The link text stays in the
		// body, and its target is read from the first URLSpan.
		assertEquals("The course crosses five passes between Wanaka and Arrowtown. Course map", body.getText().toString().trim());
		assertEquals("http://www.race-results.example/events/6/map", body.getUrls()[0].getURL());
	}

	@Test
	public void resultTitlesOpenTheirLinkInAWebView() {
		MainActivity activity = launch();
		ListView list = open(activity, 8, "2025 Results", "2024 Results");
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) page(activity).getView();
		assertEquals("http://results.race-results.example/2024", shadowOf(web).getLastLoadedUrl());
	}
}
