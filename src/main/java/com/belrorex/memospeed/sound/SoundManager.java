/*
 * Sets up audio for an activity: volume keys control the music stream, a SoundPool plays up to 10
 * streams at once, and effects are loaded from the assets sound folder. The static loaded flag is
 * only set true, by SoundLoadListener, so it stays true for later managers in the same process.
 */
package com.belrorex.memospeed.sound;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundManager {
    SoundPool soundPool;
    AssetManager assets;

    public static boolean loaded = false;
    public SoundManager (Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        assets = activity.getAssets();
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }

    public MusicPlayer createMusic (int resId, Activity activity) {
        return new MusicPlayer(resId, activity);
    }

    public SoundEffect loadSound (String filename) {
        try {
            AssetFileDescriptor assetDescriptor = assets.openFd("sound/" + filename);
            // SoundPool.load works asynchronously; the id is returned at once, and the sound can
            // play only after its load completes.
            int soundId = soundPool.load(assetDescriptor, 0);
            assetDescriptor.close();
            return new SoundEffect(soundPool, soundId);
        } catch (IOException e) {
            // A missing or unreadable file becomes an unchecked exception, and the original
            // IOException is not attached.
            throw new RuntimeException("Couldn't load sound '" + filename + "'");
        }
    }

    public void release () {
        // After this the pool and every SoundEffect built on it stop working, and loaded is not
        // reset.
        soundPool.release();
    }

}
