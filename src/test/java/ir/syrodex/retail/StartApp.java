/*
 * Walks the first-start path once and prints each step, tagged by who acts: screen, user, device,
 * network or app. It starts the shop server and reads and accepts the splash's terms dialog. It
 * then grants exactly the permissions that were requested and reports whether the key file exists.
 * Five rounds of real sleep plus one second of looper time let the licence request go out before
 * the request log and the visible screen are printed and the server is stopped.
 */
package ir.syrodex.retail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.syrodex.retail.infrastructure.FileManager;
import ir.syrodex.retail.infrastructure.Lib;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import shopserver.ShopServer;

/**
 * Starts the app as a phone does, through its launcher activity, and prints what the screen shows.
 * The shop server's stand-in runs beside it. Run it with the README's start command; it is not part
 * of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(terms).getMessage().toString();
        // Prints only the text before the first line break, which the message must contain;
        // otherwise indexOf gives -1 and substring throws.
        System.out.println("[screen] dialog: " + message.substring(0, message.indexOf('\n')) + " …");
        System.out.println("[screen] buttons: " + terms.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " | " + terms.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        System.out.println("[user] taps " + terms.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running posted main-thread work after the tap is what records the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[screen] permission request: "
                + String.join(", ", shadowOf(splash).getLastRequestedPermission().requestedPermissions));

        System.out.println("[user] allows them");
        // Reusing the requested array keeps the grant results matched to it in length and order.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(splash.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(100, asked, granted);
        System.out.println("[device] key file made: " + FileManager.CheckExist(Lib.getUniquePsuedoID()));

        // The sleep gives the server and network real time, while idleFor moves the paused main
        // looper one second. Both are needed for the licence step to run.
        for (int second = 0; second < 5; second++) {
            pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsonDownloader_JsonURL"))
            System.out.println("[network] request: " + item.msg);
        System.out.println("[screen] " + describe(splash.getWindow().getDecorView()));
        System.out.println("[app] still at the licence check: " + !splash.isFinishing());
        server.stop();
    }

    static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Anything not VISIBLE, with its whole subtree, adds nothing. Visible text views print their
     * text quoted, and other leaf views print their class name, except plain View. Groups print
     * only their children, so a visible ImageView next to a TextView reading "a" yields "ImageView
     * 'a' ".
     */
    static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return "'" + ((TextView) view).getText() + "' ";
        String name = view.getClass().getSimpleName();
        if (!(view instanceof ViewGroup))
            return name.equals("View") ? "" : name + " ";
        StringBuilder children = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            children.append(describe(((ViewGroup) view).getChildAt(i)));
        return children.toString();
    }
}
