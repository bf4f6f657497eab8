/*
 * Feeds a RecyclerView of album rows whose layout depends on how many comma-separated image names
 * each album's link string holds. getItemViewType splits the link and maps one to four names to
 * their own type, and five or more to a fifth type. onCreateViewHolder inflates the layout and
 * holder for that type, and onBindViewHolder dispatches on the holder's type to the binder that
 * loads each image through Picasso and fills in the name, description and relative time. Each
 * holder tags its root view with the album id and gets a click listener that opens the album's
 * photo details screen with that id. The album list is held by reference, so the owner must change
 * it and notify the adapter together.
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
import com.obdaren.utils.DateUtils;
import com.obdaren.utils.ImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProfileAlbumTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. For one to four they equal the number of names in the link; five stands for
     * five or more. getItemViewType never returns zero, so no layout is keyed to it.
     */
    private final int IMAGE_ONE = 1;
    private final int IMAGE_TWO = 2;
    private final int IMAGE_THREE = 3;
    private final int IMAGE_FOUR = 4;
    private final int IMAGE_FIVE = 5;

    /**
     * Held by reference, not copied. The count, type and bind calls all read it directly, so any
     * edit by the owner must be followed by a RecyclerView notify call, or positions and view
     * types go stale.
     */
    private final ArrayList<Album> mValues;
    /**
     * The Activity given to the constructor. Picasso uses it for image loading, and the click
     * listener uses it to start the details screen.
     */
    private final Context mContext;
    /**
     * Prefix for every image request. Each comma-separated name from an album link is appended to
     * it, so "a.jpg,b.jpg" gives requests for base plus "a.jpg" and base plus "b.jpg".
     */
    String baseUrlForImage;

    public ProfileAlbumTimelineAdapter(Activity mContext, ArrayList<Album> items) {
        mValues = items;
        this.mContext = mContext;
        baseUrlForImage = JSONParser.ALBUM_MED_IMAGE_URL;
    }

    /**
     * Binds the single-image layout. getItemViewType also sends albums with a null link here, so
     * this is the only binder with a no-image branch. Only the first name of the link is loaded,
     * which for this type is the only one.
     */
    private void createDefaultImageView(ViewHolderOne viewHolderOne, int position) {
        String name, description;

        String datetime;
        String[] links = null;
        String link;
        Album album = mValues.get(position);
        // The album id rides on the row's root view so MyListener can read it back on click. It is
        // set again on every bind because a recycled holder still carries the tag of the album it
        // showed before.
        viewHolderOne.mView.setTag(album.getId());
        link = album.getLink();

        // A null link leaves links null and goes to the placeholder branch. An empty string
        // instead splits to one empty name, so the request is for the bare base URL.
        if (album.getLink() != null) {
            links = link.split(",");
        }
        if (links != null && links.length > 0) {
            // Picasso shows the placeholder while loading and the error drawable if the request
            // fails. A new request into the same ImageView cancels any pending one for it, so a
            // recycled row does not later receive the previous album's image.
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[0])
                    .error(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(viewHolderOne.mMainPhotoImageView))
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderOne.mMainPhotoImageView);
        } else {
            // With no link, the recycled row drops the previous album's photo for the placeholder.
            Picasso.with(mContext).cancelRequest(viewHolderOne.mMainPhotoImageView);
            viewHolderOne.mMainPhotoImageView.setImageResource(R.drawable.ic_place_holder_circle);
        }

        name = album.getName();
        datetime = album.getDatetime();
        description = album.getDescription();
        viewHolderOne.mDescriptionTextView.setText(description);

        viewHolderOne.mAlbumNameTextView.setText(name);
        // DateUtils turns the raw datetime into display text. The text is parsed as HTML, so any
        // markup it carries is rendered instead of shown literally.
        String time = DateUtils.getNiceTime(datetime);
        viewHolderOne.mPostedInTextView.setText(Html.fromHtml(time));


    }

    /**
     * Binds the five-image layout, which getItemViewType picks for five or more names. Only
     * indices 0 to 4 are loaded, so for "a,b,c,d,e,f" images a to e appear in order and f is not
     * shown.
     */
    private void createFiveImageView(ViewHolderFive viewHolderFive, int position) {
        String name, description;
        String datetime;
        String[] links = null;
        String link;
        Album album = mValues.get(position);
        viewHolderFive.mView.setTag(album.getId());
        name = album.getName();
        datetime = album.getDatetime();
        description = album.getDescription();
        viewHolderFive.mDescriptionTextView.setText(description);
        link = album.getLink();
        if (album.getLink() != null) {
            links = link.split(",");
        }
        // The fixed indices 0 to 4 are in range only because this holder type was chosen from the
        // same link count. If the list changes without a notify call, a rebind could read a
        // shorter link here.
        if (links != null && links.length > 0) {

            Picasso.with(mContext)
                    .load(baseUrlForImage + links[0])
                    .transform(new ImageTransformation(viewHolderFive.mMainPhotoImageView1))
                    .error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFive.mMainPhotoImageView1);
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[1])
                    .error(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(viewHolderFive.mMainPhotoImageView2))
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFive.mMainPhotoImageView2);
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[2])
                    .error(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(viewHolderFive.mMainPhotoImageView3))
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFive.mMainPhotoImageView3);
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[3])
                    .error(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(viewHolderFive.mMainPhotoImageView4))
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFive.mMainPhotoImageView4);
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[4])
                    .error(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(viewHolderFive.mMainPhotoImageView5))
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFive.mMainPhotoImageView5);
        }

        viewHolderFive.mAlbumNameTextView.setText(name);
        String time = DateUtils.getNiceTime(datetime);
        viewHolderFive.mPostedInTextView.setText(Html.fromHtml(time));
    }

    /**
     * Binds the four-image layout. This type is chosen only when the link splits into exactly four
     * names, and those names fill image views 1 to 4 in link order.
     */
    private void createFourImageView(ViewHolderFour viewHolderFour, int position) {
        String name, description;
        String datetime;
        String[] links = null;
        String link;
        Album album = mValues.get(position);
        viewHolderFour.mView.setTag(album.getId());
        name = album.getName();
        datetime = album.getDatetime();
        description = album.getDescription();
        viewHolderFour.mDescriptionTextView.setText(description);
        link = album.getLink();
        if (album.getLink() != null) {
            links = link.split(",");
        }
        // The length check passes whenever this binder is reached through a matching view type.
        // Indices 1 to 3 rely on that count, not on this check.
        if (links != null && links.length > 0) {

            Picasso.with(mContext)
                    .load(baseUrlForImage + links[0])
                    .transform(new ImageTransformation(viewHolderFour.mMainPhotoImageView1))
                    .error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFour.mMainPhotoImageView1);
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[1])
                    .transform(new ImageTransformation(viewHolderFour.mMainPhotoImageView2))
                    .error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFour.mMainPhotoImageView2);
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[2])
                    .transform(new ImageTransformation(viewHolderFour.mMainPhotoImageView3))
                    .error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFour.mMainPhotoImageView3);
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[3])
                    .transform(new ImageTransformation(viewHolderFour.mMainPhotoImageView4))
                    .error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderFour.mMainPhotoImageView4);
        }
        viewHolderFour.mAlbumNameTextView.setText(name);
        String time = DateUtils.getNiceTime(datetime);
        viewHolderFour.mPostedInTextView.setText(Html.fromHtml(time));
    }

    /**
     * Binds the three-image layout for links of exactly three names, loading each into its
     * numbered view. For example, "x.jpg,y.jpg,z.jpg" puts x in view 1, y in view 2 and z in view
     * 3.
     */
    private void createThreeImageView(ViewHolderThree viewHolderThree, int position) {
        String name, description;
        String datetime;
        String[] links = null;
        String link;
        Album album = mValues.get(position);
        viewHolderThree.mView.setTag(album.getId());
        name = album.getName();
        datetime = album.getDatetime();
        description = album.getDescription();
        viewHolderThree.mDescriptionTextView.setText(description);
        link = album.getLink();
        if (album.getLink() != null) {
            links = link.split(",");
        }
        if (links != null && links.length > 0) {

            Picasso.with(mContext)
                    .load(baseUrlForImage + links[0])
                    .transform(new ImageTransformation(viewHolderThree.mMainPhotoImageView1))
                    .error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderThree.mMainPhotoImageView1);
            Picasso.with(mContext)
                    
                    .load(baseUrlForImage + links[1])
                    .transform(new ImageTransformation(viewHolderThree.mMainPhotoImageView2))
                    .error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderThree.mMainPhotoImageView2);
            Picasso.with(mContext)
                    
                    .load(baseUrlForImage + links[2])
                    .transform(new ImageTransformation(viewHolderThree.mMainPhotoImageView3))
                    .error(R.drawable.ic_place_holder_circle)
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderThree.mMainPhotoImageView3);
        }
        viewHolderThree.mAlbumNameTextView.setText(name);
        String time = DateUtils.getNiceTime(datetime);
        viewHolderThree.mPostedInTextView.setText(Html.fromHtml(time));
    }

    /**
     * Binds the two-image layout for links of exactly two names. The first name goes to view 1 and
     * the second to view 2.
     */
    private void createTwoImageView(ViewHolderTwo viewHolderTwo, int position) {
        String name, description;
        String datetime;
        String[] links = null;
        String link;
        Album album = mValues.get(position);
        viewHolderTwo.mView.setTag(album.getId());
        name = album.getName();
        datetime = album.getDatetime();
        description = album.getDescription();
        viewHolderTwo.mDescriptionTextView.setText(description);
        link = album.getLink();
        if (album.getLink() != null) {
            links = link.split(",");
        }
        if (links != null && links.length > 0) {
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[0])
                    .error(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(viewHolderTwo.mMainPhotoImageView1))
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderTwo.mMainPhotoImageView1);
            Picasso.with(mContext)
                    .load(baseUrlForImage + links[1])
                    .error(R.drawable.ic_place_holder_circle)
                    .transform(new ImageTransformation(viewHolderTwo.mMainPhotoImageView2))
                    .placeholder(R.drawable.ic_place_holder_circle)
                    .into(viewHolderTwo.mMainPhotoImageView2);
        }
        // The name, relative time and description are written on every bind, replacing whatever a
        // recycled holder last showed.
        viewHolderTwo.mAlbumNameTextView.setText(name);
        String time = DateUtils.getNiceTime(datetime);
        viewHolderTwo.mPostedInTextView.setText(Html.fromHtml(time));
    }

    @Override
    public int getItemCount() {
        // One row per album in the shared list.
        return mValues.size();
    }

    /**
     * Recomputes the type from the link on every call by splitting on commas, so no type is cached
     * per album. A null link and a single name both give the single-image type;
     * "x.jpg,y.jpg,z.jpg" gives three names and IMAGE_THREE.
     */
    @Override
    public int getItemViewType(int position) {
        Album album = mValues.get(position);
        // Starts at zero, but every branch below overwrites it, so the result is always between 1
        // and 5.
        int IMAGE_TYPE = 0;
        String link;
        String[] links = null;
        link = album.getLink();
        if (album.getLink() != null) {
            // String.split drops trailing empty pieces, so "a,b," counts as two names. A leading
            // comma keeps an empty first piece, so ",a" also counts as two.
            links = link.split(",");
        }
        if (links != null && links.length > 0) {
            AppLog.showLogI("Daily Studio", "Links : " + links.length);
            switch (links.length) {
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
                // Five names and any larger count share the five-image layout.
                default:
                    IMAGE_TYPE = IMAGE_FIVE;
                    break;
            }

        } else {
            IMAGE_TYPE = IMAGE_ONE;
        }
        return IMAGE_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Dispatches on the type the holder was created with, not on a fresh getItemViewType call.
        // Each cast holds because onCreateViewHolder builds every holder class from the same
        // constants.
        switch (holder.getItemViewType()) {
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
            // IMAGE_ONE arrives here with a ViewHolderOne. Any other unmatched code would fail the
            // cast, but getItemViewType produces none.
            default:
                createDefaultImageView((ViewHolderOne) holder, position);
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case IMAGE_TWO:
                view = mLayoutInflater.inflate(R.layout.fragment_profile_album_timeline_layout_2, parent, false);
                viewHolder = new ViewHolderTwo(view);
                break;
            case IMAGE_THREE:
                view = mLayoutInflater.inflate(R.layout.fragment_profile_album_timeline_layout_3, parent, false);
                viewHolder = new ViewHolderThree(view);
                break;
            case IMAGE_FOUR:
                view = mLayoutInflater.inflate(R.layout.fragment_profile_album_timeline_layout_4, parent, false);
                viewHolder = new ViewHolderFour(view);
                break;
            case IMAGE_FIVE:
                view = mLayoutInflater.inflate(R.layout.fragment_profile_album_timeline_layout_5, parent, false);
                viewHolder = new ViewHolderFive(view);
                break;
            default:
                view = mLayoutInflater.inflate(R.layout.fragment_profile_album_timeline_layout_1, parent, false);
                viewHolder = new ViewHolderOne(view);
                break;
        }

        return viewHolder;
    }

    /**
     * Holds the single-image row's views. They are looked up once when the holder is created so
     * that each bind skips findViewById. Its image id has no number, unlike the multi-image
     * layouts.
     */
    public class ViewHolderOne extends RecyclerView.ViewHolder {
        public final View mView;
        ImageView mMainPhotoImageView;
        TextView mAlbumNameTextView, mPostedInTextView, mDescriptionTextView;

        public ViewHolderOne(View view) {
            super(view);
            mView = view;
            mMainPhotoImageView = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image);
            mAlbumNameTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_description);
            // One listener per holder, set once at creation. It reads the album id from the tag at
            // click time, so it always opens the album most recently bound.
            mView.setOnClickListener(new MyListener());
        }

    }

    /**
     * Two-image holder. Its layout must declare the numbered ids main_image1 and main_image2 as
     * well as the shared name, posted-in and description ids.
     */
    public class ViewHolderTwo extends RecyclerView.ViewHolder {
        public final View mView;
        ImageView mMainPhotoImageView1, mMainPhotoImageView2;
        TextView mAlbumNameTextView, mPostedInTextView, mDescriptionTextView;

        public ViewHolderTwo(View view) {
            super(view);
            mView = view;
            // Setting the listener before the view lookups is harmless, because it touches only
            // the tag and only when clicked, after a bind.
            mView.setOnClickListener(new MyListener());
            mMainPhotoImageView1 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image1);
            mMainPhotoImageView2 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image2);
            mAlbumNameTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_description);
        }
    }

    /**
     * Three-image holder. Its views are looked up by ids numbered 1 to 3, matching the link order
     * used by createThreeImageView.
     */
    public class ViewHolderThree extends RecyclerView.ViewHolder {
        public final View mView;
        ImageView mMainPhotoImageView1, mMainPhotoImageView2, mMainPhotoImageView3;
        TextView mAlbumNameTextView, mPostedInTextView, mDescriptionTextView;

        public ViewHolderThree(View view) {
            super(view);
            mView = view;
            mView.setOnClickListener(new MyListener());
            mMainPhotoImageView1 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image1);
            mMainPhotoImageView2 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image2);
            mMainPhotoImageView3 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image3);
            mAlbumNameTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_description);
        }
    }

    /**
     * Four-image holder. Its views are looked up by ids numbered 1 to 4, matching the link order
     * used by createFourImageView.
     */
    public class ViewHolderFour extends RecyclerView.ViewHolder {
        public final View mView;
        ImageView mMainPhotoImageView1, mMainPhotoImageView2, mMainPhotoImageView3, mMainPhotoImageView4;
        TextView mAlbumNameTextView, mPostedInTextView, mDescriptionTextView;

        public ViewHolderFour(View view) {
            super(view);
            mView = view;
            mView.setOnClickListener(new MyListener());
            mMainPhotoImageView1 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image1);
            mMainPhotoImageView2 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image2);
            mMainPhotoImageView3 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image3);
            mMainPhotoImageView4 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image4);
            mAlbumNameTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_description);
        }
    }

    /**
     * Five-image holder, also used for links with more than five names. Its views are looked up by
     * ids numbered 1 to 5.
     */
    public class ViewHolderFive extends RecyclerView.ViewHolder {
        public final View mView;
        ImageView mMainPhotoImageView1, mMainPhotoImageView2, mMainPhotoImageView3, mMainPhotoImageView4, mMainPhotoImageView5;
        TextView mAlbumNameTextView, mPostedInTextView, mDescriptionTextView;

        public ViewHolderFive(View view) {
            super(view);
            mView = view;
            mView.setOnClickListener(new MyListener());
            mMainPhotoImageView1 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image1);
            mMainPhotoImageView2 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image2);
            mMainPhotoImageView3 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image3);
            mMainPhotoImageView4 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image4);
            mMainPhotoImageView5 = (ImageView) view.findViewById(R.id.profile_album_timeline_sub_main_image5);
            mAlbumNameTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_owner_posted_in_text_view);
            mDescriptionTextView = (TextView) mView.findViewById(R.id.profile_album_timeline_sub_description);
        }
    }

    /**
     * Has no state of its own. The album to open comes from the clicked view's tag, which each
     * binder sets.
     */
    private class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, AlbumPhotoDetailsActivity.class);
            // NEW_TASK lets startActivity run from a Context that is not an Activity. Here
            // mContext is the Activity passed to the constructor.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Casting the Object tag to int unboxes an Integer, so getId must yield an Integer. A
            // tag of another type, or a null tag, would throw here instead of starting the screen.
            intent.putExtra("album", (int) v.getTag());
            mContext.startActivity(intent);
        }
    }
}
