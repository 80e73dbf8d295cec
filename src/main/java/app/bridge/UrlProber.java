/*
 * Probes one URL and reports the outcome as a ProbeResult.
 */
package app.bridge;

public interface UrlProber {
  ProbeResult probe(String url);
}
