/*
 * Outcome of probing a URL: an integer status plus optional video metadata, with a shared NONE
 * value for status 0. Status 2 carries metadata, status 3 is pending with a row index, and status
 * 4 also counts as usable.
 */
package app.bridge;

import com.briteria.wink.util.Comparisons;

public class ProbeResult implements Comparable<ProbeResult> {
  public static final ProbeResult NONE = new ProbeResult(0, null);
  public boolean consumed = false;
  public final int status;
  public final VideoInfo meta;
  public int index;

  ProbeResult(int status, VideoInfo meta) {
    this.status = status;
    this.meta = meta;
  }

  public static boolean isNone(ProbeResult result) {
    return null == result || result == NONE;
  }
  public static ProbeResult withIndex(VideoInfo meta, int index) {
    ProbeResult r = new ProbeResult(3, meta);
    r.index = index;
    return r;
  }
  public static ProbeResult withMeta(VideoInfo meta) {
    return new ProbeResult(2, meta);
  }

  /**
   * A null argument sorts below this one; otherwise only status decides the order.
   */
  @Override
  public int compareTo(ProbeResult another) {
    if (null == another) return 1;
    return Comparisons.compareIntToLong(status, another.status);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || ProbeResult.class != o.getClass()) return false;

    ProbeResult that = (ProbeResult) o;

    return status == that.status;
  }

  @Override
  public int hashCode() {
    return status;
  }

  public boolean isSuccess() {
    // Status 2 alone is not enough: the metadata must be present and not a placeholder.
    return status == 2 && !VideoInfo.isNullOrPlaceholder(meta);
  }
  public boolean isUsable() {
    return (status == 2 || status == 4) && !VideoInfo.isNullOrPlaceholder(meta);
  }
  public boolean isPending() {
    return status == 3;
  }
  @Override
  public String toString() {
    return "ProbeResult{" +
        "meta=" + meta +
        ", status=" + status +
        '}';
  }
}
