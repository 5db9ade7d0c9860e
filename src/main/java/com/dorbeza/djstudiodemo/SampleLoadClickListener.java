package com.dorbeza.djstudiodemo;

import android.content.Intent;
import android.view.View;

final class SampleLoadClickListener implements View.OnClickListener {
    final SampleListAdapter adapter;
    private final int position;

    SampleLoadClickListener(SampleListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View v) {
        try {
            Intent activityChooser = new Intent("android.intent.action.GET_CONTENT");
            activityChooser.setType("audio/*");
            // The row position is passed as the request code, so the chooser's result comes back
            // tagged with this row.
            adapter.activity.startActivityForResult(Intent.createChooser(activityChooser, "Select music"), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
