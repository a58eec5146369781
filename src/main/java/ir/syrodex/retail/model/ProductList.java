/*
 * Keeps an in-memory list of products that is filled from a JSON array and written back to JSON.
 * Import replaces the contents, Export writes every stored field, and ExportForUpdateCart writes a
 * shorter set without image, name and option description. ChangeCount, AddUnique and the
 * two-argument Remove match entries by product id together with option string, so the same product
 * with different options stays as separate entries.
 */
package ir.syrodex.retail.model;

import android.util.Log;

import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.KVList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList extends ArrayList<Product> {

	/**
	 * Clears first, then adds each parsed product in order. On a JSONException the parse stops,
	 * and the list keeps the products added before the failing entry. The keys product_id, image,
	 * price and name are required. Numeric fields are read as strings and converted with
	 * Integer.valueOf, so a non-numeric value throws NumberFormatException, which is not caught
	 * here.
	 */
	public void Import(String json) {
		
		clear();
		
		JSONArray arr;
		try {
			arr = new JSONArray(json);

			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				
				Product product = new Product();
				
				product.setProduct_id(obj.getString("product_id"));
				product.setImage(DownloadImg.URLEncoder(obj.getString("image")));
				// Keeps only digits and dots, so "1,250.00 USD" becomes "1250.00".
				product.setPrice(obj.getString("price").replaceAll("[^0123456789.]",""));
				
				// Missing limits default to a minimum of 1, a maximum of 99999999 and a step of 1.
				if (obj.has("minimum")) {
	            	product.setminimum(Integer.valueOf(obj.getString("minimum")));
	            } else {
	            	product.setminimum(1);
	            }
				
	            if (obj.has("maximum")) {
	            	product.setmaximum(Integer.valueOf(obj.getString("maximum")));
	            } else {
	            	product.setmaximum(99999999);
	            }
	            
	            if (obj.has("step")) {
	            	product.setstep(Integer.valueOf(obj.getString("step")));
	            } else {
	            	product.setstep(1);
	            }
	            
	            if (obj.has("pricewithdiscount")) {
	            	product.setPriceWithDiscount(obj.getString("pricewithdiscount"));
	            }
	            
	            product.setName(obj.getString("name"));
	            if (obj.has("quantity")) {
	            	product.setQuantity(Integer.valueOf(obj.getString("quantity")));
	            }
	            if (obj.has("count")) {
	            	product.setCount(Integer.valueOf(obj.getString("count")));
	            }
	            if (obj.has("option")) {
	            	// Double quotes inside the option text become single quotes.
	            	product.setOption(obj.getString("option").replace("\"","\'"));
	            }
	            if (obj.has("recurring_id")) {
	            	product.setRecurring_id(obj.getString("recurring_id"));
				}
	            if (obj.has("optionDesc")) {
	            	product.optionDesc = new KVList();
	            	  
	            	// Text containing product_option_id is read as a JSON array of objects with
	            	// name and value keys; anything else goes to the loose parser below.
	            	if (obj.getString("optionDesc").contains("product_option_id")) {
	            		
	            		JSONArray arrOpt = obj.getJSONArray("optionDesc");
	        	        for (int j = 0; j < arrOpt.length(); j++) {
	        	        				        	     
	        	           JSONObject objOpt = arrOpt.getJSONObject(j);
	        	           
	        	           product.optionDesc.add(objOpt.getString("name"), objOpt.getString("value"));
	        	        }
					} else {
						// Fallback: parse a loosely formatted "key:value,key:value" description,
						// split only at a comma that begins a new "key:", as a value may hold commas
						String[] str = obj.getString("optionDesc").replace("[", "").replace("]", "").replace("{", "").replace("}", "").split(",(?=[^,:]*:)",-1);
						
						for (int j = 0; j < str.length; j++) {
							String[] s = str[j].split(":",2);
							// Pairs with an empty key or value, or no colon, are skipped, and single
							// quotes are stripped. For example "{'Color':'Red'}" yields Color=Red.
							if (s.length == 2 && !s[0].equals("") && !s[1].equals("")) {
								product.optionDesc.add(s[0].replace("'",""), s[1].replace("'",""));
							}
						}
					}
					
				}
	            this.add(product);
			}
			
		} catch (JSONException e) {
			
			Log.d("ProductList_Import_Error",e.getMessage());
		} 
	}

	/**
	 * Writes each product as an object with all stored fields, including optionDesc as a string. A
	 * JSONException stops the loop, and the array built so far is still returned.
	 */
	public String Export() {
		
		JSONArray jArray = new JSONArray();
		try {
			for (int i = 0; i < this.size(); i++) {
				
				Product p = this.get(i);
			    JSONObject jsonOb = new JSONObject();
			    
			    jsonOb.put("product_id", p.getProduct_id());
				jsonOb.put("option", p.getOption());
				jsonOb.put("optionDesc", p.getoptionDescString());
				jsonOb.put("count", p.getCount());
				jsonOb.put("recurring_id", p.getRecurring_id());
				jsonOb.put("minimum", p.getminimum());
				jsonOb.put("maximum", p.getmaximum());
				jsonOb.put("step", p.getstep());
				jsonOb.put("image", p.getImage());
				jsonOb.put("name", p.getName());
				jsonOb.put("price", p.getPrice());
				jsonOb.put("quantity", p.getQuantity());
				
				jArray.put(jsonOb);
				
			}
		} catch (JSONException e) {
			
			Log.d("ProductList_Export",e.getMessage());
		}
		
		// Turns the escaped "\/" that org.json writes back into "/"; other escapes stay.
		return jArray.toString().replace("\\/", "/");
	}
	
	/**
	 * Works like Export but leaves out optionDesc, image and name, and applies the same slash
	 * unescaping.
	 */
	public String ExportForUpdateCart() {
		
		JSONArray jArray = new JSONArray();
		try {
			for (int i = 0; i < this.size(); i++) {
				
				Product p = this.get(i);
			    JSONObject jsonOb = new JSONObject();
			    
			    jsonOb.put("product_id", p.getProduct_id());
				jsonOb.put("option", p.getOption());
				jsonOb.put("count", p.getCount());
				jsonOb.put("recurring_id", p.getRecurring_id());
				jsonOb.put("minimum", p.getminimum());
				jsonOb.put("maximum", p.getmaximum());
				jsonOb.put("step", p.getstep());
				jsonOb.put("price", p.getPrice());
				jsonOb.put("quantity", p.getQuantity());
				
				jArray.put(jsonOb);
			}
		} catch (JSONException e) {
			
			Log.d("ProductList_Export",e.getMessage());
		}
		
		return jArray.toString().replace("\\/", "/");
	}

    /**
     * Sets both count and quantity on every entry whose product id and option both match. Nothing
     * is added when no entry matches.
     */
    public void ChangeCount(String productId, String option, int count) {

        for (int i=0;i<this.size();i++)
        {
            if (this.get(i).getProduct_id().equals(productId) && this.get(i).getOption().equals(option)){
                this.get(i).setCount(count);
                this.get(i).setQuantity(count);
            }
        }

    }

    /**
     * Removes only the first entry that matches both product id and option, then returns at once,
     * so the loop never continues over the shifted indexes.
     */
    public void Remove(String productId, String option) {
		
		for (int i=0;i<this.size();i++)
		{
			if (this.get(i).getProduct_id().equals(productId) && this.get(i).getOption().equals(option)){
				this.remove(i);
				return;
			}
		}
		
	}
	
	/**
	 * Removes the first entry with this product id, whatever its option.
	 */
	public void Remove(String productId) {
		
		for (int i=0;i<this.size();i++)
		{
			if (this.get(i).getProduct_id().equals(productId)){
				this.remove(i);
				return;
				}
		}
		
	}

    /**
     * For each entry with the same product id and option, the new product's quantity is added to
     * the existing count, and both fields take the sum; for example, count 2 plus quantity 3 gives
     * 5. The passed object is appended only when nothing matched, so a merged product is not
     * stored itself.
     */
    public void AddUnique(Product product) {

		Boolean found = false;
	    for (int i=0;i<this.size();i++)
	    {	
	    	if (this.get(i).getProduct_id().equals(product.getProduct_id()) && this.get(i).getOption().equals(product.getOption())){
	    		found = true;
	    		this.get(i).setQuantity(this.get(i).getCount()+product.getQuantity());
	    		this.get(i).setCount(this.get(i).getQuantity());
	    	}
	    }
	   
       if (!found){
	    	   this.add(product);
    }
	}
}
