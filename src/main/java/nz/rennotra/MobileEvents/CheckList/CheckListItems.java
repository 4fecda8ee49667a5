/*
 * Holds the checklist as an ordered list of name and checked-state pairs and persists it to
 * private shared preferences as one JSON string under the key "JSON". loadFromFile replaces the
 * in-memory list from that string, falling back to a resource string array, and saveToFile writes
 * the whole list back. Indexes passed to the getters and the setter follow list order, in which
 * new items go to the front.
 */
package nz.rennotra.MobileEvents.CheckList;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;

import nz.rennotra.MobileEvents.R;

import org.json.JSONArray;
import org.json.JSONException;

class CheckListItems {
    private String SETTINGS_FILE_NAME = "nz.rennotra.fivepasses.checklist";
    private ArrayList<CheckListPair> items;

    public CheckListItems() {
        items = new ArrayList<CheckListPair>();
    }

    public int size() { return items.size(); }

    public void addNewItem(String itemName) {
        items.add(0, new CheckListPair(itemName, false));
    }

    public String getItemName(int index) {
        return items.get(index).itemName;
    }

    public Boolean isItemChecked(int index) {
        return items.get(index).isChecked;
    }

    public void setItemChecked(int index, Boolean checkedState) {
        items.get(index).isChecked = checkedState;
    }

    public void loadFromFile(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        String json = settings.getString("JSON", "");
        items.clear();
        if (json.length() > 0)
        {
            // A malformed element stops parsing at that point; pairs read before it are kept.
            try {
                // The stored form is an array of two-element arrays, name then flag; for example
                // [["Tent",true]] loads one checked item named Tent.
                JSONArray itemsJSON = new JSONArray(json);
                for (int i = 0; i < itemsJSON.length(); i++) {
                    JSONArray pairJSON = itemsJSON.getJSONArray(i);
                    String itemName = pairJSON.getString(0);
                    Boolean isChecked = pairJSON.getBoolean(1);
                    items.add(new CheckListPair(itemName, isChecked));
                }
            } catch (JSONException e) {
            }
        }
        // Defaults load when nothing was stored, when the stored array is empty, or when parsing
        // yielded no pairs; all default items start unchecked.
        if (items.size() == 0) {
            Resources res = context.getResources();
            String[] initialArr = res.getStringArray(R.array.checklist);
            for (String itemName : initialArr) {
                items.add(new CheckListPair(itemName, false));
            }
        }
    }

    public void saveToFile(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        JSONArray itemsJSON = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            CheckListPair pair = items.get(i);
            JSONArray pairJSON = new JSONArray();
            pairJSON.put(pair.itemName);
            pairJSON.put(pair.isChecked);
            itemsJSON.put(pairJSON);
        }
        String jsonString = itemsJSON.toString();

        // commit writes synchronously, so the data is stored before the method returns; the
        // previous JSON is replaced as a whole.
        editor.putString("JSON", jsonString).commit();
    }

    private class CheckListPair {
        public String itemName;
        public Boolean isChecked;

        CheckListPair(String itemName, Boolean isChecked)
        {
            this.itemName = itemName;
            this.isChecked = isChecked;
        }
    }
}
