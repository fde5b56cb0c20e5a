/*
 * Hosts a SoundGameFragment in fl_sound_game and keeps no score of its own: the fragment's
 * currentIndex is the count. On back, that count goes to InterestDigitPresenter, which either
 * shows a result dialog and keeps the screen open or lets it close. The same count is passed to
 * the presenter for sharing once the storage permission is granted, so the fragment has to exist
 * before any back press or permission result arrives.
 */
package com.liu.animal.sound.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.game.SoundGameFragment;
import com.liu.animal.sound.presenter.InterestDigitPresenter;
import com.liu.animal.sound.ui.anim.InterestDigitView;

import stats.Analytics;

/**
 * 趣味数字：在 fl_sound_game 里放一个打地鼠式的 SoundGameFragment。打中的次数就是
 * fragment 的 currentIndex，返回时交给 presenter 判断是否弹出成绩对话框。
 */
public class InterestDigitActivity extends BaseMvpActivity<InterestDigitView, InterestDigitPresenter> implements InterestDigitView, View.OnClickListener {

    private ImageView backButton;

    /**
     * Created in initView and read directly for its public currentIndex field whenever the count
     * is needed.
     */
    private SoundGameFragment gameFragment;

    private LinearLayout bannerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interest_digit;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.interest_digit_back);
        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_AD_POSITION_ID";
        AdManager.getInstance().showBanner(this, config, bannerLayout, 2);

        gameFragment = new SoundGameFragment();
        // A new fragment is added into fl_sound_game every time initView runs.
        addFragment(R.id.fl_sound_game, gameFragment);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
    }

    /**
     * Left empty because the game runs inside the fragment and nothing has to be started from
     * here.
     */
    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.interest_digit_back:
                handleBack();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * 打中十次以上时 checkAndShowResult 弹出成绩对话框并消费返回键，否则正常返回。
     */
    private void handleBack() {
        if (getPresenter().checkAndShowResult(gameFragment.currentIndex)) return;
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 只处理请求码 0：授权后按当前次数分享，拒绝或取消时提示
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reads currentIndex when the result arrives rather than using a value saved
                    // earlier, so the shared count is the current one.
                    getPresenter().saveAndShare(gameFragment.currentIndex);
                } else {
                    getPresenter().showWarning();
                }
                break;
        }
    }

    @Override
    protected InterestDigitPresenter createPresenter() {
        return new InterestDigitPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same type 2 that initView used for the banner.
        AdManager.getInstance().showAd(2);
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
