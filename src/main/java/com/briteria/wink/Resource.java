package com.briteria.wink;

/**
 * Something the engine can download: a unique key, a title to show and the URL to fetch.
 */
public interface Resource {
    /**
     * Must be non-empty: stores reject a record without one, and DownloadInfo equality compares
     * only keys.
     */
    String getKey();

    String getTitle();

    String getUrl();
}
