/*
 * Collects the details of a new album on a form, checks them, and sends them to the server from a
 * background task; on success it opens the new album, and on an auth failure it returns the member
 * to login. onCreate wires the views through findViews, binds the country adapter to
 * mCountriesList and calls getCountries, whose GetCountriesTask fills that shared list after a
 * heading entry and refreshes the adapter on the UI thread. Spinner and radio listeners keep the
 * chosen type, subscription method, country id and paid flag in fields. The button runs
 * validateAlbum, which copies the text fields into strings and only then starts CreateAlbumTask,
 * whose background work reads those fields. On an access_denied reply both tasks log in again with
 * the stored refresh token, but only album creation retries its request afterwards.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.adapter.CountriesAdapter;
import com.obdaren.adapter.TitleDescSpinnerAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.Countries;
import com.obdaren.model.TitleDescClass;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form's state lives in fields written by UI listeners on the main thread and read later by
 * CreateAlbumTask.doInBackground. They are not re-read while a request runs, so the values sent
 * are those captured by the last validateAlbum call.
 */
public class CreateAlbumActivity extends AppCompatActivity {

    // Defining Variables
    ArrayList<Countries> mCountriesList = new ArrayList<>();
    /**
     * Built in onCreate over mCountriesList itself, so changes to that list show only after
     * notifyDataSetChanged is called on this adapter.
     */
    CountriesAdapter countriesArrayAdapter;
    Context mContext;
    /**
     * Starts at 0, the id that getCountries gives the heading entry, so an untouched country
     * spinner sends "0" as the country.
     */
    private int mCreateAlbumCountryId = 0;
    private String mCreateAlbumNameString;
    private String mCreateAlbumDescriptionString;
    private String mCreateAlbumPriceString;
    private String mCreateAlbumPlaceString;
    private String mCreateAlbumCityString;
    private View mParentView;
    private NestedScrollView mNestedScrollView;
    private AppCompatEditText mCreateAlbumNameEditText;
    private AppCompatEditText mCreateAlbumPriceEditText;
    private AppCompatEditText mCreateAlbumDescriptionEditText;
    private AppCompatEditText mCreateAlbumPlaceEditText;
    private AppCompatEditText mCreateAlbumCityEditText;
    /**
     * Stays empty while the type spinner's first entry is chosen; validateAlbum treats empty as no
     * type picked.
     */
    private String mTypesOfAlbum = "";
    /**
     * Holds "auto" or "request" only for positions 1 and 2 of the subscription spinner; any other
     * position leaves it empty, and validateAlbum then rejects the form.
     */
    private String mAlbumSubscriptionMethod = "";
    /**
     * False until the paid radio button is checked; only when true does validateAlbum require a
     * price.
     */
    private boolean mIsPaidAlbum = false;
    private TextInputLayout mCreateAlbumNameTextInputLayout;
    private TextInputLayout mCreateAlbumPriceTextInputLayout;
    private TextInputLayout mCreateAlbumDescriptionTextInputLayout;
    private TextInputLayout mCreateAlbumPlaceTextInputLayout;
    private TextInputLayout mCreateAlbumCityTextInputLayout;

    private RadioGroup mCreateAlbumPriceRadioGroup;

    private AppCompatSpinner mCreateAlbumTypeSpinner;
    private AppCompatSpinner mCreateAlbumSubscriptionSpinner;
    private AppCompatSpinner mCreateAlbumCountrySpinner;

    private AppCompatButton mCreateAlbumButton;

    // Defining an AsyncTask to Get Countries
    private GetCountriesTask getCountriesTask;
    private CreateAlbumTask createAlbumTask;

    /**
     * Gson maps the JSON object's text onto a Countries instance and appends it, so a key with no
     * matching field is skipped rather than failing.
     */
    private void addCountry(JSONObject jsonObject, ArrayList<Countries> countriesList) {
        Gson gson = new Gson();
        Countries countries = gson.fromJson(jsonObject.toString(), Countries.class);
        countriesList.add(countries);
    }


    // finding Views by their Ids
    private void findViews() {
        // Used as the anchor for the Snackbars that report type, subscription and connection
        // errors.
        mParentView = findViewById(R.id.create_album_parent_view);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.create_album_scroll_view);

        mCreateAlbumNameEditText = (AppCompatEditText)
                findViewById(R.id.create_album_name_edit_text);
        mCreateAlbumPriceEditText = (AppCompatEditText)
                findViewById(R.id.create_album_price_edit_text);
        mCreateAlbumDescriptionEditText = (AppCompatEditText) findViewById(R.id.create_album_description_edit_text);
        mCreateAlbumPlaceEditText = (AppCompatEditText)
                findViewById(R.id.create_album_place_edit_text);
        mCreateAlbumCityEditText = (AppCompatEditText)
                findViewById(R.id.create_album_city_edit_text);

        mCreateAlbumNameTextInputLayout = (TextInputLayout)
                findViewById(R.id.create_album_name_text_input_layout);
        mCreateAlbumPriceTextInputLayout = (TextInputLayout)
                findViewById(R.id.create_album_price_text_input_layout);
        mCreateAlbumDescriptionTextInputLayout =
                (TextInputLayout) findViewById(R.id.create_album_description_text_input_layout);
        mCreateAlbumPlaceTextInputLayout = (TextInputLayout)
                findViewById(R.id.create_album_place_text_input_layout);
        mCreateAlbumCityTextInputLayout = (TextInputLayout)
                findViewById(R.id.create_album_city_text_input_layout);

        mCreateAlbumPriceRadioGroup = (RadioGroup)
                findViewById(R.id.create_album_price_radio_group);
        // Switching to free disables and empties the price box, so a price typed earlier is sent
        // as an empty string. Switching to paid enables it and moves focus there for entry.
        mCreateAlbumPriceRadioGroup.
                setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {

                            case R.id.create_album_price_free_radio_button:

                                mCreateAlbumPriceEditText.setEnabled(false);
                                mCreateAlbumPriceEditText.setText("");
                                mCreateAlbumPlaceEditText.requestFocus();
                                mIsPaidAlbum = false;
                                break;

                            case R.id.create_album_price_paid_radio_button:

                                mCreateAlbumPriceEditText.setEnabled(true);
                                mCreateAlbumPriceEditText.requestFocus();
                                mIsPaidAlbum = true;
                                break;
                        }
                    }
                });

        // Each type title must have a description at the same index, because
        // getTitleDescClassArray pairs them by position.
        final String[] typesArray = getResources().getStringArray(R.array.array_create_album_types);
        final String[] typeDescriptions =
                getResources().getStringArray(R.array.array_create_album_types_description);

        final String[] subscriptionMethods =
                getResources().getStringArray(R.array.array_create_album_subscription_method);
        final String[] subscriptionMethodDescriptions =
                getResources().getStringArray
                        (R.array.array_create_album_subscription_method_description);

        final TitleDescClass[] titleDescClassArray =
                getTitleDescClassArray(typesArray, typeDescriptions);
        final TitleDescClass[] subscriptionArray =
                getTitleDescClassArray(subscriptionMethods, subscriptionMethodDescriptions);

        // mContext must already be set when findViews runs, since both spinner adapters are built
        // with it here.
        TitleDescSpinnerAdapter titleDescSpinnerAdapter =
                new TitleDescSpinnerAdapter(mContext, R.layout.spinner_layout_for_text_and_description,
                        titleDescClassArray);

        TitleDescSpinnerAdapter subscriptionSpinnerAdapter =
                new TitleDescSpinnerAdapter(mContext, R.layout.spinner_layout_for_text_and_description,
                        subscriptionArray);

        mCreateAlbumTypeSpinner = (AppCompatSpinner) findViewById(R.id.create_album_types_of_album_spinner);
        mCreateAlbumTypeSpinner.setAdapter(titleDescSpinnerAdapter);
        mCreateAlbumTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as the prompt row and yields "". For example, choosing
                // position 2 stores typesArray[2], which CreateAlbumTask lowercases before
                // sending.
                mTypesOfAlbum = position != 0 ? typesArray[position] : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCreateAlbumSubscriptionSpinner = (AppCompatSpinner)
                findViewById(R.id.create_album_subscription_method_spinner);
        mCreateAlbumSubscriptionSpinner.setAdapter(subscriptionSpinnerAdapter);
        mCreateAlbumSubscriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        mAlbumSubscriptionMethod = "";
                        break;
                    case 1:
                        mAlbumSubscriptionMethod = "auto";
                        break;
                    case 2:
                        mAlbumSubscriptionMethod = "request";
                        break;
                    default:
                        mAlbumSubscriptionMethod = "";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCreateAlbumCountrySpinner = (AppCompatSpinner) findViewById(R.id.create_album_country_spinner);
        // The position indexes mCountriesList directly; index 0 is the heading entry with id 0, so
        // choosing it resets the country to 0.
        mCreateAlbumCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Relies on the adapter showing exactly mCountriesList in order, with the heading
                // entry that getCountries adds first.
                mCreateAlbumCountryId = mCountriesList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mCreateAlbumButton = (AppCompatButton) findViewById(R.id.create_album_button);
        mCreateAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override


            // create Album Button Click Listener
            public void onClick(View view) {
                // Every click re-reads the whole form. A second request cannot be started by
                // clicking again while the first runs, because CreateAlbumTask's progress dialog
                // is not cancelable.
                validateAlbum();
            }
        });
    }

    /**
     * Rebuilds the list from scratch: it clears old entries, adds a heading entry with id 0, then
     * either starts the download or, when offline, refreshes the adapter so only the heading
     * shows. countriesArrayAdapter must exist before this runs.
     */
    private void getCountries() {

        // Clearing first keeps a second call from stacking another heading and duplicate countries
        // on top of the old ones.
        if (mCountriesList != null && mCountriesList.size() > 0) {

            mCountriesList.clear();
        }

        Countries countryTitle = new Countries();
        countryTitle.setId(0);
        countryTitle.setName(getString(R.string.string_spinner_title_select_country));
        mCountriesList.add(countryTitle);

        if (InternetConnection.checkConnection(mContext)) {
            // A new task is stored in getCountriesTask so onDestroy can cancel the most recent
            // one.
            getCountriesTask = new GetCountriesTask();
            getCountriesTask.execute();
        } else {

            ObdaRen.noInternetSnackBar(this, mParentView);
            countriesArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pairs titles[i] with descriptions[i]. The result has the length of titles, so an empty
     * titles array gives an empty result, and a descriptions array shorter than titles throws
     * ArrayIndexOutOfBoundsException.
     */
    private TitleDescClass[] getTitleDescClassArray(String[] titles, String[] descriptions) {

        int size = titles.length;

        TitleDescClass[] titleDescClassArray = new TitleDescClass[size];

        for (int i = 0; i < size; i++) {

            TitleDescClass titleDescClass = new TitleDescClass();

            titleDescClass.setTitle(titles[i]);
            titleDescClass.setDescription(descriptions[i]);

            titleDescClassArray[i] = titleDescClass;
        }

        return titleDescClassArray;
    }

    /**
     * Appends each object of the array after the entries already in mCountriesList, behind the
     * heading entry. A JSONException part way through keeps the countries added before it and is
     * only logged.
     */
    private void parseCountries(JSONArray jsonArray) {

        try {

            int length = jsonArray.length();

            // An empty array adds nothing and leaves only the heading entry.
            if (length > 0) {

                for (int i = 0; i < length; i++) {
                    addCountry(jsonArray.getJSONObject(i), mCountriesList);
                }
            }
        } catch (JSONException e) {

            AppLog.showLogI("Daily Studio", "JSON Exception " + e.getLocalizedMessage());
        }
    }


    // Validate entered values for creating Album.
    private void validateAlbum() {
        // Only the first failing check in the else-if chain below is reported. For example, with
        // both name and description empty, only the name field shows an error.
        boolean cancel = false;
        View focusView = null;

        // Errors from an earlier attempt are cleared first, so only the current failure stays
        // visible.
        mCreateAlbumNameTextInputLayout.setError(null);
        mCreateAlbumDescriptionTextInputLayout.setError(null);
        mCreateAlbumPlaceTextInputLayout.setError(null);
        mCreateAlbumCityTextInputLayout.setError(null);
        mCreateAlbumPriceTextInputLayout.setError(null);

        // These strings are the values that CreateAlbumTask sends, so they must be captured here,
        // before the task is created.
        mCreateAlbumNameString = mCreateAlbumNameEditText.getText().toString();
        mCreateAlbumDescriptionString = mCreateAlbumDescriptionEditText.getText().toString();
        mCreateAlbumPriceString = mCreateAlbumPriceEditText.getText().toString();
        mCreateAlbumPlaceString = mCreateAlbumPlaceEditText.getText().toString();
        mCreateAlbumCityString = mCreateAlbumCityEditText.getText().toString();

        if (TextUtils.isEmpty(mCreateAlbumNameString)) {

            cancel = true;

            mCreateAlbumNameTextInputLayout.setError(getString(R.string.error_field_required));
            focusView = mCreateAlbumNameEditText;

        } else if (TextUtils.isEmpty(mCreateAlbumDescriptionString)) {

            cancel = true;

            mCreateAlbumDescriptionTextInputLayout
                    .setError(getString(R.string.error_field_required));
            focusView = mCreateAlbumDescriptionEditText;

        } else if (TextUtils.isEmpty(mCreateAlbumPriceString) && mIsPaidAlbum) {

            cancel = true;

            mCreateAlbumPriceTextInputLayout
                    .setError(getString(R.string.error_field_required));
            focusView = mCreateAlbumPriceEditText;

        } else if (TextUtils.isEmpty(mTypesOfAlbum)) {

            // Type and subscription errors leave focusView null, so no field gets focus and the
            // form does not scroll.
            cancel = true;
            Snackbar.make(mParentView,
                    getString(R.string.error_invalid_album_type), Snackbar.LENGTH_LONG).show();


        } else if (TextUtils.isEmpty(mAlbumSubscriptionMethod)) {

            cancel = true;
            Snackbar.make(mParentView,
                    getString(R.string.error_invalid_subscription_method), Snackbar.LENGTH_LONG).show();


        }

        if (cancel) {

            if (focusView != null) {

                focusView.requestFocus();
                // Scrolls to the field's top inside the scroll view so the field carrying the
                // error is on screen.
                mNestedScrollView.smoothScrollTo(0, focusView.getTop());
            }

        } else {

            // The keyboard is hidden only when some view has focus, since its window token is
            // needed to hide it.
            if (getCurrentFocus() != null) {

                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Without a connection nothing is sent and the form stays as it is, so the member can
            // retry after reconnecting.
            if (InternetConnection.checkConnection(mContext)) {

                createAlbumTask = new CreateAlbumTask();
                createAlbumTask.execute();

            } else {

                ObdaRen.noInternetSnackBar(this, mParentView);
            }
        }
    }


    // //////////////////////////////////  AsyncTasks /////////////////////////////////////////////

    /* AsyncTask to create new Album */
    private class CreateAlbumTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * These initialisers run on the UI thread when validateAlbum constructs the task, so the
         * token and member id are read once per request.
         */
        String mAccessToken = MemberPreference.getAccessToken(mContext);
        /**
         * A member id of 0 is taken as no logged-in member, and the request is skipped.
         */
        int mMemberId = MemberPreference.getMemberId(mContext);
        String errorMessage;
        ProgressDialog progressDialog;
        int mAlbumId;


        @Override
        protected Integer doInBackground(Void... voids) {

            // 1 : Success    0 : Exception    -1 : Request Failed / Token Expired
            int state = Fields.FLAG_ERROR_OTHER;

            AppLog.showLogI("Daily Studio", mMemberId + " : " + mCreateAlbumNameString + " : " + mCreateAlbumDescriptionString + " : " + mCreateAlbumPlaceString + " : " + mCreateAlbumCityString + " :  : " + mTypesOfAlbum + " : " + mAlbumSubscriptionMethod);

            // Skipping here yields the refresh-token flag, which sends the member back to the
            // login screen.
            if (mMemberId != 0) {

                JSONObject jsonObject =
                        JSONParser.createAlbum(String.valueOf(mMemberId), mAccessToken, mCreateAlbumNameString, mCreateAlbumDescriptionString, mCreateAlbumPriceString, mCreateAlbumPlaceString, mCreateAlbumCityString, String.valueOf(mCreateAlbumCountryId), mTypesOfAlbum.toLowerCase(), mAlbumSubscriptionMethod.toLowerCase());

                try {

                    if (jsonObject != null) {

                        AppLog.showLogI("Daily Studio", "Result : " + jsonObject);

                        // A reply with an "error" key is split into two cases. access_denied leads
                        // to a refresh-token login and one retry of the create request. Any other
                        // error is treated as an expired session.
                        if (jsonObject.has("error")) {

                            String error = jsonObject.getString("error");
                            String error_description;

                            // equals on the literal's receiver side needs error non-null;
                            // getString would already have thrown for a missing key.
                            if (!error.equals("access_denied")) {

                                error_description = jsonObject.getString("error_description");
                                errorMessage = error_description;
                                state = Fields.FLAG_ERROR_REFRESH_TOKEN;

                            } else {

                                String refreshToken = MemberPreference.getRefreshToken(mContext);
                                errorMessage = getString(R.string.string_error_unauthorized_request);
                                AppLog.showLogI("Daily Studio", "Requesting again with Refresh Token");

                                JSONObject anotherJsonObject =
                                        JSONParser.loginMemberWithRefreshToken(refreshToken
                                                , String.valueOf(mMemberId));

                                AppLog.showLogI("Daily Studio", "New JSON received : " + (anotherJsonObject != null));

                                if (anotherJsonObject != null) {

                                    if (anotherJsonObject.has("error")) {

                                        error_description = anotherJsonObject.getString("error_description");
                                        errorMessage = error_description;
                                        state = Fields.FLAG_ERROR_REFRESH_TOKEN;

                                    } else {

                                        // The new login reply replaces the stored member, and the
                                        // access token is read back from storage so the retry uses
                                        // the refreshed one.
                                        MemberPreference.saveMember(mContext, anotherJsonObject.toString());
                                        mAccessToken = MemberPreference.getAccessToken(mContext);
                                        AppLog.showLogI("Daily Studio", "Requesting Again with New Access Token");

                                        // This retry happens only once. An error, a null reply or
                                        // a result other than success ends with the refresh-token
                                        // flag, so the member logs in again.
                                        JSONObject albumJsonObject = JSONParser.createAlbum(String.valueOf(mMemberId),
                                                mAccessToken,
                                                mCreateAlbumNameString,
                                                mCreateAlbumDescriptionString,
                                                mCreateAlbumPriceString,
                                                mCreateAlbumPlaceString,
                                                mCreateAlbumCityString,
                                                String.valueOf(mCreateAlbumCountryId),
                                                mTypesOfAlbum.toLowerCase(),
                                                mAlbumSubscriptionMethod.toLowerCase());

                                        if (albumJsonObject != null) {

                                            if (albumJsonObject.has("error")) {

                                                state = Fields.FLAG_ERROR_REFRESH_TOKEN;

                                            } else {

                                                // A reply missing "result" or "id" throws
                                                // JSONException, which the catch below turns into
                                                // FLAG_ERROR_OTHER rather than a forced logout.
                                                String result = albumJsonObject.getString("result");

                                                if (result.equalsIgnoreCase("success")) {

                                                    state = Fields.FLAG_SUCCESS;

                                                    mAlbumId = albumJsonObject.getInt("id");

                                                } else {

                                                    state = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                                }
                                            }

                                        } else {

                                            state = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                        }

                                    }

                                } else {

                                    state = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                }
                            }
                        } else {

                            // Without an "error" key, only a result of "success" (any letter case)
                            // counts as created; any other value forces a new login.
                            String result = jsonObject.getString("result");

                            if (result.equalsIgnoreCase("success")) {

                                state = Fields.FLAG_SUCCESS;

                                mAlbumId = jsonObject.getInt("id");

                            } else {

                                state = Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }
                        }

                    } else {

                        // No reply at all counts as a general failure, and the member stays on the
                        // form.
                        state = Fields.FLAG_ERROR_OTHER;
                    }

                } catch (JSONException e) {

                    state = Fields.FLAG_ERROR_OTHER;
                    AppLog.showLogE("Daily Studio", "JSON Error : " + e.getLocalizedMessage());
                }

            } else {

                state = Fields.FLAG_ERROR_REFRESH_TOKEN;
            }

            return state;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CreateAlbumActivity.this);
            progressDialog.setMessage(getString(R.string.string_alert_title_creating_album));
            // Not cancelable, so the form cannot be sent again while a request is in flight; it is
            // dismissed in onPostExecute, or in onDestroy if the screen goes first.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Closed before any branch, so it also goes away after a general failure, when the
            // screen stays open.
            progressDialog.dismiss();

            if (integer == Fields.FLAG_SUCCESS) {

                Toast.makeText(mContext, "Album Created Successfully.", Toast.LENGTH_SHORT).show();
                // This application-wide flag is set only when an album was actually created.
                ObdaRen.isAlbumCreated = true;
                // finish only schedules the close, so the startActivity call after it still opens
                // the album screen, and Back from there does not return to this form.
                finish();
                Intent intent = new Intent(CreateAlbumActivity.this, AlbumPhotoDetailsActivity.class);
                // Passes the id read from the reply's "id" key under the "album" extra.
                intent.putExtra("album", mAlbumId);
                startActivity(intent);

            } else if (integer == Fields.FLAG_ERROR_REFRESH_TOKEN) {

                Toast.makeText(mContext, getString(R.string.string_login_again_message), Toast.LENGTH_SHORT).show();
                // Stored member data is wiped before the login screen opens, so the next login
                // starts from an empty preference store.
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(CreateAlbumActivity.this, LoginActivity.class));

            } else if (integer == Fields.FLAG_ERROR_OTHER) {

                // The form is kept open with its input, so the member can press the button again.
                Toast.makeText(mContext, getString(R.string.string_something_went_wrong), Toast.LENGTH_LONG).show();
            }
        }
    }


    /* AsyncTask To Get Countries */
    private class GetCountriesTask extends AsyncTask<Void, Integer, Integer> {

        String errorMessage;
        JSONArray countries;

        @Override
        protected Integer doInBackground(Void... voids) {

            // 1 : Success    0 : Failed
            int state;

            AppLog.showLogI("Daily Studio", "Current Time : " + System.currentTimeMillis());

            // The token is read but not used here; the countries request itself is sent without
            // it.
            MemberPreference.getAccessToken(mContext);
            // The member id is needed only if the server answers access_denied and a refresh-token
            // login is tried.
            int memberId = MemberPreference.getMemberId(mContext);

            JSONObject jsonObject = JSONParser.getCountries();

            try {

                if (jsonObject != null) {

                    AppLog.showLogI("Daily Studio", "Result : " + jsonObject);

                    if (jsonObject.has("error")) {

                        String error = jsonObject.getString("error");
                        String error_description;

                        // Every error branch here ends with FLAG_ERROR_OTHER, so an auth problem
                        // never forces a logout from this screen; only the heading entry is shown.
                        if (!error.equals("access_denied")) {

                            error_description = jsonObject.getString("error_description");
                            errorMessage = error_description;
                            state = Fields.FLAG_ERROR_OTHER;

                        } else {

                            String refreshToken = MemberPreference.getRefreshToken(mContext);
                            errorMessage = getString(R.string.string_error_unauthorized_request);
                            AppLog.showLogI("Daily Studio", "Requesting again with Refresh Token");

                            JSONObject anotherJsonObject =
                                    JSONParser.loginMemberWithRefreshToken(refreshToken, String.valueOf(memberId));

                            AppLog.showLogI("Daily Studio", "New JSON received : " + (anotherJsonObject != null));
                            state = Fields.FLAG_ERROR_OTHER;

                            if (anotherJsonObject != null) {

                                if (anotherJsonObject.has("error")) {

                                    error_description = anotherJsonObject.getString("error_description");
                                    errorMessage = error_description;
                                    state = Fields.FLAG_ERROR_OTHER;

                                } else {

                                    // A refreshed login is saved for later requests, but the
                                    // countries are not asked for again, so this run still ends
                                    // without countries.
                                    AppLog.showLogI("Daily Studio",
                                            "Member Pref with refresh Token Saved ... "
                                                    + MemberPreference.saveMember(mContext, anotherJsonObject.toString()));
                                    state = Fields.FLAG_ERROR_OTHER;
                                }
                            }
                        }

                    } else {

                        state = Fields.FLAG_ERROR_OTHER;
                        // A missing "result" or "data" key throws and is caught below as a general
                        // failure.
                        boolean result = jsonObject.getString("result").equalsIgnoreCase("success");

                        if (result) {

                            // Kept for onPostExecute, which fills the adapter's list on the UI
                            // thread.
                            countries = jsonObject.getJSONArray("data");
                            state = Fields.FLAG_SUCCESS;
                        }
                    }

                } else {

                    state = Fields.FLAG_ERROR_OTHER;
                }

            } catch (Exception e) {

                AppLog.showLogI("Daily Studio", "Exception " + e.getLocalizedMessage());
                state = Fields.FLAG_ERROR_OTHER;
            }
            return state;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppLog.showLogI("Daily Studio", "Cancelled");
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Notified whatever the state, so the spinner shows the countries, or just the
            // heading entry after a failure.
            if (integer == Fields.FLAG_SUCCESS) {
                // Parsing runs here on the UI thread because it changes the list that the
                // spinner's adapter reads.
                parseCountries(countries);
            }
            countriesArrayAdapter.notifyDataSetChanged();
        }
    }

    // //////////////////////////////////  AsyncTasks /////////////////////////////////////////////


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_album);
        // The application context is stored for adapters, preferences, Toasts and connection
        // checks. The dialog in CreateAlbumTask uses the activity instead, because a dialog needs
        // an activity window.
        mContext = getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Calling To Find Views by their Ids
        findViews();

        // The adapter has to exist before getCountries, whose offline branch notifies it.
        countriesArrayAdapter = new CountriesAdapter(mContext, mCountriesList);
        mCreateAlbumCountrySpinner.setAdapter(countriesArrayAdapter);
        getCountries();

        // Shows the heading entry right away, while the download may still be running.
        countriesArrayAdapter.notifyDataSetChanged();

        // If a view already has focus, its keyboard is hidden so the form opens without one
        // covering it.
        if (getCurrentFocus() != null) {

            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppLog.showLogI("Daily Studio", "Cancelling : "
                + (getCountriesTask != null ? getCountriesTask.getStatus() : null));

        // A download still running is interrupted with cancel(true), so neither onPostExecute nor
        // the adapter update runs after the screen is gone.
        if (getCountriesTask != null &&
                getCountriesTask.getStatus() != AsyncTask.Status.FINISHED) {
            getCountriesTask.cancel(true);
        }

        // A create request already sent is let finish, but its result no longer reaches this
        // screen, and its dialog is closed with the window.
        if (createAlbumTask != null) {
            createAlbumTask.cancel(false);
            // The dialog reference is read from the task; it is set in onPreExecute, which has run
            // by the time a task started from validateAlbum exists here.
            if (createAlbumTask.progressDialog != null) {
                createAlbumTask.progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        switch (mItem.getItemId()) {
            // The toolbar's up arrow closes this form without saving anything, and the event is
            // still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(mItem);
    }
}
