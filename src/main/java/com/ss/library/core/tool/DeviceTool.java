/*
 * Singleton that gathers device facts for the script side: Android ID, country, a hashed device
 * id, build info, the current IPv4 address, screen size, SIM operator and SIM presence. Getters
 * that use system services reach them through the shared mContext. Many of them catch failures and
 * fall back to an empty string or false instead of throwing.
 */
package com.ss.library.core.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ss.library.core.JSBridgeHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTool extends BaseTool
{
    private static String TAG = DeviceTool.class.getSimpleName();
    /**
     * Lookup table that maps a value from 0 to 15 to its lowercase hex digit.
     */
    private static final String[] hexArray = {"0","1","2","3", "4","5","6","7", "8","9","a","b", "c","d","e","f"};
    private static DeviceTool _instance = null;

    public static DeviceTool Instance() {
        if (_instance == null) {
            _instance = new DeviceTool();
        }
        return _instance;
    }

    private String byteArrayToHex(byte[] a)
    {
        // Each byte becomes exactly two characters, so a 20-byte SHA-1 digest yields 40
        // characters.
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < a.length; i++){
            sb.append(byteToHex(a[i]));
        }
        return sb.toString();
    }

    private String byteToHex(byte b)
    {
        // Masking turns the signed byte into 0 to 255. For example, byte -1 gives 255, and 255/16
        // = 15 and 255%16 = 15 give "ff".
        int i = b & 0xFF;
        return hexArray[i / 16] + hexArray[i % 16];
    }

    private String getStringHash(String data)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.update(data.getBytes("UTF-8"));
            return byteArrayToHex(md.digest()).toLowerCase();
        } catch (Exception e) {
            // Any failure, including an unavailable algorithm, yields an empty string rather than
            // null.
            return "";
        }
    }

    private String ipToString(int ip) {
        String s = "";
        s += (ip & 0xff) + ".";
        s += (ip >> 8 & 0xff) + ".";
        s += (ip >> 16 & 0xff) + ".";

        s += (ip >> 24 & 0xff) + "";
        return s;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId()
    {
        String androidId = "";
        try {
            // If the lookup throws, the empty default is returned.
            androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }

        return androidId;
    }

    public String getCountry()
    {
        String country;
        // With a SIM present, the SIM's country ISO code is used; otherwise the country of the
        // configured locale is used. Neither branch is inside a try, so exceptions reach the
        // caller.
        if (hasSimCard()) {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            country = manager.getSimCountryIso();
        } else {
            country = mContext.getResources().getConfiguration().locale.getCountry();
        }
        return country;
    }

    public String getDeviceId()
    {
        String deviceId = "";
        try {
            // The id is a SHA-1 of "uuid|androidId|". A part that came back empty still adds its
            // separator, so an empty Android ID hashes "uuid||".
            String uuid = getUUID();
            String androidId = getAndroidId();
            StringBuilder data = new StringBuilder();
            data.append(uuid + "|");
            data.append(androidId + "|");
            JSBridgeHandler.d(TAG, "uuid = " + uuid);
            JSBridgeHandler.d(TAG, "androidId = " + androidId);
            JSBridgeHandler.d(TAG, "deviceId.toString() = " + data.toString());
            // getStringHash returns an empty string on failure, so deviceId can be empty.
            deviceId = getStringHash(data.toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        return deviceId;
    }

    public String getDeviceInfo()
    {
        JSONObject deviceInfo = new JSONObject();
        try {
            // "sdk" is stored as a number; the other three fields are stored as strings.
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("sdk", Build.VERSION.SDK_INT);
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            JSBridgeHandler.e(TAG, e.toString());
            return "";
        }
        return deviceInfo.toString();
    }

    public String getIP()
    {
        String ipAddress = "";
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // With no active network, or one that is not connected, the method returns an empty string
        // at once.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "";
        }

        // On mobile data, every interface is scanned and the last non-loopback IPv4 address found
        // wins. On Wi-Fi, the address comes from WifiManager. Any other network type returns an
        // empty string.
        if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr .hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr .nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            ipAddress = inetAddress.getHostAddress();
                        }
                    }
                }
            }catch (SocketException e) {
                e.printStackTrace();
            }
        }else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ipAddress = ipToString(wifiInfo.getIpAddress());
        }
        return ipAddress;
    }

    public String getScreenPixels() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, including areas used by system bars.
        mContext.getWindow().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;
        JSONObject deviceInfo = new JSONObject();
        try {
            // Width is always the shorter side and height the longer. For example, a 2400x1080
            // landscape screen reports width 1080 and height 2400 in either orientation.
            deviceInfo.put("width", Math.min(screenWidth, screenHeight));
            deviceInfo.put("height", Math.max(screenWidth, screenHeight));
        } catch (JSONException e) {
            JSBridgeHandler.e(TAG, e.toString());
            return "";
        }

        return deviceInfo.toString();
    }

    public String getSimOperator()
    {
        String simOperator = "";
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                simOperator =  manager.getSimOperatorName();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return simOperator;
    }

    public String getUUID()
    {
        String uuid = "";
        try{
            // The seed joins a fixed prefix with the last digit of each of eight Build field
            // lengths. A 5-character MODEL adds "5", and a 12-character MODEL adds "2".
            String shortDeviceId  = "451f162" +

                    Build.BOARD.length() % 10 +

                    Build.BRAND.length() % 10 +

                    Build.DEVICE.length() % 10 +

                    Build.HARDWARE.length() % 10 +

                    Build.ID.length() % 10 +

                    Build.MODEL.length() % 10 +

                    Build.PRODUCT.length() % 10 +

                    Build.SERIAL.length() % 10;
            // The seed's String hashCode fills the high 64 bits and DEVICE's hashCode the low 64,
            // both sign-extended from int. Stripping the dashes leaves 32 hex characters, and
            // devices with identical build values get the same result.
            uuid = new UUID(shortDeviceId.hashCode(), Build.DEVICE.hashCode()).toString();
            uuid = uuid.replace("-", "");
        }catch (Exception e){
            e.printStackTrace();
        }

        return uuid;
    }

    public boolean hasSimCard()
    {
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // Any state other than absent counts as a SIM, including an unknown state.
                return manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // No manager, or an exception, counts as no SIM, which makes getCountry fall back to the
        // locale.
        return false;
    }
}
