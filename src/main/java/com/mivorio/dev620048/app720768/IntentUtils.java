package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links and the app's own screens.
 */
final class IntentUtils {

    /**
     * The path a custom page loads under its asset folder.
     */
    static final String NAVIGATION_PAGE = "com.mivorio.dev620048.app720768.NAVIGATION_PAGE";

    private IntentUtils() {
    }

    /**
     * Opens the link in the browser; an empty link opens nothing.
     */
    static void openUrl(Context context, String url) {
        if (url == null || url.equals("")) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The intent for an sms: or smsto: link: smsto: writes to the number, sms: views it.
     */
    static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens the screen a mivorio: link names, mivorio://&lt;Screen&gt;/&lt;path&gt;, with its path as the
     * NAVIGATION_PAGE. False when no such screen can be opened.
     */
    static boolean tryStartUri(Context context, Uri uri) {
        return startScreen(context, uri.getHost(), uri.getPath());
    }

    /**
     * Runs a screen of this app by class name: an IntentRunner runs itself, an activity starts with
     * page as its NAVIGATION_PAGE. False when no such screen can be opened.
     */
    static boolean startScreen(Context context, String className, String page) {
        try {
            Class<?> screen = Class.forName(IntentUtils.class.getPackage().getName() + "." + className);
            if (IntentRunner.class.isAssignableFrom(screen))
                ((IntentRunner) screen.getDeclaredConstructor().newInstance()).runIntent(context);
            else
                context.startActivity(new Intent(context, screen).putExtra(NAVIGATION_PAGE, page));
            return true;
        } catch (ReflectiveOperationException | ActivityNotFoundException e) {
            return false;
        }
    }
}
