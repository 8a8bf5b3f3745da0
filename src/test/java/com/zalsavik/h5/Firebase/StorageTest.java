/*
 * Checks Storage's text-file upload and download. Puts and gets report to JS as JSON with a state
 * flag. Gets fail for missing files and for files over one megabyte, and getLocalTxtFile saves the
 * download into a temp file.
 */
package com.zalsavik.h5.Firebase;

import static org.junit.Assert.assertEquals;

import com.zalsavik.h5.BridgeTest;

import org.junit.Test;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.List;

public class StorageTest extends BridgeTest {
    @Test
    public void putThenGetTxtFile() {
        Storage.putTxtFile("notes/a.txt", "say \"hello\"");
        Storage.getTxtFile("notes/a.txt");
        // The put echoes the ref; on get, the content's quotes are escaped once for JSON and again
        // for the JS string.
        assertEquals(List.of("H5.Firebase.Storage.onPutTxtFile('{\"ref\":\"notes/a.txt\",\"state\":true}')",
                "H5.Firebase.Storage.onFile('{\"state\":true,\"value\":\"say \\\\\"hello\\\\\"\"}')"), js());
    }

    @Test
    public void missingOrTooLargeFileFails() {
        Storage.getTxtFile("notes/none.txt");
        // One byte over 1024*1024; getting this file sends state false, just as the missing file
        // does.
        Storage.putTxtFile("notes/big.txt", "x".repeat(1024 * 1024 + 1));
        Storage.getTxtFile("notes/big.txt");
        List<String> sent = js();
        assertEquals("H5.Firebase.Storage.onFile('{\"state\":false}')", sent.get(0));
        assertEquals("H5.Firebase.Storage.onFile('{\"state\":false}')", sent.get(2));
    }

    @Test
    public void getLocalTxtFileDownloadsIntoTempFile() throws Exception {
        // Downloads are named h5_local...txt in java.io.tmpdir; old ones are deleted first so
        // exactly one new file can be counted.
        FilenameFilter local = (d, n) -> n.startsWith("h5_local") && n.endsWith("txt");
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        for (File old : tmp.listFiles(local)) {
            old.delete();
        }
        Storage.putTxtFile("notes/local.txt", "hello");
        Storage.getLocalTxtFile("notes/local.txt");
        File[] files = tmp.listFiles(local);
        assertEquals(1, files.length);
        assertEquals("hello", new String(Files.readAllBytes(files[0].toPath())));
        files[0].delete();
    }
}
