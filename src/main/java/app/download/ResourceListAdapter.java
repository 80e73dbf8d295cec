/*
 * Shows a video's media resources as selectable rows and fills in unknown sizes in the background.
 * setVideo cancels the old size tasks, copies the new list and starts a ContentLengthTask on a
 * two-thread pool for each resource that has a URL but no size. Results come back through
 * ProbeTaskListener, which refreshes the row or records its position as failed, so binding
 * disables it. Selection is a single position, -1 for none, and row updates are sent only while
 * attached to a RecyclerView.
 */
package app.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.briteria.wink.ErrorCodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 资源列表样式
 */
public class ResourceListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
  private final Activity activity;
  private final LayoutInflater inflater;
  private List<MediaResource> resources;
  private Executor executor;
  private CompoundButton.OnCheckedChangeListener checkedListener;
  private RecyclerView recyclerView;
  /**
   * Size of the list at the last setVideo; clearResources and getSelectedResource use it to test
   * for emptiness.
   */
  private int resourceCount;
  private boolean attached;
  private int selectedPosition = -1;
  /**
   * Tasks still running for the current list, kept so setVideo can cancel them; each result
   * removes its own task.
   */
  private final List<ContentLengthTask> pendingTasks = new ArrayList<>();
  /**
   * Positions whose size fetch failed; read by onBindViewHolder and emptied when the list is
   * replaced.
   */
  private Set<Integer> sizeFailedPositions = new HashSet<>();
  /**
   * Remembers the row position at task creation; setVideo cancels the tasks of the list it
   * replaces, so no result reaches another video's rows.
   */
  private class ProbeTaskListener implements ContentLengthTask.LengthListener {
    final int position;
    public ProbeTaskListener(int p) {
      this.position = p;
    }
    @Override
    public void onFailed(ContentLengthTask task, int code, MediaResource resource) {
      // Only these three codes mark the row as failed; any other failure code leaves the row
      // enabled and unchanged.
      if (code == -10 ||
          code == -8 ||
          code == ErrorCodes.NOT_FOUND) {
        onSizeFailed(task, position, resource);
      }
    }
    @Override
    public void onSucceeded(ContentLengthTask task, MediaResource r) {
      onSizeFetched(task, position, r);
    }
  }
  private void onSizeFetched(ContentLengthTask task, int position, MediaResource res) {
    pendingTasks.remove(task);
    if (!attached || null == recyclerView) return;
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (null == holder) return;
    // while the list is busy, the holder is bound directly instead of notifying
    if (!recyclerView.isComputingLayout()) {
      notifyItemChanged(position);
      return;
    }
    ((ResourceViewHolder) holder).bind(res);
  }
  private void onSizeFailed(ContentLengthTask task, int position, MediaResource res) {
    pendingTasks.remove(task);
    // Recorded even while detached, so the row is disabled whenever it is next bound.
    sizeFailedPositions.add(position);
    if (!attached || null == recyclerView) return;
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (null == holder) return;
    if (!recyclerView.isComputingLayout()) {
      notifyItemChanged(position);
      return;
    }
    ((ResourceViewHolder) holder).bind(res);
  }
  private void fetchMissingSizes() {
    final List<MediaResource> list = this.resources;
    int count = list.size();
    if (0 == count) return;
    // Created on first use and reused for every later video.
    if (null == executor) {
      executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
          return new Thread(runnable, "length-io");
        }
      });
    }
    for (int i = 0; i < count; i++) {
      MediaResource r = list.get(i);
      if (TextUtils.isEmpty(r.getUrl())) continue;
      // A size of zero or less counts as unknown. Example: with three resources, where the second
      // has no URL and the third has size 0, one task starts, for position 2.
      if (r.sizeInBytes <= 0) {
        ContentLengthTask task = new ContentLengthTask(new ProbeTaskListener(i));
        pendingTasks.add(task);
        task.executeOnExecutor(executor, r);
      }
    }
  }
  private void clearResources() {
    if (0 == resourceCount) return;
    resources.clear();
    sizeFailedPositions.clear();
    resourceCount = 0;
  }
  public int getSelectedPosition() {
    return selectedPosition;
  }
  /**
   * Only view type 1 has a layout; getItemViewType returns 1 whenever the list exists.
   */
  protected int getLayoutResId(int viewType){
    return 1 == viewType ? R.layout.video_resource_item : 0;
  }
  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    final MediaResource resource = this.resources.get(position);
    ResourceViewHolder resourceViewHolder = ((ResourceViewHolder) holder);
    resourceViewHolder.bind(resource);
    resourceViewHolder.setChecked(selectedPosition == position);
    // A recycled holder is enabled again unless this row's size fetch failed.
    if (sizeFailedPositions.contains(position)) {// 已尝试获取失败
      resourceViewHolder.setItemEnabled(false);
    } else {
      resourceViewHolder.setItemEnabled(true);
    }
    if (null != checkedListener) {
      resourceViewHolder.bindCheckListener(position, checkedListener);
    }
  }
  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int resid = this.getLayoutResId(viewType);
    View view = this.inflater.inflate(resid, parent, false);
    if (view == null) {
      throw new RuntimeException("no content view for viewType = " + viewType);
    }
    return new ResourceViewHolder(activity, view);
  }
  public void setSelectedPosition(int n) {
    // Setting the current position again does nothing; otherwise only the old row, if any, and the
    // new row are redrawn. Example: moving from 1 to 3 notifies rows 1 and 3.
    if (this.selectedPosition == n) return;
    int previous = this.selectedPosition;
    this.selectedPosition = n;
    if (attached) {
      if (previous >= 0) this.notifyItemChanged(previous);
      this.notifyItemChanged(n);
    }
  }
  public void setVideo(Video video) {
    // The adapter keeps its own copy, so clearing it leaves the previous Video's list whole.
    cancelPendingTasks();
    // Selection is cleared first, so getSelectedResource never indexes the new list with an old
    // position.
    selectedPosition = -1;
    clearResources();
    List<MediaResource> l = video.resources;
    // With no resource list, the adapter stays empty and no sizes are fetched.
    if (null == l) return;
    resources = new ArrayList<>(l);
    resourceCount = l.size();
    if (attached) {
      this.notifyDataSetChanged();
    }
    // Runs after the notify, so rows appear at once and sizes fill in as tasks finish.
    fetchMissingSizes();
  }
  public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
    this.checkedListener = checkedListener;
  }
  public ResourceListAdapter(Activity activity, ViewGroup parent) {
    this.activity = activity;
    this.inflater = LayoutInflater.from(activity);
    this.resources = new ArrayList<>();
  }
  @Override
  public int getItemCount(){
    return this.resources.size();
  }
  @Override
  public int getItemViewType(int position) {
    return null == this.resources ? 0 : 1;
  }
  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
    attached = true;
  }
  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    attached = false;
    this.recyclerView = null;
  }
  public void cancelPendingTasks() {
    if (pendingTasks.isEmpty()) return;
    // Iterating a copy keeps the loop independent of any change to pendingTasks made while a task
    // is cancelled.
    ArrayList<ContentLengthTask> temp = new ArrayList<>(pendingTasks);
    pendingTasks.clear();
    for (ContentLengthTask t : temp) t.cancelTask();
  }
  public MediaResource getSelectedResource() {
    // Returns null when nothing is selected or the list is empty; otherwise returns the selected
    // resource from the adapter's current copy.
    int pos = selectedPosition;
    if (pos == -1) {
      return null;
    }
    if (0 == resourceCount) {
      return null;
    }
    return resources.get(selectedPosition);
  }
}
