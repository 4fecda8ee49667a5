/*
 * Ordered menu entries; a list position is the index MainActivity selects by.
 */
package nz.rennotra.MobileEvents.AppConfig;

import java.util.ArrayList;

public class SlideMenuConfig {
	public ArrayList<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
}
