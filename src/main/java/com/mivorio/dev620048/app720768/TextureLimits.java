package com.mivorio.dev620048.app720768;

/**
 * The largest bitmap the device draws, recorded by MaxTextureSizeLinearLayout on its first
 * hardware-accelerated draw; 0 until then.
 */
final class TextureLimits {

    static int maxWidth;
    static int maxHeight;

    private TextureLimits() {
    }
}
