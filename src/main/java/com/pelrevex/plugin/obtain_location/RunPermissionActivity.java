/*
 * Shows no screen of its own. onCreate asks for all three location permissions at once as soon as
 * any one is missing, and the answer arrives in onRequestPermissionsResult, which sets the result
 * and finishes. When all three are already held, it finishes at once with RESULT_OK.
 */
package com.pelrevex.plugin.obtain_location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * 定位权限授权页面《原生页面》: asks for the location permissions that are missing, then finishes
 * with RESULT_OK when all are granted and RESULT_CANCELED otherwise. The system's permission
 * dialog is its screen.
 */
public class RunPermissionActivity extends Activity {

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole set is asked for, with the module's request code, and the return keeps
                // the activity open for the answer.
                ActivityCompat.requestPermissions(this, PERMISSIONS, LocationModule.REQUEST_CODE);
                return;
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled.
        int result = grantResults.length > 0 ? RESULT_OK : RESULT_CANCELED;
        // One denial is enough: fine granted but coarse denied gives RESULT_CANCELED.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result);
        finish();
    }
}
