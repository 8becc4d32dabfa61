package com.ss.library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ss.library.core.Cocos2dxActivityUtil;
import com.ss.library.core.Cocos2dxActivityWrapper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Launches the game's activity as Android does, with the tools' singletons made anew for it. */
public final class LibraryTestSupport {

    private static final String[] SINGLETONS = {"tool.FileTool._instance", "tool.DeviceTool._instance",
            "tool.SystemTool._instance", "tool.LocationTool._instance", "tool.PermissionTool._instance",
            "tool.SelectPictureTool._instance", "tool.SelectPDFTool._instance", "tool.DatePickerTool._instance",
            "tool.CryptoTool._instance", "JSBridgeHandler.mIsDebug"};

    public static ActivityController<Cocos2dxActivityWrapper> launch(Intent intent) {
        try {
            for (String name : SINGLETONS) {
                int dot = name.lastIndexOf('.');
                Field field = Class.forName("com.ss.library.core." + name.substring(0, dot))
                        .getDeclaredField(name.substring(dot + 1));
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(Cocos2dxActivityWrapper.class, intent).setup();
    }

    public static ActivityController<Cocos2dxActivityWrapper> launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Waits for the background thread, then runs the main looper's due and delayed tasks. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxActivityUtil.runOnBGThread(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Each script that reached the engine's evalString, in order. */
    public static List<String> scripts() {
        List<String> result = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            result.add(item.msg);
        }
        return result;
    }

    public static String callback(int identifier, String json) {
        return "if(stg.NativeHelper) {stg.NativeHelper.JavascriptCallback(" + identifier + "," + json + ")}";
    }
}
