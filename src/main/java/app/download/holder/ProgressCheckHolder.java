/*
 * Shows an in-progress download by delegating binding to a ProgressInfoHolder on the same itemView
 * and adding a whole-row click target routed to the adapter. The selected flag reaches the inner
 * holder only when bindInfo runs, and bindInfo also marks clItemRoot as selected for its drawable
 * state.
 */
package app.download.holder;

import android.content.Context;
import android.view.View;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.request.DownloadInfo;

import app.list.BaseDownloadAdapter;

public class ProgressCheckHolder extends BaseDownloadHolder {
    ProgressInfoHolder progressHolder ;
    public ProgressCheckHolder(Context context, View itemView) {
        super(context, itemView);
        progressHolder = new ProgressInfoHolder(context, itemView);
    }
    boolean selected = false;

    @Override
    public void bindAdapterItem(BaseDownloadAdapter item, int pos) {
        progressHolder.bindAdapterItem(item, pos);
        setClickListener(R.id.vItemClick, item);
    }

    public void bindInfo(DownloadInfo entity){
        progressHolder.setSelectedState(selected);
        progressHolder.bindInfo(entity);
        setViewSelected(R.id.clItemRoot, selected);
    }

    public void setSelectedState(boolean selected){
        this.selected = selected;
    }

}
