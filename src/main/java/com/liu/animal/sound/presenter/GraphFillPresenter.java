/*
 * Runs a drag-to-match round in which the player drags three animal cards onto three answer
 * targets. generateCards builds the cards and answerCards lists from the same three items, and the
 * view draws both. onTouch drives each drag: ACTION_DOWN stores the card's start position and
 * plays its sound, ACTION_MOVE moves the card, and ACTION_UP calls checkCardDrop, which either
 * hides a correctly placed card or snaps it back. Sounds load into a SoundPool on a background
 * thread, and a Handler bound to the creating thread's Looper then runs the start-sound and
 * next-round steps. release and the loader thread both lock the presenter, so a pool is never
 * created after release has run.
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
import com.liu.animal.sound.model.Size;
import com.liu.animal.sound.ui.anim.GalleryView;
import com.liu.animal.sound.util.DensityUtil;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.WxShareHelper;

import java.util.ArrayList;
import java.util.List;

import stats.Analytics;

/**
 * Drag-and-drop matching round. Each Size holds an animal item and its category,
 * which is also the index into soundIds. cards and answerCards hold the same three items in
 * separate random orders.
 */
public class GraphFillPresenter extends BasePresenter<GalleryView> {

    /**
     * Both permissions are requested together, but checkPermissionThenShare checks only the first
     * one.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * An index into cards matches the order of getView().getImageViews(), and an index into
     * answerCards matches the order of getSelectedViews(), as used by checkCardDrop.
     */
    private List<Size> cards, answerCards;

    // 上次 touch 坐标
    private float downX, downY;
    private SoundPool soundPool;
    /**
     * A sound ID of -1 means not loaded, and every play method skips it. matchCount is only ever
     * incremented, so it keeps growing across rounds.
     */
    private int successSoundId = -1, failSoundId = -1, timeoutSoundId = -1,
            winSoundId = -1, matchCount = 0;
    /**
     * Only these two streams are kept, so that playAnswerSound and playTimeoutSound can stop them
     * before playing over them.
     */
    private int successStreamId = -1, timeoutStreamId = -1;

    /**
     * Holds the sample IDs indexed by category 0 to 3, in the order loadCardSounds adds them.
     */
    private List<Integer> soundIds;

    /**
     * Message 0 arrives one second after the sounds are queued for loading. Message 1 arrives two
     * seconds after the last card of a round is matched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 0:
                    hideProgress();
                    playSuccessSound();
                    break;
                case 1:
                    startNextRound();
                    break;
            }
        }
    };

    /**
     * Maps a count to a one-decimal score between 0.8 and 99.8. Counts in range are multiplied by
     * 0.88 and raised by 50 when under 50, so 10 gives 8.8 and then "58.8", 60 gives "52.8", and
     * 99 gives "87.1". If formatting throws, the fixed string "58.8" is returned.
     */
    private String formatScore(int matchCount){
        if(matchCount < 1){
            return "0.8";
        }else if(matchCount > 99){
            return "99.8";
        }else{
            float score = matchCount * 0.88f;
            if(score < 50){
                score += 50;
            }
            if(score < 0.8f){
                score = 0.8f;
            }else if(score > 99.8f){
                score = 99.8f;
            }

            String scoreStr = "";
            try{
                scoreStr = String.format("%.1f", score);
            }catch (Exception e){
                e.printStackTrace();
                scoreStr = "58.8";
            }

            return scoreStr;
        }
    }

    /**
     * Builds the text as: share prefix, count, two fixed fragments, score, share suffix.
     * buildDialogMessage uses the same layout with the dialog prefix and suffix.
     */
    private String buildShareMessage(int matchCount){
        String score = formatScore(matchCount);
        StringBuilder builder = new StringBuilder();
        builder.append(getContext().getString(R.string.graph_fill_share))
                .append(matchCount)
                .append(getContext().getString(R.string.graph_fill_dialog_a))
                .append(getContext().getString(R.string.graph_fill_dialog_b))
                .append(score)
                .append(getContext().getString(R.string.graph_fill_share_c));

        return builder.toString();
    }

    private String buildDialogMessage(int matchCount){
        String score = formatScore(matchCount);
        StringBuilder builder = new StringBuilder();
        builder.append(getContext().getString(R.string.graph_fill_dialog))
                .append(matchCount)
                .append(getContext().getString(R.string.graph_fill_dialog_a))
                .append(getContext().getString(R.string.graph_fill_dialog_b))
                .append(score)
                .append(getContext().getString(R.string.graph_fill_dialog_c));

        return builder.toString();
    }

    /**
     * Picks the target closest to the dropped card. Because the comparison is strict, a tie keeps
     * the earlier index. getSelectedViews must not be empty, since get(0) is read first.
     */
    private void checkCardDrop(View view){
        Analytics.onEvent(getContext(), "graph_fill_one_action");
        List<Integer> distances = collectDistances(view);
        int nMinIndex = 0;
        int nMinDistance = distances.get(0);
        for(int i = 0; i < distances.size(); i++){
            if(distances.get(i) < nMinDistance){
                nMinDistance = distances.get(i);
                nMinIndex = i;
            }
        }

        // Both sides are squared values, so the card's top-left corner must land within about 70
        // dp of a target's top-left corner.
        if(nMinDistance <= 70 * 70){
            List<ImageView> imageViews = getView().getImageViews();
            // Finds the dragged card's position among the image views, which is its index into
            // cards. If no id matches, it falls back to 0.
            int indexInCards = 0;
            for(int i = 0; i < imageViews.size(); i++){
                if(view.getId() == imageViews.get(i).getId()){
                    indexInCards = i;
                    break;
                }
            }

            // Compares item values, not Size objects, because the two lists hold separate Size
            // instances.
            if(cards.get(indexInCards).item == answerCards.get(nMinIndex).item){
                matchCount++;
                restorePosition(view);
                view.setVisibility(View.GONE);

                // Reveals the answer at the matched target's index.
                getView().showPage(nMinIndex);

                // When no card is still visible, the win sound plays and startNextRound follows
                // two seconds later. Otherwise the matched target's category sound plays.
                if(allCardsHidden()){
                    playWinSound();
                    handler.sendEmptyMessageDelayed(1, 2000L);
                }else{
                    playAnswerSound(nMinIndex);
                }
            }else{
                // The card is near a target but the item differs, so it goes back to its start and
                // the alarm sound plays.
                restorePosition(view);
                playTimeoutSound();
            }
        }else{
            // The card is not near any target, so it goes back to its start and the fail sound
            // plays.
            restorePosition(view);
            playFailSound();
        }
    }

    /**
     * Looks up the touched card by view id and plays its category's sample. soundIds must already
     * be filled by the loader thread.
     */
    private void playCardSound(View view) {
        List<ImageView> imageViews = getView().getImageViews();
        int index = 0;
        for(int i = 0; i < imageViews.size(); i++){
            if(view.getId() == imageViews.get(i).getId()){
                index = i;
                break;
            }
        }
        int category = cards.get(index).category;
        int soundId = soundIds.get(category);
        if(soundPool != null){
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Returns one value per selected view, in that view's order, so the index of the minimum is
     * also an index into answerCards.
     */
    private List<Integer> collectDistances(View myView){
        List<Integer> distances = new ArrayList<>();
        float myX = myView.getX();
        float myY = myView.getY();
        for(View targetView : getView().getSelectedViews()){
            float targetX = targetView.getX();
            float targetY = targetView.getY();
            float offsetX = targetX - myX;
            float offsetY = targetY - myY;
            float distance = offsetX * offsetX + offsetY * offsetY;
            // A squared length scales with density twice, so it goes through px2dp twice.
            distances.add(DensityUtil.px2dp(DensityUtil.px2dp(distance)));
        }

        return distances;
    }

    /**
     * onTouch passes only the change since the last event, so each call adds one step to the
     * card's position.
     */
    private void moveView(View view, float offsetX, float offsetY) {
        view.setX(view.getX() + offsetX);
        view.setY(view.getY() + offsetY);
    }

    /**
     * Stops the tracked success and alarm streams so they don't overlap the answer sound. The size
     * check keeps an out-of-range index silent.
     */
    private void playAnswerSound(int index) {
        stopSuccessSound();
        stopTimeoutSound();
        int soundId = -1;
        if(answerCards != null && answerCards.size() > index){
            soundId = soundIds.get(answerCards.get(index).category);
        }
        if(soundPool != null && soundId != -1){
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Uses raw screen coordinates, which are not affected by the card moving under the finger.
     */
    private void saveTouch(MotionEvent event) {
        downX = event.getRawX();
        downY = event.getRawY();
    }

    /**
     * Writes "x_y" into the tag only when the tag is empty. This keeps the first position ever
     * recorded for the view, even after later drags.
     */
    private void saveOriginalPosition(View view, MotionEvent event) {
        if(TextUtils.isEmpty((String)view.getTag())){
            view.setTag(view.getX() + "_" + view.getY());
        }
    }

    /**
     * Parses the "x_y" tag written on ACTION_DOWN. The view must have gone through
     * saveOriginalPosition first.
     */
    private void restorePosition(View view) {
        String originalPosition = (String)view.getTag();
        String[] parts = originalPosition.split("_");
        float x = Float.parseFloat(parts[0]);
        float y = Float.parseFloat(parts[1]);
        view.setX(x);
        view.setY(y);
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. If it is missing, both permissions are requested
     * with request code 0 and no share starts from this call.
     */
    private void checkPermissionThenShare() {
        if(ContextCompat.checkSelfPermission(getContext(), PERMISSIONS[0])
                == PackageManager.PERMISSION_GRANTED){
            saveAndShare();
        }else{
            ActivityCompat.requestPermissions((Activity)getContext(), PERMISSIONS, 0);
        }
    }

    /**
     * 生成两组测查卡牌
     */
    private void generateCards() {
        // The lists are created once and then cleared, so each round reuses the same list objects
        // that were passed to refreshItems.
        if(cards == null){
            cards = new ArrayList<>();
        }
        if(answerCards == null){
            answerCards = new ArrayList<>();
        }
        cards.clear();
        answerCards.clear();

        // 分类序号即卡牌声音在 soundIds 中的位置
        int cardTypeIndex = (int)(Math.random() * 4);
        // Each case leaves out one of the four groups: 0 leaves out FIRST, 1 leaves out SECOND, 2
        // leaves out THIRD, and 3 leaves out FOURTH. The categories always follow FIRST=0,
        // SECOND=1, THIRD=2, FOURTH=3. The defaults 0 and 2 remain only where a case does not
        // overwrite them.
        int firstCategory = 0, secondCategory = 2, thirdCategory;
        int firstItem, secondItem, thirdItem;
        switch (cardTypeIndex){
            case 1:
                firstItem = AnimalData.FIRST_GROUP[(int)(Math.random() * AnimalData.FIRST_GROUP.length)];
                secondItem = AnimalData.THIRD_GROUP[(int)(Math.random() * AnimalData.THIRD_GROUP.length)];
                thirdItem = AnimalData.FOURTH_GROUP[(int)(Math.random() * AnimalData.FOURTH_GROUP.length)];
                thirdCategory = 3;
                break;
            case 2:
                firstItem = AnimalData.SECOND_GROUP[(int)(Math.random() * AnimalData.SECOND_GROUP.length)];
                secondItem = AnimalData.FIRST_GROUP[(int)(Math.random() * AnimalData.FIRST_GROUP.length)];
                thirdItem = AnimalData.FOURTH_GROUP[(int)(Math.random() * AnimalData.FOURTH_GROUP.length)];
                firstCategory = 1;
                secondCategory = 0;
                thirdCategory = 3;
                break;
            case 3:
                firstItem = AnimalData.SECOND_GROUP[(int)(Math.random() * AnimalData.SECOND_GROUP.length)];
                secondItem = AnimalData.FIRST_GROUP[(int)(Math.random() * AnimalData.FIRST_GROUP.length)];
                thirdItem = AnimalData.THIRD_GROUP[(int)(Math.random() * AnimalData.THIRD_GROUP.length)];
                firstCategory = 1;
                secondCategory = 0;
                thirdCategory = 2;
                break;
            default:
                firstItem = AnimalData.SECOND_GROUP[(int)(Math.random() * AnimalData.SECOND_GROUP.length)];
                secondItem = AnimalData.THIRD_GROUP[(int)(Math.random() * AnimalData.THIRD_GROUP.length)];
                thirdItem = AnimalData.FOURTH_GROUP[(int)(Math.random() * AnimalData.FOURTH_GROUP.length)];
                firstCategory = 1;
                thirdCategory = 3;
                break;
        }

        // Draws without replacement: an index in 0..2, then 0..1, then the only one left. This
        // gives one of the six orders at random.
        List<Size> sizes = new ArrayList<>();
        sizes.add(new Size(firstItem, firstCategory));
        sizes.add(new Size(secondItem, secondCategory));
        sizes.add(new Size(thirdItem, thirdCategory));
        int index = (int)(Math.random() * sizes.size());
        cards.add(sizes.get(index));
        sizes.remove(index);

        index = (int)(Math.random() * sizes.size());
        cards.add(sizes.get(index));
        sizes.remove(index);

        index = (int)(Math.random() * sizes.size());
        cards.add(sizes.get(index));

        // Rebuilds the three pairs as new objects and shuffles them independently, so the answer
        // order is unrelated to the card order.
        sizes.clear();
        sizes.add(new Size(firstItem, firstCategory));
        sizes.add(new Size(secondItem, secondCategory));
        sizes.add(new Size(thirdItem, thirdCategory));
        index = (int)(Math.random() * sizes.size());
        answerCards.add(sizes.get(index));
        sizes.remove(index);

        index = (int)(Math.random() * sizes.size());
        answerCards.add(sizes.get(index));
        sizes.remove(index);

        index = (int)(Math.random() * sizes.size());
        answerCards.add(sizes.get(index));
    }

    /**
     * Sends only text through WxShareHelper, built from the current matchCount.
     */
    private void shareGraph() {
        Analytics.onEvent(getContext(), "share_graph_fill");
        WxShareHelper.getInstance().shareText(buildShareMessage(matchCount));
    }

    /**
     * SoundPool.load returns an ID right away while decoding goes on. Playback waits for the
     * handler's one-second delay before the first playSuccessSound.
     */
    private void loadSounds() {
        successSoundId = soundPool.load(getContext(), R.raw.dong, 1);
        failSoundId = soundPool.load(getContext(), R.raw.da, 1);
        winSoundId = soundPool.load(getContext(), R.raw.pass, 1);
        timeoutSoundId = soundPool.load(getContext(), R.raw.alarm, 1);
    }

    /**
     * The order here fixes the mapping: list position equals category, from the first group to the
     * fourth.
     */
    private void loadCardSounds() {
        soundIds = new ArrayList<>();
        soundIds.add(soundPool.load(getContext(), R.raw.first_group_sound, 1));
        soundIds.add(soundPool.load(getContext(), R.raw.second_group_sound, 1));
        soundIds.add(soundPool.load(getContext(), R.raw.third_group_sound, 1));
        soundIds.add(soundPool.load(getContext(), R.raw.fourth_group_sound, 1));
    }

    /**
     * Creates the pool and loads the sounds off the UI thread. Message 0 then hides the progress
     * and plays the start sound.
     */
    private void initSoundPool() {
        showProgress(getContext().getString(R.string.initializing), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the same lock as the synchronized release, so release cannot run partway
                // through pool creation.
                synchronized (GraphFillPresenter.this) {
                    // release() already ran: create no pool that nothing would free
                    if(handler == null){
                        return;
                    }
                    // Allows at most 10 simultaneous streams on the music stream.
                    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                    loadSounds();
                    loadCardSounds();
                    handler.sendEmptyMessageDelayed(0, 1000L);
                }
            }
        }).start();
    }

    /**
     * Counts INVISIBLE and GONE as hidden. An empty list returns true.
     */
    private boolean allCardsHidden() {
        List<ImageView> imageViews = getView().getImageViews();
        for(ImageView imageView : imageViews){
            if(imageView.getVisibility() == View.VISIBLE){
                return false;
            }
        }

        return true;
    }


    private void playFailSound() {
        if(soundPool != null && failSoundId != -1){
            soundPool.play(failSoundId, 1, 1, 1, 0, 1);
        }
    }

    private void playSuccessSound() {
        if(soundPool != null && successSoundId != -1){
            successStreamId = soundPool.play(successSoundId, 1, 1, 1, 0, 1);
        }
    }

    private void playWinSound() {
        if(soundPool != null && winSoundId != -1){
            soundPool.play(winSoundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Stops any earlier alarm and success streams before starting, and keeps the new alarm stream
     * ID.
     */
    private void playTimeoutSound() {
        stopTimeoutSound();
        stopSuccessSound();
        if(soundPool != null && timeoutSoundId != -1){
            timeoutStreamId = soundPool.play(timeoutSoundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Clears the view, deals new cards into the same lists and redraws. matchCount carries over.
     */
    private void startNextRound() {
        getView().clear();
        generateCards();
        getView().refreshItems(cards, answerCards);
        playSuccessSound();
    }

    /**
     * getContext() must be an Activity, because the give-up button casts it and calls finish.
     */
    private void showExitDialog() {
        String message = buildDialogMessage(matchCount);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getContext().getString(R.string.share), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissionThenShare();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.give_up), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.onEvent(getContext(), "quit_graph_fill");
                        ((Activity)getContext()).finish();
                    }
                });

        dialog.create().show();
    }

    private void stopSuccessSound() {
        if(soundPool != null && successStreamId != -1){
            soundPool.stop(successStreamId);
        }
    }

    private void stopTimeoutSound() {
        if(soundPool != null && timeoutStreamId != -1){
            soundPool.stop(timeoutStreamId);
        }
    }

    /**
     * Copies the bundled ad.jpg asset to the external files directory before sharing.
     */
    private void saveAdImage() {
        String adPath = FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg";
        FileUtil.copyAssetToFile(getContext(), "ad.jpg", adPath);
    }

    /**
     * If release runs first, it nulls the handler so the loader thread returns without creating a
     * pool. If the loader ran first, the pool it made is released here. Pending messages are
     * dropped.
     */
    @Override
    public synchronized void release() {
        super.release();

        if(soundPool != null){
            soundPool.release();
            soundPool = null;
        }

        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Deals and draws the first round at once, while the sounds load in the background.
     */
    public void startGame() {
        generateCards();
        getView().refreshItems(cards, answerCards);
        initSoundPool();
    }

    /**
     * Returns true only after more than nine matches, after showing the score dialog. Otherwise it
     * returns false so the caller's default back handling runs.
     */
    public boolean handleBackPress() {
        if(matchCount > 9){
            showExitDialog();
            return true;
        }

        return false;
    }

    public void showWarning() {
        showLongToast(getContext().getString(R.string.move_to_view));
    }

    /**
     * Public so it can be called again once permission is granted. Only errors thrown while
     * sharing become a toast.
     */
    public void saveAndShare() {
        saveAdImage();

        try{
            shareGraph();
        }catch (Exception e){
            e.printStackTrace();
            showShortToast(getContext().getString(R.string.share_failed));
        }
    }

    /**
     * Actions other than down, move and up, such as cancel, are ignored.
     */
    public void onTouch(View target, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX();
                float newY = event.getRawY();
                float offsetX = newX - downX;
                float offsetY = newY - downY;
                moveView(target, offsetX, offsetY);
                saveTouch(event);
                break;
            case MotionEvent.ACTION_DOWN:
                saveTouch(event);
                // 记录卡牌的原始位置
                saveOriginalPosition(target, event);
                // 播放卡牌声音
                playCardSound(target);
                break;
            case MotionEvent.ACTION_UP:
                checkCardDrop(target);
                break;
        }
    }
}
