/*
 * Checks the launch path. The splash screen fills JSONParser's static tables from the server or,
 * when offline, from the SharedPreferences cache, then starts MainActivity. MainActivity sends the
 * user back through the splash once the data is older than the update period. Tests clear
 * mainTable and go offline to force the no-network paths, and set timeSynced directly to age the
 * data.
 */
package nz.rennotra.MobileEvents.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.Home.HomeFragment;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.SplashScreenActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1, the launch: the splash screen loads the event tables through JSONParser. */
public class JSONParserTest extends AppTest {

	/**
	 * The SharedPreferences file under which the last server response is stored as
	 * SERVER_RESPONSE.
	 */
	private static final String CACHE = "nz.rennotra.fivepasses.server_response";

	@Test
	public void launchLoadsTheEventTablesCachesThemAndOpensHome() {
		MainActivity activity = launch();
		assertTrue(page(activity) instanceof HomeFragment);
		String cached = activity.getSharedPreferences(CACHE, Context.MODE_PRIVATE).getString("SERVER_RESPONSE", "");
		assertTrue(cached.contains("\"GENERAL\""));
	}

	@Test
	public void withNoNetworkAndNoCacheTheSplashSaysSoAndOkClosesIt() throws Exception {
		// Clearing the static table makes the splash load again instead of reusing a table already
		// held.
		JSONParser.mainTable = null;
		goOffline();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No internet connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withNoNetworkTheCachedTablesStillOpenTheApp() throws Exception {
		// A cache holding only a CACHED key lets the test tell the cached response apart from a
		// live one.
		RuntimeEnvironment.getApplication().getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit()
				.putString("SERVER_RESPONSE", "{\"CACHED\":{}}").commit();
		JSONParser.mainTable = null;
		goOffline();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(JSONParser.getJSONFromServer().has("CACHED"));
	}

	@Test
	public void staleDataSendsMainActivityBackThroughTheSplash() {
		ActivityController<MainActivity> controller = launchController();
		MainActivity activity = controller.get();
		// 31 minutes is past the update period, which the test below pins between 29 and 31
		// minutes. The pause and resume give MainActivity a resume on which to find the data
		// stale.
		JSONParser.timeSynced = new Date(System.currentTimeMillis() - 31 * 60 * 1000);
		controller.pause().resume();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void isTimeToUpdateAfterThePeriodOnly() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// 29 minutes must count as fresh and 31 as stale, so the period read from res lies within
		// that two-minute span.
		JSONParser.timeSynced = new Date(System.currentTimeMillis() - 29 * 60 * 1000);
		assertFalse(JSONParser.isTimeToUpdate(res));
		JSONParser.timeSynced = new Date(System.currentTimeMillis() - 31 * 60 * 1000);
		assertTrue(JSONParser.isTimeToUpdate(res));
	}

	@Test
	public void parseDateReadsTheServerFormatAndRejectsOthers() throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(JSONParser.parseDate("September, 01 2013 15:03:00"));
		assertEquals(2013, c.get(Calendar.YEAR));
		assertEquals(Calendar.SEPTEMBER, c.get(Calendar.MONTH));
		assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(15, c.get(Calendar.HOUR_OF_DAY));
		try {
			JSONParser.parseDate("2013-09-01 15:03");
			throw new AssertionError("parsed");
		} catch (ParseException expected) {
		}
		JSONArray row = new JSONArray("[\"x\", \"not a date\"]");
		// The row overload gives null instead of throwing, both for text that does not parse and
		// for an index past the row's end.
		assertNull(JSONParser.parseDate(row, 1));
		assertNull(JSONParser.parseDate(row, 5));
	}
}
