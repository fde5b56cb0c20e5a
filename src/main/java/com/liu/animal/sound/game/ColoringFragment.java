/*
 * Runs a colouring game: six pens each pick a palette colour and a sound, and four picture views
 * can be coloured with the selected pen. initListener tints the pens, deals four random animal
 * patterns and starts a background thread that loads all sounds into a SoundPool. Message 0
 * follows the load, hiding the loading state and selecting pen 0. Once every picture is coloured,
 * message 1 deals a new round a second later. onDestroy and the loader thread synchronize on the
 * fragment, so the pool is never released while it is still loading.
 */
package com.liu.animal.sound.game;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.liu.animal.sound.R;
import com.liu.animal.sound.base.BaseFragment;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.view.HewImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stats.Analytics;

public class ColoringFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 表示笔的ImageView集合
     */
    private List<HewImageView> penViews;

    /**
     * 表示可以用于填色的图片集合
     */
    private List<HewImageView> colorViews;

    /**
     * 调色板
     */
    private int[] palette = new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE};

    /**
     * 当前选中的笔
     */
    private int selectedPen = -1;
    /**
     * 正在播放的音频id
     */
    private int playingStreamId = -1;
    /**
     * Time of the last accepted fill click, used to ignore clicks that come less than 1000 ms
     * later.
     */
    private long lastClickTime;
    private SoundPool soundPool;
    /**
     * Maps a pen or sound index to the id returned by SoundPool.load; filled on the loader thread.
     */
    private Map soundIds;
    /**
     * One pattern per colour view, matched by index; rebuilt by resetColorViews.
     */
    private List<PatternConfig> patterns;
    /**
     * Message 0 is sent from the loader thread after loading; message 1 is sent after the last
     * picture is coloured.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    ((BaseMvpActivity) getActivity()).hideLoading();
                    selectFirstPen();
                }
                break;

                case 1: {
                    resetColorViews();
                }
                break;
            }
        }
    };

    /**
     * 为涂色区域创建点击事件
     */
    private View.OnClickListener createColorClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                // Only accepted clicks move lastClickTime: clicks at 0, 600 and 1200 ms give
                // accepted, ignored (600 < 1000), accepted (1200 − 0 ≥ 1000).
                if (currentTimeMillis - lastClickTime < 1000) {
                    return;
                }
                Analytics.onEvent(getActivity(), "fill_color_animal_one_action");
                lastClickTime = currentTimeMillis;

                playSound(selectedPen);
                // selectedPen indexes palette here, so a pen has to be selected before a picture
                // is filled.
                colorViews.get(index).setColorFilter(palette[selectedPen]);
                fillPattern(colorViews.get(index), patterns.get(index));
                // The tag is the per-view coloured flag; resetColorViews sets it back to a
                // different value.
                colorViews.get(index).setTag("TAG_COLORED");
                boolean allColored = true;
                for (int i = 0; i < colorViews.size(); i++) {
                    // equals is called on the constant, so a view with no tag counts as uncoloured
                    // instead of throwing.
                    if (!"TAG_COLORED".equals(colorViews.get(i).getTag())) {
                        allColored = false;
                        break;
                    }
                }
                if (allColored) {
                    // The one-second delay keeps the finished picture visible before
                    // resetColorViews deals a new round.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        };
    }

    private void fillPattern(HewImageView imageView, PatternConfig pattern) {
        List<Integer> imageIds = pattern.imageIds;
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);
        // Each id becomes a 300 ms frame; with the two ids from addRandomPattern the loop cycles
        // every 600 ms.
        for (int i : imageIds) {
            animationDrawable.addFrame(getResources().getDrawable(i), 300);
        }
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    /**
     * 为笔创建点击事件
     */
    private View.OnClickListener createPenClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.onEvent(getActivity(), "fill_color_pen_one_action");

                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.toolbar_item_show);
                penViews.get(index).startAnimation(animation);

                // Re-clicking the selected pen only replays its show animation; choosing a
                // different pen also plays the hide animation on the old one.
                if (selectedPen != -1 && selectedPen != index) {
                    Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.toolbar_item_hide);
                    penViews.get(selectedPen).startAnimation(animation2);
                }
                selectedPen = index;

                playSound(index);
            }
        };
    }

    private void initColorViews(View rootView) {
        colorViews = new ArrayList<>();
        // The order here sets each view's index into patterns and the fill listeners.
        colorViews.add(rootView.findViewById(R.id.iv_upper_left_duck));
        colorViews.add(rootView.findViewById(R.id.iv_upper_right_duck));
        colorViews.add(rootView.findViewById(R.id.iv_lower_left_duck));
        colorViews.add(rootView.findViewById(R.id.iv_lower_right_duck));
    }

    private void playSound(int index) {
        // Stopping the previous stream first means at most one pen or fill sound plays at a time.
        if (soundPool != null && playingStreamId != -1) {
            soundPool.stop(playingStreamId);
        }
        // An index with no loaded sound, such as -1 before any pen is chosen, gets null and plays
        // nothing.
        Object soundId = soundIds.get(index);
        if (soundId != null && soundId instanceof Integer) {
            if (soundPool != null) {
                // Volume 1 on both channels, priority 1, no loop and normal rate; the returned
                // stream id is kept so the next call can stop it.
                playingStreamId = soundPool.play((Integer) soundId, 1, 1, 1, 0, 1);
            }
        }
    }

    private void initPenViews(View rootView) {
        penViews = new ArrayList<>();
        // Order must match palette (red, yellow, green, blue, black, white), because pen i is
        // tinted and fills with palette[i].
        penViews.add(rootView.findViewById(R.id.iv_pen_red));
        penViews.add(rootView.findViewById(R.id.iv_pen_yellow));
        penViews.add(rootView.findViewById(R.id.iv_pen_green));
        penViews.add(rootView.findViewById(R.id.iv_pen_blue));
        penViews.add(rootView.findViewById(R.id.iv_pen_black));
        penViews.add(rootView.findViewById(R.id.iv_pen_white));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_fill_color_layout;
    }

    @Override
    protected void initView(View rootView) {
        initPenViews(rootView);
        initColorViews(rootView);
    }

    @Override
    protected void initData() {
        // Each listener captures its index, which ties a pen to palette[i] and soundIds key i.
        int size = penViews.size();
        for (int i = 0; i < size; i++) {
            penViews.get(i).setOnClickListener(createPenClickListener(i));
        }

        for (int i = 0; i < colorViews.size(); i++) {
            colorViews.get(i).setOnClickListener(createColorClickListener(i));
        }
    }

    @Override
    protected void initListener() {
        for (int i = 0; i < penViews.size(); i++) {
            // Tints pen i with palette[i]; this relies on initView having filled penViews.
            penViews.get(i).setColorFilter(palette[i]);
        }
        resetColorViews();
        loadSounds();
    }

    private void addRandomPattern() {
        // Math.random() is below 1, so the index ranges from 0 to length − 1; for length 10, 0.73
        // gives 7. The same index reads both image arrays, and duplicates across the four patterns
        // can occur.
        int index = (int) (Math.random() * AnimalData.animalNames.length);
        PatternConfig pattern = new PatternConfig();
        pattern.imageIds = new ArrayList<>();
        pattern.imageIds.add(AnimalData.firstImageIds[index]);
        pattern.imageIds.add(AnimalData.secondImageIds[index]);
        patterns.add(pattern);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Same as clicking pen 0, minus the analytics event and the hide animation, because no pen was
     * selected before.
     */
    private void selectFirstPen() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.toolbar_item_show);
        penViews.get(0).startAnimation(animation);

        selectedPen = 0;
        playSound(0);
    }

    private void loadSounds() {
        ((BaseMvpActivity) getActivity()).showLoading(getContext().getString(R.string.sounds_loading), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shares the fragment's monitor with the synchronized onDestroy, so loading and
                // release never overlap.
                synchronized (ColoringFragment.this) {
                    // onDestroy has already released everything, so nothing is loaded.
                    if (handler == null) {
                        return;
                    }
                    // At most 10 simultaneous streams on the music stream; sound i is keyed by its
                    // index in soundResIds.
                    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                    soundIds = new HashMap();
                    for (int i = 0; i < AnimalData.soundResIds.length; i++) {
                        int soundId = soundPool.load(getContext(), AnimalData.soundResIds[i], 1);
                        soundIds.put(i, soundId);
                    }
                    // The 500 ms delay gives the pool time before the loading state is hidden and
                    // pen 0 plays its sound.
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }).start();
    }

    private void resetColorViews() {
        if (patterns == null) {
            patterns = new ArrayList<>();
        }
        patterns.clear();
        // Four patterns, one for each colour view; the view loop below reads patterns.get(i) by
        // the same index.
        for (int i = 0; i < 4; i++) {
            addRandomPattern();
        }
        for (int i = 0; i < colorViews.size(); i++) {
            // Each picture starts on its first frame with a grey filter and a tag other than
            // TAG_COLORED, so it counts as uncoloured.
            colorViews.get(i).setImageResource(patterns.get(i).imageIds.get(0));
            colorViews.get(i).setColorFilter(Color.GRAY);
            colorViews.get(i).setTag("TAG_COLORING");
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            // After release the field is nulled, so playSound skips any later playback.
            soundPool.release();
            soundPool = null;
        }
        if (handler != null) {
            // Drops a pending message so it can't reach getActivity() after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
