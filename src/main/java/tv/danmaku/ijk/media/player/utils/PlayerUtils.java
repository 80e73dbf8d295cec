package tv.danmaku.ijk.media.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import tv.danmaku.ijk.media.player.R;

/**
 * Helpers of the players: the intent that opens a file in another app, the activity behind a
 * context, dp to pixels, the system auto-rotate setting and the default album picture.
 */
public class PlayerUtils {

    /**
     * A VIEW intent for the file, typed by its extension ("video/*" when the extension is not
     * known), for handing it to another player through the app's FileProvider.
     */
    public static Intent getPlayByIntent(Context context, File file) {
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(VideoPropertyUtil.getExtensionFromUrl(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the FileProvider declared as package name + ".fileprovider".
        // getUriForFile throws IllegalArgumentException for a file outside that provider's paths.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                TextUtils.isEmpty(type) ? "video/*" : type);
        // Without this grant the receiving app cannot open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The activity the context is or wraps, or null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            // Unwraps wrappers one level at a time, for example a ContextThemeWrapper around an
            // Activity. The application context ends with null.
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whether the system setting lets the screen turn with the device.
     */
    public static boolean isAutoRotate(Context context) {
        // A missing setting reads as 0, so auto-rotate counts as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The picture shown for a song that has none of its own.
     */
    public static Bitmap songArt(Context context) {
        // The picture is decoded anew on every call.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_song_art);
    }
}
