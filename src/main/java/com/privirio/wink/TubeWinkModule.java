/*
 * Connects this app's parts to the download library. It registers the store schemas for Video and
 * MediaResource, the download mapper factory, an event listener and the notifier, then sets a
 * fixed user agent and turns logging on.
 */
package com.privirio.wink;

import android.content.Context;

import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.briteria.wink.WinkOptions;
import com.briteria.wink.WinkRegistry;
import com.briteria.wink.module.WinkModule;

public class TubeWinkModule implements WinkModule {
    @Override
    public void registerComponents(Context context, WinkRegistry configer) {
        // MediaResourceDao's constructor fetches the Video store from the config, so Video must
        // have a registered schema.
        configer.registerStoreSchema(Video.class, new VideoDao.VideoDaoFactory(context));
        configer.registerMapperFactory(MediaResource.class, new DownloadFileMapper.DownloadMapperFactory());
        configer.registerStoreSchema(MediaResource.class, new MediaResourceDao.MediaResourceSchema(context));
        configer.registerListener(new DownloadEventForwarder());
        configer.setNotificationHandler(new DownloadNotifier(context));
    }

    @Override
    public void applyOptions(Context context, WinkOptions builder) {
        // Requests carry a fixed Android WebView-style user agent string.
        builder.setUserAgent("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MTC19T; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.117 Mobile Safari/537.36");
        builder.setLogEnabled(true);
    }
}
