// Stand-in for SQLCipher for Android's SQLiteDatabaseHook; see SQLiteDatabase beside it.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
}
