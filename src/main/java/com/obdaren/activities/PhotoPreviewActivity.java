/*
 * Shows one photo full screen in a zoomable image view and toggles the system bars and action bar
 * when the image is tapped. The image comes from a photo extra holding a Photo as JSON, whose link
 * is loaded, or from a cartphoto extra holding a URL; if both are present, the second load targets
 * the same view. With no extras at all, a toast is shown and the screen closes.
 */
package com.obdaren.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.Photo;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.TouchImageView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class PhotoPreviewActivity extends AppCompatActivity {
    Context mContext;
    private boolean isFullScreen;
    private int photoPosition;
    private int memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        //To make full screen on startup
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(ObdaRen.getTitleFont(this));
        toolbarTitle.setText("Preview Image");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Read from stored member preferences when the screen is created.
        memberId = MemberPreference.getMemberId(mContext);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String photoJsonStr = bundle.getString("photo");
            AppLog.showLogE("Daily Studio", "" + photoJsonStr);
            Gson gson = new Gson();
            // Gson returns null for a null or empty string, so a missing photo extra skips this
            // branch.
            Photo photo = gson.fromJson(photoJsonStr, Photo.class);
            if (photo != null) {
                TouchImageView mainImageView = (TouchImageView) findViewById(R.id.photo_timeline_preview_main_image);
                Picasso.with(mContext).load(photo.getLink()).error(R.drawable.ic_place_holder_circle).placeholder(R.drawable.ic_place_holder_circle).into(mainImageView);
                mainImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoClick();
                    }
                });
            }
            //When chooses photo from cart page for viewing
            String cartPhotoUrl = bundle.getString("cartphoto");
            // Reuses the same image view and tap handler as the photo branch, loading the URL
            // directly.
            if(cartPhotoUrl != null){
                TouchImageView mainImageView = (TouchImageView) findViewById(R.id.photo_timeline_preview_main_image);
                Picasso.with(mContext).load(cartPhotoUrl).error(R.drawable.ic_place_holder_circle).placeholder(R.drawable.ic_place_holder_circle).into(mainImageView);
                mainImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoClick();
                    }
                });
            }
        } else {
            // Extras are required; without them the screen shows a toast and closes at once.
            Toast.makeText(this, "Unable to open preview.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish(); /* If Up button is clicked */
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void photoClick() {
        // The current decor flags are the starting point, so each tap toggles from whatever state
        // is showing.
        int originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        int tempSystemUiVisibility = originalSystemUiVisibility;

        // OR-ing the flag leaves the value unchanged only when the flag is already set, so this
        // tests the sticky immersive bit. When it is set, the action bar is shown again; when it
        // is clear, the action bar is hidden.
        boolean isImmersiveOn = (tempSystemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == tempSystemUiVisibility; /* view is in immersive mode */

        if (getSupportActionBar() != null) {
            if (isImmersiveOn) {
                getSupportActionBar().show();
                AppLog.showLogI("Daily Studio", "Turning immersive mode mode off. ");
            } else {
                getSupportActionBar().hide();
                AppLog.showLogI("Daily Studio", "Turning immersive mode mode on.");
            }
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each flag is flipped with XOR, each behind its own SDK check. One tap hides the
            // navigation and status bars and sets sticky immersive; the next tap reverses all
            // three.
            tempSystemUiVisibility ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tempSystemUiVisibility ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            tempSystemUiVisibility ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // Applying the toggled value makes it the state the next tap reads and tests.
        getWindow().getDecorView().setSystemUiVisibility(tempSystemUiVisibility);
    }
}
