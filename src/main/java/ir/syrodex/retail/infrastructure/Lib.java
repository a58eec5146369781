/*
 * Static helpers shared by the app's screens: styling the action-bar title, Base64-encoding URLs,
 * sending logged-out users to the login screen, deriving a per-device id and a password token,
 * converting dp to pixels, and turning Latin digits into Persian ones for display.
 * getLinkClickerIntent maps a link to either an in-app screen or a plain view intent, and
 * WebViewLinkClicker starts whatever it returns. CheckInternetConnection writes its answer into
 * JsonDownloader's shared isConnectionOk flag as well as returning it. The device id from
 * getUniquePsuedoID is also the name under which MCrypt reads its key bytes, so that id must stay
 * the same from run to run.
 */
package ir.syrodex.retail.infrastructure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import ir.syrodex.retail.LoginActivity;
import ir.syrodex.retail.ProductDetailActivity;
import ir.syrodex.retail.ProductListActivity;
import ir.syrodex.retail.R;
import ir.syrodex.retail.model.Customer;

import java.util.UUID;

public class Lib {

    public static void setTitle(Activity activity, String str) {
        // The font is loaded from assets on every call, and createFromAsset throws if
        // "customfont.ttf" is not there.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "customfont.ttf");
        // str is placed inside HTML, so any markup or entities in it are interpreted rather than
        // shown literally; the font tag makes the text white.
        SpannableStringBuilder SS = new SpannableStringBuilder(Html.fromHtml("<font color='#ffffff'>" + str + "</font>"));
        // The span covers the whole text, and EXCLUSIVE_INCLUSIVE would also cover text appended
        // at its end.
        SS.setSpan(new CustomTypefaceSpan("", tf), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        activity.setTitleColor(activity.getResources().getColor(android.R.color.white));
        activity.setTitle(SS);
    }

    public static String ConvertUrlToBase64(String url) {
        // Starts as the input, so a failed encoding returns url unchanged; a null url ends in the
        // catch and returns null.
        String base64 = url;

        try {
            // The DEFAULT flag wraps output every 76 characters and ends it with a newline, so the
            // next three steps strip those and leave one line.
            base64 = Base64.encodeToString(url.getBytes("UTF-8"), Base64.DEFAULT);
            base64 = base64.trim();
            base64 = base64.replace("\n", "");
            base64 = base64.replace("\r", "");
        } catch (Exception e) {
            Log.d("Lib_ConvertUrlToBase64_Error", url + " base64 encode error!");
        }

        return base64;
    }

    public static void CheckAuthentication(Activity activity) {
        Customer customer = CustomerHelper.LoadCustomerInfo();

        if (!customer.IsLogin()) {
            Toast.makeText(activity, activity.getString(R.string.AccessDeniedBecauseOfLogin), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);

            // finish takes this screen off the back stack so that Back from login does not return
            // to it, but the caller's code after this call still runs.
            activity.finish();
        }
    }

    /**
     * Builds "35" followed by seven digits, each the length of one Build field mod 10; a MODEL 12
     * characters long, for example, contributes 2. That string's hashCode becomes the UUID's high
     * half and the serial's hashCode its low half, so the same device and serial give the same id
     * every time.
     */
    public static String getUniquePsuedoID() {
        // Device id built from the lengths of the build properties
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = null;
        try {
            // SERIAL is read by reflection, and any failure, including a null value, goes to the
            // catch.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        catch (Exception e) {
            // Serial not readable: fall back to a fixed value
            return new UUID(m_szDevIDShort.hashCode(), 48782).toString();
        }
    }

    public static String MD5(String MD5) {
        return Hash.md5(MD5);
    }

    public static String GenerateToken(String Password)
    {
        String NewPassword = MD5(Password);
        // Keeps only the decimal digits of the hash text; the substring below needs at least five
        // of them, or it throws to the caller.
        NewPassword = NewPassword.replaceAll("\\D+","");
        int x = Integer.valueOf(NewPassword.substring(0,5));
        // Example: leading digits "12345" give 12345*50+20 = 617270, which is hashed next; the
        // largest case, 99999, gives 5000020, so x cannot overflow.
        x=x*50+20;
        NewPassword = MD5(String.valueOf(x));
        Log.d("Lib_GenerateToken", NewPassword);
        // The token is the digit characters of the second hash, so its length varies with the
        // hash.
        NewPassword = NewPassword.replaceAll("\\D+","");
        return NewPassword;
    }

    public static int GetPixel(float dps, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 makes 28.
        int pixels = (int) (dps * scale + 0.5f);

        return pixels;
    }

    /**
     * Only all-digit strings of three or more characters get thousands grouping, with the
     * separator taken from the default locale; "1500000" becomes "1,500,000" under an English
     * locale, and S then swaps the digits.
     */
    public static String SG(String str) {

        // مالی
        if (str.matches("[0-9]+") && str.length() > 2) {
            try {
                // A value beyond Long.MAX_VALUE throws NumberFormatException, which leaves str
                // ungrouped.
                long longNumber = Long.parseLong(str);
                String formattedInteger = String.format("%,d", longNumber);

                str = formattedInteger;
            } catch (NumberFormatException ex) {
            }
        }

        return S(str);
    }

    /**
     * Maps '0' to '9' by index onto Extended Arabic-Indic digits U+06F0 to U+06F9, turns the
     * Arabic decimal separator U+066B into the Arabic comma U+060C, and copies every other char.
     * An empty string returns "", and a null one throws.
     */
    public static String S(String str) {

        String persian[] = {"\u06F0", "\u06F1", "\u06F2", "\u06F3", "\u06F4", "\u06F5", "\u06F6", "\u06F7", "\u06F8", "\u06F9"};
        StringBuilder outputBuilder;
        char character;

        if (str.length() == 0)
            return "";

        outputBuilder = new StringBuilder("");

        for ( int i = 0, n = str.length() ; i < n ; i++) {
            character = str.charAt( i );
            if ( '0' <= character && character <= '9' ) {
                outputBuilder.append(persian[Integer.parseInt(String.valueOf(character))]);
            }
            else if(character == '\u066b')
            {
                outputBuilder.append('\u060c');
            }
            else {
                outputBuilder.append(character);
            }
        }

        return outputBuilder.toString();
    }

    /**
     * Returns false, starting nothing, for a link that gives no intent, such as one with no scheme.
     */
    public static Boolean WebViewLinkClicker(Context context, String link) {
        Intent intent = getLinkClickerIntent(context, link);
        if (intent == null)
            return false;
        context.startActivity(intent);

        return true;
    }

    /**
     * Returns null whenever parsing or routing throws, for example on a link without a scheme.
     */
    public static Intent getLinkClickerIntent(Context context, String link) {
        try {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            String scheme = uri.getScheme();
            String host = uri.getAuthority();
            String path = uri.getPath();
            // Opaque URIs such as "mailto:x" have no query, and asking them for one throws.
            String query = uri.isOpaque() ? null : uri.getQueryParameter("id");
            String name = uri.isOpaque() ? null : uri.getQueryParameter("title");

            Log.d("HomeFragment", "Click: " + link + " " + scheme + " " + host + " " + path + " " + query + " " + name);

            // A link with no scheme leaves scheme null, which ends in the catch.
            if (scheme.toLowerCase().equals("opencart")) {
                // Title
                if (name == null) {
                    // Without a title parameter, the target screen shows the app name.
                    name = context.getString(R.string.app_name);
                }

                if (host.toLowerCase().equals("cat") || host.toLowerCase().equals("keyword")) {
                    intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("CatName", name);

                    if (host.toLowerCase().equals("cat")) {
                        intent.putExtra("CatId", query);
                    } else if (host.toLowerCase().equals("keyword")) {
                        intent.putExtra("Keyword", query);
                    }
                }
                else if (host.toLowerCase().equals("product")) {
                    intent = new Intent(context, ProductDetailActivity.class);
                    // ProductId stays null when the link has no id parameter.
                    intent.putExtra("ProductId", query);
                    intent.putExtra("ProductName", name);
                }
            } else {
                // Any other scheme, such as http, goes to whichever app views that URI.
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }

            return intent;
        } catch(Exception ex) {
            Log.d("Lib_LinkClicker_Error", ex.getMessage());
        }

        return null;
    }

    /**
     * The result is also stored in JsonDownloader.isConnectionOk, so each call refreshes that
     * shared flag.
     */
    public static boolean CheckInternetConnection(Activity act) {
        ConnectivityManager CM = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a mobile radio, or without Wi-Fi, has no NetworkInfo of that type.
        NetworkInfo Mobile = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), Wifi = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // && binds tighter than ||, so the result is true when either network type exists and is
        // CONNECTED.
        boolean IsConnectionOk = (Mobile != null && Mobile.getState() == NetworkInfo.State.CONNECTED || Wifi != null && Wifi.getState() == NetworkInfo.State.CONNECTED);
        JsonDownloader.isConnectionOk = IsConnectionOk;
        return IsConnectionOk;
    }
}
