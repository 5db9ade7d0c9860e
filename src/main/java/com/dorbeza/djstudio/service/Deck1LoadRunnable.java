/*
 * When run, starts a LoadDiscTask for the track and keeps it in the service's loaderTask1; the
 * deck that is actually loaded follows track.deck.
 */
package com.dorbeza.djstudio.service;

import com.dorbeza.djstudio.model.Track;

final class Deck1LoadRunnable implements Runnable {
	final TurnTableService service;
	private final Track track;

	Deck1LoadRunnable(TurnTableService service, Track track) {
		super();
		this.service = service;
		this.track = track;
	}

	@Override
	public final void run() {
		service.loaderTask1 = new LoadDiscTask(service, track)
				.execute(new Void[0]);
	}
}
