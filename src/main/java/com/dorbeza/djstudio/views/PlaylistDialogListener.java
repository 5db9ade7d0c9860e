package com.dorbeza.djstudio.views;

import android.content.DialogInterface;

/**
 * Dialog version of the playlist entry actions, saving and redrawing after each one.
 */
final class PlaylistDialogListener implements android.content.DialogInterface.OnClickListener {
	final OptionPanelView panel;
	private final int index;
	
	PlaylistDialogListener(OptionPanelView view, int index)
	{
		panel = view;
		this.index = index;
	}
	
    @Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// which is the chosen item: 0 play, 1 up, 2 down, 3 remove. Any other value does
		// nothing.
		switch(which) {
		case 0:
			// Play this track
			if(panel.turnTableService != null) {
				panel.turnTableService.playQueuedAt(index, panel.deckIndex);
				panel.turnTableService.savePlaylist();
			}
			panel.refreshPlaylist();
			break;
		case 1:
			// Move up
			panel.turnTableService.moveUp(index);
			panel.turnTableService.savePlaylist();
			panel.refreshPlaylist();
			break;
		case 2:
			// Move down
			panel.turnTableService.moveDown(index);
			panel.turnTableService.savePlaylist();
			panel.refreshPlaylist();
			break;
		case 3:
			// Remove
			panel.turnTableService.removeFromPlaylist(index);
			panel.turnTableService.savePlaylist();
			panel.refreshPlaylist();
			break;
		}
	}
}
