package com.ss.library.core;

import static com.ss.library.LibraryTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Test
    public void deviceInfoAndScreenPixels() throws Exception {
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        launch();

        JSONObject info = new JSONObject(UtilsBridge.getDeviceInfo());
        assertEquals(35, info.getInt("sdk"));
        assertEquals("15", info.getString("osVersion"));
        assertTrue(info.has("manufacturer") && info.has("model"));
        JSONObject screen = new JSONObject(UtilsBridge.getScreenPixels());
        assertTrue(screen.getInt("width") < screen.getInt("height"));
    }

    @Test
    public void deviceIdIsTheSha1OfUuidAndAndroidId() throws Exception {
        Cocos2dxActivityWrapper activity = launch().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        String uuid = UtilsBridge.getUUID();
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals("a1b2c3d4", UtilsBridge.getAndroidId());
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((uuid + "|a1b2c3d4|").getBytes("UTF-8"));
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), UtilsBridge.getDeviceId());
    }

    @Test
    public void ipOfWifiAndOffline() throws Exception {
        Cocos2dxActivityWrapper activity = launch().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("10.1.2.30"));
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        assertEquals("10.1.2.30", UtilsBridge.getIP());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", UtilsBridge.getIP());
    }

    @Test
    public void simOperatorAndCountry() {
        Cocos2dxActivityWrapper activity = launch().get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperatorName("Jio 4G");
        shadowOf(telephony).setSimCountryIso("in");
        assertTrue(UtilsBridge.hasSimCard());
        assertEquals("Jio 4G", UtilsBridge.getSimOperator());
        assertEquals("in", UtilsBridge.getCountry());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(false, UtilsBridge.hasSimCard());
        assertEquals("US", UtilsBridge.getCountry());
    }
}
