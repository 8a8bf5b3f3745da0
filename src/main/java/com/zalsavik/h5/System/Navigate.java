package com.zalsavik.h5.System;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 스토어 및 외부 브라우저로 연결
 * 1. 외부 브라우저로 연결한다.
 * 2. 스토어 링크로 연결한다.
 */
public class Navigate {
    private static final String TAG = "H5 Navigate";

    /**
     * 링크를 스토어 값대로 이동한다.
     * @param URL "android" 객체의 "url" 값이 필요하다.
     */
    public static void toPlatform(String URL) {
        try {
            // The input must look like {"android":{"url":"..."}}. A parse error or a missing key
            // means nothing opens.
            JSONObject jsonData = new JSONObject(URL);

            String storeURL = jsonData.getJSONObject("android").getString("url");

            toURL(storeURL, null);
        } catch (JSONException e) {

        }
    }

    /**
     * 디바이스의 기본 브라우저로 연결한다.
     */
    public static void toURL(String URL, String Title){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL is used as given, with no checking. When no app opens it, nothing opens.
        intent.setData(Uri.parse(URL));
        try {
            Cocos2dxActivity.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
