/*
 * Shows each photo of an order as a row with its image, price and optional caption. When the photo
 * has hard copies, the row also lists a size, quantity and price line for each one, built by
 * inflating one sub-layout per hard copy. Tapping a row opens PhotoPreviewActivity with the photo
 * passed as JSON. Because holders are recycled, every bind first clears the hard copy container
 * and hides the expandable section, then refills and shows it only for photos that have hard
 * copies.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.PhotoPreviewActivity;
import com.obdaren.app.AppLog;
import com.obdaren.model.Album;
import com.obdaren.model.Photo;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.ImageTransformation;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {
    /**
     * Held by reference. The row count and every bind read the caller's list directly.
     */
    private final ArrayList<Photo> mValues;
    private int mMemberId;
    private Activity mContext;
    Album album;
    private ArrayList<Photo.HardCopy> hardCopies;
    private int mValueSize;
    private int hardCopiesSize;

    public OrderDetailAdapter(Activity context, ArrayList<Photo> photoList) {
        mValues = photoList;
        mContext = context;
        mMemberId = MemberPreference.getMemberId(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_details_sub_view, parent, false);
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

        AppLog.showLogI("TAG", "Adapter Size : " + mValues.size());

        String mediaUrl = photo.getLink();
        // Picasso rejects an empty path but accepts null, for which it shows the placeholder. An
        // empty link is therefore turned into null. The link itself must not be null, or equals
        // throws.
        mediaUrl = (mediaUrl.equals("")) ? null : mediaUrl;
        double photoPrice = photo.getPrice();
        // A null caption becomes empty, which hides the caption view below.
        String description = (photo.getCaption() != null) ? photo.getCaption() : "";

        AppLog.showLogI("TAG", "Album name : " + photo.getAlbumName());

        if (TextUtils.isEmpty(description)) {
            holder.mOrderDetailSubImageCaption.setVisibility(View.GONE);
        } else {
            holder.mOrderDetailSubImageCaption.setText(description);
            holder.mOrderDetailSubImageCaption.setVisibility(View.VISIBLE);
        }
        String string_price = String.format(mContext.getString(R.string.string_dollar_price), photoPrice);
        holder.mOrderDetailSubImagePrice.setText(string_price);

        Picasso.with(mContext).load(mediaUrl)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new ImageTransformation(holder.mOrderDetailSubImageView))
                .into(holder.mOrderDetailSubImageView);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                // The whole photo is passed as a JSON string under the "photo" key.
                intent.putExtra("photo", new Gson().toJson(photo));
                mContext.startActivity(intent);
            }
        });

        // A recycled holder still holds the sub-rows of the photo it showed before. Without this,
        // hard copy lines would pile up across binds.
        holder.orderDetailDizePriceCustomView.removeAllViews();

        // getHardCopy() must not return null. These two fields only serve as scratch for the
        // current bind, and each bind overwrites them.
        hardCopiesSize = mValues.get(position).getHardCopy().size();
        hardCopies = mValues.get(position).getHardCopy();

        // Hidden by default on every bind so that a recycled row does not keep showing a section
        // from a previous photo that had hard copies.
        holder.orderDetailSubView.setVisibility(View.GONE);
        holder.orderDetailDizePriceCustomView.setVisibility(View.GONE);

        if (hardCopiesSize>0){
            holder.orderDetailSubView.setVisibility(View.VISIBLE);
            holder.orderDetailDizePriceCustomView.setVisibility(View.VISIBLE);
            // One sub-row per hard copy. For example, a photo with two hard copies gets two lines,
            // each showing that copy's price, size and quantity as plain text.
            for(Photo.HardCopy hardCopy: hardCopies){

                View view = LayoutInflater.from(mContext).inflate(R.layout.order_details_hard_copy_sub_view, null, false);
                TextView textPrice = (TextView) view.findViewById(R.id.order_detail_photo_price);
                TextView textSize = (TextView)view.findViewById(R.id.order_detail_photo_size);
                TextView textQuantity  = (TextView)view.findViewById(R.id.order_detail_photo_quantity);

                textPrice.setText(""+hardCopy.getPrice());
                textSize.setText(""+hardCopy.getSize());
                textQuantity.setText(""+hardCopy.getQuantity());

                AppLog.showLogE("ID HardCopy", ""+hardCopy.getId());
                AppLog.showLogE("ID Photo", ""+mValues.get(position).getId());

                holder.orderDetailDizePriceCustomView.addView(view);
            }

        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private ImageView mOrderDetailSubImageView;
        private TextView mOrderDetailSubImagePrice;
        private TextView mOrderDetailSubImageCaption;
        private RelativeLayout orderDetailSubView;
        LinearLayout orderDetailDizePriceCustomView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderDetailSubImageView = (ImageView) view.findViewById(R.id.order_detail_sub_view_image);
            mOrderDetailSubImagePrice = (TextView) view.findViewById(R.id.order_detail_sub_view_price);
            mOrderDetailSubImageCaption = (TextView) view.findViewById(R.id.order_detail_sub_view_description);
            orderDetailSubView = ((RelativeLayout) view.findViewById(R.id.order_detail_sub_expandable_view));
            orderDetailDizePriceCustomView = (LinearLayout) view.findViewById(R.id.order_detail_size_price_custom_view);
        }
    }
}
