/*
 * Lists finished downloads as media rows and turns taps on a row's controls into playback, an item
 * action menu or a key toggle. setItems copies the given collection into the adapter's own list
 * without notifying, so the caller must call notifyDataSetChanged afterwards. Every position
 * reports view type 1, which maps to the media layout and a MediaInfoHolder. Playback builds an
 * audio or video playlist of local file paths from the current items and starts at the tapped
 * file.
 */
package com.privirio.lock;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.download.holder.BaseDownloadHolder;
import app.download.holder.MediaInfoHolder;
import app.menu.VideoActionHelper;

import app.list.BaseDownloadAdapter;
import app.base.log.Logger;

import com.privirio.bean.MediaResource;
import com.privirio.common.ToastUtils;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.MediaPlayerLauncher;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LockListAdapter extends BaseDownloadAdapter {

    private final Activity activity;
    private final LayoutInflater inflater;

    private final List<DownloadInfo> items;
    /**
     * Indexed by view type: 0 is the header layout and 1 is the media layout.
     */
    private int[] layoutIds = new int[]{
            R.layout.item_download_header,
            R.layout.item_download_media,
    };

    public LockListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = new ArrayList<>();
    }

    /**
     * Clears first, so a null or empty collection leaves the adapter empty instead of keeping old
     * rows.
     */
    public void setItems(Collection<DownloadInfo> collection) {
        this.items.clear();

        if (collection != null && !collection.isEmpty()) {
            items.addAll(collection);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag holds its DownloadInfo. openMedia returns on null, and the toggle
        // branch skips null.
        DownloadInfo taskInfo = (DownloadInfo) v.getTag();
        if (v.getId() == R.id.ivDownloadMedia) {
            openMedia(taskInfo);
        } else if (v.getId() == R.id.ivMoreAction) {
            showMoreMenu(v, taskInfo);
        } else if (v.getId() == R.id.ivDownload) {
            if (taskInfo != null) {
                BaseDownloadHolder.toggleKey(taskInfo.getKey());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public DownloadInfo getItem(int position) {
        return items.get(position);
    }

    protected int getLayoutIdForType(int viewType) {
        if (viewType < layoutIds.length) {
            return layoutIds[viewType];
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseDownloadHolder holder, int position) {
        holder.bindInfo(getItem(position));
        holder.bindAdapterItem(this, position);
    }

    @Override
    public BaseDownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutIdForType(viewType);
        View content = inflater.inflate(layoutId, parent, false);

        if (content == null) {
            throw new RuntimeException("no content view for viewType = " + viewType);
        }

        if (viewType == 1) {
            return new MediaInfoHolder(activity, content);
        }

        return null;
    }

    /**
     * An avType of exactly 1 plays audio, and any other value plays video. The start index is the
     * file's position in the filtered list, or -1 when the item is not in it; avType 4, for
     * example, lacks bit 2 and so is absent from the video list.
     */
    private void openMedia(DownloadInfo info) {
        if (info == null) {
            return;
        }

        Resource resource = info.getResource();
        if (resource == null) {
            return;
        }

        try {
            if (resource instanceof MediaResource) {
                MediaResource mediaResource = (MediaResource) resource;
                if (mediaResource.avType == 1) {
                    ArrayList<String> data = filterAudio(items);
                    MediaPlayerLauncher.playAudio(activity, data, data.indexOf(info.getLocalFilePath()));
                } else {
                    ArrayList<String> data = filterVideo(items);
                    MediaPlayerLauncher.playVideo(activity, data, data.indexOf(info.getLocalFilePath()));
                }
            }
        } catch (IOException e) {
            ToastUtils.showToast(activity, R.string.media_file_not_found, true);
            DownloadTaskManager.getInstance().deleteFinishedTask(info);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Picks the menu type from avType bits in priority order, bit 4 before bit 2. avType 6 gives
     * 5, avType 2 gives 3 and avType 1 gives 4.
     */
    private void showMoreMenu(View anchor, DownloadInfo taskInfo) {
        VideoActionHelper helper = new VideoActionHelper(activity);
        int avType = ((MediaResource)taskInfo.getResource()).avType;
        int type;
        if ((avType & 4) == 4) {
            type = 5;
        } else if((avType & 2) == 2) {
            type = 3;
        } else {
            type = 4;
        }
        helper.showItemMenu(anchor, type, taskInfo, items);
    }

    /**
     * Every item's resource is cast to MediaResource, so each item must carry one.
     */
    private ArrayList<String> filterAudio(List<DownloadInfo> items) {
        ArrayList<String> data = new ArrayList<>();
        for (DownloadInfo item : items) {
            if (((MediaResource)(item.getResource())).avType == 1) {
                data.add(item.getLocalFilePath());
            }
        }
        return data;
    }

    private ArrayList<String> filterVideo(List<DownloadInfo> items) {
        ArrayList<String> data = new ArrayList<>();
        for (DownloadInfo item : items) {
            if ((((MediaResource)(item.getResource())).avType & 2) == 2) {
                data.add(item.getLocalFilePath());
            }
        }
        return data;
    }
}
