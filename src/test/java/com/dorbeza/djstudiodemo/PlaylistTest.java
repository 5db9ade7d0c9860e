/*
 * Drives the playlist through the turntable screen's option panels and checks the service's queue
 * after each step, then checks that a saved playlist comes back after the service is rebuilt. Each
 * row action opens the row's popup menu and fires the chosen item's listener directly, then lets
 * the host settle before the queue is read. The names helper writes the queue as name followed by
 * deck number, so an expected string such as "a.wav2 c.wav2" pins both the order and each track's
 * deck.
 */
package com.dorbeza.djstudiodemo;

import static com.dorbeza.djstudiodemo.AutomixTest.audio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudio.utils.TimeFormatter;
import com.dorbeza.djstudio.views.OptionPanelView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static String names(TurnTableService service) {
        StringBuilder sb = new StringBuilder();
        // Joins each queued track's name with its deck number, space separated; an empty playlist
        // gives the empty string after trim.
        for (Track t : service.playlist) sb.append(t.name).append(t.deck).append(' ');
        return sb.toString().trim();
    }

    /** Opens the actions of a row of the panel's playlist and picks one. */
    private static void rowAction(Host host, OptionPanelView panel, int row, int action) {
        ListView list = (ListView) panel.findViewById(R.id.list_playlist);
        // Builds a new row view from the adapter instead of reading a child of the list; clicking
        // that row's spinner view is what shows the popup.
        list.getAdapter().getView(row, null, list).findViewById(R.id.adapterSpinner).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the menu item's click listener through the shadow rather than tapping a shown
        // menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        host.settle(300);
    }

    @Test
    public void thePanelAddsMovesRemovesPlaysAndClearsQueuedTracks() throws Exception {
        Host host = new Host();
        TwinTurnTableActivity tta = host.start(TwinTurnTableActivity.class, new Intent());
        TurnTableService service = host.service();
        // The add button opens the browser for the panel's deck; it adds as its "add to playlist" does.
        tta.optionPanel2.findViewById(R.id.btn_pl_add).performClick();
        Intent browse = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser is asked with request code 2, the deck of the panel whose button was
        // clicked.
        assertEquals(2, browse.getIntExtra("requestCode", 0));
        for (String name : new String[] {"a.wav", "b.wav", "c.wav"}) {
            Track t = TimeFormatter.readTrack(host.app, new File(audio(name)));
            // Added straight to the service with deck 2, as the browser's add would.
            t.deck = 2;
            service.addToPlaylist(t);
        }
        // Panel 1 is shown and used below; it lists the same service playlist, so the rows added
        // for deck 2 appear there.
        tta.optionLayout1.setVisibility(View.VISIBLE);
        // Moving row 1 up swaps it with row 0: a b c becomes b a c.
        rowAction(host, tta.optionPanel1, 1, R.id.pl_move_up);
        assertEquals("b.wav2 a.wav2 c.wav2", names(service));
        rowAction(host, tta.optionPanel1, 0, R.id.pl_move_down);
        assertEquals("a.wav2 b.wav2 c.wav2", names(service));
        rowAction(host, tta.optionPanel1, 2, R.id.pl_move_down); // the last row stays last
        assertEquals("a.wav2 b.wav2 c.wav2", names(service));
        rowAction(host, tta.optionPanel1, 1, R.id.pl_remove);
        assertEquals("a.wav2 c.wav2", names(service));
        // Play loads the row's track on the panel's deck.
        rowAction(host, tta.optionPanel1, 1, R.id.pl_play);
        // Playing a row also takes it out of the queue, leaving only a.wav.
        assertEquals("a.wav2", names(service));
        // Polls, since the deck receives the track some time after the click.
        assertTrue(AutomixTest.until(host, () -> service.track1.path != null && service.track1.path.endsWith("c.wav")));
        tta.optionPanel1.findViewById(R.id.btn_pl_clear).performClick();
        assertEquals(0, service.playlist.size());
        // The panel's adapter is emptied along with the service's list.
        assertEquals(0, ((ListView) tta.optionPanel1.findViewById(R.id.list_playlist)).getAdapter().getCount());
    }

    @Test
    public void thePlaylistIsKeptAcrossRestarts() throws Exception {
        Host host = new Host();
        TurnTableService service = host.service();
        Track a = TimeFormatter.readTrack(host.app, new File(audio("a.wav")));
        a.deck = 2;
        service.addToPlaylist(a);
        File gone = new File(audio("gone.wav"));
        // This track gets no deck, so it stays 0; its file is deleted only after the save.
        service.addToPlaylist(TimeFormatter.readTrack(host.app, gone));
        service.addToPlaylist(TimeFormatter.readTrack(host.app, new File(audio("b.mp3"))));
        service.savePlaylist();
        // Destroying the service and clearing the host's reference lets the next host.service()
        // build a new one that reads the saved playlist.
        host.service.destroy();
        host.service = null;
        // A file deleted since is left out; the others stay in their order.
        assertTrue(gone.delete());
        // b.mp3 had no deck set, so it shows as 0.
        assertEquals("a.wav2 b.mp30", names(host.service()));
        // Cleared without an explicit save, the next service still comes up with nothing queued.
        host.service().playlist.clear();
        host.service.destroy();
        host.service = null;
        assertEquals("", names(host.service()));
    }
}
