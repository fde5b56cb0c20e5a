/*
 * Shows one animal at a time as a frame animation with its name on a background, and moves on to
 * the next animal each time a finger lifts from the screen. AnimalPresenter drives the screen by
 * calling the AnimationPlayerView setters here for the drawable, name, background, clouds and exit
 * animations. Leaving never finishes at once: handleBack asks for playExitTransition, which ends
 * in setAnimations scheduling finish after the longest animation. Sharing checks the storage
 * permission first and asks for it under request code 0, which onRequestPermissionsResult answers.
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
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.presenter.AnimalPresenter;
import com.liu.animal.sound.ui.anim.AnimationPlayerView;

import stats.Analytics;

/**
 * 动物卡片页。按intent里的KEY_ANIMAL_TYPE显示陆地、海洋、天空或全部动物，
 * 点一下屏幕换下一个动物。
 */
public class MainActivity extends BaseMvpActivity<AnimationPlayerView, AnimalPresenter> implements AnimationPlayerView, View.OnClickListener {

    /**
     * 分享前要先把广告图写到存储里，两个权限一起申请，只检查第一个。
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Root layout whose background setBackgroundImage replaces.
     */
    private RelativeLayout cardRoot;
    /**
     * Top bar holding the buttons; it plays the first of the three exit animations.
     */
    private RelativeLayout topBar;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView cloudLeft;
    private ImageView cloudRight;
    /**
     * Shows the animal's frame animation and plays the exit animation; its postDelayed is what
     * finally closes the activity.
     */
    private ImageView animalImage;
    private TextView animalName;
    private LinearLayout bannerLayout;

    /**
     * 其余的音频在另一个线程里加载，加载完之前返回不起作用，
     * 以免页面释放音频池之后加载线程还在用它。
     */
    private void handleBack() {
        // Both the back button and the system back key come through here, so neither leaves the
        // screen before loading ends.
        if (!getPresenter().isLoaded()) {
            return;
        }
        // The activity is not finished here; finish runs later from setAnimations once the exit
        // animations have played.
        getPresenter().playExitTransition();
    }

    /**
     * 微信无法启动（如没有安装）时提示。
     */
    private void share() {
        try {
            // Any exception from the presenter is caught, so a failure to start sharing only shows
            // a toast and the screen keeps running.
            getPresenter().saveAdAndShare();
        } catch (Exception e) {
            e.printStackTrace();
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

    @Override
    public void setAnimationName(String name) {
        animalName.setText(name);
    }

    @Override
    public void setDrawable(AnimationDrawable drawable) {
        animalImage.setImageDrawable(drawable);
        // start is called right after the drawable is set, so each new animal begins animating as
        // soon as it appears.
        drawable.start();
    }

    @Override
    public void setOutAnimation(Animation animation) {
        animalImage.startAnimation(animation);
    }

    @Override
    public void setAnimation(Animation animation) {
        animalName.startAnimation(animation);
    }

    @Override
    public void setBackgroundImage(int resId) {
        cardRoot.setBackgroundResource(resId);
    }

    @Override
    public void stop() {
        // Clearing both clouds stops the animations that setEnterExit started on them.
        cloudLeft.clearAnimation();
        cloudRight.clearAnimation();
    }

    @Override
    public void setEnterExit(Animation in, Animation out) {
        // The two clouds take different animations: in goes to the left one and out to the right
        // one.
        cloudLeft.startAnimation(in);
        cloudRight.startAnimation(out);
    }

    /**
     * 三个动画里最长的一个播完后关闭页面。
     */
    @Override
    public void setAnimations(Animation in, Animation out, Animation zoomIn) {
        topBar.startAnimation(in);
        animalImage.startAnimation(out);
        animalName.startAnimation(zoomIn);
        // computeDurationHint counts start offset and duration together with repeats; with hints
        // of 300, 500 and 400 ms the close is scheduled after 500 ms, so no animation is cut
        // short.
        long duration = Math.max(in.computeDurationHint(), Math.max(out.computeDurationHint(), zoomIn.computeDurationHint()));
        // Posting on animalImage runs finish on the main thread once the delay has passed.
        animalImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 只在抬起时换一次，移动事件不触发
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Runs on every finger lift that reaches the activity, and the default handling below
            // still runs afterwards.
            getPresenter().showNextAnimal();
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
        handleBack();
    }

    @Override
    protected AnimalPresenter createPresenter() {
        return new AnimalPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_animal_card;
    }

    @Override
    protected void initView() {
        cardRoot = findViewById(R.id.card_root);
        topBar = findViewById(R.id.top_bar);
        backButton = findViewById(R.id.back_button);
        shareButton = findViewById(R.id.share_btn);
        cloudLeft = findViewById(R.id.cloud_left);
        cloudRight = findViewById(R.id.cloud_right);
        animalImage = findViewById(R.id.animal_image);
        animalName = findViewById(R.id.animal_name);

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_BANNER_POS_ID";
        // 类型2在bannerLayout里新建横幅，onDestroy释放同一个
        AdManager.getInstance().showBanner(this, config, bannerLayout, 2);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // 装饰动画要先开始，海洋和天空的背景随后会把它停下
        getPresenter().playEnterTransition();
        getPresenter().updateBackground();
        // Loading starts last; until the presenter reports it loaded, handleBack ignores back
        // presses.
        getPresenter().startLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Type 2 matches the banner type used in initView.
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

    /**
     * 只处理请求码0：同意就分享，拒绝或取消（结果数组为空）就显示提示。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                } else {
                    getPresenter().showHint();
                }
                break;
            default:
                break;
        }
    }
}
