/*
 * Shows a panel of ten digit tiles. Tapping a tile plays that digit's sound through the presenter
 * and slides the two panel halves out; when the left half's animation ends, the panel is hidden
 * and a digit-specific game fragment is added to fl_module. Each fragment receives the single
 * OnFinishListener built in createFinishListener. Its onFinish slides the panel back in and
 * removes that fragment, returning to the tiles.
 */
package com.liu.animal.sound.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import stats.Analytics;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseFragment;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.game.AlternateFrameFragment;
import com.liu.animal.sound.game.AnimalPageFiveFragment;
import com.liu.animal.sound.game.AnimalPageFourFragment;
import com.liu.animal.sound.game.AnimalPageOneFragment;
import com.liu.animal.sound.game.AnimalPageThreeFragment;
import com.liu.animal.sound.game.AnimalPageTwoFragment;
import com.liu.animal.sound.game.DigitTextFragment;
import com.liu.animal.sound.game.DoubleFrameFragment;
import com.liu.animal.sound.game.SingleImageFragment;
import com.liu.animal.sound.game.TripleImageFragment;
import com.liu.animal.sound.presenter.ClickSoundPresenter;
import com.liu.animal.sound.ui.anim.CognizeDigitView;

import java.util.ArrayList;
import java.util.List;

public class CognizeDigitActivity extends BaseMvpActivity<CognizeDigitView, ClickSoundPresenter> implements CognizeDigitView, View.OnClickListener {

    private ImageView ivBack;
    private ImageView ivZero;
    private ImageView ivOne;
    private ImageView ivTwo;
    private ImageView ivThree;
    private ImageView ivFour;
    private ImageView ivFive;
    private ImageView ivSix;
    private ImageView ivSeven;
    private ImageView ivEight;
    private ImageView ivNine;

    /**
     * Tiles in digit order, so index i holds the tile for digit i; the list is used to attach the
     * click listener to each tile.
     */
    private List<ImageView> digitViewList;

    private LinearLayout adLayout;
    private LinearLayout llDigit;
    private LinearLayout llDigitLeft;
    private LinearLayout llDigitRight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cognize_digit;
    }

    /**
     * Shared by every digit fragment and null until createFinishListener runs; each new fragment
     * receives whatever value the field holds at that moment.
     */
    private OnFinishListener onFinishListener;

    @Override
    protected void initView() {

        ivBack = findViewById(R.id.iv_back);

        ivZero = findViewById(R.id.iv_block_0);
        ivOne = findViewById(R.id.iv_block_1);
        ivTwo = findViewById(R.id.iv_block_2);
        ivThree = findViewById(R.id.iv_block_3);
        ivFour = findViewById(R.id.iv_block_4);
        ivFive = findViewById(R.id.iv_block_5);
        ivSix = findViewById(R.id.iv_block_6);
        ivSeven = findViewById(R.id.iv_block_7);
        ivEight = findViewById(R.id.iv_block_8);
        ivNine = findViewById(R.id.iv_block_9);

        digitViewList = new ArrayList<>();
        digitViewList.add(ivZero);
        digitViewList.add(ivOne);
        digitViewList.add(ivTwo);
        digitViewList.add(ivThree);
        digitViewList.add(ivFour);
        digitViewList.add(ivFive);
        digitViewList.add(ivSix);
        digitViewList.add(ivSeven);
        digitViewList.add(ivEight);
        digitViewList.add(ivNine);

        llDigit = findViewById(R.id.ll_digit);
        llDigitLeft = findViewById(R.id.ll_digit_left);
        llDigitRight = findViewById(R.id.ll_digit_right);


        adLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig adConfig = new AdManager.AdConfig();
        adConfig.posId = "YOUR_AD_POSITION_ID";
        AdManager.getInstance().showBanner(this, adConfig, adLayout, 2);
    }

    @Override
    protected void initData() {
        ivBack.setOnClickListener(this);
        for (ImageView imageView : digitViewList) {
            imageView.setOnClickListener(this);
        }
    }

    @Override
    protected void initListener() {
        // createFinishListener must run before the first tile tap, since showDigitModule hands the
        // field's current value to each fragment it creates.
        getPresenter().scheduleSound();

        createFinishListener();
    }

    private void showDigitModule(int index) {
        BaseFragment fragment = null;
        // Maps the tapped digit to its fragment, for example 0 to AnimalPageFiveFragment and 9 to
        // TripleImageFragment. The fragments use two setter names, setListener and
        // setOnFinishListener, for the same listener. An index outside 0 to 9 leaves fragment
        // null, and nothing is added.
        switch (index) {
            case 0:
                fragment = new AnimalPageFiveFragment();
                ((AnimalPageFiveFragment)fragment).setListener(onFinishListener);
                break;
            case 1:
                fragment = new DigitTextFragment();
                ((DigitTextFragment)fragment).setOnFinishListener(onFinishListener);
                break;
            case 2:
                fragment = new AnimalPageFourFragment();
                ((AnimalPageFourFragment)fragment).setListener(onFinishListener);
                break;
            case 3:
                fragment = new AnimalPageThreeFragment();
                ((AnimalPageThreeFragment)fragment).setListener(onFinishListener);
                break;
            case 4:
                fragment = new AlternateFrameFragment();
                ((AlternateFrameFragment)fragment).setOnFinishListener(onFinishListener);
                break;
            case 5:
                fragment = new DoubleFrameFragment();
                ((DoubleFrameFragment)fragment).setOnFinishListener(onFinishListener);
                break;
            case 6:
                fragment = new AnimalPageTwoFragment();
                ((AnimalPageTwoFragment)fragment).setListener(onFinishListener);
                break;
            case 7:
                fragment = new AnimalPageOneFragment();
                ((AnimalPageOneFragment)fragment).setListener(onFinishListener);
                break;
            case 8:
                fragment = new SingleImageFragment();
                ((SingleImageFragment)fragment).setOnFinishListener(onFinishListener);
                break;
            case 9:
                fragment = new TripleImageFragment();
                ((TripleImageFragment)fragment).setOnFinishListener(onFinishListener);
                break;
        }
        if (fragment == null) return;
        addFragment(R.id.fl_module, fragment);
    }

    /**
     * Lets a digit fragment tell the activity it is done, so the tile panel can return.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    private void onDigitSelected(int digit) {
        Analytics.onEvent(CognizeDigitActivity.this, "cognize_digit_one_action");

        // The sound is requested before the exit animations start, so it plays while the panel
        // slides away.
        getPresenter().playSound(digit);

        Animation leftAnimation = AnimationUtils.loadAnimation(this, R.anim.digit_left_out);
        // Only the left animation has a listener, so the module appears when the left half
        // finishes, whether or not the right half has.
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llDigit.setVisibility(View.GONE);

                // digit is effectively final, so the anonymous listener keeps the value that was
                // tapped.
                showDigitModule(digit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation rightAnimation = AnimationUtils.loadAnimation(this, R.anim.digit_right_out);

        llDigitLeft.clearAnimation();
        llDigitLeft.startAnimation(leftAnimation);
        llDigitRight.clearAnimation();
        llDigitRight.startAnimation(rightAnimation);
    }

    private void showDigitPanel() {
        // Mirror of onDigitSelected: both halves slide in, and the panel is made visible at once
        // because onDigitSelected left it GONE.
        Animation leftAnimation = AnimationUtils.loadAnimation(CognizeDigitActivity.this, R.anim.digit_left_in);
        Animation rightAnimation = AnimationUtils.loadAnimation(CognizeDigitActivity.this, R.anim.digit_right_in);

        llDigitLeft.clearAnimation();
        llDigitLeft.startAnimation(leftAnimation);
        llDigitRight.clearAnimation();
        llDigitRight.startAnimation(rightAnimation);

        llDigit.setVisibility(View.VISIBLE);
    }

    private void createFinishListener() {
        onFinishListener = new OnFinishListener() {
            @Override
            public void onFinish() {
                // The panel is restored before the fragment is removed, so the tiles are already
                // animating in as the module leaves.
                showDigitPanel();

                removeCurrentFragment();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tile id maps to its digit, and that one number selects both the sound and the
            // module.
            case R.id.iv_block_0: {
                onDigitSelected(0);
            }
            break;
            case R.id.iv_block_1: {
                onDigitSelected(1);
            }
            break;
            case R.id.iv_block_2: {
                onDigitSelected(2);
            }
            break;
            case R.id.iv_block_3: {
                onDigitSelected(3);
            }
            break;
            case R.id.iv_block_4: {
                onDigitSelected(4);
            }
            break;
            case R.id.iv_block_5: {
                onDigitSelected(5);
            }
            break;
            case R.id.iv_block_6: {
                onDigitSelected(6);
            }
            break;
            case R.id.iv_block_7: {
                onDigitSelected(7);
            }
            break;
            case R.id.iv_block_8: {
                onDigitSelected(8);
            }
            break;
            case R.id.iv_block_9: {
                onDigitSelected(9);
            }
            break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected ClickSoundPresenter createPresenter() {
        return new ClickSoundPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An ad is requested after the superclass teardown, as the screen closes.
        AdManager.getInstance().showAd(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
