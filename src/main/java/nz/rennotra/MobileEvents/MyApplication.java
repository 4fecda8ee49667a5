/*
 * Records itself as the static instance and initializes Parse with the app id and client key from
 * string resources when the process starts. The app configuration is parsed with Gson from an
 * asset on first request, and one Volley request queue is created on first use; both are reused
 * after that.
 */
package nz.rennotra.MobileEvents;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.parse.Parse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import nz.rennotra.MobileEvents.AppConfig.AppConfig;

public class MyApplication extends Application {

	private static final String APP_CONFIG_FILE = "app_config.json";

	private static MyApplication instance;
	private static AppConfig appConfig;

	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before anything else, so getInstance returns this object from here on; it is
		// null until onCreate runs.
		instance = this;
		Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Read once from the assets and kept for the life of the process.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			try (Reader reader = new InputStreamReader(context.getAssets().open(APP_CONFIG_FILE), "UTF-8")) {
				appConfig = new Gson().fromJson(reader, AppConfig.class);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return appConfig;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}
}
