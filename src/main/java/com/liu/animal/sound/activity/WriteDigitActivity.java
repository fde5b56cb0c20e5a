/*
 * Drawing screen where the player writes on a DigitHandWriteView, with undo, clear, reset, save
 * and share controls, and a WriteDigitPresenter that calls back through LoopView. playFrameLoop
 * sets the tip and result images, plays a sound unless muted, and starts the frame animation once
 * a scale-in finishes. Save and share run only while the view reports a drawing. Each checks
 * storage permission first: when it is granted the work runs at once, otherwise a request goes out
 * with code 0 for save or 1 for share. onRequestPermissionsResult then resumes the same work.
 */
package com.liu.animal.sound.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import stats.Analytics;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.presenter.WriteDigitPresenter;
import com.liu.animal.sound.ui.anim.LoopView;
import com.liu.animal.sound.util.SoundPlayer;
import com.liu.animal.sound.view.DigitHandWriteView;

public class WriteDigitActivity extends BaseMvpActivity<LoopView, WriteDigitPresenter> implements LoopView, View.OnClickListener {
    /**
     * Both permissions are requested together, but only index 0, write access, is checked before
     * saving or sharing.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private DigitHandWriteView handWriteView;
    private ImageView tipImage;
    private ImageView resultImage;
    private ImageView undoButton;
    private ImageView clearButton;
    private ImageView resetButton;
    private ImageView saveButton;
    private ImageView shareButton;
    private ImageView backButton;
    private LinearLayout adContainer;

    /**
     * Called from the end of the scale-in, so the frame animation replaces the still image only
     * after the zoom finishes.
     */
    private void showResultAnimation(AnimationDrawable drawable) {
        this.resultImage.setImageDrawable(drawable);
        drawable.start();
    }

    /**
     * The current time in milliseconds is passed as the image name. An empty path toasts
     * tip_share_fail, an exception from shareImage toasts tip_create_file_fail, and success
     * returns without a toast.
     */
    private void shareDrawing() {
        String path = this.handWriteView.createShareImage(System.currentTimeMillis() + "");
        int messageId;
        if (!TextUtils.isEmpty(path)) {
            try {
                getPresenter().shareImage(path);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                messageId = R.string.tip_create_file_fail;
            }
        } else {
            messageId = R.string.tip_share_fail;
        }
        showToast(getString(messageId));

    }

    /**
     * Request code 0 means save. onRequestPermissionsResult resumes the save once the permission
     * is granted.
     */
    private void saveWithPermission() {
        if (ContextCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            showSaveResult();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 0);
        }
    }

    /**
     * Saves under a timestamp name and toasts success or failure based on saveImage's boolean.
     * Callers must already hold storage permission.
     */
    private void showSaveResult() {
        boolean success = this.handWriteView.saveImage(System.currentTimeMillis() + "");
        showToast(getString(success ? R.string.tip_save_success : R.string.tip_save_fail));
    }

    /**
     * Follows the same pattern as saveWithPermission but with request code 1, which
     * onRequestPermissionsResult maps back to shareDrawing.
     */
    private void shareWithPermission() {
        if (ContextCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            shareDrawing();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
        }
    }

    /**
     * The sound plays only when muted is false. resultImage first shows the still image while
     * scale_in runs, and the listener swaps in animationDrawable when the scale ends.
     */
    @Override
    public void playFrameLoop(int imageResId, final AnimationDrawable animationDrawable, int soundId, boolean muted) {
        this.tipImage.setImageResource(imageResId);
        if (!muted) {
            SoundPlayer.getInstance().play(this, soundId);
        }
        this.resultImage.setImageResource(imageResId);
        Animation scaleIn = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        scaleIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                WriteDigitActivity.this.showResultAnimation(animationDrawable);
            }
        });
        // Cancels any scale still running from an earlier call before the new one starts.
        this.resultImage.clearAnimation();
        this.resultImage.startAnimation(scaleIn);
    }

    @Override
    protected WriteDigitPresenter createPresenter() {
        return new WriteDigitPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_draw;
    }

    @Override
    protected void initView() {
        this.undoButton = findViewById(R.id.img_revocation);
        this.clearButton = findViewById(R.id.img_clear);
        this.resetButton = findViewById(R.id.img_swap);
        this.saveButton = findViewById(R.id.img_save);
        this.shareButton = findViewById(R.id.img_check);
        this.backButton = findViewById(R.id.img_banner);
        this.handWriteView = findViewById(R.id.hand_write_view);
        this.tipImage = findViewById(R.id.img_tip);
        this.resultImage = findViewById(R.id.img_result);
        this.adContainer = findViewById(R.id.ad_container);
        // Same banner setup and argument 2 as the showAd call in onDestroy.
        AdManager.AdConfig config = new AdManager.AdConfig();
        config.posId = "YOUR_AD_POS_ID";
        AdManager.getInstance().showBanner(this, config, this.adContainer, 2);
    }

    @Override
    protected void initData() {
        this.tipImage.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
    }

    /**
     * The first digit is chosen with sound, while later taps on the tip image call
     * randomAnimation.
     */
    @Override
    protected void initListener() {
        getPresenter().randomAnimationWithSound();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * img_check is the share control and img_swap is the reset control. Both save and share need
     * hasDrawing to be true, and otherwise toast tip_empty_image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_revocation:
                this.handWriteView.undo();
                break;
            case R.id.img_save:
                if (this.handWriteView.hasDrawing()) {
                    saveWithPermission();
                } else {
                    showToast(getString(R.string.tip_empty_image));
                }
                break;
            case R.id.img_check:
                if (this.handWriteView.hasDrawing()) {
                    shareWithPermission();
                } else {
                    showToast(getString(R.string.tip_empty_image));
                }
                break;
            case R.id.img_clear:
                this.handWriteView.clear();
                break;
            case R.id.img_swap:
                this.handWriteView.reset();
                break;
            // Resets the canvas before asking for a new digit, so the old drawing does not stay
            // under the new tip.
            case R.id.img_tip:
                this.handWriteView.reset();
                getPresenter().randomAnimation();
                break;
            case R.id.img_banner:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().showAd(2);
    }

    /**
     * An empty result array, as from a cancelled request, counts as denied. Code 0 resumes the
     * save, code 1 resumes the share, and any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.tip_save_permission_fail));
                    return;
                } else {
                    showSaveResult();
                    return;
                }
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.tip_show_permission_fail));
                    return;
                } else {
                    shareDrawing();
                    return;
                }
            default:
        }
    }

    /**
     * Analytics receives pause and resume after the matching super call.
     */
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
}
