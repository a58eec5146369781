/*
 * Shows the offline shopping cart and keeps it saved on the device. On creation it loads the
 * stored cart, adds the product passed in the starting Intent if there is one, and then shows the
 * list. The cart lives in the inherited CartsProduct. The back, menu, checkout, continue-shopping
 * and refresh paths write it back by loading the stored customer, replacing its carts, calling
 * SodaifUpdateCart and saving. Thumbnails are fetched on a background thread that records each URL
 * in ImgURLs. A Handler on the main thread checks every second and, once ImgURLs has one URL per
 * product, fills the list or shows the empty-cart text.
 */
package ir.syrodex.retail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.adapter.CartsListAdapter;
import ir.syrodex.retail.baseview.BaseCartsActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Product;
import ir.syrodex.retail.model.ProductList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartsOfflineActivity extends BaseCartsActivity {

    private Button MainActivityBt;
    private Button cartsCheckoutBt;
    private Handler handler;
    private BaseAdapter listAdapter;
    private Typeface typeface;

    private String CustomerId = "";
    /**
     * The AddProduct fields hold the product passed in the Intent extras, and an empty
     * AddProductId means FillProductList adds nothing.
     */
    private String AddProductId = "";
    private String AddProductOption = "";
    private String AddProductOptionDesc = "";
    private KVList AddProductOptionDescKV = new KVList();
    private String AddProductPrice = "";
    private String AddProductName = "";
    /**
     * These defaults last only when there are no extras, because Bundle.getInt returns 0 for an
     * absent key and replaces them.
     */
    private Integer AddProductMinimum = 10;
    private Integer AddProductMaximum = 9999;
    private Integer AddProductStep = 1;
    private Integer AddProductCount = 1;
    private String AddProductImage = "";
    private String AddProductQty = "1";

    final Context MyContext = this;
    final CartsOfflineActivity MyCartsActivity = this;
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private String email = "";
    private String scs = "";
    // filled by the image threads and read by downloadImage_callback on the main thread
    private List<String> ImgURLs = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onBackPressed() {
        // Loading the stored customer first keeps its other saved data, so only the carts are
        // replaced before saving.
        Customer customer = CustomerHelper.LoadCartsOffline();
        customer.setCarts(CartsProduct);
        customer.SodaifUpdateCart();
        CustomerHelper.SaveCartsOffline(customer);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The RTL direction is set on the decor view before the layout is inflated, and
        // super.onCreate runs after setContentView.
        forceRTLIfSupported();
        setContentView(R.layout.activity_carts);
        super.onCreate(savedInstanceState);
        Lib.setTitle(this, this.getString(R.string.shopingcarts));

        MainActivityBt = findViewById(R.id.MainActivityBt);
        cartsCheckoutBt = findViewById(R.id.cartsCheckoutBt);

        // The font is loaded once and reused by both buttons and by the empty-cart text in
        // downloadImage_callback.
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        MainActivityBt.setTypeface(typeface);
        cartsCheckoutBt.setTypeface(typeface);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            AddProductId = extras.getString("ProductId");
            AddProductOption = extras.getString("ProductOption");
            AddProductOptionDesc = extras.getString("ProductOptionDesc");

            // Expected format is "key:value,key:value". A value may hold commas (several ticked
            // checkboxes, or typed text), so entries split only at a comma that begins a new
            // "key:", and each at its first colon. Pairs whose value is "[]" are dropped, so
            // "color:red,size:[]" stores only color→red.
            if (!AddProductOptionDesc.equals("")) {
                // For example, "a:x,y,b:z" does not split at the comma before "y", because "y" is
                // followed by a comma before any colon; the result is "a:x,y" and "b:z".
                String[] separated = AddProductOptionDesc.split(",(?=[^,:]*:)", -1);
                for (int i = 0; i < separated.length; i++) {
                    // The limit of 2 keeps any later colons inside the value, and each entry is
                    // expected to contain a colon.
                    String[] Keyval = separated[i].split(":", 2);
                    if (!Keyval[1].equals("[]"))
                        AddProductOptionDescKV.add(Keyval[0], Keyval[1]);
                }
            }

            // ProductQty must be a decimal integer string whenever ProductId is given, because
            // FillProductList passes it to Integer.parseInt.
            AddProductQty = extras.getString("ProductQty");
            AddProductPrice = extras.getString("ProductPrice");
            AddProductName = extras.getString("ProductName");
            AddProductImage = extras.getString("ProductImage");
            AddProductMinimum = extras.getInt("ProductMinimum");
            AddProductMaximum = extras.getInt("ProductMaximum");
            AddProductStep = extras.getInt("ProductStep");
            AddProductCount = extras.getInt("ProductCount");
        }

        // false selects the first-load path, which reads storage and may add the Intent product.
        FillProductList(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every menu item takes this path: the cart is saved and the activity closes, whichever
        // item was chosen.
        Customer customer = CustomerHelper.LoadCartsOffline();
        customer.setCarts(CartsProduct);
        customer.SodaifUpdateCart();
        CustomerHelper.SaveCartsOffline(customer);
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    public void setImgUrlText(final ProductList _CartsProduct) {

        final String imgUrlText = getString(R.string.BaseURL);
        /* fill IMG url and Text list */
        ImgURLs.clear();
        /* call threaded img vcl */
        Runnable maintask = new Runnable() {
            @Override
            public void run() {
                for (Product pr : _CartsProduct) {
                    // Each URL is BaseURL, then getImagePreLink, then the Base64 of the image
                    // path, then a fixed 240x240 size.
                    String imgurl = imgUrlText + JsonDownloader.getImagePreLink +
                            Lib.ConvertUrlToBase64(pr.getImage()) + "&width=240&height=240";
                    doDownloadPic(imgurl);
                    // The URL is added only after its download attempt, whether or not it worked,
                    // so the size of ImgURLs counts finished attempts for downloadImage_callback.
                    ImgURLs.add(imgurl);
                }

            }
        };
        new Thread(maintask).start();
    }

    /**
     * This returns null when the download throws, and the exception is not reported.
     */
    public Bitmap doDownloadPic(String PicUrl) {
        Bitmap bitmapTmp = null;
        try {
            bitmapTmp = DownloadImg.downloadFile(PicUrl);
        } catch (Exception e) {
        }
        return bitmapTmp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * SDK 17 RTL
     */
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Mode false reloads the saved cart and may add the Intent product; true keeps CartsProduct in
     * memory and only redoes the images and the list.
     */
    private void FillProductList(Boolean Mode) {


        if (Mode == false){
            /* first time: load the saved cart */
            Customer customer = CustomerHelper.LoadCartsOffline();
            CartsProduct = customer.getCarts();

            // new product ??
            if (!AddProductId.equals("")) {
                Product pr = new Product();
                /* new object to save in Cart */
                pr.setProduct_id(AddProductId);
                pr.setOption(AddProductOption);
                pr.setoptionDesc(AddProductOptionDescKV);
                // Count is set here from the quantity and then set again from AddProductCount
                // further down, while Quantity keeps the parsed ProductQty.
                pr.setCount(Integer.parseInt(AddProductQty));
                pr.setQuantity(Integer.parseInt(AddProductQty));

                // This drops a four-zero decimal tail, so "12500.0000" becomes "12500".
                pr.setPrice(AddProductPrice.replace(".0000",""));
                pr.setName(AddProductName);
                pr.setImage(AddProductImage);
                pr.setminimum(AddProductMinimum);
                pr.setmaximum(AddProductMaximum);
                pr.setstep(AddProductStep);
                pr.setCount(AddProductCount);

                CartsProduct.AddUnique(pr);
                customer.setCarts(CartsProduct);
                customer.SodaifUpdateCart();
                CustomerHelper.SaveCartsOffline(customer);
            }
        }


            /* fill IMG url and Text list */
        setImgUrlText(CartsProduct);
        /* call threaded img vcl */
        handler = new Handler();
        // The first check runs one second later on the main thread, so the adapter is built there
        // and not on the image thread.
        handler.postDelayed(downloadImage_callback, 1000);
    }

    public void CheckOutClick(View view) {
        /*update carts */
        Customer customer = CustomerHelper.LoadCartsOffline();
        customer.setCarts(CartsProduct);
        customer.SodaifUpdateCart();
        CustomerHelper.SaveCartsOffline(customer);

        // The cart is saved before the address screen opens, and this activity stays on the back
        // stack.
        Intent myIntent = new Intent(this, AddressOfflineActivity.class);
        this.startActivity(myIntent);


    }

    public void BuyAnother(View view) {
        /*update carts */
        Customer customer = CustomerHelper.LoadCartsOffline();
        customer.setCarts(CartsProduct);
        customer.SodaifUpdateCart();
        CustomerHelper.SaveCartsOffline(customer);

        // This opens MainActivity after saving, so shopping can go on with the stored cart.
        Intent myIntent = new Intent(this, MainActivity.class);
        this.startActivity(myIntent);


    }

    @Override
    public void SodaifRefreshCart() {
        // This redraws the list from the current CartsProduct before the cart is persisted.
        setImgUrlText(CartsProduct);
        /* call threaded img vcl */
        handler = new Handler();
        handler.postDelayed(downloadImage_callback, 1000);

        Customer customer = CustomerHelper.LoadCartsOffline();
        customer.setCarts(CartsProduct);
        customer.SodaifUpdateCart();
        CustomerHelper.SaveCartsOffline(customer);
    }


    @Override
    public void RefreshCarts(View view) {
        // true : not for first time
        FillProductList(true);
    }

    private Runnable downloadImage_callback = new Runnable() {
        public void run() {

            // This uses >= because the thread adds one URL per product; with 3 products and 2 URLs
            // so far, the check runs again a second later. An empty cart passes at once, since 0
            // >= 0.
            if (ImgURLs.size() >= CartsProduct.size()) {
                ListView mainListView = findViewById(R.id.cartsListView);
                if (CartsProduct.size() > 0) {
                    listAdapter = new CartsListAdapter(MyContext, MyCartsActivity);
                    mainListView.setAdapter(listAdapter);
                } else {
                    TextView noitem = findViewById(R.id.cartsNoItems);
                    noitem.setVisibility(View.VISIBLE);
                    noitem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    noitem.setTypeface(typeface);
                }

                // This clears any other pending posts of this runnable on the current handler, so
                // the list is not rebuilt twice.
                handler.removeCallbacks(downloadImage_callback);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private Runnable FillProductList_callback = new Runnable() {
        public void run() {
            // This checks every second until JDownloader reports a result, then imports it into a
            // new Customer.
            if (JDownloader.readyForDisplay()) {

                Customer customer = new Customer();
                String msg = customer.Import(JDownloader.getJsonResult());
                // A non-empty string from Import is shown to the user as a long toast.
                if (!msg.equals(""))
                    Toast.makeText(MyContext, msg, Toast.LENGTH_LONG).show();

                CartsProduct = customer.getCarts();
                setImgUrlText(CartsProduct);

                // The imported customer replaces the stored cart as a whole, before the image wait
                // starts.
                CustomerHelper.SaveCartsOffline(customer);

                /* call threaded img vcl */
                handler = new Handler();
                handler.postDelayed(downloadImage_callback, 1000);

                handler.removeCallbacks(FillProductList_callback);

            } else {

                handler.postDelayed(this, 1000);
            }
        }
    };
}
