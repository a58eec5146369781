/*
 * A countdown made of three counter fields for seconds, minutes and hours, separated by colons,
 * all in the custom font. setCounterSeconds starts an Android CountDownTimer that ticks once a
 * second. Each tick splits the remaining seconds into fields and updates only those that changed.
 * The timer is replaced on each new start and cancelled when the view leaves its window.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrodex.retail.baseview.BaseTextviewForCounter;
import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.Lib;

public class OPCountDown extends LinearLayout {

    private Context ThisActivity;
    private Typeface typeface;
    /**
     * Holds seconds until StartTimer multiplies it in place to milliseconds, so for example 90
     * becomes 90000.
     */
    private long CounterSeconds = 100000;
    private BaseTextviewForCounter tvSeconds;
    private BaseTextviewForCounter tvMins;
    private BaseTextviewForCounter tvHours;

    private Handler handler;
    private CountDownTimer timer;

    public OPCountDown(Context c) {
        this(c, null, -1);
    }

    public OPCountDown(Context c, AttributeSet attrs) {
        this(c, attrs, -1);
    }

    public OPCountDown(Context c, AttributeSet attrs, int defStyle)
    {
        super(c, attrs, defStyle);

        ThisActivity = c;

        typeface = Typeface.createFromAsset(ThisActivity.getAssets(), "customfont.ttf");

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.setPadding(0, Lib.GetPixel(7.0f, c), 0, 0);

        // Fields are added in the order seconds, colon, minutes, colon, hours, which is also their
        // order among the children.
        tvSeconds = new BaseTextviewForCounter(c);
        tvSeconds.setTypeface(typeface);
        this.addView(tvSeconds);

        addSeperator(c);

        tvMins = new BaseTextviewForCounter(c);
        tvMins.setTypeface(typeface);
        this.addView(tvMins);

        addSeperator(c);

        tvHours = new BaseTextviewForCounter(c);
        tvHours.setTypeface(typeface);
        this.addView(tvHours);
    }

    private void addSeperator(Context c) {
        TextView separatorTextview = new TextView(c);
        separatorTextview.setTypeface(typeface);
        separatorTextview.setBackgroundColor(Color.TRANSPARENT);
        separatorTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        separatorTextview.setTextColor(Color.parseColor("#" + GlobalVariables.Color_ButtonInPage));
        separatorTextview.setPadding(20,0,20,0);
        separatorTextview.setGravity(Gravity.CENTER_HORIZONTAL);
        separatorTextview.setText(":");
        this.addView(separatorTextview);
    }

    /**
     * Takes seconds. Each call cancels the timer that an earlier call started.
     */
    public void setCounterSeconds(long second) {
        CounterSeconds = second;
        StartTimer();
    }

    private void StartTimer() {
        // Because the value is scaled in place, StartTimer relies on setCounterSeconds having just
        // stored fresh seconds; running it twice in a row would multiply by 1000 again.
        CounterSeconds = CounterSeconds*1000;
        // Cancelling first keeps a single timer writing to the fields.
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(CounterSeconds, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction of a second, so 1999 ms left shows as 1
                // second.
                long sc = millisUntilFinished / 1000;
                if (sc < CounterSeconds)
                    DisplayTimer(sc);
            }

            // Nothing happens at the end, so the fields keep the last value a tick wrote.
            public void onFinish() {
            }
        }.start();
    }

    // The countdown ends with its view; a screen that shows it again sets it anew.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null)
            timer.cancel();
    }

    /**
     * For 3725 seconds this gives 5 seconds, 2 minutes and 1 hour. Hours wrap at 24, so 90000
     * seconds (25 hours) shows 1 hour.
     */
    private void DisplayTimer(long sc) {
        int MaxMinute = 60;
        int MaxSecond = 60;
        long Second = sc % MaxMinute;
        long Mins = (sc / MaxMinute) % MaxMinute;
        long Hours = (sc / (MaxMinute * MaxSecond)) % 24;
        long Day = (sc / (MaxMinute * MaxSecond * 24));

        String DayS = Lib.S(String.valueOf(Day));
        String HoursS = Lib.S(String.valueOf(Hours));
        String MinsS = Lib.S(String.valueOf(Mins));
        String SecondS = Lib.S(String.valueOf(Second));

        // Each field is set only when its text differs, so unchanged fields are not reset on every
        // tick.
        if (HoursS.equals(tvHours.getText()) == false) {
            tvHours.setText(String.valueOf(HoursS));
        }
        if (MinsS.equals(tvMins.getText()) == false) {
            tvMins.setText(String.valueOf(MinsS));
        }
        if (SecondS.equals(tvSeconds.getText()) == false) {
            tvSeconds.setText(String.valueOf(SecondS));
        }
    }
}
