package com.mivorio.dev620048.app720768;

import android.net.Uri;

/**
 * Tells the custom pages' links apart and shows them.
 */
final class UriUtils {

    private UriUtils() {
    }

    /**
     * A link to a screen of this app.
     */
    static boolean isMivorioUri(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /**
     * A link that only the page's own WebView can show (its files, scripts and blank page), so
     * it is never handed to another app.
     */
    static boolean isBlockedUri(Uri uri) {
        String scheme = uri.getScheme();
        return "file".equals(scheme) || "javascript".equals(scheme) || "about".equals(scheme);
    }

    static String getDisplayName(Uri uri) {
        return uri.toString();
    }

    /**
     * The text with its %-escapes decoded, e.g. "a%20b" becomes "a b".
     */
    static String decodeUrl(String text) {
        return Uri.decode(text);
    }

    static String getSchemeSpecificPart(Uri uri) {
        return uri.getSchemeSpecificPart();
    }
}
