/*
 * Runs a slideshow of animals of one type, chosen by the KEY_ANIMAL_TYPE intent extra, with a
 * frame animation, a name and two sounds for each animal. startLoading runs filterAnimals and
 * createSoundPools on a worker thread, then sends message 0 after 800 ms; the handler then hides
 * the progress and calls startShow. scheduleLoad loads every sound beyond the first five 3500 ms
 * later and sets loaded. showNextAnimal steps through the list and wraps around. release frees
 * both pools and sets handler to null, and the worker threads check for that under the same lock.
 */
package com.liu.animal.sound.presenter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.ui.anim.AnimationPlayerView;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.PrefsHelper;
import com.liu.animal.sound.util.WxShareHelper;
import stats.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnimalPresenter extends BasePresenter<AnimationPlayerView> {
    /**
     * Created with no Looper, so it runs on the thread that builds the presenter. It stays
     * non-null until release, which is how the worker threads tell that the presenter is still
     * live.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            //音频准备完成后关闭进度并开始展示
            if (message.what == 0) {
                hideProgress();
                startShow();
            }
        }
    };
    /**
     * Position in animals. startShow resets it to 0, and showNextAnimal wraps it back to 0 after
     * the last entry.
     */
    private int currentIndex;
    private SoundPool soundPool;
    /**
     * Keys are positions in animals and values are SoundPool load ids. It is a ConcurrentHashMap
     * because worker threads fill it while playSoundAt reads it on the handler thread.
     */
    private Map soundIds;
    private SoundPool effectPool;
    private Map effectIds;
    private List<Integer> selectedTypes;
    private List<PatternConfig> animals;
    /**
     * Set only at the end of loadSounds. Entries 0 to 4 were already loaded by createSoundPools.
     */
    private boolean loaded = false;
    private AnimationDrawable frameAnimation;
    /**
     * Time of the last accepted tap, or of startShow. It drives the 3000 ms guard in
     * showNextAnimal.
     */
    private long lastClickTime;
    /**
     * -1 means no stream has been played yet, so there is nothing to stop.
     */
    private int soundStreamId = -1;
    private int effectStreamId = -1;

    private void showAnimalName(int index) {
        getView().setAnimationName(animals.get(index).title);
    }

    /**
     * Stops the previous animal's sound and effect streams first. The effect then plays at once,
     * and the animal sound follows 1200 ms later with loop 1, so it plays twice. Entries whose
     * sound has no id yet are skipped.
     */
    private void playSoundAt(final int position) {
        // play() returns the stream ids that stop() takes; load() ids would stop nothing
        if (soundStreamId != -1) {
            soundPool.stop(soundStreamId);
        }

        if (effectStreamId != -1) {
            effectPool.stop(effectStreamId);
        }

        // Returns null for a position of 5 or more until scheduleLoad has run, so that animal
        // plays no effect.
        Object effectId = effectIds.get(position);
        if (effectId != null && effectId instanceof Integer) {
            // Arguments are left and right volume 1, priority 1, loop 0 (one play) and rate 1.
            effectStreamId = effectPool.play(
                    (Integer) effectId,
                    1,
                    1,
                    1,
                    0,
                    1
            );
        }

        // Posted through handler, so release's removeCallbacksAndMessages drops this runnable
        // before it can reach a released pool.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Object soundId = soundIds.get(position);
                if (soundId != null && soundId instanceof Integer) {
                    soundStreamId = soundPool.play(
                            (Integer) soundId,
                            1,
                            1,
                            1,
                            1,
                            1
                    );
                }
            }
        }, 1200);
    }

    /**
     * Each animal has two images, so the looping animation switches between them every 300 ms.
     */
    private void showFrames(int position) {
        List<Integer> rows = animals.get(position).imageIds;
        int duration = 300;
        //获取并列出AnimationDrawable
        frameAnimation = new AnimationDrawable();
        frameAnimation.setOneShot(false);
        for (int id : rows) {
            Drawable d = getContext().getResources().getDrawable(id);
            frameAnimation.addFrame(d, duration);
        }

        getView().setDrawable(frameAnimation);
    }

    private void animateEntry() {
        // Only the land and all types get the out_animal animation. Sea, sky and unknown types
        // leave the view's out animation as it was.
        String type = ((Activity) getContext()).getIntent().getStringExtra("KEY_ANIMAL_TYPE");
        if ("LAND_ANIMAL_TYPE".equals(type)
                || "ALL_ANIMAL_TYPE".equals(type)) {
            Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_animal);
            getView().setOutAnimation(enterAnimation);
        }
    }

    private void animateTitle() {
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_animal_name);
        // Replaces the duration stored in the animation resource.
        enterAnimation.setDuration(1500);
        getView().setAnimation(enterAnimation);
    }

    private void share() {
        Analytics.onEvent(getContext(), "share");
        WxShareHelper.getInstance().shareText(getContext().getString(R.string.share_animal_sound));
    }


    /**
     * Called from scheduleLoad's thread while it holds the presenter lock. With five or fewer
     * animals both loops do nothing, and loaded still becomes true.
     */
    private void loadSounds() {
        for (int index = 5; index < animals.size(); index++) {
            soundIds.put(index,
                    soundPool.load(
                            getContext(),
                            animals.get(index).rows,
                            1
                    )
            );
        }

        for (int index = 5; index < animals.size(); index++) {
            effectIds.put(index,
                    effectPool.load(
                            getContext(),
                            animals.get(index).columns,
                            1
                    )
            );
        }

        loaded = true;
    }

    /**
     * Builds animals in AnimalData order, keeping an index when it appears in the chosen index
     * array. A repeated index still yields one entry. An unknown type falls back to all animals.
     * firstImages, secondImages, effects and titles must be at least as long as AnimalData.sounds.
     */
    private void filterAnimals() {
        // The extra must be present. A switch on a null String throws NullPointerException.
        String type = ((Activity) getContext()).getIntent().getStringExtra("KEY_ANIMAL_TYPE");

        //使用集合记录所有出现过的指数

        selectedTypes = new ArrayList<>();
        int selectedType = -1;
        switch (type) {
            case "LAND_ANIMAL_TYPE":
                selectedType = 0;
                break;
            case "SEA_ANIMAL_TYPE":
                selectedType = 1;
                break;
            case "SKY_ANIMAL_TYPE":
                selectedType = 2;
                break;
            case "ALL_ANIMAL_TYPE":
                selectedType = 3;
                break;
        }

        // selectedType stays -1 for an unrecognised type, and the default branch handles it the
        // same way as case 3.
        switch (selectedType) {
            case 0:
                int[] selected0 = AnimalData.landIndexes;
                for (int value : selected0) {
                    selectedTypes.add(value);
                }
                break;
            case 1:
                int[] selected1 = AnimalData.seaIndexes;
                for (int value : selected1) {
                    selectedTypes.add(value);
                }
                break;
            case 2:
                int[] selected2 = AnimalData.skyIndexes;
                for (int value : selected2) {
                    selectedTypes.add(value);
                }
                break;
            case 3:
                int[] selected3 = AnimalData.allIndexes;
                for (int value : selected3) {
                    selectedTypes.add(value);
                }
                break;
            default:
                int[] selected4 = AnimalData.allIndexes;
                for (int value : selected4) {
                    selectedTypes.add(value);
                }
                break;
        }
        //根据过滤结果初始化集合

        animals = new ArrayList<>();

        // Example: if the chosen array were {4, 1, 1}, the list would hold index 1 and then index
        // 4, because the loop follows AnimalData order and contains() ignores repeats.
        for (int index = 0; index < AnimalData.sounds.length; index++) {
            if (selectedTypes.contains(index)) {
                PatternConfig pattern = new PatternConfig();
                pattern.imageIds = new ArrayList<>();
                pattern.imageIds.add(AnimalData.firstImages[index]);
                pattern.imageIds.add(AnimalData.secondImages[index]);
                // rows takes the animal sound and columns takes the effect. loadSounds and
                // createSoundPools read them under those names.
                pattern.rows = AnimalData.sounds[index];
                pattern.columns = AnimalData.effects[index];
                pattern.title = AnimalData.titles[index];
                animals.add(pattern);
            }
        }
    }

    private void scheduleLoad() {
        //延迟加载音频资源
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep runs outside the lock, so release can run during the delay. An
                    // interrupt only prints the trace, and loading then continues at once.
                    Thread.sleep(3500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the same monitor as the synchronized release and the startLoading thread,
                // so pools are never loaded while they are being released.
                synchronized (AnimalPresenter.this) {
                    // released during the delay: the pools are gone
                    if (handler == null) return;
                    loadSounds();
                }
            }
        }).start();
    }

    private void createSoundPools() {
        // Arguments are 10 streams at most, the music stream and a quality of 5. Sounds and
        // effects use separate pools, so each has its own 10 streams.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundIds = new ConcurrentHashMap();
        // Needs at least five animals, or get() throws IndexOutOfBoundsException on this worker
        // thread.
        for (int index = 0; index < 5; index++) {
            soundIds.put(index,
                    soundPool.load(
                            getContext(),
                            animals.get(index).rows,
                            1
                    )
            );
        }

        effectPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        effectIds = new ConcurrentHashMap();
        for (int index = 0; index < 5; index++) {
            effectIds.put(index,
                    effectPool.load(
                            getContext(),
                            animals.get(index).columns,
                            1
                    )
            );
        }
    }

    private void copyAdImage() {
        // Puts the asset ad.jpg under the app's external files directory before sharing.
        String path = FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg";
        FileUtil.copyAssetToFile(getContext(), "ad.jpg", path);
    }

    @Override
    public synchronized void release() {
        // The base class is released first, and then the pools and handler are cleared while the
        // lock is held.
        super.release();

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (effectPool != null) {
            effectPool.release();
            effectPool = null;
        }

        if (handler != null) {
            // Drops the pending message 0 and any delayed playSoundAt runnables.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The progress is shown on the calling thread and stays up until the handler receives message
     * 0.
     */
    public void startLoading() {
        showProgress(getContext().getString(R.string.animal_loading), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AnimalPresenter.this) {
                    // released before the load began: create nothing
                    if (handler == null) return;
                    // filterAnimals must run first, because createSoundPools reads animals.
                    filterAnimals();
                    createSoundPools();
                    // startShow therefore runs on the handler thread 800 ms after the first five
                    // loads were started.
                    handler.sendEmptyMessageDelayed(0, 800);
                    scheduleLoad();
                }
            }
        }).start();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showHint() {
        showLongToast(getContext().getString(R.string.show_hint));
    }

    public void saveAdAndShare() {
        copyAdImage();

        share();
    }

    /**
     * The mapping differs from filterAnimals: sea shows bg_sea and sky shows bg_sky, and both stop
     * the view. Land shows bg_farm and keeps the view running. All and unknown types change
     * nothing.
     */
    public void updateBackground() {
        String type = ((Activity) getContext()).getIntent().getStringExtra("KEY_ANIMAL_TYPE");

        int index = -1;
        // A null extra throws NullPointerException here too.
        switch (type) {
            case "LAND_ANIMAL_TYPE":
                index = 2;
                break;
            case "SEA_ANIMAL_TYPE":
                index = 0;
                break;
            case "SKY_ANIMAL_TYPE":
                index = 1;
                break;
            case "ALL_ANIMAL_TYPE":
                index = 3;
                break;
        }

        switch (index) {
            case 0:
                getView().setBackgroundImage(R.drawable.bg_sea);
                getView().stop();
                break;
            case 1:
                getView().setBackgroundImage(R.drawable.bg_sky);
                getView().stop();
                break;
            case 2:
                getView().setBackgroundImage(R.drawable.bg_farm);
                break;
            default:
                break;
        }
    }

    public void playEnterTransition() {
        Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        Animation animOut = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out);

        getView().setEnterExit(animIn, animOut);
    }

    public void startShow() {
        // Starts the 3000 ms guard, so a tap right after the show starts is ignored.
        lastClickTime = System.currentTimeMillis();

        currentIndex = 0;

        showFrames(currentIndex);

        animateTitle();

        playSoundAt(currentIndex);

        animateEntry();

        showAnimalName(currentIndex);
    }

    public void showNextAnimal() {
        //可以防止两次点击 不太强力
        long currentTime = System.currentTimeMillis();
        // Example: startShow at t = 0, then a tap at 2500 ms is ignored. A tap at 3100 ms is
        // accepted and sets lastClickTime to 3100.
        if ((currentTime - lastClickTime) < 3000) {
            return;
        }
        Analytics.onEvent(getContext(), "animal");

        lastClickTime = currentTime;

        currentIndex++;

        String animalType = ((Activity) getContext()).getIntent().getStringExtra("KEY_ANIMAL_TYPE");

        if ("LAND_ANIMAL_TYPE".equals(animalType)) {
            // Checked before the wrap. With 10 animals the flag is set once currentIndex reaches
            // 6.
            if (currentIndex > animals.size() / 2) {
                PrefsHelper.getInstance().putBoolean("IS_SEE_HALF_ANIMAL", true);
            }
        }

        // With 10 animals, index 9 steps to 10 and is reset to 0 here, before showFrames reads the
        // list.
        if (currentIndex == animals.size()) {
            currentIndex = 0;
        }
        showFrames(currentIndex);

        animateTitle();

        playSoundAt(currentIndex);

        animateEntry();

        showAnimalName(currentIndex);
    }

    public void playExitTransition() {
        // Passed to the view as the in, out and zoom animations, in that order.
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);

        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.out_by_translate);
        Animation zoomin = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);

        getView().setAnimations(in, out, zoomin);
    }
}
