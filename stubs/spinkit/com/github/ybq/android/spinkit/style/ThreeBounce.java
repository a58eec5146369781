/*
 * Stand-in for Android-SpinKit's ThreeBounce drawable (com.github.ybq:Android-SpinKit), which no
 * registry here serves: three dots in one colour, each growing and shrinking in turn while it runs.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class ThreeBounce extends Drawable implements Animatable {

    private static final long PERIOD_MS = 1200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime = -1;

    public ThreeBounce() {
        paint.setColor(0xFF888888);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cell = b.width() / 3f;
        float maxRadius = Math.min(cell, b.height()) / 2f;
        long t = startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < 3; i++) {
            // each dot lags the one before it by a third of the period
            double phase = ((t + i * PERIOD_MS / 3) % PERIOD_MS) / (double) PERIOD_MS;
            float scale = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * phase));
            canvas.drawCircle(b.left + cell * (i + 0.5f), b.exactCenterY(), maxRadius * scale, paint);
        }
        if (isRunning())
            invalidateSelf();
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        startTime = -1;
    }

    @Override
    public boolean isRunning() {
        return startTime >= 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
