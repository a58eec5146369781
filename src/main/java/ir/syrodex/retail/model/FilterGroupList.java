package ir.syrodex.retail.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The filter groups of a category, each with its filters.
 */
public class FilterGroupList extends ArrayList<FilterGroup> {

	/**
	 * Parses into a temporary list and swaps it in only after the whole array succeeds.
	 */
	public void Import(String json) {

		List<FilterGroup> tmpList = new ArrayList<FilterGroup>();

		try {
			JSONArray arr = new JSONArray(json);

			for (int i = 0; i < arr.length(); i++) {
				FilterGroup filterGroup = new FilterGroup();
				filterGroup.Import(arr.getJSONObject(i).toString());
				tmpList.add(filterGroup);
			}

			this.clear();
			this.addAll(tmpList);
		} catch (JSONException e) {
			Log.d("FilterGroupList_Import_Error", e.getMessage());
		}
	}
}
