/*
 * Unpacks and builds zip archives for the script side. Each call reports to JSBridgeHandler under
 * the caller's identifier: SUCCESS_CODE, with the archive path when zipping, or FAILED_CODE. All
 * methods are static, keep no state and run on the calling thread. Packing goes through
 * addFileToZip, which names each entry by its file name only, so archives are flat. addFolderToZip
 * recurses but drops the folder structure, and two files with the same name make putNextEntry
 * throw a ZipException that fails the archive.
 */
package com.ss.library.core.tool;

import android.util.Log;

import com.ss.library.core.JSBridgeHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import x0.d_2;

public class ZipTool {
    private static String TAG = "ZipTool";

    public static void unzipFile(int identifier, String zipPath, String unzipPath) {
        try (ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipPath))) {
            // ZipInputStream reads a file that is no zip as an empty archive; ZipFile refuses it
            new ZipFile(zipPath).close();
            ZipEntry zipEntry;
            String entryName = "";
            // Each entry's canonical path must start with this canonical target plus separator.
            // "../x" under /data/out resolves to /data/x and is skipped, and the trailing
            // separator keeps /data/outside from matching.
            String rootPath = new File(unzipPath).getCanonicalPath() + File.separator;

            while ((zipEntry = inputStream.getNextEntry()) != null) {
                entryName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File folder = new File(unzipPath + File.separator + entryName);
                    // 跳过指向解压目录之外的条目
                    if (!folder.getCanonicalPath().startsWith(rootPath)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(unzipPath + File.separator + entryName);
                    // 跳过指向解压目录之外的条目
                    if (!file.getCanonicalPath().startsWith(rootPath)) {
                        continue;
                    }
                    // An existing file is overwritten; otherwise its parent folders and an empty
                    // file are created first.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inputStream.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
            // Sent only after every entry is processed. Any exception reports FAILED_CODE and
            // leaves entries already written in place.
            JSBridgeHandler.apply(identifier, JSBridgeHandler.SUCCESS_CODE);
        } catch (Exception e) {
            JSBridgeHandler.apply(identifier, JSBridgeHandler.FAILED_CODE);
        }
    }

    public static void zipFileList(int identifier, String fileList) {

        String zipPath = FileTool.Instance().getTempZipPath();
        // Paths are split on commas with no trimming, so a space after a comma becomes part of the
        // next name. A missing file throws FileNotFoundException and the whole call fails.
        String[] files = fileList.split(",");
        // 创建 ZIP 输出流
        try (FileOutputStream fos = new FileOutputStream(zipPath);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            // 添加文件到 ZIP 压缩包
            Log.d(TAG, "添加文件到压缩包:" + fileList);

            for (String f : files) {
                File file = new File(f);
                addFileToZip(file, zos);
            }

            // 关闭流
            zos.close();
            // zos is closed before the size is read so the archive's central directory is already
            // written when the length is measured.
            fos.close();

            Log.d(TAG, "生成压缩文件：" + zipPath);

            File zipFile = new File(zipPath);
            // Size in whole KB, truncated: 1500 bytes logs as 1 KB.
            Log.d(TAG, "压缩文件大小：" + zipFile.length() / 1024 + " KB");
            d_2 result = new d_2();
            result.k("path", zipPath);
            JSBridgeHandler.apply(identifier, JSBridgeHandler.SUCCESS_CODE, result);
        } catch (IOException e) {
            e.printStackTrace();
            JSBridgeHandler.apply(identifier, JSBridgeHandler.FAILED_CODE);
        }
    }

    /**
     * Writes to the caller's zipPath. If the folder is missing or unreadable nothing is added, and
     * an empty archive is still reported with SUCCESS_CODE.
     */
    public static void zipFolder(int identifier, String folderPath, String zipPath) {
        Log.d(TAG, "压缩文件夹：" + folderPath);

        // 创建 ZIP 输出流
        try (FileOutputStream fos = new FileOutputStream(zipPath);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            // 压缩文件夹及其子文件夹
            addFolderToZip(new File(folderPath), zos);

            // 关闭流
            zos.close();
            fos.close();

            Log.d(TAG, "生成压缩文件：" + zipPath);

            File zipFile = new File(zipPath);
            Log.d(TAG, "压缩文件大小：" + zipFile.length() / 1024 + "KB");
            d_2 result = new d_2();
            result.k("path", zipPath);
            JSBridgeHandler.apply(identifier, JSBridgeHandler.SUCCESS_CODE, result);
        } catch (IOException e) {
            e.printStackTrace();
            JSBridgeHandler.apply(identifier, JSBridgeHandler.FAILED_CODE);
        }
    }

    private static void addFileToZip(File file, ZipOutputStream zos) throws IOException {
        // 通过输入流读取文件
        try (FileInputStream fis = new FileInputStream(file)) {
            // 创建压缩文件的 entry
            ZipEntry entry = new ZipEntry(file.getName());
            zos.putNextEntry(entry);

            // 将文件内容写入到压缩文件中
            byte[] buffer = new byte[1024];
            int length;
            // Copies through a 1024-byte buffer until read reports end of file.
            while ((length = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, length);
            }

            // 关闭流
            zos.closeEntry();
        }
    }

    private static void addFolderToZip(File folder, ZipOutputStream zos) throws IOException {
        // listFiles returns null when folder is not a directory or cannot be read, and then
        // nothing is added.
        File[] files = folder.listFiles();

        if (files != null) {
            for (File file : files) {
                // Files are added flat by name, and sub-folders recurse into the same stream.
                if (file.isFile()) {
                    addFileToZip(file, zos);
                } else if (file.isDirectory()) {
                    addFolderToZip(file, zos); // 递归添加子文件夹
                }
            }
        }
    }
}
