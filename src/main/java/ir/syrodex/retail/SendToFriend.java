/*
 * Shows the stored customer's id as a reagent code that can be shared or copied, next to a message
 * taken from GlobalVariables. When the stored first name equals the literal "کاربر", onCreate
 * first opens AddressEditActivity with request code 102. A successful result posts that address;
 * mAddressTask polls for its answer and then logs in again with the stored credentials, and
 * mUpdateTimeTask saves the returned customer. The handler and both downloaders are fields that
 * this chain replaces step by step.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;

public class SendToFriend extends BaseActivity {
	private TextView txtReagent;
	private JsonDownloader JDownloader = new JsonDownloader(this);
	/**
	 * Carries the address request; JDownloader carries the login that follows it.
	 */
	private JsonDownloader JDownloader1 = new JsonDownloader(this);
	private String CustomerId = "";
	private Customer cust;
	private Customer customerObj;
	private Button btShareReagentCode;
	private Activity MyActivity;

	private TextView txtReagentAnouncement;

	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();

		// Hides the keyboard and keeps it hidden when the screen opens, before any content is set.
		hideKeyboard(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_sendtofriends);
		super.onCreate(savedInstanceState);

		Lib.setTitle(this, getString(R.string.SendToFriends));
		
		Lib.CheckAuthentication(this);

		cust = CustomerHelper.LoadCustomerInfo();
		CustomerId = cust.getCustomer_id();

		// Only this exact first-name value sends the customer to enter an address. AddressId is
		// empty and the shared SelectedAddress is cleared, so the editor starts blank; code 102 is
		// matched in onActivityResult.
		if (cust.getFirstname().equals("کاربر")) {
			Intent intent = new Intent(this, AddressEditActivity.class);
			intent.putExtra("AddressId", "");
            AddressEditActivity.SelectedAddress = null;
			startActivityForResult(intent, 102);
		}

		txtReagent = this.findViewById(R.id.txtReagent);
		txtReagent.setTextColor(Color.BLACK);

		txtReagentAnouncement = this.findViewById(R.id.txtReagentAnouncement);
		btShareReagentCode = this.findViewById(R.id.btShareReagentCode);

		MyActivity = this;

		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf" );

		txtReagent.setTypeface(typeface);
		txtReagentAnouncement.setTypeface(typeface);
		btShareReagentCode.setTypeface(typeface);

		txtReagentAnouncement.setText(GlobalVariables.SendToFriends_Message_Desc);
		// The code shown is the customer id, read again from storage.
		txtReagent.setText(CustomerHelper.LoadCustomerInfo()
				.getCustomer_id());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 102 with RESULT_OK continues the chain; a cancelled edit leaves the stored
		// customer as it was.
		if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				String AddressEditData = data.getStringExtra("AddressEditData");

				JDownloader1 = new JsonDownloader(this);
				// Posts the edited address as the "data" field with type=add for this customer id.
				JDownloader1.FetchJson("customer/getcustomeraddresses" +
						"&cid=" + CustomerId +
						"&type=add", new KVList().add("data", AddressEditData));

				handler = new Handler();
				handler.postDelayed(mAddressTask, 1000);
			}
		}
	}

	private Handler handler;

	// The login's answer carries the name that the address gave, so it is asked for once the
	// address is stored.
	private Runnable mAddressTask = new Runnable() {
		// Once the address request answers, whatever its content, logs in again with the stored
		// username and password, each encoded by LoginActivity.encodeQueryValue.
		public void run() {
			if (JDownloader1.readyForDisplay()) {
				JDownloader = new JsonDownloader(SendToFriend.this);
				JDownloader.FetchJson("customer/login&email=" + LoginActivity.encodeQueryValue(cust.getUsername()) + "&password=" + LoginActivity.encodeQueryValue(CustomerHelper.LoadPassword()));
				handler.postDelayed(mUpdateTimeTask, 1000);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (JDownloader.readyForDisplay()) {
				Log.d("LoginActivity_mUpdateTimeTask", JDownloader.getJsonResult());

				customerObj = new Customer();
				customerObj.Import(JDownloader.getJsonResult());

				// A refused login answers with no customer id: the stored customer is kept.
				if (!customerObj.getCustomer_id().equals("")) {
					CustomerHelper.SaveCustomerInfo(customerObj);
				}

				// Stops the poll after one handled answer, whether or not the customer was saved.
				handler.removeCallbacks(mUpdateTimeTask);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * The shared text is the GlobalVariables message followed directly by the customer id.
	 */
	public void ShareReagentCode(View v) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				GlobalVariables.SendToFriends_Message
						+ CustomerHelper.LoadCustomerInfo().getCustomer_id());
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.PleaseChoose)));
	}

	public void CopyCodeToClipBoard(View v) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Copies the displayed text, which onCreate set to the customer id.
		ClipData clip = ClipData.newPlainText("label", txtReagent.getText()
				.toString());
		clipboard.setPrimaryClip(clip);
		Toast.makeText(MyActivity, "کپی شد!", Toast.LENGTH_SHORT).show();
	}
	
	private void forceRTLIfSupported()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

	/**
	 * When nothing has focus, a new View stands in, so the call always has a view to read a window
	 * token from.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = new View(activity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
