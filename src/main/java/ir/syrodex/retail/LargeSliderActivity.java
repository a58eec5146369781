/*
 * Shows a product's images full screen in a WebView as a slider. The slider's HTML comes from
 * ImageSliderManager, which gets the static ProductDetailActivity.imageURLList and the image index
 * passed in the "Index" extra. Links inside the page are never followed, and choosing any toolbar
 * menu item closes the screen.
 */
package ir.syrodex.retail;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.syrodex.retail.adapter.ImageSliderManager;
import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.ProductHorizentalList;
import ir.syrodex.retail.infrastructure.Lib;

public class LargeSliderActivity extends BaseActivity {
	private WebView webViewDetailImages;

	private ProductHorizentalList productRelatedList;
	/**
	 * Stays "" when the intent has no extras at all. When extras exist but lack the "Index" key,
	 * getString returns null instead.
	 */
	private String Index = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout direction is applied to the window's decor view before the content view is
		// set.
		forceRTLIfSupported();
		setContentView(R.layout.activity_largeslider);
		super.onCreate(savedInstanceState);

		Bundle bundles = getIntent().getExtras();
		if (bundles != null) {
			Index = bundles.getString("Index");
			Lib.setTitle(this, bundles.getString("ProductName"));
		}

		webViewDetailImages = findViewById(R.id.webViewDetailImages);
		WebSettings webSettings = webViewDetailImages.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		// This later call overrides the true set two lines above, so built-in zoom ends up
		// disabled.
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);

		webViewDetailImages.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the app handled the URL, so tapping a link
				// inside the slider does nothing.
				return true;
			}
		});

		Log.d("IndexOfImage", Index);
		// Relative paths in the generated HTML resolve against assets/sliderHtml. The image list
		// is a static field read here, so it must already be filled before this activity starts.
		webViewDetailImages.loadDataWithBaseURL("file:///android_asset/sliderHtml/", ImageSliderManager.getSliderHTMLFullScreen(getApplicationContext(),
				ProductDetailActivity.imageURLList, "1300", "1300", "50", Index), "text/html", "UTF-8", null);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	/**
	 * Every menu item, including home, finishes the activity before the default handling runs.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Returns the default display's width in pixels as a decimal string, for example "1080".
	 * getDeviceHeight below does the same for the height.
	 */
	public static String getDeviceWidth(Context c) {
		android.view.WindowManager wm = (android.view.WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		android.view.Display d = wm.getDefaultDisplay();
		return String.valueOf(d.getWidth());
	}

	public static String getDeviceHeight(Context c) {
		android.view.WindowManager wm = (android.view.WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		android.view.Display d = wm.getDefaultDisplay();
		return String.valueOf(d.getHeight());
	}

	private void forceRTLIfSupported()
	{
		// setLayoutDirection exists only from API 17, so older devices keep their default
		// direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}


}
