package com.fendabex.adiscope.core.offerwall;

import android.app.Activity;

import com.fendabex.adiscope.core.SdkManager;
import com.fendabex.adiscope.core.util.Logger;
import com.fendabex.adiscope.mediation.offerwall.MediationOfferwallAdAdapter;
import com.fendabex.adiscope.offerwall.OfferwallAd;

import java.util.HashMap;
import java.util.Map;

/**
 * The offerwall SdkManager builds, and the offerwall networks' adapters: one instance per adapter
 * class, made on first use. Its class name is also the action of the permission result broadcast.
 */
public class AdapterRegistry implements OfferwallAd {
    private static final Map<String, MediationOfferwallAdAdapter> adapters = new HashMap<>();

    private final Activity activity;

    public AdapterRegistry(Activity activity) {
        this.activity = activity;
    }

    /** The adapter of that class, made once; null when there is no such adapter. */
    public static MediationOfferwallAdAdapter getAdapter(String className) {
        synchronized (adapters) {
            MediationOfferwallAdAdapter adapter = adapters.get(className);
            if (adapter == null) {
                try {
                    adapter = (MediationOfferwallAdAdapter) Class.forName(className).newInstance();
                    adapters.put(className, adapter);
                } catch (Exception e) {
                    Logger.warn("offerwall adapter not found : " + className + ", " + e);
                }
            }
            return adapter;
        }
    }

    /** Hands the current user id to every adapter made so far. */
    public void updateUserIds() {
        synchronized (adapters) {
            for (MediationOfferwallAdAdapter adapter : adapters.values()) {
                adapter.setUserId(SdkManager.getInstance().getUserIdWithSession());
            }
        }
    }
}
