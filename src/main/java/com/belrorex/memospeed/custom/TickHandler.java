/*
 * Drives the stopwatch refresh: each message updates the view, calls its listener and posts the
 * next one 100 ms later, until the view's ticking flag is false.
 */
package com.belrorex.memospeed.custom;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class TickHandler extends Handler {
    final StopwatchView view;

    TickHandler(StopwatchView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        if(view.ticking) {
            view.updateDisplay(SystemClock.elapsedRealtime());
            view.notifyListener();
            sendMessageDelayed(Message.obtain(this, 2), 100);
        }
    }

}
