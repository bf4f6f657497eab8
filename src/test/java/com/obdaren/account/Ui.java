/*
 * Holds the steps the account tests share: typing into and clicking views by id, and reading a
 * TextInputLayout error. It also waits for the activity a screen started and launches it, reaches
 * the home screen from the splash screen, and waits for a message dialog. All waiting goes through
 * Backend.await with a condition, and awaitStarted is the wait that follow and fromHomeMenu build
 * on. Screen state is read and written through the "current_screen" key of the screen preference.
 */
package com.obdaren.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.PhotoAlbumActivity;
import com.obdaren.activities.SplashActivity;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.testing.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the account tests. */
final class Ui {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Ui() {
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static CharSequence error(Activity a, int textInputLayoutId) {
        // Returns null when the layout shows no error, which tests use to assert that an error has
        // cleared.
        return ((TextInputLayout) a.findViewById(textInputLayoutId)).getError();
    }

    /** Waits until from has started an activity, checks its class and starts it for real. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The started intent is checked by class name, then a real activity is built from that
        // same intent so its extras reach the new screen.
        Intent next = awaitStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens the home screen from the launcher for a member saved as logged in and onboarded. */
    static PhotoAlbumActivity home() {
        // Saving "finished" as the current screen is what sends the splash button to the home
        // screen; the caller must already have saved a logged-in member.
        ScreenPreference.getScreenStatePrefForEdit(RuntimeEnvironment.getApplication()).putString("current_screen", "finished").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.btn_get_start);
        return follow(splash, PhotoAlbumActivity.class);
    }

    /** Picks a home menu item and starts the screen it opens. */
    static <T extends Activity> ActivityController<T> fromHomeMenu(int itemId, Class<T> type) {
        PhotoAlbumActivity home = home();
        // Clicks the item on the home activity's options menu; returns the controller rather than
        // the activity so callers can drive later lifecycle steps.
        shadowOf(home).clickMenuItem(itemId);
        Intent next = awaitStarted(home);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    static Intent awaitStarted(Activity from) {
        // The one-element array lets the lambda keep the intent it read, because
        // getNextStartedActivity removes the intent it returns and a later read would miss it.
        Intent[] next = new Intent[1];
        Backend.await("no activity started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a showing dialog with a message and returns the message. */
    static String awaitDialogMessage() {
        Backend.await("no message dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Progress dialogs are skipped so a loading spinner shown during a request isn't taken
            // for the reply; the message view must exist and be visible.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && d.findViewById(android.R.id.message).isShown();
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    static String currentScreen() {
        // Returns "" when no screen state has been saved.
        return ScreenPreference.getScreenStatePref(RuntimeEnvironment.getApplication()).getString("current_screen", "");
    }
}
