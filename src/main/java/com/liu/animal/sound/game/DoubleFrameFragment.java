/*
 * Game step that plays a looping two-image frame animation under a fade: initListener posts
 * message 0, which installs the frames, starts the fade and posts message 1 to play this step's
 * sound. Completion is reported through OnFinishListener when the fade ends; the frame loop and
 * the sound have no part in that. onDestroy clears the handler's queue and drops the handler.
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
 * 双图组合帧动画
 */

public class DoubleFrameFragment extends BaseFragment {

    private ImageView imageView;

    private CognizeDigitActivity.OnFinishListener listener;

    /**
     * Message 0 sets up the frames and the fade, then sends message 1 so the audio starts only
     * once both are running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    AnimationDrawable drawable = new AnimationDrawable();
                    // Looping keeps the two 300 ms frames switching for as long as the view shows
                    // this drawable, not just for a single pass.
                    drawable.setOneShot(false);
                    drawable.addFrame(getResources().getDrawable(R.mipmap.jinlong_jianshang1), 300);
                    drawable.addFrame(getResources().getDrawable(R.mipmap.jinlong_jianshang2), 300);
                    imageView.setImageDrawable(drawable);
                    drawable.start();

                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_double_image);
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
                    // Clearing any old animation first makes the fade start from its first frame
                    // each time message 0 runs.
                    imageView.clearAnimation();
                    imageView.startAnimation(animation);
                    imageView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(1);
                }
                break;
                case 1: {
                    SoundPlayer.getInstance().play(getActivity(), R.raw.roused_animal_game_5);
                }
                break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_double_frame;
    }

    @Override
    protected void initView(View rootView) {
        imageView = rootView.findViewById(R.id.iv_image);
    }

    public void setOnFinishListener(CognizeDigitActivity.OnFinishListener listener) {
        // The listener is read when the fade ends, so setting it later than that misses the
        // notification; null is allowed.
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
