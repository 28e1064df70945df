package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.widget.Toast;

/**
 * How the galleries set a photo as wallpaper.
 */
final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * The photo is offered to other apps to set (ACTION_ATTACH_DATA) rather than set directly.
     */
    static boolean isWallpaperIntentSupported() {
        return true;
    }

    /**
     * With no app to take the photo, the gallery sets it itself rather than showing help.
     */
    static boolean needsWallpaperHelp() {
        return false;
    }

    static void showWallpaperHelp(Activity activity) {
        Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
