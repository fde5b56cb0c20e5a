/*
 * Runs a four-slot whack-an-animal game. A background thread loads every SoundPool clip, then a
 * repeating 3-second timer posts to the main-thread handler, which pops a random animal image into
 * a random free slot. Each slot's AnimalViews holds an integer state that handler messages,
 * animation listeners and clicks move along: 0 free, 2 popping in, 3 hittable, 4 fading, 1 while a
 * miss effect shows on an empty slot, and 5 to 7 through smash, celebrate and fade-away after a
 * hit. Each finished hit advances currentIndex through 0 to 20, updates the counter text and plays
 * that index's clip. Loading must finish before the timer starts, and onDestroy releases the pool,
 * handler and timer.
 */
package com.liu.animal.sound.game;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.base.BaseFragment;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.model.AnimalViews;
import stats.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SoundGameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Counter shown in countText and key into soundIds; the wrap in onCelebrateEnd keeps it in
     * 0..20.
     */
    public int currentIndex = 0;
    private TextView countText;
    /**
     * Raw map from Integer index 0..20 to SoundPool sound ids, filled by loadSounds and read by
     * playCurrentSound with currentIndex.
     */
    private Map soundIds;
    private int welcomeSoundId;
    private int missSoundId;
    private int emptySoundId;
    private int hitSoundId;
    private int cheerSoundId;
    private int cheerSoundId2;
    private int cheerSoundId3;
    /**
     * Stream id of the last clip started, -1 until one plays; playSound and playCurrentSound stop
     * it before starting another, so only one clip sounds at a time.
     */
    private int playingStreamId = -1;
    private SoundPool soundPool;

    private Animation countAnimation;
    /**
     * Slot order comes from the bind calls in initView: index 0 holds the views with suffix 2,
     * index 1 suffix 4, index 2 suffix 3 and index 3 suffix 1; onClick maps containers back to
     * these indices.
     */
    private List<AnimalViews> items;
    /**
     * Both animations are shared by all slots and loaded lazily; each use replaces their single
     * listener, so the listener holds only the most recent slot index.
     */
    private Animation popInAnimation;
    private Animation fadeOutAnimation;
    private AnimationDrawable hitAnimationA;
    private AnimationDrawable hitAnimationB;
    private AnimationDrawable smashAnimation;
    private AnimationDrawable celebrateAnimation;
    private ScheduledExecutorService scheduler = null;
    /**
     * Set in onPause and cleared in onResume; the tick runnable reads it on the scheduler thread
     * to skip spawning while paused.
     */
    private boolean paused;
    /**
     * Dispatches on msg.what: 0 loading done, 1 timer tick, 2 fade out slot arg1, 3 end of a miss
     * effect, 4 smash done, 5 celebration done. onDestroy sets it to null, which the loader thread
     * checks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 先隐藏loading
                    ((BaseMvpActivity) getActivity()).hideLoading();
                    playSound(welcomeSoundId);
                    // 加载数据结束，开启定时器
                    startTimer();
                    break;
                case 1:
                    spawnAnimal();
                    break;
                case 4:
                    playCelebrate(msg);
                    break;
                case 5:
                    onCelebrateEnd(msg);
                    break;
                case 3:
                    AnimalViews item = (AnimalViews) msg.obj;
                    item.hitEffect.setVisibility(View.INVISIBLE);
                    // Returns a slot from the miss state to free so spawnAnimal can use it again.
                    if (item.state == 1) {
                        item.state = 0;
                    }
                    break;
                case 2:
                    // fadeOutItem must run first: it creates fadeOutAnimation on first use and
                    // points its listener at this slot, which frees the slot when the fade ends.
                    fadeOutItem(msg.arg1);
                    items.get(msg.arg1).animalView.clearAnimation();
                    items.get(msg.arg1).animalView.startAnimation(fadeOutAnimation);
                    setItemState(msg.arg1, 4);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_item_sound;
    }

    @Override
    protected void initView(View view) {
        countText = view.findViewById(R.id.countView);
        items = new ArrayList<>();
        bindSecondItem(view);
        bindFourthItem(view);
        bindThirdItem(view);
        bindFirstItem(view);
    }

    @Override
    protected void initData() {
        for (AnimalViews item : items) {
            item.container.setOnClickListener(this);
        }
    }

    @Override
    protected void initListener() {
        countText.setText("" + currentIndex);
        // 开始加载声音数据
        loadSoundsAsync();
    }

    private void bindFirstItem(View view) {
        AnimalViews item = new AnimalViews();
        item.animalView = view.findViewById(R.id.image1);
        item.container = view.findViewById(R.id.container1);
        item.celebrateEffect = view.findViewById(R.id.effect_celebrate1);
        item.hitEffect = view.findViewById(R.id.effect_hit_1);
        item.smashEffect = view.findViewById(R.id.effect_smash_1);
        items.add(item);
    }

    private void bindSecondItem(View view) {
        AnimalViews item = new AnimalViews();
        item.animalView = view.findViewById(R.id.image2);
        item.container = view.findViewById(R.id.container2);
        item.celebrateEffect = view.findViewById(R.id.effect_celebrate2);
        item.hitEffect = view.findViewById(R.id.effect_hit_2);
        item.smashEffect = view.findViewById(R.id.effect_smash_2);
        items.add(item);
    }

    private void bindThirdItem(View view) {
        AnimalViews item = new AnimalViews();
        item.animalView = view.findViewById(R.id.image3);
        item.container = view.findViewById(R.id.container3);
        item.celebrateEffect = view.findViewById(R.id.effect_celebrate3);
        item.hitEffect = view.findViewById(R.id.effect_hit_3);
        item.smashEffect = view.findViewById(R.id.effect_smash_3);
        items.add(item);
    }

    private void bindFourthItem(View view) {
        AnimalViews item = new AnimalViews();
        item.animalView = view.findViewById(R.id.image4);
        item.container = view.findViewById(R.id.container4);
        item.celebrateEffect = view.findViewById(R.id.effect_celebrate4);
        item.hitEffect = view.findViewById(R.id.effect_hit_4);
        item.smashEffect = view.findViewById(R.id.effect_smash_4);
        items.add(item);
    }

    public void loadSoundsAsync() {
        ((BaseMvpActivity) getActivity()).showLoading(getContext().getString(R.string.loading_string), false);
        // Loading runs off the main thread under the fragment's lock, the same one the
        // synchronized onDestroy takes, so release happens either before loading starts, seen here
        // as a null handler, or after it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (SoundGameFragment.this) {
                    // onDestroy has already released everything, so nothing is loaded.
                    if (handler == null) {
                        return;
                    }
                    loadSounds();
                    // Message 0 reaches the handler 200 ms later on the main thread, where the
                    // loading view is hidden, the welcome clip plays and the timer starts.
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // 判断点击
        AnimalViews clickedItem = null;
        // Container ids map to items indices by the binding order in initView, e.g. container1
        // goes to index 3, which holds the suffix-1 views.
        switch (v.getId()) {
            case R.id.container1:
                clickedItem = items.get(3);
                break;
            case R.id.container2:
                clickedItem = items.get(0);
                break;
            case R.id.container3:
                clickedItem = items.get(2);
                break;
            case R.id.container4:
                clickedItem = items.get(1);
                break;
            default:
                return;
        }
        if (clickedItem != null) {
            onItemClicked(clickedItem);
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // 资源释放回收
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Shuts down the tick scheduler so no further spawn ticks are posted.
        stopTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        onPauseHook();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    private void loadCountAnimation() {
        if (countAnimation == null) {
            countAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.count_text);
        }
    }

    /**
     * Runs on a scheduler thread, so it only posts message 1 and leaves all view work to the
     * handler; ticks that fire while paused are dropped, not queued.
     */
    private Runnable createTickRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                handler.sendEmptyMessage(1);
            }
        };
    }

    private void loadSounds() {
        // Allows up to 10 simultaneous streams on the music stream; each load returns the sound id
        // later passed to play.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        welcomeSoundId = soundPool.load(getContext(), R.raw.whack_a_mole_intro_sound, 1);
        hitSoundId = soundPool.load(getContext(), R.raw.correct, 1);
        missSoundId = soundPool.load(getContext(), R.raw.wrong, 1);
        emptySoundId = soundPool.load(getContext(), R.raw.domino_fall, 1);
        cheerSoundId = soundPool.load(getContext(), R.raw.whack_a_mole_kids_cheer_1, 1);
        cheerSoundId2 = soundPool.load(getContext(), R.raw.whack_a_mole_kids_cheer_3, 1);
        cheerSoundId3 = soundPool.load(getContext(), R.raw.whack_a_mole_kids_cheer_2, 1);
        soundIds = new HashMap();
        // Loads 21 clips, one per counter value 0..20, keyed by Integer index; this needs at least
        // 21 entries in AnimalData.SOUND_TOTAL and matches the wrap at 21 in onCelebrateEnd.
        for (int i = 0; i < 21; i++) {
            soundIds.put(i, soundPool.load(getContext(), AnimalData.SOUND_TOTAL[i], 1));
        }
    }

    private void playCurrentSound() {
        if (soundPool != null && playingStreamId != -1) {
            soundPool.stop(playingStreamId);
        }
        Object objSoundId = soundIds.get(currentIndex);
        // Only an Integer entry is played; an index with no entry plays nothing.
        if (objSoundId != null && objSoundId instanceof Integer) {
            if (soundPool != null) {
                playingStreamId = soundPool.play(((Integer) objSoundId).intValue(), 1f, 1f, 1, 0, 1f);
            }
        }
    }

    private void playSound(int soundId) {
        if (soundPool != null && playingStreamId != -1) {
            soundPool.stop(playingStreamId);
        }
        // A sound id of -1 is treated as no sound, and a pool already released by onDestroy makes
        // the call do nothing.
        if (soundPool != null && soundId != -1) {
            playingStreamId = soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    private void startTimer() {
        // Shutting down any earlier scheduler first keeps a single tick source even if startTimer
        // runs twice.
        stopTimer();
        scheduler = Executors.newScheduledThreadPool(2);
        Runnable counter = createTickRunnable();
        // The first tick fires at once, and each later tick fires 3000 ms after the previous one
        // finishes.
        scheduler.scheduleWithFixedDelay(counter, 0L, 3000L, TimeUnit.MILLISECONDS);
    }

    private void stopTimer() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void spawnAnimal() {
        int animalIndex = (int) (Math.random() * AnimalData.IMAGES.length);
        int animalImage = AnimalData.IMAGES[animalIndex];
        // 随机选择一个空闲的位置进行显示
        int slot = (int) (Math.random() * items.size());
        // With no slot in state 0 this tick shows nothing; otherwise it keeps drawing until it
        // hits a free slot.
        int freeSlots = 0;
        for (AnimalViews item : items) {
            if (item.state == 0) {
                freeSlots++;
            }
        }
        if (freeSlots == 0) {
            return;
        }
        while (items.get(slot).state != 0) {
            // 该位置不空闲，再进行随机选择
            slot = (int) (Math.random() * items.size());
        }
        // State 2 marks the slot busy during the pop-in so the next tick cannot pick it; popInItem
        // must come before startAnimation because it creates popInAnimation on first use.
        setItemState(slot, 2);
        popInItem(slot);
        items.get(slot).animalView.setImageResource(animalImage);
        // 播放弹出动画
        items.get(slot).animalView.clearAnimation();
        items.get(slot).animalView.startAnimation(popInAnimation);
        items.get(slot).animalView.setVisibility(View.VISIBLE);
    }

    private void playCelebrate(Message msg) {
        AnimalViews item = (AnimalViews) msg.obj;
        item.state = 6;
        item.smashEffect.setVisibility(View.INVISIBLE);
        buildCelebrateFrames();
        item.celebrateEffect.setImageDrawable(celebrateAnimation);
        celebrateAnimation.start();
        item.celebrateEffect.setVisibility(View.VISIBLE);
        Message obtain = new Message();
        obtain.what = 5;
        obtain.obj = item;
        // The delay is the frame count times the 83 ms frame time set in buildCelebrateFrames,
        // e.g. 12 frames give 996 ms, so message 5 arrives as the one-shot animation ends.
        handler.sendMessageDelayed(obtain, AnimalData.CELEBRATE_FRAMES.length * 83);
    }

    private void setItemState(int index, int state) {
        items.get(index).state = state;
    }

    /**
     * Attaches the listener that makes the slot hittable (state 3) when the pop-in ends and queues
     * message 2 to fade it out 700 ms later; a hit inside that window removes the queued message.
     */
    private void popInItem(final int index) {
        if (popInAnimation == null) {
            popInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_in);
        }
        popInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setItemState(index, 3);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = index;
                handler.sendMessageDelayed(msg, 700);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void buildCelebrateFrames() {
        // A new one-shot drawable per call, with each frame shown for 83 ms to match the delay
        // used in playCelebrate.
        celebrateAnimation = new AnimationDrawable();
        celebrateAnimation.setOneShot(true);
        for (int frame : AnimalData.CELEBRATE_FRAMES) {
            celebrateAnimation.addFrame(getResources().getDrawable(frame), 83);
        }
    }

    private void playHitAnimation(AnimalViews item) {
        item.state = 5;
        // Cancels the queued fade-out so the struck animal stays up through smash and celebration;
        // removeMessages(2) drops every queued message 2, whichever slot it names.
        handler.removeMessages(2);
        int hitSound = 0;
        // The second test draws a new random number, so the odds come to about 33% for the first
        // cheer, 0.67 × 0.66 ≈ 44% for the second and about 23% for the third.
        if (Math.random() < 0.33) {
            hitSound = cheerSoundId;
        } else if (Math.random() < 0.66) {
            hitSound = cheerSoundId2;
        } else {
            hitSound = cheerSoundId3;
        }
        playSound(hitSound);
        buildSmashFrames();
        item.smashEffect.setImageDrawable(smashAnimation);
        smashAnimation.start();
        item.smashEffect.setVisibility(View.VISIBLE);
        Message obtain = new Message();
        obtain.what = 4;
        obtain.obj = item;
        // Message 4 follows after the frame count times the 125 ms frame time from
        // buildSmashFrames, e.g. 8 frames give 1000 ms.
        handler.sendMessageDelayed(obtain, AnimalData.SMASH_FRAMES.length * 125);
    }

    private void onItemClicked(AnimalViews clickedItem) {
        // Clicks on a slot in any other state (popping in, fading, mid-hit or showing a miss
        // effect) are ignored.
        switch (clickedItem.state) {
            case 0:
                // 该位置为空，进行打空处理
                Analytics.onEvent(getActivity(), "interest_digit_empty_one_action");
                playEmptyAnimation(clickedItem);
                break;
            case 3:
                // 显示状态下才能击中
                Analytics.onEvent(getActivity(), "interest_digit_hit_one_action");
                playHitAnimation(clickedItem);
                break;
        }
    }

    private void buildSmashFrames() {
        smashAnimation = new AnimationDrawable();
        smashAnimation.setOneShot(true);
        for (int frame : AnimalData.SMASH_FRAMES) {
            smashAnimation.addFrame(getResources().getDrawable(frame), 125);
        }
    }

    private void playEmptyAnimation(AnimalViews item) {
        // State 1 stops the timer from spawning here until message 3 resets the slot.
        item.state = 1;
        int hitSound = 0;
        // The clips split the same way as the cheers: about 33%, 44% and 23%.
        if (Math.random() < 0.33) {
            hitSound = hitSoundId;
        } else if (Math.random() < 0.66) {
            hitSound = missSoundId;
        } else {
            hitSound = emptySoundId;
        }
        playSound(hitSound);
        if (Math.random() > 0.5) {
            hitAnimationA = new AnimationDrawable();
            hitAnimationA.setOneShot(true);
            for (int frame : AnimalData.HIT_FRAMES) {
                hitAnimationA.addFrame(getResources().getDrawable(frame), 30);
            }
            item.hitEffect.setImageDrawable(hitAnimationA);
            hitAnimationA.start();
        } else {
            hitAnimationB = new AnimationDrawable();
            hitAnimationB.setOneShot(true);
            for (int frame : AnimalData.HIT_FRAMES2) {
                hitAnimationB.addFrame(getResources().getDrawable(frame), 30);
            }
            item.hitEffect.setImageDrawable(hitAnimationB);
            hitAnimationB.start();
        }
        item.hitEffect.setVisibility(View.VISIBLE);
        Message obtain = new Message();
        obtain.what = 3;
        obtain.obj = item;
        // The delay uses the length of HIT_FRAMES at 30 ms per frame for both variants, e.g. 10
        // frames give 300 ms.
        handler.sendMessageDelayed(obtain, AnimalData.HIT_FRAMES.length * 30);
    }

    private void fadeOutItem(final int index) {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        }
        // 顶部隐藏动画监听
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Uses the index captured by the latest fadeOutItem call, since the animation and
                // its listener are shared.
                AnimalViews fadeOutItem = items.get(index);
                fadeOutItem.animalView.setVisibility(View.INVISIBLE);
                setItemState(index, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void onCelebrateEnd(Message msg) {
        final AnimalViews item = (AnimalViews) msg.obj;
        // State 7 keeps the slot busy and unclickable during the fade-away; the slot is freed only
        // when that animation ends.
        item.state = 7;
        item.celebrateEffect.setVisibility(View.INVISIBLE);
        // A fresh animation for each call, with a listener bound to this item, unlike the shared
        // fade-out used for animals that were not hit.
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_away);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                item.state = 0;
                item.animalView.setVisibility(View.INVISIBLE);
                // Advances and wraps the counter, e.g. 20 becomes 21 and resets to 0, then plays
                // the clip for the new index.
                currentIndex++;
                if (currentIndex == 21) {
                    currentIndex = 0;
                }
                countText.setText("" + currentIndex);
                loadCountAnimation();
                countText.clearAnimation();
                countText.startAnimation(countAnimation);
                playCurrentSound();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        item.animalView.clearAnimation();
        item.animalView.startAnimation(fadeOutAnimation);
    }

    private void onPauseHook() {
    }
}
