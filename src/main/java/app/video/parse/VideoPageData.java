/*
 * Parses the JSON shape above with org.json and builds a Video with one MediaResource for each
 * stream that has a URL. Every failure, from empty input to bad JSON, ends as a null return rather
 * than an exception.
 */
package app.video.parse;

import android.text.TextUtils;

import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.tools.TimeFormatter;
import com.privirio.tools.VideoSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the video data that a video page carries (or that douyin.js hands over) into a Video:
 * {"vid","title","author","cover","duration":seconds,"videos":[{"url","mime","width","height"}]}.
 */
final class VideoPageData {

    private VideoPageData() {
    }

    /**
     * Returns null when the data is missing, not JSON, or lists no playable stream.
     */
    static Video toVideo(VideoSource source, String data, String link, String pageUrl) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            JSONArray videos = json.optJSONArray("videos");
            String vid = json.optString("vid");
            // Both a vid and at least one stream entry are required before anything is built.
            if (videos == null || videos.length() == 0 || TextUtils.isEmpty(vid)) {
                return null;
            }
            Video video = new Video(source);
            video.vid = vid;
            video.title = json.optString("title");
            video.announcer = json.optString("author");
            video.thumbnailUrl = json.optString("cover");
            // optInt gives 0 for a missing or non-numeric duration, and the formatted duration is
            // then left unset.
            video.durationSeconds = json.optInt("duration");
            if (video.durationSeconds > 0) {
                video.duration = TimeFormatter.formatDuration(video.durationSeconds);
            }
            video.watchLink = link;
            video.resInfoUrl = pageUrl;
            for (int i = 0; i < videos.length(); i++) {
                // An entry that is not an object throws JSONException here, which rejects the
                // whole video, not just that stream.
                JSONObject stream = videos.getJSONObject(i);
                String url = stream.optString("url");
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // A stream without a mime is taken as video/mp4.
                MediaResource res = new MediaResource(video, stream.optString("mime", "video/mp4"), url);
                res.width = stream.optInt("width");
                res.height = stream.optInt("height");
                video.addResource(res);
            }
            // Returns null when resources is null; with videos of [{"url":""}], every entry is
            // skipped and addResource is never called.
            return video.resources == null ? null : video;
        } catch (JSONException e) {
            return null;
        }
    }
}
