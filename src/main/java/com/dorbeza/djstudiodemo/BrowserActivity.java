/*
 * Media browser that shows either the device file system or MediaStore songs, albums, artists and
 * genres in the explorer fragment, with the detail fragment showing the current item. Action-bar
 * list navigation sets navItem, and applyNavigation turns it into a directory listing or a restart
 * of one of the numbered cursor loaders. onCreateLoader builds the query for that id, and
 * onLoadFinished hands every result to the one shared songAdapter. Column and genre filters
 * restart loaders 5 and 6 and set filterActive, so Back first returns to the current navigation
 * view. addToPlaylist puts a file, or the files directly inside a folder, on the turntable
 * service's playlist, tagged with the deck given as requestCode.
 */
package com.dorbeza.djstudiodemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Genres;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dorbeza.djstudio.adapter.FileListAdapter;
import com.dorbeza.djstudio.adapter.LibraryCursorAdapter;
import com.dorbeza.djstudio.listener.FileActionListener;
import com.dorbeza.djstudio.model.FileEntry;
import com.dorbeza.djstudio.model.Track;
import com.dorbeza.djstudio.fragments.DetailFragment;
import com.dorbeza.djstudio.fragments.ExplorerFragment;
import com.dorbeza.djstudio.utils.AnalyticsTracker;
import com.dorbeza.djstudio.utils.TimeFormatter;

import java.io.File;
import java.util.ArrayList;

public class BrowserActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks, ActionBar.OnNavigationListener,
		FileActionListener {
	ExplorerFragment explorerFragment;
	DetailFragment detailFragment;
	SharedPreferences prefs;
	LibraryCursorAdapter songAdapter;
	private int requestCode = 0; // Which deck to load sample onto.
	/**
	 * Action-bar list position, judged by what applyNavigation starts: 0 file system, 1 songs
	 * (loader 0), 2 artists, 3 albums, 4 genres. It is saved under nav_item.
	 */
	private int navItem = 3;
	/**
	 * True while a view from filterBySelection or showGenre is shown, so onBackPressed restores
	 * the navigation view instead of leaving the activity.
	 */
	boolean filterActive = false;

	private final boolean enabled = false;

	private static final String[] ARTIST_PROJECTION = { Artists._ID,
			Artists.ARTIST, Artists.NUMBER_OF_ALBUMS, Artists.NUMBER_OF_TRACKS };

	private static final String[] ALBUM_PROJECTION = { Albums._ID,
			Albums.ALBUM, Albums.ARTIST, Albums.NUMBER_OF_SONGS,
			Albums.ALBUM_ART };

	private static final String[] GENRE_PROJECTION = { Genres._ID, Genres.NAME };

	/**
	 * The last entry is the content URI wrapped in double quotes, placed in the projection instead
	 * of a column name.
	 */
	private static final String[] INTERNAL_SONG_PROJECTION = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.MIME_TYPE,
			"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"" };

	private static final String[] EXTERNAL_SONG_PROJECTION = { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.MIME_TYPE,
		"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"" };
	
	private static final String[] SONG_PROJECTION = { MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.ALBUM_ID, 
		MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.MIME_TYPE};

	/**
	 * Builds a song query that always has _DATA LIKE '%' and, for a non-empty filter, also matches
	 * it anywhere in title, artist or album. Example: filter abc gives "((_DATA LIKE ?) AND
	 * ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))" with args %, %abc%, %abc%, %abc%. A
	 * null or empty filter leaves "(_DATA LIKE ?)" with the single arg %.
	 */
	private Loader<Cursor> createSearchLoader(Uri uri, String[] projection,
			String filter, boolean showMp3Only, String sortKey) {
		String selection = null;
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selection = "(_DATA LIKE ?)"; // Matches all paths
		selectionArgs.add("%");
		if (filter != null && filter.length() > 0) {
			selection = "((_DATA LIKE ?)";
			selection += " AND (";
			String compare = "(TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?))";

			selectionArgs.add("%" + filter + "%");
			selectionArgs.add("%" + filter + "%");
			selectionArgs.add("%" + filter + "%");
			selection += compare;
			selection += ")";
		}
		String[] selectionArgArray = new String[selectionArgs.size()];

		selectionArgArray = selectionArgs.toArray(selectionArgArray);
		return new CursorLoader(this, uri,
				projection, selection, selectionArgArray, sortKey);
	}

	/**
	 * Resets filterActive, shows the view for navItem, and stores navItem so onCreate can restore
	 * it. Loader-backed items clear the detail pane, and restartLoader replaces any running query
	 * with the same id. A navItem outside 0 to 4 changes no view but is still saved.
	 */
	private void applyNavigation() {
		filterActive = false;
		switch (navItem) {
		case 0:
			// Show the last browsed folder, with its detail
			String defaultPath = prefs.getString("default_path", "/");
			listDirectory(defaultPath);
			break;
		// Position 3 starts loader 3 (albums). The cases below map position 1 to loader 0
		// (external songs, default sort, empty filter), 4 to genres and 2 to artists.
		case 3: {
			explorerFragment.setListAdapter(songAdapter);
			Bundle bundle = new Bundle();
			bundle.putString("filter", "");
			getSupportLoaderManager().restartLoader(3, bundle, this);
			detailFragment.showItem(null);
			break;
		}
		case 1: {
			explorerFragment.setListAdapter(songAdapter);
			Bundle bundle = new Bundle();
			bundle.putString("filter", "");
			bundle.putString("sortby", MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
			getSupportLoaderManager().restartLoader(0, bundle, this);
			detailFragment.showItem(null);
			break;
		}
		case 4: {
			explorerFragment.setListAdapter(songAdapter);
			Bundle bundle = new Bundle();
			bundle.putString("filter", "");
			getSupportLoaderManager().restartLoader(4, bundle, this);
			detailFragment.showItem(null);
			break;
		}
		case 2: {
			explorerFragment.setListAdapter(songAdapter);
			Bundle bundle = new Bundle();
			bundle.putString("filter", "");
			getSupportLoaderManager().restartLoader(2, bundle, this);
			detailFragment.showItem(null);
			break;
		}

		}

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("nav_item", navItem);
			editor.commit();
		}
	}
	
	/**
	 * Shows path as FileEntry rows in a new FileListAdapter: a type 3 parent row unless path is
	 * the root, then each visible subfolder (type 0) and each visible supported file (type 4), in
	 * listFiles order. Example: /music holding a.mp3, .hidden and sub/ gives rows for /, a.mp3 and
	 * sub, with 2 file(s) in the detail pane if a.mp3 is a supported format. A path that is not a
	 * directory yields only the parent row, and a null path does nothing.
	 */
	private void listDirectory(String path)
	{
		if (path != null)
		{
			File file = new File (path);
			ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
			// The root gets no back entry, since File.getParent returns null for it.
			if (!path.equals("/"))
			{
				// Entry leading to the parent folder
				FileEntry backEntry = new FileEntry();
				backEntry.type = 3;
				backEntry.path = file.getParent();
				entries.add(backEntry);
			}
			
			
			if (file.isDirectory())
			{
				// Counts the same children the loop below lists, so the summary equals the row
				// count without the parent row.
				File [] dirList = file.listFiles();
				FileEntry folderEntry = new FileEntry();
				int entryCount = 0;
				if (dirList != null) {
					for (int i = 0; i < dirList.length;i++) {
						File dirEntry = dirList[i];
						if (!dirEntry.isHidden() && 
								(dirEntry.isDirectory() || 
							TimeFormatter.isSupportedFormat(dirEntry.getAbsolutePath()))) {
							entryCount++;
						}
					}
				}
				folderEntry.summary = (entryCount) + " file(s)";
				folderEntry.name = file.getName();
				folderEntry.type = 0;
				folderEntry.path = file.getAbsolutePath();
				showDetail(folderEntry);
			}
			
			
			// listFiles returns null when path is not a readable directory, which leaves only the
			// parent row and skips saving default_path.
			File[] files = file.listFiles();
			if (files != null) {
				
				for (int i = 0; i < files.length; i++)
				{
					File child = files[i];
					if(!child.isHidden() && 
							(child.isDirectory() || 
							TimeFormatter.isSupportedFormat(child.getAbsolutePath())))
					{
						FileEntry entry = new FileEntry();
						entry.name = child.getName();
						entry.path = child.getAbsolutePath();
						// A subfolder's summary counts only its own direct visible entries; the
						// count is not recursive.
						if (child != null && child.isDirectory())
						{
							
							File [] subFiles = child.listFiles();
							int entryCount = 0;
							if (subFiles != null) {
								
								for (int j = 0; j < subFiles.length;j++) {
									File subFile = subFiles[j];
									if (!subFile.isHidden() && 
											(subFile.isDirectory() || 
										TimeFormatter.isSupportedFormat(subFile.getAbsolutePath()))) {
										entryCount++;
									}
								}
							}
							entry.summary = (entryCount) + " file(s)";
							entry.type = 0;
						} else { 
							entry.type = 4;
						}
						entries.add(entry);
					}
				}
					
				// Only a listed directory becomes default_path, which navigation position 0
				// reopens.
				if (file.isDirectory()) {
					
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("default_path", file.getPath());
					editor.commit();
				}
			}
			
			if (explorerFragment != null)
			{
				FileListAdapter adapter = new FileListAdapter(getApplicationContext(), R.layout.song_row, entries, this);
				explorerFragment.setListAdapter(adapter);
			}
			
			
			
		}
	}
	

	/**
	 * Loader 6 lists the members of genre id on external storage. filterActive makes Back return
	 * to the current navigation view.
	 */
	public final void showGenre(long id)
	{
		explorerFragment.setListAdapter(songAdapter);
		Bundle bundle = new Bundle();
		bundle.putLong("genre_id", id);
		getSupportLoaderManager().restartLoader(6, bundle, this);
		filterActive = true;
	}
	/**
	 * Shows a folder or song action menu for path: a PopupMenu anchored on the row from API 14 on,
	 * otherwise an AlertDialog list built from the matching string array. Both pass path to the
	 * listener that handles the choice.
	 */
	@Override
	public final void showFileActions(View view, int position, String path) {
		// A row without a file (an artist, album or genre) offers no file actions.
		if (path == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			PopupMenu popup = new PopupMenu(this, view);
			File file = new File(path);

			if (file.isDirectory())
				popup.inflate(R.menu.folder_actions);
			else
				popup.inflate(R.menu.song_actions);
			popup.setOnMenuItemClickListener(new BrowserMenuItemListener(this, path));
			popup.show();
		} else {
			File file = new File(path);
			CharSequence[] items = null;
			if (file.isDirectory())
				items = getApplicationContext().getResources().getTextArray(
						R.array.folder_action_list);
			else
				items = getApplicationContext().getResources().getTextArray(
						R.array.song_action_list);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pick an action");
			
			
			builder.setItems(items, new BrowserChoiceDialogListener(this, path));
			AlertDialog alert2 = builder.create();
			alert2.show();
		}

	}

	/**
	 * Does nothing when the layout holds no detail fragment.
	 */
	public final void showDetail(FileEntry entry) {
		if (detailFragment != null) {
			detailFragment.showItem(entry);
		}
	}

	/**
	 * Restarts loader 0 with text matched against title, artist or album. filterActive stays
	 * unchanged, so Back is not intercepted afterwards.
	 */
	public final void filterByTitle(String text) {
		explorerFragment.setListAdapter(songAdapter);
		Bundle bundle = new Bundle();
		bundle.putString("filter", text);
		bundle.putString("sortby", MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		getSupportLoaderManager().restartLoader(0, bundle, this);
	}

	public final void openEntry(FileEntry entry) {
		listDirectory(entry.path);
	}
	/**
	 * selection is spliced into loader 5's where clause as a column name, while arg is bound as
	 * the LIKE pattern exactly as given, with no wildcards added.
	 */
	public final void filterBySelection(String selection, String arg) {
		explorerFragment.setListAdapter(songAdapter);
		Bundle bundle = new Bundle();
		bundle.putString("selection", selection);
		bundle.putString("arg", arg);
		getSupportLoaderManager().restartLoader(5, bundle, this);
		filterActive = true;
	}
	
	/**
	 * A single visible file is read into a Track, tagged with requestCode as its deck, and added
	 * if its path is a supported format. A folder adds its direct visible files the same way,
	 * without descending into subfolders. The playlist is saved after either case, and the
	 * progress dialog is shown and dismissed within the same call.
	 */
	public final void addToPlaylist(String path)
	{
		File file = new File(path);
		if (file.isFile() && !file.isHidden())
		{	
			Track track = TimeFormatter.readTrack(getApplicationContext(),file);
			if (track != null) {
				if (TimeFormatter.isSupportedFormat(track.path)) {
					track.deck = requestCode;
					turnTableService.addToPlaylist(track);
				}
			}
			turnTableService.savePlaylist();
			Toast.makeText(getApplicationContext(), R.string.playlist_song_added, Toast.LENGTH_SHORT).show();
		} else 
		if (file.isDirectory())
		{
			File [] songs = file.listFiles();
			if (songs != null){
				ProgressDialog dialog = ProgressDialog.show(BrowserActivity.this, "Importing",
						"Importing folder to playlist...", true);
				for (File song: songs)
				{	
					if (song.isFile() && !song.isHidden()) {
							Track track = TimeFormatter.readTrack(getApplicationContext(),song);
							if (track != null) {
								if (TimeFormatter.isSupportedFormat(track.path)) {
									track.deck = requestCode;
									turnTableService.addToPlaylist(track);
								}
							}
					}
				}
				turnTableService.savePlaylist();
				if (dialog != null && dialog.isShowing()) {
           		 dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.playlist_dir_added, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onBackPressed() {
		if (filterActive) {
			applyNavigation();
			filterActive = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_browser);

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();

		if (extra != null) {
			// getInt returns 0 when the key is absent, and with no extras at all requestCode keeps
			// its initial 0.
			requestCode = extra.getInt("requestCode");
		}

		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
				this, R.array.action_list,
				android.R.layout.simple_spinner_dropdown_item);

		if (getSupportActionBar() != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(list, this);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		prefs = getSharedPreferences("explorer", MODE_PRIVATE);
		// First run defaults to position 1, the song list.
		navItem = prefs.getInt("nav_item", 1);

		FragmentManager manager = getSupportFragmentManager();
		explorerFragment = (ExplorerFragment) manager
				.findFragmentById(R.id.explorer_fragment);
		detailFragment = (DetailFragment) manager
				.findFragmentById(R.id.detail_fragment);
		
		// One cursor adapter serves every loader. It starts without a cursor and is filled in
		// onLoadFinished.
		songAdapter = new LibraryCursorAdapter(getApplicationContext(),
				null, this);
		if (getSupportActionBar() != null)
			getSupportActionBar().setSelectedNavigationItem(navItem);

		// prefs, both fragments and songAdapter must be set before this call, because
		// applyNavigation uses them without null checks.
		applyNavigation();
	}

	/**
	 * Ids 0 and 1 are external and internal song searches, 2 to 4 are artists, albums and genres
	 * sorted by name, 5 filters songs by a given column, and 6 lists a genre's members. An unknown
	 * id returns null. Example: id 5 with selection ARTIST and arg Foo% queries "(_DATA LIKE ?)
	 * AND (ARTIST LIKE ?)" with args %, Foo%.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case 0:
			loader = createSearchLoader(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_SONG_PROJECTION,
					args.getString("filter"), true, args.getString("sortby"));
			break;
			
		case 1:
			loader = createSearchLoader(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, INTERNAL_SONG_PROJECTION,
					args.getString("filter"), true, args.getString("sortby"));
			break;
		case 2:
			loader = new CursorLoader(this, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					ARTIST_PROJECTION, null, null, Artists.ARTIST + " ASC");
			break;
		case 3:
			loader = new CursorLoader(this, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					ALBUM_PROJECTION, null, null, Albums.ALBUM + " ASC");
			break;
		case 4:
			loader = new CursorLoader(this, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					GENRE_PROJECTION, null, null, Genres.NAME + " ASC");
			break;
		case 5: {
			loader = new CursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					EXTERNAL_SONG_PROJECTION, "(_DATA LIKE ?) AND (" + args.getString("selection")+ " LIKE ?)", 
					new String[] {"%", args.getString("arg")}, null);
			break;
		}
		case 6: {
			Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", args.getLong("genre_id"));
			loader = new CursorLoader(this, uri, EXTERNAL_SONG_PROJECTION, null, null, null);
			break;
		}
		}

		return loader;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.browser_menu, menu);

		// The SearchView is used only above Honeycomb. On Honeycomb and older, menu_search opens a
		// text dialog in onOptionsItemSelected instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// Search handler.
			MenuItem menuItem = menu.findItem(R.id.menu_search);
			SearchView searchView = (SearchView) menuItem.getActionView();
			
			searchView.setOnQueryTextListener(new BrowserSearchListener(this));
		}

		return true;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		songAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Detaches the cursor before the loader releases it.
		songAdapter.swapCursor(null);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		navItem = itemPosition;
		applyNavigation();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Lists the external storage root, falling back to / when it is null, and selects the
		// file-system navigation item.
		case R.id.menu_filter_1: {
			navItem = 0;
			// Load filesystem
			File deckSampleDirectory = Environment
					.getExternalStorageDirectory();
			listDirectory((deckSampleDirectory == null) ? "/"
					: deckSampleDirectory.getAbsolutePath());
			if (getSupportActionBar() != null)
				getSupportActionBar().setSelectedNavigationItem(0);
			break;
		}
		case R.id.menu_filter_2: {
			File deckSampleDirectory = null;
			deckSampleDirectory = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath(),
					"djstudio/samples/");
			// The samples folder and any missing parents are created on first use. If creation
			// fails, nothing is listed.
			if (deckSampleDirectory != null && !deckSampleDirectory.exists()) {
				if (!deckSampleDirectory.mkdirs()) {
					break;
				}
			}
			listDirectory(deckSampleDirectory.getAbsolutePath());
			if (getSupportActionBar() != null)
				getSupportActionBar().setSelectedNavigationItem(0);
			break;
		}
		case R.id.menu_filter_3: {
			File deckSampleDirectory = null;
			deckSampleDirectory = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath(),
					"djstudio");
			if (deckSampleDirectory != null && !deckSampleDirectory.exists()) {
				// mkdir creates only the last path level, which is enough for a folder directly
				// under external storage.
				if (!deckSampleDirectory.mkdir()) {
						break;
				}
			}
			listDirectory(deckSampleDirectory.getAbsolutePath());
			if (getSupportActionBar() != null)
				getSupportActionBar().setSelectedNavigationItem(0);
			break;
		}
		case android.R.id.home: {
			Intent intent = new Intent(this, TwinTurnTableActivity.class);
			// CLEAR_TOP returns to an existing turntable screen instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.menu_search: {
			result = true;
			// Fallback for Honeycomb and older, where no SearchView was set up. The OK listener
			// receives the EditText to read the query.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {

				EditText editText = new EditText(getApplicationContext());
				editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editText.setText("");

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setIcon(android.R.drawable.ic_menu_search);
				alert.setTitle("Search");

				alert.setView(editText);

				alert.setPositiveButton(
					    getResources().getText(
						     R.string.dialog_ok),
						new UrlInputDialogListener(this,
						     editText));
				alert.setNegativeButton(
					    getResources().getText(
						     R.string.dialog_cancel),
						new NoOpDialogClickListener(this));
				alert.create().show();

			}
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	@Override
	protected void onResume() {
		// super.onResume binds the turntable service before the screen view is reported.
		super.onResume();
		AnalyticsTracker.getInstance(getApplicationContext()).sendScreenView("Browser");
	}	
}
