package com.liu.animal.sound.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;

/**
 * 音乐盒的视图
 */
public interface AnimationSetView extends BaseView {

    /**
     * 显示并播放盒子里动物的帧动画
     */
    void setDrawable(AnimationDrawable runner);

    /**
     * 盒子里动物的出场动画
     */
    void setAnimation(Animation anim);

    /**
     * 三个圆环的转动动画
     */
    void setAnimations(Animation anim1, Animation anim2, Animation anim3);

    /**
     * 动物视图的可见性（View.VISIBLE、INVISIBLE或GONE）
     */
    void setAnimalVisibility(int visibility);

    /**
     * 盒子的图片资源id
     */
    void setBoxImage(int resourceId);
}
