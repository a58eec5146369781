/*
 * Logs a customer in. Credentials are sent through JsonDownloader, and a Handler checks every
 * second whether the reply has arrived. On success it saves the password and customer record. If
 * the caller passed redirect "cartsactivity", it moves the offline guest cart into the logged-in
 * customer and opens CartsActivity; otherwise it opens MainActivity. Opening this screen while
 * already logged in clears the stored customer and password and closes it at once, so it also
 * works as logout.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends BaseActivity {
	private EditText txtLoginEmail;
	private EditText txtLoginPassword;
	private Button btLogin;
	private Button btSignUp;

	/**
	 * Replaced on every Login call, so the polling task always reads the most recent request.
	 */
	private JsonDownloader JDownloader = new JsonDownloader(this);
	private Typeface typeface;
	private Handler handler;
	private Activity MyActivity;
	private Customer customerObj;

	/**
	 * The only value compared is "cartsactivity". It is passed on to the sign-up and
	 * forgot-password screens so they can return to the cart too.
	 */
	private String RedirectActivity = "";
	private String RegisteredPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		forceRTLIfSupported();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);

		Lib.setTitle(this, getString(R.string.LoginAndSignUp));

		Bundle bundles = getIntent().getExtras();
		if (bundles != null) { // not empty
			// The default argument keeps the redirect non-null. PhoneNumber has no default and may
			// be null, which the check below turns into "".
			RedirectActivity = bundles.getString("redirect", "");
			RegisteredPhone = bundles.getString("PhoneNumber");
		}
		if (RegisteredPhone == null)
			RegisteredPhone = "";

		txtLoginEmail = findViewById(R.id.txtLoginEmail);
		txtLoginPassword = findViewById(R.id.txtLoginPassword);
		btSignUp = findViewById(R.id.btSignUp);
		btLogin = findViewById(R.id.btLogin);

		MyActivity = this;

		typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
		txtLoginEmail.setTypeface(typeface);
		txtLoginPassword.setTypeface(typeface);
		btLogin.setTypeface(typeface);
		btSignUp.setTypeface(typeface);
		// A phone number handed over, for example by the sign-up screen, prefills the login field,
		// and focus jumps straight to the password.
		if (!RegisteredPhone.equals("")) {
			txtLoginEmail.setText(RegisteredPhone);
			txtLoginPassword.requestFocus();
		} else {
			txtLoginEmail.requestFocus();
		}
		// Runs on every creation, so reaching this screen while logged in acts as a sign-out.
		if (CustomerHelper.LoadCustomerInfo().IsLogin()) {
			CustomerHelper.RemoveCustomerInfo();
			CustomerHelper.RemovePassword();
			MyActivity.finish();
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return super.onMenuItemSelected(featureId, item);
	}

	public void Login(View v) {
		JDownloader = new JsonDownloader(this);
		// Both values are URL-encoded so characters such as '&' or '=' cannot split the query. For
		// example the password "a&b" is sent as "a%26b".
		JDownloader.FetchJson("customer/login&email=" + encodeQueryValue(txtLoginEmail.getText()) + "&password=" + encodeQueryValue(txtLoginPassword.getText()));
		handler = new Handler();
		// The first check runs one second after the request starts. mUpdateTimeTask then
		// reschedules itself until the reply is ready.
		handler.postDelayed(mUpdateTimeTask, 1000);
	}

	static String encodeQueryValue(CharSequence value) {
		try {
			return URLEncoder.encode(value.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms are required to support UTF-8, so this checked exception is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	public void SignUp(View v) {
		Intent intent = new Intent(this, SignUpActivity.class);
		intent.putExtra("UserName", txtLoginEmail.getText().toString());
		intent.putExtra("Password", txtLoginPassword.getText().toString());
		if (RedirectActivity.equals("cartsactivity"))
			intent.putExtra("redirect", "cartsactivity");
		startActivity(intent);
	}

	public void Forgot(View v) {
		Intent intent = new Intent(this, ForgotPassword.class);
		intent.putExtra("UserName", txtLoginEmail.getText().toString());
		if (RedirectActivity.equals("cartsactivity"))
			intent.putExtra("redirect", "cartsactivity");
		startActivity(intent);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// While no result is ready, the task reposts itself every 1000 ms. It stops once the
			// activity is destroyed or a result arrives.
			if (JDownloader.readyForDisplay()) {
				Log.d("LoginActivity_mUpdateTimeTask", JDownloader.getJsonResult());
				customerObj = new Customer();
				customerObj.Import(JDownloader.getJsonResult());
				if (customerObj != null) {
					// A reply without a customer id counts as a failed login, and the user stays
					// on this screen.
					if (customerObj.getCustomer_id().equals("")) {
						Toast.makeText(MyActivity, MyActivity.getString(R.string.LoginFailed), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyActivity, MyActivity.getString(R.string.LoginSuccess), Toast.LENGTH_SHORT).show();
						CustomerHelper.SavePassword(txtLoginPassword.getText().toString());
						CustomerHelper.SaveCustomerInfo(customerObj);

						if (RedirectActivity.equals("cartsactivity")) {
							// Copies the guest cart into the freshly saved customer and saves it.
							// It then empties the offline cart and saves it too, so the same items
							// are not shown twice as guest items.
							Customer tmpCustomer = CustomerHelper.LoadCartsOffline();
							Customer tmpCustomerLogin = CustomerHelper.LoadCustomerInfo();
							tmpCustomerLogin.setCarts(tmpCustomer.getCarts());
							tmpCustomerLogin.SodaifUpdateCart();
							CustomerHelper.SaveCustomerInfo(tmpCustomerLogin);
							tmpCustomer.clearCarts();
							CustomerHelper.SaveCartsOffline(tmpCustomer);
							Intent intent = new Intent(MyActivity, CartsActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MyActivity, MainActivity.class);
							startActivity(intent);
						}
						// Closes the login screen after the next screen is started, so Back does
						// not return to it.
						MyActivity.finish();
					}
				} else {
					Log.d("LoginActivity_mUpdateTimeTask", "Obj null!");
				}
				// Clears any pending post of this task once a result has been processed.
				handler.removeCallbacks(mUpdateTimeTask);
			} else if (!MyActivity.isDestroyed()) {
				handler.postDelayed(mUpdateTimeTask, 1000);
			}
		}
	};

	private void forceRTLIfSupported()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
	}

}
