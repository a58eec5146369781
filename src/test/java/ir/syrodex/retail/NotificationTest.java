/*
 * Checks that the app arms a half-hour wakeup alarm aimed at AlarmReciever and that this receiver
 * turns a server notification into one system notification. Each test first calls
 * Gate.loadMainPage and then reads the application. The tests drive the app or send broadcasts,
 * then wait with Wait.idle or Wait.until for the asynchronous work to settle before reading the
 * Robolectric shadow managers. The second alarm in the notification test shows that the
 * notification is not posted again once its id has been stored.
 */
package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.syrodex.retail.infrastructure.NotifyHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AgainstServer {

    /**
     * Set fresh before each test and shared by both tests for system services and broadcasts.
     */
    Application app;

    @Before
    public void start() {
        Gate.loadMainPage();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Takes only the next scheduled alarm, so an empty schedule fails here. The interval 30 * 60 *
     * 1000 is 1,800,000 ms, half an hour. The target is matched by the class name in the
     * PendingIntent's saved intent.
     */
    static void assertAlarmEveryHalfHourForTheReceiver(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(AlarmReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeAndBootEachArmTheRepeatingAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Setting up MainActivity is what arms the first alarm.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertAlarmEveryHalfHourForTheReceiver(alarms);

        // Reading the alarm took it off the shadow's list, which is now empty. The check after the
        // boot broadcast can therefore only pass on a new alarm.
        assertEquals(0, alarms.getScheduledAlarms().size());
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Without a manifest receiver for BOOT_COMPLETED, the broadcast below would reach nothing.
        assertTrue(shadowOf(app).hasReceiverForIntent(boot));
        app.sendBroadcast(boot);
        Wait.idle();
        assertAlarmEveryHalfHourForTheReceiver(alarms);
    }

    @Test
    public void alarmPostsTheNewProductNotificationOnce() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        Intent alarm = new Intent(app, AlarmReciever.class);
        app.sendBroadcast(alarm);
        Wait.idle();
        // Finds the AlarmReciever instance Robolectric registered from the manifest. get() throws
        // if there is none.
        BroadcastReceiver receiver = shadowOf(app).getRegisteredReceivers().stream().map(r -> r.broadcastReceiver)
                .filter(r -> r instanceof AlarmReciever).findFirst().get();
        // The pending result is read so the test can see when the receiver's asynchronous work
        // finishes.
        ShadowBroadcastPendingResult broadcast = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
        // The receiver called goAsync, and its broadcast stays unfinished while the download runs.
        assertTrue(shadowOf(receiver).wentAsync());
        assertFalse(broadcast.getFuture().isDone());
        Wait.until(() -> notifications.size() == 1);
        Wait.until(() -> broadcast.getFuture().isDone());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("فروش ویژه", shadowOf(posted).getContentTitle().toString());
        assertEquals("تخفیف", shadowOf(posted).getContentText().toString());
        assertEquals("گوشی گلکسی با تخفیف ویژه", posted.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The server's picture (64 x 32), not the app's fallback.
        assertEquals(32, shadowOf(posted).getBigPicture().getHeight());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ProductDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("5", tap.getStringExtra("ProductId"));
        // The id of the posted notification is stored, and the second broadcast is checked against
        // it.
        assertEquals("7", NotifyHelper.LoadNotify().getNotifyid());

        // Emptying the manager makes any repost show up as size 1.
        manager.cancelAll();
        app.sendBroadcast(alarm);
        // The absence of a notification cannot be polled for, so a fixed wait gives the second
        // alarm time to act.
        Wait.seconds(3);
        assertEquals(0, notifications.size());
    }
}
