/*
 * Shows a screen for a member who still has to verify the account, with two ways forward. A link
 * for members who already have a code opens MemberVerificationActivity and closes this screen. A
 * button asks the server to resend the code through ResendVerificationCode, which reads the member
 * id and access token from MemberPreference and shows a blocking progress dialog meanwhile. On
 * success it opens the same verification screen; otherwise it shows an error alert.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.AlertDialogManager;
import com.obdaren.utils.InternetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity {

	/**
	 * Context
	 */
	Context context;

	/**
	 * Buttons
	 */
	Button sendVerificationCodeButton;
	
	/**
	 * TextViews
	 */
	TextView verificationLinkTextView;

	/**
	 * This Method will bind all the elements
	 * from the xml file to java
	 */
	private void bindData() {
		verificationLinkTextView = (TextView) findViewById(R.id.verification_link_text_view);
		// The resource text is wrapped in an underline tag and parsed by Html.fromHtml, so the
		// text view is drawn underlined.
		verificationLinkTextView.setText(Html.fromHtml("<u>" + getResources().getString(R.string.string_verification_code_already_have) + "</u>"));

		verificationLinkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent	=	new Intent(VerificationActivity.this, MemberVerificationActivity.class);
				startActivity(intent);
				finish();
			}
		});

		sendVerificationCodeButton = (Button) findViewById(R.id.verification_send_confirm_code_button);

		sendVerificationCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, no request is sent and a snackbar is shown on the parent layout
				// instead.
				if(InternetConnection.checkConnection(context)) {
					new ResendVerificationCode().execute();
				} else {
					/**
					 * Show Snack Bar No Internet
					 */
					ObdaRen.noInternetSnackBar(VerificationActivity.this, findViewById(R.id.verification_parent_layout));
				}
			}
		});


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);

        /**
         * Initializing Context
         */
		context = getApplicationContext();
        /**
         * Binding Data
         */
        bindData();
	}

	private class ResendVerificationCode extends AsyncTask<String, Void, Boolean> {

		ProgressDialog progressDialog;
        String errorMessage;

		@Override
		protected Boolean doInBackground(String... params) {

			boolean resendVerificationCode = false;
			int memberId = MemberPreference.getMemberId(context);
			String accessToken = MemberPreference.getAccessToken(context);

			JSONObject response = JSONParser.resendVerificationCode(String.valueOf(memberId), accessToken);

			if (response != null) {

				try {

					// Only a result equal to "error", ignoring case, counts as failure, and it
					// takes the server's message; any other result value counts as success. A
					// missing result key throws JSONException and returns false with errorMessage
					// still null, as a null response does.
					if (response.getString("result").equalsIgnoreCase("error")) {
                        errorMessage = response.getString("message");
					} else {
						resendVerificationCode = true;
					}

				} catch (JSONException e) {
					AppLog.showLogE("Daily Studio", "Error Resending : " + e.getLocalizedMessage());
				}
			}
			return resendVerificationCode;
		}

		@Override
		protected void onPostExecute(Boolean resendVerificationCode) {
			super.onPostExecute(resendVerificationCode);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (resendVerificationCode) {
				Intent intent = new Intent(VerificationActivity.this, MemberVerificationActivity.class);
				startActivity(intent);
				finish();
			} else {
                // errorMessage holds the server's text only when the result was "error"; in every
                // other failure it is still null.
                AlertDialogManager.showAlertDialog(VerificationActivity.this, "Error", errorMessage);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VerificationActivity.this);
			progressDialog.setMessage("Resending Code...");
			// Not cancellable, so the user cannot dismiss it while the request runs; onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
