/*
 * Requests any still-missing runtime permissions listed in the "Permission" extra. It then
 * broadcasts the sponsorship, offerwall unit and unit id taken from its own intent, and finishes.
 * The broadcast is sent whatever the user chose, because grant results are never read. With
 * nothing to request it does this at once by calling onRequestPermissionsResult itself.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.util.Logger;

import java.util.ArrayList;

public class PermissionMgmtActivity extends Activity {

    /**
     * Filled from the intent in onCreate.
     */
    ArrayList<String> requestedPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("PermissionMgmtActivity onCreate " + requestedPermissions);

        // Closes at once if the SDK has no activity registered.
        if(SdkManager.getInstance().hasActivity() == false) {
            finish();
            return;
        }

        Intent intent = getIntent();
        requestedPermissions = intent.getStringArrayListExtra("Permission");

        requestMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Checked again because this method also runs after the system permission dialog closes.
        if(SdkManager.getInstance().hasActivity() == false) {
            finish();
            return;
        }

        Intent intent = getIntent();

        Logger.debug("PermissionMgmtActivity onRequestPermissionsResult");
        SponsorshipInfo sponsorship
                = intent.getParcelableExtra(
                "BUNDLE_SPONSORSHIP");

        OfferwallUnitInfo offerwall
                = intent.getParcelableExtra(
                "BUNDLE_OFFERWALL");

        String unitId
                = intent.getStringExtra(
                "BUNDLE_UNIT_ID");

        // Sent even when permissions were denied; the receiver gets no grant information.
        broadcastResult( sponsorship, offerwall, unitId );
        finish();
    }

    void requestMissingPermissions() {
        Logger.debug("PermissionMgmtActivity requestPermission");

        // Below API 23, or when everything is already granted, no request is made: the result is
        // handled at once, so the broadcast is sent and the activity finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ArrayList<String> missingPermissions = new ArrayList<>();

            // Only permissions not yet granted are collected, so an already granted set leads
            // straight to the broadcast.
            for (String permission : requestedPermissions) {
                if (checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }

            String[] permissions = new String[missingPermissions.size()];
            for (int i = 0; i < missingPermissions.size(); i++) {
                permissions[i] = missingPermissions.get(i);
            }

            if(permissions.length != 0) {
                Logger.debug("PermissionMgmtActivity requestPermission execute");

                // Request code 0 is not checked in the result handler.
                requestPermissions(
                        permissions,
                        0);
                return;
            }
        }
        onRequestPermissionsResult(0, new String[0], new int[0]);
    }

    void broadcastResult(SponsorshipInfo sponsorship,
                         OfferwallUnitInfo offerwall,
                         String unitId) {
        Logger.debug("PermissionMgmtActivity sendRequestResult");
        // The action is AdapterRegistry's fully qualified class name, so a receiver must register
        // for that string to get the result.
        Intent mediationBroadcastIntent
                = new Intent(AdapterRegistry.class.getName());

        mediationBroadcastIntent.putExtra(
                "BUNDLE_SPONSORSHIP",
                sponsorship);

        mediationBroadcastIntent.putExtra(
                "BUNDLE_OFFERWALL",
                offerwall);

        mediationBroadcastIntent.putExtra(
                "BUNDLE_UNIT_ID",
                unitId);

        sendBroadcast(mediationBroadcastIntent);
    }
}
