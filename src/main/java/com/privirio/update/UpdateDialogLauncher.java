/*
 * Turns a new-version callback, arriving on any thread, into a message on the main looper. The
 * handler of that message then starts UpdateDialogActivity with the version info as an extra.
 */
package com.privirio.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privirio.common.AppContext;

public class UpdateDialogLauncher implements UpdateListener {

    private Handler handler = new UpdateHandler(Looper.getMainLooper());

    private class UpdateHandler extends Handler {

        private UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showUpdateDialog((VersionInfo) msg.obj);
            }
        }
    }

    private void showUpdateDialog(VersionInfo versionInfo) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        // Lets the start succeed from a non-activity context such as the application context. When
        // no context is available, the dialog is skipped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_data", versionInfo);
        context.startActivity(intent);
    }

    @Override
    public void onNewVersion(VersionInfo versionInfo) {
        // Code 1 is the only message the handler acts on.
        Message msg = handler.obtainMessage(1, versionInfo);
        handler.sendMessage(msg);
    }
}
