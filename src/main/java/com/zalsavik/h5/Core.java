/*
 * Bridges native code and the Cocos2d-x JavaScript side. Each sendMsg overload formats a script
 * statement with generateMsg and hands it to runOnGLThread, which evaluates it through
 * Cocos2dxJavascriptJavaBridge on the GL thread. runOnUiThread posts native work to the Android UI
 * thread instead. Both look up the activity through AppActivity.getContext and drop the work when
 * it is null. Arguments go into the statement verbatim, so a string the script must see as a
 * string has to be quoted first with toEvalJson.
 */
package com.zalsavik.h5;

import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Core {
    private static final String TAG = Core.class.getSimpleName();

    /**
     * Every statement starts by binding H5 to the required module, so a module name passed to
     * sendMsg such as H5.AdMob resolves against it.
     */
    private static final String prefix = "var H5 = __require('H5.cocos');";

    private static String generateMsg(String module, String msg, String param) {
        // Example: ("H5.AdMob", "onAdFailedToLoad", "-1") gives "var H5 = __require('H5.cocos');
        // H5.AdMob.onAdFailedToLoad(-1)".
        return String.format("%s %s(%s)", prefix, module + "." + msg, param);
    }

    private static String generateMsg(String module, String msg, int param) {
        // An int is formatted in decimal, so 3 becomes the argument 3.
        return String.format("%s %s(%s)", prefix, module + "." + msg, param);
    }

    private static String generateMsg(String module, String msg, String param, String param2) {
        return String.format("%s %s(%s,%s)", prefix, module + "." + msg, param, param2);
    }

    private static String generateMsg(String module, String msg, String param1, int param2) {
        return String.format("%s %s(%s,%s)", prefix, module + "." + msg, param1, param2);
    }

    private static String generateMsg(String module, String msg, int param, int param2) {
        return String.format("%s %s(%s,%s)", prefix, module + "." + msg, param, param2);
    }

    private static String generateMsg(String module, String msg, String param, String param2, String param3) {
        return String.format("%s %s(%s,%s,%s)", prefix, module + "." + msg, param, param2, param3);
    }

    private static void runOnGLThread(String msg) {
        Cocos2dxActivity activity = (Cocos2dxActivity) AppActivity.getContext();
        // Without an activity, the message is logged and dropped rather than queued.
        if (activity == null) {
            Log.d(TAG, "runOnGLThread: Activity is null");
            return;
        }

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The statement is evaluated on the GL thread that the Cocos2d-x engine runs on.
                Cocos2dxJavascriptJavaBridge.evalString(msg);
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        Cocos2dxActivity activity = (Cocos2dxActivity) AppActivity.getContext();
        if (activity == null) {
            // Without an activity, the runnable is silently discarded, so the caller's UI work is
            // lost rather than deferred.
            return;
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Quotes json so the script gets a string literal: the backslash, the single quote, U+2028 and
     * U+2029 are escaped. Empty input stays empty, so the call gets no argument. json must be
     * non-null.
     */
    public static String toEvalJson(String json) {
        if (json.equals("")) {
            return "";
        }
        return "'" + json.replace("\\", "\\\\").replace("'", "\\'").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "'";
    }

    public static void sendMsg(String module, String msg) {
        // The empty parameter yields an empty argument list, e.g. H5.AdMob.onAdLoaded().
        sendMsg(module, msg, "");
    }

    public static void sendMsg(String module, String msg, String param) {
        runOnGLThread(generateMsg(module, msg, param));
    }

    public static void sendMsg(String module, String msg, int param) {
        runOnGLThread(generateMsg(module, msg, param));
    }

    public static void sendMsg(String module, String msg, String param1, String param2) {
        runOnGLThread(generateMsg(module, msg, param1, param2));
    }

    public static void sendMsg(String module, String msg, String param1, int param2) {
        runOnGLThread(generateMsg(module, msg, param1, param2));
    }

    public static void sendMsg(String module, String msg, int param1, int param2) {
        runOnGLThread(generateMsg(module, msg, param1, param2));
    }

    public static void sendMsg(String module, String msg, String param1, String param2, String param3) {
        runOnGLThread(generateMsg(module, msg, param1, param2, param3));
    }
}
