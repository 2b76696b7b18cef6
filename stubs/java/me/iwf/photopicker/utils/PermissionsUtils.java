// Stand-in for the PhotoPicker library's permission helper (not served here).
package me.iwf.photopicker.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionsUtils {

    public static boolean checkWriteStoragePermission(Fragment fragment) {
        // Only checks the permission; unlike PhotoPicker's helper, this stub never requests it
        // when it is not granted.
        return ContextCompat.checkSelfPermission(fragment.requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
