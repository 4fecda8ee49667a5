/*
 * A Button that moves its left compound drawable into the label text, so the icon is drawn right
 * before the text instead of at the button's edge. Each constructor calls init, which puts the
 * drawable in a CenterAlignedImageSpan on a leading space. That span then centres the icon
 * vertically against the font height.
 */
package nz.rennotra.MobileEvents.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableAlignedButton extends Button {
	
	public DrawableAlignedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DrawableAlignedButton(Context context) {
		super(context);
		init();
	}
	
	public DrawableAlignedButton(Context context, AttributeSet attrs,
			int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	void init(){
		// Skipped when the view is rendered in a layout editor preview.
		if(!this.isInEditMode()) {
			Drawable[] drawables = this.getCompoundDrawables();
		    if (drawables[0] != null) {
		    	this.setCompoundDrawables(null, drawables[1], drawables[2], drawables[3]);
		    	// The leading space is the character the icon span replaces. The span covers only
		    	// index 0, so the original label follows unchanged.
		    	Spannable buttonLabel = new SpannableString(" " + this.getText());
		    	ImageSpan span = new CenterAlignedImageSpan(drawables[0]);
		    	buttonLabel.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    	this.setText(buttonLabel);
		    }
		}
	}

	public class CenterAlignedImageSpan extends ImageSpan {

	    public CenterAlignedImageSpan(Drawable d) {
	        super(d, ImageSpan.ALIGN_BOTTOM);
	    }

	    @Override
	    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
	        Drawable b = getDrawable();
	        canvas.save();
	        int transY = bottom - b.getBounds().bottom;
	        
	        Paint.FontMetrics fm = paint.getFontMetrics();
	        int fontHeight = (int) (fm.descent -  fm.ascent);
	        
	        int imageHeight = b.getBounds().height();
	        // Raises the bottom-aligned image by half the gap between font height and image
	        // height. For example, font height 40 and image height 24 lift it by 8 pixels. An
	        // image taller than the font gives a negative gap and moves it down.
	        transY -= (fontHeight - imageHeight)/2; 
	        
	        canvas.translate(x - 10, transY);
	        b.draw(canvas);
	        canvas.restore();
	    }
	}
}
