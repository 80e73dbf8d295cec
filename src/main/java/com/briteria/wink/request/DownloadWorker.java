/*
 * Performs one download attempt for one task on the calling thread and reports the result once
 * through the listener. run() first lets the resource's own task prepare the resource. transfer()
 * then sends a GET built by buildRequest, resuming from the length of "<target>.tmp" when the task
 * supports it, and write() streams the body into that file while it updates the shared
 * DownloadInfo and the task's counters. cancel() may come from another thread: it flags the task,
 * cancels the resource task and aborts the current Call, and the lock on this worker means a Call
 * made after the flag is never executed.
 */
package com.briteria.wink.request;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.briteria.wink.DownloadModes;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.Resource;
import com.briteria.wink.loader.ResourceTask;
import com.briteria.wink.util.CursorUtils;
import com.briteria.wink.util.HttpClientHolder;
import com.briteria.wink.util.WinkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one transfer of a task on an engine thread: the resource's own task first, then a GET with
 * the shared OkHttp client into "<target>.tmp", continued with a Range request when the server
 * allows it, and finally the move of the temporary file onto the target.
 */
public class DownloadWorker implements Runnable {
    private static final String TAG = "DownloadWorker";

    private final DownloadTask task;
    private final DownloadInfo info;
    private final ResourceTask<Resource> resourceTask;
    private final boolean reDownload;
    private final String userAgent;
    private final DownloadTaskListener listener;
    /**
     * The Call in flight, published under this object's lock so that cancel() on another thread
     * can abort it; it is null until transfer() creates one.
     */
    private Call call;

    public DownloadWorker(DownloadTask task, ResourceTask<Resource> resourceTask, boolean reDownload,
                          String userAgent, DownloadTaskListener listener) {
        this.task = task;
        this.info = task.getInfo();
        this.resourceTask = resourceTask;
        this.reDownload = reDownload;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    public DownloadTask getTask() {
        return task;
    }

    /**
     * Stops the transfer; run() then ends with CANCELED.
     */
    public void cancel() {
        // The flag is set and the Call read under the same lock that transfer() uses to publish
        // its Call. So either cancel() sees that Call and aborts it, or transfer() sees the flag
        // and returns CANCELED without executing.
        Call current;
        synchronized (this) {
            task.cancel();
            current = call;
        }
        if (resourceTask != null) {
            resourceTask.cancel();
        }
        // The Call is cancelled outside the lock, so a blocked execute() or body read fails with
        // an IOException, which run() turns into CANCELED.
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public void run() {
        int code;
        try {
            // A null resource task counts as success. Only an OK result moves on to the HTTP
            // transfer, so a failure code from the resource task is reported as it is.
            code = resourceTask == null ? ErrorCodes.OK : resourceTask.execute(info.getResource(), reDownload);
            if (code == ErrorCodes.OK) {
                code = transfer();
            }
        } catch (NetworkIOException e) {
            code = e.code();
        } catch (SocketTimeoutException e) {
            WinkLog.logException(e);
            code = ErrorCodes.TIMEOUT;
        } catch (IOException e) {
            WinkLog.logException(e);
            code = ErrorCodes.IO;
        }
        // Any failure after a cancel is reported as CANCELED, whatever the aborted Call threw; for
        // example, an IOException from a cancelled read becomes CANCELED instead of IO. An OK
        // result stays OK even if cancel() came late.
        if (code != ErrorCodes.OK && task.isCancelled()) {
            code = ErrorCodes.CANCELED;
        }
        listener.onTaskFinished(task, code);
    }

    private Request buildRequest(long offset) {
        Request.Builder builder = new Request.Builder().url(info.getUrl());
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        // With offset 0 no Range header is sent, so a fresh download asks for the whole file;
        // offset 5000 sends "bytes=5000-".
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        // The WebView's cookies for the URL go along; without a WebView the request goes without.
        try {
            String cookie = CookieManager.getInstance().getCookie(info.getUrl());
            if (!TextUtils.isEmpty(cookie)) {
                builder.header("Cookie", cookie);
            }
        } catch (Exception e) {
            WinkLog.logException(e);
        }
        return builder.build();
    }

    private int transfer() throws IOException {
        File target = new File(info.getLocalFilePath());
        File temp = new File(target.getPath() + ".tmp");
        // A resume happens only when a partial temp file exists and the task supports it. The
        // offset is the current length of that file, so 5000 bytes already on disk asks for the
        // rest from byte 5000.
        long offset = temp.exists() && task.supportsResume() ? temp.length() : 0;

        Call current = HttpClientHolder.getClient().newCall(buildRequest(offset));
        // A cancel that came before this point makes the transfer return CANCELED without
        // executing; otherwise the Call is published for cancel() to abort.
        synchronized (this) {
            if (task.isCancelled()) {
                return ErrorCodes.CANCELED;
            }
            call = current;
        }
        WinkLog.info(TAG, "GET %s from byte %d", info.getUrl(), offset);
        Response response = current.execute();
        try {
            int status = response.code();
            // A non-2xx status is mapped to an ErrorCodes value and thrown, and run() reports that
            // code.
            if (!response.isSuccessful()) {
                throw new NetworkIOException("HTTP " + status, ErrorCodes.fromHttpStatus(status));
            }
            // Any answer but 206 is the whole file, written from its start.
            if (status != 206) {
                offset = 0;
            }
            // A 206 reply or an "Accept-Ranges: bytes" header marks the server as able to serve
            // ranges, and the chosen mode is stored on the info.
            boolean ranges = status == 206 || "bytes".equalsIgnoreCase(response.header("Accept-Ranges"));
            info.setDownloadMode(ranges ? DownloadModes.RANGE : DownloadModes.NORMAL);
            ResponseBody body = response.body();
            long length = body.contentLength();
            // The total is the bytes already on disk plus this body's length, so offset 5000 and
            // Content-Length 15000 give 20000. An unknown (negative) length is stored as -1, and
            // write() then keeps the progress at 0.
            info.setTotalSizeInBytes(length < 0 ? -1 : offset + length);
            // The downloaded size restarts at the offset, so it counts the bytes in the temp file
            // rather than the bytes in this response.
            info.setDownloadedSizeInBytes(offset);
            task.stats.markStart();
            task.stats.applyThreadCount(1, null);
            // Append is used only for a 206 reply on a non-zero offset. Offset 5000 answered with
            // status 200 has already been reset to 0, so the temp file is truncated and rewritten
            // from its start.
            write(body.byteStream(), temp, offset > 0);
        } finally {
            // The response is closed even when writing fails, which releases its connection.
            CursorUtils.closeQuietly(response);
        }

        // Once the body is fully copied, the total is set to the bytes actually written; this also
        // fills in a total that was unknown.
        info.setTotalSizeInBytes(info.getDownloadedSizeInBytes());
        info.setDownloadProgress(100);
        // An existing target is deleted before the rename. If either step fails, an IOException is
        // thrown (reported as IO), and the temp file stays where a later resume can find it.
        if (target.exists() && !target.delete() || !temp.renameTo(target)) {
            throw new IOException("cannot move " + temp + " to " + target);
        }
        task.recordTrace(1);
        return ErrorCodes.OK;
    }

    /**
     * Copies the body, reporting at most each 2 KB and only when the percentage moved or a second
     * passed (the speeds are measured each second).
     */
    private void write(InputStream in, File temp, boolean append) throws IOException {
        // With append false the temp file is truncated, so old bytes never come before a full
        // download.
        OutputStream out = new FileOutputStream(temp, append);
        try {
            byte[] buffer = new byte[8192];
            long lastFlush = System.currentTimeMillis();
            int n;
            while ((n = in.read(buffer)) != -1) {
                // The flag is checked after each read, so a cancel takes effect within one 8 KB
                // buffer, or sooner when the aborted Call makes read() throw.
                if (task.isCancelled()) {
                    throw new NetworkIOException("Canceled", ErrorCodes.CANCELED);
                }
                out.write(buffer, 0, n);
                long done = info.getDownloadedSizeInBytes() + n;
                info.setDownloadedSizeInBytes(done);
                long total = info.getTotalSizeInBytes();
                // Progress is a whole percentage of the known total; 10240 of 20480 bytes gives
                // 50. With no known total it stays 0.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                info.setDownloadProgress(progress);
                task.addBytes(n);

                long now = System.currentTimeMillis();
                // Once a second has passed since the last flush, the task's byte count is flushed
                // into its speed figures.
                boolean tick = now - lastFlush >= 1000;
                if (tick) {
                    task.flushStats();
                    lastFlush = now;
                }
                // The listener is told only when hasProgressed allows it and either a second
                // passed or the percentage changed, so many small reads within the same percent
                // don't flood it.
                if (task.hasProgressed() && (tick || progress != task.getProgress())) {
                    task.setProgress(progress);
                    listener.onTaskProgress(task);
                }
            }
        } finally {
            // The output is closed before the input. Both are closed quietly, so a failure on
            // close never replaces the exception that ended the loop.
            CursorUtils.closeQuietly(out);
            CursorUtils.closeQuietly(in);
        }
    }
}
