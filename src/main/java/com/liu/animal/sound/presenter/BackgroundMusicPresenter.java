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

    @Override
    public void release(){
        stopPlayback();
        super.release();
    }
}
