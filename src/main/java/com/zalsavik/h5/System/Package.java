/*
 * Answers installed-app queries from the script layer using the PackageManager of the current
 * activity context. Each public method first refreshes the cached static packageManager, then
 * lists installed applications and reduces them to package names. Those names are either
 * serialized as a JSON array or searched for one name.
 */
package com.zalsavik.h5.System;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class Package {
    private static PackageManager packageManager;

    private static String TAG = "Package";

    /**
     * 설치된 패키지 이름 목록을 JSON으로 반환한다.
     * @return 설치된 패키지
     */
    public static String getInstalledApplication() {
        getContextAndPackageManager();

        // Returns an empty string, not "[]", when no manager has been obtained; otherwise the
        // result looks like ["com.a","com.b"].
        if (packageManager == null) return "";

        return new Gson().toJson(getPackageName(packageManager.getInstalledApplications(0)));
    }

    /**
     *
     * @return array list (contain package names)
     */
    private static ArrayList<String> getPackageName(List<ApplicationInfo> packages) {
        ArrayList<String> packageNames = new ArrayList<>();

        for (ApplicationInfo packageInfo : packages) {
            packageNames.add(packageInfo.packageName);
        }

        return packageNames;
    }

    /**
     * packageName 이 설치 되어있는지 확인한다.
     */
    public static boolean getInstallerPackageName(String packageName){
        getContextAndPackageManager();

        boolean installed = false;

        if (packageManager == null) return installed;

        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);

        // The match is exact and case-sensitive, and the loop stops at the first hit.
        for (String info : getPackageName(packages)) {
            if(info.equals(packageName))
            {
                installed = true;
                break;
            }
        }

        return installed;
    }

    private static void getContextAndPackageManager() {
        Context context = AppActivity.getContext();

        // A null context leaves any earlier manager in place, so a manager cached by a prior call
        // is still used.
        if (context == null) return;

        packageManager = context.getPackageManager();
    }
}
