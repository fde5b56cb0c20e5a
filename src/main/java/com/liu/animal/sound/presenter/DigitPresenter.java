/*
 * Runs a drag-to-match game. Three random entries of the AnimalData move arrays become allDigits,
 * the same three objects in a shuffled order become selectedDigits, and the view shows both.
 * startGame creates the SoundPool on a worker thread, and message 0 then hides the progress and
 * plays the success sound. onTouch drags an image. On release, a drop within 70 dp of the target
 * whose Bounds is the same object scores a point and hides the image. Once every image is hidden,
 * message 1 starts a new round after 2000 ms, and that round reloads its sounds into the same
 * pool.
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
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.model.Bounds;
import com.liu.animal.sound.ui.anim.PagerView;
import com.liu.animal.sound.util.DensityUtil;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.WxShareHelper;
import stats.Analytics;

import java.util.ArrayList;
import java.util.List;

public class DigitPresenter extends BasePresenter<PagerView> {
    /**
     * Load ids of the four fixed sounds. They stay -1 until loadFixedSounds runs, and the play
     * methods skip them while they are -1.
     */
    private int successSoundId = -1, wrongSoundId = -1, finishSoundId = -1, clickSoundId = -1;
    /**
     * Stream ids from play(), kept so that the success and finish sounds can be stopped. Other
     * sounds are not tracked.
     */
    private int successStreamId = -1, finishStreamId = -1;
    private SoundPool soundPool;
    private List<Integer> selectedSoundIds, digitSoundIds;

    /**
     * Kept in the order of the view's image views, because onDigitReleased turns an image view's
     * position into an allDigits index.
     */
    private List<Bounds> allDigits;
    /**
     * Holds the same Bounds objects as allDigits in another order. Matching compares references,
     * not values.
     */
    private List<Bounds> selectedDigits;
    private int firstIndex, secondIndex, thirdIndex;
    /**
     * Raw screen coordinates of the last touch event. ACTION_MOVE applies only the change since
     * then.
     */
    private float lastX, lastY;

    /**
     * Counts correct drops across all rounds. No round resets it.
     */
    private int score = 0;

    /**
     * A null handler marks the presenter as released for the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            //0: 音频加载完成 1: 全部移走后开始下一轮
            switch (message.what) {
                case 0:
                    hideProgress();
                    playSuccessSound();
                    break;
                case 1:
                    startRound();
                    break;
            }
        }
    };

    private void stopSuccessSound() {
        if (soundPool != null && successStreamId != -1) {
            soundPool.stop(successStreamId);
        }
    }

    private void stopFinishSound() {
        if (soundPool != null && finishStreamId != -1) {
            soundPool.stop(finishStreamId);
        }
    }

    private void copyAdImage() {
        String path = FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg";
        FileUtil.copyAssetToFile(getContext(), "ad.jpg", path);
    }

    private void addDigitItem(int index) {
        Bounds bounds = new Bounds();
        // The four int fields hold resource ids: left is the image, top the digit sound, right the
        // target image and bottom the sound played when this item is matched.
        bounds.left = AnimalData.moveDigitImages[index];
        bounds.top = AnimalData.moveDigitSounds[index];
        bounds.right = AnimalData.moveTargetImages[index];
        bounds.bottom = AnimalData.moveDigitMusic[index];

        allDigits.add(bounds);
    }

    private void recordTouchPosition(MotionEvent event) {
        lastX = event.getRawX();
        lastY = event.getRawY();
    }

    private void onDigitReleased(View view) {

        Analytics.onEvent(getContext(), "move_digit_one_action");

        // One distance per selected view. getSelectedViews order must match selectedDigits,
        // because nearestIndex is used to index both.
        List<Integer> distances = collectDistances(view);

        //进坐标范围检测
        int value = distances.get(0);
        //index不同 condition不同 这里首先得记录位置
        int nearestIndex = 0;
        // The strict < keeps the lower index when two distances tie.
        for (int index = 0; index < distances.size(); index++) {
            if (distances.get(index) < value) {
                value = distances.get(index);
                //记录index 间接记录condition index
                nearestIndex = index;
            }
        }
        // Distances are squared offsets in dp, so the limit is squared too: 70 * 70 = 4900.
        int limit = (70 * 70);

        // Example: an offset of about 60 dp by 30 dp gives 3600 + 900 = 4500, which is accepted.
        // 60 dp by 40 dp gives 5200, which is rejected.
        if (value <= limit) {

            List<ImageView> imageViews = getView().getImageViews();

            // Stays 0 if no image view has the dragged view's id.
            int finalIndex = 0;
            for (int index = 0; index < imageViews.size(); index++) {
                if (view.getId() == imageViews.get(index).getId()) {
                    finalIndex = index;//记录本次检测所操作的数字的index 然后和指标的condition比较
                    break;
                }
            }

            if (allDigits.get(finalIndex) == selectedDigits.get(nearestIndex)) {//condition index
                score++;
                // The view returns to its saved spot before it is hidden, so it reappears there if
                // it is shown again.
                restoreViewPosition(view);
                view.setVisibility(View.GONE);
                getView().showPage(nearestIndex);

                getView().addItem(nearestIndex, selectedDigits.get(nearestIndex));

                if (isAllCleared()) {
                    //全部移走后播放声音 隔一段时间再开始下一轮
                    playClickSound();

                    // Message 1 calls startRound after 2000 ms.
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    playSelectedSound(nearestIndex);
                }
            } else {
                // Dropped near a target, but not its own one: the finish sound plays. Dropped too
                // far from every target: the wrong sound plays.
                restoreViewPosition(view);
                playFinishSound();
            }
        } else {
            restoreViewPosition(view);
            playWrongSound();
        }
    }

    private void moveView(View view, float offsetX, float offsetY) {
        float finalX = view.getX() + offsetX;
        float finalY = view.getY() + offsetY;
        view.setX(finalX);
        view.setY(finalY);
    }

    //把分数换算成百分比字符串
    private String formatValue(int score) {
        // Scores below 1 give "0.8" and scores above 99 give "99.8". Otherwise the score times
        // 0.88 is raised by 50 when below 50. Example: 10 gives 8.8, then 58.8. 60 gives 52.8 as
        // it is.
        if (score < 1) {
            return "0.8";
        }
        if (score > 99) {
            return "99.8";
        }

        float value = score * 0.88f;
        if (value < 50.0f) {
            value += 50;
        }

        if (value < 0.8f){
            value = 0.8f;
        }else if (value > 99.8f){
            value = 99.8f;
        }

        String result;

        try{
           // String.format uses the default locale, so the decimal separator can be a comma.
           result = String.format("%.1f", value);
        }catch (Exception e){
            e.printStackTrace();
            result = "58.8";
        }

        return result;
    }

    private List<Integer> collectDistances(View dragged) {
        List<Integer> distances = new ArrayList<>();
        float firstX = dragged.getX();
        float firstY = dragged.getY();

        for (View view : getView().getSelectedViews()) {
            float secondX = view.getX();
            float secondY = view.getY();
            float offsetX = secondX - firstX;
            float offsetY = secondY - firstY;
            // A squared length scales with density twice, so it goes through px2dp twice.
            distances.add(DensityUtil.px2dp(DensityUtil.px2dp(offsetX * offsetX + offsetY * offsetY)));
        }
        return distances;
    }

    private void saveViewPosition(View view, MotionEvent event) {
        // Saves the start position as "x_y" only while the tag is empty. Later presses keep the
        // first position.
        if (TextUtils.isEmpty((String) view.getTag())) {
            view.setTag(view.getX() + "_" + view.getY());
        }
    }

    private String buildSuccessMessage(int grade) {
            String score = formatValue(grade);
            // Joins the raw grade and formatValue's percentage with the four string resources.
            return getContext().getString(R.string.dog_digit_score_success) + grade
                    + getContext().getString(R.string.digit_score_postfix) + getContext().getString(R.string.digit_congratulation) + score + getContext().getString(R.string.digit_success_postfix);

    }

    private void onDigitPressed(View view) {

        stopSuccessSound();
        stopFinishSound();

        List<ImageView> imageViews = getView().getImageViews();
        int index = -1;
        // Finds the pressed view's position, which is also its index in allDigits and
        // digitSoundIds.
        for (int position = 0; position < imageViews.size(); position++) {
            if (view.getId() == imageViews.get(position).getId()) {
                index = position;
                break;
            }
        }

        int soundId = -1;
        // digitSoundIds holds each digit's top sound in allDigits order. It is empty until the
        // first load finishes.
        if (digitSoundIds != null && digitSoundIds.size() > index) {
            soundId = digitSoundIds.get(index);
        }

        if (soundPool != null && soundId != -1) {
            soundPool.play(
                    soundId,
                    1,
                    1,
                    1,
                    0,
                    1
            );
        }
    }

    private String buildFailMessage(int grade) {
            String score = formatValue(grade);
            // Same layout as buildSuccessMessage, with the fail strings around the grade.
            return getContext().getString(R.string.dog_digit_score) + grade
                    + getContext().getString(R.string.digit_score_postfix) + getContext().getString(R.string.digit_congratulation) + score + getContext().getString(R.string.digit_fail_postfix);

    }

    private void restoreViewPosition(View view) {
        String tag = (String) view.getTag();
        // Example: the tag "120.0_340.5" splits into x = 120.0 and y = 340.5. saveViewPosition
        // must have set it on ACTION_DOWN.
        String[] values = tag.split("_");
        float x = Float.parseFloat(values[0]);
        float y = Float.parseFloat(values[1]);
        view.setX(x);
        view.setY(y);
    }

    private void playSelectedSound(int index) {
        //当音轨和音效冲突的时候 有先后关系肯定是要停掉上一个的
        stopSuccessSound();
        stopFinishSound();

        int soundId = -1;
        if (selectedSoundIds != null && selectedSoundIds.size() > index) {
            soundId = selectedSoundIds.get(index);
        }

        if (soundPool != null && soundId != -1) {
            soundPool.play(
                    soundId,
                    1,
                    1,
                    1,
                    0,
                    1
            );
        }
    }

    private void pickRandomDigits() {
        if (selectedDigits == null) {
            selectedDigits = new ArrayList<>();
        }
        selectedDigits.clear();

        // first is 0, 1 or 2, and random picks one of the two orders of the other indexes, so each
        // of the six orders has an equal chance. Example: first = 1 with random = 0 gives the
        // order 1, 0, 2.
        int first = (int) (Math.random() * 3);
        int second = 2;
        int third = 1;
        int random = (int) (Math.random() * 2);
        if (first == 0) {
            if (random == 0) {
                second = 1;
                third = 2;
            } else {
                second = 2;
                third = 1;
            }
        } else if (first == 1) {
            if (random == 0) {
                second = 0;
                third = 2;
            } else {
                second = 2;
                third = 0;
            }
        } else if (first == 2) {
            if (random == 0) {
                second = 0;
                third = 1;
            } else {
                second = 1;
                third = 0;
            }
        }

        // Needs exactly the three entries that pickDigits puts in allDigits.
        selectedDigits.add(allDigits.get(first));
        selectedDigits.add(allDigits.get(second));
        selectedDigits.add(allDigits.get(third));
    }

    private void pickDigits() {

        if (allDigits == null) {
            allDigits = new ArrayList<>();
        }

        // Refills the reused list with the three indexes just drawn, in first, second, third
        // order.
        allDigits.clear();
        addDigitItem(firstIndex);
        addDigitItem(secondIndex);
        addDigitItem(thirdIndex);
    }

    private void ensureStoragePermission() {
        // Checks only the write permission, at index 0. If it is missing, both are requested with
        // request code 0 and nothing is shared here.
        int permission = ContextCompat.checkSelfPermission(getContext(),
                storagePermissions[0]);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            saveAndShare();
        } else {
            ActivityCompat.requestPermissions((Activity) getContext(),
                    storagePermissions, 0);
        }
    }

    /**
     * Picks three distinct indexes from 0 to moveDigitSounds.length - 1. This needs at least three
     * entries, or the retry loops never end. The other move arrays must be at least as long.
     */
    private void randomizeDigitIndexes() {
        firstIndex = (int) (Math.random() * AnimalData.moveDigitSounds.length);
        secondIndex = (int) (Math.random() * AnimalData.moveDigitSounds.length);
        // Each loop draws again until the value differs from the ones already chosen.
        while (secondIndex == firstIndex) {
            secondIndex = (int) (Math.random() * AnimalData.moveDigitSounds.length);
        }
        thirdIndex = (int) (Math.random() * AnimalData.moveDigitSounds.length);
        while (thirdIndex == secondIndex || thirdIndex == firstIndex) {
            thirdIndex = (int) (Math.random() * AnimalData.moveDigitSounds.length);
        }
    }

    private void shareScore() {
        Analytics.onEvent(getContext(), "move_digit_share");

        // Shares the text from buildFailMessage for the current score. saveAndShare catches any
        // exception thrown here.
        WxShareHelper.getInstance().shareText(buildFailMessage(score));
    }

    /**
     * selectedSoundIds runs parallel to selectedDigits using bottom. digitSoundIds runs parallel
     * to allDigits using top. playSelectedSound and onDigitPressed index into them in those
     * orders. Every call unloads the previous round's sounds and loads into the same pool.
     */
    private void loadSoundIds() {
        if (selectedSoundIds == null) {
            selectedSoundIds = new ArrayList<>();
        }
        // Unloads last round's ids before the list is cleared, so each round's load ids replace
        // the old ones in the pool.
        for (int soundId : selectedSoundIds) {
            soundPool.unload(soundId);
        }
        selectedSoundIds.clear();

        for (Bounds bounds : selectedDigits) {
            selectedSoundIds.add(
                    (soundPool.load(
                            getContext(),
                            bounds.bottom,
                            1
                    ))
            );
        }

        if (digitSoundIds == null) {
            digitSoundIds = new ArrayList<>();
        }
        for (int soundId : digitSoundIds) {
            soundPool.unload(soundId);
        }
        digitSoundIds.clear();

        for (Bounds bounds : allDigits) {
            digitSoundIds.add(
                    (soundPool.load(
                            getContext(),
                            bounds.top,
                            1
                    ))
            );
        }
    }

    private void loadFixedSounds() {
        // Loaded once per pool, by startLoading. Rounds reload only the digit sounds.
        successSoundId = (soundPool.load(
                getContext(),
                R.raw.success_ding,
                1
        ));

        wrongSoundId = (soundPool.load(
                getContext(),
                R.raw.wrong_digit,
                1
        ));

        clickSoundId = (soundPool.load(
                getContext(),
                R.raw.pass,
                1
        ));

        finishSoundId = (soundPool.load(
                getContext(),
                R.raw.finished_game,
                1
        ));
    }

    private void startLoading() {
        // The progress is shown on the calling thread and hidden by message 0.
        showProgress(getContext().getString(R.string.animal_loading), false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DigitPresenter.this) {
                    // release() already ran: create no pool that nothing would free
                    if (handler == null) {
                        return;
                    }

                    // Arguments are 10 streams at most, the music stream and a quality of 5.
                    // loadSoundsAsync reuses this pool for every later round.
                    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

                    loadFixedSounds();

                    loadSoundIds();

                    // Message 0 is sent right after the load calls return. It hides the progress
                    // and plays the success sound.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private boolean isAllCleared() {
        // An empty list returns true.
        List<ImageView> imageViews = getView().getImageViews();
        for (ImageView imageView : imageViews) {
            if (imageView.getVisibility() == View.VISIBLE) {
                return false;
            }
        }

        return true;
    }

    private void playWrongSound() {
        if (soundPool != null && wrongSoundId != -1) {
            soundPool.play(
                    wrongSoundId,
                    1,
                    1,
                    1,
                    0,
                    1
            );
        }
    }

    private void playSuccessSound() {
        if (soundPool != null && successSoundId != -1) {
            successStreamId = soundPool.play(
                    successSoundId,
                    1,
                    1,
                    1,
                    0,
                    1
            );
        }
    }

    private void playClickSound() {
        if (soundPool != null && clickSoundId != -1) {
            soundPool.play(
                    clickSoundId,
                    1,
                    1,
                    1,
                    0,
                    1
            );
        }
    }

    private void playFinishSound() {
        stopFinishSound();
        stopSuccessSound();

        if (soundPool != null && finishSoundId != -1) {
            finishStreamId = soundPool.play(
                    finishSoundId,
                    1,
                    1,
                    1,
                    0,
                    1
            );
        }
    }

    private void loadSoundsAsync() {
        // Reloads only the round sounds into the existing pool. It holds the same lock as the
        // synchronized release.
        showProgress(getContext().getString(R.string.animal_loading), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DigitPresenter.this) {
                    // release() already ran: the pool and handler are gone
                    if (handler == null) {
                        return;
                    }
                    loadSoundIds();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void startRound() {
        // Clears the view, draws three new digits, shows them and reloads their sounds. The score
        // is kept.
        getView().clear();

        randomizeDigitIndexes();

        pickDigits();

        pickRandomDigits();

        getView().refreshItems(allDigits, selectedDigits);

        loadSoundsAsync();
    }

    private void showExitDialog() {
        // Share goes through the permission check. Cancel logs an event and finishes the activity.
        String message = buildSuccessMessage(score);

        final AlertDialog tipDialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getContext().getString(R.string.share), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ensureStoragePermission();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Analytics.onEvent(getContext(), "move_digit_quit");

                        ((Activity) getContext()).finish();
                    }
                }).create();

        tipDialog.show();
    }

    public void onTouch(View view, MotionEvent event) {
        // Events other than down, move and up, such as ACTION_CANCEL, do nothing.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                onDigitPressed(view);

                recordTouchPosition(event);

                // Runs after the press sound, and stores the position only on the first press.
                saveViewPosition(view, event);

                break;

            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen-based, so the delta stays correct while the view
                // itself moves.
                moveView(view, event.getRawX() - lastX, event.getRawY() - lastY);

                recordTouchPosition(event);

                break;

            case MotionEvent.ACTION_UP:
                onDigitReleased(view);

                break;
        }
    }

    @Override
    public synchronized void release() {
        // Runs while holding the same lock as the worker threads. Once handler is null they return
        // without touching the pool.
        super.release();

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void startGame() {
        // Must run before any round, because it starts the thread that creates soundPool, which
        // loadSoundsAsync relies on.
        randomizeDigitIndexes();

        pickDigits();

        pickRandomDigits();

        getView().refreshItems(allDigits, selectedDigits);

        startLoading();
    }

    public boolean checkScoreReached() {

        // True from 10 correct drops on, and the dialog shows each time this is checked past that
        // point.
        if (score > 9) {
            showExitDialog();
            return true;
        } else {

            return false;
        }
    }

    public void showHint() {
        showLongToast(getContext().getString(R.string.show_hint));
    }

    public void saveAndShare() {

        copyAdImage();
        // A failed share shows share_fail instead of propagating. The image copy above has already
        // run.
        try{
        shareScore();
        }catch (Exception e){
        e.printStackTrace();
            showShortToast(getContext().getString(R.string.share_fail));
        }
    }

    /**
     * Only index 0 is checked, but both entries are requested together.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
