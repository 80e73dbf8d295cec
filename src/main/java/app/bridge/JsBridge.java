/*
 * Exposes callbacks that page script can call on a WebView under a bridge name, and forwards a
 * probe outcome to one result listener. The listener is held weakly, and injectSuccess hands the
 * page URL to the overridable onUrlReady hook.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import com.privirio.common.EventLog;

import app.base.log.Logger;

import java.lang.ref.WeakReference;

public class JsBridge {
  private final String name;
  /**
   * Weak, so the bridge never keeps a listener alive; null means none is set.
   */
  private WeakReference<JsResultCallback> listenerRef;
  public JsBridge() {
    this("appJavaHandler");
  }
  protected JsBridge(String bridgeName) {
    this.name = bridgeName;
  }
  public String getName() {
    return name;
  }

  protected void onUrlReady(String url) {}
  /**
   * Drops the result quietly when no listener is set or the listener has been collected.
   */
  protected void dispatchResult(String url, String result) {
    if (null == listenerRef) return;
    if (null == listenerRef.get()) return;
    JsResultCallback l = listenerRef.get();
    if (null == l) return;
    l.onResult(url, result);
  }
  public void setResultListener(JsResultCallback l) {
    if (null == l) {
      listenerRef = null;
    } else {
      listenerRef = new WeakReference<>(l);
    }
  }
  @JavascriptInterface
  public void injectSuccess(String url) {
    Logger.d("JsBridger", "injectSuccess url: %s", url);
    onUrlReady(url);
  }
  @JavascriptInterface
  public void log(String msg) {
    Logger.d("JsBridger", msg);
  }
  @JavascriptInterface
  public void onLoad(String url) {
    Logger.d("JsBridger", "onLoad url: %s", url);
  }

  @JavascriptInterface
  public void probeVideoFail(String url) {
    Logger.d("JsBridger", "probeVideoFail url: %s", url);
    // A failed probe reaches the listener as a null result for that URL.
    dispatchResult(url, null);
    EventLog.getInstance().logEvent("js_probe_fail", name);
  }
}
