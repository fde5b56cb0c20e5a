/*
 * Shows ten digit tiles and plays a piece of music when one is tapped. Tiles and music sets sit in
 * two parallel tables indexed by the digit itself, so a tap resolves to a digit with indexOf and
 * then to that digit's music id, which BackgroundMusicPresenter plays. Digit 0 has its set stored
 * last in AnimalData, so the table here moves it to the front. The back button closes the screen
 * directly, without asking the presenter.
 */
package com.liu.animal.sound.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.BackgroundMusicPresenter;
import com.liu.animal.sound.ui.anim.BackgroundMusicView;

import java.util.ArrayList;
import java.util.List;

import stats.Analytics;

/**
 * 音乐数字：十个数字块，点一下播放这个数字的音乐。数字 1 到 9 用 soundSet1 到 soundSet9，
 * 数字 0 用 soundSet10。
 */
public class MusicDigitActivity extends BaseMvpActivity<BackgroundMusicView, BackgroundMusicPresenter> implements BackgroundMusicView, View.OnClickListener {

    private ImageView backButton;

    /**
     * 按数字 0 到 9 的顺序保存数字块，下标就是数字
     */
    private List<TextView> digitTiles;

    /**
     * 按数字 0 到 9 的顺序保存各数字的音乐
     */
    private int[][] digitMusic;

    private LinearLayout bannerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_digit;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.music_digit_back);

        // The add order is the digit order, since onClick turns a tile's position in this list
        // into the digit that is played.
        digitTiles = new ArrayList<>();
        digitTiles.add(findViewById(R.id.music_digit_0));
        digitTiles.add(findViewById(R.id.music_digit_1));
        digitTiles.add(findViewById(R.id.music_digit_2));
        digitTiles.add(findViewById(R.id.music_digit_3));
        digitTiles.add(findViewById(R.id.music_digit_4));
        digitTiles.add(findViewById(R.id.music_digit_5));
        digitTiles.add(findViewById(R.id.music_digit_6));
        digitTiles.add(findViewById(R.id.music_digit_7));
        digitTiles.add(findViewById(R.id.music_digit_8));
        digitTiles.add(findViewById(R.id.music_digit_9));

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_AD_POSITION_ID";
        AdManager.getInstance().showBanner(this, config, bannerLayout, 2);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        for (TextView tile : digitTiles) {
            tile.setOnClickListener(this);
        }
    }

    @Override
    protected void initListener() {
        // Built here rather than at the field, and playDigitMusic indexes it by tile position, so
        // it must exist before the first tile is tapped. soundSet10 sits first so that index 0
        // plays digit 0's set; index 7 takes soundSet7.
        digitMusic = new int[][]{
                AnimalData.soundSet10,
                AnimalData.soundSet1,
                AnimalData.soundSet2,
                AnimalData.soundSet3,
                AnimalData.soundSet4,
                AnimalData.soundSet5,
                AnimalData.soundSet6,
                AnimalData.soundSet7,
                AnimalData.soundSet8,
                AnimalData.soundSet9
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_digit_back) {
            // Back closes right away; this screen has no score check before leaving.
            finish();
            return;
        }
        // 不是数字块时 indexOf 返回 -1，什么也不做
        int digit = digitTiles.indexOf(v);
        if (digit != -1) {
            playDigitMusic(digit);
        }
    }

    private void playDigitMusic(int digit) {
        // 每组的第 0 个是读音，第 1 个是音乐
        getPresenter().playMusic(digitMusic[digit][1]);
    }

    @Override
    protected BackgroundMusicPresenter createPresenter() {
        return new BackgroundMusicPresenter();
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
