/*
 * Tests the screen for one album, opened with the album's id as the "album" extra. It covers the
 * header and counts, photos loaded in pages as the list scrolls, following and follow requests,
 * the owner's delete, and sharing as a link, a QR code and to contacts. Albums and photos are
 * created in the stub store before the screen opens. The logged-in member is "viewer", while "ama"
 * owns the albums that shouldn't be the viewer's. Some checks read static fields,
 * AlbumPhotoDetailsActivity.isOwner and ObdaRen.isAlbumUpdated, so tests reset the flag right
 * before the action they check.
 */
package com.obdaren.albums;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.activities.QrCodeCreatorActivity;
import com.obdaren.activities.ShareFromContactActivity;
import com.obdaren.app.ObdaRen;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static com.obdaren.albums.Screens.awaitItems;
import static com.obdaren.albums.Screens.list;
import static com.obdaren.albums.Screens.scrollToEnd;
import static com.obdaren.albums.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One album's screen: header, paged photos, following, deleting and sharing. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    static {
        Backend.server();
    }

    private Application app;
    private Store.Member me, ama;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("viewer");
        ama = Backend.member("ama");
        // Saving the login makes "viewer" the member the screen acts as.
        MemberPreference.saveMember(app, Backend.login(me));
    }

    static AlbumPhotoDetailsActivity open(Store.Album album) {
        // The album id goes in as an int extra under "album".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumPhotoDetailsActivity.class).putExtra("album", album.id);
        AlbumPhotoDetailsActivity a = Screens.start(AlbumPhotoDetailsActivity.class, intent);
        // The album's name showing in the header marks that its details have arrived;
        // AlbumPhotosTest reuses this helper.
        Backend.await("album not shown", () -> text(a, R.id.album_photo_detail_album_name).equals(album.name));
        return a;
    }

    private void awaitButton(AlbumPhotoDetailsActivity a, String label) {
        // The follow button's label shows the follow state only after the server's reply is
        // applied, so each check waits for the label.
        Backend.await("button never read " + label, () -> text(a, R.id.album_photo_detail_follow_button).equals(label));
    }

    @Test
    public void headerPagedPhotosAndFollowUnfollow() {
        Store.Album trip = Backend.album(ama, "Trip");
        // With country set to "0", the place line below is expected to be hidden.
        trip.country = "0";
        for (int i = 0; i < 12; i++) Backend.photo(trip, "Shot " + i);
        AlbumPhotoDetailsActivity a = open(trip);
        RecyclerView photos = list(a, R.id.album_photo_detail_recyclerview);
        // Twelve photos exist, but only 10 are awaited at first; scrolling to the end must load
        // the remaining 2.
        awaitItems(photos, 10);
        assertEquals("12 photos · 0 followers · 1 views", text(a, R.id.album_photo_detail_counts));
        assertEquals(View.GONE, a.findViewById(R.id.album_photo_detail_place).getVisibility());
        // False because ama owns the album, not the viewer.
        assertFalse(AlbumPhotoDetailsActivity.isOwner);
        scrollToEnd(photos);
        awaitItems(photos, 12);

        // Reset first so the later assertTrue proves that following set the flag.
        ObdaRen.isAlbumUpdated = false;
        a.findViewById(R.id.album_photo_detail_follow_button).performClick();
        awaitButton(a, "Unfollow");
        // The store's follower set is checked directly, and the second click must remove the
        // viewer again.
        assertTrue(trip.followers.contains(me.id));
        assertTrue(ObdaRen.isAlbumUpdated);
        a.findViewById(R.id.album_photo_detail_follow_button).performClick();
        awaitButton(a, "Follow");
        assertFalse(trip.followers.contains(me.id));
    }

    @Test
    public void albumJoinedOnRequestSendsAFollowRequest() {
        // An album created with the "request" join setting offers "Request to follow" instead of
        // "Follow".
        Store.Album club = Backend.server().createAlbum(ama, "Club", "open", "request");
        AlbumPhotoDetailsActivity a = open(club);
        awaitButton(a, "Request to follow");
        a.findViewById(R.id.album_photo_detail_follow_button).performClick();
        awaitButton(a, "Requested");
        // A follow request is stored, but the viewer doesn't become a follower until it is
        // answered.
        assertNotNull(Backend.store().followRequest(club, me.id));
        assertFalse(club.followers.contains(me.id));
    }

    @Test
    public void ownerDeletesTheAlbum() {
        Store.Album mine = Backend.album(me, "Old");
        Backend.photo(mine, "One");
        AlbumPhotoDetailsActivity a = open(mine);
        // True here because the viewer created this album.
        assertTrue(AlbumPhotoDetailsActivity.isOwner);
        ObdaRen.isAlbumUpdated = false;
        shadowOf(a).clickMenuItem(R.id.menu_delete_album);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.delete_button)).performClick();
        // The screen finishing signals that the delete went through; the album must then be gone
        // from the store and the updated flag set.
        Backend.await("album not deleted", a::isFinishing);
        assertFalse(Backend.store().albums.containsKey(mine.id));
        assertTrue(ObdaRen.isAlbumUpdated);
    }

    @Test
    public void sharesLinkQrCodeAndContactsWithTheAlbumId() {
        Store.Album trip = Backend.album(ama, "Trip");
        AlbumPhotoDetailsActivity a = open(trip);

        shadowOf(a).clickMenuItem(R.id.menu_social_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share menu starts a chooser that wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(com.obdaren.parser.JSONParser.ALBUM_SHARE_LINK));

        a.findViewById(R.id.album_photo_detail_qr_code_button).performClick();
        QrCodeCreatorActivity qr = Screens.follow(a, QrCodeCreatorActivity.class);
        // The QR screen receives the id as a string extra, while the contacts share below receives
        // it as an int extra.
        assertEquals(String.valueOf(trip.id), qr.getIntent().getStringExtra("mAlbumId"));
        assertEquals("Trip", qr.getIntent().getStringExtra("albumPhotoDetailAlbumNameExtra"));
        // The QR image must actually be drawn, not just the extras passed.
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.qr_code_images)).getDrawable());

        a.findViewById(R.id.album_photo_detail_share_contacts_button).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareFromContactActivity.class.getName(), share.getComponent().getClassName());
        // getIntExtra's default of 0 means a missing extra would fail this check.
        assertEquals(trip.id, share.getIntExtra("album", 0));
    }
}
