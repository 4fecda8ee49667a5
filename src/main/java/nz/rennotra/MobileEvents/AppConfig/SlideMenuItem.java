/*
 * One menu entry: label, icon asset name, the page id that picks the fragment, and its settings.
 */
package nz.rennotra.MobileEvents.AppConfig;

public class SlideMenuItem {
	public String name = "";
	public String icon = "";
	public String page = "";
	public PageParams params = new PageParams();
	
}
