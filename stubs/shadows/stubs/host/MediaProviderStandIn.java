/*
 * Stand-in for the platform's media provider and media scanner (a host part: Robolectric's own
 * fake provider refuses the _data column). SQLite-backed, authority "media": the scanner walks the
 * storage folder, and takes each file a MEDIA_SCANNER_SCAN_FILE broadcast names, indexing video and
 * image files as the platform's scanner would; queries, updates and deletes (which delete the file
 * too) go to the tables; thumbnails are a plain 96x96 image, since the device's decoder made them.
 */
package stubs.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import org.robolectric.Robolectric;

public class MediaProviderStandIn extends ContentProvider {
    public static final String ROOT = "/sdcard";
    /** The volume the scanner is working on, or null while it is idle. */
    public static String scanningVolume;
    private static final String VIDEO = " 3gp 3g2 asf avi dmb divx flv k3g m4v mkv mov mp4 mpeg mpg mtv ned ogm rm rmvb skm tp ts vob webm wmv ";
    private static final String IMAGE = " bmp gif jpeg jpg png ";
    private SQLiteDatabase db;

    /**
     * Registers the provider under "media", scans the storage folder, and scans each file that a
     * MEDIA_SCANNER_SCAN_FILE broadcast names.
     */
    public static MediaProviderStandIn register() {
        MediaProviderStandIn provider = Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        provider.scan();
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        provider.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                provider.scanFile(new File(intent.getData().getPath()));
            }
        }, scanFile);
        return provider;
    }

    @Override
    public boolean onCreate() {
        // The helper gets no database name, so the tables live in memory and each provider starts
        // empty. The platform provider, unlike this one, keeps its database in a file.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                        + " _display_name TEXT, _size INTEGER, date_added INTEGER, datetaken INTEGER, mime_type TEXT,"
                        + " duration INTEGER DEFAULT 0, bookmark INTEGER DEFAULT 0, resolution TEXT)");
                d.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                        + " _display_name TEXT, _size INTEGER, date_added INTEGER, datetaken INTEGER, mime_type TEXT, orientation INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** Indexes every video and image file under the storage folder that isn't indexed yet. */
    public void scan() {
        scanningVolume = "external";
        scanFolder(new File(ROOT));
        scanningVolume = null;
        getContext().getContentResolver().notifyChange(Uri.parse("content://media/external"), null);
    }

    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file);
            } else {
                scanFile(file);
            }
        }
    }

    private void scanFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String table = VIDEO.contains(" " + extension + " ") ? "video" : IMAGE.contains(" " + extension + " ") ? "images" : null;
        if (table == null || extension.isEmpty()) {
            return;
        }
        // The type is built from the extension, for example video/mkv. The platform scanner takes
        // it from its own type table, where mkv is video/x-matroska, and reads duration and
        // resolution from the file; here they stay 0 and null.
        String mime = (table.equals("video") ? "video/" : "image/") + extension;
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", dot < 0 ? name : name.substring(0, dot));
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("mime_type", mime);
        // An already indexed path is skipped, so a changed file keeps its first size and dates,
        // and rows for vanished files stay. The platform scanner updates and prunes such rows.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Returns the table and, for an item URI, the row id; null for a URI it doesn't serve. */
    private static String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"media".equals(path.get(2)) || !("video".equals(path.get(1)) || "images".equals(path.get(1)))) {
            return null;
        }
        return new String[] {path.get(1), path.size() > 3 ? path.get(3) : null};
    }

    private static String where(String[] target, String selection) {
        if (target[1] == null) {
            return selection;
        }
        String byId = "_id=" + Long.parseLong(target[1]);
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("media_scanner".equals(uri.getLastPathSegment())) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"volume"});
            if (scanningVolume != null) {
                cursor.addRow(new Object[] {scanningVolume});
            }
            return cursor;
        }
        String[] target = target(uri);
        if (target == null) {
            return null;
        }
        Cursor cursor = db.query(target[0], projection, where(target, selection), selectionArgs, null, null,
                sortOrder == null || sortOrder.isEmpty() ? null : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        long id = db.insert(target[0], null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = target == null ? 0 : db.update(target[0], values, where(target, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        if (target == null) {
            return 0;
        }
        String where = where(target, selection);
        try (Cursor files = db.query(target[0], new String[] {"_data"}, where, selectionArgs, null, null, null)) {
            while (files.moveToNext()) {
                new File(files.getString(0)).delete();
            }
        }
        return db.delete(target[0], where, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is returned for any URI, unlike the platform provider, which gives the
        // directory or item type of its tables.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String[] target = target(uri);
        if (target == null || target[1] == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try (Cursor row = db.query(target[0], new String[] {"_data"}, where(target, null), null, null, null, null)) {
            if (!row.moveToFirst() || !new File(row.getString(0)).exists()) {
                throw new FileNotFoundException(uri.toString());
            }
        }
        File thumbnail = new File(getContext().getCacheDir(), "thumb_" + target[0] + "_" + target[1] + ".png");
        if (!thumbnail.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff37474f);
            try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY), 0, thumbnail.length());
    }
}
