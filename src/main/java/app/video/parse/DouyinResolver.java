/*
 * A flow stage that does its work in onStop: it loads the task's link through VideoFetchHelper and
 * turns the JSON the page hands back into a Video with VideoPageData. The outcome reaches the
 * stage's callback later, from the fetch callback, as onResult, or as onDone when nothing usable
 * came back.
 */
package app.video.parse;

import android.app.Activity;

import app.bridge.VideoFetchHelper;
import app.flow.Stage;

import com.privirio.bean.Video;
import com.privirio.tools.VideoSource;

/**
 * Resolves a Douyin link: VideoFetchHelper loads it in a WebView, where douyin.js reads the
 * video data and hands it back through the bridge. Delivers a result, or onDone when there is
 * none.
 */
public class DouyinResolver extends Stage<DouyinResolver.DouyinUrlTask, DouyinResolver.DouyinVideoResult> {

    private final Activity activity;

    public DouyinResolver(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onStart(DouyinUrlTask params) {
    }

    @Override
    protected void onStop(final DouyinUrlTask task) {
        new VideoFetchHelper(activity).load(task.url, new VideoFetchHelper.FetchCallback() {
            @Override
            public void onSuccess(String resultJson) {
                // The task's link serves as both the watch link and the page URL, since nothing
                // else about the page is known here.
                Video video = VideoPageData.toVideo(VideoSource.douyin, resultJson, task.url, task.url);
                if (video == null) {
                    getCallback().onDone();
                } else {
                    getCallback().onResult(new DouyinVideoResult(video));
                }
            }

            @Override
            public void onError(int errCode) {
                // The error code is dropped, so to the caller a failed load looks the same as a
                // page with no video.
                getCallback().onDone();
            }
        });
    }

    public static class DouyinUrlTask implements Stage.Params {
        final String url;

        public DouyinUrlTask(String url) {
            this.url = url;
        }
    }

    public static class DouyinVideoResult implements Stage.Payload {
        private final Video video;

        DouyinVideoResult(Video video) {
            this.video = video;
        }

        public Video getVideo() {
            return video;
        }
    }
}
