/*
 * Checks the event feed page opened from menu position 4. It covers the different row kinds with
 * their texts, links and images, paging through a load-more row, pull to refresh and its header,
 * image loading into recycled rows, and the saved feed shown offline. The updated helper is the
 * readiness test each case waits on: a given row count plus a header starting "Last updated:".
 * Images are checked by the width of the loaded bitmap, with -1 meaning none. Each expected width
 * therefore identifies which image landed in which view.
 */
package nz.rennotra.MobileEvents.EventFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;

import org.junit.Test;

/** Job 9: the event feed from Parse, with Instagram details. */
public class EventFeedTest extends AppTest {

	private static int width(View row, int id) {
		Object d = ((ImageView) row.findViewById(id)).getDrawable();
		// Returns -1 unless the view holds a BitmapDrawable with a bitmap.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean updated(EventFeedFragment feed, int rows) {
		return feed.getListAdapter().getCount() == rows && feed.header.getText().toString().startsWith("Last updated:");
	}

	@Test
	public void feedShowsNewestFirstLoadsMoreAndRefreshes() {
		MainActivity activity = launch();
		openPage(activity, 4);
		EventFeedFragment feed = page(activity);
		ListView list = feed.getListView();
		ListAdapter adapter = feed.getListAdapter();
		// The first load must reach 16 rows before any row view is built from the adapter.
		waitFor(() -> updated(feed, 16));

		View text = adapter.getView(0, null, list);
		assertEquals("Race Control", text(text, R.id.headerCaption));
		assertEquals("Course update: all five passes are open. Expect snow above 1500 m.", text(text, R.id.textContent));
		assertEquals(View.GONE, text.findViewById(R.id.daysAgo).getVisibility());

		View insta = adapter.getView(1, null, list);
		TextView user = (TextView) insta.findViewById(R.id.instagramUserName);
		assertEquals("alpine_runner", user.getText().toString());
		URLSpan[] links = ((Spanned) user.getText()).getSpans(0, user.length(), URLSpan.class);
		assertEquals("http://instagram.com/alpine_runner", links[0].getURL());
		View photo = adapter.getView(2, null, list);
		assertEquals("Course Photographer", text(photo, R.id.headerCaption));
		assertEquals("Sunrise over the start line.", text(photo, R.id.textContent));
		View sponsor = adapter.getView(3, null, list);
		assertEquals("Sponsor News", text(sponsor, R.id.headerCaption));
		// Images load after their views are built, so the widths are polled; each expected width
		// tells a real image apart from -1.
		waitFor(() -> width(text, R.id.parseHeaderImage) == 64 && width(insta, R.id.instagramImage) == 160
				&& width(insta, R.id.instagramUserImage) == 64 && width(photo, R.id.imageContent) == 200
				&& width(sponsor, R.id.imageContent) == 192);

		View old = adapter.getView(9, null, list);
		assertEquals("2 days ago", text(old, R.id.daysAgo));

		// Row 15 is the last of 16 and shows the load-more control in place of its cell. Clicking
		// it must grow the list to 18, and the new last row, 17, shows no load-more.
		View last = adapter.getView(15, null, list);
		assertEquals(View.VISIBLE, last.findViewById(R.id.loadMore).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.cellId).getVisibility());
		last.findViewById(R.id.loadMore).performClick();
		waitFor(() -> updated(feed, 18));
		assertEquals(View.GONE, adapter.getView(17, null, list).findViewById(R.id.loadMore).getVisibility());

		// The refresh is started as a pull would start it: spinner on, then onRefresh. The header
		// reads "Loading…" until the rows return and the spinner turns off.
		feed.swipeRefreshLayout.setRefreshing(true);
		feed.onRefresh();
		assertEquals("Loading…", feed.header.getText().toString());
		waitFor(() -> updated(feed, 18) && !feed.swipeRefreshLayout.isRefreshing());
		// R.string.lastUpdated then the short time, e.g. "Last updated: 3:07 PM".
		assertTrue(feed.header.getText().toString(), feed.header.getText().toString().startsWith("Last updated: "));
	}

	/** A row recycled for a text entry before its photo arrives keeps no photo. */
	@Test
	public void aPhotoArrivingAfterItsRowWasReusedIsNotShownThere() {
		MainActivity activity = launch();
		openPage(activity, 4);
		EventFeedFragment feed = page(activity);
		waitFor(() -> updated(feed, 16));
		ListAdapter adapter = feed.getListAdapter();
		ListView list = feed.getListView();
		// Row 2's photo has not arrived when its view is first built, so the width is -1. The same
		// view is then reused for text row 0, as getView handing back that very object confirms.
		View row = adapter.getView(2, null, list);
		assertEquals(-1, width(row, R.id.imageContent));
		assertSame(row, adapter.getView(0, row, list));
		// A fresh view for row 2 acts as a marker. Once its 200-wide photo is shown and the looper
		// is flushed, the earlier request for the reused view is expected to have finished, yet
		// that view must still hold no bitmap.
		View sentinel = adapter.getView(2, null, list);
		waitFor(() -> width(sentinel, R.id.imageContent) == 200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, width(row, R.id.imageContent));
	}

	/** Cache first: offline, the page shows the feed saved by the last load and says it is offline. */
	@Test
	public void withNoNetworkTheCachedFeedShowsAndTheHeaderSaysSo() throws Exception {
		MainActivity activity = launch();
		openPage(activity, 4);
		EventFeedFragment online = page(activity);
		waitFor(() -> updated(online, 16));
		// The online load saves the feed. The page is then left and reopened offline, so a new
		// fragment does its own load.
		goOffline();
		openPage(activity, 0);
		openPage(activity, 4);
		EventFeedFragment feed = page(activity);
		waitFor(() -> {
			// Each poll advances the looper clock by 16 seconds, so delayed work can run before
			// the row count and header text are compared.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
			return feed.getListAdapter().getCount() == 16 && feed.header.getText().toString().equals("No internet connection");
		});
		View insta = feed.getListAdapter().getView(1, null, feed.getListView());
		assertEquals("alpine_runner", text(insta, R.id.instagramUserName));
	}
}
