/*
 * Counts down to a fixed end time on the monotonic elapsedRealtime clock, so changes to the wall
 * clock don't affect it. start sets the end and calls update, which shows the remaining whole
 * seconds and posts itself for the next change. Reaching zero shows 00:00:00, clears running and
 * calls the listener once. Detaching drops the pending tick, and reattaching recomputes from the
 * same end time.
 */
package com.cylenor.zxing.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left as HH:MM:SS (hours may pass 24), ticking once a second after start(), and
 * tells its listener when it reaches zero.
 */
public class CountdownView extends TextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    /**
     * Built with the no-argument Handler, so ticks run on the thread that created the view.
     */
    private final Handler handler = new Handler();
    private long endTime;
    private boolean running;
    private OnCountdownEndListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts counting down from millis, replacing any countdown already running. */
    public void start(long millis) {
        handler.removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millis;
        running = true;
        // A zero or negative millis ends the countdown at once and calls the listener.
        update();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.listener = listener;
    }

    private void update() {
        long left = endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            setText(format(0));
            running = false;
            if (listener != null) {
                listener.onEnd(this);
            }
            return;
        }
        // Shown value is rounded up to whole seconds; the next tick comes when it drops by one.
        long seconds = (left + 999) / 1000;
        setText(format(seconds));
        // Example: with 2500 ms left it shows 3 seconds and waits 500 ms; then with 2000 ms left
        // it shows 2 and waits 1000 ms.
        long next = left - (seconds - 1) * 1000;
        handler.postDelayed(tick, next);
    }

    private static String format(long seconds) {
        // Hours are not wrapped: 90061 seconds shows as 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the end time passed while the view was detached, this update ends the countdown and
        // calls the listener now.
        if (running) {
            handler.removeCallbacks(tick);
            update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }
}
