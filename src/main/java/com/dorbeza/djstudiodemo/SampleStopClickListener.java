/*
 * Stops one sample and frees its MediaPlayer. Nothing happens if the sample has no player.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;

import com.dorbeza.djstudio.model.Sample;

final class SampleStopClickListener implements View.OnClickListener {
    final SampleListAdapter adapter;
    private final int position;

    SampleStopClickListener(SampleListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View v) {
        try {
            Sample sample = adapter.getSample(position);
            if (sample != null) {
                if (sample.player != null) {
                    sample.player.stop();
                    sample.player.release();
                    // Clearing the reference after release makes the next play click build and
                    // prepare a new player, because a released player cannot be used again.
                    sample.player = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
