/*
 * Plays animated animal songs: a menu of eight song buttons over a grid of eight animated animals,
 * and a playback screen with one or two animated performers. initListener asks AnimalSongPresenter
 * to load songs and push frames and titles, which arrive through setFrames and setTitles; playback
 * is driven through playFrames and setBackgroundImage. Choosing a song hides the menu panels,
 * shows the loading panel and hands the index to the presenter. The menu panel's visibility
 * doubles as the screen state: back leaves the activity from the menu but returns to the menu from
 * playback.
 */
package com.liu.animal.sound.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.presenter.AnimalSongPresenter;
import com.liu.animal.sound.ui.anim.FrameAnimationView;

import java.util.ArrayList;
import java.util.List;

import stats.Analytics;

public class AnimalSingActivity extends BaseMvpActivity<FrameAnimationView, AnimalSongPresenter> implements FrameAnimationView, View.OnClickListener {

    private ImageView backButton;
    private ImageView animalImage1;
    private ImageView animalImage2;
    private ImageView animalImage3;
    private ImageView animalImage4;
    private ImageView animalImage5;
    private ImageView animalImage6;
    private ImageView animalImage7;
    private ImageView animalImage8;
    private TextView animalName1;
    private TextView animalName2;
    private TextView animalName3;
    private TextView animalName4;
    private TextView animalName5;
    private TextView animalName6;
    private TextView animalName7;
    private TextView animalName8;
    /**
     * Eight song buttons whose ids onClick maps to song indexes 0 to 7.
     */
    private LinearLayout choiceButton0;
    private LinearLayout choiceButton1;
    private LinearLayout choiceButton2;
    private LinearLayout choiceButton3;
    private LinearLayout choiceButton4;
    private LinearLayout choiceButton5;
    private LinearLayout choiceButton6;
    private LinearLayout choiceButton7;
    /**
     * handleBack reads its visibility to tell the menu from playback.
     */
    private LinearLayout choosePanel;
    private LinearLayout hintPanel;

    /**
     * Each list holds exactly eight views, and setFrames and setTitles accept only lists of that
     * size.
     */
    private List<ImageView> animalImages;
    private List<TextView> animalNames;
    private RelativeLayout backgroundView;
    private LinearLayout loadingPanel;
    /**
     * Targets of playFrames: the first for a single performer, both for a pair.
     */
    private ImageView animalView1;
    private ImageView animalView2;

    private LinearLayout bannerLayout;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Every song button logs the same analytics event. Back returns before any event is logged,
     * and an unrecognised id returns without selecting, so the initial index 0 is never sent for
     * it.
     */
    @Override
    public void onClick(View view) {
        int song = 0;
        switch (view.getId()) {
            case R.id.back_button:
                handleBack();
                return;
            case R.id.button0:
                song = 0;
                Analytics.onEvent(this, "animal_sing_choose_song");
                break;
            case R.id.button1:
                song = 1;
                Analytics.onEvent(this, "animal_sing_choose_song");
                break;
            case R.id.button2:
                song = 2;
                Analytics.onEvent(this, "animal_sing_choose_song");
                break;
            case R.id.button3:
                song = 3;
                Analytics.onEvent(this, "animal_sing_choose_song");
                break;
            case R.id.button4:
                song = 4;
                Analytics.onEvent(this, "animal_sing_choose_song");
                break;
            case R.id.button5:
                song = 5;
                Analytics.onEvent(this, "animal_sing_choose_song");
                break;
            case R.id.button6:
                song = 6;
                Analytics.onEvent(this, "animal_sing_choose_song");
                break;
            case R.id.button7:
                song = 7;
                Analytics.onEvent(this, "animal_sing_choose_song");
                break;
            default:
                return;
        }

        // The chosen index 0 to 7 reaches showIcon, showFrames and playSong.
        selectSong(song);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().showAd(2);
    }

    /**
     * From the menu this leaves the activity; from playback it restores the menu instead.
     */
    private void handleBack() {
        if (choosePanel.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            showMenu();
        }
    }

    /**
     * Undoes selectSong's panel changes and calls the presenter's onPause.
     */
    private void showMenu() {
        choosePanel.setVisibility(View.VISIBLE);
        hintPanel.setVisibility(View.VISIBLE);
        // Restores the menu colour, replacing any background resource set by setBackgroundImage.
        backgroundView.setBackgroundColor(getResources().getColor(R.color.song_goodnight_color));
        loadingPanel.setVisibility(View.GONE);
        getPresenter().onPause();
    }

    /**
     * Accepts one or two drawables; null, empty or longer arrays are ignored. With one, the second
     * view is hidden and its animation cleared. With two, both views show. Each shown view has its
     * old view animation cleared, its frames started, and then the presenter applies anim to it.
     */
    @Override
    public void playFrames(Animation anim, AnimationDrawable... runner) {
        if (runner == null || runner.length == 0) return;
        if (runner.length == 1) {
            animalView1.setVisibility(View.VISIBLE);
            animalView1.clearAnimation();
            animalView2.clearAnimation();
            animalView2.setVisibility(View.GONE);

            animalView1.setImageDrawable(runner[0]);
            runner[0].start();
            getPresenter().startAnimation(animalView1, anim);
        } else if (runner.length == 2) {
            animalView1.setVisibility(View.VISIBLE);
            animalView1.clearAnimation();
            animalView2.setVisibility(View.VISIBLE);
            animalView2.clearAnimation();

            animalView1.setImageDrawable(runner[0]);
            runner[0].start();
            animalView2.setImageDrawable(runner[1]);
            runner[1].start();
            getPresenter().startAnimation(animalView1, anim);
            getPresenter().startAnimation(animalView2, anim);
        }

    }

    /**
     * Ignores a null or wrongly sized list, so seven frames change nothing; otherwise image i gets
     * frame i and starts it.
     */
    @Override
    public void setFrames(List<AnimationDrawable> frames) {
        if (frames == null || animalImages == null || frames.size() != animalImages.size()) {
            return;
        }

        for (int i = 0; i < frames.size(); i++) {
            animalImages.get(i).setImageDrawable(frames.get(i));
            frames.get(i).start();
        }
    }

    /**
     * Applies setFrames' size rule to the name labels.
     */
    @Override
    public void setTitles(List<String> paths) {
        if (paths == null || animalNames == null || paths.size() != animalNames.size()) {
            return;
        }

        for (int i = 0; i < paths.size(); i++) {
            animalNames.get(i).setText(paths.get(i));
        }
    }

    /**
     * Replaces the colour that showMenu sets; the next showMenu sets it back.
     */
    @Override
    public void setBackgroundImage(int resId) {
        backgroundView.setBackgroundResource(resId);

    }

    /**
     * Leaves choosePanel hidden, so the next back press returns to the menu instead of leaving.
     */
    @Override
    public void selectSong(int song) {
        choosePanel.setVisibility(View.GONE);
        hintPanel.setVisibility(View.GONE);
        getPresenter().showIcon(song);
        loadingPanel.setVisibility(View.VISIBLE);

        getPresenter().showFrames(song);
        getPresenter().playSong(song);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected AnimalSongPresenter createPresenter() {
        return new AnimalSongPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_animal_sing;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.back_button);
        animalImage1 = findViewById(R.id.animal_image1);
        animalImage2 = findViewById(R.id.animal_image2);
        animalImage3 = findViewById(R.id.animal_image3);
        animalImage4 = findViewById(R.id.animal_image4);
        animalImage5 = findViewById(R.id.animal_image5);
        animalImage6 = findViewById(R.id.animal_image6);
        animalImage7 = findViewById(R.id.animal_image7);
        animalImage8 = findViewById(R.id.animal_image8);
        // List order defines the index that setFrames and setTitles match against, so it must
        // follow the layout's numbering.
        animalImages = new ArrayList<ImageView>();
        animalImages.add(animalImage1);
        animalImages.add(animalImage2);
        animalImages.add(animalImage3);
        animalImages.add(animalImage4);
        animalImages.add(animalImage5);
        animalImages.add(animalImage6);
        animalImages.add(animalImage7);
        animalImages.add(animalImage8);

        animalName1 = findViewById(R.id.animal_name1);
        animalName2 = findViewById(R.id.animal_name2);
        animalName3 = findViewById(R.id.animal_name3);
        animalName4 = findViewById(R.id.animal_name4);
        animalName5 = findViewById(R.id.animal_name5);
        animalName6 = findViewById(R.id.animal_name6);
        animalName7 = findViewById(R.id.animal_name7);
        animalName8 = findViewById(R.id.animal_name8);
        animalNames = new ArrayList<TextView>();
        animalNames.add(animalName1);
        animalNames.add(animalName2);
        animalNames.add(animalName3);
        animalNames.add(animalName4);
        animalNames.add(animalName5);
        animalNames.add(animalName6);
        animalNames.add(animalName7);
        animalNames.add(animalName8);

        choiceButton0 = findViewById(R.id.button0);
        choiceButton1 = findViewById(R.id.button1);
        choiceButton2 = findViewById(R.id.button2);
        choiceButton3 = findViewById(R.id.button3);
        choiceButton4 = findViewById(R.id.button4);
        choiceButton5 = findViewById(R.id.button5);
        choiceButton6 = findViewById(R.id.button6);
        choiceButton7 = findViewById(R.id.button7);
        choosePanel = findViewById(R.id.choose_panel);
        hintPanel = findViewById(R.id.hint_panel);
        backgroundView = findViewById(R.id.background_view);
        loadingPanel = findViewById(R.id.loading_panel);
        animalView1 = findViewById(R.id.animal_view1);
        animalView2 = findViewById(R.id.animal_view2);

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig playConfig = new AdManager.AdConfig();
        playConfig.posId = "YOUR_BANNER_POS_ID";
        // Type 2 makes AdManager create and load a new banner.
        AdManager.getInstance().showBanner(this, playConfig, bannerLayout, 2);
    }

    /**
     * All eight song buttons and the back button share onClick, which tells them apart by id.
     */
    @Override
    protected void initData() {
        choiceButton0.setOnClickListener(this);
        choiceButton1.setOnClickListener(this);
        choiceButton2.setOnClickListener(this);
        choiceButton3.setOnClickListener(this);
        choiceButton4.setOnClickListener(this);
        choiceButton5.setOnClickListener(this);
        choiceButton6.setOnClickListener(this);
        choiceButton7.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * setFrames and setTitles depend on the lists built in initView.
     */
    @Override
    protected void initListener() {
        getPresenter().loadSongs();
        getPresenter().pushFrames();
        getPresenter().pushTitles();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reports resume and pause to Analytics after the framework callbacks.
     */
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
