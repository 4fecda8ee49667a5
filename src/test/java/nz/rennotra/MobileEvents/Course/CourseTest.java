/*
 * Checks the course maps page opened from menu position 2. Its list must have three rows whose
 * images come from the first three entries of the icons array, and tapping the second row must
 * show the same map in a zoomable view limited to scales from 1 to 4.
 */
package nz.rennotra.MobileEvents.Course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;

import org.junit.Test;

/** Job 7, the course maps. */
public class CourseTest extends AppTest {

	@Test
	public void listsTheMapsAndOpensOneZoomableFromOneToFourTimes() {
		MainActivity activity = launch();
		openPage(activity, 2);
		ListView list = ((CourseFragment) page(activity)).getListView();
		TypedArray icons = activity.getResources().obtainTypedArray(R.array.icons);
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			ImageView row = (ImageView) list.getAdapter().getView(i, null, list);
			// Robolectric records which resource each drawable was made from, so comparing ids
			// checks row order against the array without comparing bitmaps.
			assertEquals(icons.getResourceId(i, 0), shadowOf(row.getDrawable()).getCreatedFromResId());
		}
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		ImageViewTouch map = (ImageViewTouch) ((CourseDetailsFragment) page(activity)).getView().findViewById(R.id.secondButton);
		assertEquals(icons.getResourceId(1, 0), shadowOf(map.getDrawable()).getCreatedFromResId());
		assertEquals(1f, map.getMinScale(), 0f);
		assertEquals(4f, map.getMaxScale(), 0f);
		icons.recycle();
	}
}
