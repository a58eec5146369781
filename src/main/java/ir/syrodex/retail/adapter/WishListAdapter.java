/*
 * Shows wish list products as ProductView rows flagged isWishList and routes every row click to
 * one listener set through setOnClickListener. getView builds a new ProductView from the product
 * at each position, and positions at or past the end get a placeholder row. The class also holds a
 * JsonDownloader, a page counter and a polling runnable, which works like the paged product
 * adapter's: when run, it appends a fetched page and marks the data complete when the page is
 * empty.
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

public class WishListAdapter extends BaseAdapter
{
	private Activity mContext;
	private ProductList productList;
	private BaseAdapter thisObj = this;
	private JsonDownloader JDownloader;
	private Handler handler;
	private int pageNumber = 1;
	private Boolean FullDownloadData = false;
	/**
	 * Stays null until setOnClickListener is called; row clicks are ignored while it is null.
	 */
	private View.OnClickListener listenerForWishlistDelete = null;
	
	public WishListAdapter(Activity context, ProductList productModelList)
	{
		mContext = context;
		productList = productModelList;
		JDownloader = new JsonDownloader(mContext);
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
		if(position < getCount())
		{	
			Product product = productList.get(position);
			ProductView productView = new ProductView(mContext);
			
			// mark the view as a wish list item
			productView.isWishList = true;
			
			productView.setLinearView(convertView, parent);
			productView.setTitleText(product.getName());
			productView.setPriceText(product.getPrice(), product.getPriceWithDiscount(), product.getQuantity(), product.getStock_status());
			productView.setImgUrlText(product.getImage());
			productView.setProductCode(product.getProduct_id());
			productView.setPadding(5,5,5,5);
			
			// forward clicks to the wish list delete listener
			productView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					if(listenerForWishlistDelete != null)
						listenerForWishlistDelete.onClick(view);
				}
			});
			
			return productView.ExportAsLinearLayout();
		}
		else
		{
			// Placeholder row for positions at or past the end: title "null", the position as
			// prices and product code "0".
			ProductView productView = new ProductView(mContext);
			
			// mark the view as a wish list item
			productView.isWishList = true;
			
			productView.setLinearView(convertView, parent);
			productView.setTitleText("null");
			productView.setPriceText(String.valueOf(position), String.valueOf(position), 0, "0");
			productView.setProductCode("0");
			productView.setPadding(5,5,5,5);
			
			LinearLayout rtn;
			// A recycled view is returned unchanged and the new ProductView is discarded. The cast
			// requires a LinearLayout.
			if(convertView == null)
				rtn = productView.ExportAsLinearLayout();
			else
				rtn = (LinearLayout)convertView;
			
			return rtn;
		}
	}
	
	/**
	 * Replaces the single listener shared by all rows; passing null makes clicks do nothing.
	 */
	public void setOnClickListener (View.OnClickListener listenerForWishlistDelete)
	{
		this.listenerForWishlistDelete = listenerForWishlistDelete;
	}
	
	/**
	 * When the downloader is ready it appends the parsed page once; otherwise it reposts itself
	 * every 1000 ms.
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
    			
    			// An empty page marks the data as complete. Unlike the product adapter, this flag
    			// is never set back to false here.
    			if(productList.size() == 0)
    				FullDownloadData = true;
    			
    			// The local list shadows the field, so the adapter's list is named through the
    			// outer instance.
    			WishListAdapter.this.productList.addAll(productList);
    			thisObj.notifyDataSetChanged();
    			
    			// Drops any queued copy; this path does not repost, so polling ends.
    			handler.removeCallbacks(mUpdateTimeTask);
    		}
    		else
    		{
    			handler.postDelayed(this, 1000);
    		}
       	}
    };
}
