/*
 * Record store for Video rows in the SQLite table "videos". The nested schema class creates or
 * upgrades the table by running asset scripts through SqlScriptLoader and produces the store. The
 * store maps Video objects to ContentValues and back from cursors, and implements lookup, insert,
 * update and delete. A row is addressed by its _id when the Video has one (id > 0) and otherwise
 * by its key; update, remove and removeAll all follow this rule.
 */
package com.privirio.wink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.base.log.Logger;
import com.privirio.bean.Video;
import com.privirio.tools.VideoSource;
import com.briteria.wink.annotation.TableModel;
import com.briteria.wink.registry.BaseRecordStore;
import com.briteria.wink.registry.DatabaseConfig;
import com.briteria.wink.registry.RecordStore;
import com.briteria.wink.registry.StoreSchema;
import com.briteria.wink.util.CursorUtils;
import com.briteria.wink.util.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class VideoDao extends BaseRecordStore<Video> {

    /**
     * Registry metadata: version 1 of the "videos" table, modelled by Video.
     */
    @TableModel(
            name = "Video basic info",
            table="videos",
            version=1,
            model = Video.class)
    public static class VideoDaoFactory implements StoreSchema<String, Video> {

        /**
         * Kept for loading asset scripts in onCreate and onUpgrade, which receive no Context of
         * their own.
         */
        final Context context;

        public VideoDaoFactory(Context context) {
            this.context = context;
        }

        /**
         * Uses the Context passed to this call, not the one stored at construction.
         */
        @Override
        public RecordStore<String, Video> createStore(Context context, DatabaseConfig dbConfig) {
            return new VideoDao(context);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String tableName = "videos";

            Logger.debug("VideoModelDao", "create %s table", tableName);

            Context mContext = context;
            List<String> sqls = SqlScriptLoader.loadCreateSql(mContext, tableName);
            // If the create script is missing or unreadable, no table is created and the seed data
            // is skipped too.
            if (ListUtils.isEmpty(sqls)) {
                Logger.info("VideoModelDao", "cannot get the db create sqls");
                return;
            }

            // create table
            for (String sql : sqls) {
                db.execSQL(sql);
            }

            // initialize data
            sqls = SqlScriptLoader.loadDataSql(mContext, tableName);
            if (ListUtils.isEmpty(sqls)) {
                Logger.info("VideoModelDao", "cannot get the db data sqls");
                return;
            }
            for (String sql : sqls) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String tableName = "videos";

            Logger.debug("VideoModelDao", "upgrade %s table", tableName);

            // Only a script for the exact old-to-new pair is looked up: going from 1 to 3 needs
            // videos_upgrade_1_3.sql, and no chain through 2 is tried.
            List<String> sqls = SqlScriptLoader.loadUpgradeSql(context, tableName, oldVersion, newVersion);
            if (ListUtils.isEmpty(sqls)) {
                // A missing script leaves the schema as it is and raises no error.
                Logger.info("VideoModelDao", "cannot get the db upgrade sqls, maybe no need upgrade it!");
                return;
            }
            for (String sql : sqls) {
                db.execSQL(sql);
            }
        }
    }


    private VideoDao(Context context) {
        super(context);
    }

    public ContentValues toContentValues(Video item) {
        return buildContentValues(item);
    }

    /**
     * The source is stored as its enum constant name, which buildVideo turns back with valueOf.
     * _id is not written, so SQLite assigns it on insert.
     */
    static ContentValues buildContentValues(Video item) {
        final ContentValues val = new ContentValues();
        val.put("key", item.getKey());
        val.put("vid", item.vid);
        val.put("title", item.title);
        val.put("source", item.getSource().name());
        val.put("watchLink", item.watchLink);
        val.put("duration", item.duration);
        val.put("durationSeconds", item.durationSeconds);
        val.put("resInfoUrl", item.resInfoUrl);
        val.put("thumbnailUrl", item.thumbnailUrl);
        val.put("publishTime", item.publishTime);
        val.put("announcer", item.announcer);
        return val;
    }

    public Video readVideo(Cursor cursor) {
        return buildVideo(cursor);
    }

    static Video buildVideo(Cursor cursor) {
        final Video item = new Video();
        item.id = cursor.getInt(cursor.getColumnIndex("_id"));
        item.vid = cursor.getString(cursor.getColumnIndex("vid"));
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.watchLink = cursor.getString(cursor.getColumnIndex("watchLink"));
        item.duration = cursor.getString(cursor.getColumnIndex("duration"));
        item.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnailUrl"));
        item.announcer = cursor.getString(cursor.getColumnIndex("announcer"));
        item.publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
        item.resInfoUrl = cursor.getString(cursor.getColumnIndex("resInfoUrl"));
        item.durationSeconds = cursor.getInt(cursor.getColumnIndex("durationSeconds"));


        // A stored name that matches no VideoSource constant, or is null, makes valueOf throw; the
        // source is then guessed from watchLink, so watchLink must be read before this point.
        String sourceName = cursor.getString(cursor.getColumnIndex("source"));
        try {
            item.setSource(VideoSource.valueOf(sourceName));
        } catch (Exception e) {
            Logger.error(e);

            // use guess
            VideoSource videoSource = VideoSource.guessSourceFromURL(item.watchLink);
            item.setSource(videoSource);
        }

        return item;
    }

    @Override
    public Collection<Video> getAll() {
        // Returns null, not an empty collection, when the table has no rows.
        List<Video> videos = null;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM videos", null);
            // On a fresh cursor, moveToNext moves to the first row, and the do-while reads that
            // row before it advances.
            if (cursor != null && cursor.moveToNext()) {
                videos = new ArrayList<Video>(cursor.getCount());
                do {
                    Video record = readVideo(cursor);
                    videos.add(record);
                } while (cursor.moveToNext());
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return videos;
    }


    @Override
    public void removeAll(List<Video> recordList) {
        if (recordList == null || recordList.isEmpty()) {
            return;
        }

        // A single record goes through remove(); two or more records are deleted in one
        // transaction.
        if (recordList.size() == 1) {
            remove(recordList.get(0));
            return;
        }

        // One argument array is shared by all deletes; each delete call reads its argument before
        // the next loop pass overwrites it.
        String[] whereArgs = new String[1];
        SQLiteDatabase database = getWritableDatabase();
        // All deletes commit together: if one throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back every row removed in this call.
        database.beginTransaction();
        try {
            for (Video record : recordList) {
                String whereClause;
                // Deletes by _id when one has been assigned, otherwise by key, to match how
                // update picks a row.
                if (record.id > 0) {
                    whereClause = "_id=?";
                    whereArgs[0] = String.valueOf(record.id);
                } else {
                    whereClause = "key=?";
                    whereArgs[0] = record.getKey();
                }
                database.delete("videos", whereClause, whereArgs);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Set<String> getAllKeys() {
        return queryKeys("videos");
    }

    @Override
    public boolean exists(SQLiteDatabase database, String key) {
        Cursor cursor=null;
        try {
            cursor = database.query("videos", null, "key=?", new String[]{ key }, null, null, null);
            // Once moveToNext succeeds the count is at least one, so this returns true whenever a
            // row with the key exists.
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getCount() > 0;
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return false;
    }

    @Override
    public boolean insert(SQLiteDatabase database, Video item) {
        // insert returns -1 on failure. Otherwise the new row id is stored in the Video, narrowed
        // to int, so later update and remove calls target the row by _id.
        long id = database.insert("videos", null, toContentValues(item));
        if (id > 0) {
            item.id = (int) id;
        }
        return id != -1;
    }

    @Override
    public boolean update(SQLiteDatabase database, Video item) {
        ContentValues val = toContentValues(item);

        String whereClause;
        String[] whereArgs;
        if (item.id > 0) {
            whereClause = "_id=?";
            whereArgs = new String[] { String.valueOf(item.id) };

            val.remove("_id");
        } else {
            // When the row is matched by key, the key column is left out of the update so that it
            // stays unchanged; when matched by _id, the key is written too and can change.
            whereClause = "key=?";
            whereArgs = new String[] { item.getKey() };

            val.remove("key");
        }
        // Returns false when no row matched, for example when the _id or key no longer exists.
        return database.update("videos", val, whereClause, whereArgs) > 0;
    }

    @Override
    public void remove(Video item) {
        SQLiteDatabase database = getWritableDatabase();
        String whereClause;
        String[] whereArgs;
        if (item.id > 0) {
            whereClause = "_id=?";
            whereArgs = new String[] { String.valueOf(item.id) };
        } else {
            whereClause = "key=?";
            whereArgs = new String[] { item.getKey() };
        }
        // Runs on the writable database outside any transaction and ignores how many rows were
        // deleted.
        database.delete("videos", whereClause, whereArgs);
    }

    @Override
    public Video get(String key) {
        Video record = null;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Reads only the first matching row; the result is null when no row has the key.
            cursor = database.rawQuery("SELECT * FROM videos where key =?",  new String[]{key});
            if (cursor != null && cursor.moveToNext()) {
                record = readVideo(cursor);
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return record;
    }
}
