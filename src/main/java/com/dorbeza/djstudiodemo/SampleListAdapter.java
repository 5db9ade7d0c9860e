/*
 * Adapts a list of Sample objects to rows built from cell_sample, each with play, load, stop and
 * loop buttons. getView lets ArrayAdapter inflate or reuse the row, caches the four buttons in a
 * SampleViewHolder set as the row's tag, then labels and colours the buttons and binds fresh
 * listeners carrying the row position. Those listeners read the sample back by position through
 * getSample, and the load listener starts its request on the owning activity.
 */
package com.dorbeza.djstudiodemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import com.dorbeza.djstudio.model.Sample;

import java.util.ArrayList;

final class SampleListAdapter extends ArrayAdapter<Object> {
    final SamplesActivity activity;
    ArrayList<Sample> samples = new ArrayList<>();
    Context context;
    int layoutId;

    /**
     * The row layout and text view are fixed to cell_sample and adapter_title here, whatever is
     * passed in. The objects list goes to ArrayAdapter and is also kept as samples, so getCount
     * and getSample read that same list.
     */
    public SampleListAdapter(SamplesActivity activity, Context context, int resource, int textViewResourceId, ArrayList objects) {
        super(context, R.layout.cell_sample, R.id.adapter_title, objects);
        this.activity = activity;
        this.context = context;
        this.layoutId = R.layout.cell_sample;
        this.samples = objects;
    }
    
    public final Sample getSample(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to size-1.
        return this.samples.get(index);
    }
    
    @Override
    public final int getCount() {
        return this.samples.size();
    }
    
    @Override
    public final Object getItem(int i) {
        // Returns the Sample itself, so the text ArrayAdapter writes into adapter_title comes from
        // this item.
        return getSample(i);
    }
    
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // ArrayAdapter inflates cell_sample when view is null and reuses view otherwise, and it
        // fills adapter_title before the code below runs.
        View row = super.getView(position, view, parent);
        // A reused row already carries its holder, so the four findViewById lookups run once per
        // inflated row, not on every bind.
        SampleViewHolder holder = (SampleViewHolder) row.getTag();
        if (holder == null) {
            holder = new SampleViewHolder();
            holder.playButton = (Button) row.findViewById(R.id.adapter_play);
            holder.loadButton = (ImageButton) row.findViewById(R.id.adapter_load);
            holder.stopButton = (ImageButton) row.findViewById(R.id.adapter_stop);
            holder.loopButton = (ImageButton) row.findViewById(R.id.adapter_loop);
            row.setTag(holder);
        }
        Sample sample = getSample(position);
        holder.playButton.setText(sample.name);
        // The loop button's drawable follows the looping flag: play_btn_pressed while looping,
        // play_btn_normal otherwise, which is the same rule SampleLoopClickListener uses.
        holder.loopButton.setBackgroundResource(sample.looping ? R.drawable.play_btn_pressed : R.drawable.play_btn_normal);
        // Listeners are rebuilt on each bind because a recycled row may now show a different
        // position than before.
        holder.playButton.setOnClickListener(new SamplePlayClickListener(this, position));
        holder.loadButton.setOnClickListener(new SampleLoadClickListener(this, position));
        holder.stopButton.setOnClickListener(new SampleStopClickListener(this, position));
        holder.loopButton.setOnClickListener(new SampleLoopClickListener(this, position));
        return row;
    }
}
