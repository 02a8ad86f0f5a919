// Replacement for the HTTP client's (OkHttp 2) Response (obfuscated name com.b.a.v):
// c is the HTTP status code, g the body.
package com.b.a;

public final class v {
    public final int c;
    public final ResponseBody g;

    v(int code, ResponseBody body) {
        c = code;
        g = body;
    }
}
