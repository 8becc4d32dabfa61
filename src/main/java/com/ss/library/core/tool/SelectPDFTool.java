/*
 * Singleton that lets the user pick a PDF with the system document picker, copies it into the temp
 * folder and reports the copy's path through JSBridgeHandler. selectFile stores the caller's
 * identifier and launches the picker. The result reaches onActivityResult because Instance
 * registers the tool as an observer of the activity wrapper, and the reply is sent once the
 * activity is resumed.
 */
package com.ss.library.core.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ss.library.core.Cocos2dxActivityUtil;
import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.JSBridgeHandler;

import x0.d_2;

public class SelectPDFTool extends BaseLifecycleTool
{
    private static final String TAG = "SelectPDFTool";
    private static SelectPDFTool _instance = null;
    private String rootPath;
    /**
     * Only one request is tracked: a second selectFile before the first result arrives overwrites
     * it, and the reply carries the later identifier.
     */
    private int curIdentifier;

    private static final int PDF_REQUEST_CODE= 2023469;

    public static SelectPDFTool Instance() {
        if (_instance == null) {
            _instance = new SelectPDFTool();
            mContext.addObserver(_instance);
            _instance.rootPath = mContext.getCacheDir() + "/pdf";
        }
        return _instance;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult resultCode: " + resultCode);
        // Canceled results are dropped, so the caller gets no reply.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (requestCode == PDF_REQUEST_CODE) {
            Uri uri = data.getData();
            selectPdfCallback(uri);
        }

    }

    private void selectPdfCallback(Uri srcUri) {
        String destFilePath = FileTool.Instance().getTempPdfPath();
        // The copy is marked for deletion when the process exits.
        FileTool.Instance().copyFileByUri(srcUri, destFilePath, true);
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                d_2 jsonObject = new d_2();
                jsonObject.k("path", destFilePath);
                // The copied file's path goes under "path" with SUCCESS_CODE to the identifier
                // stored by selectFile.
                JSBridgeHandler.apply(curIdentifier, JSBridgeHandler.SUCCESS_CODE, jsonObject, 300L);
            }
        });
    }

    public void selectFile(int identifier){
        curIdentifier = identifier;
        // When requestStorage returns false, no picker opens and no reply is sent. The delayed
        // launch reads the current activity again and skips the launch if it is null.
        if (PermissionTool.Instance().requestStorage()) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Activity activity = Cocos2dxActivityWrapper.getContext();
                    if (activity != null) {
                        activity.startActivityForResult(intent, PDF_REQUEST_CODE);
                    }
                }
            }, 50L);
        }
    }


}
