/*
 * Tests adding photos to an album and the actions on each photo row. Adding runs through three
 * activities joined by results. The add button starts the photo picker for a result, and that
 * result goes back to the album screen. The album screen then starts the caption screen for a
 * result, after which the photos appear on screen and in the store. Each result is handed back by
 * hand with receiveResult. The picker reads the device image store, served here by the Gallery
 * provider from a cursor of small PNG files written to the cache directory. Row actions go through
 * each row's popup menu and confirmation dialogs, and one test holds background tasks so two
 * deletes are in flight at once.
 */
package com.obdaren.albums;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.activities.CartActivity;
import com.obdaren.activities.PhotoCaptionEntryActivity;
import com.obdaren.imagelib.PhotoPickerActivity;
import com.obdaren.model.PhotoCaption;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;
import stubserver.Store;

import static com.obdaren.albums.AlbumDetailTest.open;
import static com.obdaren.albums.Screens.awaitItems;
import static com.obdaren.albums.Screens.list;
import static com.obdaren.albums.Screens.row;
import static com.obdaren.albums.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding photos to an album (picker, captions, upload) and the actions on each photo row. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhotosTest {

    static {
        Backend.server();
    }

    /** The device's image store, as the picker queries it. */
    public static class Gallery extends ContentProvider {
        /**
         * Every query gets this one static cursor whatever its arguments, so the rows the picker
         * sees are set entirely by addRow calls.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        /**
         * The remaining operations do nothing and answer null or 0; these tests only use query.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private Store.Member me;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        me = Backend.member("photog");
        MemberPreference.saveMember(app, Backend.login(me));
    }

    private String imageFile(String name) throws IOException {
        // Writes a 16×16 PNG of one colour from StubServer.png into the cache directory and
        // returns its absolute path, the form the DATA column and EXTRA_PHOTOS carry.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(StubServer.png(0x22aa44, 16, 16));
        }
        return f.getAbsolutePath();
    }

    private static <T extends Activity> T forResult(Activity from, ShadowActivity.IntentForResult request, Class<T> type) {
        // Checks which activity was started for a result, then builds that activity from the same
        // intent so it sees the caller's extras.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    @Test
    public void ownerPicksCaptionsAndUploadsPhotos() throws IOException {
        // Registers Gallery under the MediaStore authority so the picker's image queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.rows.addRow(new Object[]{imageFile("a.png"), "image/png"});
        Gallery.rows.addRow(new Object[]{imageFile("b.png"), "image/png"});
        // The third row carries a GIF type; the grid below is awaited for two items.
        Gallery.rows.addRow(new Object[]{imageFile("c.gif"), "image/gif"});
        // The picker needs storage permission to read the image store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Store.Album album = Backend.album(me, "Holiday");
        AlbumPhotoDetailsActivity a = open(album);

        a.findViewById(R.id.album_photo_detail_add_photo_fab).performClick();
        // The request is kept so its intent can be matched when the picker's result is delivered.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        PhotoPickerActivity picker = forResult(a, pick, PhotoPickerActivity.class);
        RecyclerView grid = list(picker, R.id.photo_picker_recyclerview);
        awaitItems(grid, 2);
        ImageView thumb = (ImageView) row(grid, 0).findViewById(R.id.photo_picker_item_image);
        // The placeholder and the error image come from resources; the picked file's image doesn't.
        Backend.await("picked image not shown", () -> shadowOf(thumb.getDrawable()).getCreatedFromResId() == -1);
        // Selects the first two images, then the done item ends the picker with its result.
        row(grid, 0).performClick();
        row(grid, 1).performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_photo_picker_done);
        // The picker's own result code and intent are passed back to the album screen as if the
        // system delivered them.
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Receiving the picked photos makes the album screen start the caption screen for a
        // result.
        ShadowActivity.IntentForResult captions = shadowOf(a).getNextStartedActivityForResult();
        PhotoCaptionEntryActivity entry = forResult(a, captions, PhotoCaptionEntryActivity.class);
        LinearLayout rows = (LinearLayout) entry.findViewById(R.id.photo_caption_parent_view);
        // One caption row per picked photo.
        assertEquals(2, rows.getChildCount());
        caption(rows, 0).setText("Sunrise");
        caption(rows, 1).setText("Sunset");
        shadowOf(entry).clickMenuItem(R.id.menu_upload);
        // Handing the caption screen's result back is what leads the album screen to upload.
        shadowOf(a).receiveResult(captions.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());

        RecyclerView photos = list(a, R.id.album_photo_detail_recyclerview);
        awaitItems(photos, 2);
        // Row order isn't asserted, so both rows' descriptions are joined and checked for each
        // caption.
        String shown = text(row(photos, 0), R.id.album_photo_detail_sub_description) + text(row(photos, 1), R.id.album_photo_detail_sub_description);
        assertTrue(shown, shown.contains("Sunrise") && shown.contains("Sunset"));
        // The store must hold exactly the two uploaded photos.
        assertEquals(2, Backend.store().photosOf(album).size());
    }

    /** The caption field of a row of the caption screen: the row shows the photo, then its field. */
    private static EditText caption(LinearLayout rows, int i) {
        return (EditText) ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
    }

    @Test
    public void captionsStayWithTheirPhotosWhenTheCaptionScreenIsRecreated() throws IOException {
        // The caption screen is built directly with two file paths in EXTRA_PHOTOS, without the
        // picker.
        Intent intent = new Intent(app, PhotoCaptionEntryActivity.class).putStringArrayListExtra(
                PhotoCaptionEntryActivity.EXTRA_PHOTOS, new ArrayList<>(Arrays.asList(imageFile("d.png"), imageFile("e.png"))));
        ActivityController<PhotoCaptionEntryActivity> c = Robolectric.buildActivity(PhotoCaptionEntryActivity.class, intent).setup();
        LinearLayout rows = (LinearLayout) c.get().findViewById(R.id.photo_caption_parent_view);
        caption(rows, 0).setText("Sunrise");
        caption(rows, 1).setText("Sunset");
        // recreate destroys and rebuilds the activity as on a configuration change; the typed
        // captions must survive it.
        c.recreate();

        shadowOf(c.get()).clickMenuItem(R.id.menu_upload);
        // The result carries the captions under "SELECTED_PHOTOS" in the original photo order:
        // Sunrise first, then Sunset.
        ArrayList<PhotoCaption> sent = shadowOf(c.get()).getResultIntent().getParcelableArrayListExtra("SELECTED_PHOTOS");
        assertEquals("Sunrise", sent.get(0).getPhotoCaption());
        assertEquals("Sunset", sent.get(1).getPhotoCaption());
    }

    private void popup(RecyclerView photos, int position, int item) {
        // Opens the row's overflow menu, then calls the latest popup's item-click listener with
        // the chosen item.
        row(photos, position).findViewById(R.id.album_photo_detail_popup_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void ownerEditsCaptionAndDeletesPhotoWithCountsFollowing() {
        Store.Album album = Backend.album(me, "Family");
        Backend.photo(album, "First");
        Backend.photo(album, "Second");
        // The newest of the three photos; editing row 0 must change this photo's caption, so row 0
        // has to show the newest photo.
        Store.Photo newest = Backend.photo(album, "Third");
        AlbumPhotoDetailsActivity a = open(album);
        RecyclerView photos = list(a, R.id.album_photo_detail_recyclerview);
        awaitItems(photos, 3);

        popup(photos, 0, R.id.menu_edit);
        // Choosing edit opens a dialog with a caption field and an update button.
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_caption_edittext)).setText("Grandma");
        ((Button) edit.findViewById(R.id.edit_caption_update_button)).performClick();
        // The wait ends when row 0 shows the new caption; the store's copy must match.
        Backend.await("caption not shown", () -> text(row(photos, 0), R.id.album_photo_detail_sub_description).equals("Grandma"));
        assertEquals("Grandma", newest.caption);

        // Deleting row 0 through its confirmation dialog must leave 2 rows, a header count
        // starting "2 photos" and 2 photos in the store.
        popup(photos, 0, R.id.menu_delete);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.delete_button)).performClick();
        awaitItems(photos, 2);
        Backend.await("count not updated", () -> text(a, R.id.album_photo_detail_counts).startsWith("2 photos"));
        assertEquals(2, Backend.store().photosOf(album).size());
    }

    @Test
    public void twoDeletesInFlightRemoveTheirOwnRows() {
        Store.Album album = Backend.album(me, "Pets");
        Backend.photo(album, "Cat");
        Backend.photo(album, "Dog");
        Backend.photo(album, "Fish");
        AlbumPhotoDetailsActivity a = open(album);
        RecyclerView photos = list(a, R.id.album_photo_detail_recyclerview);
        awaitItems(photos, 3);
        // The third row's caption is recorded before the deletes so the surviving row can be
        // identified afterwards.
        String kept = text(row(photos, 2), R.id.album_photo_detail_sub_description);

        // The second delete is confirmed before the first reply is shown.
        Backend.holdTasks();
        popup(photos, 0, R.id.menu_delete);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.delete_button)).performClick();
        // Both confirmations happen while tasks are held, so the two delete requests are pending
        // together.
        popup(photos, 1, R.id.menu_delete);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.delete_button)).performClick();
        // Releasing the held tasks applies both replies; only the row that was at position 2 may
        // remain.
        Backend.runHeldTasks();
        awaitItems(photos, 1);
        assertEquals(kept, text(row(photos, 0), R.id.album_photo_detail_sub_description));
    }

    @Test
    public void cartButtonAddsPhotoThenOpensCart() {
        // ama owns this album, so the viewer isn't the owner: the cart button starts empty and the
        // row's popup menu is hidden.
        Store.Member ama = Backend.member("ama");
        Store.Album album = Backend.album(ama, "Market");
        Store.Photo photo = Backend.photo(album, "Stall");
        AlbumPhotoDetailsActivity a = open(album);
        RecyclerView photos = list(a, R.id.album_photo_detail_recyclerview);
        awaitItems(photos, 1);
        ImageView cart = (ImageView) row(photos, 0).findViewById(R.id.album_photo_detail_photo_add_to_cart_button);
        assertEquals(R.drawable.empty_cart_button, shadowOf(cart.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(photos, 0).findViewById(R.id.album_photo_detail_popup_menu).getVisibility());

        cart.performClick();
        // The first click adds the photo to the viewer's cart in the store.
        Backend.await("not added", () -> Backend.store().inCart(me.id, photo.id));
        // The row is looked up again inside the wait so a rebound row is seen; its icon must
        // switch to the filled cart.
        Backend.await("icon not filled", () -> shadowOf(((ImageView) row(photos, 0).findViewById(R.id.album_photo_detail_photo_add_to_cart_button))
                .getDrawable()).getCreatedFromResId() == R.drawable.fill_cart_button);
        // A second click, with the photo already in the cart, opens the cart screen instead.
        row(photos, 0).findViewById(R.id.album_photo_detail_photo_add_to_cart_button).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
