package tv.danmaku.ijk.media.player.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file, or of everything in a folder, as text for people to read.
 */
public class FileSizeUtil {

    /**
     * 2048 gives "2.00KB"; a path that does not exist gives "0B".
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        // A missing path is not a directory and has length 0.
        long size = file.isDirectory() ? getFolderSize(file) : file.length();
        return formatFileSize(size);
    }

    private static long getFolderSize(File folder) {
        long size = 0;
        // listFiles gives null for a folder that cannot be read; it then counts as 0.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each unit is 1024 of the one before, so 1536 gives "1.50KB". Anything from 1024 MB up is
        // shown in GB. DecimalFormat uses the default locale, so the separator can be a comma.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
