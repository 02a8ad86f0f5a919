// Replacement for the HTTP client's (OkHttp 2) OkHttpClient (obfuscated name com.b.a.r):
// a(request) prepares a call; Call.a() runs it over java.net.HttpURLConnection.
package com.b.a;

public final class r {
    public r() {
    }

    public Call a(t request) {
        return new Call(request);
    }
}
