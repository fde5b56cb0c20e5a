/*
 * Main menu screen that binds sixteen buttons and a banner image to one click handler and forwards
 * most taps to a PatternChoosePresenter. The lifecycle hooks split the setup: initView looks up
 * the views, initData registers this activity as the listener on all of them, and initListener
 * starts presenter work, the pulsing more-apps animation and the button icons. The later hooks
 * dereference fields that initView fills, so initView must run first. The more-apps button shows a
 * dialog that is built lazily and cached in the dialog field. Either of the dialog's own handlers
 * sets that field back to null, so the next tap builds the dialog again.
 */
package com.liu.animal.sound.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import stats.Analytics;

import com.liu.animal.sound.R;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.PatternChoosePresenter;
import com.liu.animal.sound.ui.anim.ResetView;
import com.liu.animal.sound.util.DensityUtil;

/**
 * Serves both as the presenter's ResetView and as the single click listener for every view
 * registered in initData.
 */
public class SplashAdActivity extends BaseMvpActivity<ResetView, PatternChoosePresenter> implements ResetView, View.OnClickListener {
    private Button btnAnimalFill;
    private Button btnInterestDigit;
    private Button btnMoveDigit;
    private Button btnClearDigit;

    private Button btnWriteDigit;
    private Button btnFeelDigit;
    private Button btnQuit;

    private ImageView imgBanner;
    private Button btnAllAnimals;

    private Button btnAnimalSing;
    private Button btnCognizeDigit;

    private Button btnTellApart;
    private Button btnDrawAnimal;
    private Button btnColor;

    private Button btnBoxRing;
    private Button btnPoetry;

    // More apps
    private Button btnMoreApps;
    /**
     * Null until createAuthorDialog builds it. It is cleared again after the app row or the close
     * image dismisses it.
     */
    private Dialog dialog;

    /**
     * ResetView callback that does nothing here, because this screen holds no state that needs
     * resetting.
     */
    @Override
    public void reset() {
    }

    @Override
    protected PatternChoosePresenter createPresenter() {
        return new PatternChoosePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Fields are bound to the ids shown, and onClick dispatches on ids rather than field names.
     * For example btnQuit takes btn_start, which leads to quitApp, and btnAnimalSing takes
     * btn_about.
     */
    @Override
    protected void initView() {
        btnAnimalFill = findViewById(R.id.btn_animal_sounds);
        btnInterestDigit = findViewById(R.id.btn_play_all);
        btnMoveDigit = findViewById(R.id.btn_record);
        btnClearDigit = findViewById(R.id.btn_category);

        btnWriteDigit = findViewById(R.id.btn_rate);
        btnFeelDigit = findViewById(R.id.btn_share);
        btnQuit = findViewById(R.id.btn_start);

        imgBanner = findViewById(R.id.img_banner);

        btnAllAnimals = findViewById(R.id.btn_all_animals);
        btnAnimalSing = findViewById(R.id.btn_about);
        btnCognizeDigit = findViewById(R.id.btn_back);

        btnTellApart = findViewById(R.id.btn_feedback);
        btnDrawAnimal = findViewById(R.id.btn_privacy);
        btnColor = findViewById(R.id.btn_more);

        btnBoxRing = findViewById(R.id.btn_quiz);
        btnPoetry = findViewById(R.id.btn_settings);

        // More apps
        btnMoreApps = findViewById(R.id.btn_more_apps);
    }

    /**
     * Every view gets the same listener, so all taps arrive in onClick. This reads the fields that
     * initView sets and would throw if it ran first.
     */
    @Override
    protected void initData() {
        btnAnimalFill.setOnClickListener(this);
        btnInterestDigit.setOnClickListener(this);
        btnMoveDigit.setOnClickListener(this);
        btnClearDigit.setOnClickListener(this);
        btnWriteDigit.setOnClickListener(this);
        btnFeelDigit.setOnClickListener(this);
        btnQuit.setOnClickListener(this);
        imgBanner.setOnClickListener(this);
        btnAllAnimals.setOnClickListener(this);
        btnAnimalSing.setOnClickListener(this);
        btnCognizeDigit.setOnClickListener(this);
        btnTellApart.setOnClickListener(this);
        btnDrawAnimal.setOnClickListener(this);
        btnColor.setOnClickListener(this);
        btnBoxRing.setOnClickListener(this);
        btnPoetry.setOnClickListener(this);
        btnMoreApps.setOnClickListener(this);
    }

    /**
     * Presenter refresh and notification start come first, then the more-apps animation and the
     * six button icons, both of which read fields from initView.
     */
    @Override
    protected void initListener() {
        getPresenter().refreshView();
        getPresenter().startNotificationService();
        animateMoreApps();
        initButtonIcons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Each id maps to one presenter call, except btn_more_apps, which opens the local dialog.
     * img_banner and btn_start share the quit path, and unknown ids fall to default and do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_animal_sounds:
                getPresenter().openAnimalFill();
                break;
            case R.id.btn_all_animals:
                // Passes the fixed key ALL_ANIMAL_TYPE, the only call in this switch that takes an
                // argument.
                getPresenter().openAnimalType("ALL_ANIMAL_TYPE");
                break;
            case R.id.btn_about:
                getPresenter().openAnimalSing();
                break;
            case R.id.btn_back:
                getPresenter().openCognizeDigit();
                break;
            case R.id.btn_category:
                getPresenter().openClearDigit();
                break;
            case R.id.btn_feedback:
                getPresenter().openTellApartAnimal();
                break;
            case R.id.btn_privacy:
                getPresenter().openDrawAnimal();
                break;
            case R.id.btn_quiz:
                getPresenter().openBoxRing();
                break;
            case R.id.btn_settings:
                getPresenter().openPoetry();
                break;
            case R.id.btn_share:
                getPresenter().openFeelDigit();
                break;
            case R.id.btn_play_all:
                getPresenter().openInterestDigit();
                break;
            case R.id.btn_record:
                getPresenter().openMoveDigit();
                break;
            case R.id.btn_more_apps:
                showMoreAppsDialog();
                break;
            case R.id.btn_more:
                getPresenter().openColor();
                break;
            case R.id.btn_rate:
                getPresenter().openWriteDigit();
                break;
            // The banner image has no break and falls into the btn_start case, so a tap on either
            // one calls quitApp.
            case R.id.img_banner:
            case R.id.btn_start:
                getPresenter().quitApp();
                break;
            default:
                break;
        }
    }

    /**
     * Gives the button a left icon sized as a 16 dp square through explicit bounds, because
     * setCompoundDrawables draws nothing without bounds. It then adds 10 dp padding between the
     * icon and the text.
     */
    private void setButtonIcon(int iconResId, Button button) {
        Drawable icon = getResources().getDrawable(iconResId);
        icon.setBounds(0, 0, DensityUtil.dp2px(16.0F), DensityUtil.dp2px(16.0F));
        button.setCompoundDrawables(icon, null, null, null);
        button.setCompoundDrawablePadding(DensityUtil.dp2px(10.0F));
    }

    /**
     * clearAnimation drops any running instance first, so calling this again restarts
     * infinite_zoom from the beginning.
     */
    private void animateMoreApps() {
        Animation infinite = AnimationUtils.loadAnimation(this, R.anim.infinite_zoom);
        btnMoreApps.clearAnimation();
        btnMoreApps.startAnimation(infinite);
    }

    /**
     * Builds the dialog but does not show it, and stores it in dialog. Only index 0 of the
     * AUTHOR_ICONS, AUTHOR_NAMES and AUTHOR_APP_IDS arrays is used, so each must have at least one
     * entry.
     */
    private void createAuthorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_authors, null);

        LinearLayout layoutContainer = view.findViewById(R.id.layout_app);
        ImageView closeBtn = view.findViewById(R.id.close_frame_imageView);
        ImageView authorImg = view.findViewById(R.id.img_authors);
        TextView authorName = view.findViewById(R.id.txt_authors);

        authorImg.setImageResource(AnimalData.AUTHOR_ICONS[0]);
        authorName.setText(AnimalData.AUTHOR_NAMES[0]);

        // A tap on the app row logs an analytics event, then passes the first author app id to
        // openAppOrDownload, then dismisses and clears the cached dialog.
        layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(SplashAdActivity.this, "author_other_app_animal");
                getPresenter().openAppOrDownload(AnimalData.AUTHOR_APP_IDS[0]);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        builder.setView(view);
        dialog = builder.create();
    }

    /**
     * Only these six buttons get icons from code, and every other button keeps its layout
     * appearance.
     */
    private void initButtonIcons() {
        setButtonIcon(R.mipmap.ic_learn_digit, btnAnimalFill);
        setButtonIcon(R.mipmap.ic_lifestyle_digit, btnInterestDigit);
        setButtonIcon(R.mipmap.ic_writing_digit, btnMoveDigit);
        setButtonIcon(R.mipmap.ic_clean_digit, btnClearDigit);
        setButtonIcon(R.mipmap.ic_moving_dgit, btnWriteDigit);
        setButtonIcon(R.mipmap.ic_feels_digit, btnFeelDigit);
    }

    /**
     * Logs the tap and builds the dialog if none is cached. It shows the dialog only when it is
     * not already visible, so repeated taps never show it twice.
     */
    private void showMoreAppsDialog() {
        Analytics.onEvent(this, "author_other_app_one_click");
        if (dialog == null) {
            createAuthorDialog();
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Analytics receives pause and resume after the matching super call, once for each lifecycle
     * event.
     */
    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * For request code 0, a granted first result calls saveAdAndShare, while a denial or an empty
     * result shows showInfoDialog. For code 1, a failure toast appears when isAllGranted returns
     * false, and success does nothing more. Any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().saveAdAndShare();
                    break;
                } else {
                    getPresenter().showInfoDialog();
                    break;
                }

            case 1:
                if (!getPresenter().isAllGranted(grantResults)) {
                    showLongToast(getString(R.string.tip_request_permission_fail));
                    break;
                }
                break;
        }
    }

    /**
     * Resume counterpart of onPause, also reported after the super call.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

}
