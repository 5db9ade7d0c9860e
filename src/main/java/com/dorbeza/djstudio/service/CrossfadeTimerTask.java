package com.dorbeza.djstudio.service;

import java.util.TimerTask;

final class CrossfadeTimerTask extends TimerTask {
	final TurnTableService service;

	CrossfadeTimerTask(TurnTableService service) {
		super();
		this.service = service;
	}

	@Override
	public final void run() {
		// A fade starts when a deck is inside the last getFadeDuration() of its duration but not yet in
		// the final half of that window. Example: duration 200000 and fadeDuration 10000 trigger between
		// positions 190001 and 194999. Deck 1 is checked first. isFading blocks further fades
		// until SpeedRampTask clears it.
		if (service.crossfadeEnabled && !TurnTableService.isFading) {
			if (service.player1 != null
					&& (service.player1.getDuration() - service.player1.getPosition()) < service
							.getFadeDuration()
					&& service.player1.getPosition() < (service.player1.getDuration() - (service
							.getFadeDuration() / 2))) {
				service.startFade(true, service.getVolume());
				TurnTableService.isFading = true;
			} else if (service.player2 != null
					&& (service.player2.getDuration() - service.player2.getPosition()) < service
							.getFadeDuration()
					&& service.player2.getPosition() < (service.player2.getDuration() - (service
							.getFadeDuration() / 2))) {
				service.startFade(false, service.getVolume());
				TurnTableService.isFading = true;
			}
		}
	}
}
