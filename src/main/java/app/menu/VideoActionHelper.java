package app.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.common.BrowserUtils;
import com.privirio.tools.DialogUtils;
import com.privirio.tools.DownloadTaskManager;
import com.briteria.wink.request.DownloadInfo;

import java.io.File;
import java.util.List;

/**
 * Popup menus: the item menu of a finished download (share, hide in the lock or take it back out,
 * delete) and the lock screen's menu.
 */
public class VideoActionHelper {

    public interface ItemClickListener {
        void onItemClick(ActionMenuPopup popup, int pos);
    }

    private final Activity activity;

    public VideoActionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Type 1 is the lock screen's menu: item 0 makes a new pattern, item 1 resets it with the
     * birthday. Types 3 (video), 4 (audio) and 5 (hidden in the lock) are the item menus.
     */
    private static int[] menuItems(int type) {
        if (type == 1) {
            return new int[]{R.string.menu_change_pattern, R.string.menu_reset_pattern};
        }
        // Any type other than 1 gets the item menu. Only type 5 offers unhide; every other type
        // offers hide.
        return new int[]{R.string.menu_share, type == 5 ? R.string.menu_unhide : R.string.menu_hide,
                R.string.delete_label};
    }

    public void showPopupMenu(View anchor, int type, ItemClickListener listener) {
        new ActionMenuPopup(activity, menuItems(type), listener).show(anchor);
    }

    /**
     * The menu of a finished download, a row of list; its items act on info.
     */
    public void showItemMenu(View anchor, final int type, final DownloadInfo info, final List<DownloadInfo> list) {
        showPopupMenu(anchor, type, new ItemClickListener() {
            @Override
            public void onItemClick(ActionMenuPopup popup, int pos) {
                // Positions follow menuItems for the item menu: 0 share, 1 hide or unhide, 2
                // delete.
                if (pos == 0) {
                    BrowserUtils.shareFile(activity, new File(info.getLocalFilePath()),
                            isVideo(info) ? "video/*" : "audio/*");
                } else if (pos == 1) {
                    // Type 5 is already hidden, so item 1 takes it out; any other type hides it.
                    setLocked(info, type != 5);
                } else {
                    confirmDelete(info);
                }
            }
        });
    }

    private static boolean isVideo(DownloadInfo info) {
        // The resource must be a MediaResource. Without the video flag, the file is shared as
        // audio.
        return (((MediaResource) info.getResource()).avType & MediaResource.AV_FLAG_VIDEO) == MediaResource.AV_FLAG_VIDEO;
    }

    /**
     * Hides the file in the lock, or takes it back out, and saves its resource; the lists that
     * show it refresh.
     */
    private void setLocked(DownloadInfo info, boolean locked) {
        MediaResource resource = (MediaResource) info.getResource();
        if (locked) {
            // Only the lock bit changes; the other avType bits stay as they are.
            resource.avType |= MediaResource.AV_FLAG_LOCK;
        } else {
            resource.avType &= ~MediaResource.AV_FLAG_LOCK;
        }
        // Saved through the task manager so the flag persists.
        DownloadTaskManager.getInstance().updateResource(info);
    }

    private void confirmDelete(final DownloadInfo info) {
        DialogUtils.showResourceDialog(activity, R.string.dialog_delete_title, 0, R.string.dialog_delete_ok,
                R.string.dialog_delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes only on the positive button; cancel leaves the download as it
                        // is.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DownloadTaskManager.getInstance().deleteFinishedTask(info);
                        }
                    }
                });
    }
}
