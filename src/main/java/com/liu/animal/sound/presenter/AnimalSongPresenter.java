/*
 * Builds a fixed list of eight songs and drives a FrameAnimationView from it by list index. Each
 * song is a FrameConfig holding frame drawable ids, one or two frame groups, a background, a raw
 * audio resource and sometimes a view Animation. loadSongs must run first, after attach has set a
 * context, because every other public method reads songs. pushFrames and pushTitles send one entry
 * per song in list order, while showFrames, showIcon and playSong act on a single index. playSong
 * owns one MediaPlayer; when playback completes or fails, the player is released and the view is
 * asked to select the next index.
 */
package com.liu.animal.sound.presenter;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import com.liu.animal.sound.R;
import com.liu.animal.sound.model.FrameConfig;
import com.liu.animal.sound.ui.anim.FrameAnimationView;
import stats.Analytics;

public class AnimalSongPresenter extends BasePresenter<FrameAnimationView> {

    /**
     * Null until loadSongs runs. Its order is the call order in loadSongs, not the number in each
     * add method's name, so index 0 holds the sing_song8 entry.
     */
    private List<FrameConfig> songs;
    /**
     * At most one player exists at a time; null whenever stopPlayer has released it or nothing has
     * been started.
     */
    private MediaPlayer player;

    /**
     * Each frame is shown for 300 ms and the drawable loops, so a two-id group cycles every 600
     * ms. An empty list yields a drawable with no frames.
     */
    private AnimationDrawable buildFrameDrawable(List<Integer> frameIds){
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.setOneShot(false);
        for (int id : frameIds){
            drawable.addFrame(getContext().getResources().getDrawable(id), 300);
        }
        return drawable;
    }


    /**
     * Reports a switch event, then advances the index with wraparound. With eight songs, index 7
     * becomes 0. The result is passed to the view's selectSong.
     */
    private void playNext(int index){
        Analytics.onEvent(getContext(), "animal_sing_switch_song");

            // index is the value playSong captured for the song that just ended, not whatever the
            // view has selected since.
            index++;
            if (index == songs.size())
                index = 0;
            getView().selectSong(index);
    }
    /**
     * In each song, frameIds feed pushFrames and groups feed showFrames. backgroundId goes to
     * showIcon, and songId is the raw resource passed to MediaPlayer.create in playSong.
     */
    private void addFirstSong(){
        FrameConfig song = new FrameConfig();
        // frameIds and the single group hold the same two ids in separate lists, so the thumbnail
        // from pushFrames and the animation from showFrames show the same images.
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.sing_song1_frame_1);
        frames.add(R.drawable.sing_song1_frame_2);

        song.frameIds = frames;
        song.label = getContext().getString(R.string.sing_title_1);
        List<List<Integer>> groups = new ArrayList<>();
        List<Integer> items = new ArrayList<>();

        items.add(R.drawable.sing_song1_frame_1);
        items.add(R.drawable.sing_song1_frame_2);

        groups.add(items);

        song.groups = groups;
        song.backgroundId = R.drawable.sing_bg_forest;
        song.songId = R.raw.sing_song1;
        // Loaded once here and handed to the view on every showFrames call for this song.
        song.animation = AnimationUtils.loadAnimation(getContext(), R.anim.sing_swing);

        songs.add(song);
    }

    /**
     * Builds the only two-group song whose extra group comes first; showFrames treats
     * groups.get(0) as the bottom layer and groups.get(1) as the top.
     */
    private void addSecondSong(){
        FrameConfig song = new FrameConfig();
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.sing_song2_frame_1);
        frames.add(R.drawable.sing_song2_frame_2);

        song.frameIds = frames;
        song.label = getContext().getString(R.string.sing_title_2);

        List<List<Integer>> groups = new ArrayList<>();

        List<Integer> group2 = new ArrayList<>();
        group2.add(R.drawable.sing_song2_bottom_1);
        group2.add(R.drawable.sing_song2_bottom_2);
        List<Integer> items = new ArrayList<>();
        items.add(R.drawable.sing_song2_frame_1);
        items.add(R.drawable.sing_song2_frame_2);
        // Added before items, so the sing_song2_bottom frames become the bottom drawable in
        // showFrames.
        groups.add(group2);
        groups.add(items);

        song.groups = groups;
        song.backgroundId = R.drawable.sing_bg_forest;
        song.songId = R.raw.sing_song2;
        song.animation = AnimationUtils.loadAnimation(getContext(), R.anim.sing_float);

        songs.add(song);
    }

    /**
     * Unlike most songs, no animation is assigned, so showFrames passes on whatever FrameConfig
     * holds by default.
     */
    private void addThirdSong(){
        FrameConfig song = new FrameConfig();
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.sing_song3_frame_1);
        frames.add(R.drawable.sing_song3_frame_2);
        song.frameIds = frames;
        song.label = getContext().getString(R.string.sing_title_3);

        List<List<Integer>> groups = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        items.add(R.drawable.sing_song3_frame_1);
        items.add(R.drawable.sing_song3_frame_2);

        groups.add(items);

        song.groups = groups;
        song.backgroundId = R.drawable.sing_bg_meadow;
        song.songId = R.raw.sing_song3;

        songs.add(song);
    }

    private void addFourthSong(){
        FrameConfig song = new FrameConfig();
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.sing_song4_frame_1);
        frames.add(R.drawable.sing_song4_frame_2);
        song.frameIds = frames;
        song.label = getContext().getString(R.string.sing_title_4);

        List<List<Integer>> groups = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        items.add(R.drawable.sing_song4_frame_1);
        items.add(R.drawable.sing_song4_frame_2);

        groups.add(items);

        song.groups = groups;
        song.backgroundId = R.drawable.sing_bg_meadow;
        song.songId = R.raw.sing_song4;
        song.animation = AnimationUtils.loadAnimation(getContext(), R.anim.sing_jump);

        songs.add(song);
    }

    /**
     * Also leaves animation unassigned.
     */
    private void addFifthSong(){
        FrameConfig song = new FrameConfig();
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.sing_song5_frame_1);
        frames.add(R.drawable.sing_song5_frame_2);
        song.frameIds = frames;
        song.label = getContext().getString(R.string.sing_title_5);

        List<List<Integer>> groups = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        items.add(R.drawable.sing_song5_frame_1);
        items.add(R.drawable.sing_song5_frame_2);

        groups.add(items);

        song.groups = groups;
        song.backgroundId = R.drawable.sing_bg_meadow;
        song.songId = R.raw.sing_song5;

        songs.add(song);
    }

    private void addSixthSong(){
        FrameConfig song = new FrameConfig();
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.sing_song6_frame_1);
        frames.add(R.drawable.sing_song6_frame_2);
        song.frameIds = frames;
        song.label = getContext().getString(R.string.sing_title_6);

        List<List<Integer>> groups = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        items.add(R.drawable.sing_song6_frame_1);
        items.add(R.drawable.sing_song6_frame_2);

        groups.add(items);

        song.groups = groups;
        song.backgroundId = R.drawable.sing_bg_forest;
        song.songId = R.raw.sing_song6;
        song.animation = AnimationUtils.loadAnimation(getContext(), R.anim.sing_sway);

        songs.add(song);
    }

    private void addSeventhSong(){
        FrameConfig song = new FrameConfig();
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.sing_song7_frame_1);
        frames.add(R.drawable.sing_song7_frame_2);
        song.frameIds = frames;
        song.label = getContext().getString(R.string.sing_title_7);

        List<List<Integer>> groups = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        items.add(R.drawable.sing_song7_frame_1);
        items.add(R.drawable.sing_song7_frame_2);
        groups.add(items);

        song.groups = groups;
        song.backgroundId = R.drawable.sing_bg_forest;
        song.songId = R.raw.sing_song7;
        song.animation = AnimationUtils.loadAnimation(getContext(), R.anim.sing_jump);

        songs.add(song);
    }

    /**
     * The two groups put the song frames first and the sing_song8_top frames second, so showFrames
     * layers the top frames over the song frames.
     */
    private void addEighthSong(){
        FrameConfig song = new FrameConfig();
        List<Integer> frames = new ArrayList<>();
        frames.add(R.drawable.sing_song8_frame_1);
        frames.add(R.drawable.sing_song8_frame_2);
        song.frameIds = frames;
        song.label = getContext().getString(R.string.sing_title_8);

        List<List<Integer>> groups = new ArrayList<>();
        List<Integer> items = new ArrayList<>();
        items.add(R.drawable.sing_song8_frame_1);
        items.add(R.drawable.sing_song8_frame_2);
        List<Integer> items2 = new ArrayList<>();
        items2.add(R.drawable.sing_song8_top_1);
        items2.add(R.drawable.sing_song8_top_2);

        groups.add(items);
        groups.add(items2);
        song.groups = groups;
        song.backgroundId = R.drawable.sing_bg_meadow;
        song.songId = R.raw.sing_song8;

        songs.add(song);
    }

    public void playSong(int index){

        // The lookup comes before stopPlayer, so an out-of-range index throws while the current
        // song keeps playing.
        final FrameConfig song = songs.get(index);
        // Releases any previous player so two songs never overlap.
        stopPlayer();

        player = MediaPlayer.create(getContext(), song.songId);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayer();
                // Advances from the captured index; the error path and the completion path both
                // end here.
                playNext(index);
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayer();
                playNext(index);
            }
        });
        player.start();
    }

    /**
     * Safe to call repeatedly: after the first call player is null and later calls do nothing.
     */
    private void stopPlayer(){
        if (player != null){
            if (player.isPlaying()){
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public void startAnimation(View view, Animation animation){
        if (view != null && animation != null)
            view.startAnimation(animation);
    }

    /**
     * With one group, a single drawable is played; with two, a bottom and a top drawable are
     * played. A null group list, an empty one, or one with more than two groups leaves the view
     * untouched.
     */
    public void showFrames(int index){

        FrameConfig song = songs.get(index);

        List<List<Integer>> groups = song.groups;

        if (groups != null && groups.size() != 0){
            AnimationDrawable drawable;
            if (groups.size() == 1){
                List<Integer> group = groups.get(0);
                drawable = buildFrameDrawable(group);
                getView().playFrames(song.animation, drawable);
            }else if (groups.size() == 2){
                List<Integer> bottom = groups.get(0);
                List<Integer> top = groups.get(1);
                AnimationDrawable bottDrawable, topDrawable;
                bottDrawable = buildFrameDrawable(bottom);
                topDrawable = buildFrameDrawable(top);
                getView().playFrames(song.animation, bottDrawable, topDrawable);
            }
        }
    }

    /**
     * Passes the song's backgroundId to the view's setBackgroundImage.
     */
    public void showIcon(int index){
        FrameConfig song = songs.get(index);
        getView().setBackgroundImage(song.backgroundId);
    }

    /**
     * Stops audio before the base class drops the context, view and progress dialog.
     */
    @Override
    public void release() {
        stopPlayer();
        super.release();

    }

    /**
     * The player is released rather than paused, so no position is kept; playback resumes only
     * through a new playSong call.
     */
    public void onPause(){
        stopPlayer();
    }

    /**
     * Replaces any earlier list. The order is songs 8, 5, 7, 6, 1, 3, 4, 2, so index 7 is
     * sing_song2, and playNext from 7 wraps to 0, the sing_song8 entry.
     */
    public void loadSongs(){
        songs = new ArrayList<>();

        addEighthSong();
        addFifthSong();
        addSeventhSong();
        addSixthSong();
        addFirstSong();
        addThirdSong();
        addFourthSong();
        addSecondSong();
    }

    /**
     * Builds frames the same way buildFrameDrawable does, one looping drawable per song in list
     * order, so each view-side index matches the song index used by playSong and showFrames.
     */
    public void pushFrames(){
        List<AnimationDrawable> frames1 = new ArrayList<>();

        AnimationDrawable drawable;

        for (FrameConfig song : songs){
            drawable = new AnimationDrawable();
            drawable.setOneShot(false);
            for (int id : song.frameIds){
                drawable.addFrame(getContext().getResources().getDrawable(id), 300);
            }
            frames1.add(drawable);
        }

        getView().setFrames(frames1);
    }

    /**
     * Labels were resolved from string resources when loadSongs ran; this only collects them in
     * list order.
     */
    public void pushTitles(){
        List<String> titles = new ArrayList<>();
        for (FrameConfig song : songs){
            titles.add(song.label);
        }
        getView().setTitles(titles);
    }
}
