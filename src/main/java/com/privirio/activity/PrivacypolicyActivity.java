package com.privirio.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import tv.danmaku.ijk.media.player.R;

public class PrivacypolicyActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return 2131427365;
    }

    private ImageView lockView;
    private ImageView closeView;
    private TextView titleView;
    private TextView contentText;

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindUI(View rootView) {
        lockView = (ImageView) findViewById(R.id.iv_vip);
        closeView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The shared header's lock icon is hidden on this screen.
        lockView.setVisibility(View.GONE);
        titleView.setText(getString(2131558613));
        closeView.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.tv_content);
        showPolicy();
    }

    private void showPolicy() {
        // The joined strings are parsed as HTML, so markup inside the string resources is rendered
        // as formatting.
        contentText.setText(Html.fromHtml(buildPolicyText()));
    }

    /**
     * Joins the policy sections in a fixed order; changing append order changes the order shown to
     * the user.
     */
    private String buildPolicyText() {
        Resources res = getResources();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String healthyEnv = res.getString(2131558571);
        String createEnv = res.getString(2131558572);
        String enjoy = res.getString(2131558573);
        String datas1 = res.getString(2131558584);
        String datas2 = res.getString(2131558585);
        String datas3 = res.getString(2131558586);
        String datas4 = res.getString(2131558587);
        String datas5 = res.getString(2131558588);

        String desc1 = res.getString(2131558589);
        String desc2 = res.getString(2131558590);
        String desc3 = res.getString(2131558591);
        String desc4 = res.getString(2131558592);

        String datas6 = res.getString(2131558593);
        String others1 = res.getString(2131558574);
        String others2 = res.getString(2131558575);
        String others3 = res.getString(2131558576);
        String others4 = res.getString(2131558577);

        String datas7 = res.getString(2131558578);

        String safe1 = res.getString(2131558579);
        String safe2 = res.getString(2131558580);
        String safe3 = res.getString(2131558581);
        String safe4 = res.getString(2131558582);
        String safe5 = res.getString(2131558583);
        // Sections are appended without separators, so any spacing or line breaks must come from
        // the strings themselves.
        builder.append(healthyEnv).append(createEnv).append(enjoy)
                .append(datas1).append(datas2).append(datas3).append(datas4)
                .append(datas5).append(desc1).append(desc2).append(desc3)
                .append(desc4).append(datas6).append(others1).append(others2)
                .append(others3).append(others4).append(datas7).append(safe1)
                .append(safe2).append(safe3).append(safe4).append(safe5);
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
