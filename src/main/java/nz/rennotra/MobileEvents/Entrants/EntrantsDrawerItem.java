/*
 * Row model built from one entrant JSON array: it extracts display name, city and bib once and
 * keeps the array for later use.
 */
package nz.rennotra.MobileEvents.Entrants;

import org.json.JSONArray;
import org.json.JSONException;

public class EntrantsDrawerItem {

    String name = "";
    String address = "";
    String number = "";

    public EntrantsDrawerItem(JSONArray entrantInfo) {
        this.entrantInfo = entrantInfo;
        // Fields start as empty strings, and a JSONException leaves the failing field and later
        // ones empty; a missing last name leaves all three empty because name is read first.
        try {
            this.name = entrantInfo.getString(EntrantsFragment.ENTRANTS_FIRSTNAME) + " " + entrantInfo.getString(EntrantsFragment.ENTRANTS_LASTNAME);
            this.address = entrantInfo.getString(EntrantsFragment.ENTRANTS_CITY);
            this.number = entrantInfo.getString(EntrantsFragment.ENTRANTS_BIB);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    JSONArray entrantInfo;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public JSONArray getEntrantInfo() {
        return entrantInfo;
    }
}
