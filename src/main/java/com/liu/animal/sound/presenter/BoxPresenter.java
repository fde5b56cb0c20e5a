/*
 * Runs a box screen: loadData shows a non-cancelable progress dialog, then a worker thread builds
 * the box patterns and a SoundPool and posts message 0 to hide the dialog 500 ms later. openBox,
 * accepted at most once per 3500 ms, shows the open box, a random looping frame drawable, an
 * opening animation and a random sound. Message 1, posted 3000 ms later, closes the box, hides the
 * animal and stops that sound. release and the loader synchronize on the presenter, so loading and
 * freeing never interleave.
 */
package com.liu.animal.sound.presenter;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.ui.anim.AnimationSetView;
import stats.Analytics;

public class BoxPresenter extends BasePresenter<AnimationSetView> {

    private AnimationDrawable frameDrawable;
    private List<PatternConfig> boxes;
    private SoundPool soundPool;
    /**
     * Maps positions 0 to boxSounds.length - 1 to the sound ids returned by SoundPool.load.
     */
    private Map soundIds;
    /**
     * Starts at 0, so the first openBox always passes the 3500 ms check.
     */
    private long lastClickTime = 0;
    /**
     * -1 means no stream has been started, so resetBox skips stop.
     */
    private int playingStreamId = -1;

    /**
     * The no-argument Handler runs these messages on the thread that created the presenter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideProgress();
                    break;
                case 1:
                    resetBox();
                    break;
            }
        }
    };

    private void playRandomFrames(){

        // Math.random() is below 1, so the index is always less than boxes.size(); at least one
        // box must be loaded.
        List<Integer> urls = boxes.get((int)(Math.random() * boxes.size())).imageIds;

        frameDrawable = new AnimationDrawable();
        frameDrawable.setOneShot(false);

        for (int url : urls){
            frameDrawable.addFrame(getContext().getResources().getDrawable(url), 300);
        }
        getView().setDrawable(frameDrawable);
    }

    private void showBoxAnimation(){
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.box_open);
        // Overrides whatever duration the box_open resource declares.
        animation.setDuration(1500);
        getView().setAnimation(animation);
    }

    private void resetBox(){
        getView().setBoxImage(R.drawable.box_ring_closed);
        getView().setAnimalVisibility(View.GONE);

        if (soundPool != null && playingStreamId != -1){
            soundPool.stop(playingStreamId);
        }
    }

    private void loadBoxes(){
        boxes = new ArrayList<>();
        PatternConfig box;

        // The loop is bounded by boxAnimalSounds, so the frame, effect and title arrays must be at least
        // as long.
        for (int i = 0; i < AnimalData.boxAnimalSounds.length; i++){
            box = new PatternConfig();
            box.imageIds = new ArrayList<>();
            box.imageIds.add(AnimalData.boxFirstFrames[i]);
            box.imageIds.add(AnimalData.boxSecondFrames[i]);

            box.rows = AnimalData.boxAnimalSounds[i];
            box.columns = AnimalData.boxEffects[i];
            box.title = AnimalData.boxTitles[i];

            boxes.add(box);
        }
    }

    private void loadSounds(){
        // Up to 10 simultaneous streams on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundIds = new HashMap();

        for (int i = 0; i < AnimalData.boxSounds.length; i++){
            soundIds.put(i, soundPool.load(getContext(), AnimalData.boxSounds[i], 1));
        }
    }

    private void playRandomSound(){

        // The random position is in the range of the keys loadSounds stored; a missing or
        // non-Integer entry plays nothing.
        Object obj = soundIds.get((int) (Math.random() * AnimalData.boxSounds.length));
        if (obj != null && obj instanceof Integer){
            Integer soundId = (Integer) obj;
            if (soundPool != null){
                // keep the stream id so resetBox can stop this playback
                playingStreamId = soundPool.play(soundId, 1, 1, 1, 0, 1);
            }
        }
    }

    @Override
    public synchronized void release() {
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

    public void loadData(){
        showProgress(getContext().getString(R.string.loading_wait), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (BoxPresenter.this) {
                    // released before the load began: create nothing
                    if (handler == null) return;
                    loadBoxes();
                    loadSounds();
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }).start();
    }

    public void openBox(){
        long now = System.currentTimeMillis();
        // The 3500 ms gap is longer than the 3000 ms reset delay, so the box has closed before the
        // next tap is accepted.
        if (now - lastClickTime < 3500)
            return;
        Analytics.onEvent(getContext(), "box_ring_one_action");
        lastClickTime = now;

        getView().setBoxImage(R.drawable.box_ring_opened);
        playRandomFrames();
        showBoxAnimation();
        playRandomSound();

        // Keeps only one pending reset message.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    public void showIdleAnimations(){
        Animation rotateSlow, rotateFast, rotateReverse;
        rotateSlow = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow);
        rotateFast = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fast);
        rotateReverse = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_reverse);
        getView().setAnimations(rotateSlow, rotateFast, rotateReverse);
    }
}
