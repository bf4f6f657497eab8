/*
 * Builds an explicit Intent aimed at PhotoPickerActivity and stores picker options as extras under
 * fixed string keys.
 */
package com.obdaren.imagelib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdaren.imagelib.PhotoPickerActivity;

public class PhotoPickerIntent extends Intent {

    private PhotoPickerIntent() {

    }

    /**
     * The only public constructor, so callers can only target PhotoPickerActivity; every other
     * constructor is private.
     */
    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    private PhotoPickerIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    private PhotoPickerIntent(Intent intent) {
        super(intent);
    }

    private PhotoPickerIntent(String action) {
        super(action);
    }

    private PhotoPickerIntent(String action, Uri uri) {
        super(action, uri);
    }

    /**
     * Each setter writes one extra, an int here and booleans in the two below; a receiver must
     * read the same key and type, and calling a setter twice keeps the last value.
     */
    public void setPhotoCount(int count) {
        putExtra("MAX_COUNT", count);
    }

    public void setShowCamera(boolean show) {
        putExtra("SHOW_CAMERA", show);
    }

    public void setShowGif(boolean show) {
        putExtra("SHOW_GIF", show);
    }
}
