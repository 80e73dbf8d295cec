/*
 * Base row holder for RecyclerView lists; the context argument is not kept.
 */
package app.download;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
  public BaseViewHolder(Context context, View view) {
    super(view);
  }
  public void setTextById(int resid, CharSequence text) {
    // A missing view id leaves the row unchanged instead of failing.
    TextView textView = itemView.findViewById(resid);
    if (textView != null) {
      textView.setText(text);
    }
  }
}
