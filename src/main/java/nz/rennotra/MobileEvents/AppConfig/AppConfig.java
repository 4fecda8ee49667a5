/*
 * Roots the app configuration at a slide menu, and turns an asset image into a Drawable, giving
 * null for a missing name or an unreadable file.
 */
package nz.rennotra.MobileEvents.AppConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AppConfig {
	public SlideMenuConfig slide_menu = new SlideMenuConfig();

	public static Drawable getDrawableFromAssets(Context context, final String assetName, final String basePath, final int originalDensity) {
		Drawable df = null;
		if (assetName != null && assetName.length() >= 1) {

			// The path is basePath joined directly to assetName, so basePath needs its trailing
			// slash; MainActivity passes "icons/menu/", so "home.png" opens "icons/menu/home.png".
			try (InputStream asset = context.getAssets().open(basePath + assetName)) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inDensity records the density the asset image was drawn for.
				opts.inDensity = originalDensity;
				Bitmap bitmap 		= BitmapFactory.decodeStream(asset, null, opts);
				df = new BitmapDrawable(context.getResources(), bitmap);
			} catch (IOException e){
				df = null;
			} 


		}

		return df;
	}

}
