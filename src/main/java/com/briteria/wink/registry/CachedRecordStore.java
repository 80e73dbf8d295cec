package com.briteria.wink.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the records read or saved through a store in memory by key, so repeated lookups of the
 * same key return the same object without a query.
 */
public class CachedRecordStore<K, E> {
    private final RecordStore<K, E> store;
    private final KeyProvider<K, E> keyProvider;
    private final Map<K, E> cache = new HashMap<>();

    public CachedRecordStore(RecordStore<K, E> store, KeyProvider<K, E> keyProvider) {
        this.store = store;
        this.keyProvider = keyProvider;
    }

    public synchronized E get(K key) {
        E record = cache.get(key);
        // Misses are not cached, so an absent key queries the store on every call.
        if (record == null) {
            record = store.get(key);
            if (record != null) {
                cache.put(key, record);
            }
        }
        return record;
    }

    public synchronized void save(E record) {
        store.save(record);
        // Cached only after the store write returns; a save that throws leaves the cache
        // unchanged.
        cache.put(keyProvider.keyOf(record), record);
    }

    public synchronized void close() {
        // Only empties the cache; the underlying store is left as it is.
        cache.clear();
    }
}
