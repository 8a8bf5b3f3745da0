/*
 * Gathers device facts for the script layer. isDeviceInfo packs the OS release and model into JSON
 * and pushes it through Core.sendMsg as an onDeviceInfo message, while getAdid returns the
 * advertising id directly to its caller. Neither method keeps state between calls.
 */
package com.zalsavik.h5.System;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zalsavik.h5.Core;

import java.io.IOException;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 디바이스 정보 및 기능
 */
public class Device {
    private static final String TAG = "H5 Device";
    private static final String PACKAGE = "H5.System.Device";

    /**
     * 디바이스 정보
     */
    public static void isDeviceInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os","Android " + Build.VERSION.RELEASE);
            jsonObject.put("device",Build.MODEL);

            // The JSON is wrapped in single quotes, so the receiver gets a quoted literal such as
            // '{"os":...,"device":...}'.
            Core.sendMsg(PACKAGE, "onDeviceInfo", "'" + jsonObject + "'");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adid 가져오기 (광고 추적 제한 시 빈 문자열)
     */
    public static String getAdid()
    {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppActivity.getContext());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the lookup above failed, adInfo is null, the NullPointerException is caught and both
        // defaults survive, so the method then returns null rather than an empty string.
        Boolean trackingFlag = false;
        String adid = null;
        try {
            adid = adInfo.getId();
            trackingFlag = adInfo.isLimitAdTrackingEnabled();
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        Log.d(TAG, "getAdid: " + adid  +", "  + trackingFlag);

        // An empty string means limited ad tracking is on; otherwise the raw id, possibly null, is
        // passed through.
        if(trackingFlag == true)
            return "";
        else
            return adid;
    }
}
