/*
 * Immutable result handed to ApiCallback.onResponse; ApiClient fills body only for 2xx answers and
 * errorMessage only for the others.
 */
package com.fendabex.adiscope.core.http;

/**
 * An HTTP answer: its status, and either the model read from a successful body or the error body.
 */
public class ApiResponse<T> {
    private final int code;
    private final T body;
    private final String errorMessage;

    public ApiResponse(int code, T body, String errorMessage) {
        this.code = code;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    /**
     * Uses the same 2xx range as ApiClient, so a non-null body implies a successful response.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    /** The model read from the body; null for Void calls and for failed ones. */
    public T body() {
        return body;
    }

    /** The error body (or status line) of a failed answer; null for a successful one. */
    public String errorMessage() {
        return errorMessage;
    }
}
