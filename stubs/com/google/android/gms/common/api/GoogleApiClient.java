/*
 * Stand-in for Play services' GoogleApiClient (a service, not rebuilt): keeps the options each
 * API was added with, for the API that reads them (Google Sign-In's popup).
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Api<?>, Object> apis;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    /** The options the API was added with, or null. */
    public Object getApiOptions(Api<?> api) {
        return apis.get(api);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();

        /**
         * The context is ignored here, while the library's builder needs it to reach Play
         * services.
         */
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(apis));
        }
    }
}
