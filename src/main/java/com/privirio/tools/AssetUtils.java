/*
 * Read helpers for files bundled in the app's assets. The existence checks report false instead of
 * throwing, and the readers return bytes or decoded text. Every opened stream is closed in a
 * finally block, whether the read succeeds or fails.
 */
package com.privirio.tools;

import android.content.Context;
import android.content.res.AssetManager;

import com.briteria.wink.util.CursorUtils;

import java.io.IOException;
import java.io.InputStream;

public final class AssetUtils {

    public static boolean hasDirectory(Context context, String assetFolderPath) {
        AssetManager am = context.getAssets();
        try {
            String[] listObj = am.list(assetFolderPath);
            // AssetManager.list returns an empty array for a plain file or an absent path, so only
            // a folder with entries counts.
            return listObj != null && listObj.length > 0;
        } catch (IOException e1) {
            return false;
        }
    }

    public static boolean hasFile(Context context, String filePath) {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            // Opening is the existence test; the stream is closed right after either outcome.
            inputStream = am.open(filePath);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            CursorUtils.closeQuietly(inputStream);
        }
    }

    public static byte[] readBytes(Context context, String filePath) throws IOException {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(filePath);
            // An IOException from opening or reading reaches the caller after the stream is
            // closed.
            return StreamUtils.readToBytes(inputStream);
        } finally {
            CursorUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Same as readBytes, but decodes with the given charset.
     */
    public static String readText(Context context, String assetPathWithFileName, String charset) throws IOException {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(assetPathWithFileName);
            return StreamUtils.readToString(inputStream, charset);
        } finally {
            CursorUtils.closeQuietly(inputStream);
        }
    }
}
