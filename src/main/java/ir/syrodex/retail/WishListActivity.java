/*
 * Shows the signed-in customer's wish list in a grid, and lets the user remove entries or first
 * add one product passed in as a ProductId extra. onCreate sends a request through JsonDownloader
 * and starts mUpdateTimeTask. That task polls the downloader once a second until the result is
 * ready, parses the returned list, then fills the grid with a WishListAdapter or shows the
 * no-items label. Each delete click creates a new downloader with a remove request and restarts
 * the same task, so the grid is rebuilt from the list in the response.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.adapter.WishListAdapter;
import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Cat;
import ir.syrodex.retail.model.CatList;
import ir.syrodex.retail.model.ProductList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListActivity  extends BaseActivity {

    Typeface typeface;
    Typeface typefacefancy ;

    /**
     * Overwritten in onCreate and on every delete click; mUpdateTimeTask always reads whichever
     * downloader was assigned last.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Activity currentAct = this;
    /**
     * Stays empty unless the launching intent carries a ProductId extra; a non-empty value turns
     * the first request into an add.
     */
    private String ProductIdForAdd = "";
    private String CustomerID = "";
    ListView listView;
    ExpandableListView expListView;
    BaseAdapter listSimpleAdapter;
    ExpandableListAdapter listAdapter;
    CatList listDataHeader;
    CatList listDataHeaderWithoutChild;
    HashMap<Cat, CatList> listDataChild;
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_wishlist);
        super.onCreate(savedInstanceState);

        Lib.CheckAuthentication(this);
        Lib.setTitle(this,getString(R.string.WishList));
        typeface =Typeface.createFromAsset(getAssets(),"customfont.ttf");
        typefacefancy=Typeface.createFromAsset(getAssets(),"customfontfancy.ttf");
        CustomerID = CustomerHelper.LoadCustomerInfo().getCustomer_id();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ProductIdForAdd = extras.getString("ProductId");
            extras.getString("ProductName");
        }

        JDownloader = new JsonDownloader(this);
        // An empty ProductIdForAdd only fetches the list; otherwise the same endpoint with
        // type=add gets a data field holding the product and customer JSON packet, and the
        // response is read as the updated list either way.
        if (ProductIdForAdd.equals(""))
            JDownloader.FetchJson("productwishlist/getcustomerwishlist&customer_id=" + CustomerID);
        else
            JDownloader.FetchJson("productwishlist/getcustomerwishlist&customer_id=" + CustomerID + "&type=add", new KVList().add("data", GetProductJsonPacket(ProductIdForAdd,CustomerID)));

        handler = new Handler();
        // The first readiness check runs one second after the request starts.
        handler.postDelayed(mUpdateTimeTask, 1000);
    }
    private Handler handler ;
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // When not ready, the task re-posts itself with the same one-second delay; once ready
            // it handles the response and removes any pending copy of itself.
            if (JDownloader.readyForDisplay()) {
                String success = "0";
                String message = "";
                String list = "";

                ProductList MyList = new ProductList();

                try {
                    JSONObject jObject = new JSONObject(JDownloader.getJsonResult());
                    // A response with no success key leaves MyList empty, so the no-items label is
                    // shown instead of the grid.
                    if (jObject.has("success")) {
                        success = jObject.getString("success");
                        message = jObject.getString("message");
                        list = jObject.getString("list");
                        MyList.Import(list);

                        if (!message.equals("")) {
                            Toast.makeText(MyActivity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (JSONException e) {
                    // The error is only logged and rendering continues with whatever MyList holds,
                    // which is empty if the failure came before Import.
                    Log.d("WishList_Error",e.getMessage());
                }
                if(MyList.size()>0) {
                    GridView grd = findViewById(R.id.productListGridview);
                    WishListAdapter MyWishListAdapter = new WishListAdapter(currentAct, MyList);
                    MyWishListAdapter.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             String ProductId = (String) v.getTag();
                             Log.d("WishlistActivity", "ProductView Detele clicked! " + ProductId);

                             // A fresh downloader replaces the shared one and polling restarts, so
                             // the grid gets a new adapter built from the list in the remove
                             // response.
                             JDownloader = new JsonDownloader(MyActivity);

                             JDownloader.FetchJson("productwishlist/getcustomerwishlist&customer_id=" + CustomerID + "&type=remove", new KVList().add("data", GetProductJsonPacket(ProductId,CustomerID)));

                             handler = new Handler();
                             handler.postDelayed(mUpdateTimeTask, 1000);
                         }
                     });
                    // Set the adapter
                    grd.setAdapter(MyWishListAdapter);
                }
                else
                {
                    TextView lblNoItem = findViewById(R.id.productlistNoItems);
                    // 0 is View.VISIBLE; the label is then stretched to fill its parent and given
                    // the custom font.
                    lblNoItem.setVisibility(0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lblNoItem.setLayoutParams(params);
                    lblNoItem.setTypeface(typeface);
               }

                //Remove callback if response successfully fetched
                handler.removeCallbacks(mUpdateTimeTask);
            } else
                handler.postDelayed(this, 1000); //check the response again later
        }
    };
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    /**
     * Any menu item closes the activity before the default handling runs.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Builds the request body and then swaps single quotes for double quotes; ProductId 42 and
     * CustomerId 7 give {  "product_id": "42",  "customer_id": "7" }.
     */
    private String GetProductJsonPacket(String ProductId, String CustomerId)
    {
        String str =
                "{" +
                        "  'product_id': '" + ProductId + "'," +
                        "  'customer_id': '" + CustomerId + "' " +
                        "}";
        return str.replace("'", "\"");
    }

    private Activity MyActivity = this;

    private void forceRTLIfSupported()
    {
        // setLayoutDirection exists only from API 17 (Jelly Bean MR1), so older devices keep their
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
}
