/*
 * Tests login under Robolectric against the shared stub backend. Each test opens the login screen
 * through the splash screen's Get started button and drives it with the Ui helpers, which type,
 * click and build the activity a screen starts. Each test makes its own member, and results are
 * read back from MemberPreference and the stored screen state.
 */
package com.obdaren.account;

import android.app.Application;

import com.obdaren.R;
import com.obdaren.activities.LoginActivity;
import com.obdaren.activities.PhotoAlbumActivity;
import com.obdaren.activities.SignUpActivity;
import com.obdaren.activities.SplashActivity;
import com.obdaren.activities.VerificationActivity;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static com.obdaren.account.Ui.awaitDialogMessage;
import static com.obdaren.account.Ui.click;
import static com.obdaren.account.Ui.currentScreen;
import static com.obdaren.account.Ui.error;
import static com.obdaren.account.Ui.follow;
import static com.obdaren.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start (splash) and log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static {
        // Started in the static initializer so the backend is running before the first test of the
        // class.
        Backend.server();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * follow builds the LoginActivity that Get started opens from the splash screen.
     */
    private static LoginActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.btn_get_start);
        return follow(splash, LoginActivity.class);
    }

    @Test
    public void launcherLeadsToLoginWhichOpensHomeAndIsResumedNextStart() {
        Store.Member m = Backend.member("login");
        LoginActivity login = openLogin();
        type(login, R.id.login_username_edittext, m.username);
        type(login, R.id.login_password_edittext, "secret1");
        click(login, R.id.login_login_button);

        // A good login opens the album home, saves the member id and marks the stored screen as
        // finished.
        follow(login, PhotoAlbumActivity.class);
        assertEquals(m.id, MemberPreference.getMemberId(app));
        assertEquals("finished", currentScreen());

        // A second splash screen reads that saved state, so Get started now opens the album
        // instead of login.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(again, R.id.btn_get_start);
        assertEquals(PhotoAlbumActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        Store.Member m = Backend.member("wrong");
        LoginActivity login = openLogin();
        // Validation goes field by field: an empty form flags only the username, and once it is
        // filled its error clears and the password is flagged.
        click(login, R.id.login_login_button);
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.login_username_text_input_layout));

        type(login, R.id.login_username_edittext, m.username);
        click(login, R.id.login_login_button);
        assertNull(error(login, R.id.login_username_text_input_layout));
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.login_password_text_input_layout));

        // With both fields filled the request reaches the server; the wrong password gives an
        // error dialog, starts nothing and saves no member.
        type(login, R.id.login_password_edittext, "not-the-password");
        click(login, R.id.login_login_button);
        assertEquals("The username or password is incorrect.", awaitDialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(MemberPreference.getMember(app));
    }

    @Test
    public void unverifiedMemberIsSentToVerification() {
        Store.Member m = Backend.member("unverified");
        // Written under the store's lock like the other store changes in these tests; status 0
        // marks the member unverified, so login sends it to verification.
        synchronized (Backend.store()) {
            m.verification_status = 0;
        }
        LoginActivity login = openLogin();
        type(login, R.id.login_username_edittext, m.username);
        type(login, R.id.login_password_edittext, "secret1");
        click(login, R.id.login_login_button);

        follow(login, VerificationActivity.class);
        assertEquals("verification", currentScreen());
    }

    @Test
    public void forgotPasswordSendsTheEmailAndSignUpLinkOpensSignUp() {
        Store.Member m = Backend.member("forgot");
        LoginActivity login = openLogin();
        click(login, R.id.login_forgot_password_link);
        // The forgot link opens a dialog; the latest dialog is that one, and its positive button
        // sends the email entered.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.forgot_password_email_edittext)).setText(m.email);
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("We have e-mailed your password reset link.", awaitDialogMessage());

        // The sign-up link opens SignUpActivity and finishes login.
        click(login, R.id.login_signup_link);
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
