/*
 * Shows a music box screen: three ring views with animations, a box image and an animal view that
 * appears when the box opens. BoxPresenter drives it through the AnimationSetView methods, after
 * initListener asks it to start the idle animations and load data. A finger lifted on any area
 * that no child view consumes asks the presenter to open the box. The back button finishes the
 * activity directly.
 */
package com.liu.animal.sound.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.presenter.BoxPresenter;
import com.liu.animal.sound.ui.anim.AnimationSetView;

import stats.Analytics;

public class BoxRingActivity extends BaseMvpActivity<AnimationSetView, BoxPresenter> implements AnimationSetView, View.OnClickListener {

    private ImageView backButton;
    private ImageView ringImage;
    private ImageView animationView;
    private ImageView ringView1;
    private ImageView ringView2;
    private ImageView ringView3;

    private LinearLayout bannerLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    /**
     * Type 2 makes AdManager destroy the shared banner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().showAd(2);
    }

    @Override
    public void setDrawable(AnimationDrawable runner) {
        animationView.setVisibility(View.VISIBLE);
        animationView.setImageDrawable(runner);
        runner.start();
    }

    @Override
    public void setAnimation(Animation anim) {
        animationView.setVisibility(View.VISIBLE);
        animationView.startAnimation(anim);
    }

    /**
     * Clearing each ring first means a repeated call restarts all three animations from the
     * beginning.
     */
    @Override
    public void setAnimations(Animation anim1, Animation anim2, Animation anim3) {
        ringView1.clearAnimation();
        ringView1.startAnimation(anim1);
        ringView2.clearAnimation();
        ringView2.startAnimation(anim2);
        ringView3.clearAnimation();
        ringView3.startAnimation(anim3);
    }

    /**
     * The argument is applied as a View visibility value such as View.VISIBLE or View.GONE, after
     * any running view animation is cleared.
     */
    @Override
    public void setAnimalVisibility(int index) {
        animationView.clearAnimation();
        animationView.setVisibility(index);
    }

    @Override
    public void setBoxImage(int resourceId) {
        ringImage.setImageResource(resourceId);
    }

    /**
     * Only ACTION_UP calls openBox, so each tap calls it once; the event still goes to the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            getPresenter().openBox();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected BoxPresenter createPresenter() {
        return new BoxPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_box_ring;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.back_button);
        ringImage = findViewById(R.id.ring_image);
        animationView = findViewById(R.id.animation_view);
        ringView1 = findViewById(R.id.ring_view1);
        ringView2 = findViewById(R.id.ring_view2);
        ringView3 = findViewById(R.id.ring_view3);

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig playConfig = new AdManager.AdConfig();
        playConfig.posId = "YOUR_BANNER_POS_ID";
        // Type 2 makes AdManager create and load a new banner.
        AdManager.getInstance().showBanner(this, playConfig, bannerLayout, 2);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        getPresenter().showIdleAnimations();
        getPresenter().loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }
}
