package com.mivorio.dev620048.app720768;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide module; its builder options apply to every image load in the app.
 */
public class GlideConfiguration implements GlideModule {

    @Override
    public final void a(GlideBuilder builder) {
        // Apply global Glide options
        // Always use 32-bit bitmaps
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
