/*
 * Turns taps on the mode-choice screen into activity launches, and most launches log an analytics
 * event first. Four modes (character, food animal, graph, music digit) are gated by activation
 * flags in shared preferences. When a flag is unset, a dialog records the requested key and
 * continues through the storage permission check to copying and sharing the ad image. Links to
 * other apps show a download prompt once, then remember the choice so later calls go straight to
 * the app market. The lazily opened preferences and their editor are shared by these flows, and
 * each flow reaches them through ensurePrefs.
 */
package com.liu.animal.sound.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.AnimalFillActivity;
import com.liu.animal.sound.activity.AnimalSingActivity;
import com.liu.animal.sound.activity.BoxRingActivity;
import com.liu.animal.sound.activity.CharacterActivity;
import com.liu.animal.sound.activity.ClearDigitActivity;
import com.liu.animal.sound.activity.CognizeDigitActivity;
import com.liu.animal.sound.activity.ColorActivity;
import com.liu.animal.sound.activity.DigitActivity;
import com.liu.animal.sound.activity.DinosaurActivity;
import com.liu.animal.sound.activity.DrawAnimalActivity;
import com.liu.animal.sound.activity.FoodAnimalActivity;
import com.liu.animal.sound.activity.GraphFillActivity;
import com.liu.animal.sound.activity.InterestDigitActivity;
import com.liu.animal.sound.activity.MainActivity;
import com.liu.animal.sound.activity.MoveDigitActivity;
import com.liu.animal.sound.activity.MusicDigitActivity;
import com.liu.animal.sound.activity.PoetryActivity;
import com.liu.animal.sound.activity.SplashAdActivity;
import com.liu.animal.sound.activity.TellApartAnimalActivity;
import com.liu.animal.sound.activity.WriteDigitActivity;
import com.liu.animal.sound.ui.anim.ResetView;
import com.liu.animal.sound.service.NotificationService;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.SoundPlayer;
import com.liu.animal.sound.util.WxShareHelper;

import stats.Analytics;

public class PatternChoosePresenter extends BasePresenter<ResetView> {

    /**
     * Both start null and are filled together by ensurePrefs, so any code that reads or writes
     * them must run after ensurePrefs.
     */
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    /**
     * Holds the download prompt built in showDownloadDialog so its click listeners can close it;
     * it is reset to null once dismissed.
     */
    AlertDialog activationDialog = null;

    /**
     * Opens the private "SharedPreferences" file on the first call and keeps one editor for all
     * writes; later calls do nothing because prefs is no longer null.
     */
    private void ensurePrefs() {
        if (prefs == null) {
            prefs = getContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        }
    }

    /**
     * Shares the file at the same path saveAdImage writes, so that copy must happen first;
     * exceptions from the share helper reach saveAdAndShare's catch.
     */
    private void shareAd() {
        Analytics.onEvent(getContext(), "share");
        WxShareHelper.getInstance().shareImage(FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg");
    }

    /**
     * Both permissions are requested together, but checkStoragePermission tests only index 0.
     */
    public static final String[] PERMISSIONS = new String[]{

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private void saveAdImage() {
        FileUtil.copyAssetToFile(getContext(), "ad.jpg", FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg");
    }

    /**
     * On confirm, stores the requested key under KEY_ACTIVATION_WHICH and then runs the permission
     * and share flow; cancel does nothing. prefsEditor is already set here because every caller
     * first calls isActivated, which runs ensurePrefs.
     */
    private void showActivationDialog(String message, String key) {
        final String whickTmp = key;
        String activationDesc = getContext().getString(R.string.what_is_activation);
        new android.app.AlertDialog.Builder(getContext())
                .setMessage(message + activationDesc)
                .setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefsEditor.putString("KEY_ACTIVATION_WHICH", whickTmp);
                        // commit writes synchronously, so the key is saved before the permission
                        // request can take the user away from the screen.
                        prefsEditor.commit();

                        checkStoragePermission();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Inflates a custom prompt, starts the pointer animation and plays a tip sound. A tap on the
     * view itself only closes the prompt. A tap on more_app_no_text also sets
     * KEY_DOWNLOAD_APP_INDICATE, so openAppOrDownload skips the prompt from then on, and opens the
     * market.
     */
    private void showDownloadDialog(final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View alertDialogView = inflater.inflate(R.layout.alertdialog_more_app, null);
        TextView noText = alertDialogView.findViewById(R.id.more_app_no_text);
        final ImageView more_app_pointer = alertDialogView.findViewById(R.id.more_app_pointer);
        alertDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_app_pointer.clearAnimation();
                // The null and isShowing checks make a second tap harmless after the first one has
                // already cleared the field.
                if (activationDialog != null && activationDialog.isShowing()) {
                    activationDialog.dismiss();
                    activationDialog = null;
                }
            }
        });
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_app_pointer.clearAnimation();
                if (activationDialog != null && activationDialog.isShowing()) {
                    activationDialog.dismiss();
                    activationDialog = null;
                }
                // The flag is written only on this path, so closing the prompt another way shows
                // it again next time.
                ensurePrefs();
                prefsEditor.putBoolean("KEY_DOWNLOAD_APP_INDICATE", true);
                prefsEditor.commit();
                openAppMarket(packageName);
            }
        });

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.more_app_pointer);
        more_app_pointer.clearAnimation();
        more_app_pointer.startAnimation(animation);

        builder.setView(alertDialogView);
        // Assigned before show so both listeners can find and dismiss this dialog.
        activationDialog = builder.create();
        activationDialog.setCanceledOnTouchOutside(true);
        activationDialog.show();

        SoundPlayer.getInstance().play(getContext(), R.raw.download_app_tip);
    }

    /**
     * A missing key reads as false, so every gated mode starts locked.
     */
    private boolean isActivated(String key) {
        ensurePrefs();
        return prefs.getBoolean(key, false);
    }

    private void openAppMarket(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getContext().getString(R.string.open_app_market_fail));
            Analytics.onEvent(getContext(), "author_other_app_market_exception");
        }
    }

    private void promptDownload(String packageName) {
        showDownloadDialog(packageName);
    }

    /**
     * Only the share step is inside the try, so a toast covers share failures, not the copy.
     */
    public void saveAdAndShare() {
        saveAdImage();
        try {
            shareAd();
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getContext().getString(R.string.cant_start_this_app));
        }
    }

    /**
     * Requires the context to be an Activity, or the cast throws.
     */
    public void quitApp() {
        Analytics.onEvent(getContext(), "pattern_choose_quit_app");
        ((Activity) getContext()).finish();
    }

    public void refreshView() {
        getView().reset();
    }

    public void startNotificationService() {
        Intent i = new Intent(getContext(), NotificationService.class);
        getContext().startService(i);
    }

    /**
     * Returns false on the first denied entry. An empty array returns true because nothing in it
     * is denied.
     */
    public boolean isAllGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls show the prompt until its no_text view has been tapped once; after that they open the
     * market directly.
     */
    public void openAppOrDownload(String packageName) {
        ensurePrefs();
        if (prefs.getBoolean("KEY_DOWNLOAD_APP_INDICATE", false)) {
            openAppMarket(packageName);
        } else {
            promptDownload(packageName);
        }
    }

    /**
     * The index only selects the analytics event. An unrecognised string leaves it at -1, so
     * nothing is logged, but MainActivity still starts with the original string as the extra.
     * Switching on a null string throws NullPointerException. Example: "SEA_ANIMAL_TYPE" gives 1,
     * which logs "pattern_choose_animal_sea".
     */
    public void openAnimalType(String animalType) {
        final int LAND = 0;
        final int SEA = 1;
        final int SKY = 2;
        final int ALL = 3;

        int animalIndex = -1;
        switch (animalType) {
            case "LAND_ANIMAL_TYPE":
                animalIndex = LAND;
                break;
            case "SEA_ANIMAL_TYPE":
                animalIndex = SEA;
                break;
            case "SKY_ANIMAL_TYPE":
                animalIndex = SKY;
                break;
            case "ALL_ANIMAL_TYPE":
                animalIndex = ALL;
                break;
        }
        switch (animalIndex) {
            case LAND:
                Analytics.onEvent(getContext(), "pattern_choose_animal_land");
                break;
            case SEA:
                Analytics.onEvent(getContext(), "pattern_choose_animal_sea");
                break;
            case SKY:
                Analytics.onEvent(getContext(), "pattern_choose_animal_sky");
                break;
            case ALL:
                Analytics.onEvent(getContext(), "pattern_choose_cognize_animal");
                break;
        }
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("KEY_ANIMAL_TYPE", animalType);
        getContext().startActivity(intent);
    }

    /**
     * If write permission is already granted, the share happens right away. Otherwise both
     * permissions are requested with request code 0 and this method returns; Android delivers the
     * result to the activity's permission callback, not here.
     */
    public void checkStoragePermission() {
        int permissionState = ContextCompat.checkSelfPermission(getContext(), PERMISSIONS[0]);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            saveAdAndShare();
        } else {
            ActivityCompat.requestPermissions((Activity) getContext(), PERMISSIONS, 0);
        }
    }


    public void openAnimalFill() {
        Analytics.onEvent(getContext(), "pattern_choose_animal_fill");
        getContext().startActivity(new Intent(getContext(), AnimalFillActivity.class));
    }

    public void openAnimalSing() {
        Analytics.onEvent(getContext(), "pattern_choose_animal_sing");
        getContext().startActivity(new Intent(getContext(), AnimalSingActivity.class));
    }

    public void openBoxRing() {
        Analytics.onEvent(getContext(), "pattern_choose_box_ring");
        getContext().startActivity(new Intent(getContext(), BoxRingActivity.class));
    }

    public void openCharacter() {
        Analytics.onEvent(getContext(), "pattern_choose_character");
        // The event is logged before the gate, so it counts locked taps too; openFoodAnimal,
        // openGraph and openMusicDigit follow the same pattern with their own keys.
        if (isActivated("KEY_ACTIVATION_CHARACTER")) {
            getContext().startActivity(new Intent(getContext(), CharacterActivity.class));
        } else {
            showActivationDialog(getContext().getString(R.string.character_tip), "KEY_ACTIVATION_CHARACTER");
        }
    }

    public void openClearDigit() {
        Analytics.onEvent(getContext(), "pattern_choose_clear_digit");
        getContext().startActivity(new Intent(getContext(), ClearDigitActivity.class));
    }

    public void openCognizeDigit() {
        Analytics.onEvent(getContext(), "pattern_choose_cognize_digit");
        getContext().startActivity(new Intent(getContext(), CognizeDigitActivity.class));
    }

    public void openColor() {
        Analytics.onEvent(getContext(), "pattern_choose_color");
        getContext().startActivity(new Intent(getContext(), ColorActivity.class));
    }

    public void openFeelDigit() {
        Analytics.onEvent(getContext(), "pattern_choose_feel_digit");
        getContext().startActivity(new Intent(getContext(), DigitActivity.class));
    }

    public void openDinosaur() {
        Analytics.onEvent(getContext(), "pattern_choose_animal_dinosaur");
        getContext().startActivity(new Intent(getContext(), DinosaurActivity.class));
    }

    public void openDrawAnimal() {
        Analytics.onEvent(getContext(), "pattern_choose_draw_animal");
        getContext().startActivity(new Intent(getContext(), DrawAnimalActivity.class));
    }

    public void openFoodAnimal() {
        Analytics.onEvent(getContext(), "pattern_choose_food_animal");
        if (isActivated("KEY_ACTIVATION_FOOD_ANIMAL")) {
            getContext().startActivity(new Intent(getContext(), FoodAnimalActivity.class));
        } else {
            showActivationDialog(getContext().getString(R.string.food_animal_tip), "KEY_ACTIVATION_FOOD_ANIMAL");
        }
    }

    public void openGraph() {
        Analytics.onEvent(getContext(), "pattern_choose_graph");
        if (isActivated("KEY_ACTIVATION_GRAPH")) {
            getContext().startActivity(new Intent(getContext(), GraphFillActivity.class));
        } else {
            showActivationDialog(getContext().getString(R.string.graph_tip), "KEY_ACTIVATION_GRAPH");
        }
    }

    public void openInterestDigit() {
        Analytics.onEvent(getContext(), "pattern_choose_interest_digit");
        getContext().startActivity(new Intent(getContext(), InterestDigitActivity.class));
    }

    /**
     * 打开游戏菜单页面
     */
    public void openMenu() {
        Analytics.onEvent(getContext(), "pattern_choose_menu");
        getContext().startActivity(new Intent(getContext(), SplashAdActivity.class));
    }

    public void openMoveDigit() {
        Analytics.onEvent(getContext(), "pattern_choose_move_digit");
        getContext().startActivity(new Intent(getContext(), MoveDigitActivity.class));
    }

    public void openMusicDigit() {
        Analytics.onEvent(getContext(), "pattern_choose_music_digit");
        if (isActivated("KEY_ACTIVATION_MUSIC_DIGIT")) {
            getContext().startActivity(new Intent(getContext(), MusicDigitActivity.class));
        } else {
            showActivationDialog(getContext().getString(R.string.music_cognize_digit_tip), "KEY_ACTIVATION_MUSIC_DIGIT");
        }
    }

    /**
     * 打开给定的模式页面；模式图标和其它应用对话框都经由这里。
     */
    public void openPattern(Class<?> target) {
        // Unlike the named open methods, this logs no event and checks no activation flag.
        getContext().startActivity(new Intent(getContext(), target));
    }

    public void openPoetry() {
        Analytics.onEvent(getContext(), "pattern_choose_poetry");
        getContext().startActivity(new Intent(getContext(), PoetryActivity.class));
    }

    public void openTellApartAnimal() {
        Analytics.onEvent(getContext(), "pattern_choose_tell_apart_animal");
        getContext().startActivity(new Intent(getContext(), TellApartAnimalActivity.class));
    }

    public void openWriteDigit() {
        Analytics.onEvent(getContext(), "pattern_choose_write_digit");
        getContext().startActivity(new Intent(getContext(), WriteDigitActivity.class));
    }

    public void showInfoDialog() {
        // Shows the info text as a long toast rather than as a dialog.
        showLongToast(getContext().getString(R.string.info_tip));
    }
}
