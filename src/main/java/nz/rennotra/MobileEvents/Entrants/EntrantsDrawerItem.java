package nz.rennotra.MobileEvents.Entrants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Row data built from entrantInfo: 0 first name, 1 last name, 2 address, 3 number. Fields default
 * to "", so a parse error leaves the fields not yet read blank rather than null.
 */
public class EntrantsDrawerItem {

    String name = "";
    String address = "";
    String number = "";

    public EntrantsDrawerItem(JSONArray entrantInfo) {
        this.entrantInfo = entrantInfo;
        try {
            this.name = entrantInfo.getString(0) + " " + entrantInfo.getString(1);
            this.address = entrantInfo.getString(2);
            this.number = entrantInfo.getString(3);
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
