package com.liu.animal.sound.ui.anim;

import android.view.animation.Animation;

/**
 * 认识人物的视图：左右两个人物名字，点中的人物显示图片和名字。
 */
public interface AnimationSwitchView extends BaseView {

    /**
     * 空闲时的转动动画
     */
    void setAnimations(Animation leftAni, Animation centerAni, Animation rightAni);

    /**
     * 左边的名字
     */
    void showLeftName(String ansName, Animation animation);

    /**
     * 显示点中人物的名字
     */
    void showAnswerName(String ansName);

    /**
     * 右边的名字
     */
    void showRightName(String ansName, Animation animation);

    /**
     * 换人物前隐藏人物图片
     */
    void hideImage(Animation animation);

    /**
     * 显示人物图片resId并播放动画
     */
    void showImage(int resId, Animation animation);

    /**
     * 隐藏点中人物的名字
     */
    void reset();
}
