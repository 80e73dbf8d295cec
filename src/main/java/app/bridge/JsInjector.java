/*
 * Loads a script by name, either from an asset folder or from a zip asset unpacked into a private
 * directory, and injects it into a WebView page through a javascript: URL. A static state, set
 * once by prepareCache, picks the source for every later load. A stored hash of the zip skips
 * unpacking when the asset is unchanged. Each instance caches the first script it loaded and, when
 * a bridge name is set, makes the page call that bridge's injectSuccess after inserting the
 * script.
 */
package app.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.privirio.tools.AssetUtils;
import com.privirio.tools.FileUtils;
import com.privirio.tools.HashUtils;
import com.privirio.tools.PrefUtils;
import com.privirio.tools.StreamUtils;
import com.privirio.tools.UrlCodec;
import com.briteria.wink.util.CursorUtils;

import app.base.log.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JsInjector implements PageLoadHook {
  private static volatile int cacheState = 0; // 0: not prepared, 1: assets, 2 data.dat
  private String cachedScript = null;
  private String bridgeName = null;
  private String nonce;

  /**
   * State stays 0 when neither asset exists or unpacking fails, so loadScript returns null and the
   * next call tries again.
   */
  private static void prepareCache(Context c) {
    if (isCacheReady()) return;
    if (AssetUtils.hasDirectory(c, "js")) {
      cacheState = 1;
    } else if (AssetUtils.hasFile(c, "data.dat")) {
      try {
        unzipIfChanged(c);
        cacheState = 2;
      } catch (IOException e) {
        Logger.e(e);
      }
    }
  }
  private static boolean isCacheReady() {
    return cacheState != 0;
  }
  /**
   * The hash is stored only after unzipTo returns, so an unpack that throws is repeated on the
   * next attempt.
   */
  private static void unzipIfChanged(Context c) throws IOException {
    String hashKey = "zip_cache_hash";
    String localHash = PrefUtils.getString(c, hashKey, null);
    byte[] raw = AssetUtils.readBytes(c, "data.dat");
    String assetHash = HashUtils.hash(UrlCodec.encode(raw));
    if (assetHash.equals(localHash)) {
      return;
    }
    unzipTo(c, raw);
    PrefUtils.putString(c, hashKey, assetHash);
  }
  private static String readCachedFile(Context c, String path, String charset) throws IOException {
    // Same private directory that unzipTo fills; path is relative to it.
    File d = c.getDir("jscache", Context.MODE_PRIVATE);
    File f = new File(d, path);
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(f);
      return StreamUtils.readToString(fin, charset);
    } finally {
      CursorUtils.closeQuietly(fin);
    }
  }

  /**
   * State 1 reads js/<name> from assets and state 2 reads <name> from the unpacked directory;
   * otherwise the result is null.
   */
  public static String loadScript(Context c, String name) throws IOException {
    prepareCache(c);
    return cacheState == 1 ? AssetUtils.readText(c, "js" + File.separator + name, "utf-8") :
        cacheState == 2 ? readCachedFile(c, name, "utf-8") : null;
  }
  static void unzipTo(Context c, byte[] raw) throws IOException {
    // One 8192-byte buffer serves as both the copy buffer and the output stream's buffer size.
    byte[] data = new byte[8192];
    File dir = c.getDir("jscache", Context.MODE_PRIVATE);
    InputStream rawIn = new ByteArrayInputStream(raw);
    ZipInputStream zis = null;
    try {
      zis = new ZipInputStream(rawIn);
      ZipEntry ze = zis.getNextEntry();
      OutputStream fos = null;
      while (ze != null) {
        if (ze.isDirectory()) {
          FileUtils.ensureDir(new File(dir, ze.getName()));
        } else {
          File f = new File(dir, ze.getName());
          FileUtils.ensureDir(f.getParentFile());
          try {
            // Opened without append, so each unpacked file replaces any earlier copy.
            fos = new BufferedOutputStream(new FileOutputStream(f, false), data.length);
            int count;
            while ((count = zis.read(data, 0, data.length)) != -1) {
              fos.write(data, 0, count);
            }
          } catch (IOException e) {
            Logger.e(e);
            throw e;
          } finally {
            CursorUtils.closeQuietly(fos);
          }
        }
        ze = zis.getNextEntry();
      }
    } finally {
      CursorUtils.closeQuietly(zis);
    }
  }

  @Override
  public void onPageLoad(WebView webView, String url, int pageState) {
  }

  public String getBridgeName() {
    return bridgeName;
  }

  /**
   * WebView calls belong on the UI thread. The script is placed inside a double-quoted string
   * literal, so it must already be escaped for that.
   */
  protected void injectScript(final WebView webview, String script) {
    Logger.i("JsProber", "injectJs->start");
    // The generated code inserts the script only when no element with the inject id exists or
    // probe_video is not yet a function, so repeated calls on one page add it once.
    String loadStr = "";
    // With a nonce set, the new script element carries it, so a page policy that demands nonces
    // still runs it.
    if (!TextUtils.isEmpty(nonce)) {
      loadStr = "var meta = document.createElement('meta'); meta.setAttribute('http-equiv', 'Content-Security-Policy');" +
          "meta.setAttribute('content', 'upgrade-insecure-requests');document.getElementsByTagName('head')[0].appendChild(meta);" +
          "var newscript = document.getElementById('tcl_inject_script');" +
          "if (newscript == null || newscript == undefined || typeof probe_video  !== 'function') {" +
          "var newscript = document.createElement('script');newscript.nonce='" + this.nonce + "';";
    } else {
      loadStr = "var meta = document.createElement('meta'); meta.setAttribute('http-equiv', 'Content-Security-Policy');" +
          "meta.setAttribute('content', 'upgrade-insecure-requests');document.getElementsByTagName('head')[0].appendChild(meta);" +
          "var newscript = document.getElementById('tcl_inject_script');" +
          "if (newscript == null || newscript == undefined || typeof probe_video  !== 'function') {" +
          "var newscript = document.createElement('script');";
    }
    loadStr += "newscript.id='tcl_inject_script';newscript.text=\"" + script + "\";document.body.appendChild(newscript);";
    if (!TextUtils.isEmpty(getBridgeName())) {
      // Where a JsBridge is exposed under this name, this reaches its injectSuccess, which passes
      // the page URL to onUrlReady.
      loadStr += "window." + getBridgeName() + ".injectSuccess(window.location.href);";
    }
    loadStr += "} else {" + "console.log('sdfsdf');}";
    webview.loadUrl("javascript: " + loadStr);
    Logger.i("WebView", "injectJs->end");
  }

  protected void injectFromAssets(Context context, WebView webview,
                                  String path) throws IOException {
    Logger.i("JsProber", "injectJs->Assets");
    String script = this.cachedScript;
    // The first non-empty script is kept for this instance, so later calls reuse it whatever path
    // they pass; an empty load injects nothing.
    if (TextUtils.isEmpty(script)) {
      script = loadScript(context, path);
      if (TextUtils.isEmpty(script)) return;
      this.cachedScript = script;
    }
    this.injectScript(webview, script);
  }

  public void setBridgeName(String bridgeName) {
    this.bridgeName = bridgeName;
  }
}
