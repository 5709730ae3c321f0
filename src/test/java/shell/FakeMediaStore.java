/*
 * Provides images for tests. add files a file under a new images URI in the static FILES map,
 * query returns that file's path in a one-column DATA cursor, openFile opens the mapped file, and
 * insert names a new cache file and files it the same way. FILES is static, so it outlives a test
 * and must be cleared between tests, as ShellMediaTest's setUp does.
 */
package shell;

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
import java.util.HashMap;
import java.util.Map;

/** The device's media store, as the gallery and the album hold it: rows with their files. */
public class FakeMediaStore extends ContentProvider {
    public static final Map<Uri, File> FILES = new HashMap<>();

    public static Uri add(File file) {
        // The id is the map size plus one: the first file added to an empty map gets id 1 and the
        // second gets id 2.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FILES.size() + 1);
        FILES.put(uri, file);
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        // An unknown URI yields an empty cursor rather than null, so callers see no row.
        if (FILES.containsKey(uri)) {
            cursor.addRow(new Object[]{FILES.get(uri).getPath()});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The file is only named here, not created. With two files already in the map it is
        // album-2.jpg in the cache dir, and it gets id 3.
        return add(new File(getContext().getCacheDir(), "album-" + FILES.size() + ".jpg"));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string ("r", "w", "rw" and the like) is turned into open flags by parseMode.
        return ParcelFileDescriptor.open(FILES.get(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed: 1 if the URI was present, otherwise 0.
        return FILES.remove(uri) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
