/*
 * Shows the signed-in member's outstanding cash balance and lets them withdraw it to mobile money.
 * Two background tasks do the work, and both read the stored access token. onCreate binds the
 * views and starts GetOutStandingBalance, which fetches the amount, retries once after a
 * refresh-token login if access is denied, then shows the amount or sends the user to login. The
 * deposit button starts DepositMobileMoney, which swaps the scroll content for a payment status
 * panel showing the outcome. That panel's button calls executeGetBalance, which restores the
 * balance view and fetches again.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends AppCompatActivity {

    /**
     * Application context set in onCreate, used for preferences, connectivity checks and
     * resources; the dialog and toasts are given the activity itself.
     */
    private Context mContext;

    private ProgressBar mProgressBar;
    private Button mDepositNow;
    private TextView mAmountTextView;
    private TextView mIntroTextView;
    private ScrollView mContentScrollViewLayout;
    private LinearLayout mMyAccountPaymentStatusLayout;
    private TextView viewAllTransaction;

    /**
     * Looks up the layout's views and wires both buttons; it must run after setContentView and
     * before executeGetBalance, which uses these fields.
     */
    private void bindView() {
        mContentScrollViewLayout = (ScrollView) findViewById(R.id.my_cash_scroll_layout);
        mMyAccountPaymentStatusLayout = (LinearLayout) findViewById(R.id.payment_status_parent_layout);
        mAmountTextView = (TextView) findViewById(R.id.my_cash_amount);
        mIntroTextView = (TextView) findViewById(R.id.my_cash_intro);
        mProgressBar = (ProgressBar) findViewById(R.id.my_cash_progressbar);
        mDepositNow = (Button) findViewById(R.id.my_cash_deposite_button);
        mDepositNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A deposit only starts when a connection is available; otherwise only a centered
                // message is shown.
                if (InternetConnection.checkConnection(mContext)) {
                    new DepositMobileMoney().execute();
                } else {
                    ObdaRen.toastCenter(MyAccountActivity.this,
                            getResources().getString(R.string.string_internet_connection_message));
                }
            }
        });

        viewAllTransaction = (TextView)findViewById(R.id.view_all_transaction);
        viewAllTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, AllTransactionActivity.class));
            }
        });
    }

    /**
     * Resets the screen to the balance view, hiding the status panel, the amount and the
     * transactions link until a fetch succeeds, then starts the fetch. It is called from onCreate
     * and from the status panel's button after a deposit.
     */
    private void executeGetBalance() {
        mContentScrollViewLayout.setVisibility(View.VISIBLE);
        mMyAccountPaymentStatusLayout.setVisibility(View.GONE);
        mAmountTextView.setVisibility(View.INVISIBLE);
        viewAllTransaction.setVisibility(View.INVISIBLE);
        if (InternetConnection.checkConnection(mContext)) {
            new GetOutStandingBalance().execute();
        } else {
            // With no connection the amount and link stay invisible and nothing is retried; the
            // toast is centered by hand.
            Toast toast = Toast.makeText(this, mContext.getResources().getString(R.string.string_internet_connection_message),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Fetches the outstanding amount off the main thread and returns a Fields flag, keeping the
     * parsed amount in a field for onPostExecute.
     */
    private class GetOutStandingBalance extends AsyncTask<Void, Void, Integer> {

        /**
         * Token and member id are read when the task is constructed on the main thread;
         * accessToken is replaced after a token refresh.
         */
        private String accessToken = MemberPreference.getAccessToken(mContext);
        private String memberId = Integer.toString(MemberPreference.getMemberId(mContext));
        private JSONObject json;
        /**
         * Stays 0.0 unless a success response is parsed.
         */
        private double amount = 0.0;

        @Override
        protected Integer doInBackground(Void... params) {
            // A null response, a JSONException, or an error other than access_denied or timeout
            // leaves this flag unchanged.
            int result = Fields.FLAG_ERROR_OTHER;
            json = JSONParser.getOutstandingAmount(accessToken, memberId);
            if (json != null) {
                AppLog.showLogE("Daily Studio", "First Json : " + json.toString());
                try {
                    // A success response carries the balance under data.amount.
                    if (json.getString("result").equalsIgnoreCase("success")) {
                        JSONObject data = json.getJSONObject("data");
                        amount = data.getDouble("amount");
                        result = Fields.FLAG_SUCCESS;
                    } else {
                        // On access_denied, logs in again with the stored refresh token, saves the
                        // returned member JSON and repeats the balance request once with the new
                        // access token.
                        if (json.getString("error").equalsIgnoreCase("access_denied")) {
                            String refToken = MemberPreference.getRefreshToken(mContext);
                            json = JSONParser.loginMemberWithRefreshToken(refToken, memberId);
                            if (json != null) {
                                // optString does not throw when the key is absent, so a refresh
                                // response without an error key is treated as a successful login.
                                if (json.optString("error").equalsIgnoreCase("access_denied")) {
                                    result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                } else {
                                    // Saving the member stores the new tokens, so the next
                                    // getAccessToken call returns the refreshed one.
                                    boolean refresh = MemberPreference.saveMember(mContext, json.toString());
                                    AppLog.showLogE("Daily Studio", "Member Pref with refresh Token Saved ... " + refresh);
                                    accessToken = MemberPreference.getAccessToken(mContext);
                                    json = JSONParser.getOutstandingAmount(accessToken, memberId);
                                    if (json != null) {
                                        AppLog.showLogE("Daily Studio", "Second Json : " + json.toString());
                                        if (json.getString("result").equalsIgnoreCase("success")) {
                                            JSONObject data = json.getJSONObject("data");
                                            amount = data.getDouble("amount");
                                            result = Fields.FLAG_SUCCESS;
                                        } else {
                                            // A second denial means the refresh did not help;
                                            // other second-attempt failures keep FLAG_ERROR_OTHER.
                                            if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                                result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // No response from the refresh call is handled like a rejected
                                // refresh token.
                                result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }
                        } else {
                            // getString throws when the response has no error key, so such a
                            // response ends in the catch with FLAG_ERROR_OTHER.
                            if (json.getString("error").equalsIgnoreCase("timeout")) {
                                AppLog.showLogE("Daily Studio", "Connection Timeout");
                                result = Fields.FLAG_CONNECTION_TIMEOUT;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            if (result == Fields.FLAG_SUCCESS) {
                // The double is appended directly, so an amount of 1500 shows as "UGX" above
                // "1500.0".
                mAmountTextView.setText("UGX\n" + amount);
                mAmountTextView.setVisibility(View.VISIBLE);
                viewAllTransaction.setVisibility(View.VISIBLE);
                // A zero or negative balance hides the deposit button, and only then is the intro
                // text replaced.
                if (amount <= 0) {
                    mDepositNow.setVisibility(View.GONE);
                    mIntroTextView.setText("You do not have ObdaRen Cash.");
                } else {
                    mDepositNow.setVisibility(View.VISIBLE);
                }
                mIntroTextView.setVisibility(View.VISIBLE);
            } else if (result == Fields.FLAG_CONNECTION_TIMEOUT) {
                ObdaRen.toastCenter(MyAccountActivity.this, "Connection timeout try again.");
            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                // Stored member data is cleared before login opens, and finishing first leaves the
                // login screen in place of this one.
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(MyAccountActivity.this, LoginActivity.class));
            } else {
                Log.e("_", result + "_");
                ObdaRen.toastCenter(MyAccountActivity.this, "Something went wrong.");
            }
        }
    }


    /**
     * Asks the server to transfer the balance to the member's mobile money account and reports the
     * outcome in the status panel. Result codes are 1 for success, -1 for login required, -2 for a
     * failure with server-supplied texts, and 0 for anything else.
     */
    private class DepositMobileMoney extends AsyncTask<Void, Void, Integer> {
        private final ProgressDialog mProgressDialog;
        private String accessToken = MemberPreference.getAccessToken(mContext);
        private String memberId = Integer.toString(MemberPreference.getMemberId(mContext));
        private JSONObject json;

        private ImageView mCashStatusIcon;
        private TextView mCashStatusHeading;
        private TextView mCashStatusMessage;
        private Button mCashStatusButton;

        private String message;
        private String transactionStatus;
        private String messageHeading;

        /**
         * Built on the main thread by the deposit button; it fills default failure texts that a
         * success response may overwrite, and shows a non-cancelable indeterminate dialog that
         * onPostExecute dismisses.
         */
        public DepositMobileMoney() {
            mCashStatusIcon = (ImageView) findViewById(R.id.payment_status_icon);
            mCashStatusHeading = (TextView) findViewById(R.id.payment_status_heading);
            mCashStatusMessage = (TextView) findViewById(R.id.payment_status_message);
            mCashStatusButton = (Button) findViewById(R.id.payment_status_button);
            mCashStatusButton.setText("My Account");
            // These defaults are what the fallback branch of onPostExecute shows when nothing was
            // parsed.
            message = "Something went wrong.";
            transactionStatus = "Error";
            messageHeading = "Failed";

            mProgressDialog = new ProgressDialog(MyAccountActivity.this);
            mProgressDialog.setTitle("Transferring money...");
            mProgressDialog.setMessage(" Do not close the app while the mAmount is being transferred from the \"Daily Studios Account\" to your mobile money account\".");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A result of 0 survives a null response, a JSONException or an unrecognised status
            // code.
            int result = 0;
            json = JSONParser.depositMobileMoney(accessToken, memberId);
            if (json != null) {
                AppLog.showLogE("Daily Studio", "First Json : " + json.toString());
                try {

                    // Api level error
                    if (json.has("error")) {
                        // Same refresh-and-retry-once pattern as the balance fetch, but any error
                        // key in the response is treated as an error.
                        if (json.getString("error").equalsIgnoreCase("access_denied")) {
                            String refToken = MemberPreference.getRefreshToken(mContext);
                            json = JSONParser.loginMemberWithRefreshToken(refToken, memberId);
                            if (json != null) {
                                if (json.has("error")) {
                                    if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                        // Returning -1 skips the remaining parsing; onPostExecute
                                        // then clears the stored login.
                                        return -1;
                                    }
                                } else {
                                    boolean refresh = MemberPreference.saveMember(mContext, json.toString());
                                    AppLog.showLogE("Daily Studio", "Member Pref with refresh Token Saved ... " + refresh);
                                    accessToken = MemberPreference.getAccessToken(mContext);
                                    json = JSONParser.depositMobileMoney(accessToken, memberId);
                                    if (json != null) {
                                        AppLog.showLogE("Daily Studio", "Second Json : " + json.toString());

                                        if (json.has("error")) {
                                            if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                                return -1;
                                            }
                                        } else if (json.has("StatusCode")) {
                                            if (json.getString("StatusCode").equalsIgnoreCase("0")) {
                                                result = 1;
                                                // Each of the three texts is optional and replaces
                                                // its default only when present.
                                                if (json.has("custom_message")) {
                                                    message = json.getString("custom_message");
                                                }
                                                if (json.has("TransactionStatus")) {
                                                    transactionStatus = json.getString("TransactionStatus");
                                                }
                                                if (json.has("message_heading")) {
                                                    messageHeading = json.getString("message_heading");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // No response from the refresh call sends the user back to login.
                                result = -1;
                            }
                        }
                    } else if (json.has("StatusCode")) {
                        AppLog.showLogE("Code", "" + json.getString("StatusCode"));
                        if (json.getString("StatusCode").equalsIgnoreCase("0")) {
                            result = 1;
                            if (json.has("custom_message")) {
                                message = json.getString("custom_message");
                            }
                            if (json.has("TransactionStatus")) {
                                transactionStatus = json.getString("TransactionStatus");
                            }
                            if (json.has("message_heading")) {
                                messageHeading = json.getString("message_heading");
                            }
                        } else if (json.getString("StatusCode").equalsIgnoreCase("-2")) {
                            result = -2;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            AppLog.showLogE("Daily Studio", "result : " + result);

            try {
                if (result == 1) {
                    mContentScrollViewLayout.setVisibility(View.GONE);
                    mMyAccountPaymentStatusLayout.setVisibility(View.VISIBLE);
                    mCashStatusHeading.setText(transactionStatus);
                    mCashStatusMessage.setText(message);
                    mCashStatusIcon.setBackgroundResource(R.drawable.success);
                } else if (result == -1) {
                    MemberPreference.clearPreference(mContext);
                    finish();
                    startActivity(new Intent(MyAccountActivity.this, LoginActivity.class));
                } else if (result == -2) {
                    mContentScrollViewLayout.setVisibility(View.GONE);
                    mMyAccountPaymentStatusLayout.setVisibility(View.VISIBLE);
                    // json still holds the response that produced -2; a missing Status or
                    // StatusMessage throws here and is caught below, leaving the panel with its
                    // earlier texts.
                    mCashStatusHeading.setText(json.getString("Status"));
                    mCashStatusMessage.setText(json.getString("StatusMessage"));
                    mCashStatusIcon.setBackgroundResource(R.drawable.failed);
                } else {
                    mContentScrollViewLayout.setVisibility(View.GONE);
                    mMyAccountPaymentStatusLayout.setVisibility(View.VISIBLE);
                    mCashStatusHeading.setText(transactionStatus);
                    mCashStatusMessage.setText(message);
                    mCashStatusIcon.setBackgroundResource(R.drawable.failed);
                    ObdaRen.toastCenter(MyAccountActivity.this, "Something went wrong.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The panel button is rewired after every outcome, and tapping it returns to the
            // balance view and fetches again.
            mCashStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeGetBalance();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_account);

        mContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.string_title_my_daily_studio_cash);
        toolbarTitle.setTypeface(ObdaRen.getTitleFont(MyAccountActivity.this));
        setSupportActionBar(toolbar);
        // The default title is hidden because the custom TextView inside the toolbar shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindView();
        executeGetBalance();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The up button only closes this activity, returning to the screen that started
                // it.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
