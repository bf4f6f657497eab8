/*
 * Covers the zoomable photo preview and the user profile. On the preview it checks that a double
 * tap zooms and a single tap toggles full screen. On the profile it checks album filtering by
 * owner or share, an ordinary server error shown in place, and a filter handed straight to the
 * album fragment. It also checks that one album list survives recreation, that pages land on the
 * main thread, that a failed page is retried, and that a refused session leads to logout. Touches
 * are synthesised as MotionEvents and zoom is read from the image matrix. Endpoint failures come
 * from swapping StubServer handlers reached by reflection and restoring them in finally blocks.
 */
package com.obdaren.albums;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.PhotoPreviewActivity;
import com.obdaren.activities.UserProfileActivity;
import com.obdaren.fragments.profile.ProfileAlbumTimelineMainFragment;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;
import com.obdaren.utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;
import stubserver.Store;

import static com.obdaren.albums.Screens.awaitItems;
import static com.obdaren.albums.Screens.list;
import static com.obdaren.albums.Screens.nextPagesReachListsOnTheMainThread;
import static com.obdaren.albums.Screens.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zoomable photo preview, and the profile's album filters and own photos. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndProfileTest {

    static {
        // Runs once when the class loads, before any setUp.
        Backend.server();
    }

    private Application app;
    /**
     * me is the logged-in member; ama owns albums that are shared with me.
     */
    private Store.Member me, ama;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("me");
        ama = Backend.member("ama");
        MemberPreference.saveMember(app, Backend.login(me));
    }

    private static void touch(View v, long down, int action, long at) {
        // One pointer at (100, 100) with no meta state; the shared down time is what ties a DOWN
        // and its UP into a single gesture.
        MotionEvent e = MotionEvent.obtain(down, at, action, 100, 100, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool after dispatch, so it must not be used again.
        e.recycle();
    }

    private static float scale(TouchImageView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        // MSCALE_X of the 3×3 image matrix is the horizontal scale; it is read before and after
        // the double tap to compare zoom.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void previewShowsPhotoZoomsOnDoubleTapAndTapTogglesFullScreen() {
        // A 40×30 image lets the wait below recognise the loaded bitmap by its width of 40.
        Store.Photo p = Backend.server().addPhoto(Backend.album(me, "Zoo"), "Lion", StubServer.png(0x884422, 40, 30));
        Intent intent = new Intent(app, PhotoPreviewActivity.class)
                .putExtra("photo", Backend.server().photoJson(p, me).toString());
        PhotoPreviewActivity a = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        TouchImageView image = (TouchImageView) a.findViewById(R.id.photo_timeline_preview_main_image);
        // Picasso hands finished images to the main thread in batches 200 ms later, so the clock must move.
        Backend.await("photo not loaded", () -> {
            // Each poll moves the main looper's clock 100 ms, so after a few polls Picasso's
            // delayed batch is delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A width of 40 separates the real photo from any placeholder drawable.
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40;
        });
        // Zoom after the double tap is judged against this fitted scale.
        float fitted = scale(image);

        long t = SystemClock.uptimeMillis();
        // Two taps of 30 ms each, starting 100 ms apart, fall inside the double-tap timeout and
        // form one double tap.
        touch(image, t, MotionEvent.ACTION_DOWN, t);
        touch(image, t, MotionEvent.ACTION_UP, t + 30);
        touch(image, t + 100, MotionEvent.ACTION_DOWN, t + 100);
        touch(image, t + 100, MotionEvent.ACTION_UP, t + 130);
        // Idling a second lets the zoom finish before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(scale(image) > fitted * 2);
        // A double tap must not toggle the action bar, so it is still showing.
        assertTrue(a.getSupportActionBar().isShowing());

        t = SystemClock.uptimeMillis();
        touch(image, t, MotionEvent.ACTION_DOWN, t);
        touch(image, t, MotionEvent.ACTION_UP, t + 30);
        // Waiting past the double-tap timeout lets the lone tap count as a single tap, which must
        // hide the action bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        assertFalse(a.getSupportActionBar().isShowing());
    }

    @Test
    public void profileFiltersAlbumsAndListsMyPhotos() {
        Store.Album mine = Backend.album(me, "Mine");
        Backend.photo(mine, "My photo");
        Store.Album shared = Backend.album(ama, "Shared");
        Backend.photo(shared, "Hers");
        // A share names the album, who shared it and with whom; it is added under the store lock
        // like every other store write here.
        Store.Share s = new Store.Share();
        s.id = Backend.store().nextId();
        s.album_id = shared.id;
        s.by_member_id = ama.id;
        s.with_member_id = me.id;
        synchronized (Backend.store()) {
            Backend.store().shares.add(s);
        }
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // Unfiltered, the profile shows both albums but only my own photo, not the one in ama's
        // shared album.
        awaitItems(list(a, R.id.album_timeline_recyclerview), 2);
        awaitItems(list(a, R.id.photo_timeline_recyclerview), 1);

        // Each filter must leave exactly one album, polled through albumNames until the filter has
        // applied.
        a.findViewById(R.id.profile_album_created_by_me_radio_button).performClick();
        Backend.await(() -> albumNames(a).equals("Mine"));
        a.findViewById(R.id.profile_album_shared_with_me_radio_button).performClick();
        Backend.await(() -> albumNames(a).equals("Shared"));
    }

    private static String albumNames(Activity a) {
        RecyclerView albums = list(a, R.id.album_timeline_recyclerview);
        // Returns "" unless the list exists and holds exactly one item, so an await keeps polling
        // while a filter is still loading.
        if (albums == null || albums.getAdapter() == null || albums.getAdapter().getItemCount() != 1) return "";
        // The text read is from the row's owner-name view, which the filter tests expect to hold
        // the album's name.
        return Screens.text(Screens.row(albums, 0), R.id.profile_album_timeline_sub_owner_name_text_view);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileShowsAnOrdinaryServerErrorInsteadOfLoggingOut() throws Exception {
        StubServer server = Backend.server();
        // The private endpoints map is read by reflection only to keep the real handler for
        // restoring.
        java.lang.reflect.Field endpoints = StubServer.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        StubServer.Endpoint original = ((java.util.Map<String, StubServer.Endpoint>) endpoints.get(server)).get("getCreatedByMeAlbumTimeline");
        // Every call to this endpoint now fails with a "busy" error carrying a message.
        server.register("getCreatedByMeAlbumTimeline", r -> {
            throw StubServer.error("busy", "Albums are resting.");
        });
        try {
            UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
            a.findViewById(R.id.profile_album_created_by_me_radio_button).performClick();
            // The server's message must appear in the empty-state text.
            Backend.await("error not shown", () -> a.findViewById(R.id.no_data_found_second_text) != null
                    && "Albums are resting.".equals(((TextView) a.findViewById(R.id.no_data_found_second_text)).getText().toString()));
            // The activity keeps running and the member stays saved, so an ordinary error is not
            // treated as a failed session.
            assertFalse(a.isFinishing());
            assertNotNull(MemberPreference.getMember(app));
        } finally {
            // The real handler is restored even when an assertion fails, so later tests see the
            // normal server.
            server.register("getCreatedByMeAlbumTimeline", original);
        }
    }

    @Test
    public void albumFilterGivenToTheProfileAlbumsIsShownFirst() {
        Backend.album(me, "Mine");
        Store.Share s = new Store.Share();
        s.id = Backend.store().nextId();
        s.album_id = Backend.album(ama, "Shared").id;
        s.by_member_id = ama.id;
        s.with_member_id = me.id;
        synchronized (Backend.store()) {
            Backend.store().shares.add(s);
        }
        // No screen passes a filter yet, so a plain activity hosts the profile's album tab.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                ProfileAlbumTimelineMainFragment.newInstance(host.getString(R.string.string_profile_album_created_by_me))).commitNow();
        Backend.await(() -> albumNames(host).equals("Mine"));
        assertTrue(((RadioButton) host.findViewById(R.id.profile_album_created_by_me_radio_button)).isChecked());
    }

    @Test
    public void rotatingTheProfileKeepsOneAlbumList() {
        Backend.album(me, "Mine");
        ActivityController<UserProfileActivity> c = Robolectric.buildActivity(UserProfileActivity.class).setup();
        awaitItems(list(c.get(), R.id.album_timeline_recyclerview), 1);
        // recreate() rebuilds the activity as a configuration change would.
        c.recreate();
        awaitItems(list(c.get(), R.id.album_timeline_recyclerview), 1);
        Backend.await(() -> true);
        // The container must hold one child: the restored fragment must not get a second album
        // list added on top of it.
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.profile_album_fragment_layout)).getChildCount());
    }

    /** 12 albums of mine, each with one photo: two pages of each list. */
    private UserProfileActivity profileWithTwoPages() {
        // Twelve albums with one photo each give first pages of 10 and totals of 12 in both lists.
        for (int i = 0; i < 12; i++) Backend.photo(Backend.album(me, "Album " + i), "Photo " + i);
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        awaitItems(list(a, R.id.album_timeline_recyclerview), 10);
        awaitItems(list(a, R.id.photo_timeline_recyclerview), 10);
        return a;
    }

    @Test
    public void profileListsTakeTheirNextPageOnTheMainThread() {
        UserProfileActivity a = profileWithTwoPages();
        RecyclerView albums = list(a, R.id.album_timeline_recyclerview), photos = list(a, R.id.photo_timeline_recyclerview);
        nextPagesReachListsOnTheMainThread(albums, photos);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedNextPageKeepsTheListAndIsAskedAgainOnTheNextScroll() throws Exception {
        UserProfileActivity a = profileWithTwoPages();
        RecyclerView albums = list(a, R.id.album_timeline_recyclerview), photos = list(a, R.id.photo_timeline_recyclerview);
        StubServer server = Backend.server();
        java.lang.reflect.Field endpoints = StubServer.class.getDeclaredField("endpoints");
        endpoints.setAccessible(true);
        // The map is copied before any handler is replaced, so the finally block restores the real
        // handlers, not the failing wrappers.
        Map<String, StubServer.Endpoint> originals = new java.util.HashMap<>((Map<String, StubServer.Endpoint>) endpoints.get(server));
        for (String name : new String[]{"getAlbumTimeline", "getMyPhotoTimeline"}) {
            StubServer.Endpoint original = originals.get(name);
            // Each endpoint has its own flag; compareAndSet succeeds only once, so only its first
            // call fails and every later call reaches the real handler.
            AtomicBoolean failed = new AtomicBoolean();
            server.register(name, r -> {
                if (failed.compareAndSet(false, true)) throw StubServer.error("busy", "Try later.");
                return original.handle(r);
            });
        }
        try {
            for (RecyclerView list : new RecyclerView[]{albums, photos}) {
                scrollToEnd(list);
                // The empty-state layout sits two parents above the list.
                View empty = ((View) list.getParent().getParent()).findViewById(R.id.no_data_found_layout);
                Backend.await("error not shown", () -> "Try later.".equals(Screens.text(empty, R.id.no_data_found_second_text)));
                // The error text is set but the empty-state layout stays hidden, and the first
                // page of 10 is kept.
                assertTrue(empty.getVisibility() != View.VISIBLE);
                assertEquals(10, list.getAdapter().getItemCount());
                // Scrolling again must request the page again and now get the last 2 items.
                scrollToEnd(list);
                awaitItems(list, 12);
            }
        } finally {
            server.register("getAlbumTimeline", originals.get("getAlbumTimeline"));
            server.register("getMyPhotoTimeline", originals.get("getMyPhotoTimeline"));
        }
    }

    @Test
    public void leavingTheProfileBeforeARefusedSessionEndsLogsOutWithoutACrash() {
        // Tasks are held before the activity is built, so neither list's first load can finish.
        Backend.holdTasks();
        ActivityController<UserProfileActivity> c = Robolectric.buildActivity(UserProfileActivity.class).setup();
        // list() waits only until each list view exists; the loads stay pending.
        list(c.get(), R.id.album_timeline_recyclerview);
        list(c.get(), R.id.photo_timeline_recyclerview);
        Backend.server().expireTokens(me);
        synchronized (Backend.store()) {
            // With access tokens expired and this member's refresh tokens removed, no request can
            // renew the session; the removal runs under the store lock.
            Backend.store().refreshTokens.values().removeIf(id -> id == me.id);
        }
        // The activity is gone before any held load runs.
        c.pause().stop().destroy();          // left before both lists' first loads end
        Backend.runHeldTasks();
        Backend.await(() -> true);
        // The held loads fail after destruction, and the member must end up logged out.
        assertNull(MemberPreference.getMember(app));
    }
}
