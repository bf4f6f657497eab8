/*
 * Drives the sign-up screen end to end against the stub backend. Each test opens sign-up through
 * the login screen's link and fills the form with the Ui helpers. It then presses the sign-up
 * button and checks two things: which screen follows, and what the backend store and the member
 * preference now hold. Usernames, emails and contact numbers are built from the store's nextId, so
 * tests that share the one store don't collide on the same values.
 */
package com.obdaren.account;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.LoginActivity;
import com.obdaren.activities.MemberVerificationActivity;
import com.obdaren.activities.SignUpActivity;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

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

/** Sign up from the login screen's link. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    static {
        // Runs once when the class loads, before any test, so the backend server is obtained
        // before any activity sends a request.
        Backend.server();
    }

    private static SignUpActivity openSignUp() {
        // setup() takes the login activity through its full lifecycle, so its views and link
        // listener exist before the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_signup_link);
        // follow fails the test unless the login screen started the sign-up activity, then builds
        // that activity from the started intent.
        return follow(login, SignUpActivity.class);
    }

    /** Fills a valid form; the country is picked from the server's list (first entry). */
    private static void fill(SignUpActivity s, String username, String email) {
        type(s, R.id.signup_studio_id_edittext, username);
        type(s, R.id.signup_email_id_edittext, email);
        // The country list comes from the server, so the first clicks may show no dialog yet; the
        // click is repeated inside the await until a dialog exists.
        Backend.await("country list not loaded", () -> {
            click(s, R.id.signup_country_edittext);
            return ShadowDialog.getLatestDialog() != null;
        });
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks list position 0, passing a row view built from the adapter so the list's item
        // listener gets a real view.
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
        // Example: nextId 5 gives contact number 7000000005, so each fill uses a distinct number.
        type(s, R.id.signup_contact_edittext, String.valueOf(7000000000L + Backend.store().nextId()));
        type(s, R.id.signup_password_edittext, "secret1");
        type(s, R.id.signup_confirm_password_edittext, "secret1");
    }

    @Test
    public void registeringOpensVerificationAndSavesTheMember() {
        SignUpActivity s = openSignUp();
        String username = "new" + Backend.store().nextId();
        fill(s, username, username + "@example.com");
        // The country code field is filled from the picked country, the first entry of the
        // server's list.
        assertEquals("+233", ((TextView) s.findViewById(R.id.signup_country_code_edittext)).getText().toString());
        click(s, R.id.signup_signup_button);

        // Registration must lead straight to verification; the saved member id and a status of 0
        // show the member was stored as not yet verified.
        follow(s, MemberVerificationActivity.class);
        assertEquals("verification", currentScreen());
        Store.Member m = Backend.store().memberByLogin(username);
        assertEquals(m.id, MemberPreference.getMemberId(RuntimeEnvironment.getApplication()));
        assertEquals(0, m.verification_status);
    }

    @Test
    public void invalidFieldShowsItsErrorAndTakenNameShowsServerMessage() {
        Store.Member taken = Backend.member("taken");
        SignUpActivity s = openSignUp();
        fill(s, taken.username, "not-an-email");
        click(s, R.id.signup_signup_button);
        // The error is asserted right after the click, with no wait, so the email check has to run
        // on the click itself.
        assertEquals(s.getString(R.string.error_invalid_email_id), error(s, R.id.signup_email_id_text_input_layout));

        type(s, R.id.signup_email_id_edittext, "other" + Backend.store().nextId() + "@example.com");
        click(s, R.id.signup_signup_button);
        // With a valid email the field error clears and the request goes out; the taken username
        // is refused by the server, its message shows in a dialog, and no member is saved.
        assertNull(error(s, R.id.signup_email_id_text_input_layout));
        assertEquals("The username has already been taken.", awaitDialogMessage());
        assertNull(MemberPreference.getMember(RuntimeEnvironment.getApplication()));
    }
}
