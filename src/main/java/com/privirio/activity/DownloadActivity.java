/*
 * Runs the downloads screen. A long press on an item enters a selection mode, and a bottom bar
 * deletes the chosen items after a confirmation dialog. Selection state lives in the static
 * BaseDownloadHolder.selectedKeys, which the list holders share, and each SelectionChangedEvent on
 * the EventBus makes refreshSelection redraw the delete label from that set. Views are looked up
 * across both bindUI and initData, and refreshSelection and the click handlers use fields from
 * both. Leaving selection mode, by back press or after a delete, pairs setSelectionMode(false)
 * with clearing the shared keys.
 */
package com.privirio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.holder.BaseDownloadHolder;
import app.base.event.SelectionChangedEvent;
import app.base.BaseActivity;

import com.privirio.common.EventLog;
import com.privirio.common.ThreadUtils;
import com.privirio.fragment.DownloadFragment;
import com.privirio.lock.VideoLockActivity;
import com.privirio.tools.DialogUtils;
import com.privirio.tools.MusicLauncher;
import com.privirio.wink.notify.EventBus;
import com.privirio.wink.notify.EventListener;
import com.briteria.wink.request.DownloadInfo;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;

public class DownloadActivity extends BaseActivity<Object> implements View.OnLongClickListener, View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

    /**
     * Found by id in the layout rather than created here; onBackPressed is the only handler that
     * checks it for null.
     */
    DownloadFragment fragment;
    private ImageView lockView;
    private RelativeLayout selectionBar;
    private TextView deleteText;
    private ImageView backView;
    private TextView titleView;

    @Override
    public void initData(Bundle savedInstanceState) {
        this.fragment = (DownloadFragment)this.getSupportFragmentManager().findFragmentById(R.id.download_fragment);
        this.selectionBar = this.findViewById(R.id.btn_delete);
        this.deleteText = this.findViewById(R.id.tv_delete);
        this.backView = this.findViewById(R.id.iv_back);
        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        this.selectionBar.setOnClickListener(this);
        this.backView.setOnClickListener(this);
    }

    @Override
    public void bindUI(View rootView) {
        this.lockView = this.findViewById(R.id.iv_vip);
        this.lockView.setImageResource(R.drawable.ic_header_lock);
        this.lockView.setOnClickListener(this);
        EventBus.getInstance().register(SelectionChangedEvent.class, this.selectionListener);
    }

    private void selectDownloadItem(View view, DownloadFragment downloadFragment) {
        // A null tag also fails instanceof, so views without a DownloadInfo tag are ignored.
        if(view.getTag() != null && view.getTag() instanceof DownloadInfo) {
            downloadFragment.selectItem(((DownloadInfo)view.getTag()));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in bindUI, so selection events stop reaching this activity
        // once it is destroyed.
        EventBus.getInstance().unregister(SelectionChangedEvent.class, this.selectionListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshSelection() {
        // The count comes from the shared static selection, not from the fragment.
        int count = BaseDownloadHolder.selectedKeys.size();
        String str = this.getString(R.string.delete_label);
        // With 3 selected the label becomes "<delete_label> (3)", and MusicLauncher.colorText
        // colors from the first "(" in the whole string to its end; with 0 the plain label is
        // shown.
        if(count > 0) {
            str = str + (" (" + count + ")");
            this.deleteText.setEnabled(false);
            this.deleteText.setText(MusicLauncher.colorText(str, str.indexOf("("), str.length(), 0xFFED4E39));
        }
        else {
            this.deleteText.setEnabled(true);
            this.deleteText.setText(str);
        }
        // The bar is marked selected only while nothing is chosen, so its drawable state follows
        // an empty selection.
        this.selectionBar.setSelected(count == 0);
    }

    @Override
    public boolean onLongClick(View view) {
        // Once selecting, long presses do nothing; only the first enters the mode and selects the
        // pressed item. Both paths return false, so the long click is not reported as consumed.
        if(this.fragment.isSelectionMode()) {
            return false;
        }
        this.setSelectionMode(true);
        this.selectDownloadItem(view, this.fragment);
        return false;
    }

    @Override
    public void onBackPressed() {
        // In selection mode back only leaves the mode and clears the shared keys; the next back
        // press finishes the activity.
        if(this.fragment != null && this.fragment.isSelectionMode()) {
            this.setSelectionMode(false);
            BaseDownloadHolder.clearSelectedKeys();
        }
        else {
            this.finish();
        }
    }

    private void setSelectionMode(boolean isSelection) {
        int titleRes = isSelection ? R.string.title_select : R.string.title_downloads;
        this.titleView.setText(titleRes);
        this.fragment.setSelectionMode(isSelection);
        // The bar only shows while selecting.
        this.selectionBar.setVisibility((isSelection ? View.VISIBLE : View.GONE));
    }

    private void confirmDelete(int count, final DownloadFragment downloadFragment) {
        if(count == 0) {
            return;
        }
        // Confirming does not delete at once: ConfirmClickListener schedules this task on the main
        // thread after 100 ms, which deletes the selection, leaves selection mode and then clears
        // the shared keys.
        DialogUtils.showConfirmDialog(this, this.getString(R.string.dialog_delete_title), null, this.getString(R.string.dialog_delete_ok), this.getString(R.string.dialog_delete_cancel),
                new ConfirmClickListener(this, new ThreadUtils.ActivityTask<Activity>(this) {
            @Override
            public void run() {
                downloadFragment.deleteSelected();
                DownloadActivity.this.setSelectionMode(false);
                BaseDownloadHolder.clearSelectedKeys();
            }
        }));
    }

    /**
     * Created during field initialization, so it exists when bindUI registers it, and onDestroy
     * unregisters the same instance.
     */
    private final EventListener<SelectionChangedEvent> selectionListener = new EventListener<SelectionChangedEvent>() {
        @Override
        public void onEvent(SelectionChangedEvent event) {
            DownloadActivity.this.refreshSelection();
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_vip) {
            startActivity(new Intent(this, VideoLockActivity.class));
            EventLog.getInstance().logEvent("display", "lock_video");
        } else if (view.getId() == R.id.btn_delete) {
            // The delete bar acts only in selection mode and passes the current size of the shared
            // selection to confirmDelete, which returns early on 0.
            if (fragment.isSelectionMode()) {
                confirmDelete(BaseDownloadHolder.selectedKeys.size(), fragment);
            }
        } else if (view.getId() == R.id.iv_back) {
            // The back icon finishes directly, without the selection reset that onBackPressed
            // performs.
            finish();
        }
    }

    /**
     * Runs its action only for the dialog's positive button; any other button closes the dialog
     * with nothing done.
     */
    private static class ConfirmClickListener implements DialogInterface.OnClickListener {
        final Activity activity;
        final Runnable action;

        ConfirmClickListener(Activity activity, Runnable action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                // -1 is DialogInterface.BUTTON_POSITIVE; every other value returns before anything
                // is scheduled.
                case -1: {
                    break;
                }
                default: {
                    return;
                }
            }
            ThreadUtils.runOnMainDelayed(this.action, 100L);
        }
    }
}
