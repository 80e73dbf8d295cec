/*
 * Finds a media resource's total byte size with a one-byte ranged GET on a background thread.
 * doInBackground works out which resource to use and checks its URL scheme. fetchTotalLength sends
 * the request through the shared OkHttp client and reads the total from the Content-Range header.
 * The task stores the total in sizeInBytes and maps outcomes to integer codes, where 0 means
 * success. onPostExecute reports the result to a weakly held listener. cancelTask aborts both the
 * task and any call in flight.
 */
package app.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.request.NetworkIOException;
import com.briteria.wink.util.CursorUtils;
import com.briteria.wink.util.HttpClientHolder;
import com.briteria.wink.util.WinkLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ContentLengthTask extends AsyncTask<MediaResource, Integer, Integer> {
    /**
     * Held weakly so that a pending task does not keep its listener alive; once the listener is
     * collected, results are dropped.
     */
    private final WeakReference<LengthListener> listener;
    private MediaResource resource;
    /**
     * Set only while call.execute is blocking, so that cancelTask can abort the network call from
     * another thread.
     */
    private Call call;

    public ContentLengthTask(LengthListener listener) {
        this(listener, null);
    }

    public ContentLengthTask(LengthListener listener, MediaResource resource) {
        super();
        this.listener = new WeakReference<LengthListener>(listener);
        this.resource = resource;
    }

    private int mapErrorCode(int code) {
        return ErrorCodes.fromHttpStatus(code);
    }

    /**
     * Requires that resource and its owner Video are non-null. Asking for bytes=1-1 makes a
     * range-capable server answer with a Content-Range header that carries the full length,
     * without sending the body.
     */
    private Request buildRequest(String url) {
        Request.Builder builder = new Request.Builder();
        String start = "1";
        String end = "1";
        builder.header("Range", "bytes=" + start + "-" + end);
        builder.url(url);
        Video video = this.resource.getOwner();
        builder.header("Origin", video.getSource().getDomainAuthority());
        if (!TextUtils.isEmpty(video.resInfoUrl)) {
            builder.header("Referer", video.resInfoUrl);
        }
        // set default headers
        builder.header("Cache-Control", "no-cache");
        builder.header("Pragma", "no-cache");
        builder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

        try {
            // Any failure reading cookies is printed and ignored, so the request still goes out
            // without a cookie.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                WinkLog.info("LengthRequest", "cookie attached");
                builder.addHeader("cookie", cookie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WinkLog.info("LengthRequest", "create okhttp length request for url %s", url);

        return builder.build();
    }

    private long fetchTotalLength(String url) throws IOException {
        Request request = buildRequest(url);
        Call call = HttpClientHolder.getClient().newCall(request);
        // The cancel check runs before the call is stored, so a task that is already cancelled
        // never starts the request.
        if (this.isCancelled()) {
            throw new NetworkIOException("Canceled", ErrorCodes.CANCELED);
        }
        this.call = call;
        Response response = call.execute();
        this.call = null;
        try {
            if (!response.isSuccessful()) {
                throw new NetworkIOException("fetchTotalLength failed!",
                        mapErrorCode(response.code()));
            } else {
                String rangeStr = response.header("Content-Range", null);
                if (TextUtils.isEmpty(rangeStr)) {
                    WinkLog.verbose("LengthRequest", "not support ranges");
                    return -1L;
                }
                int index = rangeStr.lastIndexOf('/');
                if (index >= 0) {
                    try {
                        return Long.parseLong(rangeStr.substring(index + 1));
                    } catch (Exception e) {
                        return -1L;
                    }
                } else {
                    return -1L;
                }
            }
        } finally {
            // Runs on every return and throw path, so the response body is always closed.
            CursorUtils.closeQuietly(response.body());
        }
    }

    /**
     * Resolves the target from the constructor resource and params[0], which must exist. If only
     * one of them is set, that one is used. If both are null, it throws. If both are set,
     * params[0] wins and replaces the stored one. Codes: 0 on success, -10 for a non-HTTP(S)
     * scheme, UNKNOWN for a malformed URL, and the mapped error codes otherwise.
     */
    @Override
    protected Integer doInBackground(MediaResource... params) {
        MediaResource resource = params[0];
        MediaResource target = null;
        if (this.resource == null && resource != null) {
            this.resource = resource;
        } else if (this.resource != null && resource == null) {
            target = this.resource;
        } else if (this.resource == resource && resource == null) {
            throw new IllegalStateException("no params for it!");
        } else if (this.resource != resource) {
            this.resource = resource;
        }

        if (target == null) {
            target = resource;
        }

        if (TextUtils.isEmpty(target.getUrl())) {
            throw new IllegalStateException("cannot get length for media resource for none url");
        }

        URL url;
        try {
            url = new URL(target.getUrl());
            String protocol = url.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                return -10;
            }
        } catch (MalformedURLException e) {
            return ErrorCodes.UNKNOWN;
        }

        if (isCancelled()) {
            return ErrorCodes.CANCELED;
        }

        try {
            long totalLength = fetchTotalLength(target.getUrl());
            WinkLog.info("LengthRequest", "fetch the total length: %d", totalLength);
            // A total of 0 or -1, which means no usable Content-Range, is reported as NOT_FOUND,
            // and sizeInBytes stays unchanged.
            if (totalLength > 0L) {
                target.sizeInBytes = totalLength;
            } else {
                return ErrorCodes.NOT_FOUND;
            }
        } catch (SocketTimeoutException e) {
            WinkLog.logException(e);
            return ErrorCodes.TIMEOUT;
        } catch (InterruptedIOException e) {
            WinkLog.logException(e);
            return ErrorCodes.CANCELED;
        } catch (NetworkIOException e) {
            WinkLog.logException(e);
            return e.code();
        } catch (IOException e) {
            WinkLog.logException(e);
            // OkHttp reports a cancelled call as an IOException with the message "Canceled", so a
            // cancel triggered by cancelTask maps to CANCELED here.
            if ("Canceled".equals(e.getMessage())) {
                return ErrorCodes.CANCELED;
            } else {
                return ErrorCodes.IO;
            }
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        LengthListener lengthListener = this.listener.get();
        if (lengthListener != null) {
            if (integer == 0) {
                lengthListener.onSucceeded(this, this.resource);
            } else {
                lengthListener.onFailed(this, integer, this.resource);
            }
        }
    }

    /**
     * cancel(true) interrupts the worker thread. The in-flight OkHttp call is cancelled as well,
     * so that a blocking execute returns promptly. A second call returns early.
     */
    public void cancelTask() {
        if (isCancelled()) {
            return;
        }

        cancel(true);

        // Copied to a local because the worker thread may clear the field between the null check
        // and the cancel.
        Call ca = call;
        if (ca != null) {
            if (!ca.isCanceled()) {
                ca.cancel();
            }
        }
    }

    public interface LengthListener {
        void onSucceeded(ContentLengthTask task, MediaResource resource);

        void onFailed(ContentLengthTask task, int code, MediaResource resource);
    }

    /**
     * After a cancel, AsyncTask calls this instead of onPostExecute, so the listener is not
     * notified of cancelled tasks.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
