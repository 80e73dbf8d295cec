/*
 * Saves DownloadInfo records as rows of the "downloads" table and reads them back. A row's key
 * picks which row is updated or deleted. Loading returns each info with the class name of its
 * resource, because the resource itself is not kept here and the caller must fetch it from that
 * class's store.
 */
package com.briteria.wink.request;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.registry.DbHelper;
import com.briteria.wink.util.CursorUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "downloads" table: one row per DownloadInfo, keyed by its key, with the class of its
 * resource so the resource can be read back from that class's store.
 */
public class DownloadInfoStore {

    public void save(DownloadInfo info) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        ContentValues values = toValues(info);
        // Update first, and insert only when no row matched. A new key updates 0 rows and so is
        // inserted; saving it again updates 1 row, so each key keeps one row.
        if (db.update("downloads", values, "key=?", new String[]{info.getKey()}) == 0) {
            db.insert("downloads", null, values);
        }
    }

    public void remove(String key) {
        // An unknown key deletes no row and raises nothing.
        DbHelper.getInstance().getWritableDatabase().delete("downloads", "key=?", new String[]{key});
    }

    /**
     * Every row in the order saved, mapped to the class name of its resource; the resource itself
     * is left for the caller to read.
     */
    public Map<DownloadInfo, String> loadAll() {
        Map<DownloadInfo, String> infos = new LinkedHashMap<>();
        Cursor cursor = DbHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT * FROM downloads ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                // If two rows shared a key, put would keep the first info and its place but hold
                // the later row's class name.
                infos.put(fromCursor(cursor), cursor.getString(cursor.getColumnIndexOrThrow("modelClass")));
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return infos;
    }

    private static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("key", info.getKey());
        values.put("title", info.getTitle());
        values.put("url", info.getUrl());
        values.put("localFilePath", info.getLocalFilePath());
        values.put("totalSizeInBytes", info.getTotalSizeInBytes());
        values.put("downloadedSizeInBytes", info.getDownloadedSizeInBytes());
        values.put("downloadProgress", info.getDownloadProgress());
        values.put("downloadState", info.getDownloadState());
        values.put("downloadMode", info.getDownloadMode());
        // A null resource throws NullPointerException here, before anything is written.
        values.put("modelClass", info.getResource().getClass().getName());
        Tracer tracer = info.getTracer();
        values.put("startTime", tracer.startTime);
        values.put("endTime", tracer.endTime);
        values.put("connectNetworkUsedTime", tracer.connectNetworkUsedTime);
        values.put("usedTime", tracer.usedTime);
        values.put("avgSpeed", tracer.avgSpeed);
        values.put("maxSpeed", tracer.maxSpeed);
        values.put("tryTimes", tracer.tryTimes);
        return values;
    }

    private static DownloadInfo fromCursor(Cursor cursor) {
        // The resource stays null and infoType stays 0; getColumnIndexOrThrow throws
        // IllegalArgumentException when a column is missing from the table.
        DownloadInfo info = new DownloadInfo();
        info.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
        info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        info.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        info.setLocalFilePath(cursor.getString(cursor.getColumnIndexOrThrow("localFilePath")));
        info.setTotalSizeInBytes(cursor.getLong(cursor.getColumnIndexOrThrow("totalSizeInBytes")));
        info.setDownloadedSizeInBytes(cursor.getLong(cursor.getColumnIndexOrThrow("downloadedSizeInBytes")));
        info.setDownloadProgress(cursor.getInt(cursor.getColumnIndexOrThrow("downloadProgress")));
        info.setDownloadState(cursor.getInt(cursor.getColumnIndexOrThrow("downloadState")));
        info.setDownloadMode(cursor.getInt(cursor.getColumnIndexOrThrow("downloadMode")));
        // Fills the info's own Tracer rather than creating a new one, matching toValues column by
        // column.
        Tracer tracer = info.getTracer();
        tracer.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("startTime"));
        tracer.endTime = cursor.getLong(cursor.getColumnIndexOrThrow("endTime"));
        tracer.connectNetworkUsedTime = cursor.getInt(cursor.getColumnIndexOrThrow("connectNetworkUsedTime"));
        tracer.usedTime = cursor.getInt(cursor.getColumnIndexOrThrow("usedTime"));
        tracer.avgSpeed = cursor.getLong(cursor.getColumnIndexOrThrow("avgSpeed"));
        tracer.maxSpeed = cursor.getLong(cursor.getColumnIndexOrThrow("maxSpeed"));
        tracer.tryTimes = cursor.getInt(cursor.getColumnIndexOrThrow("tryTimes"));
        return info;
    }
}
