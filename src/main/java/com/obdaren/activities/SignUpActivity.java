/*
 * Collects a new member's registration details, checks them in a fixed order and sends them to the
 * server on a background task. onCreate binds the views and then starts loading the country list.
 * That load fills sparseArrayCountryList and the item name array, which the country picker needs
 * before it opens. Picking a country records selectedPosition and fills the name and dial-code
 * fields, and RegisterMember later turns that position into the country id it submits. On success
 * the member JSON is stored, "verification" is saved as current_screen and the verification screen
 * opens; otherwise an error dialog shows server or generic text.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.helper.GetAllCountry;
import com.obdaren.helper.GetCountryList;
import com.obdaren.model.Countries;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.utils.AlertDialogManager;
import com.obdaren.utils.InternetConnection;
import com.obdaren.utils.ValidateMe;
import com.obdaren.variable.Fields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    /**
     * These fields hold the values signUp last read from the form, and RegisterMember's background
     * thread reads them when building the request.
     */
    String studioId = "";
    String emailId = "";
    String contact = "";
    String password = "";
    String confirmPassword = "";
    Context context;
    View parentView;
    TextInputLayout studioIdTextInputLayout, emailIdTextInputLayout, contactTextInputLayout, passwordTextInputLayout, confirmPasswordTextInputLayout, selectCountryTextInputLayout, selectCountryCodeTextInputLayout;
    EditText studioIdEditText, emailIdEditText, contactEditText, passwordEditText, confirmPasswordEditText, selectCountryEditText, selectCountryCodeEditText;
    TextView signInTextView;
    Button signUpButton;
    /**
     * Country data is reached by position through keyAt, never by key, so position i here matches
     * position i in item and in the picker dialog.
     */
    SparseArray<Countries> sparseArrayCountryList;
    /**
     * Holds country names in the same keyAt order as sparseArrayCountryList; while it is null the
     * picker does nothing.
     */
    String[] item;
    /**
     * Set only by the picker dialog and used by RegisterMember to look up the country id; it stays
     * 0 if no choice is made.
     */
    int selectedPosition;

    public SignUpActivity() {
        // Starting with null makes clicks on the country field do nothing until fillCountry has
        // built the names.
        item = null;
    }

    private void bindData(){
        studioIdTextInputLayout = (TextInputLayout)findViewById(R.id.signup_studio_id_text_input_layout);
        emailIdTextInputLayout = (TextInputLayout) findViewById(R.id.signup_email_id_text_input_layout);
        contactTextInputLayout = (TextInputLayout) findViewById(R.id.signup_contact_text_input_layout);
        passwordTextInputLayout = (TextInputLayout) findViewById(R.id.signup_password_text_input_layout);
        confirmPasswordTextInputLayout = (TextInputLayout) findViewById(R.id.signup_confirm_password_text_input_layout);
        selectCountryTextInputLayout = (TextInputLayout) findViewById(R.id.signup_country_text_input_layout);
        selectCountryCodeTextInputLayout = (TextInputLayout) findViewById(R.id.signup_country_code_text_input_layout);

        studioIdEditText = (EditText) findViewById(R.id.signup_studio_id_edittext);
        emailIdEditText = (EditText) findViewById(R.id.signup_email_id_edittext);
        contactEditText = (EditText) findViewById(R.id.signup_contact_edittext);
        passwordEditText = (EditText) findViewById(R.id.signup_password_edittext);
        confirmPasswordEditText = (EditText) findViewById(R.id.signup_confirm_password_edittext);
        selectCountryEditText = (EditText) findViewById(R.id.signup_country_edittext);
        selectCountryCodeEditText = (EditText) findViewById(R.id.signup_country_code_edittext);

        parentView = findViewById(R.id.sign_up_parent_layout);

        signInTextView = (TextView) findViewById(R.id.signup_link);
        // Html.fromHtml renders the markup in the string resource instead of showing it as raw
        // text.
        signInTextView.setText(Html.fromHtml(getString(R.string.string_login_already_sign_up)));
        signInTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(SignUpActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                // Finishing here keeps the back button from returning to this form after switching
                // to login.
                finish();
            }
        });

        signUpButton = (Button) findViewById(R.id.signup_signup_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });

        selectCountryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(item != null) {
                    new AlertDialog.Builder(SignUpActivity.this)
                            .setSingleChoiceItems(item, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    // The dialog index maps through keyAt to an entry; for
                                    // example, i = 2 gives the third key in ascending key order,
                                    // whatever the key values are.
                                    Countries countries = sparseArrayCountryList.get(sparseArrayCountryList.keyAt(i));
                                    selectedPosition = i;
                                    selectCountryEditText.setText(countries.getName());
                                    // The dial code is shown with a leading plus, so a tele code
                                    // of 44 is shown as "+44".
                                    selectCountryCodeEditText.setText("+" + countries.getTeleCode());
                                    dialog.dismiss();
                                }
                            }).setTitle(getResources().getString(R.string.string_spinner_title_select_country))
                            .setCancelable(true)
                            .show();
                }
            }
        });
    }

    private void fillCountry(){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // GetAllCountry receives a callback that stores the resulting array in
                // sparseArrayCountryList, which onPostExecute reads.
                new GetAllCountry(context, new GetCountryList() {
                    @Override
                    public void getCountryApiResponseProcessing(SparseArray<Countries> sparseArrayCountries, int responseCode) {
                        sparseArrayCountryList = sparseArrayCountries;
                        AppLog.showLogI("Daily Studio", "country : " + sparseArrayCountryList.size());
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The name array is built in the same keyAt order the dialog and RegisterMember
                // use, so a chosen index points to the same country in both.
                int itemArraySize = sparseArrayCountryList.size();
                item = new String[itemArraySize];

                for(int i = 0; i < itemArraySize; i++) {
                    item[i] = sparseArrayCountryList.get(sparseArrayCountryList.keyAt(i)).getName();
                }
            }
        }.execute();
    }

    private void signUp(){
        boolean signUpCancel = false;
        View focusView = null;

        // Old errors are cleared first so that only the failure found in this pass is shown.
        studioIdTextInputLayout.setError(null);
        emailIdTextInputLayout.setError(null);
        contactTextInputLayout.setError(null);
        passwordTextInputLayout.setError(null);
        confirmPasswordTextInputLayout.setError(null);
        selectCountryTextInputLayout.setError(null);

        studioId = studioIdEditText.getText().toString();
        emailId = emailIdEditText.getText().toString();
        contact = contactEditText.getText().toString();
        password = passwordEditText.getText().toString();
        confirmPassword = confirmPasswordEditText.getText().toString();

        // The checks form one else-if chain, so only the first failing field gets an error and
        // focus. For example, with email and password both empty, only email is flagged.
        if(TextUtils.isEmpty(studioId)) {
            focusView = studioIdEditText;
            studioIdTextInputLayout.setError(getString(R.string.error_field_required));
            signUpCancel = true;
        }else if(TextUtils.isEmpty(emailId)) {
            focusView = emailIdEditText;
            emailIdTextInputLayout.setError(getString(R.string.error_field_required));
            signUpCancel = true;
        }else if(!ValidateMe.isEmailValid(emailId)) {
            focusView = emailIdEditText;
            emailIdTextInputLayout.setError(getString(R.string.error_invalid_email_id));
            signUpCancel = true;
        }else if(TextUtils.isEmpty(selectCountryEditText.getText().toString())) {
            focusView = selectCountryEditText;
            selectCountryTextInputLayout.setError(getString(R.string.error_field_required));
            signUpCancel = true;
        }else if(TextUtils.isEmpty(contact)) {
            focusView = contactEditText;
            contactTextInputLayout.setError(getString(R.string.error_field_required));
            signUpCancel = true;
        }else if(!ValidateMe.isMobileNoValid(contact)) {
            focusView = contactEditText;
            contactTextInputLayout.setError(getString(R.string.error_invalid_mobile_no));
            signUpCancel = true;
        }else if(TextUtils.isEmpty(password)) {
            focusView = passwordEditText;
            passwordTextInputLayout.setError(getString(R.string.error_field_required));
            signUpCancel = true;
        }else if(!ValidateMe.isConfirmPasswordValid(password, confirmPassword)) {
            focusView = confirmPasswordEditText;
            confirmPasswordTextInputLayout.setError(getString(R.string.error_incorrect_confirm_password));
            signUpCancel = true;
        }

        if (signUpCancel) {
            // Every branch that sets signUpCancel also sets focusView, so focusView is non-null
            // here.
            focusView.requestFocus();
        } else {
            // The keyboard is hidden before the request starts, and getCurrentFocus can be null
            // when no view has focus.
            if(getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Without a connection no task is started and only a snackbar is shown, so the form
            // stays as it was.
            if(InternetConnection.checkConnection(context)){
                new RegisterMember().execute();
            } else{
                ObdaRen.noInternetSnackBar(this, parentView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // The application context goes to the helpers and preferences, while dialogs use
        // SignUpActivity.this because they need an activity window.
        context = getApplicationContext();

        bindData();
        // The country load starts after bindData, so the picker listener already exists by the
        // time item is filled.
        fillCountry();
    }

    private class RegisterMember extends AsyncTask<String, Void, Integer> {
        ProgressDialog progressDialog;
        /**
         * This generic text stays as the message for every outcome except a server validation
         * error.
         */
        String errorMessage = getString(R.string.string_something_went_wrong);
        /**
         * This initializer runs when signUp constructs the task on the main thread, so it captures
         * the selectedPosition current at that moment.
         */
        String countryId = Integer.toString(sparseArrayCountryList.get(sparseArrayCountryList.keyAt(selectedPosition)).getId());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(SignUpActivity.this);
            progressDialog.setMessage("Registering...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            // FLAG_ERROR_OTHER remains the result when the response is null, when "result" is
            // neither of the two handled values, or when parsing throws before a flag is set.
            int responseCode = Fields.FLAG_ERROR_OTHER;

            JSONObject json = JSONParser.registerMember(studioId, emailId, contact, countryId, password);

            if(json != null) {
                AppLog.showLogI("Daily Studio", " Reg JSON " + json);

                try {
                    String result = json.getString("result");

                    // The "result" value is compared ignoring case. On success the "data" object
                    // is saved as the member record that SplashActivity later checks.
                    if (result.equalsIgnoreCase("success")) {
                        JSONObject jsonData = json.getJSONObject("data");
                        responseCode = Fields.FLAG_SUCCESS;
                        AppLog.showLogI("Daily Studio", "Member Registered... " + MemberPreference.saveMember(context, jsonData.toString()));
                    }
                    else if (result.equalsIgnoreCase("validation_error")) {
                        JSONObject jsonValidationError = json.getJSONObject("data");
                        // Resetting to null lets the first field message be assigned directly,
                        // while later ones are appended after a blank line. For example, email and
                        // contact_no errors become "emailMsg\n\nphoneMsg".
                        errorMessage = null;

                        if(jsonValidationError.has("email")){
                            JSONArray jsonArray = jsonValidationError.getJSONArray("email");
                            errorMessage = jsonArray.getString(0);
                        }
                        if(jsonValidationError.has("username")){
                            JSONArray jsonArray = jsonValidationError.getJSONArray("username");
                            if(errorMessage == null){
                                errorMessage = jsonArray.getString(0);
                            }else{
                                errorMessage += "\n\n" + jsonArray.getString(0);
                            }
                        }
                        if(jsonValidationError.has("contact_no")){
                            JSONArray jsonArray = jsonValidationError.getJSONArray("contact_no");
                            if(errorMessage == null){
                                errorMessage = jsonArray.getString(0);
                            }else{
                                errorMessage += "\n\n" + jsonArray.getString(0);
                            }
                        }
                        responseCode = Fields.FLAG_ERROR_VALIDATION;
                    }
                } catch (JSONException e) {
                    AppLog.showLogE("Daily Studio", "Error : " + e.getLocalizedMessage());
                }
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);

            // The progress dialog is dismissed before any navigation or alert, so it never stays
            // on top of either.
            if (progressDialog != null) {
                progressDialog.hide();
                progressDialog.dismiss();
            }

            if(responseCode == Fields.FLAG_SUCCESS) {
                Intent verificationIntent = new Intent(SignUpActivity.this, MemberVerificationActivity.class);
                startActivity(verificationIntent);

                // Saving "verification" makes SplashActivity reopen the verification screen on
                // later launches. commit writes the value synchronously before finish.
                ScreenPreference.getScreenStatePrefForEdit(context).putString("current_screen", "verification").commit();
                finish();
            }else if(responseCode == Fields.FLAG_ERROR_VALIDATION) {
                AlertDialogManager.showAlertDialog(SignUpActivity.this, getString(R.string.string_title_error_alert_dialog), errorMessage);
            }else {
                AlertDialogManager.showAlertDialog(SignUpActivity.this, getString(R.string.string_title_error_alert_dialog), errorMessage);
            }
        }
    }
}
