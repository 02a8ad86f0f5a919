// Replacement for the HTTP client's (OkHttp 2) Request (obfuscated name com.b.a.t) and its builder
// t.a_2: field a is the URL, b(name, value) sets a header, a(method, body) the method and body,
// a() builds the request.
package com.b.a;

import java.util.LinkedHashMap;
import java.util.Map;

public final class t {
    final String url;
    final String method;
    final Map<String, String> headers;
    final u body;

    private t(a_2 builder) {
        url = builder.a;
        method = builder.method;
        headers = new LinkedHashMap<String, String>(builder.headers);
        body = builder.body;
    }

    public static final class a_2 {
        /** The URL. */
        public String a;
        String method = "GET";
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        u body;

        public a_2() {
        }

        public a_2 b(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public a_2 a(String requestMethod, u requestBody) {
            method = requestMethod;
            body = requestBody;
            return this;
        }

        public t a() {
            return new t(this);
        }
    }
}
