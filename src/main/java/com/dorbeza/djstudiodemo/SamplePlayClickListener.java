/*
 * Plays one sample, creating and preparing its MediaPlayer from the sample's file on the first
 * click. Later clicks reuse that player. Volume is applied on every click, and a click while the
 * sample is playing restarts it from the beginning instead of starting a second copy.
 */
package com.dorbeza.djstudiodemo;

import android.media.MediaPlayer;
import android.view.View;

import com.dorbeza.djstudio.model.Sample;

final class SamplePlayClickListener implements View.OnClickListener {
    final SampleListAdapter adapter;
    private final int position;

    SamplePlayClickListener(SampleListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public final void onClick(View v) {
        try {
            Sample sample = adapter.getSample(position);
            if (sample != null) {
                if (sample.player == null) {
                    // A player that fails to load or prepare is released and cleared, so the next
                    // click tries again from scratch.
                    sample.player = new MediaPlayer();
                    try {
                        sample.player.setDataSource(sample.file.getAbsolutePath());
                        sample.player.prepare();
                        sample.player.setLooping(sample.looping);
                    } catch (Exception e) {
                        sample.player.release();
                        sample.player = null;
                    }
                }
                if (sample.player != null) {
                    // sample.volume is scaled by 0.01, so a volume of 100 gives 1.0 and 50 gives
                    // 0.5 on both channels.
                    sample.player.setVolume(0.01F * sample.volume, 0.01F * sample.volume);
                    if (sample.player.isPlaying()) {
                        // Seeking to 0 keeps the sample playing, now from the beginning.
                        sample.player.seekTo(0);
                    } else {
                        sample.player.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
