// Replacement for the HTTP client's (OkHttp 2) ResponseBody: d() is the body as a UTF-8 string.
package com.b.a;

public final class ResponseBody {
    private final byte[] bytes;

    ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public String d() {
        return new String(bytes, com.b.a.a.g.d);
    }
}
