package com.fendabex.adiscope.core.http;

/**
 * The answer to an enqueued ApiCall. Both methods run on the main thread.
 */
public interface ApiCallback<T> {
    /** Any HTTP answer, successful or not. */
    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    /** No HTTP answer: the server could not be reached. */
    void onFailure(ApiCall<T> call, Throwable t);
}
