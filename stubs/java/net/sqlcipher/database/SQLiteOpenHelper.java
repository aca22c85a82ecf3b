// Stand-in for SQLCipher for Android's SQLiteOpenHelper: opens the keyed database file through
// SQLiteDatabase beside it and runs onCreate once for a new database.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version, SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null) {
            return database;
        }
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = new SQLiteDatabase(file.getPath(), password);
        int oldVersion = db.getVersion();
        // A stored version above the requested one is not refused as in SQLCipher: no callback
        // runs and setVersion writes the lower number.
        if (oldVersion == 0) {
            onCreate(db);
        } else if (oldVersion < version) {
            onUpgrade(db, oldVersion, version);
        }
        db.setVersion(version);
        database = db;
        return db;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
