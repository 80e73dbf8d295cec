package app.download;

import com.briteria.wink.request.DownloadInfo;

/**
 * Receives the engine's result code for a download that was asked to start.
 */
public interface DownloadListener {
  void onDownloadUpdate(DownloadInfo info, int resultCode);
}
