/*
 * Dialog base that reports confirm and dismiss to a DialogListener. A confirm click reports
 * onConfirm then onDismiss; a cancel click reports only onDismiss.
 */
package com.privirio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.privirio.app.R;

public class ActionDialog extends Dialog implements View.OnClickListener {
    private DialogListener listener;

    public interface DialogListener {
        void onConfirm();

        void onDismiss();
    }

    /**
     * The callback runs before dismiss(), so the listener sees the dialog still showing.
     */
    public void dismissWithCallback() {
        if (listener != null) {
            listener.onDismiss();
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids other than the two buttons reach the return and leave the dialog open.
        if (id != R.id.dialog_cancel_btn) {
            if (id != R.id.dialog_confirm_btn) {
                return;
            }
            if (listener != null) {
                listener.onConfirm();
            }
        }
        dismissWithCallback();
    }

    protected ActionDialog(Context context, DialogListener listener) {
        super(context);
        this.listener = listener;
    }
}
