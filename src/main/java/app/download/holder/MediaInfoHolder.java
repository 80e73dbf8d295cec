/*
 * Fills a finished-media row from a DownloadInfo, choosing by the type of its Resource. A
 * MediaResource gives duration, author, title, size, an audio or video icon and a thumbnail. A
 * SimpleURLResource gives title and size with a blanked duration and author, a fixed URL thumbnail
 * and no media icon. In both cases the entity is stored as the tag of the three action views. The
 * selected flag, set beforehand through setSelectedState, switches between the more-action frame
 * and a download checkbox that mirrors the shared selectedKeys.
 */
package app.download.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.privirio.bean.MediaResource;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;
import com.briteria.wink.util.ListUtils;

import app.list.BaseDownloadAdapter;

public class MediaInfoHolder extends BaseDownloadHolder {

    public MediaInfoHolder(Context context, View itemView) {
        super(context, itemView);
    }
    boolean selected  = false;

    public void bindAdapterItem(BaseDownloadAdapter item, int pos ){
        super.bindAdapterItem(item, pos);
        // The adapter serves as click listener for three views and as long-click listener for two,
        // so it must implement both listener interfaces.
        setClickListener(R.id.ivDownloadMedia, item);
        setClickListener(R.id.ivDownload, item);
        setClickListener(R.id.ivMoreAction, item);
        setLongClickListener(R.id.ivMoreAction, item);
        setLongClickListener(R.id.ivDownloadMedia, item);
    }
    @Override
    public void bindInfo(DownloadInfo entity) {

        Resource resource = entity.getResource();
        // With no resource nothing is rebound, and the row keeps whatever a previous bind left in
        // its views; a resource of any other type is likewise skipped.
        if(resource == null ){
            return;
        }
        if(resource instanceof MediaResource){
            MediaResource m = (MediaResource)resource;
            setTextById(R.id.tvPlayDuration, m.getDuration());
            setTextById(R.id.tvAuthorName, m.getOwner().getSource().toString());
            setTextById(R.id.tvMediaTitle, entity.getTitle());
            setTextById(R.id.tvFileSize, ListUtils.formatSize(entity.getTotalSizeInBytes()));

            // Storing the entity as a tag lets a listener that receives only the clicked view get
            // the DownloadInfo back through getTag.
            setViewTag(R.id.ivDownload, entity);
            setViewTag(R.id.ivMoreAction, entity);
            setViewTag(R.id.ivDownloadMedia, entity);

            // An avType of 1 (audio only) shows the audio icon, and any other value the video icon.
            setImage(R.id.ivMediaType, m.avType == MediaResource.AV_TYPE_ONLY_AUDIO? R.mipmap.icon_audio: R.mipmap.icon_video);
            setVisibility(R.id.ivMediaType, View.VISIBLE);
            // A null or empty thumbnail URL falls back to the bundled default image instead of a
            // Glide load.
            if(!TextUtils.isEmpty(m.getOwner().thumbnailUrl)){
                loadThumbnail(m.getOwner().thumbnailUrl, m.getOwner().thumbnailSpareUrl);
            }else{
                setImage(R.id.ivTheThumb, R.mipmap.default_thumb);
            }
            // In selection mode the more-action frame gives way to ivDownload, which is ticked
            // when this entity's key is in selectedKeys.
            if(selected){
                setVisibility(R.id.flMoreAction, View.GONE);
                setVisibility(R.id.ivDownload, View.VISIBLE);
                setCheckedForKey(R.id.ivDownload, entity.getKey());
            }else{
                setVisibility(R.id.flMoreAction, View.VISIBLE);
                setVisibility(R.id.ivDownload, View.GONE);
            }

        }else  if(resource instanceof SimpleURLResource){
            // The empty duration also hides tvPlayDuration through the base setTextById.
            setTextById(R.id.tvPlayDuration, "");
            setTextById(R.id.tvAuthorName,"");
            setTextById(R.id.tvMediaTitle, entity.getTitle());
            setTextById(R.id.tvFileSize, ListUtils.formatSize(entity.getTotalSizeInBytes()));

            setViewTag(R.id.ivDownload, entity);
            setViewTag(R.id.ivMoreAction, entity);
            setViewTag(R.id.ivDownloadMedia, entity);

            // ivMediaType is hidden here; the media branch shows it again.
            setVisibility(R.id.ivMediaType, View.GONE);
            setImage(R.id.ivTheThumb, R.mipmap.url_thumb);

            if(selected){
                setVisibility(R.id.flMoreAction, View.GONE);
                setVisibility(R.id.ivDownload, View.VISIBLE);
                setCheckedForKey(R.id.ivDownload, entity.getKey());
            }else{
                setVisibility(R.id.flMoreAction, View.VISIBLE);
                setVisibility(R.id.ivDownload, View.GONE);
            }
        }
    }


    public void setSelectedState(boolean selected){
        this.selected = selected;
    }
}
