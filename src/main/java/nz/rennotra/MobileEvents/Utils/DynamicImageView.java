/*
 * Measures itself from the image's aspect ratio when scaleToWidth is set and the drawable has
 * positive intrinsic sizes; otherwise it measures as SmartImageView does.
 */
package nz.rennotra.MobileEvents.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

/**
 * A SmartImageView that, with scaleToWidth on, takes the full width and the height that keeps the
 * image's aspect ratio.
 */
public class DynamicImageView extends SmartImageView {

	private boolean scaleToWidth;

	public DynamicImageView(Context context) {
		super(context);
	}

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleToWidth(boolean scaleToWidth) {
		this.scaleToWidth = scaleToWidth;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (!scaleToWidth || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The offered width is used whatever the spec's mode, and the height is rounded up: width
		// 100 with a 300 by 200 image gives 66.67, so 67.
		int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		setMeasuredDimension(width, height);
	}
}
