/*
 * One game step: once BaseFragment calls initListener, it posts message 0 to its handler, which
 * turns the ImageView into a looping two-frame animation, fades it with a view animation and posts
 * message 1 so SoundPlayer plays this step's sound. The owner learns the step is over through
 * OnFinishListener, fired when the view animation ends, not when the frames or the sound stop.
 * onDestroy drops pending messages and the handler.
 */
package com.liu.animal.sound.game;

import android.graphics.drawable.AnimationDrawable;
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
 * 帧动画输出
 */

public class AlternateFrameFragment extends BaseFragment {

    private ImageView imageView;

    private CognizeDigitActivity.OnFinishListener listener;

    /**
     * Message 0 builds the visuals and message 1 plays audio; because 1 is sent from inside 0, the
     * sound starts only after both animations are under way.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    AnimationDrawable drawable = new AnimationDrawable();
                    // Not one-shot, so the two frames alternate every 300 ms, a 600 ms cycle,
                    // until the drawable is stopped or replaced.
                    drawable.setOneShot(false);
                    drawable.addFrame(getResources().getDrawable(R.mipmap.wangzi1), 300);
                    drawable.addFrame(getResources().getDrawable(R.mipmap.wangzi2), 300);
                    imageView.setImageDrawable(drawable);
                    drawable.start();

                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_double_alter_image);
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
                    // Clearing first discards any animation still on the view so the fade starts
                    // from its beginning.
                    imageView.clearAnimation();
                    imageView.startAnimation(animation);
                    imageView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(1);
                }
                break;
                case 1: {
                    SoundPlayer.getInstance().play(getActivity(), R.raw.roused_animal_game_4);
                }
                break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragmen_double_change_frame;
    }

    @Override
    protected void initView(View rootView) {
        imageView = rootView.findViewById(R.id.iv_alternate_frame);
    }

    public void setOnFinishListener(CognizeDigitActivity.OnFinishListener listener) {
        // Only a listener set before the fade ends is notified; while it is null the end of the
        // fade is ignored.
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
