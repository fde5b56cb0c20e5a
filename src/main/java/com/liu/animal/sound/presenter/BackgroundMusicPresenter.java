package com.liu.animal.sound.presenter;

import android.media.MediaPlayer;

import com.liu.animal.sound.ui.anim.BackgroundMusicView;

public class BackgroundMusicPresenter extends BasePresenter<BackgroundMusicView> {

    private MediaPlayer mediaPlayer;

    /**
     * Stops and releases the player only while it is playing. A paused or finished player is kept.
     */
    private void stopPlayback(){
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops the music that is playing, then plays rawId once. The player releases itself when the
     * music ends, so a finished player is never kept.
     */
    public void playMusic(int rawId){
        stopPlayback();
        mediaPlayer = MediaPlayer.create(getContext(), rawId);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                if (mediaPlayer == mp){
                    mediaPlayer = null;
                }
            }
        });
        mediaPlayer.start();
    }

    @Override
    public void release(){
        stopPlayback();
        super.release();
    }
}
