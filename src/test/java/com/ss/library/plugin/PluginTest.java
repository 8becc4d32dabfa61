/*
 * Robolectric tests of the plugins loaded at launch and of the PluginManager that holds them.
 * Adjust calls are checked through the lines the Adjust class logs under tag "Adjust". The pixel
 * plugin is checked through the shadow of its private WebView, read by reflection. The pixel test
 * sets ChannelPlugin.FB_PIXEL_ID before a second launch and writes it back at the end.
 */
package com.ss.library.plugin;

import static android.os.Looper.getMainLooper;
import static com.ss.library.LibraryTestSupport.launch;
import static com.ss.library.LibraryTestSupport.logs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.IPlugin;
import com.ss.library.core.PluginManager;
import com.ss.library.core.base.BasePlugin;
import com.ss.library.plugin.adjust.AdjustBridge;
import com.ss.library.plugin.channel.ChannelBridge;
import com.ss.library.plugin.channel.ChannelPlugin;
import com.ss.library.plugin.fbpixel.FbPixelBridge;
import com.ss.library.plugin.fbpixel.FbPixelPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    /**
     * Runs main-looper work due within 100 ms, such as the attribution that Adjust.onCreate posts.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void channelSettings() {
        launch();
        assertEquals("ID:2000022\nINVITE_CODE:Input Your Invite Code\nST_ADVERTISING_ID:Input custom Advertising Id",
                ChannelBridge.testInfo());
    }

    @Test
    public void attributionAdIdAndEventsGoThroughAdjust() throws Exception {
        launch();
        idle();
        // Read after idle(), once the posted organic attribution has been set.
        JSONObject attribution = new JSONObject(AdjustBridge.getAttribution());
        assertEquals("Organic", attribution.getString("trackerName"));
        assertEquals("Organic", attribution.getString("network"));
        assertTrue(logs("Adjust").contains("attribution trackerName=Organic network=Organic adid="
                + attribution.getString("adid")));
        assertTrue(logs("Adjust").contains("getGoogleAdId " + AdjustBridge.getGoogleAdId()));

        AdjustBridge.track("open01");
        AdjustBridge.trackPurchase("buy02", "order-9", 499);
        List<String> adjust = logs("Adjust");
        // An event without revenue logs null for revenue, currency and order id; trackPurchase's
        // 499 becomes revenue 499.0 in INR.
        assertEquals("trackEvent token=open01 revenue=null currency=null orderId=null", adjust.get(adjust.size() - 2));
        assertEquals("trackEvent token=buy02 revenue=499.0 currency=INR orderId=order-9", adjust.get(adjust.size() - 1));
    }

    @Test
    public void pixelEventsWaitForThePageThenLoad() throws Exception {
        launch();
        FbPixelBridge.fbEvent("Purchase", "{value: 1}");
        idle();
        // Before the id is set, the event finds no WebView and is only logged.
        assertTrue(logs("FbPixelPlugin").contains("fbEvent 失败: webView = null"));

        ChannelPlugin.FB_PIXEL_ID = "1234567890";
        try {
            Cocos2dxActivityWrapper activity = launch().get();
            FbPixelPlugin plugin = (FbPixelPlugin) activity.getPluginManager().getPlugin("FbPixelPlugin");
            // mWebView is private, so it is read by reflection.
            Field field = FbPixelPlugin.class.getDeclaredField("mWebView");
            field.setAccessible(true);
            WebView view = (WebView) field.get(plugin);
            ShadowWebView webView = shadowOf(view);
            assertTrue(webView.getLastLoadData().data.contains("fbq('init', '1234567890');"));

            FbPixelBridge.fbEvent("Purchase", "{value: 1}");
            FbPixelBridge.fbCustomEvent("Level", "{n: 2}");
            idle();
            // Events sent before the page finishes are held: no URL is loaded yet.
            assertNull(webView.getLastLoadedUrl());

            // The shadow WebView loads no page, so the test fires onPageFinished itself, which
            // releases the held events in order, Purchase then Level.
            webView.getWebViewClient().onPageFinished(view, "about:blank");
            assertTrue(logs("FbPixelPlugin").contains("initCompleted: javascript:fbq('track', 'Purchase', {value: 1});"));
            assertEquals("javascript:fbq('trackCustom', 'Level', {n: 2});", webView.getLastLoadedUrl());
            FbPixelBridge.fbEvent("Spin", "{}");
            idle();
            // After the page has finished, a new event is loaded after idle() without being held.
            assertEquals("javascript:fbq('track', 'Spin', {});", webView.getLastLoadedUrl());
        } finally {
            // Written back even if an assertion fails, so a later launch does not see this id.
            ChannelPlugin.FB_PIXEL_ID = "null";
        }
    }

    @Test
    public void pluginManagerKeepsTheFirstAndFindsByClass() {
        PluginManager manager = launch().get().getPluginManager();
        IPlugin channel = manager.getPlugin("ChannelPlugin");

        // A second plugin under an existing name is not stored at all, as the class lookup below
        // finds only the first; a null plugin leaves the name unbound.
        manager.addPlugin("ChannelPlugin", new ChannelPlugin());
        manager.addPlugin("Empty", null);
        assertSame(channel, manager.getPlugin("ChannelPlugin"));
        assertNull(manager.getPlugin("Empty"));
        // Three plugins present at launch extend BasePlugin.
        assertEquals(3, manager.findPluginByClass(BasePlugin.class).size());
        assertEquals(List.of(channel), manager.findPluginByClass(ChannelPlugin.class));
    }
}
