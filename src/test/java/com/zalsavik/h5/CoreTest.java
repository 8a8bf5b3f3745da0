/*
 * Checks that Core.sendMsg turns a target, a method name and zero to three arguments into one
 * JavaScript call, each prefixed with the H5 require and logged under the bridge tag, and that
 * nothing is sent or run once the activity is gone.
 */
package com.zalsavik.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

import java.util.Arrays;

public class CoreTest extends BridgeTest {
    /**
     * Every evaluated script begins with this require, so each expected string is built as P plus
     * the call.
     */
    private static final String P = "var H5 = __require('H5.cocos'); ";

    @Test
    public void everySendMsgFormReachesJsOnTheGlThread() {
        Core.sendMsg("H5.M", "a");
        Core.sendMsg("H5.M", "b", Core.toEvalJson("{\"k\":1}"));
        Core.sendMsg("H5.M", "c", 7);
        Core.sendMsg("H5.M", "d", "'x'", "'y'");
        Core.sendMsg("H5.M", "e", "'x'", 2);
        Core.sendMsg("H5.M", "f", 1, 2);
        Core.sendMsg("H5.M", "g", "1", "2", "3");
        // Arguments are spliced in as given: quoted strings keep their quotes, numbers go bare,
        // and the strings "1", "2" and "3" arrive unquoted.
        assertEquals(Arrays.asList(P + "H5.M.a()", P + "H5.M.b('{\"k\":1}')", P + "H5.M.c(7)", P + "H5.M.d('x','y')",
                P + "H5.M.e('x',2)", P + "H5.M.f(1,2)", P + "H5.M.g(1,2,3)"), logs(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void emptyJsonStaysEmpty() {
        assertEquals("", Core.toEvalJson(""));
    }

    @Test
    public void nothingIsSentWithoutAnActivity() {
        controller.pause().stop().destroy();
        Core.sendMsg("H5.M", "lost");
        // The lambda throws if it is ever run, so the test proves runOnUiThread drops the task
        // when there is no activity.
        Core.runOnUiThread(() -> { throw new AssertionError("ran without an activity"); });
        assertTrue(js().isEmpty());
        // Starts the app again so the tests that follow find a running activity.
        startApp();
    }
}
