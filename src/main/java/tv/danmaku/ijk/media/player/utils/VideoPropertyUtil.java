/*
 * Provides string helpers for video details: formatting a duration in seconds as a clock string,
 * pulling a file extension out of a URL or path, mapping that extension to a MIME type, and taking
 * the directory part of a path.
 */
package tv.danmaku.ijk.media.player.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class VideoPropertyUtil {
    public static final int SECONDS_PER_HOUR = 60 * 60;
    public static final int SECONDS_PER_MINUTE = 60;

    /**
     * For example, 3725 s gives h=1, a remainder of 125, m=2 and s=5, so "01:02:05". An input of
     * 125 gives "02:05", since the hours field appears only when h > 0.
     */
    public static String formatTimeInSecs(long seconds) {
        int h = (int) (seconds / SECONDS_PER_HOUR);
        seconds %= SECONDS_PER_HOUR;
        int m = (int) (seconds / SECONDS_PER_MINUTE);
        seconds %= SECONDS_PER_MINUTE;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, seconds) : String.format(Locale.US, "%02d:%02d", m, seconds);
    }


    public static String getExtensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        int pos = url.lastIndexOf('#');
        if (pos > 0) url = url.substring(0, pos);
        pos = url.lastIndexOf('?');
        if (pos > 0) url = url.substring(0, pos);
        pos = url.lastIndexOf('/');
        if (pos >= 0) url = url.substring(pos + 1);
        if (url.isEmpty()) return "";
        pos = url.lastIndexOf('.');
        return pos < 0 ? "" : url.substring(pos + 1);
    }

    public static String getFileFormat(String path) {
        String extension = getExtensionFromUrl(path);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // `MimeTypeMap` returns null for an extension it does not know.
        return mime.getMimeTypeFromExtension(extension);
    }

    /**
     * For example, "/sdcard/v.mp4" gives "/sdcard". The path comes back unchanged when it is null
     * or empty, or when its only '/' is absent or at index 0, as in "/v.mp4".
     */
    public static String getFileLocation(String path) {
       return TextUtils.isEmpty(path) || path.lastIndexOf("/") <= 0
                        ? path
                        : path.substring(0, path.lastIndexOf("/"));
    }
}
