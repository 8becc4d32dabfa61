package com.ss.library.core;

import static com.ss.library.LibraryTestSupport.callback;
import static com.ss.library.LibraryTestSupport.launch;
import static com.ss.library.LibraryTestSupport.scripts;
import static com.ss.library.LibraryTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.ss.library.plugin.adjust.AdjustPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityWrapperTest {

    private static String adjustLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void launchStartsThePluginsAndMakesTheTempFolder() throws Exception {
        ActivityController<Cocos2dxActivityWrapper> controller = launch();
        Cocos2dxActivityWrapper activity = controller.get();

        assertTrue(new File(activity.getCacheDir(), "tempMasterFile").isDirectory());
        assertEquals(1, activity.getPluginManager().findPluginByClass(AdjustPlugin.class).size());
        assertTrue(adjustLog().contains("onCreate appToken=YOUR_ADJUST_APP_TOKEN environment=production"));

        controller.pause();
        controller.resume();
        assertTrue(adjustLog().contains("onPause\nonResume\n"));
    }

    @Test
    public void deepLinkIsAnsweredOnceAndANewOneIsToldToJs() throws Exception {
        ActivityController<Cocos2dxActivityWrapper> controller =
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://start?room=1")));
        assertEquals("game://start?room=1", UtilsBridge.getAppStartInfo());
        assertEquals("", UtilsBridge.getAppStartInfo());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite?code=7")));
        settle();

        assertEquals(callback(JSBridgeHandler.deepLinnkIdentifier, "{\"code\":1}"), scripts().get(0));
        assertEquals("game://invite?code=7", UtilsBridge.getAppStartInfo());
    }

    @Test
    public void backKeyIsToldToJs() throws Exception {
        Cocos2dxActivityWrapper activity = launch().get();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();

        assertEquals(callback(JSBridgeHandler.backClickIdentifier, "{\"code\":1}"), scripts().get(0));
        assertFalse(activity.isFinishing());
    }
}
