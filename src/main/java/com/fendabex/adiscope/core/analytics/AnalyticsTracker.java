package com.fendabex.adiscope.core.analytics;

import android.content.Context;
import android.os.Bundle;

import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.util.JsonConverter;
import com.fendabex.adiscope.core.util.Logger;

/**
 * Posts the SDK's analytics events, with their parameters as JSON, to the server ("analytics"); the outcome
 * is only logged. Nothing is sent before init.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private Context context;

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void track(String name, Bundle params) {
        if (context == null) {
            Logger.warn("analytics before init: " + name);
            return;
        }
        ApiCall<Void> call = new ApiCall<>("POST", "analytics", Void.class).param("app", context.getPackageName())
                .param("name", name).param("params", JsonConverter.bundleToJson(params));
        ApiClient.getInstance().enqueue(call, new ApiCallback<Void>() {
            @Override
            public void onResponse(ApiCall<Void> call, ApiResponse<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.warn("analytics " + name + " refused: " + response.errorMessage());
                }
            }

            @Override
            public void onFailure(ApiCall<Void> call, Throwable t) {
                Logger.warn("analytics " + name + " failed: " + t);
            }
        });
    }
}
