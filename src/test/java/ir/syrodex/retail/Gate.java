package ir.syrodex.retail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import ir.syrodex.retail.infrastructure.CustomerHelper;
import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.model.Customer;
import ir.syrodex.retail.model.MainPageParts;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

import org.robolectric.RuntimeEnvironment;

/**
 * What the splash does around its licence check, which the shop server's stand-in always refuses:
 * jobs start behind it, as the splash leaves the app once the check passes.
 */
public class Gate {

    /** Before the licence call: terms agreed, permissions granted, device fields and the key file. */
    public static void pass() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs", 0).edit().putBoolean("agreed", true).apply();
        shadowOf(app).grantPermissions(SplashScreenTest.PERMISSIONS);
        GlobalVariables.DeviceUID = Lib.getUniquePsuedoID();
        try {
            FileManager.Write(GlobalVariables.DeviceUID, KeyGenerator.getInstance("AES").generateKey().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** After it: the main page fetched and imported as SplashScreen's mUpdateTimeTask does. */
    public static void loadMainPage() {
        pass();
        String answer = fetch("page/getmainpage");
        MainPageParts mainPageParts = new MainPageParts();
        mainPageParts.Import(answer);
        FileManager.Write("mainpageparts", answer);
        GlobalVariables.mainPageParts = mainPageParts;
    }

    /** A customer logged in and saved as SplashScreen's re-login saves one. */
    public static Customer logIn(String login, String password) {
        Customer customer = new Customer();
        customer.Import(fetch("customer/login&email=" + LoginActivity.encodeQueryValue(login) + "&password=" + LoginActivity.encodeQueryValue(password)));
        CustomerHelper.SaveCustomerInfo(customer);
        CustomerHelper.SavePassword(password);
        return customer;
    }

    static String fetch(String route) {
        return fetch(route, new KVList());
    }

    static String fetch(String route, KVList data) {
        JsonDownloader downloader = new JsonDownloader();
        downloader.setContext(RuntimeEnvironment.getApplication());
        downloader.FetchJson(route, data, true);
        Wait.until(() -> !downloader.getJsonResult().equals(""));
        return downloader.getJsonResult();
    }
}
