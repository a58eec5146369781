/*
 * Pumps the main looper so tests can wait on work that a background thread finishes. Each step
 * sleeps 100 ms of real time, then runs the main-looper tasks due within the next 500 ms of its
 * clock.
 */
package ir.syrodex.retail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app's screens poll their downloads with postDelayed while a thread does the network call. */
public class Wait {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void seconds(int seconds) {
        // seconds(2) takes 20 steps: 2 s of real sleep and 10 s of looper time.
        for (int i = 0; i < seconds * 10; i++)
            step();
    }

    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
            step();
        if (!done.getAsBoolean())
            throw new AssertionError("not done in 15 s");
    }

    private static void step() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
