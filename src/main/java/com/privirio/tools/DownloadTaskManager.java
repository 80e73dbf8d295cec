package com.privirio.tools;

import com.briteria.wink.DownloadManager;
import com.briteria.wink.WinkManager;
import com.briteria.wink.registry.RecordStore;
import com.briteria.wink.request.DownloadInfo;
import com.privirio.bean.MediaResource;
import com.privirio.wink.BatchDownloadMessage;
import com.privirio.wink.DownloadMessage;
import com.privirio.wink.notify.EventBus;
import com.privirio.wink.notify.EventListener;

import java.util.ArrayList;
import java.util.List;

import app.base.event.ListRefreshEvent;

/**
 * The app's view of the engine's downloads: the active ones and the finished ones, kept on the
 * main thread from the engine's messages on the EventBus. Each change of the lists posts a
 * ListRefreshEvent.
 */
public class DownloadTaskManager {
    /**
     * Eager singleton: its constructor registers both bus listeners once, when the class is first
     * used.
     */
    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

    /**
     * The bus delivers on the main thread, so the listeners change these lists there; the lists
     * themselves are not synchronized.
     */
    private final List<DownloadInfo> activeList = new ArrayList<>();
    private final List<DownloadInfo> finishedList = new ArrayList<>();

    private final EventListener<DownloadMessage> stateListener = new EventListener<DownloadMessage>() {
        @Override
        public void onEvent(DownloadMessage message) {
            // A refresh is posted only when place moved the info, so repeated messages in the same
            // state post nothing.
            if (place(message.info)) {
                postRefresh();
            }
        }
    };

    private final EventListener<BatchDownloadMessage> batchListener = new EventListener<BatchDownloadMessage>() {
        @Override
        public void onEvent(BatchDownloadMessage message) {
            for (DownloadInfo info : message.infos) {
                // Type 0 adds or moves each info; any other type removes it from both lists. One
                // refresh follows the whole batch.
                if (message.type == 0) {
                    place(info);
                } else {
                    activeList.remove(info);
                    finishedList.remove(info);
                }
            }
            postRefresh();
        }
    };

    private DownloadTaskManager() {
        EventBus.getInstance().register(DownloadMessage.class, stateListener);
        EventBus.getInstance().register(BatchDownloadMessage.class, batchListener);
    }

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fills the lists with the downloads the engine reloaded at start.
     */
    public void loadDownloads() {
        activeList.clear();
        finishedList.clear();
        for (DownloadInfo info : DownloadManager.getInstance().getDownloads()) {
            place(info);
        }
        postRefresh();
    }

    /**
     * Puts the info in the list of its state, the newest finished first; true when that moved it.
     */
    private boolean place(DownloadInfo info) {
        // Every state other than STATE_DOWNLOADED counts as active.
        boolean finished = info.getDownloadState() == DownloadInfo.STATE_DOWNLOADED;
        List<DownloadInfo> to = finished ? finishedList : activeList;
        // Already in the right list, so nothing moves. contains and remove rely on DownloadInfo's
        // equals.
        if (to.contains(info)) {
            return false;
        }
        (finished ? activeList : finishedList).remove(info);
        if (finished) {
            // Newest finished first; active ones keep their arrival order at the end.
            to.add(0, info);
        } else {
            to.add(info);
        }
        return true;
    }

    private void postRefresh() {
        EventBus.getInstance().post(new ListRefreshEvent());
    }

    private static boolean isLocked(DownloadInfo info) {
        // Every resource must be a MediaResource, or this cast throws ClassCastException.
        return (((MediaResource) info.getResource()).avType & MediaResource.AV_FLAG_LOCK) != 0;
    }

    public List<DownloadInfo> getActiveList() {
        // A copy, so callers may iterate over it while later messages change the list.
        return new ArrayList<>(activeList);
    }

    /**
     * The finished downloads, less those hidden in the lock.
     */
    public List<DownloadInfo> getFinishedMediaList() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : finishedList) {
            if (!isLocked(info)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * The finished downloads hidden in the lock (AV_FLAG_LOCK), which the lock screen lists.
     */
    public List<DownloadInfo> getFinishedLockedList() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : finishedList) {
            if (isLocked(info)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Saves the info's resource after a change such as its lock flag, and refreshes the lists.
     */
    public void updateResource(DownloadInfo info) {
        RecordStore<String, MediaResource> store =
                WinkManager.getInstance().getStore(String.class, MediaResource.class);
        store.save((MediaResource) info.getResource());
        // The filtered lists are built on each call from the same info objects, so a refresh is
        // enough to move the info between them.
        postRefresh();
    }

    public void deleteActiveByKey(String key) {
        delete(activeList, key);
    }

    public void deleteFinishedByKey(String key) {
        delete(finishedList, key);
    }

    public void deleteFinishedTask(DownloadInfo info) {
        deleteFinishedByKey(info.getKey());
    }

    /**
     * Takes the download out of the list at once and has the engine remove its rows and file.
     */
    private void delete(List<DownloadInfo> list, String key) {
        // Only the first info with the key is removed; the break also stops the for-each from
        // going on over a list that has just changed.
        for (DownloadInfo info : list) {
            if (info.getKey().equals(key)) {
                list.remove(info);
                break;
            }
        }
        // The engine is asked to delete even when no info in the list had the key.
        DownloadManager.getInstance().delete(key);
        postRefresh();
    }
}
