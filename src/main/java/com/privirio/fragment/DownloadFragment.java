/*
 * Shows the download screen: a list of running and finished downloads, read from
 * DownloadTaskManager and handed to DownloadAdapter, plus a banner ad. An empty view appears when
 * both lists are absent. bindUI finds the views and registers for ListRefreshEvent, and initData,
 * which needs those views, builds the adapter. Each refreshList call, whether the first or one
 * triggered by the event bus, then re-reads both lists and redraws. A host activity drives
 * selection mode and deletion through the public methods, while the selected keys live in
 * BaseDownloadHolder's shared map.
 */
package com.privirio.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.DownloadAdapter;
import app.base.BaseFragment;
import app.base.event.ListRefreshEvent;
import app.download.holder.BaseDownloadHolder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.privirio.R;
import com.privirio.ad.AdConfigManager;
import com.privirio.ad.AdStatusLogger;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.view.PopupHelper;
import com.privirio.wink.notify.EventBus;
import com.privirio.wink.notify.EventListener;
import com.briteria.wink.request.DownloadInfo;

import java.util.List;

public class DownloadFragment extends BaseFragment implements EventListener<ListRefreshEvent> {
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private RelativeLayout emptyView;
    private AlertDialog warningDialog;
    private AlertDialog confirmDialog;

    private FrameLayout adContainer;


    private void initViews() {
        emptyView = (RelativeLayout) rootView.findViewById(R.id.download_empty_view);
        // Starts hidden; refreshList decides whether it shows.
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videos_recyclerview);
        adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
    }

    private void refreshList() {
        List<DownloadInfo> mDownloadingList = DownloadTaskManager.getInstance().getActiveList();
        List<DownloadInfo> mDownloadedList = DownloadTaskManager.getInstance().getFinishedMediaList();
        // The empty view shows only when both lists are null or empty, so one active download with
        // no finished ones still hides it. The lists, null or not, go to the adapter unchanged.
        if ((mDownloadingList == null || mDownloadingList.isEmpty()) && (mDownloadedList == null || mDownloadedList.isEmpty())) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setActiveItems(mDownloadingList);
        adapter.setCompletedItems(mDownloadedList);
        adapter.notifyDataSetChanged();
        // Any open popup is closed on every refresh.
        PopupHelper.dismissPopup();
    }

    private void loadAd() {
        // Nothing is requested or shown when the ad configuration reports this placement disabled;
        // only that status is logged.
        if (!AdConfigManager.getInstance().isEnabled(6)) {
            AdStatusLogger.log("download_in", "unenable");
            return;
        }

        // Without an attached activity there is no context for the AdView, so the request is
        // skipped.
        if (getActivity() == null) return;

        final AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_DOWNLOAD_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdStatusLogger.log("download_in", "request");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container is emptied before adding, so a reload replaces the earlier banner
                // instead of stacking beside it.
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    AdStatusLogger.log("download_in", "show");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdStatusLogger.log("download_in", "fail");
            }

            @Override
            public void onAdClicked() {
                AdStatusLogger.log("download_in", "click");
            }

            @Override
            public void onAdLeftApplication() {
                AdStatusLogger.log("download_in", "left");
            }

            @Override
            public void onAdOpened() {
                AdStatusLogger.log("download_in", "open");
            }

            @Override
            public void onAdClosed() {
                AdStatusLogger.log("download_in", "closed");
            }
        });
    }

    public boolean isSelectionMode() {
        // False until initData has created the adapter.
        if (adapter == null)
            return false;
        else
            return adapter.isSelectionMode();
    }

    public void deleteSelected() {
        // Each key in the shared selection map is deleted from the finished downloads, and the
        // adapter then redraws its current items. Only refreshList re-reads the lists from the
        // manager.
        for (String key : BaseDownloadHolder.selectedKeys.keySet()) {
            DownloadTaskManager.getInstance().deleteFinishedByKey(key);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(ListRefreshEvent event) {
        refreshList();
    }

    public void selectItem(DownloadInfo entity) {
        // Marks the entry in BaseDownloadHolder's static map, which deleteSelected later walks.
        BaseDownloadHolder.setKeySelected(entity.getKey(), true);
    }

    public void setSelectionMode(boolean selectMode) {
        if (adapter != null) {
            adapter.setSelectionMode(selectMode);
        }

    }

    @Override
    public void bindUI(View rootView) {
        initViews();
        loadAd();
        // Registered here and unregistered in onDestroy, so events stop arriving once the fragment
        // is gone.
        EventBus.getInstance().register(ListRefreshEvent.class, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The host activity must implement View.OnLongClickListener, or this cast throws.
        // recyclerView comes from initViews, so bindUI must already have run.
        adapter = new DownloadAdapter(getActivity(), (View.OnLongClickListener) getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released only if initData got far enough to create it.
        if (adapter != null) adapter.release();

        EventBus.getInstance().unregister(ListRefreshEvent.class, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            // Nulling after dismiss keeps a later pass from dismissing the same dialog twice.
            confirmDialog = null;
        }
        if (warningDialog != null) {
            warningDialog.dismiss();
            warningDialog = null;
        }
    }
}
