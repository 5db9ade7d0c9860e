/*
 * Toggles recording on the turntable service's recorder and keeps the record toggle in step with
 * the recorder. Recording is offered only when pref_enableJNI is true. Otherwise, including when
 * prefs is null, a limited-availability toast appears and the toggle is forced off.
 */
package com.dorbeza.djstudiodemo;

import android.view.View;
import android.widget.Toast;

final class RecordToggleListener implements View.OnClickListener {
    TwinTurnTableActivity activity;

    RecordToggleListener(TwinTurnTableActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (activity.prefs != null && activity.prefs.getBoolean("pref_enableJNI", true)) {
            // With no service or recorder, the toggle is left in whatever state the click gave it.
            if (activity.turnTableService != null && activity.turnTableService.recorder != null) {
                if (!activity.turnTableService.recorder.isRecording()) {
                    activity.turnTableService.recorder.startRecording();
                    Toast.makeText(activity.getApplicationContext(), R.string.toast_record_msg1, Toast.LENGTH_SHORT).show();
                } else if (activity.turnTableService.recorder.isRecording()) {
                    activity.turnTableService.recorder.stopRecording();
                    Toast.makeText(activity.getApplicationContext(), R.string.toast_record_msg2, Toast.LENGTH_SHORT).show();
                }
                // The toggle is set from isRecording() rather than from the click, so it shows the
                // recorder's actual state even if starting or stopping did not take effect.
                activity.recordToggle.setChecked(activity.turnTableService.recorder.isRecording());
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.recording_limited_availability, Toast.LENGTH_SHORT).show();
            activity.recordToggle.setChecked(false);
        }
    }
}
