/*
 * Starts SamplesActivity with a plain startActivity call, so unlike the parameters screen it
 * returns no result to TwinTurnTableActivity.
 */
package com.dorbeza.djstudiodemo;

import android.content.Intent;
import android.view.View;

final class OpenSamplesListener implements View.OnClickListener {
    TwinTurnTableActivity activity;

    OpenSamplesListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        Intent samplesIntent = new Intent(activity, SamplesActivity.class);
        activity.startActivity(samplesIntent);
    }
}
