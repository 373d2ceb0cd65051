package com.garrator.yoli.utils;

import android.database.sqlite.SQLiteDatabase;

import com.garrator.yoli.YoliApplication;

public class DbManager {
    private static com.i.a.b_2 database;
    private static String databaseName = "yoli2";

    /**
     * Built once per process on first call with the application context, then reused.
     */
    public static com.i.a.b_2 getDatabase() {

        if (database == null) {
            synchronized (DbManager.class) {
                if (database == null) {
                    database = com.i.a.b_2.a(YoliApplication.getAppContext(), databaseName);
                }
            }
        }
        return database;
    }

    /**
     * Does nothing on a version change, so existing tables are left as they are.
     */
    static com.litesuits.orm.db.d.h_2.a_2 upgradeListener = new com.litesuits.orm.db.d.h_2.a_2() {
        @Override
        public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };
}
