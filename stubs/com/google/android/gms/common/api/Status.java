/* Stand-in for Play services' Status (a service, not rebuilt): why a call failed. */
package com.google.android.gms.common.api;

public final class Status {
    private final String message;

    public Status(String message) {
        this.message = message;
    }

    public String getStatusMessage() {
        return message;
    }
}
