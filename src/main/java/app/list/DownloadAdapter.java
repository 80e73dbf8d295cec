/*
 * Shows downloads in a RecyclerView as one flat list: the active items come first and are capped
 * at five rows until the list is expanded, then the completed items follow. getItemViewType picks
 * a row kind for each position, onCreateViewHolder turns that kind into a layout and a holder, and
 * onBindViewHolder fills the holder through getItemAt, which splits positions the same way. While
 * attached to a RecyclerView, the adapter listens on the event bus for download messages and
 * refreshes only visible rows. Clicks, routed by view id, open media, pause or resume a download,
 * delete an item after a dialog, or change BaseDownloadHolder's static selected keys.
 */
package app.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadHelper;
import app.download.DownloadListener;
import app.download.holder.BaseDownloadHolder;
import app.download.holder.CountedCheckHolder;
import app.download.holder.CountedMediaHolder;
import app.download.holder.MediaInfoHolder;
import app.download.holder.ProgressCheckHolder;
import app.download.holder.ProgressInfoHolder;
import app.base.event.SelectionChangedEvent;
import app.menu.VideoActionHelper;

import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.common.ToastUtils;
import com.privirio.tools.DialogUtils;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.MediaPlayerLauncher;
import com.privirio.wink.DownloadMessage;
import com.privirio.wink.notify.EventBus;
import com.privirio.wink.notify.EventListener;
import com.briteria.wink.DownloadManager;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.danmaku.ijk.media.player.FfmpegCmd;

public class DownloadAdapter extends BaseDownloadAdapter {

    private final LayoutInflater inflater;
    private final List<DownloadInfo> completedItems;
    private final List<DownloadInfo> activeItems;
    /**
     * Maps section 0 to activeItems and section 1 to completedItems. It holds the same list
     * objects, and these stay current because the setters clear and refill the lists in place
     * instead of replacing them.
     */
    private SparseArray<List<DownloadInfo>> sections;

    private boolean selectionMode;
    private View.OnLongClickListener longClickListener;
    private final Activity activity;

    /**
     * Indexed by view type. getItemViewType returns only 1 to 5, so index 0, the header layout, is
     * never chosen by it.
     */
    private int[] layoutIds = new int[]{
            R.layout.item_download_header,
            R.layout.item_download_counted_progress,
            R.layout.item_download_progress,
            R.layout.item_download_expand,
            R.layout.item_download_counted_media,
            R.layout.item_download_media,
    };

    /**
     * Message type 1 goes to onDownloadProgress and type 2 to updateItem; any other type is
     * ignored. The listener is private, so it receives messages only while this adapter has it
     * registered.
     */
    private EventListener<DownloadMessage> downloadListener = new EventListener<DownloadMessage>() {
        @Override
        public void onEvent(DownloadMessage downloadMessage) {
            if (downloadMessage.type == 1) {

                onDownloadProgress(downloadMessage.info);

            } else if (downloadMessage.type == 2) {

                updateItem(downloadMessage.info);

            }
        }
    };

    /**
     * Set to true by a tap on the expand row and never reset to false in this class, so once the
     * list is expanded it stays expanded.
     */
    private boolean showAllActive = false;

    // Only the first 5 active items are shown until the list is expanded
    private int getVisibleActiveCount() {
        int N = activeItems.size();
        if (N > 5) {
            // For example, 8 active items give 5 while collapsed and 8 once expanded; 3 active
            // items give 3 either way.
            return showAllActive ? N : 5;
        }
        return N;
    }

    /**
     * Gives the full size of section 0 (active) or section 1 (completed), including active items
     * hidden by the collapse. Any other section has no list and gives 0.
     */
    public int getSectionCount(int section) {
        List<DownloadInfo> sectionList = sections.get(section);
        if (sectionList != null) {
            return sectionList.size();
        } else {
            return 0;
        }
    }

    /**
     * Positions below the visible active count index activeItems; later positions index
     * completedItems, shifted by that count. With 7 active items collapsed and 3 completed,
     * position 4 is activeItems[4] and position 6 is completedItems[1].
     */
    public DownloadInfo getItemAt(int position) {
        int N = getVisibleActiveCount();
        return position < N ? activeItems.get(position) : completedItems.get(position - N);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public DownloadAdapter(Activity activity, View.OnLongClickListener longClickListener) {
        this.activity = activity;
        this.longClickListener = longClickListener;
        this.inflater = LayoutInflater.from(activity);

        completedItems = new ArrayList<>();
        activeItems = new ArrayList<>();
        sections = new SparseArray<>();
        sections.put(0,activeItems);
        sections.put(1,completedItems);

    }

    protected int getLayoutIdForType(int viewType) {
        // A type outside the array gives 0 instead of an index error.
        return viewType < layoutIds.length? layoutIds[viewType] : 0;
    }

    @Override
    public void onBindViewHolder(BaseDownloadHolder baseHolder, int position) {
        DownloadInfo info = getItemAt(position);
        // Every row is rebound with the current selectionMode, which is why setSelectionMode and
        // onLongClick call notifyDataSetChanged.
        baseHolder.setSelectedState(selectionMode);
        baseHolder.bindInfo(info);
        baseHolder.bindAdapterItem(this, position);
    }
    @Override
    public BaseDownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutIdForType(viewType);

        View contentView = inflater.inflate(layoutId, parent, false);

        if (contentView == null) {
            throw new RuntimeException("no content view for viewType = " + viewType);
        }
        // Type 1 is the first active row and type 2 any other active row. Type 3 is the last
        // visible active row while more are collapsed. Type 4 is the first completed row and type
        // 5 each later one.
        if (viewType == 1) {
            return new CountedCheckHolder(activity, contentView);
        } else if (viewType == 2) {
            return new ProgressInfoHolder(activity, contentView);
        } else if (viewType == 3) {
            return new ProgressCheckHolder(activity, contentView);
        } else if (viewType == 4) {
            return new CountedMediaHolder(activity, contentView);
        } else if (viewType == 5) {
            return new MediaInfoHolder(activity, contentView);
        }
        return null;
    }

    public void onDataReset() {
    }

    /**
     * Refills the list in place; null or empty input leaves it empty. The adapter is not notified
     * here, so the RecyclerView shows the change only after a notify call.
     */
    public void setCompletedItems(Collection<DownloadInfo> infoList) {
        completedItems.clear();
        if (infoList != null && !infoList.isEmpty()) {
            completedItems.addAll(infoList);
        }
    }

    /**
     * The same in-place refill for the active list. It also changes what getVisibleActiveCount and
     * hasCollapsedItems report.
     */
    public void setActiveItems(Collection<DownloadInfo> infoList) {
        activeItems.clear();
        if (infoList != null && !infoList.isEmpty()) {
            activeItems.addAll(infoList);
        }
    }

    public void setSelectionMode(boolean showSelection) {
        // notifyDataSetChanged rebinds every row, so each holder picks up the new flag.
        this.selectionMode = showSelection;
        notifyDataSetChanged();
    }

    private boolean hasCollapsedItems() {
        // True only while there are more than five active items and the list has not been
        // expanded. In that state the fifth row is the expand row.
        return activeItems.size() > 5 && !showAllActive;
    }

    @Override
    public int getItemCount() {
        // For example, 9 active and 4 completed items give 5 + 4 = 9 rows while collapsed and 13
        // once expanded.
        return hasCollapsedItems() ? 5 + completedItems.size() : activeItems.size() + completedItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        int N = getVisibleActiveCount();
        // With 7 active items collapsed, positions map as 0 to type 1, 1 to 3 to type 2, 4 to type
        // 3, 5 to type 4, and later positions to type 5. With 3 active items, 0 gives 1, 1 and 2
        // give 2, and 3 gives 4. With no active items N is 0, so position 0 is the first completed
        // row, type 4.
        if (position < N - 1) {
            return position == 0 ? 1 : 2;
        } else if (position == N - 1) {
            if (hasCollapsedItems()) {
                return 3;
            } else {
                return position == 0 ? 1 : 2;
            }
        } else if (position == N) {
            return 4;
        } else {
            return 5;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering on attach and unregistering on detach limits progress messages to the time
        // the list is attached.
        EventBus.getInstance().register(DownloadMessage.class, downloadListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        EventBus.getInstance().unregister(DownloadMessage.class, downloadListener);
    }

    /**
     * Stops the download messages when the screen goes away while still attached.
     */
    public void release() {
        EventBus.getInstance().unregister(DownloadMessage.class, downloadListener);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view carries its DownloadInfo as its tag. The tag may be null, so the
        // branches that use it check first.
        final DownloadInfo info = (DownloadInfo) v.getTag();

        if (v.getId() == R.id.ivDownloadMedia) {
            openMedia(info);
        } else if (v.getId() == R.id.ivMoreAction) {
            if (selectionMode) {

                // In selection mode, this button toggles the item's key instead of opening the
                // menu. It also flips the checkbox found inside the clicked view, if there is one,
                // and then announces the change.
                if (info != null) {
                    BaseDownloadHolder.toggleKey(info.getKey());
                }

                CheckBox box = v.findViewById(R.id.ivDownload);
                if (box != null) {
                    box.setChecked(!box.isChecked());
                }
                postRefreshEvent();
            } else {
                openItemMenu(v, info);
                return;
            }
        } else if (v.getId() == R.id.ivProgressAction && !selectionMode) {
            // Reached only outside selection mode. In selection mode a tap on this button matches
            // no branch and does nothing.
            updateDownloadButton(v, info);
            return;
        } else if (v.getId() == R.id.ivCompletedAction && !selectionMode) {
            // The delete waits for the dialog. Only the positive button calls deleteItem, using
            // the info captured from the tag.
            DialogUtils.showResourceDialog(activity, R.string.dialog_delete_title, 0, R.string.dialog_delete_ok, R.string.dialog_delete_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            deleteItem(info);
                            break;
                    }
                }
            });

            return;
        } else if (v.getId() == R.id.ivDownload && info != null) {

            BaseDownloadHolder.toggleKey(info.getKey());
            postRefreshEvent();

        } else if (v.getId() == R.id.vClickToLayout) {

            // notifyDataSetChanged follows so that every row redraws its checkbox from the updated
            // keys.
            toggleAllSelected();
            postRefreshEvent();
            notifyDataSetChanged();

        } else if (v.getId() == R.id.vItemClick) {

            // A full notify is needed because both the row count and the row types around the
            // former fifth position change.
            showAllActive = true;
            notifyDataSetChanged();

        }
    }

    @Override
    public boolean onLongClick(View v) {

        // The outside listener runs first. Then selection mode is switched on (this method never
        // turns it off) and all rows are rebound.
        if (longClickListener != null) {
            longClickListener.onLongClick(v);
        }

        if (!selectionMode) {
            selectionMode = true;
        }

        postRefreshEvent();
        notifyDataSetChanged();

        // Returning false reports the long click as not consumed.
        return false;
    }

    private void postRefreshEvent() {
        EventBus.getInstance().post(new SelectionChangedEvent());
    }

    private void toggleAllSelected() {
        // Only counts are compared. If fewer keys are selected than there are completed items,
        // every completed key is selected; otherwise all keys are cleared. For example, 4
        // completed with 2 selected selects all 4, and 4 completed with 4 selected clears them.
        if (completedItems.size() > BaseDownloadHolder.selectedKeys.size()) {
            for (DownloadInfo info: completedItems){
                BaseDownloadHolder.setKeySelected(info.getKey(),true);
            }
        } else {
            BaseDownloadHolder.clearSelectedKeys();
        }

    }

    private DownloadListener fileDownloadCallback = new DownloadListener() {
        @Override
        public void onDownloadUpdate(DownloadInfo info, int resultCode) {
            // Only a started download is forwarded on the bus.
            if (resultCode == ErrorCodes.OK) {
                EventBus.getInstance().post(DownloadMessage.ofState(info, null));
            }
        }
    };

    private void openItemMenu(View menuView, DownloadInfo info) {

        if (info == null)
            return;
        VideoActionHelper actionHelper = new VideoActionHelper(activity);
        MediaResource resource = (MediaResource) info.getResource();
        // The lock flag is tested first, so a locked video gets menu type 5. Otherwise the video
        // flag gives 3, and anything else gives 4.
        int type = (resource.avType & MediaResource.AV_FLAG_LOCK) == MediaResource.AV_FLAG_LOCK ?
                5 : (resource.avType & MediaResource.AV_FLAG_VIDEO) == MediaResource.AV_FLAG_VIDEO ?
                3 : 4;

        actionHelper.showItemMenu(menuView, type, info, completedItems);

    }

    private void openMedia(DownloadInfo info) {

        if (info == null)
            return;
        Resource resource = info.getResource();
        if (resource == null)
            return;
        try {
            // Builds a playlist of completed items of the same kind and starts it at this item's
            // file path. Audio-only items go to the audio player; every other type goes to the
            // video player.
            if (resource instanceof MediaResource) {
                ArrayList<String> paths = new ArrayList<>();
                int type = ((MediaResource) resource).avType;

                if (type == MediaResource.AV_TYPE_ONLY_AUDIO) {
                    paths = collectAudioPaths(completedItems);
                    MediaPlayerLauncher.playAudio(activity, paths, paths.indexOf(info.getLocalFilePath()));
                } else {
                    paths = collectVideoPaths(completedItems);
                    MediaPlayerLauncher.playVideo(activity, paths, paths.indexOf(info.getLocalFilePath()));
                }

            }
        }catch (IOException e){
            // An IOException from the player launch shows a not-found toast and deletes the
            // finished task for this item.
            ToastUtils.showToast(activity, R.string.media_file_not_found, true);
            DownloadTaskManager.getInstance().deleteFinishedTask(info);
        }catch (Exception e){

        }

    }

    private ArrayList<String> collectAudioPaths(List<DownloadInfo> completedItems) {
        ArrayList<String> paths = new ArrayList<>();
        for (DownloadInfo info : completedItems) {
            Resource resource = info.getResource();
            // Each completed item's resource is cast to MediaResource, so any other resource type
            // throws ClassCastException. Audio is matched by exact type equality, unlike
            // collectVideoPaths.
            int type = ((MediaResource) resource).avType;
            if (type == MediaResource.AV_TYPE_ONLY_AUDIO) {
                paths.add(info.getLocalFilePath());
            }
        }
        return paths;
    }

    private ArrayList<String> collectVideoPaths(List<DownloadInfo> completedItems) {
        ArrayList<String> paths = new ArrayList<>();
        for (DownloadInfo info : completedItems) {
            Resource resource = info.getResource();
            int type = ((MediaResource) resource).avType;
            // This is a bit test, so any type with the video flag set is collected, whatever other
            // bits it carries.
            if ((type & MediaResource.AV_FLAG_VIDEO) == MediaResource.AV_FLAG_VIDEO) {
                paths.add(info.getLocalFilePath());
            }
        }
        return paths;
    }

    private void deleteItem(DownloadInfo info) {

        if (info == null)
            return;

        // The item is removed from the local active list first, and then its task is deleted by
        // key. Info type 1 also calls FfmpegCmd.cancel() before the rows are refreshed.
        activeItems.remove(info);
        DownloadTaskManager.getInstance().deleteActiveByKey(info.getKey());
        if (info.getInfoType() == 1) {
            FfmpegCmd.cancel();
        }
        notifyDataSetChanged();
    }

    private void updateItem(DownloadInfo info) {
        int position = activeItems.indexOf(info);
        int N = getVisibleActiveCount();
        // Only active rows that are currently shown are refreshed. Items past the collapse cap or
        // not in activeItems are skipped. The info is passed as a payload, which allows a partial
        // rebind.
        if (position != -1 && position < N) {
            notifyItemChanged(position, info);
        }
    }

    private void onDownloadProgress(DownloadInfo info) {
        int position = activeItems.indexOf(info);
        int N = getVisibleActiveCount();
        // Uses the same visibility check as updateItem, but a message for an item already in the
        // downloaded state causes no redraw.
        if (info.getDownloadState() != DownloadInfo.STATE_DOWNLOADED && position != -1 && position < N) {
            notifyItemChanged(position, info);
        }
    }

    private void updateDownloadButton(View view, DownloadInfo info) {
        if (info == null)
            return;

        // Only info type 0 gets a start or pause action from this button.
        if (info.getInfoType() != 0)
            return;

        ImageView v = view.findViewById(R.id.iv_primary_action_icon);
        // Init, paused or failed starts the download, and the pause icon is shown only if the
        // start succeeds. Waiting or downloading pauses the task by key and shows the resume icon.
        // Downloaded opens the file.
        switch (info.getDownloadState()) {
            case DownloadInfo.STATE_INIT:
            case DownloadInfo.STATE_PAUSE:
            case DownloadInfo.STATE_FAILED:
                if (DownloadHelper.startDownload(activity, info, fileDownloadCallback)) {
                    v.setImageResource(R.drawable.ic_item_pause);
                } else {
                    return;
                }
                break;
            case DownloadInfo.STATE_WAIT:
            case DownloadInfo.STATE_DOWNLOADING:
                DownloadManager.getInstance().pause(info.getKey());
                v.setImageResource(R.drawable.ic_item_resume);
                break;
            case DownloadInfo.STATE_DOWNLOADED:
                openMedia(info);
                break;
            default:
                break;
        }

    }

}
