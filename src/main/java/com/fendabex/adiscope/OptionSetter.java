package com.fendabex.adiscope;

import com.fendabex.adiscope.core.SdkManager;

/**
 * Hands an app the SDK's options.
 */
public class OptionSetter {
    public void setUseCloudFrontProxy(boolean use) {
        SdkManager.getInstance().setUseCloudFrontProxy(use);
    }

    public void setExtraData(String data) {
        SdkManager.getInstance().setExtraData(data);
    }

    public void setSessionToken(String token) {
        SdkManager.getInstance().setSessionToken(token);
    }
}
