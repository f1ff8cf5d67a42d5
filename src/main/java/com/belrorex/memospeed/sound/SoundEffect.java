package com.belrorex.memospeed.sound;

import android.media.SoundPool;

public class SoundEffect {
    SoundPool pool;
    int streamId;

    public SoundEffect (SoundPool pool, int streamId) {
        this.streamId = streamId;
        this.pool = pool;
    }

    /**
     * Silent until some sound has finished loading; then plays once, at normal rate, with priority
     * 0.
     */
    public void play (float volume) {
        if (SoundManager.loaded)
            pool.play(streamId, volume, volume, 0, 0, 1);
    }
}
