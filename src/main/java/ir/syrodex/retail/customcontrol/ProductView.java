/*
 * Shows one product as a tappable tile with a title, a price (struck through with a discounted
 * price beside it when there is a discount), a picture fetched in the background, and an optional
 * wishlist remove button. The setters fill the inflated layout. setImgUrlText builds the image URL
 * and starts a download thread, which writes a bitmap and an error flag. A Handler poll on the
 * constructing thread reads them every few seconds, then shows the image or retries. Releasing a
 * touch opens ProductDetailActivity with the product code and title, while setOnClickListener is
 * redirected to the wishlist button.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrodex.retail.ProductDetailActivity;
import ir.syrodex.retail.R;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;

public class ProductView extends LinearLayout {
    private LinearLayout linearLayout_customcontrol_productView;

	private Context MyContext;
    private String titleText;
    private String priceText;
    private String priceTextWithDiscount = "";
    private String productCode;
    private String imgUrlText ="";
    // MyImg and ErrorInImageDownloading are written by the download threads and read by the poller
    private volatile Bitmap MyImg = null ;
    private ImageView mImage;
    private Typeface typeface;
    /**
     * Starting as true makes the first poll, one second after construction, start another download
     * unless one has already succeeded.
     */
    private volatile Boolean ErrorInImageDownloading = true ;
    /**
     * Read only inside setProductCode, so it must be set before that call for the remove button to
     * appear.
     */
    public Boolean isWishList = false ;
    private View.OnClickListener listenerForWishlistDelete =null ;
	private Handler handlerForImageShow;

	/**
	 * Counts poll runs that found no image. Retries stop once it reaches 20, so at most 19 retries
	 * follow the download started by setImgUrlText.
	 */
	int callCount = 1;
    
    
    public ProductView(Context context) {
        this(context, null);
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyContext = context;
        productCode="";

        typeface = Typeface.createFromAsset(context.getAssets(),"customfont.ttf" );
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater layoutInflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attach set to true, so findViewById on this view reaches the layout's
        // children used by every setter.
        layoutInflater.inflate(R.layout.customcontrol_productview, this, true);


		// A Handler created with no arguments binds to the looper of the constructing thread,
		// normally the main thread, which lets the poll touch views.
		handlerForImageShow = new Handler();
		handlerForImageShow.postDelayed(UpdateForImageShow, 1000);  // start polling for the downloaded image



	}

	/**
	 * On success it puts MyImg into the image view and stops. On failure it starts another
	 * download and re-posts itself after 3 s until callCount reaches 20. While imgUrlText is still
	 * empty, doDownloadPic does nothing, so the poll only counts down.
	 */
	private Runnable UpdateForImageShow = new Runnable() {
		@Override
		public void run() {

			if (ErrorInImageDownloading == false) {
				if (MyImg != null) {
					ImageView myImgObj = (ImageView) ProductView.this.findViewById(R.id.productViewImg);
					myImgObj.setImageBitmap(MyImg);
					handlerForImageShow.removeCallbacks(UpdateForImageShow);
				}
			}
			else {
				if (ErrorInImageDownloading == true && callCount < 20)
				{
					callCount++;
					doDownloadPic();
					handlerForImageShow.postDelayed(this, 3000);  // run again in 3 s
				}
			}

		}
	};

    
    public void setLinearView(View layout,ViewGroup parentView) {
		LayoutInflater myObjInflater = LayoutInflater.from(MyContext);
		View myLayout = myObjInflater.inflate(R.layout.customcontrol_productview, parentView, false);
    }
    
    public void setTitleText(String titleText)
    {
    	// The converted title is kept because onTouchEvent sends it as the ProductName extra.
    	this.titleText = Lib.S(titleText);
    	TextView tv1 = findViewById(R.id.productViewTitleText);
    	tv1.setText(this.titleText);
    	tv1.setTypeface(typeface);
    }


    /**
     * Prices are parsed as doubles and truncated: "12500.75" shows 12500, and "0.9" becomes 0,
     * which counts as sold out. An empty discount string means no discount. A non-numeric price
     * throws NumberFormatException. A null discount or Exist throws NullPointerException.
     */
    public void setPriceText(String priceText, String priceTextWithDiscount, int Qty, String Exist) {

    	long intPrice = (long) Double.valueOf(priceText).doubleValue();

        this.priceText = Lib.SG(String.valueOf(intPrice));

		if (!priceTextWithDiscount.equals(""))
		{
			long intPriceWithDiscount = (long) Double.valueOf(priceTextWithDiscount).doubleValue();
			this.priceTextWithDiscount = Lib.SG(String.valueOf(intPriceWithDiscount));
		}

		TextView tv1 = findViewById(R.id.productViewPriceText);
		TextView tv2 = findViewById(R.id.productViewPriceTextWithDiscount);

		Boolean isRunOut = false;

		// Sold out means quantity 0 or below with Exist equal to one of the two marker strings, or
		// a truncated price of 0 whatever the stock. Example: Qty 0, Exist "1" and price "500" is
		// not sold out and shows 500.
		if ( (Qty <= 0  && ( Exist.equals("0")  || Exist.equals("ناموجود") ) )
				|| intPrice == 0 )
		{

			tv1.setText(MyContext.getString(R.string.RanOut));
			isRunOut = true;
		}
		else {
			// With a discount, the original price is struck through and the discounted price
			// appears in the second text view, which is made visible only here.
			if (!this.priceTextWithDiscount.equals("")) {
				tv1.setText(this.priceText +   " " + MyContext.getString(R.string.TOM));
				tv1.setPaintFlags(tv1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				tv2.setText(this.priceTextWithDiscount + " " + MyContext.getString(R.string.TOM));
				tv2.setVisibility(VISIBLE);
			} else {
				tv1.setText(this.priceText + " " + MyContext.getString(R.string.TOM));
				isRunOut = true;
			}
		}

        // isRunOut is also set in the no-discount branch, so sold-out tiles and tiles without a
        // discount both get the price view height set to Lib.GetPixel(60, ...).
        if ( isRunOut )
		{
			LayoutParams params =(LayoutParams) tv1.getLayoutParams();
			params.height = Lib.GetPixel(60,MyContext);
			tv1.setLayoutParams(params);
		}



        tv1.setTypeface(typeface);
        tv2.setTypeface(typeface);
    }

	public void setProductCode(String productCode)
	{
		this.productCode = productCode;

		if (isWishList)
		{
			Button wishlistRemoveBt = findViewById(R.id.wishlistRemoveBt);
			wishlistRemoveBt.setTypeface(typeface);
			wishlistRemoveBt.setVisibility(VISIBLE);
			// The product code is stored as the button's tag, so the wishlist listener can tell
			// from the view it receives which product to remove.
			wishlistRemoveBt.setTag(this.productCode);

			// listenerForWishlistDelete is read at click time, so setOnClickListener may be called
			// before or after setProductCode.
			wishlistRemoveBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// callback method
					if (listenerForWishlistDelete != null )
						listenerForWishlistDelete.onClick(v);
				}
			});
		}
	}
    
    public void setImgUrlText(String imgUrlText)
	{
		String PicInBase64 = Lib.ConvertUrlToBase64(imgUrlText);
		Log.d("ProductView","setImgUrlText" + this.titleText + " " + PicInBase64);
		// The URL is the BaseURL string resource, then JsonDownloader.getImagePreLink, then the
		// Base64 text, and it ends with a fixed width and height of 200.
		this.imgUrlText = MyContext.getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + PicInBase64 + "&width=200&height=200";
		linearLayout_customcontrol_productView  = (LinearLayout ) findViewById(R.id.linearLayout_customcontrol_productView);
		doDownloadPic();
    }


	/**
	 * Starts one new background thread per call and does nothing while imgUrlText is empty. Both
	 * setImgUrlText and each failed poll call it, so several downloads can run at once.
	 */
	public void doDownloadPic()
    {
		if ( ! this.imgUrlText.equals("") ) {
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// a failed attempt never takes away an image that an earlier one brought
						Bitmap img = DownloadImg.downloadFile(imgUrlText);
						if (img == null) {
							ErrorInImageDownloading = true;
							Log.d("PPPProductView_ErrorInImageDownloading", imgUrlText + " " + String.valueOf(ErrorInImageDownloading));
						}
						else {
							MyImg = img;
							ErrorInImageDownloading = false ;
						}

					} catch (Exception ee) {
						// An exception leaves both shared fields unchanged, so the poll keeps
						// retrying while the flag stays true.
						Log.d("ProductView_doDownloadPic_Error", imgUrlText + " " + ee.getMessage());
					}
				}
			};

			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    // Every touch event is consumed by returning true, and only the release opens the detail
	    // screen with the code and title as string extras.
	    if (event.getAction() == MotionEvent.ACTION_UP)
	    {
	    	Intent i = new Intent(MyContext,ProductDetailActivity.class);
	  		i.putExtra("ProductId", String.valueOf(productCode));
	  		i.putExtra("ProductName", String.valueOf(titleText));
	  		MyContext.startActivity(i);
	    }
		return true;
	}

	/**
	 * The listener is not fired by taps on the tile. It is stored for the wishlist remove button
	 * set up in setProductCode.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		this.listenerForWishlistDelete = l;
	}

	// A tile taken off the screen is not shown again, so its picture poll ends with it.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handlerForImageShow.removeCallbacks(UpdateForImageShow);
	}

	public LinearLayout ExportAsLinearLayout()
    {
    	return this;
    }

}
