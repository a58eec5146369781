package ir.syrodex.retail.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The customer's orders, parsed from a JSON array of whole orders.
 */
public class OrderList extends ArrayList<Order> {

	public void Import(String json) {

		// Cleared first. On a malformed entry the earlier orders remain and the rest are dropped.
		clear();

		try {
			JSONArray arr = new JSONArray(json);

			for (int i = 0; i < arr.length(); i++) {
				Order order = new Order();
				order.Import(arr.getJSONObject(i).toString());
				this.add(order);
			}
		} catch (JSONException e) {
			Log.d("OrderList_Import_Error", e.getMessage());
		}
	}
}
