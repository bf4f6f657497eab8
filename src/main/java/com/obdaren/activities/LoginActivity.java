package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.utils.AlertDialogManager;
import com.obdaren.utils.InternetConnection;
import com.obdaren.utils.ValidateMe;
import com.obdaren.variable.Fields;

import org.json.JSONObject;

/**
 * Logs a member in with the studio id (username) and password. The reply is the member with its
 * tokens; it is saved whole, and the resume screen is written so that SplashActivity opens the
 * right screen on the next start.
 */
public class LoginActivity extends AppCompatActivity {
    String username = "";
    String password = "";
    Context context;
    View parentView;
    TextInputLayout usernameTextInputLayout, passwordTextInputLayout;
    EditText usernameEditText, passwordEditText;
    TextView signUpTextView, forgotPasswordTextView;
    Button loginButton;

    private void bindData() {
        usernameTextInputLayout = (TextInputLayout) findViewById(R.id.login_username_text_input_layout);
        passwordTextInputLayout = (TextInputLayout) findViewById(R.id.login_password_text_input_layout);
        usernameEditText = (EditText) findViewById(R.id.login_username_edittext);
        passwordEditText = (EditText) findViewById(R.id.login_password_edittext);

        parentView = findViewById(R.id.login_parent_layout);

        loginButton = (Button) findViewById(R.id.login_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        signUpTextView = (TextView) findViewById(R.id.login_signup_link);
        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                // Finish so Back from sign-up does not return to login.
                finish();
            }
        });

        forgotPasswordTextView = (TextView) findViewById(R.id.login_forgot_password_link);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });
    }

    private void login() {
        usernameTextInputLayout.setError(null);
        passwordTextInputLayout.setError(null);

        username = usernameEditText.getText().toString();
        password = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(username)) {
            usernameTextInputLayout.setError(getString(R.string.error_field_required));
            usernameEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordTextInputLayout.setError(getString(R.string.error_field_required));
            passwordEditText.requestFocus();
        } else {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (InternetConnection.checkConnection(context)) {
                new LoginMember().execute();
            } else {
                ObdaRen.noInternetSnackBar(this, parentView);
            }
        }
    }

    private void showForgotPasswordDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
        final TextInputLayout emailTextInputLayout = (TextInputLayout) dialogView.findViewById(R.id.forgot_password_email_text_input_layout);
        final EditText emailEditText = (EditText) dialogView.findViewById(R.id.forgot_password_email_edittext);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Forgot Password")
                .setView(dialogView)
                .setPositiveButton("Send", null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Set after show() so an invalid email keeps the dialog open with its error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    emailTextInputLayout.setError(getString(R.string.error_field_required));
                } else if (!ValidateMe.isEmailValid(email)) {
                    emailTextInputLayout.setError(getString(R.string.error_invalid_email_id));
                } else if (InternetConnection.checkConnection(context)) {
                    dialog.dismiss();
                    new ForgotPassword().execute(email);
                } else {
                    dialog.dismiss();
                    ObdaRen.noInternetSnackBar(LoginActivity.this, parentView);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = getApplicationContext();

        bindData();
    }

    /**
     * Result codes: 1 verified member, 2 member still to verify, 0 failure (errorMessage holds the
     * server's description when it sent one).
     */
    private class LoginMember extends AsyncTask<String, Void, Integer> {
        ProgressDialog progressDialog;
        String errorMessage = getString(R.string.string_something_went_wrong);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Logging in...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int responseCode = Fields.FLAG_ERROR_OTHER;
            JSONObject json = JSONParser.loginMember(username, password);
            if (json != null) {
                AppLog.showLogI("Daily Studio", "Login JSON " + json);
                if (json.has("error")) {
                    errorMessage = json.optString("error_description", errorMessage);
                } else {
                    AppLog.showLogI("Daily Studio", "Member Logged in... " + MemberPreference.saveMember(context, json.toString()));
                    responseCode = json.optInt("verification_status") == 1 ? Fields.FLAG_SUCCESS : 2;
                }
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (responseCode == Fields.FLAG_SUCCESS) {
                ScreenPreference.getScreenStatePrefForEdit(context).putString("current_screen", "finished").commit();
                startActivity(new Intent(LoginActivity.this, PhotoAlbumActivity.class));
                finish();
            } else if (responseCode == 2) {
                // An unverified member asks for a new code or enters the one they have.
                ScreenPreference.getScreenStatePrefForEdit(context).putString("current_screen", "verification").commit();
                startActivity(new Intent(LoginActivity.this, VerificationActivity.class));
                finish();
            } else {
                AlertDialogManager.showAlertDialog(LoginActivity.this, getString(R.string.string_title_error_alert_dialog), errorMessage);
            }
        }
    }

    private class ForgotPassword extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;
        String message = getString(R.string.string_something_went_wrong);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Sending...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject json = JSONParser.forgotPassword(params[0]);
            if (json == null) {
                return false;
            }
            message = json.optString("message", message);
            return json.optString("result").equalsIgnoreCase("success");
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            AlertDialogManager.showAlertDialog(LoginActivity.this, sent ? "Forgot Password" : getString(R.string.string_title_error_alert_dialog), message);
        }
    }
}
