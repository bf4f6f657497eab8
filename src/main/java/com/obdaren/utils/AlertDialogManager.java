package com.obdaren.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows a plain alert with a title, a message (may be null) and an OK button.
 */
public class AlertDialogManager {

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
