/*
 * Shows one poem at a time with its title, four lines and picture, and plays its recorded audio,
 * cycling through the parallel poetry arrays in AnimalData. initListener shows the first poem by
 * moving currentIndex from -1 to 0. Next advances the index with wrap-around, and Replay restarts
 * the current audio. At most one MediaPlayer is held at a time: playAudio releases the previous
 * one first, and completion, error and onDestroy release it too. A banner is placed in initView,
 * and onDestroy asks AdManager to show an ad.
 */
package com.liu.animal.sound.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.BlankPresenter;
import com.liu.animal.sound.mvp.view.BlankView;
import stats.Analytics;

public class PoetryActivity extends BaseMvpActivity<BlankView, BlankPresenter> implements BlankView, View.OnClickListener {
    private TextView replayButton, nextButton, titleView, firstLineView, secondLineView, thirdLineView, fourthLineView;
    private ImageView backButton, poemImage;
    private LinearLayout adContainer;
    private MediaPlayer mediaPlayer;
    /**
     * Starts at -1 so the first showNextPoem call increments it to 0.
     */
    private int currentIndex = -1;

    @Override
    protected BlankPresenter createPresenter() {
        return new BlankPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poetry;
    }

    @Override
    protected void initView() {
        replayButton = findViewById(R.id.replay);
        nextButton = findViewById(R.id.next);
        titleView = findViewById(R.id.poetry_title);
        backButton = findViewById(R.id.b_back);
        firstLineView = findViewById(R.id.first_line);
        secondLineView = findViewById(R.id.second_line);
        thirdLineView = findViewById(R.id.third_line);
        fourthLineView = findViewById(R.id.fourth_line);
        poemImage = findViewById(R.id.poem_image);
        adContainer = findViewById(R.id.ad_container);
        AdManager.AdConfig adConfig = new AdManager.AdConfig();
        adConfig.posId = "YOUR_BANNER_POS_ID";
        AdManager.getInstance().showBanner(this, adConfig, adContainer, 2);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        showNextPoem();
    }

    //显示下一首古诗
    private void showNextPoem() {
        Analytics.onEvent(this, "poetry_next");
        currentIndex++;
        // Wraps after the last title; for example, with 10 titles, index 9 steps to 10 and is
        // reset to 0. The lines, images and audio arrays share this index, so each must be at
        // least as long as POETRY_TITLES.
        if (currentIndex == AnimalData.POETRY_TITLES.length) currentIndex = 0;
        titleView.setText(AnimalData.POETRY_TITLES[currentIndex]);
        String poem = AnimalData.POETRY_LINES[currentIndex];
        // Each entry holds four lines joined by underscores. An entry that splits into fewer than
        // four parts makes the array reads below throw.
        String[] arr = poem.split("_");
        firstLineView.setText(arr[0]);
        secondLineView.setText(arr[1]);
        thirdLineView.setText(arr[2]);
        fourthLineView.setText(arr[3]);
        poemImage.setImageResource(AnimalData.POETRY_IMAGES[currentIndex]);
        playAudio();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replay:
                Analytics.onEvent(this, "poetry_replay");
                playAudio();
                break;
            case R.id.b_back:
                finish();
                break;
            case R.id.next:
                showNextPoem();
                break;
        }
    }

    //停止音频
    private void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //播放古诗音频
    private void playAudio() {
        stopPlayer();
        // Creates a new player for the current index. The previous player has just been released,
        // so only one plays at a time.
        mediaPlayer = MediaPlayer.create(this, AnimalData.POETRY_AUDIOS[currentIndex]);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Releases the failed player and clears the field, so the next playAudio or
                // stopPlayer does not use it.
                stopPlayer();
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayer();
            }
        });
        mediaPlayer.start();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks AdManager to show an ad with argument 2, the same value initView passes to
        // showBanner, then releases any playing audio.
        AdManager.getInstance().showAd(2);
        stopPlayer();
    }
}
