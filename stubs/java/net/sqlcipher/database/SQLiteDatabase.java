// Stand-in for SQLCipher for Android's SQLiteDatabase, whose native libraries are built for
// Android devices only. It hands on to sqlite-jdbc (SQLite3MultipleCiphers), which opens the
// database file in SQLCipher's format with the password as its key; a query's rows come back as
// an Android MatrixCursor.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.text.TextUtils;

import org.sqlite.SQLiteJDBCLoader;
import org.sqlite.mc.SQLiteMCSqlCipherConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All calls share one sqlite-jdbc connection held for the object's life, not SQLCipher's own
 * native SQLite.
 */
public class SQLiteDatabase {

    private final Connection connection;

    SQLiteDatabase(String path, String password) {
        try {
            connection = SQLiteMCSqlCipherConfig.getV4Defaults().withKey(password).build()
                    .createConnection("jdbc:sqlite:" + path);
        } catch (java.sql.SQLException e) {
            throw new SQLException("open " + path + ": " + e.getMessage(), e);
        }
    }

    /**
     * The context is ignored and only sqlite-jdbc is initialised, where SQLCipher loads its native
     * libraries; any failure becomes UnsatisfiedLinkError.
     */
    public static synchronized void loadLibs(Context context) {
        try {
            SQLiteJDBCLoader.initialize();
        } catch (Exception e) {
            throw new UnsatisfiedLinkError("sqlite-jdbc: " + e.getMessage());
        }
    }

    public synchronized void execSQL(String sql) {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    int getVersion() {
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("PRAGMA user_version")) {
            return resultSet.getInt(1);
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    /**
     * Returns the new row's id, or -1 when the insert fails.
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        // nullColumnHack is ignored: empty values make an INSERT with no columns, which SQLite
        // rejects, giving -1 where Android inserts a NULL row through that column.
        List<String> columns = new ArrayList<>(values.keySet());
        String sql = "INSERT INTO " + table + " (" + TextUtils.join(",", columns) + ") VALUES ("
                + TextUtils.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < columns.size(); i++) {
                statement.setObject(i + 1, values.get(columns.get(i)));
            }
            statement.executeUpdate();
            try (Statement last = connection.createStatement();
                 ResultSet resultSet = last.executeQuery("SELECT last_insert_rowid()")) {
                return resultSet.getLong(1);
            }
        } catch (java.sql.SQLException e) {
            return -1;
        }
    }

    /**
     * An empty or null where clause deletes every row.
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        String sql = "DELETE FROM " + table + where(whereClause);
        try (PreparedStatement statement = prepare(sql, whereArgs)) {
            return statement.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public synchronized Cursor query(String table, String[] columns, String selection,
                                     String[] selectionArgs, String groupBy, String having,
                                     String orderBy) {
        // Unlike Android, a having clause without groupBy is not refused with
        // IllegalArgumentException, and every row is copied into the cursor before it returns.
        String sql = "SELECT " + (columns == null ? "*" : TextUtils.join(",", columns))
                + " FROM " + table + where(selection)
                + (TextUtils.isEmpty(groupBy) ? "" : " GROUP BY " + groupBy)
                + (TextUtils.isEmpty(having) ? "" : " HAVING " + having)
                + (TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy);
        try (PreparedStatement statement = prepare(sql, selectionArgs);
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            MatrixCursor cursor = new MatrixCursor(names);
            while (resultSet.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    private static String where(String clause) {
        return TextUtils.isEmpty(clause) ? "" : " WHERE " + clause;
    }

    private PreparedStatement prepare(String sql, String[] args) throws java.sql.SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; args != null && i < args.length; i++) {
            statement.setString(i + 1, args[i]);
        }
        return statement;
    }

    // Creates the rows of a query's cursor; only passed on as null by the app.
    public interface CursorFactory {
    }
}
