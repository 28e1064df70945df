/*
 * Backs DataContract's two tables with one SQLite file that is created on first open. Every
 * operation maps the Uri's first path segment to a table through table(). Every write calls
 * notifyChange on the Uri it was given. Cursors from query are registered on their Uri, so a later
 * change to that Uri reaches their observers.
 */
package com.mivorio.dev620048.app720768;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves DataContract's tables from SQLite: content://&lt;authority&gt;/&lt;table&gt; and, for one row,
 * content://&lt;authority&gt;/&lt;table&gt;/&lt;_id&gt;.
 */
public class DataProvider extends ContentProvider {

    /**
     * Set in onCreate. Each operation opens the database through it, so the file is made or opened
     * on first use, not when the provider starts.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Database version 1: the schema below is written only when the file does not exist yet,
        // and onUpgrade does nothing.
        helper = new SQLiteOpenHelper(getContext(), "data.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE link column and UNIQUE (channel_id, video_id) are the constraints
                // that insert's CONFLICT_IGNORE and YouTubeService's update-then-insert depend on.
                db.execSQL("CREATE TABLE " + DataContract.FeedTable.NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title TEXT, link TEXT UNIQUE, last_update TEXT)");
                db.execSQL("CREATE TABLE " + DataContract.ChannelTable.NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " channel_id INTEGER, video_id TEXT, title TEXT, description TEXT, pubdate TEXT, thumb TEXT,"
                        + " last_update TEXT, UNIQUE (channel_id, video_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals(DataContract.FeedTable.NAME) && !table.equals(DataContract.ChannelTable.NAME))
            throw new IllegalArgumentException("Unknown table: " + uri);
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A row Uri replaces whatever selection and arguments the caller passed. For example,
        // …/feeds/7 queries "_id=?" with {"7"}.
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=?";
            selectionArgs = new String[]{ uri.getLastPathSegment() };
        }
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * A feed whose link is stored already keeps its row, and its last_update: that row's Uri is
     * returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // With CONFLICT_IGNORE, a row that breaks a UNIQUE constraint is not written and the
        // result is -1.
        long id = db.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // Only values carrying link get the lookup, and it always searches the feeds table. A
        // conflicting channel row keeps -1, so its Uri ends in /-1.
        if (id == -1 && values.containsKey("link"))
            id = DatabaseUtils.longForQuery(db, "SELECT _id FROM " + DataContract.FeedTable.NAME + " WHERE link=?",
                    new String[]{ values.getAsString("link") });
        // Runs whether the row was added or already there.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection is passed through unchanged. Unlike query, a row Uri's trailing _id is not
        // applied here.
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
