/*
 * Generic persistence contract for entities E keyed by K, implemented by ModelInfoStore with table
 * names as keys.
 */
package com.briteria.wink.registry;

import java.util.Collection;
import java.util.List;

public interface RecordStore<K, E> {

    void saveAll(List<E> values);
    void remove(E obj);
    void load();
    Collection<E> getAll();
    void removeAll(List<E> values);
    E get(K id);
    void save(E obj);
}
