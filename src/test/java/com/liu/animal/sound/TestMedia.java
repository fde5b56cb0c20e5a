package com.liu.animal.sound;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: Robolectric's MediaPlayer plays only media it has been told of, so every
 * sound of the app is given a one-second length.
 */
public final class TestMedia {
    private TestMedia() {
    }

    public static void register() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
