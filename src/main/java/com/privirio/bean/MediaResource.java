/*
 * One downloadable stream of a Video, such as a format or quality level, carrying mime type,
 * codecs, size and duration. setMimeType and setCodecs derive ext, the split video and audio
 * codecs, and the avType bit mask. buildKey joins the owner's key with these fields into a cached
 * key that equals and hashCode use. Empty duration values fall back to the owner Video, and copyTo
 * gives the copy its own owner Video.
 */
package com.privirio.bean;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.privirio.tools.TimeFormatter;
import com.privirio.tools.UrlCodec;
import com.briteria.wink.Resource;

import java.io.UnsupportedEncodingException;

public class MediaResource implements Resource {

    /**
     * avType bits: 0b01 for audio and 0b10 for video, so 0b11 means video with audio.
     */
    public static final int AV_FLAG_VIDEO = 0b10;
    public static final int AV_FLAG_AUDIO = 0b01;
    public static final int AV_FLAG_LOCK = 0b0100;
    public static final int AV_TYPE_ONLY_AUDIO = 0b01;
    public static final int AV_TYPE_ONLY_VIDEO = 0b10;
    public static final int AV_TYPE_ALL = 0b11;
    public static final int AV_TYPE_OTHER = 0b00;
    private String audioCodec;
    private String videoCodec;
    public int avType;
    public int bitrate;
    public String codec;
    public String duration;
    //seconds
    public int durationSeconds = -1;
    public String ext;
    public int fps;
    public int height;
    public int id;
    public String key;
    public String localFilePath;
    public String mimeType;
    public String name;
    public Video owner;
    public VideoQuality quality = VideoQuality.auto;
    public long sizeInBytes;
    public String url;
    public int width;

    public MediaResource() {
    }

    public MediaResource(Video video) {
        this.owner = video;
    }

    public MediaResource(Video video, String mimeType, String url) {
        this(video);
        this.url = url;
        setMimeType(mimeType);
    }

    /**
     * Requires an owner. Joins the parts with "_", skips empty or non-positive ones, and uses ext
     * in place of mimeType when both are set. For example, owner key S_42, quality hd720, ext mp4
     * and size 1280x720 give S_42_hd720_mp4_1280x720. The result is then encoded with UrlCodec as
     * utf-8, and the raw text is kept if that encoding is refused.
     */
    private String buildKey() {
        StringBuilder sb = new StringBuilder(this.owner.getKey());
        sb.append("_");
        sb.append(quality);
        if (!TextUtils.isEmpty(ext)) {
            sb.append("_");
            sb.append(ext);
        } else if (!TextUtils.isEmpty(mimeType)) {
            sb.append("_");
            sb.append(mimeType);
        }
        if (!TextUtils.isEmpty(name)) {
            sb.append("_");
            sb.append(name);
        }
        if (!TextUtils.isEmpty(codec)) {
            sb.append("_");
            sb.append(codec);
        }
        if (this.fps > 0) {
            sb.append("_");
            sb.append(fps);
        }
        if (this.width > 0 && this.height > 0) {
            sb.append("_");
            sb.append(width);
            sb.append("x");
            sb.append(height);
        }
        if (this.bitrate > 0) {
            sb.append("_");
            sb.append(bitrate);
        }
        String result = sb.toString();
        try {
            result = UrlCodec.encode(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * Audio types give 0b01. Video types give 0b10, plus the audio bit when no codec string is
     * known or an audio codec was split out, so "avc1, mp4a" gives 0b11 and a lone "avc1" gives
     * 0b10. Anything else gives 0, and an empty mime type leaves avType unchanged.
     */
    void updateAvType() {
        if (TextUtils.isEmpty(mimeType)) return;
        int result = 0;
        if (onlyAudio()) {
            result |= AV_TYPE_ONLY_AUDIO;
        } else if (isVideo()) {
            result |= AV_TYPE_ONLY_VIDEO;
            if (TextUtils.isEmpty(this.codec) || !(TextUtils.isEmpty(this.audioCodec))) {
                //完整的音频编解码器
                result |= AV_FLAG_AUDIO;
            }
        }
        this.avType = result;
    }

    void setOwner(Video owner) {
        this.owner = owner;
    }

    /**
     * Same test as the audio bit in updateAvType, read from the current fields rather than from
     * avType.
     */
    public boolean containAV() {
        return isVideo() && (TextUtils.isEmpty(codec) || !(TextUtils.isEmpty(audioCodec)));
    }

    /**
     * Copies every field, then points the target at a fresh Video filled by the owner's copyTo, so
     * the two resources no longer share an owner; the new owner has no resources list.
     */
    public void copyTo(MediaResource mediaResource) {
        if (this == mediaResource) {
            return;
        }
        mediaResource.id = this.id;
        mediaResource.key = this.key;
        mediaResource.ext = this.ext;
        mediaResource.name = this.name;
        mediaResource.mimeType = this.mimeType;

        mediaResource.url = this.url;
        mediaResource.quality = this.quality;
        mediaResource.codec = this.codec;
        mediaResource.durationSeconds = this.durationSeconds;
        mediaResource.audioCodec = this.audioCodec;
        mediaResource.videoCodec = this.videoCodec;
        mediaResource.avType = this.avType;
        mediaResource.fps = this.fps;
        mediaResource.width = this.width;
        mediaResource.height = this.height;
        mediaResource.bitrate = this.bitrate;
        mediaResource.sizeInBytes = this.sizeInBytes;
        mediaResource.durationSeconds = this.durationSeconds;
        mediaResource.duration = this.duration;

        Video video = new Video();
        mediaResource.owner = video;
        this.owner.copyTo(video);
    }

    public void copyTo(Object output) {
        copyTo((MediaResource) output);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || MediaResource.class != o.getClass()) {
            return false;
        }
        MediaResource that = (MediaResource) o;
        // Ids decide only when both are positive and differ; otherwise the keys decide, so a
        // resource with id 0 equals a stored one with the same key.
        if (this.id > 0 && that.id > 0 && this.id != that.id) {
            return false;
        }
        return getKey().equals(that.getKey());
    }

    public String getAudioCodec() {
        return this.audioCodec;
    }

    /**
     * Falls back to the owner's duration text when this one is empty.
     */
    public String getDuration() {
        String d = this.duration;
        if (TextUtils.isEmpty(d)) {
            d = this.owner.duration;
        }
        return d;
    }

    public int getDurationSeconds() {
        if (this.durationSeconds == -1) {
            this.durationSeconds = this.owner.durationSeconds;
        }
        return this.durationSeconds;
    }

    @Override
    public String getKey() {
        // Built on first use and then cached, so fields changed afterwards alter neither the key
        // nor the hash.
        if (this.key == null) {
            this.key = buildKey();
        }
        return this.key;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public Video getOwner() {
        return this.owner;
    }

    public VideoQuality getQuality() {
        return this.quality;
    }

    @Override
    public String getTitle() {
        return this.owner.getTitle();
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public String getVideoCodec() {
        return this.videoCodec;
    }

    /**
     * Uses the key alone, as equals lets two resources with the same key and different ids (one
     * of them 0) be equal.
     */
    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public boolean isMP4() {
        return "video/mp4".equals(this.mimeType);
    }

    public boolean isStreamedVideo() {
        return "m3u8".equals(ext) || "ts".equals(ext);
    }

    public boolean isVideo() {
        // mimeType must be set, since startsWith is called on it; the extensions m3u8 and ts count
        // as video whatever the mime type.
        return this.mimeType.startsWith("video/") || isStreamedVideo();
    }

    public void onStartDownload() {
        getOwner().onResourceDownload(this);
    }

    public boolean onlyAudio() {
        return this.mimeType.startsWith("audio/");
    }

    /**
     * A comma-space splits video from audio, so "avc1, mp4a" gives videoCodec avc1 and audioCodec
     * mp4a. Without one, the whole string goes to video or audio by isVideo, so the mime type must
     * be set first.
     */
    public void setCodecs(String codecs) {
        if (TextUtils.isEmpty(codecs)) {
            return;
        }
        this.codec = codecs;
        int splitIndex = codecs.indexOf(", ");
        if (splitIndex > 0) {
            this.videoCodec = codecs.substring(0, splitIndex);
            this.audioCodec = codecs.substring(splitIndex + 2);
        } else if (isVideo()) {
            this.videoCodec = codecs;
        } else {
            this.audioCodec = codecs;
        }

        updateAvType();
    }

    /**
     * An unchanged value returns early; only positive values refresh the duration text through
     * TimeFormatter, so 0 or -1 keep the old text.
     */
    public void setDurationSeconds(int durationSeconds) {
        if (this.durationSeconds == durationSeconds) return;
        this.durationSeconds = durationSeconds;
        if (durationSeconds > 0) {
            this.duration = TimeFormatter.formatDuration(durationSeconds);
        }
    }

    /**
     * Derives ext from Android's MimeTypeMap and recomputes avType; a null or empty type leaves
     * ext unchanged.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
        if (!TextUtils.isEmpty(mimeType)) {
            this.ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (TextUtils.isEmpty(ext)) {
                this.ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }
        }
        updateAvType();
    }

    public void setQuality(VideoQuality quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        return "MediaResource{" +
                "name='" + name + '\'' +
                ", ext='" + ext + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", url='" + url + '\'' +
                ", quality=" + quality +
                ", codec='" + codec + '\'' +
                ", fps=" + fps +
                '}';
    }
}
