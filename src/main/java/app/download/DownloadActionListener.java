/*
 * Handles the resource the user picked in the download popup by gating the download on network
 * type. When a confirmation is needed, it shows a dialog, and the Runnable it passes clears the
 * matching flag before handing off to DownloadHelper.downloadWithPermission. Otherwise it starts
 * the download directly.
 */
package app.download;

import androidx.fragment.app.FragmentActivity;

import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.common.ThreadUtils;
import com.privirio.tools.DialogUtils;
import com.briteria.wink.util.NetworkHelper;

final class DownloadActionListener implements DownloadPopup.DownloadPopupListener {

    final FragmentActivity activity;
    final DownloadHelper.ResultListener resultListener;

    DownloadActionListener(FragmentActivity activity, DownloadHelper.ResultListener resultListener) {
        this.activity = activity;
        this.resultListener = resultListener;
    }

    @Override
    public void onResult(final int position, final MediaResource resource) {
        // check WIFI
        final boolean enableWifi = DownloadHelper.loadWifiStatus(activity);
        // The wifi-only preference defaults to true, so on mobile data the first download asks for
        // confirmation. Confirming stores false, so later downloads skip this dialog.
        if (enableWifi
                && !NetworkHelper.getInstance().isWifi()) {
            DialogUtils.showResourceDialog(activity,
                    0,
                    R.string.__using_wifi_confirm_desc,
                    R.string.__using_wifi_confirm_yes_next_confirm,
                    R.string.dialog_confirm_cancel,
                    new DownloadHelper.ConfirmClickListener(activity, new ThreadUtils.ActivityTask<FragmentActivity>(activity) {
                        @Override
                        public void run() {
                            DownloadHelper.saveWifiStatus(target, false);
                            DownloadHelper.downloadWithPermission(activity, resource, position, resultListener);
                        }
                    }));
        } else if (!enableWifi && !NetworkHelper.getInstance().isWifi()
                && DownloadHelper.isWifiConfirmed()) {
            DialogUtils.showResourceDialog(activity,
                    0,
                    R.string.__nonwifi_confirm_desc,
                    R.string.__nonwifi_confirm_yes_next_confirm,
                    R.string.dialog_confirm_cancel,
                    new DownloadHelper.ConfirmClickListener(activity,new ThreadUtils.ActivityTask<FragmentActivity>(activity) {
                @Override
                public void run() {
                    DownloadHelper.setWifiConfirmed(false);
                    DownloadHelper.downloadWithPermission(activity, resource, position,resultListener);
                }
            }));
        } else {
            // On wifi, or after both confirmations have been cleared, the download starts without
            // a dialog.
            DownloadHelper.downloadWithPermission(activity, resource, position, resultListener);
        }
    }

    /**
     * Closing the popup without a selection needs no action here.
     */
    @Override
    public void onDismissed() {

    }
}
