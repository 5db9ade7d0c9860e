/*
 * Loads a track onto deck 1 or 2 of TurnTableService in the background and reports each stage
 * through the service messenger. onPreExecute stamps the start time, marks the deck as not
 * playing, sends a what-3 message and arms keepLoading. loadDisc then swaps the deck's player
 * through TrackFactory, loads waveform data through AudioData.load when enabled, and hands it to
 * the service. onProgressUpdate turns {stage, percent} pairs into messages and service state on
 * the main thread. onPostExecute clears the switching flag and sends load timing.
 */
package com.dorbeza.djstudio.service;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.dorbeza.djstudio.model.AudioData;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudio.player.TrackFactory;
import com.dorbeza.djstudio.utils.AnalyticsTracker;

/**
 * Raw AsyncTask: progress values are Integer arrays of {stage, percent}, and the result is a Long
 * or null.
 */
final class LoadDiscTask extends AsyncTask {
	final TurnTableService service;
	Track track;

	public LoadDiscTask(TurnTableService service, Track track) {
		super();
		this.service = service;
		this.track = track;
	}

	// Lets the progress listener report through this task's publishProgress.
	final void reportProgress(Integer... values) {
		publishProgress(values);
	}

	/**
	 * Returns 1 when the load finishes or when the waveform is turned off, and returns null when
	 * loading or handing over the waveform data throws. A null track skips straight to stage 3 at
	 * 100 percent.
	 */
	private Long loadDisc() {
		Integer stage = 1;
		Integer progress = 20;
		Long result = null;

		publishProgress(new Integer[] { stage, progress });
		LoadProgressListener progressListener = new LoadProgressListener(this);

		progress = 40;
		publishProgress(new Integer[] { stage, progress });

		if (track != null) {
			if (track.deck == 1) {
				// The old player is stopped and released before the field is replaced, so it is
				// not dropped while still holding its resources.
				if (service.player1 != null) {
					service.player1.stopPlayback();
				}

				progress = 60;
				publishProgress(new Integer[] { stage, progress });

				if (service.player1 != null) {
					service.player1.release();
				}
				service.player1 = TrackFactory.getInstance().create(
						service.getApplicationContext(), track.path, track.mimeType,
						track.deck);

				progress = 80;
				publishProgress(new Integer[] { stage, progress });
				if (service.player1 != null) {
					service.player1.setWaveformListener(service.recorder);
					service.player1.setCompletionListener(service);
					// The decks split the crossfader value: deck 1 gets (100 - volume) / 100 and
					// deck 2 gets volume / 100. For example, volume 30 gives 0.7 on deck 1 and 0.3
					// on deck 2.
					service.player1.setVolume((100 - service.volume) * 0.01f,
							(100 - service.volume) * 0.01f);
					service.player1.holdStart = service.player1.getDuration();
					service.player1.holdEnd = 0;
					service.player1.seekTarget = 0;
					service.player1.seekThreshold = 0;
					service.player1.playbackRate = 1;
					// Drops the previous track's waveform data until AudioData.load replaces it.
					service.trackData1 = null;
				} else {
					// Stage -1 makes onProgressUpdate send a what-4 message. The stage 1 at 100
					// percent that follows is still published, so the service records the track
					// even though no player was made.
					publishProgress(new Integer[] { -1,
							0 });

				}

				progress = 100;
				publishProgress(new Integer[] { stage, progress });
			} else if (track.deck == 2) {
				if (service.player2 != null) {
					service.player2.stopPlayback();
				}

				progress = 60;
				publishProgress(new Integer[] { stage, progress });

				if (service.player2 != null) {
					service.player2.release();
				}
				service.player2 = TrackFactory.getInstance().create(
						service.getApplicationContext(), track.path, track.mimeType,
						track.deck);

				progress = 80;
				publishProgress(new Integer[] { stage, progress });

				if (service.player2 != null) {
					service.player2.setWaveformListener(service.recorder);
					service.player2.setCompletionListener(service);
					service.player2.setVolume(service.volume * 0.01f, service.volume
							* 0.01f);
					service.player2.holdStart = service.player2.getDuration();
					service.player2.holdEnd = 0;
					service.player2.seekTarget = 0;
					service.player2.seekThreshold = 0;
					service.player2.playbackRate = 1;
					service.trackData2 = null;
				} else {
					publishProgress(new Integer[] { -1,
							0 });

				}

				progress = 100;
				publishProgress(new Integer[] { stage, progress });
			}

			// With pref_enableWF off (it defaults to on), the load returns 1 here. Stage 3 is then
			// never published and the player's bpm is not set, but onPostExecute still sends its
			// what-0 message.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
					service.getApplicationContext());
			if (prefs != null && !prefs.getBoolean("pref_enableWF", true)) {
				return new Long(1);
			}
			// A failure returns null, which keeps onPostExecute from sending the what-0 message.
			try {
				if (track.deck == 1) {
					service.trackData1 = AudioData.load(
							track.path, progressListener);
				} else if (track.deck == 2) {
					service.trackData2 = AudioData.load(
							track.path, progressListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;

			}

			stage = 3;
			progress = 50;
			publishProgress(new Integer[] { stage, progress });
			try {
				// Data is passed to the service only while keepLoading is true. onPreExecute sets
				// keepLoading, and LoadProgressListener returns it.
				if (track.deck == 1
						&& service.keepLoading) {
					service.setTrackData1(service.trackData1);
				} else if (track.deck == 2
						&& service.keepLoading) {
					service.setTrackData2(service.trackData2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;

			}
		}

		stage = 3;
		progress = 100;
		publishProgress(new Integer[] { stage, progress });
		result = new Long(1);
		return result;
	}

	@Override
	protected final Object doInBackground(Object... values) {
		return loadDisc();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Long lResult = (Long) result;
		if (track != null) {
			if (track.deck == 1) {
				service.switching1 = false;
				AnalyticsTracker.getInstance(
						service.getApplicationContext()).sendTiming(
						System.currentTimeMillis() - service.loadStart1,
						"Load_disc_1");
			} else if (track.deck == 2) {
				service.switching2 = false;
				AnalyticsTracker.getInstance(
						service.getApplicationContext()).sendTiming(
						System.currentTimeMillis() - service.loadStart2,
						"Load_disc_2");
			}
		}
		if (lResult != null && service.messenger != null) {
			try {
				service.messenger.send(Message.obtain(null,
						0, track.deck, 0));
			} catch (RemoteException e) {
				e.printStackTrace();

			}

		}

	}

	@Override
	protected final void onPreExecute() {
		if (track != null) {
			if (track.deck == 1) {
				service.loadStart1 = System.currentTimeMillis();
				service.deck1Playing = false;
			} else if (track.deck == 2) {
				service.loadStart2 = System.currentTimeMillis();
				service.deck2Playing = false;
			}
		}
		if (service.messenger != null) {
			try {
				service.messenger.send(Message.obtain(null,
						3, track.deck, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Restarts LoadProgressListener's 100 ms throttle from the start of this load.
		service.lastProgressTime = System.currentTimeMillis();
		service.keepLoading = true;

		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// The cast holds because every publishProgress call here passes an Integer array, which
		// arrives as the varargs array itself.
		Integer[] progress = (Integer[]) values;
		if (track != null) {
			if (service.messenger != null
					&& progress[0] == -1) {
				try {
					service.messenger.send(Message.obtain(null,
							4, track.deck, 0));
				} catch (RemoteException e) {
					e.printStackTrace();

				}

			}

			// Stage 1 at 100 percent means the deck's player was replaced, so the track is stored
			// on the service and a what-2 message is sent.
			if (progress[0] == 1
					&& progress[1] == 100) {

				if (track.deck == 1) {
					service.track1 = track;
				} else if (track.deck == 2) {
					service.track2 = track;
				}

				if (service.messenger != null) {
					try {
						service.messenger.send(Message.obtain(
								null, 2, track.deck, 0));
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}

			// Stage 3 at 100 percent is published last, after any hand-off of waveform data, so
			// the bpm from getBpm1 or getBpm2 is copied onto the player before the what-5 message.
			if (progress[0] == 3
					&& progress[1] == 100) {
				if (track.deck == 1) {
					if (service.player1 != null) {
						service.player1.bpm = service.getBpm1();
					}
				} else if (track.deck == 2) {
					if (service.player2 != null) {
						service.player2.bpm = service.getBpm2();
					}
				}
				if (service.messenger != null) {
					try {
						service.messenger.send(Message.obtain(
								null, 5, track.deck,
								0));
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}

			}

		}

	}
}
