/*
 * Stand-in for the TV input's programme guide provider content://com.irdeto.tvinput.tv/program
 * (the Android TvContract programs table: channel_id, end_time_utc_millis, package_name), which
 * only exists on the device. Each query loads the settings "program.<n>" =
 * "<channel id>,<end time>,<package>" into an in-memory SQLite table and runs the query's
 * projection, selection and sort order (which may carry a LIMIT) on it. An end time written as
 * "+<ms>" is that long after the query.
 *
 * Usage: TvProgramProvider.install(settings) under Robolectric (SkySystemServer.install does it),
 * e.g. with settings.setProperty("program.1", "7,+86400000,net.mbcplus.tv").
 */
package vendor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Properties;

import org.robolectric.Robolectric;

public class TvProgramProvider extends ContentProvider {
    public static final String AUTHORITY = "com.irdeto.tvinput.tv";
    private static volatile Properties settings = new Properties();

    public static TvProgramProvider install(Properties settings) {
        TvProgramProvider.settings = settings;
        return Robolectric.setupContentProvider(TvProgramProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"program".equals(uri.getLastPathSegment())) {
            return null;
        }
        // The table is built afresh from the settings on every query, so a settings change shows
        // at the next query and nothing persists between queries.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Only these columns exist here, unlike TvContract's programs table, which also has
        // start_time_utc_millis, title and more, so a projection, selection or sort order naming
        // those fails with an SQLite error.
        db.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY, channel_id INTEGER, end_time_utc_millis INTEGER, package_name TEXT)");
        long now = System.currentTimeMillis();
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("program.")) {
                String[] row = settings.getProperty(name).split(",");
                String end = row[1].trim();
                ContentValues values = new ContentValues();
                values.put("channel_id", Long.parseLong(row[0].trim()));
                values.put("end_time_utc_millis", end.startsWith("+") ? now + Long.parseLong(end.substring(1)) : Long.parseLong(end));
                values.put("package_name", row[2].trim());
                db.insert("program", null, values);
            }
        }
        return db.query("program", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
