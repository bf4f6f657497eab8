/*
 * Shows Contacts as RecyclerView rows with a photo, name and number, and tapping a row opens
 * ContactProfileActivity for that contact. Rows reuse the contact_selection layout, whose view ids
 * carry notification names, and its checkbox is hidden because this list selects nothing.
 * onCreateViewHolder builds and caches a holder, and onBindViewHolder fills it and sets the tap
 * target per position.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.ContactProfileActivity;
import com.obdaren.app.AppLog;
import com.obdaren.model.Contacts;
import com.obdaren.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactRowHolder> {

    /**
     * The empty initial list is replaced by the constructor argument, which may be null.
     */
    private ArrayList<Contacts> contacts = new ArrayList<>();
    private Activity activity;

    public ContactListAdapter(Activity activity, ArrayList<Contacts> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so binding never indexes into it.
        return (null != contacts ? contacts.size() : 0);
    }

    @Override
    public void onBindViewHolder(ContactRowHolder contactRowHolder, int i) {
        final Contacts contact = contacts.get(i);
        // Stays null without a photo URI, so Picasso shows only default_user. A loaded photo
        // passes through CircleTransform.
        String contactUri = null;

        if (contact.getContactPhotoUri() != null) {
            contactUri = contact.getContactPhotoUri();
        }

        Picasso.with(activity).load(contactUri).placeholder(R.drawable.default_user).transform(new CircleTransform()).into(contactRowHolder.contactPhoto);

        contactRowHolder.contactName.setText(contact.getContactName());
        contactRowHolder.contactNumber.setText(contact.getContactNumber());

        // Set again on every bind, so a recycled row opens the contact it currently shows.
        contactRowHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactProfileIntent = new Intent(activity, ContactProfileActivity.class);
                // The contact's member id, not its row index, is sent under the key "id".
                contactProfileIntent.putExtra("id", contact.getContactMemberId());
                activity.startActivity(contactProfileIntent);
            }
        });

    }

    @Override
    public ContactRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the root's layout_ attributes in contact_selection are not
        // applied and RecyclerView supplies default layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_selection, null);

        ContactRowHolder contactRowHolder = new ContactRowHolder(view);
        AppLog.showLogI("TAG", "Create Row TransactionHolder");
        // Hidden once per holder; binding never changes it, so recycled rows stay without a
        // checkbox.
        contactRowHolder.checkBox.setVisibility(View.GONE);
        return contactRowHolder;
    }

    /**
     * Non-static inner class; it holds only cached views and the row root used as the tap target.
     */
    class ContactRowHolder extends RecyclerView.ViewHolder {
        private ImageView contactPhoto;
        private TextView contactName;
        private TextView contactNumber;
        private AppCompatCheckBox checkBox;
        private View mView;

        /**
         * Maps the notification-named ids to photo, name and number.
         */
        ContactRowHolder(View view) {
            super(view);
            this.contactPhoto = (ImageView) view.findViewById(R.id.notification_user_image);
            this.contactName = (TextView) view.findViewById(R.id.notification_text);
            this.contactNumber = (TextView) view.findViewById(R.id.notification_time);
            this.checkBox = (AppCompatCheckBox) view.findViewById(R.id.contact_select_checkbox);

            mView = view;
        }
    }
}
