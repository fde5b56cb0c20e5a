/*
 * Shows a randomly chosen digit as a looping frame animation together with its image and sound,
 * and one index selects the image, frame row and sound. randomAnimationWithSound starts background
 * audio and may pick any digit. randomAnimation keeps drawing until it gets a digit different from
 * the one in lastIndex. release clears the handler's pending messages and releases the sound pool
 * if one exists.
 */
package com.liu.animal.sound.presenter;

import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.ui.anim.LoopView;
import com.liu.animal.sound.util.SoundPlayer;
import com.liu.animal.sound.util.WxShareHelper;

import stats.Analytics;

public class WriteDigitPresenter extends BasePresenter<LoopView> {

    /**
     * -1 matches no index, so the first pick is accepted whatever it is.
     */
    private int lastIndex = -1;
    /**
     * Row i holds the frames of digit i, in the same order as writeDigitImages and writeDigitSounds.
     */
    private int[][] frameIds = {
            AnimalData.digitFrames0,
            AnimalData.digitFrames1,
            AnimalData.digitFrames2,
            AnimalData.digitFrames3,
            AnimalData.digitFrames4,
            AnimalData.digitFrames5,
            AnimalData.digitFrames6,
            AnimalData.digitFrames7,
            AnimalData.digitFrames8,
            AnimalData.digitFrames9
    };

    /**
     * Message 0 is received but does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };

    public void shareImage(String filename) {
        Analytics.onEvent(getContext(), "write_digit_one_share");
        WxShareHelper.getInstance().shareImage(filename);
    }

    private SoundPool soundPool;

    @Override
    public void release() {
        super.release();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Never repeats the previous digit, so writeDigitImages needs at least two entries or the loop
     * never ends. Each frame lasts 150 ms and the animation repeats.
     */
    public void randomAnimation() {
        Analytics.onEvent(getContext(), "write_digit_one_change");
        double rand = Math.random();
        int count = AnimalData.writeDigitImages.length;
        // Example: with 10 digits and rand 0.37, select is 3.
        int select = (int) (rand * count);
        // draw again until a different digit than the last one is picked
        while (select == lastIndex) {
            rand = Math.random();
            select = (int) (rand * count);
        }
        lastIndex = select;
        int imageId = AnimalData.writeDigitImages[select];
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        int[] ids = frameIds[select];
        for (int id : ids) {
            // Every frame lasts 150 ms, so a digit with 8 frames loops every 1.2 s.
            animation.addFrame(getContext().getResources().getDrawable(id), 150);
        }
        int soundId = AnimalData.writeDigitSounds[select];
        getView().playFrameLoop(imageId, animation, soundId, false);
    }

    public void randomAnimationWithSound() {
        // bg
        SoundPlayer.getInstance().play(getContext(), R.raw.animal_write_digit_bg);
        double rand = Math.random();
        int count = AnimalData.writeDigitImages.length;
        rand *= count;
        int select = (int) rand;
        // Records the pick so the next randomAnimation call avoids repeating it, even though this
        // call itself may repeat any earlier digit.
        lastIndex = select;
        int imageId = AnimalData.writeDigitImages[select];
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        int[] ids = frameIds[select];
        for (int id : ids) {
            animation.addFrame(getContext().getResources().getDrawable(id), 150);
        }
        int soundId = AnimalData.writeDigitSounds[select];
        getView().playFrameLoop(imageId, animation, soundId, true);
    }
}
