/*
 * Turns a JSON array of review objects into Review entries held in this list.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewList extends ArrayList<Review> {

	/**
	 * Clears first, then adds reviews in order. Every entry needs all seven keys, and a
	 * JSONException stops the parse, keeping the reviews added before the failing entry.
	 */
	public void Import(String json) {
		
		clear();
		
		JSONArray arr;
		try {
			arr = new JSONArray(json);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				
				Review review = new Review();
				
				review.setReview_id(obj.getString("review_id"));
	            review.setProduct_id(obj.getString("product_id"));
	            review.setCustomer_id(obj.getString("customer_id"));
	            review.setAuthor(obj.getString("author"));
	            review.setText(obj.getString("text"));
	            review.setRating(obj.getString("rating"));
	            review.setPersiandate(obj.getString("persiandate"));
				
	            this.add(review);
			}
		} catch (JSONException e) {
			Log.d("ReviewList_Import_Error",e.getMessage());
		} 
		
	}
}
