/*
 * Tests the two-screen album search: SearchAlbumActivity lists results and starts SearchActivity,
 * the query screen, on top. The query screen sends queries back as intents, which the tests
 * deliver to the results screen with newIntent. setUp creates twelve albums whose names hold a
 * unique tag, split between two owners, plus one album that never matches. Robolectric only
 * records activity starts, so next() takes the next recorded intent and checks its target. row()
 * measures and lays out the list until the requested position has a view holder. Held tasks stop
 * page loads at chosen points, so the tests can check that results reach the list only on the main
 * thread and only for the latest query.
 */
package com.obdaren.search;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.activities.PhotoAlbumActivity;
import com.obdaren.activities.SearchAlbumActivity;
import com.obdaren.app.ObdaRen;
import com.obdaren.br.com.customsearchable.SearchActivity;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Album search: typed, recent-suggestion and voice queries, paging, opening a result, leaving search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static {
        // Starts the backend when the class loads, before setUp runs.
        Backend.server();
    }

    private Application app;
    private Store.Member me, other;
    /** Unique word in this test's album names, so albums of other tests never match. */
    private String tag;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // isFinishAll is static, so it is reset to keep a value left by an earlier test out of
        // this one.
        ObdaRen.isFinishAll = false;
        me = Backend.member("seeker");
        other = Backend.member("owner");
        // The tag is "Harbour" plus a fresh store id, for example "Harbour57", so only this test's
        // albums match.
        tag = "Harbour" + Backend.store().nextId();
        // Even-numbered albums belong to me and odd-numbered ones to other, six each, named tag
        // plus " 0" to " 11".
        for (int i = 0; i < 12; i++) Backend.album(i % 2 == 0 ? me : other, tag + " " + i);
        // Wedding does not contain the tag, so it never appears in these results.
        Backend.album(other, "Wedding");
        MemberPreference.saveMember(app, Backend.login(me));
    }

    /** Home menu → search results screen, which opens the query screen on top. */
    private ActivityController<SearchAlbumActivity> openFromHome(PhotoAlbumActivity home) {
        // The search menu item on the home screen starts the results screen.
        shadowOf(home).clickMenuItem(R.id.menu_photo_album_search);
        Intent results = next(home, SearchAlbumActivity.class);
        return Robolectric.buildActivity(SearchAlbumActivity.class, results).setup();
    }

    /**
     * Each call takes one recorded intent, so two calls in a row read two different starts; it
     * fails if nothing was started or the target differs.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static SearchActivity queryScreen(Activity results) {
        return Robolectric.buildActivity(SearchActivity.class, next(results, SearchActivity.class)).setup().get();
    }

    /**
     * IME_ACTION_SEARCH stands for the keyboard's search key, the action that submits the query.
     */
    private static void submit(SearchActivity s, String query) {
        EditText box = s.findViewById(R.id.custombar_text);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static RecyclerView results(Activity a) {
        return a.findViewById(R.id.album_search_result_list);
    }

    /** Waits until the page task is done and the list shows n albums. */
    private static void awaitCount(Activity a, int n) {
        // The progress bar must also be hidden, so a count reached while a page is still loading
        // does not count as done.
        RecyclerView list = results(a);
        Backend.await("list did not reach " + n, () -> list.getAdapter().getItemCount() == n
                && list.getVisibility() == View.VISIBLE
                && a.findViewById(R.id.album_search_progressbar_bottom).getVisibility() == View.GONE);
    }

    /**
     * scrollToPosition only requests a scroll, so the list is measured and laid out at 480 by 800
     * on each poll until the row is bound. The returned view is that holder's item view.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Backend.await("no row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void typedQueryListsMatchesPagesAndOpensAlbum() {
        PhotoAlbumActivity home = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        ActivityController<SearchAlbumActivity> c = openFromHome(home);
        SearchActivity s = queryScreen(c.get());
        // The lower-case query still matches the mixed-case names.
        submit(s, tag.toLowerCase());
        // Submitting closes the query screen.
        assertTrue(s.isFinishing());

        Intent search = next(s, SearchAlbumActivity.class);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        // The search intent is delivered to the existing results screen rather than starting a new
        // one.
        c.newIntent(search);
        RecyclerView list = results(c.get());
        // The first page holds 10 of the 12 matches.
        awaitCount(c.get(), 10);
        // Held so the next-page fetch that scrolling to row 9 starts waits until released.
        Backend.holdTasks();
        View first = row(list, 0);
        // Row 0 is "11", an odd number owned by other, so the newest album comes first.
        assertEquals(tag + " 11", text(first, R.id.album_search_album_name));
        assertEquals("Created by : " + other.name, text(first, R.id.album_search_owner_name));

        // Bringing up row 9, the last of the first page, starts the fetch of the next page.
        row(list, 9);
        Backend.runHeldTasks();
        // The next page has been fetched, but the list changes only on the main thread.
        assertEquals(10, list.getAdapter().getItemCount());
        // The second page adds the last two matches.
        awaitCount(c.get(), 12);

        // In newest-first order row 11 is album "0", whose id is looked up in the store.
        row(list, 11).performClick();
        Intent open = next(c.get(), AlbumPhotoDetailsActivity.class);
        int id = Backend.store().albums.values().stream().filter(a -> a.name.equals(tag + " 0")).findFirst().get().id;
        assertEquals(id, open.getIntExtra("album", -1));
    }

    @Test
    public void newQueryDuringALoadShowsOnlyItsOwnResults() {
        ActivityController<SearchAlbumActivity> c = Robolectric.buildActivity(SearchAlbumActivity.class).setup();
        // Both queries start while tasks are held; only the second, narrower query's result may
        // end up in the list.
        Backend.holdTasks();
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, tag));
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, tag + " 3"));
        Backend.runHeldTasks();
        awaitCount(c.get(), 1);
        assertEquals(tag + " 3", text(row(results(c.get()), 0), R.id.album_search_album_name));
    }

    @Test
    public void unmatchedQuerySaysSoAndExpiredTokenIsRenewed() {
        ActivityController<SearchAlbumActivity> c = Robolectric.buildActivity(SearchAlbumActivity.class).setup();
        // Tokens expire but the refresh token is kept, so the search renews the session instead of
        // ending it.
        Backend.server().expireTokens(me);
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such album " + tag));
        Backend.await(() -> c.get().findViewById(R.id.no_search_result_found_layout).getVisibility() == View.VISIBLE);
        assertEquals("Your search \"no such album " + tag + "\" did not match any albums.",
                text(c.get().findViewById(R.id.no_search_result_found_layout), R.id.no_search_result_heading2));
        // Renewed, not sent to the login screen: only the query screen was started.
        assertFalse(c.get().isFinishing());
        // The only start is the query screen opened by setup, so no login screen was started.
        next(c.get(), SearchActivity.class);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void submittedQueryIsSuggestedAgainAndTappingItSearches() {
        ActivityController<SearchAlbumActivity> c = Robolectric.buildActivity(SearchAlbumActivity.class).setup();
        submit(queryScreen(c.get()), tag + " 3");
        // The recent-suggestions content provider where submitted queries are saved.
        Uri uri = Uri.parse("content://com.obdaren.recentsearch/suggestions");
        Backend.await("query not saved", () -> {
            try (Cursor k = app.getContentResolver().query(uri, null, null, null, null)) {
                return k != null && k.getCount() > 0;
            }
        });

        // Tapping the search bar on the results screen opens the query screen again.
        c.get().findViewById(R.id.custombar_text).performClick();
        SearchActivity s = queryScreen(c.get());
        ((EditText) s.findViewById(R.id.custombar_text)).setText("bour");
        RecyclerView suggestions = s.findViewById(R.id.cs_result_list);
        Backend.await(() -> suggestions.getAdapter().getItemCount() == 1);
        View item = row(suggestions, 0);
        assertEquals(tag + " 3", text(item, R.id.cs_result_header));

        // The pick is delivered to the suggestion list as a touch down and a touch up 10 ms apart,
        // 5 pixels inside the row.
        long t = SystemClock.uptimeMillis();
        float x = item.getLeft() + 5, y = item.getTop() + 5;
        suggestions.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        suggestions.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent picked = next(s, SearchAlbumActivity.class);
        // A picked suggestion comes back as ACTION_VIEW rather than ACTION_SEARCH, yet it lists
        // the same album.
        assertEquals(Intent.ACTION_VIEW, picked.getAction());
        c.newIntent(picked);
        awaitCount(c.get(), 1);
        assertEquals(tag + " 3", text(row(results(c.get()), 0), R.id.album_search_album_name));
    }

    @Test
    public void voiceQuerySearchesFirstMatch() {
        SearchActivity s = queryScreen(Robolectric.buildActivity(SearchAlbumActivity.class).setup().get());
        // The mic button starts the platform speech recognizer.
        s.findViewById(R.id.custombar_mic_wrapper).performClick();
        Intent speech = shadowOf(s).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());

        // Of the two recognized phrases, the first, the tag, becomes the query.
        shadowOf(s).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(tag, "harbor"))));
        Intent search = next(s, SearchAlbumActivity.class);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(tag, search.getStringExtra(SearchManager.QUERY));
        assertTrue(s.isFinishing());
    }

    @Test
    public void returnArrowOrBackClosesBothSearchScreens() {
        PhotoAlbumActivity home = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        // Pass 0 leaves through the return arrow, pass 1 through back; both must close the two
        // search screens.
        for (int way = 0; way < 2; way++) {
            ActivityController<SearchAlbumActivity> c = openFromHome(home);
            SearchActivity s = queryScreen(c.get());
            // Pauses the results screen, as it would be while the query screen is on top.
            c.pause();
            if (way == 0) {
                s.findViewById(R.id.custombar_return_wrapper).performClick();
            } else {
                s.onBackPressed();
            }
            assertTrue(s.isFinishing());
            // Resuming the results screen after the query screen has closed makes it finish too,
            // while the home screen stays open.
            c.resume();
            assertTrue(c.get().isFinishing());
        }
        assertFalse(home.isFinishing());
    }
}
