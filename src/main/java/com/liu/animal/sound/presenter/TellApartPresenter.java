/*
 * Runs a listen-and-pick quiz. Each round draws three different animals, chooses one of them as
 * the answer, loads that animal's sound and hands the three to the view. loadSounds must run first
 * because it builds the animal list and the SoundPool that the other methods use. playQuestion
 * plays the sample; 1.5 s later the handler starts the background sound, and 0.2 s after that it
 * opens answering. onAnswer accepts one answer per round, changes the score by one and shows a
 * mark whose animation end starts the next round. Once isFinished sees a score above 9, it shows
 * the result dialog, which leads either to sharing or to closing the activity.
 */
package com.liu.animal.sound.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.ui.anim.SpecialView;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.WxShareHelper;

import stats.Analytics;

public class TellApartPresenter extends BasePresenter<SpecialView> {

    private SoundPool soundPool;
    private int bgSoundId;
    private int bgStreamId;
    private int rightSoundId;
    private int wrongSoundId;
    /**
     * 0 means no sample is loaded yet, which pickRandomSound relies on before calling unload.
     */
    private int questionSoundId;
    /**
     * Holds 1, 2 or 3, naming optionA, optionB or optionC as correct; onAnswer compares the same
     * numbering.
     */
    private int answerType;
    /**
     * Indexes into animals that pickRandomOptions keeps pairwise distinct.
     */
    private int optionA, optionB, optionC;
    private List<PatternConfig> animals;
    /**
     * Blocks answers from the start of a round until handler message 1 arrives, and again right
     * after the first answer.
     */
    private boolean answering = false;
    /**
     * Net count: a right answer adds one and a wrong answer subtracts one, so the score can go
     * below zero.
     */
    private int score = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 1 is queued together with starting the background playback, so
                    // answering opens 200 ms after the background sound starts.
                    handler.sendEmptyMessageDelayed(1, 200);
                    // keep the stream id so onAnswer can stop this playback
                    bgStreamId = soundPool.play(bgSoundId, 1, 1, 1, 0, 1);
                    break;
                case 1:
                    answering = true;
                    break;
            }
        }
    };

    /**
     * Maps a score to a one-decimal percentage string. Values below 1 give "0.8" and values above
     * 99 give "99.8". Otherwise the score is multiplied by 0.88, and 50 is added when the result
     * is under 50. For example, 10 becomes 8.8 and then "58.8", 57 becomes "50.2", and 99 becomes
     * "87.1". String.format uses the default locale's decimal separator.
     */
    private String formatScore(int scoreNum) {
        String r = "0.0";
        if (scoreNum < 1) return "0.8";
        if (scoreNum > 99) return "99.8";
        float floatNum = (float) scoreNum * 0.88f;
        if (floatNum < 50) {
            floatNum += 50;
        }
        if (floatNum < 0.8f) {
            floatNum = 0.8f;
        } else if (floatNum > 99.8f) {
            floatNum = 99.8f;
        }
        try {
            r = String.format("%.1f", floatNum);
        } catch (Exception e) {
            e.printStackTrace();
            r = "58.8";
        }
        return r;
    }

    /**
     * Puts the raw score and the formatted score between string resources for the closing dialog.
     */
    private String buildResultMessage(int s) {
        String formatScore = formatScore(s);

        String passScoreTips = getContext().getString(R.string.pass_score_1);
        passScoreTips += s + "";
        passScoreTips += getContext().getString(R.string.pass_score_2);
        passScoreTips += getContext().getString(R.string.congratulations);
        passScoreTips += formatScore;
        passScoreTips += getContext().getString(R.string.pass_score_3);
        return passScoreTips;
    }

    /**
     * Same layout as buildResultMessage but with the share text resources.
     */
    private String buildShareMessage(int s) {
        String formatScore = formatScore(s);
        String correctTips = getContext().getString(R.string.correct_count_1);
        correctTips += s + "";
        correctTips += getContext().getString(R.string.pass_score_2);
        correctTips += getContext().getString(R.string.congratulations);
        correctTips += formatScore;
        correctTips += getContext().getString(R.string.correct_count_v2);
        return correctTips;
    }

    private void checkStoragePermission() {
        // Only the write permission is tested. When it is granted, the share happens right away;
        // otherwise the request goes out with code 0 and the result arrives in the activity.
        int permissionState = ContextCompat.checkSelfPermission(getContext(), PERMISSIONS[0]);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            saveAdAndShare();
        } else {
            ActivityCompat.requestPermissions((Activity) getContext(), PERMISSIONS, 0);
        }
    }

    public static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private Animation createFeedbackAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_zoom_000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Rounds advance only through this callback, so the view must actually run the
                // animation passed to showAnswerMark.
                startRound();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    private void pickRandomSound() {
        // Math.random is in [0,1), so multiplying by 3 and truncating gives 0 to 2, and adding 1
        // gives 1 to 3.
        answerType = (int) (Math.random() * 3) + 1;// 1 2 3
        // The previous round's sample is no longer played.
        if (questionSoundId != 0) {
            // Frees the previous round's sample before loading the new one, so the pool holds one
            // question sample at a time.
            soundPool.unload(questionSoundId);
        }
        questionSoundId = soundPool.load(getContext(), getCurrentAnimalSound(), 1);
    }

    /**
     * Draws three distinct indices by redrawing on any clash. animalEffects needs at least three
     * entries, or a loop never ends.
     */
    private void pickRandomOptions() {
        double random = Math.random();
        optionA = (int) (random * AnimalData.animalEffects.length);
        do {
            random = Math.random();
            optionB = (int) (random * AnimalData.animalEffects.length);
        } while (optionB == optionA);
        do {
            random = Math.random();
            optionC = (int) (random * AnimalData.animalEffects.length);
        } while (optionC == optionB || optionC == optionA);
    }

    private int getCurrentAnimalSound() {
        int option = 0;
        switch (answerType) {
            case 1:
                option = optionA;
                break;
            case 2:
                option = optionB;
                break;
            case 3:
                option = optionC;
                break;
            default:
                // Any value other than 1 to 3 falls back to optionA.
                option = optionA;
                break;
        }
        // Indices were drawn over animalEffects.length, and loadSounds builds exactly one entry per
        // row, so they stay in range.
        return animals.get(option).soundId;
    }

    private void shareResult() {
        Analytics.onEvent(getContext(), "share_tell_apart_animal");
        WxShareHelper.getInstance().shareText(buildShareMessage(score));
    }

    private void showOptions() {
        // The list order A, B, C means the first item matches answerType 1, and so on.
        List<PatternConfig> as = new ArrayList<>();
        as.add(animals.get(optionA));
        as.add(animals.get(optionB));
        as.add(animals.get(optionC));
        getView().setItems(as);
    }

    private void showQuitConfirm() {
        String message = buildResultMessage(score);
        new android.app.AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm goes through the permission check to the share; quit closes the
                        // activity.
                        checkStoragePermission();
                    }
                }).setNegativeButton(getContext().getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.onEvent(getContext(), "quit_tell_apart_animal");
                ((Activity) getContext()).finish();
            }
        }).create().show();
    }

    private void saveAdImage() {
        FileUtil.copyAssetToFile(getContext(), "ad.jpg", FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg");
    }

    public void onAnswer(int answer) {
        // Answers that arrive before the handler opens the round, or after one answer was taken,
        // are ignored.
        if (!answering) return;
        Analytics.onEvent(getContext(), "tell_apart_animal_one_answer");
        answering = false;
        // bgStreamId is set here because answering only becomes true after message 0 has started
        // that stream.
        soundPool.stop(bgStreamId);
        Animation effect = createFeedbackAnimation();
        if (answer == answerType) {
            soundPool.play(rightSoundId, 1, 1, 1, 0, 1);
            getView().showAnswerMark(R.drawable.answer_true, effect);
            score++;
        } else {
            soundPool.play(wrongSoundId, 1, 1, 1, 0, 1);
            getView().showAnswerMark(R.drawable.answer_false, effect);
            score--;
        }
        // The score text is refreshed after every answer, right or wrong.
        updateScore();
    }

    @Override
    public void release() {
        super.release();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (handler != null) {
            // Drops pending messages 0 and 1 so they never run after soundPool has been released
            // and set to null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Builds one PatternConfig per animalEffects index from parallel arrays, so each of those
     * arrays must be at least that long. Then it creates the pool and loads the background, right
     * and wrong sounds.
     */
    public void loadSounds() {
        animals = new ArrayList<>();
        for (int i = 0; i < AnimalData.animalEffects.length; i++) {
            PatternConfig animal = new PatternConfig();
            animal.imageIds = new ArrayList<>();
            animal.imageIds.add(AnimalData.firstImageIds[i]);
            animal.imageIds.add(AnimalData.secondImageIds[i]);
            animal.rows = AnimalData.animalEffects[i];
            animal.soundId = AnimalData.animalSounds[i];
            animal.title = AnimalData.animalTitles[i];
            animals.add(animal);
        }
        // At most 10 streams can play at once on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        bgSoundId = soundPool.load(getContext(), R.raw.animal_tell_apart_bg, 1);
        rightSoundId = soundPool.load(getContext(), R.raw.answer_right, 1);
        wrongSoundId = soundPool.load(getContext(), R.raw.answer_wrong, 1);
    }

    public boolean isFinished() {
        // True once the net score reaches 10, for example after 12 right and 2 wrong answers; the
        // result dialog is shown as a side effect.
        if (score > 9) {
            showQuitConfirm();
            return true;
        }
        return false;
    }

    public void playQuestion() {
        soundPool.play(questionSoundId, 1, 1, 1, 0, 1);
        // Message 0 starts the background sound after 1.5 s and then schedules the opening of
        // answering.
        handler.sendEmptyMessageDelayed(0, 1500);
    }

    public void showInfoDialog() {
        showLongToast(getContext().getString(R.string.info_tip));
    }

    public void saveAdAndShare() {
        // The ad image is copied first, but the share itself sends the result text, not the image.
        saveAdImage();
        try {
            shareResult();
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getContext().getString(R.string.cant_start_this_app));
        }
    }

    public void startRound() {
        // Options must be drawn before the sound, because getCurrentAnimalSound reads the option
        // indices.
        pickRandomOptions();
        pickRandomSound();
        showOptions();
    }

    public void updateScore() {
        String name = getContext().getString(R.string.score) + score;
        getView().setScoreText(name);
    }
}
