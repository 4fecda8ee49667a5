/*
 * Tests the checklist both through the UI, by launching MainActivity and tapping rows and the add
 * button, and on CheckListItems directly, by writing saved JSON to SharedPreferences and loading
 * it back. Rows are rendered into fresh views, so no check depends on what is on screen.
 */
package nz.rennotra.MobileEvents.CheckList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.rennotra.MobileEvents.AppTest;
import nz.rennotra.MobileEvents.MainActivity;
import nz.rennotra.MobileEvents.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the checklist, kept in SharedPreferences. */
public class CheckListTest extends AppTest {

	private static final String[] DEFAULTS = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.checklist);

	/**
	 * The side menu row at position 6 must be the checklist page, as the cast to CheckListFragment
	 * requires.
	 */
	private static ListView openChecklist() {
		MainActivity activity = launch();
		openPage(activity, 6);
		return ((CheckListFragment) page(activity)).getListView();
	}

	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.drawer_title)).getText().toString();
	}

	private static int box(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The box is compared by the resource id its drawable was created from, which the
		// Robolectric shadow records.
		return shadowOf(((ImageView) row.findViewById(R.id.checkImageView)).getDrawable()).getCreatedFromResId();
	}

	private static void add(ListView list, String item) {
		// The list's parent must be the page's root view, which also holds the text field and the
		// add button.
		View page = (View) list.getParent();
		((EditText) page.findViewById(R.id.newItemText)).setText(item);
		page.findViewById(R.id.addButton).performClick();
	}

	@Test
	public void defaultsAddTickUntickAndKeptAcrossRestarts() {
		ListView list = openChecklist();
		assertEquals(DEFAULTS.length, list.getAdapter().getCount());
		assertEquals(DEFAULTS[0], name(list, 0));
		assertEquals(R.drawable.checklist_unticked, box(list, 0));
		// An empty name is not added, so the count stays at the number of defaults.
		add(list, "");
		assertEquals(DEFAULTS.length, list.getAdapter().getCount());
		add(list, "Head torch");
		assertEquals(DEFAULTS.length + 1, list.getAdapter().getCount());
		// New items go to the top, so every default moves down by one and DEFAULTS[1] is now at
		// position 2.
		assertEquals("Head torch", name(list, 0));
		shadowOf(list).performItemClick(0);
		// Two taps on position 2 tick it and then untick it, so only the new item at position 0
		// ends up ticked.
		shadowOf(list).performItemClick(2);
		shadowOf(list).performItemClick(2);
		assertEquals(R.drawable.checklist_ticked, box(list, 0));
		assertEquals(R.drawable.checklist_unticked, box(list, 2));

		// A second launch reads the state saved by the first, showing that it outlives the
		// activity.
		list = openChecklist();
		assertEquals(DEFAULTS.length + 1, list.getAdapter().getCount());
		assertEquals("Head torch", name(list, 0));
		assertEquals(R.drawable.checklist_ticked, box(list, 0));
		assertEquals(DEFAULTS[1], name(list, 2));
		assertEquals(R.drawable.checklist_unticked, box(list, 2));
	}

	private static CheckListItems load(String saved) {
		Context context = RuntimeEnvironment.getApplication();
		// A null argument leaves the saved value as it is, so load(null) reads back what
		// saveToFile wrote.
		if (saved != null) {
			context.getSharedPreferences("nz.rennotra.fivepasses.checklist", Context.MODE_PRIVATE).edit().putString("JSON", saved).commit();
		}
		CheckListItems items = new CheckListItems();
		items.loadFromFile(context);
		return items;
	}

	private static List<String> names(CheckListItems items) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			names.add(items.getItemName(i));
		}
		return names;
	}

	@Test
	public void savedItemsReloadNewestFirstAndAnEmptyOrBadSaveFallsBackToTheDefaults() {
		CheckListItems items = load("[[\"Map\",true]]");
		items.addNewItem("Compass");
		items.saveToFile(RuntimeEnvironment.getApplication());
		items = load(null);
		// Compass, added after the loaded Map, comes first and unchecked, while Map keeps its
		// tick.
		assertEquals(Arrays.asList("Compass", "Map"), names(items));
		assertFalse(items.isItemChecked(0));
		assertTrue(items.isItemChecked(1));
		// An empty array and text that fails to parse both give the default list.
		assertEquals(Arrays.asList(DEFAULTS), names(load("[]")));
		assertEquals(Arrays.asList(DEFAULTS), names(load("{not json")));
		// Pairs read before a malformed one are kept.
		assertEquals(Arrays.asList("Tent"), names(load("[[\"Tent\",true],[\"Stove\"]]")));
	}
}
