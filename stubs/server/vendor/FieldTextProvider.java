/*
 * Stand-in for the set-top box's vendor content provider
 * content://com.skyworthdigital.system.mbc/icx_field_text (rows of key, value), which only exists
 * on the device. Every setting "field.<key>" is one row (<key>, value), read at each query.
 *
 * Usage: FieldTextProvider.install(settings) under Robolectric (SkySystemServer.install does it),
 * e.g. with settings.setProperty("field.product_ID", "P-100").
 */
package vendor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Properties;

import org.robolectric.Robolectric;

public class FieldTextProvider extends ContentProvider {
    public static final String AUTHORITY = "com.skyworthdigital.system.mbc";
    private static volatile Properties settings = new Properties();

    public static FieldTextProvider install(Properties settings) {
        FieldTextProvider.settings = settings;
        return Robolectric.setupContentProvider(FieldTextProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"icx_field_text".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("field.")) {
                cursor.addRow(new Object[]{name.substring("field.".length()), settings.getProperty(name)});
            }
        }
        return cursor;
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
