/*
 * Callback through which UpdateManager hands over a version it judged newer than the running
 * build.
 */
package com.privirio.update;

public interface UpdateListener {
    void onNewVersion(VersionInfo pVersionInfo);
}
