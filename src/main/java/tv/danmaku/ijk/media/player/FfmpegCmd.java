/*
 * Builds ffmpeg-style argument arrays and runs them one at a time through a native library loaded
 * in the static initializer. Each builder returns the arguments paired with a
 * ParcelFileDescriptor, which is non-null only when a content URI had to be opened; getRealPath
 * leaves that descriptor open so the number written into the arguments still refers to it. execute
 * starts a worker thread only when no command is running and reports begin and end through the
 * listener. cancel reaches the native side only while that worker is active.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import com.privirio.common.AppContext;

import java.util.concurrent.atomic.AtomicBoolean;

public class FfmpegCmd {
    /**
     * Allows one command at a time; execute sets it, and the worker thread clears it once the
     * native call has returned, also after a cancel.
     */
    private static volatile AtomicBoolean isRunning = new AtomicBoolean(false);

    public interface OnHandleListener {
        void onBegin();

        void onEnd(int result);

        void onProgress(float f, int i);
    }

    static {
        System.loadLibrary("ffmpegcmd");
    }

    /**
     * Native cancel is only called when a command is marked running, so a cancel with nothing
     * running does nothing.
     */
    public static void cancel() {
        if (isRunning.get()) {
            cancelcmd();
        }
    }

    /**
     * The paths go into the arguments unresolved, so a content URI is not turned into a descriptor
     * and the second element is always null; "-c copy" copies streams without re-encoding, the two
     * "-map" values pick the streams to keep, and "-y" overwrites the output.
     */
    public static Pair<String[], ParcelFileDescriptor> m3u8ToMp4(String inputPath, String outputPath, String firstStreamMap, String secondStreamMap) {
        return new Pair<>(new String[]{"ffmpeg", "-i", inputPath, "-c", "copy", "-map", firstStreamMap, "-map", secondStreamMap, "-y", "-ignore_unknown", outputPath}, null);
    }

    /**
     * Returns true when a worker was started and false when a command is already running, in which
     * case the listener is never called; compareAndSet keeps two simultaneous calls from both
     * starting.
     */
    public static boolean execute(String[] commands, OnHandleListener onHandleListener) {
        if (isRunning.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // Listener callbacks run on the worker thread, not on the thread that called
                    // execute.
                    if (onHandleListener != null) {
                        onHandleListener.onBegin();
                    }
                    int result = FfmpegCmd.handle(commands, onHandleListener);
                    if (onHandleListener != null) {
                        onHandleListener.onEnd(result);
                    }
                    // Cleared only after onEnd, so calling execute from inside onEnd still returns
                    // false.
                    FfmpegCmd.isRunning.set(false);
                }
            }).start();
            return true;
        }
        return false;
    }

    private static Pair<String, ParcelFileDescriptor> getRealPath(String path) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Uri uri = null;
        try {
            uri = Uri.parse(path);
        } catch (Exception ignored) {
        }
        // uri stays null only when parse threw, and the input is then used as is.
        if (uri == null) {
            return new Pair<>(path, null);
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            AssetFileDescriptor openFileDescriptor = null;
            try {
                openFileDescriptor = AppContext.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
                if (openFileDescriptor != null) {
                    // Duplicating lets the descriptor outlive the AssetFileDescriptor closed in
                    // finally; if opening fails, path keeps its original value and the descriptor
                    // stays null.
                    parcelFileDescriptor = ParcelFileDescriptor.dup(openFileDescriptor.getFileDescriptor());
                    path = String.valueOf(parcelFileDescriptor.getFd());
                }
            } catch (Exception ignored) {
            } finally {
                if (openFileDescriptor != null) {
                    try {
                        openFileDescriptor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new Pair<>(path, parcelFileDescriptor);
    }

    private static native int handle(String[] commands, OnHandleListener onHandleListener);

    private static native void cancelcmd();

    public static native String getOpenudid(Context context);

    public static native String getRegistDeviceHost(Context context);

    public static native String getReleaseBuild(Context context);

    public static native String getSigHash(Context context);

    public static native String getTikAppKey(Context context);

    public static native String getTikParam(Context context);

    /**
     * Only the input is resolved through getRealPath; the output path goes in as given, and the
     * audio is encoded as stereo MP3 at 128k and 44100 Hz with video dropped by "-vn".
     */
    public static Pair<String[], ParcelFileDescriptor> extractAudio(String mp4path, String outPath) {
        Pair<String, ParcelFileDescriptor> realPath = getRealPath(mp4path);
        return new Pair<>(new String[]{"ffmpeg", "-i", realPath.first, "-vn", "-acodec", "libmp3lame", "-ac", "2", "-ab", "128k", "-ar", "44100", outPath}, realPath.second);
    }
}
