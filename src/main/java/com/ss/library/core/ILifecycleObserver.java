/*
 * Callback contract for passing an activity's lifecycle, result, new-intent, configuration and
 * permission events to an observer. Most methods receive the Activity the event belongs to, but
 * onNewIntent and onConfigurationChanged carry only the event payload. An implementer that needs
 * only a few callbacks can extend LifecycleObserverAdapter instead.
 */
package com.ss.library.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ILifecycleObserver {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
