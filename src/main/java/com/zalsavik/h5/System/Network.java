/*
 * Tracks connectivity in static fields. The receiver reacts to connectivity broadcasts by
 * recomputing isConnected, and once init has run, each recomputation is also forwarded as an
 * onConnected message holding "true" or "false". init returns the last recorded value without
 * querying, so it reads false until changeNetworkStatus has run at least once.
 */
package com.zalsavik.h5.System;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalsavik.h5.Core;

import org.cocos2dx.javascript.AppActivity;

/**
 * 네트워크를 체크해줌
 */
public class Network extends BroadcastReceiver{
    private static final String TAG = "H5 Network";
    private static final String PACKAGE = "H5.System.Network";

    public static boolean isConnected = false;

    // init 호출 전에는 상태 변경을 전달하지 않음
    public static boolean isInitialize = false;

    public static boolean init(){
        isInitialize = true;
        return isConnected;
    }

    public static void changeNetworkStatus(){
        Context context = AppActivity.getContext();

        // Without a context, the previous isConnected value is kept and no message is sent.
        if (context == null)
            return;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        isConnected = (networkInfo!=null && networkInfo.isConnected());

        Log.d(TAG, "changeNetworkStatus: " + isConnected);
        if(isInitialize == true)
            Core.sendMsg(PACKAGE, "onConnected", String.valueOf(isConnected));
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            changeNetworkStatus();
        }
    }
}
