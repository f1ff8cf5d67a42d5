/*
 * Wraps one looping MediaPlayer created from a raw resource. play and resume start it only when it
 * is not already playing, and release stops it first if it is; after release the object must not
 * be used again.
 */
package com.belrorex.memospeed.sound;

import android.app.Activity;
import android.media.MediaPlayer;

public class MusicPlayer {
    MediaPlayer player;

    public MusicPlayer(int resId, Activity activity) {
        player = MediaPlayer.create(activity, resId);
        player.setLooping(true);
    }

    public void release() {
        if (player.isPlaying())
            player.stop();
        player.release();
    }

    public void play(float volume) {
        // Volume is set on both channels before the start check, so play while already playing
        // only changes the volume.
        player.setVolume(volume, volume);
        if (!player.isPlaying())
            player.start();
    }

    public void pause() {
        if (player.isPlaying())
            player.pause();
    }

    public void setVolume(float volume){
        player.setVolume(volume, volume);
    }

    public void resume() {
        if (!player.isPlaying())
            player.start();
    }
}
