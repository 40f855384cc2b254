/*
 * Shows a two-button message dialog through one shared instance and runs the callback for the
 * button the user picks. Either callback may be null, and then that button only closes the dialog.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.tormero.babytracker.R;

public class ConfirmDialog {
    public static ConfirmDialog instance = new ConfirmDialog();

    public static ConfirmDialog getInstance() {
        return instance;
    }

    public void show(Activity activity, String message, Runnable onConfirm, Runnable onCancel) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.supads_string_confirm, (d, w) -> {
                    if (onConfirm != null) onConfirm.run();
                })
                .setNegativeButton(R.string.supads_string_cancel, (d, w) -> {
                    if (onCancel != null) onCancel.run();
                }).show();
    }
}
