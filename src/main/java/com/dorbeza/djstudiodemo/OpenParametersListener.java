/*
 * Opens ParametersActivity for a result with request code 12344, so its outcome returns to
 * TwinTurnTableActivity's onActivityResult under that code.
 */
package com.dorbeza.djstudiodemo;

import android.content.Intent;
import android.view.View;

final class OpenParametersListener implements View.OnClickListener {
    TwinTurnTableActivity activity;


    OpenParametersListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        Intent i = new Intent(activity, ParametersActivity.class);
        activity.startActivityForResult(i, 12344);
    }
}
