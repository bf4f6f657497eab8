/*
 * Displays the user license agreement layout and keeps the application context in a field; the
 * screen has no other logic.
 */
package com.obdaren.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obdaren.R;

public class UserLicenseAgreementActivity extends AppCompatActivity  {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_license_agreement);
        context = getApplicationContext();

    }
}
