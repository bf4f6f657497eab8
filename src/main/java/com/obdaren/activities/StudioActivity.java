/*
 * Shows the list of studios and offers a shortcut straight to checkout. onCreate reads the photos
 * JSON, amount and studio id from the launching intent, sets up the toolbar and the skip button,
 * starts GetStudioData and gives the RecyclerView a vertical list layout. GetStudioData fetches
 * the studio list off the main thread using the stored access token and maps it with Gson into
 * studioDataList. Back on the main thread it builds a StudioAdapter over that list. The skip
 * button passes the three intent values on to CheckoutActivity, with amount replaced if
 * findTotalAmount has run first.
 */
package com.obdaren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.adapter.StudioAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.Cart;
import com.obdaren.model.Studio;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudioActivity extends AppCompatActivity  {

    /**
     * Passed to StudioAdapter as its activity argument; it is the same object as mContext.
     */
    private Activity mActivty = this;
    /**
     * Starts empty and is replaced as a whole, not appended to, when GetStudioData gets a 200
     * response. The adapter is built over whichever list is current at that point.
     */
    private List<Studio.Data> studioDataList = new ArrayList<>();
    private StudioAdapter studioAdapter;
    private Button skipGotoCheckout;
    /**
     * Used for the MemberPreference reads, including the background lookup of the access token.
     */
    private Context mContext = this;
    /**
     * Photos JSON string from the "photos" extra. It stays null when the activity was started
     * without extras and is forwarded to checkout unchanged.
     */
    String mJSONToSend ;
    /**
     * Starts as the "amount" extra, or 0.0 when it is missing. findTotalAmount overwrites it, so
     * checkout receives whichever value was set last.
     */
    public double amount = 0.0;
    private int  studioId;
    /**
     * Display strings that only findTotalAmount fills; they stay null until it runs.
     */
    public String cartTotalAmount, cartItemCount;
    public ArrayList<Cart> mCartItemsArray = new ArrayList<>();
    /**
     * It is the RecyclerView which will be used to display the studios.
     */
    public RecyclerView studioRecyclerView;

    private void addObject(JSONObject json) {

        Gson gson = new Gson();
        Cart cart = gson.fromJson(json.toString(), Cart.class);
        mCartItemsArray.add(cart);
    }

    private void parseJson(JSONArray array) throws JSONException {

        if (array != null) {
            int jsonArraySize = array.length();
            if (jsonArraySize > 0) {
                for (int i = 0; i < jsonArraySize; i++) {
                    addObject(array.getJSONObject(i));
                }
            }
        }
    }

    /**
     * Sums the media price plus the total of every cart and counts the carts. Example: carts
     * (5000, 2000) and (3000, 0) give amount 10000.0, cartTotalAmount "= UGX10000.0" and
     * cartItemCount "2 Items". An empty list yields 0.0, "= UGX0.0" and "0 Items".
     */
    public void findTotalAmount(ArrayList<Cart> cartItemsArray) {

        int itemCount = 0;
        double itemsTotal = 0.0;
        amount = 0.0;
        for (Cart cart : cartItemsArray) {
            double itemTotal = cart.getMediaPrice() + cart.getTotal();
            itemsTotal += itemTotal;
            itemCount++;
        }

        amount = itemsTotal;
        cartTotalAmount = "= UGX"+itemsTotal;
        cartItemCount = itemCount+" Items";

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_list);

        // Getting the incoming intent
        Intent intent = getIntent();
        // getExtras returns null when nothing was put on the intent. The fields then keep their
        // defaults: null JSON, 0.0 and 0.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mJSONToSend = bundle.getString("photos");
            amount = bundle.getDouble("amount");
            studioId = bundle.getInt("studio_id");
        }

        //Set up Default Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(ObdaRen.getTitleFont(this));
        title.setText(getString(R.string.studio_string));
        setSupportActionBar(toolbar);
        // The default title is hidden because the toolbar_title TextView inside the toolbar shows
        // the title in the app's title font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        skipGotoCheckout = (Button) findViewById(R.id.skip_goto_checkout);
        skipGotoCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands on the photos JSON, amount and studio id under the same keys they arrived
                // with. finish() removes this screen, so Back from checkout does not return here.
                Intent intentToCart = new Intent(StudioActivity.this, CheckoutActivity.class);
                intentToCart.putExtra("photos", mJSONToSend);
                intentToCart.putExtra("amount", amount);
                intentToCart.putExtra("studio_id", studioId);


                startActivity(intentToCart);
                finish();
            }
        });

        // The task starts before the RecyclerView is looked up. This works because onPostExecute,
        // which reads studioRecyclerView, is posted to the main thread and cannot run until
        // onCreate has returned.
        new GetStudioData().execute();

        /**
         * Initializes and sets up the studioRecyclerView.
         */
        studioRecyclerView = (RecyclerView)findViewById(R.id.studioRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        studioRecyclerView.setLayoutManager(layoutManager);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen; the event still falls through to the
            // superclass afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class GetCarts  extends  AsyncTask<Void, Void, Integer>{

        int memberId = MemberPreference.getMemberId(mContext);
        String accessToken = MemberPreference.getAccessToken(mContext);
        JSONObject json;
        JSONArray dataArray;


        public GetCarts() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            int result = Fields.FLAG_ERROR_OTHER;

            json = JSONParser.getCarts(accessToken, Integer.toString(memberId));
            if (json != null) {
                Log.i("Daily Studio", "First Json : " + json.toString());
                try {
                    if (json.getString("result").equalsIgnoreCase("success")) {
                        result = Fields.FLAG_SUCCESS;
                        dataArray = json.getJSONArray("data");
                        parseJson(dataArray);
                    } else if (json.getString("error").equalsIgnoreCase("access_denied")) {
                        JSONObject refreshTokenJSON = JSONParser.loginMemberWithRefreshToken(MemberPreference
                                .getRefreshToken(mContext), Integer.toString(memberId));
                        if (refreshTokenJSON != null) {
                            if (refreshTokenJSON.optString("error").equalsIgnoreCase("access_denied")) {
                                result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                            } else {
                                boolean memberPrefereceSuccess = MemberPreference.saveMember(mContext, refreshTokenJSON.toString());
                                AppLog.showLogI("Daily Studio", "Member Pref with refresh Token " + "Saved ... " + memberPrefereceSuccess);
                                accessToken = MemberPreference.getAccessToken(mContext);
                                json = JSONParser.getCarts(accessToken, Integer.toString(memberId));
                                if (json != null) {
                                    AppLog.showLogI("Daily Studio", "Second Json : " + json.toString());
                                    if (json.getString("result").equalsIgnoreCase("success")) {
                                        result = Fields.FLAG_SUCCESS;
                                        dataArray = json.getJSONArray("data");
                                        parseJson(dataArray);
                                    } else if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                        result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    }
                                } else {
                                    result = Fields.FLAG_ERROR_OTHER;
                                }


                            }
                        } else {
                            result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                        }
                    } else if (json.getString("error").equalsIgnoreCase("timeout")) {
                        AppLog.showLogI("Daily Studio", "Connection Timeout");
                        result = Fields.FLAG_CONNECTION_TIMEOUT;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = Fields.FLAG_ERROR_OTHER;
                }
            } else {
                result = Fields.FLAG_ERROR_OTHER;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == Fields.FLAG_SUCCESS) {
                if(mCartItemsArray.size() > 0){
                    findTotalAmount(mCartItemsArray);

                }else{
                    Snackbar snack = Snackbar.make(studioRecyclerView, "Your cart is empty add more item.", Snackbar.LENGTH_LONG);
                    snack.show();
                }

            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(StudioActivity.this, LoginActivity.class));
            }
        }
    }

    /**
     * Loads the full studio list in the background and hands it to a new adapter. The result is an
     * Integer so that null can mean failure. Null is returned for a missing response, a JSON error
     * or any response_code other than 200.
     */
    public class GetStudioData extends AsyncTask<Void, Void, Integer> {
        public static final String TAG = "GETSTUDIODATA";
        public JSONObject json;

        public GetStudioData() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int response_code;

            // The access token is read from preferences when the task runs, not when the activity
            // was created.
            json = JSONParser.getAllStudioList(MemberPreference.getAccessToken(mContext));
            if (json != null) {

                try {
                    response_code = json.getInt("response_code");

                    if (response_code == 200) {
                        Gson gson = new Gson();
                        // Gson maps the whole response object onto Studio, and only its data list
                        // is kept.
                        Studio studio = gson.fromJson(json.toString(), Studio.class);

                        if (studio != null) {

                            studioDataList = studio.getData();
                        }

                        // Only the 200 path returns a non-null value; every other outcome reaches
                        // the null return below.
                        return response_code;
                    } else {
                        response_code = json.getInt("response_code");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.showLogE(TAG, "JOSN Error");
            }


            return null;
        }

        @Override
        protected void onPostExecute(Integer response_code) {
            super.onPostExecute(response_code);

            // Every failure arrives here, not only an expired token, and the user sees nothing.
            // The list is simply left without an adapter.
            if (response_code == null) {
                AppLog.showLogE("TAG", "Toke Expired");
            } else {

                // A new adapter is created on each successful run and is given both the activity
                // and the current list.
                studioAdapter = new StudioAdapter(mActivty, StudioActivity.this, studioDataList);
                studioRecyclerView.setAdapter(studioAdapter);
                studioAdapter.notifyDataSetChanged();
            }


        }
    }
}
