/*
 * Keeps probe results per page URL in an LruCache of 100 entries, ignoring empty URLs, and stamps
 * each stored result's meta with its URL and title.
 */
package app.bridge;

import android.text.TextUtils;
import android.util.LruCache;

import com.briteria.wink.util.ObjectUtils;

public class VideoInfoCache {
    final LruCache<String, ProbeResult> cache = new LruCache(100);

    public ProbeResult get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return cache.get(url);
    }

    public void put(String url, String title, ProbeResult results) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!ProbeResult.isNone(results)) {
            if (!ObjectUtils.equalsNullSafe(title, results.meta.title)) {
                results.meta.title = title;
            }
            results.meta.url = url;
            cache.put(url, results);
        } else {
            // A none result stores the shared NONE instance, so the URL gives a none entry instead
            // of a miss.
            this.cache.put(url, ProbeResult.NONE);
        }
    }
}
