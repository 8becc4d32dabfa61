package com.ss.library.core;

import static android.os.Looper.getMainLooper;
import static com.ss.library.LibraryTestSupport.callback;
import static com.ss.library.LibraryTestSupport.launch;
import static com.ss.library.LibraryTestSupport.scripts;
import static com.ss.library.LibraryTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import x0.a_2;
import x0.d_2;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeHandlerTest {

    @Test
    public void applyFormsReachJsExceptIdentifierZero() throws Exception {
        launch();
        d_2 data = new d_2();
        data.k("path", "/a b");
        a_2 list = new a_2();
        list.put(3);

        JSBridgeHandler.apply(31, JSBridgeHandler.SUCCESS_CODE);
        JSBridgeHandler.apply(32, JSBridgeHandler.FAILED_CODE, data);
        JSBridgeHandler.apply(33, JSBridgeHandler.CANCEL_CODE, list);
        JSBridgeHandler.apply(0, JSBridgeHandler.SUCCESS_CODE, data);
        settle();

        assertEquals(List.of(callback(31, "{\"code\":1}"),
                callback(32, "{\"code\":-1,\"data\":{\"path\":\"\\/a b\"}}"),
                callback(33, "{\"code\":-2,\"data\":[3]}")), scripts());
    }

    @Test
    public void delayedApplyAndPauseWaitForTheirDelay() {
        launch();
        JSBridgeHandler.apply(34, JSBridgeHandler.SUCCESS_CODE, 500L);
        JSBridgeHandler.pause();

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(450));
        assertTrue(scripts().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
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

        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        launch();
        settle();
        ShadowLog.clear();
        JSBridgeHandler.d("Tag", "say \"hi\"");
        JSBridgeHandler.i("Tag", "i");
        JSBridgeHandler.w("Tag", "w");
        JSBridgeHandler.e("Tag", "line1\nline2");
        settle();

        assertEquals(List.of("console.debug(\"Java-->Tag:say \\\"hi\\\"\")", "console.log(\"Java-->Tag:i\")",
                "console.warn(\"Java-->Tag:w\")", "console.error(\"Java-->Tag:line1\\nline2\")"), scripts());
    }
}
