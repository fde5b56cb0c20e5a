/*
 * Holds a SoundPool field and a Handler whose single message case does nothing. release runs the
 * base release, which clears the context, view and dialog, then frees the pool if one is set and
 * drops all pending Handler messages.
 */
package com.liu.animal.sound.presenter;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.liu.animal.sound.ui.anim.SoundView;

public class SoundPresenter extends BasePresenter<SoundView> {

    private SoundPool soundPool;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    break;
            }

        }
    };

    @Override
    public void release() {
        super.release();
        if (soundPool != null){
            soundPool.release();
            soundPool = null;
        }

        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
