/*
 * Screen that only inflates its guide layout, with no view binding or data loading; start opens it
 * from a Context.
 */
package com.privirio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base.BaseActivity;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

public class VideoGuideActivity extends BaseActivity {
    /**
     * Builds an explicit intent with no extras and starts it from the given context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VideoGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void bindUI(View root) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_guide_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
