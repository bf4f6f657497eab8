/*
 * Shows album-share notifications as rows with the sharer's picture, name, album name and relative
 * time. Tapping a row opens AlbumPhotoDetailsActivity for the shared album. A long press opens a
 * confirmation dialog whose delete button runs RemoveNotificationAsyncTask for that notification's
 * id. On "success", the task's callback removes the notification from the shared list and updates
 * the static empty view of ShareNotificationFragment and the static share counter of
 * NotificationActivity.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.activities.NotificationActivity;
import com.obdaren.app.AppLog;
import com.obdaren.fragments.notification.ShareNotificationFragment;
import com.obdaren.helper.ApiResponse;
import com.obdaren.helper.RemoveNotificationAsyncTask;
import com.obdaren.model.SharedNotification;
import com.obdaren.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link SharedNotification} which contains Share album Notification
 */
public class ShareNotificationAdapter extends RecyclerView.Adapter<ShareNotificationAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so a deleted notification also disappears from the list the
     * caller passed in.
     */
    public final ArrayList<SharedNotification> mValues;
    /**
     * Used for Picasso, toasts, starting activities and building the delete dialog; a Dialog needs
     * an Activity context to show.
     */
    public Activity context;


    public ShareNotificationAdapter(Activity mActivity, ArrayList<SharedNotification> items) {
        mValues = items;
        context = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_share_notification_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SharedNotification notification = mValues.get(position);
        // Null names become empty strings so the concatenated HTML never contains the word null.
        String requesterName = "";
        if (notification.getShareNotificationRequesterName() != null) {
            requesterName = notification.getShareNotificationRequesterName();
        }
        String albumName = "";
        if (notification.getShareNotificationAlbumName() != null) {
            albumName = notification.getShareNotificationAlbumName();
        }
        String time = DateUtils.getNiceTime(notification.getShareNotificationTime());
        // Only the two names are wrapped in b tags, so Html.fromHtml makes just them bold.
        holder.notification.setText(Html.fromHtml("<b>" + requesterName + "</b> "
                + "Shared <b>" + albumName + "</b> Album with you"));
        holder.notificationTime.setText(time);
        // The circular placeholder covers both loading and a failed load; the picture is decoded
        // at 100 by 100 pixels.
        Picasso.with(context)
                .load(notification.getShareNotificationRequesterImage())
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .resize(100, 100)
                .into(holder.notificationRequesterImage);

        // if user click on any notification, then he must be redirected to the which album photo is shared
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent albumPhotoDetailsIntent = new Intent(context, AlbumPhotoDetailsActivity.class);
                albumPhotoDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                albumPhotoDetailsIntent.putExtra("album",
                        notification.getShareNotificationAlbumId());
                context.startActivity(albumPhotoDetailsIntent);
            }
        });

        // Returning true consumes the long press, so the tap listener above does not also fire and
        // open the album.
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A new dialog is built on every long press, using the shared alert layout with
                // its message replaced by the delete warning.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.alert_dialog_view);
                TextView message = (TextView) dialog.findViewById(R.id.album_photo_detail_dialog_message);
                message.setText(R.string.delete_notification_warrning_string);
                Button delete = (Button) dialog.findViewById(R.id.delete_button);
                Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The task gets this row's notification id and calls back with a result
                        // string, which alone decides the outcome below.
                        RemoveNotificationAsyncTask removeNotificationAsyncTask
                                = new RemoveNotificationAsyncTask(context, new ApiResponse() {
                            @Override
                            public void apiResponseProcessing(String result, int pos) {
                                AppLog.showLogI("Daily Studio", "response : " + result);
                                // The dialog closes only on "success" and stays open otherwise so
                                // delete can be pressed again. On success the row goes and the
                                // badge is lowered, as after a swipe.
                                if (result.equals("success")) {
                                    dialog.dismiss();
                                    mValues.remove(notification);
                                    notifyDataSetChanged();
                                    // The empty view is only shown here, never hidden, since a
                                    // deletion can only shrink the list.
                                    if (mValues.size() == 0)
                                        ShareNotificationFragment.mEmptyView.setVisibility(View.VISIBLE);
                                    // The badge is parsed from its text and lowered by one without
                                    // going below zero: "1" becomes "0", and "0" stays "0".
                                    int count = Integer.parseInt(NotificationActivity.notiCount.getText().toString());
                                    NotificationActivity.notiCount.setText((count > 0 ? count - 1 : 0) + "");
                                    NotificationActivity.updateShareNotificationCount();
                                    Toast toast = Toast.makeText(context, "Notification deleted.", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(context, "Try again", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        }, notification.getShareNotificationId());
                        removeNotificationAsyncTask.execute();
                    }
                });

                // Cancel only closes the dialog; nothing is sent.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the three views each row updates. The row itself, through mView, takes the tap and the
     * long press, so there are no buttons to keep.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private ImageView notificationRequesterImage;
        private TextView notification;
        private TextView notificationTime;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // get references
            notificationRequesterImage = (ImageView) view.findViewById(R.id.notification_user_image);
            notification = (TextView) view.findViewById(R.id.notification_text);
            notificationTime = (TextView) view.findViewById(R.id.notification_time);
        }

    }
}
