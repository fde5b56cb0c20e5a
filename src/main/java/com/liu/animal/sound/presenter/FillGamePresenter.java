/*
 * Drives a matching round in which three distinct animals appear as draggable views and, in
 * shuffled order, as drop slots. onTouch moves a view with the finger, and on release handleDrop
 * picks the nearest slot. A correct match hides the view and plays that slot's sound; once no view
 * is visible, the handler starts a new round two seconds later. Sounds load on worker threads
 * synchronized on the presenter, the same monitor as release, which frees the pool and nulls the
 * handler so late loaders stop. After more than nine matches, isGameOver shows a dialog that can
 * save an image and share a score text.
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
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.ui.anim.ImageListView;
import com.liu.animal.sound.util.DensityUtil;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.WxShareHelper;
import stats.Analytics;

import java.util.ArrayList;
import java.util.List;

public class FillGamePresenter extends BasePresenter<ImageListView> {

    /**
     * Both are requested together, but checkPermissionAndSave tests only the first.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Three distinct indexes into the AnimalData arrays for the current round.
     */
    private int firstIndex;
    private int secondIndex;
    private int thirdIndex;
    /**
     * Raw screen coordinates of the last touch event, so each move applies only the change since
     * the previous event.
     */
    private float lastTouchX;
    private float lastTouchY;
    private SoundPool soundPool;
    /**
     * Pool ids of this round's animal sounds, in choices order, so position i plays the animal in
     * slot i.
     */
    private List<Integer> choiceSoundIds;
    private int successSoundId = -1;
    private int failSoundId = -1;
    private int dropSoundId = -1;
    private int finishSoundId = -1;
    /**
     * Streams are kept so later feedback can stop them before starting another sound.
     */
    private int successStreamId = -1;
    private int dropStreamId = -1;
    private List<PatternConfig> allItems;
    private List<PatternConfig> choices;
    /**
     * Correct drops across all rounds; the shown code only increments it.
     */
    private int matchedCount = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // Sent by a loader once the pool has been filled; it clears the progress and plays
                // the success sound.
                case 0: {
                    hideProgress();
                    // 播放音频
                    playSuccessSound();
                    break;
                }
                case 1: {
                    // Sent two seconds after every view in a round has been matched.
                    startNewRound();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The order matters: items need the indexes, choices need the items, and the view refresh
     * needs both.
     */
    public void startGame() {
        // 获取随机下标
        pickRandomIndices();
        // 创建三个游戏选项
        createItems();
        // 随机排列选项
        pickChoices();
        // 刷新界面控件
        getView().refreshItems(allItems, choices);
        // 加载音频
        loadAllSounds();
    }

    public boolean isGameOver() {
        // More than 9 means ten matches.
        if (matchedCount > 9) {
            // 说明凑齐了10只
            showQuitDialog();
            return true;
        }
        return false;
    }

    public void showTip() {
        showLongToast(getContext().getString(R.string.tip_fill));
    }

    public void shareWork() {
        // The copy runs outside the try, so only failures during sharing show the toast.
        saveAdImage();
        try {
            shareResult();
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getContext().getString(R.string.text_share_fail));
        }
    }

    /**
     * 随机三个选择
     */
    private void pickChoices() {
        if (choices == null) {
            choices = new ArrayList<>();
        }
        choices.clear();
        int index = 0;
        int index1 = 1;
        int index2 = 2;
        // random picks which item comes first and exchange sets the order of the other two, which
        // covers all six orders. For example, random 1 and exchange 1 give items 1, 2, 0.
        int random = (int) (Math.random() * 3);
        int exchange = (int) (Math.random() * 2);
        if (random == 0) {
            index = 0;
            if (exchange == 0) {
                index1 = 1;
                index2 = 2;
            } else {
                index1 = 2;
                index2 = 1;
            }
        } else if (random == 1) {
            index = 1;
            if (exchange == 0) {
                index1 = 0;
                index2 = 2;
            } else {
                index1 = 2;
                index2 = 0;
            }
        } else {
            index = 2;
            if (exchange == 0) {
                index1 = 0;
                index2 = 1;
            } else {
                index1 = 1;
                index2 = 0;
            }
        }
        // choices holds the same objects as allItems, and handleDrop relies on this when it
        // compares them by reference.
        choices.add(allItems.get(index));
        choices.add(allItems.get(index1));
        choices.add(allItems.get(index2));
    }

    private void createItems() {
        if (allItems == null) {
            allItems = new ArrayList<>();
        }
        allItems.clear();
        addItem(firstIndex);
        addItem(secondIndex);
        addItem(thirdIndex);
    }

    private void checkPermissionAndSave() {
        if (ContextCompat.checkSelfPermission(getContext(), PERMISSIONS[0])
                != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 0, and the grant result is handled outside this class; shareWork
            // runs here only when permission is already granted.
            ActivityCompat.requestPermissions((Activity) getContext(), PERMISSIONS, 0);
        } else {
            shareWork();
        }
    }

    /**
     * 随机创建三个互不相同的索引
     */
    private void pickRandomIndices() {
        // Each loop redraws until its index differs from the earlier ones. ANIMAL_SOUNDS needs at
        // least three entries, or the second loop never ends.
        firstIndex = (int) (Math.random() * AnimalData.ANIMAL_SOUNDS.length);
        while (true) {
            int temp = (int) (Math.random() * AnimalData.ANIMAL_SOUNDS.length);
            if (temp != firstIndex) {
                secondIndex = temp;
                break;
            }
        }
        while (true) {
            int temp = (int) (Math.random() * AnimalData.ANIMAL_SOUNDS.length);
            if (temp != secondIndex && temp != firstIndex) {
                thirdIndex = temp;
                break;
            }
        }
    }

    /**
     * 保存图片
     */
    private void saveAdImage() {
        FileUtil.copyAssetToFile(getContext(), "ad.jpg",
                FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg");
    }

    /**
     * 创建一个动物选项
     *
     * @param index 动物索引
     */
    private void addItem(int index) {
        PatternConfig item = new PatternConfig();
        item.imageIds = new ArrayList<>();
        item.imageIds.add(AnimalData.ANIMAL_IMAGES[index]);
        item.imageIds.add(AnimalData.ANIMAL_IMAGES_ALT[index]);
        // The animal's sound id goes into rows and its effect into columns; loadChoiceSounds loads
        // from rows.
        item.rows = AnimalData.ANIMAL_SOUNDS[index];
        item.columns = AnimalData.ANIMAL_EFFECTS[index];
        item.title = AnimalData.ANIMAL_TITLES[index];
        allItems.add(item);
    }

    /**
     * 撤回原来的位置
     *
     * @param view 视图
     */
    private void restorePosition(View view) {
        // The tag is the "x_y" string that saveOriginalPosition stored on the first press. A view
        // without that tag, or with a non-String tag, fails here.
        String[] array = ((String) view.getTag()).split("_");
        float x = Float.parseFloat(array[0]);
        float y = Float.parseFloat(array[1]);
        view.setX(x);
        view.setY(y);
    }

    /**
     * 记录点击事件
     *
     * @param event 点击事件
     */
    private void recordTouch(MotionEvent event) {
        lastTouchX = event.getRawX();
        lastTouchY = event.getRawY();
    }

    /**
     * 处理松手时的放置
     *
     * @param view 被拖动的视图
     */
    private void handleDrop(View view) {
        Analytics.onEvent(getContext(), "animal_fill_one_action");
        List<Integer> arr = computeDistances(view);
        // Finds the nearest slot by linear search, and ties keep the earlier slot. The 4900 limit
        // is 70 squared, so a drop counts when the view's corner lies within 70 of that slot, in
        // the units computeDistances returns.
        int nearestIndex = 0;
        int min = arr.get(0);
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i) < min) {
                nearestIndex = i;
                min = arr.get(i);
            }
        }
        // 距离足够近即认为是重合的
        if (min <= 4900) {
            // 找到是哪一个view
            int draggedIndex = 0;
            List<ImageView> views = getView().getImageViews();
            for (int i = 0; i < views.size(); i++) {
                // The dragged view's position in getImageViews() is found by id. draggedIndex stays 0
                // if no id matches.
                if (view.getId() == views.get(i).getId()) {
                    draggedIndex = i;
                    break;
                }
            }
            // Reference equality holds only when the dragged view's item is the object placed in
            // that slot. This relies on getImageViews() listing the views in allItems order.
            if (allItems.get(draggedIndex) == choices.get(nearestIndex)) {
                matchedCount++;
                // 回归原来的位置，做隐藏处理
                restorePosition(view);
                // 隐藏掉当前的视图
                view.setVisibility(View.GONE);
                getView().showPage(nearestIndex);
                getView().addItem(nearestIndex, choices.get(nearestIndex));
                // A round ends when every draggable view has been hidden.
                if (allFound()) {
                    playFinishSound();
                    // 2秒后开始新一轮
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    playChoiceSound(nearestIndex);
                }
            } else {
                // 撤回原来的位置进行播放
                restorePosition(view);
                playErrorFeedback();
            }
        } else {
            restorePosition(view);
            playFailSound();
        }
    }

    /**
     * 所有的结束啦
     */
    private boolean allFound() {
        // Visibility is the round's state: any visible view means work is left, and an empty list
        // counts as finished.
        List<ImageView> views = getView().getImageViews();
        boolean allFound = true;
        for (ImageView view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                allFound = false;
                break;
            }
        }
        return allFound;
    }

    /**
     * 移动视图特定坐标
     *
     * @param view 视图
     * @param tx   x方向移动距离
     * @param ty   y方向移动距离
     */
    private void moveView(View view, float tx, float ty) {
        // Shifts the view's on-screen position by the finger's movement.
        view.setX(view.getX() + tx);
        view.setY(view.getY() + ty);
    }

    /**
     * 播放失败声音，提醒拖动到合适位置
     */
    private void playFailSound() {
        if (soundPool != null && failSoundId != -1) {
            soundPool.play(failSoundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * 播放拖动成功却不正确的提示
     */
    private void playErrorFeedback() {
        // Stops any running feedback first so the drop sound does not overlap it.
        stopDropSound();
        stopSuccessSound();
        if (soundPool != null && dropSoundId != -1) {
            dropStreamId = soundPool.play(dropSoundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * 播放成功的音频
     */
    private void playSuccessSound() {
        if (soundPool != null && successSoundId != -1) {
            successStreamId = soundPool.play(successSoundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * 结束音频
     */
    private void playFinishSound() {
        if (soundPool != null && finishSoundId != -1) {
            soundPool.play(finishSoundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * 停止播放
     */
    private void stopSuccessSound() {
        if (soundPool != null && successStreamId != -1) {
            soundPool.stop(successStreamId);
        }
    }

    /**
     * 停止播放
     */
    private void stopDropSound() {
        if (soundPool != null && dropStreamId != -1) {
            soundPool.stop(dropStreamId);
        }
    }

    /**
     * 播放选择的音频
     *
     * @param index 选项索引
     */
    private void playChoiceSound(int index) {
        stopSuccessSound();
        stopDropSound();
        int soundId = -1;
        // Skips playback when ids are not loaded yet or the index is past the list.
        if (choiceSoundIds != null && choiceSoundIds.size() > index) {
            soundId = choiceSoundIds.get(index);
        }
        if (soundPool != null && soundId != -1) {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * 根据积分返回0-99之间的分数
     *
     * @param count 个数
     */
    private String formatScore(int count) {
        // Outside 1..99 the answer is fixed. Inside that range the score is 0.88 per item, raised
        // by 50 while it is under 50. For example, count 10 gives 8.8 and then 58.8, while count
        // 60 gives 52.8, which is kept as is.
        if (count < 1) {
            return "0.8";
        }
        if (count > 99) {
            return "99.8";
        }
        float score = 0.88f * count;
        if (score < 50) {
            score = score + 50;
        }
        if (score < 0.8f) {
            score = 0.8f;
        } else if (score > 99.8f) {
            score = 99.8f;
        }
        String result = "";
        try {
            // Formats to one decimal place; if formatting throws, "58.8" is returned.
            result = String.format("%.1f", score);
        } catch (Exception e) {
            e.printStackTrace();
            result = "58.8";
        }
        return result;
    }

    /**
     * 新一轮游戏
     */
    private void startNewRound() {
        // Clears the previous round's view state, then repeats startGame's steps. Only choice
        // sounds are reloaded, since the effect sounds stay in the pool.
        getView().clear();
        // 获取随机下标
        pickRandomIndices();
        // 创建三个游戏选项
        createItems();
        // 随机排列选项
        pickChoices();
        // 刷新界面控件
        getView().refreshItems(allItems, choices);
        loadChoiceSoundsAsync();
    }

    /**
     * 创建结束游戏对话框
     */
    private void showQuitDialog() {
        String message = buildSuccessMessage(matchedCount);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog dialog = builder.setMessage(message)
                .setPositiveButton(getContext().getString(R.string.text_share_and_save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saving and sharing happen only once storage permission is held.
                                checkPermissionAndSave();
                            }
                        }).setNegativeButton(getContext().getString(R.string.no_thanks),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.onEvent(getContext(), "quit_animal_fill");
                                ((Activity) getContext()).finish();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * 返回本次结束的提示信息
     *
     * @param count 本次巩固的个数
     * @return 返回成功的提示信息
     */
    private String buildSuccessMessage(int count) {
        String score = formatScore(count);
        StringBuilder builder = new StringBuilder()
                .append(getContext().getString(R.string.text_meet_mine_hero))
                .append(count)
                .append(getContext().getString(R.string.text_only))
                .append(getContext().getString(R.string.text_today_rank))
                .append(score)
                .append(getContext().getString(R.string.text_very_powerful));
        return builder.toString();
    }

    /**
     * 返回分享信息
     *
     * @param count 本次巩固的个数
     * @return 返回分享的文字
     */
    private String buildFailMessage(int count) {
        String score = formatScore(count);
        StringBuilder builder = new StringBuilder()
                .append(getContext().getString(R.string.text_anzhi_mine_hero))
                .append(count)
                .append(getContext().getString(R.string.text_only))
                .append(getContext().getString(R.string.text_today_rank))
                .append(score)
                .append(getContext().getString(R.string.text_stop_looking));
        return builder.toString();
    }

    /**
     * 分享结果
     */
    private void shareResult() {
        Analytics.onEvent(getContext(), "share_animal_fill");
        WxShareHelper.getInstance().shareText(buildFailMessage(matchedCount));
    }

    /**
     * 加载音频
     */
    private void loadChoiceSounds() {
        if (choiceSoundIds == null) {
            choiceSoundIds = new ArrayList<>();
        }
        // 卸载上一轮的音频
        for (int soundId : choiceSoundIds) {
            soundPool.unload(soundId);
        }
        choiceSoundIds.clear();
        for (PatternConfig config : choices) {
            // Loaded in choices order so choiceSoundIds lines up with the slots.
            choiceSoundIds.add(soundPool.load(getContext(), config.rows, 1));
        }
    }

    /**
     * 加载特效声音
     */
    private void loadEffectSounds() {
        successSoundId = soundPool.load(getContext(), R.raw.success, 1);
        failSoundId = soundPool.load(getContext(), R.raw.fail, 1);
        finishSoundId = soundPool.load(getContext(), R.raw.finish, 1);
        dropSoundId = soundPool.load(getContext(), R.raw.drop_on, 1);
    }

    /**
     * 异步加载所有声音
     */
    private void loadAllSounds() {
        // The indicator stays up until message 0 reaches the handler.
        showProgress(getContext().getString(R.string.text_loading), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FillGamePresenter.this) {
                    // release() already ran: create no pool that nothing would free
                    if (handler == null) {
                        return;
                    }
                    // Built here under the monitor, so release either sees the pool and frees it,
                    // or runs first and stops this thread at the null check.
                    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                    loadEffectSounds();
                    loadChoiceSounds();
                    // 回到主线程播放
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }).start();
    }

    /**
     * 异步加载选择的音频
     */
    private void loadChoiceSoundsAsync() {
        showProgress(getContext().getString(R.string.text_loading), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FillGamePresenter.this) {
                    // release() already ran: the pool and handler are gone
                    if (handler == null) {
                        return;
                    }
                    loadChoiceSounds();
                    // 回到主线程播放
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @Override
    public synchronized void release() {
        super.release();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // The loader threads check for this null handler.
            handler = null;
        }
    }

    public void onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // ACTION_CANCEL and other actions fall through to default, which leaves the view where it
        // was moved.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Records the starting point for the first move delta.
                recordTouch(event);
                saveOriginalPosition(view, event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves by the raw change since the last event, then records this event as the new
                // reference point.
                moveView(view, event.getRawX() - lastTouchX, event.getRawY() - lastTouchY);
                recordTouch(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                handleDrop(view);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 保存原来的坐标位置为tag
     *
     * @param view  视图
     * @param event 点击事件
     */
    private void saveOriginalPosition(View view, MotionEvent event) {
        // Only the first press stores a position, so later drags always restore the view to its
        // original spot.
        if (TextUtils.isEmpty((String) view.getTag())) {
            view.setTag(view.getX() + "_" + view.getY());
        }
    }

    /**
     * 计算出当前位置到各个放置位置的距离
     *
     * @param view 被拖动的视图
     */
    private List<Integer> computeDistances(View view) {
        // Holds one entry per slot in getSelectedViews() order, which handleDrop treats as choices
        // order.
        List<Integer> arr = new ArrayList<>();
        float currentX = view.getX();
        float currentY = view.getY();
        List<View> positions = getView().getSelectedViews();
        for (View posView : positions) {
            float posX = posView.getX();
            float posY = posView.getY();
            // Squared distance between the top-left corners of the dragged view and each slot.
            // Example: dx 30 and dy 40 give 2500 before px2dp, which runs twice since a squared
            // length scales with density squared.
            arr.add(DensityUtil.px2dp(DensityUtil.px2dp((posX - currentX) * (posX - currentX) + (posY - currentY) * (posY - currentY))));
        }
        return arr;
    }
}
