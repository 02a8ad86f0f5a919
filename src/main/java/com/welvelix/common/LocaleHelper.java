package com.welvelix.common;

import java.util.Locale;

public final class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * The locale the app currently runs in.
     */
    public static Locale getLocale() {
        // Read again on every call, so a change of the default locale shows at once.
        return Locale.getDefault();
    }
}
