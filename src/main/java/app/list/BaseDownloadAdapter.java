/*
 * An abstract RecyclerView adapter base for BaseDownloadHolder rows that also handles clicks and
 * long clicks itself.
 */
package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.download.holder.BaseDownloadHolder;

public abstract class BaseDownloadAdapter extends RecyclerView.Adapter<BaseDownloadHolder>
        implements View.OnClickListener, View.OnLongClickListener {

}
