/*
 * Shows a media download with an item count by wrapping a MediaInfoHolder on the same itemView for
 * everything except tvItemCount. The selected flag is stored here and handed to the inner holder
 * when bindInfo runs, and bindInfo shows vClickToLayout only while selected.
 */
package app.download.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.request.DownloadInfo;

import app.list.BaseDownloadAdapter;
import app.list.DownloadAdapter;

public class CountedMediaHolder extends BaseDownloadHolder{
    MediaInfoHolder mediaHolder;
    public CountedMediaHolder(Context context, View itemView) {
        super(context, itemView);
        mediaHolder = new MediaInfoHolder(context, itemView);
    }
    boolean selected  = false;

    public void bindAdapterItem(BaseDownloadAdapter item, int pos ){
        mediaHolder.bindAdapterItem(item, pos);
        // The cast fails unless the adapter passed in is a DownloadAdapter.
        DownloadAdapter grouped = (DownloadAdapter)item;
        // This holder reads section 1, where the check variant reads section 0.
        int count = grouped.getSectionCount(1);
        // Routed through the overridden setTextById, which writes tvItemCount directly.
        setTextById(R.id.tvItemCount, getContext().getResources().getString(R.string.item_count_plus, count));

        // The adapter is passed as the click listener, so it must implement View.OnClickListener;
        // clicks on the overlay shown in selection mode reach it.
        setClickListener(R.id.vClickToLayout, item);
    }

    @Override
    public void bindInfo(DownloadInfo info) {
        mediaHolder.setSelectedState(selected);
        mediaHolder.bindInfo(info);
        setVisibility(R.id.vClickToLayout, selected? View.VISIBLE: View.GONE);
    }

    public void setSelectedState(boolean selected){
        this.selected = selected;
    }
    @Override
    public void setTextById(int viewId, CharSequence value) {
        if(viewId == R.id.tvItemCount){
            TextView textView = itemView.findViewById(viewId);
            textView.setText(value);
        }else{
            mediaHolder.setTextById(viewId,value);
        }
    }

}
