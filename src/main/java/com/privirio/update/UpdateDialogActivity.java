/*
 * Shows an update prompt built from the VersionInfo carried by the launching intent, and either
 * opens this app's own package through MusicLauncher or closes. When upgradeType is 1, the close
 * icon is hidden and back presses are ignored, so the update button is the only way on.
 */
package com.privirio.update;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import com.privirio.app.R;
import com.privirio.tools.MusicLauncher;

@SuppressLint("Registered")
public class UpdateDialogActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;

    private VersionInfo versionInfo;
    private TextView promptView;

    @Override
    public void bindUI(View rootView) {
        closeButton = (ImageView) findViewById(R.id.update_close_button);
        closeButton.setOnClickListener(this);

        findViewById(R.id.update_button).setOnClickListener(this);
        promptView = (TextView) findViewById(R.id.update_prompt_txt);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The key must match the one UpdateDialogLauncher writes. With no info there is nothing to
        // show, so the activity finishes at once.
        versionInfo = (VersionInfo) getIntent().getSerializableExtra("extra_data");
        if (versionInfo == null) {
            finish();
            return;
        }

        // forced upgrade: the dialog cannot be closed
        if (versionInfo.upgradeType == 1) {
            // Reads closeButton and promptView, so bindUI must have run before initData.
            closeButton.setVisibility(View.GONE);
        }
        promptView.setText(versionInfo.prompt);
    }

    @Override
    public void onBackPressed() {
        if (versionInfo != null && versionInfo.upgradeType == 1) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_close_button:
                // The close icon goes through onBackPressed, so the forced-upgrade guard there
                // covers both ways out.
                onBackPressed();
                break;
            case R.id.update_button:
                MusicLauncher.openPackage(this, this.getPackageName());
                break;
        }
    }
}
