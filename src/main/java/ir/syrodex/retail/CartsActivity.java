/*
 * Shows and edits the shopping cart: the stored customer's cart is loaded, a product passed in the
 * intent extras is merged into it, and the cart is pushed to the server. Each network call goes
 * through a fresh JsonDownloader, and image downloads run on a background thread. Runnables poll
 * for both results by reposting themselves on a Handler every second. The shared loading helper's
 * Loading flag and the ImgURLs list decide when downloadImage_callback builds the list adapter.
 * The in-memory cart is written back into the stored customer on back, on menu selection, on "buy
 * another" and on refresh.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.adapter.CartsListAdapter;
import ir.syrodex.retail.baseview.BaseCartsActivity;
import ir.syrodex.retail.customcontrol.LoadingHelper;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Product;
import ir.syrodex.retail.model.ProductList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartsActivity extends BaseCartsActivity
{

  /**
   * Customer id from the stored customer or from the latest server reply that carried one; it is
   * sent as the cid parameter.
   */
  private String CustomerId="";
  private String AddProductId="";
  private String AddProductOption="";
  private String AddProductPrice="";
  private String AddProductName="";
  private String AddProductOptionDesc="";
  private KVList  AddProductOptionDescKV= new KVList();
  /**
   * These defaults only hold when no extras arrive; with extras, Bundle.getInt returns 0 for any
   * missing key.
   */
  private Integer AddProductMinimum=10;
  private Integer AddProductMaximum=9999;
  private Integer AddProductStep=1;
  private Integer AddProductCount=1;
  private String AddProductImage="";
  /**
   * Parsed with Integer.parseInt when a product is added, so it must be a numeric string whenever
   * ProductId is non-empty.
   */
  private String AddProductQty="1";
  /**
   * Replaced by a new Handler before most polling starts, so removeCallbacks only reaches
   * runnables posted on the instance current at that moment.
   */
  private Handler handler;
  private Button MainActivityBt;
  private Button cartsCheckoutBt;
  final Context MyContext=this;
  final CartsActivity MyCartsActivity=this;
  private BaseAdapter listAdapter;
  /**
   * Replaced for every request; the polling callbacks always read the instance that is current
   * when they run.
   */
  private JsonDownloader JDownloader =new JsonDownloader(CartsActivity.this);
  private String email="";
  /**
   * Token derived from the customer's email by Lib.GenerateToken and sent with every cart update
   * request.
   */
  private String scs="";
  private Typeface typeface;

  // filled by the image threads and read by downloadImage_callback on the main thread
  private List<String> ImgURLs= Collections.synchronizedList(new ArrayList<String>());

  @Override
  public void onBackPressed() {
      // The in-memory cart is copied into the stored customer before leaving, so local edits
      // survive without a server round trip.
      Customer customer=CustomerHelper.LoadCustomerInfo();
      customer.setCarts(CartsProduct);
      customer.SodaifUpdateCart();
      CustomerHelper.SaveCustomerInfo(customer);
      super.onBackPressed();

  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The RTL layout direction is applied before the content view is set.
    forceRTLIfSupported();
    setContentView(R.layout.activity_carts);
    super.onCreate(savedInstanceState);
    Lib.CheckAuthentication(this);
    Lib.setTitle(this, getString(R.string.shopingcarts));

    MainActivityBt = findViewById(R.id.MainActivityBt);
    cartsCheckoutBt=findViewById(R.id.cartsCheckoutBt);

    typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
    MainActivityBt.setTypeface(typeface);
    cartsCheckoutBt.setTypeface(typeface);

    Bundle extras = getIntent().getExtras();
    if (extras!=null)
    {
      AddProductId=extras.getString("ProductId");
      AddProductOption=extras.getString("ProductOption");
      AddProductOptionDesc=extras.getString("ProductOptionDesc");
      // Each entry is "key:value", comma-separated; a value may hold commas itself, so entries
      // split only at a comma that begins a new "key:", and each at its first colon. Entries whose
      // value is "[]" are dropped, so "Color:Red,Size:[]" yields only Color→Red.
      if(!AddProductOptionDesc.equals(""))
      {
        String[] OptionDescs= AddProductOptionDesc.split(",(?=[^,:]*:)",-1);
        for (int i = 0; i < OptionDescs.length; i++)
        {
          // Splitting with limit 2 keeps any later colons inside the value.
          String[] KV = OptionDescs[i].split(":", 2);
          if(!KV[1].equals("[]"))
            AddProductOptionDescKV.add(KV[0], KV[1]);
        }
      }
      AddProductQty=extras.getString("ProductQty");
      AddProductPrice=extras.getString("ProductPrice");
      AddProductName=extras.getString("ProductName");
      AddProductImage=extras.getString("ProductImage");
      AddProductMinimum=extras.getInt("ProductMinimum");
      AddProductMaximum=extras.getInt("ProductMaximum");
      AddProductStep=extras.getInt("ProductStep");
      AddProductCount=extras.getInt("ProductCount");
    }


    FillProductList();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
    return true;
  }

  /**
   * Any menu item saves the cart and closes the screen, then the superclass handles the item.
   */
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
      Customer customer = CustomerHelper.LoadCustomerInfo();
      customer.setCarts(CartsProduct);
      customer.SodaifUpdateCart();
      CustomerHelper.SaveCustomerInfo(customer);
      finish();
      return super.onMenuItemSelected(featureId,item);
  }

  private Runnable downloadImage_callback = new Runnable()
  {
    @Override
    public void run() {
      // Builds the list only once loading has stopped and a URL is queued for each cart item; for
      // example, a 3-item cart waits for 3 entries. An empty cart passes at once (0 >= 0) as soon
      // as the image thread clears the flag.
      if (!GlobalVariables.loadingHelper.Loading && ImgURLs.size() >= CartsProduct.size()) {
        ListView listView = findViewById(R.id.cartsListView);
        if(CartsProduct.size()>0) {
          listAdapter = new CartsListAdapter(MyContext, MyCartsActivity);
          listView.setAdapter(listAdapter);
        }
        else
        {
          // For an empty cart, the no-items text is shown and stretched to fill the layout instead
          // of the list.
          TextView noItems=findViewById(R.id.cartsNoItems);
          noItems.setVisibility(View.VISIBLE);
          noItems.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
          noItems.setTypeface(typeface);
        }

        // Nothing is pending at this point, since this run already fired; the loading indicator is
        // then stopped.
        handler.removeCallbacks(downloadImage_callback);
        GlobalVariables.loadingHelper.stop();
      } else
        handler.postDelayed(this, 1000);

    }
  };


  private Runnable FillProductList_callback = new Runnable()
  {
    @Override
    public void run()
    {
      if (JDownloader.readyForDisplay())
      {
        Customer customer=new Customer();
        // Import returns a message, which is shown as a toast when non-empty; the customer id is
        // checked separately to decide whether the reply held a cart.
        String isNoItems=customer.Import(JDownloader.getJsonResult());
        if(!isNoItems.equals(""))
        {
          Toast.makeText(MyContext,isNoItems,Toast.LENGTH_LONG).show();
        }
        if(!customer.getCustomer_id().equals("")) {
          CustomerHelper.SaveCustomerInfo(customer);
          CustomerId = customer.getCustomer_id();
          CartsProduct = customer.getCarts();

          setImgUrlText(CartsProduct);
          CustomerHelper.RemoveCustomerInfoOffline();
        }
        // When a product came in the extras, it is merged with AddUnique and the cart is synced;
        // otherwise the list is drawn from the cart as it stands.
        if(!AddProductId.equals("")) {
          Product product = new Product();
          product.setProduct_id(AddProductId);
          product.setOption(AddProductOption);
          product.setCount(Integer.parseInt(AddProductQty));
          CartsProduct.AddUnique(product);
          GlobalVariables.loadingHelper.stop();
          SyncCartsWithServer(true);
        }
        else
        {
          handler = new Handler();
          handler.postDelayed(downloadImage_callback, 1000);
        }
        handler.removeCallbacks(FillProductList_callback);
      }
      else
        handler.postDelayed(this, 1000);
    }
  };


  public void setImgUrlText(final ProductList _CartsProduct)
  {
    // Each image URL is the base URL, the image prefix and the Base64 form of the product image
    // path, followed by a fixed 240×240 size.
    final String imgUrlText=getString(R.string.BaseURL);
    // The list is cleared on the calling thread before the new thread starts, so
    // downloadImage_callback cannot count stale entries.
    ImgURLs.clear();
    // Downloads the cart images in the background; clears the loading flag once every image URL is queued
    Runnable run=new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          for(Product product : _CartsProduct)
          {
            // Each image is downloaded before its URL is appended, so the URL count only reaches
            // the cart size after the last download returns.
            String ImgUrl = imgUrlText + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(product.getImage()) + "&width=240&height=240";
            doDownloadPic(ImgUrl);
            ImgURLs.add(ImgUrl);
          }
          // Any exception ends the loop and leaves the Loading flag as it was.
          if (ImgURLs.size() >= _CartsProduct.size())
            GlobalVariables.loadingHelper.Loading = false;
        } catch (Exception ex)
        {
        }
      }
    };
    new Thread(run).start();
  }

  public Bitmap doDownloadPic(String imageUrl) {
    // Returns null when the download throws; the exception is swallowed.
    Bitmap b = null;
    try {
      b = DownloadImg.downloadFile(imageUrl);

    } catch (Exception e) {
    }
    return b;
  }

  /**
   * Starts its own loading indicator and sends the exported cart as a Base64 query parameter.
   * WithUpdate true becomes "&withupdate=1". The result is then polled through
   * SyncCartsWithServer_callback.
   */
  private void SyncCartsWithServer(Boolean WithUpdate)
  {
    GlobalVariables.loadingHelper=new LoadingHelper(CartsActivity.this);
    GlobalVariables.loadingHelper.start();
    String ProductsToExport=CartsProduct.Export();
    JDownloader =new JsonDownloader(CartsActivity.this);
    ProductsToExport= Lib.ConvertUrlToBase64(ProductsToExport);
    JDownloader.FetchJson("customer/updatecarts&email=" + email + "&scs=" + scs + "&cid=" + CustomerId + "&withupdate=" + (WithUpdate ? "1" : "0") + "&carts=" + ProductsToExport, new KVList(), true);
    handler = new Handler();
    handler.postDelayed(SyncCartsWithServer_callback, 1000);
  }

  /**
   * Same request as SyncCartsWithServer, but the cart is exported with ExportForUpdateCart and the
   * reply goes to the checkout callback.
   */
  private void SyncCartsWithServerAndCheckout(Boolean WithUpdate)
  {
    GlobalVariables.loadingHelper=new LoadingHelper(CartsActivity.this);
    GlobalVariables.loadingHelper.start();
    String ProductsToExport=CartsProduct.ExportForUpdateCart();
    JDownloader =new JsonDownloader(CartsActivity.this);
    ProductsToExport= Lib.ConvertUrlToBase64(ProductsToExport);
    JDownloader.FetchJson("customer/updatecarts&email=" + email + "&scs=" + scs + "&cid=" + CustomerId + "&withupdate=" + (WithUpdate ? "1" : "0") + "&carts=" + ProductsToExport, new KVList(), true);
    handler = new Handler();
    handler.postDelayed(SyncCartsWithServerAndCheckout_callback, 1000);
  }

  private Runnable SyncCartsWithServer_callback = new Runnable()
  {
    @Override
    public void run()
    {
      if (JDownloader.readyForDisplay())
      {
        Customer customer=new Customer();
        customer.Import(JDownloader.getJsonResult());
        // The server cart replaces the local one only when the response has a customer id. The
        // list is rebuilt either way; without one no image thread clears the loading flag.
        if(!customer.getCustomer_id().equals("")) {
          CustomerHelper.SaveCustomerInfo(customer);
          CustomerId = customer.getCustomer_id();
          CartsProduct = customer.getCarts();

          setImgUrlText(CartsProduct);
        } else
          GlobalVariables.loadingHelper.stop();
        handler.removeCallbacks(SyncCartsWithServer_callback);

        // The list is redrawn through downloadImage_callback in both cases, on a new handler.
        handler = new Handler();
        handler.postDelayed(downloadImage_callback, 1000);
      }
      else
        handler.postDelayed(this, 1000);
    }
  };

  private Runnable SyncCartsWithServerAndCheckout_callback = new Runnable()
  {
    @Override
    public void run()
    {
      // Once the reply is ready, the cart is saved when the reply carries a customer id, the
      // indicator stops and the checkout address screen opens. The screen opens whether or not a
      // customer id came back.
      if (JDownloader.readyForDisplay())
      {
        Customer customer=new Customer();
        customer.Import(JDownloader.getJsonResult());
        if(!customer.getCustomer_id().equals("")) {
          CustomerHelper.SaveCustomerInfo(customer);
          CustomerId = customer.getCustomer_id();
          CartsProduct = customer.getCarts();

          setImgUrlText(CartsProduct);
        }
        handler.removeCallbacks(SyncCartsWithServer_callback);

        GlobalVariables.loadingHelper.stop();
        SodaifCheckout();
      }
      else
        handler.postDelayed(this, 1000);
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  private void FillProductList()
  {
    // The cart, customer id and email come from the stored customer; the email also yields the scs
    // token used by every later request.
    Customer customer=CustomerHelper.LoadCustomerInfo();
    CustomerId=customer.getCustomer_id();
    CartsProduct=customer.getCarts();
    email=customer.getEmail();
    scs= Lib.GenerateToken(email);

    // The downloader is reset here, so callbacks never read a previous request's result.
    GlobalVariables.loadingHelper=new LoadingHelper(CartsActivity.this);
    GlobalVariables.loadingHelper.start();
    JDownloader =new JsonDownloader(CartsActivity.this);

    if(!AddProductId.equals(""))
    {
      Product product = new Product();
      product.setProduct_id(AddProductId);
      product.setOption(AddProductOption);
      product.setoptionDesc(AddProductOptionDescKV);
      product.setCount(Integer.parseInt(AddProductQty));
      product.setQuantity(Integer.parseInt(AddProductQty));
      // A price such as "12500.0000" is stored as "12500".
      product.setPrice(AddProductPrice.replace(".0000", ""));
      product.setName(AddProductName);
      product.setImage(AddProductImage);
      product.setminimum(AddProductMinimum);
      product.setmaximum(AddProductMaximum);
      product.setstep(AddProductStep);
      // This overrides the count set from ProductQty above. With ProductQty "2" and ProductCount
      // 5, the count ends as 5 and the quantity as 2.
      product.setCount(AddProductCount);
      // The product is saved locally before the list is drawn, so it stays in the cart even
      // without a server round trip, and the cart then goes to the server at once.
      CartsProduct.AddUnique(product);
      customer.setCarts(CartsProduct);
      customer.SodaifUpdateCart();
      CustomerHelper.SaveCustomerInfo(customer);
      // The indicator started above is stopped before SyncCartsWithServer replaces it with its
      // own.
      GlobalVariables.loadingHelper.stop();
      SyncCartsWithServer(true);
    }

    // Images are fetched and polling starts in every case; after a sync, its callback redraws
    // again with the server's cart.
    setImgUrlText(CartsProduct);

    handler = new Handler();
    handler.postDelayed(downloadImage_callback, 1000);
  }


  public void CheckOutClick(View view)
  {
    // The checkout screen opens only from the sync callback, after the cart has been sent.
    SyncCartsWithServerAndCheckout(true);
  }

  public void BuyAnother(View view)
  {
      // The cart is saved before MainActivity opens; this activity is not finished.
      Customer customer=CustomerHelper.LoadCustomerInfo();
      customer.setCarts(CartsProduct);
      customer.SodaifUpdateCart();
      CustomerHelper.SaveCustomerInfo(customer);
      Intent gotoscreen=new Intent(this,MainActivity.class);
      startActivity(gotoscreen);
  }

  public void SodaifCheckout()
  {
          Intent gotoscreen=new Intent(this,CheckoutAddressActivity.class);
          startActivity(gotoscreen);
  }

  @Override
  public void SodaifRefreshCart() {
    // Redraws from the in-memory cart and stores it locally, with no server call.
    setImgUrlText(CartsProduct);
    handler = new Handler();
    handler.postDelayed(downloadImage_callback, 1000);
      Customer customer=CustomerHelper.LoadCustomerInfo();
      customer.setCarts(CartsProduct);
      customer.SodaifUpdateCart();
      CustomerHelper.SaveCustomerInfo(customer);
  }

  @Override
  public void RefreshCarts(View view) {
    // Does a full sync with withupdate=1 and then redraws from the server's reply.
    SyncCartsWithServer(true);
  }

  private void forceRTLIfSupported()
  {
    // setLayoutDirection exists only from API 17, so older devices keep their default direction.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
  }
}
