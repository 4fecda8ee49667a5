/*
 * Label and icon for one drawer row, created per menu entry in MainActivity.onCreate and read back
 * through the two getters.
 */
package nz.rennotra.MobileEvents;

import android.graphics.drawable.Drawable;

public class MainMenuDrawerItem
{
	String itemName;
	Drawable itemIcon;

	public MainMenuDrawerItem(String itemName, Drawable itemIcon)
	{
		this.itemName = itemName;
		this.itemIcon = itemIcon;
	}

	public String getItemName()
	{
		return itemName;
	}

	public Drawable getItemIcon()
	{
		return itemIcon;
	}
}
