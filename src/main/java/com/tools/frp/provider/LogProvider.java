/*
 * Exposes the "log" table of LogDatabase's user database to content resolvers. Queries and deletes
 * pass selection, arguments and sort order straight to that table, while insert, update and
 * getType change nothing and report null or 0. A query registers its cursor on CONTENT_URI plus
 * "/log". A delete that removes at least one row notifies that same URI, so cursors returned by
 * query are told that the data changed. The uri argument never picks the table.
 */
package com.tools.frp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tools.frp.App;
import com.tools.frp.database.LogDatabase;

public class LogProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.tools.frp.provider.Log");

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase database = LogDatabase.getInstance().openUserDatabase();
        int result = database.delete("log", selection, selectionArgs);
        // When no row matched, no notification is sent and observers stay idle.
        if (result > 0) {
            Uri withAppendedPath = Uri.withAppendedPath(CONTENT_URI, "log");
            App.getInstance().getContentResolver()
                    .notifyChange(withAppendedPath, null);
        }

        return result;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase database = LogDatabase.getInstance().openUserDatabase();
        Cursor query = database.query("log", projection, selection, selectionArgs, null, null, sortOrder);
        Uri withAppendedPath = Uri.withAppendedPath(CONTENT_URI, "log");
        // The cursor watches the same URI that delete notifies, so a later successful delete marks
        // it as changed.
        query.setNotificationUri(App.getInstance().getContentResolver(), withAppendedPath);
        return query;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is opened on each query or delete call.
        return true;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
