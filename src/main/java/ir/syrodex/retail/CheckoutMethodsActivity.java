/*
 * Offers the shipping and payment methods that CheckoutAddressActivity stored in
 * GlobalVariables.orderPreparingInfo, shows the pre-order, and places the order. The radio
 * listeners write the chosen method keys back into orderPreparingInfo. FinalPayment checks those
 * keys and then sends one of two requests: one with the signed-in customer's address ids, or one
 * for a guest carrying the offline cart and address, each passed through Lib.ConvertUrlToBase64. A
 * Runnable on a Handler polls the downloader once a second. On success it empties and saves the
 * cart, stores the order id and opens WebviewCheckoutActivity.
 */
package ir.syrodex.retail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.customcontrol.OrderView;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.KeyValueItem;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.Order;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CheckoutMethodsActivity extends BaseActivity {
    /**
     * Replaced by each order request; the poll reads this field when it runs, so it checks the
     * latest request.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Handler handler;
    private TextView lbPaymentMethod;
    private TextView lbShippingMethod;
    private TextView lbDescription;
    private EditText txtDescription;
    private LinearLayout allOrderLinearLayout;
    private Button btCheckoutContinueBt;
    private RadioGroup radioPaymentMethod;
    private RadioGroup radioShippingMethod;
    private Typeface typeface;
    /**
     * Kept for the Runnable and listeners, where this would name the inner object instead of the
     * activity.
     */
    private Activity MyActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_checkout_methods);
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");
        Lib.setTitle(this, getString(R.string.CheckOut));
        radioPaymentMethod = findViewById(R.id.radioPaymentMethod);
        radioShippingMethod = findViewById(R.id.radioShippingMethod);
        lbPaymentMethod = findViewById(R.id.lbPaymentMethod);
        lbShippingMethod = findViewById(R.id.lbShippingMethod);
        lbDescription = findViewById(R.id.lbDescription);
        txtDescription = findViewById(R.id.txtDescription);
        btCheckoutContinueBt = findViewById(R.id.btCheckoutContinueBt);
        allOrderLinearLayout = findViewById(R.id.allOrderLinearLayout);
        lbPaymentMethod.setTypeface(typeface);
        lbShippingMethod.setTypeface(typeface);
        txtDescription.setTypeface(typeface);
        lbDescription.setTypeface(typeface);
        btCheckoutContinueBt.setTypeface(typeface);
        // Both lists must already be filled; CheckoutAddressActivity sets them just before opening
        // this screen.
        FillRadioGroup(radioPaymentMethod, GlobalVariables.orderPreparingInfo.PaymentMethods, "payment");
        FillRadioGroup(radioShippingMethod, GlobalVariables.orderPreparingInfo.ShippingMethods, "shipping");
        allOrderLinearLayout.removeAllViews();
        // removeAllViews runs first, so the container holds exactly one order view.
        allOrderLinearLayout.addView(getOrderElement(GlobalVariables.orderPreparingInfo.finalOrder));
        // Method ids are cleared after the groups are built, so a choice left from an earlier
        // visit does not count; FinalPayment treats "" as not chosen.
        GlobalVariables.orderPreparingInfo.setPaymentMethodID("");
        GlobalVariables.orderPreparingInfo.setShippingMethodID("");
    }

    // Radio button ids are the list indexes, so the checked id picks the method key.
    private void FillRadioGroup(RadioGroup radioGroup, final KVList pairList, final String rgType) {
        for (int i = 0; i < pairList.size(); i++) {
            final KeyValueItem item = pairList.get(i);
            RadioButton radioButton = new RadioButton(this);
            // Button ids run 0, 1, 2 and so on in list order. With
            // [("cod","Cash"),("card","Card")], checking the second button gives checkedId 1 and
            // stores "card".
            radioButton.setId(i);
            // FILL_PARENT makes each option span the group's width, with a 20 px margin below it.
            RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            rprms.setMargins(0, 0, 0, 20);
            radioButton.setGravity(Gravity.START);
            radioButton.setLayoutParams(rprms);
            radioButton.setText(Lib.S(item.Value));
            radioButton.setTextSize(13);
            radioButton.setTypeface(typeface);
            radioGroup.addView(radioButton, rprms);
        }
        // rgType decides which id is written; any value other than "payment" sets the shipping
        // method.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rgType.equals("payment")) {
                    GlobalVariables.orderPreparingInfo.setPaymentMethodID(pairList.get(checkedId).Key);
                } else {
                    GlobalVariables.orderPreparingInfo.setShippingMethodID(pairList.get(checkedId).Key);
                }
            }
        });
    }

    /**
     * Wraps the order in an OrderView that fills the container's width, with 10 px of top padding.
     */
    private OrderView getOrderElement(Order myOrder) {
        OrderView view = new OrderView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        view.setOrder(myOrder);
        view.setPadding(0, 10, 0, 0);
        return view;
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
            // Refresh closes this screen and goes back to the address step.
            case R.id.action_refresh:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void FinalPayment(View view) {
        try {
            Boolean ItIsValid = true;
            // The comment is URL-encoded as UTF-8 when stored, because it is later appended to the
            // request query as it is. URLEncoder.encode declares a checked exception, which is
            // caught at the end of this method.
            GlobalVariables.orderPreparingInfo.setComment(URLEncoder.encode(txtDescription.getText().toString(), "utf-8"));
            // A shipping method is required only when the server offered some; an empty list lets
            // the order go through without one.
            if (GlobalVariables.orderPreparingInfo.ShippingMethods.size() > 0) {
                if (GlobalVariables.orderPreparingInfo.getShippingMethodID().equals("")) {
                    String ErMsg = getString(R.string.CheckoutShippingMethod).replace(":", "");
                    Toast.makeText(MyActivity, getString(R.string.PleaseFillX).replace("x", ErMsg), Toast.LENGTH_LONG).show();
                    ItIsValid = false;
                }
            }
            // The payment method is required in every case. Both checks run, so both toasts can
            // appear together.
            if (GlobalVariables.orderPreparingInfo.getPaymentMethodID().equals("")) {
                String ErMsg = getString(R.string.CheckoutPaymentMethod).replace(":", "");
                Toast.makeText(MyActivity, getString(R.string.PleaseFillX).replace("x", ErMsg), Toast.LENGTH_LONG).show();
                ItIsValid = false;
            }
            if (ItIsValid) {
                String shippingAddressId = GlobalVariables.orderPreparingInfo.getShippingAddressID();
                String paymentAddressId = GlobalVariables.orderPreparingInfo.getPaymentAddressID();
                String shippingMethodId = GlobalVariables.orderPreparingInfo.getShippingMethodID();
                String paymentMethodId = GlobalVariables.orderPreparingInfo.getPaymentMethodID();
                // Disabled before sending; the poll re-enables it when the order fails.
                btCheckoutContinueBt.setEnabled(false);
                    Customer customer = CustomerHelper.LoadCustomerInfo();
                    // Signed-in customers send the address ids picked on the previous screen, and
                    // the request goes out only if both are non-empty.
                    if (customer.IsLogin()) {
                        if (!paymentAddressId.equals("") && !shippingAddressId.equals("")) {
                            String customerID = customer.getCustomer_id();
                            JDownloader = new JsonDownloader(this);
                            JDownloader.FetchJson("customer/addneworder&cid=" + customerID + "&said=" + shippingAddressId + "&paid=" + paymentAddressId + "&smethod=" + shippingMethodId + "&pmethod=" + paymentMethodId + "&coupon=" + LoginActivity.encodeQueryValue(GlobalVariables.orderPreparingInfo.getCoupon()) + "&voucher=" + LoginActivity.encodeQueryValue(GlobalVariables.orderPreparingInfo.getVoucher())+ "&comment=" + GlobalVariables.orderPreparingInfo.getComment(), new KVList());
                            handler = new Handler();
                            handler.postDelayed(mUpdateTimeTaskContinue, 1000);
                        }
                    } else {
                        // Guests send the exported offline cart and the saved offline address,
                        // each passed through Lib.ConvertUrlToBase64, with that one address used
                        // for both shipping and payment.
                        String jCarts = CustomerHelper.LoadCartsOffline().getCarts().Export();
                        JDownloader = new JsonDownloader(this);
                        JDownloader.FetchJson("customer/addneworderforguest&carts=" + Lib.ConvertUrlToBase64(jCarts) + "&shaddress=" + Lib.ConvertUrlToBase64(GlobalVariables.orderPreparingInfo.getOfflineAddressJSON()) + "&paddress=" + Lib.ConvertUrlToBase64(GlobalVariables.orderPreparingInfo.getOfflineAddressJSON()) + "&smethod=" + shippingMethodId + "&pmethod=" + paymentMethodId + "&coupon=" + LoginActivity.encodeQueryValue(GlobalVariables.orderPreparingInfo.getCoupon()) + "&voucher=" + LoginActivity.encodeQueryValue(GlobalVariables.orderPreparingInfo.getVoucher())+ "&comment=" + GlobalVariables.orderPreparingInfo.getComment(), new KVList());
                        handler = new Handler();
                        handler.postDelayed(mUpdateTimeTaskContinue, 1000);
                    }
            }
        } catch (Exception ex) {
            // Failures before the request is sent are only logged.
            Log.d("FinalPayment_Error", ex.getMessage());
        }
    }

    // Polls until the order has been placed, then clears the cart and opens the payment page.
    private Runnable mUpdateTimeTaskContinue = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {
                // The raw answer is logged before it is parsed.
                Log.d("CheckoutMethod_mUpdate", JDownloader.getJsonResult());
                try {
                    JSONObject jsonResponse = new JSONObject(JDownloader.getJsonResult());
                    String success = jsonResponse.getString("success");
                    String Msg = jsonResponse.getString("message");
                    // An answer missing success, message or orderid throws here and goes to the
                    // catch, which re-enables the button.
                    String orderId = jsonResponse.getString("orderid");
                    if (success.equals("1")) {
                        Customer customer = CustomerHelper.LoadCustomerInfo();
                        // The cart the order was made from, the customer's or the guest's, is
                        // cleared and saved only after the server confirms the order, so a failed
                        // order keeps the cart.
                        Boolean isGuest = !customer.IsLogin();
                        if (isGuest)
                            customer = CustomerHelper.LoadCartsOffline();
                        customer.clearCarts();
                        if (isGuest)
                            CustomerHelper.SaveCartsOffline(customer);
                        else
                            CustomerHelper.SaveCustomerInfo(customer);
                        // The order id is stored in the shared order info before the web checkout
                        // screen opens.
                        GlobalVariables.orderPreparingInfo.setOrderID(orderId);
                        Intent intent = new Intent(MyActivity, WebviewCheckoutActivity.class);
                        // On success the button stays disabled, so this screen does not send the
                        // same order again.
                        startActivity(intent);
                    } else
                        btCheckoutContinueBt.setEnabled(true);
                    // A non-empty server message is shown after both success and failure.
                    if (!Msg.equals("")) {
                        Toast.makeText(MyActivity, Msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable tx) {
                    Log.d("checkoutMethod_error", tx.getMessage());
                    btCheckoutContinueBt.setEnabled(true);
                }
                // Ending without a repost stops the polling.
                handler.removeCallbacks(mUpdateTimeTaskContinue);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private void forceRTLIfSupported()
    {
        // setLayoutDirection exists from API 17 on, so older devices keep their default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

}
