package com.fendabex.adiscope.mediation.offerwall;

/**
 * One offerwall network, kept by AdapterRegistry.
 */
public interface MediationOfferwallAdAdapter {
    boolean isInitialized();

    void setUserId(String userId);
}
