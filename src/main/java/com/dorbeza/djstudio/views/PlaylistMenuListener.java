/*
 * Runs the popup-menu action chosen for one playlist entry, whose position is fixed when the
 * listener is built.
 */
package com.dorbeza.djstudio.views;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorbeza.djstudiodemo.R;

final class PlaylistMenuListener implements PopupMenu.OnMenuItemClickListener {
	final OptionPanelView panel;
	private final int index;
	
	PlaylistMenuListener(OptionPanelView view, int index)
	{
		panel = view;
		this.index = index;
	}
	
    @Override
	public final boolean onMenuItemClick(MenuItem menuItem)
	{
		switch(menuItem.getItemId()) {
		case R.id.pl_play:
			// Plays the entry on this panel's deck and saves the playlist when a service is bound;
			// the list is redrawn either way.
			if(panel.turnTableService != null) {
				panel.turnTableService.playQueuedAt(index, panel.deckIndex);
				panel.turnTableService.savePlaylist();
			}
			panel.refreshPlaylist();
			return true;
		case R.id.pl_move_up:
			panel.turnTableService.moveUp(index);
			panel.turnTableService.savePlaylist();
			panel.refreshPlaylist();
			return true;
		case R.id.pl_move_down:
			panel.turnTableService.moveDown(index);
			panel.turnTableService.savePlaylist();
			panel.refreshPlaylist();
			return true;
		case R.id.pl_remove:
			panel.turnTableService.removeFromPlaylist(index);
			panel.turnTableService.savePlaylist();
			panel.refreshPlaylist();
			return true;
		}
		// Returning true marks the click as handled; an unknown item id returns false so other
		// handlers may act.
		return false;
	}
}
