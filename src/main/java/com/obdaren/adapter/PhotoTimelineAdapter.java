/*
 * Shows a feed of photos. Each row has the owner's avatar and name, the main image, an optional
 * caption, a price or free label, a "Posted in" line and a cart button. A photo's cart status
 * drives the button: status 1 shows the empty cart icon, and a tap adds the photo to the cart
 * through BackgroundAsyncTask. Any other status shows the filled icon, and a tap opens
 * CartActivity. On a "success" response the callback sets that photo's status to 0 and redraws the
 * list, so its button switches to opening the cart.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.CartActivity;
import com.obdaren.activities.PhotoPreviewActivity;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.helper.ApiResponse;
import com.obdaren.helper.BackgroundAsyncTask;
import com.obdaren.model.Photo;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.CircleTransform;
import com.obdaren.utils.DateUtils;
import com.obdaren.utils.ImageTransformation;
import com.obdaren.utils.InternetConnection;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoTimelineAdapter extends RecyclerView.Adapter<PhotoTimelineAdapter.ViewHolder> {
    private final ArrayList<Photo> mValues;
    private final Activity mContext;
    private int mMemberId;

    public PhotoTimelineAdapter(Activity context, ArrayList<Photo> details) {
        mValues = details;
        mContext = context;
        // Read once at construction. It is compared with each photo's owner and sent with
        // add-to-cart requests.
        mMemberId = MemberPreference.getMemberId(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_photo_timeline_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Photo photo = mValues.get(position);
        String owner_username = photo.getOwnerName();
        String owner_image = photo.getOwnerImage();
        String album_name = photo.getAlbumName();
        String post_time = photo.getDatetime();
        double price = photo.getPrice();
        String description = photo.getCaption();

        // TextUtils.isEmpty treats null and empty alike, so a photo without a caption hides the
        // view.
        if (TextUtils.isEmpty(description)) {
            holder.mDescriptionTextView.setVisibility(View.GONE);
        } else {
            holder.mDescriptionTextView.setText(description);
            holder.mDescriptionTextView.setVisibility(View.VISIBLE);
        }

        // A zero or negative price shows the free label. For example, a price of 2.5 is passed to
        // the format as the string "2.5", while 0.0 shows the free text.
        if (price > 0) {
            String string_price = String.format(mContext.getString(R.string.string_dollar_price), String.valueOf(price));
            holder.mPriceTextView.setText(string_price);
        } else
            holder.mPriceTextView.setText(mContext.getString(R.string.string_album_create_price_free));

        Picasso.with(mContext).load(photo.getLink())
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new ImageTransformation(holder.mMainPhotoImageView)).into(holder.mMainPhotoImageView);


        holder.mOwnerNameTextView.setText(owner_username);

        Picasso.with(mContext).load(owner_image)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new CircleTransform())
                .into(holder.mOwnerPhotoImageView);


        // The album name is made bold through Html.fromHtml. A null post time shows "----" instead
        // of a formatted date.
        String htmlString = "Posted in <b>" + album_name + "</b> on ";
        htmlString += (post_time != null) ? DateUtils.getNiceTime(post_time) : "----";
        holder.mPostedInTextView.setText(Html.fromHtml(htmlString));

        // getOwner() returns a string that must parse as an integer, or parseInt throws
        // NumberFormatException and the bind fails.
        if (Integer.parseInt(photo.getOwner()) == mMemberId) {
            holder.mAddToCartButton.setVisibility(View.VISIBLE);
        } else
            holder.mAddToCartButton.setVisibility(View.VISIBLE);

        // The icon is set on every bind because a recycled holder still shows the previous photo's
        // icon.
        if (photo.getCartStatus() == 1) {
            holder.mAddToCartButton.setImageResource(R.drawable.empty_cart_button);
        } else {
            holder.mAddToCartButton.setImageResource(R.drawable.fill_cart_button);
        }

        holder.mAddToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The status is read at tap time from the same Photo object that the callback
                // updates, so a tap after a successful add opens the cart instead of adding again.
                if (photo.getCartStatus() == 1) {
                    // Add photo to cart
                    if (InternetConnection.checkConnection(mContext)) {

                        ObdaRen.addingCartAlert(mContext);

                        new BackgroundAsyncTask(mContext, new ApiResponse() {
                            @Override
                            public void apiResponseProcessing(String response, int position) {

                                AppLog.showLogI("Daily Studio", "response : " + response + " position : " + position);

                                // Only an exact "success" response changes state. Any other reply
                                // leaves status 1, so the next tap tries the add again.
                                if (response.equals("success")) {
                                    mValues.get(position).setCartStatus(0);
                                    // Redraws every row, so this one is rebound with status 0 and
                                    // the filled icon.
                                    notifyDataSetChanged();
                                }

                            }

                        }, mMemberId, photo.getId(), position, photo.getOwner()).execute();

                    } else {
                        // While offline a tap only calls noInternetConnectionToast, and the status
                        // stays 1.
                        ObdaRen.noInternetConnectionToast(mContext);
                    }
                } else {
                    Intent cart = new Intent(mContext, CartActivity.class);
                    mContext.startActivity(cart);
                }
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                intent.putExtra("photo", new Gson().toJson(photo));
                mContext.startActivity(intent);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        ImageView mOwnerPhotoImageView;
        ImageView mMainPhotoImageView;
        TextView mOwnerNameTextView;
        TextView mPostedInTextView;
        TextView mPriceTextView;
        TextView mDescriptionTextView;
        ImageView mAddToCartButton;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mAddToCartButton = (ImageView) view.findViewById(R.id.photo_timeline_sub_add_to_cart_button);
            mOwnerPhotoImageView = (ImageView) view.findViewById(R.id.photo_timeline_sub_owner_image);
            mMainPhotoImageView = (ImageView) view.findViewById(R.id.photo_timeline_sub_main_image);
            mOwnerNameTextView = (TextView) view.findViewById(R.id.photo_timeline_sub_owner_name_text_view);
            mPostedInTextView = (TextView) view.findViewById(R.id.photo_timeline_sub_owner_posted_in_text_view);
            mPriceTextView = (TextView) view.findViewById(R.id.photo_timeline_sub_price_text_view);
            mDescriptionTextView = (TextView) view.findViewById(R.id.photo_timeline_sub_description);
        }
    }
}
