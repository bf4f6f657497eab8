/*
 * Runs one runtime-permission request on behalf of another activity and reports the outcome
 * through the activity result. A caller passes its own request code and the permissions to
 * startActivityForResult. It then reads RESULT_OK or PERMISSIONS_DENIED in its onActivityResult.
 * The screen sets no layout.
 */
package com.obdaren.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the permissions passed in EXTRA_PERMISSIONS and finishes with RESULT_OK when all are
 * granted, PERMISSIONS_DENIED otherwise.
 */
public class PermissionsActivity extends AppCompatActivity {

    /**
     * The value 1 differs from both RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int PERMISSIONS_DENIED = 1;

    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.obdaren.permission.EXTRA_PERMISSIONS";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated screen does not ask again while the first request
        // is still pending.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts false for a foreign request code or an empty result, and any denial clears it:
        // [GRANTED, DENIED] gives PERMISSIONS_DENIED.
        boolean granted = requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        setResult(granted ? RESULT_OK : PERMISSIONS_DENIED);
        finish();
    }
}
