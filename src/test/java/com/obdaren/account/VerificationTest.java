/*
 * Tests the step after sign-up, reached from the splash button when the saved screen state is
 * "verification". It covers entering the confirmation code, the licence checkbox, contact sync,
 * resending the code and the links to other screens. setUp makes a member unverified with code
 * "4321" in the stub store, saves its login, grants the contact and storage permissions and
 * installs the PhoneBook. Tests read the store's member object directly to see what the server
 * changed. One test swaps a server endpoint by reflection and restores it in a finally block.
 */
package com.obdaren.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;

import com.obdaren.R;
import com.obdaren.activities.MemberVerificationActivity;
import com.obdaren.activities.ProfileActivity;
import com.obdaren.activities.SplashActivity;
import com.obdaren.activities.UserLicenseAgreementActivity;
import com.obdaren.activities.VerificationActivity;
import com.obdaren.contacts.PhoneBook;
import com.obdaren.database.ContactDatabaseHelper;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;
import stubserver.Store;

import static com.obdaren.account.Ui.awaitDialogMessage;
import static com.obdaren.account.Ui.click;
import static com.obdaren.account.Ui.currentScreen;
import static com.obdaren.account.Ui.follow;
import static com.obdaren.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Verification after sign-up, resumed from the launcher: code, licence, contact sync, resend. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    static {
        Backend.server();
    }

    private Application app;
    private Store.Member me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("verify");
        // The fields are changed while holding the monitor of the object Backend.store() returns,
        // so other code that locks the store sees both values together.
        synchronized (Backend.store()) {
            me.verification_status = 0;
            me.verification_code = "4321";
        }
        MemberPreference.saveMember(app, Backend.login(me));
        // Makes the splash button lead to the verification screen rather than elsewhere.
        ScreenPreference.getScreenStatePrefForEdit(app).putString("current_screen", "verification").commit();
        // Both permissions are granted here so the normal path asks for nothing; the permission
        // test denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        PhoneBook.install();
    }

    private static MemberVerificationActivity openFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.btn_get_start);
        return follow(splash, MemberVerificationActivity.class);
    }

    @Test
    public void rightCodeWithLicenceVerifiesSyncsContactsAndOpensProfile() {
        Store.Member friend = Backend.member("friend");
        // A phone-book entry with the friend's contact number, so contact sync should match it to
        // the friend's member id.
        PhoneBook.add("Friend", friend.contact_no, "com.google", 1000);
        MemberVerificationActivity v = openFromLauncher();

        type(v, R.id.confirmation_code_edittext, "4321");
        click(v, R.id.confirm_code_confirm_button);
        // An await whose condition holds at once; the checks after it confirm that, with the
        // licence unticked, the click started no screen and left the status at 0.
        Backend.await(() -> true);
        assertNull("licence not ticked, yet the code was sent", shadowOf(v).getNextStartedActivity());
        assertEquals(0, me.verification_status);

        ((CheckBox) v.findViewById(R.id.confirm_code_agreement_check_box)).setChecked(true);
        type(v, R.id.confirmation_code_edittext, "1111");
        click(v, R.id.confirm_code_confirm_button);
        assertEquals(v.getString(R.string.string_something_went_wrong), awaitDialogMessage());
        assertEquals(0, me.verification_status);

        type(v, R.id.confirmation_code_edittext, "4321");
        click(v, R.id.confirm_code_confirm_button);
        // The right code opens the profile, sets the status to 1 and the screen state to
        // "profile".
        follow(v, ProfileActivity.class);
        assertEquals(1, me.verification_status);
        assertEquals("profile", currentScreen());
        // The local contact table must hold exactly the one matched contact, keyed by the friend's
        // member id; try-with-resources closes the cursor.
        try (Cursor c = new ContactDatabaseHelper(app).getContacts()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(String.valueOf(friend.id), c.getString(c.getColumnIndex("member_id")));
        }
    }

    @Test
    public void resendGivesANewCodeAndLinksOpenTheirScreens() {
        MemberVerificationActivity v = openFromLauncher();
        click(v, R.id.confirm_code_resend_link_text_view);
        assertEquals(v.getString(R.string.string_confirmation_code_sent_message), awaitDialogMessage());
        // The resend changes the code in the store, so the old "4321" must no longer match.
        assertNotEquals("4321", me.verification_code);

        click(v, R.id.confirm_code_agreement_link);
        follow(v, UserLicenseAgreementActivity.class);

        // A fresh VerificationActivity is built on its own to check that its send button leads to
        // the code-entry screen.
        VerificationActivity ask = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        click(ask, R.id.verification_send_confirm_code_button);
        follow(ask, MemberVerificationActivity.class);
    }

    @Test
    public void codeIsVerifiedOnlyOnceContactsMayBeRead() throws Exception {
        // With both permissions denied, the confirm click asks for them instead of sending the
        // code.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        MemberVerificationActivity v = openFromLauncher();
        ((CheckBox) v.findViewById(R.id.confirm_code_agreement_check_box)).setChecked(true);
        type(v, R.id.confirmation_code_edittext, "4321");
        click(v, R.id.confirm_code_confirm_button);
        // The two requests are taken in the order they were started, contacts first, then storage.
        Intent askContacts = shadowOf(v).getNextStartedActivityForResult().intent;
        Intent askStorage = shadowOf(v).getNextStartedActivityForResult().intent;
        // Clears what is left so later reads see only screens started after this point.
        shadowOf(v).clearNextStartedActivities();
        // Real time passes and then an await runs, giving any background request time to finish
        // before the status is checked; it must still be 0.
        Thread.sleep(300);
        Backend.await(() -> true);
        assertEquals(0, me.verification_status);

        // Granting storage alone and returning its result still doesn't verify the code.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(v).receiveResult(askStorage, Activity.RESULT_OK, null);
        Thread.sleep(300);
        Backend.await(() -> true);
        assertEquals(0, me.verification_status);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Only once the contacts permission is granted and its result is returned does
        // verification go through and the profile open.
        shadowOf(v).receiveResult(askContacts, Activity.RESULT_OK, null);
        follow(v, ProfileActivity.class);
        assertEquals(1, me.verification_status);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void failedContactUploadIsNotRepeated() throws Exception {
        // The current getContactInvite handler is read from the server's private endpoints map so
        // the finally block can put it back; otherwise the failing handler would stay registered
        // on the server after this test.
        Field f = StubServer.class.getDeclaredField("endpoints");
        f.setAccessible(true);
        Map<String, StubServer.Endpoint> endpoints = (Map<String, StubServer.Endpoint>) f.get(Backend.server());
        StubServer.Endpoint original = endpoints.get("getContactInvite");
        AtomicInteger calls = new AtomicInteger();
        // The replacement counts its calls and always answers with an error JSON.
        Backend.server().register("getContactInvite", r -> {
            calls.incrementAndGet();
            return StubServer.errorJson("error", "server_error", "down");
        });
        try {
            MemberVerificationActivity v = openFromLauncher();
            ((CheckBox) v.findViewById(R.id.confirm_code_agreement_check_box)).setChecked(true);
            type(v, R.id.confirmation_code_edittext, "4321");
            click(v, R.id.confirm_code_confirm_button);
            // Verification still completes and opens the profile even though the contact upload
            // fails.
            follow(v, ProfileActivity.class);
            Thread.sleep(300);
            Backend.await(() -> true);
            // After waiting, exactly one call was made, so the failed upload wasn't retried, and
            // no further screen was started.
            assertEquals(1, calls.get());
            assertNull(shadowOf(v).getNextStartedActivity());
        } finally {
            Backend.server().register("getContactInvite", original);
        }
    }
}
