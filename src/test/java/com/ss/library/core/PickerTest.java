package com.ss.library.core;

import static android.os.Looper.getMainLooper;
import static com.ss.library.LibraryTestSupport.answer;
import static com.ss.library.LibraryTestSupport.callback;
import static com.ss.library.LibraryTestSupport.launch;
import static com.ss.library.LibraryTestSupport.png;
import static com.ss.library.LibraryTestSupport.scripts;
import static com.ss.library.LibraryTestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** The picked files: content://picked/<path> answers the path in its data column and opens the file. */
    public static class PickedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers one row holding the path in both of two columns; MatrixCursor.addRow throws
         * unless the projection the caller passes names exactly two columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath(), uri.getPath()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file at the URI's path read-only; a path with no file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Fresh activity with both media read permissions granted and PickedFiles registered under
     * authority "picked".
     */
    private static ActivityController<Cocos2dxActivityWrapper> launchWithStorage() {
        ActivityController<Cocos2dxActivityWrapper> controller = launch();
        shadowOf(controller.get().getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        return controller;
    }

    private static Intent started(Activity activity) {
        // Runs main-looper work due in the next 50 ms, then pops the next started intent, or null
        // if none; being a pop, a second call sees only a later start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the picked file back while the activity is paused; JS hears of it once it resumes. */
    private static JSONObject pick(ActivityController<Cocos2dxActivityWrapper> controller, Intent picker,
            File file) throws Exception {
        controller.pause();
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked" + file.getPath())));
        settle();
        assertTrue(scripts().isEmpty());
        controller.resume();
        settle();
        return answer(0);
    }

    @Test
    public void pictureNeedsStorageThenComesBackScaled() throws Exception {
        ActivityController<Cocos2dxActivityWrapper> controller = launch();
        UtilsBridge.selectPicture(41);
        // Without media permissions the first start is the permission request, and the next call's
        // null shows no gallery follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(controller.get()).getAction());
        assertNull(started(controller.get()));

        controller = launchWithStorage();
        // A 2400 by 1200 PNG in the cache to be picked.
        File png = png(new File(controller.get().getCacheDir(), "big.png"), 2400, 1200);
        UtilsBridge.selectPicture(42);
        Intent gallery = started(controller.get());
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

        JSONObject answer = pick(controller, gallery, png);
        assertEquals(1, answer.getInt("code"));
        assertEquals(1, answer.getJSONObject("data").getInt("type"));
        String path = answer.getJSONObject("data").getString("path");
        // The result is a new file under tempMasterFile, not the picked path.
        assertTrue(path.startsWith(controller.get().getCacheDir() + "/tempMasterFile/image_"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The 2400-wide source comes back 800 wide; only the bounds are decoded to read this.
        assertEquals(800, bounds.outWidth);
    }

    @Test
    public void giftVideoComesBackWithAFrameAndACopy() throws Exception {
        ActivityController<Cocos2dxActivityWrapper> controller = launchWithStorage();
        File video = new File(controller.get().getCacheDir(), "clip.mp4");
        // Eight bytes; the copy checked below must be exactly this long.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers an 8 by 8 frame at time 0 for this path, so a frame read from the video is a
        // real bitmap and the image file is not empty.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        UtilsBridge.selectGiftPicture(43);
        Intent gallery = started(controller.get());
        // Images and mp4 videos are both offered, as one space-separated type.
        assertEquals("image/* video/mp4", gallery.getType());

        // A cancelled pick sends nothing to JS; the same intent is then used for a real pick.
        shadowOf(controller.get()).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(scripts().isEmpty());

        JSONObject data = pick(controller, gallery, video).getJSONObject("data");
        // Type 2 marks a video; "image" holds the frame and "path" the copy of the eight bytes.
        assertEquals(2, data.getInt("type"));
        assertTrue(new File(data.getString("image")).length() > 0);
        assertEquals(8, new File(data.getString("path")).length());
    }

    @Test
    public void pdfIsCopiedIntoTheTempFolder() throws Exception {
        ActivityController<Cocos2dxActivityWrapper> controller = launchWithStorage();
        File pdf = new File(controller.get().getCacheDir(), "bill.pdf");
        Files.writeString(pdf.toPath(), "%PDF-1.4");
        UtilsBridge.selectPdfFile(44);
        Intent picker = started(controller.get());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());

        String path = pick(controller, picker, pdf).getJSONObject("data").getString("path");
        // Copied under tempMasterFile with a pdf_ prefix, with the content unchanged.
        assertTrue(path.startsWith(controller.get().getCacheDir() + "/tempMasterFile/pdf_"));
        assertEquals("%PDF-1.4", Files.readString(new File(path).toPath()));
    }

    @Test
    public void chosenDateReachesJs() throws Exception {
        launch();
        UtilsBridge.showDatePicker(45);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Month is zero-based, so Calendar.MARCH is 2.
        dialog.updateDate(2024, Calendar.MARCH, 9);
        // Clicking the positive button fires the dialog's date-set listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // GregorianCalendar(2024, MARCH, 9) leaves hour, minute, second and millisecond at zero,
        // so the expected time is local midnight of that day.
        long time = new GregorianCalendar(2024, Calendar.MARCH, 9).getTimeInMillis();
        // The whole script for identifier 45 is compared: code 1 with data {"time":<that
        // millis>,"identifier":45}.
        assertEquals(callback(JSBridgeHandler.selectDateIdentifier,
                "{\"code\":1,\"data\":{\"time\":" + time + ",\"identifier\":45}}"), scripts().get(0));
    }
}
