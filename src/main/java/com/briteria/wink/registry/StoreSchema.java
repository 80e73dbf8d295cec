/*
 * Pairs table creation and upgrade steps on a SQLiteDatabase with a factory that builds the
 * matching RecordStore from a Context and DatabaseConfig.
 */
package com.briteria.wink.registry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface StoreSchema<K, E> {

     void onCreate(SQLiteDatabase database);
     void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
     RecordStore<K, E> createStore(Context context, DatabaseConfig config);
}
