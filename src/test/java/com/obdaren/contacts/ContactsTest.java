/*
 * Robolectric tests that drive the contacts list, a contact's profile and the share-with-contacts
 * screen against an in-process stub backend. The static block touches the stub server when the
 * class loads. setUp then creates three members, saves a login for "me" and installs a fake phone
 * book. Each test seeds the shared Store with albums and shares, builds an activity, and waits on
 * Backend.await for asynchronous results. Tests that need a particular order bracket steps with
 * Backend.holdTasks and runHeldTasks. Helpers lay out views so RecyclerViews bind rows, and read
 * back shares from the store while holding its lock.
 */
package com.obdaren.contacts;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.ContactProfileActivity;
import com.obdaren.activities.ShareFromContactActivity;
import com.obdaren.activities.ShowContactActivity;
import com.obdaren.app.ObdaRen;
import com.obdaren.database.ContactDatabaseHelper;
import com.obdaren.fragments.ContactOpenAlbumTimelineFragment;
import com.obdaren.fragments.ContactSharedAlbumTimelineFragment;
import com.obdaren.model.Contacts;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registered contacts, a contact's profile and sharing an album with contacts, on the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    static {
        // Running this in a static initializer makes it happen once, when the class is loaded,
        // before any @Before method uses Backend.
        Backend.server();
    }

    /**
     * These are set fresh in setUp for every test, so no test sees another's members.
     */
    private Application app;
    private Store.Member me, ama, kofi;

    /**
     * The order matters: the members must exist before "me" can log in, and the saved member is
     * what the activities read as the signed-in user.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("me");
        ama = Backend.member("ama");
        kofi = Backend.member("kofi");
        MemberPreference.saveMember(app, Backend.login(me));
        PhoneBook.install();
    }

    /** Measures and lays out a view tree so lists bind their rows. */
    static <T extends View> T layout(T v) {
        // The default height is 8000 px, tall enough for the lists here to bind all their rows.
        // Contrast the 100 px used below to leave a row unbound.
        return layout(v, 8000);
    }

    static <T extends View> T layout(T v, int height) {
        // EXACTLY specs make the view take 480 by height pixels whatever its layout params say. A
        // RecyclerView only creates child rows during layout, so getChildAt needs this first.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
        return v;
    }

    /**
     * This throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * row has no such view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshListsThePhoneBookContactsThatAreMembers() {
        // The plumber is not a member, so the first refresh must still leave the empty layout
        // showing.
        PhoneBook.add("Plumber", "0209999999", "com.google", 1000);
        ShowContactActivity a = Robolectric.buildActivity(ShowContactActivity.class).setup().get();
        View empty = a.findViewById(R.id.no_data_found_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());

        RecyclerView list = a.findViewById(R.id.contact_list);
        // The adapter object is kept so the wait below can tell that the refresh has replaced it.
        // The item count alone would be 0 both before and after.
        RecyclerView.Adapter<?> before = list.getAdapter();
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
        Backend.await(() -> list.getAdapter() != before);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Ama's number is stored with a country prefix and a space. The assertion below expects it
        // shown as "+233" followed directly by the number.
        PhoneBook.add("Ama Home", "+233 " + ama.contact_no, "com.google", 1000);
        PhoneBook.add("Kofi", kofi.contact_no, "com.google", 1000);
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
        // There are two rows, Ama and Kofi; the plumber is still filtered out.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        View row = layout(list).getChildAt(0);
        assertEquals(ama.name, text(row, R.id.notification_text));
        assertEquals("+233" + ama.contact_no, text(row, R.id.notification_time));

        // Tapping a row opens ContactProfileActivity with the member id passed as a String extra,
        // not an int.
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(ama.id), next.getStringExtra("id"));
    }

    @Test
    public void contactProfileShowsOpenAndSharedAlbumsAndPagesOnScroll() {
        // Twelve open albums make one page of 10 plus 2 more.
        for (int i = 0; i < 12; i++) Backend.album(ama, "Open " + i);
        // Of the two private albums, only this one is shared with me, so the Shared tab counts
        // exactly 1.
        share(Backend.server().createAlbum(ama, "For me", "private", "auto"), ama, me);
        Backend.server().createAlbum(ama, "Hidden", "private", "auto");
        Intent intent = new Intent(app, ContactProfileActivity.class).putExtra("id", String.valueOf(ama.id));
        ContactProfileActivity a = Robolectric.buildActivity(ContactProfileActivity.class, intent).setup().get();

        CollapsingToolbarLayout bar = a.findViewById(R.id.main_collapsing);
        Backend.await(() -> ama.name.equals(String.valueOf(bar.getTitle())));
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals("Open", tabs.getTabAt(0).getText());
        assertEquals("Shared", tabs.getTabAt(1).getText());
        // Laying out the whole window gives both fragments' views a size, so their lists can bind.
        layout(a.getWindow().getDecorView());
        RecyclerView open = null, shared = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            RecyclerView rv = f.getView().findViewById(R.id.album_timeline_recyclerview);
            if (f instanceof ContactOpenAlbumTimelineFragment) open = rv;
            if (f instanceof ContactSharedAlbumTimelineFragment) shared = rv;
        }
        assertEquals(1, shared.getAdapter().getItemCount());

        // The first page (10) comes with the profile; reaching its end loads the rest.
        RecyclerView openList = layout(open);
        // Laying out the open list binds its last row, which triggers the next page: 10 + 2 = 12.
        Backend.await(() -> openList.getAdapter().getItemCount() == 12);
    }

    @Test
    public void contactProfileOpenedOfflineShowsItsAlbumsOnceRefreshed() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored. A null active network makes the
        // device appear offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, ContactProfileActivity.class).putExtra("id", String.valueOf(ama.id));
        ContactProfileActivity a = Robolectric.buildActivity(ContactProfileActivity.class, intent).setup().get();
        View offline = a.findViewById(R.id.no_internet_connection_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Connectivity is restored before the click, so the retry finds a network and loads the
        // profile.
        offline.findViewById(R.id.button_no_internet_connection_refresh).performClick();
        CollapsingToolbarLayout bar = a.findViewById(R.id.main_collapsing);
        Backend.await(() -> ama.name.equals(String.valueOf(bar.getTitle())));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewpager).getVisibility());
    }

    /** Closing a screen while its task runs (as on rotation) closes the task's dialog and drops its result. */
    @Test
    public void screensClosedWhileLoadingLeaveNoDialogOpen() {
        // With tasks held, the profile load cannot finish, so its loading dialog stays showing.
        Backend.holdTasks();
        Intent intent = new Intent(app, ContactProfileActivity.class).putExtra("id", String.valueOf(ama.id));
        ActivityController<ContactProfileActivity> profile = Robolectric.buildActivity(ContactProfileActivity.class, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the activity must dismiss the dialog even though the task is still pending.
        profile.pause().stop().destroy();
        assertFalse(loading.isShowing());

        ActivityController<ShowContactActivity> contacts = Robolectric.buildActivity(ShowContactActivity.class).setup();
        shadowOf(contacts.get()).clickMenuItem(R.id.menu_refresh);
        Dialog syncing = ShadowDialog.getLatestDialog();
        assertTrue(syncing.isShowing());
        contacts.pause().stop().destroy();
        assertFalse(syncing.isShowing());

        // The held tasks complete only after both screens are gone. The profile must then not
        // install a ViewPager adapter.
        Backend.runHeldTasks();
        Backend.await(() -> true);
        assertNull(((ViewPager) profile.get().findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void albumPagesReachBothTabsOnTheMainThread() {
        ContactProfileActivity a = profileWithElevenAlbumsInEachTab().get();
        // Holding tasks around the layout lets the page requests that layout triggers queue up
        // without completing.
        Backend.holdTasks();
        layout(a.getWindow().getDecorView());
        Backend.runHeldTasks();
        RecyclerView open = tab(a, ContactOpenAlbumTimelineFragment.class);
        RecyclerView shared = tab(a, ContactSharedAlbumTimelineFragment.class);
        // Right after the held work runs, both lists still hold 10 items. The extra album reaches
        // each adapter later, through the await.
        assertEquals(10, open.getAdapter().getItemCount());
        assertEquals(10, shared.getAdapter().getItemCount());
        Backend.await(() -> open.getAdapter().getItemCount() == 11 && shared.getAdapter().getItemCount() == 11);
    }

    @Test
    public void openTabReloadsAndPagesAgainAfterAnAlbumChange() {
        ActivityController<ContactProfileActivity> c = profileWithElevenAlbumsInEachTab();
        RecyclerView open = tab(c.get(), ContactOpenAlbumTimelineFragment.class);
        // Scrolling 3000 px reaches the end of the open list, loading the eleventh album (10 + 1).
        open.scrollBy(0, 3000);
        Backend.await(() -> open.getAdapter().getItemCount() == 11);

        // The emptied list must drop its rows at once, so a scroll before the reload arrives
        // binds none of them; the reload then pages on as the first load did.
        ObdaRen.isAlbumUpdated = true;
        // With isAlbumUpdated set, pause then resume reloads the open tab. The scroll back up
        // happens while that reload is still held.
        Backend.holdTasks();
        c.pause().resume();
        open.scrollBy(0, -3000);
        Backend.runHeldTasks();
        // The reload returns the first page of 10. Scrolling down again must page to 11 just as on
        // first load.
        Backend.await(() -> open.getAdapter().getItemCount() == 10);
        open.scrollBy(0, 3000);
        Backend.await(() -> open.getAdapter().getItemCount() == 11);
    }

    @Test
    public void leavingAProfileWhileTheSessionFailsLogsOutWithoutACrash() throws Exception {
        ActivityController<ContactProfileActivity> c = profileWithElevenAlbumsInEachTab();
        // Tasks are held while layout requests the next pages, then the profile is destroyed
        // before they run.
        Backend.holdTasks();
        layout(c.get().getWindow().getDecorView());
        c.pause().stop().destroy();
        // The saved refresh token is replaced and the server expires my tokens, so the held
        // requests fail on the session. The test passes if the saved member is cleared without any
        // exception.
        MemberPreference.saveMember(app, new JSONObject().put("refresh_token", "revoked").toString());
        Backend.server().expireTokens(me);
        Backend.runHeldTasks();
        Backend.await(() -> MemberPreference.getMember(app) == null);
    }

    /** Ama's profile, with eleven open albums and eleven shared with me: one page and one more each. */
    private ActivityController<ContactProfileActivity> profileWithElevenAlbumsInEachTab() {
        // Each pass adds one open album and one private album shared with me, giving 11 per tab: a
        // full page of 10 plus 1.
        for (int i = 0; i < 11; i++) {
            Backend.album(ama, "Open " + i);
            share(Backend.server().createAlbum(ama, "Shared " + i, "private", "auto"), ama, me);
        }
        Intent intent = new Intent(app, ContactProfileActivity.class).putExtra("id", String.valueOf(ama.id));
        ActivityController<ContactProfileActivity> c = Robolectric.buildActivity(ContactProfileActivity.class, intent).setup();
        CollapsingToolbarLayout bar = c.get().findViewById(R.id.main_collapsing);
        // The toolbar title turning into Ama's name is the sign that the profile has loaded.
        Backend.await(() -> ama.name.equals(String.valueOf(bar.getTitle())));
        return c;
    }

    /**
     * This returns the list inside the first fragment of the given type. It fails the test with an
     * AssertionError if no such fragment is attached.
     */
    private static RecyclerView tab(ContactProfileActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.album_timeline_recyclerview);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void doneSharesTheAlbumWithTheTickedContacts() {
        // The contacts go into the local contact database, not the phone book; the album belongs
        // to me.
        Store.Album trip = seedShareScreen(ama, kofi);
        ShareFromContactActivity a = openShareScreen(trip);
        RecyclerView list = layout((RecyclerView) a.findViewById(R.id.contact_list));

        shadowOf(a).clickMenuItem(R.id.menu_done);
        // Pressing Done with nothing ticked shows this toast, and nothing is shared.
        assertEquals("You do not have to select any contact. Please select atleast one", ShadowToast.getTextOfLatestToast());

        // The second row is Kofi. The toolbar then shows ticked over total, "1/2".
        list.getChildAt(1).performClick();
        assertEquals("1/2", text(a.findViewById(R.id.toolbar), R.id.toolbar_title));
        shadowOf(a).clickMenuItem(R.id.menu_done);
        // The screen finishes once sharing succeeds, so the store can be checked right after.
        Backend.await(a::isFinishing);
        assertEquals("Shared Successfully", ShadowToast.getTextOfLatestToast());
        // Only Kofi is shared with; Ama, left unticked, is not.
        assertEquals(List.of(kofi.id), sharedWith(trip));
    }

    @Test
    public void selectAllThenUntickSharesWithExactlyTheTickedContacts() {
        Store.Member zed = Backend.member("zed");
        Store.Album trip = seedShareScreen(ama, kofi, zed);
        ShareFromContactActivity a = openShareScreen(trip);
        RecyclerView list = a.findViewById(R.id.contact_list);

        // A short list: the last contact's row is never bound.
        ((CheckBox) a.findViewById(R.id.contact_select_all_checkbox)).setChecked(true);
        // At 100 px only two rows are bound. Clicking the first unticks Ama after select-all.
        layout(list, 100).getChildAt(0).performClick();
        // Rebinding the rows must keep Ama unticked rather than reapply select-all.
        list.getAdapter().notifyDataSetChanged();
        layout(list, 100);
        assertEquals(false, ((CheckBox) list.getChildAt(0).findViewById(R.id.contact_select_checkbox)).isChecked());
        assertEquals(2, list.getChildCount());

        shadowOf(a).clickMenuItem(R.id.menu_done);
        Backend.await(a::isFinishing);
        // Zed's row was never bound, yet select-all still included him; only Ama is left out.
        assertEquals(List.of(kofi.id, zed.id), sharedWith(trip));
    }

    private Store.Album seedShareScreen(Store.Member... members) {
        // Each contact's id is set to its member id, and every contact starts unticked.
        ContactDatabaseHelper db = new ContactDatabaseHelper(app);
        for (Store.Member m : members) db.insertContact(contact(String.valueOf(m.id), m));
        return Backend.album(me, "Trip");
    }

    private ShareFromContactActivity openShareScreen(Store.Album album) {
        // The album id goes in the "album" extra, which ShareFromContactActivity reads.
        Intent intent = new Intent(app, ShareFromContactActivity.class).putExtra("album", album.id);
        return Robolectric.buildActivity(ShareFromContactActivity.class, intent).setup().get();
    }

    private static Contacts contact(String id, Store.Member m) {
        Contacts c = new Contacts();
        c.setId(id);
        c.setContactName(m.name);
        c.setContactNumber(m.contact_no);
        c.setContactMemberId(String.valueOf(m.id));
        c.setContactIsChecked(false);
        return c;
    }

    /**
     * This holds the store's monitor while taking an id and adding the share. Other code that
     * locks the same store therefore cannot interleave with these two steps.
     */
    static void share(Store.Album album, Store.Member by, Store.Member with) {
        synchronized (Backend.store()) {
            Store.Share s = new Store.Share();
            s.id = Backend.store().nextId();
            s.album_id = album.id;
            s.by_member_id = by.id;
            s.with_member_id = with.id;
            Backend.store().shares.add(s);
        }
    }

    /**
     * Shares whose notification was deleted are skipped. The ids come back in the order the store
     * holds them, which the List.of assertions depend on.
     */
    private static List<Integer> sharedWith(Store.Album album) {
        List<Integer> ids = new ArrayList<>();
        synchronized (Backend.store()) {
            for (Store.Share s : Backend.store().shares) if (s.album_id == album.id && !s.notification_deleted) ids.add(s.with_member_id);
        }
        return ids;
    }
}
