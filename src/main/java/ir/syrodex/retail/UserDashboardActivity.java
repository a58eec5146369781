/*
 * Shows the logged-in user's dashboard. onCreate sets the layout and title and calls
 * Lib.CheckAuthentication. Each button handler opens one account screen (orders, wish list,
 * addresses or transactions) on top of it.
 */
package ir.syrodex.retail;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;

public class UserDashboardActivity extends BaseActivity {
    private Handler handler;
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Typeface typeface;
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();

        setContentView(R.layout.activity_userdashboard);
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        Lib.setTitle(this, getString(R.string.MyDashboard));
        Lib.CheckAuthentication(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every menu item, refresh included, closes the dashboard before the parent class handles
        // it.
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * The dashboard is not finished here, so Back from the opened screen returns to it; the same
     * holds for the other three handlers.
     */
    public void goToAllOrder(View view) {
        Intent i = new Intent(this, AllOrdersActivity.class);
        startActivity(i);
    }

    public void goToWishList(View v)
    {
        Intent i = new Intent(this,WishListActivity.class);
        startActivity(i);
    }

    public void goToAddresses(View v)
    {
        Intent i = new Intent(this,AddressesActivity.class);
        startActivity(i);
    }

    public void goToTransactions(View view) {
        Intent i = new Intent(this, AllTransactionsActivity.class);
        startActivity(i);
    }
    private void forceRTLIfSupported()
    {
    // Forces right-to-left layout only where the API supports it, which is 17 and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    }
}
