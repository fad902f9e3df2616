/*
 * Singleton that builds a form POST, can redirect it to another origin, and sends it
 * asynchronously on one shared OkHttpClient. OkHttp's worker thread parses a 2xx body with Gson
 * into the callback's mType, then mHandler hands the outcome to the main thread. The callback sees
 * onRequestBefore synchronously, then exactly one of onFailure, onSuccess or onError. Callers must
 * pass a parsable absolute URL and a non-null params map.
 */
package com.weltenex.sh.fx.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weltenex.sh.fx.base.BaseCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts forms off the main thread; the callback runs on the main thread. The system property
 * "api.base", when set, replaces the scheme, host and port of every URL.
 */
public class HttpUtilsNew {

    private static final HttpUtilsNew instance = new HttpUtilsNew();
    /**
     * One client serves every request, so connections and threads are pooled across calls.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so every callback except onRequestBefore runs on the UI thread
     * whichever thread called post.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static HttpUtilsNew getInstance() {
        return instance;
    }

    public void post(String url, Map<String, String> params, final BaseCallback callback, String token) {
        // HttpUrl.get throws IllegalArgumentException for a string that is not an http or https
        // URL, and that happens before any callback runs.
        HttpUrl httpUrl = HttpUrl.get(url);
        String base = System.getProperty("api.base");
        if (!TextUtils.isEmpty(base)) {
            HttpUrl baseUrl = HttpUrl.get(base);
            // Only scheme, host and port change. For example, an https URL on port 443 with an
            // http base on port 5000 keeps its path and query but goes over http to the base host
            // on port 5000. Any path in the base is ignored.
            httpUrl = httpUrl.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The params come from a Map, so each key is sent once; FormBody form-encodes keys and
            // values.
            body.add(param.getKey(), param.getValue());
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).post(body.build());
        // A null or empty token means no token header is sent at all.
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        final Request request = builder.build();

        // Runs on the caller's thread before the request is queued, even if the request later
        // fails.
        callback.onRequestBefore();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Object bean = null;
                Exception error = null;
                try {
                    // Only a 2xx status is parsed; any other code leaves bean null, so onError
                    // gets the HTTP code. A parse exception ends in onError too, and so does an
                    // empty body, for which Gson returns null.
                    bean = response.isSuccessful() ? new Gson().fromJson(response.body().string(), callback.mType) : null;
                } catch (Exception e) {
                    error = e;
                }
                // The body has already been read into a string, so closing here frees the
                // connection; callbacks still get the Response for its code and headers, but not
                // its body.
                response.close();
                final Object result = bean;
                // Ensures onError never gets a null exception: it gets the parse error if there
                // was one, otherwise an IOException, e.g. for a 404 where nothing was parsed.
                final Exception e = result == null && error == null ? new IOException("no result") : error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(response, result);
                        } else {
                            // The status code stays readable after close, e.g. 404 in AppTest.
                            callback.onError(response, response.code(), e);
                        }
                    }
                });
            }
        });
    }
}
