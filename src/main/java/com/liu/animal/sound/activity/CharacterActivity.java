/*
 * Drives a two-choice screen in which the presenter supplies images, names and animations through
 * the AnimationSwitchView callbacks, and this activity only binds views and plays what it is
 * given. initListener asks the presenter for its idle animations first and its data second, and
 * the results come back through the view callbacks below. Taps on either answer text go back to
 * the presenter as onFirstClick or onSecondClick, and are gated by its isClicked flag. A banner ad
 * is placed in banner_layout when views are bound, and that container is emptied on destroy.
 */
package com.liu.animal.sound.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.ui.anim.AnimationSwitchView;
import com.liu.animal.sound.presenter.CharacterPresenter;

import stats.Analytics;

public class CharacterActivity extends BaseMvpActivity<AnimationSwitchView, CharacterPresenter> implements AnimationSwitchView, View.OnClickListener {

    private ImageView ivBack;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private ImageView ivImg;
    private ImageView ivImg1;
    private ImageView ivImg2;
    private TextView tvAnswer;

    private LinearLayout adLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_character;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvAnswer1 = findViewById(R.id.tv_say1);
        tvAnswer2 = findViewById(R.id.tv_say2);
        ivImg = findViewById(R.id.iv_img);

        ivImg1 = findViewById(R.id.iv_1);
        ivImg2 = findViewById(R.id.iv_2);
        tvAnswer = findViewById(R.id.tv_ans);

        adLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig adConfig = new AdManager.AdConfig();
        adConfig.posId = "YOUR_AD_POSITION_ID";
        AdManager.getInstance().showBanner(this, adConfig, adLayout, 2);
    }

    @Override
    protected void initData() {
        // Relies on initView having already assigned these fields; a call made before it would
        // dereference null views.
        ivBack.setOnClickListener(this);
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);

    }

    @Override
    protected void initListener() {
        getPresenter().showIdleAnimations();

        getPresenter().loadData();
    }

    // Picks one of two exit animations at random; both answer texts are hidden when it ends
    private Animation createRandomAnimation() {
        Animation animation = null;
        // Math.random() lies in [0, 1), so each branch is taken about half the time; for example,
        // 0.7 loads answer_out_up and 0.2 loads answer_out_shrink.
        if (Math.random() > 0.5) {
            animation = AnimationUtils.loadAnimation(CharacterActivity.this, R.anim.answer_out_up);
        } else {
            animation = AnimationUtils.loadAnimation(CharacterActivity.this, R.anim.answer_out_shrink);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each call builds a fresh Animation with its own listener. Whichever answer was
                // tapped, both texts end up cleared and GONE together, and showLeftName and
                // showRightName make them visible again.
                tvAnswer1.clearAnimation();
                tvAnswer1.setVisibility(View.GONE);
                tvAnswer2.clearAnimation();
                tvAnswer2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_say2: {
                // While the presenter's isClicked returns true, taps on either answer return here
                // with no animation and no presenter call, so one round cannot be answered twice.
                if (getPresenter().isClicked()) {
                    return;
                }
                // Clearing first cancels any entrance animation still running, so the exit
                // animation starts from its beginning.
                tvAnswer2.clearAnimation();
                tvAnswer2.startAnimation(createRandomAnimation());
                // The presenter is told right after the exit animation starts; the text stays on
                // screen until that animation ends and its listener hides it.
                getPresenter().onSecondClick();
            }
            break;
            case R.id.tv_say1: {
                if (getPresenter().isClicked()) {
                    return;
                }
                tvAnswer1.clearAnimation();
                tvAnswer1.startAnimation(createRandomAnimation());
                getPresenter().onFirstClick();
            }
            break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void setAnimations(Animation leftAni, Animation centerAni, Animation rightAni) {
        // Only the left and right animations are applied, each to its own side image, and any
        // animation already running there is cancelled first.
        ivImg1.clearAnimation();
        ivImg1.startAnimation(leftAni);

        ivImg2.clearAnimation();
        ivImg2.startAnimation(rightAni);
    }

    @Override
    public void showLeftName(String ansName, Animation animation) {
        // The text is made visible before animating because the exit listener leaves it GONE, and
        // a GONE view is not drawn.
        tvAnswer1.setVisibility(View.VISIBLE);
        tvAnswer1.setText(ansName);

        tvAnswer1.clearAnimation();
        tvAnswer1.startAnimation(animation);
    }

    @Override
    public void showAnswerName(String ansName) {

        // Unlike the two answer texts, this label appears without animation and stays until reset
        // hides it.
        tvAnswer.setVisibility(View.VISIBLE);
        tvAnswer.setText(ansName);
    }

    @Override
    public void showRightName(String ansName, Animation animation) {
        tvAnswer2.setVisibility(View.VISIBLE);
        tvAnswer2.setText(ansName);

        tvAnswer2.clearAnimation();
        tvAnswer2.startAnimation(animation);
    }

    @Override
    public void hideImage(Animation animation) {
        // Hides the main image; showImage makes it visible again.
        ivImg.setVisibility(View.GONE);
    }

    @Override
    public void showImage(int resId, Animation animation) {
        // Visibility is restored before the new resource is set, undoing hideImage, and the
        // animation restarts from the beginning.
        ivImg.setVisibility(View.VISIBLE);

        ivImg.setImageResource(resId);

        ivImg.clearAnimation();
        ivImg.startAnimation(animation);
    }

    @Override
    public void reset() {
        tvAnswer.setVisibility(View.GONE);
    }

    private void clearAdContainer() {
        // Removes whatever showBanner placed in this layout; onDestroy calls it after the
        // superclass teardown.
        adLayout.removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    @Override
    protected CharacterPresenter createPresenter() {
        return new CharacterPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAdContainer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics.onPause and onResume are paired with the activity's own pause and resume, so
        // the tracked period matches the time on screen.
        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
