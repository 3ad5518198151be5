/*
 * Manages a second SQLite file, stable.db, which holds only the FavoriteItem table through ORMLite
 * and is separate from radio.db, whose tables DatabaseHelper clears and reloads. The favorites DAO
 * is created lazily and cached until close. The table is created on the first open and dropped and
 * recreated on a version change.
 */
package com.garrorel.pcradip.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garrorel.pcradip.data.FavoriteItem;

import java.sql.SQLException;

public class DatabaseHelperStable extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "stable.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    /**
     * Cached by getFavoritesDao and reset to null in close.
     */
    private RuntimeExceptionDao<FavoriteItem, Integer> favoritesDao = null;

    public DatabaseHelperStable(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // After closing, the cached DAO is dropped so the next getFavoritesDao builds one on the
        // reopened connection.
        super.close();
        favoritesDao = null;
    }

    public RuntimeExceptionDao<FavoriteItem, Integer> getFavoritesDao() throws SQLException {
        // Built on the first call and reused afterwards.
        if (favoritesDao == null) {
            favoritesDao = getRuntimeExceptionDao(FavoriteItem.class);
        }
        return favoritesDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelperStable.class.getName(), "onCreate");
            // A failure is logged and rethrown as RuntimeException, so opening the database fails
            // instead of going on without the table.
            TableUtils.createTable(connectionSource, FavoriteItem.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelperStable.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            Log.i(DatabaseHelperStable.class.getName(), "onUpgrade");
            // With ignoreErrors true, a missing table does not stop the upgrade; every stored
            // favorite is discarded and the table is recreated empty.
            TableUtils.dropTable(connectionSource, FavoriteItem.class, true);
            // after we drop the old databases, we create the new ones
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelperStable.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }
}
