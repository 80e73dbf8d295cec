/*
 * A video's metadata plus the media resources it offers and the ones the user downloaded. equals
 * and hashCode use vid, watchLink and source. getKey joins the source name and vid into the prefix
 * of every MediaResource key. addResource makes the video the owner of each resource, and
 * MediaResource.onStartDownload reports back through onResourceDownload into downloades.
 */
package com.privirio.bean;

import com.privirio.tools.VideoSource;
import com.briteria.wink.Resource;
import com.briteria.wink.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class Video implements Resource {

    public String announcer;
    /**
     * Downloaded resources, null until the first download is recorded.
     */
    public List<MediaResource> downloades;
    public String duration;
    public int durationSeconds;
    public int id;
    /**
     * getUrl returns this resource's url, or null when it is unset.
     */
    public MediaResource preferred;
    public String publishTime;
    public String resInfoUrl;
    public List<MediaResource> resources;
    private VideoSource source;
    public String thumbnailSpareUrl;
    public String thumbnailUrl;
    public String title;
    public String vid;
    public String watchLink;

    public Video() {
    }

    public Video(VideoSource source) {
        setSource(source);
    }

    private void addDownloaded(MediaResource mediaResource) {
        if (this.downloades == null) {
            this.downloades = new ArrayList();
        }
        // contains relies on MediaResource.equals, so a second resource with the same key is not
        // added.
        if (!this.downloades.contains(mediaResource)) {
            this.downloades.add(mediaResource);
        }
    }

    public void addResource(MediaResource mediaResource) {
        // A null resource is rejected before the owner link is set.
        ObjectUtils.requireNonNullWithMessage(mediaResource, "should add valid res");
        mediaResource.setOwner(this);
        if (this.resources == null) {
            this.resources = new ArrayList();
        }
        this.resources.add(mediaResource);
    }

    public Video cloneSelf() {
        Video video = new Video();
        copyTo(video);
        return video;
    }

    /**
     * Copies plain fields and shares the source and preferred references. downloades becomes a new
     * list of the same resources, and resources is not copied, so the copy starts with none.
     */
    public void copyTo(Video video) {
        if (this == video) {
            return;
        }
        video.id = this.id;
        video.vid = this.vid;
        video.title = this.title;
        video.watchLink = this.watchLink;
        video.resInfoUrl = this.resInfoUrl;
        video.thumbnailUrl = this.thumbnailUrl;
        video.thumbnailSpareUrl = this.thumbnailSpareUrl;
        video.source = this.source;
        video.duration = this.duration;
        video.durationSeconds = this.durationSeconds;
        video.announcer = this.announcer;
        video.publishTime = this.publishTime;
        video.preferred = this.preferred;
        if (this.downloades != null) {
            video.downloades = new ArrayList(this.downloades);
        }

    }

    public void copyTo(Object output) {
        copyTo((Video) output);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Video.class != o.getClass()) {
            return false;
        }
        Video video = (Video) o;
        // Two null vids count as equal, and so do two null watchLinks.
        if (this.vid != null ? !this.vid.equals(video.vid) : video.vid != null) {
            return false;
        }
        if (this.watchLink != null ? !this.watchLink.equals(video.watchLink) : video.watchLink != null) {
            return false;
        }
        return this.source == video.source;
    }

    @Override
    public String getKey() {
        // For example, a source whose name() is S and vid 42 give S_42; source must be set.
        return this.source.name() + '_' + this.vid;
    }

    public VideoSource getSource() {
        return this.source;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getUrl() {
        if (this.preferred != null) {
            return this.preferred.url;
        }
        return null;
    }

    @Override
    public int hashCode() {
        int result = this.vid != null ? this.vid.hashCode() : 0;
        // Combines the same three fields as equals, so equal videos get equal hashes.
        int result2 = ((result * 31) + (this.watchLink != null ? this.watchLink.hashCode() : 0)) * 31;
        return result2 + (this.source != null ? this.source.hashCode() : 0);
    }

    public void onResourceDownload(MediaResource mediaResource) {
        addDownloaded(mediaResource);
    }

    public void setSource(VideoSource videoSource) {
        this.source = videoSource;
    }

    @Override
    public String toString() {
        return "Video{" +
                "duration='" + duration + '\'' +
                ", durationSeconds=" + durationSeconds +
                ", resInfoUrl='" + resInfoUrl + '\'' +
                ", source=" + source +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", title='" + title + '\'' +
                ", vid='" + vid + '\'' +
                ", watchLink='" + watchLink + '\'' +
                '}';
    }
}
