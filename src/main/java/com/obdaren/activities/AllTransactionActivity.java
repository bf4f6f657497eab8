/*
 * Shows the signed-in member's transaction history in a list. onCreate reads the stored access
 * token and member id, binds the views, then starts GetAllTransaction, which fetches the history
 * off the main thread. If the server answers access_denied, the task logs in again with the stored
 * refresh token, saves the new member record and retries the fetch once. On a response_code of 200
 * the kept JSON reply is mapped with Gson into Transaction and handed to a TransactionAdapter, and
 * the no-data layout is shown when that list is empty.
 */
package com.obdaren.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.adapter.TransactionAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.Transaction;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllTransactionActivity extends AppCompatActivity{

    private View mNoDatafound;
    private Context mContext;
    /**
     * Both are read once in onCreate. accessToken is replaced inside GetAllTransaction after a
     * refresh-token login, so the retry uses the new token.
     */
    String accessToken,memberId;
    private List<Transaction.Data> data;

    private TransactionAdapter transactionAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar,mProgressBarBottom;

    private int mLimit;
    int mTotalItemCount, mFirstVisibleItem, mVisibleItemCount;
    private int mNextItems = 0;
    private int mPreviousTotal = 0;
    private View mNoInternetConnection,mEmptyView;
    private boolean mLoading = true;
    private int mVisibleThreshold = 1;

    /**
     * Must run after mContext is set, since both values come from MemberPreference through it. The
     * numeric member id is turned into a string because the request helpers take strings.
     */
    private void readCredentials(){
        accessToken = MemberPreference.getAccessToken(mContext);
        memberId = String.valueOf(MemberPreference.getMemberId(mContext));
    }

    /**
     * Must run before GetAllTransaction is executed, because onPreExecute shows mProgressBar,
     * which would still be null otherwise. Both the empty and no-internet layouts start hidden.
     * Only the empty one is later shown, and only after a successful but empty reply.
     */
    private void bindView(){

        mRecyclerView = (RecyclerView) findViewById(R.id.transaction_history_view);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mProgressBar = (ProgressBar) findViewById(R.id.all_transaction_progressbar);

        mProgressBarBottom = (ProgressBar) findViewById(R.id.all_transaction_progressbar_button);
        mNoDatafound= (View) findViewById(R.id.no_data_found_layout);

        mNoInternetConnection = (View) findViewById(R.id.no_internet);
        mNoInternetConnection.setVisibility(View.GONE);

        // Looks up the same layout as mNoDatafound, so hiding it here also hides the view that
        // onPostExecute may later show.
        mEmptyView = (View) findViewById(R.id.no_data_found_layout);
        TextView mNoDataFoundSecondText = (TextView) findViewById(R.id.no_data_found_second_text);
        mNoDataFoundSecondText.setText("You have no any transaction's");
        mNoDataFoundSecondText.setTextSize(22);

        mEmptyView.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_transaction);
        // Set before readCredentials and bindView, which both depend on it.
        mContext=this;
        readCredentials();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView=(TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(R.string.all_transaction);
        textView.setTypeface(ObdaRen.getTitleFont(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindView();

        GetAllTransaction getAllTransaction = new GetAllTransaction();
        getAllTransaction.execute();

        // Replaces the layout manager set in bindView. The list still scrolls vertically either
        // way.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow is handled. It closes the screen, and the event still passes
        // to the superclass.
        switch(item.getItemId()) {

            case android.R.id.home:
                finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-static inner task, so it reads and writes the activity's accessToken, memberId and
     * views directly. The reply is kept in json so onPostExecute can map it without a second
     * request.
     */
    public class GetAllTransaction extends AsyncTask<Void, Void, Integer> {
        public static final String TAG = "GET ALL TRANSACTION";

        public JSONObject json;
        @Override
        protected Integer doInBackground(Void... voids) {



            // Starts as a generic error, so a null reply from the first fetch falls straight
            // through to the return.
            int result=Fields.FLAG_ERROR_OTHER;
            json = JSONParser.getAllTransaction(accessToken, memberId);

            if (json != null){

                AppLog.showLogE(TAG,"First Json : "+ json.toString());
                try {
                    // An error key takes precedence over response_code. access_denied means the
                    // access token was rejected, and any other error value gives FLAG_ERROR_OTHER.
                    if ((json.has("error"))) {

                        if (json.getString("error").equalsIgnoreCase("access_denied")) {

                            // Runs on the worker thread. A null reply, or an access_denied answer
                            // to this login, yields FLAG_ERROR_REFRESH_TOKEN, while other login
                            // errors give FLAG_ERROR_OTHER.
                            JSONObject jsonObject = JSONParser.loginMemberWithRefreshToken(MemberPreference.getRefreshToken(mContext), memberId);

                            if (jsonObject != null) {
                                if ((jsonObject.has("error"))) {

                                    if (jsonObject.getString("error").equalsIgnoreCase("access_denied")) {
                                        result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    } else {
                                        result = Fields.FLAG_ERROR_OTHER;
                                    }
                                } else {

                                    // The whole login reply is stored as the member record, and
                                    // the fresh access token is read back from it before the
                                    // single retry below. The retry's reply is judged by the same
                                    // rules as the first.
                                    boolean saveNewRefreshtoken = MemberPreference.saveMember(mContext, jsonObject.toString());
                                    AppLog.showLogE(TAG,"Member Pref with refresh Token Saved ... " + saveNewRefreshtoken);
                                    accessToken = MemberPreference.getAccessToken(mContext);


                                    json = JSONParser.getAllTransaction(accessToken, memberId);
                                    if (json != null){
                                        AppLog.showLogE(TAG,"Second Json : "+ json.toString());

                                        if (json.has("error")){

                                            if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                                result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                            } else {
                                                result = Fields.FLAG_ERROR_OTHER;
                                            }
                                        }else if (json.has("response_code")){
                                            if (json.getString("response_code").equals("200"))
                                                result =Fields.FLAG_SUCCESS;
                                            else
                                                result = Fields.FLAG_ERROR_OTHER;
                                        }
                                        else {
                                            result = Fields.FLAG_ERROR_OTHER;
                                        }
                                    }else {
                                        result = Fields.FLAG_ERROR_OTHER;
                                    }
                                }

                            }else {
                                result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }

                        } else { // when timeout or anything else
                            result = Fields.FLAG_ERROR_OTHER;
                        }
                    } else if (json.has("response_code")){
                        // response_code is compared as the string "200". For example, a reply with
                        // response_code "404" and no error key ends as FLAG_ERROR_OTHER.
                        if (json.getString("response_code").equals("200")){
                            result = Fields.FLAG_SUCCESS;
                        } else {
                            result = Fields.FLAG_ERROR_OTHER;
                        }
                    } else {
                        result = Fields.FLAG_ERROR_OTHER;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = Fields.FLAG_ERROR_OTHER;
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
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // Both progress bars are hidden whatever the result. Only FLAG_SUCCESS changes the
            // list, so other results leave the screen as it was.
            if (null != mProgressBar) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (null != mProgressBarBottom) {
                mProgressBarBottom.setVisibility(View.GONE);
            }

            AppLog.showLogE(TAG,"result : "+integer);

            if (integer == Fields.FLAG_SUCCESS){


                Gson gson=new Gson();
                // json holds the last reply read, which after a retry is the second one, so the
                // list reflects the fetch that produced the success flag.
                Transaction transactionFeeds=gson.fromJson(json.toString(), Transaction.class);

                transactionAdapter = new TransactionAdapter(mContext, transactionFeeds.getData());
                mRecyclerView.setAdapter(transactionAdapter);

                if (transactionAdapter.getItemCount() <= 0) {
                    mNoDatafound.setVisibility(View.VISIBLE);
                }

            }

        }
    }

}
