/*
 * Hands a placed order over to payment. onCreate calls CallLoginPageInBrowser, which packs the
 * saved login and the order's payment method and id into a JSON payload and Base64-encodes it into
 * a loginforcheckout API link. It then opens the orders list marked "checkoutsuccess", opens the
 * link in an external app unless the method is "cod", and finishes. An in-view path is also
 * present: CallLoginPage posts a self-submitting login form into the WebView, and FinishLoading
 * follows the finished URLs through FinishLoadingState to the pay link, the payment pages and back
 * to the orders list.
 */
package ir.syrodex.retail;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.LoadingHelper;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WebviewCheckoutActivity extends BaseActivity {
    private String Title = "";
    private WebView mywebview2;

    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Handler handler;
    private String webViewURL = "";
    private String webViewContent = "";
    private Customer cust = new Customer();
    private String CustomerId = "";

    /**
     * This is 0 while the pages are on the store's BaseURL and 1 once a page outside it has been
     * shown. In state 1, the first return to BaseURL counts as a finished checkout.
     */
    private int FinishLoadingState = 0;

    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();

        setContentView(R.layout.activity_webview_checkout);
        super.onCreate(savedInstanceState);

        mywebview2 = findViewById(R.id.webView2);

        WebSettings webSettings = mywebview2.getSettings();
        webSettings.setBuiltInZoomControls(true);

        webSettings.setJavaScriptEnabled(true);
        //Disable ZOOM Controller
        webSettings.setBuiltInZoomControls(false);

        // A plain client keeps link loads inside the view until LoadWebsite or LoadWebsiteContent
        // installs one that reports finished pages.
        mywebview2.setWebViewClient(new WebViewClient() {
        });

        Title = getString(R.string.CheckOut);

        Lib.setTitle(this, Title);

        // finish() inside this call does not end onCreate, so the view is still hidden and the
        // indicator started below.
        CallLoginPageInBrowser();

        mywebview2.setVisibility(View.INVISIBLE);

        // Stored in the global slot so FinishLoading can stop it once a page outside BaseURL
        // appears.
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        finish();
        return super.onMenuItemSelected(featureId, item);
    }

    private void LoadWebsite(String url) {
        Log.d("LoadWebsite", url);

        mywebview2.loadUrl(url);

        mywebview2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //Open new URLs inside the WebView instead of starting the Browser
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

                FinishLoading(url);

            }
        });
    }

    private void LoadWebsiteContent(String contents) {
        mywebview2.loadData(contents, "text/html; charset=UTF-8",null);
        //Call back data after each page loading finished
        mywebview2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //Open new URLs inside the WebView instead of starting the Browser
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                FinishLoading(url);
            }
        });
    }

    /**
     * Trace: the auto-login lands on account/account, so the confirmforapp pay link with the
     * payment code and order id is loaded. The payment page, not under BaseURL, sets state 1 and
     * shows the view. The next finished page under BaseURL then opens the orders list. A
     * checkout/success page reached in state 0 goes there directly.
     */
    private void FinishLoading(String url) {
        Log.d("FinishLoading", url);

        if (FinishLoadingState == 0) {

            //success payment
            if (url.contains("index.php?route=checkout/success")) {
                Intent i = new Intent(this, AllOrdersActivity.class);
                // Passed as the state extra. Finishing keeps Back from returning to the checkout
                // page.
                i.putExtra("state","checkoutsuccess");
                startActivity(i);
                finish();
            }
            else if (url.contains("index.php?route=account/account")) {

                //call pay link
                LoadWebsite(getString(R.string.BaseURL) + "index.php?route=checkout/confirmforapp&code=" + GlobalVariables.orderPreparingInfo.getPaymentMethodID() + "&orderid=" + GlobalVariables.orderPreparingInfo.getOrderID());
            }
            else if (!url.contains(getString(R.string.BaseURL))) {
                // Leaving the store's site means the payment page is up, so the indicator stops
                // and the view becomes visible.
                FinishLoadingState = 1;
                GlobalVariables.loadingHelper.stop();
                mywebview2.setVisibility(View.VISIBLE);
            }
        } else if (FinishLoadingState == 1) {
            //checkouted
            if (url.contains(getString(R.string.BaseURL))) {
                Intent i = new Intent(this, AllOrdersActivity.class);
                i.putExtra("state", "checkoutsuccess");
                startActivity(i);
                finish();
            }
        }

    }

    /**
     * Builds an HTML form that posts the stored e-mail and saved password to account/login and
     * submits itself by script on load, so the WebView starts a logged-in store session.
     */
    private void CallLoginPage() {
        String password = CustomerHelper.LoadPassword();
        String page = "" +
                "<html>\n" +
                "<body>\n" +

                "            <form action='" + getString(R.string.BaseURL) + "index.php?route=account/login' method='post' enctype='multipart/form-data' id='myForm'>\n" +
                "              <div class='form-group'>\n" +
                "                <input type='text' name='email' value='" + CustomerHelper.LoadCustomerInfo().getEmail() + "' id='input-email' class='form-control' />\n" +
                "              </div>\n" +
                "              <div class='form-group'>\n" +
                "                <input type='password' name='password' value='" + password + "'  id='input-password' class='form-control' />\n" +
                "              </div>\n" +
                "              <input type='submit' value='Login' class='btn btn-primary' />\n" +
                "            </form>\n" +

                "<script>\n" +

                "  document.getElementById('myForm').submit();\n" +
                "</script>\t\t\t\n" +

                "</body>\n" +
                "</html>";

        // Loading through LoadWebsiteContent lets FinishLoading see the login result URL.
        LoadWebsiteContent(page);
    }

    private void CallLoginPageInBrowser() {
        String password = CustomerHelper.LoadPassword();
        // Built as a JSON object, so a quote in the e-mail or password stays inside its value.
        String param = "";
        try {
            // The keys sent are username (the stored e-mail), password, code (the payment method
            // id) and orderid.
            param = new JSONObject().put("username", CustomerHelper.LoadCustomerInfo().getEmail()).put("password", password)
                    .put("code", GlobalVariables.orderPreparingInfo.getPaymentMethodID())
                    .put("orderid", GlobalVariables.orderPreparingInfo.getOrderID()).toString();
        } catch (JSONException e) {
            // On failure, param stays an empty string and is still encoded and sent.
            Log.d("WebviewCheckout_JSON", e.getMessage());
        }

        // The Base64 text becomes the au query parameter of the loginforcheckout route, built from
        // BaseURL, "api/" and JsonDownloader.APIVer.
        param = Lib.ConvertUrlToBase64(param);

        String baseLink = getString(R.string.BaseURL) + "api/" + JsonDownloader.APIVer + "/index.php?route=customer/loginforcheckout";
        String link = baseLink + "&au=" + param;

        // The orders list opens for every payment method, before any payment happens; for "cod" it
        // is the only screen opened.
        Intent i = new Intent(this, AllOrdersActivity.class);
        i.putExtra("state","checkoutsuccess");
        startActivity(i);

        // Any other method id opens the link with ACTION_VIEW in an app that handles web links.
        if (!GlobalVariables.orderPreparingInfo.getPaymentMethodID().equals("cod")) {
            // the credentials parameter is kept out of the log
            Log.d("WebviewCheckout", baseLink);

            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link));
            startActivity(i);

        }
        // Handed off to the orders list (and the browser): nothing is left to show here.
        finish();




    }
    private void forceRTLIfSupported()
    {
    // Forces right-to-left layout only on API 17 and later, where setLayoutDirection exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    }
}
