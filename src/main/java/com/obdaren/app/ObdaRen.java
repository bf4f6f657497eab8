/*
 * Holds app-wide constants, process-wide mutable state and small UI helpers. The permission arrays
 * each hold one permission string in the array form that runtime permission requests take. The
 * static flags, cartStatus and albumId are plain unsynchronized fields that any caller can read or
 * write, and they return to their initial values when the process restarts. The message helpers
 * show toasts centred on screen or a snackbar whose action opens Wi-Fi settings.
 */
package com.obdaren.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.utils.Font;

public class ObdaRen {

    public static final int NUMBER_OF_IMAGE_TO_PICK = 10;

    public static final String TAG = "Daily Studio";

    public static final String[] PERMISSIONS_READ_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSIONS_READ_CONTACT = {
            Manifest.permission.READ_CONTACTS
    };

    public static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    public static boolean isFinishAll = false;

    public static boolean isAlbumUpdated = false;

    /**
     * Starts at -1 until some caller assigns it.
     */
    public static int cartStatus = -1;

    public static boolean isCartUpdated = false;

    public static boolean isAlbumCreated = false;

    public static int albumId = 0;

    /**
     * Album ID
     */

    public static void setAlbumId(int id) {
        // Overwrites the single shared value, so the last caller to set it wins for every reader.
        albumId = id;
    }

    public static int getAlbumId() {
        return albumId;
    }

    /*
     *Reading title font
     * */
    public static Typeface getTitleFont(Activity mContext) {
        // Loads the font through Font using the given activity as context.
        Typeface typeface = Font.getFontBariolRegular(mContext);
        return typeface;

    }

    public static void addingCartAlert(Activity mContext) {
        Toast toast = Toast.makeText(mContext, "Adding Photo to cart.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastCenter(Activity mContext, String toastMessage) {
        Toast toast = Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void noInternetConnectionToast(Context mContext) {
        // Uses a short duration, unlike toastCenter, which uses a long one.
        Toast toast = Toast.makeText(mContext, R.string.string_internet_connection_message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void noInternetSnackBar(final Activity mContext, View view) {
        // The view serves as the anchor from which Snackbar finds a parent to show in.
        Snackbar.make(view, R.string.string_internet_connection_title, Snackbar.LENGTH_LONG)
                .setAction(
                        R.string.action_settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The action launches the system Wi-Fi settings screen from the
                                // given activity.
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        }).show();
    }


}
