/*
 * Game step that animates three images at once, each with a fade picked at random: initListener
 * posts message 0, which starts all three and posts message 1 to play this step's sound.
 * OnFinishListener is attached to the first image's animation only, so the step counts as finished
 * when that one ends, whatever the other two are doing. onDestroy clears pending messages and
 * drops the handler.
 */
package com.liu.animal.sound.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.CognizeDigitActivity;
import com.liu.animal.sound.base.BaseFragment;
import com.liu.animal.sound.util.SoundPlayer;

/**
 * 三图随机动画
 */

public class TripleImageFragment extends BaseFragment {

    private ImageView imageViewFirst;

    private ImageView imageViewSecond;

    private ImageView imageViewThird;

    private CognizeDigitActivity.OnFinishListener listener;

    /**
     * Message 0 starts all three animations before message 1 is queued for the sound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {

                    // Each call picks its own random animation, so the three images can end up
                    // with different effects in one run.
                    playFirstAnimation();
                    playSecondAnimation();
                    playThirdAnimation();

                    handler.sendEmptyMessage(1);
                }
                break;
                case 1: {
                    SoundPlayer.getInstance().play(getActivity(), R.raw.roused_animal_game_6);
                }
                break;
            }
        }
    };

    private Animation randomAnimation(){
        double random = Math.random();
        Animation animation;
        // Math.random is in [0, 1); values above 0.5 pick the first effect, and anything up to and
        // including 0.5, such as 0.5 itself or 0.2, picks the other.
        if (random > 0.5) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_triple_image);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_triple_image_other);
        }
        return animation;
    }

    private void playFirstAnimation(){
        Animation animation = randomAnimation();
        // Only this animation carries a listener, so onFinish is tied to the first image and fires
        // once per run.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageViewFirst.clearAnimation();
        imageViewFirst.startAnimation(animation);
        imageViewFirst.setVisibility(View.VISIBLE);
    }

    /**
     * No listener here: when this image finishes does not affect when the step ends.
     */
    private void playThirdAnimation(){
        Animation animation = randomAnimation();
        imageViewThird.clearAnimation();
        imageViewThird.startAnimation(animation);
        imageViewThird.setVisibility(View.VISIBLE);
    }

    /**
     * Like the third image, this one only animates and reports nothing to the owner.
     */
    private void playSecondAnimation(){
        Animation animation = randomAnimation();
        imageViewSecond.clearAnimation();
        imageViewSecond.startAnimation(animation);
        imageViewSecond.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_triple_frame;
    }

    @Override
    protected void initView(View rootView) {
        imageViewFirst = rootView.findViewById(R.id.iv_image_first);
        imageViewSecond = rootView.findViewById(R.id.iv_image_second);
        imageViewThird = rootView.findViewById(R.id.iv_image_third);
    }

    public void setOnFinishListener(CognizeDigitActivity.OnFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        handler.sendEmptyMessage(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
