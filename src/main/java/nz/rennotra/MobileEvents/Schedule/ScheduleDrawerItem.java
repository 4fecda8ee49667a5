/*
 * Holds one schedule entry for the day list. The raw entry array is handed on unchanged to the
 * details view, while the parsed date decides which day the entry falls in.
 */
package nz.rennotra.MobileEvents.Schedule;

import java.util.Date;

import org.json.JSONArray;

public class ScheduleDrawerItem {

    JSONArray entryDetails;
    String itemTitle;
    Date itemDate;

    public ScheduleDrawerItem(JSONArray entryDetails, String itemTitle, Date itemDate){
        this.entryDetails = entryDetails;
        this.itemTitle = itemTitle;
        this.itemDate = itemDate;
    }

    public JSONArray getEntryDetails(){
        return entryDetails;
    }

    public String getItemName(){
        return itemTitle;
    }

    public Date getItemDate(){
        return itemDate;
    }
}
