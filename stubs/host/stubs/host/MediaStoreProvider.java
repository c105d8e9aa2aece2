/*
 * Stand-in for the phone's media provider (authority "media"), which Robolectric lacks in the old
 * form: it takes inserts that set "_data", as phones before Android 10 did, keeps the rows in an
 * in-memory SQLite table per media kind (images, video) and serves a row's file to read. The
 * start command and the tests register it; the app never does.
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, "
            + "_display_name TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, "
            + "mime_type TEXT, _size INTEGER, orientation INTEGER DEFAULT 0)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images " + COLUMNS);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    /** content://media/external/images/media[/id] names table "images" (row id). */
    private static String table(Uri uri) {
        // The volume segment is ignored, so external and internal share one table.
        return uri.getPathSegments().get(1);
    }

    private static String rowSelection(Uri uri, String selection) {
        boolean hasId = uri.getPathSegments().size() > 3;
        String idSelection = hasId ? "_id=" + ContentUris.parseId(uri) : null;
        if (selection == null) {
            return idSelection;
        }
        return idSelection == null ? selection : idSelection + " AND (" + selection + ")";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, rowSelection(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), rowSelection(uri, selection), selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, rowSelection(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }
}
