/*
 * Singleton for file chores: copying files by path or by content Uri, creating folders and
 * deleting them recursively, building timestamped temp paths, and turning a File into a
 * FileProvider content Uri. Instance sets tempRoot under the app cache on first creation, and both
 * the temp paths and clearTempFolder build on it. Failures are mostly logged or printed rather
 * than thrown, so callers are not told when an operation did not succeed.
 */
package com.ss.library.core.tool;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ss.library.core.Cocos2dxActivityWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileTool extends BaseTool
{
    private static String TAG = FileTool.class.getSimpleName();
    private static FileTool _instance = null;

    /**
     * Set only by Instance, so an instance created with new keeps it null.
     */
    private String tempRoot;

    public static FileTool Instance() {
        if (_instance == null) {
            _instance = new FileTool();
            _instance.tempRoot = mContext.getCacheDir() + "/tempMasterFile";
        }
        return _instance;
    }

    public void clearTempFolder(){
        // Deleting and then recreating empties the folder, and also creates it if it did not
        // exist.
        removeFolder(tempRoot);
        createFolder(tempRoot);
    }

    public void copyFile(File src, File dst)
    {
        // A missing source is skipped silently, without a log entry.
        if(!src.exists()){
            return;
        }

        try {
            if (!dst.exists()) {
                dst.createNewFile();
            }
            // Both channels close when the block ends. Opening the output stream truncates an
            // existing dst, so its old content is replaced by the source's full size starting at
            // position 0.
            try (FileChannel inChannel = new FileInputStream(src).getChannel();
                 FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
            Log.d(TAG, "copyFile 复制文件成功：" + src.getPath() + " --> " + dst.getPath());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void copyFileByPath(String srcPath, String dstPath){
        copyFile(new File(srcPath), new File(dstPath));
    }

    /**
     * Missing parent folders of dstPath are created first, then the Uri's stream is copied in 1 KB
     * chunks. With deleteOnExit, the copy is marked for removal when the process exits.
     */
    public void copyFileByUri(Uri srcUri, String dstPath, boolean deleteOnExit) {
        try {
            File dst = new File(dstPath);
            Instance().createFolder(dst.getParent());

            try (InputStream is = mContext.getContentResolver().openInputStream(srcUri);
                 OutputStream os = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
            }

            if (deleteOnExit) {
                dst.deleteOnExit();
            }

            Log.d(TAG, "copyFileByUri 复制文件成功：" + dstPath);
            // Size is logged in whole kilobytes using integer division, so 1500 bytes shows as
            // 1KB.
            Log.d(TAG, "文件大小：" + dst.length() / 1024 + "KB");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void copyFileToPath(File fromFile, String toFolder){
        // The copy keeps the source's file name. copyFile creates only the file and not missing
        // folders, so toFolder must already exist.
        String dstPath = toFolder + "/" + fromFile.getName();
        copyFile(fromFile, new File(dstPath));
    }

    public void createFolder(String path)
    {
        File file = new File(path);
        String fp = file.getAbsolutePath();
        // mkdirs also creates missing parents. The result is only logged, so callers get no
        // failure signal.
        if (!file.exists()) {
            if(file.mkdirs()){
                Log.d(TAG, "目录创建成功 " + fp);
            }else {
                Log.d(TAG, "目录创建失败 " + fp);
            }
        } else {
            Log.d(TAG, "目录已存在 " + fp);
        }
    }

    /**
     * Plain files are deleted directly, and folders are deleted depth-first, children before the
     * folder, because a non-empty folder cannot be deleted. Delete results are ignored, and a path
     * that is neither a file nor a folder is left alone.
     */
    public void deleteFile(File file){
        if (file.isFile()) {
            file.delete();
            return;
        }

        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            // listFiles returns null when the folder cannot be read, and a delete is still
            // attempted in that case.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Returns the first row's value from the column named projection[0]. It returns null when the
     * cursor is null or empty, or when any step throws, such as a missing column or a null
     * projection.
     */
    public String getFilePathFromUri(Uri uri, String[] projection){
        String path = null;
        try{
            try (Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                        path = cursor.getString(columnIndex);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }

    public String getTempImagePath() {
        // Names use the current millisecond, so two calls in the same millisecond return the same
        // path.
        return this.tempRoot + "/image_" + System.currentTimeMillis() + ".jpg";
    }

    public String getTempPdfPath() {
        return this.tempRoot + "/pdf_" + System.currentTimeMillis() + ".pdf";
    }

    public String getTempVideoPath() {
        return this.tempRoot + "/video_" + System.currentTimeMillis() + ".mp4";
    }

    public String getTempZipPath() {
        return this.tempRoot + "/zip_" + System.currentTimeMillis() + ".zip";
    }

    public Uri getUri(File file) {
        // The authority is the package name plus ".fileProvider" and must match a provider the app
        // declares. The file must lie under a path that provider exposes, otherwise getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(Cocos2dxActivityWrapper.getContext(), mContext.getPackageName() + ".fileProvider", file);
        Log.d(TAG, "TEMP file " + uri.getPath());
        return uri;
    }

    public void removeFolder(String path){
        File file = new File(path);
        deleteFile(file);
    }

}
