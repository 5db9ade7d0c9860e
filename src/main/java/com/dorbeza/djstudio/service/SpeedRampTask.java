package com.dorbeza.djstudio.service;

import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;

final class SpeedRampTask extends AsyncTask {
	final TurnTableService service;

	SpeedRampTask(TurnTableService service) {
		super();
		this.service = service;
	}

	/**
	 * Steps one unit at a time from values[0] to values[1], publishing each new value and sleeping
	 * fadeDuration / count between steps. Example: 20 to 70 with fadeDuration 5000 gives 50 steps of 100 each.
	 * Equal values give count 0, so the loop never runs and the division is never evaluated. The
	 * ramp stops early once fadeFinished is set.
	 */
	private String rampProgress(Integer... values) {
		int start = values[0];
		int finish = values[1];

		int count = Math.abs(finish - start);
		if (finish - start > 0) {
			for (int ii = 0; ii < count && !service.fadeFinished; ii++) {
				start++;
				publishProgress(new Integer[] { new Integer(start) });
				try {
					// This is integer division, so a count larger than fadeDuration sleeps 0 per step.
					Thread.sleep(service.fadeDuration / count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			for (int ii = 0; ii < count && !service.fadeFinished; ii++) {
				start--;
				publishProgress(new Integer[] { new Integer(start) });
				try {
					Thread.sleep(service.fadeDuration / count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... values) {
		return rampProgress((Integer) values[0], (Integer) values[1]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Clearing both flags lets the crossfade timer start the next fade.
		service.fadeFinished = false;
		TurnTableService.isFading = false;
		super.onPostExecute((String) result);
	}

	@Override
	protected final void onPreExecute() {
		service.fadeFinished = false;
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		Integer[] progress = (Integer[]) values;
		if (service.messenger != null && progress != null) {
			int volume = progress[0];
			try {
				// Each ramp value is sent as code 7 with arg1 -1 and also applied through
				// onVolumeChanged.
				service.messenger.send(Message.obtain(null,
						7, -1, volume));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			service.onVolumeChanged(volume);
		}
	}
}
