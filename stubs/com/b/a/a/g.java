// Stand-in for the HTTP client's (OkHttp 2; obfuscated name com.b.a.a.g) utilities: d is UTF-8.
package com.b.a.a;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class g {
    public static final Charset d = StandardCharsets.UTF_8;

    private g() {
    }
}
