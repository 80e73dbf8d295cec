package com.briteria.wink;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.briteria.wink.annotation.TableModel;
import com.briteria.wink.loader.DownloadMapper;
import com.briteria.wink.loader.LoaderConfig;
import com.briteria.wink.loader.MapperFactory;
import com.briteria.wink.module.WinkModule;
import com.briteria.wink.registry.DatabaseConfig;
import com.briteria.wink.registry.DbHelper;
import com.briteria.wink.registry.ModelInfo;
import com.briteria.wink.registry.RecordStore;
import com.briteria.wink.registry.StoreSchema;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLDao;
import com.briteria.wink.request.SimpleURLDownloadSupport;
import com.briteria.wink.request.SimpleURLResource;
import com.briteria.wink.util.NetworkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's start and registry. init opens the database, creates the app's modules named in the
 * manifest, lets them set options and register their stores, mappers, listeners and notifications,
 * then reloads the saved downloads into the DownloadManager.
 */
public class WinkManager implements WinkRegistry, DatabaseConfig, LoaderConfig {
    private static final String MODULE_VALUE = "WinkModule";
    private static WinkManager instance;

    final Context context;
    final WinkOptions options = new WinkOptions();
    final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    DownloadNotificationHandler notificationHandler;
    DownloadManager downloadManager;

    private final Settings settings = new Settings();
    private final Map<Class<?>, StoreSchema<String, ?>> schemas = new HashMap<>();
    private final Map<Class<?>, RecordStore<?, ?>> stores = new HashMap<>();
    private final Map<Class<?>, DownloadMapper<?, DownloadInfo>> mappers = new HashMap<>();

    /**
     * The engine's settings; the download folder of the built-in plain URL downloads, when set.
     */
    public static class Settings {
        File downloadDir;

        public File getDownloadDir() {
            return downloadDir;
        }
    }

    private WinkManager(Context context) {
        this.context = context;
    }

    /**
     * Starts the engine on this context's database. A second call (a new process start in tests)
     * stops the engine before and starts a new one.
     */
    public static synchronized void init(Context context) {
        // Shuts the running DownloadManager down before DbHelper.init below closes the database it
        // uses.
        if (instance != null) {
            instance.downloadManager.shutdown();
        }
        // Only the application context is kept, so the engine holds no Activity alive.
        Context app = context.getApplicationContext();
        NetworkHelper.getInstance().init(app);
        DbHelper.init(app);
        // DbHelper.init dropped the ModelInfo store, and it is loaded again before any schema is
        // registered so that registerStoreSchema compares against the stored versions.
        ModelInfo.getStore().load();

        WinkManager manager = new WinkManager(app);
        // Published before the modules run, so getInstance works inside them, but downloadManager
        // stays null until the end of init.
        instance = manager;
        List<WinkModule> modules = manager.findModules();
        for (WinkModule module : modules) {
            // Every module sets its options before any module registers components.
            module.applyOptions(app, manager.options);
        }
        // The built-in class is registered before the modules, so a module registering
        // SimpleURLResource again replaces its schema and mapper.
        manager.registerStoreSchema(SimpleURLResource.class, new SimpleURLDao.DaoFactory());
        manager.registerMapperFactory(SimpleURLResource.class, new SimpleURLDownloadSupport.DownloadFactory());
        for (WinkModule module : modules) {
            module.registerComponents(app, manager);
        }
        // Built only after every store and mapper is registered, because the saved downloads it
        // loads name their resource classes.
        manager.downloadManager = new DownloadManager(manager);
        manager.downloadManager.load();
    }

    public static synchronized WinkManager getInstance() {
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Queues again the downloads that failed, e.g. when the network dropped.
     */
    public void onWifiConnected() {
        // Valid only once init has created the DownloadManager.
        downloadManager.resumeFailed();
    }

    /**
     * The manifest's meta-data entries whose value is "WinkModule" name the module classes.
     */
    private List<WinkModule> findModules() {
        List<WinkModule> modules = new ArrayList<>();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return modules;
            }
            for (String name : metaData.keySet()) {
                // Only values equal to the string "WinkModule" count; other meta-data is ignored.
                if (MODULE_VALUE.equals(metaData.get(name))) {
                    // The entry name is the class name; the class needs a public no-argument
                    // constructor and must implement WinkModule.
                    modules.add((WinkModule) Class.forName(name).newInstance());
                }
            }
        } catch (Exception e) {
            // Any failure, a missing class included, stops init instead of skipping that module.
            throw new IllegalStateException("cannot create the wink modules", e);
        }
        return modules;
    }

    /**
     * Creates the schema's tables the first time its table is seen, upgrades them when the
     * version in its @TableModel is higher than the stored one, and records that version.
     */
    @Override
    public synchronized <E> void registerStoreSchema(Class<E> modelClass, StoreSchema<String, E> schema) {
        // The schema class must carry @TableModel; its table name is the key looked up in the
        // models table.
        ModelInfo info = ModelInfo.fromAnnotation(schema.getClass().getAnnotation(TableModel.class));
        ModelInfo.ModelInfoStore modelStore = ModelInfo.getStore();
        ModelInfo saved = modelStore.get(info.tableName);
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        if (saved == null) {
            schema.onCreate(db);
        } else if (saved.version < info.version) {
            schema.onUpgrade(db, saved.version, info.version);
        }
        // The models row is written only when new or when the annotation differs; keeping the
        // saved rowId ties the info to the existing row.
        if (saved == null || !saved.isSameAs(info)) {
            if (saved != null) {
                info.rowId = saved.rowId;
            }
            modelStore.save(info);
        }
        // Registering the same class again replaces the schema, but a store already built by
        // getStore stays cached.
        schemas.put(modelClass, schema);
    }

    @Override
    public synchronized <E> void registerMapperFactory(Class<E> modelClass, MapperFactory<E, DownloadInfo> factory) {
        // The mapper is built once, at registration, with the application context.
        mappers.put(modelClass, factory.create(context, this));
    }

    @Override
    public void registerListener(DownloadListener listener) {
        // The list can take new listeners while another thread iterates over it; a listener added
        // twice is kept twice.
        listeners.add(listener);
    }

    @Override
    public void setNotificationHandler(DownloadNotificationHandler handler) {
        // Only one handler is kept; a later call replaces the earlier one.
        this.notificationHandler = handler;
    }

    /**
     * The store of the model class, built by its schema on first use.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <K, E> RecordStore<K, E> getStore(Class<K> keyClass, Class<E> modelClass) {
        RecordStore<?, ?> store = stores.get(modelClass);
        if (store == null) {
            StoreSchema<String, ?> schema = schemas.get(modelClass);
            if (schema == null) {
                throw new IllegalArgumentException("no store registered for " + modelClass);
            }
            // keyClass only fixes the generic type of the result; nothing checks it against the
            // store.
            store = schema.createStore(context, this);
            stores.put(modelClass, store);
        }
        return (RecordStore<K, E>) store;
    }

    @SuppressWarnings("unchecked")
    synchronized DownloadMapper<Resource, DownloadInfo> getMapper(Class<?> modelClass) {
        // Null when no mapper factory was registered for the class.
        return (DownloadMapper<Resource, DownloadInfo>) mappers.get(modelClass);
    }
}
