// Stand-in for the Cocos2d-x engine's script VM bridge: no script engine runs here, so each script
// is logged under the tag "Cocos2dxJavascriptJavaBridge", where a run or test can read what reached JS.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
