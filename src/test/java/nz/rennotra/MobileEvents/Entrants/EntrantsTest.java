/*
 * Drives the entrants pages through Robolectric: search, the details page with its split rows,
 * tracking, and the swipeable list of tracked entrants. Two tests also call the shared
 * TrackedEntrants object directly. Entrants are JSON rows ordered first name, last name, city,
 * bib, section, so index 3 is read as the bib. The restart test nulls the singleton by reflection,
 * so the next launch has to read the tracked list back from storage. After each click or gesture,
 * main-thread work is flushed with idle; results that arrive later are awaited with waitFor.
 */
package nz.rennotra.MobileEvents.Entrants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.TrackedEntrants;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 14, Entrants: search, details with split times, tracking, and the swipe list of tracked entrants. */
public class EntrantsTest extends AppTest {

	private static final String ANNA = "[\"Anna\",\"Smith\",\"Wanaka\",\"101\",\"Full Course\"]";
	/**
	 * Two split rows for bib 101. The details list shows their fourth and fifth fields as title
	 * and time, for example "Pass 1 00:48:12". track gives these same splits to every entrant,
	 * whatever its bib.
	 */
	private static final String ANNA_SPLITS = "[[\"101\",1,6,\"Pass 1\",\"00:48:12\",\"\",1],[\"101\",2,6,\"Pass 2\",\"01:52:40\",\"\",2]]";

	/**
	 * Runs the tasks queued on the main looper, so clicks, fragment transactions and posted
	 * callbacks finish before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String name(ListView list, int position) {
		return ((EntrantsDrawerItem) list.getAdapter().getItem(position)).getName();
	}

	/**
	 * Joins a details row's title and details with one space, giving strings such as "Pass 1
	 * 00:48:12".
	 */
	private static String split(EntrantsDetailsFragment details, int position) {
		TitleDetailsDrawerItem item = (TitleDetailsDrawerItem) details.getListAdapter().getItem(position);
		return item.getTitle() + " " + item.getDetails();
	}

	/**
	 * Sets the query, clicks search and flushes the looper. Results that come back later still
	 * have to be awaited by the caller.
	 */
	private static void search(EntrantsFragment entrants, String query) {
		((EditText) entrants.getView().findViewById(R.id.search_edit_text)).setText(query);
		entrants.getView().findViewById(R.id.search_button).performClick();
		idle();
	}

	/** Clears the shared tracked list and tracks the entrants given as JSON rows, with split rows. */
	private static TrackedEntrants track(String... entrants) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TrackedEntrants tracked = TrackedEntrants.sharedInstance();
		tracked.loadFromFile(context);
		for (String entrant : entrants) {
			// Every row is stored with ANNA_SPLITS (two splits) and Date(0), so a later update to
			// zero splits and 5000 ms is easy to tell apart.
			tracked.addOrUpdateEntrant(context, new JSONArray(entrant), new JSONArray(ANNA_SPLITS), new Date(0));
		}
		return tracked;
	}

	/** Sends a finger gesture to the list: down at the first x, then moves, lifted at the last x. */
	private static void touch(ListView list, float y, float... xs) {
		// All events share one down time t and are 20 ms apart, so a four-point gesture lasts 60
		// ms.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first x is the down, the last x is the up, and any x between them is a move. Two
			// equal values, such as 100, 100, make a tap with no move; a single value sends only a
			// down.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
			list.dispatchTouchEvent(event);
			// MotionEvent.obtain takes events from a pool, so each one is recycled once it has
			// been dispatched.
			event.recycle();
		}
		idle();
	}

	@Test
	public void searchOpensDetailsWithSplitsAndTrackingIsKeptAcrossARestart() throws Exception {
		MainActivity activity = launch();
		openPage(activity, 9);
		EntrantsFragment entrants = page(activity);
		// The lower-case query must find both Anna Smith and John Smithers, in that order, with
		// John's bib 102.
		search(entrants, "smith");
		ListView results = (ListView) entrants.getView().findViewById(R.id.searchResultsListView);
		// Results arrive after the click returns, so the adapter and its count are polled rather
		// than read at once.
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
		assertEquals("Anna Smith", name(results, 0));
		assertEquals("John Smithers", name(results, 1));
		assertEquals("102", ((EntrantsDrawerItem) results.getAdapter().getItem(1)).getNumber());

		shadowOf(results).performItemClick(0);
		idle();
		EntrantsDetailsFragment details = page(activity);
		View view = details.getView();
		assertEquals("101", text(view, R.id.bibTextView));
		assertEquals("Anna Smith", text(view, R.id.nameTextView));
		assertEquals("Wanaka", text(view, R.id.cityTextView));
		assertEquals("Full Course", text(view, R.id.sectionTextView));
		// The header fields are checked directly, but the split list fills later, so its adapter
		// is awaited. Three rows are expected here, one more than the two cached splits seen
		// offline.
		waitFor(() -> details.getListAdapter() != null);
		assertEquals(3, details.getListAdapter().getCount());
		assertEquals("Pass 1 00:48:12", split(details, 0));
		assertEquals("Pass 3 03:05:09", split(details, 2));

		// Pull to refresh asks again and lists the same rows.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		// Opens SwipeRefreshLayout's private mListener field so that onRefresh can be called
		// directly, with no drag gesture.
		listener.setAccessible(true);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		ListAdapter before = details.getListAdapter();
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		// A refresh installs a new adapter, so waiting for a different instance shows the reload
		// ran.
		waitFor(() -> details.getListAdapter() != before);
		assertEquals(3, details.getListAdapter().getCount());

		View trackButton = view.findViewById(R.id.trackButton);
		assertEquals(View.VISIBLE, trackButton.getVisibility());
		trackButton.performClick();
		// Advancing the looper clock by one second lets delayed tasks from the track click run.
		// After that, Anna is at index 0 of the shared list and the two buttons have swapped
		// visibility.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, TrackedEntrants.sharedInstance().getEntrantIndex(new JSONArray(ANNA)));
		assertEquals(View.VISIBLE, view.findViewById(R.id.trackedButton).getVisibility());
		assertEquals(View.GONE, trackButton.getVisibility());

		// Back as Activity.onBackPressed does it (Robolectric's shadow only finishes the activity).
		activity.getFragmentManager().popBackStackImmediate();
		idle();
		entrants = page(activity);
		entrants.getView().findViewById(R.id.tab1Button).performClick();
		idle();
		ListView tracked = (ListView) entrants.getView().findViewById(R.id.trackedEntrantsListView);
		assertEquals(1, tracked.getAdapter().getCount());
		assertEquals("Anna Smith", name(tracked, 0));

		// A restart is a new process: the shared tracked list starts empty and is read back from the prefs.
		Field instance = TrackedEntrants.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// With the static field nulled, the tracked row seen after the relaunch cannot come from
		// the old object in memory.
		instance.set(null, null);
		activity = launch();
		openPage(activity, 9);
		tracked = (ListView) page(activity).getView().findViewById(R.id.trackedEntrantsListView);
		assertEquals(1, tracked.getAdapter().getCount());
		assertEquals("Anna Smith", name(tracked, 0));
	}

	@Test
	public void trackedEntrantsAreAddedUpdatedInPlaceRemovedByBibAndSaved() throws Exception {
		String john = "[\"John\",\"Smithers\",\"Queenstown\",\"102\",\"Full Course\"]";
		TrackedEntrants tracked = track(ANNA, john);
		Context context = RuntimeEnvironment.getApplication();
		// Re-adding bib 101 with no splits and a 5000 ms date must replace Anna in place. The size
		// stays 2 and index 0 is still bib 101, now with zero splits and the new date. John at
		// index 1 keeps his two splits.
		tracked.addOrUpdateEntrant(context, new JSONArray(ANNA), new JSONArray("[]"), new Date(5000));
		assertEquals(2, tracked.size());
		assertEquals("101", tracked.getEntrantInfo(0).getString(3));
		assertEquals(0, tracked.getSplitData(0).length());
		assertEquals(5000, tracked.getLastUpdated(0).getTime());
		assertEquals(2, tracked.getSplitData(1).length());

		// Removing a bib that is not tracked changes nothing. The reload shows that storage holds
		// the updated Anna as well.
		tracked.removeEntrant(context, "999");
		assertEquals(2, tracked.size());
		tracked.loadFromFile(context);
		assertEquals(2, tracked.size());
		assertEquals(0, tracked.getSplitData(0).length());

		// After removing 101 and reloading, only John remains, now at index 0 and still with
		// Date(0).
		tracked.removeEntrant(context, "101");
		tracked.loadFromFile(context);
		assertEquals(1, tracked.size());
		assertEquals("102", tracked.getEntrantInfo(0).getString(3));
		assertEquals(new Date(0), tracked.getLastUpdated(0));
	}

	@Test
	public void aLeftSwipeUncoversDeleteWhichUntracksAndATapOnAClosedRowOpensDetails() throws Exception {
		MainActivity activity = launch();
		TrackedEntrants tracked = track(ANNA, "[\"Sam\",\"Annandale\",\"Christchurch\",\"110\",\"Half Course\"]");
		openPage(activity, 9);
		ListView list = (ListView) page(activity).getView().findViewById(R.id.trackedEntrantsListView);
		View row = list.getChildAt(0);
		// Every event lands 20 px below the first row's top, so the gesture stays on that row.
		float y = row.getTop() + 20;
		// Dragging left from x 200 to 100 in steps of 50 must leave the front view shifted left by
		// exactly the delete button's width. Its right edge then meets the button's left edge,
		// within half a pixel.
		touch(list, y, 200, 150, 100, 100);
		View front = row.findViewById(R.id.front);
		View delete = row.findViewById(R.id.deleteButton);
		assertEquals(-delete.getWidth(), front.getTranslationX(), 0.5f);
		assertEquals(delete.getLeft(), front.getRight() + front.getTranslationX(), 0.5f);

		// A tap at the button's horizontal centre untracks Anna. The adapter drops to Sam's single
		// row, and the shared list reports -1 for her.
		touch(list, y, (delete.getLeft() + delete.getRight()) / 2f, (delete.getLeft() + delete.getRight()) / 2f);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Sam Annandale", name(list, 0));
		assertEquals(1, tracked.size());
		assertEquals(-1, tracked.getEntrantIndex(new JSONArray(ANNA)));

		// With no row opened, a tap at x 100 on the new first row opens the details of the
		// remaining entrant, bib 110.
		idle();
		touch(list, list.getChildAt(0).getTop() + 10, 100, 100);
		EntrantsDetailsFragment details = page(activity);
		assertEquals("110", text(details.getView(), R.id.bibTextView));
	}

	@Test
	public void anEmptySearchSendsNothingAndANoMatchAlerts() {
		MainActivity activity = launch();
		openPage(activity, 9);
		EntrantsFragment entrants = page(activity);
		ListView results = (ListView) entrants.getView().findViewById(R.id.searchResultsListView);
		// An empty query shows no dialog, and the results list stays hidden with no adapter.
		search(entrants, "");
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(results.getAdapter());
		assertEquals(View.GONE, results.getVisibility());

		// A query with no match shows the no_results alert and leaves an adapter with zero rows.
		search(entrants, "zzz");
		String noResults = activity.getString(R.string.no_results);
		waitFor(() -> noResults.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void offlineDetailsOfATrackedEntrantSayNoInternetAndKeepTheCachedSplits() throws Exception {
		MainActivity activity = launch();
		// Anna is tracked before going offline, so her two cached splits are all the details page
		// can show.
		track(ANNA);
		goOffline();
		openPage(activity, 9);
		ListView list = (ListView) page(activity).getView().findViewById(R.id.trackedEntrantsListView);
		touch(list, list.getChildAt(0).getTop() + 10, 100, 100);
		EntrantsDetailsFragment details = page(activity);
		// The alert appears after the details page opens, so it is awaited. The list then holds
		// the two cached splits, not the three a live load gives.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.no_internet_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(2, details.getListAdapter().getCount());
		assertEquals("Pass 2 01:52:40", split(details, 1));
	}
}
