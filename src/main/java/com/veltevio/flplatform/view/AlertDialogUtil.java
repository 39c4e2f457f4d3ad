/*
 * Builds and shows a one-button alert dialog in a single call.
 */
package com.veltevio.flplatform.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogUtil {

    /**
     * Shows a dialog with one button, which calls the listener.
     */
    public static AlertDialog popTipsDialog(Activity activity, String title, String message, String button,
                                            boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .setCancelable(cancelable)
                .create();
        // The dialog is shown before it is returned. With cancelable false, back and outside taps
        // leave it open, and only the button closes it.
        dialog.show();
        return dialog;
    }
}
