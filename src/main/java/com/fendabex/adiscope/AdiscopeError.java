/*
 * Enumerates the SDK's error kinds, each with a fixed integer code from 0 to 7 that follows the
 * declaration order.
 */
package com.fendabex.adiscope;

/**
 * The errors the SDK reports to its listeners, each with the code that is handed on.
 */
public enum AdiscopeError {
    INTERNAL_ERROR(0),
    MEDIATION_ERROR(1),
    INITIALIZE_ERROR(2),
    SERVER_SETTING_ERROR(3),
    INVALID_REQUEST(4),
    NETWORK_ERROR(5),
    NO_FILL(6),
    TIME_LIMIT(7);

    /**
     * The number getCode hands on, set once per constant.
     */
    private final int code;

    AdiscopeError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
