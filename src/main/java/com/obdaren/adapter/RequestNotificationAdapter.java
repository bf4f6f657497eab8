/*
 * Shows pending requests to join the member's albums as rows with the requester's picture, name,
 * album name and a relative time, each with accept and decline buttons. A button press calls
 * notificationResponse, which sends the choice on a background task and, when the access token is
 * refused, refreshes it and may send once more. Back on the UI thread, a success removes the
 * notification from the shared list and updates the static empty view of
 * RequestNotificationFragment and the static request counter of NotificationActivity. One code
 * signs the member out, and any other outcome shows a failure toast.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.activities.LoginActivity;
import com.obdaren.activities.NotificationActivity;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.fragments.notification.RequestNotificationFragment;
import com.obdaren.helper.GetNewRefreshToken;
import com.obdaren.model.Notification;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.DateUtils;
import com.obdaren.utils.InternetConnection;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Notification} which contains Request Notification Data.
 */
public class RequestNotificationAdapter extends RecyclerView.Adapter<RequestNotificationAdapter.ViewHolder> {
    /**
     * The activity this adapter was built for.
     */
    private Activity context;
    /**
     * Held by reference, not copied, so removals after an accepted or declined request also change
     * the list the caller passed in.
     */
    public final ArrayList<Notification> mValues;

    public RequestNotificationAdapter(Activity mActivity, ArrayList<Notification> items) {
        mValues = items;
        context = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, since the RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_request_notification_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Notification notification = mValues.get(position);
        // Missing names become empty strings so the message never contains the word null; the bold
        // part is then just empty.
        String notificationRequesterName = "";
        if (notification.getNotificationRequesterName() != null) {
            notificationRequesterName = notification.getNotificationRequesterName();
        }
        String notificationAlbumName = "";
        if (notification.getNotificationAlbumName() != null) {
            notificationAlbumName = notification.getNotificationAlbumName();
        }
        String notificationTime = DateUtils.getNiceTime(notification.getNotificationTime());

        // Html.fromHtml turns the b tags into bold spans, so only the requester and album names
        // are emphasized.
        holder.notification.setText(Html.fromHtml("<b>" + notificationRequesterName + "</b> "
                + "Interested to join your album <b>" + notificationAlbumName + "</b>"));
        holder.notificationTime.setText(notificationTime);
        // Picasso shows the round placeholder while loading and after a failed load, and decodes
        // the picture at 100 by 100 pixels.
        Picasso.with(context)
                .load(notification.getNotificationRequesterImage())
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .resize(100, 100)
                .into(holder.notificationRequesterImage);

        // Both buttons pass the bind-time position; notificationResponse turns it into the
        // notification before any network work, so the later removal goes by object.
        holder.notificationDeclineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationResponse(1, position);
            }
        });

        holder.notificationAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationResponse(0, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the row's views, looked up once when a row is inflated, so binding a recycled row only
     * sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private ImageView notificationRequesterImage;
        private TextView notification;
        private TextView notificationTime;
        private Button notificationDeclineButton;
        private Button notificationAcceptButton;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Get references to the views of fragment_request_notification_row.xml.
            notificationRequesterImage = (ImageView) view.findViewById(R.id.notification_user_image);
            notification = (TextView) view.findViewById(R.id.notification_text);
            notificationTime = (TextView) view.findViewById(R.id.notification_time);
            notificationDeclineButton = (Button) view.findViewById(R.id.notification_decline_button);
            notificationAcceptButton = (Button) view.findViewById(R.id.notification_accept_button);
        }
    }

    /**
     * Sends the accept or decline choice for the row at pos. On success it removes that row's
     * notification, wherever it is in the list by then, and lowers the request counter.
     * requestStatus goes out as the first parameter and the row's notification id as the
     * second. When offline it only shows a toast.
     */
    private void notificationResponse(final int requestStatus, final int pos) {
        if (InternetConnection.checkConnection(context)) {
            // The notification and its id are read on the UI thread before the task starts.
            final Notification notification = mValues.get(pos);
            final int notificationId = notification.getNotificationId();
            // 0 accepts the request, 1 declines it
            new AsyncTask<Integer, Void, Integer>() {
                @Override
                protected Integer doInBackground(Integer... integers) {
                    // Runs off the UI thread: integers[0] is the request status and integers[1]
                    // the notification id, in the order given to execute below, with the stored
                    // access token passed between them.
                    JSONObject json = JSONParser.notificationResponse(integers[0],
                            MemberPreference.getAccessToken(context), integers[1]);
                    // A null reply ends as -5, which onPostExecute turns into the failure toast.
                    if (json != null) {
                        AppLog.showLogI("Daily Studio", "json : " + json.toString());
                        try {
                            // optString gives an empty string when "result" is absent, so a reply
                            // without it moves on to the error checks instead of throwing.
                            if (json.optString("result").equalsIgnoreCase("success")) {
                                return 0;
                            } else {
                                // An "error" other than access_denied leaves this branch without a
                                // return and ends at the final -5; a reply with neither key
                                // returns -5 at once.
                                if (json.has("error")) {
                                    if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                        //regenerate access token using refresh token
                                        int code;
                                        // The retry below reads the access token from
                                        // MemberPreference again rather than reusing the value
                                        // sent the first time.
                                        code = GetNewRefreshToken.getNewRefreshToken(context,
                                                String.valueOf(MemberPreference.getMemberId(context)),
                                                MemberPreference.getRefreshToken(context));
                                        AppLog.showLogI("Daily Studio", "new code : " + code);
                                        // Only a refresh code of -3 leads to one more attempt. A
                                        // successful retry returns 0. Otherwise, as for any other
                                        // refresh code, the code itself is returned, so -1 reaches
                                        // onPostExecute and signs the member out.
                                        if (code == -3) {
                                            json = JSONParser.notificationResponse(integers[0],
                                                    MemberPreference.getAccessToken(context), integers[1]);
                                            if (json != null) {
                                                if (json.getString("result").equalsIgnoreCase("success")) {
                                                    return 0;
                                                }
                                            }
                                        }
                                        return code;
                                    }

                                } else {
                                    return -5;
                                }
                            }
                        } catch (JSONException e) {
                            // A retry reply without a "result" key throws here and ends as -5.
                            e.printStackTrace();
                        }
                    } else {
                        return -5;
                    }
                    return -5;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // 0 removes the row, -1 signs the member out, and every other code, including
                    // -5 and a failed retry's -3, shows the failure toast.
                    if (result == 0) {
                        mValues.remove(notification); //remove selected item from the list
                        // notifyDataSetChanged rebinds every row, which also renews the positions
                        // the button listeners hold.
                        notifyDataSetChanged();
                        // The Request tab's empty view shows once the last row is gone.
                        if (mValues.size() == 0) {
                            RequestNotificationFragment.mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            RequestNotificationFragment.mEmptyView.setVisibility(View.GONE);
                        }
                        // Update RequestNotificationCount()
                        int count = Integer.parseInt(NotificationActivity.reqCount.getText().toString());
                        // The badge text is parsed and lowered by one but never below zero: "3"
                        // becomes "2" and "0" stays "0", before NotificationActivity is asked to
                        // update the count.
                        if (count > 0) {
                            count--;
                        }
                        NotificationActivity.reqCount.setText(count + "");
                        NotificationActivity.updateRequestNotificationCount();
                    } else if (result == -1) {
                        // Signing out clears the stored preferences, closes this activity and
                        // opens LoginActivity from it.
                        MemberPreference.clearPreference(context);
                        context.finish();
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        Toast.makeText(context, "Failed! Try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }.execute(requestStatus, notificationId);
        } else {
            ObdaRen.noInternetConnectionToast(context);
        }
    }
}
