package com.mivorio.dev620048.app720768;

/**
 * The app's audio playback as the interstitial helper knows it: its states.
 */
final class AudioService {

    private AudioService() {
    }

    enum PlaybackState {
        Playing,
        Paused,
        Preparing,
        Stopped
    }
}
