package com.briteria.wink.loader;

import java.io.File;

/**
 * Turns one resource class into what the engine downloads: the request, the file it lands in and
 * a task run before each transfer.
 */
public interface DownloadMapper<T, Y> {
    ResourceTask<T> createTask(T resource);

    Y toRequest(T resource);

    /**
     * Gets back the request that toRequest made for this same resource.
     */
    File getTargetFile(T resource, Y request);
}
