/*
 * Chooses which picture the draw-an-animal page shows and shares finished drawings. Both show
 * methods pick a random index into AnimalData.drawAnimalImages, store it in lastIndex and pass
 * that resource to the view through setAnimalImage. showOtherAnimal rejects the stored index, so
 * two calls in a row never show the same picture.
 */
package com.liu.animal.sound.presenter;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.ui.anim.DrawAnimalView;
import com.liu.animal.sound.util.WxShareHelper;
import stats.Analytics;

/**
 * Picks random entries from AnimalData.drawAnimalImages and shows each as the animal to draw.
 */
public class DrawAnimalPresenter extends BasePresenter<DrawAnimalView>{

	/**
	 * Starts at -1, before any pick, so the first showOtherAnimal accepts any index.
	 */
	private int lastIndex = -1;
	private SoundPool soundPool;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
		
	};
	
	@Override
	public void release(){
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
	
	// picks a random entry that differs from the previous one
	public void showOtherAnimal(){
		
		double r = Math.random();
		int count = AnimalData.drawAnimalImages.length;
		// Math.random is in [0, 1), so index stays in 0..count-1; r = 0.73 and count = 10 give 7.
		int index = (int) (r * count);
		// Redraws until the index differs; drawAnimalImages needs at least two entries or this never
		// ends.
		while(index == lastIndex){
		
			r = Math.random();
			count = AnimalData.drawAnimalImages.length;
			index = (int) (r * count);
		}
		lastIndex = index;
		getView().setAnimalImage(AnimalData.drawAnimalImages[index]);
	}
	
	
	public void showRandomAnimal(){
		
		double r = Math.random();
		// Also records lastIndex, so a following showOtherAnimal avoids this entry.
		lastIndex = (int) (r * AnimalData.drawAnimalImages.length);
		getView().setAnimalImage(AnimalData.drawAnimalImages[lastIndex]);
	}
	
	/**
	 * Records the share event first, then hands the file to WxShareHelper. Exceptions from
	 * starting the share are not caught here and reach the caller.
	 */
	public void shareDrawing(String filePath){

		Analytics.onEvent(getContext(), "share_draw_animal");
		WxShareHelper.getInstance().shareImage(filePath);
	}
}
