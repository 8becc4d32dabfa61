/*
 * Dispatches work to the engine's GL thread, to the main (UI) thread or to one background thread,
 * and can hold work until the game's activity is resumed. UI work goes through one shared
 * main-looper Handler. Background work goes through one shared single-thread executor, so
 * background tasks run one at a time in the order they were submitted. Delayed GL work first waits
 * on the UI handler and then hops to the GL thread.
 */
package com.ss.library.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在GL线程、UI线程、后台线程上执行任务
 */
public class Cocos2dxActivityUtil
{
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sBGExecutor = Executors.newSingleThreadExecutor();

    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivityWrapper.getContext().runOnGLThread(runnable);
    }

    public static void runOnGLThreadDelay(final Runnable runnable, long delayMillis) {
        runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(runnable);
            }
        }, delayMillis);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        sUiHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnBGThread(Runnable runnable) {
        sBGExecutor.execute(runnable);
    }

    /**
     * Runs now when the activity is resumed, else once it resumes.
     */
    public static void runOnResumed(final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Cocos2dxActivityWrapper activity = Cocos2dxActivityWrapper.getContext();
                // This check and the observer registration below both run on the main thread,
                // where lifecycle callbacks are also delivered, so a resume cannot fall between
                // them.
                if (activity.isResumed()) {
                    runnable.run();
                    return;
                }
                activity.addObserver(new LifecycleObserverAdapter() {
                    @Override
                    public void onResume(Activity resumed) {
                        // The observer removes itself first, so the runnable runs once, on the
                        // first resume only.
                        activity.removeObserver(this);
                        runnable.run();
                    }
                });
            }
        });
    }
}
