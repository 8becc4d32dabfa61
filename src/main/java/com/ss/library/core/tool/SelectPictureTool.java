/*
 * Opens the system picker for images, or for images and MP4 videos, and answers the script side
 * through JSBridgeHandler with the chosen file. A select call stores the caller's identifier in
 * curIdentifier and, after a storage permission check, launches the pick. The result comes back
 * through onActivityResult, which this singleton receives once Instance has registered it as an
 * observer. Images are downscaled and recompressed to a temp JPEG on a background thread; videos
 * get a first-frame JPEG and a temp copy. Each reply is posted through runOnResumed and reads
 * curIdentifier at that moment, so it goes to whichever identifier the most recent select call
 * stored.
 */
package com.ss.library.core.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ss.library.core.Cocos2dxActivityUtil;
import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.JSBridgeHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import x0.d_2;

/** 从相册获取
 *
 */
public class SelectPictureTool extends BaseLifecycleTool{

    private static final String TAG = "PickupImageTool";
    private static SelectPictureTool _instance = null;
    /**
     * Shared by both select methods and both reply paths; one int field, so one pending pick is
     * tracked at a time.
     */
    private int curIdentifier;
    private String rootPath;
    //相册采集
    private final static int PICK_REQUEST_CODE = 20230710;

    //选择图片或视频时定义它是什么类型
    private final static int IMAGE_TYPE = 1;
    private final static int VIDEO_TYPE = 2;

    /**
     * Creates the singleton lazily. Only on that first call does it register with mContext, so
     * activity results reach onActivityResult, and set rootPath under the cache directory.
     */
    public static SelectPictureTool Instance(){

        if(null == _instance){
            _instance = new SelectPictureTool();
            mContext.addObserver(_instance);
            _instance.rootPath = mContext.getCacheDir() + "/photo";
        }

        return _instance;
    }

    public void selectGiftPicture(int identifier){
        curIdentifier = identifier;
        openAlbum("image/* video/mp4");
    }

    public void selectPicture(int identifier){

        curIdentifier = identifier;

        openAlbum("image/*");

    }

    private void openAlbum(String type){

        // When requestStorage returns false the picker is not opened, and this call sends no reply
        // to the caller's identifier.
        if(!PermissionTool.Instance().requestStorage())
        {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);

        // The launch is posted to the UI thread after 50 ms and uses whatever activity is current
        // then; with no activity the pick is dropped and no reply is sent.
        Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                Activity activity = Cocos2dxActivityWrapper.getContext();
                if(activity != null)
                {
                    activity.startActivityForResult(intent, PICK_REQUEST_CODE);
                }

            }
        }, 50);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult resultCode: " + resultCode);

        // A cancelled pick returns without any reply.
        if(resultCode == Activity.RESULT_CANCELED) return;


        // Results with other request codes are ignored, but the cancel check above returns first
        // for any request code.
        if(requestCode == PICK_REQUEST_CODE)
        {
            Uri selectedFile = data.getData();

            // Both the image and the video DATA column names are passed, so FileTool can resolve a
            // path for either kind of pick.
            String[] filePathColumn = {MediaStore.Images.ImageColumns.DATA, MediaStore.Video.Media.DATA};

            String filePath = FileTool.Instance().getFilePathFromUri(selectedFile, filePathColumn);

            Log.d(TAG, "selectedFile:" + selectedFile + " ,filePath:" + filePath);

            // Only .mp4, .jpg, .jpeg, .png and .webp paths, in any case, are handled. Any other
            // extension, or a picked item with no file path, gets no reply.
            if(filePath == null) return;
            String name = filePath.toLowerCase(Locale.ROOT);
            if(name.endsWith(".mp4")){
                // Frame grab and file copy for a video are moved to a background thread here;
                // selectImageCallback posts its own background work.
                Cocos2dxActivityUtil.runOnBGThread(new Runnable() {
                    @Override
                    public void run() {
                        selectVideoCallback(filePath);
                    }
                });
            }else if(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")){
                selectImageCallback(filePath);
            }

        }

    }

    private void selectImageCallback(final String filePath) {

        final Activity activity = Cocos2dxActivityWrapper.getContext();

        Cocos2dxActivityUtil.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions and allocates no pixels; if decoding
                // fails, outWidth and outHeight are -1 and be stays 1.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(filePath, options);
                options.inJustDecodeBounds = false;

                int w = options.outWidth;
                int h = options.outHeight;

                int be = 1; //be=1表示不缩放
                // The factor is the longer side over 800, truncated: 2000x1000 gives (int)2.5 = 2,
                // and 1000x900 gives 1. When width equals height neither branch runs and be stays
                // 1 whatever the size.
                if (w > h && w > 800) { //如果宽度大的话根据宽度固定大小缩放

                    be = (int) (w / 800.0f);

                } else if (w < h && h > 800) { //如果高度高的话根据高度固定大小缩放

                    be = (int) (h / 800.0f);

                }

                if (be <= 0) be = 1;
                // inSampleSize subsamples both axes, and BitmapFactory rounds it down to a power
                // of two, so 3 acts as 2.
                options.inSampleSize = be; //设置缩放比例

                //重新读入图片，注意这次要把 inJustDecodeBounds设为false
                Bitmap bm = BitmapFactory.decodeFile(filePath, options);

                // The same temp path from FileTool serves every pick, so an earlier file there is
                // removed before writing.
                File fp = new File(FileTool.Instance().getTempImagePath());
                if(fp.exists()){
                    fp.delete();
                }

                FileOutputStream fs = null;
                // If the image cannot be decoded or writing the JPEG fails, the original file path
                // is reported instead.
                String picturePath = filePath;
                try {
                    if (bm == null) throw new IOException("Cannot decode " + filePath);
                    fs = new FileOutputStream(fp);
                    // The image is re-encoded as a quality-40 JPEG whatever the source format;
                    // picturePath moves to the temp file only after this write and the flush
                    // succeed.
                    bm.compress(Bitmap.CompressFormat.JPEG, 40, fs);
                    fs.flush();
                    picturePath = fp.getAbsolutePath();
                    fp.deleteOnExit();

                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally{

                    if (fs != null) {
                        try {
                            fs.close();

                        } catch (Exception e) {
                        }
                    }

                }

                final String finalPicturePath = picturePath;

                // The reply leaves the background thread through runOnResumed; IMAGE_TYPE sets it
                // apart from a video reply, which also carries an image path.
                Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                    @Override
                    public void run() {

                        d_2 result = new d_2();
                        result.j("type", IMAGE_TYPE);
                        result.k("path", finalPicturePath);
                        JSBridgeHandler.apply(curIdentifier, JSBridgeHandler.SUCCESS_CODE, result, 300);
                    }
                });

            }
        });

    }

    /**
     * Runs on the background thread. It saves the frame at time 0 as a quality-40 JPEG (left empty
     * when no frame can be read), copies the video to a temp path, and reports both temp paths even
     * when writing fails.
     */
    private void selectVideoCallback(String filePath){

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(filePath);
        Bitmap bm = media.getFrameAtTime(0);

        // Release happens before any file is written; a failure to release is only logged.
        try {

            media.release();
        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }

        String newPicturePath = FileTool.Instance().getTempImagePath();
        String newVideoPath = FileTool.Instance().getTempVideoPath();

        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(newPicturePath);
            if (bm != null) bm.compress(Bitmap.CompressFormat.JPEG, 40, fs);
            fs.flush();

            // The copy shares the try with the thumbnail write. If the thumbnail file cannot be
            // opened the video is not copied, yet both temp paths are still reported below.
            FileTool.Instance().copyFileByPath(filePath, newVideoPath);

        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally{

            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                }
            }
        }

        // The reply gives VIDEO_TYPE and the two temp paths; the original filePath is not sent.
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                d_2 result = new d_2();
                result.j("type", VIDEO_TYPE);
                result.k("image", newPicturePath);
                result.k("path", newVideoPath);
                JSBridgeHandler.apply(curIdentifier, JSBridgeHandler.SUCCESS_CODE, result, 300);
            }
        });

    }


}
