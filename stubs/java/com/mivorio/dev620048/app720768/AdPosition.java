package com.mivorio.dev620048.app720768;

/**
 * Part of the ad service stand-in: where a banner goes in its container.
 */
public enum AdPosition {
    NONE,
    UP
}
