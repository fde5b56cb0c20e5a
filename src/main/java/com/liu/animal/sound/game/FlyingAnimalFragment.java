/*
 * Runs a counting game in which three animal views fly across a container in endless loops, and a
 * tap sends one up toward a picture frame. Each slot index from 0 to 2 ties together one view, its
 * current animal in animalIndexes, its looping move animator and its tap animator. randomizeAnimal
 * picks an animal and posts a fly run, and the end of that run calls randomizeAnimal again. A tap
 * cancels the loop, bumps the counter and plays the number sound for it; when the fly-away ends,
 * the animal is added to the history grid and the loop restarts. Sounds load on a worker thread
 * that shares the fragment's monitor with onDestroy, which releases the pool and nulls the
 * handler.
 */
package com.liu.animal.sound.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.adapter.ImageAdapter;
import com.liu.animal.sound.base.BaseFragment;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.view.WehImageView;
import stats.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlyingAnimalFragment extends BaseFragment {

    /**
     * Number of taps so far, shown in counterView. It wraps to 0 on reaching 51, so it stays in
     * 0..50, and it is also the key into soundIds.
     */
    public int count = 0;
    private TextView counterView;
    private GridView gridView;
    private ImageAdapter adapter;
    private FrameLayout pictureFrame;
    private List<WehImageView> animalViews;
    private LinearLayout container;
    private List<ObjectAnimator> moveAnimators;
    private List<ObjectAnimator> flyAnimators;
    /**
     * For each slot, an index into AnimalData.ANIMAL_IMAGES for the animal now shown there; the
     * drop listener reads it again when a fly-away lands.
     */
    private List<Integer> animalIndexes;
    /**
     * Image ids of landed animals, in landing order. The grid adapter uses this same list, so each
     * change needs notifyDataSetChanged.
     */
    private List<Integer> historyIds;
    private Animation tipAnimation = null;
    private Runnable scrollRunnable;
    private Runnable itemAnimRunnable;
    private SoundPool soundPool;
    private Map soundIds;
    /**
     * Stream returned by the latest play call, kept so playCurrentSound can stop it before
     * starting the next number sound.
     */
    private int playingStreamId = -1;
    /**
     * Pool id of the tip sound; it stays -1 until initSounds has run.
     */
    private int loadedSoundId = -1;
    /**
     * Message 0 comes from loadSounds about 200 ms after the pool is built.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // 回到主线程隐藏加载框并播放提示音
                ((BaseMvpActivity) getActivity()).hideLoading();
                // onDestroy may already have released the pool and set it to null.
                if (loadedSoundId == -1 || soundPool == null) {
                    return;
                }
                playingStreamId = soundPool.play(loadedSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_animal_flying;
    }

    @Override
    protected void initView(View contentView) {
        counterView = contentView.findViewById(R.id.tv_counter);
        gridView = contentView.findViewById(R.id.gv_first);
        pictureFrame = contentView.findViewById(R.id.fl_first);
        WehImageView first = contentView.findViewById(R.id.iv_first);
        WehImageView second = contentView.findViewById(R.id.iv_second);
        WehImageView third = contentView.findViewById(R.id.iv_third);
        // A view's position in this list is the slot id used by every per-slot list and listener
        // below.
        animalViews = new ArrayList<>();
        animalViews.add(first);
        animalViews.add(second);
        animalViews.add(third);
        container = contentView.findViewById(R.id.rl_first_animal_container);
    }

    @Override
    protected void initData() {
        for (int i = 0; i < animalViews.size(); i++) {
            // Each listener captures its own slot index i.
            animalViews.get(i).setOnClickListener(createClickListener(i));
        }
    }

    @Override
    protected void initListener() {
        counterView.setText(count + "");
        historyIds = new ArrayList<>();
        adapter = new ImageAdapter(getActivity(), historyIds);
        gridView.setAdapter(adapter);
        // Indexes and animators must exist before randomizeAnimal runs, because it writes
        // animalIndexes and its posted run writes moveAnimators.
        initIndexes();
        initAnimators();
        initRunnables();
        for (int i = 0; i < animalViews.size(); i++) {
            randomizeAnimal(i);
        }
        // 异步加载声音
        loadSounds();
    }

    public void loadSounds() {
        ((BaseMvpActivity) getActivity()).showLoading(getContext().getString(R.string.text_loading), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This lock is the same monitor as the synchronized onDestroy, so releasing the
                // pool cannot interleave with building it, and a null handler shows the fragment
                // is already destroyed.
                synchronized (FlyingAnimalFragment.this) {
                    // onDestroy has already released everything, so nothing is loaded.
                    if (handler == null) {
                        return;
                    }
                    initSounds();
                    // 发送成功回调信息
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            }
        }).start();
    }

    private void initSounds() {
        //第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        loadedSoundId = soundPool.load(getContext(), R.raw.tip_renwu, 1);
        // Maps each position i in NUMBER_SOUNDS to its pool id, so soundIds.get(count) finds the
        // sound for the current count; a count past the array's end finds nothing.
        soundIds = new HashMap();
        for (int i = 0; i < AnimalData.NUMBER_SOUNDS.length; i++) {
            soundIds.put(i, soundPool.load(getContext(), AnimalData.NUMBER_SOUNDS[i], 1));
        }
    }

    /**
     * 返回点击时的监听器
     *
     * @param id 索引
     */
    private View.OnClickListener createClickListener(final int id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag "1" marks a slot whose animal is already flying away, and more taps on it
                // are ignored until the drop listener sets "0". A fresh view has no tag, so its
                // first tap goes through.
                if ("1".equals(animalViews.get(id).getTag())) {
                    return;
                }
                Analytics.onEvent(getActivity(), "feel_digit_one_action");
                ObjectAnimator oa = moveAnimators.get(id);
                // The listeners are removed before cancel because cancel still fires
                // onAnimationEnd, and the loop listener would then randomize the slot in the
                // middle of the tap.
                oa.removeAllListeners();
                oa.cancel();
                float startX = animalViews.get(id).getTranslationX();
                // The target x centres the view over the middle of the picture frame at the
                // container's right side. For example, container 1080, frame 300 and view 200 give
                // 1080 - 150 - 100 = 830; the halves use int division.
                float endX = container.getWidth() - pictureFrame.getWidth() / 2 - animalViews.get(0).getWidth() / 2;
                // A negative y lifts the view above its own top by its full height; for example, y
                // 400 and height 200 give -600.
                float endY = -(animalViews.get(id).getY() + animalViews.get(0).getHeight());
                PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("translationX", startX, endX);
                PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("translationY", 0, endY);
                PropertyValuesHolder pvhsx = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 0.5f);
                PropertyValuesHolder pvhsy = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 0.5f);
                ObjectAnimator rlAnim = ObjectAnimator.ofPropertyValuesHolder(animalViews.get(id), pvhx, pvhy, pvhsx, pvhsy);
                rlAnim.setDuration(1500);
                rlAnim.addListener(createDropListener(id));
                rlAnim.start();
                // Stored so onDestroy can cancel it.
                flyAnimators.set(id, rlAnim);
                animalViews.get(id).setTag("1");
                count++;
                // Wraps after 50, so the 51st tap shows 0.
                if (count == 51) {
                    count = 0;
                }
                counterView.setText(count + "");
                initTipAnimation();
                counterView.startAnimation(tipAnimation);
                playCurrentSound();
            }
        };
    }

    /**
     * 动画下坠放下监听
     *
     * @param id 序号
     */
    private Animator.AnimatorListener createDropListener(final int id) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Must run before randomizeAnimal(id), which overwrites animalIndexes for this
                // slot. Otherwise the grid would record the next animal instead of the one that
                // landed.
                historyIds.add(AnimalData.ANIMAL_IMAGES[animalIndexes.get(id)]);
                adapter.notifyDataSetChanged();
                // Posted so the scroll runs after the grid has handled the data change.
                gridView.post(scrollRunnable);
                randomizeAnimal(id);
                // Makes the slot tappable again; the new loop has already been started by
                // randomizeAnimal.
                animalViews.get(id).setTag("0");
            }
        };
    }

    /**
     * 初始化计数动画
     */
    private void initTipAnimation() {
        // Loaded only once, then reused for every tap.
        if (tipAnimation == null) {
            tipAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tip_anim);
            tipAnimation.setDuration(1000);
        }
    }

    /**
     * 创建网格条目的动画
     *
     * @return 返回动画对象
     */
    private Animation createItemAnimation() {
        Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.grid_anim);
        ani.setDuration(1000);
        return ani;
    }

    /**
     * 随机动物和时间
     *
     * @param id 编号
     */
    private void randomizeAnimal(final int id) {
        // Draws a uniform index from 0 to ANIMAL_IMAGES.length - 1; two slots may show the same
        // animal.
        animalIndexes.set(id, (int) (Math.random() * AnimalData.ANIMAL_IMAGES.length));
        showAnimalFrames(id);
        // Posted so the widths are read later on the main thread. When called from initListener,
        // the views may not be laid out yet and would report 0.
        container.post(createFlyRunnable(id));
    }

    /**
     * 播放动物帧动画
     */
    private void showAnimalFrames(int id) {
        AnimationDrawable frames = new AnimationDrawable();
        // Alternates the two images every 600 ms until the slot gets a new drawable.
        // ANIMAL_IMAGES_ALT needs an entry at every ANIMAL_IMAGES index.
        frames.setOneShot(false);
        frames.addFrame(getResources().getDrawable(AnimalData.ANIMAL_IMAGES[animalIndexes.get(id)]), 600);
        frames.addFrame(getResources().getDrawable(AnimalData.ANIMAL_IMAGES_ALT[animalIndexes.get(id)]), 600);
        animalViews.get(id).setImageDrawable(frames);
        frames.start();
    }

    /**
     * 返回飞翔的任务
     */
    private Runnable createFlyRunnable(final int id) {
        return new Runnable() {
            @Override
            public void run() {
                int containerWidth = container.getWidth();
                int viewWidth = animalViews.get(0).getWidth();
                // Moves from -viewWidth, fully off the left edge, to containerWidth, off the right
                // edge. The width of view 0 is used for every slot.
                animateProperty(id, "translationX", -viewWidth, containerWidth, randomDuration());
            }
        };
    }

    private void initRunnables() {
        itemAnimRunnable = new Runnable() {
            @Override
            public void run() {
                if (historyIds.size() == 0) {
                    return;
                }
                // Takes min(size, childCount). With 3 items and 10 children, the third child
                // animates; with 20 items and 12 visible children, the twelfth does, which is the
                // newest item after setSelection has scrolled to the end.
                int lastIndex = (historyIds.size() - 1 < gridView.getChildCount()) ? historyIds.size() : gridView.getChildCount();
                View lastView = gridView.getChildAt(lastIndex - 1);
                if (lastView == null) {
                    return;
                }
                lastView.startAnimation(createItemAnimation());
            }
        };
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Once 51 animals are listed, the history is wiped and nothing scrolls.
                if (historyIds.size() == 51) {
                    historyIds.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                gridView.setSelection(historyIds.size() - 1);
                // Posted so the animation targets the children laid out after the selection
                // change.
                gridView.post(itemAnimRunnable);
            }
        };
    }

    private void initAnimators() {
        moveAnimators = new ArrayList<>();
        // Placeholders that are never started. They give set(id) three entries to replace, and let
        // onDestroy cancel every slot even before a real animator exists.
        moveAnimators.add(ObjectAnimator.ofInt(new Object(), "", 1, 2));
        moveAnimators.add(ObjectAnimator.ofInt(new Object(), "", 1, 2));
        moveAnimators.add(ObjectAnimator.ofInt(new Object(), "", 1, 2));
        flyAnimators = new ArrayList<>();
        flyAnimators.add(ObjectAnimator.ofInt(new Object(), "", 1, 2));
        flyAnimators.add(ObjectAnimator.ofInt(new Object(), "", 1, 2));
        flyAnimators.add(ObjectAnimator.ofInt(new Object(), "", 1, 2));
    }

    private void initIndexes() {
        animalIndexes = new ArrayList<>();
        // Three zero entries so set(id) has a position to overwrite.
        animalIndexes.add(0);
        animalIndexes.add(0);
        animalIndexes.add(0);
    }

    /**
     * 创建动画监听器
     *
     * @return 返回动画监听器
     */
    private Animator.AnimatorListener createLoopListener(final int id) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting on end makes the fly run loop forever, with a new animal and duration
                // each pass. A tap or onDestroy ends the loop by removing listeners before cancel.
                randomizeAnimal(id);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
    }

    /**
     * 随机飞行时间，返回时间
     *
     * @return 毫秒
     */
    private long randomDuration() {
        // Returns between 1500 and just under 4500 ms.
        return (long) (Math.random() * 3000 + 1500);
    }

    /**
     * 设置属性动画，并走动画
     *
     * @param id    索引
     * @param key   属性名
     * @param start 开始
     * @param end   结束
     * @param time  动画持续时间
     */
    private void animateProperty(int id, String key, float start, float end, long time) {
        // Undoes the y offset and shrink left by a fly-away; translationX comes from the
        // animator's start value.
        animalViews.get(id).setTranslationY(0);
        animalViews.get(id).setScaleX(1);
        animalViews.get(id).setScaleY(1);
        ObjectAnimator rlAnim = ObjectAnimator.ofFloat(animalViews.get(id), key, start, end).setDuration(time);
        rlAnim.addListener(createLoopListener(id));
        rlAnim.start();
        // Replaces the slot's entry so the next tap or onDestroy cancels this run.
        moveAnimators.set(id, rlAnim);
    }

    /**
     * 播放当前的数据
     */
    private void playCurrentSound() {
        if (soundPool != null && playingStreamId != -1) {
            // 停止播放
            soundPool.stop(playingStreamId);
        }
        // Looks up the count the tap has already bumped, so the first tap plays the sound at
        // position 1. The result is null before sounds load or when count has no entry.
        Object objId = soundIds.get(count);
        if (objId == null || !(objId instanceof Integer)) {
            return;
        }
        if (soundPool != null) {
            int soundId = (int) objId;
            playingStreamId = soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    @Override
    public synchronized void onDestroy() {
        // 移除动画监听器
        super.onDestroy();
        // Listeners are removed first so cancelling fires no end callback that would randomize a
        // slot or record history.
        for (ObjectAnimator oa : moveAnimators) {
            oa.removeAllListeners();
            oa.cancel();
        }
        for (ObjectAnimator oa : flyAnimators) {
            oa.removeAllListeners();
            oa.cancel();
        }
        gridView.removeCallbacks(scrollRunnable);
        gridView.removeCallbacks(itemAnimRunnable);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // A null handler tells a loader thread still waiting for the monitor to skip loading.
            handler = null;
        }
    }
}
