/*
 * Opens the schedule page (drawer position 1), steps between days with the prev and next buttons,
 * and opens an entry's details page, checking texts, button visibility and the map the details
 * page fills. WanakaGeocoder is a Robolectric shadow for Geocoder, swapped in only by the test
 * whose Config names it. Some tests edit the JSON object returned by JSONParser.getJSONFromServer
 * before opening the page, so the page is built from the edited data.
 */
package nz.rennotra.MobileEvents.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;
import java.util.List;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 6, the schedule: one day at a time, and an entry's details with its map. */
public class ScheduleTest extends AppTest {

	/** Geocodes any address to -44.695,169.133, noting the thread that asked. */
	@Implements(Geocoder.class)
	public static class WanakaGeocoder {
		/**
		 * Set on whatever thread performs the lookup and read by the test after waitFor. It is
		 * static, so a value from an earlier test remains until the shadow is called again.
		 */
		static Thread caller;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			caller = Thread.currentThread();
			Address a = new Address(null);
			a.setLatitude(-44.695);
			a.setLongitude(169.133);
			return Collections.singletonList(a);
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * next is the number of next-button clicks from the day the page opens on, and row picks the
	 * entry in that day's list. The idle lets the click's page change finish before the details
	 * view is returned.
	 */
	private static View open(MainActivity activity, int next, int row) {
		openPage(activity, 1);
		ScheduleFragment schedule = page(activity);
		for (int i = 0; i < next; i++) {
			schedule.getView().findViewById(R.id.nextButton).performClick();
		}
		shadowOf(schedule.getListView()).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
		return page(activity).getView();
	}

	private static LatLng marker(MainActivity activity) {
		return ((ScheduleDetailsFragment) page(activity)).map.getMarkers().get(0).getPosition();
	}

	@Test
	public void anEntryShowsItsDetailsAndAMarkerAtItsCoordinates() {
		MainActivity activity = launch();
		View v = open(activity, 1, 1);
		assertEquals("Checkpoint 3 cut-off", text(v, R.id.locationTextView));
		assertEquals("Saturday", text(v, R.id.dateTextView1));
		// matches treats the dot as any one character, so any single separator between 1:30 and PM
		// passes.
		assertTrue(text(v, R.id.dateTextView2).matches(" - 13 Mar 1:30.PM"));
		assertEquals("Checkpoint 3, Motatapu Valley", text(v, R.id.addressTextView));
		assertEquals("Runners must leave Checkpoint 3 by 13:30.", text(v, R.id.moreInfoTextView));
		assertEquals(-44.5530, marker(activity).latitude, 1e-9);
		assertEquals(168.9810, marker(activity).longitude, 1e-9);
		LatLngBounds camera = ((ScheduleDetailsFragment) page(activity)).map.getCameraBounds();
		assertEquals(-44.5530, camera.getCenter().latitude, 1e-9);
		// The camera bounds must be exactly 1600 / 111325 degrees tall (about 0.01437) and centred
		// on the marker's latitude.
		assertEquals(1600 / 111325.0, camera.northeast.latitude - camera.southwest.latitude, 1e-9);
		assertEquals(View.INVISIBLE, v.findViewById(R.id.imageView).getVisibility());
	}

	/**
	 * Reads titles through the adapter's drawer_title views and joins the day and month texts with
	 * a space. prev and next are the View visibility constants expected on the two buttons.
	 */
	private static void assertDay(ScheduleFragment s, String day, int prev, int next, String... titles) {
		ListView list = s.getListView();
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), R.id.drawer_title));
		}
		assertEquals(day, text(s.getView(), R.id.dayView) + " " + text(s.getView(), R.id.monthView));
		assertEquals(prev, s.getView().findViewById(R.id.prevButton).getVisibility());
		assertEquals(next, s.getView().findViewById(R.id.nextButton).getVisibility());
	}

	@Test
	public void fiveRowsMakeThreeDaysSteppedWithinTheEnds() {
		MainActivity activity = launch();
		openPage(activity, 1);
		ScheduleFragment s = page(activity);
		View prev = s.getView().findViewById(R.id.prevButton), next = s.getView().findViewById(R.id.nextButton);
		int on = View.VISIBLE, off = View.INVISIBLE;
		// Prev on the first day changes nothing, and so does the second next on the last day, so
		// stepping stays between the first and last day.
		prev.performClick();
		assertDay(s, "Friday - 12 Mar", off, on, "Registration opens", "Race briefing");
		next.performClick();
		assertDay(s, "Saturday - 13 Mar", on, on, "Race start", "Checkpoint 3 cut-off");
		next.performClick();
		next.performClick();
		assertDay(s, "Sunday - 14 Mar", on, off, "Prize giving");
		prev.performClick();
		assertDay(s, "Saturday - 13 Mar", on, on, "Race start", "Checkpoint 3 cut-off");
	}

	/** A wrong-shaped entry is dropped alone; with no schedule section no day shows. */
	@Test
	public void aWrongShapedEntryIsDroppedAloneAndAMissingScheduleShowsNoDay() throws Exception {
		MainActivity activity = launch();
		JSONObject data = JSONParser.getJSONFromServer();
		// Replaces the second DATA row with an empty array. Only that entry may be dropped: Friday
		// keeps one entry and Saturday still has both.
		data.getJSONObject(ScheduleFragment.JSON_ID).getJSONArray("DATA").put(1, new JSONArray());
		openPage(activity, 1);
		ScheduleFragment s = page(activity);
		int on = View.VISIBLE, off = View.INVISIBLE;
		assertDay(s, "Friday - 12 Mar", off, on, "Registration opens");
		s.getView().findViewById(R.id.nextButton).performClick();
		assertDay(s, "Saturday - 13 Mar", on, on, "Race start", "Checkpoint 3 cut-off");

		// With the schedule section removed, going to page 0 and back builds the schedule page
		// again, which must show no rows and hide both buttons.
		data.remove(ScheduleFragment.JSON_ID);
		openPage(activity, 0);
		openPage(activity, 1);
		ScheduleFragment empty = page(activity);
		assertEquals(0, empty.getListView().getCount());
		assertEquals(off, empty.getView().findViewById(R.id.prevButton).getVisibility());
		assertEquals(off, empty.getView().findViewById(R.id.nextButton).getVisibility());
	}

	@Test
	public void anAddressWithNoGeocodeShowsTheEmptyAddressImage() {
		View v = open(launch(), 0, 1);
		assertEquals("Race briefing", text(v, R.id.locationTextView));
		// waitFor is used because the lookup completes asynchronously. Robolectric's default
		// Geocoder finds nothing here, so the empty-address image shows and the map is taken out
		// of layout.
		waitFor(() -> v.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, v.findViewById(R.id.mapView).getVisibility());
	}

	@Test
	@Config(shadows = WanakaGeocoder.class)
	public void anAddressOnlyEntryIsGeocoded() {
		MainActivity activity = launch();
		View v = open(activity, 0, 1);
		waitFor(() -> !((ScheduleDetailsFragment) page(activity)).map.getMarkers().isEmpty());
		// Proves that getFromLocationName ran on a thread other than the main looper's.
		assertNotSame(Looper.getMainLooper().getThread(), WanakaGeocoder.caller);
		assertEquals(-44.695, marker(activity).latitude, 1e-9);
		assertEquals(View.VISIBLE, v.findViewById(R.id.mapView).getVisibility());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.imageView).getVisibility());
	}
}
