/*
 * Shows a static notice screen from its layout, with the title set, the lock icon hidden and the
 * back icon closing the screen.
 */
package com.privirio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView lockView;
    private ImageView backView;
    private TextView titleView;


    /**
     * Nothing to load; the text comes from the layout and the title set in bindUI.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindUI(View rootView) {
        this.lockView = (ImageView) this.findViewById(R.id.iv_vip);
        backView = (ImageView) this.findViewById(R.id.iv_back);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        lockView.setVisibility(View.GONE);
        titleView.setText(getString(R.string.title_notice));
        backView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
