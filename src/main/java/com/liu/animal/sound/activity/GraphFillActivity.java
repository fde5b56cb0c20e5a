/*
 * Runs the shape-matching screen: three draggable card images and three target slot images, each
 * group kept in a list whose order is the index the presenter works with. Touches on a card are
 * passed to GraphFillPresenter, which reads the lists through getImageViews and getSelectedViews
 * and calls back refreshItems, showPage and clear to draw a round. Slots start under a translucent
 * dark colour filter, and showPage lifts that filter from one slot at a time. Back presses and the
 * storage-permission result both go through the presenter, which may keep the screen open to show
 * a score.
 */
package com.liu.animal.sound.activity;

import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.model.Size;
import com.liu.animal.sound.presenter.GraphFillPresenter;
import com.liu.animal.sound.ui.anim.GalleryView;

import java.util.ArrayList;
import java.util.List;

import stats.Analytics;

/**
 * 图形配对：把上面三张卡牌拖到下面对应分组的位置上。卡牌和位置都放在同一个 board 里，
 * 这样 getX/getY 可以直接比较。位置开始时是灰色剪影，配对成功后由 showPage 显示原色。
 */
public class GraphFillActivity extends BaseMvpActivity<GalleryView, GraphFillPresenter> implements GalleryView, View.OnClickListener, View.OnTouchListener {

    private ImageView backButton;
    private ImageView firstCard;
    private ImageView secondCard;
    private ImageView thirdCard;
    private ImageView firstSlot;
    private ImageView secondSlot;
    private ImageView thirdSlot;
    /**
     * Cards in display order; refreshItems writes cards.get(i) into entry i, so index 0 to 2 must
     * stay firstCard to thirdCard.
     */
    private List<ImageView> cardImages;
    /**
     * Slots in display order; the index passed to showPage picks from this list, so the
     * presenter's answer order has to match it.
     */
    private List<ImageView> slotImages;
    private LinearLayout bannerLayout;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.graph_back:
                handleBack();
                break;
        }
    }

    /**
     * Returning true for ACTION_DOWN makes Android keep delivering the move and up events of the
     * same gesture to this listener, which is what lets a card be dragged.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before the presenter exists the touch is not consumed, so the rest of that gesture is
        // not delivered here.
        if (getPresenter() == null)
            return false;
        getPresenter().onTouch(v, event);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 只处理请求码 0：授权后分享，拒绝或取消时提示
        switch (requestCode) {
            case 0:
                // An empty result array, from a cancelled request, falls to the warning branch
                // just like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().saveAndShare();
                } else {
                    getPresenter().showWarning();
                }
                break;
        }
    }

    /**
     * 配对满十次时 handleBackPress 弹出成绩对话框并消费返回键，否则正常返回。
     */
    private void handleBack() {
        if (getPresenter().handleBackPress()) return;
        super.onBackPressed();
    }

    @Override
    protected GraphFillPresenter createPresenter() {
        return new GraphFillPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_graph_fill;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.graph_back);
        firstCard = findViewById(R.id.graph_card_1);
        secondCard = findViewById(R.id.graph_card_2);
        thirdCard = findViewById(R.id.graph_card_3);
        cardImages = new ArrayList<ImageView>();
        cardImages.add(firstCard);
        cardImages.add(secondCard);
        cardImages.add(thirdCard);

        firstSlot = findViewById(R.id.graph_slot_1);
        secondSlot = findViewById(R.id.graph_slot_2);
        thirdSlot = findViewById(R.id.graph_slot_3);
        slotImages = new ArrayList<ImageView>();
        slotImages.add(firstSlot);
        slotImages.add(secondSlot);
        slotImages.add(thirdSlot);

        // Must run after slotImages is filled, because greyOutSlots loops over that list.
        greyOutSlots();

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_BANNER_POS_ID";
        // The banner goes into bannerLayout under type 2, the same number onDestroy later passes
        // to showAd.
        AdManager.getInstance().showBanner(this, config, bannerLayout, 2);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        for (ImageView card : cardImages) {
            // Only the cards get the touch listener; slots are drop targets and receive no touch
            // handling here.
            card.setOnTouchListener(this);
        }
    }

    @Override
    protected void initListener() {
        getPresenter().startGame();
    }

    private void greyOutSlots() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        // RGB 变为 0，透明度 0.7：位置显示成半透明的深色剪影
        cm.setScale(0f, 0f, 0f, 0.7f);
        // One filter object is shared by all three slots. With RGB scaled to 0 and alpha to 0.7, a
        // pixel (200, 120, 40, 255) is drawn as (0, 0, 0, about 178), which gives the silhouette;
        // fully transparent pixels stay transparent.
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        for (ImageView slot : slotImages) {
            slot.setColorFilter(filter);
        }
    }

    @Override
    public List<ImageView> getImageViews() {
        return cardImages;
    }

    @Override
    public List<ImageView> getSelectedViews() {
        return slotImages;
    }

    @Override
    public void showPage(int index) {
        // index 是 answerCards 的位置，与 slotImages 的顺序一致
        slotImages.get(index).setColorFilter(null);
    }

    /**
     * width 是卡牌图片，卡牌和位置各按自己的随机顺序显示。
     */
    @Override
    public void refreshItems(List<Size> cards, List<Size> answerCards) {
        // Both loops read three entries, so cards and answerCards each need at least three items
        // or get throws IndexOutOfBoundsException. The drawable comes from each Size's item field.
        for (int i = 0; i < cardImages.size(); i++) {
            cardImages.get(i).setImageResource(cards.get(i).item);
        }
        for (int i = 0; i < slotImages.size(); i++) {
            slotImages.get(i).setImageResource(answerCards.get(i).item);
        }
    }

    @Override
    public void clear() {
        // 位置重新变灰，卡牌重新显示；卡牌在隐藏前已回到原位
        greyOutSlots();
        for (ImageView slot : slotImages) {
            // Removing the slot images leaves them blank until the next refreshItems sets new
            // ones.
            slot.setImageBitmap(null);
        }
        for (ImageView card : cardImages) {
            card.setVisibility(View.VISIBLE);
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
