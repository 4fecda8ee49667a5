/*
 * Shows one drawable from the icons resource array in a pinch-zoomable image view. newInstance
 * stores the array index in the fragment arguments, and onCreateView reads it back to pick the
 * image.
 */
package nz.rennotra.MobileEvents.Course;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CourseDetailsFragment extends FragmentWithTitle {
    private static final String EXTRA_DRAWABLE_INDEX = "drawable_index";

    ImageViewTouch courseImageView;

    public static final CourseDetailsFragment newInstance(int drawableIndex)
    {
        CourseDetailsFragment f = new CourseDetailsFragment();

        Bundle bdl = new Bundle(1);
        bdl.putInt(EXTRA_DRAWABLE_INDEX, drawableIndex);
        f.setArguments(bdl);

        return f;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_details, container, false);
        TypedArray ta = getResources().obtainTypedArray(R.array.icons);
        courseImageView = (ImageViewTouch) view.findViewById(R.id.secondButton);

        try {
            // A NullPointerException here, such as from missing arguments or a missing image view,
            // leaves the screen without an image instead of failing.
            Drawable courseImage = ta.getDrawable(getArguments().getInt(EXTRA_DRAWABLE_INDEX));
            // The null matrix sets no initial transform, and 1.0 and 4.0 are the minimum and
            // maximum zoom.
            courseImageView.setImageDrawable(courseImage, null, 1.0f, 4.0f);
        } catch (NullPointerException e) {
        }
        // The typed array is released only after the drawable has been taken from it.
        ta.recycle();

		return view;
	}
}
