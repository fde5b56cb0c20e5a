/*
 * Sets up the host side for every test. It gives each media source a one-second length with no
 * preparation delay, so MediaPlayer can play it. It also empties FileProvider's static folder
 * cache.
 */
package com.liu.animal.sound;

import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The host's part: Robolectric's MediaPlayer plays only media it has been told of, so every
 * sound of the app is given a one-second length. FileProvider keeps the folders it first saw in a
 * static cache, but Robolectric gives every test new folders, so the cache is emptied too.
 */
public final class TestMedia {
    private TestMedia() {
    }

    public static void register() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The cache is read by its private field name, so this depends on that FileProvider field
        // existing.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
