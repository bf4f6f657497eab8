package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.database.ContactDatabaseHelper;
import com.obdaren.helper.ContactHelper;
import com.obdaren.helper.SendContactApiResponse;
import com.obdaren.helper.SendContactAsyncTask;
import com.obdaren.model.Contacts;
import com.obdaren.parser.JSONParser;
import com.obdaren.permission.PermissionsActivity;
import com.obdaren.permission.PermissionsChecker;
import com.obdaren.preference.MemberPreference;
import com.obdaren.preference.ScreenPreference;
import com.obdaren.utils.AlertDialogManager;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberVerificationActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    View parentView;
    EditText confirmCodeEditText;
    TextInputLayout confirmCodeTextInputLayout;
    CheckBox licenseAgreementCheckBox;
    Button sendVerificationCodeButton;
    TextView resendLinkTextView, agreementLinkTextView;
    Context context;

    ProgressDialog progressDialog;

    private String confirmationCode;

    private int memberId;
    private String accessToken;

    private ContactDatabaseHelper dbHelper;
    /**
     * allContacts holds every phone row, sendContactArray holds id/number copies for the request,
     * and availableArrayList holds the server's matches.
     */
    private ArrayList<Contacts> allContacts, sendContactArray, availableArrayList;
    private JsonArray allFieldJsonArray, limitedFieldJsonArray;
    JsonObject contactObj;

    private void bindData() {

        parentView = (View) findViewById(R.id.member_verification_parent_layout);

        confirmCodeEditText = (EditText) findViewById(R.id.confirmation_code_edittext);
        confirmCodeTextInputLayout = (TextInputLayout) findViewById(R.id.confirmation_code_text_input_layout);

        licenseAgreementCheckBox = (CheckBox) findViewById(R.id.confirm_code_agreement_check_box);
        sendVerificationCodeButton = (Button) findViewById(R.id.confirm_code_confirm_button);

        resendLinkTextView = (TextView) findViewById(R.id.confirm_code_resend_link_text_view);
        resendLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resending needs the network, so a missing connection only shows the no-internet
                // snackbar.
                if (InternetConnection.checkConnection(context))
                    new ResendVerificationCode().execute();
                else
                    ObdaRen.noInternetSnackBar(MemberVerificationActivity.this, parentView);
            }

        });

        agreementLinkTextView = (TextView) findViewById(R.id.confirm_code_agreement_link);
        agreementLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MemberVerificationActivity.this, UserLicenseAgreementActivity.class));
            }
        });

        sendVerificationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateVerificationCode();
            }
        });

    }


    /**
     * Request code 0 is used for every permission request from this screen.
     */
    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(this, 0, permission);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && !new PermissionsChecker(context).lacksPermissions(ObdaRen.PERMISSIONS_READ_CONTACT))
            new MemberVerify().execute();
    }

    /**
     * Checks run in this order: empty code, then the agreement box, then connectivity, then
     * permissions. Only the first failing check is reported.
     */
    private void validateVerificationCode() {
        confirmationCode = confirmCodeEditText.getText().toString();

        // Shows the error on the TextInputLayout and moves focus to the empty field.
        if (TextUtils.isEmpty(confirmationCode)) {
            confirmCodeTextInputLayout.setError(getString(R.string.error_field_required));
            confirmCodeEditText.requestFocus();
        } else if (!licenseAgreementCheckBox.isChecked()) {
            Snackbar.make(parentView, getString(R.string.string_confirm_licence), Snackbar.LENGTH_LONG).show();
        }
        else {
            if (InternetConnection.checkConnection(context)) {

                PermissionsChecker checker = new PermissionsChecker(context);
                // When contacts permission is already granted, verification starts at once;
                // otherwise onActivityResult starts it once the permission has been granted.
                if (checker.lacksPermissions(ObdaRen.PERMISSIONS_READ_CONTACT)) {
                    startPermissionsActivity(ObdaRen.PERMISSIONS_READ_CONTACT);
                    if (checker.lacksPermissions(ObdaRen.PERMISSIONS_READ_STORAGE)) {
                        startPermissionsActivity(ObdaRen.PERMISSIONS_READ_STORAGE);
                    }
                } else {
                    new MemberVerify().execute();
                }
            } else
                ObdaRen.noInternetSnackBar(MemberVerificationActivity.this, parentView);

        }
    }


    /**
     * Reports 1 for success, -1 when the refresh token is rejected, and 0 for anything else: no
     * response, a JSON error, an error other than access_denied, or a result that is not
     * "success". On access_denied it refreshes the login once and retries the request once.
     */
    private class MemberVerify extends AsyncTask<String, Void, Integer> {

        /**
         * This String shadows the activity's int memberId, so inside this task memberId means the
         * value read from MemberPreference.
         */
        String memberId = String.valueOf(MemberPreference.getMemberId(context));
        String errorMessage = getString(R.string.string_something_went_wrong);
        /**
         * This field shadows the activity's progressDialog, so onPreExecute shows a dialog the
         * activity field never points to.
         */
        ProgressDialog progressDialog;

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = Fields.FLAG_ERROR_OTHER;

            JSONObject memberResponse = JSONParser.memberVerify(confirmationCode, String.valueOf(memberId), accessToken);
            if (memberResponse != null) {
                try {
                    if (memberResponse.has("error")) {
                        String error = memberResponse.getString("error");
                        if (error.equalsIgnoreCase("access_denied")) {

                            // Exchanges the stored refresh token for a new login; the response is
                            // saved whole as the member record.
                            JSONObject loginResponse = JSONParser.loginMemberWithRefreshToken(MemberPreference.getRefreshToken(context), memberId);

                            if (loginResponse == null) return result = Fields.FLAG_ERROR_OTHER; //Server error
                            else if (loginResponse.has("error")) {

                                // An error other than access_denied drops out of this block and
                                // returns 0.
                                if (loginResponse.getString("error").equalsIgnoreCase("access_denied"))
                                    return result = Fields.FLAG_ERROR_REFRESH_TOKEN; //Refresh token invalid

                            } else {
                                boolean status = MemberPreference.saveMember(context, loginResponse.toString());
                                AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + status);
                                // The refreshed token goes into the activity field, so the retry
                                // below and any later task use it.
                                accessToken = MemberPreference.getAccessToken(context);

                                memberResponse = JSONParser.memberVerify(confirmationCode, String.valueOf(memberId), accessToken);

                                if (memberResponse == null) return result = Fields.FLAG_ERROR_OTHER; //Server error
                                else if (memberResponse.has("error")) {
                                    if (memberResponse.getString("error").equalsIgnoreCase("access_denied"))
                                        return result = Fields.FLAG_ERROR_REFRESH_TOKEN; //invalid Access Token even after using refresh token
                                } else if (memberResponse.has("result")) {
                                    String verifyResult = memberResponse.getString("result");
                                    if (verifyResult.equalsIgnoreCase("success")) {
                                        errorMessage = memberResponse.getString("message");
                                        return result = Fields.FLAG_SUCCESS; //Success
                                    }
                                }
                            }
                        }
                    } else if (memberResponse.has("result")) {
                        String verifyResult = memberResponse.getString("result");
                        if (verifyResult.equalsIgnoreCase("success")) {
                            errorMessage = memberResponse.getString("message");
                            return result = Fields.FLAG_SUCCESS; //Success
                        }

                    }
                } catch (JSONException je) {
                    AppLog.showLogI(TAG, "JSON Error : " + je.getMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MemberVerificationActivity.this);
            progressDialog.setTitle("Syncing...");
            progressDialog.setMessage("Wait while sync mobile contact with ObdaRen registered contact");
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only the -1 and 0 branches dismiss this task's dialog.
            if (result == Fields.FLAG_SUCCESS) {

                verifyContactTask();

            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                //Invalid refresh token...redirect to login
                MemberPreference.clearPreference(context);
                // finish() only marks the activity for closing, so the later calls in this method
                // still run.
                finish();

                progressDialog.dismiss();

                Intent intent = new Intent(MemberVerificationActivity.this, LoginActivity.class);

                startActivity(intent);

            } else {
                progressDialog.dismiss();
                AlertDialogManager.showAlertDialog(MemberVerificationActivity.this, getString(R.string.string_title_error_alert_dialog), errorMessage);
            }
        }
    }


    /**
     * Uses the same 1 / -1 / 0 result codes and single refresh-and-retry as MemberVerify, but
     * reads no message from the server.
     */
    private class ResendVerificationCode extends AsyncTask<String, Void, Integer> {

        String errorMessage = getString(R.string.string_something_went_wrong);
        String memberId = String.valueOf(MemberPreference.getMemberId(context));

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = Fields.FLAG_ERROR_OTHER;

            JSONObject memberResponse = JSONParser.resendVerificationCode(memberId, accessToken);
            if (memberResponse != null) {
                try {
                    if (memberResponse.has("error")) {
                        String error = memberResponse.getString("error");
                        if (error.equalsIgnoreCase("access_denied")) {

                            JSONObject loginResponse = JSONParser.loginMemberWithRefreshToken(MemberPreference.getRefreshToken(context), memberId);

                            if (loginResponse == null) return result = Fields.FLAG_ERROR_OTHER; //Server error
                            else if (loginResponse.has("error")) {

                                if (loginResponse.getString("error").equalsIgnoreCase("access_denied"))
                                    return result = Fields.FLAG_ERROR_REFRESH_TOKEN; //Refresh token invalid

                            } else {
                                boolean status = MemberPreference.saveMember(context, loginResponse.toString());
                                AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + status);
                                accessToken = MemberPreference.getAccessToken(context);

                                memberResponse = JSONParser.resendVerificationCode(memberId, accessToken);

                                if (memberResponse == null) return result = Fields.FLAG_ERROR_OTHER; //Server error
                                else if (memberResponse.has("error")) {
                                    if (memberResponse.getString("error").equalsIgnoreCase("access_denied"))
                                        return result = Fields.FLAG_ERROR_REFRESH_TOKEN; //invalid Access Token even after using refresh token
                                } else if (memberResponse.has("result")) {
                                    String verifyResult = memberResponse.getString("result");

                                    if (verifyResult.equalsIgnoreCase("success"))
                                        return result = Fields.FLAG_SUCCESS; //Success
                                }
                            }
                        }
                    } else if (memberResponse.has("result")) {
                        String verifyResult = memberResponse.getString("result");
                        if (verifyResult.equalsIgnoreCase("success")) {

                            return result = Fields.FLAG_SUCCESS; //Success
                        }

                    }

                } catch (JSONException je) {
                    AppLog.showLogI(TAG, "JSON Error : " + je.getMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This assigns the activity's progressDialog field, because this task declares none of
            // its own.
            progressDialog = new ProgressDialog(MemberVerificationActivity.this);
            progressDialog.setMessage(getString(R.string.string_resending_code));
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            if (progressDialog != null)
                progressDialog.dismiss();

            if (result == Fields.FLAG_SUCCESS) {
                AlertDialogManager.showAlertDialog(MemberVerificationActivity.this, getString(R.string.string_confirmation_code_sent_title), getString(R.string.string_confirmation_code_sent_message));

            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                //Invalid refresh token...redirect to login
                MemberPreference.clearPreference(context);
                finish();

                Intent intent = new Intent(MemberVerificationActivity.this, LoginActivity.class);

                startActivity(intent);

            } else
                AlertDialogManager.showAlertDialog(MemberVerificationActivity.this, getString(R.string.string_title_error_alert_dialog), errorMessage);
        }

    }


    /**
     * Rebuilds the local contact database from the phone book. Each phone row is stored, its id
     * and number are sent to the server, and rows the server recognises are updated. The method
     * then opens ProfileActivity.
     */
    private void verifyContactTask() {
        allContacts = new ArrayList<Contacts>();
        availableArrayList = new ArrayList<>();

        // The file is deleted before the helper is created, so the bulk insert starts from an
        // empty database and no rows from an earlier run remain.
        if (context.getDatabasePath("contact_demo.sqlite").exists())
            context.deleteDatabase("contact_demo.sqlite");


        dbHelper = new ContactDatabaseHelper(context);


        final ContentResolver cr = context.getContentResolver();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                Cursor contactGetCursor = ContactHelper.getContactByAccountType(cr);

                // A null or empty cursor skips the loop, so an empty list is inserted and sent.
                if (contactGetCursor != null && contactGetCursor.getCount() > 0) {

                    AppLog.showLogI(TAG, "phoneBookContactCursor Size : " + contactGetCursor.getCount());

                    if (contactGetCursor.moveToFirst()) {

                        do {
                            // Rows without a contact id are skipped.
                            final String contact_id = contactGetCursor.getString(contactGetCursor.getColumnIndex(ContactsContract.Contacts._ID));

                            if (contact_id != null) {

                                // There is one entry per phone row, so a contact with two numbers
                                // gives two Contacts with the same contact id but different _id
                                // values.
                                Cursor contactDetailsgetCursor = ContactHelper.getContactDetailsCursor(contact_id, cr);

                                if (contactDetailsgetCursor != null && contactDetailsgetCursor.getCount() > 0) {

                                    while (contactDetailsgetCursor.moveToNext()) {

                                        // This is the data-row id, not CONTACT_ID. It is the key
                                        // matched against the server's results in the update loop.
                                        final String _id = contactDetailsgetCursor.getString(contactDetailsgetCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                                        final String id = contactDetailsgetCursor.getString(contactDetailsgetCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        final String name = contactDetailsgetCursor.getString(contactDetailsgetCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        // All whitespace is removed before sending, e.g. "+1 555
                                        // 010 2030" becomes "+15550102030".
                                        final String number = contactDetailsgetCursor.getString(contactDetailsgetCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s", "");
                                        final String dataVersion = contactDetailsgetCursor.getString(contactDetailsgetCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA_VERSION));
                                        final String photoUri = contactDetailsgetCursor.getString(contactDetailsgetCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                        final String updateTime = contactDetailsgetCursor.getString(contactDetailsgetCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP));


                                        Contacts aContact = new Contacts();

                                        aContact.setId(_id);
                                        aContact.setContactId(id);
                                        aContact.setContactName(name);
                                        aContact.setContactNumber(number);
                                        aContact.setContactDataVersion(dataVersion);
                                        aContact.setContactPhotoUri(photoUri);
                                        aContact.setContactUpdateTime(updateTime);
                                        aContact.setContactIsChecked(false);

                                        allContacts.add(aContact);

                                        AppLog.showLogI(TAG, " Contact _ID  :  " + _id);
                                        AppLog.showLogI(TAG, " Contact ID  :  " + id);
                                        AppLog.showLogI(TAG, " Contact NAME :  " + name);
                                        AppLog.showLogI(TAG, " Contact :  " + number);
                                        AppLog.showLogI(TAG, " Contact last update :  " + updateTime);
                                        AppLog.showLogI(TAG, " Contact GetWayResult Version  :  " + dataVersion);
                                        AppLog.showLogI(TAG, " Contact last update :  " + updateTime);

                                        AppLog.showLogI(TAG, " -------------------------------------");

                                    }
                                    contactDetailsgetCursor.close();
                                }
                                // Closes the cursor when it was non-null but empty and so skipped
                                // the close above.
                                if (contactDetailsgetCursor != null && !contactDetailsgetCursor.isClosed())
                                    contactDetailsgetCursor.close();
                            }
                        } while (contactGetCursor.moveToNext());
                        contactGetCursor.close();
                    }
                }


                int allContactLength = allContacts.size();

                AppLog.showLogI(TAG, " All Phone Contacts " + allContactLength);

     /*  Whole contact  JSON ...  */

                allFieldJsonArray = new JsonArray();
                Gson allFieldGson = new GsonBuilder().create();
                // All fields of every Contacts are serialised for local storage, including the
                // isChecked flag set to false.
                allFieldJsonArray = allFieldGson.toJsonTree(allContacts).getAsJsonArray();

         /*   store the all contacts into sql       */


                dbHelper.bulkInsertContact(allFieldJsonArray);


     /*    * Contacts  JSON ...  *   */

                sendContactArray = new ArrayList<>();
                for (int i = 0; i < allContactLength; i++) {
                    Contacts localContact = allContacts.get(i);

                    // Only the id and number are copied. Fields left null are omitted from the
                    // JSON by Gson's default settings, so the request body is an object holding a
                    // "contacts" array of id/number pairs.
                    Contacts sendContact = new Contacts();
                    sendContact.setId(localContact.getId());
                    sendContact.setContactNumber(localContact.getContactNumber());
                    sendContactArray.add(sendContact);

                }


                limitedFieldJsonArray = new JsonArray();
                Gson limitedFieldGson = new GsonBuilder().create();
                limitedFieldJsonArray = limitedFieldGson.toJsonTree(sendContactArray).getAsJsonArray();

                contactObj = new JsonObject();
                contactObj.add("contacts", limitedFieldJsonArray);


                AppLog.showLogI(TAG, "Contacts JSON: " + contactObj.toString());

                // The server's matched contacts are appended to availableArrayList; a failed send
                // leaves it empty.
                new SendContactAsyncTask(MemberVerificationActivity.this, new SendContactApiResponse() {

                    @Override
                    public void sendContactApiResponseProcessing(ArrayList<Contacts> availableContactsArrayList, int result) {

                        availableArrayList.addAll(availableContactsArrayList);

                    }
                }, memberId, contactObj);

     /*    * Update  Contacts  *   */

                int availableLength = availableArrayList.size();

                // Matches each server contact to phone rows by _id. This is a nested scan over
                // every pair. Name, member id and photo come from the server, while update time
                // and data version are kept from the phone row.
                for (int i = 0; i < availableLength; i++) {
                    for (int k = 0; k < allContactLength; k++) {
                        if (allContacts.get(k).getId().equals(availableArrayList.get(i).getId())) {
                            Contacts allContactSearch = allContacts.get(k);

                            Contacts updateContact = new Contacts();
                            updateContact.setId(availableArrayList.get(i).getId());
                            updateContact.setContactName(availableArrayList.get(i).getContactName());
                            updateContact.setContactMemberId(availableArrayList.get(i).getContactMemberId());
                            updateContact.setContactPhotoUri(availableArrayList.get(i).getContactPhotoUri());
                            updateContact.setContactUpdateTime(allContactSearch.getContactUpdateTime());
                            updateContact.setContactDataVersion(allContactSearch.getContactDataVersion());

                            AppLog.showLogI(TAG, "member id : " + updateContact.getContactMemberId());
                            AppLog.showLogI(TAG, "index : " + k);

                            AppLog.showLogI(TAG, "First Updated..." + dbHelper.updateContact(updateContact));

                        }
                    }
                }

                // onPostExecute ignores this value.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // This dismisses whichever dialog the activity field holds.
                if (progressDialog != null)
                    progressDialog.dismiss();

                Intent intent = new Intent(MemberVerificationActivity.this, ProfileActivity.class);
                startActivity(intent);

                // commit() writes the current screen as "profile" synchronously before the
                // activity finishes.
                ScreenPreference.getScreenStatePrefForEdit(context).putString("current_screen", "profile").commit();
                finish();

            }

        }.execute();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_verification);

        // The application context is used for preferences, connectivity checks and the database.
        // Dialogs and intents use the activity itself.
        context = getApplicationContext();

        // memberId and accessToken are read once here. The tasks may later replace accessToken
        // after a token refresh.
        memberId = MemberPreference.getMemberId(context);
        accessToken = MemberPreference.getAccessToken(context);

        bindData();
    }


}
