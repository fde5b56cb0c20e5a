package com.liu.animal.sound.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;

/**
 * 食物与动物（PagedAnimationPresenter）的视图
 */
public interface TransitionView extends BaseView {

    /**
     * 显示一页的帧动画；score与level是该页在AnimalData.pageFoods、AnimalData.pageBackgrounds中的值
     */
    void setFrame(int score, AnimationDrawable drawable, int level);

    /**
     * 进入页面时上下两部分的动画
     */
    void setEnterExit(Animation topIn, Animation bottomIn);

    /**
     * 离开页面时的两个动画
     */
    void setTransition(Animation out, Animation in);
}
