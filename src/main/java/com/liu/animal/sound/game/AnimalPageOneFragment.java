/*
 * Shows the first animal page: it cycles two drawables on one image, starts a view animation on
 * that image and plays a clip. initListener posts message 0. Message 0 builds the animations and
 * then posts message 1, which plays the clip on the same thread. When the view animation ends, the
 * optional listener is called. onDestroy removes pending messages so no step runs after
 * destruction.
 */
package com.liu.animal.sound.game;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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

public class AnimalPageOneFragment extends BaseFragment {

    private ImageView imageView;
    private CognizeDigitActivity.OnFinishListener listener;
    /**
     * Created on the constructing thread's looper; what 0 builds the animations, what 1 plays the
     * sound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Looping two frames at 300 ms each gives a 600 ms cycle that continues
                    // regardless of the view animation.
                    AnimationDrawable animationDrawable = new AnimationDrawable();
                    animationDrawable.setOneShot(false);
                    Drawable one = getResources().getDrawable(R.drawable.cognize_animal_one);
                    Drawable two = getResources().getDrawable(R.drawable.cognize_animal_two);
                    animationDrawable.addFrame(one, 300);
                    animationDrawable.addFrame(two, 300);
                    imageView.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.draw_animal_one);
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
                    imageView.clearAnimation();
                    imageView.startAnimation(animation);
                    imageView.setVisibility(View.VISIBLE);
                    // Queued so the clip starts after this message has been handled, not in the
                    // middle of it.
                    handler.sendEmptyMessage(1);
                    break;
                case 1:
                    SoundPlayer.getInstance().play(getActivity(), R.raw.cognize_animal_one_music);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_cognize_animal_page_one_layout;
    }

    @Override
    protected void initView(View rootView) {
        // imageView must be found before message 0 runs, since that step uses it without a check.
        imageView = rootView.findViewById(R.id.iv_img);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // Deferred through the handler so the setup happens once the current call has returned.
        handler.sendEmptyMessage(0);
    }

    /**
     * A later call replaces the listener; it must be set before the view animation ends to be
     * notified.
     */
    public void setListener(CognizeDigitActivity.OnFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token clears every pending message, so a queued step cannot touch the
            // fragment after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
