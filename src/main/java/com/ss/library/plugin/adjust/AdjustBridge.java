/*
 * Static entry points through which the script side reads Adjust attribution and the Google ad id,
 * and reports events. Each call looks up the AdjustPlugin registered with the current activity
 * wrapper's plugin manager and forwards to it. If there is no wrapper or no plugin, the getters
 * return an empty string and the tracking calls do nothing.
 */
package com.ss.library.plugin.adjust;

import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.IPlugin;
import com.ss.library.core.JSBridgeHandler;

import java.util.List;

public class AdjustBridge {
    private static final String TAG = "AdjustBridge";


    /**
     * 获取归因信息
     * */
    public static String getAttribution(){
        AdjustPlugin plugin = getPlugin();
        if (plugin != null) {
            // Returns the text form of whatever attribution data the plugin holds at this moment.
            return plugin.getAttribution().toString();
        }
        return "";
    }


    /**
     * 获取gps ad id
     * */
    public static String getGoogleAdId(){
        AdjustPlugin plugin = getPlugin();
        if (plugin != null) {
            // Can be null until the plugin's asynchronous ad id callback has run.
            return plugin.getGoogleAdId();
        }
        return "";
    }

    private static AdjustPlugin getPlugin() {
        List<IPlugin> list = null;
        Cocos2dxActivityWrapper wrapper = Cocos2dxActivityWrapper.getContext();
        if (wrapper != null) {
            list = wrapper.getPluginManager().findPluginByClass(AdjustPlugin.class);
        } else {
            return  null;
        }

        // Only the first matching plugin is used; a null or empty lookup result is logged as an
        // error and yields null.
        if (list != null && list.size() > 0) {
            return ((AdjustPlugin)list.get(0));
        }
        else {
            JSBridgeHandler.e(TAG, "Plugin not found");
        }
        return null;
    }

    public static void track(String eventToken) {
        AdjustPlugin plugin = getPlugin();
        if (plugin != null) {
            plugin.track(eventToken);
        }
    }

    public static void trackPurchase(String eventToken, String orderId, int revenue) {
        AdjustPlugin plugin = getPlugin();
        if (plugin != null) {
            plugin.trackPurchase(eventToken, orderId, revenue);
        }
    }
}
