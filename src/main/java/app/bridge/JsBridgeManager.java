/*
 * Keeps one bridge entry per video source, keyed by the enum's ordinal, and adds or removes those
 * bridges as interfaces on a WebView. injectAll and unregisterAll flip each entry's injected flag,
 * so a repeated call does nothing for entries already in that state. They also attach or detach
 * the shared result listener on JsBridge instances.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.webkit.WebView;

import app.douyin.DouyinJsBridge;

import com.privirio.tools.VideoSource;
import com.briteria.wink.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;

public class JsBridgeManager {
  private final SparseArray<BridgeEntry> bridges;
  private JsBridgeManager() {
    this.bridges = new SparseArray<BridgeEntry>();
  }
  public static JsBridgeManager create() {
    JsBridgeManager mgr = new JsBridgeManager();
    mgr.register(VideoSource.douyin, new DouyinJsBridge());
    mgr.register(VideoSource.douyin1, new DouyinJsBridge());
    return mgr;
  }
  @SuppressLint("JavascriptInterface")
  public Collection<Object> injectAll(WebView webView, JsResultCallback listener) {
    SparseArray<BridgeEntry> data = this.bridges;
    final int size = data.size();
    ArrayList<Object> injected = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      BridgeEntry be = data.valueAt(i);
      if (null == be) continue;
      if (be.injected) continue;
      be.injected = true;

      webView.addJavascriptInterface(be.bridge, be.name);
      injected.add(be.bridge);
      if (be.bridge instanceof JsBridge) {
        ((JsBridge) be.bridge).setResultListener(listener);
      }
    }
    return injected;
  }
  public String getBridgeName(VideoSource source) {
    BridgeEntry entry = bridges.get(source.ordinal());
    return null == entry ? null : entry.name;
  }

  /**
   * Registering a source again replaces its entry; the name is copied from the bridge at this
   * point.
   */
  public synchronized void register(VideoSource source, JsBridge jsBridge) {
    ObjectUtils.requireNonNull(jsBridge);
    ObjectUtils.requireNonNullWithMessage(jsBridge.getName(), "bridger name must not null");
    BridgeEntry b = new BridgeEntry();
    b.name = jsBridge.getName();
    b.bridge = jsBridge;
    bridges.put(source.ordinal(), b);
  }
  public void unregisterAll(WebView webView) {
    SparseArray<BridgeEntry> data = this.bridges;
    final int size = data.size();
    for (int i = 0; i < size; i++) {
      BridgeEntry be = data.valueAt(i);
      if (!be.injected) continue;
      be.injected = false;

      webView.removeJavascriptInterface(be.name);
      if (be.bridge instanceof JsBridge) {
        ((JsBridge) be.bridge).setResultListener(null);
      }
    }
  }
  static class BridgeEntry {
    String name;
    Object bridge;
    /**
     * True between injectAll and unregisterAll for this entry.
     */
    boolean injected;
  }
}
