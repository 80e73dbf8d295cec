package com.briteria.wink.loader;

import android.content.Context;

/**
 * Registered for a resource class; builds its mapper when the engine starts.
 */
public interface MapperFactory<T, Y> {
    /**
     * Called once, at registration, with the application context.
     */
    DownloadMapper<T, Y> create(Context context, LoaderConfig config);
}
