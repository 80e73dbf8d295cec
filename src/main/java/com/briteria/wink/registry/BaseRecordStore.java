package com.briteria.wink.registry;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briteria.wink.Resource;
import com.briteria.wink.util.CursorUtils;
import com.briteria.wink.util.ListUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A store of resources in the engine's database, keyed by the resource key. Saving updates the
 * row of a known key and inserts any other; subclasses write the SQL of their table.
 */
public abstract class BaseRecordStore<E extends Resource> implements RecordStore<String, E> {
    protected final Context context;

    protected BaseRecordStore(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getReadableDatabase() {
        return DbHelper.getInstance().getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return DbHelper.getInstance().getWritableDatabase();
    }

    public abstract boolean insert(SQLiteDatabase db, E record);

    public abstract boolean update(SQLiteDatabase db, E record);

    /**
     * Consulted per record by save, with one query for each call.
     */
    public abstract boolean exists(SQLiteDatabase db, String key);

    /**
     * The keys of every row; null or empty when there are none.
     */
    public abstract Set<String> getAllKeys();

    /**
     * The values of the key column of the given table.
     */
    protected Set<String> queryKeys(String table) {
        Set<String> keys = new HashSet<>();
        // Subclass tables must have a column named key.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"key"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Keys repeated in the table collapse into one entry of the set.
                keys.add(cursor.getString(0));
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return keys;
    }

    /**
     * Throws when the record can't be stored or read back; a subclass adds its own rules.
     */
    protected void validate(E record) {
        // TextUtils.isEmpty also rejects a null key; rows are found and updated by key.
        if (TextUtils.isEmpty(record.getKey())) {
            throw new IllegalStateException("record without key");
        }
    }

    @Override
    public void save(E record) {
        validate(record);
        SQLiteDatabase db = getWritableDatabase();
        // Costs two statements per record; saveAll reads the keys once for a whole batch.
        if (exists(db, record.getKey())) {
            update(db, record);
        } else {
            insert(db, record);
        }
    }

    /**
     * Saves every record in one transaction, reading the stored keys once to tell updates from
     * inserts.
     */
    @Override
    public void saveAll(List<E> records) {
        // A null or empty list writes nothing and opens no transaction.
        if (ListUtils.isEmpty(records)) {
            return;
        }
        // Read once before the loop and not updated by inserts, so a new key repeated within
        // records goes to insert each time.
        Set<String> keys = getAllKeys();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (E record : records) {
                // A record that fails validation throws out of the loop; the transaction then ends
                // unsuccessful, so nothing of the batch is kept.
                validate(record);
                // A null key set is treated as no rows, so every record is inserted.
                if (keys != null && keys.contains(record.getKey())) {
                    update(db, record);
                } else {
                    insert(db, record);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows are read on demand, so there is nothing to load ahead.
     */
    @Override
    public void load() {
    }

    /**
     * The database is shared by every store and stays open.
     */
    public void close() {
    }
}
