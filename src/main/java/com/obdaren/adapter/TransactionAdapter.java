/*
 * Binds a list of Transaction.Data rows into a RecyclerView. onCreateViewHolder inflates one row
 * layout and caches its views in a TransactionHolder, and onBindViewHolder then fills those cached
 * views for a given position. A row with a buyer name is shown as a green credit with a plus sign,
 * and a row without one as a red debit with a minus sign. Each image link of a row becomes a
 * circular Picasso thumbnail in a LinearLayout, and tapping a thumbnail opens PhotoPreviewActivity
 * with that link.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.PhotoPreviewActivity;
import com.obdaren.app.AppLog;
import com.obdaren.model.Transaction;
import com.obdaren.utils.CircleTransform;
import com.obdaren.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionHolder> {

    private Activity mActivity;
    private List<Transaction.Data> dataList;
    private List<Transaction.ImageLink> imageLinkList;
    private Context mContext;

    /**
     * Looks up the row's views once so that rebinding a recycled row avoids repeated findViewById
     * calls.
     */
    public class TransactionHolder extends RecyclerView.ViewHolder {
        public TextView buyerName, dateTime, transactionID, amount;
        public LinearLayout imageLinkLinearLayout;

        public TransactionHolder(View view) {
            super(view);
            dateTime = (TextView) view.findViewById(R.id.date_time_textview);
            transactionID = (TextView) view.findViewById(R.id.transaction_id_textview);
            amount = (TextView) view.findViewById(R.id.t_aamount_textview);
            buyerName = (TextView) view.findViewById(R.id.buyer_name_textview);
            imageLinkLinearLayout = (LinearLayout) view.findViewById(R.id.image_link_linear_layout);
        }
    }


    /**
     * Keeps a reference to the caller's list rather than a copy, so the list's size at each call
     * decides the item count. The context is used for colours, inflation, Picasso and starting the
     * preview activity.
     */
    public TransactionAdapter(Context context, List<Transaction.Data> transactionDataList) {
        this.mContext = context;
        this.dataList = transactionDataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {


        // The position comes from RecyclerView and is always within 0 to getItemCount() minus one.
        final Transaction.Data transactionData = dataList.get(position);

        //For name
        if (transactionData.getBuyerName() != null) {
            holder.buyerName.setText(transactionData.getBuyerName());
            //For amount
            holder.amount.setTextColor(mContext.getResources().getColor(R.color.holo_green_light));
            // For example, an amount of 250 with a buyer name shows "+250" in green, and the same
            // amount with no buyer name shows "-250" in red.
            holder.amount.setText("+" + transactionData.getAmount());
        } else {
            holder.buyerName.setText(R.string.debit_transaction);
            holder.amount.setTextColor(mContext.getResources().getColor(R.color.holo_red_light));
            holder.amount.setText("-" + transactionData.getAmount());
        }

        //For transaction id
        holder.transactionID.setText("#" + transactionData.getId());

        //For datetime
        String dateTime = "On ";
        // A null timestamp yields "On ----" instead of a formatted time.
        String timeStamp = transactionData.getDatetime();
        if (timeStamp != null) {
            dateTime += DateUtils.getNiceTime(timeStamp);
        } else {
            dateTime += "----";
        }
        holder.dateTime.setText(dateTime);


        //For images
        holder.imageLinkLinearLayout.removeAllViews();
        // A recycled holder still carries thumbnails from its previous row, so they are cleared
        // and the container is hidden before rebuilding it. A row with zero links leaves the
        // container hidden.
        holder.imageLinkLinearLayout.setVisibility(View.GONE);
        for (int i = 0; i < transactionData.getLink().size(); i++) {
            if (transactionData.getLink().size() != 0) {
                holder.imageLinkLinearLayout.setVisibility(View.VISIBLE);
                View view = LayoutInflater.from(mContext).inflate(R.layout.transaction_image_view, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.transaction_imageview);
                // While the image loads Picasso shows the white placeholder, it falls back to the
                // error drawable if loading fails, and CircleTransform crops the result to a
                // circle.
                Picasso.with(mContext)
                        .load(transactionData.getLink().get(i).getLink())
                        .error(R.drawable.ic_daily_studio_circle)
                        .placeholder(R.drawable.ic_daily_studio_circle_white)
                        .transform(new CircleTransform())
                        .into(imageView);
                // The anonymous listener can only capture effectively final locals, so the loop
                // index is copied here. On a tap the link is read again at that index.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                        // PhotoPreviewActivity reads the link under the "cartphoto" key.
                        intent.putExtra("cartphoto", transactionData.getLink().get(finalI).getLink());
                        mContext.startActivity(intent);
                        AppLog.showLogE("Links", transactionData.getLink().get(finalI).getLink());
                    }
                });

                AppLog.showLogE("LinkOfIMage", "" + transactionData.getLink().get(i).getLink());

                holder.imageLinkLinearLayout.addView(view);
            } else {
                holder.imageLinkLinearLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_transaction_sub_view, parent, false);
        // The row is inflated against the parent without being attached, so the RecyclerView's
        // layout params apply and the RecyclerView adds the row itself.
        return new TransactionHolder(view);
    }
}
