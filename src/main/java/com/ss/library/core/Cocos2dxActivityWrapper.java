/*
 * The game's activity. On create it publishes itself as the static context, records the launch
 * URI, empties the temp folder, and registers and initializes three plugins. Every later
 * lifecycle, result, permission and configuration callback goes to each registered observer after
 * the framework's own handling. A deep link that arrives later replaces the stored URI and tells
 * JS through the bridge. getContext returns null until onCreate has run.
 */
package com.ss.library.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.ss.library.core.tool.FileTool;
import com.ss.library.plugin.adjust.AdjustPlugin;
import com.ss.library.plugin.channel.ChannelPlugin;
import com.ss.library.plugin.fbpixel.FbPixelPlugin;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 游戏的Activity：创建插件，把生命周期回调转发给所有观察者（插件和工具）
 */
public class Cocos2dxActivityWrapper extends Cocos2dxActivity implements ILifecycleNotifier
{
    /**
     * This field is static and each onCreate overwrites it, so it points at the most recently
     * created instance.
     */
    private static Cocos2dxActivityWrapper sContext = null;

    // 启动或深度链接带来的数据，getAppStartInfo 读取一次后清空
    public String intentData;

    private PluginManager mPluginManager;
    // Observers may be added or removed while a callback is being handed on
    private final List<ILifecycleObserver> mObservers = new CopyOnWriteArrayList<>();

    public static Cocos2dxActivityWrapper getContext() {
        return sContext;
    }

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    @Override
    public void addObserver(ILifecycleObserver observer) {
        // Duplicates are ignored, so an observer that is registered twice still gets each callback
        // once.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    @Override
    public void removeObserver(ILifecycleObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the plugins are built, so anything reached from plugin setup below
        // already finds this instance through getContext.
        sContext = this;
        Uri data = getIntent().getData();
        // The value is null for a launch without a data URI, such as a plain ACTION_MAIN intent.
        intentData = data == null ? null : data.toString();

        FileTool.Instance().clearTempFolder();

        mPluginManager = new PluginManager();
        mPluginManager.addPlugin("ChannelPlugin", new ChannelPlugin());
        mPluginManager.addPlugin("AdjustPlugin", new AdjustPlugin());
        mPluginManager.addPlugin("FbPixelPlugin", new FbPixelPlugin());
        // Observers that register during plugin setup or initialize are already in the list when
        // the loop below runs, so they receive onCreate too.
        mPluginManager.initialize();

        for (ILifecycleObserver observer : mObservers) {
            observer.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ILifecycleObserver observer : mObservers) {
            observer.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ILifecycleObserver observer : mObservers) {
            observer.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ILifecycleObserver observer : mObservers) {
            observer.onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ILifecycleObserver observer : mObservers) {
            observer.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ILifecycleObserver observer : mObservers) {
            observer.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (ILifecycleObserver observer : mObservers) {
            observer.onRestart(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (ILifecycleObserver observer : mObservers) {
            observer.onSaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (ILifecycleObserver observer : mObservers) {
            observer.onRestoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ILifecycleObserver observer : mObservers) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (ILifecycleObserver observer : mObservers) {
            // Observers see the new intent before intentData is updated from it.
            observer.onNewIntent(intent);
        }
        // 深度链接：记下数据，通知JS来取
        Uri data = intent.getData();
        // Only an intent that carries data overwrites intentData and notifies JS. An intent
        // without data leaves the earlier value in place.
        if (data != null) {
            intentData = data.toString();
            JSBridgeHandler.apply(JSBridgeHandler.deepLinnkIdentifier, JSBridgeHandler.SUCCESS_CODE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ILifecycleObserver observer : mObservers) {
            observer.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ILifecycleObserver observer : mObservers) {
            observer.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    // 返回键交给游戏处理
    @Override
    public void onBackPressed() {
        // super is not called, so the framework's default back handling, which finishes the
        // activity, never runs.
        JSBridgeHandler.apply(JSBridgeHandler.backClickIdentifier, JSBridgeHandler.SUCCESS_CODE);
    }
}
