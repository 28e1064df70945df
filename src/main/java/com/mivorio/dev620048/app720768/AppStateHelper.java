package com.mivorio.dev620048.app720768;

import android.content.Context;

/**
 * The app state the screens read: the theme the app runs under.
 */
final class AppStateHelper {

    private AppStateHelper() {
    }

    static int getThemeResId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
