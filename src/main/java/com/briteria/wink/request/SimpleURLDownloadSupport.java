/*
 * Turns a SimpleURLResource into a DownloadInfo request and decides where its file is written.
 * toRequest copies the key, title, URL and the resource itself into a new DownloadInfo.
 * getTargetFile chooses a directory and builds the file name from the key and extension.
 * createTask returns a task with no preparation step, and DownloadFactory is how instances are
 * built, since the constructor is private.
 */
package com.briteria.wink.request;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.briteria.wink.ErrorCodes;
import com.briteria.wink.loader.DownloadMapper;
import com.briteria.wink.loader.LoaderConfig;
import com.briteria.wink.loader.MapperFactory;
import com.briteria.wink.loader.ResourceTask;

import java.io.File;
import java.util.Locale;

public class SimpleURLDownloadSupport implements DownloadMapper<SimpleURLResource, DownloadInfo> {
    private final Context context;

    private SimpleURLDownloadSupport(Context context) {
        this.context = context;
    }

    @Override
    public DownloadInfo toRequest(SimpleURLResource resource) {
        DownloadInfo info = new DownloadInfo();
        info.setKey(resource.getKey());
        info.setTitle(resource.getTitle());
        info.setResource(resource);
        info.setUrl(resource.getUrl());
        return info;
    }

    @Override
    public File getTargetFile(SimpleURLResource resource, DownloadInfo info) {
        // A download dir set in the settings wins. Otherwise, when external storage is not mounted
        // and is removable, the private app directory winks is used; in every other case the
        // external files directory winks is used.
        File dir = com.briteria.wink.WinkManager.getInstance().getSettings().getDownloadDir();
        if (dir == null) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.isExternalStorageRemovable()) {
                dir = context.getDir("winks", Context.MODE_PRIVATE);
            } else {
                dir = context.getExternalFilesDir("winks");
            }
        }
        // Every "url_" in the key is removed. For example, key url_abc with ext mp3 gives abc.mp3,
        // and with an empty ext it gives just abc.
        String filename = resource.getKey().replace("url_", "");
        String ext = resource.mExt;
        if (TextUtils.isEmpty(ext)) {
            return new File(dir, filename);
        } else {
            return new File(dir, String.format(Locale.US, "%s.%s", filename, ext));
        }
    }

    @Override
    public ResourceTask<SimpleURLResource> createTask(SimpleURLResource resource) {
        // A plain URL needs nothing done before its transfer.
        return new ResourceTask<SimpleURLResource>() {
            @Override
            public int execute(SimpleURLResource resource, boolean reDownload) {
                // Returns OK whether or not reDownload is set, so the transfer goes ahead at once.
                return ErrorCodes.OK;
            }

            @Override
            public void cancel() {
            }
        };
    }


    public static class DownloadFactory implements MapperFactory<SimpleURLResource, DownloadInfo> {

        @Override
        public DownloadMapper<SimpleURLResource, DownloadInfo> create(Context context, LoaderConfig config) {
            return new SimpleURLDownloadSupport(context);
        }
    }
}
