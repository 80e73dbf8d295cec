/*
 * A flow stage that does its work synchronously in onStop. It fetches the link with a blocking
 * OkHttp call, takes the text of the first script element whose id is video-data, and hands it to
 * VideoPageData. Every way it can end without a Video, from a failed request to missing or
 * unreadable data, reaches the callback as onDone.
 */
package app.video.parse;

import android.app.Activity;

import app.base.log.Logger;
import app.flow.Stage;

import com.briteria.wink.util.HttpClientHolder;
import com.privirio.bean.Video;
import com.privirio.tools.VideoSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves a TikTok link: fetches its page with the app's HTTP client, following the share
 * link's redirects, and reads the video data that the page carries. Delivers a result, or onDone
 * when there is none.
 */
public class TikTokResolver extends Stage<TikTokResolver.TikTokUrlTask, TikTokResolver.TikTokVideoResult> {

    /**
     * DOTALL lets the data span line breaks, and the lazy group stops at the first closing script
     * tag after the opening one.
     */
    private static final Pattern VIDEO_DATA = Pattern.compile(
            "<script[^>]*id=\"video-data\"[^>]*>(.*?)</script>", Pattern.DOTALL);

    public TikTokResolver(Activity activity) {
    }

    @Override
    protected void onStart(TikTokUrlTask params) {
    }

    @Override
    protected void onStop(TikTokUrlTask task) {
        Video video = null;
        Request request = new Request.Builder().url(task.url).build();
        // execute blocks the calling thread until the page arrives, so onStop cannot run on
        // Android's main thread; try-with-resources closes the response on every path.
        try (Response response = HttpClientHolder.getClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                Matcher matcher = VIDEO_DATA.matcher(response.body().string());
                if (matcher.find()) {
                    // response.request() is the last request made after any redirects the client
                    // followed, so a short share link is kept as the watch link and the page it
                    // led to becomes the page URL.
                    video = VideoPageData.toVideo(VideoSource.tiktok, matcher.group(1), task.url,
                            response.request().url().toString());
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.e(e);
        }
        if (video == null) {
            getCallback().onDone();
        } else {
            getCallback().onResult(new TikTokVideoResult(video));
        }
    }

    public static class TikTokUrlTask implements Stage.Params {
        final String url;

        public TikTokUrlTask(String url) {
            this.url = url;
        }
    }

    public static class TikTokVideoResult implements Stage.Payload {
        private final Video video;

        TikTokVideoResult(Video video) {
            this.video = video;
        }

        public Video getVideo() {
            return video;
        }
    }
}
