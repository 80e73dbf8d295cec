/*
 * Binds one MediaResource to a row showing a label, a size and a radio button. A row click checks
 * the button through selectSilently, whose flag lets CheckChangeWrapper forward that change to the
 * adapter's listener. Checks set by the adapter during binding are not forwarded.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.briteria.wink.util.ListUtils;

import java.util.Locale;

public class ResourceViewHolder extends BaseViewHolder<MediaResource> {
  RadioButton radioButton;
  MediaResource resource;
  /**
   * True only during selectSilently, marking the check as user-driven for the wrapper.
   */
  private boolean updatingSelection = false;
  public ResourceViewHolder(Context context, View view) {
    super(context, view);
    this.radioButton = view.findViewById(R.id.rb);
  }
  private void selectSilently() {
    updatingSelection = true;
    this.setChecked(true);
    updatingSelection = false;
  }
  /**
   * Re-creates the row click listener on every bind; a click on a row that is already checked does
   * nothing.
   */
  public void bind(final MediaResource resource) {
    this.bindResource(resource);
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (radioButton.isChecked()) return;
        selectSilently();
      }
    });
  }
  /* package */ void setChecked(boolean checked) {
    this.radioButton.setChecked(checked);
  }
  public void bindResource(MediaResource resource) {
    this.resource = resource;
    // The label falls back from the name to WIDTHxHEIGHT, then to the bitrate, and the upper-cased
    // extension is appended. Example: an empty name with 1280 by 720 and ext "mp4" gives "1280x720
    // MP4"; with no name, dimensions or bitrate, the label is just "MP4".
    String desc = resource.name;
    if (TextUtils.isEmpty(desc)) {
      if (resource.width > 0 && resource.height > 0) {
        desc = String.format(Locale.US, "%dx%d", resource.width, resource.height);
      }
    }
    if (TextUtils.isEmpty(desc)) {
      if (resource.bitrate > 0) {
        desc = String.format(Locale.US, "%dkbit", resource.bitrate);
      }
    }
    // ext must not be null here.
    String ext = resource.ext.toUpperCase();
    setTextById(R.id.tv_name, desc == null ? ext
                                           : String.format(Locale.US, "%s %s", desc, ext));
    // With no known size the size text is emptied, so a recycled holder shows no other row's.
    if (resource.sizeInBytes > 0) {
      setTextById(R.id.tv_size, ListUtils.formatSize(resource.sizeInBytes));
    } else {
      setTextById(R.id.tv_size, "");
    }
  }
  /* package */ void setItemEnabled(boolean enabled) {
    itemView.setEnabled(enabled);
  }
  /* package */ void bindCheckListener(int position, CompoundButton.OnCheckedChangeListener listener) {
    radioButton.setTag(resource);
    radioButton.setTag(position);
    // Each bind installs a new wrapper, so a recycled holder forwards only to the latest listener.
    radioButton.setOnCheckedChangeListener(new CheckChangeWrapper(listener));
  }
  // forwards only changes made by the user or by selectSilently()
  private class CheckChangeWrapper implements CompoundButton.OnCheckedChangeListener {
    final CompoundButton.OnCheckedChangeListener listener;
    public CheckChangeWrapper(CompoundButton.OnCheckedChangeListener listener) {
      this.listener = listener;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      if (compoundButton.isPressed() || updatingSelection) {
        if (null != listener) {
          listener.onCheckedChanged(compoundButton, isChecked);
        }
      }
    }
  }
}
