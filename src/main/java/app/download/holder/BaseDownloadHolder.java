/*
 * Base view holder for download list rows: it keeps the row's Context and offers helpers that look
 * up a view by id inside itemView and set its text, image, tag, listener, visibility, enabled or
 * selected state, doing nothing when the id is absent from the layout. Selection is shared by
 * every holder through the static selectedKeys map, which the static methods edit and
 * setCheckedForKey reads back into a CheckBox. Subclasses implement bindInfo to fill the row from
 * a DownloadInfo and may override bindAdapterItem and setSelectedState, which do nothing here.
 */
package app.download.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.request.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

import app.list.BaseDownloadAdapter;

public abstract class BaseDownloadHolder extends RecyclerView.ViewHolder {
    // keys of the downloads currently checked in selection mode
    public static Map<String, Boolean> selectedKeys = new HashMap<>();
    private final Context context;

    public BaseDownloadHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * Flips membership: a present key is removed and an absent one is added, so calling it twice
     * with the same key restores the earlier state.
     */
    public static void toggleKey(String key) {
        if(selectedKeys.containsKey(key)) {
            selectedKeys.remove(key);
        }else{
            selectedKeys.put(key, true);
        }
    }

    public static void clearSelectedKeys(){
        selectedKeys.clear();
    }

    /**
     * Unlike toggleKey, repeating a call with the same arguments leaves the map unchanged.
     */
    public static void setKeySelected(String key, boolean selected){
        if(selected){
            selectedKeys.put(key, true);
        }else{
            selectedKeys.remove(key);
        }
    }

    public Context getContext(){
        return context;
    }

    /**
     * Default hook that does nothing; subclasses override it to attach the adapter as listener on
     * their own views.
     */
    public void bindAdapterItem(BaseDownloadAdapter item, int pos){

    }

    public void setSelectedState(boolean selected){

    }

    public void loadThumbnail(String thumbnailUrl, String spareUrl){
        ImageView ivTheThumb = itemView.findViewById(R.id.ivTheThumb);
        if(ivTheThumb != null){
            Glide.with(context).load(thumbnailUrl).into(ivTheThumb);
        }
    }
    /**
     * Ticks the CheckBox when the key is in selectedKeys and unticks it otherwise, so a recycled
     * row does not keep the tick of the item it showed before.
     */
    public void setCheckedForKey(int id, String key) {
        CheckBox checkBox = itemView.findViewById(id);
        if(checkBox != null){
            checkBox.setChecked(selectedKeys.containsKey(key));
        }
    }

    public abstract  void bindInfo(DownloadInfo info);

    public void setViewDisabled(int id, boolean disabled){
        View v = itemView.findViewById(id);
        if(v != null){
            v.setEnabled(!disabled);
        }
    }
    public void setImage(int imageId, int resource) {
        ImageView imageView = itemView.findViewById(imageId);
        if(imageView != null){
            imageView.setImageResource(resource);
        }
    }

    /**
     * An empty duration hides tvPlayDuration and a nonempty one shows it again.
     */
    public void setTextById(int viewId, CharSequence value) {
        final TextView view = itemView.findViewById(viewId);
        if(view != null){
            view.setText(value);
            if(viewId == R.id.tvPlayDuration){
                view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void setProgress(int progress) {
        final ProgressBar view = itemView.findViewById(R.id.progress);
        if(view != null){
            view.setProgress(progress);
        }
    }

    public void setViewSelected(int viewId, boolean selected) {
        View view = itemView.findViewById(viewId);
        if(view != null){
            view.setSelected(selected);
        }
    }

    public void setClickListener(int viewId, View.OnClickListener listener) {
        View v = itemView.findViewById(viewId);
        if(v != null){
            v.setOnClickListener(listener);
        }
    }
    public void setLongClickListener(int viewId, View.OnLongClickListener listener) {
        View v = itemView.findViewById(viewId);
        if(v != null){
            v.setOnLongClickListener(listener);
        }
    }
    public void setViewTag(int viewId, Object tag) {
        View v = itemView.findViewById(viewId);
        if(v != null){
            v.setTag(tag);
        }
    }
    public void setVisibility(int viewId, int visibility){
        View v = itemView.findViewById(viewId);
        if(v != null){
            v.setVisibility(visibility);
        }
    }


}
