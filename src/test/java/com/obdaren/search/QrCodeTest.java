/*
 * Tests an album's QR code from creation to scanning. openQrScreen opens the album screen, waits
 * for its name to load, taps its QR button and builds the QR screen from the intent that tap
 * recorded. decode reads the drawn bitmap back with the ZXing reader, so the tests check the text
 * actually encoded rather than any value passed around. The first test checks that text and the
 * share chooser; the second feeds the decoded text to the search screen's result handler and
 * checks that an unrelated code is refused.
 */
package com.obdaren.search;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.activities.QrCodeCreatorActivity;
import com.obdaren.br.com.customsearchable.SearchActivity;
import com.obdaren.preference.MemberPreference;
import com.obdaren.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An album's QR code: shown and shared from the album screen, scanned on the search screen. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    static {
        // Starts the backend when the class loads, before setUp runs.
        Backend.server();
    }

    private Application app;
    private Store.Album album;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The search screen's QR button is exercised with CAMERA already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Store.Member me = Backend.member("qr");
        // Created first, so the member owns two albums and the code must carry the right album's
        // id.
        Backend.album(me, "Other album");
        // A '-' in the name must not disturb reading the id back from the code.
        album = Backend.album(me, "Goa-Trip");
        Backend.photo(album, "Beach");
        MemberPreference.saveMember(app, Backend.login(me));
    }

    /** Album screen → its QR button → the QR code screen. */
    private QrCodeCreatorActivity openQrScreen() {
        // The album screen takes the album id through the "album" extra.
        Intent i = new Intent(app, AlbumPhotoDetailsActivity.class).putExtra("album", album.id);
        AlbumPhotoDetailsActivity details = Robolectric.buildActivity(AlbumPhotoDetailsActivity.class, i).setup().get();
        // Waits for the loaded album name, so the QR button is pressed only after the album's
        // details have arrived.
        Backend.await(() -> "Goa-Trip".equals(((TextView) details.findViewById(R.id.album_photo_detail_album_name)).getText().toString()));
        details.findViewById(R.id.album_photo_detail_qr_code_button).performClick();
        // Robolectric records the started activity instead of launching it, so the QR screen is
        // built from this recorded intent.
        Intent qr = shadowOf(details).getNextStartedActivity();
        assertEquals(QrCodeCreatorActivity.class.getName(), qr.getComponent().getClassName());
        return Robolectric.buildActivity(QrCodeCreatorActivity.class, qr).setup().get();
    }

    /**
     * Copies the bitmap's ARGB pixels into a luminance source, binarizes it and runs ZXing's QR
     * reader. A bitmap without a readable code throws from decode rather than returning text.
     */
    private static String decode(QrCodeCreatorActivity qr) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_images)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void albumQrCodeIsShownAndShared() throws Exception {
        QrCodeCreatorActivity qr = openQrScreen();
        // The share link reaches the QR screen through the "albumShareLink" extra.
        String link = qr.getIntent().getStringExtra("albumShareLink");
        assertNotNull(link);
        // The encoded text is "ObdaRen-", the album id, "-", the name, a comma and the link. Id 42
        // gives "ObdaRen-42-Goa-Trip," followed by the link, so the name's own '-' follows the id.
        assertEquals("ObdaRen-" + album.id + "-Goa-Trip," + link, decode(qr));

        // Share wraps an ACTION_SEND intent, with the link as text and the code image as a stream,
        // in a chooser.
        shadowOf(qr).clickMenuItem(R.id.menu_social_share);
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a file on disk holding data.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void scanningAlbumCodeOpensAlbumAndOtherCodesAreRefused() throws Exception {
        // Text taken from the code the QR screen actually drew, not rebuilt by hand.
        String text = decode(openQrScreen());
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Enters QR mode on the search screen; the scan result is then given to handleResult
        // directly, with no camera frames.
        s.findViewById(R.id.ic_qr_search_image).performClick();

        s.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(AlbumPhotoDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(album.id, open.getIntExtra("album", -1));

        // A code without the album format shows a toast and starts nothing.
        s.handleResult(new Result("https://example.com/album/7", null, null, BarcodeFormat.QR_CODE));
        assertEquals("inValid Qr-Code...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
