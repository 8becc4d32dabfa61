/*
 * Static entry points for the JavaScript side, each forwarding directly to one tool. DeviceTool,
 * LocationTool, PermissionTool, SystemTool, SelectPictureTool, DatePickerTool and SelectPDFTool
 * are reached through their Instance() accessor, and ZipTool through static methods. Getters
 * return a String or boolean synchronously. Methods that take an int identifier return void and
 * pass the identifier to the tool unchanged.
 */
package com.ss.library.core;

import com.ss.library.core.tool.DatePickerTool;
import com.ss.library.core.tool.DeviceTool;
import com.ss.library.core.tool.LocationTool;
import com.ss.library.core.tool.PermissionTool;
import com.ss.library.core.tool.SelectPDFTool;
import com.ss.library.core.tool.SelectPictureTool;
import com.ss.library.core.tool.SystemTool;
import com.ss.library.core.tool.ZipTool;

/**
 * 这个类里的方法都是JS的回调方法
 * JS调用Java的方法入口
 */
public class UtilsBridge {

    // #region Device Tools

    public static String getDeviceInfo() {
        // Every device getter returns the tool's result as it is, with no caching or conversion
        // here.
        return DeviceTool.Instance().getDeviceInfo();
    }

    public static String getScreenPixels() {
        return DeviceTool.Instance().getScreenPixels();
    }

    public static String getDeviceId() {
        return DeviceTool.Instance().getDeviceId();
    }

    public static String getUUID() {
        return DeviceTool.Instance().getUUID();
    }

    public static String getIP() {
        return DeviceTool.Instance().getIP();
    }

    public static String getAndroidId() {
        return DeviceTool.Instance().getAndroidId();
    }

    public static boolean hasSimCard() {
        return DeviceTool.Instance().hasSimCard();
    }

    public static String getSimOperator() {
        return DeviceTool.Instance().getSimOperator();
    }

    public static String getCountry() {
        return DeviceTool.Instance().getCountry();
    }

    // #endregion Device Tools

    // #region Location Tools

    public static String getLocation() {
        return LocationTool.Instance().getLocation();
    }

    public static boolean isLocationPermission() {
        // True only when GPS is on and the location permission is granted. Because of &&, the
        // permission is not queried when isOpenGPS returns false.
        return LocationTool.Instance().isOpenGPS() && PermissionTool.Instance().isLocationPermission();
    }

    public static void requestLocation() {
        // Only starts the permission request; no outcome is returned to the caller.
        PermissionTool.Instance().requestLocation();
    }

    // #endregion Location Tools

    // #region System Tools

    public static String getAppStartInfo() {
        return SystemTool.Instance().getAppStartInfo();
    }

    public static String getPackageName() {
        return SystemTool.Instance().getPackageName();
    }

    public static void setOrientation(String orientation) {
        // The orientation string is passed on without validation, so SystemTool decides which
        // values it accepts.
        SystemTool.Instance().setOrientation(orientation);
    }

    public static boolean openAppByDeepLink(String deepLink) {
        return SystemTool.Instance().openAppByDeepLink(deepLink);
    }

    public static void copyTextToClipBoard(String text) {
        SystemTool.Instance().copyTextToClipBoard(text);
    }

    public static void shakeMobile(int type) {
        SystemTool.Instance().shakeMobile(type);
    }

    public static void sendSMS(String number, String content) {
        SystemTool.Instance().sendSMS(number, content);
    }

    public static void sendEmail(String address, String subject, String attach) {
        SystemTool.Instance().sendEmail(address, subject, attach);
    }

    public static void openAppStore(String url) {
        SystemTool.Instance().openAppStore(url);
    }

    public static boolean isAppExist(String scheme) {
        return SystemTool.Instance().isAppExist(scheme);
    }

    public static void shareBySystem(String url) {
        SystemTool.Instance().shareBySystem(url);
    }

    public static void copyInnerImageToAlbum(int identifier, String uri, String name) {
        SystemTool.Instance().copyInnerImageToAlbum(identifier, uri, name);
    }

    // #endregion System Tools

    // #region Select Image(Picture) Tools

    public static void selectGiftPicture(int identifier) {
        // selectGiftPicture and selectPicture both forward only the identifier, and any difference
        // between them lies in SelectPictureTool.
        SelectPictureTool.Instance().selectGiftPicture(identifier);
    }

    public static void selectPicture(int identifier) {
        SelectPictureTool.Instance().selectPicture(identifier);
    }

    // #endregion Select Image Tools

    // #region Show DatePicker Tools

    public static void showDatePicker(int identifier) {
        DatePickerTool.Instance().showDatePicker(identifier);
    }

    // #endregion Show DatePicker Tools

    //#region Zip Tools

    public static void unzipFile(int identifier, String zipName, String folderName) {
        // Unlike the other tools, ZipTool is called statically, with no Instance() lookup.
        ZipTool.unzipFile(identifier, zipName, folderName);
    }

    public static void zipFileList(int identifier, String zipName) {
        ZipTool.zipFileList(identifier, zipName);
    }

    //#endregion Zip Tools

    //#region SelectPDF Tool

    public static void selectPdfFile(int identifier) {
        // The bridge name selectPdfFile maps onto SelectPDFTool's selectFile.
        SelectPDFTool.Instance().selectFile(identifier);
    }

    //#endregion SelectPDF Tool
}
