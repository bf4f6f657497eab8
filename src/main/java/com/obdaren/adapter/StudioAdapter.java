/*
 * Lists studios with logo, name, contact number and address, plus an expandable section listing
 * each album size with its price. Tapping a row's header toggles that section and swaps its plus
 * and minus icon. The select button serializes the chosen studio to JSON with Gson, returns it as
 * the result extra "intentStudioName" and finishes the activity. The choice then reaches whichever
 * activity started this one for a result.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.CartActivity;
import com.obdaren.app.AppLog;
import com.obdaren.expandlayout.ExpandLayout;
import com.obdaren.model.Studio;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.StudioHolder> {
    private static final String TAG = "StudioAdapter";
    public Context context;
    private List<Studio.Data> studioList;
    /**
     * Scratch values overwritten on every bind and every select press; each keeps only the latest
     * value.
     */
    private List<Studio.StudioSize> studioSizes;
    private String studioJson;
    private Activity mActivity;

    public StudioAdapter(Activity mActivity, Context context, List<Studio.Data> studioList) {
        this.studioList = studioList;
        this.context = context;
        this.mActivity = mActivity;
    }

    /**
     * Builds one size and price entry and appends it to the row's container. Inflating with a null
     * parent leaves the entry's root layout attributes unapplied, so addView gives it default
     * layout parameters. The price shows in the double's string form, so 250 appears as "250.0".
     */
    private void addCustomeView(StudioHolder studioHolder, String albumSize, double price) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.size_price_list_layout, null, false);
        TextView sizeTextView = (TextView) view.findViewById(R.id.studio_photo_album_size);
        TextView priceTextView = (TextView) view.findViewById(R.id.studio_photo_album_price);
        sizeTextView.setText(albumSize);
        priceTextView.setText(price + "");
        studioHolder.sizePriceDetailLayout.addView(view);
    }

    @Override
    public int getItemCount() {
        return studioList.size();
    }

    @Override
    public void onBindViewHolder(StudioHolder holder, int position) {
        final StudioHolder finalHolder = holder;
        // The expanded state lives in the holder's ExpandLayout, so the toggle reads it at click
        // time rather than keeping a flag in the adapter.
        holder.studioListItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.expandableLayout.isExpanded()) {
                    finalHolder.expandableLayout.setExpanded(false);
                    finalHolder.showHideTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.plus_circle);
                } else {
                    finalHolder.expandableLayout.setExpanded(true);
                    finalHolder.showHideTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.minus_circle);
                }
            }
        });
        holder.studioName.setText(studioList.get(position).getName());
        holder.studioContact.setText(studioList.get(position).getContactNo());
        holder.studioAddress.setText(studioList.get(position).getAddress());
        // Picasso rejects an empty path, so an empty image string skips the load and shows the
        // placeholder in place of whatever the recycled row showed.
        if (!"".equals(studioList.get(position).getImage())) {
            Picasso.with(context)
                    .load(studioList.get(position).getImage())
                    .error(R.drawable.ic_daily_studio_circle_white)
                    .placeholder(R.drawable.ic_daily_studio_circle)
                    .into(holder.studioLogos);
        } else {
            // Cancelling first stops an earlier load for this recycled view from arriving later
            // and replacing the placeholder.
            Picasso.with(context).cancelRequest(holder.studioLogos);
            holder.studioLogos.setImageResource(R.drawable.ic_daily_studio_circle);
        }

        studioSizes = studioList.get(position).getStudioSize();
        // Cleared before adding because recycled rows keep the entries of the studio they showed
        // before. Without it, a studio with three sizes would show its own three after the
        // previous studio's entries.
        holder.sizePriceDetailLayout.removeAllViews();
        for (Studio.StudioSize ss : studioSizes) {
            addCustomeView(holder, ss.getSize(), ss.getPrice());
        }
    }

    @Override
    public StudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.studio_list_item_view, parent, false);
        StudioHolder holder = new StudioHolder(v);
        return holder;
    }

    /**
     * Not static, because onClick reads the adapter's list and activity.
     */
    public class StudioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView studioName;
        TextView studioAddress;
        TextView studioContact;
        TextView showHideTextView;
        TextView albumPhotoPrice;
        TextView albumPhotoSize;
        RelativeLayout expandableRelativeLayout, studioListItemRelativeLayout;
        Button selectStudioButton;
        CircleImageView studioLogos;
        ExpandLayout expandableLayout;
        ViewGroup sizePriceDetailLayout;

        public StudioHolder(View view) {
            super(view);
            expandableLayout = (ExpandLayout) view.findViewById(R.id.expandableLayout);
            expandableRelativeLayout = (RelativeLayout) view.findViewById(R.id.expandable_relativeLayout);
            studioListItemRelativeLayout = (RelativeLayout) view.findViewById(R.id.studio_list_item_relativelayout);
            studioName = (TextView) view.findViewById(R.id.studio_name);
            studioAddress = (TextView) view.findViewById(R.id.studio_address);
            studioContact = (TextView) view.findViewById(R.id.studio_conntect_number);
            showHideTextView = (TextView) view.findViewById(R.id.show_hide_textView);
            albumPhotoPrice = (TextView) view.findViewById(R.id.album_photo_price);
            albumPhotoSize = (TextView) view.findViewById(R.id.album_photo_size);
            // Every new row starts with the plus icon, matching a collapsed section.
            showHideTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.plus_circle);
            selectStudioButton = (Button) view.findViewById(R.id.select_studio_button);
            studioLogos = (CircleImageView) view.findViewById(R.id.studio_logos);
            sizePriceDetailLayout = (ViewGroup) view.findViewById(R.id.size_price_custom_view);
            sizePriceDetailLayout.removeAllViews();
            // Only the select button gets this holder as its listener; the header's toggle is set
            // on each bind instead.
            selectStudioButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position at click time, not the one from
            // binding.
            final Studio.Data studio = studioList.get(getAdapterPosition());
            if (view == selectStudioButton) {
                Gson gson = new Gson();
                studioJson = gson.toJson(studio);
                AppLog.showLogE("StudioList", studioJson);
                // The intent is never started; setResult only uses it to carry the JSON extra back
                // to the calling activity.
                Intent intent = new Intent(mActivity.getApplicationContext(), CartActivity.class);
                intent.putExtra("intentStudioName", studioJson);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        }
    }
}
