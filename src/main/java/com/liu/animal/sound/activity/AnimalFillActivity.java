/*
 * Runs a matching game with three touchable images on top and three greyed slots below, driven by
 * FillGamePresenter through the ImageListView methods. initView collects both rows into ordered
 * lists, greys the bottom slots and loads a banner; initData wires the back button and the touch
 * listeners; initListener starts the game. The presenter reads the rows through getImageViews and
 * getSelectedViews, reveals a slot with showPage, fills it with addItem and resets the board with
 * clear. Touches on the top images go straight to the presenter.
 */
package com.liu.animal.sound.activity;

import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.presenter.FillGamePresenter;
import com.liu.animal.sound.ui.anim.ImageListView;

import java.util.ArrayList;
import java.util.List;

import stats.Analytics;

public class AnimalFillActivity extends BaseMvpActivity<ImageListView, FillGamePresenter> implements ImageListView, View.OnClickListener, View.OnTouchListener {

    private ImageView backButton;
    private ImageView topLeftImage;
    private ImageView topMidImage;
    private ImageView topRightImage;
    private ImageView bottomLeftImage;
    private ImageView bottomMidImage;
    private ImageView bottomRightImage;
    /**
     * Ordered left, mid, right; the list index is the offset the presenter uses.
     */
    private List<ImageView> topImages;
    /**
     * Same left-to-right order; showPage and addItem index into it with offset 0 to 2.
     */
    private List<ImageView> bottomImages;
    private LinearLayout bannerLayout;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                handleBack();
                break;
        }
    }

    /**
     * Request code 0 is the only one handled: a grant lets the presenter share the work, and
     * anything else shows a tip.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().shareWork();
                } else {
                    getPresenter().showTip();
                }
                return;
            }
        }
    }

    /**
     * Returning true consumes the whole gesture, so the image's own touch handling never runs;
     * before a presenter exists it returns false and the view handles the touch normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getPresenter() == null)
            return false;
        getPresenter().onTouch(v, event);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().showAd(2);
    }

    /**
     * Ignores back while the presenter reports the game as over; otherwise leaves the activity.
     */
    private void handleBack() {
        if (getPresenter().isGameOver()) return;
        super.onBackPressed();
    }

    @Override
    protected FillGamePresenter createPresenter() {
        return new FillGamePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_animal_fill;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.back_button);
        topLeftImage = findViewById(R.id.top_left_image);
        topMidImage = findViewById(R.id.top_mid_image);
        topRightImage = findViewById(R.id.top_right_image);
        topImages = new ArrayList<ImageView>();
        topImages.add(topLeftImage);
        topImages.add(topMidImage);
        topImages.add(topRightImage);

        bottomLeftImage = findViewById(R.id.bottom_left_image);
        bottomMidImage = findViewById(R.id.bottom_mid_image);
        bottomRightImage = findViewById(R.id.bottom_right_image);
        bottomImages = new ArrayList<ImageView>();
        bottomImages.add(bottomLeftImage);
        bottomImages.add(bottomMidImage);
        bottomImages.add(bottomRightImage);

        // Must come after bottomImages is built, since it walks that list.
        greyOutBottomImages();

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig playConfig = new AdManager.AdConfig();
        playConfig.posId = "YOUR_BANNER_POS_ID";
        // Type 2 makes AdManager create and load a new banner into bannerLayout.
        AdManager.getInstance().showBanner(this, playConfig, bannerLayout, 2);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);

        topLeftImage.setOnTouchListener(this);
        topMidImage.setOnTouchListener(this);
        topRightImage.setOnTouchListener(this);
    }

    @Override
    protected void initListener() {
        getPresenter().startGame();
    }

    /**
     * The final matrix zeroes red, green and blue and multiplies alpha by 0.7, so each slot draws
     * as a black silhouette at 70% opacity. One filter object is shared by all three views.
     */
    private void greyOutBottomImages() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        cm.setScale(0f, 0f, 0f, 0.7f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        for (ImageView item : bottomImages) {
            item.setColorFilter(filter);
        }
    }

    private void clearBottomImages() {
        for (ImageView item : bottomImages) {
            item.setImageBitmap(null);
        }
    }

    private void showTopImages() {
        for (ImageView item : topImages) {
            item.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List<ImageView> getImageViews() {
        return topImages;
    }

    @Override
    public List<ImageView> getSelectedViews() {
        return bottomImages;
    }

    /**
     * Removing the filter shows the slot in full colour until clear greys it again.
     */
    @Override
    public void showPage(int offset) {
        ImageView imageView = bottomImages.get(offset);
        imageView.setColorFilter(null);
    }

    /**
     * @param offset 索引
     * @param item   数据
     */
    @Override
    public void addItem(int offset, PatternConfig item) {
        // Builds a looping animation that shows each image id for 300 ms in list order; with three
        // ids it cycles every 900 ms.
        List<Integer> ids = item.imageIds;
        AnimationDrawable smallAnimationDrawable = new AnimationDrawable();
        smallAnimationDrawable.setOneShot(false);
        for (int id : ids) {
            smallAnimationDrawable.addFrame(getResources().getDrawable(id), 300);
        }
        bottomImages.get(offset).setImageDrawable(smallAnimationDrawable);
        smallAnimationDrawable.start();
    }

    /**
     * Shows only the first image of each config. Both lists need at least three entries, each with
     * a non-empty imageIds list, or get throws.
     */
    @Override
    public void refreshItems(List<PatternConfig> topConfigs, List<PatternConfig> btmConfigs) {
        for (int i = 0; i < topImages.size(); i++) {
            topImages.get(i).setImageResource(topConfigs.get(i).imageIds.get(0));
        }

        for (int i = 0; i < bottomImages.size(); i++) {
            bottomImages.get(i).setImageResource(btmConfigs.get(i).imageIds.get(0));
        }
    }

    /**
     * Order matters: the filter that showPage removed is restored first, then the bottom images
     * are emptied, then the top row is made visible again.
     */
    @Override
    public void clear() {
        // grey out bottom panel
        greyOutBottomImages();
        clearBottomImages();
        showTopImages();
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
