/*
 * Base class for bridge tests: it starts AppActivity before each test and takes it through pause,
 * stop and destroy afterwards. Subclasses read what the bridge sent to JS through logs, js and
 * last. logs idles the main looper first, so scripts posted there are already logged. Nothing here
 * clears ShadowLog, so each call returns every entry logged so far, and last() gives the newest
 * script.
 */
package com.zalsavik.h5;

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

/** Runs each test with AppActivity started, as the game runs the bridges. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    /** What was logged under the tag so far, once the main looper (the GL thread here) has run. */
    protected static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logged.add(item.msg);
        }
        return logged;
    }

    /** The scripts that reached JS, without their common prefix. */
    protected static List<String> js() {
        List<String> sent = new ArrayList<>();
        for (String script : logs(Cocos2dxJavascriptJavaBridge.TAG)) {
            // Only the require prefix is removed, so each result still begins with the H5 call,
            // e.g. "H5.AdMob.onAdLoaded()".
            sent.add(script.replace("var H5 = __require('H5.cocos'); ", ""));
        }
        return sent;
    }

    /** The last script sent to JS, without the common prefix, or null. */
    protected static String last() {
        List<String> sent = js();
        // null means nothing has been sent to JS yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }
}
