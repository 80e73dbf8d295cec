/*
 * Holds a video's title, page URL, JavaScript result URL and source, guessing the source from the
 * URL when built from a title and URL. EMPTY is a shared placeholder, and equality and hashing use
 * only title and url, ignoring resultUrl and source.
 */
package app.bridge;

import com.privirio.tools.VideoSource;

public class VideoInfo {
    public static final VideoInfo EMPTY = new VideoInfo(null, null);
    public String title;
    public String url;
    // JS 运行得到的结果 URL
    public String resultUrl;
    public VideoSource source;

    public static boolean isNullOrPlaceholder(VideoInfo info) {
        return info == null || info.isPlaceholder();
    }

    public VideoInfo(VideoSource source) {
        this.source = source;
    }

    public VideoInfo(String title, String url) {
        this.title = title;
        this.url = url;
        this.source = VideoSource.guessSourceFromURL(url);
    }

    public boolean isPlaceholder() {
        // Identity check: another VideoInfo with null title and url is equal to EMPTY yet is not a
        // placeholder.
        return EMPTY == this;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && VideoInfo.class == obj.getClass()) {
            VideoInfo that = (VideoInfo) obj;
            if (this.title != null ? !this.title.equals(that.title) : that.title != null) {
                return false;
            } else {
                return this.url != null ? this.url.equals(that.url) : that.url == null;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.title != null ? this.title.hashCode() : 0;
        result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
        return result;
    }
}
