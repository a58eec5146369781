/*
 * Shows the signed-in customer's transactions under a credit total computed from them. onResume
 * starts a JsonDownloader fetch for the customer's transactions and posts mUpdateTimeTask, which
 * checks every second until the result is ready, then imports it into a TransactionList and either
 * calls FillTable or shows the empty-list message. FillTable sums the amounts into the credit
 * header before adding one minimal TransactionView per transaction. isCheckoutSuccess, read from
 * the launching intent, decides what leaving through the toolbar does.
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
import ir.syrodex.retail.customcontrol.TransactionView;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Transaction;
import ir.syrodex.retail.model.TransactionList;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class AllTransactionsActivity extends BaseActivity {
	private JsonDownloader JDownloader = new JsonDownloader(this);
	private String ProductId = "";
	private Handler handler;
	private TableRow tr_head;
	private Typeface typeface, typefacefancy;
	private LinearLayout alltransactionsLinearLayout;

	private Boolean isCheckoutSuccess = false;
	public static Transaction SelectedTransactionObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setting the decor view's direction before inflating makes the layout right to left from
		// API 17 on.
		forceRTLIfSupported();
		setContentView(R.layout.activity_alltransactions);
		super.onCreate(savedInstanceState);

		Bundle b = this.getIntent().getExtras();

		// The flag is set only when the "state" extra is exactly "checkoutsuccess"; with no extras
		// it stays false.
		if (b != null) {
			if ("checkoutsuccess".equals(b.getString("state")))
				isCheckoutSuccess = true;
		}

		Lib.CheckAuthentication(this);
		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		typefacefancy = Typeface.createFromAsset(getAssets(), "customfontfancy.ttf");
		alltransactionsLinearLayout = findViewById(R.id.alltransactionsLinearLayout);


		Lib.setTitle(this, getString(R.string.AllTransactions));
	}

	@Override
	protected void onResume() {
		super.onResume();

		Customer customer = CustomerHelper.LoadCustomerInfo();

		String TokenWithPin = Lib.GenerateToken(customer.getCustomer_id());

		// A new downloader per resume starts a clean fetch, so readyForDisplay refers only to this
		// request.
		this.JDownloader = new JsonDownloader(this);
		// The customer id and the token generated from it are sent together as query parameters.
		this.JDownloader.FetchJson("customer/getAllTransactions"
				+ "&customer_id=" + customer.getCustomer_id() + "&scs="
				+ TokenWithPin);
		handler = new Handler();
		handler.postDelayed(mUpdateTimeTask, 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Any toolbar item closes the screen; after a checkout the saved customer's carts are
		// cleared first and MainActivity is opened in place of returning to checkout.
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
			// Reposts itself every 1000 ms until the download is ready, then handles the result
			// once and stops.
			if (JDownloader.readyForDisplay()) {

				Log.d("AllTransactionsActivity", JDownloader.getJsonResult());
				TransactionList transactions = new TransactionList();
				transactions.Import(JDownloader.getJsonResult());
				// An empty list leaves the credit header hidden and shows the noItems text
				// instead.
				if (transactions.size() > 0) {
					FillTable(transactions);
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

	public void FillTable(TransactionList transactions) {
		LinearLayout titleLinearLayout = findViewById(R.id.titleLinearLayout);
		TextView AccountCredit = findViewById(R.id.AccountCredit);
		// Credit is an int and the fraction after the first '.' is dropped, not rounded: amounts
		// "12000.00" and "-3500.50" add 12000 and -3500, giving 8500.
		int Credit = 0;

		// Sum the integer part of every transaction amount
		for (int i = 0; i < transactions.size(); i++)
			Credit += Integer.parseInt(transactions.get(i).getAmount().substring(0,
					transactions.get(i).getAmount().indexOf('.')));

		// The total sits between a fixed Persian prefix and the currency suffix; the header row
		// stays hidden until this point.
		AccountCredit.setText("اعتبار شما: " + String.valueOf(Credit) + " تومان");

		titleLinearLayout.setVisibility(View.VISIBLE);
		AccountCredit.setVisibility(View.VISIBLE);
		AccountCredit.setTypeface(typeface);

		// Each resume fetches again, so the rows of the last fetch are replaced.
		alltransactionsLinearLayout.removeAllViews();
		for (int i = 0; i < transactions.size(); i++)
			alltransactionsLinearLayout
					.addView(getTransactionElement(transactions.get(i)));
	}

	private TransactionView getTransactionElement(final Transaction Obj) {
		final TransactionView ThisTransactionView = new TransactionView(this);
		ThisTransactionView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Each row is a full-width minimal TransactionView bound to one transaction, with 20-pixel
		// padding on every side.
		ThisTransactionView.setIsMinimal(true);
		ThisTransactionView.setTransaction(Obj);
		ThisTransactionView.setPadding(20, 20, 20, 20);

		return ThisTransactionView;
	}

	@SuppressLint("NewApi")
	private void forceRTLIfSupported() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
}
