/*
 * Robolectric tests of the zip, file and hash tools, each run against a freshly launched
 * activity's cache folder. Asynchronous calls are settled once, and their callback scripts are
 * then read in call order, which relies on the single background thread. write and entries prepare
 * the inputs and read back archive entry names for the assertions.
 */
package com.ss.library.core;

import static com.ss.library.LibraryTestSupport.answer;
import static com.ss.library.LibraryTestSupport.callback;
import static com.ss.library.LibraryTestSupport.launch;
import static com.ss.library.LibraryTestSupport.scripts;
import static com.ss.library.LibraryTestSupport.settle;
import static org.junit.Assert.*;

import com.ss.library.core.tool.CryptoTool;
import com.ss.library.core.tool.FileTool;
import com.ss.library.core.tool.ZipTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileTest {

    /**
     * Creates any missing parent folders first and overwrites an existing file. It is
     * package-private so DeviceAndSystemTest can reuse it.
     */
    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    private static List<String> entries(String zipPath) throws Exception {
        try (ZipFile zip = new ZipFile(zipPath)) {
            // The list is collected eagerly by toList, before the try block closes the archive.
            return zip.stream().map(ZipEntry::getName).toList();
        }
    }

    @Test
    public void unzipExtractsInsideTheFolderOnly() throws Exception {
        File cache = launch().get().getCacheDir();
        File archive = new File(cache, "pack.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // The entries are a plain file, a directory entry, a nested file and a name that
            // climbs out with "../". Each file's content is its own name, so reading it back shows
            // which entry landed where.
            for (String name : new String[]{"top.txt", "sub/", "sub/inner.txt", "../escape.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
                zip.closeEntry();
            }
        }
        File out = new File(cache, "out");

        UtilsBridge.unzipFile(11, archive.getPath(), out.getPath());
        // A text file named .zip is expected to fail with code -1.
        UtilsBridge.unzipFile(12, write(new File(cache, "plain.zip"), "no archive here").getPath(), out.getPath());
        settle();

        assertEquals("top.txt", Files.readString(new File(out, "top.txt").toPath()));
        assertEquals("sub/inner.txt", Files.readString(new File(out, "sub/inner.txt").toPath()));
        // The "../" entry must not be written next to out, in the cache folder itself.
        assertFalse(new File(cache, "escape.txt").exists());
        assertEquals(callback(11, "{\"code\":1}"), scripts().get(0));
        assertEquals(callback(12, "{\"code\":-1}"), scripts().get(1));
    }

    @Test
    public void zipFileListZipsIntoTheTempFolder() throws Exception {
        File cache = launch().get().getCacheDir();
        String a = write(new File(cache, "x/a.txt"), "A").getPath();
        String b = write(new File(cache, "y/b.txt"), "B").getPath();

        UtilsBridge.zipFileList(13, a + "," + b);
        // One listed file does not exist, so the whole call is expected to fail with code -1.
        UtilsBridge.zipFileList(14, a + "," + cache + "/none.txt");
        settle();

        String zipPath = answer(0).getJSONObject("data").getString("path");
        // The archive is created in the tempMasterFile folder with a zip_ prefix. The entries are
        // stored by bare file name, without the x/ and y/ folders.
        assertTrue(zipPath.startsWith(new File(cache, "tempMasterFile").getPath() + "/zip_"));
        assertEquals(List.of("a.txt", "b.txt"), entries(zipPath));
        assertEquals(callback(14, "{\"code\":-1}"), scripts().get(1));
    }

    @Test
    public void zipFolderStoresSubfolderFilesByName() throws Exception {
        File cache = launch().get().getCacheDir();
        write(new File(cache, "tree/sub/deep/c.txt"), "C");
        String zipPath = cache + "/tree.zip";

        ZipTool.zipFolder(15, cache + "/tree", zipPath);
        settle();

        // Only the file name is stored, with no sub/deep/ prefix and no folder entries.
        assertEquals(List.of("c.txt"), entries(zipPath));
        // org.json escapes each slash with a backslash, so the expected path is escaped the same
        // way.
        assertEquals(callback(15, "{\"code\":1,\"data\":{\"path\":\"" + zipPath.replace("/", "\\/") + "\"}}"),
                scripts().get(0));
    }

    @Test
    public void sha256OfAbc() {
        launch();
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                CryptoTool.Instance().getSHA256Hash("abc"));
    }

    @Test
    public void fileToolCopiesAndDeletes() throws Exception {
        File cache = launch().get().getCacheDir();
        FileTool files = FileTool.Instance();
        File picture = write(new File(cache, "tempMasterFile/p.png"), "png");

        File copy = new File(cache, "copies/p.png");
        files.createFolder(copy.getParent());
        // copyFileToPath takes a target folder and keeps the source file name, so the copy lands
        // at copies/p.png.
        files.copyFileToPath(picture, copy.getParent());
        assertEquals("png", Files.readString(copy.toPath()));

        write(new File(cache, "copies/deep/q.txt"), "q");
        // The nested deep/ file shows that removeFolder also deletes folders that are not empty.
        files.removeFolder(cache + "/copies");
        assertFalse(new File(cache, "copies").exists());
    }
}
