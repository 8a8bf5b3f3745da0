/*
 * Holds the rewarded-video settings after parsing and lets the SDK prune networks that fail to set
 * up. removeInvalidNetwork prunes the network list and the per-unit map together, so later lookups
 * never see a removed network. getNetworkBundle turns a network's parameters, optionally merged
 * with one unit's, into an Android Bundle.
 */
package com.fendabex.adiscope.core.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server's rewarded-video settings: the networks to initialize, each with its server
 * parameters, and per unit the networks that serve it, each with that unit's own parameters.
 * Read from the server's JSON by JsonConverter.
 */
public class VideoLoadInfo {
    private List<NetworkMeta> networks = new ArrayList<>();
    // unit id -> network name -> the unit's parameters for that network
    private Map<String, Map<String, Map<String, String>>> unitInfo = new HashMap<>();
    /**
     * Starts false; only setInitialize changes it.
     */
    private boolean initialize;

    public List<NetworkMeta> getNetworks() {
        return networks;
    }

    /** The networks not removed as invalid. */
    public List<NetworkMeta> getValidNetworkMetas() {
        // Returns the same list as getNetworks, which removeInvalidNetwork prunes in place.
        return networks;
    }

    public Map<String, Map<String, Map<String, String>>> getUnitInfo() {
        return unitInfo;
    }

    public boolean isInitialize() {
        return initialize;
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }

    /** Drops a network that could not be set up, from the list and from every unit. */
    public void removeInvalidNetwork(String name) {
        // Iterator.remove lets entries go during the walk without a
        // ConcurrentModificationException; every meta with that name is removed.
        for (Iterator<NetworkMeta> it = networks.iterator(); it.hasNext(); ) {
            if (it.next().getName().equals(name)) {
                it.remove();
            }
        }
        for (Map<String, Map<String, String>> unitNetworks : unitInfo.values()) {
            unitNetworks.remove(name);
        }
    }

    /** The network's server parameters. */
    public Bundle getNetworkBundle(String name) {
        // A name that matches no meta gives an empty Bundle.
        Bundle bundle = new Bundle();
        for (NetworkMeta meta : networks) {
            if (meta.getName().equals(name)) {
                for (Map.Entry<String, String> entry : meta.getServerParameters().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        return bundle;
    }

    /** The network's server parameters with the unit's own parameters for it. */
    public Bundle getNetworkBundle(String name, String unitId) {
        Bundle bundle = getNetworkBundle(name);
        // The unit's entry is read directly, so unitId must be a key of unitInfo; a network that
        // the unit does not list adds nothing.
        Map<String, String> unitParameters = unitInfo.get(unitId).get(name);
        if (unitParameters != null) {
            // Unit values are put after the server values, so a shared key takes the unit's value:
            // server {mode: a, key: k} and unit {mode: b} give {mode: b, key: k}.
            for (Map.Entry<String, String> entry : unitParameters.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    public static class NetworkMeta {
        private String name;
        private Map<String, String> serverParameters = new HashMap<>();

        public String getName() {
            return name;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }
    }
}
