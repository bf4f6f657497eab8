/*
 * Shows the signed-in member's profile: a collapsing toolbar titled with the stored member name, a
 * round profile image, two tabbed timeline fragments, and a menu for closing, editing the profile
 * or changing the password. The change-password dialog checks its three fields on the UI thread,
 * then runs ChangePasswordTask. That task calls the server, retries once with a fresh access token
 * after an access_denied error, and returns one of the Fields status flags. The dialog's progress
 * bar and two card views are kept in activity fields so the task can reach them. The task's
 * callbacks use whatever those fields hold when they run, which is the views of the most recently
 * opened dialog.
 */
package com.obdaren.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.fragments.profile.ProfileAlbumTimelineMainFragment;
import com.obdaren.fragments.profile.ProfilePhotoTimelineMainFragment;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.CircleTransform;
import com.obdaren.utils.InternetConnection;
import com.obdaren.utils.ValidateMe;
import com.obdaren.variable.Fields;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {

    /**
     * Application context, used for preference reads, connection checks and Picasso; the dialog,
     * the keyboard service lookup and the intents use the activity itself.
     */
    private Context mContext;
    private final String TAG = this.getClass().getSimpleName();

    private Adapter adapter;
    CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Assigned in changePassword and shown or hidden by ChangePasswordTask, so it stays null until
     * the dialog has been opened once.
     */
    private ProgressBar dProgressBar;
    /**
     * The parent card holds the password form and the sub card holds the result; changePassword
     * shows the parent, and the task's onPostExecute swaps them.
     */
    private CardView mParentCardView;
    private CardView mSubCardView;
    private ImageView mProfileImage;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        AppLog.showLogI(TAG, "onCreate");

        mContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing);
        collapsingToolbarLayout.setCollapsedTitleTypeface(ObdaRen.getTitleFont(this));
        collapsingToolbarLayout.setExpandedTitleTypeface(ObdaRen.getTitleFont(this));

        // Only looked up here; its picture and the toolbar title are loaded in onResume, so they
        // are refreshed each time the activity comes back to the front, for example after
        // ShowProfileActivity closes.
        mProfileImage = (ImageView) findViewById(R.id.profile_album_image);

        setupViewPager();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    /**
     * Builds a new dialog on each call from the menu and rebinds the shared progress bar and card
     * fields to it; setCancelable(true) lets the back key close it, and the OK button on the
     * result card dismisses it.
     */
    private void changePassword() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_change_password);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Makes the dialog fill the window's height; the width stays as the dialog's theme sets
        // it.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        mParentCardView = (CardView) dialog.findViewById(R.id.change_password_parent_card_view);
        mParentCardView.setVisibility(View.VISIBLE);
        mSubCardView = (CardView) dialog.findViewById(R.id.change_password_sub_card_view);
        mSubCardView.setVisibility(View.GONE);

        final TextInputLayout dOldPasswordTextInputLayout =
                (TextInputLayout) dialog.findViewById(R.id.change_password_old_text_input_layout);
        final TextInputLayout dNewPasswordTextInputLayout =
                (TextInputLayout) dialog.findViewById(R.id.change_password_new_text_input_layout);
        final TextInputLayout dConfirmPasswordTextInputLayout =
                (TextInputLayout) dialog.findViewById(R.id.change_password_confirm_text_input_layout);

        final EditText dOldPasswordEditText =
                (EditText) dialog.findViewById(R.id.change_password_old_password_edittext);
        final EditText dNewPasswordEditText =
                (EditText) dialog.findViewById(R.id.change_password_new_password_edittext);
        final EditText dConfirmPasswordEditText =
                (EditText) dialog.findViewById(R.id.change_password_confirm_password_edittext);

        // Stored in a field rather than a local because ChangePasswordTask shows it before the
        // request and hides it afterwards.
        dProgressBar = (ProgressBar) dialog.findViewById(R.id.change_password_progressbar);
        final Button dSubmitButton = (Button) dialog.findViewById(R.id.change_password_button);
        final TextView statusMessage = (TextView) dialog.findViewById(R.id.change_password_success);
        final TextView statusHeading = (TextView) dialog.findViewById(R.id.change_password_heading);
        final Button okButton = (Button) dialog.findViewById(R.id.change_password_ok_button);

        dSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard, using the submit button's window token, before the
                // fields are checked.
                InputMethodManager imm = (InputMethodManager) UserProfileActivity.this.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                //hiding the keypad
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                String oldPassword =
                        dOldPasswordEditText.
                        getText().toString();
                String newPassword =
                        dNewPasswordEditText.
                        getText().
                        toString();

                String confirmPassword =
                        dConfirmPasswordEditText.
                        getText().
                        toString();

                // Checks run in order and stop at the first failure: empty old, empty new, empty
                // confirm, then a mismatch judged by ValidateMe. Each failure puts the error on
                // that field's layout and moves focus there. Example: old filled, new "abc",
                // confirm empty fails at the third check, so the match test never runs.
                if (oldPassword.equals("")) {
                    dOldPasswordTextInputLayout.setError(getResources().getString(R.string.error_field_required));
                    dOldPasswordEditText.requestFocus();
                } else if (TextUtils.isEmpty(newPassword)) {
                    dNewPasswordTextInputLayout.setError(getResources().getString(R.string.error_field_required));
                    dNewPasswordEditText.requestFocus();
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    dConfirmPasswordTextInputLayout.setError(getResources().getString(R.string.error_field_required));
                    dConfirmPasswordEditText.requestFocus();
                } else if (!ValidateMe.isConfirmPasswordValid(newPassword, confirmPassword)) {
                    dConfirmPasswordTextInputLayout.setError(getResources().getString(R.string.error_incorrect_confirm_password));
                    dConfirmPasswordEditText.requestFocus();
                } else {
                    // With no connection a centred toast is shown, no task starts, and the submit
                    // button stays enabled.
                    if(InternetConnection.checkConnection(mContext)) {
                        // Disabled before the task starts so further taps cannot send more
                        // requests; afterwards onPostExecute hides the form card, so nothing
                        // enables it again.
                        dSubmitButton.setEnabled(false);
                        // Argument order matters: the task reads the old password as strings[0]
                        // and the new one as strings[1].
                        new ChangePasswordTask(statusMessage, statusHeading).execute(oldPassword, newPassword);
                    } else {
                        ObdaRen.toastCenter(UserProfileActivity.this,
                                getResources().getString(R.string.string_internet_connection_message));
                    }
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates both timeline fragments up front and hands them to the pager; setupWithViewPager
     * then builds the tabs from the adapter's page titles, "Albums" first and "Photos" second.
     */
    private void setupViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        if (viewPager != null) {
            adapter = new Adapter(getSupportFragmentManager());
            adapter.addFragment(new ProfileAlbumTimelineMainFragment(), "Albums");
            adapter.addFragment(new ProfilePhotoTimelineMainFragment(), "Photos");
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.showLogI(TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each recognised item runs its action, and every item, recognised or not, still falls
        // through to super, whose return value is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_edit_profile:
                startActivity(new Intent(this, ShowProfileActivity.class));
                break;
            case R.id.menu_change_password:
                changePassword();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.showLogI(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.showLogI(TAG, "onRestart");

    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.showLogI(TAG, "onResume");

        // Reloaded on every resume so a name saved elsewhere appears when the user returns.
        collapsingToolbarLayout.setTitle(MemberPreference.getMemberName(mContext));

        String imageURL = null;

        // An empty stored URL is turned into null, so a missing URL and an empty one both reach
        // Picasso as null.
        if(MemberPreference.getMemberImageURL(mContext) != null && !MemberPreference.getMemberImageURL(mContext).equals("")) {
            imageURL = MemberPreference.getMemberImageURL(mContext);
        }

        AppLog.showLogI(TAG, "member Image : "+imageURL);

        Picasso.with(mContext).load(imageURL).placeholder(R.drawable.upload_image_placeholder).transform(new CircleTransform()).into(mProfileImage);

    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.showLogI(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.showLogI(TAG, "onStop");
    }

    /**
     * Sends the change-password request off the UI thread and reports a Fields flag. message
     * starts as a generic text and is replaced only by a server message after a success or a
     * pass_not_match_error result.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, Integer> {

        String memberId;
        String accessToken;
        String message;
        TextView statusMessage;
        TextView statusHeading;

        public ChangePasswordTask(TextView statusMessageTextView, TextView statusHeadingTextView) {
            statusMessage = statusMessageTextView;
            statusHeading = statusHeadingTextView;
            // The member id and access token are read on the UI thread when the task is built; the
            // token is read again in doInBackground after a refresh login.
            memberId = Integer.toString(MemberPreference.getMemberId(mContext));
            accessToken = MemberPreference.getAccessToken(mContext);
            message = "Something went wrong";
        }

        @Override
        protected Integer doInBackground(String... strings) {

            // Starts as FLAG_ERROR_OTHER, so every case not matched below ends with that flag: a
            // null response, an error other than access_denied, a pass_not_match_error result, an
            // unknown result or a JSON error.
            int status = Fields.FLAG_ERROR_OTHER;
            JSONObject resetPasswordResponse =
                    JSONParser.resetPassword(accessToken, strings[0], strings[1], memberId);

            if (resetPasswordResponse != null) {
                AppLog.showLogI(TAG, "res : " + resetPasswordResponse);
                try {
                    if (resetPasswordResponse.has("error")) {
                        /**
                         * If Access Token Expires
                         */
                        if (resetPasswordResponse.getString("error").equalsIgnoreCase("access_denied")) {
                            status = Fields.FLAG_ERROR_OTHER;
                            // Worked path: the first reset returns error access_denied; the
                            // refresh login succeeds and is saved; the token is read again and the
                            // reset is retried once. A retry result of success gives FLAG_SUCCESS
                            // with the server's message, and a second access_denied gives
                            // FLAG_ERROR_REFRESH_TOKEN.
                            String refreshToken = MemberPreference.getRefreshToken(mContext);
                            /**
                             * Logging with Refresh Token
                             */
                            JSONObject loginResponseWithRefreshToken =
                                    JSONParser.loginMemberWithRefreshToken(refreshToken, memberId);

                            if (loginResponseWithRefreshToken != null) {
                                if (loginResponseWithRefreshToken.has("error")) {
                                    /**
                                     * If Refresh Token also Expires
                                     */
                                    if (loginResponseWithRefreshToken.getString("error")
                                            .equalsIgnoreCase("access_denied")) {
                                        // This flag makes onPostExecute clear the stored member
                                        // data and open the login screen.
                                        status = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    }
                                } else {

                                    // Stores the whole refresh-login response; its boolean is only
                                    // logged, and the retry uses the token read back through
                                    // getAccessToken on the next lines.
                                    boolean saveMember = MemberPreference.saveMember(mContext, loginResponseWithRefreshToken.toString());

                                    AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + saveMember);

                                    accessToken = MemberPreference.getAccessToken(mContext);

                                    JSONObject resetPasswordResponseAfterRefresh =
                                            JSONParser.resetPassword(accessToken, strings[0], strings[1], memberId);

                                    if (resetPasswordResponseAfterRefresh != null) {
                                        if (resetPasswordResponseAfterRefresh.has("error")) {

                                            if (resetPasswordResponseAfterRefresh.getString("error")
                                                    .equalsIgnoreCase("access_denied")) {
                                                status = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                            }

                                        } else if (resetPasswordResponseAfterRefresh.has("result")) {

                                            if (resetPasswordResponseAfterRefresh.getString("result").equalsIgnoreCase("success")) {

                                                status = Fields.FLAG_SUCCESS;
                                                message = resetPasswordResponseAfterRefresh.getString("message");

                                            } else if (resetPasswordResponseAfterRefresh.getString("result").equalsIgnoreCase("pass_not_match_error")) {
                                                // The status stays FLAG_ERROR_OTHER, so the user
                                                // sees the "Error" heading with the server's
                                                // mismatch message.
                                                message = resetPasswordResponseAfterRefresh.getString("message");
                                            } else {
                                                status = Fields.FLAG_ERROR_OTHER;
                                            }

                                        }
                                    }
                                }
                            } else {
                                status = Fields.FLAG_ERROR_OTHER;
                            }
                        }
                    } else if (resetPasswordResponse.has("result")) {
                        /**
                         * If Access Token is Valid
                         */
                        if (resetPasswordResponse.getString("result").equalsIgnoreCase("success")) {
                            status = Fields.FLAG_SUCCESS;
                            message = resetPasswordResponse.getString("message");
                        } else if (resetPasswordResponse.getString("result").equalsIgnoreCase("pass_not_match_error")) {
                            message = resetPasswordResponse.getString("message");
                        }
                    } else {
                        status = Fields.FLAG_ERROR_OTHER;
                    }
                } catch (JSONException e) {
                    // A missing key also ends here. For example, a success result without a
                    // message key has already set FLAG_SUCCESS, but this catch resets it to
                    // FLAG_ERROR_OTHER and message keeps its generic text.
                    AppLog.showLogI(TAG, "JSON Error : " + e.getMessage());
                    status = Fields.FLAG_ERROR_OTHER;
                }
            } else {
                status = Fields.FLAG_ERROR_OTHER;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Runs on the UI thread. The card swap and message at the end run for every status,
            // including after finish() on the refresh-token path.
            dProgressBar.setVisibility(View.GONE);

            if(status == Fields.FLAG_SUCCESS) {
                statusHeading.setText(getResources().getString(R.string.password_changed_string));
            } else if(status == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                // Expired refresh token: stored member data is cleared, this activity is finished
                // and the login screen is opened.
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(UserProfileActivity.this, LoginActivity.class));
            } else {
                // Covers FLAG_ERROR_OTHER, which includes a password mismatch; statusMessage below
                // then shows either the server's text or the generic message.
                statusHeading.setText("Error");
            }

            mParentCardView.setVisibility(View.GONE);
            mSubCardView.setVisibility(View.VISIBLE);
            statusMessage.setText(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dProgressBar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment appends to together, so
     * index i of each list belongs to the same tab. getCount follows the fragment list, and a
     * position past the end throws IndexOutOfBoundsException. Being static, it holds no reference
     * to the activity.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
