package app.download;

import com.briteria.wink.request.DownloadInfo;

/**
 * Receives download progress for the row at position.
 */
public interface DownloadListener {
  void onDownloadUpdate(DownloadInfo info, int position);
}
