// Replacement for the HTTP client's (OkHttp 2, obfuscated package com.b.a) MediaType: a body's
// content type, e.g. "application/x-www-form-urlencoded".
package com.b.a;

public final class MediaType {
    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String value) {
        return new MediaType(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
