/*
 * Parses one filter group from JSON text into its id, its name and a FilterList of Filter objects,
 * each with a filter id and a name. Import is the only method that fills Filters. Callers then
 * read the group through the getters and the public Filters field.
 */
package ir.syrodex.retail.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterGroup {

    private String FilterGroupID;
    private String Name;
    public FilterList Filters = new FilterList();

    public void Import(String s){
        // The list is emptied before parsing, so a failed parse leaves it empty or holding only
        // the filters read before the error.
        Filters.clear();
        JSONObject jsonObject;
        JSONObject json_filter;
        try {

            jsonObject = new JSONObject(s);
            setFilterGroupID(jsonObject.getString("filter_group_id"));
            setName(jsonObject.getString("name"));

            JSONArray jsonArray = jsonObject.getJSONArray("filter");
            for (int i = 0; i < jsonArray.length(); i++) {
                json_filter = jsonArray.getJSONObject(i);
                Filter f = new Filter();
                f.setFilterID(json_filter.getString("filter_id"));
                f.setName(json_filter.getString("name"));
                Filters.add(f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFilterGroupID() {
        return FilterGroupID;
    }

    public void setFilterGroupID(String filterGroupID) {
        FilterGroupID = filterGroupID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
