/*
 * Test helpers built around a Robolectric launch of the game's activity. launch clears the tools'
 * static singletons by reflection before building the activity, so each test gets tools bound to
 * its own activity rather than ones left from an earlier test. settle drains the background
 * executor and the main looper. After that, scripts reads from the log what reached the JS engine,
 * callback builds the expected script, and answer parses the JSON out of a logged one.
 */
package com.ss.library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.ss.library.core.Cocos2dxActivityUtil;
import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.JSBridgeHandler;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Launches the game's activity as Android does, with the tools' singletons made anew for it. */
public final class LibraryTestSupport {

    /**
     * Every name except mIsDebug is a class in the tool package whose static _instance field is
     * reset. mIsDebug is a static field of JSBridgeHandler itself. A misspelled name fails the
     * launch with an AssertionError.
     */
    private static final String[] SINGLETONS = {"FileTool", "DeviceTool", "SystemTool", "LocationTool",
            "PermissionTool", "SelectPictureTool", "SelectPDFTool", "DatePickerTool", "CryptoTool", "mIsDebug"};

    public static ActivityController<Cocos2dxActivityWrapper> launch(Intent intent) {
        try {
            for (String name : SINGLETONS) {
                Field field = name.equals("mIsDebug") ? JSBridgeHandler.class.getDeclaredField(name)
                        : Class.forName("com.ss.library.core.tool." + name).getDeclaredField("_instance");
                field.setAccessible(true);
                // The fields are static, so the target object is null. Setting null succeeds only
                // on reference-typed fields.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup drives the new activity through create, start and resume, so its onCreate has set
        // the static context before this returns.
        return Robolectric.buildActivity(Cocos2dxActivityWrapper.class, intent).setup();
    }

    public static ActivityController<Cocos2dxActivityWrapper> launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Waits for the background thread, then runs the main looper's due and delayed tasks. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The executor is single-threaded, so this marker runs only after every task queued before
        // it. The wait is capped at ten seconds.
        Cocos2dxActivityUtil.runOnBGThread(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // This advances the paused main looper's clock by two seconds and runs tasks posted so
        // far, including delayed ones that fall due within that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static List<String> logs(String tag) {
        List<String> result = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            result.add(item.msg);
        }
        return result;
    }

    /** Each script that reached the engine's evalString, in order. */
    public static List<String> scripts() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /** The JSON that the index-th script hands to JavascriptCallback. */
    public static JSONObject answer(int index) throws JSONException {
        String script = scripts().get(index);
        // The JSON is the text between the first comma and the last two characters. For
        // callback(11, "{\"code\":1}") that is {"code":1}, with the trailing ")}" dropped.
        return new JSONObject(script.substring(script.indexOf(',') + 1, script.length() - 2));
    }

    public static File png(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap encoded as PNG gives a real image file with the requested pixel
            // size.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static String callback(int identifier, String json) {
        // This must match the script the bridge produces character for character, because the
        // tests compare the two with assertEquals.
        return "if(stg.NativeHelper) {stg.NativeHelper.JavascriptCallback(" + identifier + "," + json + ")}";
    }
}
