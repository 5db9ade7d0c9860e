/*
 * Pauses both decks and clears the service's deck1Playing and deck2Playing flags when the phone
 * rings or a call goes off-hook.
 */
package com.dorbeza.djstudio.service;

import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
	final TurnTableService service;

	CallStateListener(TurnTableService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (service.player1 != null) {
				service.player1.pause();
			}
			service.deck1Playing = false;
			if (service.player2 != null) {
				service.player2.pause();
			}
			service.deck2Playing = false;

			break;
		case TelephonyManager.CALL_STATE_RINGING:
			if (service.player1 != null) {
				service.player1.pause();
			}
			service.deck1Playing = false;
			if (service.player2 != null) {
				service.player2.pause();
			}
			service.deck2Playing = false;

			break;
		default:
			break;
		}

		// This runs after every state change, idle included, and sends two what-0 messages with
		// arg1 1 and then 2. These are the same what and arg1 values that LoadDiscTask sends after
		// a deck load.
		if (service.messenger != null) {
			try {
				service.messenger.send(Message.obtain(null,
						0, 1, 0));
				service.messenger.send(Message.obtain(null,
						0, 2, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
}
