package com.mivorio.dev620048.app720768;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.Serializable;

/**
 * What every gallery page takes from its activity: the largest size it decodes its photo at.
 */
public final class PhotoSettings implements Serializable {

    final int maxWidth;
    final int maxHeight;

    private PhotoSettings(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * The device's texture limits once a hardware draw has recorded them, else the screen's size.
     */
    public static PhotoSettings from(Context context) {
        if (TextureLimits.maxWidth > 0)
            return new PhotoSettings(TextureLimits.maxWidth, TextureLimits.maxHeight);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new PhotoSettings(metrics.widthPixels, metrics.heightPixels);
    }
}
