/*
 * Keeps one SQLCipher-encrypted log database and feeds it from the Jallerel log callback.
 * getInstance loads the native libraries and lazily creates the single helper. startLogListener
 * registers a listener once, and each line it delivers is inserted into the log table on one
 * background thread, then observers of the log content URI are notified.
 */
package com.tools.frp.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Settings;

import com.tools.frp.App;
import com.tools.frp.provider.LogProvider;

import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jallerel.FrpLogListener;
import jallerel.Jallerel;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class LogDatabase extends SQLiteOpenHelper {

    @SuppressLint("StaticFieldLeak")
    private static LogDatabase instance;

    private static boolean started;

    private LogDatabase(String name, SQLiteDatabase.CursorFactory factory, int version,
                        SQLiteDatabaseHook hook) {
        super(App.getInstance(), name, factory, version, hook);
    }

    public static synchronized LogDatabase getInstance() {
        // Runs before the helper is built because SQLCipher's native libraries must be loaded
        // before any database is opened.
        SqlCipherLoader.ensureLoaded();
        if (instance == null) {
            instance = new LogDatabase("log.db", null, 1,
                    null);
        }

        return instance;
    }

    /**
     * One thread keeps inserts in arrival order and off the thread that delivers log lines.
     */
    private static ExecutorService logExecutor = Executors.newSingleThreadExecutor();

    public static synchronized void startLogListener() {
        if (started) return;

        // Set before the thread starts, so a second call returns at once even if registration has
        // not finished.
        started = true;

        new Thread(() -> Jallerel.setFrpLogListener(new FrpLogListener() {
            @Override
            public String location() {
                return TimeZone.getDefault().getID();
            }

            @Override
            public void log(String log) {
                logExecutor.execute(() -> {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("log", log);
                    getInstance().openUserDatabase().insert("log", null, contentValues);

                    // Notifying this URI lets cursors registered on it requery and pick up the new
                    // line.
                    Uri uri = Uri.withAppendedPath(LogProvider.CONTENT_URI, "log");
                    App.getInstance().getContentResolver().notifyChange(uri, null);
                });
            }
        })).start();
    }

    public synchronized SQLiteDatabase openUserDatabase() {
        String deviceId = Settings.Secure.getString(App.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The passphrase depends on ANDROID_ID, so the file opens only where the device reports
        // the same id.
        String password = "frp-" + deviceId + "-frp";
        return super.getWritableDatabase(password);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE log (_id INT PRIMARY KEY, log TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
