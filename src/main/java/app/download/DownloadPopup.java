/*
 * Shows a bottom popup listing a video's downloadable resources and reports the user's choice once
 * the popup closes. show builds the view, attaches a ResourceListAdapter and sizes the window to
 * fit the screen. Checking a row records its position and enables confirm. Confirm saves the
 * selection and dismisses. Every kind of dismissal goes through dismissListener, which cancels the
 * adapter's pending work on a serial worker thread. It then calls the listener on the UI thread
 * with onResult if a resource was confirmed, or onDismissed otherwise.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.common.BrowserUtils;
import com.privirio.common.ThreadUtils;
import com.privirio.tools.DensityUtils;

public final class DownloadPopup {

    final Activity activity;
    PopupWindow popupWindow;
    DownloadPopupListener listener;
    View confirmView;
    // hold the selected resource and position when dismissed
    MediaResource selectedResource;
    int selectedIndex;

    ResourceListAdapter adapter;

    public DownloadPopup(Activity context) {
        super();
        this.activity = context;
    }

    /**
     * Relies on adapter having been set by show. The listener gets exactly one of the two
     * callbacks per dismissal, chosen by whether onConfirm stored a resource first.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            postToWorker(new Runnable() {

                @Override
                public void run() {
                    adapter.cancelPendingTasks();
                }
            });

            if (listener == null) {
                return;
            }

            runOnUi(new Runnable() {

                @Override
                public void run() {
                    if (selectedResource != null) {
                        listener.onResult(selectedIndex, selectedResource);
                    } else {
                        listener.onDismissed();
                    }
                }
            });
        }
    };

    private void onCloseClick() {
        dismiss();
    }

    /**
     * onConfirm must have a selection, since confirm is enabled only after a row is checked; if
     * adapter has none, it throws instead of dismissing. The selection is saved before dismiss, so
     * dismissListener sees it.
     */
    private void onConfirm() {
        MediaResource selectedResource = adapter.getSelectedResource();
        if (selectedResource == null) {
            throw new IllegalStateException("what happen, anything selected!");
        } else {
            this.selectedResource = selectedResource;
            this.selectedIndex = adapter.getSelectedPosition();
            dismiss();
        }
    }

    /**
     * runSerial is used so that cancelling the adapter's tasks stays off the UI thread.
     */
    private void postToWorker(Runnable runnable) {
        ThreadUtils.runSerial(runnable);
    }

    private void runOnUi(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

	/**
	 * Dismissing first with no saved selection means the listener gets onDismissed before the
	 * browser opens.
	 */
	private void onWatchLinkClick(View v, Video video) {
        dismiss();
		BrowserUtils.openUrl(activity, "", video.watchLink);
	}

	/**
	 * Safe to call before show, because there is no window yet and nothing happens.
	 */
	public void dismiss() {
        PopupWindow window = this.popupWindow;
        if (window != null) {
            window.dismiss();
        }
    }
    
    public final void setListener(DownloadPopupListener listener) {
        this.listener = listener;
    }

    // hold checked position
    int checkedIndex = -1;

    /**
     * The row tag must hold its Integer position. Only the first check enables confirm, because
     * checkedIndex is still -1 then. Uncheck events are ignored, so the last checked row stays
     * selected.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer) buttonView.getTag();
            if (isChecked) {
                if (checkedIndex == -1) {
                    confirmView.setEnabled(true);
                }

                checkedIndex = position;
                adapter.setSelectedPosition(position);
            }
        }
    };

    public void show(Video video) {
        // A popup shown again starts with nothing confirmed or checked.
        selectedResource = null;
        checkedIndex = -1;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.__c_youtube_download_dlg,
                null);

        TextView videoTitle = contentView.findViewById(R.id.video_title);
        videoTitle.setText(video.getTitle());

        TextView duration = contentView.findViewById(R.id.duration);
        if (!TextUtils.isEmpty(video.duration)) {
            duration.setText(video.duration);
        }

        TextView videoSource = contentView.findViewById(R.id.video_source);
        videoSource.setText(video.getSource().getTitle());

        View closeView = contentView.findViewById(R.id.close_image);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });

        View watchLink = contentView.findViewById(R.id.watch_link);
        final String watchUrl = video.watchLink;
        // A link text of exactly "null" is treated the same as a missing link, and the view is
        // hidden.
        if (!TextUtils.isEmpty(watchUrl) && !watchUrl.equals("null")) {
            watchLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWatchLinkClick(v, video);
                }
            });
        } else {
            watchLink.setVisibility(View.GONE);
        }

        confirmView = contentView.findViewById(R.id.confirm_button);
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        RecyclerView recyclerView = contentView
                .findViewById(R.id.list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ResourceListAdapter(activity, (ViewGroup) contentView);
        adapter.setCheckedListener(checkListener);
        adapter.setVideo(video);

        recyclerView.setAdapter(adapter);

        // REMIND - make sure the popup will not over the screen
        int shownItems = adapter.getItemCount();
        // Heights are in dp: 56 per row plus 140 for the fixed parts. With 5 rows this gives
        // 5*56+140 = 420. If the maximum is 350, the loop drops rows to 364, then 308, and stops
        // at 3 visible rows; the list scrolls for the rest.
        int height = shownItems * 56 + 140;

        int screenHeight = DensityUtils.getScreenHeight(activity);
        int maxAvailableHeight = DensityUtils.getMaxHeight(activity, screenHeight);
        while (height > maxAvailableHeight) {
            height = (--shownItems) * 56 + 140;
        }
        // Quality Header + ItemCount * (QualityItem) + Confirm Header
        int pxHeight = DensityUtils.dp2px(activity, height);


        // Full width; focusable is true so back and outside touches dismiss it.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, pxHeight, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // this would make customer to notice the background dismiss event, which in should make sure the popup
        // window is hide gracefully.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Every dismissal path, including back, an outside touch, close and confirm, ends in this
        // listener.
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setAnimationStyle(R.style.popupwindow_slip_huge_anim);
        this.popupWindow = popupWindow;
        // Anchored to the bottom of the activity's decor view, so the window already exists when
        // the layout listener below runs.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // Runs once on the first layout, then removes itself. It climbs parents until the next
        // ancestor is ViewRootImpl, so parent ends as the popup's top-level view, whose params are
        // WindowManager.LayoutParams. It then turns on dimming behind the window at 0.3. If the
        // class lookup fails, the immediate parent is used instead.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View parent = (View)v.getParent();
                try {
                    Class<?> viewRootImplClazz = Class.forName("android.view.ViewRootImpl");
                    ViewParent ancestor = v.getParent();
                    while (!viewRootImplClazz.isInstance(ancestor)) {
                        parent = (View)ancestor;
                        ancestor = ancestor.getParent();
                    }
                } catch (ClassNotFoundException e) {
                    // ignore
                }
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) parent.getLayoutParams();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.3f;
                wm.updateViewLayout(parent, params);
                v.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * The two callbacks are delivered on the UI thread, after the popup's pending tasks have been
     * queued for cancellation.
     */
    public static interface DownloadPopupListener {

        /**
         * Call the listener if some resources different from the previous
         *
         * @param position position the index of list view
         * @param resource resource the selected resource
         */
        void onResult(int position, MediaResource resource);

        /**
         * Call the listener if nothing selected or cancelled.
         * <p/>
         * Note: this method would not be called under any status if the onResult() called
         */
        void onDismissed();

    }
}
