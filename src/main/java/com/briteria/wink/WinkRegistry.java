package com.briteria.wink;

import com.briteria.wink.loader.MapperFactory;
import com.briteria.wink.registry.StoreSchema;
import com.briteria.wink.request.DownloadInfo;

/**
 * What a WinkModule registers: the stores of its resource classes, how each class is downloaded,
 * its listeners and its notifications.
 */
public interface WinkRegistry {
    <E> void registerStoreSchema(Class<E> modelClass, StoreSchema<String, E> schema);

    <E> void registerMapperFactory(Class<E> modelClass, MapperFactory<E, DownloadInfo> factory);

    void registerListener(DownloadListener listener);

    /**
     * Only one handler is kept, so a later module's call replaces an earlier one's.
     */
    void setNotificationHandler(DownloadNotificationHandler handler);
}
