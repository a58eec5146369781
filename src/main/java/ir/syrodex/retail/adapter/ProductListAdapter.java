/*
 * Backs a list view with a ProductList and loads more items as the user scrolls. When getView is
 * asked for the last position and no fetch is pending, it builds the next URL from the pattern,
 * starts a JsonDownloader fetch and polls it every second through a Handler. The polling runnable
 * parses the result into a new ProductList, appends it to the shared list and calls
 * notifyDataSetChanged so the list redraws. StopDownloadData serves both as the in-flight guard
 * and as the end-of-data marker: it is set before each fetch and cleared only when a fetched page
 * is non-empty.
 */
package ir.syrodex.retail.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import ir.syrodex.retail.customcontrol.ProductView;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.model.Product;
import ir.syrodex.retail.model.ProductList;

public class ProductListAdapter extends BaseAdapter
{
	private Activity mContext;
	private ProductList productList;
	/**
	 * Holds the adapter so the anonymous Runnable can call notifyDataSetChanged on it.
	 */
	private BaseAdapter thisObj = this;
	private JsonDownloader JDownloader;
	private Handler handler;
	/**
	 * Drives the offset put into the URL; it starts at 1, so the first fetch asks for offset 30,
	 * then 60, 90 and so on.
	 */
	private int pageNumber = 1;
	private Boolean StopDownloadData = false;
	private String URLPattern = "";
	
	public ProductListAdapter(Activity context, ProductList productModelList, String URLBase)
	{
		mContext = context;
		productList = productModelList;
		JDownloader = new JsonDownloader(mContext);
		URLPattern = URLBase;
	}
	
	@Override
	public int getCount() 
	{
		return productList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The product id string must be numeric, or Long.parseLong throws NumberFormatException.
		return Long.parseLong(productList.get(position).getProduct_id());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (!StopDownloadData)
    	{	
			// This is true only for the last position: with 30 items, position 29 passes (29 > 28)
			// and 28 does not. With an empty list every position passes, because the bound is -2.
			if (position > (getCount() - 2)) 
        	{
				// fetch the next page of 30 items when the end of the list is reached
				String url = URLPattern.replace("%f%", String.valueOf(pageNumber++ * 30));
	            // Set before the download starts, so later getView calls cannot start a second
	            // fetch while this one is pending.
	            StopDownloadData = true;
	            // Each fetch gets a new downloader, so the runnable's readyForDisplay and
	            // getJsonResult calls refer to this request.
	            JDownloader = new JsonDownloader(mContext);
	    		JDownloader.FetchJson(url);
	    		
	    		handler = new Handler();
	    		// The first poll runs one second after the fetch starts.
	    		handler.postDelayed(mUpdateTimeTask, 1000);
        	}
    	}
		
		// Any position at or past the end gets a placeholder row with title "null", the position
		// shown as its prices and product code "0".
		if(position < getCount())
		{	
			Product product = productList.get(position);
			ProductView productView = new ProductView(mContext);
			productView.setLinearView(convertView, parent);
			productView.setTitleText(product.getName());
			productView.setPriceText(product.getPrice(), product.getPriceWithDiscount(), product.getQuantity(), product.getStock_status());
			productView.setImgUrlText(product.getImage());
			productView.setProductCode(product.getProduct_id());
			productView.setPadding(5,5,5,5);
			
			return productView.ExportAsLinearLayout();
		}
		else
		{
			ProductView productView = new ProductView(mContext);
			productView.setLinearView(convertView, parent);
			productView.setTitleText("null");
			productView.setPriceText(String.valueOf(position), String.valueOf(position), 0, "0");
			productView.setProductCode("0");
			productView.setPadding(5,5,5,5);
			
			LinearLayout rtn;
			// When a recycled view is given, it is returned as it is and the placeholder
			// ProductView is discarded. The cast requires that view to be a LinearLayout.
			if(convertView == null)
				rtn = productView.ExportAsLinearLayout();
			else
				rtn = (LinearLayout)convertView;
			
			return rtn;
		}
	}
	
	/**
	 * Polls the current downloader. When data is ready it appends the page once; otherwise it
	 * reposts itself every 1000 ms.
	 */
	private Runnable mUpdateTimeTask = new Runnable() 
	{
    	@Override
       	public void run() 
       	{
    		if(JDownloader.readyForDisplay())
    		{
    			String jsonResult = JDownloader.getJsonResult();
    			Log.d("ProductListActivity_mUpdateTimeTask", jsonResult);
    			
    			ProductList productList = new ProductList();
    			productList.Import(jsonResult);
    			
    			// An empty page keeps the guard set, which stops paging for good. A non-empty page
    			// re-arms the trigger in getView.
    			if(productList.size() == 0)
    				StopDownloadData = true;
    			else
    				StopDownloadData = false;
    			
    			// The local list shadows the field, so the adapter's list is named through the
    			// outer instance.
    			ProductListAdapter.this.productList.addAll(productList);
    			thisObj.notifyDataSetChanged();
    			
    			// Drops any queued copy; this path does not repost, so polling ends here.
    			handler.removeCallbacks(mUpdateTimeTask);
    		}
    		else
    		{
    			// Not ready yet, so it checks again in one second.
    			handler.postDelayed(this, 1000);
    		}
       	}
    };
}
