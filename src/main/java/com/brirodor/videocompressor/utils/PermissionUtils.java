package com.brirodor.videocompressor.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. The result of a request made here comes back through the
 * activity's onRequestPermissionsResult, which hands it to onRequestPermissionsResult below.
 */
public class PermissionUtils {
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1001;

    /**
     * Returns true when every permission is already granted. Otherwise it requests the missing
     * ones and returns false.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String... permissions) {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    listPermissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Results of other request codes are left alone. For ours, permissionsGranted is called
     * when every result is granted, permissionsDenied otherwise (also for an empty result,
     * which means the request was interrupted).
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionsCallBack permissionsCallBack) {
        if (requestCode != REQUEST_ID_MULTIPLE_PERMISSIONS) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            permissionsCallBack.permissionsGranted();
        } else {
            permissionsCallBack.permissionsDenied();
        }
    }

    public interface PermissionsCallBack {
        void permissionsGranted();

        void permissionsDenied();
    }
}
