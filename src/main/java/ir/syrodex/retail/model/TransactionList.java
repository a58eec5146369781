package ir.syrodex.retail.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The customer's transactions, parsed from a JSON array.
 */
public class TransactionList extends ArrayList<Transaction> {

	public void Import(String json) {

		// Cleared first. On a malformed entry the earlier transactions remain and the rest are dropped.
		clear();

		try {
			JSONArray arr = new JSONArray(json);

			for (int i = 0; i < arr.length(); i++) {
				Transaction transaction = new Transaction();
				transaction.Import(arr.getJSONObject(i).toString());
				this.add(transaction);
			}
		} catch (JSONException e) {
			Log.d("TransactionList_Import_Error", e.getMessage());
		}
	}
}
