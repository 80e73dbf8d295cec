/*
 * Shows the privacy policy. bindUI sets up the header, with the lock icon hidden and back closing
 * the screen, then fills a TextView. buildPolicyText joins 23 string resources in a fixed order,
 * and showPolicy parses the joined text as HTML, so tags inside the resources render as styled
 * text.
 */
package com.privirio.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

public class PrivacypolicyActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_policy;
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
        lockView.setVisibility(View.GONE);
        titleView.setText(getString(R.string.title_privacy));
        closeView.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.tv_content);
        // Called at the end of bindUI, after contentText is found, since showPolicy writes into
        // it.
        showPolicy();
    }

    private void showPolicy() {
        // Parsing happens once on the whole joined string, so a tag opened in one resource can
        // close in a later one.
        contentText.setText(Html.fromHtml(buildPolicyText()));
    }

    /**
     * The order of the append chain is the order of sections on screen; adding a section means
     * reading its resource and inserting it at the matching point in the chain.
     */
    private String buildPolicyText() {
        Resources res = getResources();
        // Only the plain text leaves through toString, so the builder adds no styling; all
        // formatting comes from markup in the strings.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String healthyEnv = res.getString(R.string.privacy_healthy_env);
        String createEnv = res.getString(R.string.privacy_create_env);
        String enjoy = res.getString(R.string.privacy_enjoy);
        String datas1 = res.getString(R.string.privacy_data_1);
        String datas2 = res.getString(R.string.privacy_data_2);
        String datas3 = res.getString(R.string.privacy_data_3);
        String datas4 = res.getString(R.string.privacy_data_4);
        String datas5 = res.getString(R.string.privacy_data_5);

        String desc1 = res.getString(R.string.privacy_desc_1);
        String desc2 = res.getString(R.string.privacy_desc_2);
        String desc3 = res.getString(R.string.privacy_desc_3);
        String desc4 = res.getString(R.string.privacy_desc_4);

        String datas6 = res.getString(R.string.privacy_data_6);
        String others1 = res.getString(R.string.privacy_others_1);
        String others2 = res.getString(R.string.privacy_others_2);
        String others3 = res.getString(R.string.privacy_others_3);
        String others4 = res.getString(R.string.privacy_others_4);

        String datas7 = res.getString(R.string.privacy_data_7);

        String safe1 = res.getString(R.string.privacy_safe_1);
        String safe2 = res.getString(R.string.privacy_safe_2);
        String safe3 = res.getString(R.string.privacy_safe_3);
        String safe4 = res.getString(R.string.privacy_safe_4);
        String safe5 = res.getString(R.string.privacy_safe_5);
        // Pieces are joined with no separator, so any spacing or line breaks between sections must
        // come from the resources' own text or markup.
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
