/*
 * Checks and requests the location and media-storage runtime permissions, and chains the location
 * work in a fixed order: GPS must be on before the permission is considered, and the permission
 * must be granted before location updates start. A single instance is created lazily and
 * registered as a lifecycle observer. That registration lets permission answers come back to
 * onRequestPermissionsResult, which starts updates once location access is granted.
 */
package com.ss.library.core.tool;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ss.library.core.JSBridgeHandler;

public class PermissionTool extends BaseLifecycleTool
{
    private static final String TAG = "PermissionTool";
    private static PermissionTool _instance = null;

    /**
     * The two request codes differ so the result callback can tell a location answer from a
     * storage answer.
     */
    private static final int LOCATION_REQUEST_CODE = 2023101;
    private static final int STORAGE_REQUEST_CODE = 2023102;

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static PermissionTool Instance() {
        if (_instance == null) {
            _instance = new PermissionTool();
            // Registration happens only when the instance is first created.
            mContext.addObserver(_instance);
        }
        return _instance;
    }

    private boolean isGranted(String permission) {
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestLocation() {
        // When GPS is off, the permission is neither checked nor requested on this call, so the
        // caller has to ask again after GPS is on.
        if (!LocationTool.Instance().isOpenGPS()) {
            LocationTool.Instance().openGPS();
        } else if (isLocationPermission()) {
            LocationTool.Instance().requestLocationUpdates();
        } else {
            JSBridgeHandler.d(TAG, "requestLocation: asking for the permission");
            mContext.requestPermissions(LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * True when the storage permission is granted; otherwise asks for it and answers false.
     */
    public boolean requestStorage() {
        // From API 33 (TIRAMISU), the two media permissions replace the single external-storage
        // read permission.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // Any one missing permission triggers a request for the whole set, and the method
            // answers false at once without waiting for the user's answer.
            if (!isGranted(permission)) {
                mContext.requestPermissions(permissions, STORAGE_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Storage answers are ignored here. The permission state is read again instead of taken
        // from grantResults, so either fine or coarse access is enough.
        if (requestCode == LOCATION_REQUEST_CODE && isLocationPermission()) {
            LocationTool.Instance().requestLocationUpdates();
        }
    }
}
