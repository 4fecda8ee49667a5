package nz.rennotra.MobileEvents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.Utils.JSONParserCallback;

/**
 * Loads the event data, then opens MainActivity. Without network it goes on with the cached data,
 * and with no data at all it says so and closes.
 */
public class SplashScreenActivity extends Activity implements JSONParserCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONParser.getJSONFromServer(this, this);
	}

	@Override
	public void onSuccess() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onFailure() {
		if (JSONParser.getJSONFromServer() != null) {
			onSuccess();
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(R.string.no_internet_connection)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}
}
