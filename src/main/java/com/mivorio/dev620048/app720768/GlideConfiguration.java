/*
 * Configures Glide globally through its module hook. applyOptions makes decoding prefer 32-bit
 * ARGB_8888 bitmaps, and registerComponents adds nothing, which leaves Glide's default loaders in
 * place.
 */
package com.mivorio.dev620048.app720768;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Apply global Glide options
        // Always use 32-bit bitmaps
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
