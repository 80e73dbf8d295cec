/*
 * Recognizes video page URLs by their host. probe rejects null or empty strings. matchHost then
 * returns a result at index 0 carrying a VideoInfo for VideoSource.douyin when the authority
 * contains either source's host suffix, and null otherwise.
 */
package app.douyin;

import android.net.Uri;
import android.text.TextUtils;

import app.bridge.ProbeResult;
import app.bridge.UrlProber;
import app.bridge.VideoInfo;

import com.privirio.tools.VideoSource;

public class DouyinUrlMatcher implements UrlProber {

    private ProbeResult matchHost(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        if (authority == null) {
            return null;
        }
        // contains matches the suffix anywhere in the authority, including any port or user-info
        // part, not only at its end.
        if (authority.contains(VideoSource.douyin.getHostSuffix()) ||
                authority.contains(VideoSource.douyin1.getHostSuffix())) {
            return ProbeResult.withIndex(new VideoInfo(VideoSource.douyin), 0);
        }
        return null;
    }

    @Override
    public ProbeResult probe(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return matchHost(url);
    }
}
