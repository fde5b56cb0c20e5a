/*
 * Game step that fades in one fixed picture: initListener posts message 0, which sets the image,
 * starts the fade and then posts message 1 to play this step's sound. OnFinishListener fires when
 * the fade ends, with no link to when the sound stops. onDestroy clears pending messages and drops
 * the handler.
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
 * 单图动画
 */

public class SingleImageFragment extends BaseFragment {

    private ImageView imageView;

    private CognizeDigitActivity.OnFinishListener listener;

    /**
     * Two messages only: 0 prepares and starts the fade, 1 starts the sound, in that order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // The picture is set before the fade starts so the first faded frame already
                    // shows it.
                    imageView.setImageResource(R.drawable.digit_eight_picture);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_single_image);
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
                    // Any previous animation is cleared first so the fade always starts from its
                    // beginning.
                    imageView.clearAnimation();
                    imageView.startAnimation(animation);
                    imageView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(1);
                }
                break;
                case 1: {
                    SoundPlayer.getInstance().play(getActivity(), R.raw.roused_animal_game_2);
                }
                break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_single_picture;
    }

    @Override
    protected void initView(View rootView) {
        imageView = rootView.findViewById(R.id.iv_image);
    }

    public void setOnFinishListener(CognizeDigitActivity.OnFinishListener listener) {
        // Null is allowed; the fade's end checks for it before notifying.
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
