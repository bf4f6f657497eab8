/*
 * Shows one row per photo path from the photos extra, each with a small thumbnail and a caption
 * field, and returns the captions when the upload menu item is chosen. onCreate builds the rows in
 * list order and gives each row and each caption field a numeric id taken from its index.
 * onOptionsItemSelected reads the fields back by those ids and returns PhotoCaption objects
 * pairing each path with its caption, under SELECTED_PHOTOS with RESULT_OK.
 */
package com.obdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.model.PhotoCaption;

import java.io.File;
import java.util.ArrayList;

public class PhotoCaptionEntryActivity extends AppCompatActivity {

    /**
     * Key for the caller's string list of local file paths or http links.
     */
    public static final String EXTRA_PHOTOS = "photos";
    Context mContext;
    ArrayList<PhotoCaption> listCaption;
    ArrayList<String> listPaths;
    LinearLayout linearLayoutParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_caption_entry);
        mContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linearLayoutParent = (LinearLayout) findViewById(R.id.photo_caption_parent_view);

        // Without a photos extra no rows are built, and upload then returns an empty list.
        if (getIntent() != null) {
            listPaths = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
            if (listPaths != null) {
                int cnt = listPaths.size();
                AppLog.showLogI("Daily Studio", "" + listPaths.size());
                if (cnt > 0) {
                    for (int i = 0; i < cnt; i++) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.content_photo_caption_entry, null);
                        AppLog.showLogI("Daily Studio", "Index : " + i);
                        ImageView imageView = (ImageView) view.findViewById(R.id.photo_caption_image_view);
                        String filePath = listPaths.get(i);
                        Uri thumbUri;
                        // Entries starting with http load as web addresses; anything else is
                        // treated as a local file path.
                        if (filePath.startsWith("http")) {
                            thumbUri = Uri.parse(filePath);
                        } else {
                            thumbUri = Uri.fromFile(new File(filePath));
                        }

                        // Thumbnails load at 80 by 80 pixels with no animation or transform,
                        // showing a placeholder while loading and a broken-image drawable on
                        // failure.
                        Glide.with(mContext)
                                .load(thumbUri)
                                .thumbnail(0.5f)
                                .dontAnimate()
                                .dontTransform()
                                .override(80, 80)
                                .placeholder(R.drawable.ic_photo_black_48dp)
                                .error(R.drawable.ic_broken_image_black_48dp)
                                .into(imageView);
                        // Row ids run from 0 to count - 1, in the same order as listPaths, and
                        // caption field ids from count to 2 * count - 1, so that saved state
                        // gives each field its own caption back when the screen is recreated.
                        view.setId(i);
                        view.findViewById(R.id.photo_caption_edit_text).setId(cnt + i);
                        linearLayoutParent.addView(view);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_caption_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_upload:
                Intent intent = new Intent();

                ArrayList<PhotoCaption> listPhotoCaptionData = new ArrayList<PhotoCaption>();
                if (listPaths != null && listPaths.size() > 0) {
                    for (int i = 0; i < listPaths.size(); i++) {
                        PhotoCaption photoCaptionData = new PhotoCaption();
                        // Row i is the parent layout's i-th child and its field has id size + i,
                        // matching onCreate. For example, with three photos the fields are 3, 4
                        // and 5, read in path order.
                        EditText editText = (EditText) linearLayoutParent.getChildAt(i).findViewById(listPaths.size() + i);
                        photoCaptionData.setPhotoCaption(editText.getText().toString());
                        photoCaptionData.setPhotoUrl(listPaths.get(i));

                        listPhotoCaptionData.add(i, photoCaptionData);
                    }
                }
                // When there are no paths, the result still carries an empty list.
                intent.putParcelableArrayListExtra("SELECTED_PHOTOS", listPhotoCaptionData);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
