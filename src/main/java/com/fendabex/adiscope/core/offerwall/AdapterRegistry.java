/*
 * Keeps a static map from class name to offerwall adapter; entries are made by reflection under a
 * lock on the map and shared with AdapterFragment. show chains two server calls, the unit and then
 * its sponsorship, before it collects every network adapter's permissions. When they are held it
 * starts OfferwallAdActivity at once. Otherwise it registers a receiver on this class's name as
 * the action and starts PermissionMgmtActivity, whose broadcast brings the extras back.
 * updateUserIds then pushes the session user id to the adapters that are already initialized.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.model.OfferwallNetwork;
import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.core.util.PermissionChecker;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;
import com.fendabex.adiscope.offerwall.OfferwallAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The offerwall SdkManager builds, and the offerwall networks' adapters: one instance per adapter
 * class, made on first use. Its class name is also the action of the permission result broadcast.
 */
public class AdapterRegistry implements OfferwallAd {
    /**
     * Static, so every registry instance and AdapterFragment share it; all reads and writes lock
     * on the map itself.
     */
    private static final Map<String, MediationOfferwallAdAdapter> adapters = new HashMap<>();

    /**
     * The activity argument is not kept; all state is in the static map.
     */
    public AdapterRegistry(Activity activity) {
    }

    /** The adapter of that class, made once; null when there is no such adapter. */
    public static MediationOfferwallAdAdapter getAdapter(String className) {
        // Holding the lock across lookup and creation means two threads asking for the same class
        // get one instance.
        synchronized (adapters) {
            MediationOfferwallAdAdapter adapter = adapters.get(className);
            if (adapter == null) {
                try {
                    // Uses the no-argument constructor. Any failure, such as a missing class, a
                    // class that is not an adapter, or no accessible constructor, is caught and
                    // logged and yields null. Nothing is cached on failure, so the next call tries
                    // again.
                    adapter = (MediationOfferwallAdAdapter) Class.forName(className).newInstance();
                    adapters.put(className, adapter);
                } catch (Exception e) {
                    Logger.warn("offerwall adapter not found : " + className + ", " + e);
                }
            }
            return adapter;
        }
    }

    /** Hands the current user id to every adapter initialized so far (show makes adapters before they are). */
    public void updateUserIds() {
        synchronized (adapters) {
            for (MediationOfferwallAdAdapter adapter : adapters.values()) {
                if (adapter.isInitialized()) {
                    // The user id is fetched again for each adapter rather than once before the
                    // loop.
                    adapter.setUserId(SdkManager.getInstance().getUserIdWithSession());
                }
            }
        }
    }

    /**
     * Asks the server for the unit and its sponsorship, then opens the offerwall screen: at once
     * when its networks' permissions are held, else after PermissionMgmtActivity's result. A unit
     * the server does not give is only logged; a missing sponsorship shows none.
     */
    @Override
    public void show(final Activity activity, final String unitId) {
        Logger.debug("input.offerwall.show : " + unitId);
        // The sponsorship request starts only inside this response, so the screen always has the
        // unit before anything is shown.
        ApiClient.getInstance().enqueue(ApiClient.getService().getOfferwallUnit(unitId), new ApiCallback<OfferwallUnitInfo>() {
            @Override
            public void onResponse(ApiCall<OfferwallUnitInfo> call, ApiResponse<OfferwallUnitInfo> response) {
                // An error status or an empty body ends the flow: nothing is shown and the caller
                // gets no callback.
                if (!response.isSuccessful() || response.body() == null) {
                    Logger.error("getOfferwallUnit fail : " + unitId + ", " + response.errorMessage());
                    return;
                }
                final OfferwallUnitInfo offerwall = response.body();
                ApiClient.getInstance().enqueue(ApiClient.getService().getSponsorship(unitId), new ApiCallback<SponsorshipInfo>() {
                    @Override
                    public void onResponse(ApiCall<SponsorshipInfo> call, ApiResponse<SponsorshipInfo> response) {
                        // body() may be null here on an error status; it is passed on as it is,
                        // which gives a screen with no sponsorship.
                        showWithPermissions(activity, unitId, offerwall, response.body());
                    }

                    @Override
                    public void onFailure(ApiCall<SponsorshipInfo> call, Throwable t) {
                        // A network failure on the sponsorship still opens the offerwall, just
                        // without sponsorship.
                        showWithPermissions(activity, unitId, offerwall, null);
                    }
                });
            }

            @Override
            public void onFailure(ApiCall<OfferwallUnitInfo> call, Throwable t) {
                Logger.error("getOfferwallUnit onFailure : " + unitId + ", " + t);
            }
        });
    }

    private void showWithPermissions(final Activity activity, String unitId, OfferwallUnitInfo offerwall, SponsorshipInfo sponsorship) {
        // The LinkedHashSet drops a permission that two networks share and keeps the order it was
        // first seen; networks asking [A, B] and [B, C] give A, B, C.
        Set<String> needPermission = new LinkedHashSet<>();
        for (OfferwallNetwork network : offerwall.getNetworks()) {
            // This may create the network's adapter for the first time; a network whose adapter
            // cannot be built adds no permissions.
            MediationOfferwallAdAdapter adapter = getAdapter(network.getClassName());
            if (adapter != null) {
                Collections.addAll(needPermission, adapter.getRequiredPermissions());
            }
        }
        // The same extras reach OfferwallAdActivity either directly or through the permission
        // round trip, and sponsorship may be null in them.
        Bundle extras = new Bundle();
        extras.putParcelable("BUNDLE_SPONSORSHIP", sponsorship);
        extras.putParcelable("BUNDLE_OFFERWALL", offerwall);
        extras.putString("BUNDLE_UNIT_ID", unitId);
        if (PermissionChecker.hasPermissions(activity, needPermission.toArray(new String[0]))) {
            startOfferwall(activity, extras);
            return;
        }

        // PermissionMgmtActivity hands the extras back in its broadcast, whatever the user chose.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getParcelableExtra("BUNDLE_OFFERWALL") == null) {
                    return;     // another permission request's result (rewarded video)
                }
                // Unregistering on the first offerwall result stops later broadcasts from opening
                // a second screen.
                activity.unregisterReceiver(this);
                // Uses the broadcast's extras, not the captured ones, so the screen gets what
                // PermissionMgmtActivity sent back.
                startOfferwall(activity, intent.getExtras());
            }
        }, new IntentFilter(AdapterRegistry.class.getName()));

        Intent intent = new Intent(activity, PermissionMgmtActivity.class);
        // The deduplicated permissions travel as an ArrayList under "Permission", next to the
        // offerwall extras.
        intent.putStringArrayListExtra("Permission", new ArrayList<>(needPermission));
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    private static void startOfferwall(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, OfferwallAdActivity.class);
        // The whole extras bundle is nested under one key, so the receiving activity must take
        // that bundle out first.
        intent.putExtra("BUNDLE_BUNDLE_OFFERWALL", extras);
        activity.startActivity(intent);
    }
}
