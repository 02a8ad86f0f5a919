// Replacement for the HTTP client's (OkHttp 2) ResponseBody: d() is the body as a string, decoded
// with the charset of its content type (UTF-8 when none is given).
package com.b.a;

import java.io.IOException;
import java.nio.charset.Charset;

public final class ResponseBody {
    private final String contentType;
    private final byte[] bytes;

    ResponseBody(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public String d() throws IOException {
        Charset charset = com.b.a.a.g.d;
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        charset = Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset: keep UTF-8
                    }
                }
            }
        }
        return new String(bytes, charset);
    }
}
