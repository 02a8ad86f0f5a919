// Replacement for the HTTP client's (OkHttp 2) FormEncodingBuilder (obfuscated name com.b.a.n):
// a(name, value) adds a form-encoded pair to b; a is the form content type.
package com.b.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class n {
    public static final String a = "application/x-www-form-urlencoded";

    /** The encoded form so far: name=value pairs joined with '&'. */
    public final StringBuilder b = new StringBuilder();

    public n() {
    }

    public n a(String name, String value) {
        if (b.length() > 0) {
            b.append('&');
        }
        b.append(encode(name)).append('=').append(encode(value));
        return this;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
