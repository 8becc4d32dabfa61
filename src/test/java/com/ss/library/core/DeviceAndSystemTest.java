/*
 * Robolectric tests of the device, system and intent-launching calls that JS reaches through
 * UtilsBridge and SystemTool. Each test launches a fresh activity and shapes the simulated Android
 * services through shadows. It then checks either the returned values or the intents the activity
 * started. Asynchronous calls report through callback scripts, so those tests settle before
 * reading the scripts in order.
 */
package com.ss.library.core;

import static com.ss.library.LibraryTestSupport.callback;
import static com.ss.library.LibraryTestSupport.launch;
import static com.ss.library.LibraryTestSupport.logs;
import static com.ss.library.LibraryTestSupport.png;
import static com.ss.library.LibraryTestSupport.scripts;
import static com.ss.library.LibraryTestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ss.library.core.tool.SystemTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndSystemTest {

    @Test
    public void deviceInfoAndScreenPixels() throws Exception {
        // The qualifiers describe a 640 by 360 dp landscape screen. The screen assertion below
        // still expects width to be smaller than height.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        launch();

        JSONObject info = new JSONObject(UtilsBridge.getDeviceInfo());
        // Both expected values follow the SDK that Robolectric runs this test on, so they change
        // if the test SDK changes.
        assertEquals(35, info.getInt("sdk"));
        assertEquals("15", info.getString("osVersion"));
        assertTrue(info.has("manufacturer") && info.has("model"));
        JSONObject screen = new JSONObject(UtilsBridge.getScreenPixels());
        assertTrue(screen.getInt("width") < screen.getInt("height"));
    }

    @Test
    public void deviceIdIsTheSha1OfUuidAndAndroidId() throws Exception {
        Cocos2dxActivityWrapper activity = launch().get();
        // The ID is written after launch, so the assertions below expect the bridge to read it
        // when each call is made.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        String uuid = UtilsBridge.getUUID();
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals("a1b2c3d4", UtilsBridge.getAndroidId());
        // The expected device ID is the SHA-1 of uuid + "|" + androidId + "|" in UTF-8, written as
        // hex. BigInteger drops leading zero bytes, and %040x pads the result back to 40 digits.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((uuid + "|a1b2c3d4|").getBytes("UTF-8"));
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), UtilsBridge.getDeviceId());
    }

    @Test
    public void ipOfWifiAndOffline() throws Exception {
        Cocos2dxActivityWrapper activity = launch().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a connected Wi-Fi network, getIP is expected to return the address set on
        // WifiManager's connection info.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("10.1.2.30"));
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        assertEquals("10.1.2.30", UtilsBridge.getIP());

        // With no active network, the expected answer is an empty string, not null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", UtilsBridge.getIP());
    }

    @Test
    public void simOperatorAndCountry() {
        Cocos2dxActivityWrapper activity = launch().get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is ready and has an operator and a country. After the SIM is marked absent, the
        // country is expected to fall back to "US".
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperatorName("Jio 4G");
        shadowOf(telephony).setSimCountryIso("in");
        assertTrue(UtilsBridge.hasSimCard());
        assertEquals("Jio 4G", UtilsBridge.getSimOperator());
        assertEquals("in", UtilsBridge.getCountry());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(UtilsBridge.hasSimCard());
        assertEquals("US", UtilsBridge.getCountry());
    }


    /** SDK 35's MediaStore.insertImage takes an ImageDecoder overload that Robolectric lacks. */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) {
            // The descriptor is wrapped in a stream and passed to the shadow's input-stream
            // factory with a 4096-byte buffer, so a file-backed source decodes the same way as a
            // stream source.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    /**
     * Registers a fake activity in packageName that answers default-category VIEW intents for the
     * given scheme. Intent resolution on this package manager then finds a handler for that
     * scheme.
     */
    private static void handle(Cocos2dxActivityWrapper activity, String packageName, String scheme) {
        ComponentName handler = new ComponentName(packageName, "Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /**
     * Takes the next started activity, asserts that it is a chooser, and returns the intent it
     * wraps.
     */
    private static Intent chosen(ShadowActivity shadow) {
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void packageNameAndOrientation() {
        Cocos2dxActivityWrapper activity = launch().get();
        assertEquals("com.ss.library", UtilsBridge.getPackageName());

        UtilsBridge.setOrientation("portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        UtilsBridge.setOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void deepLinkAndAppStoreOpenOnlyWhatIsHandled() {
        Cocos2dxActivityWrapper activity = launch().get();
        // With checkActivities on, starting an intent that nothing handles throws instead of being
        // recorded. An unhandled scheme is therefore expected to return false and start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        handle(activity, "com.partner", "partner");

        assertTrue(UtilsBridge.openAppByDeepLink("partner://room/5"));
        assertEquals(Uri.parse("partner://room/5"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(UtilsBridge.openAppByDeepLink("nobody://room/5"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        handle(activity, "com.browser", "https");

        // Only the https handler exists at this point, so the web store link is expected. Once the
        // market scheme is registered, the market URI pinned to the store package is expected
        // instead.
        UtilsBridge.openAppStore("com.game.x");
        assertEquals("https://play.google.com/store/apps/details?id=com.game.x",
                shadowOf(activity).getNextStartedActivity().getDataString());

        handle(activity, "com.android.vending", "market");
        UtilsBridge.openAppStore("com.game.x");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.game.x", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void smsEmailAndShareStartTheirIntents() {
        Cocos2dxActivityWrapper activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);

        UtilsBridge.sendSMS("12345", "join me");
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number goes into an smsto: URI and the text into the sms_body extra.
        assertEquals("smsto:12345", sms.getDataString());
        assertEquals("join me", sms.getStringExtra("sms_body"));

        UtilsBridge.sendEmail("a@b.com", "Help", "body text");
        Intent email = chosen(shadow);
        assertEquals("mailto:a@b.com", email.getDataString());
        assertEquals("Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body text", email.getStringExtra(Intent.EXTRA_TEXT));

        // The shared text is expected to be the content and the link joined by a newline, with the
        // title as the subject.
        UtilsBridge.shareBySystem("{\"content\":\"Play\",\"title\":\"T\",\"link\":\"https://g.example/x\"}");
        Intent text = chosen(shadow);
        assertEquals("text/plain", text.getType());
        assertEquals("Play\nhttps://g.example/x", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("T", text.getStringExtra(Intent.EXTRA_SUBJECT));

        // The picture path lies under filesDir. It is expected to come out as a content URI under
        // the files/ root of the package's file provider authority.
        UtilsBridge.shareBySystem("{\"content\":\"Look\",\"picture\":\"" + activity.getFilesDir() + "/p.png\"}");
        Intent picture = chosen(shadow);
        assertEquals("image/*", picture.getType());
        assertEquals(Uri.parse("content://com.ss.library.fileProvider/files/p.png"),
                picture.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void clipboardVibratorAndInstalledApps() {
        Cocos2dxActivityWrapper activity = launch().get();

        UtilsBridge.copyTextToClipBoard("INVITE42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        UtilsBridge.shakeMobile(300);
        // The vibration length is expected to be passed through unchanged, in milliseconds.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        assertTrue(UtilsBridge.isAppExist("com.ss.library"));
        assertFalse(UtilsBridge.isAppExist("com.other.app"));
        // An empty package name is expected to answer false rather than throw.
        assertFalse(UtilsBridge.isAppExist(""));
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void innerImageIsCopiedToTheAlbum() throws Exception {
        Cocos2dxActivityWrapper activity = launch().get();
        File png = png(new File(activity.getCacheDir(), "shot.png"), 4, 4);

        UtilsBridge.copyInnerImageToAlbum(21, png.getPath(), "shot");
        settle();
        // From here on, invalid image data fails to decode, so the text file below is expected to
        // report bSucc false. The PNG above reported true.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File note = FileTest.write(new File(activity.getCacheDir(), "note.txt"), "no image");
        UtilsBridge.copyInnerImageToAlbum(22, note.getPath(), "none");
        settle();

        // Both results are expected with code 1, and success is reported only in bSucc.
        assertEquals(callback(21, "{\"code\":1,\"data\":{\"bSucc\":true}}"), scripts().get(0));
        assertEquals(callback(22, "{\"code\":1,\"data\":{\"bSucc\":false}}"), scripts().get(1));
    }

    @Test
    public void toastKeyHashAndPackageInfo() throws Exception {
        Cocos2dxActivityWrapper activity = launch().get();
        SystemTool.Instance().toast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        assertEquals("com.ss.library", SystemTool.Instance().getPackageInfo().packageName);

        // Replaces the package's signatures with a single one-byte signature so the expected key
        // hash can be computed below.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.ss.library").signatures =
                new Signature[]{new Signature(new byte[]{10})};
        SystemTool.Instance().getKeyCode(null);
        byte[] sha1 = MessageDigest.getInstance("SHA").digest(new byte[]{10});
        // The expected log entry is the Base64 (DEFAULT flags, so with a trailing newline) of the
        // SHA-1 digest of the signature bytes. It is logged under the tag "KeyHash:".
        assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), logs("KeyHash:").get(0));
    }
}
