package com.liu.animal.sound.presenter;

import com.liu.animal.sound.ui.anim.BackgroundMusicView;

public class BackgroundMusicPresenter extends BasePresenter<BackgroundMusicView> {

    private android.media.MediaPlayer mediaPlayer;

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
        mediaPlayer = android.media.MediaPlayer.create(getContext(), rawId);
        mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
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
