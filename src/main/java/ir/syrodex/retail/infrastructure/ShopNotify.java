/*
 * Builds and posts a notification that opens a product's detail screen and shows a big picture
 * with summary text. The tap goes through a task stack with MainActivity as parent, so Back from
 * the product returns to the main screen. SendNotifyByIntent uses only context, so an instance
 * needs the Context constructor, because the Activity one leaves context null.
 */
package ir.syrodex.retail.infrastructure;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import ir.syrodex.retail.MainActivity;
import ir.syrodex.retail.ProductDetailActivity;
import ir.syrodex.retail.R;
import ir.syrodex.retail.model.MainPageParts;

public class ShopNotify {
    public Activity Act;
    public Context context;

    ShopNotify(Activity activity) {
        Act = activity;
    }

    public ShopNotify(Context context) {
        this.context = context;
    }

    public void SendNotifyByIntent(String title, String content, String bigText, String id, String style, Bitmap bitmap) {
        String mainpartspath = "mainpageparts";
        String json = FileManager.Read(mainpartspath);
        MainPageParts mainPageParts = new MainPageParts();
        mainPageParts.Import(json);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(context, ProductDetailActivity.class);
        // String.valueOf turns a null id into the text "null".
        intent.putExtra("ProductId", String.valueOf(id));
        intent.putExtra("ProductName", title);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each call replaces
        // its extras with this product's.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
        bigPictureStyle.setSummaryText(bigText);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setSound(sound);
        // The pattern alternates wait and vibrate times in milliseconds, one second each.
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        // The LED blinks blue, 3000 ms on and 3000 ms off, on devices that have one.
        builder.setLights(Color.BLUE, 3000, 3000);
        builder.setStyle(bigPictureStyle);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "13326";
        // Channels exist only from Android O; creating one whose id already exists keeps the
        // existing channel, so repeating this on every call changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "مسترقصاب",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);

            // Set the Notification Channel for the Notification Manager.
            builder.setChannelId(channelId);
        }

        Notification notification = builder.build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The id is fixed at 0, so each call replaces the previous notification instead of adding
        // another.
        manager.notify(0, notification);
    }
}
