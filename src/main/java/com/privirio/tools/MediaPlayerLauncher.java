package com.privirio.tools;

import android.app.Activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.MusicActivity;
import tv.danmaku.ijk.media.player.VideoActivity;

/**
 * Opens downloaded files in the app's players: the list of paths of one kind and the index of the
 * one to play first. A chosen file that is no longer there throws FileNotFoundException, which
 * the callers answer by telling the user and dropping the download's record.
 */
public class MediaPlayerLauncher {

    public static void playAudio(Activity activity, ArrayList<String> paths, int index) throws IOException {
        // Checked first, so no player is started for a missing file.
        checkExists(paths, index);
        MusicActivity.intentTo(activity, paths, index);
    }

    public static void playVideo(Activity activity, ArrayList<String> paths, int index) throws IOException {
        checkExists(paths, index);
        VideoActivity.intentTo(activity, paths, index);
    }

    private static void checkExists(ArrayList<String> paths, int index) throws FileNotFoundException {
        // A negative index skips the check and is passed to the player as it is; an index past the
        // end throws IndexOutOfBoundsException.
        if (index >= 0 && !new File(paths.get(index)).exists()) {
            throw new FileNotFoundException(paths.get(index));
        }
    }
}
