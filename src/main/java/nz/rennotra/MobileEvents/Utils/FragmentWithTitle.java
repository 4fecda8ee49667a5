/*
 * Base fragment that keeps an action bar title and a JSON-encoded PageParams object in its
 * arguments bundle. addTitle stores the title, and onResume applies it each time the fragment
 * returns to the foreground. The static showNoInternetDialog lets any fragment report a missing
 * connection.
 */
package nz.rennotra.MobileEvents.Utils;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.Gson;

import nz.rennotra.MobileEvents.AppConfig.PageParams;
import nz.rennotra.MobileEvents.R;

public class FragmentWithTitle extends Fragment {

	public static final String ARG_TITLE = "title";
	public static final String PAGE_PARAMS = "PAGE_PARAMS";
	
	/**
	 * Reuses an existing bundle so that other arguments, such as PAGE_PARAMS, are kept alongside
	 * the title.
	 */
	public void addTitle(String title) {
		Bundle arg = this.getArguments();
		if (arg == null) {
			arg = new Bundle();
		}
		arg.putString(ARG_TITLE, title);
		setArguments(arg);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (this.getArguments() != null && this.getArguments().containsKey(ARG_TITLE)) {
			String title = this.getArguments().getString(ARG_TITLE);
			getActivity().getActionBar().setTitle(title);
		}
	}

	/**
	 * Falls back to a default-constructed PageParams when no JSON was stored, so a missing key
	 * never yields null.
	 */
	public PageParams getPageParams() {
		if (this.getArguments() != null && this.getArguments().containsKey(PAGE_PARAMS)) {
			String json = this.getArguments().getString(PAGE_PARAMS);
			return new Gson().fromJson(json, PageParams.class);
		}
		else {
			return new PageParams();
		}
	}
	
	public static void showNoInternetDialog(final Fragment fragment, final Boolean closeFragment) {
	   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());

	   alertDialogBuilder.setMessage(R.string.no_internet_connection);

	   alertDialogBuilder.setPositiveButton(R.string.ok,
	     new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When closeFragment is true, confirming the dialog also navigates back, leaving
				// the screen that needed the connection.
				if (closeFragment) {
					fragment.getActivity().onBackPressed();
				}
			}
	   });

	   AlertDialog alertDialog = alertDialogBuilder.show();
	  
	   // The message view is looked up only after show, since the dialog's views are available
	   // once it is displayed.
	   TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
	   textView.setGravity(Gravity.CENTER);
	   alertDialog.show();
	   
	}
		
}
