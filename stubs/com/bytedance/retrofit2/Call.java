// Stands in for ByteDance retrofit's Call: one HTTP request (HttpURLConnection), body read as String or with Gson.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.client.Header;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Call<T> {
    private final String method;
    private final String baseUrl;
    private final Type type;
    String path;
    final StringBuilder query = new StringBuilder();
    final List<Header> headers = new ArrayList<>();
    byte[] body;
    String contentType;

    Call(String method, String baseUrl, String path, Type type) {
        this.method = method;
        this.baseUrl = baseUrl;
        this.path = path;
        this.type = type;
    }

    /** Sends the request on a background thread; answers on the main thread. */
    public void enqueue(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final SsResponse<T> response = new SsResponse<>(execute());
                main.post(() -> callback.onResponse(Call.this, response));
            } catch (final Throwable t) {
                main.post(() -> callback.onFailure(Call.this, t));
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private T execute() throws Exception {
        String url = new URL(baseUrl == null ? null : new URL(baseUrl), path == null ? "" : path).toString();
        if (query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            for (Header header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            if (body != null) {
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Responses with code 400 or above are read from the error stream and converted like a
            // success, then passed to onResponse with that text as the body. Retrofit instead
            // leaves body() null for such responses and keeps the text as the error body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return type == String.class ? (T) text : new Gson().fromJson(text, type);
        } finally {
            connection.disconnect();
        }
    }
}
