/*
 * Runs the food-and-animal page as the view side of a PagedAnimationPresenter. The presenter sets
 * each page's background, frame animation and text image through setFrame, and drives the enter
 * and leave animations through setEnterExit and setTransition. Taps that no view consumes turn the
 * page. Back and the back button do nothing until isLoaded is true, then start the exit
 * animations. Sharing checks storage permission first and continues in onRequestPermissionsResult
 * with request code 0.
 */
package com.liu.animal.sound.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.presenter.PagedAnimationPresenter;
import com.liu.animal.sound.ui.anim.TransitionView;

import stats.Analytics;

/**
 * 食物与动物页。每页有背景图、帧动画、文字图和声音，点一下屏幕翻到下一页。
 */
public class FoodAnimalActivity extends BaseMvpActivity<TransitionView, PagedAnimationPresenter> implements TransitionView, View.OnClickListener {

    /**
     * 分享前要先把广告图写到存储里，两个权限一起申请，只检查第一个。
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private RelativeLayout topBar;
    private ImageView backButton;
    private ImageView shareButton;
    /**
     * Takes the background image given to setFrame on each page.
     */
    private ImageView pageBackground;
    /**
     * Plays the page's frames and, in setTransition, the outgoing animation; it also posts the
     * delayed finish.
     */
    private ImageView pageImage;
    private LinearLayout bottomPanel;
    private ImageView pageTextImage;
    private LinearLayout bannerLayout;

    /**
     * 其余的音频在另一个线程里加载，加载完之前返回不起作用，
     * 以免页面释放音频池之后加载线程还在用它。
     */
    private void handleBack() {
        if (!getPresenter().isLoaded()) {
            return;
        }
        getPresenter().startExitAnimations();
    }

    /**
     * 微信无法启动（如没有安装）时提示。
     */
    private void share() {
        try {
            // The share button stays visible after a share; nothing here hides it.
            getPresenter().shareAndSave();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception type lands here and shows the same message.
            showToast(getString(R.string.cant_start_this_app));
        }
    }

    /**
     * 有存储权限就直接分享，否则用请求码0申请，结果在onRequestPermissionsResult里处理。
     */
    private void checkPermissionAndShare() {
        if (ContextCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            share();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 0);
        }
    }

    /**
     * score是该页的食物图（AnimalData.pageFoods），level是该页的背景图（AnimalData.pageBackgrounds）。
     */
    @Override
    public void setFrame(int score, AnimationDrawable drawable, int level) {
        pageBackground.setImageResource(level);
        pageImage.setImageDrawable(drawable);
        // Started right after it is set; without start, only the first frame shows.
        drawable.start();
        pageTextImage.setImageResource(score);
    }

    @Override
    public void setEnterExit(Animation topIn, Animation bottomIn) {
        topBar.startAnimation(topIn);
        bottomPanel.startAnimation(bottomIn);
    }

    /**
     * 两个动画里长的一个播完后关闭页面。
     */
    @Override
    public void setTransition(Animation out, Animation in) {
        pageImage.startAnimation(out);
        pageTextImage.startAnimation(in);
        // computeDurationHint includes start offset and repeats; hints of 400 and 600 ms close the
        // page after 600 ms.
        long duration = Math.max(out.computeDurationHint(), in.computeDurationHint());
        // Posted on pageImage, so finish runs on the UI thread once both animations are done.
        pageImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 只在抬起时翻页，移动事件不触发
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only touches that no view consumed reach Activity.onTouchEvent, so tapping a button
            // does not turn the page.
            getPresenter().playNext();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                handleBack();
                break;
            case R.id.share_btn:
                checkPermissionAndShare();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does nothing at all before loading ends, and afterwards it
        // only starts the exit animations.
        handleBack();
    }

    @Override
    protected PagedAnimationPresenter createPresenter() {
        return new PagedAnimationPresenter();
    }

    @Override
    protected int getLayoutId() {
        // The layout must hold every id looked up in initView, or the matching field stays null.
        return R.layout.activity_food_animal;
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.top_bar);
        backButton = findViewById(R.id.back_button);
        shareButton = findViewById(R.id.share_btn);
        pageBackground = findViewById(R.id.page_background);
        pageImage = findViewById(R.id.page_image);
        bottomPanel = findViewById(R.id.bottom_panel);
        pageTextImage = findViewById(R.id.page_text_image);

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_BANNER_POS_ID";
        // 类型2在bannerLayout里新建横幅，onDestroy释放同一个
        AdManager.getInstance().showBanner(this, config, bannerLayout, 2);
    }

    @Override
    protected void initData() {
        // Uses buttons found in initView, so initView must have run first.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        getPresenter().startEntryAnimations();
        getPresenter().start();
        // showIntroText is also what a refused permission leads to in onRequestPermissionsResult.
        getPresenter().showIntroText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same type 2 as showBanner in initView; change both together.
        AdManager.getInstance().showAd(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Analytics.onPause below; both run after the super call.
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * 只处理请求码0：同意就分享，拒绝或取消（结果数组为空）就显示玩法说明。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // grantResults[0] answers WRITE_EXTERNAL_STORAGE, the first entry requested; the
                // answer for the read permission is not checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                } else {
                    getPresenter().showIntroText();
                }
                break;
            default:
                break;
        }
    }
}
