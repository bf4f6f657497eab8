/*
 * Collects a name, birth date, location and gender from a form, checks that each is filled in, and
 * sends them to the server in a background task. bindData wires the birth date field to a date
 * picker whose listener writes the chosen date back into that field, and wires the save button to
 * validation. Validation copies the field values into members that UpdateProfile reads on its
 * worker thread, so those members are set before the task is started. On success the name is
 * stored locally and the image upload screen opens; when the access token is denied and a refresh
 * also fails, stored member data is cleared and the login screen opens; any other outcome shows a
 * retry message.
 */
package com.obdaren.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.utils.DatePickerFragment;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Assigned in bindData, which onCreate calls right after setContentView; they stay null until
     * then.
     */
    EditText nameEditText, birthDateEditText, locationEditText;
    Button profileSaveButton;
    RadioButton maleRadioButton, femaleRadioButton;

    TextInputLayout mNameTextInputLayout, mBirthDateTextInputLayout, mLocationTextInputLayout;

    /**
     * Filled by validateProfileDetails and read by UpdateProfile.doInBackground; profileGender
     * ends up as "male", "female", or "" when neither radio button is checked.
     */
    private String profileName;
    private String profileBirthDate;
    private String profileGender;
    private String profileLocation;

    Context context;
    View parentView;

    /**
     * Read from MemberPreference just before the task starts; accessToken is replaced inside the
     * task after a successful token refresh.
     */
    private String memberId;
    private String accessToken;

    /**
     * DatePicker months count from 0, hence the +1, and no part is zero padded, so day 7 of the
     * first month with year Y is written as "7-1-Y".
     */
    private final DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                              final int dayOfMonth) {
            final String date = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1)
                    + "-" + String.valueOf(year);
            birthDateEditText.setText(date);
        }
    };

    /**
     * Clicking the birth date field opens the picker instead of relying on typed input, and
     * clicking save runs validation.
     */
    private void bindData(){
        mNameTextInputLayout = (TextInputLayout) findViewById(R.id.profile_name_text_input_layout);
        mBirthDateTextInputLayout = (TextInputLayout) findViewById(R.id.profile_birthday_text_input_layout);
        mLocationTextInputLayout = (TextInputLayout) findViewById(R.id.profile_location_text_input_layout);

        parentView = findViewById(R.id.profile_parent_layout);

        nameEditText = (EditText) findViewById(R.id.profile_name_edittext);
        maleRadioButton = (RadioButton) findViewById(R.id.profile_male_radio_button);
        femaleRadioButton = (RadioButton) findViewById(R.id.profile_female_radio_button);
        birthDateEditText = (EditText) findViewById(R.id.profile_birthday_edittext);
        locationEditText = (EditText) findViewById(R.id.profile_location_edittext);

        birthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        profileSaveButton = (Button) findViewById(R.id.profile_save_button);
        profileSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateProfileDetails();
            }
        });
    }

    /**
     * The fragment receives today's year, month and day under the keys "year", "month" and "day";
     * the month is Calendar's 0-based value, matching the picker's own numbering.
     */
    private void showDatePicker(){
        final DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        final Calendar calendar = Calendar.getInstance();
        final Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */

        date.setCallBack(ondate);
        // The fragment manager shows the dialog under the tag "Date Picker", and ondate receives
        // the chosen date.
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Fields are checked in the order name, birth date, location, gender, and only the first empty
     * one is flagged and focused; gender has no text field, so a toast reports it instead. The
     * request starts only when every check passes and a connection is available.
     */
    private void validateProfileDetails() {

        // Reset errors.
        mNameTextInputLayout.setError(null);
        mBirthDateTextInputLayout.setError(null);
        mLocationTextInputLayout.setError(null);

        profileName = nameEditText.getText().toString();
        String profileBDate = birthDateEditText.getText().toString();
        String profileLoc = locationEditText.getText().toString();

        // Reset on every save so that, with neither button checked, the gender check fails.
        profileGender = "";
        if (maleRadioButton.isChecked()) {
            profileGender = "male";
        } else if (femaleRadioButton.isChecked()) {
            profileGender = "female";
        }

        // TextUtils.isEmpty only rejects null or zero-length text, so a field holding just spaces
        // passes.
        if (TextUtils.isEmpty(profileName)) {
            mNameTextInputLayout.setError(getString(R.string.error_field_required));
            nameEditText.requestFocus();
        } else if (TextUtils.isEmpty(profileBDate)) {
            mBirthDateTextInputLayout.setError(getString(R.string.error_field_required));
            birthDateEditText.requestFocus();
        } else if (TextUtils.isEmpty(profileLoc)) {
            mLocationTextInputLayout.setError(getString(R.string.error_field_required));
            locationEditText.requestFocus();
        } else if (TextUtils.isEmpty(profileGender)) {
            ObdaRen.toastCenter(ProfileActivity.this, "Select any gender");
        } else {
            // If We Reach Here Then Every Thing is fine
            if (InternetConnection.checkConnection(context)) {
                memberId = String.valueOf(MemberPreference.getMemberId(context));
                accessToken = MemberPreference.getAccessToken(context);

                // Birth date and location are read into the members the task uses; the locals
                // above only served the emptiness checks.
                profileBirthDate = birthDateEditText.getText().toString();
                profileLocation = locationEditText.getText().toString();

                // A new task instance is needed for every save, because an AsyncTask can run only
                // once.
                new UpdateProfile().execute();
            } else {
                ObdaRen.noInternetSnackBar(ProfileActivity.this, parentView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The application context outlives this activity and is what the task uses for preferences
        // after the request finishes.
        context = getApplicationContext();

        // Toolbar code
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setTypeface(ObdaRen.getTitleFont(ProfileActivity.this));
        titleTextView.setText("Profile");
        setSupportActionBar(toolbar);
        // Both the home arrow and the default title are hidden, so only the custom toolbar title
        // is shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bindData();
    }

    /**
     * Shows a progress dialog, calls the update service off the main thread, and turns the JSON
     * reply into one Fields flag for onPostExecute. It is started without arguments, and
     * doInBackground ignores params.
     */
    private class UpdateProfile extends AsyncTask<String, Void, Integer> {

        ProgressDialog progressDialog;

        @Override
        protected Integer doInBackground(String... params) {
            // Remains the other-error flag for a null reply, a JSON exception, an error other than
            // "access_denied", or a reply whose "result" is missing or not "success".
            int result = Fields.FLAG_ERROR_OTHER;
            JSONObject jsonObject = JSONParser.updateProfile(memberId, profileName, profileGender, profileBirthDate, profileLocation, accessToken);
            if (jsonObject != null) {
                try {
                    // Only an "access_denied" error leads to a refresh; it is tried once, followed
                    // by one retry of the update.
                    if (jsonObject.has("error")) {
                        if (jsonObject.getString("error").equalsIgnoreCase("access_denied")) {
                            JSONObject refreshJsonObject = JSONParser.loginMemberWithRefreshToken(MemberPreference.getRefreshToken(context), memberId);
                            if (refreshJsonObject != null) {
                                if (refreshJsonObject.has("error")) {
                                    if (refreshJsonObject.getString("error").equalsIgnoreCase("access_denied")) {
                                        // A denied refresh yields the refresh-token flag, which
                                        // sends the user back to login.
                                        result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    }
                                } else {
                                    // The refreshed member JSON is saved first, so the new access
                                    // token can be read back from preferences for the retry.
                                    AppLog.showLogI("Daily Studio", "Member Pref with refresh Token Saved ... " + MemberPreference.saveMember(context, refreshJsonObject.toString()));
                                    accessToken = MemberPreference.getAccessToken(context);

                                    jsonObject = JSONParser.updateProfile(memberId, profileName, profileGender, profileBirthDate, profileLocation, accessToken);
                                    if (jsonObject != null) {
                                        if (jsonObject.has("error")) {
                                            // A second "access_denied" after a refresh is treated
                                            // the same as a failed refresh.
                                            if (jsonObject.getString("error").equalsIgnoreCase("access_denied")) {
                                                result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                            }
                                        } else {
                                            if (jsonObject.has("result")) {
                                                if (jsonObject.getString("result").equalsIgnoreCase("success")) {
                                                    result = Fields.FLAG_SUCCESS;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (jsonObject.has("result")) {
                            if (jsonObject.getString("result").equalsIgnoreCase("success")) {
                                result = Fields.FLAG_SUCCESS;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the result keeps the value it had at that point.
                    AppLog.showLogI("Daily Studio", "JSON Error : " + e.getMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Null only if onPreExecute never ran.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == Fields.FLAG_SUCCESS) {
                // JSONObject.quote escapes quotes and backslashes, so a name such as a"b still
                // gives valid JSON.
                MemberPreference.saveMember(context, "{\"name\":" + JSONObject.quote(profileName) + "}");
                finish();
                Intent intent = new Intent(ProfileActivity.this, UploadImageActivity.class);
                startActivity(intent);
                // Records "image_upload" as the current screen; commit writes synchronously.
                ScreenPreference.getScreenStatePrefForEdit(context).putString("current_screen", "image_upload").commit();
            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                // Stored member data is removed before the login screen opens, so the login starts
                // with nothing saved.
                MemberPreference.clearPreference(context);

                finish();
                startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
            } else {
                // The form keeps its values, so the user can press save again.
                Snackbar
                        .make(parentView, "Failed to Update your Profile, Try Again.", Snackbar.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ProfileActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.profile_updating_string));
            // Not cancelable, so the dialog cannot be dismissed while the request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
