/*
 * Activity that loads and saves the member's profile form. onCreate binds the views through
 * bindData and, when a connection is available, starts GetProfileData. Its background step
 * requests the country list and the profile, and its post step fills the form through showProfile.
 * The save button runs validateProfileDetails, which copies the form into the name, email,
 * contact, birthDate, location and gender fields and starts UpdateProfileData only when every
 * check passes; that task sends those copied values, so they must be set before it executes. Both
 * tasks retry once after refreshSession when the server answers access_denied, and both call
 * logout when the refresh itself is refused.
 */
package com.obdaren.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.helper.GetAllCountry;
import com.obdaren.helper.GetCountryList;
import com.obdaren.model.Countries;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.AlertDialogManager;
import com.obdaren.utils.DatePickerFragment;
import com.obdaren.utils.InternetConnection;
import com.obdaren.utils.ValidateMe;
import com.obdaren.variable.Fields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Iterator;

/**
 * Edits the signed-in member's profile: loads it from the server, saves the changes and stores
 * them in MemberPreference, so the profile page shows them on return.
 */
public class ShowProfileActivity extends AppCompatActivity {

    /**
     * Application context, set in onCreate; the preference, connectivity and network calls use it,
     * while dialogs, toasts and the snackbar get the activity instead.
     */
    Context context;
    /**
     * Anchor view for the no-connection snackbar shown by onCreate and validateProfileDetails.
     */
    View parentView;
    ProgressBar progressBar;
    TextInputLayout nameTextInputLayout, emailTextInputLayout, contactTextInputLayout, birthDateTextInputLayout, locationTextInputLayout, countryTextInputLayout;
    EditText nameEditText, emailEditText, contactEditText, birthDateEditText, locationEditText, countryEditText;
    RadioButton maleRadioButton, femaleRadioButton;
    Button saveButton;

    /**
     * Replaced by the list that the GetAllCountry callback delivers; until that happens it is
     * empty, and the country dialog then has no rows.
     */
    SparseArray<Countries> sparseArrayCountryList = new SparseArray<>();
    /**
     * Key of the chosen country in sparseArrayCountryList. It is set by showProfile or the country
     * dialog and sent as text on save; optInt makes it 0 when the profile has no usable
     * country_id.
     */
    int countryId;
    String countryName = "";

    /**
     * Read once in onCreate and sent with every profile, update and refresh request of this
     * screen.
     */
    private String memberId;
    /**
     * Copied from the form by validateProfileDetails just before UpdateProfileData starts; the
     * task's background step and the member JSON stored on success read these copies, not the
     * widgets.
     */
    private String name, email, contact, gender, birthDate, location;

    /**
     * The picker's months run from 0 to 11, so choosing 5 March 2000 arrives as (2000, 2, 5) and
     * is written as "5-3-2000".
     */
    private final DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Same "d-M-yyyy" text as the onboarding profile.
            birthDateEditText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        }
    };

    /**
     * Must run after setContentView, because every findViewById here searches the layout set
     * there; it also installs the click handlers that lead to the pickers and the save flow.
     */
    private void bindData() {
        parentView = findViewById(R.id.show_profile_parent_layout);
        progressBar = (ProgressBar) findViewById(R.id.show_profile_progressbar);

        nameTextInputLayout = (TextInputLayout) findViewById(R.id.show_profile_name_text_input_layout);
        emailTextInputLayout = (TextInputLayout) findViewById(R.id.show_profile_email_text_input_layout);
        contactTextInputLayout = (TextInputLayout) findViewById(R.id.show_profile_contact_text_input_layout);
        birthDateTextInputLayout = (TextInputLayout) findViewById(R.id.show_profile_birthday_text_input_layout);
        locationTextInputLayout = (TextInputLayout) findViewById(R.id.show_profile_location_text_input_layout);
        countryTextInputLayout = (TextInputLayout) findViewById(R.id.show_profile_country_text_input_layout);

        nameEditText = (EditText) findViewById(R.id.show_profile_name_edittext);
        emailEditText = (EditText) findViewById(R.id.show_profile_email_edittext);
        contactEditText = (EditText) findViewById(R.id.show_profile_contact_edittext);
        birthDateEditText = (EditText) findViewById(R.id.show_profile_birthday_edittext);
        locationEditText = (EditText) findViewById(R.id.show_profile_location_edittext);
        countryEditText = (EditText) findViewById(R.id.show_profile_country_edittext);
        maleRadioButton = (RadioButton) findViewById(R.id.show_profile_male_radio_button);
        femaleRadioButton = (RadioButton) findViewById(R.id.show_profile_female_radio_button);

        // The birth date and country fields get their text from the date picker and the country
        // dialog when tapped.
        birthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        countryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountries();
            }
        });

        saveButton = (Button) findViewById(R.id.show_profile_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateProfileDetails();
            }
        });
    }

    /**
     * The picker opens on today's date, passed as the year, month and day arguments, not on the
     * birth date already in the field; the chosen date comes back through ondate.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Names are collected in the SparseArray's index order, which follows ascending country keys.
     * indexOfKey gives a negative index when countryId is not in the list, and then no row starts
     * checked.
     */
    private void showCountries() {
        final int size = sparseArrayCountryList.size();
        String[] item = new String[size];
        for (int i = 0; i < size; i++) {
            item[i] = sparseArrayCountryList.valueAt(i).getName();
        }
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(item, sparseArrayCountryList.indexOfKey(countryId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The dialog position i is also an index into the SparseArray, because
                        // item[] was built in that order; picking row 2 takes keyAt(2) and
                        // valueAt(2).
                        countryId = sparseArrayCountryList.keyAt(i);
                        countryName = sparseArrayCountryList.valueAt(i).getName();
                        countryEditText.setText(countryName);
                        dialog.dismiss();
                    }
                }).setTitle(getString(R.string.string_spinner_title_select_country))
                .show();
    }

    /**
     * Old errors are cleared first, then the checks run in form order and stop at the first
     * failure, so at most one message shows at a time. The country is not among the checks.
     */
    private void validateProfileDetails() {
        nameTextInputLayout.setError(null);
        emailTextInputLayout.setError(null);
        contactTextInputLayout.setError(null);
        birthDateTextInputLayout.setError(null);
        locationTextInputLayout.setError(null);

        name = nameEditText.getText().toString();
        email = emailEditText.getText().toString();
        contact = contactEditText.getText().toString();
        birthDate = birthDateEditText.getText().toString();
        location = locationEditText.getText().toString();
        // Gender is "" when neither radio button is checked, and the gender check below then stops
        // the save with a toast.
        gender = maleRadioButton.isChecked() ? "male" : femaleRadioButton.isChecked() ? "female" : "";

        if (TextUtils.isEmpty(name)) {
            nameTextInputLayout.setError(getString(R.string.error_field_required));
            nameEditText.requestFocus();
        } else if (!ValidateMe.isEmailValid(email)) {
            emailTextInputLayout.setError(getString(R.string.error_invalid_email_id));
            emailEditText.requestFocus();
        } else if (!ValidateMe.isMobileNoValid(contact)) {
            contactTextInputLayout.setError(getString(R.string.error_invalid_mobile_no));
            contactEditText.requestFocus();
        } else if (TextUtils.isEmpty(birthDate)) {
            birthDateTextInputLayout.setError(getString(R.string.error_field_required));
        } else if (TextUtils.isEmpty(location)) {
            locationTextInputLayout.setError(getString(R.string.error_field_required));
            locationEditText.requestFocus();
        } else if (TextUtils.isEmpty(gender)) {
            ObdaRen.toastCenter(ShowProfileActivity.this, "Select any gender");
        } else if (InternetConnection.checkConnection(context)) {
            new UpdateProfileData().execute();
        } else {
            ObdaRen.noInternetSnackBar(ShowProfileActivity.this, parentView);
        }
    }

    /**
     * optString gives "" for a missing key, so an absent field leaves its box empty. Gender is
     * compared case-insensitively, so "Male" checks the male button, and any other value leaves
     * both buttons unchecked.
     */
    private void showProfile(JSONObject data) {
        nameEditText.setText(data.optString("name"));
        emailEditText.setText(data.optString("email"));
        contactEditText.setText(data.optString("contact_no"));
        birthDateEditText.setText(data.optString("birth_date"));
        locationEditText.setText(data.optString("location"));
        maleRadioButton.setChecked(data.optString("gender").equalsIgnoreCase("male"));
        femaleRadioButton.setChecked(data.optString("gender").equalsIgnoreCase("female"));
        countryId = data.optInt("country_id");
        countryName = data.optString("country_name");
        countryEditText.setText(countryName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_profile);

        // context must be set before memberId is read here and before either task starts, since
        // both use it.
        context = getApplicationContext();
        memberId = String.valueOf(MemberPreference.getMemberId(context));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setTypeface(ObdaRen.getTitleFont(ShowProfileActivity.this));
        titleTextView.setText("Edit Profile");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // bindData has to come before the task starts, because onPreExecute shows the progress bar
        // and showProfile writes into the views it looks up.
        bindData();

        // With no connection the form stays empty and the country list is never requested.
        if (InternetConnection.checkConnection(context)) {
            new GetProfileData().execute();
        } else {
            ObdaRen.noInternetSnackBar(ShowProfileActivity.this, parentView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renews the session after an access_denied reply: 1 when the refreshed member was saved, -1
     * when the refresh was refused too (log in again), 0 for any other failure.
     */
    private int refreshSession() throws JSONException {
        // The stored refresh token and memberId ask the server for a fresh session. A null reply
        // counts as an ordinary failure, just like any "error" value other than access_denied.
        JSONObject refreshJsonObject = JSONParser.loginMemberWithRefreshToken(MemberPreference.getRefreshToken(context), memberId);
        if (refreshJsonObject == null) {
            return Fields.FLAG_ERROR_OTHER;
        }
        if (refreshJsonObject.has("error")) {
            return refreshJsonObject.getString("error").equalsIgnoreCase("access_denied") ? Fields.FLAG_ERROR_REFRESH_TOKEN : Fields.FLAG_ERROR_OTHER;
        }
        // The reply is saved as the member, so the retry that follows reads the new access token
        // from MemberPreference; saveMember's result is only logged, and success is returned
        // either way.
        AppLog.showLogI("Daily Studio", "Member Pref with refresh Token Saved ... " + MemberPreference.saveMember(context, refreshJsonObject.toString()));
        return Fields.FLAG_SUCCESS;
    }

    /**
     * Clears the stored member, closes this screen and opens LoginActivity; both tasks call it
     * when the refresh is refused.
     */
    private void logout() {
        MemberPreference.clearPreference(context);
        finish();
        startActivity(new Intent(ShowProfileActivity.this, LoginActivity.class));
    }

    /**
     * Loads the profile and the country list. Result codes as in refreshSession; data holds the
     * profile on 1.
     */
    private class GetProfileData extends AsyncTask<String, Void, Integer> {
        /**
         * Set in doInBackground and read by onPostExecute only when the result is success.
         */
        JSONObject data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The country list arrives through this callback, which replaces
            // sparseArrayCountryList; the responseCode it passes is not checked.
            new GetAllCountry(context, new GetCountryList() {
                @Override
                public void getCountryApiResponseProcessing(SparseArray<Countries> sparseArrayCountries, int responseCode) {
                    sparseArrayCountryList = sparseArrayCountries;
                }
            });
            // Starts as failure, so a null reply, a reply without "success" or a JSON error all
            // end as the general failure.
            int result = Fields.FLAG_ERROR_OTHER;
            try {
                JSONObject json = JSONParser.getProfileData(MemberPreference.getAccessToken(context), memberId);
                // An access_denied reply causes one refresh and one retry; a refresh that does not
                // succeed ends the task with its own code, which sends a refused refresh to
                // logout.
                if (json != null && json.optString("error").equalsIgnoreCase("access_denied")) {
                    result = refreshSession();
                    if (result != Fields.FLAG_SUCCESS) {
                        return result;
                    }
                    // Reset after a successful refresh, so a retry that does not succeed reports
                    // failure instead of the refresh's success.
                    result = Fields.FLAG_ERROR_OTHER;
                    json = JSONParser.getProfileData(MemberPreference.getAccessToken(context), memberId);
                }
                // A success reply without a "data" object throws before result changes, and the
                // catch below leaves the failure code.
                if (json != null && json.optString("result").equalsIgnoreCase("success")) {
                    data = json.getJSONObject("data");
                    result = Fields.FLAG_SUCCESS;
                }
            } catch (JSONException e) {
                AppLog.showLogE("Daily Studio", "JSON Error : " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The bar is hidden on every outcome, before the result is handled.
            progressBar.setVisibility(View.GONE);
            if (result == Fields.FLAG_SUCCESS) {
                showProfile(data);
            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                logout();
            } else {
                AlertDialogManager.showAlertDialog(ShowProfileActivity.this, getString(R.string.string_title_error_alert_dialog), getString(R.string.string_something_went_wrong));
            }
        }
    }

    /**
     * Saves the form. Result codes as in refreshSession; on 0 errorMessage holds the server's
     * message when it sent one.
     */
    private class UpdateProfileData extends AsyncTask<String, Void, Integer> {
        ProgressDialog progressDialog;
        /**
         * Default text for the error dialog; doInBackground replaces it when the server sends
         * validation messages or a "message".
         */
        String errorMessage = getString(R.string.string_something_went_wrong);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ShowProfileActivity.this);
            progressDialog.setMessage(getString(R.string.profile_updating_string));
            // Not cancellable, so the back key cannot dismiss the dialog while the save runs;
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Sends the copies made by validateProfileDetails, with countryId as text; doInBackground
         * calls it at most twice, the second time after a refresh.
         */
        private JSONObject update() {
            return JSONParser.updateProfileData(MemberPreference.getAccessToken(context), memberId, name, email, contact,
                    gender, birthDate, location, String.valueOf(countryId));
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = Fields.FLAG_ERROR_OTHER;
            try {
                JSONObject json = update();
                // Same single refresh and retry as in GetProfileData.
                if (json != null && json.optString("error").equalsIgnoreCase("access_denied")) {
                    result = refreshSession();
                    if (result != Fields.FLAG_SUCCESS) {
                        return result;
                    }
                    result = Fields.FLAG_ERROR_OTHER;
                    json = update();
                }
                if (json != null) {
                    if (json.optString("result").equalsIgnoreCase("success")) {
                        // The stored member is built from the submitted values and the chosen
                        // country, not from the server's reply.
                        JSONObject member = new JSONObject();
                        member.put("name", name).put("email", email).put("contact_no", contact).put("gender", gender)
                                .put("birth_date", birthDate).put("location", location)
                                .put("country_id", countryId).put("country_name", countryName);
                        MemberPreference.saveMember(context, member.toString());
                        result = Fields.FLAG_SUCCESS;
                    } else if (json.optJSONObject("data") != null) {
                        // Validation errors: the first message of each field, one per paragraph.
                        JSONObject validation = json.getJSONObject("data");
                        // For example, errors for two fields, ["taken"] and ["too short", "digits
                        // only"], become "taken\n\ntoo short".
                        StringBuilder messages = new StringBuilder();
                        Iterator<String> keys = validation.keys();
                        while (keys.hasNext()) {
                            JSONArray fieldErrors = validation.optJSONArray(keys.next());
                            // A key whose value is not an array, or is an empty array, adds
                            // nothing.
                            if (fieldErrors != null && fieldErrors.length() > 0) {
                                messages.append(messages.length() > 0 ? "\n\n" : "").append(fieldErrors.getString(0));
                            }
                        }
                        // If no field gave a message, the default errorMessage stays.
                        if (messages.length() > 0) {
                            errorMessage = messages.toString();
                        }
                    } else if (json.has("message")) {
                        errorMessage = json.getString("message");
                    }
                }
            } catch (JSONException e) {
                AppLog.showLogE("Daily Studio", "JSON Error : " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any result handling, including logout.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result == Fields.FLAG_SUCCESS) {
                ObdaRen.toastCenter(ShowProfileActivity.this, "Your Profile Updated Successfully");
                // On success the screen closes, and the toast shows after it has gone.
                finish();
            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                logout();
            } else {
                AlertDialogManager.showAlertDialog(ShowProfileActivity.this, getString(R.string.string_title_error_alert_dialog), errorMessage);
            }
        }
    }
}
