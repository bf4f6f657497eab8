/*
 * RecyclerView adapter over a list of ResultItem supplied by the caller. onCreateViewHolder
 * inflates a custom_searchable_row for each holder, and onBindViewHolder fills it from the item at
 * the position, hiding the sub header or either icon when the item gives none.
 */
package com.obdaren.br.com.customsearchable.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.br.com.customsearchable.model.ResultItem;

import java.util.List;

/**
 * Lists the suggestions of the search screen: one row per item with its header; the sub header
 * and icons are shown only when the item has them.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    /**
     * Kept by reference, not copied, so getItem, getItemCount and binding all use the caller's
     * list as it currently is.
     */
    private List<ResultItem> mDataSet;

    public SearchAdapter(List<ResultItem> dataSet) {
        mDataSet = dataSet;
    }

    public ResultItem getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_searchable_row, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        ResultItem item = mDataSet.get(position);
        holder.header.setText(item.getHeader());

        String subHeader = item.getSubHeader();
        holder.subHeader.setText(subHeader);
        // Visibility is set on every bind because holders are reused: a row that showed a sub
        // header must hide it when rebound to an item whose sub header is "".
        holder.subHeader.setVisibility(subHeader.isEmpty() ? View.GONE : View.VISIBLE);

        bindIcon(holder.leftIcon, item.getLeftIcon());
        bindIcon(holder.rightIcon, item.getRightIcon());
    }

    private void bindIcon(ImageView icon, Integer resource) {
        // Both null and 0 mean no icon; an item with leftIcon 0 gets a hidden left icon, and its
        // view keeps no stale image on screen.
        if (resource != null && resource != 0) {
            icon.setImageResource(resource);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding does not repeat the searches.
     */
    static class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView header, subHeader;
        ImageView leftIcon, rightIcon;

        SearchViewHolder(View view) {
            super(view);
            header = (TextView) view.findViewById(R.id.cs_result_header);
            subHeader = (TextView) view.findViewById(R.id.cs_result_sub_header);
            leftIcon = (ImageView) view.findViewById(R.id.cs_result_left_icon);
            rightIcon = (ImageView) view.findViewById(R.id.cs_result_right_icon);
        }
    }
}
