/*
 * Stores SimpleURLResource records in the SQLite table simples, identified by the key column, on
 * top of BaseRecordStore. fromCursor and toContentValues map between rows and objects through the
 * key, title, url, mime and ext columns, and take the row id from column 0. getAll reads every
 * row, validates each one, returns the valid records and deletes the rest. insert writes the
 * generated row id back into the record, and update matches rows by id when one is set and by key
 * otherwise. The constructor is private, and the nested DaoFactory is what builds the store; its
 * onCreate and onUpgrade leave the schema untouched.
 */
package com.briteria.wink.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.annotation.TableModel;
import com.briteria.wink.registry.BaseRecordStore;
import com.briteria.wink.registry.DatabaseConfig;
import com.briteria.wink.registry.RecordStore;
import com.briteria.wink.registry.StoreSchema;
import com.briteria.wink.util.CursorUtils;
import com.briteria.wink.util.ListUtils;
import com.briteria.wink.util.WinkLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimpleURLDao extends BaseRecordStore<SimpleURLResource> {

    private SimpleURLDao(Context context) {
        super(context);
    }

    @Override
    public Collection<SimpleURLResource> getAll() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM simples", null);

        // Both lists stay null until needed, so an empty table or a null cursor makes getAll
        // return null rather than an empty list.
        ArrayList<SimpleURLResource> simples = null;
        ArrayList<SimpleURLResource> corrupted = null;
        try {
            if (cursor != null && cursor.moveToNext()) {
                simples = new ArrayList<SimpleURLResource>(cursor.getCount());
                do {
                    SimpleURLResource simple = fromCursor(cursor);
                    try {
                        // A record that fails validation is logged and queued for deletion, and
                        // the scan goes on with the next row.
                        validate(simple);
                        simples.add(simple);
                    } catch (Exception e) {
                        WinkLog.logException(e);
                        if (corrupted == null) {
                            corrupted = new ArrayList<SimpleURLResource>();
                        }
                        corrupted.add(simple);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The read cursor is closed before removeAll opens the writable database.
            CursorUtils.closeQuietly(cursor);
        }
        // records that failed the check are removed from the table
        if (corrupted != null) {
            removeAll(corrupted);
        }
        return simples;
    }

    @Override
    public boolean insert(SQLiteDatabase db, SimpleURLResource record) {
        // db.insert returns -1 on failure; any other value is the new row id, cast to int and
        // stored on the record.
        long id = db.insert("simples", null, toContentValues(record));
        if (id != -1) {
            record.setId((int) id);
        }
        return id != -1;
    }

    @Override
    public boolean update(SQLiteDatabase db, SimpleURLResource simple) {
        int id = simple.getId();
        String where;
        String[] args;
        // A positive id means the record was loaded or inserted before; a new object with id 0 is
        // matched by its key instead.
        if (id > 0) {
            args = new String[]{String.valueOf(simple.getId())};
            where = "_id=?";
        } else {
            where = "key=?";
            args = new String[]{simple.getKey()};
        }
        ContentValues values = toContentValues(simple);
        // Dropping key from the values means an update never rewrites the key column.
        values.remove("key");
        int n = db.update("simples", values, where, args);
        return n > 0;
    }


    @Override
    public SimpleURLResource get(String key) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM simples where key=?";
        Cursor cursor = db.rawQuery(sql, new String[]{key});
        try {
            if (cursor != null && cursor.moveToNext()) {
                return fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    public SimpleURLResource fromCursor(Cursor cursor) {
        SimpleURLResource simple = new SimpleURLResource();
        // The id is read by position, on the assumption that the first column of SELECT * is the
        // row id; the other fields are looked up by column name.
        simple.setId(cursor.getInt(0));
        simple.mKey = cursor.getString(cursor.getColumnIndex("key"));
        simple.mTitle = cursor.getString(cursor.getColumnIndex("title"));
        simple.mURL = cursor.getString(cursor.getColumnIndex("url"));
        simple.mMimeType = cursor.getString(cursor.getColumnIndex("mime"));
        simple.mExt = cursor.getString(cursor.getColumnIndex("ext"));
        return simple;
    }

    public ContentValues toContentValues(SimpleURLResource simple) {
        ContentValues values = new ContentValues();
        values.put("key", simple.mKey);
        values.put("title", simple.mTitle);
        values.put("url", simple.mURL);
        values.put("mime", simple.mMimeType);
        values.put("ext", simple.mExt);
        return values;
    }

    @Override
    public void removeAll(List<SimpleURLResource> dataList) {
        // A single item goes through remove with no transaction. Larger lists run every delete in
        // one transaction and reuse one args array, so they commit once and apply all or none.
        if (ListUtils.isEmpty(dataList)) {
            return;
        }
        if (dataList.size() == 1) {
            remove(dataList.get(0));
            return;
        }

        String[] args = new String[1];

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SimpleURLResource data : dataList) {
                args[0] = data.getKey();
                db.delete("simples", "key=?", args);
            }
            // If any delete throws, this line is skipped and endTransaction rolls back every
            // delete in the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void remove(SimpleURLResource data) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("simples", "key=?", new String[]{data.getKey()});
    }


    @Override
    public Set<String> getAllKeys() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("simples", new String[]{"key"}, null, null, null, null, null);
        try {
            // Like getAll, this returns null rather than an empty set when the table has no rows.
            if (cursor != null && cursor.getCount() > 0) {
                Set<String> keys = new HashSet<String>(cursor.getCount());
                while (cursor.moveToNext()) {
                    keys.add(cursor.getString(0));
                }
                return keys;
            } else {
                return null;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    @Override
    public boolean exists(SQLiteDatabase db, String key) {
        final String[] args = new String[]{key};
        Cursor cursor = db.query("simples", null, "key=?", args, null, null, null);
        try {
            // The caller supplies db, so the check can run inside a transaction it already holds.
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getCount() > 0;
            } else {
                return false;
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }


    @TableModel(model = SimpleURLResource.class,
            name = "Simple URL Resource",
            table = "simples")
    public static class DaoFactory implements StoreSchema<String, SimpleURLResource> {
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public RecordStore<String, SimpleURLResource> createStore(Context context, DatabaseConfig config) {
            return new SimpleURLDao(context);
        }


    }
}
