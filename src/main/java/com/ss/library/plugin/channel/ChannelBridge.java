/*
 * Static read-only accessors over the channel settings held in ChannelPlugin's public static
 * fields. Other plugins and the script side use them for per-build values such as the channel id,
 * the Adjust app token and the Facebook pixel settings. Values are read at call time, so any
 * change to those fields shows up on the next call. testInfo joins the id, invite code and
 * advertising id into one newline-separated string.
 */
package com.ss.library.plugin.channel;

import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.IPlugin;
import com.ss.library.core.JSBridgeHandler;

import java.util.List;

public class ChannelBridge {
    private static final String TAG = "ChannelBridge";

    public static boolean isNeedGps() {
        return ChannelPlugin.IS_NEED_GPS;
    }
    public static boolean isStoreApp() {
        return ChannelPlugin.IS_STORE_APP;
    }
    public static boolean isCustomLogo() {
        return ChannelPlugin.IS_CUSTOM_LOGO;
    }
    public static String getInviteCode() {
        return ChannelPlugin.INVITE_CODE;
    }
    public static String getChannelId() {
        return ChannelPlugin.ID;
    }
    public static String getSTAdvertisingId() {
        return ChannelPlugin.ST_ADVERTISING_ID;
    }
    public static int getGameStyle() {
        return ChannelPlugin.GAME_STYLE;
    }
    /**
     * AdjustPlugin.init reads this as the SDK app token.
     */
    public static String getAdjustToken() {
        return ChannelPlugin.ADJUST_TOKEN;
    }
    public static String getFbPixelToken() {
        return ChannelPlugin.FB_PIXEL_TOKEN;
    }
    public static String getFbPixelId() {
        return ChannelPlugin.FB_PIXEL_ID;
    }
    /**
     * Becomes the locale segment of the pixel script path built in FbPixelPlugin.initPixel.
     */
    public static String getFbPixelArea() {
        return ChannelPlugin.FB_PIXEL_AREA;
    }

    public static String testInfo() {
        return "ID:" + ChannelPlugin.ID + "\nINVITE_CODE:" + ChannelPlugin.INVITE_CODE
                + "\nST_ADVERTISING_ID:" + ChannelPlugin.ST_ADVERTISING_ID;
    }

    /**
     * Looks up the registered ChannelPlugin the same way the other bridges do, returning null when
     * no wrapper exists or no plugin is found. The accessors above read static fields directly and
     * do not go through it.
     */
    private static ChannelPlugin getPlugin() {
        List<IPlugin> list = null;
        Cocos2dxActivityWrapper wrapper = Cocos2dxActivityWrapper.getContext();
        if (wrapper != null) {
            list = wrapper.getPluginManager().findPluginByClass(ChannelPlugin.class);
        } else {
            return  null;
        }
        if (list != null && list.size() > 0) {
            return ((ChannelPlugin)list.get(0));
        }
        else {
            JSBridgeHandler.e(TAG, "Plugin not found");
        }
        return null;
    }
}
