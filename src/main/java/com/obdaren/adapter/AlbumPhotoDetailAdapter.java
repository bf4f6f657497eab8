/*
 * Binds a list of Photo objects to rows of an album detail screen and handles each row's actions:
 * opening a preview, toggling a cart entry and, through a popup menu, editing a caption or
 * deleting the photo. onBindViewHolder fills the row views and installs click listeners that
 * capture the bound Photo. The edit and delete dialogs start AsyncTasks that call JSONParser on a
 * background thread, then change the Photo or mValues on the UI thread and call
 * notifyDataSetChanged. When the server answers access_denied, both tasks fetch a new access token
 * with the stored refresh token and retry once. When a task returns
 * Fields.FLAG_ERROR_REFRESH_TOKEN, the screen is finished for LoginActivity, and the delete path
 * also hands the server's updated Album to AlbumPhotoDetailsActivity.
 */
package com.obdaren.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.activities.CartActivity;
import com.obdaren.activities.LoginActivity;
import com.obdaren.activities.PhotoPreviewActivity;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.helper.ApiResponse;
import com.obdaren.helper.BackgroundAsyncTask;
import com.obdaren.model.Album;
import com.obdaren.model.Photo;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.CircleTransform;
import com.obdaren.utils.DateUtils;
import com.obdaren.utils.ImageTransformation;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPhotoDetailAdapter extends RecyclerView.Adapter<AlbumPhotoDetailAdapter.ViewHolder> {
    /**
     * The runtime simple name of the class, used as the log tag by the listeners and tasks below.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the list given to the constructor by reference, not a copy, so the delete path's
     * remove also changes the caller's list; getItemCount and every bind read it directly.
     */
    private final ArrayList<Photo> mValues;
    private Activity mContext;
    /**
     * Read once in the constructor and not refreshed afterwards; every bind compares photo owners
     * against it and the cart task sends it.
     */
    private int mMemberId;
    /**
     * Written by the delete task in doInBackground and read in its onPostExecute, which AsyncTask
     * runs after doInBackground returns, so updateAlbumDetails receives the album just parsed.
     */
    private Album album;

    /**
     * The Activity type is needed because the tasks call finish() on it and start activities from
     * it; the member id is taken from MemberPreference at this point.
     */
    public AlbumPhotoDetailAdapter(Activity mContext, ArrayList<Photo> mValues) {
        this.mValues = mValues;
        this.mContext = mContext;
        //getting member Id
        mMemberId = MemberPreference.getMemberId(mContext);
    }


    /**
     * Runs for every row the RecyclerView shows, including rows reused from other positions, so
     * each view state is set on both sides of every condition and every listener is replaced. The
     * listeners capture this photo and position as final values fixed at bind time.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Photo photo = mValues.get(position);
        final String ownerName = photo.getOwnerName();
        final String ownerImage = photo.getOwnerImage();
        final String datetime = photo.getDatetime();
        final double price = photo.getPrice();
        final String caption = photo.getCaption();

        // A null or empty caption hides the description; the VISIBLE call in the else branch is
        // needed because a reused row may have been hidden by an earlier bind.
        if (TextUtils.isEmpty(caption)) {
            holder.mAlbumPhotoDetailSubDescription.setVisibility(View.GONE);
        } else {
            holder.mAlbumPhotoDetailSubDescription.setText(caption);
            holder.mAlbumPhotoDetailSubDescription.setVisibility(View.VISIBLE);
        }

        // Adding Price
        if (price > 0)
        {
            // The price goes through String.valueOf before formatting, so 2.5 becomes "2.5" and 3
            // becomes "3.0"; zero or negative prices show the free label instead.
            String priceString=String.format(mContext.getString(R.string.string_dollar_price), String.valueOf(price));
            holder.mAlbumPhotoDetailPhotoPrice.setText(priceString);
        }else {
            holder.mAlbumPhotoDetailPhotoPrice.setText(mContext.getString(R.string.string_album_create_price_free));
        }

        // Picasso shows the placeholder while loading and the same drawable on error;
        // ImageTransformation is given the target ImageView.
        Picasso.with(mContext).load(photo.getLink())
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new ImageTransformation(holder.mAlbumPhotoDetailSubMainImage))
                .into(holder.mAlbumPhotoDetailSubMainImage);

        holder.mAlbumPhotoDetailSubOwnerNameTextView.setText(ownerName);
        // The owner avatar is loaded the same way, but cropped by CircleTransform.
        Picasso.with(mContext).load(ownerImage)
                .error(R.drawable.ic_place_holder_circle)
                .placeholder(R.drawable.ic_place_holder_circle)
                .transform(new CircleTransform())
                .into(holder.mAlbumPhotoDetailSubOwnerImage);
        // A null datetime keeps the dashes; otherwise DateUtils.getNiceTime turns the raw string
        // into display text.
        String time = "----";
        if (datetime != null) {
            time = DateUtils.getNiceTime(datetime);
        }
        holder.mAlbumPhotoDetailSubOwnerPostedTimeTextView.setText(time);

        /** IF VIEWER NOT OWNER**/
        if (!AlbumPhotoDetailsActivity.isOwner) {
            //1. If member is photo owner
            if (Integer.parseInt(photo.getOwner()) == mMemberId) {
                // Across all four branches the cart button ends up visible. The popup menu is
                // hidden only when the screen's static isOwner flag is false and the photo's owner
                // differs from mMemberId. Integer.parseInt throws NumberFormatException if
                // getOwner() is not a decimal integer.
                holder.mAddToCartButton.setVisibility(View.VISIBLE);
                holder.mAlbumPhotoDetailPopupMenu.setVisibility(View.VISIBLE);
            }
            //2.If member is not photo Owner
            else {
                holder.mAlbumPhotoDetailPopupMenu.setVisibility(View.GONE);
                holder.mAddToCartButton.setVisibility(View.VISIBLE);
            }
        }
        /**IF VIEWER IS OWNER **/
        else {
            // With isOwner true, the popup menu is shown for every photo, whoever posted it.
            holder.mAlbumPhotoDetailPopupMenu.setVisibility(View.VISIBLE);
            //1. If member is photo owner
            if (Integer.parseInt(photo.getOwner()) == mMemberId) {
                holder.mAddToCartButton.setVisibility(View.VISIBLE);

            }
            //2.If member is not photo Owner
            else {
                holder.mAddToCartButton.setVisibility(View.VISIBLE);
            }
        }

        holder.mAlbumPhotoDetailPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.PoppupMenu);
                // The themed wrapper applies the PoppupMenu style, and v, the tapped menu icon, is
                // the popup's anchor.
                final PopupMenu popup = new PopupMenu(wrapper, v);
                //inflating menu from xml resource
                final Menu popupMenu = popup.getMenu();
                popup.getMenuInflater().inflate(R.menu.menu_recycler_popup, popupMenu);

                // force the popup to show item icons
                try {
                    // PopupMenu does not expose a public way to show icons, so reflection reaches
                    // its private mPopup field and calls setForceShowIcon(true). Any failure is
                    // logged, and the popup is still shown below, without icons but with its
                    // item click listener.
                    Field fieldPopup = PopupMenu.class.getDeclaredField("mPopup");
                    fieldPopup.setAccessible(true);
                    Object mPopup = fieldPopup.get(popup);
                    mPopup.getClass()
                            .getDeclaredMethod("setForceShowIcon", boolean.class)
                            .invoke(mPopup, true);
                } catch (Exception e) {
                    Log.w(TAG, "error forcing menu icons to show", e);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Edit passes the bound position on to editCaptionDialog. Delete passes
                        // only the photo, which is later found in mValues by equals rather than by
                        // position. Any other item id does nothing, but the click is still
                        // reported as handled.
                        int itemId = item.getItemId();
                        switch (itemId) {
                            case R.id.menu_edit:
                                editCaptionDialog(mContext, photo, position);
                                break;
                            case R.id.menu_delete:
                                showDialog(mContext, photo);
                                break;
                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });//closing the setOnClickListener method

        // A cart status of 1 shows the empty_cart_button image and any other value the
        // fill_cart_button image; the click handler below branches on the same value.
        if (photo.getCartStatus() == 1) {
            holder.mAddToCartButton.setImageResource(R.drawable.empty_cart_button);
        } else {
            holder.mAddToCartButton.setImageResource(R.drawable.fill_cart_button);
        }

        holder.mAddToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 1 sends the member id, photo id, bound position and photo owner to
                // BackgroundAsyncTask. Only a response equal to "success" sets the status to 0 and
                // redraws, which swaps this row's image on the next bind. Any other status opens
                // CartActivity without calling the server.
                if (photo.getCartStatus() == 1) {
                    if (InternetConnection.checkConnection(mContext)) {
                        ObdaRen.addingCartAlert(mContext);
                        new BackgroundAsyncTask(mContext, new ApiResponse() {
                            @Override
                            public void apiResponseProcessing(String response, int positions) {
                                AppLog.showLogI(TAG, "response : " + response + " positions : " + positions);
                                if (response.equals("success")) {
                                    //removing CART status Deleted..
                                    photo.setCartStatus(0);
                                    // notifyDataSetChanged rebinds every row, not only this one.
                                    notifyDataSetChanged();
                                }

                            }
                        }, mMemberId, photo.getId(), position, photo.getOwner()).execute();
                    } else {
                        ObdaRen.noInternetConnectionToast(mContext);
                    }
                } else {
                    //starting Cart Activity
                    Intent intent = new Intent(mContext, CartActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Photo is serialized to JSON with Gson and sent as the "photo" string
                // extra.
                Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                Gson gson = new Gson();
                String photoData = gson.toJson(photo);
                intent.putExtra("photo", photoData);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads mValues live, so a removal followed by notifyDataSetChanged shrinks the list.
        return mValues.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_album_photo_details_sub_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row view once when the holder is created, so binds reuse these references
     * instead of calling findViewById again; mView is the row root and takes the preview click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private ImageView mAlbumPhotoDetailSubOwnerImage;
        private TextView mAlbumPhotoDetailSubOwnerNameTextView;
        private TextView mAlbumPhotoDetailSubOwnerPostedTimeTextView;
        private ImageView mAlbumPhotoDetailSubMainImage;
        private TextView mAlbumPhotoDetailPhotoPrice;
        private TextView mAlbumPhotoDetailSubDescription;
        private ImageView mAlbumPhotoDetailPopupMenu;
        private ImageView mAddToCartButton;

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            mAlbumPhotoDetailSubOwnerImage = (ImageView) mView.findViewById(R.id.album_photo_detail_sub_owner_image);
            mAlbumPhotoDetailSubOwnerNameTextView = (TextView) mView.findViewById(R.id.album_photo_detail_sub_owner_name_text_view);
            mAlbumPhotoDetailSubOwnerPostedTimeTextView = (TextView) mView.findViewById(R.id.album_photo_detail_sub_owner_posted_time_text_view);
            mAlbumPhotoDetailSubMainImage = (ImageView) mView.findViewById(R.id.album_photo_detail_sub_main_image);
            mAlbumPhotoDetailPhotoPrice = (TextView) mView.findViewById(R.id.album_photo_detail_photo_price);
            mAlbumPhotoDetailSubDescription = (TextView) mView.findViewById(R.id.album_photo_detail_sub_description);
            mAlbumPhotoDetailPopupMenu = (ImageView) mView.findViewById(R.id.album_photo_detail_popup_menu);
            mAddToCartButton = (ImageView) mView.findViewById(R.id.album_photo_detail_photo_add_to_cart_button);
        }
    }

    /**
     * Edit Caption alert Dialog Box  Start
     */
    public void editCaptionDialog(Activity activity, final Photo photo, final int position) {
        // Builds a title-less dialog prefilled with the current caption. The update button sends
        // the new caption to the server on a background task, and the Photo changes only after the
        // server confirms success.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back or an outside tap closes the dialog without sending any request.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_edit_caption);
        final EditText captionEditText = (EditText) dialog.findViewById(R.id.edit_caption_edittext);
        captionEditText.setText(photo.getCaption());
        //buttons from Dialog
        final Button updateButton = (Button) dialog.findViewById(R.id.edit_caption_update_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.edit_caption_cancel_button);
        //TextWatcher...
        captionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change disables the update button when the field is empty and enables
                // it otherwise, so a caption the user has erased cannot be sent.
                if (captionEditText.getText().toString().length() == 0) {
                    updateButton.setEnabled(false);
                } else {
                    updateButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //update button click
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //checking internet
                if (InternetConnection.checkConnection(mContext)) {
                    //getting caption
                    final String captionText = captionEditText.getText().toString();

                    new AsyncTask<Void, Void, Integer>() {
                        // These field initializers run when the task is constructed on the UI
                        // thread, so the message, token and member id are read before
                        // doInBackground starts; accessToken is reassigned after a refresh.
                        String message = mContext.getResources().getString(R.string.string_something_went_wrong);
                        String accessToken = MemberPreference.getAccessToken(mContext);
                        String memberId = Integer.toString(MemberPreference.getMemberId(mContext));

                        @Override
                        protected Integer doInBackground(Void... params) {
                            // A null reply returns the general error flag. A reply with an error
                            // takes the refresh branch only for access_denied, and any other error
                            // returns the general error flag. A result other than success has no
                            // return in its branch and reaches the final return.
                            JSONObject json = JSONParser.updatePhotoCaption(accessToken, photo.getId(), captionText);
                            if (json != null) {
                                AppLog.showLogI(TAG, "first res : " + json);
                                try {
                                    if (json.has("error")) {
                                        String error = json.getString("error");
                                        if (error.equalsIgnoreCase("access_denied")) {
                                            // The refresh token and member id go to
                                            // loginMemberWithRefreshToken. A reply with
                                            // access_denied returns the refresh-token flag, while
                                            // a null reply or a different error falls through to
                                            // the general error return at the end.
                                            String refToken = MemberPreference.getRefreshToken(mContext);
                                            JSONObject jsonNewToken = JSONParser.loginMemberWithRefreshToken(refToken, memberId);
                                            if (jsonNewToken != null) {
                                                AppLog.showLogI(TAG, "new Json res : " + json);
                                                if (jsonNewToken.has("error")) {
                                                    String error12 = jsonNewToken.getString("error");
                                                    if (error12.equalsIgnoreCase("access_denied")) {
                                                        return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                                    }
                                                } else {
                                                    // The new member JSON is saved first and the access
                                                    // token is read back from MemberPreference, so the
                                                    // retry uses the refreshed token. The caption
                                                    // request is retried only once, and a second
                                                    // access_denied gives the refresh-token flag.
                                                    boolean flag = MemberPreference.saveMember(mContext, jsonNewToken.toString());
                                                    AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + flag);
                                                    accessToken = MemberPreference.getAccessToken(mContext);
                                                    JSONObject jsonResponse = JSONParser.updatePhotoCaption(accessToken, photo.getId(), captionText);
                                                    if (jsonResponse != null) {
                                                        AppLog.showLogI(TAG, "second Json res : " + jsonResponse);
                                                        if (jsonResponse.has("error")) {
                                                            String error12 = jsonResponse.getString("error");
                                                            if (error12.equalsIgnoreCase("access_denied")) {
                                                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                                            }
                                                        } else if (jsonResponse.has("result")) {
                                                            // equalsIgnoreCase accepts "SUCCESS" as well as
                                                            // "success"; getString throws JSONException when
                                                            // message is missing, and the catch turns that into
                                                            // the general error flag.
                                                            boolean result = jsonResponse.getString("result").equalsIgnoreCase("success");
                                                            if (result) {
                                                                message = jsonResponse.getString("message");
                                                                return Fields.FLAG_SUCCESS;
                                                            }
                                                        } else {
                                                            return Fields.FLAG_ERROR_OTHER;
                                                        }
                                                    }
                                                }

                                            }
                                        } else {
                                            return Fields.FLAG_ERROR_OTHER;
                                        }
                                    } else if (json.has("result")) {
                                        boolean result = json.getString("result").equalsIgnoreCase("success");
                                        if (result) {
                                            message = json.getString("message");
                                            return Fields.FLAG_SUCCESS;
                                        }
                                    } else {
                                        return Fields.FLAG_ERROR_OTHER;
                                    }
                                } catch (JSONException e) {
                                    // Any missing key or wrong type found by getString in either
                                    // attempt ends here and maps to the general error flag.
                                    AppLog.showLogI(TAG, "JSON Error : " + e.getMessage());
                                    return Fields.FLAG_ERROR_OTHER;
                                }
                            } else {
                                return Fields.FLAG_ERROR_OTHER;
                            }
                            // Reached when a branch above ends without returning, for example a
                            // result other than success or a refresh reply whose error is not
                            // access_denied.
                            return Fields.FLAG_ERROR_OTHER;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            // On 1 the caption is written back into the photo and the list is
                            // redrawn, so the row shows the new text without reloading. On -1 this
                            // activity is finished and LoginActivity is started.
                            if (result == Fields.FLAG_SUCCESS) {
                                //update dataSet
                                photo.setCaption(captionText);
                                notifyDataSetChanged();
                                dialog.dismiss();

                            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                                // finish is called before startActivity on the same Activity;
                                // unlike the delete path, the stored member data is not cleared
                                // here.
                                mContext.finish();
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            } else if (result == Fields.FLAG_ERROR_OTHER) {
                                Toast.makeText(mContext, mContext.getString(R.string.string_something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();
                } else {
                    // Without a connection, a snackbar is shown on a view inside the dialog, and
                    // the dismiss below then closes the dialog.
                    ObdaRen.noInternetSnackBar(mContext, dialog.findViewById(R.id.album_photo_detail_dialog_parent_layout));
                }
                // Runs right after the task starts or the snackbar shows, so the dialog closes
                // without waiting for the server; the outcome appears as a list refresh, a toast
                // or the login screen.
                dialog.dismiss();
            }
        });

        //Cancel Click Listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without sending any request.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Delete photo confirmation dialog
     */
    public void showDialog(Activity activity, final Photo photo) {
        //creating a dialog
        final Dialog dialog = new Dialog(activity);
        // The dialog cannot be closed by back or outside taps, so only the delete or cancel button
        // closes it. Delete sends the photo id and album id to the server on a background task
        // and, on success, removes the photo from mValues.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_dialog_view);

        //Cancel button
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        Button deleteButton = (Button) dialog.findViewById(R.id.delete_button);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.checkConnection(mContext)) {
                    // execute passes photo.getId() and photo.getAlbumId() in that order, so they
                    // arrive as params[0] and params[1] for both delete requests.
                    new AsyncTask<Integer, Void, Integer>() {
                        String errorMessage;
                        JSONObject json, albumData, data;

                        @Override
                        protected Integer doInBackground(Integer... params) {
                            AppLog.showLogE("Param_0:- ", params[0] + "Param_1:- " + params[1]);

                            json = JSONParser.deleteAlbumPhoto(MemberPreference.getAccessToken(mContext), params[0], params[1]);
                            if (json != null) {
                                AppLog.showLogI(TAG, "First JSON : " + json.toString());
                                try {
                                    // Success needs a result of success and a data.album object;
                                    // getJSONObject throws when either object is missing, and the
                                    // catch maps that to the general error flag. The album is
                                    // parsed with Gson into the adapter field for onPostExecute.
                                    if (json.has("result")
                                            && json.getString("result").equalsIgnoreCase("success")) {

                                        data = json.getJSONObject("data");
                                        albumData = data.getJSONObject("album");
                                        album = new Gson().fromJson(albumData.toString(), Album.class);
                                        return Fields.FLAG_SUCCESS;
                                    } else if (json.has("error") &&
                                            json.getString("error").equalsIgnoreCase("access_denied")) {

                                        // A refresh reply with any error key returns the
                                        // refresh-token flag. Otherwise the member is saved and
                                        // the delete is sent once more with the newly stored
                                        // token. A retried reply that is null, has an error or is
                                        // not a success also returns the refresh-token flag.
                                        String refreshToken = MemberPreference.getRefreshToken(mContext);
                                        String memberId = String.valueOf(MemberPreference.getMemberId(mContext));
                                        errorMessage = mContext.getString(R.string.string_error_unauthorized_request);
                                        JSONObject jsonObject = JSONParser.loginMemberWithRefreshToken(refreshToken, memberId);
                                        if (jsonObject != null) {
                                            AppLog.showLogI(TAG, "Json of new Refresh Token received");
                                            if (jsonObject.has("error")) {
                                                errorMessage = jsonObject.getString("error_description");
                                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                            } else {
                                                //saving memeber with refresh Token
                                                boolean flag = MemberPreference.saveMember(mContext, jsonObject.toString());
                                                AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + flag);
                                                //sending the delete request again with the new access token
                                                json = JSONParser.deleteAlbumPhoto(MemberPreference.getAccessToken(mContext), params[0], params[1]);
                                                if (json != null) {
                                                    AppLog.showLogI(TAG, "Second Json : " + json);
                                                    if (json.has("error")) {
                                                        return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                                    }
                                                    else if (json.getString("result").equalsIgnoreCase("success")) {
                                                        data = json.getJSONObject("data");
                                                        albumData = data.getJSONObject("album");
                                                        album = new Gson().fromJson(albumData.toString(), Album.class);
                                                        return Fields.FLAG_SUCCESS;
                                                    }

                                                }
                                                return Fields.FLAG_ERROR_REFRESH_TOKEN;

                                            }
                                        } else {
                                            // Reached when the refresh reply is null.
                                            // error_description is read from the first reply, and
                                            // if it is missing, the JSONException is caught and
                                            // the general error flag is returned.
                                            errorMessage = json.getString("error_description");
                                            return Fields.FLAG_ERROR_OTHER;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return Fields.FLAG_ERROR_OTHER;
                                }
                            } else {
                                return Fields.FLAG_ERROR_OTHER;
                            }
                            // A first reply that is neither a success nor access_denied has no
                            // return in its branch and ends here.
                            return Fields.FLAG_ERROR_OTHER;
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            // On 1 the deleted photo's row is removed, ObdaRen.isAlbumUpdated is
                            // raised, and the details screen gets the album returned by the
                            // server. On -1 the stored member data is cleared before LoginActivity
                            // is started.
                            if (result == Fields.FLAG_SUCCESS) {
                                ObdaRen.isAlbumUpdated = true;
                                // remove(photo) drops the first element equal to the bound photo,
                                // which shifts later positions. notifyDataSetChanged then rebinds
                                // the rows, and each rebind replaces the listeners that captured
                                // old positions.
                                mValues.remove(photo);
                                notifyDataSetChanged();
                                AppLog.showLogE("Json", new Gson().toJson(album));
                                //update album
                                AlbumPhotoDetailsActivity.updateAlbumDetails(album);
                            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                                Toast.makeText(mContext, mContext.getString(R.string.string_login_again_message), Toast.LENGTH_SHORT).show();
                                MemberPreference.clearPreference(mContext);
                                mContext.finish();
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            } else if (result == Fields.FLAG_ERROR_OTHER) {
                                Toast.makeText(mContext, mContext.getString(R.string.string_something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute(photo.getId(), photo.getAlbumId());
                } else {
                    ObdaRen.noInternetSnackBar(mContext, dialog.findViewById(R.id.album_photo_detail_dialog_parent_layout));
                }
                // Closes the confirmation right after the task starts or the snackbar shows, so
                // the result arrives after the dialog is gone.
                dialog.dismiss();
            }
        });


        //Cancel Click Listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without deleting anything.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
