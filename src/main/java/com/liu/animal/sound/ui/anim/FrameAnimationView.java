package com.liu.animal.sound.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;

import java.util.List;

/**
 * 动物儿歌的视图
 */
public interface FrameAnimationView extends BaseView {

    /**
     * 播放一首歌的帧动画：一个drawable单层，两个drawable分上下两层
     */
    void playFrames(Animation anim, AnimationDrawable... runner);

    /**
     * 菜单中每首歌的帧动画，按歌曲顺序
     */
    void setFrames(List<AnimationDrawable> frames);

    /**
     * 菜单中每首歌的名字，按歌曲顺序
     */
    void setTitles(List<String> titles);

    /**
     * 播放页的背景图资源id
     */
    void setBackgroundImage(int resId);

    /**
     * 切换到第index首歌
     */
    void selectSong(int index);
}
