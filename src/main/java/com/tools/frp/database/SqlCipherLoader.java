/*
 * Loads SQLCipher's native libraries once; loaded is set only after loadLibs returns, so a failed
 * load is retried.
 */
package com.tools.frp.database;

import com.tools.frp.App;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlCipherLoader {

    private static boolean loaded;

    public static synchronized void ensureLoaded() {
        if (loaded) return;

        SQLiteDatabase.loadLibs(App.getInstance());
        loaded = true;
    }
}
