// Stand-in for Android's media provider (authority "media"), which Robolectric does not have.
// Like the media scanner it lists the audio files under external storage, with their tags read
// through MediaMetadataRetriever (else the file name and "<unknown>"; untagged songs make one
// album per folder), and it answers queries of audio media, artists, albums, genres and genre
// members, and opens the pictures in their tags (read with jaudiotagger) as album art. The
// selection is evaluated with its arguments: "column LIKE ?" and "column = ?" joined by AND, OR
// and brackets (evaluated here, not by SQLite, whose native library Robolectric lacks on Linux
// Arm). Ids stay the same from one query to the next. Registered by the tests' host, not by the
// app's manifest.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;

public class MediaProvider extends ContentProvider {
    private static final String[] AUDIO_TYPES = { "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg",
            "m4a", "audio/mp4", "flac", "audio/flac" };
    private static final Pattern TOKEN = Pattern.compile("\\s*([()?=]|\\w+)");

    private final HashMap<String, Long> ids = new HashMap<String, Long>();
    private final ArrayList<HashMap<String, Object>> songs = new ArrayList<HashMap<String, Object>>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.size() == 3 ? path.get(2) : path.size() == 5 && "members".equals(path.get(4)) ? "members" : "";
        if (!Arrays.asList("media", "artists", "albums", "genres", "members").contains(table)
                || !"external".equals(path.get(0)) || !"audio".equals(path.get(1))) return null;
        scan();
        Collection rows = new Collection();
        for (HashMap<String, Object> song : songs) {
            if (table.equals("media") || table.equals("members") && path.get(3).equals(String.valueOf(song.get("genre_id")))) {
                rows.add(song);
            } else if (table.equals("artists")) {
                HashMap<String, Object> artist = rows.group(song.get("artist_id"), "artist", song.get("artist"));
                rows.count(artist, MediaStore.Audio.Artists.NUMBER_OF_TRACKS, song.get("_id"));
                rows.count(artist, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, song.get("album_id"));
            } else if (table.equals("albums")) {
                HashMap<String, Object> album = rows.group(song.get("album_id"), "album", song.get("album"));
                album.put("artist", song.get("artist"));
                album.put(MediaStore.Audio.Albums.ALBUM_ART, null);
                rows.count(album, MediaStore.Audio.Albums.NUMBER_OF_SONGS, song.get("_id"));
            } else if (table.equals("genres") && song.get("genre_id") != null) {
                rows.group(song.get("genre_id"), "name", song.get("genre"));
            }
        }
        ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> row : rows.values()) {
            if (selection == null || new Where(selection, selectionArgs, row).or()) found.add(row);
        }
        if (!TextUtils.isEmpty(sortOrder)) Collections.sort(found, (a, b) -> compare(a, b, sortOrder));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (HashMap<String, Object> row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = projection[i].startsWith("\"") ? projection[i].replace("\"", "") : column(row, projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Lists the audio files under external storage, in name order, skipping hidden ones. */
    private void scan() {
        songs.clear();
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isHidden()) continue;
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            for (int i = 0; dot > 0 && i < AUDIO_TYPES.length; i += 2) {
                if (AUDIO_TYPES[i].equals(extension)) songs.add(song(file, name.substring(0, dot), AUDIO_TYPES[i + 1]));
            }
        }
    }

    private HashMap<String, Object> song(File file, String title, String mimeType) {
        String[] tags = new String[4];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            tags[0] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            tags[1] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            tags[2] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            tags[3] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            retriever.release();
        } catch (Exception e) {
            // An unreadable file keeps the defaults.
        }
        HashMap<String, Object> song = new HashMap<String, Object>();
        song.put("_id", id("file", file.getAbsolutePath()));
        song.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        song.put(MediaStore.Audio.Media.TITLE, tags[0] != null ? tags[0] : title);
        song.put(MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.keyFor((String) song.get("title")));
        song.put(MediaStore.Audio.Media.ARTIST, tags[1] != null ? tags[1] : MediaStore.UNKNOWN_STRING);
        song.put(MediaStore.Audio.Media.ARTIST_ID, id("artist", (String) song.get("artist")));
        song.put(MediaStore.Audio.Media.ALBUM, tags[2] != null ? tags[2] : MediaStore.UNKNOWN_STRING);
        // As on a device, songs with no album tag make one album per folder.
        song.put(MediaStore.Audio.Media.ALBUM_ID, id("album", tags[2] != null ? tags[2] : file.getParent()));
        song.put("genre", tags[3]);
        song.put("genre_id", tags[3] != null ? id("genre", tags[3]) : null);
        song.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        return song;
    }

    private long id(String kind, String name) {
        Long id = ids.get(kind + ":" + name);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(kind + ":" + name, id);
        }
        return id;
    }

    private static Object column(HashMap<String, Object> row, String name) {
        if (!row.containsKey(name.toLowerCase(Locale.US))) throw new IllegalArgumentException("no such column: " + name);
        return row.get(name.toLowerCase(Locale.US));
    }

    /** Orders two rows by a sort order such as "artist ASC" or "title_key"; nulls come first. */
    @SuppressWarnings("unchecked")
    private static int compare(HashMap<String, Object> a, HashMap<String, Object> b, String sortOrder) {
        for (String term : sortOrder.split(",")) {
            String[] words = term.trim().split("\\s+");
            Comparable<Object> x = (Comparable<Object>) column(a, words[0]);
            Object y = column(b, words[0]);
            int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            if (order != 0) return words.length > 1 && "DESC".equalsIgnoreCase(words[1]) ? -order : order;
        }
        return 0;
    }

    /** Rows of a query; artists, albums and genres are grouped from the songs by id. */
    private static final class Collection extends LinkedHashMap<Object, HashMap<String, Object>> {
        void add(HashMap<String, Object> song) {
            put(song.get("_id"), song);
        }

        HashMap<String, Object> group(Object id, String column, Object name) {
            HashMap<String, Object> row = get(id);
            if (row == null) {
                row = new HashMap<String, Object>();
                row.put("_id", id);
                row.put(column, name);
                put(id, row);
            }
            return row;
        }

        /** Counts the distinct members of a group in a column, e.g. the albums of an artist. */
        @SuppressWarnings("unchecked")
        void count(HashMap<String, Object> row, String column, Object member) {
            HashSet<Object> members = (HashSet<Object>) row.get("#" + column);
            if (members == null) row.put("#" + column, members = new HashSet<Object>());
            members.add(member);
            row.put(column, members.size());
        }
    }

    /** Evaluates a selection for one row, binding the arguments in order. */
    private static final class Where {
        final ArrayList<String> tokens = new ArrayList<String>();
        final String[] args;
        final HashMap<String, Object> row;
        int position;
        int arg;

        Where(String selection, String[] args, HashMap<String, Object> row) {
            Matcher m = TOKEN.matcher(selection);
            while (m.lookingAt()) {
                tokens.add(m.group(1));
                m.region(m.end(), selection.length());
            }
            if (selection.substring(m.regionStart()).trim().length() > 0) throw new IllegalArgumentException("bad selection: " + selection);
            this.args = args;
            this.row = row;
        }

        boolean or() {
            boolean value = and();
            while (position < tokens.size() && "OR".equalsIgnoreCase(tokens.get(position))) {
                position++;
                value |= and();
            }
            return value;
        }

        boolean and() {
            boolean value = term();
            while (position < tokens.size() && "AND".equalsIgnoreCase(tokens.get(position))) {
                position++;
                value &= term();
            }
            return value;
        }

        boolean term() {
            String first = tokens.get(position++);
            if (first.equals("(")) {
                boolean value = or();
                expect(")");
                return value;
            }
            Object value = column(row, first);
            String operator = tokens.get(position++);
            expect("?");
            String pattern = args[arg++];
            if (value == null) return false;
            if (operator.equals("=")) return value.toString().equals(pattern);
            if (!operator.equalsIgnoreCase("LIKE")) throw new IllegalArgumentException("bad operator: " + operator);
            StringBuilder regex = new StringBuilder();
            for (char c : pattern.toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value.toString()).matches();
        }

        void expect(String token) {
            if (!token.equals(tokens.get(position++))) throw new IllegalArgumentException("expected " + token);
        }
    }

    /**
     * The picture embedded in a song's tag, for media/<id>/albumart, or in the first song of an
     * album that has one, for albumart/<album id>, among the songs the last query listed (the
     * ids come from one); read with jaudiotagger and handed on through a file in the cache, as
     * Android keeps its album thumbnails. Image loaders call this from their own threads.
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        boolean song = path.size() == 5 && "media".equals(path.get(2)) && "albumart".equals(path.get(4));
        boolean album = path.size() == 4 && "albumart".equals(path.get(2));
        if ((song || album) && "external".equals(path.get(0)) && "audio".equals(path.get(1))) {
            for (HashMap<String, Object> row : songs) {
                if (!path.get(3).equals(String.valueOf(row.get(song ? "_id" : "album_id")))) continue;
                byte[] picture = null;
                try {
                    Artwork artwork = AudioFileIO.read(new File((String) row.get("_data"))).getTag().getFirstArtwork();
                    if (artwork != null) picture = artwork.getBinaryData();
                } catch (Exception e) {
                    // No readable tag: no picture.
                }
                if (picture == null) continue;
                File file = new File(getContext().getCacheDir(), "albumart_" + row.get("_id"));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(picture);
                } catch (IOException e) {
                    throw new FileNotFoundException(e.toString());
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException("No album art for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
