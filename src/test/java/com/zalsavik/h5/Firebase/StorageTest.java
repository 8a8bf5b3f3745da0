package com.zalsavik.h5.Firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private ActivityController<AppActivity> app;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() {
        app.pause().stop().destroy();
    }

    static List<String> js() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            sent.add(item.msg.replace("var H5 = __require('H5.cocos'); ", ""));
        }
        return sent;
    }

    @Test
    public void putThenGetTxtFile() {
        Storage.putTxtFile("notes/a.txt", "hello");
        Storage.getTxtFile("notes/a.txt");
        assertEquals(List.of("H5.Firebase.Storage.onPutTxtFile('{\"ref\":\"notes/a.txt\",\"state\":true}')",
                "H5.Firebase.Storage.onFile('{\"state\":true,\"value\":\"hello\"}')"), js());
    }

    @Test
    public void missingOrTooLargeFileSendsNoValue() {
        Storage.getTxtFile("notes/none.txt");
        Storage.putTxtFile("notes/big.txt", "x".repeat(1024 * 1024 + 1));
        Storage.getTxtFile("notes/big.txt");
        List<String> sent = js();
        assertEquals("H5.Firebase.Storage.onFile('{\"state\":true}')", sent.get(0));
        assertEquals("H5.Firebase.Storage.onFile('{\"state\":true}')", sent.get(2));
    }

    @Test
    public void getLocalTxtFileDownloadsIntoTempFile() throws Exception {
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
