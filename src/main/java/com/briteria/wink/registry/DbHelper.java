package com.briteria.wink.registry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briteria.wink.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The engine's one database. Creating it runs the engine's base script, the asset
 * db_sqls/wink_create.sql (tables models, downloads and simples); each store's schema adds its own
 * tables when it is registered.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String BASE_SCRIPT = "db_sqls/wink_create.sql";
    private static DbHelper instance;

    private final Context context;

    private DbHelper(Context context) {
        // Fixed at version 1 with an empty onUpgrade; store tables change through their
        // @TableModel versions instead.
        super(context, "wink.db", null, 1);
        this.context = context;
    }

    /**
     * Opens the database of this context, closing one opened before; the shared ModelInfo store
     * is dropped with it, so it reads the new database.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            // Only one helper is open at a time; the previous one is closed before the new
            // context's helper is made.
            instance.close();
        }
        instance = new DbHelper(context.getApplicationContext());
        // The cached ModelInfo store read the old database; WinkManager.init loads it again after
        // this call.
        ModelInfo.resetStore();
    }

    public static synchronized DbHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        InputStream in = null;
        try {
            in = context.getAssets().open(BASE_SCRIPT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole asset is read before splitting, since a statement may cross a buffer
            // boundary.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Statements end with ';'; the script holds no other ';' and no comments.
            for (String sql : out.toString("UTF-8").split(";")) {
                // Skips the empty piece after the last ';' and whitespace between statements.
                if (sql.trim().length() > 0) {
                    db.execSQL(sql);
                }
            }
        } catch (IOException e) {
            // Without the base tables the database is unusable, so a missing asset fails creation,
            // and SQLiteOpenHelper tries onCreate again on the next open.
            throw new IllegalStateException("cannot read " + BASE_SCRIPT, e);
        } finally {
            CursorUtils.closeQuietly(in);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
