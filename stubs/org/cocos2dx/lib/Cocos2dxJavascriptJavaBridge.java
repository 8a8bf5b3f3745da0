/*
 * Stand-in for the Cocos2d-x engine's JS bridge (an engine: not rebuilt). evalString hands the
 * script to the JS side by logging it under the tag "Cocos2dxJS": the start prints it and tests
 * read it from the log.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJS";

    public static int evalString(String value) {
        // No script runs; Cocos2d-x evaluates it natively.
        Log.i(TAG, value);
        return 0;
    }
}
