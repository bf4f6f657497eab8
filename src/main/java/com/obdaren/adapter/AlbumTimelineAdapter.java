/*
 * Shows a scrolling timeline of albums, choosing one of six row layouts for each album by how many
 * comma-separated image links it has. getItemViewType splits the album's link string and turns the
 * count of one to five into a matching type; any other count, or a null link, gives the no-image
 * type. onCreateViewHolder inflates the layout for that type and wraps it in the matching holder
 * class. onBindViewHolder casts the holder back and fills in its owner photo, names, description,
 * update time and up to five album images through Picasso. Each row stores the album id as its
 * view tag, and a click reads it back and opens the album's photo details screen.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.obdaren.parser.JSONParser;
import com.obdaren.utils.CircleTransform;
import com.obdaren.utils.DateUtils;
import com.obdaren.utils.ImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The adapter is typed on the base RecyclerView.ViewHolder so one adapter can hand out six
 * unrelated holder classes, with the view type deciding which one is used.
 */
public class AlbumTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only used with MAX_HEIGHT to work out the value held in size.
     */
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 768;
    /**
     * Held by reference rather than copied, so later changes to the caller's list show up on the
     * next layout pass or notify call.
     */
    private final ArrayList<Album> mValues;
    /**
     * The Activity this adapter was built for. A click launches from the context of the row that
     * was clicked.
     */
    private Activity mContext;
    /**
     * Set once in the constructor from MAX_WIDTH and MAX_HEIGHT; no bind method reads it.
     */
    int size;
    /**
     * Prefix put in front of every entry of an album's comma-separated link string to build the
     * URL that Picasso loads for it.
     */
    String baseUrlForImage;
    /**
     * These are final fields with constant initializers, which makes them constant variables in
     * Java and lets them stand as case labels in the switches below. IMAGE_NO also acts as the
     * catch-all type for rows shown without album images.
     */
    private final int IMAGE_NO = -1;
    private final int IMAGE_ONE = 1;
    private final int IMAGE_TWO = 2;
    private final int IMAGE_THREE = 3;
    private final int IMAGE_FOUR = 4;
    private final int IMAGE_FIVE = 5;
    /**
     * The list and the Activity must be given before any RecyclerView callback runs, because every
     * bind reads mValues and hands mContext to Picasso.
     */
    public AlbumTimelineAdapter(Activity context, ArrayList<Album> items) {
        mValues = items;
        mContext = context;
        //  Creating the image size Width x Height.
        //  It will be equal for all views
        size = (int) Math.ceil(Math.sqrt(MAX_WIDTH * MAX_HEIGHT));
        baseUrlForImage = JSONParser.ALBUM_MED_IMAGE_URL;

    }

    /**
     * Binds a row whose link string holds exactly one entry. getItemViewType only picks IMAGE_ONE
     * for that count, so just the first entry is loaded here.
     */
    private void createDefaultImageView(final ViewHolderOne holder, int position) {
        Album item = mValues.get(position);
        // The album id rides on the row's root view so the holder's onClick can read it back
        // without a reference to the list or the position.
        holder.mView.setTag(item.getId());
        String ownerName = item.getOwnerName();
        String ownerImagPath = item.getOwnerImage();
        String albumName = item.getName();
        String albumTime = item.getDatetime();
        // Split again here rather than passed in from getItemViewType, so this split and the one
        // that picked the type must stay the same or the indexes below stop matching the layout.
        String[] mImages = item.getLink() != null ? item.getLink().split(",") : null;

        String desc = item.getDescription();
        holder.mDescriptionTextView.setText(desc);
        if (mImages != null && mImages.length > 0) {
            // Picasso shows the placeholder drawable while loading and the error drawable if the
            // load fails. Calling into on the same ImageView again, as happens when a row is
            // recycled, replaces any load still pending for it, so an old album's picture does not
            // land in the new row.
            Picasso.with(mContext).load(baseUrlForImage + mImages[0]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView))
                    .into(holder.mMainPhotoImageView);
        }

        holder.mOwnerNameTextView.setText(ownerName);
        // The owner picture is loaded from the owner image value as it stands, with no base URL in
        // front, and goes through CircleTransform before it is shown.
        Picasso.with(mContext).load(ownerImagPath)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new CircleTransform())
                .into(holder.mOwnerPhotoImageView);
        // The album name sits inside bold tags so that Html.fromHtml below renders it bold ahead
        // of the plain " Updated on " text.
        String temp ="<b>" + albumName + "</b>" + " Updated on ";
        // A null date time shows "----" in place of the value from DateUtils.getNiceTime. For
        // example, an album "Trip" with no time reads "Trip Updated on ----" with "Trip" in bold.
        String temp2 = albumTime != null ? DateUtils.getNiceTime(albumTime) : "----";
        String tempUpdate = temp + temp2;
        holder.mPostedInTextView.setText(Html.fromHtml(tempUpdate));

    }

    /**
     * Binds a two-image row; apart from the image loading it fills the same fields in the same way
     * as createDefaultImageView.
     */
    private void createTwoImageView(final ViewHolderTwo holder, int position) {
        Album item = mValues.get(position);
        holder.mView.setTag(item.getId());
        String ownerName = item.getOwnerName();
        String ownerImagPath = item.getOwnerImage();
        String albumName = item.getName();
        String albumTime = item.getDatetime();
        String[] mImages = item.getLink() != null ? item.getLink().split(",") : null;
        String desc = item.getDescription();
        holder.mDescriptionTextView.setText(desc);
        // The guard only checks for one entry, yet index 1 is read below; that works because this
        // method runs only for IMAGE_TWO rows, whose split gave exactly two entries.
        if (mImages != null && mImages.length > 0) {
            Picasso.with(mContext).load(baseUrlForImage + mImages[0]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView1))
                    .into(holder.mMainPhotoImageView1);
            // Each entry goes to the image view in the same position, so entry order in the link
            // string decides where each picture appears in the layout.
            Picasso.with(mContext).load(baseUrlForImage + mImages[1]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView2))
                    .into(holder.mMainPhotoImageView2);
        }

        holder.mOwnerNameTextView.setText(ownerName);
        Picasso.with(mContext).load(ownerImagPath)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new CircleTransform())
                .into(holder.mOwnerPhotoImageView);
        String temp ="<b>" + albumName + "</b>" + " Updated on ";
        String temp2 = albumTime != null ? DateUtils.getNiceTime(albumTime) : "----";
        String tempUpdate = temp + temp2;
        holder.mPostedInTextView.setText(Html.fromHtml(tempUpdate));


    }

    /**
     * Binds a three-image row, loading entries 0, 1 and 2 into image views 1, 2 and 3 in that
     * order.
     */
    private void createThreeImageView(final ViewHolderThree holder, int position) {
        Album item = mValues.get(position);
        holder.mView.setTag(item.getId());
        String ownerName = item.getOwnerName();
        String ownerImagePath = item.getOwnerImage();
        String albumName = item.getName();
        String albumTime = item.getDatetime();
        String[] mImages = item.getLink() != null ? item.getLink().split(",") : null;
        String desc = item.getDescription();
        holder.mDescriptionTextView.setText(desc);
        // Indexes up to 2 are reached only because this method runs for IMAGE_THREE rows, where
        // the split gave three entries.
        if (mImages != null && mImages.length > 0) {
            Picasso.with(mContext).load(baseUrlForImage + mImages[0]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView1))
                    .into(holder.mMainPhotoImageView1);
            Picasso.with(mContext).load(baseUrlForImage + mImages[1]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView2))
                    .into(holder.mMainPhotoImageView2);
            Picasso.with(mContext).load(baseUrlForImage + mImages[2]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView3))
                    .into(holder.mMainPhotoImageView3);
        }

        holder.mOwnerNameTextView.setText(ownerName);
        Picasso.with(mContext).load(ownerImagePath)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new CircleTransform())
                .into(holder.mOwnerPhotoImageView);
        String temp ="<b>" + albumName + "</b>" + " Updated on ";
        String temp2 = albumTime != null ? DateUtils.getNiceTime(albumTime) : "----";
        String tempUpdate = temp + temp2;
        holder.mPostedInTextView.setText(Html.fromHtml(tempUpdate));


    }

    /**
     * Binds a four-image row. Its indexes 0 to 3 depend on getItemViewType having counted exactly
     * four entries for this position.
     */
    private void createFourImageView(final ViewHolderFour holder, int position) {
        Album item = mValues.get(position);
        holder.mView.setTag(item.getId());
        String ownerName = item.getOwnerName();
        String ownerImagePath = item.getOwnerImage();
        String albumName = item.getName();
        String albumTime = item.getDatetime();
        String[] mImages = item.getLink() != null ? item.getLink().split(",") : null;
        String desc = item.getDescription();
        holder.mDescriptionTextView.setText(desc);
        if (mImages != null && mImages.length > 0) {
            Picasso.with(mContext).load(baseUrlForImage + mImages[0]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView1))
                    .into(holder.mMainPhotoImageView1);
            Picasso.with(mContext).load(baseUrlForImage + mImages[1]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView2))
                    .into(holder.mMainPhotoImageView2);
            Picasso.with(mContext).load(baseUrlForImage + mImages[2]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView3))
                    .into(holder.mMainPhotoImageView3);
            Picasso.with(mContext).load(baseUrlForImage + mImages[3]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView4))
                    .into(holder.mMainPhotoImageView4);


        }

        holder.mOwnerNameTextView.setText(ownerName);
        Picasso.with(mContext).load(ownerImagePath)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new CircleTransform())
                .into(holder.mOwnerPhotoImageView);
        String temp ="<b>" + albumName + "</b>" + " Updated on ";
        String temp2 = albumTime != null ? DateUtils.getNiceTime(albumTime) : "----";
        String tempUpdate = temp + temp2;
        holder.mPostedInTextView.setText(Html.fromHtml(tempUpdate));


    }

    /**
     * Binds a five-image row, the largest layout there is. An album with six or more links never
     * reaches here; it falls to the no-image row instead.
     */
    private void createFiveImageView(final ViewHolderFive holder, int position) {
        Album item = mValues.get(position);
        holder.mView.setTag(item.getId());
        String ownerName = item.getOwnerName();
        String ownerImagePath = item.getOwnerImage();
        String albumName = item.getName();
        String albumTime = item.getDatetime();
        String desc = item.getDescription();
        holder.mDescriptionTextView.setText(desc);

        // Split after the description is set rather than before, as in the other bind methods; the
        // order has no effect because neither step reads the other's result.
        String[] mImages = item.getLink() != null ? item.getLink().split(",") : null;
        if (mImages != null && mImages.length > 0) {
            Picasso.with(mContext).load(baseUrlForImage + mImages[0]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView1))
                    .into(holder.mMainPhotoImageView1);
            Picasso.with(mContext).load(baseUrlForImage + mImages[1]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView2))
                    .into(holder.mMainPhotoImageView2);
            Picasso.with(mContext).load(baseUrlForImage + mImages[2]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView3))
                    .into(holder.mMainPhotoImageView3);
            Picasso.with(mContext).load(baseUrlForImage + mImages[3]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView4))
                    .into(holder.mMainPhotoImageView4);
            Picasso.with(mContext).load(baseUrlForImage + mImages[4]).error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(holder.mMainPhotoImageView5))
                    .into(holder.mMainPhotoImageView5);


        }

        holder.mOwnerNameTextView.setText(ownerName);
        Picasso.with(mContext).load(ownerImagePath)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new CircleTransform())
                .into(holder.mOwnerPhotoImageView);
        String temp ="<b>" + albumName + "</b>" + " Updated on ";
        String temp2 = albumTime != null ? DateUtils.getNiceTime(albumTime) : "----";
        String tempUpdate = temp + temp2;
        holder.mPostedInTextView.setText(Html.fromHtml(tempUpdate));


    }

    /**
     * Binds rows of type IMAGE_NO: a null link string, or a count outside one to five. It sets
     * only the owner, the description and the update line, loading no album pictures.
     */
    private void createNoImageView(final ViewHolderZero holder, int position) {
        Album item = mValues.get(position);
        holder.mView.setTag(item.getId());
        String ownerName = item.getOwnerName();
        String ownerImagePath = item.getOwnerImage();
        String albumName = item.getName();
        String albumTime = item.getDatetime();
        String desc = item.getDescription();
        holder.mDescriptionTextView.setText(desc);
        holder.mOwnerNameTextView.setText(ownerName);
        Picasso.with(mContext).load(ownerImagePath)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new CircleTransform())
                .into(holder.mOwnerPhotoImageView);
        String temp ="<b>" + albumName + "</b>" + " Updated on ";
        String temp2 = albumTime != null ? DateUtils.getNiceTime(albumTime) : "----";
        String tempUpdate = temp + temp2;
        holder.mPostedInTextView.setText(Html.fromHtml(tempUpdate));


    }


    @Override
    public int getItemCount() {
        // One row per album, with no header or footer rows.
        return mValues.size();
    }

    /**
     * String.split drops trailing empty entries, so a link string "a,b," counts as two and gives
     * IMAGE_TWO, while "a,b,c,d,e,f" counts as six and falls to IMAGE_NO.
     */
    @Override
    public int getItemViewType(int position) {
        int IMAGE_TYPE = IMAGE_NO;
        Album item = mValues.get(position);
        String[] mImages = item.getLink() != null ? item.getLink().split(",") : null;
        if (mImages != null && mImages.length > 0) {
            // Writes a log line with the entry count for every call, and RecyclerView can ask for
            // a position's type many times as rows scroll.
            AppLog.showLogI("Daily Studio", "Links : " + mImages.length);
            switch (mImages.length) {
                case 1:
                    IMAGE_TYPE = IMAGE_ONE;
                    break;
                case 2:
                    IMAGE_TYPE = IMAGE_TWO;
                    break;
                case 3:
                    IMAGE_TYPE = IMAGE_THREE;
                    break;
                case 4:
                    IMAGE_TYPE = IMAGE_FOUR;
                    break;
                case 5:
                    IMAGE_TYPE = IMAGE_FIVE;
                    break;

                // Counts above five have no layout of their own, so those albums use the no-image
                // row.
                default:
                    IMAGE_TYPE = IMAGE_NO;
                    break;
            }
        }
        return IMAGE_TYPE;
    }

    /**
     * RecyclerView only hands this method holders built by onCreateViewHolder, so the type stored
     * in the holder tells which class to cast to.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own type is read rather than calling getItemViewType(position) again; both
        // come from the same album, so they agree as long as the list has not changed between
        // create and bind.
        switch (holder.getItemViewType()) {
            case IMAGE_ONE:
                createDefaultImageView((ViewHolderOne) holder, position);
                break;
            case IMAGE_TWO:
                createTwoImageView((ViewHolderTwo) holder, position);
                break;
            case IMAGE_THREE:
                createThreeImageView((ViewHolderThree) holder, position);
                break;
            case IMAGE_FOUR:
                createFourImageView((ViewHolderFour) holder, position);
                break;
            case IMAGE_FIVE:
                createFiveImageView((ViewHolderFive) holder, position);
                break;
            // IMAGE_NO arrives here, and onCreateViewHolder built a ViewHolderZero for it, so this
            // cast matches the holder it receives.
            default:
                createNoImageView((ViewHolderZero) holder , position);
                break;
        }
    }

    /**
     * Each view type is paired with one layout and one holder class, and onBindViewHolder's casts
     * depend on this pairing staying the same in both switches.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The parent's context is used to inflate, so the rows pick up the theme the RecyclerView
        // itself is using.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case IMAGE_ONE:
                // attachToRoot is false because RecyclerView adds the row to itself; the parent is
                // passed only so the row's layout params are read against it.
                view = inflater.inflate(R.layout.fragment_album_timeline_layout_1, parent, false);
                viewHolder = new ViewHolderOne(view);
                break;
            case IMAGE_TWO:
                view = inflater.inflate(R.layout.fragment_album_timeline_layout_2, parent, false);
                viewHolder = new ViewHolderTwo(view);
                break;
            case IMAGE_THREE:
                view = inflater.inflate(R.layout.fragment_album_timeline_layout_3, parent, false);
                viewHolder = new ViewHolderThree(view);
                break;
            case IMAGE_FOUR:
                view = inflater.inflate(R.layout.fragment_album_timeline_layout_4, parent, false);
                viewHolder = new ViewHolderFour(view);
                break;
            case IMAGE_FIVE:
                view = inflater.inflate(R.layout.fragment_album_timeline_layout_5, parent, false);
                viewHolder = new ViewHolderFive(view);
                break;
            // Any type not listed above, in practice IMAGE_NO, gets the layout with no album image
            // slots.
            default:
                view = inflater.inflate(R.layout.fragment_album_timeline_layout_0, parent, false);
                viewHolder = new ViewHolderZero(view);
                break;

        }
        return viewHolder;
    }

    /**
     * Looks up each child view once, when the row is created, so binding does not search the
     * layout again on every scroll; the row itself is the click target.
     */
    public static class ViewHolderZero extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        ImageView mOwnerPhotoImageView;
        ImageView mMainPhotoImageView;
        TextView mOwnerNameTextView;
        TextView mPostedInTextView;
        TextView mDescriptionTextView;

        public ViewHolderZero(View view) {
            super(view);

            mView = view;
            mOwnerPhotoImageView = (ImageView) mView.findViewById(R.id.album_timeline_sub_owner_image);
            mMainPhotoImageView = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image);
            mOwnerNameTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_description);
            // The whole row handles the click, so a tap anywhere on it opens the album.
            mView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Reads back the album id stored as the tag during binding; the unboxing cast assumes
            // that tag was set before the row can be tapped, as every bind method does first.
            StartIntent.startIntent(view.getContext(), (int) view.getTag());
        }
    }
    /**
     * Holder for one-image rows; it finds the single main image view by the same id as the
     * no-image layout and opens the album on click.
     */
    public static class ViewHolderOne extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        ImageView mOwnerPhotoImageView;
        ImageView mMainPhotoImageView;
        TextView mOwnerNameTextView;
        TextView mPostedInTextView;
        TextView mDescriptionTextView;
        TextView mPriceTextView;

        public ViewHolderOne(View view) {
            super(view);

            mView = view;
            mOwnerPhotoImageView = (ImageView) mView.findViewById(R.id.album_timeline_sub_owner_image);
            mMainPhotoImageView = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image);
            mOwnerNameTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_description);
            mView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            StartIntent.startIntent(view.getContext(), (int) view.getTag());
        }
    }

    /**
     * Holder for two-image rows, finding numbered main image views whose order matches the link
     * entries loaded by createTwoImageView.
     */
    public static class ViewHolderTwo extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        ImageView mOwnerPhotoImageView;
        ImageView mMainPhotoImageView1;
        ImageView mMainPhotoImageView2;
        TextView mOwnerNameTextView;
        TextView mPostedInTextView;
        TextView mDescriptionTextView;

        public ViewHolderTwo(View view) {
            super(view);
            mView = view;
            mOwnerPhotoImageView = (ImageView) mView.findViewById(R.id.album_timeline_sub_owner_image);
            mMainPhotoImageView1 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image1);
            mMainPhotoImageView2 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image2);
            mOwnerNameTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_description);
            mView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            StartIntent.startIntent(view.getContext(), (int) view.getTag());
        }
    }

    /**
     * Holder for three-image rows; the numbered views match entries 0 to 2 of the split link
     * string.
     */
    public static class ViewHolderThree extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        ImageView mOwnerPhotoImageView;
        ImageView mMainPhotoImageView1;
        ImageView mMainPhotoImageView2;
        ImageView mMainPhotoImageView3;
        TextView mOwnerNameTextView;
        TextView mPostedInTextView;
        TextView mDescriptionTextView;

        public ViewHolderThree(View view) {
            super(view);
            mView = view;
            mOwnerPhotoImageView = (ImageView) mView.findViewById(R.id.album_timeline_sub_owner_image);
            mMainPhotoImageView1 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image1);
            mMainPhotoImageView2 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image2);
            mMainPhotoImageView3 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image3);
            mOwnerNameTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_description);
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            StartIntent.startIntent(view.getContext(), (int) view.getTag());
        }
    }

    /**
     * Holder for four-image rows; the numbered views match entries 0 to 3 of the split link
     * string.
     */
    public static class ViewHolderFour extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        ImageView mOwnerPhotoImageView;
        ImageView mMainPhotoImageView1;
        ImageView mMainPhotoImageView2;
        ImageView mMainPhotoImageView3;
        ImageView mMainPhotoImageView4;
        TextView mOwnerNameTextView;
        TextView mPostedInTextView;
        TextView mDescriptionTextView;

        public ViewHolderFour(View view) {
            super(view);
            mView = view;
            mOwnerPhotoImageView = (ImageView) mView.findViewById(R.id.album_timeline_sub_owner_image);
            mMainPhotoImageView1 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image1);
            mMainPhotoImageView2 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image2);
            mMainPhotoImageView3 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image3);
            mMainPhotoImageView4 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image4);
            mOwnerNameTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_description);
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            StartIntent.startIntent(view.getContext(), (int) view.getTag());
        }
    }

    /**
     * Holder for five-image rows; the numbered views match entries 0 to 4 of the split link
     * string.
     */
    public static class ViewHolderFive extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        ImageView mOwnerPhotoImageView;
        ImageView mMainPhotoImageView1;
        ImageView mMainPhotoImageView2;
        ImageView mMainPhotoImageView3;
        ImageView mMainPhotoImageView4;
        ImageView mMainPhotoImageView5;
        TextView mOwnerNameTextView;
        TextView mPostedInTextView;
        TextView mDescriptionTextView;

        public ViewHolderFive(View view) {
            super(view);
            mView = view;
            mOwnerPhotoImageView = (ImageView) mView.findViewById(R.id.album_timeline_sub_owner_image);
            mMainPhotoImageView1 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image1);
            mMainPhotoImageView2 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image2);
            mMainPhotoImageView3 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image3);
            mMainPhotoImageView4 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image4);
            mMainPhotoImageView5 = (ImageView) view.findViewById(R.id.album_timeline_sub_main_image5);
            mOwnerNameTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.album_timeline_sub_description);
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            StartIntent.startIntent(view.getContext(), (int) view.getTag());
        }
    }

    /**
     * Shared by all six holder classes, so the launch of the details screen and its extra key are
     * kept in one place.
     */
    private static class StartIntent {
        private static void startIntent(Context context, int albumId) {
            AppLog.showLogI("Daily Studio", "album Id : " + albumId);
            Intent intent = new Intent(context, AlbumPhotoDetailsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the context passed in is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The details screen must read the id under this same "album" key, as an int.
            intent.putExtra("album", albumId);
            context.startActivity(intent);
        }
    }

}
