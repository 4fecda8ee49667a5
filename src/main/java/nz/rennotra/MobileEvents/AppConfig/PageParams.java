/*
 * Per-page settings carried by a menu entry; MainActivity serialises the whole object with Gson
 * into the fragment's PAGE_PARAMS argument and uses url for web pages.
 */
package nz.rennotra.MobileEvents.AppConfig;

public class PageParams {
	public String title = "";
	public String url = "";
	public boolean show_tweeter = true;
	public boolean show_facebook = true;
	public boolean show_sponsor_details = true;
	public boolean show_date_row = true;
	
	public String button1 = "";
	public String button2 = "";
	public String button3 = "";
	public String button4 = "";
	public String buttonIcon1 = "";
	public String buttonIcon2 = "";
	public String buttonIcon3 = "";
	public String buttonIcon4 = "";
}
