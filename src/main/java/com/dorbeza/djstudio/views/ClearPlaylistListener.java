/*
 * Empties the service's playlist on click and redraws the panel's list; it does nothing while no
 * service is bound.
 */
package com.dorbeza.djstudio.views;

import android.view.View;

final class ClearPlaylistListener implements View.OnClickListener{
	final OptionPanelView panel;
	
	ClearPlaylistListener(OptionPanelView view)
	{
		panel = view;
	}
	
    @Override
	public final void onClick(View view)
	{
		if(panel.turnTableService != null) {
			panel.turnTableService.playlist.clear();
			panel.refreshPlaylist();
		}
	}
}
