/*
 * Robolectric tests that drive the notification screen's two tabs, follow requests and albums
 * shared with the member, against the in-process backend that the static block starts. setUp logs
 * in "me" and gives the album "Party" exactly two pending follow requests, one from ama and one
 * from kofi. It also clears the static request badge, so each test can wait for the new activity
 * to publish its own. Each test finds a tab's RecyclerView through list() and clicks rows or fires
 * the swipe callback. It then polls with Backend.await until adapter counts, badges and store
 * contents agree. holdTasks and runHeldTasks hold back work and release it at chosen points, which
 * fixes the order of clicks, lifecycle steps and replies.
 */
package com.obdaren.contacts;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.activities.NotificationActivity;
import com.obdaren.fragments.notification.RequestNotificationFragment;
import com.obdaren.fragments.notification.ShareNotificationFragment;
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

import java.lang.reflect.Field;

import stubserver.Store;

import static com.obdaren.contacts.ContactsTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification screen: badges, album follow requests and albums shared with me. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    static {
        // Runs in the static initializer, so the server exists once the class loads and before any
        // setUp or test runs.
        Backend.server();
    }

    /**
     * Assigned in setUp and read by the tests that switch the connectivity service on and off.
     */
    private Application app;
    /**
     * me is the logged-in album owner; ama and kofi are the two members whose requests each test
     * starts with.
     */
    private Store.Member me, ama, kofi;
    private Store.Album party;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("me");
        ama = Backend.member("ama");
        kofi = Backend.member("kofi");
        // The saved login is what the notification screen and its tabs load with.
        MemberPreference.saveMember(app, Backend.login(me));
        // Party is owned by me; the two request() calls below are where the expected badge value
        // "2" comes from.
        party = Backend.server().createAlbum(me, "Party", "open", "request");
        request(party, ama);
        request(party, kofi);
        // reqCount is a static view that outlives a test, so nulling it lets await(reqCount !=
        // null) tell when the new activity has set its own badge.
        NotificationActivity.reqCount = null;
    }

    /**
     * Adds a follow request straight to the store's list, holding the store's lock so the add
     * cannot interleave with other code that locks the same store.
     */
    private static void request(Store.Album album, Store.Member m) {
        synchronized (Backend.store()) {
            Store.FollowRequest f = new Store.FollowRequest();
            f.id = Backend.store().nextId();
            f.album_id = album.id;
            f.requester_id = m.id;
            // owner_id comes from the album, so the request belongs to me, the member whose
            // request tab is under test.
            f.owner_id = album.owner;
            Backend.store().followRequests.add(f);
        }
    }

    /**
     * Lays out the whole decor view first so that each fragment's view has a size. It then returns
     * the first attached fragment's list, laid out again, whose type matches tab. It fails with an
     * AssertionError when no fragment of that type is attached.
     */
    private static RecyclerView list(NotificationActivity a, Class<?> tab) {
        layout(a.getWindow().getDecorView());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return layout((RecyclerView) f.getView().findViewById(R.id.notification_recycler_view));
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    @Test
    public void acceptAndDeclineRequestsUpdateRowsBadgeAndFollowers() {
        // setup() takes the activity through create, start, resume and visible; the request list
        // still loads afterwards, hence the waits.
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Backend.await(() -> NotificationActivity.reqCount != null);
        assertEquals("2", NotificationActivity.reqCount.getText().toString());
        // No shares to me exist in this test, so the share badge stays hidden.
        assertEquals(View.GONE, NotificationActivity.notiCount.getVisibility());
        RecyclerView rows = list(a, RequestNotificationFragment.class);
        Backend.await(() -> rows.getAdapter().getItemCount() == 2);
        // Rows are only children of the RecyclerView after a layout pass, so getChildAt would
        // return null without it.
        layout(rows);
        // kofi's request was added after ama's, yet ama is row 1, so the assertion expects the
        // newest request at the top.
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.notification_text)).getText().toString()
                .startsWith(ama.name + " Interested to join your album Party"));

        // Accepting ama removes her row and lowers the badge from 2 to 1.
        rows.getChildAt(1).findViewById(R.id.notification_accept_button).performClick();
        Backend.await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("1", NotificationActivity.reqCount.getText().toString());
        // After the removal kofi's row is child 0, so the list is laid out again before it is
        // clicked.
        layout(rows).getChildAt(0).findViewById(R.id.notification_decline_button).performClick();
        Backend.await(() -> rows.getAdapter().getItemCount() == 0);

        // At zero requests the badge is hidden rather than showing "0", and the tab's static empty
        // view appears.
        assertEquals(View.GONE, NotificationActivity.reqCount.getVisibility());
        assertEquals(View.VISIBLE, RequestNotificationFragment.mEmptyView.getVisibility());
        // Accept added ama as a follower and decline did not add kofi; both requests are gone from
        // the store.
        assertTrue(party.followers.contains(ama.id));
        assertFalse(party.followers.contains(kofi.id));
        assertTrue(Backend.store().followRequests.stream().noneMatch(f -> f.album_id == party.id));
    }

    @Test
    public void twoRequestsAnsweredBeforeTheFirstReplyBothLeaveTheList() {
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Backend.await(() -> NotificationActivity.reqCount != null);
        RecyclerView rows = list(a, RequestNotificationFragment.class);
        Backend.await(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);

        // Both clicks happen while tasks are held, so the second answer is sent before the first
        // reply arrives. Both rows must still leave the list.
        Backend.holdTasks();
        rows.getChildAt(0).findViewById(R.id.notification_accept_button).performClick();
        rows.getChildAt(1).findViewById(R.id.notification_decline_button).performClick();
        Backend.runHeldTasks();
        Backend.await(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, RequestNotificationFragment.mEmptyView.getVisibility());
        assertEquals(View.GONE, NotificationActivity.reqCount.getVisibility());
    }

    @Test
    public void sharedAlbumRowOpensTheAlbumAndSwipeOrLongPressDeletesIt() throws Exception {
        // trip is kept so the album id in the opened intent can be checked against it.
        Store.Album trip = Backend.album(kofi, "Kofi trip");
        ContactsTest.share(trip, kofi, me);
        ContactsTest.share(Backend.album(ama, "Wedding"), ama, me);
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Backend.await(() -> NotificationActivity.notiCount != null);
        // Two shares to me give a share badge of "2".
        assertEquals("2", NotificationActivity.notiCount.getText().toString());
        RecyclerView rows = list(a, ShareNotificationFragment.class);
        Backend.await(() -> rows.getAdapter().getItemCount() == 2);

        // ItemTouchHelper registers itself as the list's item decoration and keeps its callback in
        // the private field mCallback. Reflection reads that field to call onSwiped directly with
        // a left swipe on row 0.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(rows.getItemDecorationAt(0)))
                .onSwiped(rows.getChildViewHolder(layout(rows).getChildAt(0)), ItemTouchHelper.LEFT);
        // The swipe only opens a confirmation dialog; its delete button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        // The list and the badge update separately, so both are awaited together.
        Backend.await(() -> rows.getAdapter().getItemCount() == 1 && "1".equals(NotificationActivity.notiCount.getText().toString()));
        // The row left is kofi's trip, so the swiped row 0 was the later Wedding share.
        View row = layout(rows).getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.notification_text)).getText().toString()
                .startsWith(kofi.name + " Shared Kofi trip Album with you"));

        // Tapping a share row starts the album screen with the shared album's id as the "album"
        // extra.
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumPhotoDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip.id, next.getIntExtra("album", -1));

        // A long press opens the same delete dialog; the dialog is kept so the test can check that
        // it is dismissed after the delete.
        row.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_button).performClick();
        Backend.await(() -> rows.getAdapter().getItemCount() == 0);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, NotificationActivity.notiCount.getVisibility());
        // A deleted share notification stays in the store with notification_deleted set, so every
        // share to me must carry that flag.
        assertTrue(Backend.store().shares.stream().allMatch(s -> s.with_member_id != me.id || s.notification_deleted));
    }

    @Test
    public void requestTabRetryLoadsOnceBackOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored after starting offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the activity start in its offline state.
        shadowOf(cm).setActiveNetworkInfo(null);
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = list(a, RequestNotificationFragment.class);
        // The offline layout sits in the same parent as the list, not inside it.
        View offline = ((View) rows.getParent()).findViewById(R.id.no_internet_connection_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        offline.findViewById(R.id.button_no_internet_connection_refresh).performClick();
        Backend.await(() -> rows.getAdapter().getItemCount() == 2);
        // A successful retry hides the offline layout again.
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void bothTabsFillTheirListsOnTheMainThread() {
        // One share to me, next to the two requests from setUp.
        ContactsTest.share(Backend.album(ama, "Wedding"), ama, me);
        // Held before the activity exists, so neither tab's load can finish before both lists are
        // found.
        Backend.holdTasks();
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView requests = list(a, RequestNotificationFragment.class), shares = list(a, ShareNotificationFragment.class);
        // The loads have run but neither count has changed yet: results reach the adapters only
        // later on the main thread, which the final await allows for.
        Backend.runHeldTasks();
        assertEquals(0, requests.getAdapter().getItemCount());
        assertEquals(0, shares.getAdapter().getItemCount());
        Backend.await(() -> requests.getAdapter().getItemCount() == 2 && shares.getAdapter().getItemCount() == 1);
    }

    @Test
    public void scrollingBeforeTheNextFrameWhileTheSharedListReloadsDoesNotCrash() throws Exception {
        // Twelve shares give the list enough rows to scroll well past its first screen.
        for (int i = 0; i < 12; i++) ContactsTest.share(Backend.album(ama, "Album " + i), ama, me);
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = list(a, ShareNotificationFragment.class);
        Backend.await(() -> rows.getAdapter().getItemCount() == 12);

        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(rows.getItemDecorationAt(0)))
                .onSwiped(rows.getChildViewHolder(layout(rows, 300).getChildAt(0)), ItemTouchHelper.LEFT);
        // Holds the delete that the confirm button sends.
        Backend.holdTasks();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        Backend.runHeldTasks();              // deleted on the server; the reply waits on the main looper
        Backend.holdTasks();                 // holds the reload that the reply starts
        while (rows.getAdapter().getItemCount() != 0) shadowOf(Looper.getMainLooper()).runOneTask();
        rows.scrollBy(0, 2000);              // a scroll handled before the next frame
        Backend.runHeldTasks();
        // The reload shows the twelve shares less the one deleted.
        Backend.await(() -> rows.getAdapter().getItemCount() == 11);
    }

    @Test
    public void leavingTheTabsBeforeARefusedSessionEndsLogsOutWithoutACrash() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Starting offline leaves both tabs on their offline layout without loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Both retry loads start but are held, so they are still pending when the session is
        // refused and the activity is destroyed.
        Backend.holdTasks();
        for (Class<?> tab : new Class<?>[]{RequestNotificationFragment.class, ShareNotificationFragment.class}) {
            ((View) list(c.get(), tab).getParent()).findViewById(R.id.button_no_internet_connection_refresh).performClick();
        }
        // With its tokens expired and every refresh token mapped to me removed, my session cannot
        // be renewed.
        Backend.server().expireTokens(me);
        synchronized (Backend.store()) {
            Backend.store().refreshTokens.values().removeIf(id -> id == me.id);
        }
        c.pause().stop().destroy();          // left before both tabs' loads end
        // The held loads only run after the activity is destroyed.
        Backend.runHeldTasks();
        Backend.await(() -> true);
        // A refused session ends with the saved member cleared.
        assertNull(MemberPreference.getMember(app));
    }
}
