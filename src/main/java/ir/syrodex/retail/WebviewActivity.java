/*
 * Shows a page in a WebView under the "title" extra. The page is loaded from the "url" extra, or
 * rendered from the "content" HTML extra when no URL is given. Both loaders hide the view, start a
 * shared loading indicator and install a client that keeps link clicks inside the view. Each
 * finished page shows the view, stops the indicator and passes its URL to FinishLoading.
 * FinishLoading closes the screen on two store routes: the cart info route opens the cart screen,
 * and the account success route shows a sign-up toast.
 */
package ir.syrodex.retail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.LoadingHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.Lib;

@SuppressWarnings("deprecation")
public class WebviewActivity extends BaseActivity {
    private String Title = "";
    private WebView mywebview2;
    private String webViewURL = "";
    private String webViewContent = "";

    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();

        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);

        mywebview2 = findViewById(R.id.webView2);

        WebSettings webSettings = mywebview2.getSettings();
        webSettings.setBuiltInZoomControls(true);

        // JavaScript is enabled so scripted pages and forms work inside the view.
        webSettings.setJavaScriptEnabled(true);
        //Disable ZOOM Controller
        webSettings.setBuiltInZoomControls(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives null, so Title, webViewURL or webViewContent can be null here.
            Title = extras.getString("title");
            webViewURL = extras.getString("url");
            webViewContent = extras.getString("content");
        }

        Lib.setTitle(this, Title);

        // A null or empty URL falls back to the HTML content.
        if (webViewURL != null && !webViewURL.equals(""))
            LoadWebsite(webViewURL);
        else
            LoadWebsiteContent(webViewContent);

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

        // The indicator lives in a global slot. Each load replaces it, and onPageFinished stops
        // whichever one the slot holds at that time.
        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();


        mywebview2.setVisibility(View.INVISIBLE);

        mywebview2.loadUrl(url);
        //Call back data after each page loading finished
        mywebview2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //Open new URLs inside the WebView instead of starting the Browser
                view.loadUrl(url);
                // Returning true after loading the URL in this view stops the WebView from handing
                // it elsewhere.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

                // onPageFinished runs for every page the view finishes, including followed links,
                // so the view is shown and the indicator stopped again each time.
                mywebview2.setVisibility(View.VISIBLE);

                FinishLoading(url);

                GlobalVariables.loadingHelper.stop();
            }

        });
    }

    private void LoadWebsiteContent(String contents) {

        GlobalVariables.loadingHelper = new LoadingHelper(this);
        GlobalVariables.loadingHelper.start();
        mywebview2.setVisibility(View.INVISIBLE);
        // The HTML is decoded as UTF-8 with no base URL.
        mywebview2.loadDataWithBaseURL(null, contents, "text/html; charset=UTF-8", "UTF-8", null);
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
                mywebview2.setVisibility(View.VISIBLE);
                FinishLoading(url);
                GlobalVariables.loadingHelper.stop();
            }
        });
    }

    private void FinishLoading(String url) {
        Log.d("FinishLoading", url);
        // Matching is by substring, so the host and extra parameters do not matter; for example
        // "…/index.php?route=account/success&x=1" still closes with the toast. Other URLs keep the
        // screen open.
        if (url.contains("index.php?route=common/cart/info")) {
            Intent i = new Intent(this, CartsActivity.class);
            startActivity(i);
            finish();

        } else if (url.contains("index.php?route=account/success")) {
            Toast.makeText(this, getString(R.string.SignUpSuccess), Toast.LENGTH_SHORT).show();
            finish();
        }

    }
    private void forceRTLIfSupported()
    {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    }
}
