/*
 * A full-screen loading overlay with a centred three-dot spinner, added on top of an activity's
 * content and hidden at first. start shows it at once, but stop only clears the flag. A Handler
 * task checks the flag every second and does the hiding, so the overlay can stay up for about a
 * second after stop.
 */
package ir.syrodex.retail.customcontrol;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.style.ThreeBounce;

import ir.syrodex.retail.infrastructure.GlobalVariables;

public class LoadingHelper {

    public Boolean Loading = false;
    private RelativeLayout relativeLayout;
    private Handler handler;

    private Activity baseContext;

    // Hides the overlay once loading has stopped; polls every second until the activity is destroyed
    private Runnable hideWhenStoppedTask = new Runnable() {
        public void run()
        {

            if (Loading == false) {
                relativeLayout.setVisibility(View.GONE);
            }

            // The task reposts itself until the activity is destroyed, so it keeps running for the
            // life of the screen even when nothing is loading.
            if (!baseContext.isDestroyed())
                handler.postDelayed(this, 1000);
        }
    };

    /**
     * Must be created after setContentView, because setContentView replaces the content, overlay
     * included.
     */
    public LoadingHelper(Activity baseContext) {
        this.baseContext = baseContext;
        Log.d("LoadingHelper", baseContext.toString());
        createLayout();
        handler = new Handler();
        handler.postDelayed(hideWhenStoppedTask, 1000);
    }

    private void createLayout() {
        relativeLayout = new RelativeLayout(baseContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        ProgressBar pb = new ProgressBar(baseContext, null, android.R.attr.progressBarStyleLarge);
        ThreeBounce threeBounceDrawable = new ThreeBounce();
        // GlobalVariables.Color_Loading is given without the '#' and must parse as a hex colour.
        threeBounceDrawable.setColor(Color.parseColor("#" + GlobalVariables.Color_Loading));
        pb.setIndeterminateDrawable(threeBounceDrawable);
        RelativeLayout.LayoutParams pb_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pb_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pb.setLayoutParams(pb_params);
        relativeLayout.addView(pb);

        baseContext.addContentView(relativeLayout, params);
        relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Changes a view's visibility, so it belongs on the main thread.
     */
    public void start() {
        relativeLayout.setVisibility(View.VISIBLE);
        Loading = true;
    }

    public void stop() {
        Log.d("LoadingHelper_stop", baseContext.toString());
        Loading = false;
    }
}
