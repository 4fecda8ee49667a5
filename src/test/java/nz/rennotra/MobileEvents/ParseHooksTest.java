/*
 * Checks the Parse push hooks. After a launch, the server must hold this device's installation
 * subscribed to the single empty-named broadcast channel, and its app-open count must have grown.
 * The manifest must declare the GCM receiver guarded by the send permission, plus the app's own
 * C2D_MESSAGE permission. A push intent sent to the app must become a notification carrying the
 * push's alert text.
 */
package nz.rennotra.MobileEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.parse.ParseInstallation;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 3: app opens and the broadcast push channel reach the Parse stand-in; pushes are declared. */
public class ParseHooksTest extends AppTest {

	/** Reads the Parse stand-in with its master key, which it takes from this machine only. */
	private static String parseServer(String path) throws Exception {
		// Each request sends the application id and master key headers. The \A delimiter makes
		// Scanner return the whole body in one token.
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.parse.com" + path).openConnection();
		connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		connection.setRequestProperty("X-Parse-Master-Key", "stub-master-key");
		try (InputStream in = connection.getInputStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return body.next();
		}
	}

	@Test
	public void appOpensAreTrackedAndTheBroadcastChannelIsSubscribed() throws Exception {
		// The open count is read before launching, so the later check needs only an increase, not
		// an exact total.
		int opens = new JSONArray(parseServer("/stub/app-opens")).length();
		launch();
		String id = ParseInstallation.getCurrentInstallation().getInstallationId();
		String where = URLEncoder.encode("{\"installationId\":\"" + id + "\"}", "UTF-8");
		// A one-element array lets the lambda hand its query result to the assertion after
		// waitFor, since locals captured by a lambda must be effectively final.
		JSONArray[] found = new JSONArray[1];
		waitFor(() -> {
			try {
				found[0] = new JSONObject(parseServer("/1/installations?where=" + where)).getJSONArray("results");
				return found[0].length() == 1 && new JSONArray(parseServer("/stub/app-opens")).length() > opens;
			} catch (Exception e) {
				// Any request or parse failure makes the condition read false for that round.
				return false;
			}
		});
		// The channels list must be exactly one empty string, the broadcast channel.
		assertEquals("[\"\"]", found[0].getJSONObject(0).getJSONArray("channels").toString());
	}

	@Test
	public void aPushDeliveredByGooglesServiceIsShownAsANotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS);
		boolean gcmReceiver = false;
		// The flag is set if any declared receiver is the Parse GCM receiver and requires the
		// sender permission.
		for (ActivityInfo receiver : info.receivers) {
			gcmReceiver |= receiver.name.equals("com.parse.GcmBroadcastReceiver")
					&& "com.google.android.c2dm.permission.SEND".equals(receiver.permission);
		}
		assertTrue(gcmReceiver);
		// Only the first declared permission is checked.
		assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);

		// The intent is limited to this package and carries the push payload as JSON in
		// com.parse.Data. After the looper runs, the first posted notification's text extra must
		// hold the alert.
		context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(context.getPackageName())
				.putExtra("com.parse.Data", "{\"alert\":\"Race starts in one hour\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Race starts in one hour",
				shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
	}
}
