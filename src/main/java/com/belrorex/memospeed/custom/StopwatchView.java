/*
 * Shows the time since a base instant as minutes, seconds and tenths, and refreshes every 100 ms
 * while it is both started and its window is visible. start, stop and window changes set flags and
 * call updateTicking, which posts or cancels the repeating message that TickHandler handles. Each
 * refresh also calls the TickListener. Times come from SystemClock.elapsedRealtime, so a base
 * passed to setBase must be on that clock.
 */
package com.belrorex.memospeed.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.text.DecimalFormat;

public class StopwatchView extends TextView {
    /**
     * The elapsedRealtime instant time is counted from; reset sets it to now at construction.
     */
    private long base;
    private boolean started;
    private boolean visible;
    /**
     * Package-visible so TickHandler can stop re-posting once this turns false.
     */
    boolean ticking;
    private TickListener listener;
    private StringBuilder builder = new StringBuilder(8);
    private Handler handler = new TickHandler(this);

    private long elapsed;

    public StopwatchView(Context context) {
        this(context, null, 0);
    }

    public StopwatchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StopwatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        reset();
    }

    /**
     * Example: elapsed 125,340 ms gives 2 minutes, 5 seconds and 3 tenths, shown as "02:05:3".
     */
    final synchronized void updateDisplay(long now) {
        elapsed = now - base;

        DecimalFormat formatter = new DecimalFormat("00");
        int minutes = (int)(elapsed /(60000));
        int seconds = (int)((elapsed % 60000) / 1000);
        int tenths = (int)(((elapsed % 60000)%1000) / 100);

        String text = formatter.format(minutes)+":";
        text = text + formatter.format(seconds) + ":";
        text = text + Integer.toString(tenths);

        setText(text);
    }

    private void reset() {
        elapsed = 0L;
        base = SystemClock.elapsedRealtime();
        updateDisplay(base);
    }

    private void updateTicking() {
        boolean tick = visible && started;
        // Acts only when the state changes, so repeated calls never queue a second message chain.
        if (tick != ticking) {
            if (tick) {
                // Refreshes at once instead of waiting 100 ms for the first message.
                updateDisplay(SystemClock.elapsedRealtime());
                notifyListener();
                // Message code 2 is what TickHandler re-posts and what removeMessages(2) cancels.
                handler.sendMessageDelayed(Message.obtain(handler, 2), 100);
            } else {
                handler.removeMessages(2);
            }

            ticking = tick;
        }
    }

    public long getBase() {
        return base;
    }

    public void setBase(long base) {
        this.base = base;
        notifyListener();
        // The display is refreshed even while stopped.
        updateDisplay(SystemClock.elapsedRealtime());
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        // base is left as it is, so the shown time still counts from the last base; call setBase
        // first to count from now.
        elapsed = 0L;
        started = true;
        updateTicking();
    }

    public void stop() {
        started = false;
        updateTicking();
    }

    void notifyListener() {
        if (listener != null) {
            listener.onTick(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // visible starts false and becomes true only through onWindowVisibilityChanged, so start
        // alone does not tick until the window reports VISIBLE.
        visible = false;
        updateTicking();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(StopwatchView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(StopwatchView.class.getName());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any visibility other than VISIBLE stops ticking.
        visible = visibility == View.VISIBLE;
        updateTicking();
    }
}
