/*
 * Hosts one content area and a left navigation drawer whose rows come from the configured slide
 * menu. onCreate builds one row per menu entry in list order, so a drawer position and an index
 * into slide_menu.items name the same entry. SelectItem maps that entry's page id to a fragment,
 * attaches its settings as arguments, clears the back stack and swaps the fragment into
 * content_frame. onResume restarts the splash screen when JSONParser says an update is due.
 */
package nz.rennotra.MobileEvents;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.parse.ParseAnalytics;
import com.parse.ParsePush;

import java.util.ArrayList;
import java.util.List;

import nz.rennotra.MobileEvents.AppConfig.AppConfig;
import nz.rennotra.MobileEvents.AppConfig.PageParams;
import nz.rennotra.MobileEvents.AppConfig.SlideMenuItem;
import nz.rennotra.MobileEvents.CheckList.CheckListFragment;
import nz.rennotra.MobileEvents.Course.CourseFragment;
import nz.rennotra.MobileEvents.Entrants.EntrantsFragment;
import nz.rennotra.MobileEvents.EventFeed.EventFeedFragment;
import nz.rennotra.MobileEvents.Home.HomeFragment;
import nz.rennotra.MobileEvents.News.FragmentNews;
import nz.rennotra.MobileEvents.RaceInfo.RaceInfoFragment;
import nz.rennotra.MobileEvents.Results.ResultsFragment;
import nz.rennotra.MobileEvents.Schedule.ScheduleFragment;
import nz.rennotra.MobileEvents.Social.SocialFragment;
import nz.rennotra.MobileEvents.Sponsors.SponsorsFragment;
import nz.rennotra.MobileEvents.Utils.JSONParser;
import nz.rennotra.MobileEvents.WebPage.WebPageFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	

	MainMenuDrawerAdapter adapter;
	
	/**
	 * Drawer rows in the same order as slide_menu.items; SelectItem reads a row's name at the same
	 * position it uses for the menu entry.
	 */
	private List<MainMenuDrawerItem> dataList;
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
    
    
    public void showSlidingMenu() {
		mDrawerLayout.openDrawer(mDrawerList);
	}

    /**
     * "id_sidemenu" opens the drawer; any other id selects each entry whose page matches, in list
     * order, and an id with no match does nothing.
     */
    public void showView(String pageId) 
    { 
    	if (pageId.equals("id_sidemenu")) {
    		showSlidingMenu();
    	} else {
    		AppConfig appConfig = MyApplication.getAppConfig(this);	
    		ArrayList<SlideMenuItem> items = appConfig.slide_menu.items;
    		
    		for(SlideMenuItem item : items) {
    			if(item.page.equals(pageId)) {
    				SelectItem(items.indexOf(item));
    			}
    		}
    	}   
    }
    
    public static String JSON_EVENTS_ID = "EVENTS";
	public static int JSON_EVENTS_EXTERNAL_LINK = 12;
    
    private void openExternalLink() {
    	String external_link = "";
    	
    	JSONObject data = JSONParser.getJSONFromServer();

		try {
			JSONArray jsonData = data.getJSONObject(JSON_EVENTS_ID).getJSONArray("DATA");
			int len = jsonData.length();
			if (len > 0) {
				JSONArray events_data = jsonData.getJSONArray(0);
				external_link = events_data.getString(JSON_EVENTS_EXTERNAL_LINK);
			}
		} catch (JSONException e) {
		}


    	if (external_link.length() > 0) {
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(external_link));
            startActivity(browserIntent);
    	}

    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		Intent intent = getIntent();
		ParseAnalytics.trackAppOpenedInBackground(intent);
		ParsePush.subscribeInBackground("");

		dataList = new ArrayList<MainMenuDrawerItem>();
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		

		AppConfig appConfig = MyApplication.getAppConfig(this);
		
		// Icons are read from assets under icons/menu/ at medium density; a missing or unreadable
		// icon gives the row a null Drawable instead of failing.
		for (int i = 0; i < appConfig.slide_menu.items.size(); i++) {
			SlideMenuItem item = appConfig.slide_menu.items.get(i);
			String menuName = item.name;
			Drawable menuIcon = AppConfig.getDrawableFromAssets(MainActivity.this, item.icon, "icons/menu/", DisplayMetrics.DENSITY_MEDIUM);
			dataList.add(new MainMenuDrawerItem(menuName, menuIcon));
		}
		

		
		

		adapter	= new MainMenuDrawerAdapter(this, R.layout.drawer_item_main_menu, dataList);

		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		// Shows the up affordance on the app icon, so taps on it reach the drawer toggle through
		// onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 
				R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
		{
			public void onDrawerClosed(View view) 
			{
	            invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	        }

	        public void onDrawerOpened(View drawerView) 
	        {
	            invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	        }
		};
		
		// The toggle must be the drawer's listener to follow its slide state and to receive the
		// open and close overrides above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		

		// Only a fresh start selects entry 0; after recreation the fragment manager restores the
		// fragment that was showing.
		if(savedInstanceState == null)
		{
			SelectItem(0);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on each return to the foreground; finishing keeps this instance off the stack
		// once SplashScreenActivity takes over.
		if (JSONParser.isTimeToUpdate(getResources())) {
			Intent i = new Intent(this, SplashScreenActivity.class);
			startActivity(i);
			finish();
		} 
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	/**
	 * Merges into any existing argument Bundle, so a second key keeps the first; it must run
	 * before the fragment is attached.
	 */
	private void addArgumentToFragment(Fragment fragment, String key, String value) {
		Bundle arg = fragment.getArguments();
		
		if (arg == null) arg = new Bundle();
		
		arg.putString(key, value);
		fragment.setArguments(arg);
	}
	
	/**
	 * An out-of-range position leaves pageId empty, which matches no page id, so nothing changes:
	 * with five entries, SelectItem(5) returns without touching the screen. Unrecognised page ids
	 * are ignored the same way.
	 */
	public void SelectItem(int position) {
		Fragment fragment = null;

		
		AppConfig appConfig = MyApplication.getAppConfig(this);	

		ArrayList<SlideMenuItem> items = appConfig.slide_menu.items;
		String pageId = "";
		PageParams pageParams = null;
		
		if (position < items.size() && position >= 0) {
			pageId = items.get(position).page;
			pageParams = items.get(position).params;
		} 
		
		if (pageId.equals("id_home")) {
			fragment = new HomeFragment();
		} else if (pageId.equals("id_schedule")) {
			fragment = new ScheduleFragment();
		} else if (pageId.equals("id_course")) {
			fragment = new CourseFragment();
		} else if (pageId.equals("id_sponsors")) {
			fragment = new SponsorsFragment();
		} else if (pageId.equals("id_eventfeed")) {
			fragment = new EventFeedFragment();
		} else if (pageId.equals("id_news")) {
			fragment = new FragmentNews();
		} else if (pageId.equals("id_checklist")) {
			fragment = new CheckListFragment();
		} else if (pageId.equals("id_raceinfo")) {
			fragment = new RaceInfoFragment();
		} else if (pageId.equals("id_finalresults")) {
			fragment = new ResultsFragment();
		} else if (pageId.equals("id_entrants")) {
			fragment = new EntrantsFragment();
		} else if (pageId.equals("id_socialweb")) {
			fragment = new SocialFragment();
		} else if (pageId.equals("id_webpage")) {
			// A web page without params or url yields no fragment, so its menu entry does nothing.
			if (pageParams != null && pageParams.url != null) {
				fragment = WebPageFragment.getInstance(pageParams.url);
			}
		} 
		
		if (fragment != null) {
			if (pageParams != null) {
				// The whole PageParams goes as Gson JSON under PAGE_PARAMS, so the fragment
				// receives every field, including the visibility flags and button labels.
				addArgumentToFragment(fragment, "PAGE_PARAMS", new Gson().toJson(pageParams));
			}
			// The title comes from the drawer row at the same position, relying on dataList
			// matching the menu order built in onCreate.
			addArgumentToFragment(fragment, "title", dataList.get(position).getItemName());
			
			FragmentManager frgManager = getFragmentManager();
				
				
				// Empties the back stack so the chosen page becomes the root; onBackPressed relies
				// on an empty stack to decide whether to select entry 0.
				frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
	
				// Only non-home pages reset the requested orientation to unspecified; the home
				// page leaves it as it was.
				if (fragment.getClass() == HomeFragment.class) {
					frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
				} else {
					MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
				}
				// Marks the row and closes the drawer, also when the page was chosen through
				// showView.
				mDrawerList.setItemChecked(position, true);
				mDrawerLayout.closeDrawer(mDrawerList);
	
		} 
	}

	@Override
	public void onBackPressed() 
	{
		if(mDrawerLayout.isDrawerOpen(mDrawerList))
		{
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		else
		{
			FragmentManager frgManager = getFragmentManager();
			// With an empty back stack, a root page other than HomeFragment selects entry 0
			// instead of leaving; only HomeFragment lets back fall through to the default
			// behaviour.
			if (frgManager.getBackStackEntryCount() == 0)
			{
				Fragment currentFragment = frgManager.findFragmentById(R.id.content_frame);
				if(currentFragment.getClass() != HomeFragment.class)
				{
					SelectItem(0);
					return;
				}
			}
		
			super.onBackPressed();
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		getActionBar().setTitle(title);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after state restore, so it matches whether the drawer is
		// open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Pass the event to ActionBarDrawerToggle; it returns
		// true if it has handled the app icon touch event
		return mDrawerToggle.onOptionsItemSelected(item);
	}

	/**
	 * Passes the tapped row's position to SelectItem; it equals the menu entry index.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SelectItem(position);
		}
	}
	
	
	/**
	 * Hands a fixed web address to whichever app handles ACTION_VIEW.
	 */
	public void onBannerClick(View view){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.banner.example/5passes"));
	    startActivity(browserIntent);
	}
	
	
	
}
