/*
 * Keeps MediaResource records in SQLite for the download library's registry. Reads query
 * resource_info, while inserts, updates and deletes go to resources. Each row points to its owning
 * Video through video_key. The owner is saved to a cached Video store on every insert and update,
 * and looked up there when a row is read, so a row whose video cannot be found is not returned.
 * Reads also check that a downloaded file's length matches the stored size, and getAll deletes
 * rows that fail that check. The nested schema class builds and upgrades the table from SQL
 * scripts and creates the store.
 */
package com.privirio.wink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.bean.VideoQuality;
import com.briteria.wink.annotation.TableModel;
import com.briteria.wink.registry.BaseRecordStore;
import com.briteria.wink.registry.CachedRecordStore;
import com.briteria.wink.registry.DatabaseConfig;
import com.briteria.wink.registry.KeyProvider;
import com.briteria.wink.registry.RecordStore;
import com.briteria.wink.registry.StoreSchema;
import com.briteria.wink.util.CursorUtils;
import com.briteria.wink.util.ListUtils;
import app.base.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class MediaResourceDao extends BaseRecordStore<MediaResource> {
    /**
     * Wraps the Video store taken from the config, keyed by Video.getKey(). It is used to save
     * owners on write and to resolve them on read.
     */
    CachedRecordStore<String, Video> videoCache;

    private MediaResourceDao(Context context, DatabaseConfig config) {
        super(context);
        // The Video store registered in the config must be a BaseRecordStore, or this cast throws
        // ClassCastException.
        BaseRecordStore videoDao = (BaseRecordStore) config.getStore(String.class, Video.class);
        videoCache = new CachedRecordStore<String, Video>(videoDao,
                new KeyProvider<String, Video>() {
                    @Override
                    public String keyOf(Video video) {
                        return video.getKey();
                    }
                });
    }

    @Override
    public void close() {
        super.close();
        videoCache.close();
    }

    @Override
    public void saveAll(List<MediaResource> keys) {
        super.saveAll(keys);
    }

    @Override
    public void save(MediaResource object) {
        super.save(object);
    }

    @Override
    protected void validate(MediaResource object) {
        super.validate(object);
        // The check only runs when a path is set, the file exists and the stored size is positive.
        // For example, a stored size of 1000 with an 800-byte file throws. A missing file, or a
        // size of 0, passes.
        String fPath = object.localFilePath;
        if (!TextUtils.isEmpty(fPath)) {
            File file = new File(fPath);
            if (file.exists() && object.sizeInBytes > 0) {
                if (file.length() != object.sizeInBytes) {
                    throw new IllegalStateException("file length not match");
                }
            }
        }
    }

    /**
     * Only the first matching row is read. A missing video or a failed size check throws
     * IllegalStateException, which is logged, and the method returns null.
     */
    @Override
    public MediaResource get(String key) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM resource_info where key=?",
                new String[]{key});
        MediaResource result = null;
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result = fromCursor(cursor);
                    validate(result);
                }
            }
        } catch (IllegalStateException e) {
            Logger.e(e);
            result = null;
        } finally {
            CursorUtils.close(cursor);
        }
        return result;
    }

    @Override
    public Collection<MediaResource> getAll() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM resource_info", null);

        // result stays null, not an empty list, when the query returns no rows.
        List<MediaResource> result = null;
        // records that fail validation are deleted after the cursor is closed
        List<MediaResource> errors = null;
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result = new ArrayList<MediaResource>(cursor.getCount());
                    do {
                        // Two failures are handled differently. Any exception from validate puts
                        // the row on the delete list. An IllegalStateException from fromCursor,
                        // such as an unknown video, only logs, so that row is skipped but kept.
                        try {
                            MediaResource temp = fromCursor(cursor);
                            try {
                                validate(temp);
                                result.add(temp);
                            } catch (Exception e) {
                                Logger.e(e);
                                if (errors == null) {
                                    errors = new ArrayList<>();
                                }
                                errors.add(temp);
                            }
                        } catch (IllegalStateException e) {
                            Logger.e(e);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            CursorUtils.close(cursor);
        }
        if (errors != null) {
            // Bad rows are deleted only after the cursor is closed, not while it is still being
            // read.
            removeAll(errors);
        }
        return result;
    }

    @Override
    public Set<String> getAllKeys() {
        return queryKeys("resources");
    }

    @Override
    public boolean exists(SQLiteDatabase db, String key) {
        Cursor cursor = db.query("resource_info", null, "key=?", new String[]{key}, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // moveToNext succeeding already means at least one row, so this returns true
                    // in that case.
                    return cursor.getCount() > 0;
                }
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return false;
    }

    @Override
    public void remove(MediaResource object) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause;
        String[] args;
        // The delete matches on _id when the object has a positive id, and otherwise falls back to
        // the key.
        if (object.id > 0) {
            whereClause = "_id=?";
            args = new String[]{String.valueOf(object.id)};
        } else {
            whereClause = "key=?";
            args = new String[]{object.getKey()};
        }
        db.delete("resources", whereClause, args);
    }

    @Override
    public void removeAll(List<MediaResource> objects) {
        if (objects != null && !objects.isEmpty()) {
            // A single item goes through remove with no transaction. Several items share one
            // transaction, so an exception partway through commits none of the deletes. The args
            // array is reused because each delete binds it when called.
            if (objects.size() == 1) {
                remove(objects.get(0));
            } else {
                SQLiteDatabase db = getWritableDatabase();
                String whereClause;
                String[] args = new String[1];
                db.beginTransaction();
                try {
                    for (MediaResource object : objects) {
                        if (object.id > 0) {
                            whereClause = "_id=?";
                            args[0] = String.valueOf(object.id);
                        } else {
                            whereClause = "key=?";
                            args[0] = object.getKey();
                        }
                        db.delete("resources", whereClause, args);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    public boolean insert(SQLiteDatabase db, MediaResource object) {
        // The owner is saved first, so the video_key written below has a Video that fromCursor can
        // resolve later.
        videoCache.save(object.owner);
        ContentValues cv = toContentValues(object);
        long r = db.insert("resources", null, cv);

        // db.insert returns -1 on failure. On success the new row id is stored back on the object,
        // so later updates and removes match by _id.
        if (r > 0) {
            object.id = (int) r;
        }
        return r != -1;
    }

    @Override
    public boolean update(SQLiteDatabase db, MediaResource object) {
        videoCache.save(object.owner);
        ContentValues cv = toContentValues(object);
        String whereClause;
        String[] args;
        if (object.id > 0) {
            whereClause = "_id=?";
            args = new String[]{String.valueOf(object.id)};
        } else {
            whereClause = "key=?";
            args = new String[]{object.getKey()};
        }

        // key is dropped from the values, so an update never rewrites a record's key, whichever
        // column the where clause matches on.
        cv.remove("key");
        int r = db.update("resources", cv, whereClause, args);
        return r > 0;
    }

    /**
     * resource.owner and resource.quality must not be null, since both are dereferenced here.
     */
    public ContentValues toContentValues(MediaResource resource) {
        ContentValues cv = new ContentValues();
        cv.put("key", resource.getKey());
        cv.put("name", resource.name);
        cv.put("video_key", resource.owner.getKey());
        cv.put("url", resource.getUrl());
        cv.put("quality", resource.quality.toString());
        cv.put("ext", resource.ext);
        cv.put("mimeType", resource.mimeType);
        cv.put("avType", resource.avType);
        cv.put("codec", resource.codec);
        cv.put("duration", resource.duration);
        cv.put("durationSeconds", resource.durationSeconds);
        cv.put("fps", resource.fps);
        cv.put("width", resource.width);
        cv.put("height", resource.height);
        cv.put("bitrate", resource.bitrate);

        return cv;
    }

    public MediaResource fromCursor(Cursor cursor) {
        String vKey = cursor.getString(cursor.getColumnIndex("video_key"));
        if (TextUtils.isEmpty(vKey)) {
            throw new IllegalStateException("video not exist!");
        }
        Video video = videoCache.get(vKey);
        if (video == null) {
            throw new IllegalStateException("video not exist!");
        }
        MediaResource resource = new MediaResource(video);
        resource.id = cursor.getInt(cursor.getColumnIndex("_id"));
        resource.key = cursor.getString(cursor.getColumnIndex("key"));
        resource.name = cursor.getString(cursor.getColumnIndex("name"));
        resource.url = cursor.getString(cursor.getColumnIndex("url"));
        resource.ext = cursor.getString(cursor.getColumnIndex("ext"));
        resource.mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
        String codecs = cursor.getString(cursor.getColumnIndex("codec"));
        if (!TextUtils.isEmpty(codecs)) {
            resource.setCodecs(codecs);
        }

        String quality = cursor.getString(cursor.getColumnIndex("quality"));
        // A stored quality that is unknown or null makes valueOf throw. That exception is caught
        // and the quality falls back to auto.
        try {
            resource.quality = VideoQuality.valueOf(quality);
        } catch (Exception e) {
            resource.quality = VideoQuality.auto;
        }
        resource.fps = cursor.getInt(cursor.getColumnIndex("fps"));
        resource.width = cursor.getInt(cursor.getColumnIndex("width"));
        resource.height = cursor.getInt(cursor.getColumnIndex("height"));
        resource.bitrate = cursor.getInt(cursor.getColumnIndex("bitrate"));
        int durationSeconds = cursor.getInt(cursor.getColumnIndex("durationSeconds"));
        // A negative stored duration leaves the resource's own default in place.
        if (durationSeconds >= 0) {
            resource.setDurationSeconds(durationSeconds);
        }
        resource.avType = cursor.getInt(cursor.getColumnIndex("avType"));
        resource.sizeInBytes = cursor.getLong(cursor.getColumnIndex("_size"));
        resource.localFilePath = cursor.getString(cursor.getColumnIndex("_data"));
        // Reading a row also attaches the resource to its cached Video and calls
        // onResourceDownload, so reads change that shared Video object.
        video.addResource(resource);
        video.onResourceDownload(resource);
        return resource;
    }

    /**
     * Registers the resources table at schema version 1 for MediaResource.
     */
    @TableModel(version = 1, name = "Medial Resources", model = MediaResource.class, table = "resources")
    public static class MediaResourceSchema implements StoreSchema<String, MediaResource> {
        final Context context;

        public MediaResourceSchema(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.debug("MediaModelDao", "create %s table", "resources");

            // Create statements run in list order. If there are none, the method returns early and
            // the data statements are never loaded.
            List<String> createSQL = SqlScriptLoader.loadCreateSql(context, "resources");
            if (!ListUtils.isEmpty(createSQL)) {
                for (String mSQL :
                        createSQL) {
                    db.execSQL(mSQL);
                }
            } else {
                Logger.i("MediaModelDao", "cannot get the db create sqls");
                return;
            }
            List<String> dataSql = SqlScriptLoader.loadDataSql(context, "resources");
            if (!ListUtils.isEmpty(dataSql)) {
                for (String mSQL :
                        dataSql) {
                    db.execSQL(mSQL);
                }
            } else {
                Logger.i("MediaModelDao", "cannot get the db data sqls");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug("MediaModelDao", "upgrade %s table", "resources");

            // Runs the scripts SqlScriptLoader returns for the step from oldVersion to newVersion.
            // If there are none, it only logs.
            List<String> sqlList = SqlScriptLoader.loadUpgradeSql(context, "resources", oldVersion, newVersion);
            if (!ListUtils.isEmpty(sqlList)) {
                for (String mSQL :
                        sqlList) {
                    db.execSQL(mSQL);
                }
            } else {
                Logger.i("MediaModelDao", "cannot get the db upgrade sqls, maybe no need upgrade it!");
            }
        }

        @Override
        public RecordStore<String, MediaResource> createStore(Context context, DatabaseConfig config) {
            return new MediaResourceDao(context, config);
        }
    }
}
