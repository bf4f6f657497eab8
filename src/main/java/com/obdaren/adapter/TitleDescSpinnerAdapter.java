/*
 * Spinner adapter over an array of TitleDescClass items that shows each as a title with a
 * description below it. getView builds the closed spinner's view and colors its text with the
 * primary colors. getDropDownView builds the open list's rows in the layout's own colors. Both
 * reuse a recycled view through the ViewHolder kept in its tag.
 */
package com.obdaren.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.model.TitleDescClass;

public class TitleDescSpinnerAdapter extends ArrayAdapter<TitleDescClass> {
    private TitleDescClass titleDescClasses[];
    private Context context;

    public TitleDescSpinnerAdapter(Context context, int textViewResourceId, TitleDescClass[] objects) {
        // textViewResourceId reaches only ArrayAdapter; both view methods below inflate their own
        // layout, so it does not shape the rows.
        super(context, textViewResourceId, objects);
        this.context = context;
        this.titleDescClasses = objects;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the array given to the constructor, the same one
        // handed to ArrayAdapter.
        return titleDescClasses.length;
    }

    @Override
    public TitleDescClass getItem(int position) {
        return titleDescClasses[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and its text views looked up only when no recycled view is offered; a
        // recycled one already carries its ViewHolder as its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_layout_for_text_and_description, null);

            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.spinner_title_text_view);
            holder.descriptionTextView = (TextView) convertView.findViewById(R.id.spinner_description_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTextView.setText(titleDescClasses[position].getTitle());
        holder.descriptionTextView.setText(titleDescClasses[position].getDescription());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_layout_for_text_and_description, null);

            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.spinner_title_text_view);
            holder.descriptionTextView = (TextView) convertView.findViewById(R.id.spinner_description_text_view);
            // The colors are set only when the view is created; recycled closed views come from
            // this same branch and keep them.
            holder.nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.descriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTextView.setText(titleDescClasses[position].getTitle());
        holder.descriptionTextView.setText(titleDescClasses[position].getDescription());
        return convertView;
    }

    /**
     * Caches a row's two text views in its tag so reuse skips findViewById.
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView descriptionTextView;
    }
}
