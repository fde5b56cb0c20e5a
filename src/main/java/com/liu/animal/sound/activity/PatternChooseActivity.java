/*
 * Runs the app's main menu screen. It decides at start-up whether to show the menu at once or a
 * splash ad first, and sends every menu tap to a presenter action. initView binds the widgets, and
 * initData must run after it because it registers listeners on those fields. initListener then
 * shows the privacy prompt until the user agrees, or asks the presenter to refresh the view once
 * they have agreed. Two stores are shared across runs. A private SharedPreferences file holds the
 * policy flag and a use count, which decide whether reset offers an ad. PrefsHelper holds the ad
 * and share flags and a destroy counter, and onBackPressed reads that counter to choose between a
 * share prompt, a praise prompt and a normal exit.
 */
package com.liu.animal.sound.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.BlackoutDates;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.base.MyApplication;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.PatternChoosePresenter;
import com.liu.animal.sound.ui.anim.ResetView;
import com.liu.animal.sound.util.AppStoreUtil;
import com.liu.animal.sound.util.PrefsHelper;
import com.liu.animal.sound.util.ToastUtil;
import com.liu.animal.sound.util.WxShareHelper;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import stats.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ResetView so the presenter can call reset, and SplashADListener so the splash SDK
 * reports its results back to this same activity.
 */
public class PatternChooseActivity extends BaseMvpActivity<ResetView, PatternChoosePresenter> implements ResetView, View.OnClickListener, SplashADListener {
    /**
     * Created on the thread that builds the activity, which is the main thread. Its only use is to
     * post the staggered icon animations.
     */
    private Handler handler = new Handler();
    private Button feedbackButton, privacyButton, adSettingsButton, landButton, seaButton, skyButton, allButton, menuButton, playButton, soundButton, favoriteButton, recordButton,
            helpButton, studyButton, gameButton, quizButton, exploreButton, collectionButton, settingsButton, cardButton, shareButton, helpPageButton, listButton, exitButton;
    private ImageView backButton, firstIcon, secondIcon, thirdIcon, adImage;
    private LinearLayout contentLayout, vipLayout, promoLayout;
    private RelativeLayout adLayout;
    private FrameLayout adFrame;
    private TextView countdownView, altCountdownView;
    /**
     * Opened lazily by initPreferences. Every method that reads or writes it calls that first, so
     * neither field is used while still null.
     */
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor preferencesEditor = null;
    /**
     * Built on demand by createOptionsDialog. Any of its own buttons sets it back to null after
     * dismissing it, so the next showAuthorDialog builds a fresh dialog.
     */
    private Dialog authorDialog;

    @Override
    protected PatternChoosePresenter createPresenter() {
        return new PatternChoosePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Each id must exist in activity_main. A lookup that finds nothing returns null, and the
        // matching setOnClickListener in initData would then throw.
        menuButton = findViewById(R.id.b_menu);
        quizButton = findViewById(R.id.b_quiz);
        exploreButton = findViewById(R.id.b_explore);
        collectionButton = findViewById(R.id.b_collection);
        settingsButton = findViewById(R.id.b_settings);
        exitButton = findViewById(R.id.b_exit);
        backButton = findViewById(R.id.b_back);
        playButton = findViewById(R.id.b_playall);
        soundButton = findViewById(R.id.b_audio);
        favoriteButton = findViewById(R.id.b_like);
        recordButton = findViewById(R.id.b_record);
        helpButton = findViewById(R.id.b_help);
        studyButton = findViewById(R.id.b_study);
        gameButton = findViewById(R.id.b_interesting);
        contentLayout = findViewById(R.id.main_content_layout);
        firstIcon = findViewById(R.id.button1);
        secondIcon = findViewById(R.id.button2);
        thirdIcon = findViewById(R.id.button3);
        landButton = findViewById(R.id.b_land);
        seaButton = findViewById(R.id.b_sea);
        skyButton = findViewById(R.id.b_sky);
        allButton = findViewById(R.id.b_all);
        cardButton = findViewById(R.id.b_card);
        shareButton = findViewById(R.id.b_share);
        helpPageButton = findViewById(R.id.b_help_page);
        listButton = findViewById(R.id.b_list);
        vipLayout = findViewById(R.id.vip_layout);
        promoLayout = findViewById(R.id.promo_layout);
        adLayout = findViewById(R.id.splash_container);
        adFrame = findViewById(R.id.splash_adframe);
        countdownView = findViewById(R.id.txt_timeskip);
        altCountdownView = findViewById(R.id.ad_count_down);
        adImage = findViewById(R.id.ad_image);
        feedbackButton = findViewById(R.id.b_feedback);
        privacyButton = findViewById(R.id.b_privacy_policy);
        adSettingsButton = findViewById(R.id.b_ad_setting);
    }

    /**
     * Every listener here is this activity, so all these taps arrive in the single onClick switch.
     * The three pattern icons are the exception: showPatternButtons gives them their own
     * listeners.
     */
    @Override
    protected void initData() {
        //菜单按钮事件
        menuButton.setOnClickListener(this);
        //答题按钮事件
        quizButton.setOnClickListener(this);
        //探索按钮事件
        exploreButton.setOnClickListener(this);
        //收藏按钮事件
        collectionButton.setOnClickListener(this);
        //设置按钮事件
        settingsButton.setOnClickListener(this);
        //退出按钮事件
        exitButton.setOnClickListener(this);
        //返回按钮
        backButton.setOnClickListener(this);
        //全部播放
        playButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        //收藏夹
        favoriteButton.setOnClickListener(this);
        //学习记录
        recordButton.setOnClickListener(this);
        //帮助事件
        helpButton.setOnClickListener(this);
        studyButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);
        //陆地动物
        landButton.setOnClickListener(this);
        //海洋动物
        seaButton.setOnClickListener(this);
        //空中动物
        skyButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        helpPageButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        adSettingsButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        initPreferences();
        // The policy flag also gates the first run. Once it is stored, the presenter refreshes the
        // view. Before that, the menu is shown directly, so no splash ad can appear before the
        // user has agreed.
        boolean hasRead = preferences.getBoolean("HAVE_SHOWED_PRIVATE_POLICY", false);
        if (hasRead) getPresenter().refreshView();
        else {
            showContentLayout();
        }

        // Registers with the application context rather than with this activity.
        WxShareHelper.getInstance().register(MyApplication.getAppContext());

        // On a blackout day the VIP and promo areas are hidden. On such days reset also takes the
        // no-ad branch.
        if (BlackoutDates.isBlackoutDay()) {
            vipLayout.setVisibility(View.GONE);
            promoLayout.setVisibility(View.GONE);
        }

        // Runs on every start. It returns without showing anything once the flag is true, so users
        // who have already agreed never see it again.
        showPrivacyDialog();
    }

    //显示主页面布局
    private void showContentLayout() {
        // Shows the layout and sets up the icons and menu buttons in it.
        contentLayout.setVisibility(View.VISIBLE);
        showPatternButtons();
        showMenuButtons();
    }

    //显示模式选Icon按钮
    private void showPatternButtons() {
        // A list position here is also the index into PATTERN_ICONS and PATTERN_TARGETS, so both
        // arrays need at least three entries.
        final List<ImageView> icons = new ArrayList<>();
        icons.add(firstIcon);
        icons.add(secondIcon);
        icons.add(thirdIcon);
        for (int i = 0; i < icons.size(); i++) {
            icons.get(i).setImageResource(AnimalData.PATTERN_ICONS[i]);
            // Copied into a final local so the listener and runnable below each capture this
            // iteration's index rather than the changing loop variable.
            final int index = i;
            icons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPresenter().openPattern(AnimalData.PATTERN_TARGETS[index]);
                }
            });
            //各控件依次间隔400毫秒开始动画
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation operatingAnim = AnimationUtils.loadAnimation(PatternChooseActivity.this, R.anim.rotate);
                    icons.get(index).clearAnimation();
                    icons.get(index).startAnimation(operatingAnim);
                }
            }, i * 400);
        }
    }

    //显示菜单模式下的按钮
    private void showMenuButtons() {
        feedbackButton.setVisibility(View.GONE);
        privacyButton.setVisibility(View.VISIBLE);
        adSettingsButton.setVisibility(View.VISIBLE);
    }

    //开屏广告
    private void showSplashAd(final Activity baseActivity, final ViewGroup viewGroup, final View skipView, String appId, String posId, SplashADListener listener, final int fetchDelay) {
        adLayout.setVisibility(View.VISIBLE);
        new SplashAD(baseActivity, skipView, appId, posId, listener, fetchDelay).fetchAndShowIn(viewGroup);
    }

    /**
     * Maps view ids to presenter actions. Back and exit share quitApp, help and help_page both
     * open the info dialog, and the four animal buttons pass a type key to openAnimalType. An id
     * with no case is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_privacy_policy:
                PrivacyPolicyActivity.start(this);
                break;
            case R.id.b_help_page:
                getPresenter().showInfoDialog();
                break;
            case R.id.b_ad_setting:
                showAdSettingDialog();
                break;
            case R.id.b_feedback:
                FeedbackActivity.start(this);
                break;
            case R.id.b_back:
            case R.id.b_exit:
                getPresenter().quitApp();
                break;
            case R.id.b_land:
                getPresenter().openAnimalType("LAND_ANIMAL_TYPE");
                break;
            case R.id.b_sea:
                getPresenter().openAnimalType("SEA_ANIMAL_TYPE");
                break;
            case R.id.b_sky:
                getPresenter().openAnimalType("SKY_ANIMAL_TYPE");
                break;
            case R.id.b_all_animal:
                getPresenter().openAnimalType("ALL_ANIMAL_TYPE");
                break;
            case R.id.b_all:
                getPresenter().openAnimalType("ALL_ANIMAL_TYPE");
                break;
            case R.id.b_card:
                getPresenter().openCharacter();
                break;
            case R.id.b_audio:
                getPresenter().openMusicDigit();
                break;
            case R.id.b_record:
                getPresenter().openMoveDigit();
                break;
            case R.id.b_share:
                getPresenter().checkStoragePermission();
                break;
            case R.id.b_menu:
                getPresenter().openMenu();
                break;
            case R.id.b_playall:
                getPresenter().openAnimalSing();
                break;
            case R.id.b_help:
                getPresenter().showInfoDialog();
                break;
            case R.id.b_quiz:
                getPresenter().openTellApartAnimal();
                break;
            case R.id.b_collection:
                getPresenter().openFoodAnimal();
                break;
            case R.id.b_author_apps:
                showAuthorDialog();
                break;
            case R.id.b_more:
                getPresenter().openColor();
                break;
            case R.id.b_list:
                getPresenter().openGraph();
                break;
            case R.id.b_study:
                getPresenter().openCognizeDigit();
                break;
            case R.id.b_interesting:
                getPresenter().openInterestDigit();
                break;
            case R.id.b_settings:
                getPresenter().openPoetry();
                break;
            case R.id.b_like:
                getPresenter().openAnimalFill();
                break;
            case R.id.b_explore:
                getPresenter().openDinosaur();
                break;
        }
    }

    //显示作者的其它应用对话框
    private void showAuthorDialog() {
        Analytics.onEvent(this, "author_other_app_one_click");
        if (authorDialog == null) createOptionsDialog();
        if (authorDialog != null && !authorDialog.isShowing()) authorDialog.show();
    }

    //创建其它应用对话框
    private void createOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root's own layout params are not applied. The builder
        // takes the view as it is.
        View dialogView = inflater.inflate(R.layout.dialog_other_app, null);
        ImageView buttonClose = dialogView.findViewById(R.id.b_close);
        LinearLayout optionLL;
        ImageView optionIV;
        optionLL = dialogView.findViewById(R.id.option_1);
        optionIV = dialogView.findViewById(R.id.option_1_image);
        TextView name1 = dialogView.findViewById(R.id.option_1_text);
        optionIV.setImageResource(AnimalData.PATTERN_ICONS[0]);
        name1.setText(AnimalData.PATTERN_NAMES[0]);
        optionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent(PatternChooseActivity.this, AnimalData.PATTERN_EVENTS[0]);
                getPresenter().openPattern(AnimalData.PATTERN_TARGETS[0]);
                if (authorDialog != null && authorDialog.isShowing()) {
                    authorDialog.dismiss();
                    authorDialog = null;
                }
            }
        });
        optionLL = dialogView.findViewById(R.id.option_2);
        optionIV = dialogView.findViewById(R.id.option_2_image);
        TextView name2 = dialogView.findViewById(R.id.option_2_text);
        optionIV.setImageResource(AnimalData.PATTERN_ICONS[1]);
        name2.setText(AnimalData.PATTERN_NAMES[1]);
        optionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent(PatternChooseActivity.this, AnimalData.PATTERN_EVENTS[1]);
                getPresenter().openPattern(AnimalData.PATTERN_TARGETS[1]);
                if (authorDialog != null && authorDialog.isShowing()) {
                    authorDialog.dismiss();
                    authorDialog = null;
                }
            }
        });
        // Closing follows the same dismiss-and-clear pattern as the option rows, so the dialog is
        // never kept after it closes.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authorDialog != null && authorDialog.isShowing()) {
                    authorDialog.dismiss();
                    authorDialog = null;
                }
            }
        });
        builder.setView(dialogView);
        // Only assigns the field. Showing the dialog is left to showAuthorDialog.
        authorDialog = builder.create();
    }

    //初始化SharedPreferences
    private void initPreferences() {
        if (preferences == null) {
            preferences = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * CUR_USE_TIMES defaults to 1 and only grows in onDestroy, so the first run goes straight to
     * the menu. Later runs also skip the ad on a blackout day, or when IS_SHOW_AD is false and
     * IS_SEE_HALF_ANIMAL is false; every other case fetches a splash ad. For example, a second
     * launch with the default IS_SHOW_AD of true reaches the ad branch.
     */
    @Override
    public void reset() {
        initPreferences();
        int useTimes = preferences.getInt("CUR_USE_TIMES", 1);
        if (useTimes == 1) {
            contentLayout.setVisibility(View.VISIBLE);
            showPatternButtons();
            showMenuButtons();
        } else {
            boolean isShowAd = PrefsHelper.getInstance().getBoolean("IS_SHOW_AD", true);
            boolean isSeeHalfAnimal = PrefsHelper.getInstance().getBoolean("IS_SEE_HALF_ANIMAL", false);
            if (BlackoutDates.isBlackoutDay() || (!isShowAd && !isSeeHalfAnimal)) {
                contentLayout.setVisibility(View.VISIBLE);
                showPatternButtons();
                showMenuButtons();
            } else {
                // About a third of the time (rand below 0.33) the alternate countdown view becomes
                // the skip control, and otherwise the main one does. onADTick writes to both, so
                // whichever one is used shows the time.
                double rand = Math.random();
                TextView textView;
                if (rand < 0.33) {
                    textView = altCountdownView;
                } else {
                    textView = countdownView;
                }
                // The menu icons and buttons are not started here. onADDismissed or onNoAD starts
                // them once the ad ends or fails.
                showSplashAd(this, adFrame, textView, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
            }
        }
    }

    //打开隐私政策页面
    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivityForResult(intent, 0);
    }

    //显示广告设置对话框
    private void showAdSettingDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ad_setting))
                .setMessage(getString(R.string.if_show_ads))
                .setPositiveButton(getString(R.string.show), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtil.showToast(getString(R.string.will_show_ad));
                        PrefsHelper.getInstance().putBoolean("IS_SHOW_AD", true);
                    }
                })
                .setNeutralButton(getString(R.string.not_show), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtil.showToast(getString(R.string.will_not_show_ad));
                        PrefsHelper.getInstance().putBoolean("IS_SHOW_AD", false);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 0, a granted first result calls saveAdAndShare, and a denial or an empty result
        // array opens the info dialog. For code 1, a toast appears when isAllGranted returns
        // false, but reset runs either way, so the menu or the ad still follows. Any other code is
        // ignored.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().saveAdAndShare();
                } else {
                    getPresenter().showInfoDialog();
                }
                break;
            case 1:
                if (!getPresenter().isAllGranted(grantResults)) {
                    showLongToast(getString(R.string.permission_denied));
                }
                reset();
                break;
        }

    }

    //广告隐藏回调
    @Override
    public void onADDismissed() {
        adLayout.setVisibility(View.GONE);
        showPatternButtons();
        showMenuButtons();
    }

    //无广告回调
    @Override
    public void onNoAD(AdError error) {
        adLayout.setVisibility(View.GONE);
        showPatternButtons();
        showMenuButtons();
    }

    //广告展示回调
    @Override
    public void onADPresent() {
        adImage.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds the remaining time to whole seconds; for example, 2600 ms becomes 2.6f, which
        // rounds to 3. Both countdown views are updated because either one may be the active skip
        // view.
        countdownView.setText(String.format(getString(R.string.ad_count_down), Math.round((millisUntilFinished / 1000f))));
        altCountdownView.setText(String.format(getString(R.string.ad_count_down), Math.round((millisUntilFinished / 1000f))));
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADLoaded(long expireTimestamp) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the policy page started by openPrivacyPolicy. Returning from it shows the
        // dialog again unless the flag has since been set.
        if (requestCode == 0) showPrivacyDialog();
    }

    // 记录总共使用次数
    private void recordUseTimes() {
        initPreferences();
        int latestUsedTimes = preferences.getInt("CUR_USE_TIMES", 1);
        preferencesEditor.putInt("CUR_USE_TIMES", latestUsedTimes + 1);
        preferencesEditor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both counters advance on each destroy. MAIN_DESTROY_TIMES is the value onBackPressed
        // tests.
        recordUseTimes();
        PrefsHelper.getInstance().increaseMainDestroyTimes();
    }

    //首次运行显示隐私政策对话框
    private void showPrivacyDialog() {
        // Shown while HAVE_SHOWED_PRIVATE_POLICY is false, that is until the user has agreed.
        // Back and outside touches cannot dismiss the dialog, so the user must pick
        // policy, agree or disagree.
        initPreferences();
        boolean hasAgreed = preferences.getBoolean("HAVE_SHOWED_PRIVATE_POLICY", false);
        if (!hasAgreed) {
            Dialog mDialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.privacy_title)
                    .setMessage(R.string.privacy_tips)
                    .setPositiveButton(R.string.privacy_policy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the policy page for a result and cancels this dialog.
                            // onActivityResult then calls showPrivacyDialog again, so the user is
                            // asked once more after reading.
                            openPrivacyPolicy();
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this button stores the flag. Agreeing does not call
                            // refreshView; the screen stays as initListener left it until the next
                            // start.
                            preferencesEditor.putBoolean("HAVE_SHOWED_PRIVATE_POLICY", true);
                            preferencesEditor.commit();
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton(R.string.disagree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing closes the screen after the toast, so the app cannot be
                            // used without agreeing.
                            dialog.cancel();
                            ToastUtil.showToast(getString(R.string.use_reject_tips));
                            finish();
                        }
                    })
                    .create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Uses the destroy count kept by onDestroy. A nonzero multiple of 3 that is odd (3, 9, 15)
        // offers the share prompt until it has been accepted, and an even one (6, 12, 18) offers
        // the praise prompt until that has been accepted. For example, 3 with sharing already done
        // fails the praise test (3 is odd) and exits normally.
        int times = PrefsHelper.getInstance().getInt("MAIN_DESTROY_TIMES", 0);
        boolean isShared = PrefsHelper.getInstance().getBoolean("IS_SHARED_TO_FRIEND_CIRCLE", false);
        if (times > 0 && times % 3 == 0 && times % 2 == 1 && !isShared) {
            showShareDialog();
        } else {
            boolean isPraised = PrefsHelper.getInstance().getBoolean("IS_PRAISED_IN_APP_STORE", false);
            if (times > 0 && times % 3 == 0 && times % 2 == 0 && !isPraised) {
                showPraiseDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    //显示分享对话框
    private void showShareDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.go_to_share))
                .setPositiveButton(getString(R.string.share_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PrefsHelper.getInstance().putBoolean("IS_SHARED_TO_FRIEND_CIRCLE", true);
                        getPresenter().checkStoragePermission();
                    }
                })
                .setNeutralButton(getString(R.string.let_think_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.not_interested), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    //显示点赞对话框
    private void showPraiseDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.go_to_praise))
                .setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PrefsHelper.getInstance().putBoolean("IS_PRAISED_IN_APP_STORE", true);
                        AppStoreUtil.goToAppStore(PatternChooseActivity.this);
                    }
                })
                .setNeutralButton(getString(R.string.let_think_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.not_interested), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }
}
