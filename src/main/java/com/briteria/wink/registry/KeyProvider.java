package com.briteria.wink.registry;

/**
 * Gives the key a record is stored under.
 */
public interface KeyProvider<K, E> {
    /**
     * Must give the same key callers pass to get, or save and get cache the record under different
     * keys.
     */
    K keyOf(E record);
}
