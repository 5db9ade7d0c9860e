/*
 * Toggles the looping flag of one sample, passes the new flag to its MediaPlayer when one exists,
 * and sets the clicked button's background to match.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;

import com.dorbeza.djstudio.model.Sample;

final class SampleLoopClickListener implements View.OnClickListener {
    final SampleListAdapter adapter;
    private final int position;

    SampleLoopClickListener(SampleListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
    public final void onClick(View v) {
        try {
            // A stale position makes this call throw, and the catch below prints it.
            Sample sample = adapter.getSample(position);
            if (sample != null) {
                if (sample.looping) {
                    sample.looping = false;
                } else {
                    sample.looping = true;
                }
                // With no player yet only the flag changes, and SamplePlayClickListener applies it
                // when it creates the player.
                if (sample.player != null) {
                    sample.player.setLooping(sample.looping);
                }
                if (sample.looping) {
                    v.setBackgroundResource(R.drawable.play_btn_pressed);
                } else {
                    v.setBackgroundResource(R.drawable.play_btn_normal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
