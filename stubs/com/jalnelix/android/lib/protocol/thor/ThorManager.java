/*
 * Working replacement for the API gateway client. Off the main thread it posts the request as
 * JSON to <gateway>/<scope>/<name>/<version>, the gateway being the address that the system
 * property "thor.gateway" names. The reply is {"status": {code, subCode, message, description,
 * traceId}, "result": ...}: code 0 calls onSuccess with the result as JSON text, anything else
 * or a failed connection onFailure (code -1 when there is no status).
 */
package com.jalnelix.android.lib.protocol.thor;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ThorManager {

    public static final String GATEWAY_PROPERTY = "thor.gateway";

    private static final ThorManager INSTANCE = new ThorManager();

    public static ThorManager getInstance() {
        return INSTANCE;
    }

    public void executeAPIAsync(final ThorBuilder builder, final ThorCallback<String> callback) {
        new Thread(() -> {
            Runnable outcome;
            try {
                JSONObject reply = post(builder);
                JSONObject statusJson = reply.optJSONObject("status");
                ThorStatus status = new ThorStatus(statusJson == null ? new JSONObject() : statusJson);
                Object result = reply.opt("result");
                outcome = status.getCode() == 0
                        ? () -> callback.onSuccess(status, result == null ? null : result.toString())
                        : () -> callback.onFailure(new ThorException(status, status.getMessage()));
            } catch (Exception e) {
                outcome = () -> callback.onFailure(new ThorException(new ThorStatus(new JSONObject()), e.toString()));
            }
            if (builder.callbackOnUI) {
                new Handler(Looper.getMainLooper()).post(outcome);
            } else {
                outcome.run();
            }
        }, "thor").start();
    }

    private static JSONObject post(ThorBuilder builder) throws Exception {
        URL url = new URL(System.getProperty(GATEWAY_PROPERTY) + "/" + builder.scope + "/" + builder.name + "/"
                + builder.version);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Thor-Encrypt", String.valueOf(builder.encrypt));
            connection.setRequestProperty("X-Thor-Auth", String.valueOf(builder.auth));
            byte[] body = new JSONObject(builder.request).toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
