/*
 * Per-channel build settings kept as mutable public static fields with defaults, which
 * ChannelBridge reads. The class adds no behaviour to BasePlugin, so these values stay at their
 * defaults unless other code assigns them.
 */
package com.ss.library.plugin.channel;

import com.ss.library.core.base.BasePlugin;

public class ChannelPlugin extends BasePlugin{
    public static boolean IS_NEED_GPS = false;
    public static boolean IS_STORE_APP = false;
    public static boolean IS_CUSTOM_LOGO = false;
    public static String ID = "2000022";
    public static String INVITE_CODE = "Input Your Invite Code";
    public static String ST_ADVERTISING_ID = "Input custom Advertising Id";
    public static int GAME_STYLE = 0;
    public static String ADJUST_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static String FB_PIXEL_TOKEN = "null";
    /**
     * The string "null", not a null reference, is the unset marker; FbPixelPlugin compares the
     * pixel id against it with equals.
     */
    public static String FB_PIXEL_ID = "null";
    public static String FB_PIXEL_AREA = "hi_IN";
}
