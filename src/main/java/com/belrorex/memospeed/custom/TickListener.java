/*
 * Callback that StopwatchView calls on each refresh and when its base changes.
 */
package com.belrorex.memospeed.custom;

public interface TickListener {

    void onTick(StopwatchView stopwatchView);
}
