/*
 * Only imitates the platform's media provider, which keeps its rows in a database and fills them
 * by scanning; here each query walks the storage folders again, so rows reflect the files present
 * at that moment. Ids live only in this object's memory, and update changes nothing.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's media store provider (authority "media"), written from the app's
 * calls. It keeps no database: its rows are the files under the storage root (the part of the
 * app's external files dir before "/Android", leaving out that root's "Android" folder) and the
 * files recorded by an insert with DATA. A uri's kind (video, audio, images or file) picks the
 * files by extension; file takes them all. Selections are "column op value" clauses joined by
 * AND, with = or != and a ? or a number; a sort order is one column with ASC or DESC.
 */
public class MediaProvider extends ContentProvider {

    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    private static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*(=|!=)\\s*(\\?|-?\\d+)\\s*");
    private static final Pattern ORDER = Pattern.compile("\\s*(\\w+)(?:\\s+(asc|desc))?\\s*", Pattern.CASE_INSENSITIVE);

    static {
        String[] types = {"mp4", "video/mp4", "mkv", "video/x-matroska", "3gp", "video/3gpp", "webm", "video/webm",
                "avi", "video/x-msvideo", "mov", "video/quicktime", "mp3", "audio/mpeg", "aac", "audio/aac",
                "m4a", "audio/mp4", "wav", "audio/x-wav", "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "webp", "image/webp", "gif", "image/gif",
                "pdf", "application/pdf"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, File> files = new HashMap<>();
    private final Set<File> recorded = new LinkedHashSet<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> rows = select(uri, selection, selectionArgs);
        if (sortOrder != null) {
            Matcher order = ORDER.matcher(sortOrder);
            if (!order.matches()) {
                throw new IllegalArgumentException("Unsupported sort order: " + sortOrder);
            }
            Map<File, Object> keys = new HashMap<>();
            for (File file : rows) {
                keys.put(file, value(file, order.group(1)));
            }
            Comparator<File> comparator = (a, b) -> keys.get(a) instanceof Long && keys.get(b) instanceof Long
                    ? Long.compare((Long) keys.get(a), (Long) keys.get(b))
                    : String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(keys.get(a)), String.valueOf(keys.get(b)));
            boolean descending = "desc".equalsIgnoreCase(order.group(2));
            rows.sort(descending ? comparator.reversed() : comparator);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : rows) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = value(file, projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * With DATA, records that existing file; otherwise creates the empty file DISPLAY_NAME in
     * RELATIVE_PATH under the root (folders made). Returns the uri of its row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file;
        if (values.containsKey(MediaStore.MediaColumns.DATA)) {
            file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            synchronized (this) {
                recorded.add(file);
            }
        } else {
            file = new File(new File(root(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return ContentUris.withAppendedId(uri, idOf(file));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        synchronized (this) {
            file = files.get(ContentUris.parseId(uri));
        }
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Deletes the files of the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (File file : select(uri, selection, selectionArgs)) {
            if (file.delete()) {
                count++;
            }
            synchronized (this) {
                recorded.remove(file);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports 0 rows changed. The platform provider writes the given values into the
        // matching rows and returns how many rows it changed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // A uri without an id gives null here, while the platform provider reports a directory
        // type for collection uris.
        if (!TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            return null;
        }
        List<File> rows = filesOf(uri);
        return rows.isEmpty() ? null : mimeOf(rows.get(0));
    }

    private File root() {
        String base = getContext().getExternalFilesDir(null).getAbsolutePath();
        return new File(base.substring(0, base.indexOf("/Android")));
    }

    private synchronized long idOf(File file) {
        Long id = ids.get(file.getPath());
        if (id == null) {
            // Ids are handed out in order of first sighting and are lost when the process ends, so
            // one file can get another id after a restart. The platform provider keeps its ids in
            // its database, where they last across restarts.
            id = ids.size() + 1L;
            ids.put(file.getPath(), id);
            files.put(id, file);
        }
        return id;
    }

    /**
     * The one file a uri ending in an id names, or all files of the uri's kind:
     * content://media/external/{video,audio,images}/media or content://media/external/file.
     */
    private List<File> filesOf(Uri uri) {
        List<File> found = new ArrayList<>();
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            File file;
            synchronized (this) {
                file = files.get(ContentUris.parseId(uri));
            }
            if (file != null && file.exists()) {
                found.add(file);
            }
            return found;
        }
        File root = root();
        walk(root, new File(root, "Android"), found);
        synchronized (this) {
            for (File file : recorded) {
                if (file.exists() && !found.contains(file)) {
                    found.add(file);
                }
            }
        }
        String kind = uri.getPathSegments().get(1);
        String prefix = kind.equals("images") ? "image/" : kind + "/";
        found.removeIf(file -> !kind.equals("file") && (mimeOf(file) == null || !mimeOf(file).startsWith(prefix)));
        return found;
    }

    private static void walk(File directory, File skipped, List<File> found) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.equals(skipped)) {
                    walk(child, skipped, found);
                }
            } else {
                found.add(child);
            }
        }
    }

    private List<File> select(Uri uri, String selection, String[] selectionArgs) {
        List<File> found = filesOf(uri);
        if (TextUtils.isEmpty(selection)) {
            return found;
        }
        int nextArg = 0;
        for (String clause : selection.split("(?i)\\s+and\\s+")) {
            Matcher matcher = CLAUSE.matcher(clause);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("Unsupported selection: " + selection);
            }
            String column = matcher.group(1);
            boolean equal = matcher.group(2).equals("=");
            String wanted = matcher.group(3).equals("?") ? selectionArgs[nextArg++] : matcher.group(3);
            found.removeIf(file -> {
                Object value = value(file, column);
                if (value == null) {
                    return true;
                }
                return String.valueOf(value).equals(wanted) != equal;
            });
        }
        return found;
    }

    private Object value(File file, String column) {
        String mime = mimeOf(file);
        boolean video = mime != null && mime.startsWith("video/");
        boolean audio = mime != null && mime.startsWith("audio/");
        String name = file.getName();
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return idOf(file);
            case MediaStore.MediaColumns.DATA:
                return file.getPath();
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return name;
            case MediaStore.MediaColumns.TITLE:
                return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            case MediaStore.MediaColumns.DURATION:
                Long duration = video || audio ? metadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION) : null;
                return duration != null ? duration : 0L;
            case MediaStore.Audio.AudioColumns.IS_MUSIC:
                return audio ? 1L : 0L;
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return file.lastModified() / 1000;
            // Any column not listed here gives null: it fills a projected cell with null, and in a
            // selection it drops every row. The platform provider rejects a column it does not
            // have.
            default:
                return null;
        }
    }

    private static String mimeOf(File file) {
        String name = file.getName();
        return MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * A number MediaMetadataRetriever reads from the file, null when it has none.
     */
    private static Long metadata(File file, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String value = retriever.extractMetadata(key);
            return value == null ? null : Long.valueOf(value);
        } catch (RuntimeException e) {
            // not a media file the retriever knows
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing was opened
            }
        }
    }
}
