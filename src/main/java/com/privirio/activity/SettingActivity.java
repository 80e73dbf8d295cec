/*
 * Settings screen that shows the current download folder and a version label, and sends taps to
 * the download-path, privacy or notice screen or closes itself. bindUI looks up the views and
 * makes the activity their shared click listener. onClick dispatches by view id, and onResume
 * refreshes the path and version text each time the screen comes back to the front.
 */
package com.privirio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import com.privirio.wink.DownloadFileMapper;

import java.io.File;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout downloadPathLayout;
    private TextView privacyPolicyView;
    private TextView noticeView;
    private TextView pathText;
    private TextView versionText;
    private ImageView hiddenIcon;
    private TextView titleText;
    private ImageView backButton;

    /**
     * Shows the parent folder of the directory that DownloadFileMapper reports; when it returns
     * null the label keeps its previous text.
     */
    private void updatePathText() {
        File downloadDir = DownloadFileMapper.getDownloadDir(this);
        if (downloadDir != null) pathText.setText(downloadDir.getParent());
    }

    /**
     * Views are found on the activity itself, not under root; the header's hide icon is removed
     * and the back button joins the same listener.
     */
    @Override
    public void bindUI(View root) {
        downloadPathLayout = (LinearLayout) this.findViewById(R.id.ln_download_path);
        privacyPolicyView = (TextView) this.findViewById(R.id.tv_privacy);
        noticeView = (TextView) this.findViewById(R.id.tv_notice);
        pathText = (TextView) this.findViewById(R.id.tv_path);
        versionText = (TextView) this.findViewById(R.id.tv_version);
        downloadPathLayout.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        noticeView.setOnClickListener(this);

        hiddenIcon = (ImageView) findViewById(R.id.icon_hide);
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        hiddenIcon.setVisibility(View.GONE);
        titleText.setText(getString(R.string.title_setting));
        backButton.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        Intent i;
        int vid = v.getId();
        // The new screen opens on top of this one, so coming back runs onResume again and a path
        // changed there shows up here.
        if (vid == R.id.ln_download_path) {
            i = new Intent(this, DownloadPathActivity.class);
            startActivity(i);
        } else if (vid == R.id.tv_privacy) {
            i = new Intent(this, PrivacypolicyActivity.class);
            startActivity(i);
        } else if (vid == R.id.tv_notice) {
            i = new Intent(this, NoticeActivity.class);
            startActivity(i);
        } else if (vid == R.id.btn_back) {
            finish();
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onResume() {
        super.onResume();
        updatePathText();
        // The resource is used as a format string with the version as its argument; if formatting
        // throws, the bare version string is shown instead.
        try {
            versionText.setText(String.format(getString(R.string.txt_version),
                    "1.3.3.1105"));
        } catch (Exception e) {
            versionText.setText("1.3.3.1105");
        }
    }

}
