/*
 * Lifecycle-observer base for tools. Each construction stores the current activity wrapper in a
 * static field that all subclasses share.
 */
package com.ss.library.core.tool;

import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.LifecycleObserverAdapter;

public class BaseLifecycleTool extends LifecycleObserverAdapter
{
    protected static Cocos2dxActivityWrapper mContext;

    BaseLifecycleTool() {
        mContext = Cocos2dxActivityWrapper.getContext();
    }
}
