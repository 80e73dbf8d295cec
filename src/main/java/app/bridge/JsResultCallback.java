/*
 * Receives a probe outcome for a URL; a null result marks a failed probe.
 */
package app.bridge;

public interface JsResultCallback {
  void onResult(String url, String resultJson);
}
