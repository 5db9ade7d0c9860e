/*
 * When run, has the skin screen show its preview for the image file given at construction.
 */
package com.dorbeza.djstudiodemo;

final class ShowSkinRunnable implements Runnable {
    final SkinActivity activity;
    final String file;

    ShowSkinRunnable(SkinActivity activity, String file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        activity.showPreview(true, file);
    }
}
