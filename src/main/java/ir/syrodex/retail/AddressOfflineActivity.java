/*
 * Collects a guest's contact and address details, together with the cart saved offline and any
 * coupon or voucher code, and asks the server for the guest checkout's shipping and payment
 * options. CheckoutContinue checks the required fields, builds the address JSON, starts the
 * request and schedules mUpdateTimeTaskContinue. That runnable polls the downloader once a second
 * until a result is ready. On success it fills the shared GlobalVariables.orderPreparingInfo and
 * opens CheckoutMethodsActivity. Until the guest chooses the guest path, the form stays hidden
 * behind the login and sign-up buttons.
 */
package ir.syrodex.retail;

import android.annotation.TargetApi;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Address;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * نمایش صفحه پرداختن آفلاین
 * </p>
 */
public class AddressOfflineActivity extends BaseActivity {
    //////////////////////////////////
    // Global Objects
    //////////////////////////////////
    /**
     * <p>
     * تنظیم آدرس سفارش
     * </p>
     */
    public static Address SelectedAddress = new Address();

    //////////////////////////////////
    // Local Objects
    //////////////////////////////////
    private Activity MyActivity;
    /**
     * Replaced by a fresh downloader on each CheckoutContinue call, so the polling runnable always
     * reads the latest request.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Typeface typeface;
    /**
     * Stays "" when the activity is started without extras; sent as address_id in the guest
     * address JSON.
     */
    private String AddressId="";
    private String CustomerId="";
    private TextView lbCouponCode,lbVoucherCode;
    private LinearLayout linearFields,linearButtons;
    /**
     * Only written to the log in CheckoutContinue.
     */
    private String selectedCountryID="";
    private String selectedZoneID="";
    private EditText txtEditName, txtEditLastName, txtEditCompany, txtEditAddress1, txtEditAddress2, txtEditCity, txtEditPostCode,txtEditFax,txtEditEmail,txtEditTelephone,
            txtCouponCode,txtVoucherCode;
    private Spinner txtEditCountry, txtEditState;
    private Button btEdit,btGoToLogin,btGoToSignUp;
    private Customer loginObj;
    /**
     * Not read by the methods here.
     */
    private int selectedCountryPosition=0;
    private int selectedZonePosition =0;
    /**
     * Filled by CheckoutContinue and reused by the runnable, which saves it in orderPreparingInfo
     * as the offline address once the server reports success.
     */
    private String addressJSON="";
    /**
     * Created in CheckoutContinue; the runnable uses it both to repost itself and to remove
     * itself.
     */
    private Handler handler;


    //////////////////////////////////////////////////////////////
    /////////////////////// callbacks ////////////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Run before the layout is inflated, so the window's decor view is already right-to-left
        // when the views are added.
        forceRTLIfSupported();
        setContentView(R.layout.activity_address_offline);
        super.onCreate(savedInstanceState);
        Lib.setTitle(this, getString(R.string.CheckOut));

        txtEditTelephone=findViewById(R.id.txtEditTelephone);
        txtEditName=findViewById(R.id.txtEditName);
        txtEditLastName=findViewById(R.id.txtEditLastName);
        txtEditAddress1=findViewById(R.id.txtEditAddress1);
        btEdit=findViewById(R.id.btEdit);
        btGoToLogin=findViewById(R.id.btGoToLogin);
        btGoToSignUp=findViewById(R.id.btGoToSignUp);
        linearButtons=findViewById(R.id.linearButtons);
        linearFields=findViewById(R.id.linearFields);

        lbCouponCode=findViewById(R.id.lbCouponCode);
        lbVoucherCode=findViewById(R.id.lbVoucherCode);
        txtCouponCode=findViewById(R.id.txtCouponCode);
        txtVoucherCode=findViewById(R.id.txtVoucherCode);

        // If the extras exist but hold no AddressId key, getString returns null and AddressId
        // becomes null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            AddressId = extras.getString("AddressId");
        }

        this.MyActivity=this;

        // Loads the font from the assets folder once, then applies it to each button, input and
        // label that this screen shows.
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        btEdit.setTypeface(typeface);
        btGoToLogin.setTypeface(typeface);
        btGoToSignUp.setTypeface(typeface);
        txtEditTelephone.setTypeface(typeface);
        txtEditName.setTypeface(typeface);
        txtEditLastName.setTypeface(typeface);
        txtEditAddress1.setTypeface(typeface);
        lbCouponCode.setTypeface(typeface);
        lbVoucherCode.setTypeface(typeface);
        txtCouponCode.setTypeface(typeface);
        txtVoucherCode.setTypeface(typeface);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Only the refresh item is handled; it closes the screen instead of reloading it.
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void CheckoutContinue(View view) {
        Log.d("Address_CountryID",String.valueOf(selectedCountryID));
        Log.d("Address_ZoneID",String.valueOf(selectedZoneID));
        Boolean valid = true;
        if (valid)
            if (txtEditTelephone.getText().toString().equals(""))
                valid = ShowError(getString(R.string.Phone));
        if (valid)
            if (txtEditName.getText().toString().equals(""))
                valid = ShowError(getString(R.string.Name));
        if (valid)
            if (txtEditLastName.getText().toString().equals(""))
                valid = ShowError(getString(R.string.LastName));
        if (valid)
            if (txtEditAddress1.getText().toString().equals(""))
                valid = ShowError(getString(R.string.Address1));
        if (valid) {
            // Built as a JSON object, so quotes typed into a field stay inside its value.
            // customer_group_id is fixed at 0 for this guest request.
            try {
                addressJSON = new JSONObject().put("address_id", AddressId).put("customer_id", CustomerId)
                        .put("customer_group_id", "0")
                        .put("firstname", txtEditName.getText().toString())
                        .put("lastname", txtEditLastName.getText().toString())
                        .put("telephone", txtEditTelephone.getText().toString())
                        .put("address_1", txtEditAddress1.getText().toString())
                        .put("custom_field", "").toString();
            } catch (JSONException e) {
                Log.d("AddressOffline_JSON", e.getMessage());
            }

            // The cart is read from the offline customer store and exported to text, so it can go
            // in the query string with the address.
            String gjson = CustomerHelper.LoadCartsOffline().getCarts().Export();

            JDownloader = new JsonDownloader(this);

            // The same address JSON is sent as both the shipping address and the payment address.
            // Carts and address pass through Lib.ConvertUrlToBase64, while the coupon and voucher
            // text passes through LoginActivity.encodeQueryValue.
            JDownloader.FetchJson("customer/getcheckoutpreparingmethodsforguest&carts="+ Lib.ConvertUrlToBase64(gjson)+"&shaddress="+Lib.ConvertUrlToBase64(addressJSON)+"&paddress="+Lib.ConvertUrlToBase64(addressJSON)+"&coupon="+LoginActivity.encodeQueryValue(txtCouponCode.getText())+"&voucher="+LoginActivity.encodeQueryValue(txtVoucherCode.getText()), new KVList());
            handler = new Handler();
            // The answer arrives asynchronously, so the first check runs one second later.
            handler.postDelayed(mUpdateTimeTaskContinue, 1000);


        }
    }
    private Boolean ShowError(String msg) {
        // Each lowercase "x" in the PleaseFillX string is replaced with the field's name.
        Toast.makeText(MyActivity, getString(R.string.PleaseFillX).replace("x", msg), Toast.LENGTH_SHORT).show();
        // Always returns false, so a caller can assign the result straight to its validity flag.
        return false;
    }
    //////////////////////////////////
    // mUpdateTimeTaskContinue
    //////////////////////////////////
    private Runnable mUpdateTimeTaskContinue = new Runnable() {
        public void run() {
            // Until the downloader reports a result, the runnable reposts itself every 1000 ms.
            if (JDownloader.readyForDisplay()) {
                Log.d("CheckoutAddress_mUpdate",JDownloader.getJsonResult());
                try {
                    // The response must hold "message" and "success". If either key is missing,
                    // getString throws, the catch below logs the error and nothing else is
                    // applied.
                    JSONObject o = new JSONObject(JDownloader.getJsonResult());

                    String msg = o.getString("message");
                    String success = o.getString("success");


                    // Stored before success is checked, so a failed response still overwrites the
                    // shipping cost; it may leave it out.
                    GlobalVariables.orderPreparingInfo.ShippingCost = o.optString("ShippingCost");
                    // Only the string "1" counts as success.
                    if (success.equals("1")) {
                        GlobalVariables.orderPreparingInfo.ShippingMethods = new KVList();
                        // Each array entry must have "key" and "value" strings, which are added to
                        // a fresh KVList. An entry without them throws and stops the rest of the
                        // processing.
                        JSONArray list = o.getJSONArray("shippingmethods");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);

                            GlobalVariables.orderPreparingInfo.ShippingMethods.add(item.getString("key"), item.getString("value"));
                        }
                        GlobalVariables.orderPreparingInfo.PaymentMethods = new KVList();
                        list = o.getJSONArray("paymentmethods");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);

                            GlobalVariables.orderPreparingInfo.PaymentMethods.add(item.getString("key"), item.getString("value"));
                        }



                        // A new Order is built from the "products" object, so no items from an
                        // earlier attempt remain.
                        GlobalVariables.orderPreparingInfo.finalOrder = new Order();
                        JSONObject products = o.getJSONObject("products");
                        GlobalVariables.orderPreparingInfo.finalOrder.ImportPreOrder(products.toString());

                        // The coupon and voucher are read from the inputs as they are now, which
                        // may differ from the values sent if the guest edited them during the
                        // request.
                        GlobalVariables.orderPreparingInfo.setCoupon(txtCouponCode.getText().toString());
                        GlobalVariables.orderPreparingInfo.setVoucher(txtVoucherCode.getText().toString());
                        GlobalVariables.orderPreparingInfo.setOfflineAddressJSON(addressJSON);

                        Intent intent = new Intent(MyActivity, CheckoutMethodsActivity.class);
                        startActivity(intent);
                    }

                    // The server's message is shown whether or not the call succeeded.
                    if (!msg.equals("")) {
                        Toast.makeText(MyActivity, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable err) {
                    Log.d("checkoutAddress_error", err.getMessage());
                }

                // Reached after both a handled result and a caught error, so polling stops either
                // way.
                handler.removeCallbacks(mUpdateTimeTaskContinue);
            } else
                handler.postDelayed(this, 1000);
        }

    };

    /**
     * Both the login and sign-up screens get redirect=cartsactivity as an extra.
     */
    public void GoToLogin(View view) {
        Intent intent = new Intent(AddressOfflineActivity.this,LoginActivity.class);
        intent.putExtra("redirect","cartsactivity");
        startActivity(intent);
    }

    public void GoToSignUp(View view) {
        Intent intent = new Intent(AddressOfflineActivity.this,SignUpActivity.class);
        intent.putExtra("redirect","cartsactivity");
        startActivity(intent);
    }

    /**
     * Switches from the login and sign-up choice to the guest form.
     */
    public void ShowGuestField(View view) {
        linearButtons.setVisibility(View.GONE);
        linearFields.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void forceRTLIfSupported()
	{
		// Layout direction is only available from API 17, so older devices keep the default
		// direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
}
