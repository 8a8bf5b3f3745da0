/*
 * Value holder that is filled fluently through param and read by ApiClient when it sends the call.
 * The parameters sit in one mutable JSONObject, which getParams hands out as it is.
 */
package com.fendabex.adiscope.core.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One prepared request to the Adiscope server: its method, path (relative to the base URL), its
 * parameters (the query of a GET, the JSON body of a POST) and the model its answer becomes.
 */
public class ApiCall<T> {
    private final String method;
    private final String path;
    private final Class<T> type;
    /**
     * Used both ways: as query values for a GET, or as the body for a POST.
     */
    private final JSONObject params = new JSONObject();

    public ApiCall(String method, String path, Class<T> type) {
        this.method = method;
        this.path = path;
        this.type = type;
    }

    /** Adds a parameter; a null value leaves it out. */
    public ApiCall<T> param(String name, Object value) {
        try {
            params.putOpt(name, value);
        } catch (JSONException e) {
            // putOpt rejects values that JSON cannot hold, such as non-finite numbers; that
            // surfaces as an IllegalArgumentException naming the parameter.
            throw new IllegalArgumentException(name, e);
        }
        return this;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Class<T> getType() {
        return type;
    }

    public JSONObject getParams() {
        return params;
    }
}
