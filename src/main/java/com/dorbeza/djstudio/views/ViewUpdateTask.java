package com.dorbeza.djstudio.views;

import android.os.AsyncTask;

import com.dorbeza.djstudio.utils.BpmStore;

final class ViewUpdateTask extends AsyncTask {
        final OptionPanelView panel;
        int lastIndex = -1;

        ViewUpdateTask(OptionPanelView view) {
            this.panel = view;
        }

        /**
         * params must hold at least two Integers. [0] is the deck: it goes to updateBeats and
         * sendVolumeProgress and is kept in lastIndex. [1] is the tempo: it is stored for the
         * deck's file with BpmStore.writeBpm and also passed to updateBeats.
         */
        protected final Object doInBackground(Object ... params) {
            Integer[] values = (Integer[])params;
            if(panel.deck.file != null) {
                BpmStore.writeBpm(panel.context, panel.deck.file, values[1].intValue());
            }

            this.lastIndex = values[0].intValue();
            panel.turnTableService.updateBeats(values[0].intValue(), values[1].intValue());
            panel.turnTableService.sendVolumeProgress(this.lastIndex);
            return null;
        }
    }
