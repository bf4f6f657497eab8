/*
 * Loads the member's cart from the server, shows it in a list with an item count and total, and
 * sends the chosen photos on to studio selection or checkout. onCreate clears the CartPreference
 * filters, binds the views and calls getCartItems, which starts GetCarts only when a connection is
 * available. GetCarts fetches the cart off the main thread and retries once after a refresh-token
 * login. Its onPostExecute then turns each item into a Cart plus a CartCheckoutData entry keyed by
 * media id, before updating the adapter and totals. A NEXT button opens StudioActivity for a
 * result, and the returned studio sets each item's print size and relabels the button CHECKOUT,
 * which opens CheckoutActivity.
 */
package com.obdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.adapter.CartItemAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.Cart;
import com.obdaren.model.Studio;
import com.obdaren.model.checkout.CartCheckoutData;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.CartPreference;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.Font;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    /**
     * The static views are overwritten each time findView runs. The static clerCartItem therefore
     * works on whichever CartActivity bound them last, and it needs findView to have run at least
     * once.
     */
    public static RecyclerView mRecyclerView;
    public static final int REQUEST_CODE = 1;
    private LinearLayoutManager mLayoutManager;
    private int studioId;
    public CartItemAdapter mAdapter;
    public Context mContext;
    /**
     * This is the total sent to the next screen, recomputed from scratch by findTotalAmount.
     */
    public double mAmount = 0;
    /**
     * Filled only by addObject. The refresh button clears it before refetching so items are not
     * appended twice.
     */
    public ArrayList<Cart> mCartItemsArray = new ArrayList<>();
    private ProgressBar mCartProgressBar;
    public static LinearLayout mEmptyCartView;
    private TextView cartSubTotalLabel;
    public static TextView cartItemCount;
    public static TextView cartTotalAmount;
    private Button cartAddMorePhotoButton;
    public static Button cartCheckoutButton;
    private int memberId;
    /**
     * Checkout data per media id. Created in onCreate and filled by addObject, then handed to the
     * adapter on success. It is replaced by what mAdapter.getSavedValues returns when checkout is
     * pressed.
     */
    private SparseArray<CartCheckoutData> mSavedValues;

    public Studio.Data studioData;
    private TextView cartErrorMessage;
    private LinearLayout mNoInternetConnection;
    private int cartItemSize;



    /**
     * Maps one cart JSON entry to a Cart with Gson and pairs it with an empty CartCheckoutData
     * under the same media id. A media id seen twice replaces the earlier entry in mSavedValues,
     * while mCartItemsArray keeps both items.
     */
    private void addObject(JSONObject object) {
        Gson gson = new Gson();

        Cart feature = gson.fromJson(object.toString(), Cart.class);

        CartCheckoutData cartCheckoutData = new CartCheckoutData(feature.getMediaId(), new SparseArray<>());

        mSavedValues.put(feature.getMediaId(), cartCheckoutData);

        mCartItemsArray.add(feature);
    }

    /**
     * Resets the cart screen to its empty state through the static views, without touching
     * mCartItemsArray or mSavedValues.
     */
    public static void clerCartItem() {
        mRecyclerView.setAdapter(null);
        mEmptyCartView.setVisibility(View.VISIBLE);
        cartCheckoutButton.setEnabled(false);
        cartItemCount.setText("0 Item");
        cartTotalAmount.setText("= UGX0.0");
    }

    private void findView() {


        cartErrorMessage = (TextView) findViewById(R.id.cart_error_message);
        mCartProgressBar = (ProgressBar) findViewById(R.id.cart_progressbar);
        cartSubTotalLabel = (TextView) findViewById(R.id.cart_sub_total_label);
        cartItemCount = (TextView) findViewById(R.id.cart_item_count);
        cartTotalAmount = (TextView) findViewById(R.id.cart_total_amount);
        cartAddMorePhotoButton = (Button) findViewById(R.id.cart_add_more_photo_button);
        cartCheckoutButton = (Button) findViewById(R.id.cart_checkout_button);
        mNoInternetConnection = (LinearLayout) findViewById(R.id.no_internet_connection_layout);
        mEmptyCartView = (LinearLayout) findViewById(R.id.empty_cart_parent_layout);
        mEmptyCartView.setVisibility(View.GONE);


        mRecyclerView = (RecyclerView) findViewById(R.id.cart_recycler_view);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Set font
        cartSubTotalLabel.setTypeface(Font.getFontBariolRegular(this));
        cartTotalAmount.setTypeface(Font.getFontRobotoRegular(this));

        cartCheckoutButton.setTypeface(Font.getFontRobotoRegular(this));
        cartCheckoutButton.setEnabled(false);

        cartAddMorePhotoButton.setTypeface(Font.getFontRobotoRegular(this));

        // The adapter is bound to mCartItemsArray at once, so later additions show up only after
        // notifyDataSetChanged in GetCarts.onPostExecute.
        mAdapter = new CartItemAdapter(this, mCartItemsArray);
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.button_no_internet_connection_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCartItems checks the connection again, so a tap while still offline just
                // keeps the no-internet layout.
                mCartItemsArray.clear();
                getCartItems();
            }
        });
        // This button and add-more-photos both clear the quantity preference and close the cart.
        // The same call is made on the up arrow, after starting studio selection and on a
        // refresh-token failure.
        findViewById(R.id.empty_cart_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MemberPreference.cleatQuantityPreference(mContext);
                finish();
            }
        });

        cartAddMorePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MemberPreference.cleatQuantityPreference(mContext);
                finish();

            }
        });

        cartCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter's current values are written to CartPreference and read back as a
                // JSON array, so the photos payload reflects what is stored there. If put fails,
                // finalObject stays empty and is still sent.
                mSavedValues = mAdapter.getSavedValues();
                CartPreference.setFilterItemArray(mContext, mSavedValues);

                JSONArray filterarray = CartPreference.getFilterItemsJSONArray(mContext);

                JSONObject finalObject = new JSONObject();

                try {
                    finalObject.put("photos", filterarray);
                } catch (JSONException e) {
                    AppLog.showLogE("TAG", "Error JSON : " + e.getLocalizedMessage());
                }

                AppLog.showLogD("TAG", " JSON Final : " + finalObject + " : " + mAmount + " : " + studioId);

                // Any label other than NEXT opens CheckoutActivity, and onActivityResult sets the
                // label to CHECKOUT. Before a studio is chosen, studio_id carries the field's
                // default of 0.
                if ("NEXT".equals(cartCheckoutButton.getText().toString())) {
                    Intent intent = new Intent(CartActivity.this, StudioActivity.class);

                    intent.putExtra("photos", finalObject.toString());
                    intent.putExtra("amount", mAmount);
                    intent.putExtra("studio_id", studioId);
                    startActivityForResult(intent, REQUEST_CODE);

                    MemberPreference.cleatQuantityPreference(mContext);
                } else {
                    Intent intent = new Intent(CartActivity.this, CheckoutActivity.class);

                    intent.putExtra("photos", finalObject.toString());
                    intent.putExtra("amount", mAmount);
                    intent.putExtra("studio_id", studioId);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Without a connection the list is hidden, the no-internet layout is shown, and no request is
     * made.
     */
    private void getCartItems() {
        if (InternetConnection.checkConnection(mContext)) {

            mNoInternetConnection.setVisibility(View.GONE);
            cartErrorMessage.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            new GetCarts().execute();
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }

    private class GetCarts extends AsyncTask<Void, Void, Integer> {
        JSONObject json;
        JSONArray dataArray;
        /**
         * Field initialisers run when new GetCarts() is called on the main thread, so the id and
         * token are read at that moment. accessToken is replaced after a refresh-token login.
         */
        int memberId = MemberPreference.getMemberId(mContext);
        String accessToken = MemberPreference.getAccessToken(mContext);

        @Override
        protected Integer doInBackground(Void... voids) {
            // Starts as a generic error, so a null first reply ends as FLAG_ERROR_OTHER.
            int result = Fields.FLAG_ERROR_OTHER;
            json = JSONParser.getCarts(accessToken, Integer.toString(memberId));

            if (json != null) {
                AppLog.showLogI("Daily Studio", "First Json : " + json.toString());

                try {
                    // A reply without a result key, or a failed result without an error key,
                    // throws here and ends as FLAG_ERROR_OTHER in the catch below.
                    if (json.getString("result").equalsIgnoreCase("success")) {   // When Result may be success
                        // Kept for onPostExecute, which fills mCartItemsArray and mSavedValues on
                        // the main thread before the adapter is told.
                        dataArray = json.getJSONArray("data");

                        result = Fields.FLAG_SUCCESS;
                    } else {

                        if (json.getString("error").equalsIgnoreCase("access_denied")) { // When accesstoken is invalid

                            JSONObject jsonObject = JSONParser.loginMemberWithRefreshToken(MemberPreference.getRefreshToken(mContext), Integer.toString(memberId)); // When accesstoken is invalid then login with refreshtoken

                            if (jsonObject != null) {

                                // optString does not throw when error is absent, so a login reply
                                // without an access_denied error is treated as a valid login and
                                // saved.
                                if ((jsonObject.optString("error").equalsIgnoreCase("access_denied"))) { // when refresh token is expired

                                    result = Fields.FLAG_ERROR_REFRESH_TOKEN;

                                } else {

                                    boolean saveNewRefreshtoken = MemberPreference.saveMember(mContext, jsonObject.toString());
                                    AppLog.showLogI("Daily Studio", "Member Pref with refresh Token Saved ... " + saveNewRefreshtoken);
                                    accessToken = MemberPreference.getAccessToken(mContext);

                                    // A single retry with the new token. Its reply is judged like
                                    // the first, except that a timeout error here gives
                                    // FLAG_ERROR_OTHER.
                                    json = JSONParser.getCarts(accessToken, Integer.toString(memberId));
                                    if (json != null) {
                                        AppLog.showLogI("Daily Studio", "Second Json : "+ json.toString());
                                        if (json.getString("result").equalsIgnoreCase("success")) {
                                            dataArray = json.getJSONArray("data");

                                            result = Fields.FLAG_SUCCESS;
                                        } else {
                                            if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                                result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                            } else {
                                                result = Fields.FLAG_ERROR_OTHER;
                                            }
                                        }

                                    } else {
                                        result = Fields.FLAG_ERROR_OTHER;
                                    }
                                }
                            } else {
                                result = Fields.FLAG_ERROR_REFRESH_TOKEN; // when login with refresh token not executed successfully
                            }

                        } else {
                            // Only a timeout error maps to FLAG_CONNECTION_TIMEOUT, which
                            // onPostExecute shows as the no-internet layout.
                            if ((json.getString("error").equalsIgnoreCase("timeout"))) {
                                AppLog.showLogI("Daily Studio", "Connection Timeout");
                                result = Fields.FLAG_CONNECTION_TIMEOUT;
                            } else { // when anything else
                                result = Fields.FLAG_ERROR_OTHER;
                            }
                        }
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
            mCartProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            mCartProgressBar.setVisibility(View.GONE);
            // An item that cannot be read gives 0, as it did when the reply was read.
            try {
                if (integer == Fields.FLAG_SUCCESS) parseJson(dataArray);
            } catch (JSONException e) {
                e.printStackTrace();
                integer = Fields.FLAG_ERROR_OTHER;
            }
            // Items are parsed in onPostExecute, on the main thread, so the worker never touches
            // mCartItemsArray or mSavedValues. A success with zero items shows both the empty-cart
            // view and the error message.
            if (integer == Fields.FLAG_SUCCESS) {
                if (mCartItemsArray.size() > 0) {
                    findTotalAmount(mCartItemsArray, false);
                    mEmptyCartView.setVisibility(View.GONE);
                    mNoInternetConnection.setVisibility(View.GONE);
                    cartErrorMessage.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    AppLog.showLogD("TAG", "Array Size While Saving..." + mSavedValues.size());

                    mAdapter.setSavedValues(mSavedValues);
                    mAdapter.notifyDataSetChanged();

                    cartCheckoutButton.setEnabled(true);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyCartView.setVisibility(View.VISIBLE);
                    cartErrorMessage.setVisibility(View.VISIBLE);
                }
            } else if (integer == Fields.FLAG_CONNECTION_TIMEOUT) {
                mNoInternetConnection.setVisibility(View.VISIBLE);
            } else if (integer == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                // A rejected refresh token signs the member out: member and quantity preferences
                // are cleared, the cart closes and LoginActivity opens.
                MemberPreference.clearPreference(mContext);
                MemberPreference.cleatQuantityPreference(mContext);
                finish();
                Intent intentLogin = new Intent(CartActivity.this,LoginActivity.class);
                startActivity(intentLogin);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                cartErrorMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends one Cart per array entry through addObject, and a null or empty array adds nothing.
     * If an entry throws, the entries before it stay added.
     */
    private void parseJson(JSONArray dataArray) throws JSONException {
        if (dataArray != null) {
            int n = dataArray.length();
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    addObject(dataArray.getJSONObject(i));
                }
            }
        }
    }

    /**
     * Recomputes the total from every item. An item whose owner id equals its member id adds only
     * its total, and only when anotherAccount is true, while any other item adds media price plus
     * total. Example with anotherAccount false: an own item with total 5 and another with price 10
     * and total 3 give 0 + (10 + 3) = 13. So mAmount is 13.0 and the label reads = UGX13.0.
     */
    public void findTotalAmount(ArrayList<Cart> cartItemsArrays, Boolean anotherAccount) {

        int cartArrayListSize = cartItemsArrays.size();
        double totalAmnt = 0.0;
        mAmount = 0;
        int i = 0;
        int count = 0;

        for (i = 0; i < cartArrayListSize; i++) {
            count++;

            // getOwnerId is compared as a string with the member id's toString, so the two ids
            // must match exactly as text.
            if (cartItemsArrays.get(i).getOwnerId().equals(cartItemsArrays.get(i).getMemberId().toString())) {
                if (anotherAccount) {
                    totalAmnt = totalAmnt + cartItemsArrays.get(i).getTotal();
                    mAmount = totalAmnt;

                    // The label is written only when an item adds to the total. If nothing is
                    // added, it keeps its previous text.
                    cartTotalAmount.setText("= UGX" + totalAmnt);
                }
            } else {
                double tempAmount = cartItemsArrays.get(i).getMediaPrice();
                tempAmount = tempAmount + cartItemsArrays.get(i).getTotal();
                totalAmnt = totalAmnt + tempAmount;
                mAmount = totalAmnt;

                cartTotalAmount.setText("= UGX" + totalAmnt);

            }
        }

        // count always ends equal to the list size, even for items that added nothing to the
        // total. For example, 2 items gives "2 Items".
        cartItemCount.setText(count + " Items");

        // An empty list forces mAmount to 0 and shows the empty-cart view.
        if (cartArrayListSize == 0) {
            mAmount = 0;
            mEmptyCartView.setVisibility(View.VISIBLE);

        } else {
            mEmptyCartView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the StudioActivity request is handled. Its
        // intentStudioName extra holds the chosen studio as JSON.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            try {

                JSONObject studioJsonobject = null;

                studioJsonobject = new JSONObject(data.getExtras().getString("intentStudioName"));
                studioData = new Gson().fromJson(studioJsonobject.toString(), Studio.Data.class);

                int i = 0;
                cartItemSize = mCartItemsArray.size();
                AppLog.showLogE("Daily Studio","CartArraySize :- " + cartItemSize);
                // Every cart item gets the studio's print size, and notifyDataSetChanged below
                // redraws the rows with it.
                for (i = 0; i < cartItemSize; i++) {
                    mCartItemsArray.get(i).setCartPhotoPrintSize(studioData.getStudioSize());
                }

                // Weight 1 lets the checkout button fill the free width of its parent once
                // add-more-photos is hidden.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                param.weight = 1;

                mAdapter.notifyDataSetChanged();

                cartCheckoutButton.setLayoutParams(param);
                cartCheckoutButton.setText("CHECKOUT");
                cartCheckoutButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checkout, 0);

                // studioId is sent with the CHECKOUT intent. A JSONException earlier in this block
                // leaves the button as NEXT and studioId unchanged.
                studioId = studioData.getId();
                cartAddMorePhotoButton.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);
        mSavedValues = new SparseArray<CartCheckoutData>();

        // mContext holds the application context, while the adapter and fonts are given the
        // activity itself.
        mContext = getApplicationContext();

        memberId = MemberPreference.getMemberId(mContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView=(TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setTypeface(ObdaRen.getTitleFont(this));
        textView.setText(getString(R.string.cart_string));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Stored CartPreference filters are cleared before the cart loads, and checkout later
        // rewrites them from the adapter.
        CartPreference.clearFilters(mContext);
        findView();
        getCartItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                MemberPreference.cleatQuantityPreference(mContext);

                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
