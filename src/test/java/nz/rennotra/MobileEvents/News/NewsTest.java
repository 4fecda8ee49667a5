/*
 * Checks the news page opened from menu position 5 and its story page. The news JSON is fed by
 * editing the object returned by JSONParser.getJSONFromServer in place. The list must run newest
 * first, skip rows that are not arrays and put undated rows last. The loading dialog must close
 * even when the NEWS section is missing. The story test follows one row into the details page and
 * checks its short-form date, image and tappable link.
 */
package nz.rennotra.MobileEvents.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 10, the news: newest first, and one story in full. */
public class NewsTest extends AppTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int width(View v, int id) {
		Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
		// -1 marks an image that is not a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static void waitForLoadingToClose() {
		// The dialog is captured right after the page opens, so the wait follows that page's
		// loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	/** A row that is not an array is skipped, undated rows go last, and with no news the loading dialog closes. */
	@Test
	public void badRowsAreSkippedUndatedRowsGoLastAndWithNoNewsTheLoadingDialogCloses() throws Exception {
		MainActivity activity = launch();
		JSONObject news = JSONParser.getJSONFromServer().getJSONObject("NEWS");
		JSONArray rows = news.getJSONArray("DATA");
		// Row 0 gets an empty date and row 2 a JSON null. The rebuilt DATA starts with a plain
		// string, which is not an array and must be skipped, leaving three rows.
		rows.getJSONArray(0).put(FragmentNews.NEWS_DATE_ADDED, "");
		rows.getJSONArray(2).put(FragmentNews.NEWS_DATE_ADDED, JSONObject.NULL);
		news.put("DATA", new JSONArray().put("not a row").put(rows.get(0)).put(rows.get(1)).put(rows.get(2)));
		openPage(activity, 5);
		waitForLoadingToClose();
		ListView list = ((FragmentNews) page(activity)).getListView();
		assertEquals(3, list.getCount());
		// With two of the three rows undated and placed last, the dated row comes first. The
		// second row is undated and shows an empty date.
		assertEquals("Course map released", text(list.getChildAt(0), R.id.drawer_title));
		assertEquals("Entries open for 2027", text(list.getChildAt(1), R.id.drawer_title));
		assertEquals("", text(list.getChildAt(1), R.id.drawer_date));

		// Removing NEWS and reopening the page must give an empty list. The wait returning shows
		// the dialog was dismissed anyway.
		JSONParser.getJSONFromServer().remove("NEWS");
		openPage(activity, 0);
		openPage(activity, 5);
		waitForLoadingToClose();
		assertEquals(0, ((FragmentNews) page(activity)).getListView().getCount());
	}

	@Test
	public void listsNewestFirstWithThumbnailsAndOpensAStoryWithLiveLinks() {
		MainActivity activity = launch();
		openPage(activity, 5);
		waitForLoadingToClose();
		ListView list = ((FragmentNews) page(activity)).getListView();
		String[][] rows = {{"Course map released", "December 10, 2026"}, {"Early bird entries close soon", "October 20, 2026"},
				{"Entries open for 2027", "August 1, 2026"}};
		// getChildCount counts laid-out rows, so all three must be on screen. List dates use the
		// long month name, while the story page below uses the short one.
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(rows[i][0], text(list.getChildAt(i), R.id.drawer_title));
			assertEquals(rows[i][1], text(list.getChildAt(i), R.id.drawer_date));
			assertEquals(64, width(list.getChildAt(i), R.id.drawer_icon));
		}
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		View story = ((FragmentNewsDetails) page(activity)).getView();
		// The scroll view turns visible only after the story loads, and by then the loading dialog
		// must be dismissed.
		waitFor(() -> story.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Course map released", text(story, R.id.titleTextView));
		assertEquals("Dec 10, 2026", text(story, R.id.dateTextView));
		assertEquals(200, width(story, R.id.imageView));
		TextView desc = (TextView) story.findViewById(R.id.descTextView);
		assertEquals("The 2027 course map is out. View the map.", desc.getText().toString().trim());
		// The link in the description must remain a URL span, and LinkMovementMethod is what makes
		// such spans respond to taps.
		assertEquals("http://www.race-results.example/events/6/map", desc.getUrls()[0].getURL());
		assertTrue(desc.getMovementMethod() instanceof LinkMovementMethod);
	}
}
