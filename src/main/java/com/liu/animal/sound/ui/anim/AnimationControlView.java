package com.liu.animal.sound.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;

/**
 * 恐龙页（AnimationPresenter）的视图
 */
public interface AnimationControlView extends BaseView {

    /**
     * 当前一页的说明文字
     */
    void setAnimationName(String name);

    /**
     * 显示并播放当前一页的帧动画
     */
    void setDrawable(AnimationDrawable drawable);

    /**
     * 帧动画的入场动画
     */
    void setOutAnimation(Animation animation);

    /**
     * 说明文字的动画
     */
    void setAnimation(Animation animation);

    /**
     * 进入页面时上下两部分的动画
     */
    void setEnterExit(Animation topIn, Animation bottomIn);

    /**
     * 隐藏id为viewId的视图（分享按钮）
     */
    void hideView(int viewId);

    /**
     * 离开页面时的三个动画
     */
    void setAnimations(Animation first, Animation second, Animation third);
}
