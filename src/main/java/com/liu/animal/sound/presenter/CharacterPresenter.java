/*
 * Runs a two-choice character screen. loadData shows a dialog and loads one SoundPool sound per
 * characterSounds entry on a worker thread; message 0 then hides the dialog and names characters 0
 * and 1. A tap on the left or right side posts timed messages: after 1 s the chosen character's
 * image, sound and name appear; after 3 s that side gets a new random character and both names are
 * shown again; then clicked is cleared. characterImages, characterNames and characterSounds are
 * read by the same index.
 */
package com.liu.animal.sound.presenter;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Map;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.ui.anim.AnimationSwitchView;
import stats.Analytics;

public class CharacterPresenter extends BasePresenter<AnimationSwitchView> {

    private SoundPool soundPool;
    private Map soundIds;
    /**
     * Positions into the AnimalData character arrays. initPair sets them to 0 and 1, and each swap
     * picks a value different from both.
     */
    private int leftIndex, rightIndex;
    /**
     * True from a tap until message 5 runs; callers check it through isClicked.
     */
    private boolean clicked = false;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int imageId;
            switch (msg.what){
                case 0:
                    hideProgress();
                    initPair();
                    break;
                case 1:
                    Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.character_answer);
                    imageId = AnimalData.characterImages[leftIndex];
                    getView().showImage(imageId, animation1);
                    playSoundId(leftIndex);
                    getView().showAnswerName(AnimalData.characterNames[leftIndex]);
                    break;
                case 2:
                    Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.character_answer);
                    imageId = AnimalData.characterImages[rightIndex];
                    getView().showImage(imageId, animation2);
                    playSoundId(rightIndex);
                    getView().showAnswerName(AnimalData.characterNames[rightIndex]);
                    break;
                case 3:
                    Animation in1 = AnimationUtils.loadAnimation(getContext(), R.anim.character_in);
                    // The first random value is drawn before the loop and a new one after each
                    // pick. Example: with 5 characters, left 0, right 1 and values 0.1 then 0.5,
                    // the picks are 0 (rejected) and then 2. The loop needs at least three
                    // characters to end.
                    double ran1 = Math.random();
                    int index1;

                    // pick a character that is not already shown
                    do {
                        index1 = (int) (ran1 * AnimalData.characterImages.length);
                        ran1 = Math.random();
                    }while (index1 == leftIndex || index1 == rightIndex);

                    leftIndex = index1;
                    getView().hideImage(in1);
                    // The view reset happens after hideImage and before both names are shown
                    // again.
                    getView().reset();
                    getView().showLeftName(AnimalData.characterNames[leftIndex], AnimationUtils.loadAnimation(getContext(), R.anim.character_name_in));
                    getView().showRightName(AnimalData.characterNames[rightIndex], AnimationUtils.loadAnimation(getContext(), R.anim.character_name_in));
                    break;
                case 4:
                    Animation in2 = AnimationUtils.loadAnimation(getContext(), R.anim.character_in);
                    double ran2 = Math.random();
                    int index2;

                    do {
                        index2 = (int) (ran2 * AnimalData.characterImages.length);
                        ran2 = Math.random();
                    }while (index2 == leftIndex || index2 == rightIndex);

                    rightIndex = index2;
                    getView().hideImage(in2);
                    getView().reset();
                    getView().showLeftName(AnimalData.characterNames[leftIndex], AnimationUtils.loadAnimation(getContext(), R.anim.character_name_in));
                    getView().showRightName(AnimalData.characterNames[rightIndex], AnimationUtils.loadAnimation(getContext(), R.anim.character_name_in));
                    break;
                case 5:
                    // Message 5 is posted right after message 3 or 4 with the same 3000 ms delay,
                    // so the Handler delivers it after the swap.
                    clicked = false;
                    break;
            }
        }
    };

    private void playSoundId(int index){

        // An index with no loaded sound plays nothing.
        Object obj = soundIds.get(index);
        if (obj != null && obj instanceof Integer){
            Integer soundId = (Integer) obj;
            if (soundPool != null){
                soundPool.play(soundId, 1, 1, 1, 0, 1);
            }
        }
    }

    private void loadSounds(){
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundIds = new HashMap();

        for (int i = 0; i < AnimalData.characterSounds.length; i++){
            soundIds.put(i, soundPool.load(getContext(), AnimalData.characterSounds[i], 1));
        }
    }

    /**
     * Needs at least two characters.
     */
    private void initPair(){
        leftIndex = 0;
        rightIndex = 1;
        getView().showLeftName(AnimalData.characterNames[leftIndex], AnimationUtils.loadAnimation(getContext(), R.anim.character_name_in));
        getView().showRightName(AnimalData.characterNames[rightIndex], AnimationUtils.loadAnimation(getContext(), R.anim.character_name_in));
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
                synchronized (CharacterPresenter.this) {
                    // released before the load began: create nothing
                    if (handler == null) return;
                    loadSounds();
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }).start();
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Does not check clicked itself, so each call queues another set of messages 1, 3 and 5.
     */
    public void onFirstClick() {
        Analytics.onEvent(getContext(), "character_first_click");
        clicked = true;
        handler.sendEmptyMessageDelayed(1, 1 * 1000);
        handler.sendEmptyMessageDelayed(3, 3 * 1000);
        handler.sendEmptyMessageDelayed(5, 3 * 1000);
    }

    public void showIdleAnimations(){
        Animation rotateSlow, rotateFast, rotateReverse;
        rotateSlow = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow);
        rotateFast = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_fast);
        rotateReverse = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_reverse);
        getView().setAnimations(rotateSlow, rotateFast, rotateReverse);
    }

    /**
     * Mirrors onFirstClick for the right side with messages 2, 4 and 5.
     */
    public void onSecondClick() {
        Analytics.onEvent(getContext(), "character_second_click");
        clicked = true;
        handler.sendEmptyMessageDelayed(2, 1 * 1000);
        handler.sendEmptyMessageDelayed(4, 3 * 1000);
        handler.sendEmptyMessageDelayed(5, 3 * 1000);
    }

}
