package com.privirio.tools;

import android.app.Activity;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.MusicActivity;
import tv.danmaku.ijk.media.player.VideoActivity;

/**
 * Opens downloaded files in the app's players: the list of paths of one kind and the index of the
 * one to play first.
 */
public class MediaPlayerLauncher {

    public static void playAudio(Activity activity, ArrayList<String> paths, int index) {
        MusicActivity.intentTo(activity, paths, index);
    }

    public static void playVideo(Activity activity, ArrayList<String> paths, int index) {
        VideoActivity.intentTo(activity, paths, index);
    }
}
