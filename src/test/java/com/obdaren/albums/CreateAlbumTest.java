/*
 * Drives the album creation screen against the stub backend under Robolectric. It checks three
 * cases: a complete form stores an album and opens its photo details, closing the screen
 * mid-request dismisses the progress dialog and starts nothing, and empty required fields are
 * flagged while nothing is stored. Every test begins in setUp, which logs in a fresh member,
 * builds the activity and waits for the country list to fill. The helpers type, select and
 * albumNamed share the activity field a and the member field me, and albumNamed reads the backend
 * store.
 */
package com.obdaren.albums;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.activities.CreateAlbumActivity;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating an album: the form, its checks and the album it opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateAlbumTest {

    static {
        // Calling Backend.server() in a static initialiser runs it once when the class loads,
        // before any setUp.
        Backend.server();
    }

    /**
     * The logged-in member for the current test; albumNamed only matches albums whose owner is
     * this member's id.
     */
    private Store.Member me;
    /**
     * The controller is kept, not just the activity, so a test can drive the lifecycle itself with
     * pause, stop and destroy.
     */
    private ActivityController<CreateAlbumActivity> c;
    private CreateAlbumActivity a;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        me = Backend.member("creator");
        MemberPreference.saveMember(app, Backend.login(me));
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before any test touches them.
        c = Robolectric.buildActivity(CreateAlbumActivity.class).setup();
        a = c.get();
        Spinner countries = (Spinner) a.findViewById(R.id.create_album_country_spinner);
        // The first test selects country position 3, which needs at least four entries; the list
        // is filled from the backend, so this wait makes that index valid.
        Backend.await(() -> countries.getAdapter().getCount() > 3);
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void select(int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        Backend.await(() -> true);
    }

    private Store.Album albumNamed(String name) {
        // Iteration holds the store's monitor, the same lock the tests take whenever they change
        // the store.
        synchronized (Backend.store()) {
            // Returns the first album owned by this member with exactly this name, or null when
            // none matches; the validation test relies on that null.
            for (Store.Album al : Backend.store().albums.values()) if (al.owner == me.id && al.name.equals(name)) return al;
        }
        return null;
    }

    @Test
    public void filledFormCreatesAlbumInChosenCountryAndOpensIt() {
        type(R.id.create_album_name_edit_text, "Safari");
        type(R.id.create_album_description_edit_text, "Two weeks north");
        // Choosing the paid option is what makes the price field count, so the "5" typed next is
        // expected to be stored as the price.
        a.findViewById(R.id.create_album_price_paid_radio_button).performClick();
        type(R.id.create_album_price_edit_text, "5");
        type(R.id.create_album_city_edit_text, "Nairobi");
        // The stored country is expected to be the string "3", matching the selected position.
        select(R.id.create_album_country_spinner, 3);
        select(R.id.create_album_types_of_album_spinner, 1);
        // Subscription spinner position 2 is expected to be stored as "request".
        select(R.id.create_album_subscription_method_spinner, 2);
        a.findViewById(R.id.create_album_button).performClick();

        // Creation finishes asynchronously; the started activity is the signal that it is done, so
        // the store is read only after this wait.
        Backend.await("album not created", () -> shadowOf(a).peekNextStartedActivity() != null);
        Store.Album created = albumNamed("Safari");
        assertEquals("3", created.country);
        assertEquals("5", created.price);
        assertEquals("Nairobi", created.city);
        assertEquals("request", created.subscription_method);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumPhotoDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The "album" extra must carry the new album's store id; 0 is only the fallback for a
        // missing extra.
        assertEquals(created.id, next.getIntExtra("album", 0));
    }

    @Test
    public void formClosedWhileCreatingLeavesNoDialogOpenAndOpensNothing() {
        type(R.id.create_album_name_edit_text, "Turned");
        type(R.id.create_album_description_edit_text, "Rotated while sending");
        select(R.id.create_album_types_of_album_spinner, 1);
        select(R.id.create_album_subscription_method_spinner, 1);
        // Holding tasks keeps the create request from finishing, so the progress dialog is still
        // showing when the activity is torn down.
        Backend.holdTasks();
        a.findViewById(R.id.create_album_button).performClick();
        Dialog creating = ShadowDialog.getLatestDialog();
        assertTrue(creating.isShowing());
        // The activity is destroyed while the request is still held; the dialog must be dismissed
        // by then.
        c.pause().stop().destroy();
        assertFalse(creating.isShowing());

        // The held request now completes after the activity is gone, and it must not start the
        // details screen.
        Backend.runHeldTasks();
        Backend.await(() -> true);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void missingFieldsShowTheirErrorsAndSendNothing() {
        // With the form empty, the name field is expected to carry the required-field error.
        a.findViewById(R.id.create_album_button).performClick();
        assertEquals(a.getString(R.string.error_field_required),
                ((TextInputLayout) a.findViewById(R.id.create_album_name_text_input_layout)).getError().toString());

        type(R.id.create_album_name_edit_text, "Paid");
        type(R.id.create_album_description_edit_text, "No price");
        a.findViewById(R.id.create_album_price_paid_radio_button).performClick();
        // Name and description are now filled but paid has no price: the name error must clear and
        // the price field must take the error instead.
        a.findViewById(R.id.create_album_button).performClick();
        assertNull(((TextInputLayout) a.findViewById(R.id.create_album_name_text_input_layout)).getError());
        assertEquals(a.getString(R.string.error_field_required),
                ((TextInputLayout) a.findViewById(R.id.create_album_price_text_input_layout)).getError().toString());
        Backend.await(() -> true);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Validation stopped the request, so no album named "Paid" reached the store.
        assertNull(albumNamed("Paid"));
    }
}
