/*
 * Runs before any activity of a test. Every media source reports an hour-long duration and no
 * preparation delay, and the static session fields and pending flags are reset to null and false.
 * SyncServer is then started, and any failure is turned into an IllegalStateException so that the
 * test fails at once.
 */
package com.belrorex.memospeed;

import android.app.Application;

import com.belrorex.memospeed.game.GameActivity;
import com.belrorex.memospeed.game.GamePreferences;

import org.robolectric.shadows.ShadowMediaPlayer;

import syncserver.SyncServer;

/** The test host's application: media the app plays exists, and the sync server stand-in runs. */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        GamePreferences.sessionKey = null;
        GamePreferences.sessionLabel = null;
        GameActivity.deviceInfoPending = false;
        GameActivity.scorePending = false;
        try {
            SyncServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
