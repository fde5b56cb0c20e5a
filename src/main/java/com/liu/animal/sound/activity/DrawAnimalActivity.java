/*
 * Runs the draw-an-animal page: the DrawAnimalPresenter picks an animal and shows it through
 * setAnimalImage, the child draws on drawView, and the buttons go back, change the animal or
 * share. Sharing needs a drawing that is not empty, then storage permission. With permission, the
 * drawing is saved as an image and its path is given to the presenter. A refused request ends in a
 * toast, not a retry.
 */
package com.liu.animal.sound.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.presenter.DrawAnimalPresenter;
import com.liu.animal.sound.ui.anim.DrawAnimalView;
import com.liu.animal.sound.view.DigitHandWriteView;

import stats.Analytics;

/**
 * 画动物页。随机给出一个动物照着画，可以换一个，也可以把画好的分享出去。
 */
public class DrawAnimalActivity extends BaseMvpActivity<DrawAnimalView, DrawAnimalPresenter> implements DrawAnimalView, View.OnClickListener {

    /**
     * 两个权限一起申请，只检查第一个（写存储）。
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private ImageView backButton;
    private ImageView changeButton;
    private ImageView shareButton;
    /**
     * Shows the resource id passed to setAnimalImage, which is the animal to copy.
     */
    private ImageView targetImage;
    /**
     * The board the child draws on; reset, hasDrawing and createShareImage are the only calls made
     * on it here.
     */
    private DigitHandWriteView drawView;
    private LinearLayout bannerLayout;

    /**
     * 把画存成以当前毫秒数命名的图片再分享，生成失败或微信无法启动时提示。
     */
    private void shareDrawing() {
        // The name is the current time in milliseconds as text, such as 123456789, so shares made
        // in different milliseconds get different names.
        String path = drawView.createShareImage(System.currentTimeMillis() + "");
        // isEmpty covers both null and an empty path, so either one counts as a failed save.
        if (TextUtils.isEmpty(path)) {
            showToast(getString(R.string.tip_share_fail));
            return;
        }
        try {
            // Any exception from the presenter shows the generic cannot-start message.
            getPresenter().shareDrawing(path);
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
            shareDrawing();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 0);
        }
    }

    @Override
    public void setAnimalImage(int resId) {
        targetImage.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // Closes at once; this page has no exit animation.
                finish();
                break;
            // 换一个动物时清空画板重新画
            case R.id.change_btn:
                // reset comes first, so the old strokes are gone before the new animal appears.
                drawView.reset();
                getPresenter().showOtherAnimal();
                break;
            // 画板上没有画时只提示，不申请权限
            case R.id.share_btn:
                // Checked before the permission prompt, so an empty board never asks for storage
                // access.
                if (drawView.hasDrawing()) {
                    checkPermissionAndShare();
                } else {
                    showToast(getString(R.string.tip_empty_image));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected DrawAnimalPresenter createPresenter() {
        return new DrawAnimalPresenter();
    }

    @Override
    protected int getLayoutId() {
        // The layout must hold every id looked up in initView, or the matching field stays null.
        return R.layout.activity_draw_animal;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.back_button);
        changeButton = findViewById(R.id.change_btn);
        shareButton = findViewById(R.id.share_btn);
        targetImage = findViewById(R.id.draw_target_image);
        drawView = findViewById(R.id.draw_view);

        bannerLayout = findViewById(R.id.banner_layout);
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_BANNER_POS_ID";
        // 类型2在bannerLayout里新建横幅，onDestroy释放同一个
        AdManager.getInstance().showBanner(this, config, bannerLayout, 2);
    }

    @Override
    protected void initData() {
        // These buttons come from initView, so initView must have run first.
        backButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Starts with a random animal; the change button later asks for another one through
        // showOtherAnimal.
        getPresenter().showRandomAnimal();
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
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * 只处理请求码0：同意就分享，拒绝或取消（结果数组为空）就提示没有权限。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // grantResults[0] is the write permission, the first entry requested; the result
                // for the read permission is not checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareDrawing();
                } else {
                    showToast(getString(R.string.tip_show_permission_fail));
                }
                break;
            default:
                break;
        }
    }
}
