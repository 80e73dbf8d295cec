/*
 * Lets the user choose where downloads are saved: mode 0 is the app's default directory from
 * DownloadFileMapper, and mode 1 is the public Downloads folder. The choice is stored as "mode"
 * and "download_path" through PrefUtils. Two switches show the choice, and each change goes
 * through applyMode, which saves the setting and flips the switches with setCheckedNoEvent so
 * onCheckedChanged does not fire again. Mode 1 needs external storage write permission; when it is
 * missing the request is sent, and onRequestPermissionsResult later re-runs applyMode with 1 or 0.
 * initData uses the views found in bindUI, so bindUI must run first.
 */
package com.privirio.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.log.Logger;
import app.base.BaseActivity;

import com.privirio.tools.PrefUtils;
import com.privirio.view.SwitchButton;
import com.privirio.wink.DownloadFileMapper;

import java.io.File;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

public class DownloadPathActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_download_path;
    }

    private ImageView lockView;
    private ImageView backView;
    private TextView titleView;
    /**
     * Shows only the name of the default directory, while cachePath keeps its absolute path.
     */
    private TextView cachePathText;
    private TextView descriptionText;
    private TextView modeLabel;
    private TextView downloadPathText;
    private SwitchButton defaultPathSwitch;
    private SwitchButton downloadsFolderSwitch;
    /**
     * Absolute path saved for mode 0; initData sets it before its first applyMode call.
     */
    private String cachePath;
    private String downloadsPath;

    @Override
    public void initData(Bundle savedInstanceState) {
        String message = getString(R.string.download_path_desc,
                getString(R.string.app_name));
        descriptionText.setText(message);
        File mCacheDir = DownloadFileMapper.getDefaultDir(this);
        this.cachePathText.setText(mCacheDir.getName());
        this.cachePath = mCacheDir.getAbsolutePath();
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloadsPath = downloadDir.getAbsolutePath();
        downloadPathText.setText(downloadsPath);
        // Re-applies the stored mode on open, defaulting to 0; a stored 1 checks the permission
        // again and may show the request.
        int mode = PrefUtils.getInt(this, "mode", 0);
        applyMode(mode);
    }

    /**
     * Switches where downloads are stored.
     *
     * @param mode 0 for the app directory, 1 for the public Downloads folder
     */
    private void applyMode(int mode) {
        // Any value other than 1 is handled as mode 0.
        if (mode == 1) {
            // Without the permission nothing is saved, and the switches stay as they are until the
            // permission result arrives.
            if (requestPermissions()) {
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                downloadsPath = downloadDir.getAbsolutePath();
                savePathSetting(mode, downloadsPath);
                if (defaultPathSwitch.isChecked()) {
                    // Switches change only when they disagree with the mode, and without events,
                    // so applyMode is not re-entered through onCheckedChanged.
                    defaultPathSwitch.setCheckedNoEvent(false);
                }
                if (!downloadsFolderSwitch.isChecked()) {
                    downloadsFolderSwitch.setCheckedNoEvent(true);
                }
            }
        } else {
            // Mode 0 needs no permission and is saved at once.
            savePathSetting(mode, cachePath);
            if (!defaultPathSwitch.isChecked()) {
                defaultPathSwitch.setCheckedNoEvent(true);
            }
            if (downloadsFolderSwitch.isChecked()) {
                downloadsFolderSwitch.setCheckedNoEvent(false);
            }
        }
    }

    private void savePathSetting(int mode, String path) {
        PrefUtils.putInt(this, "mode", mode);
        PrefUtils.putString(this, "download_path", path);
    }

    private static final int PERMISSION_REQUEST_CODE = 1000;

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestPermissions() {
        int write = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (write == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Calls the platform's requestPermissions(String[], int), added in API 23, hence the
        // TargetApi annotation; it is not a recursive call to this no-argument method.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debugFormat("baseActivity", "requestCode: %d", requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array changes nothing; a grant applies mode 1 and a denial falls
                // back to mode 0.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        applyMode(1);
                    } else {
                        applyMode(0);
                    }
                }
                break;
        }
    }

    @Override
    public void bindUI(View rootView) {
        this.lockView = (ImageView) this.findViewById(R.id.iv_vip);
        backView = (ImageView) this.findViewById(R.id.iv_back);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        lockView.setVisibility(View.GONE);
        titleView.setText(getString(R.string.title_download_path));
        backView.setOnClickListener(this);
        defaultPathSwitch = (SwitchButton) findViewById(R.id.btn_switch_default);
        downloadsFolderSwitch = (SwitchButton) findViewById(R.id.btn_switch_download);
        defaultPathSwitch.setOnCheckedChangeListener(this);
        downloadsFolderSwitch.setOnCheckedChangeListener(this);
        downloadPathText = (TextView) findViewById(R.id.dp_download_path_text);
        modeLabel = findViewById(R.id.tv_mode);
        descriptionText = (TextView) findViewById(R.id.dp_description_text);
        cachePathText = (TextView) findViewById(R.id.dp_cache_path_text);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Checking the default switch selects mode 0; unchecking it selects mode 1.
            case R.id.btn_switch_default:
                int mode = isChecked ? 0 : 1;
                applyMode(mode);
                break;
            case R.id.btn_switch_download:
                // The Downloads switch only takes effect while external storage is mounted;
                // otherwise the toggle is undone.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    applyMode(isChecked ? 1 : 0);
                } else {
                    downloadsFolderSwitch.setCheckedNoEvent(!isChecked);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Traced through the switch states, both rows toggle the mode: with default checked
            // and Downloads unchecked, either row applies 1; in the opposite state, either applies
            // 0.
            case R.id.dp_download_path:
                applyMode(defaultPathSwitch.isChecked() ? 1 : 0);
                break;
            case R.id.dp_cache_path:
                applyMode(!downloadsFolderSwitch.isChecked() ? 1 : 0);
                break;
        }
    }
}
