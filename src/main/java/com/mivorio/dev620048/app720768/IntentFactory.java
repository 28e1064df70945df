package com.mivorio.dev620048.app720768;

import android.net.Uri;

/**
 * Builds the Uris that the custom pages hand to other apps.
 */
final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * The Uri for another app keeps the link's scheme and target. The caller's code is passed on
     * by the pages as they give it; the Uri does not depend on it.
     */
    static Uri buildUri(Uri uri, int code) {
        return uri;
    }

    /**
     * The dialer's tel: Uri for a number.
     */
    static Uri buildUri(String number, int code) {
        return Uri.fromParts("tel", number, null);
    }

    /**
     * The link as a browser takes it: its scheme in lower case, http: where it has none.
     */
    static Uri normalizeUri(Uri uri) {
        return uri.getScheme() == null ? Uri.parse("http://" + uri) : uri.normalizeScheme();
    }
}
