/*
 * Task type that DownloadFileMapper.createTask returns for each resource. As written, the
 * constructor keeps none of its arguments, execute returns 0 without using the item, and cancel
 * has no effect.
 */
package com.privirio.wink;

import android.content.Context;

import com.privirio.bean.MediaResource;
import com.privirio.tools.VideoSource;
import com.briteria.wink.loader.ResourceTask;

public class DownloadTask implements ResourceTask<MediaResource> {

    public DownloadTask(Context context, String key, VideoSource source) {
    }

    @Override
    public int execute(MediaResource item, boolean reDownload) {
        return 0;
    }

    @Override
    public void cancel() {
    }
}
