/*
 * Marks sounds as loaded once the pool reports any load completion, whatever the sample or status.
 */
package com.belrorex.memospeed.sound;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final SoundManager manager;
    SoundLoadListener(SoundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // One flag covers every sound, so after the first completion SoundEffect.play lets all
        // effects through, including ones still loading.
        SoundManager.loaded = true;
    }
}
