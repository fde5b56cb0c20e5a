/*
 * Pages through food items, each with two frames, a food image and a background, and plays a voice
 * clip and an effect sound for each from two SoundPools. start shows progress and, on a worker
 * thread holding the presenter's lock, builds the items, creates both pools with the first five
 * items preloaded, and schedules message 0 so playFirst runs 500 ms later. The other items are
 * loaded on a second thread that takes the same lock, and release is synchronized on it too, so
 * pools are never freed while a load runs. playNext has the same 4000 ms throttle and wrap as
 * playFirst's sibling flow.
 */
package com.liu.animal.sound.presenter;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.ui.anim.TransitionView;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.WxShareHelper;
import stats.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PagedAnimationPresenter extends BasePresenter<TransitionView>{

	private long lastTime;
	private int index;
	private List<PatternConfig> items;
	private SoundPool soundPool;
	/**
	 * Maps an item index to the sample id that soundPool returned for that item's effect resource
	 * (item.duration).
	 */
	private Map soundIds;
	private SoundPool voicePool;
	/**
	 * Maps an item index to the sample id that voicePool returned for that item's voice resource
	 * (item.columns).
	 */
	private Map voiceIds;
	private AnimationDrawable frameAnimation;
	/**
	 * Set true only once loadSounds has issued load calls for every item; SoundPool decodes
	 * samples asynchronously, so this does not mean decoding is done.
	 */
	private boolean loaded = false;
	/**
	 * -1 means nothing has been played yet, so there is no stream to stop.
	 */
	private int soundStreamId = -1;
	private int voiceStreamId = -1;
	
	// stops the previous item's sound streams, plays the voice now and the effect sound after a delay
	private void switchSound(final int index){
	
		// play() returns the stream ids that stop() takes; load() ids would stop nothing
		if(soundStreamId != -1){
		
			soundPool.stop(soundStreamId);
		}
		if(voiceStreamId != -1){
		
			voicePool.stop(voiceStreamId);
		}
		// The index is boxed to Integer to match the map keys; for items past the first five the
		// entry may not be there yet while the async load runs, and then the voice is skipped.
		Object lastId = voiceIds.get(index);
		if(lastId != null && lastId instanceof Integer){
		
			voiceStreamId = voicePool.play((Integer)lastId, 1f, 1f, 1, 0, 1f);
		}
		
		// If release runs within the 1900 ms, removeCallbacksAndMessages drops this runnable
		// before it can use the freed pool.
		handler.postDelayed(
			new Runnable(){
				public void run(){
				
					Object sound = soundIds.get(index);
					if(sound == null || !(sound instanceof Integer)){
						return;
					}
					soundStreamId = soundPool.play((Integer)sound, 1f, 1f, 1, 0, 1f);
				}
			}, 1900);
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				hideProgress();
				playFirst();
			}
		}
		
	};
	
	private void showFrames(int index){
	
		List<Integer> drawables = items.get(index).imageIds;
		frameAnimation = new AnimationDrawable();
		frameAnimation.setOneShot(false);
		for(Integer imageId : drawables){
		
			frameAnimation.addFrame(getContext().getResources().getDrawable(imageId), 300);
		}
		// The view gets the food image, then the animation, then the background resource.
		getView().setFrame(items.get(index).score, frameAnimation, items.get(index).level);
	}
	
	private void shareApp(){
		
		Analytics.onEvent(getContext(), "share");
		String text = getContext().getString(R.string.share_text);
		WxShareHelper.getInstance().shareText(text);
	}
	
	// loads the sounds not preloaded by createSoundPools
	private void loadSounds(){
	
		// Starts at 5 because createSoundPools already loaded items 0 to 4.
		for(int i = 5; i < items.size(); i++){
		
			soundIds.put(i, soundPool.load(getContext(), items.get(i).duration, 1));
		}
		for(int i = 5; i < items.size(); i++){
		
			voiceIds.put(i, voicePool.load(getContext(), items.get(i).columns, 1));
		}
		loaded = true;
	}
	
	private void buildItems(){
		
		items = new ArrayList<PatternConfig>();
		// Sized by pageAnimalSounds; every other AnimalData array read here must be at least as
		// long.
		for(int i = 0; i < AnimalData.pageAnimalSounds.length; i++){
		
			PatternConfig item = new PatternConfig();
			item.imageIds = new ArrayList<Integer>();
			item.imageIds.add(AnimalData.firstFrames[i]);
			item.imageIds.add(AnimalData.secondFrames[i]);
			item.rows = AnimalData.pageAnimalSounds[i];
			item.columns = AnimalData.voiceIds[i];
			item.title = AnimalData.pageTitles[i];
			item.level = AnimalData.pageBackgrounds[i];
			item.score = AnimalData.pageFoods[i];
			item.duration = AnimalData.effectIds[i];
			items.add(item);
		}
	}
	
	private void loadSoundsAsync(){
	
		new Thread(new Runnable(){
			public void run(){
			
				// This thread is started from inside start's synchronized block, so it waits until
				// that block exits before loading.
				synchronized(PagedAnimationPresenter.this){
					// released before the load began: the pools are gone
					if(handler == null) return;
					loadSounds();
				}
			}
		}).start();
	}
	
	// creates both pools and preloads the first five items
	private void createSoundPools(){
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundIds = new ConcurrentHashMap();
		// Requires at least five items, or items.get throws.
		for(int i = 0; i < 5; i++){
		
			soundIds.put(i, soundPool.load(getContext(), items.get(i).duration, 1));
		}
		voicePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		voiceIds = new ConcurrentHashMap();
		for(int i = 0; i < 5; i++){
		
			voiceIds.put(i, voicePool.load(getContext(), items.get(i).columns, 1));
		}
	}
	
	private void saveAdImage(){
	
		FileUtil.copyAssetToFile(getContext(), "ad.jpg", FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg");
	}
	
	@Override
	public synchronized void release(){
		super.release();
		if(soundPool != null){
			soundPool.release();
			soundPool = null;
		}
		if(voicePool != null){
			voicePool.release();
			voicePool = null;
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	public void startEntryAnimations(){
		
		Animation topIn = AnimationUtils.loadAnimation(getContext(), R.anim.top_in2);
		Animation bottomIn = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in2);
		getView().setEnterExit(topIn, bottomIn);
	}
	
	public void start(){
	
		showProgress(getContext().getString(R.string.loading_label), false);
		new Thread(new Runnable(){
			public void run(){
			
				synchronized(PagedAnimationPresenter.this){
					// released before the load began: create nothing
					if(handler == null) return;
					buildItems();
					createSoundPools();
					// Message 0 hides the progress indicator and calls playFirst on the handler's
					// looper 500 ms later, while the remaining sounds keep loading.
					handler.sendEmptyMessageDelayed(0, 500);
					loadSoundsAsync();
				}
			}
		}).start();
	}
	
	public boolean isLoaded(){
	
		return loaded;
	}
	
	public void showIntroText(){
	
		showLongToast(getContext().getString(R.string.game_desc_6));
	}
	
	public void shareAndSave(){
	
		saveAdImage();
		shareApp();
	}
	
	public void playFirst(){
		
		lastTime = System.currentTimeMillis();
		index = 0;
		showFrames(index);
		switchSound(index);
	}

	public void playNext(){
		
		long now = System.currentTimeMillis();
		long wait = now - lastTime;
		// ignore taps while the current item is still being shown
		if(wait < 4000){
		
			return;
		}
		Analytics.onEvent(getContext(), "food");
		lastTime = now;
		index++;
		// With eight items, index 7 becomes 8, equals size, and goes back to 0.
		if(index == items.size()){
		
			index = 0;
		}
		showFrames(index);
		switchSound(index);
	}
	
	public void startExitAnimations(){
	
		Animation outLeft = AnimationUtils.loadAnimation(getContext(), R.anim.out_left);
        Animation inRightBack = AnimationUtils.loadAnimation(getContext(), R.anim.in_right_back);
        getView().setTransition(outLeft, inRightBack);
	}
}
