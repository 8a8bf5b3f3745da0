/*
 * Replacement for Firebase Remote Config's value: the text of a remote or default value, or the
 * static value ("", 0, false) of a key nobody set.
 */
package com.google.firebase.remoteconfig;

import java.math.BigDecimal;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    public double asDouble() {
        return source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? 0 : Double.parseDouble(value);
    }

    /** A whole number written with a fraction ("5.0") reads as that number; any other text throws. */
    public long asLong() {
        return source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? 0 : new BigDecimal(value).longValueExact();
    }

    public boolean asBoolean() {
        // Only "true" is true here and all else false; Firebase also takes "1", "yes", "on" and
        // throws on other text.
        return Boolean.parseBoolean(value);
    }

    /** 0 static, 1 default, 2 remote. */
    public int getSource() {
        return source;
    }
}
