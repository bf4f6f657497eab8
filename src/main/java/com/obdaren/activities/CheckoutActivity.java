/*
 * Runs the checkout screen for a cart of photos. It takes the cart JSON, the amount and a studio
 * id from intent extras, then shows either a payment-option form (amount above zero) or a single
 * place-order button (zero or less). Three AsyncTasks send the cart to the server through
 * JSONParser using the stored access token. On "access_denied" each task refreshes the token once
 * and retries, then maps the reply to an integer code that its onPostExecute turns into navigation
 * or a status panel. Two of the tasks set goToHome on completion, which changes what back and up
 * navigation do afterwards.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.PaymentGetWay;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.Font;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends AppCompatActivity {

    /**
     * Log tag passed to AppLog in every task of this activity.
     */
    private final String TAG = getClass().getSimpleName();
    private RadioGroup mPaymentOptionRadioGroup;
    private RadioButton mMobileMoney, mCreditCard;
    private Context mContext;
    /**
     * Parsed "photos" extra. Its toString() is the cart payload sent by every request. It stays
     * null if the extra could not be parsed.
     */
    private JSONObject photoIdJsonObject;
    /**
     * Decides which layout onCreate shows and is displayed by findView. The 0.0 default leads to
     * the place-order path.
     */
    private double amount = 0.0;
    /**
     * Sent with every order request. It stays 0 when the extras are missing or the JSON fails to
     * parse.
     */
    private int studioId;
    /**
     * Set to true once PaymentProcess or PlaceOrder has finished. From then on, back and up
     * restart PhotoAlbumActivity instead of returning to the previous screen.
     */
    private boolean goToHome;

    private ImageView mTransactionStatusIcon;
    /**
     * The parent layout anchors the Snackbar. The status layout replaces the scrolling form when a
     * result is shown. The timeout layout is shown only for a -11 result from CreatePendingOrder.
     */
    private LinearLayout checkoutParentLayout, checkoutPaymentStatusLayout, mConnectionTimeout;
    private ScrollView checkoutMainContentLayout;
    private TextView checkoutMessageHeading, checkoutMessage;

    TextView showAmountTextView, amontTitle, paymentTitle;
    Button checkoutButton, placeOrderButton;

    /**
     * Binds every view the tasks later touch and wires both buttons. It must run after the extras
     * are read, because it prints amount, and before any task is built, because the task
     * constructors look up views.
     */
    private void findView() {
        showAmountTextView = (TextView) findViewById(R.id.checkout_show_amount_text);
        // The double is concatenated directly, so an amount of 2500.0 is shown as "UGX. 2500.0 ".
        showAmountTextView.setText(Html.fromHtml("UGX. " + amount + " "));

        amontTitle = (TextView) findViewById(R.id.amount_text_message);
        amontTitle.setTypeface(Font.getFontRobotoRegular(this));

        paymentTitle = (TextView) findViewById(R.id.payment_method_title);
        paymentTitle.setTypeface(Font.getFontRobotoRegular(this));

        checkoutButton = (Button) findViewById(R.id.checkout_button);
        placeOrderButton = (Button) findViewById(R.id.place_order_button);
        checkoutParentLayout = (LinearLayout) findViewById(R.id.checkout_parent_layout);

        // Starts with the form visible and the status panel hidden. PaymentProcess and PlaceOrder
        // later swap the two.
        checkoutMainContentLayout = (ScrollView) findViewById(R.id.checkout_sub_layout);
        checkoutMainContentLayout.setVisibility(View.VISIBLE);

        checkoutPaymentStatusLayout = (LinearLayout) findViewById(R.id.payment_status_parent_layout);
        checkoutPaymentStatusLayout.setVisibility(View.GONE);

        mTransactionStatusIcon = (ImageView) findViewById(R.id.payment_status_icon);
        checkoutMessageHeading = (TextView) findViewById(R.id.payment_status_heading);
        checkoutMessage = (TextView) findViewById(R.id.payment_status_message);

        //Setting font to views
        showAmountTextView.setTypeface(Font.getFontRobotoRegular(this));
        checkoutButton.setTypeface(Font.getFontRobotoRegular(this));
        placeOrderButton.setTypeface(Font.getFontRobotoRegular(this));

        // Picks the flow from the checked radio button. Mobile money runs PaymentProcess, which
        // calls the checkout endpoint and shows the result on this screen. Credit card runs
        // CreatePendingOrder, which hands off to PaymentViewActivity. With neither checked, only a
        // Snackbar is shown.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMobileMoney.isChecked()) {
                    AppLog.showLogE(TAG, "Mobile Money : " + photoIdJsonObject.toString());
                    new PaymentProcess().execute();
                } else if (mCreditCard.isChecked()) {
                    AppLog.showLogE(TAG, "Credit Card : " + photoIdJsonObject.toString());
                    new CreatePendingOrder().execute();
                } else {
                    Snackbar.make(checkoutParentLayout, "Peals select payment option", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // This button is visible only in the zero-amount layout chosen in onCreate.
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PlaceOrder().execute();
            }
        });

        // The radio buttons are looked up after the click listener is attached. That order works
        // because the listener reads them only when clicked.
        mPaymentOptionRadioGroup = (RadioGroup) findViewById(R.id.payment_option);
        mMobileMoney = (RadioButton) findViewById(R.id.mobile_money);
        mCreditCard = (RadioButton) findViewById(R.id.credit_card);

        mConnectionTimeout = (LinearLayout) findViewById(R.id.no_internet_connection_layout);
    }

    /**
     * Clears the stored cart quantity through MemberPreference. It is called after a pending order
     * succeeds and from the PlaceOrder history button.
     */
    public void cartQuantity() {
        MemberPreference.cleatQuantityPreference(mContext);
    }

    /**
     * The superclass call handles the normal back action first. Only after a payment result has
     * been shown does it also relaunch the album screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (goToHome) {
            Intent mIntent = new Intent(CheckoutActivity.this, PhotoAlbumActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the current task, so the album becomes the
            // only activity and checkout cannot be reached with back.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * The steps run in a fixed order: extras first, since findView prints amount, then findView,
     * then the layout choice, which needs the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // The application context is kept for the MemberPreference calls made from the tasks.
        mContext = getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setTypeface(ObdaRen.getTitleFont(this));
        textView.setText(R.string.title_checkout_string);

        setSupportActionBar(toolbar);
        // The default title is hidden because the toolbar_title text view shows the title with its
        // own font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Expected extras are "photos" (a JSON object as a string), "amount" (double) and
        // "studio_id" (int). The amount and the id are read after the JSON is parsed. If parsing
        // throws, both keep their defaults of 0.0 and 0, and the screen falls into the zero-amount
        // place-order layout. Without extras there is nothing to order, so the screen closes.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            String mJsonString = mBundle.getString("photos");
            try {
                photoIdJsonObject = new JSONObject(mJsonString);
                amount = mBundle.getDouble("amount");
                studioId = mBundle.getInt("studio_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Add Some More Photos into Cart", Toast.LENGTH_SHORT).show();
            // finish() does not return early. The rest of onCreate still runs with the default
            // amount of 0.0 and sets up the place-order layout before the screen closes.
            finish();
        }

        findView();

        // Amounts of zero or less hide the payment choices and show only place order. For example,
        // 0.0 shows place order, while 1500.0 shows the radio group and the checkout button.
        // INVISIBLE keeps the place-order button's space in the layout, whereas GONE would not.
        if (amount <= 0) {
            paymentTitle.setVisibility(View.GONE);
            mPaymentOptionRadioGroup.setVisibility(View.GONE);
            checkoutButton.setVisibility(View.GONE);
            placeOrderButton.setVisibility(View.VISIBLE);
        } else {
            paymentTitle.setVisibility(View.VISIBLE);
            mPaymentOptionRadioGroup.setVisibility(View.VISIBLE);
            checkoutButton.setVisibility(View.VISIBLE);
            placeOrderButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The up arrow behaves like back once goToHome is set. Before that, only the superclass
     * handling applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (goToHome) {
                    Intent mIntent = new Intent(CheckoutActivity.this, PhotoAlbumActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a pending order for card payment and opens the gateway screen with the result. The
     * access token and member id are read from preferences when the task object is created on the
     * UI thread.
     */
    class CreatePendingOrder extends AsyncTask<Void, Void, Integer> {

        private String accessToken = MemberPreference.getAccessToken(mContext);
        private int memberId = MemberPreference.getMemberId(mContext);
        PaymentGetWay.GetWayResult wayResult;
        private PaymentGetWay paymentGetWay;
        private JSONObject json;
        /**
         * The dialog is non-cancelable, so the user cannot interact with the screen while the
         * request runs.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CheckoutActivity.this);
            progressDialog.setTitle("Processing...");
            progressDialog.setMessage("Do not close app while payment processing");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            progressDialog.dismiss();
            // doInBackground yields null when no response could be read
            if (integer == null) {
                integer = 0;
            }
            // Code 1 parses the saved reply into PaymentGetWay with Gson and takes its data part.
            // That part is serialized back to JSON as the "getWayResult" extra for
            // PaymentViewActivity. The cart quantity is cleared before checkout finishes.
            if (integer == 1) {
                mConnectionTimeout.setVisibility(View.GONE);
                paymentGetWay = new Gson().fromJson(json.toString(), PaymentGetWay.class);
                wayResult = paymentGetWay.getData();
                AppLog.showLogE("Problem", new Gson().toJson(wayResult));
                cartQuantity();
                Intent mIntent = new Intent(CheckoutActivity.this, PaymentViewActivity.class);
                mIntent.putExtra("getWayResult", new Gson().toJson(wayResult));
                startActivity(mIntent);
                finish();

            } else if (integer == -11) {
                mConnectionTimeout.setVisibility(View.VISIBLE);

            } else if (integer == -1) {
                MemberPreference.clearPreference(mContext);
                MemberPreference.cleatQuantityPreference(mContext);
                startActivity(new Intent(CheckoutActivity.this, LoginActivity.class));
                finish();
            }
            super.onPostExecute(integer);
        }

        /**
         * Returns 1 when "result" is "success". It returns -11 when "error" is "timeout" and -1
         * when the session cannot be renewed. Otherwise it returns 0, or null on any exception.
         * getString throws when a key is absent, so a reply without "result" reaches the catch and
         * ends as null, which onPostExecute treats as 0.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            AppLog.showLogE("Mobile Money ", photoIdJsonObject.toString());
            json = JSONParser.createPendingOrder(accessToken, memberId, photoIdJsonObject.toString(), studioId);
            try {
                if (json != null) {
                    if (json.getString("result").equalsIgnoreCase("success")) {
                        return 1;
                    } else if (json.getString("error").equalsIgnoreCase("access_denied")) {
                        // On "access_denied" the stored refresh token is exchanged for a new
                        // login. The order is then retried once with the new token. A missing
                        // refresh reply, or one whose error is "access_denied", returns -1.
                        String mNewRefreshTokenJson = MemberPreference.getRefreshToken(mContext);
                        JSONObject newRefreshTokenJsonObject = JSONParser.loginMemberWithRefreshToken(mNewRefreshTokenJson, Integer.toString(memberId));
                        if (newRefreshTokenJsonObject != null) {
                            if (newRefreshTokenJsonObject.optString("error").equalsIgnoreCase("access_denied")) {
                                return -1;
                            } else {
                                // The refreshed login is saved first and the token is re-read from
                                // preferences, so the retry and later requests use the new token.
                                MemberPreference.saveMember(mContext, newRefreshTokenJsonObject.toString());
                                accessToken = MemberPreference.getAccessToken(mContext);
                                json = JSONParser.createPendingOrder(accessToken, memberId, photoIdJsonObject.toString(), studioId);
                                if (json != null) {
                                    if (json.getString("result").equalsIgnoreCase("success")) {
                                        return 1;
                                    } else if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                } else {
                                    if (json.getString("error").equalsIgnoreCase("timeout")) {
                                        return -11;
                                    } else {
                                        return 0;
                                    }
                                }
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        // Errors other than "access_denied" are split into a timeout, which
                        // returns -11 and shows the timeout layout, and everything else, which
                        // returns 0.
                        if (json.getString("error").equalsIgnoreCase("timeout")) {
                            return -11;
                        } else {
                            return 0;
                        }
                    }
                }
            } catch (JSONException je) {
            } catch (Exception e) {
            }
            // Reached when the first reply is null or any exception was swallowed above.
            return null;
        }
    }

    /**
     * Sends the cart to the checkout endpoint for mobile money and shows the outcome in the status
     * panel on this screen. Codes are 1 for success, 0 for failure and -1 for an ended session.
     * This task has no timeout code.
     */
    public class PaymentProcess extends AsyncTask<Void, Void, Integer> {
        private String accessToken = MemberPreference.getAccessToken(mContext);
        private int memberId = MemberPreference.getMemberId(mContext);
        private JSONObject json;
        private ProgressDialog progressDialog;
        /**
         * These defaults remain when the reply lacks the matching keys. For example, a null reply
         * gives 0, so the panel shows "Failed" with the failed icon, because "Error" is not
         * "PENDING".
         */
        private String message = "something went wrong.";
        private String transactionStatus = "Error";
        private String messageHeading = "Failed";

        /**
         * The field initializer runs when the task is constructed. The task must therefore be
         * created after setContentView, which holds because it is created only from a click.
         */
        private Button mHistoryButton = (Button) findViewById(R.id.payment_status_button);


        /**
         * Relabels the status-panel button as the order-history button before the panel can be
         * shown.
         */
        public PaymentProcess() {
            mHistoryButton.setText(getResources().getString(R.string.checkout_history_button_string));
        }

        @Override
        protected Integer doInBackground(Void... params) {

            AppLog.showLogE("CreditCard", photoIdJsonObject.toString());
            json = JSONParser.checkout(accessToken, memberId, photoIdJsonObject.toString(), studioId);

            try {
                if (json != null) {
                    AppLog.showLogI(TAG, "First json : " + json.toString());
                    // Any "error" key is handled before StatusCode is read. Only "access_denied"
                    // triggers a token refresh; any other error returns 0 with the default texts.
                    if (json.has("error")) {
                        if (json.getString("error").equalsIgnoreCase("access_denied")) {
                            String mNewRefreshTokenJson = MemberPreference.getRefreshToken(mContext);
                            // This text stays on the status panel if the retry ends as a failure
                            // without a custom_message.
                            message = getString(R.string.string_error_unauthorized_request);
                            JSONObject newRefreshTokenJsonObject = JSONParser.loginMemberWithRefreshToken(mNewRefreshTokenJson, Integer.toString(memberId));
                            if (newRefreshTokenJsonObject != null) {
                                AppLog.showLogI(TAG, "new Refresh Token Json received");
                                // Any "error" in the refresh answer ends the session.
                                // error_description is read from the refresh answer. If that key
                                // is absent, getString throws and the catch turns the result into
                                // 0 instead of -1.
                                if (newRefreshTokenJsonObject.has("error")) {
                                    message = newRefreshTokenJsonObject.getString("error_description");
                                    return -1;
                                } else {
                                    boolean memberPref = MemberPreference.saveMember(mContext, newRefreshTokenJsonObject.toString());
                                    AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + memberPref);
                                    accessToken = MemberPreference.getAccessToken(mContext);
                                    json = JSONParser.checkout(accessToken, memberId, photoIdJsonObject.toString(), studioId);

                                    if (json != null) {
                                        AppLog.showLogI(TAG, "Second Json : " + json);
                                        // optString yields an empty string when "error" is
                                        // missing, so this check never throws. The next getString
                                        // on StatusCode does throw when that key is absent, and
                                        // the catch maps it to 0.
                                        if (json.optString("error").equalsIgnoreCase("access_denied")) {
                                            message = getString(R.string.string_error_unauthorized_request);
                                            return -1;
                                        } else if (json.getString("StatusCode").equalsIgnoreCase("0")) {
                                            // The optional display fields are copied into the
                                            // task's fields so that onPostExecute on the UI thread
                                            // can show them.
                                            Integer success = 1;
                                            if (json.has("custom_message")) {
                                                message = json.getString("custom_message");
                                            }
                                            if (json.has("TransactionStatus")) {
                                                transactionStatus = json.getString("TransactionStatus");
                                            }
                                            if (json.has("message_heading")) {
                                                messageHeading = json.getString("message_heading");
                                            }
                                            return success;
                                        } else {
                                            Integer failed = 0;
                                            if (json.has("custom_message")) {
                                                message = json.getString("custom_message");
                                            }
                                            if (json.has("TransactionStatus")) {
                                                transactionStatus = json.getString("TransactionStatus");
                                            }
                                            if (json.has("message_heading")) {
                                                messageHeading = json.getString("message_heading");
                                            }
                                            return failed;
                                        }
                                    } else {
                                        return 0;
                                    }
                                }
                            } else {
                                return -1;
                            }
                        } else {
                            return 0;
                        }
                    } else if (json.getString("StatusCode").equalsIgnoreCase("0")) {
                        Integer success = 1;
                        if (json.has("custom_message")) {
                            message = json.getString("custom_message");
                        }
                        if (json.has("TransactionStatus")) {
                            transactionStatus = json.getString("TransactionStatus");
                        }
                        if (json.has("message_heading")) {
                            messageHeading = json.getString("message_heading");
                        }
                        return success;
                    } else {
                        Integer failed = 0;
                        if (json.has("custom_message")) {
                            message = json.getString("custom_message");
                        }
                        if (json.has("TransactionStatus")) {
                            transactionStatus = json.getString("TransactionStatus");
                        }
                        if (json.has("message_heading")) {
                            messageHeading = json.getString("message_heading");
                        }
                        return failed;
                    }
                }
            } catch (JSONException e) {
                AppLog.showLogE(TAG, "JSON Exception : " + e.getLocalizedMessage());
                Integer failed = 0;
                return failed;
            }
            // Reached only when the first checkout reply is null.
            return 0;
        }

        /**
         * On success the heading shows transactionStatus rather than messageHeading, with the
         * success icon. Any code other than 1 or -1 shows messageHeading and chooses between the
         * pending and failed icons. For example, StatusCode "1" with TransactionStatus "PENDING"
         * gives 0 and the pending icon; the comparison is case-sensitive.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result == 1) {
                checkoutMessageHeading.setText(transactionStatus);
                checkoutMessage.setText(message);
                checkoutMainContentLayout.setVisibility(View.GONE);
                checkoutPaymentStatusLayout.setVisibility(View.VISIBLE);
                mTransactionStatusIcon.setBackgroundResource(R.drawable.success);
            } else if (result == -1) {
                // Only member data is cleared here; the cart quantity is left as it is. finish()
                // comes before startActivity, and the login screen still opens.
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(CheckoutActivity.this, LoginActivity.class));
            } else {
                checkoutMessageHeading.setText(messageHeading);
                checkoutMessage.setText(message);
                if (transactionStatus.equals("PENDING")) {
                    mTransactionStatusIcon.setBackgroundResource(R.drawable.pending);
                } else {
                    mTransactionStatusIcon.setBackgroundResource(R.drawable.failed);
                }
                checkoutMainContentLayout.setVisibility(View.GONE);
                checkoutPaymentStatusLayout.setVisibility(View.VISIBLE);
            }
            // Set for every result, so back and up now lead to a fresh album screen.
            goToHome = true;
            // The history button clears the cart quantity and opens order history as the only
            // activity in a new task.
            mHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberPreference.cleatQuantityPreference(mContext);
                    Intent intent = new Intent(CheckoutActivity.this, OrderHistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CheckoutActivity.this);
            progressDialog.setTitle("Payment Processing...");
            progressDialog.setMessage("Do not close app while payment processing");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Used only in the zero-amount layout. It posts the cart to the place-order endpoint and
     * reuses the status panel and codes of PaymentProcess. Because its default texts describe
     * success, a 0 result from a null reply shows those texts beside the failed icon, since
     * "Success" is not "PENDING".
     */
    class PlaceOrder extends AsyncTask<Void, Void, Integer> {
        private String accessToken = MemberPreference.getAccessToken(mContext);
        private int memberId = MemberPreference.getMemberId(mContext);
        private JSONObject json;
        private ProgressDialog progressDialog;
        private String message = "Order success fully place..";
        private String transactionStatus = "Success";
        private String messageHeading = "Sucess";

        private Button mHistoryButton = (Button) findViewById(R.id.payment_status_button);


        public PlaceOrder() {
            mHistoryButton.setText(getResources().getString(R.string.checkout_history_button_string));
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // The single request for the zero-amount path. Its reply handling mirrors
            // PaymentProcess, including one retry after a token refresh on "access_denied".
            json = JSONParser.createPlaceOrder(accessToken, memberId, photoIdJsonObject.toString(), studioId);

            try {
                if (json != null) {
                    AppLog.showLogI(TAG, "First json : " + json.toString());
                    if (json.has("error")) {
                        if (json.getString("error").equalsIgnoreCase("access_denied")) {
                            String mNewRefreshTokenJson = MemberPreference.getRefreshToken(mContext);
                            message = getString(R.string.string_error_unauthorized_request);
                            JSONObject newRefreshTokenJsonObject = JSONParser.loginMemberWithRefreshToken(mNewRefreshTokenJson, Integer.toString(memberId));
                            if (newRefreshTokenJsonObject != null) {
                                AppLog.showLogI(TAG, "new Refresh Token Json received");
                                // Any "error" in the refresh reply returns -1. If
                                // "error_description" is missing, getString throws and the result
                                // becomes 0 instead.
                                if (newRefreshTokenJsonObject.has("error")) {
                                    message = newRefreshTokenJsonObject.getString("error_description");
                                    return -1;
                                } else {
                                    boolean memberPref = MemberPreference.saveMember(mContext, newRefreshTokenJsonObject.toString());
                                    AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + memberPref);
                                    accessToken = MemberPreference.getAccessToken(mContext);
                                    json = JSONParser.createPlaceOrder(accessToken, memberId, photoIdJsonObject.toString(), studioId);

                                    if (json != null) {
                                        AppLog.showLogI(TAG, "Second Json : " + json);
                                        if (json.optString("error").equalsIgnoreCase("access_denied")) {
                                            message = getString(R.string.string_error_unauthorized_request);
                                            return -1;
                                        } else if (json.getString("StatusCode").equalsIgnoreCase("0")) {
                                            Integer success = 1;
                                            if (json.has("custom_message")) {
                                                message = json.getString("custom_message");
                                            }
                                            if (json.has("TransactionStatus")) {
                                                transactionStatus = json.getString("TransactionStatus");
                                            }
                                            if (json.has("message_heading")) {
                                                messageHeading = json.getString("message_heading");
                                            }
                                            return success;
                                        } else {
                                            Integer failed = 0;
                                            if (json.has("custom_message")) {
                                                message = json.getString("custom_message");
                                            }
                                            if (json.has("TransactionStatus")) {
                                                transactionStatus = json.getString("TransactionStatus");
                                            }
                                            if (json.has("message_heading")) {
                                                messageHeading = json.getString("message_heading");
                                            }
                                            return failed;
                                        }
                                    } else {
                                        return 0;
                                    }
                                }
                            } else {
                                return -1;
                            }
                        } else {
                            return 0;
                        }
                    } else if (json.getString("StatusCode").equalsIgnoreCase("0")) {
                        Integer success = 1;
                        if (json.has("custom_message")) {
                            message = json.getString("custom_message");
                        }
                        if (json.has("TransactionStatus")) {
                            transactionStatus = json.getString("TransactionStatus");
                        }
                        if (json.has("message_heading")) {
                            messageHeading = json.getString("message_heading");
                        }
                        return success;
                    } else {
                        Integer failed = 0;
                        if (json.has("custom_message")) {
                            message = json.getString("custom_message");
                        }
                        if (json.has("TransactionStatus")) {
                            transactionStatus = json.getString("TransactionStatus");
                        }
                        if (json.has("message_heading")) {
                            messageHeading = json.getString("message_heading");
                        }
                        return failed;
                    }
                }
            } catch (JSONException e) {
                Integer failed = 0;
                return failed;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Same result mapping as PaymentProcess.onPostExecute: success panel, login on -1,
            // otherwise the failure or pending panel.
            if (result == 1) {
                checkoutMessageHeading.setText(transactionStatus);
                checkoutMessage.setText(message);
                checkoutMainContentLayout.setVisibility(View.GONE);
                checkoutPaymentStatusLayout.setVisibility(View.VISIBLE);
                mTransactionStatusIcon.setBackgroundResource(R.drawable.success);
            } else if (result == -1) {
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(CheckoutActivity.this, LoginActivity.class));
            } else {
                checkoutMessageHeading.setText(messageHeading);
                checkoutMessage.setText(message);
                if (transactionStatus.equals("PENDING")) {
                    mTransactionStatusIcon.setBackgroundResource(R.drawable.pending);
                } else {
                    mTransactionStatusIcon.setBackgroundResource(R.drawable.failed);
                }
                checkoutMainContentLayout.setVisibility(View.GONE);
                checkoutPaymentStatusLayout.setVisibility(View.VISIBLE);
            }
            // After an order attempt, back and up restart the album screen.
            goToHome = true;
            mHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartQuantity();
                    MemberPreference.cleatQuantityPreference(mContext);
                    Intent intent = new Intent(CheckoutActivity.this, OrderHistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }

        /**
         * Shown on the UI thread before doInBackground starts. onPostExecute dismisses it whatever
         * the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CheckoutActivity.this);
            progressDialog.setTitle("Payment Processing...");
            progressDialog.setMessage("Do not close app while payment processing");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
