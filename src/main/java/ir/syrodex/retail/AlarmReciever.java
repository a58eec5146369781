/*
 * Broadcast receiver that fetches the current notification info from the server and compares its
 * id with the last stored notification. Only when the id is new and not empty does it hand the
 * notification to DownloadImageTask, which fetches the picture. goAsync keeps the broadcast open
 * while the request runs. mUpdateTimeTask polls once a second until the downloader has text, then
 * either passes the PendingResult to the picture task or finishes it itself.
 */
package ir.syrodex.retail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import ir.syrodex.retail.infrastructure.JsonDownloader;
import ir.syrodex.retail.infrastructure.KVList;
import ir.syrodex.retail.infrastructure.Lib;
import ir.syrodex.retail.infrastructure.NotifyHelper;
import ir.syrodex.retail.model.Notify;

/**
 * Alarm Reciever
 * <p>
 * دریافت اطلاعات اعلان از سرور و دانلود تصویر اعلان در صورت جدید بودن آن
 * </p>
 */
public class AlarmReciever extends BroadcastReceiver {
    //////////////////////////////////
    // Local Objects
    //////////////////////////////////
    private Notify notifyObj=null;
    private JsonDownloader JDownloader;
    /**
     * Runs the polling on the thread that handled the broadcast.
     */
    private Handler handler;
    private Bitmap ImageBitmap = null;
    /**
     * Saved so the runnable and getPicURL can reach resources and pass the context to the picture
     * task.
     */
    private Context _context;
    // keeps the broadcast, and so the process, alive until the notification is posted
    private PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        _context=context;
        // Must be called inside onReceive. From here on, each path must call finish on the
        // PendingResult exactly once.
        pendingResult = goAsync();
        try {
            //////////////////////////////////
            // Getting Info
            //////////////////////////////////
            JDownloader = new JsonDownloader();
            JDownloader.setContext(context);
            // No parameters are sent; the third argument is passed to the downloader as true.
            JDownloader.FetchJson("alarm/getnotifyinfo", new KVList(), true);
            handler = new Handler();
            handler.postDelayed(mUpdateTimeTask, 1000);

        } catch (Throwable exc) {
            // If starting the request fails, the broadcast is finished right away, because no
            // runnable will run to finish it.
            Log.d("AlarmReciever_onReceive_Error", exc.getMessage());
            pendingResult.finish();
        }
    }//onReceive

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // An empty string means no answer yet, so the check is repeated after another
                // second.
                if (!JDownloader.getJsonResult().equals("")) {
                    Notify obj = new Notify();
                    obj.Import(JDownloader.getJsonResult());

                    Notify lastNotify = NotifyHelper.LoadNotify();

                    // An empty notification id, or one equal to the last stored id, means there is
                    // nothing new to show, so no picture is fetched.
                    if (!obj.getNotifyid().equals(""))
                        if (!lastNotify.getNotifyid().equals(obj.getNotifyid())) {


                            DownloadImageTask downloadImageTask = new DownloadImageTask();
                            downloadImageTask._context = _context;
                            downloadImageTask.notifyObj = obj;
                            // The PendingResult passes to the picture task. The local field is
                            // cleared so this runnable does not finish it too.
                            downloadImageTask.pendingResult = pendingResult;
                            downloadImageTask.execute(getPicURL(obj.getImg()));
                            pendingResult = null;
                        }

                    handler.removeCallbacks(mUpdateTimeTask);
                    // the picture task finishes the broadcast itself once it has posted
                    if (pendingResult != null)
                        pendingResult.finish();
                } else
                    handler.postDelayed(this, 1000);
            } catch (Throwable err) {
                // A parsing or lookup error also ends the broadcast, unless ownership has already
                // passed to the picture task.
                Log.d("AlarmReciever_mUpdateTimeTask_Error", err.getMessage());
                if (pendingResult != null)
                    pendingResult.finish();
            }
        }
    };

    /**
     * Builds the picture request from the BaseURL resource, the downloader's image prefix and the
     * image path passed through Lib.ConvertUrlToBase64. A fixed size of 512 by 256 is asked for.
     */
    public String getPicURL(String path) {
        return _context.getString(R.string.BaseURL) + JsonDownloader.getImagePreLink + Lib.ConvertUrlToBase64(path)+"&width="+512+"&height="+256;
    }
}//AlarmReciever
