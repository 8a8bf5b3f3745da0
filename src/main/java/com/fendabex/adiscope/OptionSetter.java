package com.fendabex.adiscope;

/**
 * Hands an app the SDK's options.
 */
public class OptionSetter {
}
