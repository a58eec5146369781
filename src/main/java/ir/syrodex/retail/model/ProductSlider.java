/*
 * Holds one product slider's title, name, product list, count, html id and timer, filled from a
 * JSON object by Import. The nested list array is handed to ProductList.Import as text.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSlider {
	private ProductList productList = new ProductList();
	private String title = "";
	private String name = "";
	/**
	 * Defaults before Import: 10 products, html id 0 and timer 0.
	 */
	private Integer productCount = 10;
	private Integer htmlId = 0;
	private Long timer = 0L;

    public ProductSlider() {
	}

	public ProductSlider(ProductList value,String title,Integer count) {
		this.setProductList(value);
		this.setTitle(title);
		this.setProductCount(count);
	}
	
	public ProductList getProductList() {
		return productList;
	}

    public String getTitle() {
		return title;
	}

	public Integer getProductCount() {
		return productCount;
	}
	public void setProductList(ProductList productList) {
		this.productList = productList;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setProductCount(Integer productCount) {
		this.productCount = productCount;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(Integer htmlId) {
		this.htmlId = htmlId;
	}
	
	public Long getTimer() {
		return timer;
	}

	public void setTimer(Long timer) {
		this.timer = timer;
	}
	
	
	/**
	 * Needs the keys list, name, title, count, htmlid and timer. All are read before any setter
	 * runs, so a missing key leaves the slider unchanged and is only logged. The numbers are
	 * converted after the list and title are set, so a non-numeric count throws
	 * NumberFormatException with those two already replaced.
	 */
	public void Import(String json) {
		
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			
			JSONArray arr = obj.getJSONArray("list");
			
			String _name 	=obj.getString("name");
			String _title 	=obj.getString("title");
			String _count 	=obj.getString("count");
			String _id 		=obj.getString("htmlid");
			String _timer 		=obj.getString("timer");
			
			ProductList productList = new ProductList();
			productList.Import(arr.toString());
			
			this.setProductList(productList);
			this.setTitle(_title);
			this.setProductCount(Integer.valueOf(_count));
			this.setHtmlId(Integer.valueOf(_id));
			this.setName(_name);
			this.setTimer(Long.valueOf(_timer));
			
		} catch (JSONException e) {
			Log.d("ProductSlider_Import_Error",e.getMessage());
		} 
	}
}
