/*
 * Asks the server to send a new password to a registered phone number. SendForgotten checks that
 * the number is not empty, sends customer/forgotten with it through a fresh JsonDownloader and
 * starts a one-second poll. The poll reads the success flag and toasts the outcome; on success it
 * opens LoginActivity with the number and the redirect target taken from the starting intent. A
 * non-empty UserName extra fills the field and sends at once from onCreate.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;

import org.json.JSONObject;

public class ForgotPassword extends BaseActivity {
    private Activity MyActivity;
    private EditText txtRegisteredPhone;
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Handler handler;
    private Button btForgot;
    private Typeface typeface;
    private String RedirectActivity = "";
 private String UserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forceRTLIfSupported();
        setContentView(R.layout.activity_forgotpassword);
        super.onCreate(savedInstanceState);
        Lib.setTitle(this, getString(R.string.Forgottenّ));
        txtRegisteredPhone = findViewById(R.id.txtRegisteredPhone);

        btForgot = findViewById(R.id.btForgot);
        MyActivity = this;

        typeface = Typeface.createFromAsset(getAssets(),  "customfont.ttf");

        btForgot.setTypeface(typeface);
        txtRegisteredPhone.setTypeface(typeface);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave RedirectActivity empty and the phone field as the layout had
            // it.
            if (extras.getString("redirect") != null) {
                RedirectActivity = extras.getString("redirect");
            }
            if (extras.getString("UserName") != null) {
                String MobileNumber;
                if (!extras.getString("UserName").equals("")) {
                    MobileNumber = extras.getString("UserName");
                    txtRegisteredPhone.setText(MobileNumber);
                    // SendForgotten never reads its argument, so passing the content root runs the
                    // same check and request that a button press would.
                    SendForgotten(findViewById(android.R.id.content));
                } else {
                    txtRegisteredPhone.setText("");
                }
            }
        }

    };

    //region ActionBar Handling
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.productcommontoolbar, menu);
        return true;
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the action_refresh item closes the screen; both paths pass the item to
        // super.onOptionsItemSelected.
        if (item.getItemId()==R.id.action_refresh){
            this.finish();
            return super.onOptionsItemSelected(item);
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }
    //endregion
    public void SendForgotten(View view) {
        Boolean canSend = true;
        // canSend is always true when this check runs. ShowError returns false, which blocks the
        // request below.
        if (canSend && txtRegisteredPhone.getText().toString().equals("")) {
            canSend = ShowError(getString(R.string.Phone));
        }
        if (canSend) {
            // A new downloader for each send. The runnable reads this field, so a poll still
            // pending from an earlier send also switches to the new downloader.
            JDownloader = new JsonDownloader(this);
            // The number is appended to the route as typed; for example, 12345 gives
            // customer/forgotten&telephone=12345.
            JDownloader.FetchJson("customer/forgotten&telephone=" + txtRegisteredPhone.getText().toString());
            handler = new Handler();
            handler.postDelayed(mUpdateTimeTask, 1000);
        }
    }

    // Polls the downloader every second until the server answer is ready
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (JDownloader.readyForDisplay()) {

                try {
                    JSONObject job = new JSONObject(JDownloader.getJsonResult());

                    // A reply without success, or with a value other than 1 or 0, shows nothing,
                    // but the poll still ends below.
                    if (job.has("success")) {
                        String success = job.getString("success");
                        if (success.toLowerCase().equals("1")) {
                            Toast toast= Toast.makeText(MyActivity, "کلمه عبور جدید برای شما پیامک شد.", Toast.LENGTH_SHORT);
                            toast.show();

                            // Both branches start LoginActivity with the typed number as
                            // PhoneNumber and differ only in the redirect extra. A
                            // RedirectActivity of cartsactivity is passed on; an empty or any
                            // other value becomes an empty redirect.
                            if (RedirectActivity.equals("cartsactivity")) {
                                Intent intent = new Intent(MyActivity, LoginActivity.class);
                                if (RedirectActivity.equals("cartsactivity")) {
                                    intent.putExtra("redirect", "cartsactivity");
                                }
                                intent.putExtra("PhoneNumber",txtRegisteredPhone.getText().toString());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MyActivity, LoginActivity.class);
                                intent.putExtra("redirect", "");
                                intent.putExtra("PhoneNumber",txtRegisteredPhone.getText().toString());
                                startActivity(intent);
                            }
                        }
                        if (success.toLowerCase().equals("0")) {
                            Toast toast= Toast.makeText(MyActivity, "خطا، کاربر یافت نشد!!", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                } catch (Throwable tx) {
                    Log.d("signup_error", tx.getMessage());
                }
                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    //region Check Validation
    private Boolean ShowError(String fieldName) {
        // Every lowercase x in the PleaseFillX text is replaced by fieldName, not only the first.
        String message = getString(R.string.PleaseFillX).replace("x",fieldName);

        Toast toast= Toast.makeText(MyActivity,message, Toast.LENGTH_SHORT);
        toast.show();
        // Always false, so a caller can write canSend = ShowError(...) to warn and block in one
        // step.
        return false;
    }
    //endregion
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

}
