/*
 * Feeds country names to a spinner using the platform's simple spinner layouts. The closed spinner
 * shows the selected name in the app's primary colour, and the open list shows names in black.
 * Both view methods reuse a recycled row through a ViewHolderItem kept in its tag, so each
 * inflated row has its text view looked up and coloured only once.
 */
package com.obdaren.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.model.Countries;

import java.util.ArrayList;

public class CountriesAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<Countries> countries;

    public CountriesAdapter(Context mContext, ArrayList<Countries> countries) {
        this.mContext = mContext;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        // The list must not be null, or this throws.
        return countries.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // Only a newly inflated row gets a holder and the black text colour. A recycled
        // convertView already carries both in its tag, so only its text is replaced.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.textViewItem = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder.textViewItem.setTextColor(Color.BLACK);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Countries countryDetails = countries.get(position);

        viewHolder.textViewItem.setText(countryDetails.getName());
        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return countries.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.textViewItem = (TextView) convertView.findViewById(android.R.id.text1);
            // Set once when the row is inflated. It differs from the drop-down rows, which use
            // black.
            viewHolder.textViewItem.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Countries countryDetails = countries.get(position);

        viewHolder.textViewItem.setText(countryDetails.getName());
        return convertView;
    }

    /**
     * Caches the row's single text view so that recycled rows skip findViewById.
     */
    static class ViewHolderItem {
        TextView textViewItem;
    }


}
