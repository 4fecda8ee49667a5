package nz.rennotra.MobileEvents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: launches the app at its splash screen against the stand-in servers and prints what
 * the screen shows. Run it with the README's start command; surefire's default run skips it.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		MainActivity activity = launch();
		System.out.println("Title: " + activity.getActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("Menu: " + ((MainMenuDrawerItem) drawer.getAdapter().getItem(i)).getItemName());
		}
		printTexts(page(activity).getView());
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("Home: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
