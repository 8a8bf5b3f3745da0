/*
 * Posts named events with a parameter bundle to the server path it was built with, through
 * ApiClient.enqueue. init must supply a Context before the first logEvent, since every event
 * carries the app's package name. Each instance, including a subclass's, holds its own context.
 * Answers never reach the caller: refusals and failures are only logged.
 */
package com.fendabex.adiscope.core.event;

import android.content.Context;
import android.os.Bundle;

import com.fendabex.adiscope.core.api.ApiClient;
import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.util.JsonConverter;
import com.fendabex.adiscope.core.util.Logger;

/**
 * Posts the SDK's events, with their parameters as JSON, to the server ("event"); the outcome
 * is only logged.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker("event");

    /**
     * The server path relative to the base URL: "event" for this instance, or the subclass's own
     * path.
     */
    private final String path;
    private Context context;

    protected EventTracker(String path) {
        this.path = path;
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void logEvent(final String name, Bundle params) {
        // This is a POST, so app, name and the converted bundle travel as the JSON body; any null
        // value among them is dropped by param.
        ApiCall<Void> call = new ApiCall<>("POST", path, Void.class).param("app", context.getPackageName())
                .param("name", name).param("params", JsonConverter.bundleToJson(params));
        ApiClient.getInstance().enqueue(call, new ApiCallback<Void>() {
            @Override
            public void onResponse(ApiCall<Void> call, ApiResponse<Void> response) {
                if (!response.isSuccessful()) {
                    Logger.warn(path + " " + name + " refused: " + response.errorMessage());
                }
            }

            @Override
            public void onFailure(ApiCall<Void> call, Throwable t) {
                Logger.warn(path + " " + name + " failed: " + t);
            }
        });
    }
}
