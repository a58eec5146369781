/*
 * Lets a signed-in customer pick payment and shipping addresses, enter coupon and voucher codes,
 * and ask the server for the checkout methods before moving on. Every server call follows one
 * pattern: a JsonDownloader request is started, then a Runnable posted on a Handler checks
 * readyForDisplay once a second and reposts itself until the answer arrives. The address list is
 * stored in the Addresses field, which feeds both spinners. The chosen address keys, and later the
 * returned methods and pre-order, are written to GlobalVariables.orderPreparingInfo, where
 * CheckoutMethodsActivity reads them. Adding an address posts it to the server and then repeats
 * the address fetch.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.adapter.MySpinnerAdapter;
import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutAddressActivity extends BaseActivity {

    /**
     * Each list or continue request replaces this downloader, and the poll tasks read the field
     * when they run, so a poll checks whichever request was started last.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    /**
     * Kept apart for saving a new address, so starting that save does not replace the object the
     * list and continue polls read.
     */
    private JsonDownloader JDownloader1 = new JsonDownloader(this);
    /**
     * Recreated by each request; a poll task reposts through whatever handler is stored here at
     * the moment it runs.
     */
    private Handler handler;
    private Typeface typeface;
    private TextView lbCouponCode;
    private TextView lbVoucherCode;
    private TextView lbShippingAddress;
    private TextView lbPaymentAddress;
    private EditText txtCouponCode;
    private EditText txtVoucherCode;
    private Spinner spPaymentAddress;
    private Spinner spShippingAddress;
    private Button btCheckoutContinueBt;
    private Button btAddNewAddress;
    private Boolean NewAddressAdded = false;
    /**
     * CustomerId is set once in onCreate and used to save a new address; customerID below is set
     * by each FetchAddresses call and used by the list and continue requests. Both come from the
     * same stored customer info.
     */
    private String CustomerId="";
    /**
     * Address id to full address text, in server order; index i here is position i in both
     * spinners.
     */
    private KVList Addresses = new KVList();
    private String customerID = "";
    /**
     * Kept for the inner Runnables and listeners, where this would name the inner object instead
     * of the activity.
     */
    private Activity MyActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        // Keeps the keyboard hidden when the screen opens, even though the coupon and voucher
        // fields are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_checkout_address);
        super.onCreate(savedInstanceState);
        // The one font asset loaded here is applied to every label, field and button found below.
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        Lib.setTitle(this, getString(R.string.CheckOut));
        lbCouponCode = findViewById(R.id.lbCouponCode);
        lbVoucherCode = findViewById(R.id.lbVoucherCode);
        lbPaymentAddress = findViewById(R.id.lbPaymentAddress);
        lbShippingAddress = findViewById(R.id.lbShippingAddress);
        txtCouponCode = findViewById(R.id.txtCouponCode);
        txtVoucherCode = findViewById(R.id.txtVoucherCode);
        btCheckoutContinueBt = findViewById(R.id.btCheckoutContinueBt);
        spPaymentAddress = findViewById(R.id.spPaymentAddress);
        spShippingAddress = findViewById(R.id.spShippingAddress);
        btAddNewAddress = findViewById(R.id.btAddNewAddress);
        lbCouponCode.setTypeface(typeface);
        lbVoucherCode.setTypeface(typeface);
        lbPaymentAddress.setTypeface(typeface);
        lbShippingAddress.setTypeface(typeface);
        txtCouponCode.setTypeface(typeface);
        txtVoucherCode.setTypeface(typeface);
        btCheckoutContinueBt.setTypeface(typeface);
        btAddNewAddress.setTypeface(typeface);
        // Only the customer id is taken here; FetchAddresses loads the customer info again on its
        // own.
        Customer customer = CustomerHelper.LoadCustomerInfo();
        CustomerId=customer.getCustomer_id();
        FetchAddresses();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the loading indicator each time the screen comes back to the foreground.
        GlobalVariables.loadingHelper.stop();
    }

    private void FetchAddresses() {
        Customer customer = CustomerHelper.LoadCustomerInfo();
        // The indicator started here is stopped by mUpdateTimeTask only after every address entry
        // has parsed.
        GlobalVariables.loadingHelper.start();
        JDownloader = new JsonDownloader(this);
        customerID = customer.getCustomer_id();
        JDownloader.FetchJson("customer/getcustomeraddresses&cid=" + customerID, new KVList(), true);
        handler = new Handler();
        // The first check runs one second later; mUpdateTimeTask keeps rescheduling itself until
        // the answer is ready.
        handler.postDelayed(mUpdateTimeTask, 1000);
    }

    // Polls every second until the address list has been downloaded.
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // The list is rebuilt from scratch once the response is ready, so the spinners keep
            // their entries meanwhile. A response
            // {"list":[{"address_id":"7","fulladdress":"..."}]} yields one entry with key "7" and
            // that text as its value.
            if (JDownloader.readyForDisplay()) {
                Addresses = new KVList();
                try {
                    JSONObject jsonResponse = new JSONObject(JDownloader.getJsonResult());
                    JSONArray jsonMainNode = jsonResponse.getJSONArray("list");
                    for (int i = 0; i < jsonMainNode.length(); i++) {
                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                        Addresses.add(jsonChildNode.getString("address_id"),jsonChildNode.getString("fulladdress"));
                    }
                    // Reached only if every entry parsed; a missing address_id or fulladdress
                    // makes getString throw, and the spinners are then not refilled.
                    GlobalVariables.loadingHelper.stop();
                    FillAddresses();
                } catch (Throwable tx) {
                }
                // No repost happens in this branch, so polling ends here; removeCallbacks also
                // drops any copy still queued on this handler.
                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void goToAddAddress(View v) {
        Intent i = new Intent(MyActivity, AddressEditActivity.class);
        // Clears the static SelectedAddress field and passes an empty AddressId, since a new
        // address has neither.
        AddressEditActivity.SelectedAddress = null;
        i.putExtra("AddressId", "");
        // Request code 102 is the value onActivityResult checks for.
        startActivityForResult(i, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 102) && (resultCode == RESULT_OK)) {
            NewAddressAdded = true;
            // The edit screen's result is sent unchanged as the data form value of a type=add
            // request to the same address endpoint.
            String AddressJSon = data.getStringExtra("AddressEditData");
            JDownloader1 = new JsonDownloader(MyActivity);
            JDownloader1.FetchJson("customer/getcustomeraddresses&cid=" + CustomerId+"&type=add", new KVList().add("data", AddressJSon), true);
            handler = new Handler();
            // The save is polled once a second by mUpdateTimeTaskContinue1.
            handler.postDelayed(mUpdateTimeTaskContinue1, 1000);
        }
    }

    // Polls until the new address has been saved, then reloads the address list.
    private Runnable mUpdateTimeTaskContinue1 = new Runnable() {
        public void run() {
            if (JDownloader1.readyForDisplay()) {
                try {
                    JSONObject jsonResponse = new JSONObject(JDownloader1.getJsonResult());
                    String Msg = jsonResponse.getString("message");
                    String success = jsonResponse.getString("success");
                    // On success the whole list is fetched again, which restarts the indicator and
                    // the list poll, so the new address appears in both spinners.
                    if (success.equals("1")) {
                        GlobalVariables.loadingHelper.stop();
                        FetchAddresses();
                    }
                    // A non-empty message is shown whether or not the save succeeded.
                    if (!Msg.equals("")) {
                        GlobalVariables.loadingHelper.stop();
                        Toast.makeText(MyActivity, Msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable tx) {
                }
                handler.removeCallbacks(mUpdateTimeTaskContinue1);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void FillAddresses() {
        // Labels are the address texts in list order, so a spinner position is also an index into
        // Addresses.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < Addresses.size(); i++) {
            labels.add(Addresses.get(i).Value);
        }
        MySpinnerAdapter<String> dataAdapter = new MySpinnerAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A single adapter serves both spinners, so they list the same addresses in the same
        // order.
        spPaymentAddress.setAdapter(dataAdapter);
        spShippingAddress.setAdapter(dataAdapter);
        spPaymentAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Addresses is looked up when the selection happens. With entries ("7","Home") and
                // ("9","Work"), picking position 1 stores "9" as the payment address id.
                GlobalVariables.orderPreparingInfo.setPaymentAddressID(Addresses.get(position).Key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spShippingAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup for shipping; the two choices are stored separately, so payment and
                // shipping addresses may differ.
                GlobalVariables.orderPreparingInfo.setShippingAddressID(Addresses.get(position).Key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The refresh item finishes this screen and returns to the one before it.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void CheckoutContinue(View view) {
        String shippingAddressId = GlobalVariables.orderPreparingInfo.getShippingAddressID();
        String paymentAddressId = GlobalVariables.orderPreparingInfo.getPaymentAddressID();
        // Both address ids must be non-empty. They are set only by the spinner listeners, so with
        // no address chosen the toast below is shown instead of sending.
        if (!paymentAddressId.equals("") && !shippingAddressId.equals("")) {
            // Disabled so the request cannot be sent twice; the poll enables it again once the
            // answer arrives.
            btCheckoutContinueBt.setEnabled(false);
            GlobalVariables.loadingHelper.start();
            JDownloader = new JsonDownloader(this);
            // Coupon and voucher text pass through LoginActivity.encodeQueryValue, while the
            // customer and address ids are appended as they are.
            JDownloader.FetchJson("customer/getcheckoutpreparingmethods&cid=" + customerID + "&said=" + shippingAddressId+ "&paid=" + paymentAddressId + "&coupon=" + LoginActivity.encodeQueryValue(txtCouponCode.getText()) + "&voucher=" + LoginActivity.encodeQueryValue(txtVoucherCode.getText()), new KVList());
            handler = new Handler();
            handler.postDelayed(mUpdateTimeTaskContinue, 1000);
        } else {
            Toast.makeText(MyActivity, getString(R.string.ShippingAddress), Toast.LENGTH_SHORT).show();
        }
    }

    // Polls until the checkout methods are available, then opens the methods screen.
    private Runnable mUpdateTimeTaskContinue = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                try {
                    JSONObject jsonResponse = new JSONObject(JDownloader.getJsonResult());
                    // getString throws when message or success is missing, which sends control to
                    // the catch below.
                    String Msg = jsonResponse.getString("message");
                    String success = jsonResponse.getString("success");
                    // Read before the success check; a failed response may leave it out.
                    GlobalVariables.orderPreparingInfo.ShippingCost=jsonResponse.optString("ShippingCost");
                    // A response such as
                    // {"success":"1","message":"","shippingmethods":[{"key":"flat","value":"Flat
                    // rate"}],"paymentmethods":[...],"products":{...}} replaces both method lists
                    // and the pre-order. In that example ShippingMethods ends up with one entry
                    // keyed "flat".
                    if (success.equals("1")) {
                        GlobalVariables.orderPreparingInfo.ShippingMethods=new KVList();
                        JSONArray ShippingMethods = jsonResponse.getJSONArray("shippingmethods");
                        for (int i = 0; i < ShippingMethods.length(); i++) {
                            JSONObject jsonChildNode = ShippingMethods.getJSONObject(i);
                            GlobalVariables.orderPreparingInfo.ShippingMethods.add(jsonChildNode.getString("key"),jsonChildNode.getString("value"));
                        }
                        GlobalVariables.orderPreparingInfo.PaymentMethods=new KVList();
                        JSONArray PaymentMethods = jsonResponse.getJSONArray("paymentmethods");
                        for (int i = 0; i < PaymentMethods.length(); i++) {
                            JSONObject jsonChildNode = PaymentMethods.getJSONObject(i);
                            GlobalVariables.orderPreparingInfo.PaymentMethods.add(jsonChildNode.getString("key"),jsonChildNode.getString("value"));
                        }
                        GlobalVariables.orderPreparingInfo.finalOrder =new Order();
                        JSONObject OrderProducts = jsonResponse.getJSONObject("products");
                        GlobalVariables.orderPreparingInfo.finalOrder.ImportPreOrder(OrderProducts.toString());
                        // Coupon and voucher are saved as typed, not encoded;
                        // CheckoutMethodsActivity encodes them again when it places the order.
                        GlobalVariables.orderPreparingInfo.setCoupon(txtCouponCode.getText().toString());
                        GlobalVariables.orderPreparingInfo.setVoucher(txtVoucherCode.getText().toString());
                        GlobalVariables.loadingHelper.stop();
                        Intent intent = new Intent(MyActivity, CheckoutMethodsActivity.class);
                        startActivity(intent);
                        // Re-enabled so the user can come back to this screen and continue again.
                        btCheckoutContinueBt.setEnabled(true);
                    }else{
                        GlobalVariables.loadingHelper.stop();
                        Toast.makeText(MyActivity, Msg, Toast.LENGTH_SHORT).show();
                        btCheckoutContinueBt.setEnabled(true);
                    }
                    if (!Msg.equals("")) {
                        GlobalVariables.loadingHelper.stop();
                        Toast.makeText(MyActivity, Msg, Toast.LENGTH_LONG).show();
                        btCheckoutContinueBt.setEnabled(true);
                    }
                } catch (Throwable tx) {
                    // a malformed answer: let the user try again
                    GlobalVariables.loadingHelper.stop();
                    btCheckoutContinueBt.setEnabled(true);
                }
                // As in the other polls, ending here without a repost stops the checks.
                handler.removeCallbacks(mUpdateTimeTaskContinue);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void addNewAddress(View view) {
        // Opens the address list screen as a plain activity with no result. The spinners here are
        // refilled only on create and after an address is added through goToAddAddress.
        Intent i = new Intent(this, AddressesActivity.class);
        startActivity(i);
    }
    private void forceRTLIfSupported()
    {
        // setLayoutDirection exists from API 17 on, so older devices keep their default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

}
