/*
 * Shows one order's details from an OrderHistory passed in as a JSON string extra: order number,
 * date, amount, a status label coloured by status, and a list of the order's photos. onCreate sets
 * up the toolbar, then findView looks up the views and binds an OrderDetailAdapter to a photo list
 * owned by this activity, and only then does fillData read the extra and fill that list. The
 * screen is filled only while the device reports a connection; otherwise the no-internet view is
 * shown and its refresh button calls fillData again.
 */
package com.obdaren.activities;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.adapter.OrderDetailAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.model.OrderHistory;
import com.obdaren.model.Photo;
import com.obdaren.utils.DateUtils;
import com.obdaren.utils.Font;
import com.obdaren.utils.InternetConnection;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OrderDetailsActivity extends AppCompatActivity {
    /**
     * Application context, not the activity; fillData uses it for the connection check, string
     * resources and colours, and findView uses it for the layout manager.
     */
    private Context mContext;
    private TextView mOrderDetailOrderNumber, mOrderDetailOrderDate, mOrderDetailOrderAmount, mOrderDetailOrderStatus;
    private RecyclerView mOrderHistoryRecyclerView;
    private ProgressBar mOrderHistoryProgressBar;
    private LinearLayoutManager mLayoutManager;
    private View mNoInternetConnection, mEmptyView;
    private RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> mDetailsAdapter;
    /**
     * This same list instance is given to the adapter in findView, so fillData only appends to it
     * and calls notifyDataSetChanged; the adapter is never replaced.
     */
    private ArrayList<Photo> mOrderDetailsPhotoArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.layout_toolbar);
        toolbar.setTitle(R.string.activity_order_detail_title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = getApplicationContext();

        // The order matters: fillData writes into the views and the adapter that findView creates,
        // so swapping these two calls would dereference null fields.
        findView();
        fillData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen, returning to whatever started it.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fillData() {
        Bundle data = getIntent().getExtras();
        // Without extras the method does nothing, so the views keep their layout defaults.
        if (data != null) {
            // The "order_history" extra must hold the JSON form of an OrderHistory; Gson maps its
            // fields by name.
            OrderHistory orderHistory = new Gson().fromJson(
                    data.getString("order_history").toString(), OrderHistory.class);

            AppLog.showLogI("Daily Studio", "bundle : " + toString());

            // Everything shown comes from the extra, yet it is displayed only when the connection
            // check passes.
            if (InternetConnection.checkConnection(mContext)) {
                mNoInternetConnection.setVisibility(View.GONE);
                mOrderHistoryRecyclerView.setVisibility(View.VISIBLE);
                mOrderDetailOrderNumber.setText("#" + orderHistory.getOrderId());
                String orderDate = orderHistory.getOrderDate();
                // A missing date is shown as "----" instead of being passed to
                // DateUtils.getNiceTime.
                mOrderDetailOrderDate.setText(orderDate != null ? DateUtils.getNiceTime(orderDate) : "----");
                mOrderDetailOrderAmount.setText("" + orderHistory.getMediaPrice());

                // The cast requires the status view's background to be a GradientDrawable, so its
                // fill colour can be changed while its shape stays the same.
                GradientDrawable drawable = (GradientDrawable) mOrderDetailOrderStatus.getBackground();
                // The status is compared case-insensitively with three string resources; a status
                // matching none of them leaves the background's existing colour.
                if (orderHistory.getOrderStatus().equalsIgnoreCase(mContext.getResources()
                        .getString(R.string.order_status_success))) {
                    drawable.setColor(ContextCompat.getColor(mContext, R.color.order_success));
                } else if (orderHistory.getOrderStatus().equalsIgnoreCase(mContext.getResources()
                        .getString(R.string.order_status_failed))) {
                    drawable.setColor(ContextCompat.getColor(mContext, R.color.order_failed));
                } else if (orderHistory.getOrderStatus().equalsIgnoreCase(mContext.getResources()
                        .getString(R.string.order_status_pending))) {
                    drawable.setColor(ContextCompat.getColor(mContext, R.color.order_pending));
                }

                mOrderDetailOrderStatus.setText(orderHistory.getOrderStatus());

                // When the order has no photos, the progress bar stays visible and the adapter is
                // not notified.
                int photoSize = orderHistory.getPhotos().size();
                if (photoSize > 0) {
                    for (int i = 0; i < photoSize; i++)
                        mOrderDetailsPhotoArrayList.add(orderHistory.getPhotos().get(i));

                    mOrderHistoryProgressBar.setVisibility(View.GONE);
                    mDetailsAdapter.notifyDataSetChanged();
                }
            } else {
                mOrderHistoryRecyclerView.setVisibility(View.GONE);
                mOrderHistoryProgressBar.setVisibility(View.GONE);
                mNoInternetConnection.setVisibility(View.VISIBLE);
            }
        }
    }

    private void findView() {
        mOrderDetailOrderNumber = (TextView) findViewById(R.id.order_history_order_number);
        mOrderDetailOrderDate = (TextView) findViewById(R.id.order_history_order_date);
        mOrderDetailOrderAmount = (TextView) findViewById(R.id.order_history_order_amount);
        mOrderDetailOrderStatus = (TextView) findViewById(R.id.order_history_order_status);

        mOrderHistoryRecyclerView = (RecyclerView) findViewById(R.id.order_history_outer_recycler_view);

        mLayoutManager = new LinearLayoutManager(mContext);
        mOrderHistoryRecyclerView.setLayoutManager(mLayoutManager);

        mOrderHistoryProgressBar = (ProgressBar) findViewById(R.id.order_history_progress_bar);

        mNoInternetConnection = findViewById(R.id.no_internet);
        mNoInternetConnection.setVisibility(View.GONE);

        mEmptyView = findViewById(R.id.no_data_found_layout);
        mEmptyView.setVisibility(View.GONE);

        mDetailsAdapter = new OrderDetailAdapter(this, mOrderDetailsPhotoArrayList);

        mOrderHistoryRecyclerView.setAdapter(mDetailsAdapter);

        mOrderDetailOrderNumber.setTypeface(Font.getFontRobotoRegular(this));
        mOrderDetailOrderDate.setTypeface(Font.getFontRobotoThin(this));

        // Retrying runs the whole of fillData again, including the connection check.
        findViewById(R.id.button_no_internet_connection_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillData();
            }
        });
    }
}
