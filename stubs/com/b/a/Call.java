// Replacement for the HTTP client's (OkHttp 2) Call: a() executes the request over
// java.net.HttpURLConnection and returns the response (code and body); non-2xx answers are responses
// too, only a failed connection throws IOException.
package com.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class Call {
    private static final int TIMEOUT_MILLIS = 10000;

    private final t request;

    Call(t request) {
        this.request = request;
    }

    public v a() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                connection.setRequestProperty("Content-Type", request.body.contentType);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(request.body.content.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.content);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = new byte[0];
            if (in != null) {
                try (InputStream stream = in) {
                    bytes = stream.readAllBytes();
                }
            }
            return new v(code, new ResponseBody(bytes));
        } finally {
            connection.disconnect();
        }
    }
}
