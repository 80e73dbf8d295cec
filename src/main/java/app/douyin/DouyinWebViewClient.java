/*
 * After the superclass handles a page load, injects a script into the WebView. It prefers a copy
 * stored in preferences under update_douyin and falls back to the bundled douyin.js asset. When
 * pageState is 0, it then calls the probe_video function that the script defines.
 */
package app.douyin;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import app.bridge.JsInjector;
import app.base.log.Logger;

import com.privirio.common.AppContext;
import com.privirio.tools.PrefUtils;

import java.io.IOException;

public class DouyinWebViewClient extends JsInjector {

    @Override
    public void onPageLoad(WebView view, String url, int pageState) {
        super.onPageLoad(view, url, pageState);
        Context context = AppContext.getContext();
        try {
            // firstly, try to load script from preference
            String script = PrefUtils.get(context, "update_douyin", "");
            if (TextUtils.isEmpty(script)) {
                injectFromAssets(context, view, "douyin.js");
            } else {
                injectScript(view, script);
            }
        } catch (IOException e) {
            Logger.logException(e);
            // Returning here skips the probe_video call, which would otherwise run on a page where
            // the script may not have been injected.
            return;
        }
        if (pageState == 0) {
            view.loadUrl("javascript: probe_video();");
        }
    }
}
