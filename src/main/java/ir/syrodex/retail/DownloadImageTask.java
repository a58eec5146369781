/*
 * Runs as an AsyncTask. doInBackground turns the picture at urls[0] into a Bitmap off the main
 * thread, and onPostExecute, on the main thread, shows notifyObj as a notification with that
 * picture and then saves it.
 */
package ir.syrodex.retail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import ir.syrodex.retail.infrastructure.NotifyHelper;
import ir.syrodex.retail.infrastructure.ShopNotify;
import ir.syrodex.retail.model.Notify;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a notification picture, then posts the notification and saves it. _context, notifyObj
 * and pendingResult, the broadcast it finishes, must be set before execute().
 */
class DownloadImageTask extends AsyncTask<String,Void,Bitmap>{
    public Context _context;
    public Notify notifyObj;
    public BroadcastReceiver.PendingResult pendingResult;
    private Exception exception;

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            Log.d("AlarmReciever_doDownloadPic", urls[0]);
            Bitmap mIcon_val = null;
            // An empty img skips the network read and leaves mIcon_val null, so the fallback below
            // supplies the picture.
            if (!notifyObj.getImg().equals("")) {
                InputStream in = (InputStream) new URL(urls[0]).getContent();
                mIcon_val = BitmapFactory.decodeStream(in);
                in.close();
            }
            // Fall back to the default product picture
            if (mIcon_val==null) {
                mIcon_val = BitmapFactory.decodeResource(_context.getResources(),
                        R.drawable.productpic);
            }
            return mIcon_val;
        } catch (Exception e) {
            // Any exception, including one from the fallback decode, makes the result null;
            // onPostExecute still sends the notification, with a null Bitmap.
            this.exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        ShopNotify SN = new ShopNotify(_context);
        SN.SendNotifyByIntent(notifyObj.getName(), notifyObj.getSubject(), notifyObj.getBody(), notifyObj.getProductID(), notifyObj.getLink(), bm);
        NotifyHelper.SaveNotify(notifyObj);
        // Ends the broadcast kept open by the receiver. This is the only place it is finished, so
        // a task that is never executed leaves it open.
        pendingResult.finish();
    }

}
