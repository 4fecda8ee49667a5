/*
 * Renders event-feed rows, each backed by an EventFeedDrawerItem that wraps a Parse object, in one
 * shared row layout. getView inflates a row or reuses one, caching its child views in a
 * DrawerItemHolder kept as the view's tag. setContentForHolder then fills the row either as a lone
 * load-more button, wired to the listener given at construction, or as a cell with time, days-ago
 * text, header, text or Instagram content and an optional photo. Images get a height scaled to the
 * screen width before they load, and switch to wrap-content once a bitmap arrives.
 */
package nz.rennotra.MobileEvents.EventFeed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.TimeUtils;

public class EventFeedDrawerAdapter extends ArrayAdapter<EventFeedDrawerItem>
{

    /**
     * Must be an Activity, since getView casts it to get a layout inflater.
     */
    Context context;
    int layoutResID;
    /**
     * The same list handed to the superclass; getView reads rows straight from it by position.
     */
    List<EventFeedDrawerItem> drawerItemList;
    View.OnClickListener onLoadMoreClicked;
    
    public EventFeedDrawerAdapter(Context context, List<EventFeedDrawerItem> listItems, View.OnClickListener onLoadMoreClicked) 
    {
        super(context, R.layout.drawer_item_eventfeed, listItems);
        
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = R.layout.drawer_item_eventfeed;
        this.onLoadMoreClicked=onLoadMoreClicked;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        DrawerItemHolder drawerHolder;

        // A null convertView means a new row: inflate it and cache its children in a holder, so
        // reused rows skip the findViewById lookups.
        if (view == null) 
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.headerCaption = (TextView) view.findViewById(R.id.headerCaption);
            drawerHolder.headerImage = (ParseImageView) view.findViewById(R.id.parseHeaderImage);
            drawerHolder.headerTime= (TextView) view.findViewById(R.id.time);
            drawerHolder.headerDaysAgo= (TextView) view.findViewById(R.id.daysAgo);
            drawerHolder.instagramProfilePicture = (SmartImageView) view.findViewById(R.id.instagramUserImage);
            drawerHolder.instagramUserName = (TextView) view.findViewById(R.id.instagramUserName);
            drawerHolder.instagramLogo = (ImageView)view.findViewById(R.id.instagramLogo);
            drawerHolder.textContent = (TextView) view.findViewById(R.id.textContent);
            drawerHolder.datePanel = view.findViewById(R.id.datePanel);
            drawerHolder.imageContent = (ParseImageView) view.findViewById(R.id.imageContent);
            drawerHolder.instagramImage = (SmartImageView) view.findViewById(R.id.instagramImage);
            drawerHolder.loadMore = (Button) view.findViewById(R.id.loadMore);
            drawerHolder.cellData= view.findViewById(R.id.cellId);
            
            view.setTag(drawerHolder);
        }
        else
        {
            drawerHolder = (DrawerItemHolder)view.getTag();
        }
 
        EventFeedDrawerItem dItem = this.drawerItemList.get(position);
        
        setContentForHolder(drawerHolder, dItem);
        
        return view;
    }
    
    /**
     * Every row reports itself disabled, so the list fires no item clicks; the load-more button
     * and profile links handle their own touches.
     */
    @Override
    public boolean isEnabled(int position)
    {
    	return false;
    }
    
    /**
     * Rows are reused, so every branch sets each view's visibility and content explicitly to keep
     * the previous item from showing through.
     */
    void setContentForHolder(DrawerItemHolder holder,EventFeedDrawerItem eventItem)
    {
        // retrieve some of the needed data from the item
        ParseObject eventObject = eventItem.getEntryDetails();
        
        // A load-more row hides the whole cell, and the event object is not read in this branch.
        if (eventItem.showLoadMoreButton)
        {
            holder.loadMore.setVisibility(View.VISIBLE);
            holder.cellData.setVisibility(View.GONE);
            
            holder.loadMore.setOnClickListener(onLoadMoreClicked);
        }
        else
        {
	        holder.loadMore.setVisibility(View.GONE);
	        holder.cellData.setVisibility(View.VISIBLE);
	        
	        ParseObject header = eventObject.getParseObject("header");
	        Date eventDate = eventObject.getDate("Feed_time");
	        // 12-hour format with an AM/PM marker, so 14:05 is shown as 02:05 PM in the default
	        // locale.
	        SimpleDateFormat dateFormat=new SimpleDateFormat("hh:mm a");
	        
	        if(eventDate!=null){
	        holder.headerTime.setText(dateFormat.format(eventDate));
	        
	        holder.headerDaysAgo.setText(daysAgo(eventDate));
	        }
	        else{
	            holder.headerTime.setText("");
	            holder.headerDaysAgo.setText("");
	        }
	        
	        // An empty days-ago string (0 days, or a future date) hides that label and colours the
	        // time with button_color; otherwise the time is dark grey.
	        if(holder.headerDaysAgo.getText().length()==0){
	        	holder.headerDaysAgo.setVisibility(View.GONE);
	        	holder.headerTime.setTextColor(context.getResources().getColor(R.color.button_color));
	        }
	        else{
	        	holder.headerDaysAgo.setVisibility(View.VISIBLE);
	        	holder.headerTime.setTextColor(Color.DKGRAY);
	        }
	        
	        // Defaults suit non-Instagram rows; for type "insta" they flip, showing the Instagram
	        // views and hiding the header caption, header image and date panel.
	        int visibleInInstagramType=View.GONE;
	        int invisibleInInstagramType=View.VISIBLE;
	        String eventFeedType=eventObject.getString("TYPE");
	        
	        if(eventFeedType.equals("insta"))
	        {
	        	visibleInInstagramType=View.VISIBLE;
	        	invisibleInInstagramType=View.GONE;
	        	
	        	holder.textContent.setVisibility(View.GONE);
	        	holder.instagramImage.setVisibility(visibleInInstagramType);
	        	// Sets the placeholder before any load, so a reused row never shows the last
	        	// item's picture.
	        	holder.instagramImage.setImageResource(R.drawable.img_placeholder);
	        	
	        	String imageUrl = eventItem.getInstagramImageUrl();
	        	
	        	if(imageUrl.length()>0)
	        	{
	        		// Once the download completes, the fixed reserved height gives way to
	        		// wrap-content.
	        		holder.instagramImage.setImageUrl(imageUrl,new SmartImageTask.OnCompleteListener()
	        		{
							@Override
							public void onComplete()
							{
								setWrapContentLayout(holder.instagramImage);
							}
					});
	        	}
	        	
	        	// Reserves the scaled height up front: a 640x640 image on a 1080 px wide screen
	        	// gets 1080 px.
	        	float imageHeight=eventItem.getInstagramImageHeight();
	        	float imageWidth=eventItem.getInstagramImageWidth();
	        	
	        	setImageLayout(holder.instagramImage, imageWidth, imageHeight);
	        	
	        	imageUrl = eventItem.getInstagramProfilePictureUrl();
	        	
	        	if(imageUrl.length()>0)
	        	{
	        		holder.instagramProfilePicture.setImageUrl(imageUrl);	
	        	}
	        	else
	        	{
	        		holder.instagramProfilePicture.setImageDrawable(null);
	        	}
	        	
	        	String profileName = eventItem.getInstagramProfileName();
	        	
	        	// The profile name fills both placeholders, as the link target and as its text;
	        	// LinkMovementMethod below makes the parsed link respond to taps.
	        	String profileNameLink="<a href=\"http://instagram.com/%s\">%s</a>";
	        	
	        	profileNameLink=String.format(profileNameLink, profileName,profileName);
	        	
	        	holder.instagramUserName.setText(Html.fromHtml(profileNameLink));
	        	    
	        	// make hyper-link clickable
	        	holder.instagramUserName.setMovementMethod(LinkMovementMethod.getInstance());
	        }
	        else
	        {
		        String textContent = eventObject.getString("content");
		        
		        holder.textContent.setText(textContent);
	
		        if (textContent != null && textContent.length() > 0)
		        {
		            holder.textContent.setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	holder.textContent.setVisibility(View.GONE);
		        }
	        }
	        
	    	// Applied after both branches so a reused row changes cleanly between Instagram and
	    	// other types.
	    	holder.instagramUserName.setVisibility(visibleInInstagramType);
	    	holder.instagramProfilePicture.setVisibility(visibleInInstagramType);
	    	holder.instagramLogo.setVisibility(visibleInInstagramType);
	    	holder.instagramImage.setVisibility(visibleInInstagramType);
	    	holder.headerCaption.setVisibility(invisibleInInstagramType);
	    	holder.datePanel.setVisibility(invisibleInInstagramType);
	    	
	        // With no header, the caption is cleared and the icon hidden; with one, the icon loads
	        // in the background and is hidden for Instagram rows.
	        if (header != null)
	        {
	        	holder.headerCaption.setText(header.getString("title"));
		        holder.headerImage.setVisibility(invisibleInInstagramType);
		        holder.headerImage.setParseFile(header.getParseFile("icon"));
		        holder.headerImage.loadInBackground();
	        }
	        else
	        {
	        	holder.headerCaption.setText("");
	            holder.headerImage.setVisibility(View.GONE);
	        }
	        
	        // hide/show-load - image
	        ParseObject photo = eventObject.getParseObject("photo");
	        // The row's current item, so a photo fetched for an earlier item is not shown here.
	        holder.imageContent.setTag(eventItem);
	        
	        if(photo!=null)
	        {
	        	holder.imageContent.setVisibility(View.VISIBLE);
	        	
	        	holder.imageContent.setPlaceholder(context.getResources().getDrawable(R.drawable.img_placeholder));
	        	
	        	ParseFile file = photo.getParseFile("image");
	        	
	        	// Data Parse already holds is decoded at once; a ParseException only logs and
	        	// leaves the placeholder.
	        	if(file.isDataAvailable())
	        	{
	        		try
					{
						byte[] data = file.getData();
						Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
						holder.imageContent.setImageBitmap(bmp);
						setWrapContentLayout(holder.imageContent);
						
					} catch (ParseException e)
					{
						e.printStackTrace();
					}

	        	}
	        	else
	        	{
	        		// Clears any old bitmap and reserves height from a fixed ratio: on a 1080 px
	        		// wide screen, sponsor rows get 1080/640*150 = 253 px and other rows get 675
	        		// px.
	        		holder.imageContent.setImageBitmap(null);
	        		
	        		if(eventFeedType.equals("sponsor")){
	        			setImageLayout(holder.imageContent, 640, 150);
	        		}
	        		else{
	        		setImageLayout(holder.imageContent, 640, 400);
	        		}
	        		
	        		// The callback runs later and checks the tag set above, so only the item this
	        		// row still shows receives the bitmap.
	        		file.getDataInBackground(new GetDataCallback() 
	        		{
						@Override
						public void done(byte[] bytes, ParseException parseException)
						{
							// On a fetch error, with no bytes, or once the row shows another item, the
							// row keeps what it has.
							if(parseException==null && bytes!=null && holder.imageContent.getTag()==eventItem)
							{
								Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
								holder.imageContent.setImageBitmap(bmp);
								setWrapContentLayout(holder.imageContent);
							}
						}
					});
	        	}
	        }
	        else
	        {
	        	holder.imageContent.setVisibility(View.GONE);
	        }
	        
        }
    }
    
    /**
     * Counts the days from date to now with TimeUtils: 1 gives the one-day text, 3 formats
     * xDaysAgo with 3, and 0 or less gives an empty string.
     */
    String daysAgo(Date date)
    {
        long days = TimeUtils.getDaysDifference(date, new Date());
        
        String daysAgo = "";
        
        if (days == 1)
        {
            daysAgo = getContext().getString(R.string.oneDayAgo);
        }
        else if (days > 1)
        {
        	daysAgo = String.format(getContext().getString(R.string.xDaysAgo),days);
        }
        
        return daysAgo;
    }
    
    /**
     * Height is screen width divided by image width, times image height, with width matching the
     * parent; FIT_XY stretches the image to fill that box.
     */
    void setImageLayout(ImageView imageView,float imageWidthInPixels,float imageHeightInPixels)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
         
        int cellWidth = displayMetrics.widthPixels;
        int scaledImageHeight=(int) (((float)cellWidth/imageWidthInPixels)*imageHeightInPixels);
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,scaledImageHeight);
        
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.requestLayout();
    }
    
    /**
     * Undoes setImageLayout once real content exists: the height follows the content and
     * FIT_CENTER keeps the aspect ratio.
     */
    void setWrapContentLayout(ImageView imageView)
    {
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.requestLayout();
    }
 
    /**
     * Child views of one row, looked up once at inflation and reused each time the row is rebound.
     */
    private static class DrawerItemHolder 
    {
        TextView headerCaption;
        ParseImageView headerImage;
        TextView headerDaysAgo;
        TextView headerTime;
        TextView instagramUserName;
        SmartImageView instagramProfilePicture;
        ImageView instagramLogo;
        TextView textContent;
        View datePanel;
        ParseImageView imageContent;
        SmartImageView instagramImage;
        Button loadMore;
        View cellData;
    }
}
