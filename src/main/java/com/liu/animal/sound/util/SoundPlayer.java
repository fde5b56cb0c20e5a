/*
 * Plays short raw sounds one at a time through a MediaPlayer field. play, stop and each player's
 * completion listener share that field, and all three synchronize on the singleton.
 */
package com.liu.animal.sound.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 单个音效播放器：同一时间只播放一个声音，新的声音会停止并释放上一个。
 */
public class SoundPlayer {

    private static SoundPlayer instance;

    private MediaPlayer player;

    private SoundPlayer() {
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * 播放raw资源rawId，播完自动释放。资源无法创建播放器时（create返回null）不播放。
     */
    public synchronized void play(Context context, int rawId) {
        // Stopping first means a quick second call cuts off the earlier sound instead of
        // overlapping it.
        stop();
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawId);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears the field only if it still holds this player. Otherwise play has already
                // moved on to a newer player, which must stay set so stop can reach it.
                synchronized (SoundPlayer.this) {
                    if (player == mp) {
                        player = null;
                    }
                }
                mp.release();
            }
        });
        // Set before start so that stop can halt the new player at once.
        player = mediaPlayer;
        mediaPlayer.start();
    }

    /**
     * 停止并释放正在播放的声音
     */
    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
