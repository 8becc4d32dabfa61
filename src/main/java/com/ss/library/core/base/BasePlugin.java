/*
 * Base class for plugins: calling initialize fetches the current activity wrapper and registers
 * the plugin as one of its lifecycle observers, so subclasses receive its lifecycle callbacks.
 */
package com.ss.library.core.base;

import android.util.Log;

import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.IPlugin;
import com.ss.library.core.LifecycleObserverAdapter;

public class BasePlugin extends LifecycleObserverAdapter implements IPlugin
{
    protected String TAG = getClass().getSimpleName();
    protected Cocos2dxActivityWrapper mContext;

    public void initialize()
    {
        // If no wrapper exists yet, mContext stays null and no observer is registered.
        mContext = Cocos2dxActivityWrapper.getContext();
        if (mContext != null) {
            try {
                mContext.addObserver(this);
            } catch (Exception e) {
                Log.d(TAG, "initialize error:" + e.getMessage());
            }
        }
    }
}
