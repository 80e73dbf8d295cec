/*
 * Derives a display name from a URL as the text after its last slash, falling back to a given name
 * when that text is empty.
 */
package tv.danmaku.ijk.media.player.content;

import android.text.TextUtils;

public class MediaUrlTool {
    public static String getNameOfUrl(String url) {
        return getNameOfUrl(url, "");
    }

    /**
     * For example, "a/b.mp4" gives "b.mp4", while "dir/" or "x" gives oldName. An empty url
     * returns "" instead.
     */
    public static String getNameOfUrl(String url, String oldName) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String title = null;
        int pos = url.lastIndexOf('/');
        if (pos >= 0) {
            title = url.substring(pos + 1);
        }
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return oldName;
    }
}
