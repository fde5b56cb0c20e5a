/*
 * Plays one loaded SoundPool sample through the handler. Message 0 plays soundId and schedules
 * message 1 for 200 ms later, which sets ready; release frees the pool and drops pending messages.
 */
package com.liu.animal.sound.presenter;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.liu.animal.sound.ui.anim.ColorView;

public class SoundPoolPresenter extends BasePresenter<ColorView>{

	private int soundId;
	private SoundPool soundPool;
	private boolean ready;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				// Scheduled before playing, so ready turns true 200 ms after this play call.
				handler.sendEmptyMessageDelayed(1, 200);
				soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
			}else if(msg.what == 1){
				ready = true;
			}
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
	
	
}
