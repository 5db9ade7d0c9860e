/*
 * Tests the file browser under Robolectric against a small music folder on external storage that
 * storage() builds before each test, with artist, album and genre tags faked through the metadata
 * retriever shadow. Each test reaches the browser either from a deck's jog load button on the
 * turntable screen or by starting it directly with a stored navigation item. It then moves through
 * lists by tapping texts and reads the rows and the detail pane back as joined strings. Loading a
 * song is checked from the browser's result through to the service's deck track; other tests check
 * folder counts, tag lists, playlist additions and what the browser remembers between openings.
 */
package com.dorbeza.djstudiodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorbeza.djstudio.model.FileEntry;
import com.dorbeza.djstudio.model.Track;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Built once per test instance, so every test works on the same Music path under Robolectric's
     * external storage.
     */
    final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    Host host;

    @Before
    public void storage() throws Exception {
        new File(music, "Old").mkdirs();
        // Files.copy has no replace option here and throws if the target already exists. Only
        // these two copies hold real audio; notes.txt has no supported extension, .hidden.mp3
        // starts with a dot, and Old/gone.mp3 is an empty file in a subfolder. The folder and
        // playlist tests rely on what is and isn't listed among these.
        Files.copy(Paths.get("src/test/resources/audio/test.mp3"), new File(music, "love song.mp3").toPath());
        Files.copy(Paths.get("src/test/resources/audio/test.wav"), new File(music, "beat.wav").toPath());
        new File(music, "notes.txt").createNewFile();
        new File(music, ".hidden.mp3").createNewFile();
        new File(music, "Old/gone.mp3").createNewFile();
        // love song.mp3 gets no tags, so it appears as an unknown artist and album in the tag
        // lists, next to these two tagged files.
        tag("beat.wav", "Lovers", "Nights", "House");
        tag("Old/gone.mp3", "Band", "Days", "House");
        host = new Host();
        host.app.getSharedPreferences("database", Context.MODE_PRIVATE).edit().putBoolean("", true).commit();
    }

    private void tag(String file, String artist, String album, String genre) {
        // The metadata is keyed by absolute path, so the app must open the same absolute path for
        // the shadow retriever to return these values.
        String path = new File(music, file).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
    }

    /** Starts the app and taps the load button of a deck's jog wheel: the bottom right of its disc. */
    private BrowserActivity loadButton(int deck) {
        // Only the first call goes through the splash; the 3000 ms settle gives it time to hand
        // over to the turntable screen before the jog view is looked up.
        if (host.stack.isEmpty()) {
            host.start(SplashActivity.class, new Intent());
            host.settle(3000);
        }
        // Deck 2's disc is not the one shown at first; this button switches the disc switcher to
        // it, as ControlsTest also checks.
        if (deck == 2) host.tap("side_right_btn");
        View jog = host.current().findViewById(deck == 1 ? R.id.view_jog_1 : R.id.view_jog_2);
        // The text after '@' is a point inside the view: half the width and height plus 100 px,
        // below and right of the centre. For a 400 x 400 jog that gives "300x300".
        host.tap((deck == 1 ? "view_jog_1@" : "view_jog_2@") + (jog.getWidth() / 2 + 100) + "x" + (jog.getHeight() / 2 + 100));
        // The cast fails the test if the tap did not bring up the browser.
        return (BrowserActivity) host.current();
    }

    private BrowserActivity browser(int navItem) {
        // The browser restores this stored navigation item when it starts, so a test can open it
        // straight on folders, artists or albums.
        host.app.getSharedPreferences("explorer", 0).edit().putInt("nav_item", navItem).commit();
        // Request code 2 is what deck 2's load button sends, as the first test checks.
        return host.start(BrowserActivity.class, new Intent().putExtra("requestCode", 2));
    }

    /** Picks a list of the action bar's navigation: 0 folders, 1 songs, 2 artists, 3 albums, 4 genres. */
    private void nav(BrowserActivity browser, int item) {
        browser.getSupportActionBar().setSelectedNavigationItem(item);
        host.settle(100);
    }

    private static String rows(BrowserActivity browser) {
        StringBuilder sb = new StringBuilder();
        // Each row view is built fresh with no parent, so the texts are what the adapter binds for
        // that item and do not depend on the list's layout.
        ListAdapter adapter = browser.explorerFragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            for (int id : new int[] {R.id.adapterTitle, R.id.adapterArtiste, R.id.adapterAlbum}) {
                // Title and artist are followed by a comma and the album by '|': two rows give
                // "a,b,c|d,e,f|". Folder rows bind empty artist and album texts, giving "name,,|".
                sb.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.adapterAlbum ? "|" : ",");
            }
        }
        return sb.toString();
    }

    /** The shown texts of the detail pane. */
    private static String detail(BrowserActivity browser) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] {R.id.detail_title, R.id.detail_files, R.id.detail_artist, R.id.detail_album}) {
            TextView text = (TextView) browser.findViewById(id);
            // Fields that are not VISIBLE are skipped, while a visible but empty field still adds
            // '|', so "love song.mp3|Unknown artist||" is three shown fields with an empty last
            // one.
            if (text.getVisibility() == View.VISIBLE) sb.append(text.getText()).append('|');
        }
        return sb.toString();
    }

    private void assertLoadedOn(int deck, String path, BrowserActivity browser) {
        // The browser must finish with RESULT_OK and the chosen path under "data", which the
        // turntable's onActivityResult reads.
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(path, shadowOf(browser).getResultIntent().getStringExtra("data"));
        assertTrue(host.current() instanceof TwinTurnTableActivity);
        // The deck loads after the result arrives, so the service's track is checked only after
        // this settle.
        host.settle(3000);
        assertEquals(path, (deck == 1 ? host.service().track1 : host.service().track2).path);
    }

    @Test
    public void songFoundByFolderIsLoadedOnTheAskedDeck() {
        BrowserActivity browser = loadButton(2);
        assertEquals(2, browser.getIntent().getIntExtra("requestCode", 0));
        host.tap("SD card");
        host.tap("Music");
        host.tap("love song.mp3");
        // Opened from the folder list, an untagged song shows its file name and a default artist
        // text, unlike the "<unknown>" texts the search list shows for the same file.
        assertEquals("love song.mp3|Unknown artist||", detail(browser));
        host.tap("long:love song.mp3");
        host.tap("Load on deck");
        assertLoadedOn(2, new File(music, "love song.mp3").getAbsolutePath(), browser);
    }

    @Test
    public void theResultReachesTheTurntableAfterTheSettingsWereOpenedAndClosed() {
        // Opening and closing the settings first checks that the turntable screen still receives
        // the browser's result afterwards.
        host.start(SplashActivity.class, new Intent());
        host.settle(3000);
        host.tap("btn_settings");
        host.tap("back");
        BrowserActivity browser = loadButton(1);
        host.tap("App folder");
        host.tap("samples");
        host.tap("long:kick.wav");
        host.tap("Load on deck");
        // kick.wav sits in djstudio/samples next to Music; storage() never creates it, so the app
        // itself must have placed it there.
        assertLoadedOn(1, new File(music.getParent(), "djstudio/samples/kick.wav").getAbsolutePath(), browser);
    }

    @Test
    public void songFoundBySearchIsLoadedOnTheAskedDeck() {
        BrowserActivity browser = loadButton(1);
        // The query is upper case, yet both rows match: beat.wav through its artist Lovers and
        // love song through its title.
        host.tap("menu_search=LOVE");
        // By title or by artist; the samples the app put in storage do not match.
        assertEquals("beat,Lovers,Nights|love song,<unknown>,<unknown>|", rows(browser));
        host.tap("love song");
        assertEquals("love song|<unknown>|<unknown>|", detail(browser));
        // Clicking the second row's spinner view brings up the same "Load on deck" action as a
        // long tap.
        browser.explorerFragment.getListView().getChildAt(1).findViewById(R.id.adapterSpinner).performClick();
        host.tap("Load on deck");
        assertLoadedOn(1, new File(music, "love song.mp3").getAbsolutePath(), browser);
    }

    @Test
    public void foldersListVisibleFoldersAndSupportedFilesWithTheirCounts() throws Exception {
        // A dotted file at the storage root; the root's detail still counts only Music and
        // djstudio.
        assertTrue(new File(music.getParent(), ".hidden").createNewFile());
        BrowserActivity browser = browser(0);
        host.tap("SD card");
        assertEquals(music.getParentFile().getName() + "|2 file(s)|", detail(browser)); // Music and djstudio
        host.tap("Music");
        ArrayList<String> names = new ArrayList<>();
        ListAdapter adapter = browser.explorerFragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            FileEntry e = (FileEntry) adapter.getItem(i);
            names.add(e.type + ":" + e.name + ":" + e.summary);
        }
        names.sort(null);
        // Sorting the type:name:summary strings makes the check independent of list order. Old
        // counts its one file; the empty text file and the hidden file are absent.
        assertEquals("[0:Old:1 file(s), 3:null:null, 4:beat.wav:null, 4:love song.mp3:null]", names.toString());
        // The adapter's first item is the entry pointing back to Music's parent folder.
        assertEquals(music.getParent(), ((FileEntry) adapter.getItem(0)).path);
        assertEquals("Music|3 file(s)|", detail(browser));
        // Reopened on that folder, the browser shows the same count.
        browser.finish();
        host.settle(100);
        browser = browser(0);
        assertEquals("Music|3 file(s)|", detail(browser));
        host.tap("Samples folder");
        assertEquals("samples|4 file(s)|", detail(browser));
        host.tap("App folder");
        assertEquals("djstudio|1 file(s)|", detail(browser));
    }

    @Test
    public void artistsAlbumsAndGenresListTheirSongs() throws Exception {
        // A red cover goes into love song's tag so the album detail below can be checked by a
        // pixel.
        DeckLoadTest.redCover(new File(music, "love song.mp3"));
        BrowserActivity browser = browser(2);
        String artists = "<unknown>,,2 album(s)|Band,,1 album(s)|Lovers,,1 album(s)|";
        assertEquals(artists, rows(browser));
        // An artist row is not a file, so a long tap must open no popup menu.
        host.tap("long:Lovers"); // an artist is no file: no file actions
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        host.tap("Lovers");
        assertEquals("beat,Lovers,Nights|", rows(browser));
        assertEquals("Lovers|1 album(s)|", detail(browser));
        // Back from an artist's songs must restore the same artist list, not close the browser.
        browser.onBackPressed();
        host.settle(100);
        assertEquals(artists, rows(browser));
        nav(browser, 3);
        // An album's detail shows the album's cover: Music's untagged album holds love song's.
        host.tap("<unknown>");
        // The cover is read after a 500 ms settle, which lets the detail pane set its artwork
        // first.
        host.settle(500);
        ImageView art = (ImageView) browser.findViewById(R.id.detail_artwork);
        // 0xFFFF0000 is opaque red, the colour redCover wrote; (5, 5) lies inside the picture.
        assertEquals(0xFFFF0000, ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(5, 5));
        // The album list is picked again to leave the song list of the untagged album.
        nav(browser, 3);
        host.tap("Days");
        assertEquals("gone,Band,Days|", rows(browser));
        nav(browser, 4);
        // Both tagged files share the genre House, so it is the only genre row.
        assertEquals("House,,|", rows(browser));
        host.tap("House");
        // A genre's songs come from any folder: gone.mp3 from Old and beat.wav from Music.
        assertEquals("gone,Band,Days|beat,Lovers,Nights|", rows(browser));
    }

    @Test
    public void addSongAndAddFolderReachThePlaylist() {
        BrowserActivity browser = browser(0);
        host.tap("SD card");
        host.tap("long:Music");
        host.tap("Add folder to playlist");
        assertEquals("Folder added to the playlist", ShadowToast.getTextOfLatestToast());
        host.tap("Music");
        host.tap("long:beat.wav");
        host.tap("Add to playlist");
        assertEquals("Song added to the playlist", ShadowToast.getTextOfLatestToast());
        ArrayList<String> added = new ArrayList<>();
        for (Track t : host.service().playlist) added.add(new File(t.path).getName() + "@" + t.deck);
        added.sort(null);
        // The folder's own files only, not those of its subfolders.
        assertEquals("[beat.wav@2, beat.wav@2, love song.mp3@2]", added.toString());
    }

    @Test
    public void navigationAndFolderAreRememberedAndHomeGoesBack() {
        BrowserActivity browser = loadButton(1);
        nav(browser, 3);
        // "Turntables" must close the browser and bring back the turntable screen.
        host.tap("Turntables");
        assertTrue(browser.isDestroyed());
        assertTrue(host.current() instanceof TwinTurnTableActivity);
        browser = loadButton(1);
        // Reopened through the load button, the browser restores the albums item it was left on.
        assertEquals(3, browser.getSupportActionBar().getSelectedNavigationIndex());
        // Album rows show album, artist and song count: two untagged albums, with 1 and 4 songs,
        // then Days and Nights.
        assertEquals("<unknown>,<unknown>,1 song(s)|<unknown>,<unknown>,4 song(s)|Days,Band,1 song(s)|Nights,Lovers,1 song(s)|", rows(browser));
        host.tap("SD card");
        host.tap("Music");
        browser.finish();
        host.settle(100);
        browser = loadButton(1);
        // After the folder list was opened on Music and the browser closed, reopening shows
        // Music's files; love song.mp3 has empty artist and album texts.
        assertTrue(rows(browser).contains("|love song.mp3,,|"));
    }
}
