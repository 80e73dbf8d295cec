/*
 * Loads a URL into a hidden WebView on the main thread and tries to get a video result URL for it,
 * reporting through a FetchCallback. load() discards any previous WebView, builds a new one with
 * its clients and JavaScript bridges, and starts the load. As the page loads, FetchWebViewClient
 * hands page and resource URLs to the UrlProber for the current source and stores results in
 * infoCache keyed by page URL. Pending results start the PageLoadHook through runParser, and
 * JavaScript results come back through jsResultListener. Success or error ends in deliverResult,
 * which fires the callback and schedules the WebView's release.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privirio.tools.VideoSource;
import com.briteria.wink.util.ObjectUtils;

import app.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频信息解析工具：在后台 WebView 中加载页面并解析视频地址
 */
public class VideoFetchHelper {
    private volatile Context appContext;
    private volatile WebView webView;
    private WebChromeClient activeChromeClient;
    private JsBridgeManager bridgeManager;
    /**
     * URL given to the latest load(); onReceivedError compares failing URLs against it, and
     * releaseWebView resets it to empty.
     */
    private String currentUrl = "";

    private VideoInfoCache infoCache = new VideoInfoCache();
    private VideoSource videoSource = VideoSource.douyin;

    /**
     * Set once onPageFinished runs for a page other than about:blank; the JS onLoad bridge and
     * onReceivedTitle both check it.
     */
    private boolean pageLoaded = false;
    private String lastUrl = null; // 记录当前页面的 URL 信息

    /**
     * Per-source prober and parser pairs, built lazily by getBundle and kept across loads rather
     * than rebuilt with each WebView.
     */
    private Map<VideoSource, ProberBundle> bundles = new HashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private FetchCallback callback = null;
    /**
     * Receives results from injected JavaScript. Only a URL that already holds a non-none result
     * is updated: resultUrl is set on a result made from its meta and stored back under the same
     * URL with an empty title, which put then writes into meta.title. Reporting goes through
     * notifyResult, which resolves the entry for lastUrl rather than the URL passed in.
     */
    private JsResultCallback jsResultListener = new JsResultCallback() {
        @Override
        public void onResult(String currentUrl, String resultUrl) {
            ProbeResult pr = infoCache.get(currentUrl);
            if (ProbeResult.isNone(pr)) {
                return;
            }

            pr = ProbeResult.withMeta(pr.meta);
            pr.meta.resultUrl = resultUrl;
            infoCache.put(currentUrl, "", pr);
            notifyResult(true);
        }
    };

    public VideoFetchHelper(Context ctx) {
        this.appContext = ctx.getApplicationContext();
    }

    private void setupJsBridge() {
        String name = "appJavaHandler";
        // The name is removed before it is added, and releaseWebView removes it by the same
        // literal, so the two strings must stay in sync.
        webView.removeJavascriptInterface(name);
        webView.addJavascriptInterface(new JsBridge() {
            @Override
            @JavascriptInterface
            public void onLoad(String url) {
                // JavascriptInterface methods are called on a WebView background thread, not the
                // main thread, so this code runs off the main thread.
                super.onLoad(url);

                if (pageLoaded) {
                    // 只处理第一次的页面
                    return;
                }

                ProbeResult pr = infoCache.get(url);
                if (pr != null && pr.isPending()) {
                    runParser(webView, pr.index);
                }
            }
        }, name);

        // The injected script assigns window.onload, so the page's load event calls the bridge's
        // onLoad with the page's current href.
        String script = "javascript:(function() { \n" +
                "        window.onload = function() {\n" +
                "            " + name + ".onLoad(window.location.href);\n" +
                "        };\n" +
                "    })()\n";
        webView.loadUrl(script);
    }

    private void notifyResult(boolean success) {
        if (success) {
            resolveCached(lastUrl);
        } else {
            deliverResult(null, -1);
        }
    }

    /**
     * The callback is cleared after its first use, so each load reports at most once. The release
     * of this WebView is scheduled either way; a load started meanwhile keeps its own.
     */
    private void deliverResult(String url, int index) {
        FetchCallback callback = this.callback;
        if (callback != null) {
            if (url == null) {
                callback.onError(index);
            } else {
                callback.onSuccess(url);
            }
            this.callback = null;
        }
        releaseLater();
    }

    private void recordUrl(WebView view) {
        // lastUrl is the key notifyResult(true) uses when it resolves the cached result.
        lastUrl = view.getUrl();
    }

    public boolean isUrlChanged(WebView view) {
        return !ObjectUtils.equalsNullSafe(view.getUrl(), lastUrl);
    }

    private void releaseWebView() {
        // Clients and bridges are detached before pause, stop and destroy so the torn-down view
        // sends no further callbacks here; clearing callback means a result arriving afterwards
        // reports to no one. With no view this is a no-op.
        if (webView != null) {
            if (bridgeManager != null) {
                bridgeManager.unregisterAll(webView);
            }

            webView.removeJavascriptInterface("appJavaHandler");
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.onPause();
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
            currentUrl = "";
            callback = null;
        }
    }

    private ProberBundle getBundle(VideoSource source) {
        ProberBundle bundle = bundles.get(source);
        if (bundle != null) {
            return bundle;
        }

        // A creation failure, for example createProber throwing IllegalStateException for an
        // unregistered source, returns null without caching anything, so the next call tries
        // again. The parser is built with the bridgeManager current at that moment and reused by
        // later loads.
        try {
            UrlProber prober = ProberRegistry.getInstance().createProber(appContext, videoSource);
            PageLoadHook parser = ProberRegistry.getInstance().createParser(appContext.getApplicationContext(),
                    videoSource, bridgeManager);
            bundle = new ProberBundle(prober, parser);
            bundles.put(source, bundle);

            return bundle;

        } catch (Exception e) {
            return null;
        }
    }

    static class ProberBundle {
        public ProberBundle(UrlProber prober, PageLoadHook parser) {
            this.prober = prober;
            this.parser = parser;
        }

        UrlProber prober;
        PageLoadHook parser;
    }

    private void resolveCached(String cachedURL) {
        String url = null;
        ProbeResult pr = infoCache.get(cachedURL);
        // Only a non-none, usable result counts as success and always reports index 0; anything
        // else, including no entry at all, becomes onError(-1).
        boolean bValid = !ProbeResult.isNone(pr) && pr.isUsable();
        int index = -1;
        if (bValid) {
            url = pr.meta.resultUrl;
            index = 0;
        }

        deliverResult(url, index);
    }

    private void runParser(WebView view, int index) {
        // Exceptions from bundle creation or the hook are logged and swallowed, so a failing
        // parser cannot break the WebView callback that called runParser.
        try {
            ProberBundle bundle = getBundle(videoSource);
            PageLoadHook parser = bundle == null ? null : bundle.parser;
            if (parser == null) {
                return;
            }

            if (!TextUtils.isEmpty(view.getUrl())) {
                parser.onPageLoad(view, view.getUrl(), 0);
            }

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 在主线程上用新的 WebView 加载 url，解析结果通过 callback 返回
     */
    public void load(final String url, FetchCallback callback) {
        // All work runs in a posted task so the WebView is created and driven on the main thread.
        // A null callback leaves the field null, because releaseWebView has just cleared it, so
        // such a load reports to no one.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseWebView();
                initWebView();
                pageLoaded = false;

                currentUrl = url;
                // The source is guessed from the start URL here and guessed again in
                // onLoadResource whenever the page URL changes.
                videoSource = VideoSource.guessSourceFromURLBySuffix(url);
                if (callback != null) {
                    VideoFetchHelper.this.callback = callback;
                }
                webView.loadUrl(url);
            }
        });
    }

    // 在主线程上释放 WebView
    public void releaseLater() {
        // The view is captured now; when the task runs it releases only if webView is still that
        // view, which is how a view from a newer load() survives.
        final WebView view = webView;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView == view) releaseWebView();
            }
        });
    }

    public void initWebView() {
        webView = new WebView(appContext);
        // chromeClient is a field initialised when the helper is constructed, so it is already set
        // by the time this runs.
        activeChromeClient = chromeClient;
        // The view is not attached to any window here, so measure and layout give it a fixed
        // 600x400 size to lay pages out against.
        webView.measure(600, 400);
        webView.layout(0, 0, 600, 400);

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Each WebView gets a fresh bridge manager, and jsResultListener receives the JS results.
        bridgeManager = JsBridgeManager.create();
        bridgeManager.injectAll(webView, jsResultListener);

        webView.setWebChromeClient(activeChromeClient);
        webView.setWebViewClient(new FetchWebViewClient());

        // setupJsBridge must come after webView is assigned, because it registers on and loads
        // into that view.
        setupJsBridge();
    }

    public interface FetchCallback {
        void onSuccess(String resultUrl);

        void onError(int errCode);
    }

    private class FetchWebViewClient extends WebViewClient {
        /**
         * Whether each loaded resource URL should still be probed; it is recomputed on every page
         * URL change and switched off once a result is found.
         */
        boolean needsProbe = true;

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form resubmission is always accepted, so POST reloads go ahead without asking.
            resend.sendToTarget();
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Runs for every resource the page requests, so the page-change branch below fires on
            // the first resource seen after the page URL moves away from lastUrl.
            boolean urlChanged = isUrlChanged(view);
            if (urlChanged) {
                // 页面地址变化时根据新地址重新判断视频来源，并先查缓存
                recordUrl(view);
                videoSource = VideoSource.guessSourceFromURLBySuffix(lastUrl);
                // From here urlChanged means the page changed and its source is known, which gates
                // the page-URL probe below.
                urlChanged = videoSource != VideoSource.unknown;

                needsProbe = (videoSource != VideoSource.unknown);
                ProbeResult parseResult = infoCache.get(lastUrl);
                if (parseResult != null) {
                    // A cached entry for the page turns probing off unless that entry is none.
                    needsProbe = (ProbeResult.isNone(parseResult));
                    if (parseResult.isSuccess()) {
                        notifyResult(true);
                    }
                }
            }

            ProberBundle bundle = getBundle(videoSource);
            UrlProber prober = bundle != null ? bundle.prober : null;
            // Without a bundle or prober for the source, nothing more is done for this resource.
            if (prober == null) {
                return;
            }

            ProbeResult parseResult = null;
            if (urlChanged) {
                String pageUrl = view.getUrl();
                parseResult = infoCache.get(pageUrl);

                // On a page change the page URL itself is probed once unless already cached; a
                // none result or an exception stores nothing and leaves needsProbe as set above,
                // so individual resources are tried next.
                if (ProbeResult.isNone(parseResult)) {
                    try {
                        parseResult = prober.probe(pageUrl);
                    } catch (Exception e) {
                        parseResult = null;
                        Logger.e(e);
                    }

                    if (!ProbeResult.isNone(parseResult)) {
                        infoCache.put(pageUrl, view.getTitle(), parseResult);
                        needsProbe = false;

                        if (parseResult.isSuccess()) {
                            notifyResult(true);
                        }
                    }
                } else {
                    needsProbe = false;
                    if (parseResult.isSuccess()) {
                        notifyResult(true);
                    }
                }

            }

            // Each resource URL is probed while needsProbe holds, and the result is stored under
            // the page URL, not the resource URL. Example: page P loads resources A then B; if
            // probing A succeeds and the result is not consumed, needsProbe turns false and B is
            // never probed; if it is consumed, B is probed too.
            if (needsProbe) {
                parseResult = null;
                try {
                    parseResult = prober.probe(url);
                } catch (Exception e) {
                    Logger.e(e);
                }

                if (!ProbeResult.isNone(parseResult)) {
                    infoCache.put(view.getUrl(), view.getTitle(), parseResult);

                    if (parseResult.isSuccess()) {
                        if (!parseResult.consumed) {
                            needsProbe = false;
                        }
                        notifyResult(true);
                    }
                }
            }
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            // about:blank loads are ignored so they neither set pageLoaded nor report anything.
            if ("about:blank".equals(url)) {
                return;
            }

            pageLoaded = true;
            ProbeResult info = infoCache.get(url);

            if (info != null && info.isUsable()) {
                notifyResult(true);

            } else if (info != null && info.isPending()) {
                // A pending result starts the parser in a later main-thread task, after this
                // callback has returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runParser(view, info.index);
                    }
                });
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap icon) {
            super.onPageStarted(webView, url, icon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // When the failing URL is the one passed to load(), lastUrl is pointed at it; an error
            // is reported in every case, ending in onError(-1).
            if (failingUrl.equals(currentUrl)) {
                lastUrl = currentUrl;
            }
            notifyResult(false);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returning null lets the WebView fetch every request itself.
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logf("VideoFetchHelper", "shouldOverrideUrlLoading url=%s", url);

            final String apkExtension = "apk";
            // Navigation is handled entirely here and true is always returned: http(s) URLs with
            // an apk extension are dropped, other http(s) URLs and about:blank are loaded into the
            // same view with loadUrl, and any other scheme is dropped. For example, a URL ending
            // in /file.apk gives ext apk, so nothing loads.
            String lowerUrl = url.toLowerCase();

            boolean http = lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://");
            if (http) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(lowerUrl);
                if (apkExtension.equals(ext)) {
                    return true;

                } else {
                    view.loadUrl(url);
                }

            } else if ("about:blank".equals(lowerUrl)) {
                view.loadUrl(url);
                return true;

            } else {
                return true;
            }

            return true;
        }
    }

    /**
     * Last progress value seen, so repeated reports of the same value are ignored.
     */
    int lastProgress = -1;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (lastProgress == newProgress || webView == null) {
                return;
            }
            lastProgress = newProgress;

            String url;
            // At 100 percent a pending result for the page URL starts the parser; onPageFinished,
            // onReceivedTitle and the JS onLoad bridge are the other triggers.
            if (newProgress == 100) {
                url = view.getUrl();
                ProbeResult info = infoCache.get(url);
                if (info != null && info.isPending()) {
                    runParser(view, info.index);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles received before onPageFinished are ignored.
            if (!pageLoaded) {
                return;
            }

            String url = view.getUrl();
            ProbeResult info = infoCache.get(url);
            if (info != null && info.isPending()) {
                runParser(view, info.index);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            // Returning false leaves prompt() to the WebView's default handling.
            return false;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    };
}
