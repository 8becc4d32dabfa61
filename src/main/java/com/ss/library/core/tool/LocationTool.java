/*
 * Singleton that tracks the device location and blocks play in listed regions. Once
 * requestLocationUpdates registers the listener for the GPS and network providers, each fix is
 * stored and reverse-geocoded through the public OpenStreetMap Nominatim service. If the returned
 * state is in oppoLimit, quitApp pauses the bridge and shows a non-cancelable dialog whose only
 * button exits the process. getLocation exposes the last fix, and isOpenGPS and openGPS check
 * provider settings and send the user to the location settings screen.
 */
package com.ss.library.core.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.ss.library.core.Cocos2dxActivityUtil;
import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.JSBridgeHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Utils;
import org.json.JSONException;
import org.json.JSONObject;

import x0.d_2;

public class LocationTool extends BaseTool
{
    private static String TAG = LocationTool.class.getSimpleName();
    /**
     * While this is false, isOpenGPS reports true without checking any provider.
     */
    private static boolean IS_GPS_STRICT_MODE = false;
    private static LocationTool _instance = null;

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    private Location mLocation = null;
    /**
     * Guards quitApp so that at most one quit dialog is pending at a time.
     */
    private boolean isShowAlert = false;

    /**
     * Compared exactly and case-sensitively against the English "state" field of the
     * reverse-geocoding reply.
     */
    private static List<String> oppoLimit = Arrays.asList("Assam", "Odisha", "Nagaland", "Telangana", "Andhra Pradesh", "Karnataka", "Gujarat");

    public static LocationTool Instance() {
        if (_instance == null) {
            _instance = new LocationTool();
        }
        return _instance;
    }

    LocationTool()
    {
        // The constructor reads the shared mContext, so a wrapper must exist before the first
        // Instance call.
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location)
            {
                // Each non-null fix replaces the stored one before the area check runs, so
                // getLocation returns it even if the lookup later fails.
                if (location != null) {
                    String locationInfo = "Longitude:" + location.getLongitude() + ", Latitude:" + location.getLatitude() + ", Altitude" + location.getAltitude() + ", Speed:" + (double) location.getSpeed();
                    mLocation = location;
                    JSBridgeHandler.d(TAG, "locationInfo = " + locationInfo);
                    checkAddresses();
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras)
            {
                Log.d(TAG, "onStatusChanged: " + provider + "-" + status);
            }

            public void onProviderEnabled(String provider)
            {
                Log.d(TAG, "onProviderEnabled: " + provider);
            }

            public void onProviderDisabled(String provider)
            {
                Log.d(TAG, "onProviderDisabled: " + provider);
            }
        };
    }

    private void checkAddresses() {
        checkOppoLimitArea();
    }

    private void checkOppoLimitArea() {
        if(mLocation != null) {
            double latitude = mLocation.getLatitude();
            double longitude = mLocation.getLongitude();
            // Locale.US keeps a dot as the decimal separator (12.500000, not 12,500000 under a
            // comma locale). English names are requested so they can match oppoLimit.
            String url = String.format(Locale.US, "https://nominatim.openstreetmap.org/reverse?format=jsonv2&lat=%f&lon=%f&accept-language=en", latitude, longitude);
            Utils.getByUrl(url, new Utils.HttpCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // getString returns the nested address object as text, which is then
                        // parsed again. A missing "address" or "state" throws JSONException, which
                        // is only printed, so the app keeps running.
                        String addressList = resultObj.getString("address");
                        String state = new JSONObject(addressList).getString("state");

                        if (oppoLimit.contains(state)) {
                            quitApp();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public String getLocation()
    {
        if(mLocation != null) {
            // Returns an empty string before any fix arrives. Otherwise, longitude and latitude
            // are put into a d_2 under those keys and returned as its string form.
            d_2 obj = new d_2();
            obj.j("longitude", mLocation.getLongitude());
            obj.j("latitude", mLocation.getLatitude());
            return obj.toString();
        }
        return "";
    }

    public boolean isOpenGPS()
    {
        if(IS_GPS_STRICT_MODE) {
            // In strict mode, either the GPS provider or the network provider being enabled counts
            // as on.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }else{
            return true;
        }
    }

    public void openGPS() {
        Cocos2dxActivityUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be canceled, and its single button opens the system location
                // settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivityWrapper.getContext());
                builder.setTitle("Enabling location Services");
                builder.setMessage("Please grant the location permission.");
                builder.setPositiveButton("Go to set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(myIntent);
                    }
                });
                builder.setNegativeButton(null, null);
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    public void quitApp()
    {
        // A second call while a dialog is pending returns at once. The flag is cleared only just
        // before the process exits.
        if(isShowAlert) return;
        isShowAlert = true;

        Cocos2dxActivityUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivityWrapper.getContext());
                builder.setTitle("Notice");
                builder.setMessage("Game is not allowed in your location");
                builder.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isShowAlert = false;
                        System.exit(0);
                    }
                });
                builder.setNegativeButton(null, null);
                builder.setCancelable(false);
                builder.show();
            }
        });

        // This runs right after the dialog is posted, usually before the UI thread shows it.
        JSBridgeHandler.pause();
    }

    @SuppressWarnings({ "MissingPermission" })
    void requestLocationUpdates(){
        JSBridgeHandler.d(TAG, "requestLocationUpdates");
        Cocos2dxActivityUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each provider reports at most about every ten minutes (600000 ms) and only after
                // a move of at least one meter. Registering this way needs a thread with a Looper,
                // so the call is posted to the UI thread.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000L, 1.0F, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000L, 1.0F, locationListener);
            }
        });
    }

}
