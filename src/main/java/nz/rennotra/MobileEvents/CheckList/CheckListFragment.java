/*
 * Shows the persisted checklist as a tappable list, lets the user prepend new items, and toggles
 * an item's checked state on tap. Two parallel collections are kept in step: CheckListItems is the
 * persisted source, and dataList holds the row objects the adapter draws. Each change is applied
 * to both, saved to shared preferences at once, and then pushed to the list with
 * notifyDataSetChanged. onCreateView must run first, since it loads the data and builds the
 * adapter that the click handlers use.
 */
package nz.rennotra.MobileEvents.CheckList;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.ListFragmentWithTitle;

public class CheckListFragment extends ListFragmentWithTitle {

    private CheckListItems checkListItems;
    private CheckListDrawerAdapter adapter;
    private ArrayList<CheckListDrawerItem> dataList;

    private void updateAdapter(Context context) {
        // Copies each stored entry into a row object in the same order, so list position i and
        // stored index i refer to the same item.
        dataList = new ArrayList<CheckListDrawerItem>(checkListItems.size());
        for (int i = 0; i < checkListItems.size(); i++) {
            String itemName = checkListItems.getItemName(i);
            Boolean isItemChecked = checkListItems.isItemChecked(i);
            dataList.add(new CheckListDrawerItem(itemName, isItemChecked));
        }
        adapter = new CheckListDrawerAdapter(
                context,
                R.layout.drawer_item_checklist,
                dataList);
        setListAdapter(adapter);
    }

    @Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checklist, container, false);
        checkListItems = new CheckListItems();
        // Loading also seeds the default items when nothing usable is stored, so a first run shows
        // the defaults.
        checkListItems.loadFromFile(view.getContext());

        updateAdapter(view.getContext());

        final EditText newItemText	= (EditText) view.findViewById(R.id.newItemText);
        ImageView button = (ImageView) view.findViewById(R.id.addButton);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view = (ImageView) v;
                        //overlay is black with transparency of 0x77 (119)
                        view.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                }

                // Returning false leaves the touch unconsumed, so the click listener below still
                // receives the tap after the press tint is drawn.
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newItem = newItemText.getText().toString();
                // Empty text is ignored, but text made only of spaces is still added.
                if (newItem.length() > 0) {
                    checkListItems.addNewItem(newItem);
                    checkListItems.saveToFile(v.getContext());
                    // Inserting at index 0 matches addNewItem, which also prepends, so both lists
                    // stay aligned by position.
                    dataList.add(0, new CheckListDrawerItem(newItem, false));
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return view;
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        CheckListDrawerItem drawerItem = dataList.get(position);
        // position indexes both dataList and checkListItems directly, which relies on their
        // matching order; the new state is saved before the row is redrawn.
        Boolean checked = !drawerItem.isItemChecked();
        checkListItems.setItemChecked(position, checked);
        checkListItems.saveToFile(v.getContext());
        drawerItem.setIsItemChecked(checked);
        adapter.notifyDataSetChanged();
    }
}
