/*
 * Builds a list of animal items from the parallel arrays in AnimalData and steps through them on
 * screen, one image, title, caption and sound per item. start fills the list and posts message 0
 * to the handler, which runs playFirst; after that, each playNext call advances to the next item
 * and wraps from the last item back to the first. Both play methods drive the view in the same
 * order: frame animation, title animation, sound through the SoundPlayer singleton, enter
 * animation, caption. release clears pending messages and stops SoundPlayer.
 */
package com.liu.animal.sound.presenter;

import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.model.PatternConfig;
import com.liu.animal.sound.ui.anim.AnimationControlView;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.SoundPlayer;
import com.liu.animal.sound.util.WxShareHelper;
import stats.Analytics;

import java.util.ArrayList;
import java.util.List;

public class AnimationPresenter extends BasePresenter<AnimationControlView>{

	/**
	 * Time in milliseconds when the current item was shown; playNext uses it to ignore taps that
	 * come less than 4000 ms later.
	 */
	private long lastTime;
	/**
	 * Position of the shown item in items; items is set only by loadItems, so start must run
	 * before either play method.
	 */
	private int index;
	private List<PatternConfig> items;
	private SoundPool soundPool;
	private SoundPool effectPool;
	private AnimationDrawable frameAnimation;

	private void showCaption(int index){
	
		getView().setAnimationName(items.get(index).title);
	}
	
	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that builds this presenter; message 0 is the only one acted on.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				playFirst();
			}
		}
		
	};
	
	private void playItemSound(int index){
		SoundPlayer.getInstance().play(getContext(), items.get(index).rows);
	}
	
	/**
	 * Each call builds a new looping AnimationDrawable with 300 ms per frame; loadItems gives
	 * every item one image, so here the animation holds a single frame.
	 */
	private void showFrames(int index){
	
		List<Integer> drawables = items.get(index).imageIds;
		frameAnimation = new AnimationDrawable();
		frameAnimation.setOneShot(false);
		for(Integer imageId : drawables){
		
			frameAnimation.addFrame(getContext().getResources().getDrawable(imageId), 300);
		}
		getView().setDrawable(frameAnimation);
	}
	
	private void enterAnimation(){
		Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
		getView().setOutAnimation(fadeOut);
	}
	
	private void titleAnimation(){

		Animation zoomInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.out_up_title);
        zoomInAnim.setDuration(1500);
        getView().setAnimation(zoomInAnim);
	}
	
	private void shareApp(){
		
		Analytics.onEvent(getContext(), "share");
		String text = getContext().getString(R.string.share_text);
		WxShareHelper.getInstance().shareText(text);
	}
	
	private void loadItems(){
		
		items = new ArrayList<PatternConfig>();
		// The loop length comes from animalSounds, so animalImages and animalTitles must have at
		// least as many entries or the indexing throws.
		for(int i = 0; i < AnimalData.animalSounds.length; i++){
		
			PatternConfig item = new PatternConfig();
			item.imageIds = new ArrayList<Integer>();
			item.imageIds.add(AnimalData.animalImages[i]);
			item.rows = AnimalData.animalSounds[i];
			item.title = AnimalData.animalTitles[i];
			items.add(item);
		}
	}
	
	private void saveAdImage(){
		
		// Copies the bundled ad.jpg asset into AnimalSound/ad under the app's external files
		// directory.
		FileUtil.copyAssetToFile(getContext(), "ad.jpg", FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg");
	}
	
	@Override
	public void release(){
		super.release();
		if(soundPool != null){
			soundPool.release();
			soundPool = null;
		}
		if(effectPool != null){
			effectPool.release();
			effectPool = null;
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// Stops the shared SoundPlayer singleton so the current item's sound does not keep playing
		// after the screen is released.
		SoundPlayer.getInstance().stop();
	}
	
	public void startEntryAnimations(){
		Animation topIn = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
		Animation bottomIn = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
		getView().setEnterExit(topIn, bottomIn);
	}
	
	public void start(){
	
		loadItems();
		// A delay of 0 still goes through the message queue, so playFirst runs on a later pass of
		// the looper, after start has returned.
		handler.sendEmptyMessageDelayed(0, 0);
	}
	
	public void showIntroText(){
	
		showLongToast(getContext().getString(R.string.game_desc_6));
	}
	
	public void shareAndSave(){
	
		saveAdImage();
		shareApp();
	}
	
	public void hideShareButton(){
	
		getView().hideView(R.id.share_btn);
	}
	
	public void playFirst(){
		
		lastTime = System.currentTimeMillis();
		index = 0;
		showFrames(index);
		titleAnimation();
		playItemSound(index);
		enterAnimation();
		showCaption(index);
	}

	public void playNext(){
		
		// Example: with lastTime at 10000, a tap at 13500 gives wait 3500 and is dropped, while a
		// tap at 14200 gives 4200 and moves on.
		long now = System.currentTimeMillis();
		long wait = now - lastTime;
		// ignore taps while the current animal is still being shown
		if(wait < 4000){
		
			return;
		}
		Analytics.onEvent(getContext(), "animal");
		lastTime = now;
		index++;
		// With five items, index goes 3, 4, then 5, which equals size and is reset to 0.
		if(index == items.size()){
		
			index = 0;
		}
		showFrames(index);
		titleAnimation();
		playItemSound(index);
		enterAnimation();
		showCaption(index);
	}
	
	public void startExitAnimations(){
	    Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.out_rotate);
        Animation fadeOut2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        Animation fadeOut3 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out2);
        getView().setAnimations(slide, fadeOut2, fadeOut3);
	}
}
