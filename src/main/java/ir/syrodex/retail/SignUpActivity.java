/*
 * Runs a two-step sign-up by phone. SignUp asks the server to text a verification code and polls
 * JDownloader2 every second through mUpdateTimeTask2, which then hides the first inputs and shows
 * the code field. VerifyAndSignup posts the form as JSON to customer/signup and polls JDownloader
 * through mUpdateTimeTask. A success value of "1" starts a login request that mUpdateTimeTask1
 * polls. After a login that returns a customer id, it stores the password and customer, merges
 * offline carts when the caller asked to return to the cart, and opens the cart or main screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SignUpActivity extends BaseActivity {


    private Button btSignUp, btVerifyAndSignup;
    private EditText txtSignUpPhone,txtVerificationCode,txtSignUpPassword,txtSignUpReagentCode;

    /**
     * There is one downloader per request: JDownloader for customer/signup, JDownloader1 for the
     * follow-up login and JDownloader2 for the verification SMS. Each is replaced with a new
     * instance just before its request, so its ready flag belongs to that request alone.
     */
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private JsonDownloader JDownloader1 = new JsonDownloader(this);
    private JsonDownloader JDownloader2 = new JsonDownloader(this);
    /**
     * handler carries the SMS and sign-up polls. handler1 is created in mUpdateTimeTask for the
     * first post of the login poll; that poll's later re-posts go through handler.
     */
    private Handler handler,handler1;
    /**
     * These are empty by default and replaced only by non-null intent extras. RedirectActivity
     * "cartsactivity" sends the user to the cart after login; UserName and Password prefill the
     * phone and password fields.
     */
    private String RedirectActivity = "";
    private String UserName = "";
    private String Password ="";
    private Customer customerObj;
    private Customer loginObj;
    private Typeface typeface;
    private TextView textVerificationCodeAlert;

    /**
     * Set to this in onCreate so the anonymous runnables can show toasts, build intents and finish
     * the screen.
     */
    private Activity MyActivity;

    protected void onCreate(Bundle savedInstanceState) {

        // Sets the window's decor view to right-to-left on API 17 and later, before the layout is
        // attached.
        forceRTLIfSupported();

        setContentView(R.layout.activity_signup);
        super.onCreate(savedInstanceState);
        Lib.setTitle(this, getString(R.string.SignUp));

        // Each key is read only when present, so a missing extra keeps the empty default rather
        // than putting null into the fields set at the end of onCreate.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("redirect") != null)
                RedirectActivity = extras.getString("redirect");
            if (extras.getString("UserName") != null)
                UserName = extras.getString("UserName");
            if (extras.getString("Password") != null)
                Password = extras.getString("Password");
        }

        txtSignUpPhone = findViewById(R.id.txtSignUpPhone);
        txtVerificationCode = findViewById(R.id.txtVerificationCode);
        textVerificationCodeAlert = findViewById(R.id.textVerificationCodeAlert);
        txtSignUpPassword = findViewById(R.id.txtSignUpPassword);
        txtSignUpReagentCode = findViewById(R.id.txtSignUpReagentCode);
        btSignUp = findViewById(R.id.btSignUp);
        btVerifyAndSignup = findViewById(R.id.btVerifyAndSignup);
        MyActivity =this;

        // The same asset font is applied to every button, every input and the alert text.
        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");

        btSignUp.setTypeface(typeface);

        btVerifyAndSignup.setTypeface(typeface);

        txtSignUpPhone.setTypeface(typeface);

        textVerificationCodeAlert.setTypeface(typeface);

        txtVerificationCode.setTypeface(typeface);

        txtSignUpPassword.setTypeface(typeface);

        txtSignUpReagentCode.setTypeface(typeface);

        txtSignUpPhone.setText(UserName);

        txtSignUpPassword.setText(Password);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.productcommontoolbar, menu);
        return true;
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The refresh item closes the screen. Every item, including that one, is then passed to
        // the parent class's onOptionsItemSelected.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                finish();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public void Login(View view) {

    }

    /**
     * Checks that phone and password are filled, then sends the whole form in one sign-up request
     * and schedules the first poll of its answer one second later.
     */
    public void VerifyAndSignup(View view) {

        Boolean isValid = true;

        if (isValid && txtSignUpPhone.getText().toString().equals("")) {
            // ShowError always returns false, so the first empty field shows its toast and stops
            // the later checks; with both phone and password empty, only the phone message
            // appears.
            isValid = ShowError(getString(R.string.Phone));
        }
        if (isValid && txtSignUpPassword.getText().toString().equals("")) {
            isValid = ShowError(getString(R.string.Password));
        }

        if (isValid) {

            // Built as a JSON object, so a quote typed into a field stays inside its value.
            String data = "";
            try {
                // The verification code travels in address_2 and the referral code in customerid;
                // first name, last name, e-mail and address_1 are sent empty.
                data = new JSONObject().put("firstname", "").put("lastname", "")
                        .put("password", txtSignUpPassword.getText().toString())
                        .put("telephone", txtSignUpPhone.getText().toString())
                        .put("customerid", txtSignUpReagentCode.getText().toString())
                        .put("email", "").put("address_1", "")
                        .put("address_2", txtVerificationCode.getText().toString()).toString();
            } catch (JSONException e) {
                // If building fails, data stays an empty string and the request is still sent.
                Log.d("SignUp_JSON", e.getMessage());
            }
            JDownloader = new JsonDownloader(SignUpActivity.this);
            JDownloader.FetchJson("customer/signup", new KVList()
                    .add("data", data));
            handler = new Handler();
            // mUpdateTimeTask re-posts itself every 1000 ms until JDownloader reports its result.
            handler.postDelayed(mUpdateTimeTask, 1000);


        }

    }

    /**
     * Once phone and password are filled, asks the server to text a verification code to the
     * entered phone, then polls with mUpdateTimeTask2.
     */
    public void SignUp(View view) {

        Boolean isValid = true;

        if (isValid && txtSignUpPhone.getText().toString().equals("")) {
            isValid = ShowError(getString(R.string.Phone));
        }
        if (isValid && txtSignUpPassword.getText().toString().equals("")) {
            isValid = ShowError(getString(R.string.Password));
        }

        if (isValid) {

            String data = "{\n" +
                    "\t\t}";

            data = data.replace("'", "\"");
            JDownloader2 = new JsonDownloader(SignUpActivity.this);
            // The phone number is appended directly to the route name, with no separator.
            JDownloader2.FetchJson("SendVerificationSMS"+ txtSignUpPhone.getText().toString(), new KVList()
                    .add("data", data));
            handler = new Handler();
            handler.postDelayed(mUpdateTimeTask2, 1000);


        }

    }

    /**
     * Shows the PleaseFillX text with each lowercase "x" replaced by the field name. The false
     * result lets callers write isValid = ShowError(...).
     */
    private Boolean ShowError(String text) {
        Toast.makeText(MyActivity, getString(R.string.PleaseFillX).replace("x", text), Toast.LENGTH_SHORT).show();
        return false;
    }

    private Runnable mUpdateTimeTask2 = new Runnable() {
        public void run() {
            // Any finished response switches the screen; the response body is not read here.
            if (JDownloader2.readyForDisplay()) {

                // hide the sign-up inputs and show the verification step
                txtSignUpPhone.setVisibility(View.INVISIBLE);
                txtSignUpPassword.setVisibility(View.INVISIBLE);
                txtSignUpReagentCode.setVisibility(View.INVISIBLE);
                // The phone field is invisible now but still holds its text, so the alert can
                // quote the number between its two strings.
                textVerificationCodeAlert.setText( getString(R.string.VerificationCodeAlert) + " " +  txtSignUpPhone.getText().toString() + " " + getString(R.string.VerificationCodeAlert1));
                textVerificationCodeAlert.setVisibility(View.VISIBLE);
                txtVerificationCode.setVisibility(View.VISIBLE);
                btVerifyAndSignup.setVisibility(View.VISIBLE);
                btSignUp.setVisibility(View.INVISIBLE);

                // Removes any pending post of this runnable; since no new post follows, polling
                // stops.
                handler.removeCallbacks(mUpdateTimeTask2);
            } else
                handler.postDelayed(this, 1000);
        }

    };

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {


                // Defaults to "false", so a response that cannot be parsed, or has no success key,
                // never leads to login.
                String success = "false";
                try {
                    JSONObject ja = new JSONObject(JDownloader.getJsonResult());

                    if (ja.has("success")) {
                        success = ja.getString("success");
                        // success is assigned before message is read. A response with success but
                        // no message still goes on to login: the missing message throws, is caught
                        // and logged, and no toast appears.
                        String message = ja.getString("message");

                        Toast.makeText(MyActivity, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable t) {
                    Log.d("signup_error",t.getMessage());
                }

                // getString turns a numeric 1 into "1", so both {"success":1} and {"success":"1"}
                // continue to login, while "true" does not.
                if (success.toLowerCase().equals("1")) {
                    JDownloader1 = new JsonDownloader(MyActivity);
                    // Logs in with the phone as the email parameter and the password just chosen,
                    // both encoded by LoginActivity.encodeQueryValue, plus the referral code.
                    JDownloader1.FetchJson("customer/login" + "&email=" + LoginActivity.encodeQueryValue(txtSignUpPhone.getText()) + "&password=" + LoginActivity.encodeQueryValue(txtSignUpPassword.getText()) + "&reagentcode=" + txtSignUpReagentCode.getText());
                    handler1 = new Handler();
                    handler1.postDelayed(mUpdateTimeTask1, 1000);
                }

                handler.removeCallbacks(mUpdateTimeTask);

            } else
                handler.postDelayed(this, 1000);
        }

    };

    private Runnable mUpdateTimeTask1 = new Runnable() {
        public void run() {
            if (JDownloader1.readyForDisplay()) {


                // Customer.Import fills the object from the login response. An empty customer id
                // is taken as a failed login, and nothing is saved.
                customerObj = new Customer();
                customerObj.Import(JDownloader1.getJsonResult());

                if (customerObj != null) {
                    if (customerObj.getCustomer_id().equals("")) {
                        Toast.makeText(MyActivity, MyActivity.getString(R.string.LoginFailed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyActivity, MyActivity.getString(R.string.LoginSuccess), Toast.LENGTH_SHORT).show();

                        //save password and customer information
                        CustomerHelper.SavePassword(txtSignUpPassword.getText().toString());

                        CustomerHelper.SaveCustomerInfo(customerObj);

                        Intent i;

                        if (RedirectActivity.equals("cartsactivity")) {
                            // The cart built while logged out is copied onto the stored customer,
                            // synced with SodaifUpdateCart and saved. It is then cleared from
                            // offline storage so the same items are not merged again on a later
                            // login.
                            Customer offlineCustomer = CustomerHelper.LoadCartsOffline();
                            Customer loginCustomer = CustomerHelper.LoadCustomerInfo();
                            loginCustomer.setCarts(offlineCustomer.getCarts());
                            //sync
                            loginCustomer.SodaifUpdateCart();

                            CustomerHelper.SaveCustomerInfo(loginCustomer);
                            offlineCustomer.clearCarts();
                            CustomerHelper.SaveCartsOffline(offlineCustomer);
                            i = new Intent(MyActivity,
                                    CartsActivity.class);
                            startActivity(i);
                        }
                        //goes to the main screen
                        else {
                            i = new Intent(MyActivity,
                                    MainActivity.class);
                            startActivity(i);
                        }
                        // Closing the sign-up screen keeps Back from returning to it after the new
                        // screen opens.
                        MyActivity.finish();


                    }
                }

                handler.removeCallbacks(mUpdateTimeTask1);

            } else
                handler.postDelayed(this, 1000);
        }

    };

    private void forceRTLIfSupported()
    {
    // setLayoutDirection exists from API 17 (JELLY_BEAN_MR1); on older versions the default
    // direction stays.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    }
}
