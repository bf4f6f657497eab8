/*
 * Lets a member pick a gallery image, previews it as a circle and uploads it as the profile photo.
 * The pick goes through showImagePopup and onActivityResult, which resolves the content Uri to a
 * file path in picturePath. The upload button will not start until that path is set and a
 * connection is available. UploadImage sends the file with the stored member id and access token;
 * on access_denied it renews the token with the refresh token and retries once. Success saves the
 * returned image URL, marks the screen state finished and opens PhotoAlbumActivity, while a
 * rejected token renewal clears member data and opens LoginActivity.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.utils.AlertDialogManager;
import com.obdaren.utils.CircleTransform;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageActivity extends AppCompatActivity {
    /**
     * Application context, set in onCreate before bindData runs. It is used for preference reads,
     * Picasso and the toast.
     */
    Context context;
    /**
     * An empty string means no image has been picked yet. A later pick that cannot be resolved
     * leaves the previous path in place.
     */
    String picturePath = "";
    ImageView uploadImageView;
    Button uploadImageButton;
    Uri selectedImageUri;
    View parentLayout;

    private void bindData() {
        parentLayout = findViewById(R.id.upload_image_parent_layout);
        uploadImageView = (ImageView) findViewById(R.id.upload_image_image_view);
        uploadImageButton = (Button) findViewById(R.id.upload_image_upload_button);
        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both null and "", so the upload can only start after a
                // pick has been resolved.
                if (TextUtils.isEmpty(picturePath)) {
                    showSnackBarImage("Image not selected");
                } else {
                    // Connectivity is checked on the main thread before the task is created, so no
                    // progress dialog appears when offline.
                    if (InternetConnection.checkConnection(context)) {
                        new UploadImage().execute();
                    } else {
                        ObdaRen.noInternetSnackBar(UploadImageActivity.this, parentLayout);
                    }
                }
            }
        });


    }

    private void showImagePopup() {
        Intent getImageIntent = new Intent();
        getImageIntent.setType("image/*");
        getImageIntent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(getImageIntent, "Select Image"), 1010);
    }

    private void showSnackBarImage(String msg) {
        Snackbar snackbar = Snackbar.make(parentLayout, msg, Snackbar.LENGTH_LONG);
        // The Select action reopens the picker directly from the message.
        snackbar.setAction("Select", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent picImageData) {
        super.onActivityResult(requestCode, resultCode, picImageData);
        // Cancelled picks and results for other request codes are ignored without any message.
        if (resultCode == RESULT_OK && requestCode == 1010) {
            if (picImageData == null) {
                showSnackBarImage("Unable to Pickup Image");
            } else {
                selectedImageUri = picImageData.getData();
                AppLog.showLogI("Daily Studio", "selectImageUri :: " + selectedImageUri);
                // Resolves the picked content Uri to a file path through the DATA column. Both the
                // upload and the Picasso preview work from that path, so a pick without a row or a
                // path is not taken.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

                // The conditions are evaluated left to right, so moveToFirst and isNull never run
                // on a null cursor.
                if (cursor != null && cursor.moveToFirst()
                        && !cursor.isNull(cursor.getColumnIndex(filePathColumn[0]))) {

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    AppLog.showLogI("Daily Studio", "picture path :: " + picturePath);
                    Picasso.with(context)
                            .load(new File(picturePath))
                            .transform(new CircleTransform())
                            .into(uploadImageView);
                    // The cursor is closed on both branches once it is no longer needed.
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    Snackbar snackbar = Snackbar.make(parentLayout, "Unable to Load Image", Snackbar.LENGTH_LONG);
                    snackbar.setAction("Try Again", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImagePopup();
                        }
                    });
                    snackbar.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        context = getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Upload Image");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        bindData();
    }

    /**
     * Public with a single View parameter, which is the form an android:onClick layout attribute
     * requires.
     */
    public void openImageIntent(View view) {
        showImagePopup();
    }

    private class UploadImage extends AsyncTask<String, Void, Integer> {
        ProgressDialog progressDialog;
        /**
         * message holds the generic error text and is replaced only by a success response's
         * message. imageUrl stays null until a success response supplies it.
         */
        String message = getResources().getString(R.string.string_something_went_wrong), imageUrl = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UploadImageActivity.this);
            progressDialog.setMessage("Profile photo uploading...");
            // A non-cancellable dialog keeps the user from dismissing it or tapping again while
            // the upload runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays FLAG_ERROR_OTHER for a null response, an error other than access_denied, or a
            // response without a success result.
            int result = Fields.FLAG_ERROR_OTHER;
            String memberId = String.valueOf(MemberPreference.getMemberId(context));

            String accessToken = MemberPreference.getAccessToken(context);
            AppLog.showLogE("Daily Studio", "JSON Image : " + memberId);
            JSONObject json;
            json = JSONParser.uploadImage(memberId, accessToken, picturePath);

            if (json != null) {

                try {
                    // The error field is checked before result. Only access_denied leads to a
                    // token refresh; any other error keeps the default result.
                    if (json.has("error")) {
                        if (json.getString("error").equalsIgnoreCase("access_denied")) {

                            // json is reused for the refresh response. A null refresh response
                            // leaves FLAG_ERROR_OTHER.
                            json = JSONParser.loginMemberWithRefreshToken(MemberPreference.getRefreshToken(context), memberId);
                            if (json != null) {

                                if (json.has("error")) {
                                    if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                        result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    }
                                } else {
                                    // The refresh response is stored as the member record. The new
                                    // access token is then read back from preferences for a single
                                    // retry of the upload.
                                    boolean memberPreferenceSuccess = MemberPreference.saveMember(context, json.toString());
                                    AppLog.showLogI("Daily Studio", "Member Pref with refresh Token " + "Saved ... " + memberPreferenceSuccess);

                                    json = JSONParser.uploadImage(memberId, MemberPreference.getAccessToken(context), picturePath);
                                    if (json != null) {
                                        if (json.has("error")) {
                                            if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                                // A second access_denied after a successful refresh
                                                // is treated the same as a rejected refresh token.
                                                result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                            }
                                        } else {
                                            if (json.has("result")) {
                                                if (json.getString("result").equalsIgnoreCase("success")) {
                                                    result = Fields.FLAG_SUCCESS;
                                                    message = json.getString("message");
                                                    imageUrl = json.getString("member_image");
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                        }
                    } else if (json.has("result")) {
                        if (json.getString("result").equalsIgnoreCase("success")) {
                            result = Fields.FLAG_SUCCESS;
                            message = json.getString("message");
                            imageUrl = json.getString("member_image");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response ends in FLAG_ERROR_OTHER, even when result had already
                    // been set to success. An example is a success that lacks message or
                    // member_image.
                    AppLog.showLogI("Daily Studio", "JSON Error : " + e.getMessage());
                    result = Fields.FLAG_ERROR_OTHER;
                }
            }


            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is hidden before the next screen or the alert appears.
            if (progressDialog != null)
                progressDialog.hide();

            if (result == Fields.FLAG_SUCCESS) {
                if (imageUrl != null) {
                    MemberPreference.setImage(context, imageUrl);
                    AppLog.showLogI("Daily Studio", "image url update : " + imageUrl);
                }
                Toast.makeText(context, "Your Profile Updated Successfully", Toast.LENGTH_LONG).show();

                // commit() writes the finished screen state synchronously, before this activity
                // finishes.
                ScreenPreference.getScreenStatePrefForEdit(context).putString("current_screen", "finished").commit();
                finish();
                // finish() is called before startActivity so this screen leaves the back stack.
                // The login path uses the same order.
                startActivity(new Intent(UploadImageActivity.this, PhotoAlbumActivity.class));
            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                MemberPreference.clearPreference(context);

                finish();
                startActivity(new Intent(UploadImageActivity.this, LoginActivity.class));
            } else {
                AlertDialogManager.showAlertDialog(UploadImageActivity.this, "Image Uploading Failed! Try again.", message);
            }
        }
    }
}
