/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (an engine: not rebuilt). It keeps the
 * running activity for the static getContext() the bridges call, and plays the engine's GL thread
 * with the main looper: runOnGLThread posts the runnable there.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    @Override
    protected void onDestroy() {
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }

    public void runOnGLThread(final Runnable runnable) {
        // Cocos2d-x instead queues the runnable on its GLSurfaceView's render thread, not the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
