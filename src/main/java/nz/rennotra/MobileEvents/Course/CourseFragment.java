/*
 * Reads every drawable of R.array.icons once in onCreate and shows them as a list with one image
 * per row. A tap replaces the content frame with CourseDetailsFragment for that row's position and
 * adds the change to the back stack, so Back returns to the list.
 */
package nz.rennotra.MobileEvents.Course;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.ListFragmentWithTitle;

/**
 * Lists the course maps of R.array.icons. Tapping one opens it zoomable in CourseDetailsFragment.
 */
public class CourseFragment extends ListFragmentWithTitle {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedArray ta = getResources().obtainTypedArray(R.array.icons);
        List<Drawable> maps = new ArrayList<>();
        for (int i = 0; i < ta.length(); i++) {
            maps.add(ta.getDrawable(i));
        }
        // The drawables are already copied into maps, so the typed array can be recycled before
        // the adapter uses them.
        ta.recycle();
        setListAdapter(new ArrayAdapter<Drawable>(getActivity(), R.layout.drawer_item_course, maps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Both the recycled view and the inflated view are cast here, so the row layout's
                // root must be an ImageView.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.drawer_item_course, parent, false);
                }
                imageView.setImageDrawable(getItem(position));
                return imageView;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, CourseDetailsFragment.newInstance(position)).addToBackStack("tag")
                .commit();
    }
}
