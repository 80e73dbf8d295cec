package com.briteria.wink.registry;

/**
 * Hands out the store registered for a model class, built once by its StoreSchema.
 */
public interface DatabaseConfig {
    <K, E> RecordStore<K, E> getStore(Class<K> keyClass, Class<E> modelClass);
}
