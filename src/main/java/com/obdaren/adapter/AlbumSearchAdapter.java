/*
 * Turns a list of Album objects into RecyclerView rows that show the owner's image, the album name
 * and a bold "Created by" line. Tapping a row opens AlbumPhotoDetailsActivity for that album.
 * onCreateViewHolder inflates a row, and ContactRowHolder caches its views and sets the name font
 * once. onBindViewHolder then fills those cached views for each position. The activity passed to
 * the constructor is used for the image load, the font and the launch of the details screen.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.app.AppLog;
import com.obdaren.model.Album;
import com.obdaren.utils.Font;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumSearchAdapter extends RecyclerView.Adapter<AlbumSearchAdapter.ContactRowHolder> {

    /**
     * The empty initial list is replaced by the constructor argument, which may be null;
     * getItemCount then reports zero rows.
     */
    private ArrayList<Album> albumList = new ArrayList<>();
    public Activity activity;

    public AlbumSearchAdapter(Activity activity, ArrayList<Album> albumList) {
        this.activity = activity;
        this.albumList = albumList;
    }

    @Override
    public int getItemCount() {
        return (null != albumList ? albumList.size() : 0);
    }

    @Override
    public void onBindViewHolder(ContactRowHolder contactRowHolder, int i) {
        final Album album = albumList.get(i);
        // Stays null when the album has no owner image, and Picasso then shows only the
        // placeholder.
        String ownerImageUri = null;

        if (album.getOwnerImage() != null) {
            ownerImageUri = album.getOwnerImage();
        }

        Picasso.with(activity).load(ownerImageUri).placeholder(R.drawable.ic_daily_studio_circle).into(contactRowHolder.mAlbumOwnerImage);

        contactRowHolder.mAlbumName.setText(album.getName());
        // The owner name is appended as is, so it is parsed as HTML together with the bold label.
        contactRowHolder.mAlbumOwnerName.setText(Html.fromHtml("<b>Created by : </b>" + album.getOwnerName()));

        // A new listener is set on every bind and replaces the one from the row's earlier album,
        // so a recycled row opens the album it now shows.
        contactRowHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent albumPhotoDetailsIntent = new Intent(activity, AlbumPhotoDetailsActivity.class);
                // Only the album id is sent, under the key "album".
                albumPhotoDetailsIntent.putExtra("album", album.getId());
                activity.startActivity(albumPhotoDetailsIntent);
            }
        });

    }

    @Override
    public ContactRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.album_search_row, viewGroup, false);

        ContactRowHolder contactRowHolder = new ContactRowHolder(view);
        AppLog.showLogI("TAG", "Create Row TransactionHolder");
        return contactRowHolder;
    }

    /**
     * Non-static so that it can use the adapter's activity to load the font.
     */
    class ContactRowHolder extends RecyclerView.ViewHolder {
        private ImageView mAlbumOwnerImage;
        private TextView mAlbumName;
        private TextView mAlbumOwnerName;
        private View mView;

        ContactRowHolder(View view) {
            super(view);
            this.mAlbumOwnerImage = (ImageView) view.findViewById(R.id.album_search_album_owner_image);
            this.mAlbumName = (TextView) view.findViewById(R.id.album_search_album_name);
            this.mAlbumOwnerName = (TextView) view.findViewById(R.id.album_search_owner_name);

            this.mAlbumName.setTypeface(Font.getFontRobotoRegular(activity));

            mView = view;
        }
    }
}
