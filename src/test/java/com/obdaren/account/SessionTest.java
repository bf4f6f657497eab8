/*
 * Tests how the app handles an expired access token against the shared stub backend. setUp saves a
 * logged-in fresh member, and expireTokens makes its saved token fail. Each test checks whether
 * the app renews the token and retries, reports an error, or clears the member and opens login.
 * The logout test reaches the same end from the home menu.
 */
package com.obdaren.account;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.LoginActivity;
import com.obdaren.activities.MyAccountActivity;
import com.obdaren.activities.PhotoAlbumActivity;
import com.obdaren.helper.BackgroundAsyncTask;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.Store;
import stubserver.StubServer;

import static com.obdaren.account.Ui.awaitStarted;
import static com.obdaren.account.Ui.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session renewal after an expired access token, a refused refresh, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    static {
        Backend.server();
    }

    private Application app;
    private Store.Member me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("session");
        MemberPreference.saveMember(app, Backend.login(me));
    }

    @Test
    public void expiredTokenIsRenewedAndTheBalanceCallRetried() {
        synchronized (Backend.store()) {
            me.balance = 250;
        }
        String oldToken = MemberPreference.getAccessToken(app);
        // From here the saved access token is refused, so showing 250 needs a refresh and a
        // retried balance call.
        Backend.server().expireTokens(me);

        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView amount = a.findViewById(R.id.my_cash_amount);
        Backend.await(() -> "UGX\n250.0".equals(amount.getText().toString()));
        // The refresh saved a new access token.
        assertNotEquals(oldToken, MemberPreference.getAccessToken(app));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void balanceRetryWithoutAReplyShowsAnError() throws Exception {
        // The endpoints map is private; reflection fetches the balance handler so it can be
        // wrapped here and put back afterwards.
        Field f = StubServer.class.getDeclaredField("endpoints");
        f.setAccessible(true);
        StubServer.Endpoint original = ((Map<String, StubServer.Endpoint>) f.get(Backend.server())).get("getOutstandingAmount");
        AtomicInteger calls = new AtomicInteger();
        // The first call reaches the original handler with the expired token, and every later call
        // gets null, so the retry after renewal has no reply; two calls means exactly one retry.
        Backend.server().register("getOutstandingAmount", r -> calls.incrementAndGet() == 1 ? original.handle(r) : null);
        Backend.server().expireTokens(me);
        try {
            MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
            Backend.await("no answer shown", () -> a.findViewById(R.id.my_cash_progressbar).getVisibility() == View.GONE);
            assertEquals(2, calls.get());
            assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.server().register("getOutstandingAmount", original);
        }
    }

    @Test
    public void addToCartRenewsAnExpiredToken() {
        Store.Member owner = Backend.member("seller");
        Store.Photo photo = Backend.photo(Backend.album(owner, "Market"), "Stall");
        String oldToken = MemberPreference.getAccessToken(app);
        Backend.server().expireTokens(me);

        AtomicReference<String> result = new AtomicReference<>();
        // Adds the photo to the cart in the background with the expired token; the callback's text
        // is the result, success once the token is renewed.
        new BackgroundAsyncTask(app, (r, position) -> result.set(r), me.id, photo.id, 0, String.valueOf(owner.id)).execute();
        Backend.await(() -> result.get() != null);
        assertEquals("success", result.get());
        assertNotEquals(oldToken, MemberPreference.getAccessToken(app));
        synchronized (Backend.store()) {
            assertTrue(Backend.store().inCart(me.id, photo.id));
        }
    }

    @Test
    public void refusedRefreshClearsTheMemberAndOpensLogin() throws Exception {
        // Replaces the saved member with one holding only a refresh token the server does not
        // accept, so renewal fails.
        MemberPreference.saveMember(app, new org.json.JSONObject().put("refresh_token", "revoked").toString());
        Backend.server().expireTokens(me);

        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // A failed renewal opens login and clears the saved member.
        assertEquals(LoginActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
        assertNull(MemberPreference.getMember(app));
    }

    @Test
    public void logoutFromHomeClearsTheMemberAndOpensLogin() {
        PhotoAlbumActivity home = home();
        // Logout from the home menu opens login, clears the member and finishes home.
        shadowOf(home).clickMenuItem(R.id.menu_photo_album_logout);
        assertEquals(LoginActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        assertNull(MemberPreference.getMember(app));
        assertTrue(home.isFinishing());
    }
}
