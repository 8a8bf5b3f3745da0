/*
 * Holds two server flags, active and live, both false when unset. toString prints both, for
 * example UnitStatus{active=true, live=false}.
 */
package com.fendabex.adiscope.model;

/**
 * A unit's status as the server reports it.
 */
public class UnitStatus {
    private boolean active;
    private boolean live;

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    @Override
    public String toString() {
        return "UnitStatus{active=" + active + ", live=" + live + "}";
    }
}
