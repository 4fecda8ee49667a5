package nz.rennotra.MobileEvents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Base of the app's tests: they run against the stand-in servers of stubs/ (stubs/run), and
 * start the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Each test gets a new Application, whose onCreate initializes Parse again. */
	@After
	public void resetParse() throws Exception {
		Class<?> parse = Class.forName("com.parse.Parse");
		Field queue = parse.getDeclaredField("eventuallyQueue");
		queue.setAccessible(true);
		queue.set(null, null);
		Method destroy = parse.getDeclaredMethod("destroy");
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
		ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = splash.getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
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
