package com.liu.animal.sound.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;

/**
 * 动物卡片页（AnimalPresenter）的视图
 */
public interface AnimationPlayerView extends BaseView {

    /**
     * 动物名字
     */
    void setAnimationName(String name);

    /**
     * 显示并播放动物的帧动画
     */
    void setDrawable(AnimationDrawable drawable);

    /**
     * 动物的入场动画
     */
    void setOutAnimation(Animation animation);

    /**
     * 名字的动画
     */
    void setAnimation(Animation animation);

    /**
     * 背景图资源id
     */
    void setBackgroundImage(int resId);

    /**
     * 海洋、天空背景时调用，停止背景动画
     */
    void stop();

    /**
     * 进入页面时的两个动画
     */
    void setEnterExit(Animation in, Animation out);

    /**
     * 离开页面时的三个动画
     */
    void setAnimations(Animation in, Animation out, Animation zoomIn);
}
