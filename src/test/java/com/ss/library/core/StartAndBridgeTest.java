/*
 * Robolectric tests of what a launch sets up and of how JSBridgeHandler sends results, pauses and
 * log lines to JS. A deep link given at launch is read once through UtilsBridge.getAppStartInfo,
 * while one arriving later is first announced through a callback. Delayed calls are checked by
 * stepping the main looper by hand.
 */
package com.ss.library.core;

import static android.os.Looper.getMainLooper;
import static com.ss.library.LibraryTestSupport.callback;
import static com.ss.library.LibraryTestSupport.launch;
import static com.ss.library.LibraryTestSupport.logs;
import static com.ss.library.LibraryTestSupport.scripts;
import static com.ss.library.LibraryTestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import x0.a_2;
import x0.d_2;

@RunWith(RobolectricTestRunner.class)
public class StartAndBridgeTest {

    @Test
    public void launchStartsThePluginsAndMakesTheTempFolder() throws Exception {
        ActivityController<Cocos2dxActivityWrapper> controller = launch();
        Cocos2dxActivityWrapper activity = controller.get();

        assertTrue(new File(activity.getCacheDir(), "tempMasterFile").isDirectory());
        // startsWith, since the Adjust onCreate log goes on with the URL strategy after the
        // environment.
        assertTrue(logs("Adjust").get(0).startsWith("onCreate appToken=YOUR_ADJUST_APP_TOKEN environment=production"));

        controller.pause();
        controller.resume();
        // The last two Adjust log lines must be the pause and then the resume.
        assertTrue(String.join(",", logs("Adjust")).endsWith("onPause,onResume"));
    }

    @Test
    public void deepLinkIsAnsweredOnceAndANewOneIsToldToJs() throws Exception {
        ActivityController<Cocos2dxActivityWrapper> controller =
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://start?room=1")));
        assertEquals("game://start?room=1", UtilsBridge.getAppStartInfo());
        // Reading the start link consumes it: the second read is empty.
        assertEquals("", UtilsBridge.getAppStartInfo());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite?code=7")));
        settle();

        // The new link is told to JS as a bare success, and its text is then read through
        // getAppStartInfo.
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
        // Both key events are sent and JS hears of the back press, yet the activity does not
        // finish.
        assertFalse(activity.isFinishing());
    }


    @Test
    public void applyFormsReachJsExceptIdentifierZero() throws Exception {
        launch();
        d_2 data = new d_2();
        data.k("path", "/a b");
        a_2 list = new a_2();
        list.put(3);

        // Forms with no data, an object and an array; identifier 0 gives no script at all, as the
        // expected list holds only three.
        JSBridgeHandler.apply(31, JSBridgeHandler.SUCCESS_CODE);
        JSBridgeHandler.apply(32, JSBridgeHandler.FAILED_CODE, data);
        JSBridgeHandler.apply(33, JSBridgeHandler.CANCEL_CODE, list);
        JSBridgeHandler.apply(0, JSBridgeHandler.SUCCESS_CODE, data);
        settle();

        // Codes come out as 1, -1 and -2 for success, failure and cancel; Android's org.json
        // writes "/" as "\/", so "/a b" becomes "\/a b".
        assertEquals(List.of(callback(31, "{\"code\":1}"),
                callback(32, "{\"code\":-1,\"data\":{\"path\":\"\\/a b\"}}"),
                callback(33, "{\"code\":-2,\"data\":[3]}")), scripts());
    }

    @Test
    public void delayedApplyAndPauseWaitForTheirDelay() {
        launch();
        JSBridgeHandler.apply(34, JSBridgeHandler.SUCCESS_CODE, 500L);
        JSBridgeHandler.pause();

        // At 450 ms neither the 500 ms apply nor the pause has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(450));
        assertTrue(scripts().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // By 550 ms only the delayed apply has run, so pause() also waits, and its script is there
        // by 1050 ms.
        assertEquals(List.of(callback(34, "{\"code\":1}")), scripts());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("cc.game.pause();", scripts().get(1));
    }

    @Test
    public void logsReachJsOnlyWhenDebuggable() throws Exception {
        launch();
        JSBridgeHandler.d("Tag", "hidden");
        settle();
        assertTrue(scripts().isEmpty());

        // The flag is set on the shared application before a second launch; ShadowLog.clear then
        // drops what that launch logged.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        launch();
        settle();
        ShadowLog.clear();
        JSBridgeHandler.d("Tag", "say \"hi\"");
        JSBridgeHandler.i("Tag", "i");
        JSBridgeHandler.w("Tag", "w");
        JSBridgeHandler.e("Tag", "line1\nline2");
        settle();

        // Each level maps to a console method, d to debug, i to log, w to warn and e to error, and
        // the quote and newline are escaped inside the JS string.
        assertEquals(List.of("console.debug(\"Java-->Tag:say \\\"hi\\\"\")", "console.log(\"Java-->Tag:i\")",
                "console.warn(\"Java-->Tag:w\")", "console.error(\"Java-->Tag:line1\\nline2\")"), scripts());
    }
}
