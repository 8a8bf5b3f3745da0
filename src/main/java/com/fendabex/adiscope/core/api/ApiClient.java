/*
 * Sends prepared ApiCalls to the Adiscope server over HttpURLConnection. init must run first: it
 * reads the server address from the manifest and builds the Authorization header that every
 * request carries. enqueue hands the call to a pooled background thread, where execute builds the
 * URL or JSON body, sends it and reads the answer; the result or the exception is then posted back
 * to the main thread. The server URL and the header are shared state that each init replaces.
 */
package com.fendabex.adiscope.core.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fendabex.adiscope.core.http.ApiCall;
import com.fendabex.adiscope.core.http.ApiCallback;
import com.fendabex.adiscope.core.http.ApiResponse;
import com.fendabex.adiscope.core.util.CommonUtils;
import com.fendabex.adiscope.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the Adiscope server. Its address is the app's manifest meta-data "adiscope_server_url",
 * read at init; every request carries the media id and secret as basic authorization.
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();

    private final ApiService api = new ApiService();
    /**
     * A cached pool gives each enqueued request an idle or a new thread, so one slow request does
     * not hold up the others.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private String serverUrl;
    private String authorization;

    public static ApiClient getInstance() {
        return instance;
    }

    public static ApiService getService() {
        return instance.getApi();
    }

    public ApiService getApi() {
        return api;
    }

    /**
     * A missing package becomes an IllegalStateException; calling init again replaces both the
     * address and the credentials.
     */
    public void init(Activity activity, String mediaId, String mediaSecret) {
        Bundle metaData;
        try {
            metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        serverUrl = metaData.getString("adiscope_server_url");
        // NO_WRAP keeps the Base64 text on one line, as a header value needs; for id "m" and
        // secret "s" the header is "Basic " followed by "m:s" in Base64.
        authorization = "Basic " + Base64.encodeToString((mediaId + ":" + mediaSecret).getBytes(), Base64.NO_WRAP);
    }

    /** The one server address serves with or without the CloudFront proxy. */
    public void setUseCloudFrontProxy(boolean use) {
    }

    /** The server's address, ending in "/": request paths and landing links are relative to it. */
    public String getBaseUrl() {
        return serverUrl;
    }

    /**
     * Sends the request on a background thread; the callback runs on the main thread with the
     * answer, its successful body read into the call's model by the JsonConverter. Before init
     * there is no server to ask: the call fails.
     */
    public <T> void enqueue(final ApiCall<T> call, final ApiCallback<T> callback) {
        // Bound to the main looper whatever thread calls enqueue, so both callbacks always run on
        // the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ApiResponse<T> response = execute(getBaseUrl(), call);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(call, response);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception thrown while building the URL, sending or reading ends in
                    // onFailure; HTTP error statuses do not, because execute returns them as
                    // responses.
                    Logger.warn("request failed: " + call.getPath() + ", " + e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(call, e);
                        }
                    });
                }
            }
        });
    }

    private <T> ApiResponse<T> execute(String baseUrl, ApiCall<T> call) throws Exception {
        // Only POST sends a body; every other method carries its parameters in the query string.
        boolean post = "POST".equals(call.getMethod());
        String url = baseUrl + call.getPath();
        if (!post && call.getParams().length() > 0) {
            StringBuilder query = new StringBuilder();
            for (Iterator<String> keys = call.getParams().keys(); keys.hasNext(); ) {
                String key = keys.next();
                // The first parameter opens the query with "?" unless the path already has one.
                // For example, "unit/status" with unitId "a b" gives "unit/status?unitId=a+b",
                // while "offerwall/landing/k?userId=u" gets "&groupId=3" and the rest appended.
                query.append(query.length() == 0 && !url.contains("?") ? "?" : "&").append(key).append('=')
                        .append(URLEncoder.encode(call.getParams().get(key).toString(), "UTF-8"));
            }
            url += query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(call.getMethod());
            connection.setRequestProperty("Authorization", authorization);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(call.getParams().toString().getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request if it has not gone yet and waits for the status.
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // A non-2xx answer puts its body on the error stream, which may be null; read turns
            // null into "".
            String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                // An empty error body falls back to the status line, for example "404 Not Found".
                return new ApiResponse<>(code, null, text.isEmpty() ? code + " " + connection.getResponseMessage() : text);
            }
            // Void calls and empty bodies give a null model; any other body goes through the
            // JsonConverter into the call's type.
            T body = call.getType() == Void.class || text.isEmpty() ? null
                    : CommonUtils.getJsonConverter().fromJson(text, call.getType());
            return new ApiResponse<>(code, body, null);
        } finally {
            // Runs in finally, so the connection is released whether the answer was read or an
            // exception was thrown.
            connection.disconnect();
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream gives "".
     */
    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream, or 0.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
