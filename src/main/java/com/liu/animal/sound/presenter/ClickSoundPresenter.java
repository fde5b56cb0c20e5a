/*
 * Plays click sounds through the SoundPlayer singleton, either right away by index or through the
 * handler. scheduleSound starts a thread that calls prepare and then sends message 0 with a 10 ms
 * delay; the handler then plays the spider scream on its own looper thread.
 */
package com.liu.animal.sound.presenter;

import android.os.Handler;
import android.os.Message;

import com.liu.animal.sound.R;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.ui.anim.CognizeDigitView;
import com.liu.animal.sound.util.SoundPlayer;

public class ClickSoundPresenter extends BasePresenter<CognizeDigitView>{

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				SoundPlayer.getInstance().play(getContext(), R.raw.spider_scream);
			}
		}
		
	};
	
	private void prepare(){
	
	}
	
	public void playSound(int index){
		// index must lie inside AnimalData.clickSounds, or the array access throws.
		SoundPlayer.getInstance().play(getContext(), AnimalData.clickSounds[index]);
	}
	
	@Override
	public void release(){
		super.release();
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	public void scheduleSound(){
	
		new Thread(new Runnable(){
		
			public void run(){
			
				prepare();
				// Sending is allowed from any thread; the play call itself then runs in
				// handleMessage on the handler's looper.
				handler.sendEmptyMessageDelayed(0, 10);
			}
		}).start();
	}
}
