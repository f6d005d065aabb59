package com.welvetix.zoopandroidsdk.commons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvetix.zoopandroidsdk.ZoopAPI;

public class ZoopAPIDBOpenHelper extends SQLiteOpenHelper {

    private static ZoopAPIDBOpenHelper instance = null;

    private ZoopAPIDBOpenHelper(Context c) {
        // Database version 5 means onUpgrade runs for any older file and onCreate runs for a new
        // one.
        super(c, "zoopAPIDB_v1.1.db", null, 5);
    }

    /**
     * Needs ZoopAPI's application context. With no context it throws the 677319 exception, and a
     * constructor failure is rethrown as 677566.
     */
    public static ZoopAPIDBOpenHelper getInstance() throws Exception {
        Context c = ZoopAPI.getApplicationContext();
        if (instance == null) {
            if (null != c) {
                try {
                    instance = new ZoopAPIDBOpenHelper(c);
                } catch (Exception p) {
                    throw new Exception("Exception Zoop 677566");
                }
            } else {
                throw new Exception("Exception Zoop 677319");
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase _db) {
        // Exceptions and errors from the creation scripts reach the caller, so no partial schema
        // is kept.
        Extras.executeSQLScriptFromString(_db,
                Resources.zoopapi_template_sql);
        Extras.executeSQLScriptFromString(_db,
                Resources.zoopapi_initialization_script_sql);
    }

    // This method is called everytime the app values for version are higher
    // then what is in the DB
    @Override
    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // Each step runs for every older version, so moving from 3 to 5 applies the version-3
        // script and then the 4-to-5 one.
        if (oldVersion <= 3) {
            Extras.executeSQLScriptFromString(_db,
                    Resources.zoopapi_template_upgrade_sql);
        }
        if (oldVersion <= 4
                && 5 <= newVersion) {
            Extras.executeSQLScriptFromString(_db,
                    Resources.zoopapi_upgrade_from_version_4_to_version_5);
        }
    }

    public SQLiteDatabase getDB() {
        return this.getWritableDatabase();
    }

    public ZoopSQLiteDatabase getZDB() {
        return new ZoopSQLiteDatabase(this.getDB());
    }

}
