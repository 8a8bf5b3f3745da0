/*
 * Declares the single callback through which a unit status query answers.
 */
package com.fendabex.adiscope.model;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Receives a unit's status: (null, status) from the server, or (error, null).
 */
public interface IUnitStatus {
    void onResult(AdiscopeError error, UnitStatus unitStatus);
}
