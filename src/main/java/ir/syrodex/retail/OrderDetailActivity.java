/*
 * Shows one order in full, taken from the static AllOrdersActivity.SelectedOrderObj, which must be
 * set before this screen starts. After Lib.CheckAuthentication, it titles the screen with the
 * order id and adds a single non-minimal OrderView to the container. Choosing any menu item closes
 * the screen.
 */
package ir.syrodex.retail;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.OrderView;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Order;

public class OrderDetailActivity extends BaseActivity {
	private LinearLayout allOrderLinearLayout;

	private JsonDownloader JDownloader = new JsonDownloader(this);
	private Typeface typeface;
	private Typeface typefacefancy;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();

		setContentView(R.layout.activity_orderdetail);
		super.onCreate(savedInstanceState);

		Lib.CheckAuthentication(this);
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		allOrderLinearLayout = findViewById(R.id.allOrderLinearLayout);
		// The order id is passed through Lib.S before it is appended to the title. A null
		// SelectedOrderObj throws here.
		Lib.setTitle(this, getString(R.string.OrderNumber) + ": " + Lib.S(AllOrdersActivity.SelectedOrderObj.getOrderId()));
		allOrderLinearLayout.addView(getOrderElement(AllOrdersActivity.SelectedOrderObj));
	}

	protected void onResume() {
		super.onResume();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	/**
	 * Any menu item, including home, finishes the activity before the default handling.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Builds a full-width, wrap-height OrderView in full mode, with 20 pixels of padding on each
	 * side, since setPadding takes pixels.
	 */
	private OrderView getOrderElement(Order orderObj) {
		OrderView orderView = new OrderView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		orderView.setLayoutParams(params);
		orderView.setIsMinimal(false);
		orderView.setOrder(orderObj);
		orderView.setPadding(20, 20, 20, 20);
		return orderView;
	}

	private void forceRTLIfSupported()
	{
		// Forcing right-to-left needs API 17, where setLayoutDirection was added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

}
