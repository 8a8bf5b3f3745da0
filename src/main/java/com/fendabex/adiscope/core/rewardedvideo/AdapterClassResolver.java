/*
 * Builds the class name by lower-casing the network name and capitalising only its first letter.
 */
package com.fendabex.adiscope.core.rewardedvideo;

import java.util.Locale;

/**
 * Names the mediation adapter class of a rewarded-video network: the network "name" is served by
 * com.fendabex.adiscope.mediation.name.NameAdapter (names in any case).
 */
public class AdapterClassResolver {
    private static final String ADAPTER_PACKAGE = "com.fendabex.adiscope.mediation.";

    public static String getAdapterClassName(String network) {
        // Locale.US keeps case mapping the same on every device language; "FooBar" gives
        // com.fendabex.adiscope.mediation.foobar.FoobarAdapter. An empty name throws
        // StringIndexOutOfBoundsException at charAt(0).
        String name = network.toLowerCase(Locale.US);
        return ADAPTER_PACKAGE + name + "." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Adapter";
    }
}
