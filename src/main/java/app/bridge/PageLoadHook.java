/*
 * Page-load hook taking a WebView, its URL and a page state.
 */
package app.bridge;

import android.webkit.WebView;

public interface PageLoadHook {
  void onPageLoad(WebView view, String url, int pageState);
}
