// Replacement for the HTTP client's (OkHttp 2) RequestBody (obfuscated name com.b.a.u):
// u.a(contentType, bytes) is a body of those bytes.
package com.b.a;

public final class u {
    final MediaType contentType;
    final byte[] content;

    private u(MediaType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static u a(MediaType contentType, byte[] content) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        return new u(contentType, content);
    }
}
