/*
 * Builds and shows an alert dialog in the player's dialog theme, either from string resource ids
 * or from text. The id overload only turns ids into text and hands off to the text overload, which
 * sets the title and message, adds whichever buttons have text, shows the dialog, then applies
 * system UI flags to its window on newer API levels.
 */
package tv.danmaku.ijk.media.player.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import tv.danmaku.ijk.media.player.R;

public class PlayerDialogUtils {
    protected static final int FULLSCREEN_FLAGS = 0x1002;

    /**
     * An id of zero or less becomes null text, so that title or message is left unset and that
     * button is left out.
     */
    public static Dialog showDialog(Context context, int titleResid, int messageResid, int positiveResid, int negativeResid, DialogInterface.OnClickListener listener) {
        Resources r = context.getResources();

        return showDialog(
                context,
                titleResid > 0 ? r.getText(titleResid) : null,
                messageResid > 0 ? r.getText(messageResid) : null,
                positiveResid > 0 ? r.getText(positiveResid) : null,
                negativeResid > 0 ? r.getText(negativeResid) : null,
                listener
        );
    }

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveButton, CharSequence negativeButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PlayerDialogAlertTheme);
        builder.setTitle(title);
        builder.setMessage(message);

        // Null or empty text leaves the button out. Both buttons share one listener, which tells
        // them apart by the `which` argument it receives.
        if (!TextUtils.isEmpty(positiveButton)) {
            builder.setPositiveButton(positiveButton, listener);
        }

        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton, listener);
        }

        // `show()` creates and displays the dialog, so the window used below is only reached after
        // this call.
        Dialog dialog = builder.show();

        // `setSystemUiVisibility` on the decor view only runs on KitKat or later. It hides system
        // bars while the dialog covers a full-screen player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }

        return dialog;
    }
}
