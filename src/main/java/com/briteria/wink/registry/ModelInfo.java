/*
 * Maps rows of the models table to ModelInfo values and back, and holds one shared ModelInfoStore
 * that reads and writes those rows through DbHelper. Values come from a TableModel annotation
 * through fromAnnotation or from a cursor through fromCursor, and toValues turns them into column
 * values for insert and update. The store keeps a map from table name to ModelInfo. Until load()
 * has run, lookups query the database; after it, they answer from that map alone. Writes go to the
 * database first and then to the map, and multi-value writes share one transaction.
 */
package com.briteria.wink.registry;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.annotation.TableModel;
import com.briteria.wink.util.CursorUtils;
import com.briteria.wink.util.LazyValue;
import com.briteria.wink.util.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelInfo {

    public final String tableName;
    public final String modelClass;

    /**
     * Primary key of the row in the models table. A value of 0 means the value has not been
     * inserted yet, and insert fills it in from the new row id.
     */
    public int rowId;
    public String name;
    public int version;

    ModelInfo(String tableName, String modelClass) {
        this.tableName = tableName;
        this.modelClass = modelClass;
    }

    /**
     * Reads the row at the cursor's current position by column name, so the cursor must already
     * sit on a row that has every column named here, as SELECT * on models gives.
     */
    static  ModelInfo fromCursor(Cursor cursor) {
        String tblName = cursor.getString(cursor.getColumnIndex("tableName"));
        String modelClass = cursor.getString(cursor.getColumnIndex("modelClass"));

        ModelInfo modelInfo = new ModelInfo(tblName, modelClass);

        modelInfo.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        modelInfo.version = cursor.getInt(cursor.getColumnIndex("version"));
        modelInfo.name = cursor.getString(cursor.getColumnIndex("name"));

        return modelInfo;
    }

    public static ModelInfo fromAnnotation(TableModel tableModel) {

        // The model class is stored as its canonical name, which is the string findByModelClass
        // later matches against; rowId stays 0, so saving this value inserts it unless its table
        // already has a row.
        ModelInfo info =  new ModelInfo(tableModel.table(), tableModel.model().getCanonicalName());

        info.name = tableModel.name();
        info.version = tableModel.version();

        return  info;
    }

    public static ModelInfoStore getStore() {
        return storeHolder.get();
    }

    /**
     * Drops the shared store, so the next getStore() reads the database that DbHelper holds now.
     */
    static void resetStore() {
        storeHolder.reset();
    }

    static ContentValues toValues(ModelInfo modelInfo) {

        // Leaves out _id so the database assigns it on insert and update never rewrites it.
        ContentValues cv = new ContentValues();

        cv.put("version", modelInfo.version);
        cv.put("name", modelInfo.name);
        cv.put("tableName", modelInfo.tableName);
        cv.put("modelClass", modelInfo.modelClass);

        return  cv;
    }

    public boolean isSameAs(ModelInfo other) {
         if (this == other) return true;
        // Row ids are compared only when both sides have one. Ids 3 and 5 give false, while ids 0
        // and 5 fall through to the table, class and version checks; name is never compared.
        if(rowId != 0 && other.rowId != 0) {
            if(rowId != other.rowId) {
                return false;
            }
        }

        if(!tableName.equals(other.tableName)) return false;
        if(!modelClass.equals(other.modelClass)) return false;
        if(version != other.version) return false;

        return true;
    }

    /**
     * Identity here is the table name alone, so two values for one table with different versions
     * are equal and hash alike; isSameAs is the stricter check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ModelInfo.class != o.getClass()) return false;

        ModelInfo modelInfo = (ModelInfo) o;

        return tableName.equals(modelInfo.tableName);
    }

    @Override
    public int hashCode() {
        return tableName.hashCode();
    }

    public static class ModelInfoStore implements RecordStore<String, ModelInfo> {

        /**
         * Taken once when the store is built and kept for the store's life.
         */
        private DbHelper helper = DbHelper.getInstance();
        /**
         * Set by load() and never cleared, so once true every lookup reads only the cache.
         */
        private boolean loaded;
        /**
         * Keyed by table name, matching the tableName=? lookups on the database side.
         */
        private Map<String, ModelInfo> cache = new HashMap<>();

        private ModelInfoStore() {}

        /**
         * Takes the database as a parameter so saveAll can check for a row inside its open
         * transaction.
         */
        private boolean hasTableRow(SQLiteDatabase database, String tableName) {
            if(loaded)
                return cache.containsKey(tableName);
            else {
                Cursor cursor =
                        database.query(
                                "models",
                                null,
                                "tableName=?",
                                new String[]{tableName},
                                null, null, null);
                boolean rtn = false;
                try {
                    if(cursor != null && cursor.moveToNext()) {
                        rtn = cursor.getCount() > 0;
                    }
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
                return rtn;
            }
        }

        /**
         * Returns null rather than an empty list when the table has no rows.
         */
        private Collection<ModelInfo> readAll() {
            List<ModelInfo> result = null;
            SQLiteDatabase database = getReadDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM models", null);
            try {
                if (cursor != null && cursor.moveToNext()) {
                    result = new ArrayList<>(cursor.getCount());
                    do {
                        result.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
            return result;
        }

        @Override
        public void saveAll(List<ModelInfo> values) {
            if(ListUtils.isEmpty(values))
                return;
            else if(values.size() == 1) {
                save(values.get(0));
            }
            else {
                SQLiteDatabase database = getWriteDatabase();
                database.beginTransaction();
                try {
                    for(ModelInfo modelInfo : values) {
                        // A value with rowId 0 is inserted only when its table has no row yet; any
                        // other value is updated, matched on _id or tableName.
                        if(modelInfo.rowId == 0 && !hasTableRow(database, modelInfo.tableName)) {
                            insert(database, modelInfo);
                        }
                        else {
                            update(database, modelInfo);
                        }
                    }
                    database.setTransactionSuccessful();

                    // The cache changes only after the transaction is marked successful, so an
                    // exception in the loop leaves it as it was while endTransaction rolls the
                    // rows back.
                    for(ModelInfo modelInfo : values) {
                        cache.put(modelInfo.tableName, modelInfo);
                    }
                } finally {
                    database.endTransaction();
                }
            }
        }

        @Override
        public void load() {
            // Reads the table only once per store; later calls change nothing even if rows were
            // written by other means.
            if(loaded) return;

            Collection<ModelInfo> rtn = readAll();
            // An empty table gives null here, leaving the cache empty but still marking the store
            // loaded.
            if(rtn != null) {
                for(ModelInfo mi : rtn) {
                    cache.put(mi.tableName, mi);
                }
            }

            loaded = true;
        }

        public Collection<ModelInfo> getAll() {
            // When loaded this is the map's own values view; otherwise a fresh read, which is null
            // for an empty table.
            if(loaded) return cache.values();

            return readAll();
        }

        @Override
        public void removeAll(List<ModelInfo> values) {
            if(ListUtils.isEmpty(values))
                return;
            else if(values.size() == 1) {
                remove(values.get(0));
            }
            else {
                SQLiteDatabase database = getWriteDatabase();
                database.beginTransaction();
                try {
                    for(ModelInfo modelInfo : values) {
                        // Rows are deleted by table name, so rowId plays no part in removal.
                        database.delete("models", "tableName=?", new String[]{modelInfo.tableName});
                    }
                    database.setTransactionSuccessful();
                    // As in saveAll, the cache is touched only after the deletes are marked
                    // successful.
                    for(ModelInfo modelInfo : values) {
                        cache.remove(modelInfo.tableName);
                    }
                } finally {
                    database.endTransaction();
                }
            }
        }

        @Override
        public void remove(ModelInfo obj) {
            SQLiteDatabase database = getWriteDatabase();
            database.delete("models", "tableName=?", new String[]{obj.tableName});

            cache.remove(obj.tableName);
        }

        public boolean isRegistered(ModelInfo modelInfo) {
            // When loaded, only the cache is checked and no query runs.
            if(loaded) return cache.containsKey(modelInfo.tableName);

            SQLiteDatabase database = getReadDatabase();

            Cursor cursor = database.query("models", null, "tableName=?", new String[]{modelInfo.tableName}, null, null, null);
            boolean rtn = false;
            try {
                if(cursor != null && cursor.moveToNext()) {
                    rtn = cursor.getCount() > 0;
                }
            }
            finally {
                CursorUtils.closeQuietly(cursor);
            }

            return rtn;
        }

        @Override
       public ModelInfo get(String tableName) {
            // When loaded, a table missing from the cache gives null without querying.
            if(loaded) return cache.get(tableName);

            SQLiteDatabase database = getReadDatabase();

            Cursor cursor = database.rawQuery("SELECT * FROM models where tableName=?", new String[]{tableName});
            ModelInfo rtn = null;

            try {
                if(cursor != null && cursor.moveToNext()) {
                    rtn = fromCursor(cursor);
                }
            }
            finally {
                CursorUtils.closeQuietly(cursor);
            }

            return rtn;
        }

        public ModelInfo findByModelClass(String modelClass) {
            if(this.loaded) {
                // The cache is keyed by table name, so finding by class is a linear scan, and with
                // several matches the first in HashMap iteration order wins.
                if(cache.isEmpty()) return null;

                for(ModelInfo modelInfo : cache.values()) {
                    if(modelInfo.modelClass.equals(modelClass)) return modelInfo;
                }
                return null;
            }
            else {
                SQLiteDatabase database = getReadDatabase();

                Cursor cursor = database.rawQuery("SELECT * FROM models where modelClass=?", new String[]{modelClass});
                ModelInfo rtn = null;

                try {
                    // With several matching rows, only the first one the query returns is read.
                    if(cursor != null && cursor.moveToNext()) {
                        rtn = fromCursor(cursor);
                    }
                }
                finally {
                    CursorUtils.closeQuietly(cursor);
                }
                return rtn;
            }
        }

        /**
         * Protected so a subclass can supply the database it reads from and writes to.
         */
        protected SQLiteDatabase getReadDatabase() {
            return helper.getReadableDatabase();
        }

        protected SQLiteDatabase getWriteDatabase() {
            return  helper.getWritableDatabase();
        }

        public boolean insert(SQLiteDatabase database, ModelInfo modelInfo) {
            ContentValues contentValues = toValues(modelInfo);

            long inserted = database.insert("models", null, contentValues);
            // SQLiteDatabase.insert returns -1 on failure, in which case rowId keeps its old
            // value.
            if(inserted != -1L) {
                modelInfo.rowId = (int) inserted;
            }

            return inserted > 0;
        }

        public void save(ModelInfo modelInfo) {
            SQLiteDatabase database = getWriteDatabase();

            // A set rowId or an existing row for the table means update; only a table with neither
            // gets an insert.
            if(modelInfo.rowId != 0 || hasTableRow(database, modelInfo.tableName))
                update(database, modelInfo);
            else {
                 insert(database, modelInfo);
            }

            // The cache entry for the table is replaced whichever branch ran.
            cache.put(modelInfo.tableName, modelInfo);
        }

        public boolean update(SQLiteDatabase database, ModelInfo modelInfo) {
            ContentValues contentValues = toValues(modelInfo);
            // A positive rowId selects the row by _id, so rowId 7 gives "_id=?" with "7";
            // otherwise the row is matched on tableName.
            boolean where_id = modelInfo.rowId > 0;
            String whereClause =  where_id ? "_id=?" : "tableName=?";
            String[] args = where_id ? new String[] { String.valueOf(modelInfo.rowId) }: new String[]{ modelInfo.tableName };

            // tableName is removed from the values so an update never rewrites the column a row
            // may be matched on.
            contentValues.remove("tableName");
            int affectedRows =  database.update("models", contentValues, whereClause, args );
            return affectedRows > 0;
        }
    }

    /**
     * Lazily created, shared store instance.
     */
    private static final LazyValue<ModelInfoStore> storeHolder = new LazyValue<ModelInfoStore>() {
        @Override
        protected ModelInfoStore create() {
            return new ModelInfoStore();
        }
    };
}
