/*
 * Gathers device and app services for the script side behind one lazily created singleton: saving
 * an image to the gallery, clipboard, launch data, package queries, store, mail and SMS intents,
 * orientation, vibration, sharing and toasts. Most methods act through mContext from BaseTool,
 * while clipboard, signature logging and sharing use Cocos2dxActivityWrapper.getContext().
 * copyInnerImageToAlbum is the only method that replies through JSBridgeHandler: it runs the
 * blocking save on a background thread and sends the outcome from a runOnResumed task.
 */
package com.ss.library.core.tool;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.ss.library.core.Cocos2dxActivityUtil;
import com.ss.library.core.Cocos2dxActivityWrapper;
import com.ss.library.core.JSBridgeHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

import x0.d_2;

public class SystemTool extends BaseTool{
    private static String TAG = "SystemTool";

    private static SystemTool _instance = null;

    /**
     * Lazy singleton with no locking.
     */
    public static SystemTool Instance(){

        if(null == _instance){
            _instance = new SystemTool();
        }

        return _instance;
    }

    /**
     * Blocking. Re-encodes the image as PNG back into the same file, inserts it into MediaStore
     * under newFileName, then requests a media scan. Returns false for a file that is no image and
     * on file errors.
     */
    public boolean _copyInnerImageToAlbum(String innerPath, String newFileName){
        // Decodes at full size; a null bitmap means the file is not a decodable image.
        Bitmap bmp = BitmapFactory.decodeFile(innerPath);
        if (bmp == null) {
            return false;
        }
        // The decoded image is written back over innerPath as full-quality PNG even if the name
        // ends in .jpg, so the file content changes format while the name stays.
        File file = new File(innerPath);// 将要保存图片的路径
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // insertImage adds the file to the shared image collection with newFileName as its
            // title. A FileNotFoundException here gives false even though the file has already
            // been rewritten.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), newFileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // The broadcast asks the media scanner to index the rewritten file at its own path.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;

    }

    public void copyInnerImageToAlbum(final int identifier,final String innerPath, final String newFileName){
        Cocos2dxActivityUtil.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                // The outcome is captured as a final boolean so the result task can send it; the
                // reply always uses SUCCESS_CODE and carries the real outcome as bSucc.
                final boolean bSucc = Instance()._copyInnerImageToAlbum(innerPath, newFileName);
                Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                    @Override
                    public void run() {
                        d_2 result = new d_2();
                        result.i("bSucc", bSucc);
                        JSBridgeHandler.apply(identifier, JSBridgeHandler.SUCCESS_CODE, result, 300);
                    }
                });
            }
        });
    }

    public void copyTextToClipBoard(String content) {
        // Uses the wrapper's activity rather than mContext; the clip has no label.
        ClipboardManager cm = (ClipboardManager) Cocos2dxActivityWrapper.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    /**
     * Read-once: returns the stored launch data, or "" when there is none, then clears it so the
     * next call returns "" until new data is stored.
     */
    public String getAppStartInfo(){
        String info = mContext.intentData == null ? "" : mContext.intentData;
        mContext.intentData = null;
        return info;
    }

    /**
     * For each signing certificate of packageName, or of the own package when null, logs the SHA-1
     * digest in Base64. It returns nothing, and lookup or digest errors are only printed.
     */
    public void getKeyCode(String packageName) {
        Context context = Cocos2dxActivityWrapper.getContext();
        try {
            PackageInfo info;
            if (packageName != null) {
                info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } else {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            }
            for (Signature signature : info.signatures) {
                // "SHA" is the standard name for SHA-1; a fresh digest per signature keeps each
                // hash separate.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();

        }

    }

    /**
     * Returns null when the own package cannot be found; flags 0 means no signatures or component
     * lists are filled in.
     */
    public PackageInfo getPackageInfo()
    {
        PackageInfo pinfo = null;
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pinfo;
    }

    public String getPackageName(){
        return mContext.getPackageName();
    }

    /**
     * Scans every installed package in order for an exact name match; null or empty input and any
     * exception give false.
     */
    public boolean isAppExist(String appPackage){
        if(appPackage == null || "".equals(appPackage))
            return false;

        try {

            List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(0);

            if(packageInfos != null){

                for (int i = 0; i < packageInfos.size(); i++) {
                    String packName = packageInfos.get(i).packageName;

                    if(packName != null && packName.equals(appPackage))
                    {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true once startActivity returns. Only ActivityNotFoundException, when no app handles
     * the URI, gives false; other exceptions reach the caller.
     */
    public boolean openAppByDeepLink(String deepLink)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            mContext.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    public void openAppStore(String packageName){
        try{
            // First tries the market: URI, limited to the Play Store app package and started in a
            // new task.
            Uri uri = Uri.parse("market://details?id=" + packageName);

            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.setPackage("com.android.vending");
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(marketIntent);

        } catch (ActivityNotFoundException e) {

            // Fallback when the store app is missing: the web page for the same package, opened by
            // any app that can view it. This second start is not inside a try, so its failure
            // reaches the caller.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);

            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(marketIntent);

        }
    }

    public void sendEmail(String email, String sub, String text) {
        // The mailto URI carries the address so only mail apps match ACTION_SENDTO; the chooser
        // lets the user pick one.
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, sub);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        mContext.startActivity(Intent.createChooser(intent, "Select mailbox"));

    }

    public void sendSMS(String phoneNum, String content) {
        Log.d(TAG, "sendSMS: " + phoneNum);

        // The smsto URI targets messaging apps, and the text goes in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
        intent.putExtra("sms_body", content);

        mContext.startActivity(intent);

    }

    public void setOrientation(String orientation){
        // Any value other than exactly "portrait" (case-sensitive) selects landscape; a null
        // argument throws NullPointerException.
        if (orientation.equals("portrait")){
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void shakeMobile(int during){
        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // during is in milliseconds; a device without a vibrator does nothing.
        if(vib.hasVibrator())
        {
            vib.vibrate(during);
        }
    }

    public void shareBySystem(String jsonStr) {

        Log.d("shareBySystem: ", jsonStr);

        try {

            // optString returns "" for a missing key, so absent fields act as empty strings.
            JSONObject json = new JSONObject(jsonStr);

            String shareText = json.optString("content"); // 分享文字
            String shareTitle = json.optString("title"); // 分享标题
            String link = json.optString("link");
            String sharePicture = json.optString("picture");

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            String type;
            // A non-empty picture path makes this an image share. FileTool turns the file into a
            // URI, and the read grant lets the receiving app open it; otherwise the share is plain
            // text.
            if (sharePicture != null && !sharePicture.equals("")) {
                type = "image/*";
                Uri picuri = FileTool.Instance().getUri(new File(sharePicture));
                intent.putExtra(Intent.EXTRA_STREAM, picuri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else {
                type = "text/plain";
            }
            intent.setType(type);

            if (shareText != null) {
                // Text and link are joined with a newline even when either is empty, so content
                // "Hi" with no link gives "Hi\n". The text is set both as EXTRA_TEXT and as
                // sms_body.
                String content = shareText + "\n" + link;
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.putExtra("sms_body", content);
            }
            if (shareTitle != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            }

            // Any failure, from bad JSON to no matching activity, is logged and the share is
            // dropped.
            Cocos2dxActivityWrapper.getContext().startActivity(Intent.createChooser(intent, "Share to"));

        } catch (Exception e) {
            Log.e("shareBySystem", e.getMessage(), e);
        }

    }

    public void toast(final String text){
        // A Toast is shown from the UI thread, so it is posted there and callers may be on any
        // thread.
        Cocos2dxActivityUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
            }
        });

    }
}
