/*
 * Opens the screen-state SharedPreferences file, either for reading or for editing.
 */
package com.obdaren.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers under "current_screen" (Fields.CURRENT_SCREEN) the screen a later start resumes in.
 */
public class ScreenPreference {

    private static final String PREF_NAME = "screen_preference";

    public static SharedPreferences getScreenStatePref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getScreenStatePrefForEdit(Context context) {
        // Each call returns a new editor, whose changes stay unsaved until the caller applies or
        // commits it.
        return getScreenStatePref(context).edit();
    }
}
