package nz.rennotra.MobileEvents.Sponsors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.loopj.android.image.SmartImageTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nz.rennotra.MobileEvents.Utils.DynamicImageView;

/**
 * Tracks the cells whose image is loading and reports each time the last of them has completed.
 * The grid binds only the cells it shows, so that is when every shown image has loaded.
 */
class SponsorsGridAdapter extends BaseAdapter {

	private boolean allowClicks;
	private Context context;

	public ArrayList<String> imageUrls;
	Set<DynamicImageView> loadingImages;

	SmartImageTask.OnCompleteListener onCompleteListener;


	public SponsorsGridAdapter(Context context, ArrayList<String> pImageUrls, boolean allowClicks, SmartImageTask.OnCompleteListener onCompleteListener) {
		this.context = context;
		this.imageUrls = pImageUrls;
		this.onCompleteListener = onCompleteListener;
		this.allowClicks = allowClicks;
		this.loadingImages = new HashSet<DynamicImageView>();

		// With no URLs, getView never runs and nothing would be tracked, so completion is reported
		// immediately from the constructor.
		if (imageUrls.size() == 0){
			onCompleteListener.onComplete();
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// All cells are clickable or none are, according to the flag passed in.
		return allowClicks;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0. Callers use the position instead.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DynamicImageView imageView;

		if (convertView == null) {  // if it's not recycled, initialize some attributes
			imageView = new DynamicImageView(context);
			imageView.setScaleToWidth(true);
		} else {
			imageView = (DynamicImageView) convertView;
		}
		loadingImages.add(imageView);
		imageView.setImageUrl(imageUrls.get(position), new SmartImageTask.OnCompleteListener() {

			@Override
			public void onComplete() {
				// Wraps the loaded drawable so a press darkens it with the same 0x77000000 tint
				// the social tabs use.
				imageView.setImageDrawable(new PressedEffectStateListDrawable(imageView.getDrawable(), 0x77000000));
				imageView.setAdjustViewBounds(true);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.requestLayout();

				//If all shown ads were downloaded
				if (loadingImages.remove(imageView) && loadingImages.isEmpty()){
					onCompleteListener.onComplete();
				}

			}
		});

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return imageView;
	}

}
