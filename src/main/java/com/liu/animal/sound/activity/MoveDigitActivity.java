/*
 * Runs the digit-moving screen: three draggable digit images and three place images, each group
 * kept in a list whose order is the index the presenter uses. Touches on a digit go to
 * DigitPresenter, which reads the lists through getImageViews and getSelectedViews and calls
 * refreshItems, addItem, showPage and clear to draw a round. Each place shows its target picture
 * as the background at half opacity; a correct drop puts the digit picture in front via addItem,
 * and showPage brings that place to full opacity. Back presses and the storage-permission result
 * both go through the presenter.
 */
package com.liu.animal.sound.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.model.Bounds;
import com.liu.animal.sound.presenter.DigitPresenter;
import com.liu.animal.sound.ui.anim.PagerView;

import java.util.ArrayList;
import java.util.List;

import stats.Analytics;

/**
 * 移动数字：把上面三个数字拖到下面对应的位置上。数字显示 Bounds.left 的图片，
 * 位置显示 Bounds.right 的图片；两者在同一个 board 里，getX/getY 可以直接比较。
 */
public class MoveDigitActivity extends BaseMvpActivity<PagerView, DigitPresenter> implements PagerView, View.OnClickListener, View.OnTouchListener {

    /**
     * 还没有放上数字的位置的透明度
     */
    private static final float EMPTY_PLACE_ALPHA = 0.5f;

    private ImageView backButton;
    private ImageView firstDigit;
    private ImageView secondDigit;
    private ImageView thirdDigit;
    private ImageView firstPlace;
    private ImageView secondPlace;
    private ImageView thirdPlace;
    /**
     * Digits in display order; refreshItems writes digits.get(i) into entry i, so the order must
     * stay firstDigit to thirdDigit.
     */
    private List<ImageView> digitImages;
    /**
     * Places in display order; the index given to showPage and addItem selects from this list.
     */
    private List<ImageView> placeImages;
    private LinearLayout bannerLayout;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.move_digit_back:
                handleBack();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before the presenter exists the touch is not consumed, so the rest of that gesture is
        // not delivered here.
        if (getPresenter() == null)
            return false;
        // Returning true for ACTION_DOWN keeps the move and up events of the gesture coming to
        // this listener, which makes dragging possible.
        getPresenter().onTouch(v, event);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 只处理请求码 0：授权后分享，拒绝或取消时提示
        switch (requestCode) {
            case 0:
                // An empty result array, from a cancelled request, falls to the hint branch just
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().saveAndShare();
                } else {
                    getPresenter().showHint();
                }
                break;
        }
    }

    /**
     * 放对十个数字后 checkScoreReached 弹出成绩对话框并消费返回键，否则正常返回。
     */
    private void handleBack() {
        if (getPresenter().checkScoreReached()) return;
        super.onBackPressed();
    }

    @Override
    protected DigitPresenter createPresenter() {
        return new DigitPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_move_digit;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.move_digit_back);
        firstDigit = findViewById(R.id.move_digit_1);
        secondDigit = findViewById(R.id.move_digit_2);
        thirdDigit = findViewById(R.id.move_digit_3);
        digitImages = new ArrayList<ImageView>();
        digitImages.add(firstDigit);
        digitImages.add(secondDigit);
        digitImages.add(thirdDigit);

        firstPlace = findViewById(R.id.move_place_1);
        secondPlace = findViewById(R.id.move_place_2);
        thirdPlace = findViewById(R.id.move_place_3);
        placeImages = new ArrayList<ImageView>();
        placeImages.add(firstPlace);
        placeImages.add(secondPlace);
        placeImages.add(thirdPlace);

        // Must run after placeImages is filled, because dimPlaces loops over that list.
        dimPlaces();

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_BANNER_POS_ID";
        // The banner is created under type 2, the same number onDestroy passes to showAd.
        AdManager.getInstance().showBanner(this, config, bannerLayout, 2);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        for (ImageView digit : digitImages) {
            // Only digits get the touch listener; places are drop targets and receive no touch
            // handling here.
            digit.setOnTouchListener(this);
        }
    }

    @Override
    protected void initListener() {
        getPresenter().startGame();
    }

    private void dimPlaces() {
        for (ImageView place : placeImages) {
            // Alpha fades the whole view, background included, so an empty place shows its target
            // picture at half strength.
            place.setAlpha(EMPTY_PLACE_ALPHA);
        }
    }

    @Override
    public List<ImageView> getImageViews() {
        return digitImages;
    }

    @Override
    public List<ImageView> getSelectedViews() {
        return placeImages;
    }

    @Override
    public void showPage(int index) {
        // index 是 selectedDigits 的位置，与 placeImages 的顺序一致
        placeImages.get(index).setAlpha(1f);
    }

    /**
     * 放对的数字显示在它的位置上，位置的图片留作背景。
     */
    @Override
    public void addItem(int index, Bounds item) {
        // Uses the digit's left drawable as the foreground, so it is drawn over the right drawable
        // set as background in refreshItems.
        placeImages.get(index).setImageResource(item.left);
    }

    /**
     * 数字按 allDigits 的顺序显示 left，位置按 selectedDigits 的顺序显示 right。
     */
    @Override
    public void refreshItems(List<Bounds> digits, List<Bounds> places) {
        // Both loops read three entries, so digits and places each need at least three items or
        // get throws IndexOutOfBoundsException.
        for (int i = 0; i < digitImages.size(); i++) {
            digitImages.get(i).setImageResource(digits.get(i).left);
        }
        for (int i = 0; i < placeImages.size(); i++) {
            // The target picture goes in as the background so that addItem can later put the digit
            // in front of it without replacing it.
            placeImages.get(i).setBackgroundResource(places.get(i).right);
        }
    }

    @Override
    public void clear() {
        // 位置清空变暗，数字重新显示；数字在隐藏前已回到原位
        dimPlaces();
        for (ImageView place : placeImages) {
            // Only the foreground digit is removed; each background target stays until the next
            // refreshItems replaces it.
            place.setImageDrawable(null);
        }
        for (ImageView digit : digitImages) {
            digit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy with the same type 2 that initView used for the banner.
        AdManager.getInstance().showAd(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Analytics.onPause below, so each visible period is reported with a start and
        // an end.
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }
}
