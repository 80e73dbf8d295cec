/*
 * Turns each MediaResource into what the download loader needs: a task, a DownloadInfo request
 * built from the resource's key, title and URL, and the local file to write. The target name is
 * built from the URL-encoded title with the key appended, or from the key alone, plus an extension
 * taken from the resource or from its MIME type. getDownloadFile picks the folder from saved
 * preferences and falls back to getDefaultDir. The nested factory lets the loader build a mapper
 * from a Context.
 */
package com.privirio.wink;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.privirio.bean.MediaResource;
import com.privirio.tools.PrefUtils;
import com.privirio.tools.UrlCodec;
import com.privirio.tools.VideoSource;
import com.briteria.wink.loader.DownloadMapper;
import com.briteria.wink.loader.LoaderConfig;
import com.briteria.wink.loader.MapperFactory;
import com.briteria.wink.loader.ResourceTask;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class DownloadFileMapper implements DownloadMapper<MediaResource, DownloadInfo> {
    private final Context context;

    public DownloadFileMapper(Context context) {
        this.context = context;
    }

    @Override
    public ResourceTask<MediaResource> createTask(MediaResource resource) {
        VideoSource source = resource.getOwner().getSource();
        return new DownloadTask(context, resource.getKey(), source);
    }

    @Override
    public DownloadInfo toRequest(MediaResource resource) {
        DownloadInfo requestInfo = new DownloadInfo();
        requestInfo.setKey(resource.getKey());
        requestInfo.setTitle(resource.getTitle());
        requestInfo.setResource(resource);
        requestInfo.setUrl(resource.getUrl());
        // Building a request also calls onStartDownload on the resource, so toRequest changes the
        // resource as well as reading it.
        resource.onStartDownload();
        return requestInfo;
    }

    @Override
    public File getTargetFile(MediaResource resource, DownloadInfo requestInfo) {
        // The resource's own ext wins. Otherwise the MIME type is mapped to an extension. If
        // neither gives one, ext stays null and the %s format below writes it as the text null.
        String ext = resource.ext;
        if (TextUtils.isEmpty(ext)) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resource.mimeType);
        }
        if (TextUtils.isEmpty(ext)) {
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resource.mimeType);
        }
        String name = resource.getTitle();
        if (TextUtils.isEmpty(name)) {
            name = resource.getKey();
        } else {
            try {
                // The key is appended with no separator, so two resources with the same title
                // still get different names. If encoding throws, name keeps the raw title without
                // the key.
                name = UrlCodec.encode(name, "UTF-8") + resource.getKey();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The name and extension are joined with a dot before StringUtils.toValidFileName adjusts
        // the result.
        name = StringUtils.toValidFileName(String.format("%s.%s", name, ext));
        return getDownloadFile(context, name);
    }

    public static File getDownloadFile(Context context, String fileName) {
        // Mode 0 always uses the app's folder from getDefaultDir. Any other mode uses the saved
        // download_path, and falls back to that folder when the path is empty.
        File dir = null;
        int mode = PrefUtils.get(context, "mode", 0);
        if (mode == 0) {
            dir = getDefaultDir(context);
        } else {
            String downloadPath = PrefUtils.get(context, "download_path", "");
            if (!TextUtils.isEmpty(downloadPath)) {
                dir = new File(downloadPath);
            } else {
                dir = getDefaultDir(context);
            }
        }
        // The folder is created when missing, so callers get a File whose parent should exist.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static File getDownloadDir(Context context) {
        // Returns an entry named tikdownloaded inside the chosen folder. Only that parent folder
        // is created here, not the entry itself.
        return getDownloadFile(context, "tikdownloaded");
    }

    public static File getDefaultDir(Context context) {
        // Uses the primary external storage volume. That entry can be null when the storage is
        // unavailable; the app's internal files folder is used then.
        File dir = ContextCompat.getExternalFilesDirs(context, "tikdownloaded")[0];
        if (dir == null) dir = new File(context.getFilesDir(), "tikdownloaded");
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static class DownloadMapperFactory implements MapperFactory<MediaResource, DownloadInfo> {

        @Override
        public DownloadMapper<MediaResource, DownloadInfo> create(Context context, LoaderConfig config) {
            // The LoaderConfig is not used, and each call returns a new mapper.
            return new DownloadFileMapper(context);
        }
    }
}
