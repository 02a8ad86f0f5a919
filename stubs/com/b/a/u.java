// Replacement for the HTTP client's (OkHttp 2) RequestBody (obfuscated name com.b.a.u):
// u.a(contentType, bytes) is a body of those bytes.
package com.b.a;

public final class u {
    final String contentType;
    final byte[] content;

    private u(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static u a(String contentType, byte[] content) {
        return new u(contentType, content);
    }
}
