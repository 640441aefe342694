/*
 * Stand-in for the phone's media store: the "media" content provider that a device provides and
 * Robolectric lacks. Each insert adds a row (display name, mime type, relative path as given) and
 * returns content://media/.../<id>; the image itself lives in a file under
 * getFilesDir()/media/<id> (or at the _data path an insert gives), which openFile opens for
 * writing and reading, and a delete removes with its row. The tests and the launcher register it, e.g.
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); the app never does.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.MIME_TYPE
    };

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        // The file goes under the app's files directory, not the shared folder the real media
        // store builds from RELATIVE_PATH and DISPLAY_NAME.
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            File file = new File(new File(getContext().getFilesDir(), "media"), String.valueOf(id));
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order are ignored, so a collection uri returns every row
        // in insertion order, where the real media store filters and sorts.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        Long id = idOf(uri);
        List<ContentValues> matches = new ArrayList<>();
        if (id == null) {
            matches.addAll(rows.values());
        } else if (rows.containsKey(id)) {
            matches.add(rows.get(id));
        }
        for (ContentValues row : matches) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        synchronized (this) {
            Long id = idOf(uri);
            row = id == null ? null : rows.get(id);
        }
        if (row == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized String getType(Uri uri) {
        Long id = idOf(uri);
        ContentValues row = id == null ? null : rows.get(id);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is stored and 0 is always returned, where the real media store updates the
        // matching rows.
        return 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // A collection uri deletes nothing whatever the selection, where the real media store
        // deletes the matching rows.
        Long id = idOf(uri);
        ContentValues row = id == null ? null : rows.remove(id);
        if (row == null) {
            return 0;
        }
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    /** The row id a uri ends with, or null for a collection uri. */
    private static Long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }
}
