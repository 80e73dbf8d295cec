package com.briteria.wink.module;

import android.content.Context;

import com.briteria.wink.WinkOptions;
import com.briteria.wink.WinkRegistry;

/**
 * An app's part of the engine, named in the manifest as a meta-data entry whose name is the class
 * and whose value is "WinkModule"; WinkManager.init creates it.
 */
public interface WinkModule {
    /**
     * Runs for every module before any module's registerComponents.
     */
    void applyOptions(Context context, WinkOptions options);

    void registerComponents(Context context, WinkRegistry registry);
}
