/*
 * Lists past orders. Each row shows the order number, date, amount in UGX and a status badge whose
 * background colour follows the status text. Fonts for the heading and date are set once when a
 * holder is created, and bound rows only change text and colour. Tapping a row opens
 * OrderDetailsActivity with the order passed as JSON under "order_history".
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.OrderDetailsActivity;
import com.obdaren.model.Album;
import com.obdaren.model.OrderHistory;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.DateUtils;
import com.obdaren.utils.Font;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {
    private final ArrayList<OrderHistory> mValues;
    private int mMemberId;
    private Activity mContext;
    Album album;

    public OrderHistoryAdapter(Activity context, ArrayList<OrderHistory> items) {
        mValues = items;
        mContext = context;
        mMemberId = MemberPreference.getMemberId(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_history_sub_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Set here rather than in onBindViewHolder because the fonts are the same for every row,
        // and recycled holders keep them.
        viewHolder.mOrderNumberHeading.setTypeface(Font.getFontRobotoRegular(mContext));
        viewHolder.mOrderDate.setTypeface(Font.getFontRobotoThin(mContext));
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final OrderHistory orderHistory = mValues.get(position);
        final int orderNumber = orderHistory.getOrderId();
        String orderDate = orderHistory.getOrderDate();
        double orderAmount = orderHistory.getMediaPrice();
        String orderStatus = orderHistory.getOrderStatus();

        holder.mOrderNumber.setText("#" + orderNumber);
        // A null date shows "----"; any other date is formatted by DateUtils.
        holder.mOrderDate.setText((orderDate != null) ? DateUtils.getNiceTime(orderDate) : "----");
        // Uses Java's default double text. For example, an amount of 25000 shows as "UGX 25000.0".
        holder.mOrderAmount.setText("UGX " + orderAmount);
        // The status view's background must be a GradientDrawable, or this cast throws. It is
        // mutated so that its colour is not shared with the other rows' badges.
        GradientDrawable drawable = (GradientDrawable) holder.mOrderStatus.getBackground().mutate();
        // orderStatus must not be null. Matching against the success and failed string resources
        // ignores case, and any other status text gets the pending colour.
        if (orderStatus.equalsIgnoreCase(mContext.getResources().getString(R.string.order_status_success))) {
            drawable.setColor(ContextCompat.getColor(mContext, R.color.order_success));
        } else if (orderStatus.equalsIgnoreCase(mContext.getResources().getString(R.string.order_status_failed))) {
            drawable.setColor(ContextCompat.getColor(mContext, R.color.order_failed));
        }else {
            drawable.setColor(ContextCompat.getColor(mContext, R.color.order_pending));
        }

        holder.mOrderStatus.setText(orderStatus);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                intent.putExtra("order_history", new Gson().toJson(orderHistory));
                mContext.startActivity(intent);

            }
        });
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private TextView mOrderNumberHeading;
        private TextView mOrderNumber;
        private TextView mOrderDate;
        private TextView mOrderAmount;
        private TextView mOrderStatus;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderNumberHeading = (TextView) mView.findViewById(R.id.order_history_order_number_heading);
            mOrderNumber = (TextView) mView.findViewById(R.id.order_history_order_number);
            mOrderDate = (TextView) mView.findViewById(R.id.order_history_order_date);
            mOrderAmount = (TextView) mView.findViewById(R.id.order_history_order_amount);
            mOrderStatus = (TextView) mView.findViewById(R.id.order_history_order_status);
        }
    }
}
