/*
 * Runs the launch screen: it shows the terms until they are accepted, asks for missing
 * permissions, and then prepares device data, a local key file, the cached splash look and the
 * network calls. Up to three JsonDownloader requests run in parallel (license check, main page and
 * optional re-login), and each is polled by its own Runnable posted on a Handler instead of using
 * callbacks. The main page is only requested after the license answer matches Version, and
 * MainActivity is only started once that page arrives. Global state is shared through
 * GlobalVariables and the files kept by FileManager.
 */
package ir.syrodex.retail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;

import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.DownloadImg;
import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.MainPageParts;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The activity carries no saved state of its own, so every launch repeats the whole sequence from
 * onCreate.
 */
public class SplashScreen extends Activity {

    /**
     * Loads the main page; it is created early but only fetches after the license answer matches.
     */
    private JsonDownloader JDownloader;
    /**
     * Re-login request, created only when a stored customer is logged in.
     */
    private JsonDownloader JDownloader2;
    private Customer customerObj;
    private ImageView splashMainImage;
    private Typeface typefacefancy;
    /**
     * License request whose answer is compared against Version.
     */
    private JsonDownloader JDownloader1;
    /**
     * Shared by the license poll and, after it is replaced, by the main page poll; the login poll
     * uses handler2 instead.
     */
    private Handler handler;
    private Handler handler2;
    /**
     * Keeps this activity reachable from inside the Runnables, where this refers to the Runnable.
     */
    private Activity MyActivity;
    ProgressDialog prgDialog;
    private ProgressDialog Dialog1;
    String VersionUrl = "http://store.example/api/License.php";
    /**
     * Compared verbatim with the server's answer and also sent as part of the license request
     * path, so both sides must hold the identical string.
     */
    String Version = "25612832168424";
    String file_url = "http://store.example/api/Upgrade";
    /**
     * Holds the last license answer, so the update dialog can still read it after the poll has
     * run.
     */
    String SiteVersion = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Must be set before any poll runs, because mUpdateTimeTask uses it to start and finish
        // the activity.
        MyActivity= this;

        // Show the terms on first run; otherwise continue once permissions are granted
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        boolean accepted = prefs.getBoolean("agreed", false);
        // A missing key reads as false, so a fresh install or cleared data always shows the terms
        // again.
        if (!accepted)
        {
            showTermsandConditions();
        }
        else if(askRequest()) onCreateAfterPermission();
    }

    private void showTermsandConditions() {

        // Being cancelable, dismissing the dialog with back or an outside tap calls neither
        // button, so the screen stays idle until the next launch.
        new android.app.AlertDialog.Builder(this)
                .setMessage("فروشگاه اینترنتی آلفا  تاکید بسیاری بر اصول حفظ اطلاعات و حریم خصوصی کاربران این سایت دارد. در ادامه توضیحی درباره اطلاعات خصوصی و نحوه استفاده از این اطلاعات است که فروشگاه اینترنتی آلفا  از کاربران سایت جمع آوری می کند. این اطلاعات شامل مواردی است که مخصوص هر کاربر بوده و به کمک آن ها می توان کاربران فروشگاه اینترنتی آلفا  را به صورت منحصر به فرد شناسایی نمود.\nبرای نمونه می توان به نام، نشانی، نشانی الکترونیکی (ایمیل)، شماره تلفن و سایر اطلاعاتی که به صورت عادی در دسترس عموم مردم نیست اشاره نمود.\n اطلاعات جمع آوری شده و نحوه استفاده از آن ها: \nشما با ثبت نام در فروشگاه اینترنتی آلفا  مشخصات خود از قبیل نام و نام خانوادگی،شماره تماس، ایمیل و … را در اختیار فروشگاه اینترنتی آلفا  قرار می دهید. \nدر ادامه فعالیت در فروشگاه اینترنتی آلفا  و تقاضا برای ثبت سفارش، شما نیاز به اضافه کردن مشخصات آدرس خود و تلفن های تماس خواهید داشت. شما پس از ورود به فروشگاه اینترنتی آلفا  ، به عنوان کاربر فروشگاه اینترنتی آلفا  شناخته خواهید شد و کلیه اطلاعات مذکور و اطلاعاتی مانند تراکنش ها، و اطلاعات فردی در اختیار فروشگاه اینترنتی آلفا  خواهد بود. \nلازم به ذکر است که این موارد تنها موارد مورد استفاده در فروشگاه اینترنتی آلفا  نخواهد بود. فروشگاه اینترنتی آلفا  اطلاعاتی از قبیل IP شما، اطلاعات کوکی ها و صفحات مشاهده شده توسط شما را نیز نگهداری خواهد کرد. از اینگونه اطلاعات تنها در موارد تبلیغاتی و یا تهیه محتویات متناسب با شما استفاده خواهد شد و در اختیار سازمان ها و افراد غیر از فروشگاه اینترنتی آلفا  قرار نخواهد گرفت. \nویرایش و تغییر اطلاعات شخصی: \nشما می توانید کلیه اطلاعات شخصی خود را در بخش مربوط به حساب من تغییر داده و ویرایش کنید. این اطلاعات شامل کلیه اطلاعاتی است که شما در سایت فروشگاه اینترنتی آلفا  وارد کرده اید. حساب شما توسط شما قابل حذف شدن از سیستم نمی باشد و تنها توسط پنل مدیریت امکان پذیر است.\n محدودیت دسترسی به اطلاعات: \nفروشگاه اینترنتی آلفا  دسترسی کارمندان خود به اطلاعات کاربران را محدود نموده و تنها کارمندانی که ارتباط مستقیم با کاربران دارند، دسترسی به کلیه اطلاعات خواهند داشت. کلیه رمزهای عبور به صورت رمز شده در پایگاه داده های فروشگاه اینترنتی آلفا  نگهداری شده و در فرآیند رمزگذاری بیشترین تلاش در استفاده از الگوریتم ها و روش های پیشرفته شده است. \nکلیه اطلاعات مربوط به سیستم فروشگاه اینترنتی آلفا  در زیرساخت های محافظت شده و در مکان های امن نگهداری می شوند. امیدواریم که با رعایت بیشترین میزان در حفاظت از اطلاعات شما،اطمینان خاطر لازم به شما مشتریان گرامی در استفاده از سیستم فروشگاه اینترنتی آلفا  را داده باشیم. در صورت هرگونه سوال و یا پرسشی، درخواست خود را تلفنی و یا از طریق بخش تماس با ما به اشتراک بگذارید.\n")

                .setCancelable(true)
                .setPositiveButton("موافقم",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("agreed", true);
                                editor.apply();
                                // Saving the flag before asking means a later permission refusal
                                // does not bring the terms back on the next launch.
                                if(askRequest()) onCreateAfterPermission();

                        }
                        })
                .setNegativeButton("موافق نیستم",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("agreed", false);
                                editor.apply();
                                SplashScreen.this.finish();
                                // The flag is stored as false so the terms appear again, and the
                                // process is ended after finish so no further startup code runs.
                                System.exit(0);

            }
        }).show();

    }

    /**
     * Entry point of the real startup, reached either directly when nothing is missing or from
     * onRequestPermissionsResult after a grant.
     */
    private void onCreateAfterPermission(){

        // getDeviceName trims a repeated vendor prefix, e.g. vendor "acme" with model "Acme X1"
        // gives "Acme X1".
        GlobalVariables.DeviceModel = getDeviceName();

        GlobalVariables.DeviceUID = Lib.getUniquePsuedoID();

        splashMainImage = (ImageView) findViewById(R.id.splashmainimage);
        typefacefancy = Typeface.createFromAsset(this.getAssets() , "customfontfancy.ttf");

        // The key file is named after the device pseudo-ID, so every launch on the same device
        // finds the same file and reuses its key.
        String KeyFile = Lib.getUniquePsuedoID();

        // Create a per-device AES key on first run
        if(!FileManager.CheckExist(KeyFile)) {
            try {
                final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                final SecretKey secretKey = keyGen.generateKey();
                byte[] keyData = secretKey.getEncoded();
                Log.d("SplashScreen_onCreate", "key size: " + keyData.length);
                FileManager.Write(KeyFile, keyData);

            } catch (Exception ex) {
                Log.d("SplashScreen_onCreate", ex.getMessage());

            }
        }

        // An empty read means no color was stored, and the GlobalVariables defaults are kept.
        String splashColor = FileManager.Read("splashcolor");

        // Setting both ends to the same value turns the gradient in SetBackground into a flat
        // color.
        if(!splashColor.equals("")) {
            GlobalVariables.Color_SplashStart = splashColor;
            GlobalVariables.Color_SplashEnd = splashColor;
        }


        // Painting the cached look first lets the screen show it before any network answer.
        SetBackground();

        // Shows the picture saved on an earlier run; on a first run nothing is stored and the
        // layout's own image stays.
        setSplashImageFromSD();

        JDownloader = new JsonDownloader(this);


        // The saved account is refreshed in the background; its result does not hold up the move
        // to MainActivity.
        Customer customer = CustomerHelper.LoadCustomerInfo();
        if(customer.IsLogin()) {
            JDownloader2 = new JsonDownloader(this);
            // Both the username and the stored password are passed through
            // LoginActivity.encodeQueryValue so that characters such as & cannot split the query.
            JDownloader2.FetchJson("customer/login&email=" + LoginActivity.encodeQueryValue(customer.getUsername()) + "&password=" + LoginActivity.encodeQueryValue(CustomerHelper.LoadPassword()));
            handler2 = new Handler();
            handler2.postDelayed(mUpdateTimeTask2, 1000);
        }


        // ShowErrorActiviry is switched off before the fetch, and failures are read back through
        // getErrorStr in mUpdateTimeTask1 instead.
        JDownloader1 = new JsonDownloader(this);
        JDownloader1.ShowErrorActiviry=false;
        JDownloader1.FetchJson("License"+Version,new KVList(), true);

        handler = new Handler();
        // The first check happens after one second, and the Runnable re-posts itself until there
        // is an answer or an error.
        handler.postDelayed(mUpdateTimeTask1, 1000);

    }

    /**
     * The two hex strings from GlobalVariables are stored without the leading #, e.g. "FF0000"
     * becomes "#FF0000"; a value that does not parse makes Color.parseColor throw.
     */
    private void SetBackground() {

        View SplashLayout  = findViewById(R.id.splashLayout);
        int[] colors = {Color.parseColor("#" + GlobalVariables.Color_SplashStart),Color.parseColor("#" + GlobalVariables.Color_SplashEnd)};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        // With a radial type the orientation has no effect, and the colors spread from the centre
        // out to a 300 pixel radius.
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientRadius(300f);
        gradientDrawable.setCornerRadius(0f);

        SplashLayout.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Runs after the main page is imported, so GlobalVariables.SplashImage holds the name the
     * server currently reports.
     */
    private void checkSplashImage() {

        String BaseURL = getString(R.string.BaseURL);

        // Download the splash image again only when the server reports a different one
        if (FileManager.Read("splashimage").equals(GlobalVariables.SplashImage) == false )
        {
            // An empty name from the server leaves the stored name and the cached picture as they
            // were.
            if( GlobalVariables.SplashImage.equals("") == false) {
                Log.d("DownloadSplashImage1", GlobalVariables.SplashImage);
                // The name is written before the download, so the next launch compares against the
                // new name.
                FileManager.Write("splashimage",GlobalVariables.SplashImage);
                Log.d("DownloadSplashImage12", getPicURL(GlobalVariables.SplashImage));
                DownloadImg.savePicToSD(getPicURL(GlobalVariables.SplashImage), "splashpic");
                setSplashImageFromSD();
            }

        }

    }

    /**
     * The bitmap is read from the "splashpic" file written by checkSplashImage; a null result, as
     * when no file exists yet, leaves the current image.
     */
    private void setSplashImageFromSD() {
        Bitmap b = DownloadImg.loadPicFromSD("splashpic");
        Log.d("DownloadSplashImage2", ":)");
        if(b != null)
            splashMainImage.setImageBitmap(b);
    }

    /**
     * The image name goes through Lib.ConvertUrlToBase64 before being appended, and the size is
     * fixed at 468 by 468.
     */
    public String getPicURL(String imageName) {
        return getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(imageName) + "&width=468&height=468";

    }

    /**
     * Returns true only when every listed permission is already granted; otherwise it starts the
     * system request, and startup continues later in onRequestPermissionsResult.
     */
    private boolean askRequest() {

        final List<String> permissionsList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(perm);
            }
        }

        if (!permissionsList.isEmpty()) {

            // Only the missing permissions are requested, in the order they appear in the
            // permissions array.
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * INTERNET, RECEIVE_BOOT_COMPLETED and ACCESS_NETWORK_STATE are normal permissions granted at
     * install, so in practice only the storage permission goes through the runtime request.
     */
    String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Matches the requestCode handled in onRequestPermissionsResult; any other code is ignored
     * there.
     */
    private final static int REQUEST_CODE = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:{
                // Only the first result is checked, and it belongs to the first permission that
                // was missing.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    onCreateAfterPermission();

                } else {
                    // the cart, the customer and the device key are all kept on the storage
                    Toast.makeText(this, getString(R.string.StorageNeeded), Toast.LENGTH_LONG).show();
                    finish();
                }

            }
            break;
        }
    }



    /**
     * Polls the license request once a second; a non-empty result ends the wait, and so does a
     * non-empty error.
     */
    private Runnable mUpdateTimeTask1 = new Runnable() {
        public void run() {

            // An empty result means the answer is still pending, because the downloader reports
            // results and errors as strings.
            if (!JDownloader1.getJsonResult().equals("")) {
                new MainPageParts();

                SiteVersion = JDownloader1.getJsonResult();

                // A version other than this build's forces an update
                if( !SiteVersion.equals(Version))

                {
                    new android.app.AlertDialog.Builder(SplashScreen.this)
                            .setMessage("نسخه اپلیکیشن شما بروز نمی باشد. برای ادامه می بایست آن را بروز کنید.")
                            .setCancelable(false)
                            .setPositiveButton("بروز رسانی",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            String URL = file_url+SiteVersion;
                                            // The dialog cannot be cancelled, so the only way on
                                            // is the browser page, and this activity closes behind
                                            // it.
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/DownloadApp"));
                                            startActivity(myIntent);
                                            finish();
                                        }
                                    }).show();
                }

                else {

                // The main page request is only sent after the license answer has matched.
                JDownloader.ShowErrorActiviry=false;
                JDownloader.FetchJson("page/getmainpage",  new KVList(), true);
                handler = new Handler();
                // Uses a new Handler; the license Runnable is not re-posted on this path, so from
                // here only mUpdateTimeTask runs on handler.
                handler.postDelayed(mUpdateTimeTask, 1000);
                }
            }

            else if (!JDownloader1.getErrorStr().equals("")) {
                SpinKitView spin = (SpinKitView) findViewById(R.id.spin_kit);
                spin.setVisibility(View.GONE);

                // Replaces whatever splash picture was shown, cached or not.
                splashMainImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nointernet));
            }

            else
                handler.postDelayed(this, 1000);

        }
    };



    /**
     * Polls the main page request, first after one second and then every two seconds until there
     * is a result or an error.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            // The raw JSON is both imported and written as "mainpageparts", so the same page
            // content stays on disk after this launch.
            if( !JDownloader.getJsonResult().equals("") ) {
                MainPageParts mainPageParts = new MainPageParts();
                mainPageParts.Import(JDownloader.getJsonResult());

                // Stored right after a successful Import, so the file only holds a page that has
                // been received.
                FileManager.Write("mainpageparts",JDownloader.getJsonResult());
                GlobalVariables.mainPageParts = mainPageParts;

                // Must follow the import so that GlobalVariables.SplashImage reflects the new page
                // before it is compared.
                checkSplashImage();

                SetBackground();

                // The splash screen is finished so that going back from MainActivity does not
                // return here.
                Intent intent = new Intent(MyActivity, MainActivity.class);
                startActivity(intent);
                MyActivity.finish();

                // Makes sure no queued copy of this Runnable fires after the activity has
                // finished.
                handler.removeCallbacks(mUpdateTimeTask);


            }
            else if(!JDownloader.getErrorStr().equals("")){

                SpinKitView spin = (SpinKitView) findViewById(R.id.spin_kit);
                spin.setVisibility(View.GONE);

                splashMainImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nointernet));

            }
            else
                handler.postDelayed(this, 2000);

        }
    };

    /**
     * Polls the re-login request once a second with readyForDisplay, and it keeps re-posting for
     * as long as that stays false.
     */
    private Runnable mUpdateTimeTask2 = new Runnable() {
        public void run() {

            // Unlike the other polls this one has no error branch, so a failed request keeps it
            // re-posting.
            if (JDownloader2.readyForDisplay()) {

                Log.d("LoginActivity_mUpdateTimeTask", JDownloader2.getJsonResult());

                customerObj = new Customer();
                customerObj.Import(JDownloader2.getJsonResult());

                // A refused login answers with no customer id: the stored customer is kept.
                if (!customerObj.getCustomer_id().equals("")) {
                    CustomerHelper.SaveCustomerInfo(customerObj);

                }
                // The stored customer is either replaced or kept, and polling ends either way.
                handler2.removeCallbacks(mUpdateTimeTask2);


            }
            else
                handler2.postDelayed(this, 1000);

        }
    };




    /**
     * If the model already starts with the manufacturer, ignoring case, only the model is used;
     * e.g. "acme" with "x1" gives "Acme x1".
     */
    public String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;

        String model = Build.MODEL;

        // Both sides are lower-cased so that a prefix differing only in case still counts as a
        // match.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {

            return capitalize(model);

        } else {

            return capitalize(manufacturer) + " " + model;

        }

    }

    /**
     * Only the first character changes: "abc" becomes "Abc", while "Abc" and "1abc" come back
     * unchanged.
     */
    private String capitalize(String s) {

        // Null or empty input gives an empty string rather than throwing.
        if (s == null || s.length() == 0) {

            return "";

        }

        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {

            return s;

        } else {

            // The first character is upper-cased and the rest of the string is appended exactly as
            // it was.
            return Character.toUpperCase(first) + s.substring(1);

        }

    }
}
