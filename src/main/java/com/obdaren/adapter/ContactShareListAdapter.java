/*
 * Shows a checkable list of contacts for sharing and keeps a static list of ShareAlbum entries,
 * one per checked contact member id, in step with each contact's checked flag. Binding a row
 * copies the contact's flag into the checkbox, then adds or removes the row's entry to match.
 * Tapping a row flips the checkbox, writes the new state back to the contact, moves
 * ShareFromContactActivity.count up or down by one and asks that activity to update its share
 * count. The checked state lives on the contact model, so a recycled row redraws with the right
 * state.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.ShareFromContactActivity;
import com.obdaren.app.AppLog;
import com.obdaren.model.Contacts;
import com.obdaren.model.ShareAlbum;
import com.obdaren.utils.CircleTransform;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactShareListAdapter extends RecyclerView.Adapter< ContactShareListAdapter.ContactRowHolder> {

    /**
     * Static, so every instance of this adapter shares it and it outlives any one of them. Binds
     * and taps change it, and nothing here clears it.
     */
    public static ArrayList<ShareAlbum> selectedContacts = new ArrayList<>();
    private final String TAG = getClass().getSimpleName();
    private Activity activity;
    private ArrayList<Contacts> contacts = new ArrayList<>();

    public ContactShareListAdapter(Activity activity, ArrayList<Contacts> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        int size = 0;
        if(contacts != null) {
            size = contacts.size();
        }
        return size;
    }

    @Override
    public void onBindViewHolder(final ContactRowHolder  holder, int position) {

        final Contacts contact = this.contacts.get(position);

            Log.e("Contacts", new Gson().toJson(this.contacts));
            // A new ShareAlbum is built on every bind; ShareAlbum compares by member id, so it
            // finds the entry added for this contact before.
            final ShareAlbum shareAlbum = new ShareAlbum();
            shareAlbum.setMemberId(contact.getContactMemberId());
            // Stays null when the contact has no photo, and Picasso then shows the default user
            // placeholder.
            String image_url = null;
            if (contact.getContactPhotoUri() != null) {
                image_url = contact.getContactPhotoUri();
            }
            AppLog.showLogI(TAG, "image url : " + image_url);

            Picasso.with(activity).load(image_url)
                    .placeholder(R.drawable.default_user)
                    .transform(new CircleTransform()).into(holder.contactPhoto);
            holder.contactName.setText(contact.getContactName());
            holder.contactNumber.setText(contact.getContactNumber());
            // A recycled holder's checkbox still shows the previous contact's state, so it is
            // reset from this contact's stored flag before the selection list is synced to it.
            holder.checkBox.setChecked(contact.getContactIsChecked());

            if (holder.checkBox.isChecked()) {
                if (!selectedContacts.contains(shareAlbum))
                    selectedContacts.add(shareAlbum);
            } else {
                selectedContacts.remove(shareAlbum);
            }

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        // The counter and the selection list change together, so the activity's
                        // count follows the taps. For example, checking three rows and then
                        // unchecking one raises count by two in all.
                        ShareFromContactActivity.count--;
                        selectedContacts.remove(shareAlbum);
                    } else {
                        holder.checkBox.setChecked(true);
                        ShareFromContactActivity.count++;
                        selectedContacts.add(shareAlbum);
                    }
                    // Stored on the model so that the next bind of this position restores the same
                    // checked state.
                    contact.setContactIsChecked(holder.checkBox.isChecked());
                    ShareFromContactActivity.updateActionShareCount();
                }
            });

    }

    @Override
    public ContactRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_selection, null);
        AppLog.showLogI("TAG", "Create Row TransactionHolder");
        ContactRowHolder rcv = new ContactRowHolder(layoutView);
        // Starts unchecked; onBindViewHolder sets the real state for each contact.
        rcv.checkBox.setChecked(false);
        return rcv;
    }

    /**
     * View holder class
     */
    public static class ContactRowHolder extends RecyclerView.ViewHolder {
        private ImageView contactPhoto;
        private TextView contactName;
        private TextView contactNumber;
        private AppCompatCheckBox checkBox;

        private View mView;

        ContactRowHolder(View mView) {
            super(mView);

            contactPhoto = (ImageView) mView.findViewById(R.id.notification_user_image);
            contactName = (TextView) mView.findViewById(R.id.notification_text);
            contactNumber = (TextView) mView.findViewById(R.id.notification_time);
            checkBox = (AppCompatCheckBox) mView.findViewById(R.id.contact_select_checkbox);

            this.mView = mView;
        }
    }

}
