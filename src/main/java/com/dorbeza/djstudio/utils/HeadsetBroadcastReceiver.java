package com.dorbeza.djstudio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

import com.dorbeza.djstudio.service.TurnTableService;

/**
 * Registered by TurnTableService for HEADSET_PLUG: pulling the headset out pauses both decks, and
 * the screen is told to refresh them.
 */
public class HeadsetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra("state", 1) != 0 || !(context instanceof TurnTableService)) return;
		TurnTableService service = (TurnTableService) context;
		if (service.player1 != null) service.player1.pause();
		service.deck1Playing = false;
		if (service.player2 != null) service.player2.pause();
		service.deck2Playing = false;
		if (service.messenger != null) {
			try {
				service.messenger.send(Message.obtain(null, 0, 1, 0));
				service.messenger.send(Message.obtain(null, 0, 2, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
