/*
 * Public calls come from any thread and mostly post their work to the "wink" handler, so waiting,
 * running and the database rows change on that one thread; infos alone is shared under the
 * instance lock. download checks the key, space and network on the caller's thread, records the
 * info and posts enqueue, which saves it and adds a worker. schedule moves workers from waiting to
 * running and hands them to the executor. Workers report back through onTaskProgress and
 * onTaskFinished, which hop onto the "wink" thread and act only while the task is still the one
 * running for its key.
 */
package com.briteria.wink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.briteria.wink.loader.DownloadMapper;
import com.briteria.wink.registry.DbHelper;
import com.briteria.wink.registry.RecordStore;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadInfoStore;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.DownloadTask;
import com.briteria.wink.request.DownloadTaskListener;
import com.briteria.wink.request.DownloadWorker;
import com.briteria.wink.util.NetworkHelper;
import com.briteria.wink.util.WinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's downloads: every known DownloadInfo by key, a queue of waiting transfers and the
 * running ones. Queueing, state changes and database writes happen on the "wink" thread, transfers
 * on a pool of MAX_RUNNING threads; listeners are told on the "wink" thread and the notification
 * handler on the main thread.
 */
public class DownloadManager implements DownloadTaskListener {
    /**
     * Sets both the pool size and schedule's limit, so at most two transfers run at once and each
     * running one has a thread.
     */
    private static final int MAX_RUNNING = 2;
    /**
     * A download needs this much free space in its folder to start.
     */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    private final WinkManager wink;
    private final Context context;
    private final DownloadInfoStore infoStore = new DownloadInfoStore();
    /** Guarded by this; the only state read off the "wink" thread. */
    private final Map<String, DownloadInfo> infos = new LinkedHashMap<>();
    /**
     * Touched only on the "wink" thread. Its order does not decide what starts next, since
     * schedule picks by DownloadTask.compareTo.
     */
    private final List<DownloadWorker> waiting = new ArrayList<>();
    /**
     * Keyed like infos; the worker held here is what isRunning compares reports against.
     */
    private final Map<String, DownloadWorker> running = new HashMap<>();
    private final HandlerThread thread = new HandlerThread("wink");
    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);

    /**
     * The thread is started before its looper is taken, since a HandlerThread has no looper until
     * it runs.
     */
    DownloadManager(WinkManager wink) {
        this.wink = wink;
        this.context = wink.context;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static DownloadManager getInstance() {
        return WinkManager.getInstance().downloadManager;
    }

    /**
     * Reads the saved downloads with their resources. One that was waiting or running when the
     * process ended counts as failed (Wi-Fi resumes it), one never started as paused.
     */
    synchronized void load() {
        // Each entry pairs a saved info with the class name of its resource type, which picks the
        // record store holding the resource.
        for (Map.Entry<DownloadInfo, String> entry : infoStore.loadAll().entrySet()) {
            DownloadInfo info = entry.getKey();
            Resource resource = null;
            try {
                RecordStore<String, ?> store = wink.getStore(String.class, Class.forName(entry.getValue()));
                resource = (Resource) store.get(info.getKey());
            } catch (Exception e) {
                WinkLog.logException(e);
            }
            if (resource == null) {
                infoStore.remove(info.getKey());
                continue;
            }
            info.setResource(resource);
            int state = info.getDownloadState();
            // For example, a row saved as STATE_DOWNLOADING comes back as STATE_FAILED, so
            // resumeFailed can queue it again; finished and paused rows keep their state.
            if (state == DownloadInfo.STATE_WAIT || state == DownloadInfo.STATE_DOWNLOADING) {
                info.setDownloadState(DownloadInfo.STATE_FAILED);
            } else if (state == DownloadInfo.STATE_INIT) {
                info.setDownloadState(DownloadInfo.STATE_PAUSE);
            }
            infos.put(info.getKey(), info);
        }
    }

    /**
     * Every download, unfinished and finished, in the order they were added.
     */
    public synchronized List<DownloadInfo> getDownloads() {
        // A copy taken under the lock, so callers can iterate it while the "wink" thread changes
        // infos.
        return new ArrayList<>(infos.values());
    }

    /**
     * See WinkClient.download.
     */
    int download(Resource resource) {
        DownloadMapper<Resource, DownloadInfo> mapper = wink.getMapper(resource.getClass());
        String key = resource.getKey();
        // An empty key is refused before anything is stored or posted.
        if (TextUtils.isEmpty(key)) {
            return ErrorCodes.INVALID;
        }
        DownloadInfo info;
        synchronized (this) {
            info = infos.get(key);
        }
        boolean isNew = info == null;
        if (isNew) {
            info = mapper.toRequest(resource);
            // A new download takes its path from the mapper; a known one keeps the path it was
            // first given.
            info.setLocalFilePath(mapper.getTargetFile(resource, info).getPath());
        }
        File target = new File(info.getLocalFilePath());
        // The space and network checks apply to known downloads too. With MIN_FREE_SPACE at 10 MiB
        // (10,485,760 bytes), a folder with 8 MiB usable gives INSUFFICIENT_SPACE and nothing is
        // queued.
        if (target.getParentFile().getUsableSpace() < MIN_FREE_SPACE) {
            return ErrorCodes.INSUFFICIENT_SPACE;
        }
        if (!NetworkHelper.getInstance().isConnected()) {
            return ErrorCodes.NO_NETWORK;
        }
        int result = ErrorCodes.OK;
        if (!isNew) {
            // A known download that is not finished returns EXISTS yet is still posted to enqueue,
            // which does nothing when it is already waiting or running and otherwise queues it
            // again.
            if (info.getDownloadState() != DownloadInfo.STATE_DOWNLOADED) {
                result = ErrorCodes.EXISTS;
            } else if (target.exists() && target.length() == info.getTotalSizeInBytes()) {
                return ErrorCodes.ALREADY_COMPLETED;
            } else {
                // The file is gone: it is fetched again from the start.
                info.setDownloadedSizeInBytes(0);
                info.setDownloadProgress(0);
            }
        }
        synchronized (this) {
            // Stored before the post so getDownloads lists it at once, while enqueue sets its
            // state later.
            infos.put(key, info);
        }
        final DownloadInfo queued = info;
        final boolean added = isNew;
        handler.post(new Runnable() {
            @Override
            public void run() {
                enqueue(queued, added);
            }
        });
        return result;
    }

    /**
     * Pauses the download: a running transfer is cancelled, a waiting one leaves the queue.
     */
    public void pause(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadWorker worker = running.get(key);
                if (worker != null) {
                    // onTaskFinished gets CANCELED and marks it paused.
                    worker.cancel();
                    return;
                }
                // A key that is neither running nor waiting is left as it is.
                worker = removeWaiting(key);
                if (worker != null) {
                    DownloadTask task = worker.getTask();
                    DownloadState old = task.getState();
                    task.setState(DownloadState.paused);
                    task.getInfo().setDownloadState(DownloadInfo.STATE_PAUSE);
                    infoStore.save(task.getInfo());
                    notifyStateChanged(task.getInfo(), old);
                    notifyStopped(task.getInfo());
                }
            }
        });
    }

    /**
     * Stops the download if it runs, and removes its row, its resource's row and its files.
     */
    public void delete(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing it from running before the cancel makes the later onTaskFinished fail
                // isRunning, so that call deletes the files instead of saving a state.
                DownloadWorker worker = running.remove(key);
                if (worker != null) {
                    worker.cancel();
                }
                removeWaiting(key);
                DownloadInfo info;
                // Locked on the manager, since this inside the Runnable is the Runnable.
                synchronized (DownloadManager.this) {
                    info = infos.remove(key);
                }
                if (info == null) {
                    return;
                }
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Both removals share one transaction on DbHelper's database, so the info row and
                // its resource row go together.
                db.beginTransaction();
                try {
                    storeOf(info).remove(info.getResource());
                    infoStore.remove(key);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Files go only after the rows, and the temporary file is removed too.
                deleteFiles(info);
                for (DownloadListener listener : wink.listeners) {
                    listener.onBatchRemoved(info);
                }
                final DownloadInfo removed = info;
                postToHandler(new Runnable() {
                    @Override
                    public void run() {
                        wink.notificationHandler.onDownloadRemoved(removed);
                    }
                });
            }
        });
    }

    /**
     * Queues every failed download again.
     */
    void resumeFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the copy from getDownloads. isNew is false here, so no onBatchAdded fires.
                for (DownloadInfo info : getDownloads()) {
                    if (info.getDownloadState() == DownloadInfo.STATE_FAILED) {
                        enqueue(info, false);
                    }
                }
            }
        });
    }

    /**
     * Stops the engine's threads and transfers; the rows stay as they are. Returns once the
     * "wink" thread has ended, so no listener hears from this engine afterwards.
     */
    void shutdown() {
        // Drops every post not yet run, such as pending enqueues and progress saves, before the
        // cancel is queued.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadWorker worker : running.values()) {
                    worker.cancel();
                }
            }
        });
        // quitSafely still runs messages already due, so the cancel above runs before the loop
        // ends.
        thread.quitSafely();
        try {
            // Waits at most ten seconds; if the thread has not ended by then, the method goes on
            // anyway.
            thread.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // shutdownNow tries to interrupt the transfer threads and drops workers the pool has not
        // begun.
        executor.shutdownNow();
    }

    /**
     * On the "wink" thread: saves the download with its resource, tells the listeners and queues
     * its transfer, unless it is queued or running already.
     */
    private void enqueue(DownloadInfo info, boolean isNew) {
        String key = info.getKey();
        // Keeps one worker per key, so repeated download calls or resumeFailed cannot start a
        // transfer twice.
        if (running.containsKey(key) || findWaiting(key) != null) {
            return;
        }
        DownloadTask task = new DownloadTask(context, info);
        DownloadState old = task.getState();
        task.setTrackFlag(isNew);
        task.onQueued();
        task.setState(DownloadState.started);
        // Stays STATE_WAIT until schedule picks it; if the process ends before then, load reads
        // the row as failed.
        info.setDownloadState(DownloadInfo.STATE_WAIT);
        if (isNew) {
            for (DownloadListener listener : wink.listeners) {
                listener.onBatchAdded(info);
            }
        }
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // The resource and the info are saved together in one transaction.
        db.beginTransaction();
        try {
            storeOf(info).save(info.getResource());
            infoStore.save(info);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyStateChanged(info, old);
        notifyProgress(info);
        Resource resource = info.getResource();
        // The third argument is true for a download that was known before this call.
        waiting.add(new DownloadWorker(task, wink.getMapper(resource.getClass()).createTask(resource),
                !isNew, wink.options.userAgent, this));
        schedule();
    }

    /**
     * Starts the first waiting transfers (by DownloadTask.compareTo) while fewer than MAX_RUNNING
     * run.
     */
    private void schedule() {
        // With two running, nothing starts. With one running and three waiting, the smallest by
        // compareTo starts, and ties go to the earliest added because the test is strictly less
        // than.
        while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
            DownloadWorker next = waiting.get(0);
            for (DownloadWorker worker : waiting) {
                if (worker.getTask().compareTo(next.getTask()) < 0) {
                    next = worker;
                }
            }
            waiting.remove(next);
            DownloadInfo info = next.getTask().getInfo();
            running.put(info.getKey(), next);
            info.setDownloadState(DownloadInfo.STATE_DOWNLOADING);
            // Saved before the transfer is handed to the pool, so the row reads downloading while
            // it runs.
            infoStore.save(info);
            // The task's own state stays started here, and that is what listeners get as the old
            // state.
            notifyStateChanged(info, next.getTask().getState());
            executor.execute(next);
        }
    }

    @Override
    public void onTaskProgress(final DownloadTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress from a task that was cancelled by delete or replaced is ignored.
                if (!isRunning(task)) {
                    return;
                }
                infoStore.save(task.getInfo());
                notifyStateChanged(task.getInfo(), task.getState());
                notifyProgress(task.getInfo());
            }
        });
    }

    /**
     * Marks the download finished (0), paused (CANCELED) or failed (any other code), and starts
     * the next waiting one.
     */
    @Override
    public void onTaskFinished(final DownloadTask task, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final DownloadInfo info = task.getInfo();
                if (!isRunning(task)) {
                    // Deleted while running: the transfer may have left its temporary file.
                    deleteFiles(info);
                    return;
                }
                running.remove(info.getKey());
                DownloadState old = task.getState();
                if (code == ErrorCodes.OK) {
                    task.setState(DownloadState.finished);
                    info.setDownloadState(DownloadInfo.STATE_DOWNLOADED);
                } else if (code == ErrorCodes.CANCELED) {
                    task.setState(DownloadState.paused);
                    info.setDownloadState(DownloadInfo.STATE_PAUSE);
                } else {
                    task.setState(DownloadState.stopped);
                    info.setDownloadState(DownloadInfo.STATE_FAILED);
                }
                infoStore.save(info);
                notifyStateChanged(info, old);
                if (code == ErrorCodes.OK) {
                    // Only a finished transfer reaches onInfoFinished.
                    for (DownloadListener listener : wink.listeners) {
                        listener.onInfoFinished(info);
                    }
                }
                // A cancel shows as stopped, while success and failure both go to
                // onDownloadFinished with their code.
                if (code == ErrorCodes.CANCELED) {
                    notifyStopped(info);
                } else {
                    postToHandler(new Runnable() {
                        @Override
                        public void run() {
                            wink.notificationHandler.onDownloadFinished(info, code);
                        }
                    });
                }
                // The slot freed above lets the next waiting transfer start.
                schedule();
            }
        });
    }

    private boolean isRunning(DownloadTask task) {
        DownloadWorker worker = running.get(task.getInfo().getKey());
        // Compares by identity, so a report from an older task for a key that was queued again
        // does not count.
        return worker != null && worker.getTask() == task;
    }

    private DownloadWorker findWaiting(String key) {
        for (DownloadWorker worker : waiting) {
            if (worker.getTask().getInfo().getKey().equals(key)) {
                return worker;
            }
        }
        return null;
    }

    private DownloadWorker removeWaiting(String key) {
        DownloadWorker worker = findWaiting(key);
        if (worker != null) {
            waiting.remove(worker);
        }
        return worker;
    }

    @SuppressWarnings("unchecked")
    private RecordStore<String, Resource> storeOf(DownloadInfo info) {
        return (RecordStore<String, Resource>) wink.getStore(String.class, info.getResource().getClass());
    }

    private void deleteFiles(DownloadInfo info) {
        File file = new File(info.getLocalFilePath());
        file.delete();
        // The results of both deletes are ignored, so a file that is already gone causes no error.
        new File(file.getPath() + ".tmp").delete();
    }

    private void notifyStateChanged(DownloadInfo info, DownloadState old) {
        for (DownloadListener listener : wink.listeners) {
            listener.onStateChanged(info, old);
        }
    }

    private void notifyProgress(final DownloadInfo info) {
        // The progress is read now, on the "wink" thread, because the main-thread call runs later
        // when the info may have moved on.
        final int progress = info.getDownloadProgress();
        postToHandler(new Runnable() {
            @Override
            public void run() {
                wink.notificationHandler.onDownloadProgress(info, progress);
            }
        });
    }

    private void notifyStopped(final DownloadInfo info) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                wink.notificationHandler.onDownloadStopped(info);
            }
        });
    }

    /**
     * Runs a call of the notification handler on the main thread, when one is set.
     */
    private void postToHandler(Runnable call) {
        // With no handler set, the call is dropped, not kept for later.
        if (wink.notificationHandler != null) {
            mainHandler.post(call);
        }
    }
}
