/*
 * Robolectric tests of the home screen and its drawer, run against the local shop server. Before
 * each test, Gate.loadMainPage stores the main page parts, and MainActivity is built from them.
 * The tests read the home layout by child index: 1 is the category strip, 2 the special offers, 3
 * the best sellers and 4 the web module. They check the banner HTML, the countdown, how module
 * links are routed, and the image cache limit. The drawer tests click every entry and record what
 * each starts, first for a guest and then for a saved customer with credit and cart lines.
 */
package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import ir.syrodex.retail.customcontrol.CatsHorizentalList;
import ir.syrodex.retail.customcontrol.OPCountDown;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.ImageCacheManager;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.customcontrol.ProductHorizentalList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AgainstServer {

    /**
     * Some tests rebuild this after changing saved state or network info, so it always holds the
     * screen under test.
     */
    MainActivity main;

    @Before
    public void start() {
        Gate.loadMainPage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeShowsBannersStripsAndWebModuleWhoseLinksOpenTheirScreens() {
        WebView banner = main.findViewById(R.id.webViewBanner);
        // The banner is written as HTML with a base URL, so its markup is read from the shadow's
        // last loadDataWithBaseURL call.
        Wait.until(() -> shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL slider = shadowOf(banner).getLastLoadDataWithBaseURL();
        // Splitting on the image tag gives one more piece than there are images, so 4 pieces means
        // 3 slides.
        assertEquals(3, slider.data.split("<img data-u='image'").length - 1);
        assertTrue(slider.data.contains("<a href='opencart://product?id=5"));

        LinearLayout parts = main.findViewById(R.id.linearLayout_fragmenthomeInScrollView);
        CatsHorizentalList categories = (CatsHorizentalList) parts.getChildAt(1);
        assertEquals(5, ((LinearLayout) categories.findViewById(R.id.mostCViewedLinearLayout)).getChildCount());
        ProductHorizentalList special = (ProductHorizentalList) parts.getChildAt(2);
        assertEquals("پیشنهادهای ویژه", ((TextView) special.findViewById(R.id.fragment_home_lb1)).getText().toString());
        assertEquals(4, ((LinearLayout) special.findViewById(R.id.mostViewedLinearLayout)).getChildCount());
        // The special-offers strip shows a countdown and no "full list" button. The best-sellers
        // strip below shows that button.
        assertEquals(View.VISIBLE, special.findViewById(R.id.countDownPL).getVisibility());
        assertEquals(View.GONE, special.findViewById(R.id.fullListBt).getVisibility());
        OPCountDown countDown = special.findViewById(R.id.countDownPL);
        // Set again, as after a refresh: only the newest count shows, also once it has run out.
        countDown.setCounterSeconds(1000);
        // The second call replaces the 1000-second count with a 2-second one. After one second,
        // the digits come from the 2-second count with one second gone.
        countDown.setCounterSeconds(2);
        Wait.seconds(1);
        // ProductTest.texts lists each TextView's text in layout order, with separators as their
        // own entries.
        assertEquals(Arrays.asList("۱", ":", "۰", ":", "۰"), ProductTest.texts(countDown));
        ProductHorizentalList bestSellers = (ProductHorizentalList) parts.getChildAt(3);
        assertEquals(View.VISIBLE, bestSellers.findViewById(R.id.fullListBt).getVisibility());

        // The web module loads the server's page/gethtml route for code 1.
        WebView module = (WebView) ((LinearLayout) parts.getChildAt(4)).getChildAt(0);
        assertTrue(shadowOf(module).getLastLoadedUrl().startsWith("https://localhost:8443/api/1.1.2.3.0/index.php?route=page/gethtml&htmlcode=1&"));
        // An opencart cat link opens the product list for category 22.
        shadowOf(module).getWebViewClient().shouldOverrideUrlLoading(module, "opencart://cat?id=22&title=%D9%84%D9%BE");
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("22", list.getStringExtra("CatId"));
        // A mailto link is handled by the app, which returns true and starts an intent for it.
        assertTrue(shadowOf(module).getWebViewClient().shouldOverrideUrlLoading(module, "mailto:shop@alfa.example"));
        assertEquals("mailto:shop@alfa.example", shadowOf(main).getNextStartedActivity().getDataString());
        // Any other scheme returns false, so the WebView loads it.
        assertFalse(shadowOf(module).getWebViewClient().shouldOverrideUrlLoading(module, "about"));
    }

    /**
     * The test fails only if work still pending after the home screen is destroyed throws during
     * the next three seconds.
     */
    @Test
    public void homeLeftBeforeItsBannersCameStopsWaitingForThem() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Wait.seconds(3);
    }

    @Test
    public void wifiOnlyTabletOpensTheHome() {
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network info, as on a wifi-only device, and the home must still build with its
        // banner WebView.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.webViewBanner) instanceof WebView);
    }

    @Test
    public void imageCachesStartWithoutAFolderAndKeepTheNewestThirty() {
        // The cache folder is emptied and deleted first, so constructing ImageCacheManager must
        // cope with a missing folder.
        File cache = new File(Environment.getExternalStorageDirectory(), FileManager.FolderName + "/cache");
        for (File file : cache.listFiles())
            file.delete();
        cache.delete();
        new ImageCacheManager();

        // The static maps persist across tests, so they are cleared before counting.
        DownloadImg.ImgCache.clear();
        DownloadImg.ImgCacheKeys.clear();
        Bitmap picture = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Thirty-one entries (0 to 30) go in. The oldest, 0, is dropped, leaving exactly thirty
        // with 30 still present.
        for (int i = 0; i <= 30; i++)
            DownloadImg.setImgCache("https://localhost:8443/" + i + ".jpg", picture);
        assertEquals(30, DownloadImg.ImgCache.size());
        assertNull(DownloadImg.getImgCache("https://localhost:8443/0.jpg"));
        assertEquals(picture, DownloadImg.getImgCache("https://localhost:8443/30.jpg"));
    }

    @Test
    public void drawerGreetsTheGuestAndEachItemOpensItsScreen() {
        // The action bar container is found by the platform's resource id, and its color by
        // reflection on the private background field.
        View bar = main.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        assertEquals(Color.parseColor("#B71C1C"), ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        assertEquals(main.getString(R.string.WellcomeGuest), ((TextView) main.findViewById(R.id.txtUserName)).getText().toString());
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        List<String> opened = new ArrayList<>();
        // Each drawer row is clicked in turn. A row's entry is its screen name plus the Module
        // extra, or the action plus the URL for a row that opens no app screen.
        for (int p = 0; p < drawer.getCount(); p++) {
            drawer.performItemClick(null, p, p);
            Intent next = shadowOf(main).getNextStartedActivity();
            opened.add(next.getComponent() != null ? next.getComponent().getShortClassName() + " " + next.getStringExtra("Module")
                    : next.getAction() + " " + next.getDataString());
        }
        // Eleven entries, in drawer order, with the four product lists told apart only by Module.
        assertEquals(Arrays.asList(".LoginActivity null", ".CartsOfflineActivity null", ".UserDashboardActivity null",
                ".CategoryListActivity null", ".ProductListActivity special", ".ProductListActivity mostorder",
                ".ProductListActivity mostview", ".ProductListActivity recently",
                "android.intent.action.VIEW https://localhost:8443/", ".SendToFriend null", ".ContactUs null"), opened);

        Menu menu = shadowOf(main).getOptionsMenu();
        // For a guest, the cart badge in the options menu opens the offline cart.
        Button badge = menu.findItem(R.id.action_carts).getActionView().findViewById(R.id.notif_count);
        badge.performClick();
        assertEquals(CartsOfflineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.findItem(R.id.action_search).getActionView() instanceof SearchView);
    }

    @Test
    public void drawerGreetsTheCustomerWithCreditAndCountsTheCart() {
        Customer customer = new Customer();
        // A customer with 170000 credit and two cart lines, with counts 1 and 2.
        customer.Import("{'info':{'customer_id':'1','customer_group_id':'1','firstname':'مریم','lastname':'احمدی','email':'',"
                + "'telephone':'09120000001','credit':'170000','username':'09120000001'},"
                + "'cart':[{'product_id':'6','name':'x','image':'','price':'1','count':'1'},{'product_id':'7','name':'y','image':'','price':'1','count':'2'}]}");
        CustomerHelper.SaveCustomerInfo(customer);
        CustomerHelper.SavePassword("secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(((TextView) main.findViewById(R.id.txtUserName)).getText().toString().startsWith("مریم عزیز"));
        assertEquals("اعتبار شما 170000 تومان", ((TextView) main.findViewById(R.id.txtUserCredit)).getText().toString());
        ListAdapter drawer = ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter();
        // Row 0 is passed as convertView, so the cart row is also checked when the adapter reuses
        // another row's view.
        View cartRow = drawer.getView(1, drawer.getView(0, null, null), null);
        // The counter shows "۲", the number of lines (two), not the total quantity of three.
        assertEquals("۲", ((TextView) cartRow.findViewById(R.id.counter)).getText().toString());
        assertEquals(View.VISIBLE, cartRow.findViewById(R.id.counter).getVisibility());
        assertEquals("۲", ((Button) shadowOf(main).getOptionsMenu().findItem(R.id.action_carts).getActionView()
                .findViewById(R.id.notif_count)).getText().toString());
    }
}
