/*
 * Lets the user pick images from the device's MediaStore in a three-column grid and returns the
 * picked file paths to the caller. onCreate reads the options and builds the grid. It then loads
 * the images at once, or first asks for storage read permission; the reply either loads them or
 * closes the screen. mPhotoPaths feeds the grid adapter and mSelectedPaths records ticks; toggle
 * changes the selection, then refreshes the grid and the Done menu item. The menu can be created
 * after these lists change, so the Done item is updated both when it is inflated and after every
 * accepted tap.
 */
package com.obdaren.imagelib;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdaren.R;
import com.obdaren.app.ObdaRen;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the device's images from MediaStore. The user ticks up to MAX_COUNT of them, and "Done"
 * returns their file paths as a string ArrayList under "SELECTED_PHOTOS". Options come from
 * PhotoPickerIntent.
 */
public class PhotoPickerActivity extends AppCompatActivity {

    /**
     * Intent keys; MAX_COUNT caps the selection and SHOW_GIF decides whether GIF images are
     * listed.
     */
    private static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    private static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    private static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    /**
     * Used when the intent carries no MAX_COUNT, so the Done title then reads "Done (0/9)" at
     * first.
     */
    private static final int DEFAULT_MAX_COUNT = 9;
    /**
     * Only replies carrying this code are handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_STORAGE = 1;

    /**
     * Paths shown in the grid, in query order; each loadPhotos call rebuilds it from scratch.
     */
    private final ArrayList<String> mPhotoPaths = new ArrayList<>();
    /**
     * Selected paths in the order they were tapped; its size never exceeds mMaxCount because
     * toggle only adds below the limit. This same list object is put into the result intent.
     */
    private final ArrayList<String> mSelectedPaths = new ArrayList<>();
    private int mMaxCount;
    private boolean mShowGif;
    private PhotoGridAdapter mAdapter;
    /**
     * Null until onCreateOptionsMenu runs, which may be after the photos load or after the first
     * tap.
     */
    private MenuItem mDoneItem;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(ObdaRen.getTitleFont(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT);
        mShowGif = getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false);

        mEmptyView = (TextView) findViewById(R.id.photo_picker_empty_text);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.photo_picker_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new PhotoGridAdapter();
        recyclerView.setAdapter(mAdapter);

        // The adapter is attached before loading, so the refresh in loadPhotos has a grid to fill;
        // without the permission the grid stays empty until the reply arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, ObdaRen.PERMISSIONS_READ_STORAGE, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            // An empty result array means the request was interrupted, and it is handled as a
            // denial: the screen closes without setting a result, so the caller gets
            // RESULT_CANCELED.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                Toast.makeText(this, "Permission to read your photos was denied.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Newest images first; GIFs are left out unless SHOW_GIF is set, and so are rows whose file
     * is gone.
     */
    private void loadPhotos() {
        mPhotoPaths.clear();
        // Column order fixes the indexes read below: 0 is the file path, 1 the MIME type.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String mimeType = cursor.getString(1);
                    // A null path is dropped before it reaches new File. Only the exact type
                    // image/gif is filtered, so with SHOW_GIF false an image/gif row is skipped
                    // while an image/png row is kept.
                    if (path == null || (!mShowGif && "image/gif".equals(mimeType))) {
                        continue;
                    }
                    // MediaStore rows can outlive their files; this keeps only paths that exist on
                    // disk at load time.
                    if (new File(path).exists()) {
                        mPhotoPaths.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // The empty text also shows when the query returned a null cursor.
        mEmptyView.setVisibility(mPhotoPaths.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        // A selected path is always removed, even at the limit, so the user can swap one photo for
        // another.
        if (mSelectedPaths.contains(path)) {
            mSelectedPaths.remove(path);
        } else if (mSelectedPaths.size() < mMaxCount) {
            mSelectedPaths.add(path);
        } else {
            Toast.makeText(this, "You can select up to " + mMaxCount + " photos.", Toast.LENGTH_SHORT).show();
            // At the limit nothing changes, so the refresh below is skipped; with MAX_COUNT 3 and
            // three picked, a fourth new tap only shows the toast.
            return;
        }
        // Rebinds every cell, because a cell's check mark is set only in onBindViewHolder.
        mAdapter.notifyDataSetChanged();
        updateDoneItem();
    }

    private void updateDoneItem() {
        if (mDoneItem != null) {
            mDoneItem.setTitle("Done (" + mSelectedPaths.size() + "/" + mMaxCount + ")");
            // With nothing picked, Done is disabled, so it cannot return an empty list.
            mDoneItem.setEnabled(mSelectedPaths.size() > 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_picker, menu);
        // Kept so toggle can update it later; the call below covers selections made before the
        // menu existed.
        mDoneItem = menu.findItem(R.id.menu_photo_picker_done);
        updateDoneItem();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_photo_picker_done:
                Intent intent = new Intent();
                intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, mSelectedPaths);
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo_picker, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The click listener is set again on each bind, so a recycled view always toggles the
            // path it currently shows.
            final String path = mPhotoPaths.get(position);
            Context context = holder.itemView.getContext();
            Glide.with(context)
                    .load(Uri.fromFile(new File(path)))
                    .centerCrop()
                    .placeholder(R.drawable.ic_photo_black_48dp)
                    .error(R.drawable.ic_broken_image_black_48dp)
                    .into(holder.mImageView);
            // Selection shows in two ways: the check icon's visibility and the item view's
            // selected state.
            boolean selected = mSelectedPaths.contains(path);
            holder.mCheckView.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.itemView.setSelected(selected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPhotoPaths.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;
            ImageView mCheckView;

            ViewHolder(View view) {
                super(view);
                mImageView = (ImageView) view.findViewById(R.id.photo_picker_item_image);
                mCheckView = (ImageView) view.findViewById(R.id.photo_picker_item_check);
            }
        }
    }
}
