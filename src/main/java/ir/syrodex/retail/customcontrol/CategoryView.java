/*
 * A tappable category tile: it inflates its own layout, shows a title in a custom font, downloads
 * a thumbnail off the main thread and opens the product list for its category on tap. Download
 * threads write the bitmap and an error flag, and a Handler runnable on the main thread reads
 * them, either applying the image or starting another download every 3 seconds. Polling starts 100
 * ms after construction, so the image URL should be set straight after the view is built.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrodex.retail.ProductListActivity;
import ir.syrodex.retail.R;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;

public class CategoryView extends LinearLayout {

    private ImageView mImage;
    private String titleText, priceText;
    private String priceTextWithDiscount = "", imgUrlText = "";
    private LinearLayout linearLayout_customcontrol_categoryView;
    private Context MyContext;
    private Typeface typeface;
    // written by the download threads and read by the poller on the main thread
    private volatile Bitmap MyImg = null;
    /**
     * Starts as true so that the first poll starts another attempt if no download has succeeded
     * yet; it only turns false together with a non-null MyImg.
     */
    private volatile Boolean ErrorInImageDownloading = true;
    public Boolean isWishList = false;

    private String productCode;
    private View.OnClickListener listenerForWishlistDelete = null;

    /**
     * Counts poll-driven attempts; starting at 1 and requiring a value below 20 allows 19 retries,
     * 3 seconds apart, after which polling ends and the tile stays without an image.
     */
    int callCount = 1;

    private Handler handlerForImageShow;

    // Shows the downloaded image, or retries the download every 3 seconds while it fails
    private Runnable UpdateForImageShow = new Runnable() {
        public void run()
        {
            if (ErrorInImageDownloading == false)
            {
                if (MyImg != null)
                {
                    ImageView CheckImg = findViewById(R.id.categoryViewImg);
                    CheckImg.setImageBitmap(MyImg);
                    // Once the image is shown the runnable is not posted again, so polling ends
                    // here.
                    handlerForImageShow.removeCallbacks(UpdateForImageShow);
                }
            }
            else
            {
                if (ErrorInImageDownloading && callCount < 20) {
                    callCount++;
                    doDownloadPic();
                    handlerForImageShow.postDelayed(this, 3000);
                }
            }
        }
    };

    public CategoryView(Context context) {
        this(context, null);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater;

        MyContext = context;
        productCode = "";

        typeface = Typeface.createFromAsset(MyContext.getAssets(), "customfont.ttf");

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.customcontrol_categoryview, this, true);

        handlerForImageShow = new Handler();
        handlerForImageShow.postDelayed(UpdateForImageShow, 100);
    }

    public void setLinearView(View wlItemView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(MyContext);
        int isolatedLayoutId = R.layout.customcontrol_categoryview;
        View isolatedViewHierarchy = inflater.inflate(isolatedLayoutId, parent, false);
    }

    public void setTitleText(String newTitleText) {
        // Lib.S is applied before display, and the stored result is what the tap handler sends as
        // CatName.
        titleText = Lib.S(newTitleText);
        TextView tvName = findViewById(R.id.categoryViewTitleText);
        tvName.setText(titleText);
        tvName.setTypeface(typeface);
    }

    public void setProductCode(String catcode) {
        productCode = catcode;
    }

    public void setImgUrlText(String newImgUrlText) {
        String tempImgUrl = Lib.ConvertUrlToBase64(newImgUrlText);
        Log.d("ProductView", "setImgUrlText" + titleText + " " + tempImgUrl);
        // The address is the BaseURL string resource, then JsonDownloader.getImagePreLink, then
        // the Base64 form of the given path, then a fixed 200 by 200 size request.
        imgUrlText = MyContext.getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + tempImgUrl + "&width=200&height=200";
        linearLayout_customcontrol_categoryView = findViewById(R.id.linearLayout_customcontrol_categoryView);
        // Starts the first attempt at once; if it fails, the poller in UpdateForImageShow starts
        // the retries.
        doDownloadPic();
    }

    public void doDownloadPic() {
        // With no URL set nothing is downloaded, but the poller still uses up its retries.
        if (!imgUrlText.equals(""))
        {
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        // a failed attempt never takes away an image that an earlier one brought
                        Bitmap img = DownloadImg.downloadFile(imgUrlText);
                        if (img == null) {
                            ErrorInImageDownloading = true;
                            Log.d("CCProductView_ErrorInImageDownloading", imgUrlText + " " + String.valueOf(ErrorInImageDownloading));
                        } else {
                            MyImg = img;
                            ErrorInImageDownloading = false;
                        }
                    } catch (Exception e) {
                        Log.d("ProductView_doDownloadPic_Error", imgUrlText + " " + e.getMessage());
                    }
                }
            };

            // Each call starts its own thread, so a slow attempt and a retry can run at the same
            // time; any attempt that succeeds sets MyImg.
            new Thread(r).start();
        }
    }

    /**
     * Returning true for every event keeps the whole gesture on this view, so ACTION_UP arrives
     * here; on it the product list opens with the stored category code and title, and the title
     * becomes the text "null" if setTitleText was never called.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            Intent intent = new Intent(MyContext, ProductListActivity.class);
            intent.putExtra("CatId", String.valueOf(productCode));
            intent.putExtra("CatName", String.valueOf(titleText));
            MyContext.startActivity(intent);
        }
        return true;
    }

    /**
     * Keeps the listener in a field instead of passing it to View, so taps reach only
     * onTouchEvent.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        listenerForWishlistDelete = listener;
    }

    public LinearLayout ExportAsLinearLayout() {
        return this;
    }
}
