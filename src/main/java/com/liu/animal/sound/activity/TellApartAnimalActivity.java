/*
 * Game screen for telling animals apart, where three image views show animated choices and a tap
 * reports answer 1, 2 or 3 to a TellApartPresenter. The presenter calls back through SpecialView:
 * setItems fades in the first frame of each pattern, and when the last view's fade ends it starts
 * looping frame animations and asks the presenter to play the question. showAnswerMark and
 * setScoreText update the result image and the title. initListener loads sounds, starts a round
 * and updates the score, and back navigation is ignored while isFinished returns true.
 */
package com.liu.animal.sound.activity;

import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import stats.Analytics;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.presenter.TellApartPresenter;
import com.liu.animal.sound.ui.anim.SpecialView;

import java.util.ArrayList;
import java.util.List;

public class TellApartAnimalActivity extends BaseMvpActivity<SpecialView, TellApartPresenter> implements SpecialView, View.OnClickListener {
    private ImageView backButton;

    /**
     * Holds the first, second and third image in that order. Index i lines up with patterns.get(i)
     * and with answer number i+1 in onClick.
     */
    private List<ImageView> animalImages;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView resultImage;
    private TextView titleText;
    private LinearLayout adContainer;

    /**
     * Builds a looping animation from the image ids of pattern index, with 600 ms per frame, so
     * three ids give a 1.8 s cycle repeated until stopped. The call throws when patterns has no
     * entry at index.
     */
    private AnimationDrawable buildFrameAnimation(List<PatternConfig> patterns, int index) {
        List<Integer> frames = patterns.get(index).imageIds;
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.setOneShot(false);
        for (Integer frame : frames) {
            drawable.addFrame(getResources().getDrawable(frame), 600);
        }
        return drawable;
    }

    /**
     * patterns must have at least three entries, one per image view. The question is played only
     * after all three animations have started.
     */
    private void playAnimations(List<PatternConfig> patterns) {
        for (int i = 0; i < animalImages.size(); i++) {
            AnimationDrawable animation = buildFrameAnimation(patterns, i);
            animalImages.get(i).setImageDrawable(animation);
            animation.start();
        }
        getPresenter().playQuestion();
    }

    /**
     * Shared by the back key and the on-screen back image. When isFinished returns true the press
     * is swallowed, and otherwise the default back behaviour finishes the activity.
     */
    private void handleBack() {
        if (this.getPresenter().isFinished()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Hides any previous answer mark first. Two fade instances are loaded so that the listener
     * sits only on the last view's fade, and playAnimations starts when that final fade ends.
     */
    @Override
    public void setItems(final List<PatternConfig> patterns) {
        this.resultImage.setVisibility(View.GONE);
        Animation fadeIn = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.fade_in);
        Animation fadeInCallback = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.fade_in);
        fadeInCallback.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                TellApartAnimalActivity.this.playAnimations(patterns);
            }
        });
        for (int i = 0; i < this.animalImages.size(); i++) {
            // Each pattern needs at least one image id, because its first frame is shown as a
            // still image during the fade.
            this.animalImages.get(i).setImageResource(patterns.get(i).imageIds.get(0));
            if (i == this.animalImages.size() - 1) {
                this.animalImages.get(i).startAnimation(fadeInCallback);
            } else {
                this.animalImages.get(i).startAnimation(fadeIn);
            }
        }
    }

    /**
     * The index argument is used as a drawable resource id, not as a position, and the caller
     * supplies the animation that plays on the mark.
     */
    @Override
    public void showAnswerMark(int index, Animation animation) {
        this.resultImage.setVisibility(View.VISIBLE);
        this.resultImage.setImageResource(index);
        this.resultImage.startAnimation(animation);
    }

    @Override
    public void setScoreText(String animalName) {
        this.titleText.setText(animalName);
    }

    @Override
    protected TellApartPresenter createPresenter() {
        return new TellApartPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special;
    }

    @Override
    protected void initView() {
        this.backButton = findViewById(R.id.img_banner);
        this.firstImage = findViewById(R.id.src_one);
        this.secondImage = findViewById(R.id.src_two);
        this.thirdImage = findViewById(R.id.src_three);
        this.animalImages = new ArrayList<>();
        this.animalImages.add(this.firstImage);
        this.animalImages.add(this.secondImage);
        this.animalImages.add(this.thirdImage);
        this.resultImage = findViewById(R.id.img_animation);
        this.titleText = findViewById(R.id.txt_title);
        this.adContainer = findViewById(R.id.ad_container);
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_AD_POS_ID";
        // Shows a banner in adContainer with the argument 2, the same value that onDestroy passes
        // to showAd.
        AdManager.getInstance().showBanner(this, config, this.adContainer, 2);
    }

    @Override
    protected void initData() {
        this.firstImage.setOnClickListener(this);
        this.secondImage.setOnClickListener(this);
        this.thirdImage.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
    }

    /**
     * Sounds are loaded before the first round starts, and the score title is refreshed
     * afterwards.
     */
    @Override
    protected void initListener() {
        getPresenter().loadSounds();
        getPresenter().startRound();
        getPresenter().updateScore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Answers are numbered from 1, so src_one sends 1, and the back image reuses handleBack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.src_one:
                getPresenter().onAnswer(1);
                break;
            case R.id.src_two:
                getPresenter().onAnswer(2);
                break;
            case R.id.src_three:
                getPresenter().onAnswer(3);
                break;
            case R.id.img_banner:
                handleBack();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the ad with showAd(2) only after super.onDestroy has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    /**
     * For request code 0, a granted first result calls saveAdAndShare, while a denied or empty
     * result calls showInfoDialog. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().saveAdAndShare();
                } else {
                    getPresenter().showInfoDialog();
                }

        }
    }
}
