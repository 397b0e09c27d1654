// Stand-in for the device's media store (authority "media"), which Robolectric does not provide.
// A small ContentProvider over SQLite and files with the columns and calls the app uses: insert,
// query with selection and sort, update, delete and openFile on content://media/external/images/media.
// The store keeps no thumbnails: a query on the thumbnails Uri answers no rows, so Glide decodes the image.
// MediaStore.createDeleteRequest calls call("create_delete_request") with the Uris as "clip_data"; the
// answer's "result" is a PendingIntent that opens DeleteRequestActivity, the stand-in for the
// platform's confirmation screen: it asks in a dialog, and Allow deletes the rows (and their files)
// and returns RESULT_OK to the caller; Deny or back returns RESULT_CANCELED.
// Tests and the start register it for authority "media".
package mediastore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media-store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT,"
                        + " relative_path TEXT, is_pending INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data == null) {
            String relative = row.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                    ? row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES + "/";
            String name = row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                    ? row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : System.currentTimeMillis() + ".jpg";
            data = new File(new File(Environment.getExternalStorageDirectory(), relative), name).getAbsolutePath();
            row.put(MediaStore.MediaColumns.DATA, data);
        }
        File parent = new File(data).getParentFile();
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, parent.getName());
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(data).getName());
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        // Always an images Uri, whatever Uri was given; the platform answers under the given
        // collection.
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        // Pending rows are returned too; the platform hides them from queries by default.
        return builder.query(helper.getReadableDatabase(), projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates rows only; the platform also moves the file when its path or name changes.
        return helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always JPEG here; the platform answers each row's own MIME type.
        return "image/jpeg";
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return null;
        }
        Intent intent = new Intent(getContext(), DeleteRequestActivity.class);
        intent.setClipData(extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** A Uri ending in a row id narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = MediaStore.MediaColumns._ID + "=" + last;
        return selection == null || selection.trim().isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    /** The confirmation the platform shows before a delete request's rows are deleted. */
    public static class DeleteRequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ClipData uris = getIntent().getClipData();
            new AlertDialog.Builder(this)
                    .setMessage("Allow this app to delete " + uris.getItemCount() + " items?")
                    .setPositiveButton("Allow", (dialog, which) -> {
                        for (int i = 0; i < uris.getItemCount(); i++) {
                            getContentResolver().delete(uris.getItemAt(i).getUri(), null, null);
                        }
                        setResult(RESULT_OK);
                        finish();
                    })
                    .setNegativeButton("Deny", (dialog, which) -> finish())
                    .setOnCancelListener(dialog -> finish())
                    .show();
        }
    }
}
