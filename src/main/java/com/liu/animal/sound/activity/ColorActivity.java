/*
 * Hosts ColoringFragment in fl_module under a banner ad and adds no logic of its own. The back
 * icon and the system back key both go through exitActivity, and an ad is requested as the
 * activity is destroyed. Analytics pause and resume calls bracket the time on screen.
 */
package com.liu.animal.sound.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import stats.Analytics;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.game.ColoringFragment;
import com.liu.animal.sound.presenter.SoundPoolPresenter;
import com.liu.animal.sound.ui.anim.ColorView;

public class ColorActivity extends BaseMvpActivity<ColorView, SoundPoolPresenter> implements ColorView, View.OnClickListener {

    private ImageView ivBack;

    private Fragment colorFragment;

    private LinearLayout adLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_module;
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        adLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig adConfig = new AdManager.AdConfig();
        adConfig.posId = "YOUR_AD_POSITION_ID";
        AdManager.getInstance().showBanner(this, adConfig, adLayout, 2);

        colorFragment = new ColoringFragment();
        // The fragment is registered through addFragments before switchFragment selects it as the
        // one shown.
        addFragments(R.id.fl_module, new Fragment[]{colorFragment});
        switchFragment(colorFragment);
    }

    @Override
    protected void initData() {
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exitActivity();
                break;
        }
    }

    @Override
    protected SoundPoolPresenter createPresenter() {
        return new SoundPoolPresenter();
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
        exitActivity();
    }

    private void exitActivity() {
        // Calls super.onBackPressed directly, because calling the overridden onBackPressed here
        // would loop back into exitActivity without end.
        super.onBackPressed();
    }
}
