/*
 * Exposes probeVideo to page scripts under the handler name passed to the superclass. It forwards
 * the reported data to dispatchResult under the caller's id, and dispatches null for that id if
 * the first dispatch throws.
 */
package app.douyin;

import android.webkit.JavascriptInterface;

import app.bridge.JsBridge;
import app.base.log.Logger;

public class DouyinJsBridge extends JsBridge {

    public DouyinJsBridge() {
        super("douyin_handler");
    }

    @JavascriptInterface
    public void probeVideo(String id, String data) {
        Logger.debug("DouYinJsBridger", "probeVideo data: %s", data);
        try {
            dispatchResult(id, data);
        } catch (Exception e) {
            Logger.logException(e);
            dispatchResult(id, null);
        }
    }

}
