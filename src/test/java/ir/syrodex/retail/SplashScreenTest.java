/*
 * Exercises SplashScreen's start sequence: the terms dialog, the permission request, the key file,
 * the licence request, the offline image, a refused storage permission, and a fresh login for a
 * customer saved on the device. Tests that do not call Gate.pass open on the terms dialog and go
 * through agreement and permissions themselves. Background work is given time through Wait, and
 * the results are read from the shadow activity, the logs, preferences and CustomerHelper.
 */
package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SplashScreenTest extends AgainstServer {

    /**
     * The grant array in the first test has one entry per permission here, in the same order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_NETWORK_STATE};

    @Test
    public void firstStartShowsTermsThenAsksPermissionsThenMakesKeyAndStaysAtRefusedLicence() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(terms);
        assertTrue(shadowOf(terms).getMessage().toString().contains("حریم خصوصی"));
        // No permission is asked for before the terms are accepted.
        assertNull(shadowOf(splash).getLastRequestedPermission());

        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertTrue(splash.getSharedPreferences("prefs", 0).getBoolean("agreed", false));
        // The same request code is passed back in the callbacks below.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The key file named by the device id does not exist until permissions are granted.
        assertFalse(FileManager.CheckExist(Lib.getUniquePsuedoID()));

        // Permissions are granted in the shadow application as well as in the callback, so a check
        // of the permission state agrees with the reported result.
        shadowOf(splash.getApplication()).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(FileManager.CheckExist(Lib.getUniquePsuedoID()));

        Wait.seconds(3);
        assertEquals("https://localhost:8443/api/License.php?LID=25612832168424",
                ShadowLog.getLogsForTag("JsonDownloader_JsonURL").get(0).msg);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.spin_kit).getVisibility());
        // Drains every started intent and fails if any of them names MainActivity.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; )
            assertFalse(started.toString().contains("MainActivity"));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void splashSaysNoInternetWhenTheServerCannotBeReached() {
        Gate.pass();
        // The server is stopped after Gate.pass, so the splash's request fails and it shows the
        // no-internet image once the spinner goes.
        server.stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Wait.until(() -> splash.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splashmainimage)).getDrawable()).getBitmap();
        assertEquals(R.drawable.nointernet, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void deniedStorageSaysWhyAndCloses() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Only storage is reported, and it is denied; one-entry arrays are enough for that.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.StorageNeeded), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedCustomerIsLoggedInAgainAndTheAnswerSaved() {
        Gate.pass();
        Gate.fetch("SendVerificationSMS09121112222");
        // The customer is created on the server with the code read from the SMS. The password
        // contains & and +.
        Gate.fetch("customer/signup", new KVList().add("data", "{'telephone':'09121112222','password':'ab&c+1','address_2':'"
                + lastSms("09121112222") + "'}"));
        Customer saved = new Customer();
        // The stored copy holds an old name and credit 5. The server's answer at login replaces it
        // with the name "کاربر" and credit 0.
        saved.Import("{'info':{'customer_id':'1','customer_group_id':'1','firstname':'قدیمی','lastname':'','email':'',"
                + "'telephone':'09121112222','credit':'5','username':'09121112222'},'cart':[]}");
        CustomerHelper.SaveCustomerInfo(saved);
        CustomerHelper.SavePassword("ab&c+1");

        Robolectric.buildActivity(SplashScreen.class).setup();
        Wait.until(() -> CustomerHelper.LoadCustomerInfo().getFirstname().equals("کاربر"));
        assertEquals("0", CustomerHelper.LoadCustomerInfo().getCredit());

        // A password changed elsewhere is refused, and the customer stays stored.
        CustomerHelper.SavePassword("changed elsewhere");
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The log tag reaches two entries, one per launch, which shows that the second login was
        // attempted.
        Wait.until(() -> ShadowLog.getLogsForTag("LoginActivity_mUpdateTimeTask").size() == 2);
        assertEquals("09121112222", CustomerHelper.LoadCustomerInfo().getTelephone());
    }
}
