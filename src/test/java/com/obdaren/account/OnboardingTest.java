/*
 * Tests the two onboarding screens, the profile form and the profile photo upload, each reached by
 * storing the screen name that the splash screen resumes from. setUp saves a logged-in fresh
 * member before every test, and resume writes the screen and follows Get started. The Gallery
 * provider answers the app's lookup of a picked image with a path that each photo test sets.
 * Results are checked on the stored member, in MemberPreference and in the backend's file store.
 */
package com.obdaren.account;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.PhotoAlbumActivity;
import com.obdaren.activities.ProfileActivity;
import com.obdaren.activities.SplashActivity;
import com.obdaren.activities.UploadImageActivity;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;
import stubserver.Store;

import static com.obdaren.account.Ui.click;
import static com.obdaren.account.Ui.currentScreen;
import static com.obdaren.account.Ui.follow;
import static com.obdaren.account.Ui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding after verification: profile form, then profile photo, resumed from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    static {
        Backend.server();
    }

    private Application app;
    private Store.Member me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("onboard");
        // Saving the login reply makes the app act as this member.
        MemberPreference.saveMember(app, Backend.login(me));
    }

    private <T extends Activity> T resume(String screen, Class<T> type) {
        // commit writes the value at once, so the splash screen built next reads it.
        ScreenPreference.getScreenStatePrefForEdit(app).putString("current_screen", screen).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.btn_get_start);
        return follow(splash, type);
    }

    @Test
    public void profileFormIsSavedAndLeadsToPhotoUpload() {
        ProfileActivity p = resume("profile", ProfileActivity.class);
        type(p, R.id.profile_name_edittext, "Ama Mensah");
        type(p, R.id.profile_location_edittext, "Accra");
        ((RadioButton) p.findViewById(R.id.profile_female_radio_button)).setChecked(true);
        click(p, R.id.profile_birthday_edittext);
        // The picker is shown as a fragment tagged "Date Picker", which is not added at once, so
        // the test waits for it before taking its dialog.
        Backend.await(() -> p.getSupportFragmentManager().findFragmentByTag("Date Picker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) p.getSupportFragmentManager().findFragmentByTag("Date Picker")).getDialog();
        // Months count from 0, so 2 is March: the picked date reads 5-3-2001, day-month-year
        // without leading zeros.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView birthDate = p.findViewById(R.id.profile_birthday_edittext);
        Backend.await(() -> "5-3-2001".equals(birthDate.getText().toString()));
        click(p, R.id.profile_save_button);

        // Saving opens the upload screen; the server-side member and the saved name then hold the
        // typed values.
        follow(p, UploadImageActivity.class);
        assertEquals("image_upload", currentScreen());
        assertEquals("Ama Mensah", me.name);
        assertEquals("female", me.gender);
        assertEquals("5-3-2001", me.birth_date);
        assertEquals("Accra", me.location);
        assertEquals("Ama Mensah", MemberPreference.getMemberName(app));
    }

    @Test
    public void pickedPhotoIsUploadedAndLeadsHome() throws IOException {
        // A small PNG written to the cache dir is the image the gallery hands back, so the upload
        // can be compared byte for byte.
        byte[] png = StubServer.png(0xcc3366, 16, 16);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        Gallery.path = file.getAbsolutePath();
        // Registered under the authority of the URI that is returned as the pick result.
        Robolectric.setupContentProvider(Gallery.class, "com.obdaren.test.gallery");

        UploadImageActivity up = resume("image_upload", UploadImageActivity.class);
        click(up, R.id.upload_image_image_view);
        // Tapping the image view starts a chooser for result with request code 1010; a chooser
        // intent is also queued as an ordinary started activity.
        ShadowActivity.IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
        assertEquals(1010, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(up).getNextStartedActivity().getAction());
        // Hands back a content URI, which the app resolves through Gallery.query to the file it
        // uploads.
        shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.obdaren.test.gallery/images/1")));
        click(up, R.id.upload_image_upload_button);

        follow(up, PhotoAlbumActivity.class);
        assertEquals("finished", currentScreen());
        assertNotNull(me.image);
        assertEquals(me.image, MemberPreference.getMemberImageURL(app));
        synchronized (Backend.store()) {
            // The file key is the last path segment of the image URL, and its bytes match the
            // picked PNG.
            assertArrayEquals(png, Backend.store().files.get(me.image.substring(me.image.lastIndexOf('/') + 1)).data);
        }
    }

    @Test
    public void pickedImageWithoutAFilePathIsRefusedWithoutACrash() {
        // A null path puts null into the _data row, so the app has no file to load.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "com.obdaren.test.gallery");

        UploadImageActivity up = resume("image_upload", UploadImageActivity.class);
        click(up, R.id.upload_image_image_view);
        ShadowActivity.IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
        shadowOf(up).getNextStartedActivity(); // the chooser
        shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.obdaren.test.gallery/images/2")));
        // The refusal is a snackbar; after it, a tap on upload starts nothing.
        Backend.await("no snackbar", () -> up.findViewById(R.id.snackbar_text) != null);
        assertEquals("Unable to Load Image", ((TextView) up.findViewById(R.id.snackbar_text)).getText().toString());
        click(up, R.id.upload_image_upload_button);
        Backend.await(() -> true);
        assertNull(shadowOf(up).getNextStartedActivity());
    }

    /** The gallery's media provider: resolves the picked image to its file path (_data). */
    public static class Gallery extends ContentProvider {
        /**
         * Robolectric creates the provider itself, so the path is a static field that each test
         * sets before registering it; query ignores its arguments and returns one _data row
         * holding that path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
