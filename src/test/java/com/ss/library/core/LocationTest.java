/*
 * Robolectric tests of the location flow through UtilsBridge and the activity. The first test
 * follows the request for fine and coarse location into the permission result, then checks that
 * updates are registered on the GPS and network providers. The second feeds one GPS fix through
 * the shadow LocationManager and answers the reverse geocoding call by mocking Utils.getByUrl. It
 * then checks, case by case, whether an alert and the pause script appear.
 */
package com.ss.library.core;

import static com.ss.library.LibraryTestSupport.launch;
import static com.ss.library.LibraryTestSupport.scripts;
import static com.ss.library.LibraryTestSupport.settle;
import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.cocos2dx.lib.Utils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Shadow of the activity's LocationManager, through which a test reads the registered update
     * requests and pushes fixes to their listeners.
     */
    private static ShadowLocationManager locationManager(Context context) {
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void updatesStartOnceLocationIsGranted() {
        Cocos2dxActivityWrapper activity = launch().get();
        assertFalse(UtilsBridge.isLocationPermission());

        UtilsBridge.requestLocation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                List.of(request.requestedPermissions));

        // Only coarse is granted, and the result array follows the requested order, so fine is
        // reported denied and coarse granted; one of the two is enough for isLocationPermission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow activity only records the request, so the test calls the result callback
        // itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(UtilsBridge.isLocationPermission());
        // Exactly one request per provider: updates start on both GPS and network, and not twice.
        assertEquals(1, locationManager(activity).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, locationManager(activity).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void fixIsAnsweredAndListedStatesStopTheGame() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(77.5);
        fix.setLatitude(12.9);
        // Listed states stop the game; a state not listed and a reply that is no JSON change nothing
        String[][] cases = {{"Gujarat", "stop"}, {"Kerala", "go"}, {"<html>busy</html>", "go"}};
        for (String[] state : cases) {
            // No request leaves for the reverse geocoder: the reply is handed to the callback here
            String reply = state[0].startsWith("<") ? state[0] : "{\"address\":{\"state\":\"" + state[0] + "\"}}";
            // A new static mock each pass, closed at the end of the pass, since Mockito rejects a
            // second static mock of the same class on one thread.
            MockedStatic<Utils> http = mockStatic(Utils.class);
            // The answer calls onResponse at once on the calling thread and returns null for the
            // void method.
            http.when(() -> Utils.getByUrl(anyString(), any())).thenAnswer(call -> {
                ((Utils.HttpCallback) call.getArgument(1)).onResponse(reply);
                return null;
            });
            Cocos2dxActivityWrapper activity = launch().get();
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            UtilsBridge.requestLocation();
            assertEquals("", UtilsBridge.getLocation());
            locationManager(activity).simulateLocation(fix);
            settle();

            // Coordinates come back in all three cases, whatever the geocoder reply held.
            JSONObject location = new JSONObject(UtilsBridge.getLocation());
            assertEquals(77.5, location.getDouble("longitude"), 0);
            assertEquals(12.9, location.getDouble("latitude"), 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (state[1].equals("stop")) {
                assertEquals("Game is not allowed in your location", shadowOf(dialog).getMessage().toString());
                assertEquals(List.of("cc.game.pause();"), scripts());
            } else {
                // The state is the failure message, so a failing pass names its case.
                assertNull(state[0], dialog);
                assertTrue(scripts().isEmpty());
            }
            http.close();
            // Drops this pass's dialog and captured log so the next pass starts with neither.
            ShadowAlertDialog.reset();
            ShadowLog.clear();
        }
    }
}
