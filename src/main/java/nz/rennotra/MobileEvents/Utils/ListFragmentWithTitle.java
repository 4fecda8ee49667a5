package nz.rennotra.MobileEvents.Utils;

import android.app.ListFragment;

/**
 * A ListFragment that, like FragmentWithTitle, sets the action bar title from its "title" argument.
 */
public class ListFragmentWithTitle extends ListFragment {

	@Override
	public void onResume() {
		super.onResume();
		if (this.getArguments() != null && this.getArguments().containsKey(FragmentWithTitle.ARG_TITLE)) {
			String title = this.getArguments().getString(FragmentWithTitle.ARG_TITLE);
			getActivity().getActionBar().setTitle(title);
		}
	}
}
