/*
 * Plays one sound from a shared SoundPool at equal left and right volume, with priority 0, no loop
 * and normal rate.
 */
package com.belrorex.memospeed.sound;

import android.media.SoundPool;

public class SoundEffect {
    SoundPool pool;
    int soundId;

    public SoundEffect (SoundPool pool, int soundId) {
        this.soundId = soundId;
        this.pool = pool;
    }

    public void play (float volume) {
        // Nothing plays until some load in the pool has completed.
        if (SoundManager.loaded)
            pool.play(soundId, volume, volume, 0, 0, 1);
    }
}
