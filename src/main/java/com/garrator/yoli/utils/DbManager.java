/*
 * Lazily creates one cascade LiteOrm for the database named yoli2 on the application context and
 * returns it on later calls.
 */
package com.garrator.yoli.utils;

import android.database.sqlite.SQLiteDatabase;

import com.garrator.yoli.YoliApplication;

public class DbManager {
    private static volatile com.litesuits.orm.LiteOrm database;
    private static String databaseName = "yoli2";

    public static com.litesuits.orm.LiteOrm getDatabase() {

        // The volatile field and second check inside the lock let concurrent first callers create
        // only one instance.
        if (database == null) {
            synchronized (DbManager.class) {
                if (database == null) {
                    database = com.litesuits.orm.LiteOrm.newCascadeInstance(YoliApplication.getAppContext(), databaseName);
                }
            }
        }
        return database;
    }

    static com.litesuits.orm.db.assit.SQLiteHelper.OnUpdateListener upgradeListener = new com.litesuits.orm.db.assit.SQLiteHelper.OnUpdateListener() {
        @Override
        public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };
}
