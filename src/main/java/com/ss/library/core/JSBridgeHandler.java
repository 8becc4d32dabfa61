/*
 * Delivers results from Java to the Cocos2d-x JavaScript runtime and mirrors log messages to the
 * JS console. Each apply overload builds a params object holding a result code and, in some
 * overloads, data. invokeJavascript then evaluates a call to stg.NativeHelper.JavascriptCallback
 * with the identifier and params on the GL thread, either now or after a delay. The d, e, i and w
 * helpers write to logcat and, in debuggable builds only, echo the message through console.
 */
package com.ss.library.core;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import x0.a_2;
import x0.d_2;

public class JSBridgeHandler {

    /**
     * Result codes sent as the "code" value of a callback; apply does not check them, so any int
     * passes through.
     */
    public static final int SUCCESS_CODE = 1;
    public static final int FAILED_CODE = -1;
    public static final int CANCEL_CODE = -2;

    /**
     * Fixed callback identifiers the JS side can match on; invokeJavascript refuses identifier 0.
     */
    public static final int refreshTokenIdentifier = 101;
    public static final int deepLinnkIdentifier = 102;
    public static final int backClickIdentifier = 103;
    public static final int selectDateIdentifier = 104;
    public static final int reportWeb2appEncryptIdentifier = 105;

    private static String TAG = "JSBridgeHandler";

    public static void apply(int identifier, int code) {
        d_2 params = new d_2();
        params.j("code", code);
        invokeJavascript(identifier, params);
    }

    /**
     * Delayed variants hand delayMillis to runOnGLThreadDelay instead of posting the script right
     * away.
     */
    public static void apply(int identifier, int code, long delayMillis) {
        d_2 params = new d_2();
        params.j("code", code);
        invokeJavascript(identifier, params, delayMillis);
    }

    /**
     * Payload overloads set "data" next to "code"; the a_2 and d_2 versions differ only in the
     * type of data given to h.
     */
    public static void apply(int identifier, int code, a_2 data) {
        d_2 params = new d_2();
        params.j("code", code);
        params.h("data", data);
        invokeJavascript(identifier, params);
    }

    public static void apply(int identifier, int code, a_2 data, long delayMillis) {
        d_2 params = new d_2();
        params.j("code", code);
        params.h("data", data);
        invokeJavascript(identifier, params, delayMillis);
    }

    public static void apply(int identifier, int code, d_2 data) {
        d_2 params = new d_2();
        params.j("code", code);
        params.h("data", data);
        invokeJavascript(identifier, params);
    }

    public static void apply(final int identifier, final int code, final d_2 data, long delayMillis) {
        d_2 params = new d_2();
        params.j("code", code);
        params.h("data", data);
        invokeJavascript(identifier, params, delayMillis);
    }

    /**
     * Identifier 0 counts as unset: it is logged through e and nothing is sent. The script only
     * calls JavascriptCallback when stg.NativeHelper is truthy. Example: identifier 104 with
     * params P evaluates if(stg.NativeHelper) {stg.NativeHelper.JavascriptCallback(104,...)} with
     * P.toString() inlined as the second argument.
     */
    private static void invokeJavascript(final int identifier, final d_2 json) {
        if (identifier == 0) {
            JSBridgeHandler.e(TAG, "identifier == 0");
            return;
        }

        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge
                        .evalString("if(stg.NativeHelper) {stg.NativeHelper.JavascriptCallback(" +
                                identifier + "," + json.toString() +
                                ")}");
            }
        });
    }

    private static void invokeJavascript(final int identifier, final d_2 json, long delayMillis) {
        if (identifier == 0) {
            JSBridgeHandler.e(TAG, "identifier == 0");
            return;
        }

        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge
                        .evalString("if(stg.NativeHelper) {stg.NativeHelper.JavascriptCallback(" +
                                identifier + "," + json.toString() +
                                ")}");
            }
        }, delayMillis);
    }

    /**
     * Returns early in non-debuggable builds and skips the call when type, tag or content is
     * empty. type names the console method, so w("T","x") evaluates console.warn("Java-->T:x").
     */
    private static void console(final String type, final String tag, final String content) {
        if (!isDebug())
            return;

        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(content)) {
                    // Escape the text so it stays inside the JS string literal
                    String message = (tag + ":" + content).replace("\\", "\\\\").replace("\"", "\\\"")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    Cocos2dxJavascriptJavaBridge.evalString("console." + type + "(\"Java-->" + message + "\")");
                }
            }
        });
    }

    private static Boolean mIsDebug;

    /**
     * Evaluated on the first call and cached in mIsDebug. A null ApplicationInfo counts as not
     * debuggable. Cocos2dxActivityWrapper.getContext() must be usable by that first call.
     */
    private static boolean isDebug() {
        if (mIsDebug == null) {
            ApplicationInfo info = Cocos2dxActivityWrapper.getContext().getApplicationInfo();
            mIsDebug = (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        return mIsDebug;
    }

    /**
     * Each helper logs to logcat first, then maps its level to a console method: d to debug, e to
     * error, i to log, w to warn.
     */
    public static void d(String tag, String content) {
        Log.d(tag, content);
        console("debug", tag, content);
    }

    public static void e(String tag, String content) {
        Log.e(tag, content);
        console("error", tag, content);
    }

    public static void i(String tag, String content) {
        Log.i(tag, content);
        console("log", tag, content);
    }

    public static void w(String tag, String content) {
        Log.w(tag, content);
        console("warn", tag, content);
    }

    /**
     * Schedules cc.game.pause() on the GL thread 1000 ms later rather than immediately.
     */
    public static void pause() {
        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge
                        .evalString("cc.game.pause();");
            }
        }, 1000);
    }
}
