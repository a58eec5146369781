/*
 * Shows the signed-in customer's orders as a list of minimal OrderView rows. onResume starts a
 * JsonDownloader fetch for the customer's orders and posts mUpdateTimeTask, which checks every
 * second whether the download is ready, then fills allOrderLinearLayout or reveals the empty-list
 * message; onPause cancels that poll. isCheckoutSuccess, read once from the launching intent in
 * onCreate, decides whether leaving through the toolbar clears the carts and returns to
 * MainActivity or just closes the screen.
 */
package ir.syrodex.retail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.OrderView;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Order;
import ir.syrodex.retail.model.OrderList;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class AllOrdersActivity extends BaseActivity {
	private JsonDownloader JDownloader = new JsonDownloader(this);
	private String ProductId = "";
	private Handler handler;
	private TableRow tr_head;
	private Typeface typeface, typefacefancy;
	private LinearLayout allOrderLinearLayout;

	private Boolean isCheckoutSuccess = false;
	public static Order SelectedOrderObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The direction is set on the window's decor view before the layout is inflated, so the
		// whole content tree lays out right to left on API 17 and up.
		forceRTLIfSupported();
		setContentView(R.layout.activity_allorders);
		super.onCreate(savedInstanceState);

		Bundle b = this.getIntent().getExtras();

		// Only a "state" extra equal to "checkoutsuccess" marks this screen as reached right after
		// checkout; a missing bundle or any other value leaves the flag false.
		if (b != null) {
			if ("checkoutsuccess".equals(b.getString("state")))
				isCheckoutSuccess = true;
		}

		Lib.CheckAuthentication(this);
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		allOrderLinearLayout = findViewById(R.id.allOrderLinearLayout);


		Lib.setTitle(this, getString(R.string.AllOrders));
	}

	@Override
	protected void onResume() {
		super.onResume();

		Customer customer = CustomerHelper.LoadCustomerInfo();

		String TokenWithPin = Lib.GenerateToken(customer.getCustomer_id());

		// A fresh downloader on each resume means the poll only ever reads the result of this
		// request.
		this.JDownloader = new JsonDownloader(this);
		// The customer id and the token generated from it go out together, so the list belongs to
		// whichever customer CustomerHelper has stored at resume time.
		this.JDownloader.FetchJson("product/getallorders" + "&customer_id=" + customer.getCustomer_id() + "&scs="
				+ TokenWithPin);
		handler = new Handler();
		// The first check runs after one second; the runnable reposts itself until the result is
		// ready.
		handler.postDelayed(mUpdateTimeTask, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume fetches again and starts a new poll
		handler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Every toolbar item ends this screen; after a successful checkout the carts are emptied
		// and saved first, and MainActivity is started so the user does not land back in the
		// checkout flow.
		if (isCheckoutSuccess) {
			Customer customer = CustomerHelper.LoadCustomerInfo();
			customer.clearCarts();
			CustomerHelper.SaveCustomerInfo(customer);
			Intent myIntent = new Intent(this, MainActivity.class);
			startActivity(myIntent);
			finish();
		}
		else{
			finish();
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Checked once per second; when the download is ready the JSON is parsed once and the
			// runnable does not post itself again.
			if (JDownloader.readyForDisplay()) {

				Log.d("AllOrdersActivity", JDownloader.getJsonResult());
				OrderList orders = new OrderList();
				orders.Import(JDownloader.getJsonResult());
				if (orders.size() > 0) {
					FillTable(orders);
				} else {
					TextView noItems = findViewById(R.id.noItems);
					noItems.setVisibility(View.VISIBLE);
					noItems.setTypeface(typeface);
				}
				handler.removeCallbacks(mUpdateTimeTask); // This will
															// stop the
															// Timer
			} else
				handler.postDelayed(this, 1000);
		}
	};

	public void FillTable(OrderList orders) {
		// Clearing first keeps a repeat fill from adding a second copy of the rows.
		allOrderLinearLayout.removeAllViews();
		for (int i = 0; i < orders.size(); i++) {
			allOrderLinearLayout.addView(getOrderElement(orders.get(i)));
		}
	}

	private OrderView getOrderElement(final Order Obj) {
		final OrderView ThisOrderView = new OrderView(this);
		ThisOrderView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Each row is built in minimal mode and bound to its order; the 20-pixel padding spaces
		// the rows apart.
		ThisOrderView.setIsMinimal(true);
		ThisOrderView.setOrder(Obj);
		ThisOrderView.setPadding(20, 20, 20, 20);

		return ThisOrderView;
	}

	@SuppressLint("NewApi")
	private void forceRTLIfSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
}
