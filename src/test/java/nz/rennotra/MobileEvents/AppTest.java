package nz.rennotra.MobileEvents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.function.BooleanSupplier;

import com.loopj.android.http.AsyncHttpClient;

import nz.rennotra.MobileEvents.Utils.JSONParser;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Base of the app's tests: they run against the stand-in servers of stubs/ (stubs/run), and
 * start the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.InstalledApplication.class)
public abstract class AppTest {

	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	/**
	 * Cuts the app off from the stand-in servers until the test ends: every connection goes
	 * through a proxy on a closed port, and the device reports no network.
	 */
	public static void goOffline() throws Exception {
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		asyncHttpClient().setProxy("127.0.0.1", 9);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static AsyncHttpClient asyncHttpClient() throws Exception {
		Field client = JSONParser.class.getDeclaredField("httpClient");
		client.setAccessible(true);
		return (AsyncHttpClient) client.get(null);
	}

	/** The app as installed: Android grants its normal permissions before it starts. */
	public static class InstalledApplication extends MyApplication {
		@Override
		public void onCreate() {
			shadowOf(this).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
			super.onCreate();
		}
	}

	/** Each test gets a new Application, whose onCreate initializes Parse again. */
	@After
	public void resetParse() throws Exception {
		ProxySelector.setDefault(DIRECT);
		asyncHttpClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/** Runs the main looper until the condition holds, giving background threads up to 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the app at its launcher and follows the splash screen to MainActivity. */
	public static MainActivity launch() {
		return launchController().get();
	}

	public static ActivityController<MainActivity> launchController() {
		ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = splash.getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
	}

	/** Taps the side menu row at the position. */
	public static void openPage(MainActivity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		shadowOf(drawer).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T page(MainActivity activity) {
		return (T) activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}
}
