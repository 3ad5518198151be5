/*
 * Manages the SQLite file radio.db, which holds the stations, genre groups and countries through
 * ORMLite. parseJsonList reads a JSON file into a JsonSchema, adds a featured group at the front
 * of the genres, and calls loadToDataBase, which clears each table and refills it in a batch:
 * countries, then genres, then stations. The DAOs are created lazily, cached, and dropped on
 * close. A version change drops all three tables and recreates them empty.
 */
package com.garrorel.pcradip.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garrorel.pcradip.MyApp;
import com.garrorel.pcradip.R;
import com.garrorel.pcradip.data.CountryItem;
import com.garrorel.pcradip.data.GroupItem;
import com.garrorel.pcradip.data.JsonSchema;
import com.garrorel.pcradip.data.RadioList;
import com.garrorel.pcradip.data.RadioStation;
import com.garrorel.pcradip.utils.LogHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    // name of the database file
    private static final String DATABASE_NAME = "radio.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    /**
     * Cached by the getters below and reset to null in close, so the next getter builds a fresh
     * DAO.
     */
    private RuntimeExceptionDao<RadioStation, Integer> stationsDao = null;
    private RuntimeExceptionDao<GroupItem, Integer> groupsDao = null;
    private RuntimeExceptionDao<CountryItem, Integer> countriesDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each table is emptied and then refilled from the parsed lists, so its earlier rows do not
     * survive a load.
     */
    private void loadToDataBase(final JsonSchema jsonSchema) throws SQLException {

        clearTable(CountryItem.class);
        // createOrUpdate keys on the id, so a duplicate id in the input overwrites the earlier
        // entry and the last one wins.
        getCountriesDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LogHelper.d(TAG, "Added countries " + jsonSchema.countries.size());
                for (CountryItem country : jsonSchema.countries) {
                    getCountriesDao().createOrUpdate(country);
                }
                return null;
            }
        });

        clearTable(GroupItem.class);
        getGroupsDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LogHelper.d(TAG, "Added genres " + jsonSchema.genres.size());
                for (GroupItem group : jsonSchema.genres) {
                    getGroupsDao().createOrUpdate(group);
                }
                return null;
            }
        });

        clearTable(RadioStation.class);
        getStationsDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LogHelper.d(TAG, "Added stations " + jsonSchema.stations.size());
                for (RadioStation station : jsonSchema.stations) {
                    // A station without genres has no page to be listed on, so it is left out.
                    if (station.genres == null || station.genres.isEmpty()) continue;
                    // Only the first genre is stored: genres [5, 12] gives genreId 5, and the rest
                    // of the list has no column.
                    station.genreId = station.genres.get(0);
                    getStationsDao().createOrUpdate(station);
                }
                return null;
            }
        });

    }

    /**
     * A SQLException is printed and swallowed, so the load that follows goes on even when clearing
     * failed.
     */
    public void clearTable(Class objectClass) {
        try {
            LogHelper.i(DatabaseHelper.class.getName(), "clearTable");
            TableUtils.clearTable(getConnectionSource(), objectClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        super.close();
        stationsDao = null;
        groupsDao = null;
        countriesDao = null;
    }

    public RuntimeExceptionDao<CountryItem, Integer> getCountriesDao() throws SQLException {
        // Built on the first call and reused until close.
        if (countriesDao == null) {
            countriesDao = getRuntimeExceptionDao(CountryItem.class);
        }
        return countriesDao;
    }

    public RuntimeExceptionDao<GroupItem, Integer> getGroupsDao() throws SQLException {
        if (groupsDao == null) {
            groupsDao = getRuntimeExceptionDao(GroupItem.class);
        }
        return groupsDao;
    }

    public RuntimeExceptionDao<RadioStation, Integer> getStationsDao() throws SQLException {
        if (stationsDao == null) {
            stationsDao = getRuntimeExceptionDao(RadioStation.class);
        }
        return stationsDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            LogHelper.i(DatabaseHelper.class.getName(), "onCreate");
            // Tables are created on the first open of radio.db; any failure is rethrown so the
            // helper does not carry on without them.
            TableUtils.createTable(connectionSource, RadioStation.class);
            TableUtils.createTable(connectionSource, GroupItem.class);
            TableUtils.createTable(connectionSource, CountryItem.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            LogHelper.i(DatabaseHelper.class.getName(), "onUpgrade");
            // ignoreErrors is true, so a missing table does not stop the upgrade; all rows are
            // lost and come back only when parseJsonList runs again.
            TableUtils.dropTable(connectionSource, RadioStation.class, true);
            TableUtils.dropTable(connectionSource, GroupItem.class, true);
            TableUtils.dropTable(connectionSource, CountryItem.class, true);
            // after we drop the old databases, we create the new ones
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * I/O and SQL failures are printed and give false, so a caller can tell whether the load
     * succeeded.
     */
    public boolean parseJsonList(String filename) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(filename);

            JsonSchema jsonSchema;
            try {
                // Parsing sits in try/finally so the stream is closed even when parsing throws.
                jsonSchema = LoganSquare.parse(fis, JsonSchema.class);
            } finally {
                fis.close();
            }

            LogHelper.d(TAG, "Countries: ", jsonSchema.countries.size());
            LogHelper.d(TAG, "Genres: ", jsonSchema.genres.size());
            LogHelper.d(TAG, "Stations: ", jsonSchema.stations.size());

            // The featured group goes in at index 0, so it is stored with the other genres under
            // RadioList.FEATURED_GROUP_ID, named from the app's string resources.
            jsonSchema.genres.add(0, new GroupItem(RadioList.FEATURED_GROUP_ID, MyApp.getContext().getString(R.string.featured)));

            loadToDataBase(jsonSchema);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
