/*
 * Callbacks for database lifecycle events, each given the open SQLiteDatabase; upgrade and
 * downgrade also receive old and new version numbers.
 */
package com.briteria.wink.registry;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaListener {
    void onCreate(SQLiteDatabase database);
    void onOpen(SQLiteDatabase database);
    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
    void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
