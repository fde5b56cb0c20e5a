/*
 * Shows a speaking image and six digit labels one after another: initListener posts message 0,
 * which starts the image's slide-in, queues messages 2 to 7 at 300 ms steps and posts message 1 to
 * play this step's sound. Each digit message fades in one label from digitViews. OnFinishListener
 * fires when the slide-in ends, independent of how far the digit sequence has got. onDestroy
 * removes every pending message, including the delayed digit ones.
 */
package com.liu.animal.sound.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.CognizeDigitActivity;
import com.liu.animal.sound.base.BaseFragment;
import com.liu.animal.sound.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字数字展示动画
 */

public class DigitTextFragment extends BaseFragment {

    private ImageView imageView;

    private TextView digitOne;
    private TextView digitTwo;
    private TextView digitThree;
    private TextView digitFour;
    private TextView digitFive;
    private TextView digitSix;

    private List<TextView> digitViews;

    private CognizeDigitActivity.OnFinishListener listener;

    /**
     * Message 0 starts everything, message 1 plays audio, and messages 2 to 7 each reveal one
     * digit label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {

                    playEntranceAnimation();
                    scheduleDigitAnimations();
                    // Sent after the digits are queued, so the sound begins in the same pass as
                    // the first digit.
                    handler.sendEmptyMessage(1);
                }
                break;
                case 1: {
                    SoundPlayer.getInstance().play(getActivity(), R.raw.roused_animal_game_3);
                }
                break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    // 消息 2~7 依次对应六个数字控件
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_digit_image);
                    // Subtracting 2 turns the message code into a list index, e.g. message 5 reads
                    // index 3, the fourth label, revealed 900 ms after message 0.
                    TextView digitView = digitViews.get(msg.what - 2);
                    digitView.clearAnimation();
                    digitView.startAnimation(animation);
                    digitView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    };


    /**
     * Delays grow by 300 ms per label, from 0 ms for message 2 to 1500 ms for message 7, so the
     * last label appears 1.5 s after the start.
     */
    private void scheduleDigitAnimations() {

        handler.sendEmptyMessageDelayed(2, 0);
        handler.sendEmptyMessageDelayed(3, 300);
        handler.sendEmptyMessageDelayed(4, 600);
        handler.sendEmptyMessageDelayed(5, 900);
        handler.sendEmptyMessageDelayed(6, 1200);
        handler.sendEmptyMessageDelayed(7, 1500);

    }

    private void playEntranceAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_saying);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires once, when the slide-in ends; digits still queued keep appearing after the
                // owner is told the step is over.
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
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_digit_saying_frame;
    }

    @Override
    protected void initView(View rootView) {
        imageView = rootView.findViewById(R.id.iv_digit_saying);

        digitOne = rootView.findViewById(R.id.tv_one);
        digitTwo = rootView.findViewById(R.id.tv_two);
        digitThree = rootView.findViewById(R.id.tv_three);
        digitFour = rootView.findViewById(R.id.tv_four);
        digitFive = rootView.findViewById(R.id.tv_five);
        digitSix = rootView.findViewById(R.id.tv_six);

        // List order must match the message order: index 0 is revealed first by message 2, index 5
        // last by message 7.
        digitViews = new ArrayList<>();
        digitViews.add(digitOne);
        digitViews.add(digitTwo);
        digitViews.add(digitThree);
        digitViews.add(digitFour);
        digitViews.add(digitFive);
        digitViews.add(digitSix);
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
            // Removing all messages here keeps delayed digit messages, up to 1500 ms away, from
            // touching views after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
