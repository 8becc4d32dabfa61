/*
 * Static entry points that forward standard and custom Facebook pixel events from the script side
 * to the registered FbPixelPlugin. Each call finds the plugin on the calling thread, then posts
 * the real call to the UI thread after a 50 ms delay, because the plugin drives a WebView. Nothing
 * happens if no plugin is found.
 */
package com.ss.library.plugin.fbpixel;

import com.ss.library.core.Cocos2dxActivityUtil;
import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.IPlugin;
import com.ss.library.core.JSBridgeHandler;

import java.util.List;

public class FbPixelBridge {
    private static final String TAG = "ChannelBridge";

    public static void fbEvent(final String name, final String props) {
        final FbPixelPlugin plugin = getPlugin();
        if (plugin != null) {
            // The plugin is captured now, so the delayed run uses this instance even if the
            // registry changes in the meantime.
            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    plugin.fbEvent(name, props);
                }
            }, 50);
        }
    }

    public static void fbCustomEvent(final String name, final String props) {
        final FbPixelPlugin plugin = getPlugin();
        if (plugin != null) {
            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    plugin.fbCustomEvent(name, props);
                }
            }, 50);
        }
    }

    /**
     * Same lookup as the other bridges; a failed lookup is logged under the TAG above.
     */
    private static FbPixelPlugin getPlugin() {
        List<IPlugin> list = null;
        Cocos2dxActivityWrapper wrapper = Cocos2dxActivityWrapper.getContext();
        if (wrapper != null) {
            list = wrapper.getPluginManager().findPluginByClass(FbPixelPlugin.class);
        } else {
            return  null;
        }

        if (list != null && list.size() > 0) {
            return ((FbPixelPlugin)list.get(0));
        }
        else {
            JSBridgeHandler.e(TAG, "Plugin not found");
        }
        return null;
    }
}
