package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.Lib;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_NETWORK_STATE};

    @Test
    public void firstStartShowsTermsThenAsksPermissionsThenMakesKeyAndAsksLicence() throws Exception {
        try (ServerSocket licenceServer = new ServerSocket(8443)) {
            licenceServer.setSoTimeout(20000);
            ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
            SplashScreen splash = controller.get();

            AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(terms);
            assertTrue(shadowOf(terms).getMessage().toString().contains("حریم خصوصی"));
            assertEquals(null, shadowOf(splash).getLastRequestedPermission());

            terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.getSharedPreferences("prefs", 0).getBoolean("agreed", false));
            assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
            assertFalse(FileManager.CheckExist(Lib.getUniquePsuedoID()));

            shadowOf(splash.getApplication()).grantPermissions(PERMISSIONS);
            splash.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            assertTrue(FileManager.CheckExist(Lib.getUniquePsuedoID()));
            try (Socket licenceRequest = licenceServer.accept()) {
                assertTrue(licenceRequest.isConnected());
            }
        }
    }
}
