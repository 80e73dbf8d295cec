/*
 * Starts downloads through WinkClient while enforcing network-type confirmations and the storage
 * permission. There are two entry paths. The popup path goes through DownloadActionListener into
 * downloadWithPermission and reportResultCode, which shows a toast for each outcome. startDownload
 * repeats the same wifi checks for a DownloadInfo and reports through checkDownloadResult. Both
 * paths share the persisted wifi_status preference and the in-memory wifiConfirmed flag.
 * ConfirmClickListener runs the deferred action on the main thread when the user confirms.
 */
package app.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.common.ThreadUtils;
import com.privirio.common.ToastUtils;
import com.privirio.tools.DialogUtils;
import com.privirio.tools.PrefUtils;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.Resource;
import com.briteria.wink.WinkClient;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.NetworkHelper;

public class DownloadHelper {

    /**
     * Lives only in memory, so it resets to true whenever the process restarts, which brings the
     * non-wifi prompt back.
     */
    private static boolean wifiConfirmed = true;

    /**
     * If write permission is already granted, it downloads at once. Otherwise it asks through
     * Dexter and downloads only on a grant. On a denial it shows a toast and never calls the
     * listener.
     */
    static void downloadWithPermission(final FragmentActivity activity,
                                       final MediaResource resource,
                                       final int index,
                                       final ResultListener listener) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            int code = reportResultCode(activity, resource);
            if (listener != null) {
                listener.onResult(code, resource);
            }
        } else {
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // A fresh grant switches storage to the public Downloads directory
                            // before the download starts, so the new path applies to this
                            // download.
                            String path = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                            // change the download path always
                            PrefUtils.put(activity, "mode", 1);
                            PrefUtils.put(activity, "download_path", path);

                            int code = reportResultCode(activity, resource);
                            if (listener != null) {
                                listener.onResult(code, resource);
                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            ToastUtils.showText(activity, activity.getString(R.string.__save_permission_needed), true);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continues the request without showing a rationale first.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * Treats EXISTS and ALREADY_COMPLETED as OK, so repeat requests count as success. Only space
     * and network errors get a toast; any other code is returned without one.
     */
    private static int checkDownloadResult(Context context, Resource resource) {
        int err = WinkClient.get().download(resource);
        switch (err) {
            case ErrorCodes.EXISTS:
            case ErrorCodes.ALREADY_COMPLETED:
                err = ErrorCodes.OK;
                break;
            case ErrorCodes.INSUFFICIENT_SPACE:
                ToastUtils.showToast(context, R.string.__size_exceed_limit, false);
                break;
            case ErrorCodes.NO_NETWORK:
                ToastUtils.showToast(context, R.string.__network_abnormity, false);
                break;
            default:
                break;
        }
        return err;
    }


    /**
     * Shows one toast per known code. NO_NETWORK keeps the default network message. Any code
     * outside the five cases returns early with no toast. The engine's code is returned unchanged
     * in every case.
     */
    private static int reportResultCode(Context context, MediaResource resource) {
        int code = WinkClient.get().download(resource);
        int msgId = R.string.__network_abnormity;
        switch (code) {
            case ErrorCodes.OK:
                msgId = R.string.__download_started;
                break;
            case ErrorCodes.EXISTS:
                msgId = R.string.__download_failed;
                break;
            case ErrorCodes.ALREADY_COMPLETED:
                msgId = R.string.__download_exception;
                break;
            case ErrorCodes.INSUFFICIENT_SPACE:
                msgId = R.string.__size_exceed_limit;
                break;
            case ErrorCodes.NO_NETWORK:
                break;
            default:
                return code;
        }

        ToastUtils.showToast(context, msgId, false);
        return code;
    }

    /**
     * Wires a new popup to a DownloadActionListener and shows it, so the listener's result arrives
     * only after the user confirms and the popup closes.
     */
    public static DownloadPopup createDownloadDialog(final FragmentActivity activity,
                                               final Video video,
                                               final ResultListener listener) {

        DownloadPopup downloadPopup = new DownloadPopup(activity);
        DownloadActionListener dialogListener = new DownloadActionListener(activity, listener);
        downloadPopup.setListener(dialogListener);
        downloadPopup.show(video);
        return downloadPopup;
    }

    public static void setWifiConfirmed(boolean confirmed) {
        DownloadHelper.wifiConfirmed = confirmed;
    }

    static void saveWifiStatus(Context context, boolean confirmed) {
        PrefUtils.put(context, "wifi_status", confirmed);
    }

    static boolean isWifiConfirmed() {
        return wifiConfirmed;
    }

    static boolean loadWifiStatus(Context context) {
        return PrefUtils.get(context, "wifi_status", Boolean.TRUE);
    }

    /**
     * Returns true only when the download was started immediately with OK, after
     * checkDownloadResult's mapping. The dialog paths return false even if the user confirms
     * later; their result arrives only through listener.onDownloadUpdate. With no connection, or
     * with a non-Activity context that cannot host the dialog, it returns false without starting
     * anything.
     */
    public static boolean startDownload(final Context context,
                                         final DownloadInfo info,
                                         final DownloadListener listener) {
        if (!NetworkHelper.getInstance().isConnected()) {
            // No connection available
            ToastUtils.showToast(context, R.string.__network_abnormity, false);
            return false;
        }

        final boolean enableWifi = DownloadHelper.loadWifiStatus(context);
        if (enableWifi && !NetworkHelper.getInstance().isWifi()) {
            // A dialog needs an Activity; with any other context, the confirmation cannot be shown
            // and the download is not started.
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            if (activity == null) {
                return false;
            }
            DialogUtils.showResourceDialog(context,
                    0,
                    R.string.__using_wifi_confirm_desc,
                    R.string.__using_wifi_confirm_yes_next_confirm,
                    R.string.dialog_confirm_cancel,
                    new DownloadHelper.ConfirmClickListener(activity, new ThreadUtils.ActivityTask<Activity>(activity) {
                        @Override
                        public void run() {
                            saveWifiStatus(target, false);
                            final int result = checkDownloadResult(target, info.getResource());
                            if (listener != null) {
                                listener.onDownloadUpdate(info, result);
                            }
                        }
                    }));

        } else if (!enableWifi && !NetworkHelper.getInstance().isWifi()
                && DownloadHelper.isWifiConfirmed()) {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            if (activity == null) {
                return false;
            }
            DialogUtils.showResourceDialog(activity,
                    0,
                    R.string.__nonwifi_confirm_desc,
                    R.string.__nonwifi_confirm_yes_next_confirm,
                    R.string.dialog_confirm_cancel,
                    new DownloadHelper.ConfirmClickListener(activity, new ThreadUtils.ActivityTask<Activity>(activity) {
                        @Override
                        public void run() {
                            setWifiConfirmed(false);
                            final int result = checkDownloadResult(target, info.getResource());
                            if (listener != null) {
                                listener.onDownloadUpdate(info, result);
                            }
                        }
                    }));
        } else {
            final int result = checkDownloadResult(context, info.getResource());
            if (listener != null) {
                listener.onDownloadUpdate(info, result);
            }
            return result == ErrorCodes.OK;
        }

        return false;
    }

    /**
     * Gets the engine's result code for the download started from the popup.
     */
    public interface ResultListener {
        void onResult(int code, MediaResource resource);
    }

    /**
     * Runs the action only for the positive button, posted to the main thread after 100 ms; any
     * other button does nothing.
     */
    static class ConfirmClickListener implements DialogInterface.OnClickListener {
        final Activity activity;
        final Runnable action;

        public ConfirmClickListener(Activity activity, Runnable action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // continue
                    ThreadUtils.runOnMainDelayed(action, 100L);
                    break;
            }
        }
    }
}
