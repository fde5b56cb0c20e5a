package com.liu.animal.sound.ui.anim;

import android.graphics.drawable.AnimationDrawable;

/**
 * 写数字的视图
 */
public interface LoopView extends BaseView {

    /**
     * 显示图片imageResId，随后循环播放帧动画；muted为false时播放声音soundId
     */
    void playFrameLoop(int imageResId, AnimationDrawable animationDrawable, int soundId, boolean muted);
}
