package com.fendabex.adiscope.core;

/**
 * The content ad SdkManager builds once; it has no calls yet.
 */
public class ContentAd {
}
