/*
 * Opens the sponsors grid (drawer position 3), waits for the images it loads asynchronously, and
 * taps a sponsor to check its details page. setSponsorTable writes JSONParser's private static
 * sponsorTable by reflection: to a large table, to test the loading dialog, or to null, so the
 * page must fetch sponsors again. The null case covers leaving the page before the fetch returns
 * and fetching while offline.
 */
package nz.rennotra.MobileEvents.Sponsors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.Home.HomeFragment;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the sponsors grid and a sponsor's details. */
public class SponsorsTest extends AppTest {

	private static void setSponsorTable(JSONObject table) throws Exception {
		Field f = JSONParser.class.getDeclaredField("sponsorTable");
		f.setAccessible(true);
		f.set(null, table);
	}

	/**
	 * Returns the width of the bitmap an ImageView shows, or -1 when the view is absent or shows
	 * no bitmap yet. getCurrent unwraps state-based drawables, so a loaded image still counts.
	 */
	private static int width(View v) {
		Drawable d = v == null ? null : ((ImageView) v).getDrawable();
		return d != null && d.getCurrent() instanceof BitmapDrawable ? ((BitmapDrawable) d.getCurrent()).getBitmap().getWidth() : -1;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void gridOfSponsorsAndATapShowsTheDetailsKeepingLayoutTextForANullEmail() {
		MainActivity activity = launch();
		openPage(activity, 3);
		GridView grid = ((SponsorsFragment) page(activity)).gridView;
		// sponsor2.png is 192 px wide.
		waitFor(() -> grid.getChildCount() == 3 && width(grid.getChildAt(0)) > 0 && width(grid.getChildAt(1)) == 192 && width(grid.getChildAt(2)) > 0);
		// Loaded within 800 ms: the loading dialog never shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// No dialog may have been created at all, so null passes as well as a dialog that is no
		// longer showing.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress == null || !progress.isShowing());

		assertTrue(grid.getAdapter().isEnabled(1));
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		SponsorsDetailsFragment details = page(activity);
		View v = details.getView();
		assertEquals("Lakeside Physio", text(v, R.id.titleTextView));
		assertEquals("5 Dunmore Street, Wanaka", text(v, R.id.addressTextView));
		// A null email leaves the layout's own, empty, text in place.
		assertEquals("", text(v, R.id.emailTextView));
		assertEquals("+64 3 443 2222", text(v, R.id.phoneTextView));
		assertEquals("Sports physiotherapy at the finish line.", text(v, R.id.descTextView));
		assertEquals("Sponsor Info", activity.getActionBar().getTitle());
		waitFor(() -> width(details.imageView) == 192);
	}

	/** More sponsors than fit on the screen: the loading dialog closes once the shown ones load. */
	@Test
	public void withMoreSponsorsThanFitTheLoadingDialogCloses() throws Exception {
		MainActivity activity = launch();
		JSONArray rows = new JSONArray();
		for (int i = 0; i < 200; i++) {
			// Every row reuses the same image URL; 200 rows are more than the grid lays out at
			// once.
			rows.put(new JSONArray().put(i).put(6).put("Sponsor " + i).put("").put("").put("http://api.race-results.example/img/sponsor2.png"));
		}
		setSponsorTable(new JSONObject().put("TABLE", new JSONObject().put("DATA", rows)));
		openPage(activity, 3);
		GridView grid = ((SponsorsFragment) page(activity)).gridView;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> grid.getChildCount() > 0 && width(grid.getChildAt(0)) == 192);
		// Having fewer than 200 children shows that only the visible cells were built, so the
		// dialog must close once those load rather than waiting for all rows.
		assertTrue(grid.getChildCount() < 200);
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Leaving the page before the sponsors arrive: their arrival leaves the page shown alone. */
	@Test
	public void sponsorsArrivingAfterThePageWasLeftChangeNothing() throws Exception {
		MainActivity activity = launch();
		// With no table, the page must fetch sponsors. Going Home at once means the fetch finishes
		// after the sponsors page is gone.
		setSponsorTable(null);
		openPage(activity, 3);
		openPage(activity, 0);
		// Waits for the fetch to store its table, then idles so that any main-thread callback it
		// posted runs against the page that was left.
		waitFor(() -> JSONParser.getSponsorsJSON() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(activity) instanceof HomeFragment);
	}

	@Test
	public void withNoNetworkTheNoInternetDialogShowsAndOkClosesThePage() throws Exception {
		MainActivity activity = launch();
		setSponsorTable(null);
		goOffline();
		openPage(activity, 3);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No internet connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(0, ((SponsorsFragment) page(activity)).gridView.getCount());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// A top-level page: Back from it opens Home.
		assertTrue(page(activity) instanceof HomeFragment);
	}
}
