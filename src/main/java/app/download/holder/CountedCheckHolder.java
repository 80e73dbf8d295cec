/*
 * Shows a download with progress plus an item count by wrapping a ProgressInfoHolder built on the
 * same itemView and delegating most binding to it. setSelectedState only stores the flag, and
 * bindInfo pushes it into the inner holder, so setSelectedState must be called before bindInfo for
 * a change to show.
 */
package app.download.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.request.DownloadInfo;

import app.list.BaseDownloadAdapter;
import app.list.DownloadAdapter;

public class CountedCheckHolder extends BaseDownloadHolder {
    ProgressInfoHolder progressHolder ;
    public CountedCheckHolder(Context context, View itemView) {
        super(context, itemView);
        progressHolder = new ProgressInfoHolder(context, itemView);
    }
    boolean selected = false;

    public void bindAdapterItem(BaseDownloadAdapter item, int pos){
        progressHolder.bindAdapterItem(item, pos);

        // The cast fails unless the adapter passed in is a DownloadAdapter.
        DownloadAdapter grouped = (DownloadAdapter)item;
        // The count of section 0 of the DownloadAdapter is formatted into the item_count_plus2
        // string.
        int count = grouped.getSectionCount(0);
        setTextById(R.id.tvItemCount, getContext().getResources().getString(R.string.item_count_plus2, count));
    }

    @Override
    public void bindInfo(DownloadInfo entity) {
        progressHolder.setSelectedState(selected);
        progressHolder.bindInfo(entity);
        setViewSelected(R.id.clItemRoot, selected);
    }

    @Override
    public void setSelectedState(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setTextById(int viewId, CharSequence value) {
        // Only tvItemCount is written here; every other id goes to the inner holder, which keeps
        // the base rule that hides an empty tvPlayDuration.
        if(viewId == R.id.tvItemCount){
            TextView textView = itemView.findViewById(viewId);
            textView.setText(value);
        }else{
            progressHolder.setTextById(viewId,value);
        }
    }


}
