/*
 * Fills an in-progress download row from a DownloadInfo. bindInfo picks fields by the Resource
 * type, writes size or percent text, the progress bar and tags, then calls bindProgressState for
 * the status text and the pause/play icon. Rows with info type 0 show byte sizes and the status
 * icon, while other types show a percentage and hide that icon. The selected flag, set before
 * bindInfo, marks ivSelectState and disables both action buttons, so taps on them do nothing
 * during selection.
 */
package app.download.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.privirio.bean.MediaResource;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;
import com.briteria.wink.util.ListUtils;

import app.list.BaseDownloadAdapter;

public class ProgressInfoHolder extends BaseDownloadHolder {

    public ProgressInfoHolder(Context context, View itemView) {
        super(context, itemView);
    }
    boolean selected  = false;


    private void bindProgressState(DownloadInfo info){
        // The state is read on each bind, so a row only shows a new state or speed after it is
        // bound again.
        int state = info.getDownloadState();
        ImageView imageView = itemView.findViewById(R.id.ivTheImageType);
        // The pause icon is the default and is used for waiting and downloading; paused and failed
        // rows switch to the play icon.
        int img = R.mipmap.icon_pause;
        String progress;
        switch (state) {
            case DownloadInfo.STATE_INIT:
            case DownloadInfo.STATE_WAIT:
                progress = getContext().getString(R.string.download_state_waiting);
                imageView.setImageResource(img);
                break;
            case DownloadInfo.STATE_DOWNLOADING:
                // info type 0 shows a formatted byte speed, other types a raw KB/s value
                StringBuilder b = new StringBuilder();
                if(info.getInfoType() == 0) {
                    b.append(ListUtils.formatSize(info.getTracer().curSpeed)).append("/s");
                }else{
                    b.append(info.getTracer().curSpeed).append("KB/s");
                }
                progress = b.toString();
                imageView.setImageResource(img);
                break;
            case DownloadInfo.STATE_PAUSE:
            case DownloadInfo.STATE_FAILED:
                progress = getContext().getString(R.string.download_state_paused);
                img = R.mipmap.icon_play;
                imageView.setImageResource(img);
                break;
            // Any other state clears the status text and leaves the icon image as it was.
            default:
                progress = "";
                break;
        }

        // Visibility is set after the switch, so it applies to every state, including the default
        // case.
        imageView.setVisibility(info.getInfoType() != 0? View.GONE: View.VISIBLE);
        setTextById(R.id.tvProgressState, progress);
    }

    @Override
    public void bindAdapterItem(BaseDownloadAdapter item, int pos ){
        super.bindAdapterItem(item, pos);
        // The adapter must implement View.OnClickListener to be passed here, and both action
        // buttons report to it.
        setClickListener(R.id.ivProgressAction, item);
        setClickListener(R.id.ivCompletedAction, item);

    }
    @Override
    public void bindInfo(DownloadInfo info) {
        Resource resource = info.getResource();
        if(resource == null ){
            return;
        }
        if(resource instanceof MediaResource){
            MediaResource m = (MediaResource)resource;

            setTextById(R.id.tvPlayDuration, m.getDuration());

            StringBuilder b = new StringBuilder();
            // For example, type 0 gives a pair such as downloaded/total from ListUtils.formatSize,
            // while another type with progress 45 gives "45%".
            if(info.getInfoType() == 0) {
                b.append(ListUtils.formatSize(info.getDownloadedSizeInBytes())).append("/").append(ListUtils.formatSize(info.getTotalSizeInBytes()));
            }else{
                b.append(info.getDownloadProgress()).append("%");
            }
            setTextById(R.id.tvFileDetail, b.toString());
            setTextById(R.id.tvMediaTitle, info.getTitle());

            // The tags carry the entity so that listeners given only the view can read it back.
            setViewTag(R.id.clItemContainer, info);
            setProgress(info.getDownloadProgress());
            setViewTag(R.id.ivCompletedAction, info);
            setViewTag(R.id.ivProgressAction, info);

            bindProgressState(info);

            setImage(R.id.ivMediaType, m.avType == MediaResource.AV_TYPE_ONLY_AUDIO? R.mipmap.icon_audio: R.mipmap.icon_video);
            if(!TextUtils.isEmpty(m.getOwner().thumbnailUrl)){
                loadThumbnail(m.getOwner().thumbnailUrl, m.getOwner().thumbnailSpareUrl);
            }else{
                setImage(R.id.ivTheThumb, R.mipmap.default_thumb);
            }
            setViewSelected(R.id.ivSelectState, selected);
            // setViewDisabled inverts its flag, so selected rows get disabled action buttons and
            // unselected rows get them enabled again.
            setViewDisabled(R.id.ivProgressAction, selected);
            setViewDisabled(R.id.ivCompletedAction, selected);



        }else if(resource instanceof SimpleURLResource){
            setTextById(R.id.tvPlayDuration, "");
            // URL downloads always show the size pair, whatever their info type.
            setTextById(R.id.tvFileDetail, ListUtils.formatSize(info.getDownloadedSizeInBytes())+"/"+ListUtils.formatSize(info.getTotalSizeInBytes()));
            setTextById(R.id.tvMediaTitle, info.getTitle());

            setViewTag(R.id.clItemContainer, info);
            setProgress(info.getDownloadProgress());
            setViewTag(R.id.ivCompletedAction, info);
            setViewTag(R.id.ivProgressAction, info);

            bindProgressState(info);
            setVisibility(R.id.ivMediaType, View.GONE);
            setImage(R.id.ivTheThumb, R.mipmap.url_thumb);

            setViewSelected(R.id.ivSelectState, selected);

            setViewDisabled(R.id.ivProgressAction, selected);
            setViewDisabled(R.id.ivCompletedAction, selected);
        }
    }



    public void setSelectedState(boolean selected){
        this.selected = selected;
    }
}
