/*
 * Caches the four button views of one sample row; SampleListAdapter stores it as the row's tag.
 */
package com.dorbeza.djstudiodemo;

import android.widget.Button;
import android.widget.ImageButton;

final class SampleViewHolder {
    public Button playButton;
    public ImageButton loadButton;
    public ImageButton stopButton;
    public ImageButton loopButton;
}
