package nz.rennotra.MobileEvents.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * This utility class allows you to set the custom Lato fonts for any TextView.
 */
public class FontUtils {
    
	public static void setBoldFlatFont(Context context, TextView textView){
		setFont(context, textView, "Lato-Bold.ttf");
	}
	
	public static void setItalicFlatFont(Context context, TextView textView){
		setFont(context, textView, "Lato-Italic.ttf");
	}
	
	public static void setFlatFont(Context context, TextView textView){
		setFont(context, textView, "Lato-Regular.ttf");
	}
	
    /**
     * Sets the font from the given asset file on the TextView.
     * 
     * @param context
     * @param textView
     * @param fontName
     */
    private static void setFont(Context context, TextView textView, String fontName) {
    	AssetManager assets = context.getAssets();
    	Typeface tf = Typeface.createFromAsset(assets, fontName);
    	textView.setTypeface(tf);
    }
}
