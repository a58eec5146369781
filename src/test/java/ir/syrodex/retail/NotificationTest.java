package ir.syrodex.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ir.syrodex.retail.infrastructure.NotifyHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AgainstServer {

    Application app;

    @Before
    public void start() {
        Gate.loadMainPage();
        app = RuntimeEnvironment.getApplication();
    }

    static void assertAlarmEveryHalfHourForTheReceiver(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(AlarmReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeAndBootEachArmTheRepeatingAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertAlarmEveryHalfHourForTheReceiver(alarms);

        assertEquals(0, alarms.getScheduledAlarms().size());
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(shadowOf(app).hasReceiverForIntent(boot));
        app.sendBroadcast(boot);
        Wait.idle();
        assertAlarmEveryHalfHourForTheReceiver(alarms);
    }

    @Test
    public void alarmPostsTheNewProductNotificationOnce() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        new AlarmReciever().onReceive(app, new Intent(app, AlarmReciever.class));
        Wait.until(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("فروش ویژه", shadowOf(posted).getContentTitle().toString());
        assertEquals("گوشی گلکسی با تخفیف ویژه", shadowOf(posted).getContentText().toString());
        // The server's picture (64 x 32), not the app's fallback.
        assertEquals(32, shadowOf(posted).getBigPicture().getHeight());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ProductDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("5", tap.getStringExtra("ProductId"));
        assertEquals("7", NotifyHelper.LoadNotify().getNotifyid());

        manager.cancelAll();
        new AlarmReciever().onReceive(app, new Intent(app, AlarmReciever.class));
        Wait.seconds(3);
        assertEquals(0, notifications.size());
    }
}
