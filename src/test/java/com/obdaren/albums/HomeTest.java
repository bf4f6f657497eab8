/*
 * Exercises the home screen reached through the splash start button. It covers the album and photo
 * timelines with first pages of 10 and totals of 12, and reloading after returning home. It also
 * covers paging after an offline scroll, a failing session while leaving, and the screen each menu
 * item opens. setUp seeds twelve albums with one photo each, logs the member in and stores
 * "finished" as current_screen. That is the state in which openHome expects the splash to start
 * PhotoAlbumActivity. openHome builds home from the intent the splash started, and the Screens
 * helpers do the waiting and scrolling.
 */
package com.obdaren.albums;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdaren.R;
import com.obdaren.activities.CartActivity;
import com.obdaren.activities.CreateAlbumActivity;
import com.obdaren.activities.LoginActivity;
import com.obdaren.activities.MyAccountActivity;
import com.obdaren.activities.NotificationActivity;
import com.obdaren.activities.OrderHistoryActivity;
import com.obdaren.activities.PhotoAlbumActivity;
import com.obdaren.activities.SearchAlbumActivity;
import com.obdaren.activities.ShowContactActivity;
import com.obdaren.activities.SplashActivity;
import com.obdaren.activities.UserProfileActivity;
import com.obdaren.app.ObdaRen;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

import static com.obdaren.albums.Screens.awaitItems;
import static com.obdaren.albums.Screens.list;
import static com.obdaren.albums.Screens.nextPagesReachListsOnTheMainThread;
import static com.obdaren.albums.Screens.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: both timeline tabs, paging, its menu and the create-album button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static {
        // Runs once when the class loads, before any setUp.
        Backend.server();
    }

    private Application app;
    private Store.Member me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("home");
        // Twelve albums with one photo each give two pages per timeline, 10 then 2, which is why
        // the tests wait for 10 and then for 12.
        for (int i = 0; i < 12; i++) Backend.photo(Backend.album(me, "Album " + i), "Photo " + i);
        MemberPreference.saveMember(app, Backend.login(me));
        // commit() writes the value synchronously, so the splash built in openHome already reads
        // it.
        ScreenPreference.getScreenStatePrefForEdit(app).putString("current_screen", "finished").commit();
    }

    private ActivityController<PhotoAlbumActivity> openHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Home is reached the way a user reaches it, through the splash button, rather than built
        // directly.
        splash.findViewById(R.id.btn_get_start).performClick();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), home.getComponent().getClassName());
        // The started intent is passed on, so home receives whatever extras the splash put on it.
        return Robolectric.buildActivity(PhotoAlbumActivity.class, home).setup();
    }

    @Test
    public void launcherOpensTimelinesThatPageAndFabCreatesAlbum() {
        PhotoAlbumActivity a = openHome().get();
        RecyclerView albums = list(a, R.id.album_timeline_recyclerview);
        RecyclerView photos = list(a, R.id.photo_timeline_recyclerview);
        awaitItems(albums, 10);
        awaitItems(photos, 10);
        // A page reaches the lists on the main thread, not while its task runs.
        nextPagesReachListsOnTheMainThread(albums, photos);

        // The Albums tab shows at start, and so must its create button.
        assertEquals(0, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        // The create button must be visible on tab 0 from the start, not only after switching
        // tabs.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        a.findViewById(R.id.fab).performClick();
        assertEquals(CreateAlbumActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timelinesReloadAndPageAgainAfterReturningHome() {
        ActivityController<PhotoAlbumActivity> c = openHome();
        RecyclerView albums = list(c.get(), R.id.album_timeline_recyclerview);
        RecyclerView photos = list(c.get(), R.id.photo_timeline_recyclerview);
        awaitItems(albums, 10);
        awaitItems(photos, 10);
        scrollToEnd(photos);
        awaitItems(photos, 12);

        // Back from creating an album and adding to it: the emptied lists must drop their rows
        // at once, so a scroll before the reload arrives binds none of them.
        ObdaRen.isAlbumCreated = true;
        ObdaRen.isAlbumUpdated = true;
        // Holding tasks keeps the reload triggered by the resume from arriving, so the scrolls
        // below run against the emptied lists.
        Backend.holdTasks();
        c.pause().resume();
        // A scroll far past the old content is the case where stale rows would be bound if the
        // lists had not dropped them.
        albums.scrollBy(0, 3000);
        photos.scrollBy(0, 3000);
        Backend.runHeldTasks();
        // After the reload both lists start again from a first page of 10 and page on to 12, so
        // the paging state must have been reset.
        awaitItems(albums, 10);
        awaitItems(photos, 10);
        scrollToEnd(albums);
        awaitItems(albums, 12);
        scrollToEnd(photos);
        awaitItems(photos, 12);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void photosPageAgainAfterAScrollWhileOffline() {
        RecyclerView photos = list(openHome().get(), R.id.photo_timeline_recyclerview);
        awaitItems(photos, 10);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means no connection during the first scroll to the end.
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(photos);
        // The connection returns before the second scroll; that scroll must still request the next
        // page, so the offline attempt must not leave paging stuck.
        shadowOf(cm).setActiveNetworkInfo(online);
        scrollToEnd(photos);
        awaitItems(photos, 12);
    }

    @Test
    public void leavingHomeWhileTheSessionFailsLogsOutWithoutACrash() throws Exception {
        ActivityController<PhotoAlbumActivity> c = openHome();
        RecyclerView albums = list(c.get(), R.id.album_timeline_recyclerview);
        RecyclerView photos = list(c.get(), R.id.photo_timeline_recyclerview);
        awaitItems(albums, 10);
        awaitItems(photos, 10);
        // Both next-page requests stay held until after the activity is destroyed.
        Backend.holdTasks();
        scrollToEnd(albums);
        scrollToEnd(photos);
        c.pause().stop().destroy();
        // The saved member now carries the refresh token "revoked" and the member's tokens expire,
        // so the held requests cannot renew the session.
        MemberPreference.saveMember(app, new JSONObject().put("refresh_token", "revoked").toString());
        Backend.server().expireTokens(me);
        Backend.runHeldTasks();
        // Logout shows as the saved member becoming null; the test also fails if the destroyed
        // activity throws while the held requests finish.
        Backend.await(() -> MemberPreference.getMember(app) == null);
    }

    @Test
    public void menuItemsOpenTheirScreensAndLogoutClearsTheMember() {
        PhotoAlbumActivity a = openHome().get();
        // Each row pairs a menu item id with the activity it must start; logout comes last, so the
        // member is still logged in while the other items are clicked.
        Object[][] items = {
                {R.id.menu_photo_album_search, SearchAlbumActivity.class},
                {R.id.menu_photo_album_cart, CartActivity.class},
                {R.id.menu_photo_album_notification, NotificationActivity.class},
                {R.id.menu_photo_album_user_profile, UserProfileActivity.class},
                {R.id.menu_photo_album_contact, ShowContactActivity.class},
                {R.id.menu_photo_album_my_account, MyAccountActivity.class},
                {R.id.menu_photo_album_order_history, OrderHistoryActivity.class},
                {R.id.menu_photo_album_logout, LoginActivity.class}};
        for (Object[] item : items) {
            shadowOf(a).clickMenuItem((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The last item clicked was logout, so the stored member must now be gone.
        assertNull(MemberPreference.getMember(app));
    }
}
