package com.privirio.tools;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {

    /**
     * Creates the folder and its missing parents; an existing folder is left as it is.
     */
    public static void ensureDir(File dir) {
        // exists is also true for a plain file, which is then left as it is.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
