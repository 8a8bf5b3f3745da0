package com.fendabex.adiscope.mediation.offerwall;

/**
 * One offerwall network, kept by AdapterRegistry.
 */
public interface MediationOfferwallAdAdapter {
    void setUserId(String userId);
}
