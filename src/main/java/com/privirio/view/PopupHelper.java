package com.privirio.view;

import android.widget.PopupWindow;

public class PopupHelper {

    /**
     * Shared across the whole process; only one tracked popup at a time.
     */
    private static PopupWindow popupWindow;

    /**
     * Tracks the popup just shown, so that dismissPopup can close it.
     */
    public static void setPopupWindow(PopupWindow window) {
        popupWindow = window;
    }

    public static void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                // Cleared only after a successful dismiss, so a popup that is not showing stays
                // referenced.
                popupWindow = null;
            }
        } catch (Exception e) {
        }
    }


}
