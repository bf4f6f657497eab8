/*
 * Builds a QR code from album details passed in the launching intent, shows it, and lets the user
 * share it as an image. encodeAsBitmap turns a string into a bitmap of the requested size;
 * onCreate builds the payload from intent extras and keeps the result in bitmap.
 * shareQrCodeImageOnNetwork later writes that bitmap to external storage and attaches it, together
 * with the share link extra, to a send intent. The options menu hides the delete and cart items
 * unless the static isOwner flag is set.
 */
package com.obdaren.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrCodeCreatorActivity extends AppCompatActivity {
    private static final String TAG = "QrCodeCreatorActivity";
    /**
     * Size requested from the encoder; encodeAsBitmap reads the actual width and height back from
     * the matrix.
     */
    public final static int WIDTH = 400;
    public final static int HEIGHT = 400;
    /**
     * BLACK fills set modules and WHITE the rest; both have alpha FF, so every pixel is opaque.
     */
    public final static int BLACK = 0xFF9A315C;
    public final static int WHITE = 0xFFFFFFFF;
    public static String STR="";


    int mAlbumId;
    /**
     * Static, so its value is shared by every instance; it must be set before the menu is built to
     * have any effect.
     */
    public static boolean isOwner;

    private Bitmap bitmap;
    private ImageView imageView;
    private boolean isComingFromWeb;

    /**
     * Returns null when the encoder rejects the input or fails, so callers get a null bitmap.
     * Pixels are laid out row by row: module (x, y) goes to index y*w+x, so with w=400 module (3,
     * 2) lands at 803.
     */
    public static Bitmap encodeAsBitmap(String str){
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 keeps the alpha channel of both colours.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_creator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView=(TextView)toolbar.findViewById(R.id.toolbar_title);
        textView.setText(R.string.album_photo_detail_qr_code_activity_title);
        textView.setTypeface(ObdaRen.getTitleFont(QrCodeCreatorActivity.this));
        setSupportActionBar(toolbar);
        // SRC_ATOP tints only the arrow's drawn pixels white and keeps its shape.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        imageView = (ImageView) findViewById(R.id.qr_code_images);
        Intent intent = getIntent();
        String AlbumName= intent.getStringExtra("albumPhotoDetailAlbumNameExtra");
        String AlbumPhotoId=intent.getStringExtra("mAlbumId");
        String ShareLink=intent.getStringExtra("albumShareLink");
        // Payload format is "ObdaRen-<id>-<name>,<link>". For example, id 12, name Trip and
        // link L give "ObdaRen-12-Trip,L". A missing extra appears as the text "null". bitmap
        // stays null if encoding fails.
        bitmap =encodeAsBitmap("ObdaRen-"+AlbumPhotoId+"-"+AlbumName+","+ShareLink);
        AppLog.showLogE(TAG,"AlbumName:- "+AlbumName);
        AppLog.showLogE(TAG,"AlbumShareLink:- "+ShareLink);
        AppLog.showLogE(TAG,"mAlbumId:-"+AlbumPhotoId);
        imageView.setImageBitmap(bitmap);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_photo_detail, menu);
        // Non-owners see neither the delete entry nor the cart entry.
        if (!isOwner) {
            menu.findItem(R.id.menu_delete_album).setVisible(false);
            menu.findItem(R.id.menu_cart).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing PhotoAlbumActivity in the task
                // forward and removes the activities above it.
                if (isComingFromWeb) {
                    Intent i = new Intent(QrCodeCreatorActivity.this, PhotoAlbumActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                break;

            case R.id.menu_social_share:
                shareQrCodeImageOnNetwork();
                break;
        }
        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the current bitmap to one fixed path on external storage, then shares that file. Each
     * share overwrites the previous image. A write failure (or no bitmap) is printed and nothing is
     * shared, so an older or missing image is never sent.
     */
    public void shareQrCodeImageOnNetwork(){
        File path = Environment.getExternalStorageDirectory();
        FileOutputStream outStream = null;
        try {
            // mkdirs returns false when the folder already exists; if it truly cannot be created,
            // opening the stream throws and the method returns without sharing.
            new File(path, "DCIM/Camera").mkdirs();
            outStream = new FileOutputStream(path.getAbsolutePath()
                    + "/DCIM/Camera/image.jpg");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // Runs on both the success and failure paths; a close error is only printed.
            try {
                if(outStream != null) {
                    outStream.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        String[] recipients = new String[]{""};
        share.putExtra(Intent.EXTRA_EMAIL, recipients);
        share.putExtra(Intent.EXTRA_SUBJECT, "ObdaRen");
        String ShareImageLink=getIntent().getStringExtra("albumShareLink");
        share.putExtra(Intent.EXTRA_TEXT, ShareImageLink);
        // Points at the same path that was just written, so what is shared is the bitmap from this
        // call.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path.getAbsolutePath() + "/DCIM/Camera/image.jpg")));
        // The chooser asks the user for a target app on every share.
        startActivity(Intent.createChooser(share, "Sharing Options"));
    }
}
