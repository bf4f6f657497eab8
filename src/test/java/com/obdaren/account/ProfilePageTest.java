/*
 * Tests the member's own profile page from the home menu. setUp saves a logged-in fresh member,
 * and the page title is read from its collapsing toolbar. The edit-profile and change-password
 * actions are driven through the menu and checked on the server-side member.
 */
package com.obdaren.account;

import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.ShowProfileActivity;
import com.obdaren.activities.UserProfileActivity;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static com.obdaren.account.Ui.click;
import static com.obdaren.account.Ui.follow;
import static com.obdaren.account.Ui.fromHomeMenu;
import static com.obdaren.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's own profile page (home menu): name and photo, edit profile, change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {

    static {
        Backend.server();
    }

    private Application app;
    private Store.Member me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("page");
        MemberPreference.saveMember(app, Backend.login(me));
    }

    private static String title(UserProfileActivity p) {
        // String.valueOf turns a missing title into the text "null", so a compare fails plainly
        // instead of throwing.
        return String.valueOf(((CollapsingToolbarLayout) p.findViewById(R.id.main_collapsing)).getTitle());
    }

    @Test
    public void editProfileLoadsSavesAndThePageShowsTheNewName() {
        ActivityController<UserProfileActivity> page = fromHomeMenu(R.id.menu_photo_album_user_profile, UserProfileActivity.class);
        assertEquals(me.username, title(page.get()));

        shadowOf(page.get()).clickMenuItem(R.id.menu_edit_profile);
        ShowProfileActivity edit = follow(page.get(), ShowProfileActivity.class);
        EditText email = edit.findViewById(R.id.show_profile_email_edittext);
        // The editor loads the profile first; waiting for the email to appear keeps the typed
        // values from being entered before that load fills the form.
        Backend.await(() -> me.email.equals(email.getText().toString()));
        type(edit, R.id.show_profile_name_edittext, "Kofi Boateng");
        type(edit, R.id.show_profile_location_edittext, "Kumasi");
        // The birthday is typed as text in day-month-year form rather than picked.
        type(edit, R.id.show_profile_birthday_edittext, "1-2-1990");
        click(edit, R.id.show_profile_male_radio_button);
        click(edit, R.id.show_profile_save_button);
        // The editor finishes once the save is done, so the server-side member can be read next.
        Backend.await(edit::isFinishing);

        assertEquals("Kofi Boateng", me.name);
        assertEquals("Kumasi", me.location);
        // Pausing and resuming the page makes it show the new name in its title.
        page.pause().resume();
        assertEquals("Kofi Boateng", title(page.get()));
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordThenChangesIt() {
        ActivityController<UserProfileActivity> page = fromHomeMenu(R.id.menu_photo_album_user_profile, UserProfileActivity.class);
        // A wrong old password gives the Error heading and message and leaves the password as it
        // was.
        assertEquals("Error", changePassword(page.get(), "wrong-old"));
        assertEquals("The old password is incorrect.", statusMessage());
        assertEquals("secret1", me.password);

        // The dialog is opened again from the menu; with the right old password the heading is the
        // changed-password text and the server holds newpass1.
        assertEquals(page.get().getString(R.string.password_changed_string), changePassword(page.get(), "secret1"));
        assertEquals("newpass1", me.password);
    }

    /** Fills the change-password dialog and returns the result heading. */
    private static String changePassword(UserProfileActivity page, String oldPassword) {
        shadowOf(page).clickMenuItem(R.id.menu_change_password);
        // The latest dialog is the one the menu item just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.change_password_old_password_edittext)).setText(oldPassword);
        ((EditText) d.findViewById(R.id.change_password_new_password_edittext)).setText("newpass1");
        ((EditText) d.findViewById(R.id.change_password_confirm_password_edittext)).setText("newpass1");
        d.findViewById(R.id.change_password_button).performClick();
        // The result card turns visible when the reply is shown, and the dialog stays open so its
        // heading and message can be read.
        Backend.await(() -> d.findViewById(R.id.change_password_sub_card_view).getVisibility() == View.VISIBLE);
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.change_password_heading)).getText().toString();
    }

    private static String statusMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.change_password_success)).getText().toString();
    }
}
