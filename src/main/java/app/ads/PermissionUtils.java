package app.ads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that the app needs and turns the answer into a result code.
 */
public class PermissionUtils {

    public interface PermissionCallback {
        /**
         * 1: go on to the other screen, 3: all permissions granted, 4: camera refused,
         * 5: storage refused.
         */
        void onPermissionResult(int code);
    }

    /**
     * onRequestPermissionsResult matches on this code to tell these answers from others.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Storage is asked for only below Android 10; from then on MediaStore needs no permission.
     */
    private static String[] requiredPermissions() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE} :
                new String[]{Manifest.permission.CAMERA};
    }

    /**
     * Answers 3 at once when everything is granted; otherwise asks for what is missing, and the
     * answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void request(Activity activity, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, the callback runs synchronously, and
        // onRequestPermissionsResult never comes.
        if (missing.isEmpty()) {
            callback.onPermissionResult(3);
        } else {
            // Only the missing permissions are asked for, so resultCode sees only those.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * A refused camera gives 4, a refused storage 5, and otherwise 3.
     */
    public static int resultCode(String[] permissions, int[] grantResults) {
        int code = 3;
        // A refused camera returns at once and outranks storage. A refused storage only sets 5 and
        // keeps looking for the camera. Empty arrays give 3.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (Manifest.permission.CAMERA.equals(permissions[i])) {
                return 4;
            }
            code = 5;
        }
        return code;
    }
}
