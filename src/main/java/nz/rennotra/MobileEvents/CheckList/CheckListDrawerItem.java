/*
 * Mutable row model for one checklist entry: a name fixed at construction and a checked flag that
 * the checklist screen flips when a row is tapped.
 */
package nz.rennotra.MobileEvents.CheckList;

class CheckListDrawerItem {

	String itemName;
	Boolean isItemChecked;

	public CheckListDrawerItem(String name, Boolean state) {
		itemName = name;
        isItemChecked = state;
	}

    public String getItemName() {
        return itemName;
    }

    public Boolean isItemChecked() {
        return isItemChecked;
    }

    public void setIsItemChecked(Boolean checkedState) {
        this.isItemChecked = checkedState;
    }
}
