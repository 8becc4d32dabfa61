/*
 * Base for singleton tools. Every constructor overwrites one static activity wrapper that all
 * subclasses share.
 */
package com.ss.library.core.tool;

import com.ss.library.core.Cocos2dxActivityWrapper;

public class BaseTool
{
    protected static Cocos2dxActivityWrapper mContext;

    BaseTool() {
        mContext = Cocos2dxActivityWrapper.getContext();
    }
}
