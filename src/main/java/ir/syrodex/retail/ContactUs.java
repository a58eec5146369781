/*
 * Shows the shop's contact details. onCreate applies right-to-left layout and a custom font to
 * eight text views, asks the JsonDownloader for page/getcontactinfo, and starts a one-second poll
 * on a Handler. Once the downloader reports ready, the poll parses the JSON reply into the
 * config_* fields, puts them on screen and stops; until then it re-posts itself. CallDial later
 * reads the phone number that the poll stored.
 */
package ir.syrodex.retail;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.syrodex.retail.baseview.BaseActivity;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.Lib;

import org.json.JSONObject;

public class ContactUs extends BaseActivity {
    private JsonDownloader JDownloader = new JsonDownloader(this);
    private Handler handler;
    private Typeface typeface;
    //UI
    private TextView txtContactUsName,
            txtContactUsComment,
            txtContactUsTelTitle,
            txtContactUsTel,
            txtContactUsEmailTitle,
            txtContactUsEmail,
            txtContactUsAddressTitle,
            txtContactUsAddress;
    //Vars
    private String config_name = "";
    /**
     * Each config_* field starts empty and only the poll sets it, so a reader such as CallDial
     * sees an empty string until the reply has been parsed.
     */
    private String config_comment = "";
    private String config_telephone_title = "";
    private String config_telephone = "";
    private String config_email_title = "";
    private String config_email = "";
    private String config_address_title = "";
    private String config_address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Direction and layout are set before super.onCreate, so BaseActivity's onCreate runs with
        // the content view in place; the findViewById calls below also need that layout.
        forceRTLIfSupported();
        setContentView(R.layout.activity_contactus);

        super.onCreate(savedInstanceState);

        typeface = Typeface.createFromAsset(getAssets(), "customfont.ttf");

        Lib.setTitle(this, getString(R.string.ContactUs));

        txtContactUsName = findViewById(R.id.txtContactUsName);
        txtContactUsComment = findViewById(R.id.txtContactUsComment);
        txtContactUsTelTitle = findViewById(R.id.txtContactUsTelTitle);
        txtContactUsTel = findViewById(R.id.txtContactUsTel);
        txtContactUsEmailTitle = findViewById(R.id.txtContactUsEmailTitle);
        txtContactUsEmail = findViewById(R.id.txtContactUsEmail);
        txtContactUsAddressTitle = findViewById(R.id.txtContactUsAddressTitle);
        txtContactUsAddress = findViewById(R.id.txtContactUsAddress);

        txtContactUsName.setTypeface(typeface);
        txtContactUsComment.setTypeface(typeface);
        txtContactUsTelTitle.setTypeface(typeface);
        txtContactUsTel.setTypeface(typeface);
        txtContactUsEmailTitle.setTypeface(typeface);
        txtContactUsEmail.setTypeface(typeface);
        txtContactUsAddressTitle.setTypeface(typeface);
        txtContactUsAddress.setTypeface(typeface);

        // Nothing here waits for the answer; the handler posted below checks for it one second
        // later.
        JDownloader.FetchJson("page/getcontactinfo");

        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 1000);
    }

    //region ActionBar Handling
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.productcommontoolbar, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Any menu item, whatever its id, finishes the activity before the default handling runs.
        this.finish();
        return super.onMenuItemSelected(featureId, item);
    }
    //endregion

    // Polls the downloader every second until the contact info is ready
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // If the downloader never becomes ready, the else branch re-posts every 1000 ms with
            // no limit.
            if (JDownloader.readyForDisplay()) {
                try {
                    JSONObject job = new JSONObject(JDownloader.getJsonResult());

                    // getString throws on a missing key, and the catch then skips every setText
                    // below. A reply lacking any of the eight keys leaves all views as the layout
                    // had them, while the fields read before that key keep their new values.
                    config_name = job.getString("config_name");

                    config_comment = job.getString("config_comment");

                    config_telephone_title = job.getString("config_telephone_title");

                    config_telephone = job.getString("config_telephone");

                    config_email_title = job.getString("config_email_title");

                    config_email = job.getString("config_email");

                    config_address_title = job.getString("config_address_title");

                    config_address = job.getString("config_address");

                    txtContactUsName.setText(config_name);
                    txtContactUsComment.setText(config_comment);
                    txtContactUsTelTitle.setText(config_telephone_title);
                    txtContactUsTel.setText(config_telephone);
                    txtContactUsEmailTitle.setText(config_email_title);
                    txtContactUsEmail.setText(config_email);
                    txtContactUsAddressTitle.setText(config_address_title);
                    // Only the address goes through Html.fromHtml, so markup in it is rendered
                    // rather than shown as text.
                    txtContactUsAddress.setText(Html.fromHtml(config_address));

                } catch (Throwable tx) {
                    Log.d("contactus_error", tx.getMessage());
                }
                // Reached after success and after a caught error; with no new post, the poll ends
                // at its first ready answer.
                handler.removeCallbacks(mUpdateTimeTask);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void CallDial(View v) {
        // Example: with config_telephone set to 12345, the URI is tel:12345. ACTION_DIAL opens the
        // dialer with that number filled in and does not place the call.
        String phone = "tel:"+config_telephone;
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phone)));
    }

    private void forceRTLIfSupported() {
        // View.setLayoutDirection exists from API 17 (JELLY_BEAN_MR1); older devices keep their
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
