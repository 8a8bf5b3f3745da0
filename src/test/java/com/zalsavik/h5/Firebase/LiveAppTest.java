package com.zalsavik.h5.Firebase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** AppActivity running for each test, and what reaches JS or the log. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveAppTest {
    ActivityController<AppActivity> app;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stopApp() {
        app.pause().stop().destroy();
    }

    /** The scripts sent to JS so far, without the common prefix. */
    static List<String> js() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sent.add(item.msg.replace("var H5 = __require('H5.cocos'); ", ""));
        }
        return sent;
    }

    static String last() {
        List<String> sent = js();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}
